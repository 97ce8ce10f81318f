/*
 * Covers the login flows: SMS login, WeChat login, binding a phone after WeChat, binding WeChat
 * after SMS, plus the input checks and the code countdown. wx sets UMShareAPI.weixinAccount, the
 * WeChat profile the login screens receive, and prefs reads the live_user preferences the app
 * writes after a successful login. getCode types PHONE, asks for a code and waits until the server
 * has issued one, so the real code can then be typed from server.smsCode. Two tests point
 * Constant.host at a canned reply from answering to check how the screens handle an answer that
 * lacks data or a body.
 */
package com.welbezo.android_live;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.socialize.UMShareAPI;
import com.welbezo.android_live.activity.BindWxActivity;
import com.welbezo.android_live.activity.HomePageActivity;
import com.welbezo.android_live.activity.LoginActivity;
import com.welbezo.android_live.activity.TelephoneCheckActivity;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.model.Login;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.common.LiveApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobsTest extends AppTestBase {
    /**
     * Every test here uses this one number; server.smsCode and server.user look it up on the test
     * server.
     */
    private static final String PHONE = "13800001111";

    /** Job 2: SMS login of a new number stores the user and opens WeChat binding. */
    @Test
    public void smsLoginOfNewUserOpensBindWx() throws Exception {
        LoginActivity a = start(LoginActivity.class, null);
        getCode(a, R.id.teleEditText, R.id.checkCodeButton);
        // server.smsCode returns the code the server issued for PHONE, so the login uses a valid
        // code.
        type(a, R.id.codeEditText, server.smsCode(PHONE));
        click(a, R.id.submitButton);
        // A new number has no WeChat binding, so a successful SMS login must continue to
        // BindWxActivity.
        assertEquals(BindWxActivity.class.getName(), startedClass());
        assertEquals(server.user(PHONE).get("customId"), prefs().getString("customId", null));
        assertEquals(PHONE, LiveApplication.getInstance().getLoginUser().getCustomMobile());
        // a login answer without data closes the progress with 登录异常
        Constant.host = answering("{\"head\":{\"code\":200,\"message\":\"成功\"},\"body\":{}}");
        click(a, R.id.submitButton);
        waitForToast("登录异常");
        // The progress dialog shown for the request must be dismissed along with the error toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 3: WeChat login of an unbound account opens phone binding with the WeChat profile. */
    @Test
    public void wechatLoginOfUnboundAccountOpensPhoneCheck() throws Exception {
        // wx sets a WeChat profile with unionid u1, which no phone is bound to yet.
        wx("u1");
        LoginActivity a = start(LoginActivity.class, null);
        click(a, R.id.wxLoginImage);
        // The profile fields arrive as extras: sex "1" becomes the int iSex 1, openid is "o-u1",
        // and typeId is 2.
        Intent next = nextStarted();
        assertEquals(TelephoneCheckActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Tom", next.getStringExtra("nickName"));
        assertEquals("http://127.0.0.1/tom.png", next.getStringExtra("avatarUrl"));
        assertEquals(1, next.getIntExtra("iSex", 0));
        assertEquals("o-u1", next.getStringExtra("openId"));
        assertEquals(2, next.getIntExtra("typeId", 0));
        assertEquals("u1", next.getStringExtra("unionid"));
        assertTrue(a.isFinishing());
    }

    /** Job 4: phone binding after WeChat binds the number on the server, stores the user and goes home. */
    @Test
    public void phoneCheckBindsWechatAndGoesHome() throws Exception {
        // The same extras LoginActivity passes after a WeChat login of an unbound account.
        Intent in = new Intent().putExtra("nickName", "Tom").putExtra("avatarUrl", "http://127.0.0.1/tom.png")
                .putExtra("iSex", 1).putExtra("openId", "o-u1").putExtra("typeId", 2).putExtra("unionid", "u1");
        TelephoneCheckActivity a = start(TelephoneCheckActivity.class, in);
        getCode(a, R.id.et_mobile, R.id.tv_getCode);
        type(a, R.id.et_validateCode, server.smsCode(PHONE));
        click(a, R.id.tv_save);
        assertEquals(HomePageActivity.class.getName(), startedClass());
        // The server must now hold the WeChat unionId and nickname on the user record for PHONE.
        assertEquals("u1", server.user(PHONE).get("unionId"));
        assertEquals("Tom", server.user(PHONE).get("customNickName"));
        assertEquals("u1", prefs().getString("unionId", null));
        assertEquals(PHONE, prefs().getString("customMobile", null));
        assertTrue(a.isFinishing());
        // a binding answer without a body is a failed binding
        TelephoneCheckActivity b = start(TelephoneCheckActivity.class, in);
        type(b, R.id.et_mobile, PHONE);
        // "123456" was never issued, but the answering host replies without a body, which the
        // screen must treat as a failed binding and stay open.
        type(b, R.id.et_validateCode, "123456");
        Constant.host = answering("{\"head\":{\"code\":200,\"message\":\"成功\"}}");
        click(b, R.id.tv_save);
        waitForToast("绑定手机号失败");
        assertFalse(b.isFinishing());
    }

    /** Job 5: binding WeChat for the logged-in user binds it on the server and goes home. */
    @Test
    public void bindWxBindsAndGoesHome() throws Exception {
        login(PHONE);
        // The logged-in SMS user has no WeChat yet; the profile set here is what the binding
        // request sends.
        wx("u1");
        BindWxActivity a = start(BindWxActivity.class, null);
        click(a, R.id.bindWxClick);
        waitForToast("绑定微信成功");
        assertEquals(HomePageActivity.class.getName(), startedClass());
        assertEquals("u1", server.user(PHONE).get("unionId"));
        assertEquals("u1", prefs().getString("unionId", null));
    }

    /** Job 5 rule: the title back and the back key both log out to LoginActivity. */
    @Test
    public void bindWxBackLogsOut() throws Exception {
        login(PHONE);
        BindWxActivity a = start(BindWxActivity.class, null);
        // The title's back view must log out: start LoginActivity, clear the login user and finish
        // this screen.
        click(a, R.id.layout_left);
        assertEquals(LoginActivity.class.getName(), startedClass());
        assertNull(LiveApplication.getInstance().getLoginUser());
        assertTrue(a.isFinishing());
        // The previous step cleared the login user, so the test logs in again before checking the
        // back key.
        login(PHONE);
        a = start(BindWxActivity.class, null);
        // onKeyDown is called directly with a back-key DOWN event, without a real key press.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(LoginActivity.class.getName(), startedClass());
        assertNull(LiveApplication.getInstance().getLoginUser());
    }

    /** Jobs 2/3 rule: a user already bound to WeChat goes home from both SMS and WeChat login. */
    @Test
    public void boundUserGoesHome() throws Exception {
        login(PHONE);
        // Binds u1 to PHONE on the server through ApiUtility.bindingWX directly, without any
        // screen, so both logins below meet an already bound user.
        JSONObject p = new JSONObject().put("mobile", PHONE).put("unionId", "u1").put("openId", "o-u1").put("typeId", 2);
        final Object[] r = new Object[1];
        ApiUtility.bindingWX(Constant.host + "custom/wx/balance/customThirdParty/binding", RuntimeEnvironment.getApplication(),
                p, new Request<Login>(Login.class, r));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return r[0] != null;
            }
        });
        // Clears stored user data, so the routing that follows depends on the server's answer and
        // not on earlier preferences.
        prefs().edit().clear().commit();
        wx("u1");
        // With the bound WeChat account u1 set, registerButton must lead straight home and store
        // the bound phone.
        click(start(LoginActivity.class, null), R.id.registerButton);
        assertEquals(HomePageActivity.class.getName(), startedClass());
        assertEquals(PHONE, prefs().getString("customMobile", null));
        prefs().edit().clear().commit();
        Thread.sleep(1000);
        LoginActivity a = start(LoginActivity.class, null);
        getCode(a, R.id.teleEditText, R.id.checkCodeButton);
        type(a, R.id.codeEditText, server.smsCode(PHONE));
        click(a, R.id.submitButton);
        assertEquals(HomePageActivity.class.getName(), startedClass());
        // The SMS login of the bound number must also go home and store the unionId the server
        // returns.
        assertEquals("u1", prefs().getString("unionId", null));
    }

    /** Job 2 rule: phone and code checks, and a cancelled WeChat authorisation. */
    @Test
    public void loginInputToasts() throws Exception {
        LoginActivity a = start(LoginActivity.class, null);
        // An empty phone is refused both when asking for a code and when submitting.
        click(a, R.id.checkCodeButton);
        assertEquals("手机号码不能为空哦", lastToast());
        click(a, R.id.submitButton);
        assertEquals("手机号码不能为空哦", lastToast());
        // Eleven digits but starting with 12, so the format check refuses it and the server issues
        // no code.
        type(a, R.id.teleEditText, "12800001111");
        click(a, R.id.checkCodeButton);
        assertEquals("请输入格式正确的手机号码", lastToast());
        assertNull(server.smsCode("12800001111"));
        click(a, R.id.submitButton);
        assertEquals("请输入格式正确的手机号码", lastToast());
        type(a, R.id.teleEditText, PHONE);
        click(a, R.id.submitButton);
        assertEquals("请输入验证码", lastToast());
        // WeChat authorisation here ends with the cancel toast and starts no activity.
        click(a, R.id.wxLoginImage);
        waitForToast("取消授权");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Job 2 rule: the 60 s countdown on the code button, and a wrong code shows the server's message. */
    @Test
    public void codeCountdownAndWrongCode() throws Exception {
        LoginActivity a = start(LoginActivity.class, null);
        Button button = getCode(a, R.id.teleEditText, R.id.checkCodeButton);
        // A tick may already have passed after the request, so the countdown reads either 60 or 59
        // seconds.
        assertTrue(button.getText().toString().matches("(60|59)秒"));
        // Advancing the main looper by 30 s runs the countdown's ticks, which brings it to 30 or
        // 29 while the button stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(button.getText().toString().matches("(30|29)秒"));
        assertFalse(button.isEnabled());
        // Picks a code that surely differs from the issued one: 000000, or 000001 when 000000
        // happens to be the real code.
        type(a, R.id.codeEditText, server.smsCode(PHONE).equals("000000") ? "000001" : "000000");
        click(a, R.id.submitButton);
        waitForToast("验证码错误");
        assertNull(LiveApplication.getInstance().getLoginUser());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Another 31 s brings the total to 61 s, past the 60 s countdown, so the button must be
        // enabled again with its original text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(button.isEnabled());
        assertEquals(a.getString(R.string.click_to_get), button.getText().toString());
    }

    /** Job 4 rule: TelephoneCheckActivity's checks of phone and code. */
    @Test
    public void phoneCheckToasts() throws Exception {
        TelephoneCheckActivity a = start(TelephoneCheckActivity.class, new Intent());
        click(a, R.id.tv_save);
        assertEquals("手机号码不能为空哦", lastToast());
        // Ten digits, so the later validity check fails once a code is present.
        type(a, R.id.et_mobile, "1380000111");
        click(a, R.id.tv_save);
        // Checks run in order: empty phone first, then empty code, and phone validity only after
        // both are filled.
        assertEquals("验证码不能为空哦", lastToast());
        type(a, R.id.et_validateCode, "123456");
        click(a, R.id.tv_save);
        assertEquals("不是有效的手机号哦", lastToast());
        // Asking for a code with the invalid phone is refused with a toast, and the server issues
        // no code for it.
        click(a, R.id.tv_getCode);
        assertEquals("不是有效的手机号码", lastToast());
        assertNull(server.smsCode("1380000111"));
    }

    /**
     * Waits for the issued code and for the button state each screen shows once the code is on its
     * way: LoginActivity's checkCodeButton must be disabled during the countdown, while any other
     * code button is expected enabled.
     */
    private Button getCode(final Activity a, int phoneId, final int buttonId) throws Exception {
        type(a, phoneId, PHONE);
        click(a, buttonId);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.smsCode(PHONE) != null && a.findViewById(buttonId).isEnabled() == (buttonId != R.id.checkCodeButton);
            }
        });
        return (Button) a.findViewById(buttonId);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The live_user preferences where the app stores the logged-in user's fields, such as
     * customId, customMobile and unionId.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("live_user", 0);
    }

    /**
     * Builds the WeChat profile map the UMShareAPI stub hands to the login screens; openid is
     * derived as "o-" plus the unionid, for example u1 gives o-u1, which the extras checks rely
     * on.
     */
    private static void wx(String unionId) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("nickname", "Tom");
        m.put("headimgurl", "http://127.0.0.1/tom.png");
        m.put("sex", "1");
        m.put("openid", "o-" + unionId);
        m.put("unionid", unionId);
        UMShareAPI.weixinAccount = m;
    }
}
