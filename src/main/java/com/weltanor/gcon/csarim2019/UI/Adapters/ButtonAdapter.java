/*
 * Fills a RecyclerView with one card per Participant, each showing the participant's ordered name
 * next to an info symbol. Both typefaces are loaded once in the constructor and handed to each
 * view holder as it is created, so binding only sets the texts and a click listener. Tapping a
 * card starts ParticipantActivity with the participant's id in the extras.
 */
package com.weltanor.gcon.csarim2019.UI.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weltanor.gcon.csarim2019.Activities.Programme.ParticipantActivity;
import com.weltanor.gcon.csarim2019.Library.gConSymbols;
import com.weltanor.gcon.csarim2019.Objects.Participant;
import com.weltanor.gcon.csarim2019.R;
import com.weltanor.gcon.csarim2019.UI.Buttons.gConButton;

import java.util.List;

public class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ButtonViewHolder> {

    /**
     * Loaded once per adapter from the assets and shared by every row.
     */
    Typeface fontSymbol;
    Typeface fontText;

    List<Participant> data;

    Context context;

    public ButtonAdapter(List data, Context context)
    {
        this.fontSymbol = Typeface.createFromAsset(context.getAssets(), "fonts/gconsymbol.ttf");
        this.fontText = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu.ttf");
        // The raw List is stored without a check as List<Participant>, so an element of another
        // type fails with ClassCastException in onBindViewHolder.
        this.data = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private int lastPosition = -1;

    @Override
    public ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.gcon_adapter_item, parent, false);

        ButtonViewHolder blvh = new ButtonViewHolder(itemView);
        blvh.setFonts(fontSymbol, fontText);

        return blvh;

    }

    @Override
    public void onBindViewHolder(ButtonViewHolder holder, int position) {

        // Built on the application context, which is why FLAG_ACTIVITY_NEW_TASK is added before
        // the activity starts.
        final Intent intent = new Intent(context.getApplicationContext(), ParticipantActivity.class);

        // Declared final so the listener can capture it; each bind replaces the listener, so a
        // recycled card opens the participant it shows now.
        final Participant currentNode = data.get(position);
        holder.text.setText(currentNode.getNameOrder());
        holder.icon.setText(gConSymbols.Info);

        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // The id travels under the key idParticipant, which the receiving side must read
                // with the same name.
                b.putLong("idParticipant", currentNode.getId());
                intent.putExtras(b);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);

            }
        });


    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ButtonViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        TextView icon;
        gConButton button;
        CardView cv;

        ButtonViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv);
            button = itemView.findViewById(R.id.gConButton);
            // icon and text are looked up inside the gConButton, so the item layout must nest
            // iconDay and textDay within it.
            icon = button.findViewById(R.id.iconDay);
            text = button.findViewById(R.id.textDay);

        }

        public void setFonts(Typeface symbolFont, Typeface textFont){

            icon.setTypeface(symbolFont);
            text.setTypeface(textFont);
        }
    }
}
