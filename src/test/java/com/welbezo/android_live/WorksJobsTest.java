/*
 * Drives the works screens from end to end against the server replacement: the home page's
 * my-works and hot tabs, copying, sharing, preview, paging and empty lists. Each test first seeds
 * users and works through WorkTestBase's HTTP helpers (bind, me, work). It then starts activities
 * and reads lists through rows or rowAction, which wait until the expected number of data rows is
 * shown. The id helper maps a data row to its panorama id and skips the pull-to-refresh header at
 * adapter position 0. assertTraced checks the single trace that a share records.
 */
package com.welbezo.android_live;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welbezo.android_live.activity.CustomerManagerActivity;
import com.welbezo.android_live.activity.HomePageActivity;
import com.welbezo.android_live.activity.MyAttentionActivity;
import com.welbezo.android_live.activity.ShareActivity;
import com.welbezo.android_live.activity.VedioStepActivity;
import com.welbezo.android_live.activity.X5WebViewActivity;
import com.welbezo.android_live.api.model.UploadDataModel;
import com.welbezo.android_live.wight.refresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WorksJobsTest extends WorkTestBase {
    /**
     * ME is the signed-in author, OTHER a second bound author, and OWNER the WeChat account that
     * works are saved for.
     */
    private static final String ME = "13800000001", OTHER = "13800000002", OWNER = "13700000001";

    /** Job 8: the works tab lists the user's works, the hot tab everyone's published works; a pull reloads. */
    @Test
    public void worksTabsListMyAndPublishedWorks() throws Exception {
        bind(OTHER);
        // Both works are authored by ME, so the works tab lists two rows whether or not a work is
        // published.
        String mine = me(ME), hidden = work(mine, OWNER, false), shown = work(mine, OWNER, true);
        String others = work((String) server.user(OTHER).get("customId"), OTHER, true);
        HomePageActivity h = home();
        ListView my = rows(list(h, R.id.recordListView), 2);
        // The earlier work, hidden, is on row 1, so the list puts the newest work first.
        assertEquals(hidden, id(my, 1));
        // The row shows the nickname of the work's WeChat owner, N plus OWNER, not that of the
        // author.
        assertEquals("N" + OWNER, ((TextView) my.getChildAt(1).findViewById(R.id.userNameText)).getText().toString());
        click(h, R.id.hotWorksText);
        ListView hot = rows(list(h, R.id.hotListView), 2);
        // The hot tab holds the two published works, newest first: the other author's, then ME's
        // shown work. The unpublished work is left out.
        assertEquals(others, id(hot, 0));
        assertEquals(shown, id(hot, 1));
        click(h, R.id.myWorksText);
        PullToRefreshListView ptr = list(h, R.id.recordListView);
        ListView lv = rows(ptr, 2);
        View header = lv.getChildAt(0);
        // An idle refresh header has zero height.
        assertEquals(0, header.getHeight());
        // This work is saved after the list has loaded, so it appears only after the pull refresh.
        String newest = work(mine, OWNER, false);
        Thread.sleep(1100);
        // The finger goes down at y 10, moves to 300 and then 800, and lifts at 800. The header
        // has height only at y 800: on the down and on the first move it is still hidden, and
        // after the lift it stays open while refreshing.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}}) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
            // laid out at once, so the header is seen pulled and refreshing before the answer arrives;
            // the first move only takes the touch from the list
            lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
            lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
            assertEquals(e[1] == 800, header.getHeight() > 0);
        }
        // The refresh brings in the third work, and it comes first.
        assertEquals(newest, id(rows(ptr, 3), 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the main looper has handled the answer, the header collapses back to zero height.
        assertEquals(0, header.getHeight());
    }

    /** Job 9: the copy icon of a hot work copies it on the server and opens VedioStepActivity in copy mode. */
    @Test
    public void copyIconCopiesTheHotWork() throws Exception {
        bind(OTHER);
        me(ME);
        String old = work((String) server.user(OTHER).get("customId"), OTHER, true);
        HomePageActivity h = home();
        click(h, R.id.hotWorksText);
        // Child 1 is the first data row, because child 0 is the refresh header.
        rows(list(h, R.id.hotListView), 1).getChildAt(1).findViewById(R.id.copyVtourImage).performClick();
        Intent next = nextStarted();
        assertEquals(VedioStepActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("isCopyFlag", 0));
        // The intent's vtourId names a new work whose copiedFrom is the old one, so the copy
        // exists on the server before the screen opens.
        assertEquals(old, server.work(next.getStringExtra("vtourId")).get("copiedFrom"));
        assertEquals("{1}的滨江花园全景", next.getStringExtra("stageTitle"));
        assertEquals("{1}邀您看滨江花园", next.getStringExtra("weixinTitle"));
        // unionid is the signed-in user's own WeChat id, which bind set to u plus ME.
        assertEquals("u" + ME, next.getStringExtra("unionid"));
    }

    /** Job 10: a work's row opens sharing, its customers and its preview with the work's data. */
    @Test
    public void recordRowOpensShareCustomersAndPreview() throws Exception {
        String id = work(me(ME), OWNER, true);
        // Each rowAction call opens the home page again and taps an action on the first row of my
        // works.
        Intent share = rowAction(R.id.shareLayout);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(Long.parseLong(id), ((UploadDataModel.Panorama) share.getSerializableExtra("panorama")).getPanoramaId());
        Intent customers = rowAction(R.id.customerLayout);
        assertEquals(CustomerManagerActivity.class.getName(), customers.getComponent().getClassName());
        assertEquals(id, customers.getStringExtra("vtourId"));
        Intent preview = rowAction(R.id.previewLayout);
        assertEquals(X5WebViewActivity.class.getName(), preview.getComponent().getClassName());
        // The title fills {1} in vtour_title with the owner's nickname, for example "{1}的全景" plus
        // id becomes "N13700000001的全景" plus id. The extra key is spelled titile.
        assertEquals("N" + OWNER + "的全景" + id, preview.getStringExtra("titile"));
        // webUrl is the plain page address with no visitor parameters.
        assertEquals(server.baseUrl() + "page?id=" + id, preview.getStringExtra("webUrl"));
        assertEquals("看" + id, preview.getStringExtra("shareTitle"));
        assertEquals("说明" + id, preview.getStringExtra("shareDesc"));
        assertEquals(Long.parseLong(id), preview.getLongExtra("vtourId", 0));
    }

    /** Job 11: ShareActivity shows the owner and QR, hands the share to Umeng and traces it. */
    @Test
    public void shareActivitySharesAndTracesTheWork() throws Exception {
        // OWNER is bound as a user here, so the owner shows as 注册用户.
        bind(OWNER);
        String id = work(me(ME), OWNER, true);
        // Starting with the intent from the row's share action gives ShareActivity the work's
        // panorama extra.
        ShareActivity a = start(ShareActivity.class, rowAction(R.id.shareLayout));
        assertEquals("N" + OWNER, text(a, R.id.userNameText));
        assertEquals("注册用户", text(a, R.id.isRegisterText));
        assertNotNull(((ImageView) a.findViewById(R.id.qrImage)).getDrawable());
        // tv_pyq shares to WEIXIN_CIRCLE, as the next assertion checks.
        click(a, R.id.tv_pyq);
        waitForToast("分享成功!");
        // ShareAction.shared records each share handed to Umeng, in order.
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.shared.get(0).platform);
        assertEquals("看" + id, ShareAction.shared.get(0).content.mTitle);
        assertTraced(id);
    }

    /** Job 12: X5WebViewActivity loads the work's page under its title and shares it with its texts. */
    @Test
    public void previewLoadsThePageAndSharesIt() throws Exception {
        String id = work(me(ME), OWNER, true);
        X5WebViewActivity a = start(X5WebViewActivity.class, rowAction(R.id.previewLayout));
        assertEquals("N" + OWNER + "的全景" + id, text(a, R.id.title_label));
        assertEquals(server.baseUrl() + "page?id=" + id, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        click(a, R.id.title_right_label);
        // Item 0 of the share dialog picks WEIXIN, and the shared text is the work's weixin_notes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast("分享成功!");
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.shared.get(0).platform);
        assertEquals("说明" + id, ShareAction.shared.get(0).content.mText);
        assertTraced(id);
    }

    /** Rule: pages = itemCount / 20 rounded up; the last page shows 已经是最后一条 and loads no more. */
    @Test
    public void pagingFollowsItemCountAndStopsAtTheLastPage() throws Exception {
        // Twenty works fill exactly one page, since 20 / 20 = 1, so the first load is also the
        // last page.
        String mine = me(ME);
        for (int i = 0; i < 20; i++) {
            work(mine, OWNER, false);
        }
        // The controller is kept so that the screen can later be paused and resumed.
        ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity h = c.get();
        PullToRefreshListView ptr = list(h, R.id.recordListView);
        rows(ptr, 20);
        lastItem(ptr);
        waitForToast("已经是最后一条");
        // A 21st work makes two pages, since 21 / 20 rounded up is 2.
        String newest = work(mine, OWNER, false);
        Thread.sleep(1100);
        click(h, R.id.myWorksText);
        // Tapping the tab reloads page one, which still holds 20 rows but now starts with the
        // newest work.
        waitFor(() -> newest.equals(id(rows(ptr, 20), 0)));
        ShadowToast.reset();
        lastItem(ptr);
        // Reaching the end of page one now loads page two and adds the 21st row without the
        // last-row toast.
        rows(ptr, 21);
        assertNull(lastToast());
        lastItem(ptr);
        // On page two, the last page, scrolling to the end shows the toast again and loads nothing
        // more.
        waitForToast("已经是最后一条");
        // coming back to the screen reloads the first page alone
        c.pause().resume();
        rows(ptr, 20);
    }

    /** Rule: an empty first page shows the no-data layout (works, hot works, customers, follows). */
    @Test
    public void emptyListsShowTheNoDataLayout() throws Exception {
        bind(OTHER);
        me(ME);
        // The only work is OTHER's, unpublished and saved for OWNER. So ME has no works, the hot
        // tab has nothing, the work has no customers and ME follows nobody.
        String id = work((String) server.user(OTHER).get("customId"), OWNER, false);
        HomePageActivity h = home();
        waitFor(() -> h.findViewById(R.id.noDataLayout).isShown() && !h.findViewById(R.id.recordListView).isShown());
        click(h, R.id.hotWorksText);
        waitFor(() -> h.findViewById(R.id.noDataLayout).isShown() && !h.findViewById(R.id.hotListView).isShown());
        CustomerManagerActivity c = start(CustomerManagerActivity.class, new Intent().putExtra("vtourId", id));
        waitFor(() -> c.findViewById(R.id.noDataLayout).isShown() && !c.findViewById(R.id.usefulCustomerLayout).isShown());
        MyAttentionActivity m = start(MyAttentionActivity.class, null);
        waitFor(() -> m.findViewById(R.id.noDataLayout).isShown() && !m.findViewById(R.id.attentionNumberText).isShown());
    }

    private String id(ListView lv, int row) {
        // The +1 skips the refresh header at adapter position 0.
        return String.valueOf(((UploadDataModel.Panorama) lv.getAdapter().getItem(row + 1)).getPanoramaId());
    }

    private void assertTraced(String id) throws Exception {
        // Exactly one trace must be recorded for the share.
        waitFor(() -> server.traces(id).size() == 1);
        Map<String, Object> trace = server.traces(id).get(0);
        assertEquals("u" + ME, trace.get("u1"));
        // The traced URL is the page address with an empty u1 parameter, while the sharer's
        // unionid is kept in the trace's own u1 field.
        assertEquals(server.baseUrl() + "page?id=" + id + "&u1=", trace.get("url"));
    }
}
