/*
 * A header for a city picker that shows the default city and a grid of hot cities fetched from the
 * server, three per row. Every city label shares one click listener. The listener returns the
 * label's text and a city id to the hosting activity with result code 200, then finishes the
 * activity. The id comes from the label's tag when one is set, otherwise from a CityUtil lookup by
 * name, otherwise it is 0. init fills the located city first, then requests the hot-city list,
 * whose success callback builds the rows.
 */
package com.welbezo.android_live.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbezo.android_live.R;
import com.welbezo.android_live.activity.CitySelectActivity;
import com.welbezo.android_live.adapter.UICityModel;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.City;
import com.welbezo.android_live.api.model.HotCityList;
import com.welbezo.android_live.common.CityUtil;
import com.welbezo.android_live.common.Constant;

import java.util.ArrayList;
import java.util.List;

public class CityHeadView extends LinearLayout {

    private Context context;
    private TextView locateCityView;
    private View itemView;
    private LinearLayout hotCityContainer;
    private View contentView;
    private Context cityContext;
    /**
     * Hot-city models in server order; cityListToUICityModel appends to this list, and onSuccess
     * reads its size to lay out rows.
     */
    private List<UICityModel> uiCityModels;
    private String cityName;

    private OnClickListener onTextClick;


    /**
     * context must be a CitySelectActivity, because a click casts it to set the result and finish;
     * cityContext is used only for CityUtil lookups.
     */
    public CityHeadView(Context context, Context cityContext, String defaultCityName) {
        super(context);
        this.context = context;
        this.cityContext = cityContext;
        this.cityName = defaultCityName;
        // Inflated without attaching so it can be added by the explicit addView after init; init
        // must run after this line because it looks up its children in contentView.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_city_head, this, false);
        init();
        addView(contentView);
    }


    private void init() {
        // One listener is shared by the located-city label and every hot-city cell.
        onTextClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast relies on this listener being set only on TextViews.
                TextView txtCity = (TextView) v;

                Intent intent = new Intent();
                intent.putExtra("cityName", txtCity.getText().toString());
                // The tag holds the city id, set in init when the located city is found and in
                // onSuccess from getCityId; it is parsed back from its string form.
                if (txtCity.getTag() != null){
                    intent.putExtra("cityId", Integer.parseInt(txtCity.getTag().toString()));
                }else{
                    // Labels without a tag fall back to a name lookup, and an unknown name gives
                    // id 0.
                    City city = CityUtil.getInstance(cityContext).findCity(txtCity.getText().toString());
                    intent.putExtra("cityId", city != null ? city.getId(): 0);
                }

                ((CitySelectActivity)context).setResult(200, intent);
                ((CitySelectActivity)context).finish();
            }
        };
        locateCityView = contentView.findViewById(R.id.locate_city);
        locateCityView.setOnClickListener(onTextClick);
        hotCityContainer = contentView.findViewById(R.id.hot_city_container);

        locateCityView.setText(cityName);

        // The lookup uses the text just set, so a default name that CityUtil does not know leaves
        // the tag null; clicks then go through the fallback lookup in the listener.
        City city = CityUtil.getInstance(cityContext).findCity(locateCityView.getText().toString());
        if (city != null){
            int cityId = city.getId();
            locateCityView.setTag(cityId);
        }

        // This list must exist before the request is made, since the success callback adds into
        // it.
        uiCityModels = new ArrayList<>();

        // 获取热门城市
        getHotCityList();
    }


    private void getHotCityList(){
        ApiUtility.getHotCityList(Constant.host_Fairy + "city/hotCity?num=12", context, 60 * 60*24, new NetTools.OnRequest<HotCityList>() {
            @Override
            public Class<?> getT() {
                return HotCityList.class;
            }

            @Override
            public void onSuccess(HotCityList obj) {
                cityListToUICityModel(obj);

                int dataCount = uiCityModels.size();

                int lineCount;

                // Ceiling division by three: 12 cities give 4 rows, 7 give 3 rows, and 0 give no
                // rows.
                if(dataCount % 3 == 0){
                    lineCount = dataCount / 3;
                }else{
                    lineCount = (dataCount / 3) + 1;

                }
                for(int i = 0; i < lineCount; i++){
                    // Each row is a fresh inflation of the three-cell item layout. itemView is
                    // reassigned on each pass, so after the loop it refers to the last row.
                    itemView = LayoutInflater.from(context).inflate(R.layout.view_city_head_item, hotCityContainer, false);
                    TextView firstItemView = itemView.findViewById(R.id.first_item);
                    TextView secondItemView = itemView.findViewById(R.id.second_item);
                    TextView thirdItemView = itemView.findViewById(R.id.third_item);

                    firstItemView.setOnClickListener(onTextClick);
                    secondItemView.setOnClickListener(onTextClick);
                    thirdItemView.setOnClickListener(onTextClick);

                    boolean hideSecond = false;
                    boolean hideThird = false;
                    // Row i shows cells i*3, i*3+1 and i*3+2. With 7 cities, row 2 shows index 6
                    // and hides the second and third cells. Because i < lineCount, the first cell
                    // of a row always has data.
                    if(i * 3 < dataCount){
                        firstItemView.setText(uiCityModels.get(i * 3).getCityName());
                        firstItemView.setTag(uiCityModels.get(i * 3).getCityId());
                        firstItemView.setVisibility(View.VISIBLE);
                    }
                    if(i * 3 + 1 < dataCount){
                        secondItemView.setText(uiCityModels.get(i * 3 + 1).getCityName());
                        secondItemView.setTag(uiCityModels.get(i * 3 + 1).getCityId());
                        secondItemView.setVisibility(View.VISIBLE);
                    }else {
                        hideSecond = true;
                    }
                    if(i * 3 + 2 < dataCount){
                        thirdItemView.setText(uiCityModels.get(i * 3 + 2).getCityName());
                        thirdItemView.setTag(uiCityModels.get(i * 3 + 2).getCityId());
                        thirdItemView.setVisibility(View.VISIBLE);
                    }else {
                        hideThird = true;
                    }
                    // INVISIBLE rather than GONE keeps the empty cells' space in the row layout.
                    if(hideSecond){
                        secondItemView.setVisibility(View.INVISIBLE);
                    }
                    if(hideThird){
                        thirdItemView.setVisibility(View.INVISIBLE);
                    }

                    hotCityContainer.addView(itemView);
                }

            }

            @Override
            public void onTimeOut() {
                // Timeouts and errors are only logged, so the header then shows the located city
                // with no hot-city rows.
                Log.d("cityhead","TimeOut");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.d("cityhead",errorMessage);
            }

            @Override
            public void onLog(String logMessage) {
                Log.d("cityhead",logMessage);
            }
        });

    }


    private void cityListToUICityModel(HotCityList obj){
        // A null response adds nothing. getBody() and getData() are used without null checks.
        if(obj != null){
            List<HotCityList.Body.CityItem> cityList = obj.getBody().getData();
            UICityModel uiCityModel;
            for(HotCityList.Body.CityItem cityItem : cityList){
                uiCityModel = new UICityModel();
                uiCityModel.setCityId(cityItem.getId());
                uiCityModel.setCityName(cityItem.getName());
                uiCityModels.add(uiCityModel);
            }
        }
    }
}
