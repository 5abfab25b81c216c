/*
 * Builds the list of filter labels for progress items: setProgressItemsModel collects each
 * distinct item age with its display text, adds an "all" entry keyed one above the highest age,
 * and turns the entries into labels in ascending age order. The adapter tracks which label is
 * selected, reports clicks to a listener by adapter position, and exposes getAllValueID so the
 * progress list can tell the "all" choice apart from a real age. The selected child is read from
 * RealmHelper once at construction and decides how labels without display text are worded.
 */
package com.zalviza.maparus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.model.ProgressItemsModel;
import com.zalviza.maparus.network.model.response.child.Child;
import com.zalviza.maparus.network.model.response.progress.ProgressItem;
import com.zalviza.maparus.network.model.response.progress.ProgressItemWrapper;

import java.util.ArrayList;
import java.util.List;

public class ProgressItemsFilterAdapter extends RecyclerView.Adapter<ProgressItemsFilterAdapter.ViewHolder>{
    private final Child mChild;
    private Context context;
    private int mCurrentItemPosition = 0;
    private List<String> mItems = new ArrayList<>();
    private OnItemClickListener clickListener;
    private int allValueID;
    private SparseArray<String> ageWithLabels;
    private int currentChildGroup;
    private int currentHolderWidth;


    public ProgressItemsFilterAdapter(Context context, ProgressItemsModel progressItemsModel) {
        this.context = context;
        // Must return a child with a kindergarten and type, since createLabels reads them for any
        // age that lacks display text.
        mChild = RealmHelper.getSelectedChild();
        setProgressItemsModel(progressItemsModel);
    }

    /**
     * SparseArray keeps its keys sorted, so labels come out in ascending age order with "all"
     * last; an empty value is replaced by the age formatted with either the years string
     * (kindergarten type "private") or the steps string.
     */
    private List<String> createLabels(SparseArray<String> sparseArray){
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < sparseArray.size(); i++) {
            int key = sparseArray.keyAt(i);
            String value = sparseArray.get(key);
            if (value != null && value.length() > 0 ){
                labels.add(value);
            }else {
                if (mChild.getKindergarden().getType().equals("private")) {
                    labels.add(String.format(context.getString(R.string.label_progress_item_label_years), key));
                } else {
                    labels.add(String.format(context.getString(R.string.label_progress_item_label_steps), key));
                }
            }
        }
        return labels;
    }

    public void setProgressItemsModel(@NonNull ProgressItemsModel progressItemsModel){
        SparseArray<String> sparseArray = new SparseArray<>();
        String currentAgeDisplay = null;
        List<ProgressItemWrapper> wrappers = progressItemsModel.getProgressItemWrappers();
        int allValueID = 0;
        for (int i = 0; i < wrappers.size(); i++) {
            ProgressItemWrapper wrapper = wrappers.get(i);
            for (int j = 0; j < wrapper.getItems().size(); j++) {
                ProgressItem item = wrapper.getItems().get(j);
                // Only the first item seen with a given age sets its label, updates the maximum
                // and is checked for isCurrent; later items with the same age change nothing.
                if (sparseArray.get(item.getAge()) == null){
                    if (item.getAgeDisplay() != null){
                        sparseArray.put(item.getAge(), item.getAgeDisplay());
                    }else {
                        // A missing display text is stored as an empty string so the age still
                        // counts as seen and createLabels formats a label from the key.
                        sparseArray.put(item.getAge(), "");
                    }
                    if (allValueID < item.getAge()){
                        allValueID = item.getAge();
                    }
                    if (item.isCurrent()){
                        currentAgeDisplay = item.getAgeDisplay();
                    }
                }
            }
        }
        // One above the highest age, so it never collides with a real age: ages 1, 2 and 3 give 4,
        // and a model with no items gives 1.
        this.allValueID = ++allValueID;
        sparseArray.put(this.allValueID, context.getString(R.string.label_progress_item_label_all));
        ageWithLabels = sparseArray;
        mItems = createLabels(sparseArray);
        // The current group is found by comparing label text with the current item's display text;
        // the last match wins, and with no match the earlier value (0 at start) is kept.
        if (!TextUtils.isEmpty(currentAgeDisplay)){
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).equals(currentAgeDisplay))
                    currentChildGroup = i;
            }
        }
    }

    public int getCurrentChildGroup() {
        return currentChildGroup;
    }

    public String getCurrentItemLabel(){
        // Throws if the current position is past the end of the label list.
        return mItems.get(mCurrentItemPosition);
    }

    public int getmCurrentItemPosition() {
        return mCurrentItemPosition;
    }

    public void setCurrentItem(int currentItem) {
        this.mCurrentItemPosition = currentItem;
        // Rebinds all rows so that only the newly chosen label is drawn as selected.
        notifyDataSetChanged();
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getAllValueID() {
        return allValueID;
    }

    public List<String> getItems() {
        return mItems;
    }

    public SparseArray<String> getAgeWithLabels() {
        return ageWithLabels;
    }

    public int getCurrentHolderWidth() {
        return currentHolderWidth;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_progress_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    // The position is read at click time so it stays correct after items move; it
                    // is RecyclerView.NO_POSITION (-1) if the holder is no longer attached to the
                    // adapter.
                    clickListener.onItemClickListener(holder.getAdapterPosition());
                }
            }
        });
        String item = mItems.get(position);
        holder.value.setText(item);
        if (mCurrentItemPosition == position){
            holder.value.setSelected(true);
        }else {
            holder.value.setSelected(false);
        }
        // Holds the measured width of the most recently bound row, which is 0 for a view not yet
        // measured.
        currentHolderWidth = holder.itemView.getMeasuredWidth();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView value;

        public ViewHolder(View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.filter_label);
        }
    }

    public interface OnItemClickListener{
        void onItemClickListener(int position);
    }


}
