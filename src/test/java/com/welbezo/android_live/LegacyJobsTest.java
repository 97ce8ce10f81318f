/*
 * Drives the older screens (main list, upload data, upload record, user selection, QR detail and
 * the WeChat callback) under Robolectric against the test server from AppTestBase. Each test logs
 * a phone number in, seeds server state through call or saveWork, starts an activity, clicks its
 * views and answers its activity requests by hand through ShadowActivity. The checks then cover
 * started intents, toasts and what the server recorded. call picks a transport by path: a path
 * containing "Image" goes through the image upload, a JSON body through a POST, and anything else
 * through a GET. It returns once the Request callback has filled its one-slot array.
 */
package com.welbezo.android_live;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welbezo.android_live.activity.ImageStepActivity;
import com.welbezo.android_live.activity.LoginActivity;
import com.welbezo.android_live.activity.MainActivity;
import com.welbezo.android_live.activity.QRcodeDetailActivity;
import com.welbezo.android_live.activity.SearchGardenActivity;
import com.welbezo.android_live.activity.SelectUserActivity;
import com.welbezo.android_live.activity.UploadDataActivity;
import com.welbezo.android_live.activity.UploadRecordActivity;
import com.welbezo.android_live.activity.UploadSuccessActivity;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.model.BooleanModel;
import com.welbezo.android_live.api.model.Login;
import com.welbezo.android_live.api.model.StringModel;
import com.welbezo.android_live.api.model.UploadDataModel;
import com.welbezo.android_live.api.model.UploadModel;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.common.LiveApplication;
import com.welbezo.android_live.wight.AudioRecordButton;
import com.welbezo.android_live.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LegacyJobsTest extends AppTestBase {
    /**
     * The Robolectric application, used as the Context for intents, shared preferences and every
     * ApiUtility call made here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 25: the legacy main screen lists uploads, needs a garden to scan, scans into UploadDataActivity, logs out. */
    @Test
    public void mainScreenChoosesGardenScansAndLogsOut() throws Exception {
        login("13800000001");
        // customId is the id the server gave this phone at login; it becomes the fromUserId of the
        // panorama link below, so the record belongs to this user.
        String me = (String) server.user("13800000001").get("customId");
        // The path contains "Image", so call uploads an empty temp file; call unwraps an
        // UploadModel to its body data, which is why the result is cast to UploadModel.Data.
        UploadModel.Data up = (UploadModel.Data) call(null, "garden/custom/uploadPanoramaImage?gardenId=7&gardenName=G&userName=Tom", UploadModel.class);
        // Links the uploaded panorama to user 20001 on behalf of this user, so the record list
        // should show exactly one row; the id becomes a string by concatenation with an empty
        // string.
        call(new JSONObject().put("userId", "20001").put("fromUserId", me).put("panoramaId", up.getId() + ""), "garden/custom/UploadPanorama", BooleanModel.class);
        final MainActivity main = start(MainActivity.class, null);
        // The record list is filled by an asynchronous request, so the test waits until the
        // adapter exists and holds the single seeded record.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) main.findViewById(R.id.recordListView);
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        click(main, R.id.uploadRecordText);
        assertEquals(View.VISIBLE, main.findViewById(R.id.recordListView).getVisibility());
        assertEquals("上传记录", text(main, R.id.titleText));
        // No garden has been chosen yet, so scanning must be refused with a toast and must not
        // open the scanner.
        click(main, R.id.scanText);
        assertEquals("请选择楼盘", lastToast());
        click(main, R.id.selectGarden);
        ShadowActivity shadow = shadowOf(main);
        // selectGarden starts SearchGardenActivity for a result; the test takes that pending
        // request and answers it itself instead of running the search screen.
        ShadowActivity.IntentForResult search = shadow.getNextStartedActivityForResult();
        assertEquals(SearchGardenActivity.class.getName(), search.intent.getComponent().getClassName());
        // Result code 100 with gardenName "G" and gardenId 7 is the reply the search screen would
        // send; the label must then show the chosen name.
        shadow.receiveResult(search.intent, 100, new Intent().putExtra("gardenName", "G").putExtra("gardenId", 7));
        assertEquals("已选择：G，", text(main, R.id.gardenName));
        click(main, R.id.scanText);
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        // Builds the same result intent the ZXing capture screen returns; the scanned text
        // "userId=20001&userName=Tom" is split into the userId and userName extras, and the garden
        // id 7 chosen above is added to them.
        shadow.receiveResult(scan, Activity.RESULT_OK, CaptureManager.resultIntent(new BarcodeResult(
                new Result("userId=20001&userName=Tom", null, null, BarcodeFormat.QR_CODE), null), null));
        // Uses the overload below, which skips any other started activity until it reaches
        // UploadDataActivity.
        Intent upload = nextStarted(UploadDataActivity.class);
        assertEquals(7, upload.getIntExtra("gardenId", 0));
        assertEquals("20001", upload.getStringExtra("userId"));
        assertEquals("Tom", upload.getStringExtra("userName"));
        // Logging out must start LoginActivity and clear the application's login user while the
        // main screen itself is left open.
        click(main, R.id.unloginText);
        nextStarted(LoginActivity.class);
        assertNull(LiveApplication.getInstance().getLoginUser());
        assertFalse(main.isFinishing());
    }

    /** Job 26: image from the gallery and a recording are uploaded and saved for the customer, then the success screen gets the url. */
    @Test
    public void uploadDataSavesImageVoiceAndRecord() throws Exception {
        login("13800000002");
        String me = (String) server.user("13800000002").get("customId");
        // The intent below carries no gardenName, so the "花园 G" stored here in live_temp is the
        // name the upload must carry; commit writes synchronously, so the activity sees the values
        // as soon as it starts.
        app.getSharedPreferences("live_temp", 0).edit().putString("gardenName", "花园 G").putInt("gardenId", 7).commit();
        // Marks external storage as mounted before the activity starts, so any storage-state check
        // in the image flow sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A four-byte temp file plays the gallery pick; its bytes are compared later with the
        // server's stored copy of the uploaded image.
        File image = File.createTempFile("pano", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        UploadDataActivity a = start(UploadDataActivity.class, new Intent(app, UploadDataActivity.class)
                .putExtra("gardenId", 7).putExtra("userId", "20001").putExtra("userName", "张 Tom"));
        click(a, R.id.selectImageText);
        // selectImageText opens a dialog; its picLayout entry launches the gallery ACTION_PICK
        // request that is checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.picLayout).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        AudioRecordButton record = (AudioRecordButton) a.findViewById(R.id.recordButton);
        // ACTION_DOWN starts recording; the main looper is then advanced 3000 ms, so the button's
        // timer measures a three-second clip, shown after release as 3″.
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // The button's private recording path is read by reflection and bytes 9, 8, 7 are written
        // there, so the uploaded voice has known content to compare with the server's copy.
        Field path = AudioRecordButton.class.getDeclaredField("mFilePath");
        path.setAccessible(true);
        Files.write(new File((String) path.get(record)).toPath(), new byte[]{9, 8, 7});
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("3″", text(a, R.id.voiceTimeText));
        click(a, R.id.submitLayout);
        Intent success = nextStarted(UploadSuccessActivity.class);
        // The server's uploads for customer 20001; the submit above must have produced exactly
        // one.
        List<Map<String, Object>> uploads = server.uploads("20001");
        assertEquals(1, uploads.size());
        Map<String, Object> u = uploads.get(0);
        // gardenId 7 comes from the intent, the garden name from live_temp, the user name from the
        // intent, and fromUserId is the logged-in user's customId.
        assertEquals(Arrays.asList(7, "花园 G", "张 Tom", me), Arrays.asList(u.get("gardenId"), u.get("gardenName"), u.get("userName"), u.get("fromUserId")));
        assertEquals(u.get("url"), success.getStringExtra("url"));
        // server.file returns the bytes stored under a url, so the image and the audio are each
        // compared byte for byte with what was sent.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, server.file((String) u.get("url")));
        assertArrayEquals(new byte[]{9, 8, 7}, server.file((String) u.get("audio")));
        // Restarting the success screen with the very intent it was given checks that its QR code
        // encodes the uploaded url.
        UploadSuccessActivity done = start(UploadSuccessActivity.class, success);
        assertEquals(u.get("url"), qr(done));
    }

    /** Job 27: the journal shows the empty state, then the author's work; the share sheet shares one entry. */
    @Test
    public void uploadRecordListsJournalAndSharesEntry() throws Exception {
        login("13800000003");
        // A freshly logged-in user has no work yet, so the empty-state layout must become visible.
        UploadRecordActivity empty = start(UploadRecordActivity.class, null);
        waitFor(visible(empty, R.id.noDataLayout));
        saveWork((String) server.user("13800000003").get("customId"));
        Thread.sleep(1100);
        final UploadRecordActivity a = start(UploadRecordActivity.class, null);
        waitFor(visible(a, R.id.recordListView));
        // The first adapter row is the work saved by saveWork; its template name is the stage_name
        // "花园" stored there.
        UploadDataModel.Panorama p = (UploadDataModel.Panorama) ((ListView) a.findViewById(R.id.recordListView)).getAdapter().getItem(0);
        assertEquals("花园", p.getTemplateName());
        // shareListener is called directly with the entry's url, title and description, which
        // saveWork set from weixin_title "标题" and weixin_notes "说明".
        a.shareListener(p.getPanoramaUrl(), p.getTitle(), p.getDescribes());
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(R.id.tv_wx).performClick();
        waitForToast("分享成功!");
        // ShareAction keeps each performed share in its static shared list, and the test reads
        // entry 0 to check platform, target url, title and text.
        ShareAction share = ShareAction.shared.get(0);
        assertEquals(SHARE_MEDIA.WEIXIN, share.platform);
        assertEquals(Arrays.asList(p.getPanoramaUrl(), "标题", "说明"), Arrays.asList(share.content.mTargetUrl, share.content.mTitle, share.content.mText));
    }

    /** Job 28: bad phone, unknown user and a user without unionId are refused; a bound user is chosen into ImageStepActivity. */
    @Test
    public void selectUserFindsBoundCustomer() throws Exception {
        // Both numbers get accounts: 13800000005 is bound to WeChat below and 13800000004 stays
        // unbound; 13800000004 is logged in last.
        login("13800000005");
        login("13800000004");
        // Binds unionId u-5 and nickname Tom to 13800000005, so a search for that number finds a
        // bound customer.
        call(new JSONObject().put("mobile", "13800000005").put("unionId", "u-5").put("nickName", "Tom"), "custom/wx/balance/customThirdParty/binding", Login.class);
        SelectUserActivity a = start(SelectUserActivity.class, new Intent(app, SelectUserActivity.class).putExtra("gardenId", 7));
        // Each pair is a typed phone and the toast it must produce: a ten-digit number, a number
        // the server does not know, and a known user with no unionId.
        String[][] cases = {{"1380000000", "不是有效的手机号码"}, {"13700000000", "用户不存在"}, {"13800000004", "请用户先关注服务号“示例助手”"}};
        for (String[] c : cases) {
            ((EditText) a.findViewById(R.id.telephoneEdit)).setText(c[0]);
            click(a, R.id.selectText);
            waitForToast(c[1]);
        }
        ((EditText) a.findViewById(R.id.telephoneEdit)).setText("13800000005");
        click(a, R.id.selectText);
        // A bound user makes the user row visible, showing the nickname from the binding.
        waitFor(visible(a, R.id.userLayout));
        assertEquals("用户昵称：Tom", text(a, R.id.userIdText));
        click(a, R.id.userLayout);
        Intent next = nextStarted(ImageStepActivity.class);
        // Choosing the user starts ImageStepActivity with the unionId u-5, nickname Tom and the
        // garden id 7 given to SelectUserActivity.
        assertEquals(Arrays.asList("u-5", "Tom", 7), Arrays.asList(next.getStringExtra("unionid"), next.getStringExtra("userName"), next.getIntExtra("gardenId", 0)));
    }

    /** Job 29: a work's QR screen shows owner, template name and the QR of its url. */
    @Test
    public void qrDetailShowsWorkAndQr() throws Exception {
        login("13800000006");
        String me = (String) server.user("13800000006").get("customId");
        saveWork(me);
        // With no body and no "Image" in the path, call issues a GET of the author's journal; its
        // first panorama is passed whole to the detail screen as the "panorama" extra.
        UploadDataModel.Panorama p = ((UploadDataModel) call(null, "author/" + me + "/journal", UploadDataModel.class)).getBody().getData().get(0);
        QRcodeDetailActivity a = start(QRcodeDetailActivity.class, new Intent(app, QRcodeDetailActivity.class).putExtra("panorama", p));
        assertEquals("Tom", text(a, R.id.userNameText));
        assertEquals("花园", text(a, R.id.stageNameText));
        assertEquals(p.getPanoramaUrl(), qr(a));
    }

    /** Job 30: the WeChat callback screen opens and closes. */
    @Test
    public void wxEntryOpensAndCloses() {
        // setup runs create, start and resume in order; the activity must already have called
        // finish by the end of those.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    /**
     * Builds a waitFor condition that rereads the view's visibility on every check, so it sees
     * changes made later by asynchronous callbacks.
     */
    private Callable<Boolean> visible(final Activity a, final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    /**
     * Drains started intents until one targets the given activity; intents for other components
     * are discarded, so a caller that needs them must read them first.
     */
    private Intent nextStarted(Class<?> type) throws Exception {
        Intent next;
        do {
            next = nextStarted();
        } while (!new ComponentName(app, type).equals(next.getComponent()));
        return next;
    }

    /**
     * Gets a fresh work id from the server's id endpoint, then POSTs the work to vtour/<id>;
     * author_id puts it in that user's journal, stage_name becomes the template name, and
     * weixin_title and weixin_notes become the share title and description.
     */
    private void saveWork(String authorId) throws Exception {
        String id = ((StringModel) call(null, "id", StringModel.class)).getBody().getData();
        call(new JSONObject().put("author_id", authorId).put("stage_name", "花园").put("weixin_name", "Tom")
                .put("weixin_title", "标题").put("weixin_notes", "说明").put("vtour_title", "页"), "vtour/" + id, StringModel.class);
    }

    private Object call(JSONObject param, String path, Class<?> type) throws Exception {
        // A one-slot array lets the anonymous Request callback hand its result back; it stays null
        // until the response arrives.
        final Object[] r = new Object[1];
        Request request = new Request(type, r);
        String url = Constant.host + path;
        // Any path containing "Image" is sent as a file upload of an empty temp file under the
        // part name image, whatever param holds.
        if (path.contains("Image")) {
            File f = File.createTempFile("img", ".jpg");
            ApiUtility.uploadImageFile(url, app, Collections.singletonMap("image", f.getPath()), "image", request);
        } else if (param != null) {
            ApiUtility.postUploadData(url, app, param, request);
        } else {
            ApiUtility.getUploadData(url, app, 0, request);
        }
        // ApiUtility answers asynchronously, so the test waits until the callback has stored
        // something in the slot.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return r[0] != null;
            }
        });
        // A String in the slot is treated as a failed request, and its text becomes the assertion
        // message.
        assertTrue(String.valueOf(r[0]), !(r[0] instanceof String));
        // UploadModel results are unwrapped to their body data; any other model is returned as
        // received.
        return r[0] instanceof UploadModel ? ((UploadModel) r[0]).getBody().getData() : r[0];
    }
}
