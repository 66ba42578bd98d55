/*
 * Binds messages to rows with a title and an unread dot. The dot is hidden only when the read
 * status equals Constants.ALREADY_READ, so null or any other value shows it. The caller's list is
 * held by reference.
 */
package com.valdetra.hunanmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.bean.MessageBean;
import com.valdetra.hunanmobile.constans.Constants;

import java.util.List;

/**
 * 消息列表：标题，未读的消息前有红点
 */
public class MessageAdapter extends BaseAdapter {

    private Context context;
    private List<MessageBean> list;

    public MessageAdapter(Context context, List<MessageBean> list) {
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
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_message, parent, false);
        }
        // The title and the dot are set on every call because a recycled view still carries the
        // previous row's state. INVISIBLE keeps the dot's space in the row, where GONE would
        // remove it.
        MessageBean mb = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(mb.getTitle());
        // 已读的消息不显示红点
        convertView.findViewById(R.id.tv_read).setVisibility(
                Constants.ALREADY_READ.equals(mb.getRead_Status()) ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
