/*
 * Keeps the signed-in user's profile in the "live_user" preferences file. login copies every field
 * of a Custom into its own key, and logOut overwrites the same keys with "" or 0. getInstance
 * caches one instance, and the context given on the first call is the one used from then on.
 */
package com.welbezo.android_live.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbezo.android_live.api.model.Custom;

public class UserUtil {

    private Context context;
    /**
     * Created lazily and kept for the life of the process.
     */
    private static UserUtil instance;

    /**
     * Any context passed after the first is ignored.
     */
    public static UserUtil getInstance(Context context) {
        if (instance == null) {
            instance = new UserUtil(context);
        }
        return instance;
    }

    /**
     * Public, so callers can also build separate instances, and these read and write the same
     * preferences file.
     */
    public UserUtil(Context context) {
        this.context = context;
    }

    /**
     * Stores each field under a key named after it; money-like amounts go in as floats. commit
     * writes synchronously before it returns, so a caller that reads the file right after this
     * call sees the new values.
     */
    public void login(Custom custom) {
        SharedPreferences pref = context.getSharedPreferences("live_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("customId", custom.getCustomId());
        editor.putInt("customTypeId", custom.getCustomTypeId());
        editor.putInt("customRank", custom.getCustomRank());
        editor.putString("customCode", custom.getCustomCode());
        editor.putString("customEMail", custom.getCustomEMail());
        editor.putString("customMobile", custom.getCustomMobile());
        editor.putString("customAvatar", custom.getCustomAvatar());
        editor.putString("customintro", custom.getCustomintro());
        editor.putString("customNickName", custom.getCustomNickName());
        editor.putInt("customSex", custom.getCustomSex());
        editor.putString("customBirthday", custom.getCustomBirthday());
        editor.putInt("customPoints", custom.getCustomPoints());
        editor.putString("customHonour", custom.getCustomHonour());
        editor.putFloat("customQuesAmount", custom.getCustomQuesAmount());
        editor.putString("customRole", custom.getCustomRole());
        editor.putInt("countAnswer", custom.getCountAnswer());
        editor.putInt("countListen", custom.getCountListen());
        editor.putInt("countPraise", custom.getCountPraise());
        editor.putFloat("totalIncome", custom.getTotalIncome());
        editor.putFloat("totalBalance", custom.getTotalBalance());
        editor.putFloat("totalProfit", custom.getTotalProfit());
        editor.putFloat("totalWithdrawals", custom.getTotalWithdrawals());
        editor.putString("unionId", custom.getUnionId());

        editor.commit();

    }

    /**
     * Overwrites all 23 keys that login writes, so readers get "" or 0 instead of a missing key.
     * Any key outside these is left as it was.
     */
    public void logOut() {
        SharedPreferences pref = context.getSharedPreferences("live_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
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
        editor.putInt("countAnswer", 0);
        editor.putInt("countListen", 0);
        editor.putInt("countPraise", 0);
        editor.putFloat("totalIncome", 0);
        editor.putFloat("totalBalance", 0);
        editor.putFloat("totalProfit", 0);
        editor.putFloat("totalWithdrawals", 0);
        editor.putString("unionId", "");

        editor.commit();
    }
}
