/*
 * Backs a list view of menu labels, inflating one row per string. A notification indicator shows
 * only on the row whose text matches the leagues menu string, and only while the flag is on.
 * toggleNotification changes that flag and asks the list to redraw, so the indicator follows the
 * latest call.
 */
package com.pelsanix.consumer.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private Context mContext;

    private List<String> mMenuList;

    private boolean mShowNotification;

    public MenuAdapter(Context context, List<String> menuList, boolean showNotification){
        mContext = context;

        mMenuList = menuList;
        mShowNotification = showNotification;
    }

    public void toggleNotification(boolean show){
        mShowNotification = show;

        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        String menuItem = mMenuList.get(i);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.menu_list_view_item, viewGroup, false);

        TextView label = itemView.findViewById(R.id.menuItemLabel);
        ImageView indicator = itemView.findViewById(R.id.menuItemImageView);

        label.setText(menuItem);

        // The match ignores case and takes the string from the application context, so it compares
        // against the label in the app's current string resources.
        if( mShowNotification && menuItem.equalsIgnoreCase(PelsaNixApplication
                .getAppContext().getString(R.string.menu_leagues)) ){
            indicator.setVisibility(View.VISIBLE);
        }else{
            indicator.setVisibility(View.GONE);
        }

        return itemView;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView, which does no null check, is not reached for
        // it.
        return mMenuList != null ? mMenuList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mMenuList != null ? mMenuList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
