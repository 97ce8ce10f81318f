/*
 * Adapts a flat list of UICityModel rows to a list view, drawing a group header only where the
 * group name changes from the row above. Each row's city view is tagged with its position and
 * wired to the one listener passed in, so a single listener serves every row.
 */
package com.welbezo.android_live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbezo.android_live.R;

import java.util.List;

/**
 * Grouped city rows. The group name shows above the first city of each group; the city_name view
 * carries the row's index as its tag and sends clicks to the given listener.
 */
public class CitySelectAdapter extends BaseAdapter {
    private Context context;
    private List<UICityModel> list;
    private View.OnClickListener onClickListener;

    public CitySelectAdapter(Context context, List<UICityModel> list, View.OnClickListener onClickListener) {
        this.context = context;
        this.list = list;
        this.onClickListener = onClickListener;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_city_select, parent, false);
        }
        TextView groupText = (TextView) convertView.findViewById(R.id.city_group);
        TextView cityText = (TextView) convertView.findViewById(R.id.city_name);
        UICityModel model = list.get(position);
        // Headers rely on the rows of one group being adjacent. For example, groups A, A, B show a
        // header at rows 0 and 2 and hide it at row 1. TextUtils.equals treats two nulls as equal.
        if (position == 0 || !TextUtils.equals(model.getGroupName(), list.get(position - 1).getGroupName())) {
            groupText.setText(model.getGroupName());
            groupText.setVisibility(View.VISIBLE);
        } else {
            // Set in both branches because a recycled convertView may still show a header from its
            // last row.
            groupText.setVisibility(View.GONE);
        }
        cityText.setText(model.getCityName());
        // The tag is an Integer position, which a listener can pass to getItem.
        cityText.setTag(position);
        cityText.setOnClickListener(onClickListener);
        return convertView;
    }
}
