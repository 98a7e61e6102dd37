/*
 * Shows a list of NewsObj items. A placeholder item, one whose text equals the network-error or
 * no-news string resource, renders as a header row, and any other item renders as a news row.
 * getItemViewType and onBindViewHolder make the same text comparison, so the holder cast in
 * onBindViewHolder matches the view type chosen for that position. News rows show the start time,
 * the text, and an icon picked from the item's type string. The constructor loads the fonts once
 * for all rows.
 */
package com.weltanor.gcon.csarim2019.Library.Recycler.News;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltanor.gcon.csarim2019.Objects.NewsObj;
import com.weltanor.gcon.csarim2019.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * The caller's list reference, which addItem changes in place.
     */
    private List<NewsObj> mList;
    Context context;

    Typeface fontSymbol;
    Typeface fontText;
    Typeface fontTextItalic;


    public NewsAdapter(List<NewsObj> list, Context context) {

        mList = list;
        this.context = context;

        // Created once here from the assets folder and shared by every bound row.
        fontSymbol = Typeface.createFromAsset(context.getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu.ttf");
        fontTextItalic = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntuitalic.ttf");


    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v;
        // Only two view types exist. Placeholder texts get the header layout, and real news gets
        // news_item.
        switch (viewType) {
            case NewsRecycleObj.HEADER_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
                return new HeaderViewHolder(v);


            case NewsRecycleObj.NEWS_BUTTON:
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,0,0,20);

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item, parent, false);
                return new MultiUPViewHolder(v);

        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final NewsObj object = mList.get(position);

        if (object != null) {

            // Placeholders are recognised by comparing text with localized string resources, not
            // by a flag. getText must be non-null because equals is called on it.
            if (object.getText().equals(context.getResources().getString(R.string.error_network))) {
                ((HeaderViewHolder) holder).mTitle.setText(object.getText());
                ((HeaderViewHolder) holder).mTitle.setTypeface(fontText, Typeface.BOLD);


            } else if (object.getText().equals(context.getResources().getString(R.string.no_news))) {

                ((HeaderViewHolder) holder).mTitle.setText(object.getText());
                ((HeaderViewHolder) holder).mTitle.setTypeface(fontText, Typeface.BOLD);


            } else{

                ((NewsAdapter.MultiUPViewHolder) holder).mDate.setText(object.getStarTime());
                ((NewsAdapter.MultiUPViewHolder) holder).mDate.setTypeface(fontTextItalic);

                ((NewsAdapter.MultiUPViewHolder) holder).mText.setText(object.getText());
                ((NewsAdapter.MultiUPViewHolder) holder).mText.setTypeface(fontText);


                // Only "blue", "red" and "orange" set an icon. Any other type leaves the ImageView
                // showing whatever a recycled row last set.
                switch (object.getType()) {
                    case "blue":
                        ((NewsAdapter.MultiUPViewHolder) holder).mIco.setImageDrawable(context.getResources().getDrawable(R.drawable.news_blue));
                        break;
                    case "red":
                        ((NewsAdapter.MultiUPViewHolder) holder).mIco.setImageDrawable(context.getResources().getDrawable(R.drawable.news_red));
                        break;
                    case "orange":
                        ((NewsAdapter.MultiUPViewHolder) holder).mIco.setImageDrawable(context.getResources().getDrawable(R.drawable.news_orange));
                        break;
                    default:
                        break;

                }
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
     * Defaults to HEADER_TYPE when there is no list or the item is null. NEWS_BUTTON is chosen
     * only when the text matches neither placeholder string.
     */
    @Override
    public int getItemViewType(int position) {

        int type = NewsRecycleObj.HEADER_TYPE;
        if (mList != null) {
            NewsObj object = mList.get(position);
            if (object != null) {
                if (!object.getText().equals(context.getResources().getString(R.string.error_network)) &&
                        !object.getText().equals(context.getString(R.string.no_news)) ) {
                    type = NewsRecycleObj.NEWS_BUTTON;
                }
            }
        }

        return type;
    }

    /**
     * Inserts into the shared list, then notifies the insert and a changed range from that
     * position with the list's new size as count.
     */
    public void addItem(int position, NewsObj obj) {
        mList.add(position, obj);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, mList.size());
    }


    /**
     * Converts year-month-day text with dashes into day.month.year with dots, keeping the time. A
     * ParseException yields an empty string after its stack trace is printed.
     */
    public String formatDate(String val){

        SimpleDateFormat incomingFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        String dateStr = "";
        Date date = null;
        try {

            date = incomingFormat.parse(val);

            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

            dateStr = formatter.format(date);



        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateStr;

    }
    /**
     * Holder for news rows. It caches the date, text and icon views from news_item.
     */
    public static class MultiUPViewHolder extends RecyclerView.ViewHolder {

        private TextView mDate;
        private TextView mText;
        private ImageView mIco;


        public MultiUPViewHolder(View itemView) {
            super(itemView);

            mDate = itemView.findViewById(R.id.time);
            mText = itemView.findViewById(R.id.text);
            mIco = itemView.findViewById(R.id.icon);


        }
    }
    /**
     * Holder for placeholder rows, which show only a title.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;



        public HeaderViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.titleTextView);


        }
    }


    /**
     * Caches a message text view and a time view, by the ids textTV and time.
     */
    public static class OwnerViewHOlder extends RecyclerView.ViewHolder {

        private TextView mText, time;



        public OwnerViewHOlder(View itemView) {
            super(itemView);

            mText = itemView.findViewById(R.id.textTV);
            time = itemView.findViewById(R.id.time);


        }
    }

}
