/*
 * Lays out a competence's positives and negatives as one list: positions below the positive count
 * map to positives, and the rest map to negatives shifted down by that count. getView checks the
 * item's type to pick the icon, the text and whether the rate is shown. Rows are reused through a
 * holder stored in the view's tag, so child lookups and font setup run once per inflated view.
 */
package com.zalviza.maparus.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.network.model.response.analysis.AnalysisCompetence;
import com.zalviza.maparus.network.model.response.analysis.AnalysisNegative;
import com.zalviza.maparus.network.model.response.analysis.AnalysisPositive;
import com.zalviza.maparus.utils.FontUtils;

import java.util.List;

/**
 * Rows of one competence: its positives (count and rate) first, then its negatives (count). The
 * rate is shown out of maxSkillRate when the competence has extended skills.
 */
public class AnalysisDetailsCompetenceAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private Typeface mTypeface;
    /**
     * Both lists are held by reference from the competence. Where the counts are taken, a null
     * list counts as empty.
     */
    private List<AnalysisPositive> mPositives;
    private List<AnalysisNegative> mNegatives;
    private boolean mIsExtendedSkills;
    private int mMaxSkillRate;

    public AnalysisDetailsCompetenceAdapter(Context context, AnalysisCompetence competence) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mTypeface = FontUtils.getExistenceLightFont(context);
        mPositives = competence.getPositives();
        mNegatives = competence.getNegatives();
        mIsExtendedSkills = competence.isExtendedSkills();
        mMaxSkillRate = competence.getMaxSkillRate();
    }

    private int getPositivesCount() {
        return mPositives != null ? mPositives.size() : 0;
    }

    @Override
    public int getCount() {
        // For example, 3 positives and 2 negatives give 5 rows.
        return getPositivesCount() + (mNegatives != null ? mNegatives.size() : 0);
    }

    /**
     * An AnalysisPositive for the first rows, an AnalysisNegative for the rest.
     */
    @Override
    public Object getItem(int position) {
        int positives = getPositivesCount();
        // With 3 positives, position 2 is the last positive and position 4 is negative index 1.
        // The count keeps positions in range, so a null negatives list is never indexed.
        return position < positives ? mPositives.get(position) : mNegatives.get(position - positives);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View cachedView, ViewGroup parent) {
        // A new view is inflated only when there is no recycled one to reuse. Its holder is
        // attached right away, so the cast below always finds one.
        if (cachedView == null) {
            cachedView = mInflater.inflate(R.layout.item_analysis_details, parent, false);
            cachedView.setTag(new ViewHolder(cachedView, mTypeface));
        }

        ViewHolder holder = (ViewHolder) cachedView.getTag();
        Object item = getItem(position);
        if (item instanceof AnalysisPositive) {
            AnalysisPositive positive = (AnalysisPositive) item;
            holder.image.setImageResource(R.drawable.ic_positive_small);
            holder.name.setText(positive.getName());
            holder.count.setText(mContext.getString(R.string.analysis_details_count, positive.getCount()));
            // Visibility is set in both branches because a recycled row may have been a negative,
            // with its rate hidden.
            holder.rate.setVisibility(View.VISIBLE);
            // A rate of 4 with a maxSkillRate of 5 shows "4/5" for extended skills and just "4"
            // otherwise. Either text is then placed into the rate string resource.
            String rate = mIsExtendedSkills
                    ? String.format("%d/%d", positive.getRate(), mMaxSkillRate)
                    : String.valueOf(positive.getRate());
            holder.rate.setText(mContext.getString(R.string.analysis_details_rate, rate));
        } else {
            AnalysisNegative negative = (AnalysisNegative) item;
            holder.image.setImageResource(R.drawable.ic_negative_small);
            holder.name.setText(negative.getName());
            holder.count.setText(mContext.getString(R.string.analysis_details_count, negative.getCount()));
            holder.rate.setVisibility(View.GONE);
        }

        return cachedView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView count;
        TextView rate;

        /**
         * The light font goes on the three text views only, not on the image.
         */
        public ViewHolder(View root, Typeface typeface) {
            image = root.findViewById(R.id.image);
            name = root.findViewById(R.id.name);
            name.setTypeface(typeface);
            count = root.findViewById(R.id.count);
            count.setTypeface(typeface);
            rate = root.findViewById(R.id.rate);
            rate.setTypeface(typeface);
        }
    }
}
