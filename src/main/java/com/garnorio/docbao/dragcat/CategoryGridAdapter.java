/*
 * Wraps the caller's list by reference, without copying it. Each cell's title and image are bound
 * from the CategoryItem at that position, and a recycled cell is bound again in full. Images go
 * through HomeActivity's shared image loader with its loading options.
 */
package com.garnorio.docbao.dragcat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorio.docbao.HomeActivity;
import com.garnorio.docbao.R;

import java.util.List;

/**
 * Cells of the category grid, over the caller's own list: a move in that list followed by
 * notifyDataSetChanged shows the new order.
 */
public class CategoryGridAdapter extends BaseAdapter {
    private Context context;
    private List<CategoryItem> items;

    public CategoryGridAdapter(Context context, List<CategoryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the position, not the category, so an item that is moved gets a new id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.category_grid_item, parent, false);
        }
        CategoryItem item = items.get(position);
        ((TextView) view.findViewById(R.id.category_title)).setText(item.getTitle());
        // The image loader takes both web URLs and "drawable://" resource ids.
        HomeActivity.getImageLoader().displayImage(item.getImageUrl(),
                (ImageView) view.findViewById(R.id.category_image), HomeActivity.getOptionsLoading());
        return view;
    }
}
