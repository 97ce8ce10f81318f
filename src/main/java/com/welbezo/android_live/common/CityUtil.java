/*
 * Keeps a name-to-City map in one shared instance, seeded with three fixed cities and replaced by
 * the server's grouped city list once that request succeeds. findCity, by partial name, and
 * findCityById both scan the map and return null on no match, so results depend on whether the
 * request has finished.
 */
package com.welbezo.android_live.common;

import android.content.Context;
import android.util.Log;

import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.City;
import com.welbezo.android_live.api.model.CityList;

import java.util.HashMap;
import java.util.Map;

public class CityUtil {
    /**
     * Created lazily by getInstance with the first context passed; later contexts are ignored.
     */
    private static CityUtil instance = null;
    private Context context;

    /**
     * Until onSuccess runs, or after a timeout or error, only the three seeded cities are present.
     */
    private HashMap<String, City> cityMap = new HashMap<String, City>();

    public CityUtil(Context context) {
        this.context = context;
        init();
    }

    public static CityUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CityUtil(context);
        }
        return instance;
    }

    public void init() {
        cityMap.put("长沙市",new City(189,"长沙市"));
        cityMap.put("昆明市",new City(273,"昆明市"));
        cityMap.put("成都市",new City(243,"成都市"));

        String url = Constant.host_Fairy + "city/groupingSort";
        ApiUtility.getCityList(url, context, 1, new NetTools.OnRequest<CityList>() {
            @Override
            public Class<?> getT() {
                return CityList.class;
            }

            @Override
            public void onSuccess(CityList cityList) {
                // Clearing drops the seeds, so after success only server cities remain; a name
                // listed in two groups keeps its last entry.
                cityMap.clear();
                for (int i = 0; i < cityList.getBody().getData().size(); i++) {
                    CityList.Body.GroupItem groupItem = cityList.getBody().getData().get(i);
                    for (int j = 0; j < groupItem.getCitys().size(); j++) {
                        City city = groupItem.getCitys().get(j);
                        cityMap.put(city.getName(),new City(city.getId(),city.getName(),city.getLongitude(),city.getLatitude(),city.getMapLevel()));
                    }
                }
                Log.d("CityUtil", "init,city map siae:" + cityMap.size());
            }

            @Override
            public void onTimeOut() {
                Log.d("fairy", "TimeOut");
            }

            @Override
            public void onError(int errId, String errMsg) {
                Log.d("fairy", errMsg);
            }

            @Override
            public void onLog(String logText) {
                Log.d("fairy", logText);
            }
        });
    }

    /**
     * Matches when either string contains the other: "昆明" finds "昆明市", and so does "云南省昆明市".
     * HashMap order is unspecified, so with several matches the one returned is not fixed.
     */
    public City findCity(String key){
        for(String cityName:cityMap.keySet()){
            if(cityName.contains(key) || key.contains(cityName)){
                return cityMap.get(cityName);
            }
        }
        Log.d("CityUtil", "findCity, city map siae:" + cityMap.size());
        return null;
    }

    /**
     * Linear scan; the first match in map order is returned.
     */
    public City findCityById(int id){
        for(Map.Entry<String, City> entry:cityMap.entrySet()){
            City city = entry.getValue();
            if(city.getId() == id){
                return city;
            }
        }
        Log.d("CityUtil", "findCityById,city map siae:" + cityMap.size());
        return null;
    }

}
