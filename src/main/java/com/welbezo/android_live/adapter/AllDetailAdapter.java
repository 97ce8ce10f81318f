/*
 * Backs a list of four fixed sections, each a header label plus a nested customer list taken from
 * one level of the given level data. Position n of the outer list shows the level-n list. Tapping
 * a header flips that section's expand flag and calls notifyDataSetChanged, so getView rebuilds
 * the row and shows or hides its nested list. The inner CustomerAdapter draws one customer per
 * row. Tapping a registered customer opens the detail screen with that customer's id and vtour id.
 */
package com.welbezo.android_live.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.welbezo.android_live.R;
import com.welbezo.android_live.activity.CustomerDetailActivity;
import com.welbezo.android_live.api.model.CustomerLevelModel;
import com.welbezo.android_live.api.model.CustomerModel;
import com.welbezo.android_live.wight.CircleImageView;
import com.welbezo.android_live.wight.ListViewForScrollView;

import java.util.List;

public class AllDetailAdapter extends BaseAdapter {

    private Context context;

    /**
     * Entry n is true while section n's customer list is shown. Header taps flip it, and getView
     * reads it to set visibility.
     */
    private boolean[] expandFlags;

    /**
     * Supplies the four level lists that getView reads by position. It is dereferenced without a
     * null check, so it must be non-null.
     */
    private CustomerLevelModel.Data levelData;

    public AllDetailAdapter(Context context, CustomerLevelModel.Data levelData) {
        this.context = context;
        // Holds one expand flag per section, all collapsed at first. The length must stay equal to
        // getCount(), because toggleSection and getView index it by position.
        expandFlags = new boolean[]{false, false, false, false};
        this.levelData = levelData;
    }

    /**
     * Flips one section's flag. notifyDataSetChanged then makes the ListView call getView again,
     * which applies the new visibility. A position outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void toggleSection(int position) {
        if (expandFlags[position]) {
            expandFlags[position] = false;
        } else {
            expandFlags[position] = true;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Fixed at four to match the switch cases and the length of expandFlags.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused. The nested adapter
        // and header listener are rebuilt on each refresh.
        View itemView = LayoutInflater.from(context).inflate(R.layout.adatper_all_detail, null);
        ListViewForScrollView coustomerList = (ListViewForScrollView) itemView.findViewById(R.id.coustomerList);
        TextView labelText = (TextView) itemView.findViewById(R.id.labelText);
        LinearLayout labelLayout = (LinearLayout) itemView.findViewById(R.id.labelLayout);

        switch (position) {
            case 0:
                labelText.setText("原始访问用户");
                // When a level list is null or empty, no adapter is set. The header still shows
                // and toggles, but the nested list stays empty.
                if (levelData.getLevel0() != null && levelData.getLevel0().size() > 0) {
                    coustomerList.setAdapter(new CustomerAdapter(levelData.getLevel0()));
                }
                break;
            case 1:
                labelText.setText("一级访问用户");
                if (levelData.getLevel1() != null && levelData.getLevel1().size() > 0) {
                    coustomerList.setAdapter(new CustomerAdapter(levelData.getLevel1()));
                }
                break;
            case 2:
                labelText.setText("二级访问用户");
                if (levelData.getLevel2() != null && levelData.getLevel2().size() > 0) {
                    coustomerList.setAdapter(new CustomerAdapter(levelData.getLevel2()));
                }
                break;
            case 3:
                labelText.setText("三级访问用户");
                if (levelData.getLevel3() != null && levelData.getLevel3().size() > 0) {
                    coustomerList.setAdapter(new CustomerAdapter(levelData.getLevel3()));
                }
                break;
        }

        // Visibility is set from the flag on every call because the row view is always new.
        // Collapsed sections use GONE so they take no space.
        if (expandFlags[position]) {
            coustomerList.setVisibility(View.VISIBLE);
        } else {
            coustomerList.setVisibility(View.GONE);
        }
        // The listener captures the final position, so each header toggles only its own section.
        labelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSection(position);
            }
        });
        return itemView;
    }

    /**
     * A non-static inner class, so it shares the outer adapter's context for inflating rows and
     * starting activities.
     */
    class CustomerAdapter extends BaseAdapter {

        private List<CustomerModel.customer> list;

        public CustomerAdapter(List<CustomerModel.customer> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // The list must be non-null. The outer adapter only builds this adapter for non-empty
            // lists.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_customer, null);
            // Hides the divider on the last row only; INVISIBLE keeps its space. With three
            // customers, only position 2 hides the line.
            if (position == list.size() - 1) {
                itemView.findViewById(R.id.line).setVisibility(View.INVISIBLE);
            }
            CircleImageView userImage = (CircleImageView) itemView.findViewById(R.id.userImage);
            TextView userNameText = (TextView) itemView.findViewById(R.id.userNameText);
            ImageView statueImage = (ImageView) itemView.findViewById(R.id.statueImage);
            // The avatar loads only when the URL is non-null. It is cached on disk but not in
            // memory, decoded as RGB_565 and subsampled to save memory.
            if (list.get(position).getAvatarUrl() != null) {
                ImageLoader.getInstance().displayImage(list.get(position).getAvatarUrl(), userImage, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.mipmap.icon_default).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build());
            }
            // A null nickname leaves the layout's default text in place.
            if (list.get(position).getNickName() != null) {
                userNameText.setText(list.get(position).getNickName());
            }
            // The status icon depends only on the registered flag.
            if (list.get(position).isRegister()) {
                statueImage.setImageResource(R.mipmap.icon_attention_detail);
            } else {
                statueImage.setImageResource(R.mipmap.icon_register_n);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only registered customers open the detail screen; tapping an unregistered
                    // one does nothing. Renaming these extra keys changes what the detail screen
                    // receives.
                    if (list.get(position).isRegister()){
                        Intent intent = new Intent(context, CustomerDetailActivity.class);
                        intent.putExtra("coustomerId", list.get(position).getCustomUid());
                        intent.putExtra("vtourId", list.get(position).getVtourId());
                        context.startActivity(intent);
                    }
                }
            });
            return itemView;
        }
    }
}
