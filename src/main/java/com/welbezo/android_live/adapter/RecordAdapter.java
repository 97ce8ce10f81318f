/*
 * Lists the user's panoramas with author, template name, creation time and three counters: shares,
 * visiting users and page views. Each row has three tap targets. The share area opens
 * ShareActivity with the whole panorama object. The customer area opens CustomerManagerActivity
 * with the panorama id. The preview area opens X5WebViewActivity with the page title, share texts
 * and panorama URL. Every row is inflated fresh, and listeners capture its position.
 */
package com.welbezo.android_live.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.welbezo.android_live.R;
import com.welbezo.android_live.activity.CustomerManagerActivity;
import com.welbezo.android_live.activity.ShareActivity;
import com.welbezo.android_live.activity.X5WebViewActivity;
import com.welbezo.android_live.api.model.UploadDataModel;
import com.welbezo.android_live.wight.CircleImageView;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

    private Context context;
    private List<UploadDataModel.Panorama> list;

    public RecordAdapter(Context context, List<UploadDataModel.Panorama> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused.
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_record, null);
        CircleImageView civ_avatarUrl = (CircleImageView) itemView.findViewById(R.id.civ_avatarUrl);
        TextView userNameText = (TextView) itemView.findViewById(R.id.userNameText);
        TextView stageNameText = (TextView) itemView.findViewById(R.id.stageNameText);
        TextView timeText = (TextView) itemView.findViewById(R.id.timeText);
        TextView shareCount = (TextView) itemView.findViewById(R.id.shareCount);
        TextView visitCount = (TextView) itemView.findViewById(R.id.visitCount);
        TextView viewCount = (TextView) itemView.findViewById(R.id.viewCount);
        ImageLoader.getInstance().displayImage(list.get(position).getAvatarUrl(), civ_avatarUrl, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.mipmap.icon_default).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build());
        userNameText.setText(list.get(position).getNickName());
        stageNameText.setText(list.get(position).getTemplateName());
        // Each counter follows its label after a space; a share count of 12 shows as the label, a
        // space, then 12.
        shareCount.setText("分享总数 " + list.get(position).getShareCount());
        visitCount.setText("访问用户 " + list.get(position).getUserViewCount());
        viewCount.setText("浏览次数 " + list.get(position).getPageViewCount());
        timeText.setText(list.get(position).getCreatedTime());
        itemView.findViewById(R.id.shareLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShareActivity.class);
                Bundle bundle = new Bundle();
                // putSerializable accepts the panorama only because Panorama is Serializable. The
                // whole object is bundled, not just its id.
                bundle.putSerializable("panorama", list.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });
        itemView.findViewById(R.id.customerLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is sent here as a String via concatenation. The preview tap below puts
                // the raw id value, so the two "vtourId" extras differ in type.
                context.startActivity(new Intent(context, CustomerManagerActivity.class).putExtra("vtourId", "" + list.get(position).getPanoramaId()));
            }
        });
        itemView.findViewById(R.id.previewLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, X5WebViewActivity.class);
                // The "{1}" placeholder in the page title is replaced with the nickname; for
                // example, "Tour by {1}" with nickname "nick" becomes "Tour by nick". Both values
                // must be non-null, since String.replace throws on null.
                intent.putExtra("titile", list.get(position).getPageTitle().replace("{1}", list.get(position).getNickName()));
                intent.putExtra("shareTitle", list.get(position).getTitle());
                intent.putExtra("shareDesc", list.get(position).getDescribes());
                intent.putExtra("webUrl", list.get(position).getPanoramaUrl());
                intent.putExtra("vtourId", list.get(position).getPanoramaId());
                context.startActivity(intent);
            }
        });
        return itemView;
    }
}
