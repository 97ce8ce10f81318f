/*
 * Base for Robolectric app tests. Before each test it starts the stub AppServer, points all three
 * of the app's hosts at it, and clears cached singletons and share state. After each test it stops
 * that server and any extra servers the test opened. Its helpers pump the main looper until a
 * condition holds, start activities, read the next started intent, toast text and QR images, and
 * log a user in through the real ApiUtility calls.
 */
package com.welbezo.android_live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.BooleanModel;
import com.welbezo.android_live.api.model.Login;
import com.welbezo.android_live.common.ActivityManager;
import com.welbezo.android_live.common.CityUtil;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.common.UserUtil;
import com.welbezo.android_live.wight.CustomToast;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server replacement on loopback for each test and points the app's hosts at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppServer server;
    /**
     * Servers made by answering; stopServer stops each of them.
     */
    private final List<HttpServer> fixed = new ArrayList<HttpServer>();

    @Before
    public void startServer() throws Exception {
        server = AppServer.start();
        // The chained assignment gives host, host_vtour and host_Fairy the same base URL.
        Constant.host = Constant.host_vtour = Constant.host_Fairy = server.baseUrl();
        // The app's singletons keep the first context they saw; each test has a new application.
        for (Class<?> c : new Class<?>[]{UserUtil.class, CustomToast.class, ActivityManager.class, CityUtil.class}) {
            // Each static field whose type is the class itself is set to null, so the next
            // getInstance builds one bound to this test's application.
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        UMShareAPI.weixinAccount = null;
        // Clears share state that would otherwise carry over from an earlier test.
        ShareAction.shared.clear();
    }

    @After
    public void stopServer() {
        server.stop();
        for (HttpServer s : fixed) {
            // A delay of 0 stops the server without waiting for open exchanges.
            s.stop(0);
        }
    }

    /** A loopback server that answers every request with this text; answers its base URL. */
    protected String answering(final String text) throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 leaves the system default.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            byte[] b = text.getBytes("UTF-8");
            // The length is the UTF-8 byte count, not the character count; each Chinese character
            // takes three bytes.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        fixed.add(s);
        return "http://127.0.0.1:" + s.getAddress().getPort() + "/";
    }

    /** A loopback base URL where nothing listens, so requests are refused. */
    protected String refusing() throws Exception {
        // Binding port 0 reserves a free port number; closing the socket leaves nothing listening,
        // so connections are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        return "http://127.0.0.1:" + closed.getLocalPort() + "/";
    }

    /** Runs the main looper until the condition holds (answers arrive from background threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // The condition is checked first, so an already true condition returns without idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks that background threads posted to the main thread; the sleep gives
            // those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume, so its views are ready.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected Intent nextStarted() throws Exception {
        // One-element array so the anonymous Callable can hand its intent out.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so repeated calls walk
                // through started activities in order; it returns null until one starts.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected String startedClass() throws Exception {
        return nextStarted().getComponent().getClassName();
    }

    /** The text of the app's latest CustomToast, or null. */
    protected String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // Reads the text from the custom toast view's message_textview.
        return ((TextView) toast.getView().findViewById(R.id.message_textview)).getText().toString();
    }

    protected void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(lastToast());
            }
        });
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idling runs work the click handler posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the activity's QR image (R.id.qrImage). */
    protected String qr(Activity a) throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.qrImage)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // PURE_BARCODE tells the reader the image holds only the code, so no detection is done.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Registers a user on the server by SMS code and stores it, as LoginActivity does. */
    protected void login(final String mobile) throws Exception {
        // Shared with Request; null means no answer yet.
        final Object[] result = new Object[1];
        ApiUtility.getRegistCode(Constant.host + "custom/sendSMSValidCode?mobile=" + mobile + "&typeId=1",
                RuntimeEnvironment.getApplication(), 0, new Request<BooleanModel>(BooleanModel.class, result));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        JSONObject param = new JSONObject();
        param.put("mobile", mobile);
        // The code the stub server recorded for this mobile when it sent the SMS.
        param.put("validCode", server.smsCode(mobile));
        // Cleared so the wait below does not pass on the first request's answer.
        result[0] = null;
        ApiUtility.mobileLogin(Constant.host + "custom/login", RuntimeEnvironment.getApplication(), param,
                new Request<Login>(Login.class, result));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        // Assumes the login answered with a Login; an error string here fails with a
        // ClassCastException.
        UserUtil.getInstance(RuntimeEnvironment.getApplication()).login(((Login) result[0]).getBody().getData());
    }

    /** Keeps the answer (or the error text) in result[0]. */
    protected static class Request<T> implements NetTools.OnRequest<T> {
        private final Class<T> type;
        private final Object[] result;

        public Request(Class<T> type, Object[] result) {
            this.type = type;
            this.result = result;
        }

        public Class<?> getT() {
            // Returns the class given to the constructor.
            return type;
        }

        public void onSuccess(T obj) {
            result[0] = obj;
        }

        public void onTimeOut() {
            result[0] = "timeout";
        }

        public void onError(int code, String errStr) {
            // For code 500 and text "fail" this stores "500:fail".
            result[0] = code + ":" + errStr;
        }

        public void onLog(String arg) {
        }
    }
}
