/*
 * Backs a list or grid of images: each entry is a relative path that getView appends to the base
 * URL held by Singleton and hands to Glide to load into the row's ImageView. Rows are recycled
 * through a holder kept in the view's tag.
 */
package com.lorvarex.parent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorvarex.parent.R;
import com.lorvarex.parent.utilities.Singleton;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    /**
     * Relative image paths, read directly on every call, so entries the caller changes show after
     * the next redraw.
     */
    private List<String> mGalleryList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public GalleryAdapter(Context c, List<String> l) {
        mLayoutInflater = LayoutInflater.from(c);
        mContext = c;
        mGalleryList = l;
    }

    @Override
    public int getCount() {
        return mGalleryList.size();
    }

    @Override
    public String getItem(int pos) {
        return mGalleryList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        HViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_gallery, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.img = (ImageView) view.findViewById(R.id.list_item_gallery_imageview);

        // An empty path starts no load, so no request is made against the bare base URL.
        if(!mGalleryList.get(pos).equals("")) {
            Glide.with(mContext)
                    .load(Singleton.getInstance().getUrlBase() + mGalleryList.get(pos))
                    .into(holder.img);
        }

        return view;
    }

    class HViewHolder {
        ImageView img;
    }
}
