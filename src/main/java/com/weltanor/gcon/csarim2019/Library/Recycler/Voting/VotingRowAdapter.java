/*
 * Shows a list of VotingHeaders entries as rows of four kinds: a header, two button styles with a
 * title and a description, and a single row with a coloured status icon. getItemViewType reads
 * each entry's type. onCreateViewHolder inflates the matching layout and holder. onBindViewHolder
 * casts the holder back by that same type, fills in text and fonts, and routes taps either to the
 * entry's own listener or to starting its Intent. The three typefaces are loaded once in the
 * constructor and shared by every row. updateList swaps the backing list and redraws all rows.
 */
package com.weltanor.gcon.csarim2019.Library.Recycler.Voting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltanor.gcon.csarim2019.R;

import java.util.List;

/**
 * Adapter pro zobrazeni odstavcu v seznamech
 */
public class VotingRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null or hold null entries. getItemCount treats a null list as empty, and a null entry
     * is given the header type and left unbound.
     */
    private List<VotingHeaders> mList;

    /**
     * Used to start activities from row taps and to resolve icon colours, so it must stay valid
     * for as long as rows can be tapped.
     */
    Context context;
    //gcon fonty
    Typeface fontSymbol;
    Typeface fontText;
    Typeface fontTextItalic;

    /**
     * Loads all three fonts from the app assets up front, so binding never touches the assets; a
     * missing font file makes this constructor fail.
     */
    public VotingRowAdapter(List<VotingHeaders> list, Context context) {
        mList = list;
        this.context = context;
        fontSymbol = Typeface.createFromAsset(context.getAssets(),"fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(context.getAssets(),"fonts/ubuntu.ttf");
        fontTextItalic = Typeface.createFromAsset(context.getAssets(),"fonts/ubuntuitalic.ttf");

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        switch (viewType) {
            case VotingHeaders.HEADER_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
                return new HeaderViewHolder(v);
            case VotingHeaders.MULTI_UP_BUTTON:
                LinearLayout.LayoutParams layoutParams = new LinearLayout
                        .LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 20);
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_up_button, parent, false);
                return new MultiUPViewHolder(v);
            case VotingHeaders.MULTI_DOWN_BUTTON:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_down_button, parent, false);
                return new MultiDownViewHolder(v);
            case VotingHeaders.SINGLE_BUTTON:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_button, parent, false);
                return new SingleViewHolder(v);

        }
        return null;
    }
    /**
     * Overwritten on every bind, so it holds the position bound most recently (during scrolling,
     * any row being laid out), not the row that was tapped.
     */
    int mposition;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VotingHeaders object = mList.get(position);
        mposition = position;
        if (object != null) {
            switch (object.getType()) {
                case VotingHeaders.HEADER_TYPE:
                    HeaderViewHolder h = (HeaderViewHolder) holder;
                    h.mTitle.setText(object.getName());
                    h.mTitle.setTypeface(fontText,Typeface.BOLD);
                    break;
                case VotingHeaders.MULTI_UP_BUTTON:
                    MultiUPViewHolder h1 = (MultiUPViewHolder) holder;
                    h1.mTitle.setText(object.getName());
                    h1.mDescription.setText(object.getDescription());
                    // The icon is a glyph drawn by fontSymbol, so the font decides how it looks,
                    // not the letter itself.
                    h1.mIcon.setText("i");
                    h1.mIcon.setTypeface(fontSymbol);
                    h1.mTitle.setTypeface(fontText);
                    h1.mDescription.setTypeface(fontTextItalic);
                    // Taps always start the entry's Intent. NEW_TASK lets startActivity work when
                    // the stored context is not an Activity. addFlags changes the entry's own
                    // Intent object, so the flag stays set on later taps.
                    h1.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        Intent intent = object.getmIntent();
                        Log.e("intent",intent.toString());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        }
                    });
                    break;
                case VotingHeaders.MULTI_DOWN_BUTTON:
                    MultiDownViewHolder h2 = (MultiDownViewHolder) holder;
                    h2.mTitle.setText(object.getName());
                    h2.mDescription.setText(object.getDescription());
                    h2.mIcon.setText("i");
                    h2.mIcon.setTypeface(fontSymbol);
                    h2.mTitle.setTypeface(fontText);
                    h2.mDescription.setTypeface(fontTextItalic);
                    // For this row type the Intent takes priority: the entry's listener is used
                    // only when it has no Intent.
                    if (object.getmIntent()==null)
                    {
                        h2.itemView.setOnClickListener(object.getOnClick());
                    }
                    else{
                        h2.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            Intent intent = object.getmIntent();

                            Log.e("intent",intent.toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            }
                        });

                    }

                    break;
                case VotingHeaders.SINGLE_BUTTON:
                    SingleViewHolder h3 = (SingleViewHolder) holder;
                    h3.mTitle.setText(object.getName());
                    h3.mIcon.setText(object.getIcon());
                    // The icon string alone picks the colour: exactly "f" gets globalUnchecked,
                    // and any other value, including null, gets globalChecked.
                    if ("f".equals(object.getIcon())) {
                        h3.mIcon.setTextColor(context.getResources().getColor(R.color.globalUnchecked));
                    }
                    else
                    {
                        h3.mIcon.setTextColor(context.getResources().getColor(R.color.globalChecked));
                    }
                    h3.mIcon.setTypeface(fontSymbol);
                    h3.mTitle.setTypeface(fontText);
                    // The reverse of the down-button rule: here the entry's listener wins, and its
                    // Intent is started only when no listener is set.
                    if (object.getOnClick() == null) {
                        h3.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = object.getmIntent();
                                // Logs the idParticipant bundle extra before and after the launch.
                                // String.valueOf prints "null" when the extra is absent.
                                String s = String.valueOf(object.getmIntent().getBundleExtra("idParticipant"));
                                Log.e("PArticipantID",s);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                 s = String.valueOf(intent.getBundleExtra("idParticipant"));
                                Log.e("PArticipantID",s);
                            }
                        });
                    } else {
                        h3.itemView.setOnClickListener(object.getOnClick());

                    }
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty one, so the adapter can be built before data arrives.
        if (mList == null)
            return 0;
        else {
            return mList.size();
        }
    }

    /**
     * Keeps the caller's list object, so later changes made through that reference show up at the
     * next bind. notifyDataSetChanged rebinds every visible row instead of animating single
     * changes.
     */
    public void updateList(List<VotingHeaders> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (mList != null) {
            VotingHeaders object = mList.get(position);
            if (object != null) {
                return object.getType();
            }
        }
        return VotingHeaders.HEADER_TYPE;
    }

    /**
     * Caches the title view once per inflated row, so binding avoids repeated findViewById
     * lookups.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.titleTextView);
        }
    }

    public static class SingleViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mIcon;

        public SingleViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.textDay);
            // Lets long titles wrap over several lines up to 2000 pixels tall instead of being cut
            // to one line.
            mTitle.setSingleLine(false);
            mTitle.setMaxHeight(2000);
            mIcon = itemView.findViewById(R.id.iconDay);
        }
    }

    /**
     * Its title and description come from the textTV and timeTV views of the multi_up_button
     * layout.
     */
    public static class MultiUPViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mDescription;
        private TextView mIcon;


        public MultiUPViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.iconTV);
            mTitle = itemView.findViewById(R.id.textTV);
            mDescription = itemView.findViewById(R.id.timeTV);
        }
    }

    /**
     * Uses different view ids (nameTV, speakerTV) from the up variant, so the two layouts cannot
     * share a holder.
     */
    public static class MultiDownViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mDescription;
        private TextView mIcon;

        private RelativeLayout mbutton;


        public MultiDownViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.iconTV);
            mTitle = itemView.findViewById(R.id.nameTV);
            mDescription = itemView.findViewById(R.id.speakerTV);
            mbutton = itemView.findViewById(R.id.button);

        }
    }
    /**
     * Returns mposition, the position bound most recently; it is not tied to a tap.
     */
    public int getPosition()
    {
        return mposition;
    }

}
