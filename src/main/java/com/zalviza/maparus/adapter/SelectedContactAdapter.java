/*
 * Keeps an in-memory list of chosen contacts for a list widget, adding and removing one at a time
 * with an immediate refresh. Each row shows the contact's first name and loads the contact's photo
 * with Picasso into a recycled view.
 */
package com.zalviza.maparus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.network.model.response.contacts.MemberContactGroupWrapper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SelectedContactAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<MemberContactGroupWrapper> mItems;

    public SelectedContactAdapter(Context mContext) {
        this.mContext = mContext;
        // Starts as an empty list, so the adapter can be shown before any contact is added.
        mItems = new ArrayList<>();
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    public void removeContact(MemberContactGroupWrapper item){
        // Removes the first element equal to the item; an absent item leaves the list unchanged
        // but still triggers a refresh.
        mItems.remove(item);
        notifyDataSetChanged();
    }

    public void addContact(MemberContactGroupWrapper item){
        // No duplicate check, so adding the same contact twice shows it in two rows.
        mItems.add(item);
        notifyDataSetChanged();
    }


    public List<MemberContactGroupWrapper> getItems() {
        // Returns the live list; changes made through it skip notifyDataSetChanged, so the caller
        // must refresh the view itself.
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public MemberContactGroupWrapper getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when nothing can be recycled, and its holder is stored as the
        // tag for later binds.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_selected_contact, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        MemberContactGroupWrapper item = getItem(position);
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.name.setText(item.getFirstName());
        // The photo is requested again on every bind, so a recycled view gets the image for its
        // new contact rather than keeping the old one.
        Picasso.get().load(item.getPhoto()).into(viewHolder.photo);
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        View remove;
        ImageView photo;
        
        ViewHolder(View convertView) {
            this.name = convertView.findViewById(R.id.name_contact);
            this.remove = convertView.findViewById(R.id.remove_contact);
            this.photo = convertView.findViewById(R.id.photo_contact);
        }
    }
    

}
