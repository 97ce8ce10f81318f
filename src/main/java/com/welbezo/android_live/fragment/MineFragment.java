/*
 * Shows the signed-in user's avatar, nickname and role badge, and sends taps to the permission
 * screen, the followed list, or logout followed by the login screen. onCreateView inflates the
 * layout and wires the click listeners once. onResume refills the header from the application's
 * login user every time the fragment becomes visible, then requests the role. The role request's
 * success callback swaps the badge image. lazyLoad is empty, so all loading happens in onResume.
 */
package com.welbezo.android_live.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.welbezo.android_live.R;
import com.welbezo.android_live.activity.LoginActivity;
import com.welbezo.android_live.activity.MyAttentionActivity;
import com.welbezo.android_live.activity.MyPurviewActivity;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.PurviewModel;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.common.LiveApplication;
import com.welbezo.android_live.wight.CircleImageView;

/**
 * 我的
 */
public class MineFragment extends BaseLazyFragment {

	/**
	 * Root of the inflated layout; init finds every child view through it, so init must run after
	 * inflation.
	 */
	private View bootView;
	private CircleImageView userImage;
	private TextView userName;
	private ImageView purviewImage;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		bootView = inflater.inflate(R.layout.fragment_mine, container, false);
		isPrepared = true;
		init();
		return bootView;
	}

	private void init(){
		userImage = (CircleImageView) bootView.findViewById(R.id.userImage);
		userName = (TextView) bootView.findViewById(R.id.userName);
		purviewImage = (ImageView) bootView.findViewById(R.id.purviewImage);
		bootView.findViewById(R.id.purViewLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(curActivity, MyPurviewActivity.class));
			}
		});
		bootView.findViewById(R.id.attentionLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(curActivity, MyAttentionActivity.class));
			}
		});
		bootView.findViewById(R.id.unLoginText).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout runs before the login screen starts and this fragment is not finished, so
				// on return onResume reads the login user again and clears or refills the header.
				LiveApplication.getInstance().logOut();
				startActivity(new Intent(curActivity, LoginActivity.class));
			}
		});
	}

	@Override
	protected void lazyLoad() {
		
	}
	
	private void getPurview(){
		// no role to load for a logged-out user
		if (app.getLoginUser() == null) {
			return;
		}
		// For custom id 42 this yields host_vtour + "member/42/my_role".
		final String serviceUrl = Constant.host_vtour + "member/"+app.getLoginUser().getCustomId()+"/my_role";
		ApiUtility.getUserPurview(serviceUrl, curActivity, 1, new NetTools.OnRequest<PurviewModel>() {
			@Override
			public Class<?> getT() {
				return PurviewModel.class;
			}
			@Override
			public void onSuccess(PurviewModel obj) {
				// If any level of the answer is missing, the badge keeps its current image; only
				// the role code marked below picks the ordinary icon, and every other code picks
				// the authenticated icon.
				if (obj!=null && obj.getBody()!=null && obj.getBody().getData()!=null) {
					//ROL252978129172172800//普通用户
					if(!obj.getBody().getData().getCode().equals("ROL252978129172172800")){
						purviewImage.setImageResource(R.mipmap.icon_authenticate_user);
					} else {
						purviewImage.setImageResource(R.mipmap.icon_ordinary_user);
					}
				}
			}
			// Timeouts and errors are silent and leave the badge unchanged.
			@Override
			public void onTimeOut() {
			}
			@Override
			public void onError(int code, String errStr) {
			}
			@Override
			public void onLog(String arg) {
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (app.getLoginUser() != null) {
			try {
				// Disk cache only, 2-byte RGB_565 pixels and integer down-sampling keep memory use
				// small; a null or empty avatar URI shows icon_default.
				ImageLoader.getInstance().displayImage(app.getLoginUser().getCustomAvatar(), userImage, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.mipmap.icon_default).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build());
			} catch (Exception e) {
				Log.e("fffff", e.toString());
			}
			userName.setText(app.getLoginUser().getCustomNickName());
		} else {
			// An empty URI makes the loader show icon_default, which replaces any avatar left over
			// from the previous user.
			ImageLoader.getInstance().displayImage("", userImage, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.mipmap.icon_default).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build());
			userName.setText("");
		}
		// Runs on every resume, including when logged out, where getPurview returns at once.
		getPurview();
	}
}
