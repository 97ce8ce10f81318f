/*
 * Shows template search results held in one TemplateList. setData appends each new page to the
 * current list, or keeps it when there is none. Null or cleanData empties the adapter. Rows are
 * recycled through a ViewHolder stored in the view tag. Each row shows the template name and an
 * info line built from its garden and city names.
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
import com.welbezo.android_live.api.model.TemplateList;

public class SearchKeysAdapter extends BaseAdapter {

    private TemplateList gardenList;
    private Context context;

    /**
     * Reassigned on every getView call, so it only refers to the most recently bound row.
     */
    private ViewHolder viewHolder;

    private SelectKeyListener mListener;

    /**
     * A non-null result appends its data to the list already held, mutating the first TemplateList
     * kept, so pages accumulate. Two pages of 10 give a count of 20. Null drops everything. The
     * incoming body and data must be non-null.
     */
    public void setData(TemplateList gardens) {
        if (gardens != null) {
            if (gardenList != null) {
                gardenList.getBody().getData().addAll(gardens.getBody().getData());
            } else {
                gardenList = gardens;
            }
        } else {
            gardenList = null;
        }
        notifyDataSetChanged();
    }

    public TemplateList getData() {
        return gardenList;
    }

    /**
     * Same effect as setData(null): the count drops to zero and the list redraws.
     */
    public void cleanData() {
        gardenList = null;
        notifyDataSetChanged();
    }

   public SearchKeysAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // No data yet means zero rows. Otherwise the count is the size of the body's data list.
        return gardenList == null ? 0 : gardenList.getBody().getData().size();
    }

    @Override
    public Object getItem(int position) {
        // Called only for positions below getCount, so gardenList is non-null whenever a row
        // exists.
        return gardenList.getBody().getData().get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates and tags a holder only when no recycled view is offered; otherwise it reuses
        // the holder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_keys, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_key);
            viewHolder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(gardenList.getBody().getData().get(position).getName());

        String strGardenName = gardenList.getBody().getData().get(position).getGardenName();
        String strCityName = gardenList.getBody().getData().get(position).getCityName();
        // Both names empty hides the info line. One name shows that name alone. Both give garden
        // then city joined by a full-width comma, for example "A，B". Visibility is set on every
        // path because recycled rows may carry the other state.
        if(TextUtils.isEmpty(strCityName)){
            if(TextUtils.isEmpty(strGardenName)){
                viewHolder.tv_info.setVisibility(View.GONE);
            }else {
                viewHolder.tv_info.setVisibility(View.VISIBLE);
                viewHolder.tv_info.setText(strGardenName);
            }
        }else{
            viewHolder.tv_info.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(strGardenName)){
                viewHolder.tv_info.setText(strCityName);
            }else {
                viewHolder.tv_info.setText(strGardenName + "，" + strCityName);
            }
        }


        return convertView;
    }

    public void setSelectKeyListener(SelectKeyListener listener) {
        this.mListener = listener;
    }

    /**
     * Callback that receives a chosen key string. It is registered through setSelectKeyListener.
     */
    public interface SelectKeyListener {
        void onSelected(String key);
    }

    private class ViewHolder {
        TextView name;
        TextView tv_info;
    }
}
