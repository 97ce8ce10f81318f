/*
 * Drives the whole app under Robolectric. It starts the local AppServer and a ThetaCamera serving
 * a fresh temp directory, points the app's hosts and camera address at them, then launches the
 * manifest's launcher activity. Each activity it builds may start another, and the loop keeps
 * building whichever was started next until none is queued, so the last one built is the screen in
 * front. That screen's visible text is printed, and both servers are stopped whatever happens in
 * between.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.theta360.ImageListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.AppServer;
import stubserver.ThetaCamera;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app on Robolectric (the host standing in for the phone) against the server
 * replacement and the THETA camera stand-in on loopback, opens the launcher activity from the
 * manifest, follows the screens it opens and prints what the screen in front shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        File photos = Files.createTempDirectory("theta").toFile();
        ThetaCamera camera = ThetaCamera.start(photos);
        // All three host fields must point at the local server before the first activity is
        // created, so that requests built from them reach it.
        Constant.host = Constant.host_vtour = Constant.host_Fairy = server.baseUrl();
        ImageListActivity.cameraIpAddress = camera.address();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity front = null;
            while (intent != null) {
                // setup() drives the activity through create, start and resume. Any startActivity
                // it makes is queued on the shadow application instead of being run, and the next
                // line picks it up.
                front = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                        intent.getComponent().getClassName()), intent).setup().get();
                intent = shadowOf(app).getNextStartedActivity();
            }
            System.out.println("Screen in front: " + front.getClass().getSimpleName());
            print(front.getWindow().getDecorView());
        } finally {
            camera.stop();
            server.stop();
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE hides its whole subtree, so returning here also skips its
        // children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
