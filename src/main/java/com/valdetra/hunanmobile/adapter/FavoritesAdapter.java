/*
 * Binds favorites to list rows showing title and date, reusing recycled row views. The caller's
 * list is stored by reference, so changes to it show after notifyDataSetChanged.
 */
package com.valdetra.hunanmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.bean.FavoritesBean;

import java.util.List;

/**
 * 收藏列表：标题和收藏时间
 */
public class FavoritesAdapter extends BaseAdapter {

    private Context context;
    private List<FavoritesBean> list;

    public FavoritesAdapter(Context context, List<FavoritesBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled view. attachToRoot is false because the ListView
        // adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_favorites, parent, false);
        }
        FavoritesBean fb = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(fb.getFavorites_title());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(fb.getFavorites_date());
        return convertView;
    }
}
