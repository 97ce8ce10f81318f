/*
 * Exercises the making of a work: choosing a template and a city, scanning the customer's QR code,
 * picking a 2:1 panorama from the gallery or from a camera stub, recording a voice and submitting,
 * then sharing from the success screen. Each test starts screens with Robolectric, answers their
 * activity requests by hand through ShadowActivity.receiveResult, and checks the result intents,
 * the toasts and what the test server in AppTestBase stored. image writes real JPEG files of a
 * chosen size, so the ratio check sees true dimensions. record fills the recording button's file
 * with known bytes, and http calls the server directly to create ids and works outside the app.
 */
package com.welbezo.android_live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welbezo.android_live.activity.CitySelectActivity;
import com.welbezo.android_live.activity.HomePageActivity;
import com.welbezo.android_live.activity.ImageStepActivity;
import com.welbezo.android_live.activity.QRcodeStepActivity;
import com.welbezo.android_live.activity.SearchGardenActivity;
import com.welbezo.android_live.activity.UploadSuccessActivity;
import com.welbezo.android_live.activity.VedioStepActivity;
import com.welbezo.android_live.common.CityUtil;
import com.welbezo.android_live.theta360.ImageListActivity;
import com.welbezo.android_live.wight.AudioRecordButton;
import com.welbezo.android_live.zxing.view.CustomScanAct;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import stubserver.ThetaCamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MakeWorkJobsTest extends AppTestBase {
    /**
     * The one account these tests log in as; its customId is expected as author_id on submitted
     * works.
     */
    private static final String MOBILE = "13800001818";

    /** Job 18: a searched template chosen in SearchGardenActivity returns to ProductStepFragment with 100 and is saved. */
    @Test
    public void chosenTemplateReturnsToProductStepAndIsSaved() throws Exception {
        login(MOBILE);
        HomePageActivity home = start(HomePageActivity.class, null);
        // The upload step shows the garden picker, and selectGarden then starts the search screen
        // for a result.
        click(home, R.id.uploadStepLayout);
        click(home, R.id.selectGarden);
        Intent open = nextStarted();
        assertEquals(SearchGardenActivity.class.getName(), open.getComponent().getClassName());
        SearchGardenActivity search = start(SearchGardenActivity.class, open);
        ListView list = search.findViewById(R.id.keysList);
        // The search screen first loads five recommended templates asynchronously.
        waitFor(() -> list.getAdapter().getCount() == 5);
        ((EditText) search.findViewById(R.id.search_key_edt)).setText("西溪");
        click(search, R.id.seach_confirm_tv);
        // The keyword "西溪" narrows the list to one result, and the header switches to the
        // search-results title.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("搜索结果", text(search, R.id.tv_text));
        // Tapping the sole result must finish the search with result code 100.
        list.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        assertEquals(100, shadowOf(search).getResultCode());
        // The search screen's own result intent is handed back to the home screen with that code,
        // as Android would deliver it.
        shadowOf(home).receiveResult(open, 100, shadowOf(search).getResultIntent());
        assertEquals("已选择：西溪湿地售楼处", text(home, R.id.gardenName));
        // The choice is persisted in live_temp: name, gardenId 102, loupan_id 12, and the share
        // title template with its {1} placeholder kept unreplaced.
        Map<String, ?> saved = home.getSharedPreferences("live_temp", 0).getAll();
        assertEquals("西溪湿地售楼处", saved.get("gardenName"));
        assertEquals(102, saved.get("gardenId"));
        assertEquals(12, saved.get("loupan_id"));
        assertEquals("{1}邀您逛西溪售楼处", saved.get("weixinTitle"));
    }

    /** Job 19: CitySelectActivity (grouped list and CityHeadView's hot cities) returns the tapped city with 200. */
    @Test
    public void chosenCityReturnsWithResult200() throws Exception {
        login(MOBILE);
        SearchGardenActivity search = start(SearchGardenActivity.class, null);
        ((EditText) search.findViewById(R.id.search_key_edt)).setText("花园");
        // The city label in the title opens CitySelectActivity for a result.
        click(search, R.id.title_right_label);
        Intent open = nextStarted();
        assertEquals(CitySelectActivity.class.getName(), open.getComponent().getClassName());
        CitySelectActivity city = start(CitySelectActivity.class, open);
        ListAdapter rows = cities(city);
        // Sixteen city rows, counted without the header view that holds the hot cities.
        assertEquals(16, rows.getCount());
        // Row 5 is built fresh with no convertView or parent and must carry the group letter H;
        // tapping its name returns 杭州 with id 5 and code 200.
        View row = rows.getView(5, null, null);
        assertEquals("H", ((TextView) row.findViewById(R.id.city_group)).getText().toString());
        row.findViewById(R.id.city_name).performClick();
        assertEquals(200, shadowOf(city).getResultCode());
        Intent result = shadowOf(city).getResultIntent();
        assertEquals("杭州", result.getStringExtra("cityName"));
        assertEquals(5, result.getIntExtra("cityId", 0));
        // Feeding the city back sets the title label to it and clears the keyword typed earlier.
        shadowOf(search).receiveResult(open, 200, result);
        assertEquals("杭州", text(search, R.id.title_right_label));
        assertEquals("", text(search, R.id.search_key_edt));

        // A second instance checks the hot-city header: it holds four entries, and the first one's
        // second_item returns 上海 with id 2.
        CitySelectActivity head = start(CitySelectActivity.class, open);
        cities(head);
        LinearLayout hot = head.findViewById(R.id.hot_city_container);
        assertEquals(4, hot.getChildCount());
        hot.getChildAt(0).findViewById(R.id.second_item).performClick();
        assertEquals(200, shadowOf(head).getResultCode());
        assertEquals("上海", shadowOf(head).getResultIntent().getStringExtra("cityName"));
        assertEquals(2, shadowOf(head).getResultIntent().getIntExtra("cityId", 0));

        // Waits until CityUtil can look up cities before using the locate view, which then returns
        // 昆明市 with id 273.
        waitFor(() -> CityUtil.getInstance(head).findCity("杭州") != null);
        CitySelectActivity current = start(CitySelectActivity.class, open);
        current.findViewById(R.id.locate_city).performClick();
        assertEquals("昆明市", shadowOf(current).getResultIntent().getStringExtra("cityName"));
        assertEquals(273, shadowOf(current).getResultIntent().getIntExtra("cityId", 0));
    }

    /** Job 20: a scanned "unionid=…&userName=…" opens ImageStepActivity with both values. */
    @Test
    public void scannedCustomerOpensImageStep() throws Exception {
        // No login is needed here; the screen only starts other activities from the scan result.
        QRcodeStepActivity qr = start(QRcodeStepActivity.class, null);
        click(qr, R.id.selectGarden);
        assertEquals(SearchGardenActivity.class.getName(), nextStarted().getComponent().getClassName());
        Intent scan = scan(qr);
        // The scanned text carries the pairs unionid=u1 and userName=Tom, which become the
        // ImageStepActivity extras, and the scanner screen finishes.
        shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, scanned("unionid=u1&userName=Tom"));
        Intent next = nextStarted();
        assertEquals(ImageStepActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u1", next.getStringExtra("unionid"));
        assertEquals("Tom", next.getStringExtra("userName"));
        assertTrue(qr.isFinishing());
        // the unionid pair alone gives an empty name
        QRcodeStepActivity one = start(QRcodeStepActivity.class, null);
        shadowOf(one).receiveResult(scan(one), Activity.RESULT_OK, scanned("unionid=u2"));
        next = nextStarted();
        assertEquals("u2", next.getStringExtra("unionid"));
        assertEquals("", next.getStringExtra("userName"));
    }

    /** Rule (job 20): other scanned text reopens the scanner; a cancelled scan does nothing. */
    @Test
    public void otherScanTextRescansAndCancelDoesNothing() throws Exception {
        QRcodeStepActivity qr = start(QRcodeStepActivity.class, null);
        Intent scan = scan(qr);
        // Text without the expected pairs, such as a web address, restarts CustomScanAct and keeps
        // this screen open.
        shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, scanned("http://example.com/?id=1"));
        assertEquals(CustomScanAct.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(qr.isFinishing());
        // A cancelled scan with no data must start nothing and leave the screen open.
        shadowOf(qr).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(qr.isFinishing());
    }

    /** Job 21: a 2:1 panorama picked from the gallery is shown and enables 下一步 → VedioStepActivity. */
    @Test
    public void galleryPanoramaIsShownAndEnablesNextStep() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 400 by 200 pixels, a 2:1 ratio, which the step accepts as a panorama.
        File pano = image(cacheDir(), "pano.jpg", 400, 200);
        ImageStepActivity step = imageStep();
        Intent pick = chooseImageSource(step, R.id.picLayout);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(step).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pano)));
        // The picked image is handled asynchronously; scanText becomes enabled only after the
        // panorama is accepted.
        waitFor(() -> step.findViewById(R.id.scanText).isEnabled());
        Bitmap shown = ((BitmapDrawable) ((ImageView) step.findViewById(R.id.image)).getDrawable()).getBitmap();
        // Integer division of the shown bitmap's width by its height must give 2, for example 400
        // / 200.
        assertEquals(2, shown.getWidth() / shown.getHeight());
        click(step, R.id.scanText);
        Intent next = nextStarted();
        assertEquals(VedioStepActivity.class.getName(), next.getComponent().getClassName());
        // The next step receives the panorama path together with the customer's unionid and name
        // given to ImageStepActivity.
        assertEquals(pano.getAbsolutePath(), next.getStringExtra("selectImagePath"));
        assertEquals("u1", next.getStringExtra("unionid"));
        assertEquals("Tom", next.getStringExtra("userName"));
    }

    /** Rule (job 21): other ratios get the toast and keep 下一步 disabled; "dismiss" from the camera changes nothing. */
    @Test
    public void otherRatioIsRejectedAndDismissChangesNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File square = image(cacheDir(), "square.jpg", 300, 300);
        ImageStepActivity step = imageStep();
        Intent camera = chooseImageSource(step, R.id.photoLayout);
        // RESULT_CANCELED with imagePath "dismiss" is what the camera list sends on back; it must
        // produce no toast and no change.
        shadowOf(step).receiveResult(camera, Activity.RESULT_CANCELED, new Intent().putExtra("imagePath", "dismiss"));
        // Idling one second lets any delayed toast appear before the test checks that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(lastToast());
        Intent pick = chooseImageSource(step, R.id.picLayout);
        shadowOf(step).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(square)));
        // A 300 by 300 square is refused with a toast, and scanText stays disabled.
        waitForToast("请选择标准的全景图片");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(step.findViewById(R.id.scanText).isEnabled());
        // after a panorama, a 2.8:1 image is refused and the panorama stays chosen
        File pano = image(cacheDir(), "pano.jpg", 400, 200), wide = image(cacheDir(), "wide.jpg", 560, 200);
        shadowOf(step).receiveResult(chooseImageSource(step, R.id.picLayout), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pano)));
        waitFor(() -> step.findViewById(R.id.scanText).isEnabled());
        // Clears earlier toasts so the next expected toast can only come from the wide image.
        ShadowToast.reset();
        shadowOf(step).receiveResult(chooseImageSource(step, R.id.picLayout), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wide)));
        waitForToast("请选择标准的全景图片");
        click(step, R.id.scanText);
        // The refused wide image must not replace the panorama chosen before it.
        assertEquals(pano.getAbsolutePath(), nextStarted().getStringExtra("selectImagePath"));
    }

    /** Job 22: ImageListActivity lists the THETA camera's photos, downloads the chosen one as "imagePath"; back gives "dismiss". */
    @Test
    public void thetaPhotoIsDownloadedAndReturned() throws Exception {
        // The camera stub serves the photos in this folder, so one 2:1 JPEG is placed there.
        File folder = new File(cacheDir(), "theta-camera");
        folder.mkdirs();
        File photo = image(folder, "R0010001.JPG", 400, 200);
        // The camera stub runs until the finally block stops it, even when an assertion fails.
        ThetaCamera camera = ThetaCamera.start(folder);
        try {
            // ImageListActivity reads the camera address from this static field, so it is set
            // before the screen starts.
            ImageListActivity.cameraIpAddress = camera.address();
            ImageStepActivity step = imageStep();
            Intent open = chooseImageSource(step, R.id.photoLayout);
            assertEquals(ImageListActivity.class.getName(), open.getComponent().getClassName());
            ImageListActivity list = start(ImageListActivity.class, open);
            ListView photos = list.findViewById(R.id.imageList);
            waitFor(() -> photos.getAdapter() != null);
            assertEquals(1, photos.getAdapter().getCount());
            assertEquals("R0010001.JPG", photos.getAdapter().getItem(0));
            photos.performItemClick(null, 0, 0);
            // The download is asynchronous, so the test waits until the list screen finishes
            // before reading its result.
            waitFor(list::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
            Intent result = shadowOf(list).getResultIntent();
            File got = new File(result.getStringExtra("imagePath"));
            // The downloaded file at imagePath must match the camera's photo byte for byte.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(got.toPath()));
            shadowOf(step).receiveResult(open, Activity.RESULT_OK, result);
            waitFor(() -> step.findViewById(R.id.scanText).isEnabled());

            // A second list screen checks the back path: the title back finishes it with imagePath
            // "dismiss".
            ImageListActivity back = start(ImageListActivity.class, open);
            ListView again = back.findViewById(R.id.imageList);
            waitFor(() -> again.getAdapter() != null);
            click(back, R.id.layout_left);
            assertTrue(back.isFinishing());
            assertEquals("dismiss", shadowOf(back).getResultIntent().getStringExtra("imagePath"));
        } finally {
            camera.stop();
        }
    }

    /** Job 23: record, edit titles, publish, submit → id, image, voice, save on the server → UploadSuccessActivity. */
    @Test
    public void submitSavesWorkAndOpensUploadSuccess() throws Exception {
        login(MOBILE);
        // Stores the chosen template in live_temp; each {1} in the titles and notes is later
        // replaced by the customer's name.
        RuntimeEnvironment.getApplication().getSharedPreferences("live_temp", 0).edit()
                .putString("gardenName", "西溪湿地售楼处").putInt("gardenId", 102)
                .putString("stageTitle", "{1}的西溪售楼处全景").putString("weixinTitle", "{1}邀您逛西溪售楼处")
                .putString("weixinNotes", "{1}带您走进西溪售楼处。").commit();
        File pano = image(cacheDir(), "pano.jpg", 400, 200);
        VedioStepActivity step = start(VedioStepActivity.class, new Intent().putExtra("unionid", "u1")
                .putExtra("userName", "Tom").putExtra("selectImagePath", pano.getAbsolutePath()));
        // The title is filled from stageTitle with {1} replaced by Tom.
        assertEquals("Tom的西溪售楼处全景", text(step, R.id.titleEdit));
        // Submitting stays disabled until a voice has been recorded.
        assertFalse(step.findViewById(R.id.submitLayout).isEnabled());
        byte[] voice = record(step);
        assertEquals("点击播放试听", text(step, R.id.voiceStatueText));
        ((EditText) step.findViewById(R.id.titleEdit)).setText("Tom家的客厅");
        ((EditText) step.findViewById(R.id.shareTitleEdit)).setText("");
        // Toggling the share layout publishes the work, which the server records as published
        // "true".
        click(step, R.id.isShareLayout);
        click(step, R.id.submitLayout);
        Intent done = nextStarted();
        assertEquals(UploadSuccessActivity.class.getName(), done.getComponent().getClassName());
        String id = done.getStringExtra("vtourId");
        // The success url is the server base url plus page?id= and the new work id.
        assertEquals(server.baseUrl() + "page?id=" + id, done.getStringExtra("url"));
        Map<String, Object> work = server.work(id);
        assertEquals(server.user(MOBILE).get("customId"), work.get("author_id"));
        assertEquals("Tom家的客厅", work.get("vtour_title"));
        assertEquals("Tom邀您逛西溪售楼处", work.get("weixin_title"));
        assertEquals("Tom带您走进西溪售楼处。", work.get("weixin_notes"));
        // The garden id 102 from live_temp is sent as the string stage_id.
        assertEquals("102", work.get("stage_id"));
        assertEquals("u1", work.get("weixin_uid"));
        assertEquals("true", work.get("published"));
        assertArrayEquals(Files.readAllBytes(pano.toPath()), server.file((String) work.get("image")));
        assertArrayEquals(voice, server.file((String) work.get("audio")));
    }

    /** Rule (job 23): copy mode uploads the voice to the given work then saves; normal mode's skip saves image only. */
    @Test
    public void copyModeUploadsVoiceOnlyAndSkipSavesImageOnly() throws Exception {
        login(MOBILE);
        // Creates a work id directly on the server; copy mode then fills that existing work
        // instead of creating one.
        String copyId = new JSONObject(http("GET", "id", null)).getJSONObject("body").getString("data");
        // Copy mode gets its templates, garden and existing vtourId from the intent, with no image
        // path and no live_temp values.
        VedioStepActivity copy = start(VedioStepActivity.class, new Intent().putExtra("isCopyFlag", 1)
                .putExtra("vtourId", copyId).putExtra("userName", "Ann").putExtra("unionid", "u2")
                .putExtra("stageTitle", "{1}的望京中心实景").putExtra("weixinTitle", "{1}邀您看望京中心")
                .putExtra("weixinNotes", "由{1}拍摄").putExtra("gardenName", "望京中心实景").putExtra("gardenId", 103));
        byte[] voice = record(copy);
        click(copy, R.id.submitLayout);
        assertEquals(copyId, nextStarted().getStringExtra("vtourId"));
        Map<String, Object> work = server.work(copyId);
        // The title comes from the stageTitle template with {1} replaced by Ann.
        assertEquals("Ann的望京中心实景", work.get("vtour_title"));
        assertEquals("103", work.get("stage_id"));
        // The share layout was not toggled, so the copied work stays unpublished.
        assertEquals("false", work.get("published"));
        assertArrayEquals(voice, server.file((String) work.get("audio")));
        // Copy mode uploads only the voice; no image is stored on the work.
        assertNull(work.get("image"));

        File pano = image(cacheDir(), "pano.jpg", 400, 200);
        VedioStepActivity skip = start(VedioStepActivity.class, new Intent().putExtra("unionid", "u1")
                .putExtra("userName", "Tom").putExtra("selectImagePath", pano.getAbsolutePath()));
        // pastText skips the voice; confirming its dialog saves the work with the image only.
        click(skip, R.id.pastText);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        String id = nextStarted().getStringExtra("vtourId");
        work = server.work(id);
        assertEquals(true, work.get("saved"));
        assertArrayEquals(Files.readAllBytes(pano.toPath()), server.file((String) work.get("image")));
        assertNull(work.get("audio"));
    }

    /** Job 24: UploadSuccessActivity shows the url's QR, shares to WeChat and Moments (traced), 完成 → HomePageActivity. */
    @Test
    public void uploadSuccessShowsQrSharesAndFinishes() throws Exception {
        login(MOBILE);
        // Creates an id and a work directly; POST vtour/<id> answers with the work's url in
        // body.data.
        String id = new JSONObject(http("GET", "id", null)).getJSONObject("body").getString("data");
        String url = new JSONObject(http("POST", "vtour/" + id, "{\"vtour_title\":\"t\"}")).getJSONObject("body").getString("data");
        UploadSuccessActivity done = start(UploadSuccessActivity.class, new Intent().putExtra("url", url)
                .putExtra("vtourId", id).putExtra("shareTitle", "标题").putExtra("shareDesc", "说明"));
        assertEquals(url, qr(done));
        click(done, R.id.shareButton);
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(R.id.tv_wx).performClick();
        sheet.getContentView().findViewById(R.id.tv_pyq).performClick();
        // Each of the two shares reports a trace for this work, and the test waits until both have
        // reached the server.
        waitFor(() -> server.traces(id).size() == 2);
        // The traced url is the work url with "&u1=" appended, as no value is set for u1.
        assertEquals(url + "&u1=", server.traces(id).get(0).get("url"));
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.shared.get(0).platform);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.shared.get(1).platform);
        // The Moments share carries the url and the share title passed in the intent.
        assertEquals(url, ShareAction.shared.get(1).content.mTargetUrl);
        assertEquals("标题", ShareAction.shared.get(1).content.mTitle);
        // The title's right label finishes the flow and starts HomePageActivity.
        click(done, R.id.title_right_label);
        assertEquals(HomePageActivity.class.getName(), startedClass());
    }

    /** Rule (job 18): an empty keyword only toasts; a keyword without matches toasts "no results". */
    @Test
    public void emptyKeywordAndNoMatchToast() throws Exception {
        login(MOBILE);
        SearchGardenActivity search = start(SearchGardenActivity.class, null);
        ListView list = search.findViewById(R.id.keysList);
        waitFor(() -> list.getAdapter().getCount() == 5);
        // An empty keyword only shows a toast: the header keeps the recommended title and the list
        // keeps its five rows.
        click(search, R.id.seach_confirm_tv);
        assertEquals("请输入搜索关键字", lastToast());
        assertEquals("推荐模版", text(search, R.id.tv_text));
        assertEquals(5, list.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.search_key_edt)).setText("没有这个");
        click(search, R.id.seach_confirm_tv);
        waitForToast("暂无搜索结果，请重新输入关键字");
        // A keyword with no matches shows the no-results toast and empties the list.
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * The app's cache directory, where test images and the camera folder are written.
     */
    private static File cacheDir() {
        return RuntimeEnvironment.getApplication().getCacheDir();
    }

    /**
     * Writes a blank ARGB bitmap of the given size as a quality-80 JPEG, so any decoder reads back
     * exactly width by height; for example 400 by 200 passes the 2:1 check.
     */
    private static File image(File dir, String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        OutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        return file;
    }

    /**
     * ImageStepActivity started with customer u1 named Tom, the values the next-step extras are
     * checked against.
     */
    private ImageStepActivity imageStep() {
        return start(ImageStepActivity.class, new Intent().putExtra("unionid", "u1").putExtra("userName", "Tom"));
    }

    /**
     * Opens the image-source dialog and clicks the given source, picLayout for the gallery or
     * photoLayout for the camera list, then returns the intent that choice started.
     */
    private Intent chooseImageSource(ImageStepActivity step, int source) throws Exception {
        click(step, R.id.selectImgButton);
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        return nextStarted();
    }

    /**
     * Clicks scanText and checks that it starts the custom scanner; the returned intent is later
     * used to deliver the scan result.
     */
    private Intent scan(QRcodeStepActivity qr) throws Exception {
        click(qr, R.id.scanText);
        Intent scan = nextStarted();
        assertEquals(CustomScanAct.class.getName(), scan.getComponent().getClassName());
        return scan;
    }

    /**
     * Builds the result intent ZXing's CaptureManager returns for a QR code whose text is the
     * given string.
     */
    private static Intent scanned(String text) {
        return CaptureManager.resultIntent(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null), null);
    }

    /**
     * Waits until both the city list and its hot-city header are filled; the list has a header
     * view, so its adapter is a HeaderViewListAdapter and is unwrapped to count city rows only.
     */
    private ListAdapter cities(CitySelectActivity city) throws Exception {
        ListView list = city.findViewById(R.id.city_list);
        waitFor(() -> list.getAdapter() != null
                && ((LinearLayout) city.findViewById(R.id.hot_city_container)).getChildCount() > 0);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Presses the button at time 0, runs the looper for 1 s, writes "voice " plus the recording
     * path into the recording file, runs 2 s more, releases at event time 3000 and idles once
     * more; the returned bytes are compared with the server's stored audio.
     */
    private static byte[] record(VedioStepActivity step) throws Exception {
        AudioRecordButton button = step.findViewById(R.id.recordButton);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Field path = AudioRecordButton.class.getDeclaredField("mFilePath");
        path.setAccessible(true);
        // Including the path makes the voice bytes differ for each recording file, so one test's
        // audio cannot be mistaken for another's.
        byte[] voice = ("voice " + path.get(button)).getBytes("UTF-8");
        Files.write(new File((String) path.get(button)).toPath(), voice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs tasks posted by the release, so the recording state is settled before the caller
        // checks or submits.
        shadowOf(Looper.getMainLooper()).idle();
        return voice;
    }

    /**
     * Sends a request straight to the test server; a JSON body is written only when one is given,
     * and the whole response is read as UTF-8 text.
     */
    private String http(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        // HttpURLConnection throws here on an HTTP error status, so a failed request fails the
        // test instead of returning an error body.
        InputStream in = c.getInputStream();
        String body = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return body;
    }
}
