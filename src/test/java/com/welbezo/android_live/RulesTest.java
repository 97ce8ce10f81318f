/*
 * Checks app-wide rules against the app's own classes: mobile-number validation, the GET cache
 * window and error reporting of NetTools, back-key handling on modal dialogs and on MainActivity,
 * and serialization of Custom. Network checks go through the private get helper. It passes a
 * Request that fills a one-slot array, waits until the slot is set, then turns the answer into a
 * plain string so results can be compared with assertEquals. Screen checks start activities
 * through AppTestBase, which also supplies login, the server replacement and the toast helpers.
 */
package com.welbezo.android_live;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.welbezo.android_live.activity.LoginActivity;
import com.welbezo.android_live.activity.MainActivity;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.BangMarkDic;
import com.welbezo.android_live.api.model.Custom;
import com.welbezo.android_live.api.model.Login;
import com.welbezo.android_live.api.model.StringModel;
import com.welbezo.android_live.common.CommonUtil;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.wight.CustomDialog;
import com.welbezo.android_live.wight.CustomUpdateDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTestBase {

    /** Rule: a mainland mobile number is 11 digits starting 13-19. */
    @Test
    public void isMobile() {
        for (String ok : new String[]{"13812345678", "19912345678"}) {
            assertTrue(ok, CommonUtil.isMobile(ok));
        }
        // The bad inputs cover null and empty, a 12 prefix, 10 and 12 digits, a leading 2, a
        // trailing letter and a leading space, so isMobile must reject rather than trim or throw.
        for (String bad : new String[]{null, "", "12812345678", "1381234567", "138123456789", "23812345678", "1381234567a", " 13812345678"}) {
            assertFalse(bad, CommonUtil.isMobile(bad));
        }
    }

    /** Rule: NetTools' GET reuses an answer within cacheSeconds, 0 always asks; error envelope and refused connection reach onError. */
    @Test
    public void getCacheWindowAndErrors() throws Exception {
        // The id path gives a different value on each uncached request, so equal answers can only
        // come from the cache.
        String url = Constant.host + "id";
        String first = get(url, 60, StringModel.class);
        assertEquals(first, get(url, 60, StringModel.class));
        // With cacheSeconds 0 the answer differs both from the cached one and from the next
        // uncached call, so 0 neither reads nor serves a cached answer.
        String fresh = get(url, 0, StringModel.class);
        assertNotEquals(first, fresh);
        assertNotEquals(fresh, get(url, 0, StringModel.class));
        assertNotNull(server.work(fresh));
        // Failures come back as a "code:message" string, so the server's error envelope is
        // reported through onError instead of being parsed as a Login.
        assertEquals("404:用户不存在", get(Constant.host + "custom/info?mobile=13700000000", 0, Login.class));
        // A refused connection has no HTTP status and is reported with code -1.
        assertTrue(get(refusing() + "id", 0, StringModel.class).startsWith("-1:"));
    }

    /** Rule: one back press on a modal dialog (CustomDialog, CustomUpdateDialog) reaches doModalKeyClick once. */
    @Test
    public void backOnModalDialogsCountsOnce() {
        LoginActivity a = start(LoginActivity.class, null);
        // Slot 0 counts CustomDialog's modal-key calls and slot 1 counts CustomUpdateDialog's. An
        // array lets the anonymous listeners change the counts.
        final int[] keys = new int[2];
        Dialog modal = new CustomDialog(a, "版本更新", "正在升级中……", "退出", "", new CustomDialog.DialogClickListener() {
            public void doPositiveClick() {
            }

            public void doNegativeClick() {
            }

            public void doModalKeyClick() {
                keys[0]++;
            }
        }, CustomDialog.DialogType.OneButton, CustomDialog.WindowType.Modal);
        Dialog update = new CustomUpdateDialog(a, "作品支持复制", 1, new CustomUpdateDialog.DialogClicklistener() {
            public void dismissClick() {
            }

            public void updateClick() {
            }

            public void doModalKeyClick() {
                keys[1]++;
            }
        });
        // Both the down and up events are sent, yet each count must end at 1, so the pair counts
        // as one press. The dialog stays showing, so back does not dismiss a modal dialog.
        for (Dialog d : new Dialog[]{modal, update}) {
            d.show();
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(d.isShowing());
        }
        assertArrayEquals(new int[]{1, 1}, keys);
    }

    /** Rule: a user (Custom) with city and mark lists serializes. */
    @Test
    public void customWithListsSerializes() throws Exception {
        Custom c = new Custom();
        // BangCity is an inner class of Custom and holds a reference to c, so writing c also
        // reaches that reference. writeObject throws NotSerializableException if any reachable
        // object cannot be serialized, and the test passes by not throwing.
        c.setLstBangWithCity(Collections.singletonList(c.new BangCity()));
        c.setLstBangMarkDic(Collections.singletonList(new BangMarkDic()));
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(c);
    }

    /** Rule: MainActivity's back hints 再按一次退出 and a press after the 2000 ms window hints again (a press within it ends the JVM). */
    @Test
    public void backHintsOutsideExitWindow() throws Exception {
        // A signed-in user is set up before MainActivity starts.
        login("13800000009");
        MainActivity main = start(MainActivity.class, null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A true result means MainActivity consumed the back key instead of passing it on.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", lastToast());
        // Waiting 2100 ms puts the next press 100 ms outside the 2000 ms exit window.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the toasts makes the next lastToast show only the second hint, not the first
        // one again.
        ShadowToast.reset();
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", lastToast());
        // The activity is not finishing, so a press outside the window only hints again.
        assertFalse(main.isFinishing());
    }

    private String get(String url, int cacheSeconds, Class<?> type) throws Exception {
        final Object[] r = new Object[1];
        NetTools.get(url, cacheSeconds, new Request(type, r));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return r[0] != null;
            }
        });
        // A StringModel answer is unwrapped to its body data. Any other result, such as an error
        // string, is returned as it stands.
        return r[0] instanceof StringModel ? ((StringModel) r[0]).getBody().getData() : (String) r[0];
    }
}
