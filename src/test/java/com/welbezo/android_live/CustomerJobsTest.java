/*
 * Tests the customer screens against the stub server. Each test sets up users, works, visits and
 * follows through WorkTestBase helpers or direct HTTP calls. It then starts
 * CustomerManagerActivity, CustomerDetailActivity, MyAttentionActivity, MyPurviewActivity or
 * HomePageActivity and checks shown text, icons, intents of tapped rows, and follow state on the
 * server. The rule tests cover the header offset in row taps, follow toggling and the role badges.
 */
package com.welbezo.android_live;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welbezo.android_live.activity.CustomerDetailActivity;
import com.welbezo.android_live.activity.CustomerManagerActivity;
import com.welbezo.android_live.activity.HomePageActivity;
import com.welbezo.android_live.activity.LoginActivity;
import com.welbezo.android_live.activity.MyAttentionActivity;
import com.welbezo.android_live.activity.MyPurviewActivity;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.common.LiveApplication;
import com.welbezo.android_live.wight.refresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CustomerJobsTest extends WorkTestBase {
    /**
     * Three mobile numbers: the owner who logs in and two visitors.
     */
    private static final String ME = "13800000001", V1 = "13700000001", V2 = "13700000002";

    /** Job 13: a work's visitors with their count, a row tap opening the detail, and the four visitor levels. */
    @Test
    public void customersOfAWorkListCountDetailAndLevels() throws Exception {
        String id = work(me(ME), ME, true);
        bind(V1);
        String c1 = visit(id, V1, ME);
        // The second visitor comes through the first visitor rather than through the owner.
        visit(id, V2, V1);
        CustomerManagerActivity a = start(CustomerManagerActivity.class, rowAction(R.id.customerLayout));
        // The count covers both visitors, including the one brought by the first visitor.
        waitFor(() -> "共有 2 名关注用户".equals(text(a, R.id.usefulNumberText)));
        Intent detail = tapRow(list(a, R.id.usefulList), 2, 0);
        assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first row is c1, the visit ME brought; the extra key is spelled coustomerId as the
        // activity reads it.
        assertEquals(c1, detail.getStringExtra("coustomerId"));
        assertEquals(id, detail.getStringExtra("vtourId"));
        click(a, R.id.allDetailText);
        ListView levels = (ListView) a.findViewById(R.id.allDetailList);
        // Four rows, one for each visitor level.
        waitFor(() -> levels.getChildCount() == 4);
        assertEquals("一级访问用户", ((TextView) levels.getChildAt(1).findViewById(R.id.labelText)).getText().toString());
        // Tapping the label of the row at index 1 expands its list.
        levels.getChildAt(1).findViewById(R.id.labelLayout).performClick();
        waitFor(() -> levels.getChildAt(1).findViewById(R.id.coustomerList).isShown());
        ListView level1 = (ListView) levels.getChildAt(1).findViewById(R.id.coustomerList);
        assertEquals(1, level1.getAdapter().getCount());
        // That level holds only V2, shown as "V" plus the mobile.
        assertEquals("V" + V2, ((TextView) level1.getAdapter().getView(0, null, level1).findViewById(R.id.userNameText)).getText().toString());
        // The row at index 0 stays collapsed.
        assertFalse(levels.getChildAt(0).findViewById(R.id.coustomerList).isShown());
    }

    /** Job 14: the customer detail shows the visitor, and the follow icon follows the customer on the server. */
    @Test
    public void customerDetailShowsTheVisitorAndFollows() throws Exception {
        String mine = me(ME), id = work(mine, ME, true);
        bind(V1);
        String c1 = visit(id, V1, ME);
        CustomerDetailActivity a = detail(c1, id);
        assertEquals("用户电话：" + V1, text(a, R.id.userTelephoneText));
        assertEquals("观看作品：滨江花园样板间", text(a, R.id.workNameText));
        assertEquals("注册用户", text(a, R.id.isRegisterText));
        // The customer is not followed yet, so the edit icon shows.
        assertEquals(R.mipmap.icon_attention_edit, icon(a, R.id.isAttentionImage));
        click(a, R.id.isAttentionImage);
        waitForToast("关注成功");
        // Checks the follow on the server, not only the icon.
        assertTrue(server.isFollowing(mine, id, c1));
        assertEquals(R.mipmap.icon_attention_s, icon(a, R.id.isAttentionImage));
        // a detail that did not load leaves the icon as it is
        CustomerDetailActivity none = start(CustomerDetailActivity.class,
                new Intent().putExtra("coustomerId", "0").putExtra("vtourId", id));
        waitForToast("客户不存在");
        click(none, R.id.isAttentionImage);
        // The click on a failed detail changes neither the icon nor, by the test's design, the
        // server.
        assertEquals(R.mipmap.icon_attention_edit, icon(none, R.id.isAttentionImage));
    }

    /** Job 15: my follows list the followed customers with their count; a row tap opens the detail. */
    @Test
    public void myFollowsListCountAndDetail() throws Exception {
        String mine = me(ME), id = work(mine, ME, true), c1 = visit(id, V1, ME);
        follow(mine, id, c1);
        MyAttentionActivity a = start(MyAttentionActivity.class, null);
        waitFor(() -> "共有 1 名关注用户".equals(text(a, R.id.attentionNumberText)));
        Intent detail = tapRow(list(a, R.id.attentionList), 1, 0);
        assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(c1, detail.getStringExtra("coustomerId"));
        assertEquals(id, detail.getStringExtra("vtourId"));
        // with 21 follows, a second page that fails is asked for again by the next scroll to the end
        for (int i = 10; i < 30; i++) {
            follow(mine, id, visit(id, "137000000" + i, ME));
        }
        PullToRefreshListView ptr = list(start(MyAttentionActivity.class, null), R.id.attentionList);
        // The first page shows 20 rows.
        rows(ptr, 20);
        // Only host_vtour is redirected, so the next page request is the one refused.
        Constant.host_vtour = refusing();
        // Cleared so the wait below sees only the failure's toast.
        ShadowToast.reset();
        lastItem(ptr);
        waitFor(() -> lastToast() != null);
        Constant.host_vtour = server.baseUrl();
        lastItem(ptr);
        // After the host is restored, the next scroll to the end loads the 21st row.
        rows(ptr, 21);
    }

    /** Job 16: an ordinary user's badge in the mine tab and the ordinary state in MyPurviewActivity. */
    @Test
    public void myRightsShowTheOrdinaryRole() throws Exception {
        me(ME);
        // Waits for the ordinary badge before opening the rights screen.
        MyPurviewActivity p = rights(R.mipmap.icon_ordinary_user);
        waitFor(() -> p.findViewById(R.id.ordinarySelect).isShown());
        assertEquals(R.mipmap.icon_ordinary_purview, icon(p, R.id.ordinaryImage));
        assertEquals(R.mipmap.icon_authentication_purview_n, icon(p, R.id.purviewImage));
        assertFalse(p.findViewById(R.id.purviewSelect).isShown());
    }

    /** Job 17: the mine tab shows the user and links to follows; 退出登录 logs out to LoginActivity. */
    @Test
    public void mineTabShowsUserLinksAndLogsOut() throws Exception {
        me(ME);
        HomePageActivity h = home();
        click(h, R.id.mineLayout);
        // The stub server names the user "N" plus the mobile.
        waitFor(() -> ("N" + ME).equals(text(h, R.id.userName)));
        click(h, R.id.attentionLayout);
        assertEquals(MyAttentionActivity.class.getName(), startedClass());
        click(h, R.id.unLoginText);
        assertEquals(LoginActivity.class.getName(), startedClass());
        // Logging out clears the app's login user.
        assertNull(LiveApplication.getInstance().getLoginUser());
    }

    /** Rule: row taps skip the pull-to-refresh header (customers and follows, second row). */
    @Test
    public void rowTapsSkipTheRefreshHeader() throws Exception {
        String mine = me(ME), id = work(mine, ME, true), c1 = visit(id, V1, ME), c2 = visit(id, V2, ME);
        follow(mine, id, c1);
        follow(mine, id, c2);
        // Opened with just a vtourId extra rather than from a work row.
        CustomerManagerActivity a = start(CustomerManagerActivity.class, new Intent().putExtra("vtourId", id));
        // In the customer list the second row is c2, the later visit.
        assertEquals(c2, tapRow(list(a, R.id.usefulList), 2, 1).getStringExtra("coustomerId"));
        MyAttentionActivity m = start(MyAttentionActivity.class, null);
        // The follows list puts the later follow first, so its second row is c1.
        assertEquals(c1, tapRow(list(m, R.id.attentionList), 2, 1).getStringExtra("coustomerId"));
    }

    /** Rule: a followed customer shows the followed icon; the icon toggles unfollow and follow again on the server. */
    @Test
    public void followIconTogglesFromTheServerState() throws Exception {
        String mine = me(ME), id = work(mine, ME, true), c1 = visit(id, V1, ME);
        follow(mine, id, c1);
        CustomerDetailActivity a = detail(c1, id);
        assertEquals(R.mipmap.icon_attention_s, icon(a, R.id.isAttentionImage));
        click(a, R.id.isAttentionImage);
        waitForToast("取消关注成功");
        assertFalse(server.isFollowing(mine, id, c1));
        assertEquals(R.mipmap.icon_attention_edit, icon(a, R.id.isAttentionImage));
        click(a, R.id.isAttentionImage);
        waitForToast("关注成功");
        assertTrue(server.isFollowing(mine, id, c1));
    }

    /** Rule: any role but ROL252978129172172800 shows the authenticated state (badge and rights). */
    @Test
    public void authenticatedRoleShowsTheAuthenticatedState() throws Exception {
        // A mobile the stub server gives a role other than the ordinary one.
        me("13900000001");
        MyPurviewActivity p = rights(R.mipmap.icon_authenticate_user);
        waitFor(() -> p.findViewById(R.id.purviewSelect).isShown());
        assertEquals(R.mipmap.icon_authentication_purview_s, icon(p, R.id.purviewImage));
        assertEquals(R.mipmap.icon_ordinary_purview_n, icon(p, R.id.ordinaryImage));
        assertFalse(p.findViewById(R.id.ordinarySelect).isShown());
    }

    private CustomerDetailActivity detail(String customerId, String id) throws Exception {
        CustomerDetailActivity a = start(CustomerDetailActivity.class,
                new Intent().putExtra("coustomerId", customerId).putExtra("vtourId", id));
        // The visitor's name starts with "V" once the detail has loaded.
        waitFor(() -> text(a, R.id.userNameText).startsWith("V"));
        return a;
    }

    private void follow(String mine, String id, String customerId) throws Exception {
        // POSTs an empty JSON body to a path built from the work id, the user id and the customer
        // id.
        http("POST", "member/" + id + "/" + mine + "/" + customerId + "/focus", new JSONObject());
    }

    /** Opens the mine tab, waits for its role badge and opens MyPurviewActivity from it. */
    private MyPurviewActivity rights(int badge) throws Exception {
        HomePageActivity h = home();
        click(h, R.id.mineLayout);
        // Matching the badge shows the role has loaded before the rights screen is opened.
        waitFor(() -> icon(h, R.id.purviewImage) == badge);
        click(h, R.id.purViewLayout);
        // The click only records an intent; start builds the rights activity from it.
        return start(MyPurviewActivity.class, nextStarted());
    }
}
