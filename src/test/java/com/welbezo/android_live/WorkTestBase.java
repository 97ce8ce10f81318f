package com.welbezo.android_live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welbezo.android_live.activity.HomePageActivity;
import com.welbezo.android_live.common.LiveApplication;
import com.welbezo.android_live.wight.refresh.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** Users, works and visits made through the server replacement's HTTP paths, and list helpers. */
abstract class WorkTestBase extends AppTestBase {

    protected String http(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        }
        String text = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return text.startsWith("{") ? new JSONObject(text).getJSONObject("body").optString("data") : text;
    }

    /** A user whose WeChat account u{mobile} (nickname N{mobile}) is bound. */
    protected void bind(String mobile) throws Exception {
        http("GET", "custom/customThirdParty/sendSMSValidCode?mobile=" + mobile, null);
        http("POST", "custom/customThirdParty/binding", new JSONObject().put("mobile", mobile)
                .put("validCode", server.smsCode(mobile)).put("unionId", "u" + mobile).put("nickName", "N" + mobile)
                .put("openId", "o" + mobile).put("typeId", "1").put("iSex", "1").put("avatarUrl", ""));
    }

    /** Binds and signs in the user; answers its customId. */
    protected String me(String mobile) throws Exception {
        bind(mobile);
        login(mobile);
        return LiveApplication.getInstance().getLoginUser().getCustomId();
    }

    /** Saves a work of author authorId for the customer with WeChat account u{owner}, as VedioStepActivity does. */
    protected String work(String authorId, String owner, boolean published) throws Exception {
        String id = http("GET", "id", null);
        http("POST", "vtour/" + id, new JSONObject().put("author_id", authorId).put("stage_id", "101")
                .put("weixin_uid", "u" + owner).put("weixin_name", "N" + owner).put("vtour_title", "{1}的全景" + id)
                .put("weixin_title", "看" + id).put("weixin_notes", "说明" + id).put("stage_name", "滨江花园样板间")
                .put("published", published));
        return id;
    }

    /** Visitor u{mobile} opens the work's page from the link shared by u{from}; answers its customer id. */
    protected String visit(String id, String mobile, String from) throws Exception {
        http("GET", "page?id=" + id + "&unionid=u" + mobile + "&nickname=V" + mobile + "&headimgurl=&u1=u" + from, null);
        return server.customerId("u" + mobile);
    }

    protected HomePageActivity home() {
        return start(HomePageActivity.class, null);
    }

    /** The list inside the pull-to-refresh view once it shows count data rows. */
    protected ListView rows(PullToRefreshListView ptr, int count) throws Exception {
        ListView lv = ptr.getRefreshableView();
        waitFor(() -> ptr.isShown() && lv.getCount() == count + 1 && lv.getChildCount() > Math.min(count, 1));
        return lv;
    }

    /** Taps data row i (position 0 is the refresh header) and answers the screen it starts. */
    protected Intent tapRow(PullToRefreshListView ptr, int count, int i) throws Exception {
        ListView lv = rows(ptr, count);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        lv.performItemClick(lv.getChildAt(i + 1), i + 1, 0);
        return nextStarted();
    }

    protected PullToRefreshListView list(Activity a, int id) {
        return (PullToRefreshListView) a.findViewById(id);
    }

    /** Taps one action of the first row of my works and answers the screen it starts. */
    protected Intent rowAction(int viewId) throws Exception {
        ListView lv = rows(list(home(), R.id.recordListView), 1);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        lv.getChildAt(1).findViewById(viewId).performClick();
        return nextStarted();
    }

    /** Scrolls to the last row. */
    protected void lastItem(PullToRefreshListView ptr) throws Exception {
        ListView lv = ptr.getRefreshableView();
        lv.setSelection(lv.getCount() - 1);
        waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    protected int icon(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }
}
