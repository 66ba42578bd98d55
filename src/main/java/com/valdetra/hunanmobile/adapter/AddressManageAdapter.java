/*
 * Binds a list of AddressBean entries to rows inflated from the list_address layout, reusing
 * recycled rows through a ViewHolder kept as the row's tag. Each row shows the receiver name, the
 * mobile number and an address line whose five-character label is coloured. The three
 * default-marker views are hidden when is_default is "0" and shown otherwise. The adapter stores
 * the list reference it is given rather than building its own.
 */
package com.valdetra.hunanmobile.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.bean.AddressBean;

import java.util.List;

public class AddressManageAdapter extends BaseAdapter {

    private Context context;

    // 结果信息
    private List<AddressBean> list;

    /**
     * @param context
     * @param list
     */
    public AddressManageAdapter(Context context, List<AddressBean> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list passed to the constructor makes this throw.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an address when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null root means the layout params of the XML root are not taken
            // against the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_address, null);
            viewHolder = new ViewHolder();
            viewHolder.receiver = (TextView) convertView.findViewById(R.id.receiver);
            viewHolder.mob_phone = (TextView) convertView.findViewById(R.id.mob_phone);
            viewHolder.address = (TextView) convertView.findViewById(R.id.address);
            viewHolder.is_default = (TextView) convertView.findViewById(R.id.is_default);
            viewHolder.line_bottom = (TextView) convertView.findViewById(R.id.line_bottom);
            viewHolder.line_top = (TextView) convertView.findViewById(R.id.line_top);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups
            // below.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AddressBean addressBean = list.get(position);
        viewHolder.receiver.setText(addressBean.getTrueName());
        // Because the bean's text fields default to "", a missing area or street adds nothing
        // rather than the text "null".
        String address = "收货地址： " + addressBean.getAreaInfo() + addressBean.getAddress();
        SpannableStringBuilder stylesb = new SpannableStringBuilder(address);
        // The range 0 to 5 below covers the four label characters and the full-width colon, so the
        // following space keeps the default colour.
        ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.address_pre));
        // 前缀着色
        stylesb.setSpan(redSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        viewHolder.address.setText(stylesb);
        viewHolder.mob_phone.setText(addressBean.getMobPhone());
        // Any value other than "0", including null, shows the marker. Both branches must set
        // visibility because a recycled row may still show the previous address's state.
        if ("0".equals(addressBean.getIsDefault())) {
            setDefault(viewHolder, View.INVISIBLE);
        } else {
            setDefault(viewHolder, View.VISIBLE);
        }
        return convertView;
    }

    /**
     * 空实现，供子类扩展
     *
     * @param position
     * @param convertView
     * @param parent
     */
    public void commonGetView(final int position, View convertView, ViewGroup parent) {

    }

    /**
     * INVISIBLE keeps the views' space, so hiding the marker does not change the row's height.
     */
    public void setDefault(ViewHolder viewHolder, int visibility) {
        viewHolder.line_bottom.setVisibility(visibility);
        viewHolder.line_top.setVisibility(visibility);
        viewHolder.is_default.setVisibility(visibility);
    }

    public class ViewHolder {

        public TextView receiver;
        public TextView address;
        public TextView mob_phone;
        public ImageView iv_select;
        public TextView is_default;
        public TextView line_bottom;
        public TextView line_top;
    }

}
