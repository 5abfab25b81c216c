/*
 * Shows FoodActivity entries in a RecyclerView where position 0 is a header and every other
 * position is a card. The header is bound from list item 0, so that item never appears as a card.
 * setMenu switches the header from item 0's percent to the menu text and rebinds every row. The
 * light font is loaded once in the constructor and applied on each bind.
 */
package com.zalviza.maparus.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.network.model.response.acitvity.FoodActivity;
import com.zalviza.maparus.utils.FontUtils;

import java.util.List;

public class FoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_GRID = 1;
    private LayoutInflater mInflater;
    private Typeface mTypeface;
    private Context context;
    /**
     * Null or empty means the header shows the percent. Otherwise this text replaces the percent
     * and the day label is hidden.
     */
    private String menu;


    private List<FoodActivity> mItems;

    public FoodAdapter(Context context, List<FoodActivity> mItems) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mTypeface = FontUtils.getExistenceLightFont(context);
        this.mItems = mItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_GRID) {
            return new ViewHolderGrid(LayoutInflater.from(context).inflate(R.layout.item_food_activity, parent, false));
        } else {
            return new ViewHolderHeader(LayoutInflater.from(context).inflate(R.layout.header_food_activity, parent, false));
        }
    }

    public void setMenu(String menu) {
        this.menu = menu;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Read for every position, the header included, so an empty list yields no rows at all.
        final FoodActivity item = mItems.get(position);
        if (holder instanceof ViewHolderHeader) {
            ViewHolderHeader hold = (ViewHolderHeader) holder;
            // Without a menu, the header shows the day label and item 0's percent at 40sp, and
            // hides the percent when it is zero or less.
            if (TextUtils.isEmpty(menu)) {
                hold.labelDuringOfTheDay.setVisibility(View.VISIBLE);
                if (item.getPercent() > 0) {
                    hold.totalPercent.setText(item.getPercent() + "%");
                    hold.totalPercent.setVisibility(View.VISIBLE);
                    hold.totalPercent.setTypeface(mTypeface);
                    // The size is reset on each bind because the menu branch sets 14 or 20sp on
                    // this same view.
                    hold.totalPercent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                } else {
                    hold.totalPercent.setVisibility(View.GONE);
                }
            } else {
                hold.totalPercent.setVisibility(View.VISIBLE);
                hold.totalPercent.setText(menu);
                // A substring test on the language code; any code containing "lv" gets the smaller
                // 14sp.
                if (App.getLanguageCode().contains("lv")) {
                    hold.totalPercent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    hold.totalPercent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
                hold.labelDuringOfTheDay.setVisibility(View.GONE);
            }
            hold.labelDuringOfTheDay.setTypeface(mTypeface);
        } else if (holder instanceof ViewHolderGrid) {
            ViewHolderGrid hold = (ViewHolderGrid) holder;

            hold.type.setText(item.getType_name());
            hold.type.setTypeface(mTypeface);
            // A zero or negative percent hides the value. A recycled card that hid it gets it
            // shown again when the percent is positive.
            if (item.getPercent() > 0) {
                hold.value.setVisibility(View.VISIBLE);
                hold.value.setText(item.getPercent() + "%");
                hold.value.setTypeface(mTypeface);
                hold.value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            } else {
                hold.value.setVisibility(View.GONE);
            }


            hold.comment.setText(item.getComment());
            hold.comment.setTypeface(mTypeface);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position decides the type: a list of 5 gives one header and four cards.
        switch (position) {
            case 0:
                return TYPE_HEADER;
            default:
                return TYPE_GRID;
        }
    }


    public class ViewHolderGrid extends RecyclerView.ViewHolder {
        public TextView type;
        public TextView value;
        public TextView comment;
        ViewHolderGrid(View view) {
            super(view);
            type = view.findViewById(R.id.type_food);
            value = view.findViewById(R.id.value_food);
            comment = view.findViewById(R.id.comment_food);
        }
    }

    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView totalPercent;
        public TextView labelDuringOfTheDay;

        ViewHolderHeader(View view) {
            super(view);
            totalPercent = view.findViewById(R.id.food_activity_total);
            labelDuringOfTheDay=view.findViewById(R.id.label_during_of_the_day);
        }
    }



}
