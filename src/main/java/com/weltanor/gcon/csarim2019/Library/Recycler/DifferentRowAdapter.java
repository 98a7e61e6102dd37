/*
 * Displays a mixed list of Headers items in a RecyclerView, with one layout per item type: section
 * headings, single-line buttons and two kinds of two-line buttons. getItemViewType reads each
 * item's type, and onCreateViewHolder inflates the matching layout into a holder that caches its
 * text views. onBindViewHolder fills those views, applies the shared fonts and wires button rows
 * to launch the item's own Intent. The list is kept by reference, not copied, and a null list is
 * shown as empty.
 */
package com.weltanor.gcon.csarim2019.Library.Recycler;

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

public class DifferentRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;

    /**
     * The three typefaces are loaded from assets once in the constructor and reused for every
     * bound row, rather than loaded on each bind.
     */
    Typeface fontSymbol;    //icon font
    Typeface fontText;      //headings and titles
    Typeface fontTextItalic;    //descriptions

    private List<Headers> mList;

    public DifferentRowAdapter(List<Headers> mList, Context context) {
        this.mList = mList;
        this.context = context;
        fontSymbol = Typeface.createFromAsset(context.getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu.ttf");
        fontTextItalic = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntuitalic.ttf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType values come from getItemViewType, so each case must match a type that
        // Headers items can report. Each layout is inflated without attaching it, leaving
        // RecyclerView to add the view.
        switch (viewType){
            case Headers.HEADER_TYPE: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
                return new HeaderViewHolder(view);
            }
            case Headers.SINGLE_BUTTON: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_button, parent, false);
                return new SingleViewHolder(view);
            }
            case Headers.MULTI_UP_BUTTON: {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,0,0,20);
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_up_button, parent, false);
                return new MultiUPViewHolder(view);
            }
            case Headers.MULTI_DOWN_BUTTON: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_down_button, parent, false);
                return new MultiDownViewHolder(view);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A null entry is reported as HEADER_TYPE by getItemViewType but is skipped here, so its
        // header-shaped row keeps whatever its views already held.
        final Headers object = mList.get(position);
        if (object != null) {
            switch (object.getType()) {
                case Headers.HEADER_TYPE:
                    // The cast relies on onCreateViewHolder having built the holder from the same
                    // type value.
                    HeaderViewHolder HHolder = (HeaderViewHolder) holder;

                    HHolder.mTitle.setText(object.getName());
                    // Headings use the same text font as button titles, with the bold style
                    // applied.
                    HHolder.mTitle.setTypeface(fontText, Typeface.BOLD);
                    break;
                case Headers.SINGLE_BUTTON:
                    SingleViewHolder myHolder = (SingleViewHolder) holder;

                    myHolder.mTitle.setText(object.getName());
                    // The icon character is drawn with the symbol font set below, so the glyph
                    // shown depends on that font rather than on the letter.
                    myHolder.mIcon.setText("i");

                    myHolder.mIcon.setTypeface(fontSymbol);
                    myHolder.mTitle.setTypeface(fontText);

                    // The listener captures this position's item. Rebinding a reused holder
                    // replaces the listener, so a click always launches the Intent of the item
                    // currently shown.
                    myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = object.getmIntent();
                            Log.e("PArticipantID", String.valueOf(object.getmIntent().getBundleExtra("idParticipant")));
                            // Starting an activity from a context that is not an activity needs
                            // FLAG_ACTIVITY_NEW_TASK. The flag is added to the item's own Intent
                            // object, and adding it again on later clicks has no further effect.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            Log.e("PArticipantID", String.valueOf(intent.getBundleExtra("idParticipant")));
                        }
                    });
                    break;

                case Headers.MULTI_UP_BUTTON:
                    MultiUPViewHolder mHolder = (MultiUPViewHolder) holder;

                    mHolder.mTitle.setText(object.getName());
                    mHolder.mDescription.setText(object.getDescription());
                    mHolder.mIcon.setText("i");

                    mHolder.mIcon.setTypeface(fontSymbol);
                    mHolder.mTitle.setTypeface(fontText);
                    // The description line uses the italic font to set it apart from the title.
                    mHolder.mDescription.setTypeface(fontTextItalic);

                    mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = object.getmIntent();
                            Log.e("intent", intent.toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    break;

                case Headers.MULTI_DOWN_BUTTON:
                    // Bound like MULTI_UP_BUTTON; only the layout and the view ids behind the
                    // holder differ.
                    MultiDownViewHolder mDHolder = (MultiDownViewHolder) holder;

                    mDHolder.mTitle.setText(object.getName());
                    mDHolder.mDescription.setText(object.getDescription());
                    mDHolder.mIcon.setText("i");

                    mDHolder.mIcon.setTypeface(fontSymbol);
                    mDHolder.mTitle.setTypeface(fontText);
                    mDHolder.mDescription.setTypeface(fontTextItalic);

                    mDHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = object.getmIntent();
                            Log.e("intent", intent.toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so the RecyclerView shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mList != null) {
            Headers object = mList.get(position);
            if (object != null) {
                return object.getType();
            }
        }
        // Fallback for a null list or a null entry, which makes such rows use the header layout.
        return Headers.HEADER_TYPE;
    }

    /**
     * Holders look up their views once at creation, so binding does not repeat findViewById calls.
     */
    public static class HeaderViewHolder extends  RecyclerView.ViewHolder{
        private TextView mTitle;
        public HeaderViewHolder(View itemView){
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.titleTextView);
        }
    }

    public static class SingleViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mIcon;

        public SingleViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.textDay);
            mIcon = (TextView) itemView.findViewById(R.id.iconDay);
        }

    }

    public static class MultiUPViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mDescription;
        private TextView mIcon;

        public MultiUPViewHolder(View itemView) {
            super(itemView);
            mIcon = (TextView) itemView.findViewById(R.id.iconTV);
            mTitle = (TextView) itemView.findViewById(R.id.textTV);
            // The description text goes into the view with id timeTV in the multi_up_button
            // layout.
            mDescription = (TextView) itemView.findViewById(R.id.timeTV);
        }
    }

    public static class MultiDownViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mDescription;
        private TextView mIcon;
        private RelativeLayout mbutton;


        public MultiDownViewHolder(View itemView) {
            super(itemView);

            mIcon = (TextView) itemView.findViewById(R.id.iconTV);
            mTitle = (TextView) itemView.findViewById(R.id.nameTV);
            // In this layout the description goes into the view with id speakerTV.
            mDescription = (TextView) itemView.findViewById(R.id.speakerTV);
            mbutton = (RelativeLayout) itemView.findViewById(R.id.button);
        }
    }
}
