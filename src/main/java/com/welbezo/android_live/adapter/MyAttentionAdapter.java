/*
 * Binds each CustomerModel.customer to a recycled row. The avatar loads asynchronously through the
 * shared ImageLoader, the nickname and last login time are set as text, and the status icon is
 * picked from isRegister. The adapter keeps the list it was given, so changes to that list show
 * after notifyDataSetChanged.
 */
package com.welbezo.android_live.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.welbezo.android_live.R;
import com.welbezo.android_live.api.model.CustomerModel;
import com.welbezo.android_live.wight.CircleImageView;

import java.util.List;

/**
 * Customer rows: avatar, nickname, last visit and whether the customer is registered. Row taps are
 * left to the list's OnItemClickListener.
 */
public class MyAttentionAdapter extends BaseAdapter {
    private Context context;
    private List<CustomerModel.customer> list;

    public MyAttentionAdapter(Context context, List<CustomerModel.customer> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_attention, parent, false);
        }
        CircleImageView userImage = (CircleImageView) convertView.findViewById(R.id.userImage);
        TextView userNameText = (TextView) convertView.findViewById(R.id.userNameText);
        TextView lastTimeText = (TextView) convertView.findViewById(R.id.lastTimeText);
        ImageView statueImage = (ImageView) convertView.findViewById(R.id.statueImage);
        CustomerModel.customer customer = list.get(position);
        // The options are rebuilt for each row: no memory cache, disk cache kept, and RGB_565 at 2
        // bytes per pixel instead of the 4 of ARGB_8888. An empty URL shows icon_default.
        ImageLoader.getInstance().displayImage(customer.getAvatarUrl(), userImage, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.mipmap.icon_default).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build());
        userNameText.setText(customer.getNickName());
        lastTimeText.setText("最后访问时间：" + customer.getLastLoginTime());
        // 已注册 / 未注册
        if (customer.isRegister()) {
            statueImage.setImageResource(R.mipmap.icon_attention_detail);
        } else {
            statueImage.setImageResource(R.mipmap.icon_register_n);
        }
        return convertView;
    }
}
