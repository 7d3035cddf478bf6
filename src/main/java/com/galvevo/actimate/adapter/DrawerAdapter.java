/*
 * Supplies navigation-drawer rows from a list of DrawerItem objects, choosing a main-entry or
 * sub-entry layout for each item. Every row gets the shared FontManager typeface and its title.
 * Main rows also show an icon, while sub rows show a bottom divider only at the list's final
 * position.
 */
package com.galvevo.actimate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevo.actimate.R;
import com.galvevo.actimate.model.DrawerItem;
import com.galvevo.actimate.model.FontManager;

import java.util.ArrayList;

/**
 * Adapter for the navigation drawer. Displays main menu entries and sub items.
 * 
 */
public class DrawerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList items;

    public DrawerAdapter(Context context, ArrayList items) {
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
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: every call inflates a fresh row, so a row inflated for one
        // item kind is never handed to the other.
        View v;

        boolean isMain = ((DrawerItem) items.get(position)).isMain();

        // inflate View
        if (isMain) {
            v = LayoutInflater.from(context).inflate(R.layout.drawer_item_main, parent, false);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.drawer_item, parent, false);
        }

        FontManager fm = FontManager.getInstance(context);

        // apply font and text
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setTypeface(fm.typeface);
        title.setText(((DrawerItem) items.get(position)).getTitle());
        
        if (isMain) {
            // set icon
            ImageView image = (ImageView) v.findViewById(R.id.icon);
            image.setImageResource(((DrawerItem) items.get(position)).getIconResId());
        } 
        else {
            // add sub item divider to last item of group
            View dividerBottom = v.findViewById(R.id.nav_drawer_bottom_divider);
            // Visibility is set both ways, and only position size - 1, the list's last row, shows
            // the divider.
            if (items.size() - 1 == position) {
                dividerBottom.setVisibility(View.VISIBLE);
            } else {
                dividerBottom.setVisibility(View.GONE);
            }
        }
        return v;
    }

}
