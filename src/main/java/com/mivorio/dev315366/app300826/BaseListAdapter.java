/*
 * Builds one list row per string in R.array.activity_000_titles, reusing recycled row views. For
 * each row's position it asks an IconCache, built over an LruIconStore, to load an icon into a
 * SoftImageTarget that wraps the row's ImageView.
 */
package com.mivorio.dev315366.app300826;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The start's list: one row per screen, its title from R.array.activity_000_titles and its icon
 * from R.array.activity_000_icons through the icon cache.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String[] titles;
    private final IconCache iconCache;

    public BaseListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.titles = context.getResources().getStringArray(R.array.activity_000_titles);
        this.iconCache = new IconCache(new LruIconStore(context), context);
    }

    @Override
    public int getCount() {
        // The titles array alone sets the row count, and getItem returns the title string for a
        // position.
        return this.titles.length;
    }

    @Override
    public Object getItem(int position) {
        return this.titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View oldItemView, ViewGroup parent) {
        View itemView = oldItemView;
        // A null view means there is nothing to recycle, so a new row is inflated from the
        // platform's activity_list_item layout.
        if (itemView == null) {
            itemView = this.inflater.inflate(android.R.layout.activity_list_item, parent, false);
        }
        ((TextView) itemView.findViewById(android.R.id.text1)).setText(this.titles[position]);
        ImageView iconView = (ImageView) itemView.findViewById(android.R.id.icon);
        // A recycled row still holds the icon of the row it last showed. Clearing it keeps that
        // icon from appearing until the new one loads.
        iconView.setImageDrawable(null);
        // The tag records which position this ImageView now stands for.
        iconView.setTag(Integer.valueOf(position));
        this.iconCache.loadIcon(position, new SoftImageTarget(iconView, position));
        return itemView;
    }
}
