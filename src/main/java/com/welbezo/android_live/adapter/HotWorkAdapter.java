/*
 * Lists shared panoramas with the author's avatar, name, template name, creation time and
 * thumbnail. Tapping a row's copy icon runs a two-step request chain. getId fetches a new vtour id
 * into the vtourId field. copyVtour then asks the server to copy the tapped panorama into that id,
 * and on success opens VedioStepActivity with the copy's details. The progress dialog opened in
 * step one stays up across both requests. The context must be a BaseActivity for the casts in both
 * steps.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.welbezo.android_live.R;
import com.welbezo.android_live.activity.BaseActivity;
import com.welbezo.android_live.activity.VedioStepActivity;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.CopyVtourModel;
import com.welbezo.android_live.api.model.StringModel;
import com.welbezo.android_live.api.model.UploadDataModel;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.common.LiveApplication;
import com.welbezo.android_live.wight.CircleImageView;

import java.util.List;

public class HotWorkAdapter extends BaseAdapter {

    private Context context;
    private List<UploadDataModel.Panorama> list;
    /**
     * Shared between the two request steps: getId writes it and copyVtour reads it for its URL and
     * the launched intent. A later tap overwrites it.
     */
    private String vtourId;

    public HotWorkAdapter(Context context, List<UploadDataModel.Panorama> listData) {
        this.context = context;
        this.list = listData;
    }

    @Override
    public int getCount() {
        // The list passed in must be non-null, since count and rows read it directly.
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
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_hot_work, null);
        CircleImageView civ_avatarUrl = (CircleImageView) itemView.findViewById(R.id.civ_avatarUrl);
        TextView userNameText = (TextView) itemView.findViewById(R.id.userNameText);
        TextView timeText = (TextView) itemView.findViewById(R.id.timeText);
        ImageView image = (ImageView) itemView.findViewById(R.id.image);
        TextView stageNameText = (TextView) itemView.findViewById(R.id.stageNameText);
        ImageView copyVtourImage = (ImageView) itemView.findViewById(R.id.copyVtourImage);
        // The URL is passed even when empty. showImageForEmptyUri makes the loader show the
        // default icon for a null or empty URI.
        ImageLoader.getInstance().displayImage(list.get(position).getAvatarUrl(), civ_avatarUrl, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.mipmap.icon_default).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build());
        userNameText.setText(list.get(position).getNickName());
        stageNameText.setText(list.get(position).getTemplateName());
        timeText.setText(list.get(position).getCreatedTime());
        // The thumbnail uses the same loader options as the avatar: disk cache only and RGB_565
        // decoding.
        ImageLoader.getInstance().displayImage(list.get(position).getPanoramaThumbUrl(), image, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.mipmap.icon_default).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build());

        copyVtourImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Concatenating with an empty string turns the numeric panorama id into text; an
                // id of 42 becomes "42". It is the source id that gets copied.
                getId("" + list.get(position).getPanoramaId());
            }
        });
        return itemView;
    }

    /**
     * Step one fetches a fresh vtour id, then runs step two. The context must be a BaseActivity or
     * the cast throws. The progress shown here is dismissed on timeout, error or an answer without
     * an id; after success, copyVtour dismisses it.
     */
    private void getId(final String oldVtourId) {
        final BaseActivity activity = (BaseActivity) context;
        activity.showProgress("获取中...");
        String url = Constant.host_vtour + "id";
        ApiUtility.getVtourId(url, context, 1, new NetTools.OnRequest<StringModel>() {
            @Override
            public void onSuccess(StringModel result) {
                // The new id is stored only when the body and its data are non-null. Any other
                // answer ends the chain and closes the progress.
                if (result != null && result.getBody() != null && result.getBody().getData() != null) {
                    vtourId = result.getBody().getData();
                    // Progress is left open here, because the second request is still running.
                    copyVtour(oldVtourId);
                } else {
                    activity.dismissProgress();
                }
            }

            @Override
            public Class<?> getT() {
                return StringModel.class;
            }

            @Override
            public void onTimeOut() {
                activity.dismissProgress();
            }

            @Override
            public void onError(int code, String errStr) {
                activity.dismissProgress();
                activity.showToast(errStr);
            }

            @Override
            public void onLog(String log) {
            }
        });
    }

    private void copyVtour(String oldVtourId) {
        // The path is built from the host, the logged-in customer id, a fixed resource segment,
        // the new id and then the old id. For customer C, new id N and old id O, it ends in
        // "perm/C/res/…/vtour/N/O/copy_vtour". getLoginUser must return non-null here and in
        // onSuccess.
        String url = Constant.host_vtour + "perm/" + LiveApplication.getInstance().getLoginUser().getCustomId() + "/res/RES252978129172172803/vtour/" + vtourId + "/" + oldVtourId + "/copy_vtour";
        ApiUtility.getCopyVtour(url, context, 1, new NetTools.OnRequest<CopyVtourModel>() {
            @Override
            public void onSuccess(CopyVtourModel result) {
                BaseActivity activity = (BaseActivity) context;
                // Progress is dismissed before the body is checked. An answer without data just
                // closes it, with no toast and no navigation.
                activity.dismissProgress();
                if (result != null && result.getBody() != null && result.getBody().getData() != null) {
                    Intent intent = new Intent(context, VedioStepActivity.class);
                    intent.putExtra("stageTitle", result.getBody().getData().getStageTitle());
                    intent.putExtra("weixinTitle", result.getBody().getData().getWeixinTitle());
                    intent.putExtra("weixinNotes", result.getBody().getData().getWeixinNotes());
                    intent.putExtra("gardenName", result.getBody().getData().getName());
                    intent.putExtra("gardenId", result.getBody().getData().getID());
                    intent.putExtra("unionid", LiveApplication.getInstance().getLoginUser().getUnionId());
                    intent.putExtra("userName", LiveApplication.getInstance().getLoginUser().getCustomNickName());
                    // Carries the newly fetched id, not the source panorama's id. isCopyFlag 1
                    // marks this launch as coming from a copy.
                    intent.putExtra("vtourId", vtourId);
                    intent.putExtra("isCopyFlag", 1);
                    context.startActivity(intent);
                }
            }

            @Override
            public Class<?> getT() {
                return CopyVtourModel.class;
            }

            @Override
            public void onTimeOut() {
                BaseActivity activity = (BaseActivity) context;
                activity.dismissProgress();
            }

            @Override
            public void onError(int code, String errStr) {
                BaseActivity activity = (BaseActivity) context;
                activity.dismissProgress();
                // The server's error text is shown to the user as a toast.
                activity.showToast(errStr);
            }

            @Override
            public void onLog(String log) {
            }
        });
    }

}
