/*
 * Checks that the manifest's launcher activity is MainActivity and that, with no stored user, it
 * starts LoginActivity.
 */
package com.welbezo.android_live;

import android.app.Application;
import android.content.Intent;

import com.welbezo.android_live.activity.LoginActivity;
import com.welbezo.android_live.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class AppStartTest extends AppTestBase {

    /** Job 1: the launcher screen sends a new user to the login screen. */
    @Test
    public void launcherOpensLoginWithoutStoredUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // No user is stored because AppTestBase resets the user singleton before each test.
        start(MainActivity.class, launch);
        assertEquals(LoginActivity.class.getName(), startedClass());
    }
}
