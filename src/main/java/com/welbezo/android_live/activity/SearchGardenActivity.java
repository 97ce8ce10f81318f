/*
 * Lists templates for the logged-in author and returns the one the user taps to the caller. On
 * start it loads a recommended list from the author's "stages" URL. The confirm button runs a
 * keyword search on the search URL instead, and both requests fill the same SearchKeysAdapter. The
 * right title label shows the current city and opens CitySelectActivity. A returned city replaces
 * curentCity and clears the keyword box. Tapping a row packs that row's name, ids and share texts
 * into an Intent, sets result code 100 and finishes.
 */
package com.welbezo.android_live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welbezo.android_live.R;
import com.welbezo.android_live.adapter.SearchKeysAdapter;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.City;
import com.welbezo.android_live.api.model.TemplateList;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.common.LiveApplication;
import com.welbezo.android_live.wight.ClearEditText;

import java.net.URLEncoder;

/**
 * 选择楼盘页面
 *
 */
public class SearchGardenActivity extends BaseActivity {
    //导航栏、返回按钮，标题
    private TextView title_tv, tv_confirm, rightText, tv_text;
    private ImageView title_left_iv, title_right_iv;

    /**
     * Holds the last TemplateList from either request; row taps read their fields from it by
     * position.
     */
    private SearchKeysAdapter adapter;

    private ClearEditText key_edt;

    private LinearLayout keys_containt;

    private ListView listView;

    /**
     * Starts as the application's current city and is replaced only by a CitySelectActivity
     * result; here only its name is displayed.
     */
    private City curentCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_garden);
        // initView reads this city's name at once, so the application must already have a current
        // city.
        curentCity = LiveApplication.getInstance().getCurrentCity();
        initView();
    }

    private void initView() {
        title_tv = (TextView) findViewById(R.id.title_label);
        title_tv.setText("选择模版");
        rightText = (TextView) findViewById(R.id.title_right_label);
        rightText.setText(curentCity.getName());
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SearchGardenActivity.this, CitySelectActivity.class);
                // isShowHead is passed on to CitySelectActivity; request code 200 is matched in
                // onActivityResult.
                intent.putExtra("isShowHead",true);
                startActivityForResult(intent, 200);
            }
        });
        title_left_iv = (ImageView) findViewById(R.id.title_left);
        title_left_iv.setImageDrawable(getResources().getDrawable(R.mipmap.icon_back));
        title_left_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_text.setText("推荐模版");
        key_edt = (ClearEditText) findViewById(R.id.search_key_edt);
        key_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_confirm = (TextView) findViewById(R.id.seach_confirm_tv);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty box a toast appears and no request is sent.
                if (key_edt.getText().toString() != null
                        && key_edt.getText().toString().length() > 0) {
                   // The header changes before the request returns and keeps the new text even if
                   // the search fails.
                   tv_text.setText("搜索结果");
                    getSearchResult(key_edt.getText().toString());
                } else {
                    showToast("请输入搜索关键字");
                }
            }
        });
        keys_containt = (LinearLayout) findViewById(R.id.keys_containt);
        listView = (ListView) findViewById(R.id.keysList);
        adapter = new SearchKeysAdapter(this);
        // Choosing a suggested key only fills the box; the user must still press confirm to
        // search.
        adapter.setSelectKeyListener(new SearchKeysAdapter.SelectKeyListener() {
            @Override
            public void onSelected(String selectText) {
                key_edt.setText(selectText);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getData is null until a list has loaded, so a tap before that does nothing.
                // position indexes the body's data list directly.
                if(adapter.getData() != null) {
                    Intent intent = new Intent();
                    // The caller reads these extras by the same names. gardenId comes from the
                    // row's getID, while loupan_id comes from its getGardenId.
                    intent.putExtra("gardenName", adapter.getData().getBody().getData().get(position).getName());
                    intent.putExtra("gardenId", adapter.getData().getBody().getData().get(position).getID());
                    intent.putExtra("stageTitle", adapter.getData().getBody().getData().get(position).getStageTitle());
                    intent.putExtra("weixinTitle", adapter.getData().getBody().getData().get(position).getWeixinTitle());
                    intent.putExtra("weixinNotes", adapter.getData().getBody().getData().get(position).getWeixinNotes());
                    intent.putExtra("loupan_id", adapter.getData().getBody().getData().get(position).getGardenId());
                    // Result code 100 is what QRcodeStepActivity branches on; finishing returns
                    // straight to it.
                    setResult(100,intent);
                    finish();
                }
            }
        });
        getRecommendResult();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 200:
                // Only result code 200 is accepted, so a cancel or any other code keeps the old
                // city.
                if(resultCode == 200) {
                    // The city id falls back to 0 when the extra is absent.
                    curentCity = new City(data.getIntExtra("cityId",0),data.getStringExtra("cityName"));
                    rightText.setText(curentCity.getName());
                    // Clearing the box removes the old keyword, but the list keeps showing earlier
                    // results until a new request succeeds.
                    key_edt.setText("");
                }
                break;
        }
    }

    /**
     * Percent-encodes the keyword as UTF-8 and appends it as the last path segment, so "a b"
     * becomes "a+b". Any exception while building or sending the request is caught and dropped,
     * and nothing is shown.
     */
    private void getSearchResult(String key){
        if (key != null && key.length() > 0 ){
            try {
                String keyEncode = URLEncoder.encode(key,"utf-8");
                // The logged-in user is dereferenced; without one the exception falls into the
                // empty catch.
                String url = Constant.host_vtour+"author/"+this.app.getLoginUser().getCustomId()+"/stages/search/"+keyEncode;
                ApiUtility.getSearchResult(url, this,1, new NetTools.OnRequest<TemplateList>() {
                    @Override public Class<?> getT() {
                        return TemplateList.class;
                    }

                    @Override public void onSuccess(TemplateList obj) {
                        // The old list is cleared first, so a reply without data leaves the list
                        // empty and shows a toast.
                        adapter.cleanData();
                        if (obj != null && obj.getBody() != null && obj.getBody().getData() != null) {
                            keys_containt.setVisibility(View.VISIBLE);
                            adapter.setData(obj);
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast("暂无搜索结果，请重新输入关键字");
                        }
                    }

                    // A search timeout shows no message, whereas the recommended load shows a
                    // toast.
                    @Override public void onTimeOut() {

                    }

                    @Override public void onError(int code, String errStr) {
                        showToast(errStr);
                    }

                    @Override public void onLog(String arg) {

                    }
                });
            }catch (Exception e){}
        }
    }
    /**
     * Called once from initView; it fetches the author's whole stage list and handles success the
     * same way a search does.
     */
    private void getRecommendResult(){
        try {
            String url = Constant.host_vtour+"author/"+this.app.getLoginUser().getCustomId()+"/stages";
            ApiUtility.getTJResult(url, this,0, new NetTools.OnRequest<TemplateList>() {
                @Override public Class<?> getT() {
                    return TemplateList.class;
                }

                @Override public void onSuccess(TemplateList obj) {
                    adapter.cleanData();
                    if (obj != null && obj.getBody() != null && obj.getBody().getData() != null) {
                        keys_containt.setVisibility(View.VISIBLE);
                        adapter.setData(obj);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast("暂无搜索结果，请重新输入关键字");
                    }
                }

                @Override public void onTimeOut() {
                    showToast("网络超时");
                }

                @Override public void onError(int code, String errStr) {
                    showToast(errStr);
                }

                @Override public void onLog(String arg) {

                }
            });
        }catch (Exception e){

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
