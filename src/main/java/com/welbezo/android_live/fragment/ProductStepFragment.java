/*
 * Lets the signed-in user pick a template and then start either the QR-code step flow or the image
 * step flow. gardenId acts as the gate: 0 means nothing is chosen, and both start buttons then
 * open SearchGardenActivity with request code 100 instead. The pick comes back through
 * onActivityResult, which shows it and writes it, with related text fields, into the "live_temp"
 * preferences. onResume reloads that file each time, so the choice outlives the fragment's view.
 */
package com.welbezo.android_live.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbezo.android_live.R;
import com.welbezo.android_live.activity.BaseActivity;
import com.welbezo.android_live.activity.ImageStepActivity;
import com.welbezo.android_live.activity.QRcodeStepActivity;
import com.welbezo.android_live.activity.SearchGardenActivity;
import com.welbezo.android_live.common.LiveApplication;

public class ProductStepFragment extends BaseLazyFragment {
	private View bootView;
	private TextView gardenName,beginText,selectGarden,userText;
	/**
	 * 0 means no template chosen; set from preferences in onResume or from the returned Intent in
	 * onActivityResult.
	 */
	private int gardenId;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		bootView = inflater.inflate(R.layout.fragment_product_step, container, false);
		isPrepared = true;
		initView();
		return bootView;
	}
	private void initView(){
		selectGarden=(TextView) bootView.findViewById(R.id.selectGarden);
		gardenName = (TextView) bootView.findViewById(R.id.gardenName);
		beginText=(TextView)bootView.findViewById(R.id.beginText);
		beginText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(gardenId!=0){
					startActivity(new Intent(curActivity,QRcodeStepActivity.class));
				}else{
					((BaseActivity) curActivity).showToast("请选择模版");
					Intent intent = new Intent(curActivity,SearchGardenActivity.class);
					// Request code 100 is the one onActivityResult handles; the picker must also
					// return result code 100 for the choice to be kept.
					startActivityForResult(intent, 100);
					
				}
				
			}
		});
		userText=(TextView)bootView.findViewById(R.id.userText);
		// This needs a signed-in user, because getLoginUser() is dereferenced directly.
		userText.setText("(ID:"+LiveApplication.getInstance().getLoginUser().getCustomNickName()+")");
		bootView.findViewById(R.id.userLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(gardenId!=0){
					Intent intent=new Intent(curActivity,ImageStepActivity.class);
					// The image step screen receives isMine=1 plus the login user's unionid and
					// nickname, so a signed-in user is required here too.
					intent.putExtra("isMine", 1);
					intent.putExtra("unionid", LiveApplication.getInstance().getLoginUser().getUnionId());
					intent.putExtra("userName", LiveApplication.getInstance().getLoginUser().getCustomNickName());
					startActivity(intent);
				}else{
					((BaseActivity) curActivity).showToast("请选择模版");
					Intent intent = new Intent(curActivity,SearchGardenActivity.class);
					startActivityForResult(intent, 100);
				}
			}
		});
		selectGarden.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(curActivity,SearchGardenActivity.class);
				// Always opens the picker, so a chosen template can be replaced.
				startActivityForResult(intent, 100);
				
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// "live_temp" is the same file that onActivityResult writes, so a
		// selection survives the fragment being recreated.
		SharedPreferences sp = curActivity.getApplicationContext().getSharedPreferences("live_temp", Context.MODE_PRIVATE);
		String savedGardenName = sp.getString("gardenName", null);
		// A missing key (null) and an empty name both count as no choice.
		if(savedGardenName!=null && savedGardenName.length()>0){
			gardenName.setText("已选择：" + sp.getString("gardenName", ""));
			// If a name is stored without an id, gardenId falls back to 0 and the start buttons
			// stay gated.
			gardenId = sp.getInt("gardenId", 0);
			selectGarden.setText("重新选择");
		}else{
			gardenName.setText("请您先选择");
			// Reset explicitly so an id from an earlier selection cannot unlock the buttons once
			// the stored name is gone.
			gardenId=0;
			selectGarden.setText("搜索定位");
		}
	}
	
	@Override
	protected void lazyLoad() {

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			// Any other result code, such as 0 from a back press, leaves the current choice
			// untouched.
			if(resultCode==100){
				gardenName.setText("已选择：" + data.getStringExtra("gardenName"));
				gardenId = data.getIntExtra("gardenId",0);
				selectGarden.setText("重新选择");
				// These fields are not shown here; they are only persisted with the choice.
				String stageTitle=data.getStringExtra("stageTitle");
				String weixinTitle=data.getStringExtra("weixinTitle");
				String weixinNotes=data.getStringExtra("weixinNotes");
				int loupan_id=data.getIntExtra("loupan_id",0);
				// Same "live_temp" file that onResume opens through the application context, since
				// preferences are looked up by name.
				SharedPreferences sp = curActivity.getSharedPreferences("live_temp", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("gardenName", data.getStringExtra("gardenName"));
				editor.putInt("gardenId", gardenId);
				editor.putString("stageTitle", stageTitle);
				editor.putString("weixinTitle", weixinTitle);
				editor.putString("weixinNotes", weixinNotes);
				editor.putInt("loupan_id", loupan_id);
				// commit writes synchronously, so the onResume that follows this result already
				// reads the new values.
				editor.commit();
			}
			break;
		default:
			break;
		}
	}
}
