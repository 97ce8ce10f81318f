/*
 * City picker. On create it loads grouped cities from the city/groupingSort endpoint, flattens
 * every group's cities into one UICityModel list for CitySelectAdapter, and returns the city the
 * user taps to the caller. The activity itself is the click listener handed to the adapter. A tap
 * on a city_name view reads the view's tag as the row position and finishes with result code 200,
 * carrying cityName and cityId extras. Callers can pass isShowHead=false to leave out the header
 * that shows the current city.
 */
package com.welbezo.android_live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbezo.android_live.R;
import com.welbezo.android_live.adapter.CitySelectAdapter;
import com.welbezo.android_live.adapter.UICityModel;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.City;
import com.welbezo.android_live.api.model.CityList;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.common.LiveApplication;
import com.welbezo.android_live.view.CityHeadView;

import java.util.ArrayList;
import java.util.List;

public class CitySelectActivity extends BaseActivity implements View.OnClickListener {


    private ListView listView;

    private String cityName;
    private int cityId;

    private Intent intent;

    private CitySelectAdapter adapter;
    private CityHeadView cityHeadView;

    /**
     * Backing list given to the adapter; a new list is built on each load rather than reused.
     */
    private List<UICityModel> data;
    private List<UICityModel> tempData;

    private TextView titleLabelView;
    private ImageView titleLeftView;
    private ImageView titleRightView;

    /**
     * Defaults to true and is replaced in init by the caller's isShowHead extra, which also
     * defaults to true.
     */
    private boolean isShowHead = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);

        init();
    }

    private void init() {

        setTitleText("选择城市");
        setBackButton(null);

        listView = (ListView) findViewById(R.id.city_list);

        // Read before getCityList, so the flag is already set when the response arrives.
        isShowHead = getIntent().getBooleanExtra("isShowHead", true);


        getCityList();

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.city_name:
                // The tag holds the row position as text and is parsed back into an index, so a
                // tag of "3" selects adapter item 3.
                int pos = Integer.parseInt(v.getTag().toString());

                UICityModel model = (UICityModel) adapter.getItem(pos);

                cityName = model.getCityName();
                cityId = model.getCityId();

                intent = new Intent();
                intent.putExtra("cityName", cityName);
                intent.putExtra("cityId", cityId);
                // The caller reads cityName and cityId from the result intent; 200 is the code
                // this screen sets for a chosen city.
                setResult(200, intent);
                finish();

                break;
            default:
                break;
        }
    }

    private void getCityList() {
        Log.v("apollo", "Url:" + Constant.host_Fairy + "city/groupingSort");
        ApiUtility.getCityList(Constant.host_Fairy + "city/groupingSort", this, 1, new NetTools.OnRequest<CityList>() {

            @Override
            public Class<?> getT() {
                return CityList.class;
            }

            @Override
            public void onSuccess(CityList obj) {
                // Only a successful response fills the list. A timeout or an error is only logged,
                // and the list stays empty.
                cityListToUICityModel(obj);
            }

            @Override
            public void onTimeOut() {
                Log.d("apollo", "TimeOut");
            }

            @Override
            public void onError(int errId, String errMsg) {
                Log.d("apollo", errMsg);
            }

            @Override
            public void onLog(String log) {
                Log.d("apollo", log);
            }
        });
    }

    /**
     * Each city becomes one model that carries its group's name. Groups A with 2 cities and B with
     * 1 city give 3 models, A's first, in response order. A null response only clears data and
     * builds no adapter.
     */
    private void cityListToUICityModel(CityList obj) {
        if (data != null) {
            data.clear();
        }
        tempData = new ArrayList<UICityModel>();

        if (obj != null) {
            List<CityList.Body.GroupItem> groups = obj.getBody().getData();
            for (CityList.Body.GroupItem group : groups) {
                List<City> cities = group.getCitys();
                for (City cityItem : cities) {
                    UICityModel model = new UICityModel();
                    model.setGroupName(group.getGroupName());
                    model.setCityId(cityItem.getId());
                    model.setCityName(cityItem.getName());
                    tempData.add(model);
                }
            }
            // The header is added before setAdapter and shows the name of the application's
            // current city.
            if (isShowHead) {
                cityHeadView = new CityHeadView(this, getApplicationContext(),LiveApplication.getInstance().getCurrentCity().getName());
                listView.addHeaderView(cityHeadView);
            }
            // A fresh list is copied from tempData and handed to a new adapter on every load.
            data = new ArrayList<UICityModel>();
            data.addAll(tempData);
            adapter = new CitySelectAdapter(this, data, this);
            listView.setAdapter(adapter);
        }
    }
}
