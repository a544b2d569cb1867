/*
 * Backs a GridView from three parallel lists that it holds by reference, not by copy. The count
 * comes from appNames, getItem returns the link at that position, and getView fills each cell with
 * a Picasso-loaded icon from iconUrls and the name from appNames. appLinks and iconUrls must have
 * at least as many entries as appNames, or the later positions throw.
 */
package com.elsalix.writesmsbyvoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalix.writesmsbyvoice.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** A promo grid: one cell per app, its icon loaded from its URL and its name below. */
public class AppListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> appLinks;
    private final ArrayList<String> iconUrls;
    private final ArrayList<String> appNames;

    public AppListAdapter(Context context, ArrayList<String> appLinks, ArrayList<String> iconUrls,
                          ArrayList<String> appNames) {
        this.context = context;
        this.appLinks = appLinks;
        this.iconUrls = iconUrls;
        this.appNames = appNames;
    }

    @Override
    public int getCount() {
        return appNames.size();
    }

    @Override
    public Object getItem(int position) {
        return appLinks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, and both the icon and the name are set on every
        // call, so whatever the previous position left in it is overwritten.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
        Picasso.with(context).load(iconUrls.get(position)).into((ImageView) cell.findViewById(R.id.app_icon));
        ((TextView) cell.findViewById(R.id.app_name)).setText(appNames.get(position));
        return cell;
    }
}
