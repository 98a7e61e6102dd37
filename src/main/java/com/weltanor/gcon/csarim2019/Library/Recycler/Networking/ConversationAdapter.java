/*
 * Shows a list of ConversationObj items in a RecyclerView with four row kinds: section header,
 * conversation entry, received message and own message. For each position, getItemViewType reads
 * the item's type code. onCreateViewHolder inflates the layout and holder for that code, and
 * onBindViewHolder casts the holder back and fills it. All rows share three typefaces that the
 * constructor loads once. Tapping a conversation entry starts the item's own Intent with the
 * participant id and title attached. Message rows show their time through formatDate.
 */
package com.weltanor.gcon.csarim2019.Library.Recycler.Networking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltanor.gcon.csarim2019.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Kept as the caller's reference, not copied, so insertions made by addItem are visible to the
     * caller and the reverse.
     */
    private List<ConversationObj> mList;
    Context context;

    /**
     * Loaded once per adapter and reused on every bind, so no row reads the font files again.
     */
    Typeface fontSymbol;
    Typeface fontText;
    Typeface fontTextItalic;


    public ConversationAdapter(List<ConversationObj> list, Context context) {

        mList = list;
        this.context = context;

        // The file paths are relative to the app's assets folder, and a missing file fails here
        // rather than at bind time.
        fontSymbol = Typeface.createFromAsset(context.getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu.ttf");
        fontTextItalic = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntuitalic.ttf");


    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v;
        // viewType is the code from getItemViewType. Each layout is inflated with attachToRoot
        // false because RecyclerView attaches the row itself.
        switch (viewType) {
            case ConversationObj.HEADER_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
                return new HeaderViewHolder(v);


            case ConversationObj.MULTI_UP_BUTTON:
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,0,0,20);

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_item, parent, false);
                return new MultiUPViewHolder(v);


            case ConversationObj.MESSAGE_RECEIVER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.receiver_item, parent, false);
                return new ReceiverViewHolder(v);


            case ConversationObj.MESSAGE_OWNER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.owner_item, parent, false);
                return new OwnerViewHOlder(v);


        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // A null item skips all binding, so a recycled holder keeps the content of whatever row it
        // showed before.
        final ConversationObj object = mList.get(position);

        if (object != null) {
            // Each cast relies on getItemViewType having returned this same type code for this
            // position, which makes the holder match the case.
            switch (object.getMtype()) {
                case ConversationObj.HEADER_TYPE:

                    ((HeaderViewHolder) holder).mTitle.setText(object.getText());
                    ((HeaderViewHolder) holder).mTitle.setTypeface(fontText, Typeface.BOLD);

                    break;

                case ConversationObj.MESSAGE_OWNER:
                    ((OwnerViewHOlder) holder).mText.setText(object.getText());
                    ((OwnerViewHOlder) holder).mText.setTypeface(fontText);
                    ((OwnerViewHOlder) holder).time.setTypeface(fontText);
                    ((OwnerViewHOlder) holder).time.setText(formatDate(object.getmTime()));

                    break;
                case ConversationObj.MESSAGE_RECEIVER:
                    ((ReceiverViewHolder) holder).mText.setText(object.getText());
                    ((ReceiverViewHolder) holder).mText.setTypeface(fontText);
                    ((ReceiverViewHolder) holder).time.setTypeface(fontText);
                    ((ReceiverViewHolder) holder).time.setText(formatDate(object.getmTime()));

                    break;

                case ConversationObj.MULTI_UP_BUTTON:
                    Log.i("RV", String.valueOf(position));

                    ((MultiUPViewHolder) holder).mTitle.setText(object.getName());
                    ((MultiUPViewHolder) holder).mTitle.setTypeface(fontText, Typeface.BOLD);
                    ((MultiUPViewHolder) holder).mIcon.setText("M");
                    ((MultiUPViewHolder) holder).mIcon.setTypeface(fontSymbol);

                    ((MultiUPViewHolder) holder).mDescription.setTypeface(fontTextItalic);
                    ((MultiUPViewHolder) holder).mDescription.setText(object.getmTime());

                    ((MultiUPViewHolder) holder).mNumber.setTypeface(fontText, Typeface.BOLD);
                    ((MultiUPViewHolder) holder).mNumber.setText(String.valueOf(object.getmNewMessage()));

                    // A count of zero hides the badge with GONE so it takes no space. Any other
                    // value shows it, for example 3 shows "3".
                    if (object.getmNewMessage() == 0) {
                        ((MultiUPViewHolder) holder).mNumber.setVisibility(View.GONE);
                    } else {
                        ((MultiUPViewHolder) holder).mNumber.setVisibility(View.VISIBLE);

                    }

                    ((MultiUPViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The item supplies the target Intent. The extras add participant_id
                            // as a long and title as the name, and FLAG_ACTIVITY_NEW_TASK lets
                            // startActivity run from a context that may not be an Activity.
                            Intent action = object.getAction();
                            Bundle bundle = new Bundle();
                            bundle.putLong("participant_id", object.getId());
                            bundle.putString("title", object.getName());
                            action.putExtras(bundle);
                            action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            context.startActivity(action);
                        }
                    });



                    break;



                default:
                    break;
            }
        }


    }

    @Override
    public int getItemCount() {
        if (mList == null) {
            return 0;
        } else {
            return mList.size();
        }

    }

    /**
     * With no list, or a null item, this falls back to HEADER_TYPE. Otherwise the item's own type
     * code decides which holder onCreateViewHolder builds.
     */
    @Override
    public int getItemViewType(int position) {

        int type = ConversationObj.HEADER_TYPE;
        if (mList != null) {
            ConversationObj object = mList.get(position);
            if (object != null) {
                type = object.getMtype();
            }
        }

        return type;
    }

    /**
     * Inserts into the shared list and then notifies. The changed range starts at the insert point
     * with the new size as count, for example position 2 in a list that is now 6 long.
     */
    public void addItem(int position, ConversationObj obj) {
        mList.add(position, obj);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, mList.size());
    }


    /**
     * Reads text in year-month-day order with dashes, using an English-locale parser, and rewrites
     * it as day.month.year with dots in the default locale, keeping the time. Input that cannot be
     * parsed prints the stack trace and returns an empty string.
     */
    public String formatDate(String val){

        SimpleDateFormat incomingFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        String dateStr = "";
        try {

            Date date = incomingFormat.parse(val);

            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

            dateStr = formatter.format(date);



        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateStr;

    }
    /**
     * Holder for conversation entry rows. It looks up its four TextViews once, by id, from the
     * inflated conversation_item layout.
     */
    public static class MultiUPViewHolder extends RecyclerView.ViewHolder {

        private TextView mIcon;
        private TextView mTitle;
        private TextView mDescription;
        private TextView mNumber;


        public MultiUPViewHolder(View itemView) {
            super(itemView);

            mIcon = itemView.findViewById(R.id.iconTV);
            mTitle = itemView.findViewById(R.id.textTV);
            // The description view is the timeTV view, and onBindViewHolder puts the item's raw
            // time text in it.
            mDescription = itemView.findViewById(R.id.timeTV);
            mNumber = itemView.findViewById(R.id.numberTV);

        }
    }
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;



        public HeaderViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.titleTextView);


        }
    }

    /**
     * Receiver and owner holders use the same view ids, textTV and time, but are found in
     * different layouts.
     */
    public static class ReceiverViewHolder extends RecyclerView.ViewHolder {

        private TextView mText, time;



        public ReceiverViewHolder(View itemView) {
            super(itemView);

            mText = itemView.findViewById(R.id.textTV);
            time = itemView.findViewById(R.id.time);


        }
    }

    public static class OwnerViewHOlder extends RecyclerView.ViewHolder {

        private TextView mText, time;



        public OwnerViewHOlder(View itemView) {
            super(itemView);

            mText = itemView.findViewById(R.id.textTV);
            time = itemView.findViewById(R.id.time);


        }
    }

}
