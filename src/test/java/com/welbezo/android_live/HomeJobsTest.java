/*
 * Tests the home screen and the update path against the stub server. One test switches tabs and
 * checks the shown fragment, the tab icons and the text colours. It then waits for the update
 * dialog and checks that its button starts UpdateService with the download URL. Another fakes a
 * running UpdateService and expects the 正在升级中 message instead of the update dialog. The last runs
 * UpdateService directly and checks the progress notification, the install intent, and that the
 * saved APK matches the served bytes.
 */
package com.welbezo.android_live;

import android.app.Activity;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbezo.android_live.activity.HomePageActivity;
import com.welbezo.android_live.common.FileUtil;
import com.welbezo.android_live.common.UpdateService;
import com.welbezo.android_live.fragment.MineFragment;
import com.welbezo.android_live.fragment.ProductStepFragment;
import com.welbezo.android_live.fragment.WorksFragment;
import com.welbezo.android_live.wight.CustomDialog;
import com.welbezo.android_live.wight.CustomUpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobsTest extends AppTestBase {

    /** Job 6: tabs switch fragments, icons and colours; a newer version shows the update dialog whose 更新 starts UpdateService. */
    @Test
    public void homeTabsAndVersionCheck() throws Exception {
        login("13800001111");
        HomePageActivity a = start(HomePageActivity.class, null);
        // Kept to check later that the same works fragment is hidden and then shown again.
        Fragment works = a.mCurrFragment;
        assertTrue(works instanceof WorksFragment);
        // Index 0 selected: works icon on, the others off.
        tab(a, 0, R.mipmap.icon_works_s, R.mipmap.icon_step_n, R.mipmap.icon_mine_n);
        click(a, R.id.mineLayout);
        Fragment mine = a.mCurrFragment;
        assertTrue(mine instanceof MineFragment && mine.isVisible());
        assertTrue(works.isHidden());
        tab(a, 2, R.mipmap.icon_works_n, R.mipmap.icon_step_n, R.mipmap.icon_mine_s);
        click(a, R.id.uploadStepLayout);
        assertTrue(a.mCurrFragment instanceof ProductStepFragment && a.mCurrFragment.isVisible());
        assertTrue(mine.isHidden());
        tab(a, 1, R.mipmap.icon_works_n, R.mipmap.icon_step_s, R.mipmap.icon_mine_n);
        click(a, R.id.worksLayout);
        // Returning to works reuses the original fragment instead of building a new one.
        assertTrue(a.mCurrFragment == works && works.isVisible());

        // The version check answers from a background thread, so the dialog appears later.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CustomUpdateDialog;
            }
        });
        Dialog d = ShadowDialog.getLatestDialog();
        ListView notes = (ListView) d.findViewById(R.id.contentList);
        assertTrue(((TextView) notes.getAdapter().getView(0, null, notes).findViewById(R.id.contentText))
                .getText().toString().contains("作品支持复制"));
        d.findViewById(R.id.updateClickText).performClick();
        // Clicking 更新 records the started service without running it.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // The URL comes from the stub server's version answer.
        assertEquals(server.baseUrl() + "download/android_live-1.1.apk", service.getStringExtra("url"));
        assertFalse(d.isShowing());
        // made anew (as on rotation), home shows one works fragment, not the saved one under it
        HomePageActivity again = Robolectric.buildActivity(HomePageActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.fragment_container)).getChildCount());
    }

    /** Job 6 rule: while UpdateService runs, home shows 正在升级中 instead of checking the version. */
    @Test
    public void homeShowsUpgradingWhileUpdateServiceRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fakes UpdateService as already running through the shadow ActivityManager.
        RunningServiceInfo info = new RunningServiceInfo();
        info.service = new ComponentName(app, UpdateService.class);
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        login("13800001111");
        start(HomePageActivity.class, null);
        // Waits out delayed home work and then runs it, because absence of the update dialog
        // cannot be waited for.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        String message = null;
        // No shown dialog may be the update dialog; the message is read from the showing
        // CustomDialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof CustomUpdateDialog);
            if (d instanceof CustomDialog && d.isShowing()) {
                message = ((TextView) d.findViewById(R.id.content_text_view)).getText().toString();
            }
        }
        assertEquals("正在升级中……", message);
    }

    /** Job 7: UpdateService downloads the APK into the app folder under a progress notification, then asks to install it. */
    @Test
    public void updateServiceDownloadsAndInstalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = server.baseUrl() + "download/android_live-1.1.apk";
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class).putExtra("url", url))
                .create().startCommand(0, 1);
        // The service posts its progress under id 1234.
        Notification n = shadowOf(nm).getNotification(1234);
        assertNotNull(n);
        // The install intent starts only after the download finishes.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // Canonical paths make the comparison ignore relative parts in the stored boot path.
        assertEquals(new File(FileUtil.appStorageBootPath + "download", "android_live-1.1.apk").getCanonicalPath(),
                apk.getCanonicalPath());
        InputStream in = new URL(url).openStream();
        // Downloads the APK again and compares it byte for byte with the saved file.
        assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
        in.close();
        // Inflates the notification's RemoteViews to read the final progress text and bar.
        ViewGroup progress = (ViewGroup) n.contentView.apply(app, null);
        assertEquals("Download 100%", ((TextView) progress.findViewById(R.id.tvProcess)).getText().toString());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pbDownload)).getProgress());
        // The notification is cancelled after the download, although the one read earlier is still
        // readable.
        assertNull(shadowOf(nm).getNotification(1234));
    }

    /**
     * Checks the three tabs in order works, step, mine; for selected 2, only the mine text must
     * have theme_color and the others text_color_666.
     */
    private static void tab(Activity a, int selected, int works, int step, int mine) {
        int[] images = {R.id.worksImage, R.id.uploadImage, R.id.mineImage};
        int[] texts = {R.id.worksText, R.id.uploadText, R.id.mineText};
        int[] icons = {works, step, mine};
        for (int i = 0; i < 3; i++) {
            ImageView image = (ImageView) a.findViewById(images[i]);
            // getCreatedFromResId gives the resource the drawable was loaded from, so icon ids are
            // compared directly.
            assertEquals(icons[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            int colour = a.getResources().getColor(i == selected ? R.color.theme_color : R.color.text_color_666);
            assertEquals(colour, ((TextView) a.findViewById(texts[i])).getCurrentTextColor());
        }
    }
}
