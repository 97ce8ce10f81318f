/*
 * Application class that keeps its single instance in a static field and, at start, clears a stale
 * login, then sets up third-party login, the image loader and the crash handler. Other state lives
 * in SharedPreferences files: the user in "live_user", version and first-run flags in "live", the
 * wifi SSID in "wifi", the default city in "defaultCity" and garden data in "live_temp".
 * getLoginUser and logOut form a pair: logOut writes an empty customCode, which makes getLoginUser
 * return null.
 */
package com.welbezo.android_live.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.welbezo.android_live.api.model.City;
import com.welbezo.android_live.api.model.Custom;
import com.welbezo.sharelibrary.common.ShareCommon;

public class LiveApplication extends Application {
    private static LiveApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static LiveApplication getInstance(){
        return instance;
    }


    public static void setInstance(LiveApplication instance) {
        LiveApplication.instance = instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run by the following init calls can already reach the instance
        // through getInstance.
        instance = this;
        clearCache();
        initThirdPartyLogin();
        initCache();
        initCrash();
    }

    /**
     * Builds a new City with a fixed id and name on every call.
     */
    public City getCurrentCity(){
        return new City(273,"昆明市");
    }

    public void clearCache() {
        // The app's own version code, so that an update of the app clears the stored user.
        int versionCode = 0;
        // If the package lookup fails, versionCode stays 0, which is never greater than the stored
        // value, so nothing is cleared.
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences sp = getSharedPreferences("live", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int oldVersionCode = sp.getInt("version_code", 0);
        // Example: stored 5 and installed 6 logs out and stores 6; on a fresh install the default
        // 0 is lower than any positive code, so the first start clears too. An equal or lower code
        // leaves the login alone.
        if (versionCode > oldVersionCode) {
            logOut();
            editor.putInt("version_code", versionCode);
            editor.commit();
        }
    }

    private void initThirdPartyLogin(){
        ShareCommon.initThirdPartyLogin();
    }


    /**
     * commit writes both values synchronously before returning.
     */
    public void setCurrentCity(int cityId,String cityName)
    {
        SharedPreferences sp = getSharedPreferences("defaultCity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("cityName", cityName);
        editor.putInt("cityId", cityId);
        editor.commit();
    }

    private void initCrash() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
    }

    /**
     * Only the first call ever returns false: it sets "isfirst" to 1 at once, so a later call in
     * that same first run already returns true.
     */
    public boolean hasRunBefore() {
        SharedPreferences sp = getSharedPreferences("live",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int firstFlag = sp.getInt("isfirst", 0);
        boolean hasRunBefore;
        if (firstFlag == 0) {
            // 第一次
            editor.putInt("isfirst", 1);
            editor.commit();
            hasRunBefore = false;
        } else {
            // 不是第一次
            hasRunBefore = true;
        }
        return hasRunBefore;
    }

    public void setSSID(String ssid) {
        SharedPreferences sp = getSharedPreferences("wifi",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ssid", ssid);
        editor.commit();
    }

    /**
     * Returns an empty string when no SSID has been saved.
     */
    public String getSSID() {
        SharedPreferences sp = getSharedPreferences("wifi", Context.MODE_PRIVATE);
        return sp.getString("ssid", "");
    }

    /**
     * A user exists only when a non-empty customCode is stored; every other field then falls back
     * to an empty string or zero when missing. A new Custom is built on each call, so changing it
     * does not change the stored values.
     */
    public Custom getLoginUser() {
        Custom custom = null;
        SharedPreferences sp = getApplicationContext().getSharedPreferences("live_user", Context.MODE_PRIVATE);
        String code = sp.getString("customCode", null);
        if (code != null && code.length() > 0) {
            custom = new Custom();
            custom.setCustomAvatar(sp.getString("customAvatar", ""));
            custom.setCustomBirthday(sp.getString("customBirthday", ""));
            custom.setCustomCode(sp.getString("customCode", ""));
            custom.setCustomEMail(sp.getString("customEMail", ""));
            custom.setCustomHonour(sp.getString("customHonour", ""));

            custom.setCustomId(sp.getString("customId", ""));
            custom.setCustomintro(sp.getString("customintro", ""));
            custom.setCustomMobile(sp.getString("customMobile", ""));
            custom.setCustomNickName(sp.getString("customNickName", ""));
            custom.setCustomPoints(sp.getInt("customPoints", 0));

            custom.setCustomQuesAmount(sp.getFloat("customQuesAmount", 0));
            custom.setCustomRank(sp.getInt("customRank", 0));
            custom.setCustomSex(sp.getInt("customSex", 0));
            custom.setCustomTypeId(sp.getInt("customTypeId", 0));
            custom.setCustomRole(sp.getString("customRole", ""));
            custom.setCountAnswer(sp.getInt("countAnswer",0));
            custom.setCountListen(sp.getInt("countListen",0));
            custom.setCountPraise(sp.getInt("countPraise",0));
            custom.setTotalIncome(sp.getFloat("totalIncome", 0));
            custom.setTotalBalance(sp.getFloat("totalBalance", 0));
            custom.setTotalProfit(sp.getFloat("totalProfit", 0));
            custom.setTotalWithdrawals(sp.getFloat("totalWithdrawals", 0));
            custom.setUnionId(sp.getString("unionId",""));
        }
        return custom;
    }

    /**
     * Overwrites every user field with an empty string or zero instead of removing keys; the empty
     * customCode is what getLoginUser checks.
     */
    public void logOut() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("live_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("customId", "");
        editor.putInt("customTypeId", 0);
        editor.putInt("customRank", 0);
        editor.putString("customCode", "");
        editor.putString("customEMail", "");

        editor.putString("customMobile", "");
        editor.putString("customAvatar", "");
        editor.putString("customintro", "");
        editor.putString("customNickName", "");
        editor.putInt("customSex", 0);
        editor.putString("customBirthday", "");

        editor.putInt("customPoints", 0);
        editor.putString("customHonour", "");
        editor.putFloat("customQuesAmount", 0);
        editor.putString("customRole", "");
        editor.putInt("countAnswer",0);
        editor.putInt("countListen",0);
        editor.putInt("countPraise",0);

        editor.putFloat("totalIncome",0);
        editor.putFloat("totalBalance",0);
        editor.putFloat("totalProfit",0);
        editor.putFloat("totalWithdrawals",0);
        editor.putString("unionId", "");
        editor.commit();


        SharedPreferences sp_temp = getApplicationContext().getSharedPreferences("live_temp", Context.MODE_PRIVATE);
        // The garden data is reset only when a nonzero gardenId is stored; otherwise that file is
        // left untouched.
        if (sp_temp.getInt("gardenId", 0) != 0) {
            SharedPreferences.Editor editor_temp = sp_temp.edit();
            editor_temp.putString("gardenName", "");
            editor_temp.putInt("gardenId", 0);
            editor_temp.putString("stageTitle", "");
            editor_temp.putString("weixinTitle", "");
            editor_temp.putString("weixinNotes", "");
            editor_temp.putInt("loupan_id", 0);
            editor_temp.commit();
        }
    }

    // 初始化通用图片缓存
    private void initCache() {
        // Images are cached in memory and on disk and scaled exactly to the target size; decoded
        // images kept in memory are limited to 480 by 800 pixels, and loading uses three threads
        // at NORM_PRIORITY minus 2, below normal priority.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .imageScaleType(ImageScaleType.EXACTLY)// 设置图片以如何的编码方式显示
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .build();// 创建配置过得DisplayImageOption对象
        // 创建默认的ImageLoader配置参数
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                // max width, max height，即保存的每个缓存文件的最大长宽
                .threadPoolSize(3)// 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2).memoryCacheSize(
                        2 * 1024 * 1024).memoryCacheSizePercentage(13) // default
                .defaultDisplayImageOptions(options)
                .build();
        // Initialize ImageLoader with configuration.
        // 全局初始化此配置
        ImageLoader.getInstance().init(configuration);
    }
}
