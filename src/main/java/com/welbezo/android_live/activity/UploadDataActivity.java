/*
 * Collects one image and one voice recording from the user, uploads them in turn, and then posts a
 * JSON record that ties them together before opening UploadSuccessActivity. The image comes either
 * from the system gallery or from ImageListActivity, which opens only when the connected Wi-Fi
 * SSID matches a fixed literal. Both results arrive in onActivityResult and end up in
 * selectedContentPath. Finishing a recording enables submit. Submit runs uploadImage, whose
 * success calls uploadVoice, whose success calls postData, and each step passes the image upload
 * response along. A single MediaPlayer created in initPreviewWindow plays the recording inside a
 * popup, is reset after each playback, is stopped on pause while playing, and is released in
 * onDestroy.
 */
package com.welbezo.android_live.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbezo.android_live.R;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.BooleanModel;
import com.welbezo.android_live.api.model.StringModel;
import com.welbezo.android_live.api.model.UploadModel;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.common.DensityUtil;
import com.welbezo.android_live.common.FileUtil;
import com.welbezo.android_live.common.WifiAutoConnectManager;
import com.welbezo.android_live.theta360.ImageListActivity;
import com.welbezo.android_live.wight.AudioRecordButton;
import com.welbezo.android_live.wight.BottomView;
import com.welbezo.android_live.wight.CustomerPopupWindow;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered as the click listener for the play button, the image-select text, the submit layout
 * and the reset layout, and onClick dispatches on view id.
 */
public class UploadDataActivity extends BaseActivity implements View.OnClickListener {


    private static final int SCANNIN_GREQUEST_CODE = 1;
    private static final int QUALITY = 100;
    private ImageView submitButton;
    /**
     * Holds the URL-encoded garden name read from the live_temp preferences in initView, ready to
     * go into the image upload query string.
     */
    private String gardenName;
    private int gardenId;
    private TextView scanView;
    private LinearLayout submitLayout;
    private LinearLayout initRecordLayout;
    private LinearLayout selectLayout;
    private AudioRecordButton recordButton;
    /**
     * Set by onFinished and read by previewVoice and uploadVoice. It is not cleared on reset, but
     * submit stays disabled after a reset until a new recording finishes.
     */
    private String voiceFilePath;
    private ImageView initRecord;
    private ImageView playImageBtn;
    private int voiceSecond;
    private TextView voiceTimeText;
    /**
     * Taken from the launching intent and replaced by its URL-encoded form in initView, so
     * initView must run only once or the name would be encoded twice.
     */
    private String userName;

    private int screenHeight;
    private int screenWidth;
    private TextView selectImageText;
    private String userId;
    /**
     * Local path of the image to upload, filled by onActivityResult from either source. A null or
     * empty value blocks submit.
     */
    private String selectedContentPath;

    /**
     * Request codes that onActivityResult switches on. Code 1 is used by both the image list
     * screen and the system camera intent.
     */
    public static final int TAKE_IMAGE_FOR_CAMERA = 1;
    private static final int TAKE_IMAGE_FOR_GALLERY = 0;
    private String fileName;

    private View ImageWindow_view;
    private CustomerPopupWindow customerPopupWindow;
    private LinearLayout layout;
    private ImageView iv_image;
    /**
     * One player for the activity's whole life: it is set up in initPreviewWindow, reset after
     * each playback and released in onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Frame animation shown during playback. previewVoice assigns it, and that must happen before
     * onPreparedListener or onPause touch it.
     */
    private AnimationDrawable animationDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_data);
        // A missing gardenId defaults to 0, and userId and userName are null when the extras are
        // absent.
        gardenId = getIntent().getIntExtra("gardenId", 0);
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        initView();
        // Creates the popup and the MediaPlayer. onPause and onDestroy use the player without a
        // null check, so this call must stay in onCreate.
        initPreviewWindow();


    }


    private void initView() {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("live_temp", Context.MODE_PRIVATE);

        // Both names are encoded once here so uploadImage can append them straight to the query
        // string. UTF-8 is always supported by Java, so the catch is not expected to run.
        try {
            gardenName = URLEncoder.encode(settings.getString("gardenName",null), "utf-8");
            userName =URLEncoder.encode(userName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        DisplayMetrics  metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels;
        screenWidth = metric.widthPixels;
        setBackButton(null);
        setTitleText("上传素材");
        scanView = (TextView) findViewById(R.id.scanView);
        submitButton = (ImageView) findViewById(R.id.submitButton);
        recordButton = (AudioRecordButton) findViewById(R.id.recordButton);
        initRecord = (ImageView) findViewById(R.id.initRecord);
        playImageBtn = (ImageView) findViewById(R.id.playImageBtn);
        playImageBtn.setOnClickListener(this);
        recordButton.setAudioFinishRecorderListener(onAudioFinishRecorderlistener);
        recordButton.setButtonLongClickListener(onLongClickListener);
        submitLayout = (LinearLayout) findViewById(R.id.submitLayout);
        initRecordLayout = (LinearLayout) findViewById(R.id.initRecordLayout);
        voiceTimeText = (TextView) findViewById(R.id.voiceTimeText);
        selectImageText = (TextView) findViewById(R.id.selectImageText);
        selectLayout = (LinearLayout) findViewById(R.id.selectLayout);
        selectImageText.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        initRecordLayout.setOnClickListener(this);
        // Submit and reset stay disabled until onFinished reports a completed recording.
        submitLayout.setEnabled(false);
        initRecordLayout.setEnabled(false);
        // Returning false leaves the touch unconsumed, so the button still gets its own touch
        // handling.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

    }

    /**
     * Switches the panel from recording to playback: the record button hides, the play button and
     * duration appear, and submit and reset become enabled with their active icons.
     */
    AudioRecordButton.AudioFinishRecorderListener onAudioFinishRecorderlistener = new AudioRecordButton.AudioFinishRecorderListener() {
        @Override
        public void onFinished(float seconds, String filePath) {
            voiceFilePath = filePath;
            playImageBtn.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);
            // The cast drops any fraction before one is added, so a time of 2.7 is shown as 3″.
            voiceSecond = (int) recordButton.mTime + 1;
            initRecord.setImageResource(R.mipmap.icon_reset_s);
            initRecordLayout.setEnabled(true);
            submitButton.setImageResource(R.mipmap.icon_submit_s);
            submitLayout.setEnabled(true);
            voiceTimeText.setText(voiceSecond + "″");
            voiceTimeText.setVisibility(View.VISIBLE);

        }

    };
    /**
     * Prepares the recorder when the button is long-pressed. A failure is only logged under the
     * atlas tag.
     */
    AudioRecordButton.ButtonLongClickListener onLongClickListener = new AudioRecordButton.ButtonLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            try {
                recordButton.prepareAudio();
            } catch (Exception e) {
                Log.d("atlas", e.getMessage());
            }
            return false;
        }
    };

    /**
     * Sizes the popup layout to a 120 dp square, shows the talking animation and starts
     * asynchronous preparation. Playback and animation begin only in onPreparedListener.
     * setDataSource is valid only while the player is idle, which holds on first use and after
     * each reset in onCompletion, onDismiss or onPause.
     */
    private void previewVoice(String voiceFilePath) {
        LinearLayout.LayoutParams lp_layout = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 120), DensityUtil.dip2px(this, 120));
        layout.setLayoutParams(lp_layout);
        LinearLayout.LayoutParams lp_image = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iv_image.setLayoutParams(lp_image);
        iv_image.setBackgroundResource(R.drawable.dialog_loading_bg);
        iv_image.setImageResource(R.drawable.talk_left_animation);
        // Read after setImageResource so it is the animation just loaded. onPreparedListener
        // starts it once the audio is ready.
        animationDrawable = (AnimationDrawable) iv_image.getDrawable();
        try {
            mMediaPlayer.setDataSource(voiceFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.prepareAsync();
        customerPopupWindow.showPopupWindow(scanView, Gravity.CENTER);

    }

    MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
            animationDrawable.start();
        }
    };
    /**
     * Resets the player to idle so the next preview can set a new source, rewinds the animation to
     * its first frame, and closes the popup.
     */
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.reset();
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
            customerPopupWindow.closePopupWindow();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectImageText:
                selectImage();
                break;
            case R.id.submitLayout:
                // Only the image is checked here. A recording is already present, because
                // submitLayout is enabled only after onFinished.
                if (selectedContentPath == null || selectedContentPath.equals("")) {
                    showToast("请选择要上传的图片");
                    return;
                }

                uploadImage();
                break;
            case R.id.playImageBtn:
                // The stop icon stays until the popup's dismiss listener puts the play icon back.
                playImageBtn.setImageResource(R.mipmap.icon_voice_stop);
                previewVoice(voiceFilePath);
                break;
            case R.id.initRecordLayout:
                // Returns the panel to its pre-recording state and disables submit and reset, so a
                // new recording is needed before upload.
                recordButton.setBackgroundResource(R.mipmap.icon_voice_begin);
                initRecord.setImageResource(R.mipmap.icon_reset_n);
                submitButton.setImageResource(R.mipmap.icon_submit_n);
                submitLayout.setEnabled(false);
                initRecordLayout.setEnabled(false);
                voiceTimeText.setVisibility(View.INVISIBLE);
                playImageBtn.setVisibility(View.GONE);
                recordButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a bottom sheet with three choices: pick from the gallery, pick from the image list
     * over Wi-Fi, or cancel. The sheet is dismissed before either picker starts.
     */
    private void selectImage() {
        final BottomView bottomView = new BottomView(this, R.style.BottomViewTheme_Defalut, R.layout.popup_select_image);
        bottomView.setAnimation(R.style.BottomToTopAnim);
        bottomView.showBottomView(true);
        RelativeLayout picLayout = (RelativeLayout) bottomView.getView().findViewById(R.id.picLayout);
        RelativeLayout photoLayout = (RelativeLayout) bottomView.getView().findViewById(R.id.photoLayout);
        final Button cancelButton = (Button) bottomView.getView().findViewById(R.id.cancelButton);
        picLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomView.dismissBottomView();
                getPicFromLocal();
            }
        });
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image list is reachable only over Wi-Fi. Otherwise a toast is shown and the
                // system Wi-Fi settings open so the user can join the expected network.
                if (!WifiAutoConnectManager.isWiFiActive(UploadDataActivity.this)) {
                    showToast("请匹配理光相机wifi");
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);

                } else {
                    String ssid = WifiAutoConnectManager.getWifiSSID(UploadDataActivity.this);
                    // Characters 1 to 5 of the SSID must equal the literal. For a value made of a
                    // quote character followed by that literal, substring(1, 6) returns exactly
                    // the literal. The length check keeps substring from throwing on shorter
                    // names.
                    if (ssid.length() >= 6 && ssid.substring(1, 6).equals("THETA")) {
                        bottomView.dismissBottomView();
                        Intent intent = new Intent(UploadDataActivity.this, ImageListActivity.class);
                        // The result comes back to onActivityResult under TAKE_IMAGE_FOR_CAMERA,
                        // with the path in the imagePath extra.
                        startActivityForResult(intent, TAKE_IMAGE_FOR_CAMERA);
                    } else {
                        showToast("请匹配理光相机wifi");
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomView.dismissBottomView();
            }
        });


    }

    /**
     * Asks the system camera to write its image to a file named by a 14-digit yyyyMMddHHmmss stamp
     * plus .jpg. The file sits in a camera folder under FileUtil.appStorageBootPath, which is
     * created first if missing.
     */
    private void getPicFromCamera() {
        if (FileUtil.isExistSDCard()) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            Date date = new Date(System.currentTimeMillis());
            fileName = formatter.format(date) + ".jpg";
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    //启动照相机
            File directory = new File(FileUtil.appStorageBootPath + "camera");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // EXTRA_OUTPUT makes the camera write to this file, and its name is kept in fileName.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(directory, fileName)));
            startActivityForResult(cameraIntent, TAKE_IMAGE_FOR_CAMERA);
        } else {
            showToast("您的SD卡不存在");
        }
    }

    // 从本地相册中读取图片
    private void getPicFromLocal() {
        if (FileUtil.isExistSDCard()) {
            // ACTION_PICK on the external images URI returns the chosen item's Uri as the result
            // data.
            Intent intent_pic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent_pic, TAKE_IMAGE_FOR_GALLERY);
        } else {
            showToast("您的SD卡不存在");
        }
    }

    @Override//获取返回的图片
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_IMAGE_FOR_GALLERY:
                if (data != null && data.getData() != null) {
                    Uri selectedImage = data.getData(); //获取系统返回的照片的Uri
                    if (selectedImage.toString().startsWith("content")) {
                        selectedContentPath = FileUtil.getPath(UploadDataActivity.this,selectedImage);
                    } else {
                        selectedContentPath = selectedImage.toString().substring(selectedImage.toString().indexOf(":") + 3);
                    }
                    selectLayout.setVisibility(View.VISIBLE);
                    selectImageText.setText("重新选择");

                }

                break;
            case TAKE_IMAGE_FOR_CAMERA://获取相机返回的文件
                // A screen that returns no data gives a null path here, and the current selection
                // then stays unchanged.
                String path = data != null ? data.getStringExtra("imagePath") : null;
                // "dismiss" is the value that means no image was taken.
                // Wi-Fi is turned off only when a real image path comes back, and the previous
                // selection is kept otherwise.
                if(path != null && !path.equals("dismiss")){
                    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    WifiAutoConnectManager wifiAutoConnectManager = new WifiAutoConnectManager(wifiManager);
                    wifiAutoConnectManager.closeWifi();
                    selectedContentPath = path;
                    selectLayout.setVisibility(View.VISIBLE);
                    selectImageText.setText("重新选择");

                }
                break;

        }
    }

    /**
     * Builds the shared popup once. A tap on its view or the back key closes it, and every
     * dismissal resets the player and restores the play icon.
     */
    private void initPreviewWindow() {
        ImageWindow_view = getLayoutInflater().inflate(R.layout.dialog_showimage, null);
        layout = (LinearLayout) ImageWindow_view.findViewById(R.id.bootLayout);
        layout.setGravity(Gravity.CENTER);
        iv_image = (ImageView) ImageWindow_view.findViewById(R.id.iv_image);

        // The image view is capped to DensityUtil's width and height. previewVoice later replaces
        // its params with wrap_content.
        ViewGroup.LayoutParams lp = iv_image.getLayoutParams();
        lp.width = DensityUtil.width(UploadDataActivity.this);
        lp.height = DensityUtil.height(UploadDataActivity.this);

        iv_image.setMaxWidth(lp.width);
        iv_image.setMaxHeight(lp.height);

        ImageWindow_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerPopupWindow.closePopupWindow();
            }
        });
        ImageWindow_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    customerPopupWindow.closePopupWindow();
                    return true;
                }
                return false;
            }
        });
        customerPopupWindow = new CustomerPopupWindow(this, ImageWindow_view, 0, true);
        customerPopupWindow.setAnimationStyle(R.style.AnimationFade);
        // Focusable, so the popup receives the back key that the key listener above handles.
        customerPopupWindow.setFocusable(true);
        customerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        customerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMediaPlayer.reset();
                customerPopupWindow.closePopupWindow();
                playImageBtn.setImageResource(R.mipmap.icon_bofang);
            }

        });
        // Listeners are attached only here, so previewVoice just sets the source and prepares.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(onPreparedListener);
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
    }

    /**
     * Stops only a playback that is running. The animation was assigned by the previewVoice call
     * that started it, so it is set whenever this branch runs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player. It must not be used after this point.
        mMediaPlayer.release();
    }


    /**
     * First of three chained requests. The image goes up under the image field, with the garden
     * id, encoded garden name and encoded user name in the query. The parsed UploadModel is then
     * handed to uploadVoice. A timeout only hides the progress without a message, while an error
     * shows the server's text.
     */
    private void uploadImage() {
        showProgress("正在上传图片...");
        Map<String, String> fileMap = new HashMap<String, String>();
        fileMap.put("image", selectedContentPath);
        String url = Constant.host + "garden/custom/uploadPanoramaImage?gardenId=" + gardenId
                + "&gardenName=" + gardenName + "&userName=" + userName;
        ApiUtility.uploadImageFile(url, this, fileMap, "image", new NetTools.OnRequest<UploadModel>() {
            @Override
            public Class<?> getT() {
                return UploadModel.class;
            }

            @Override
            public void onSuccess(UploadModel obj) {
                dismissProgress();
                uploadVoice(obj);
            }

            @Override
            public void onTimeOut() {
                dismissProgress();
            }

            @Override
            public void onError(int code, String errStr) {
                dismissProgress();
                showToast(errStr);
            }

            @Override
            public void onLog(String arg) {

            }
        });
    }


    /**
     * Uploads the recording under the audio field. The request is keyed by the id from the image
     * response, so the voice is tied to that image. On success, the same image model goes on to
     * postData.
     */
    private void uploadVoice(final UploadModel model) {
        showProgress("正在上传语音...");
        Map<String, String> fileMap = new HashMap<String, String>();
        fileMap.put("audio", voiceFilePath);
        String url = Constant.host + "garden/custom/uploadPanoramaVoice?panoramaId=" + model.getBody().getData().getId();
        ApiUtility.uploadVoiceFile(url, this, fileMap, "audio", new NetTools.OnRequest<StringModel>() {
            @Override
            public Class<?> getT() {
                return StringModel.class;
            }

            @Override
            public void onSuccess(StringModel obj) {
                dismissProgress();
                postData(model);
            }

            @Override
            public void onTimeOut() {
                dismissProgress();
            }

            @Override
            public void onError(int code, String errStr) {
                dismissProgress();
                showToast(errStr);
            }

            @Override
            public void onLog(String arg) {

            }
        });
    }

    /**
     * Saves the record as JSON. Ids are sent as strings through + "", fromUserId is the logged-in
     * user's custom id, and the url and upload time come from the image response. Any exception
     * while building the body or starting the request is only printed.
     */
    private void postData(final UploadModel model) {
        showProgress("保存中...");
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.put("userId", userId);
            param.put("fromUserId", app.getLoginUser().getCustomId());
            param.put("gardenId", model.getBody().getData().getGardenId() + "");
            param.put("panoramaId", model.getBody().getData().getId() + "");
            param.put("panoramaUrl", model.getBody().getData().getUrl());
            param.put("uploadTime", model.getBody().getData().getUploadtime());
            ApiUtility.postUploadData(Constant.host + "garden/custom/UploadPanorama", this, param, new NetTools.OnRequest<BooleanModel>() {
                @Override
                public void onSuccess(BooleanModel obj) {
                    dismissProgress();
                    showToast("保存成功");
                    // The uploaded record is passed on to the success screen under the "model"
                    // extra, and its url under "url", which the success screen reads.
                    startActivity(new Intent(UploadDataActivity.this, UploadSuccessActivity.class).putExtra("model", model.getBody().getData())
                            .putExtra("url", model.getBody().getData().getUrl()));
                }

                @Override
                public void onTimeOut() {
                    dismissProgress();
                }

                @Override
                public void onError(int code, String errStr) {
                    dismissProgress();
                    showToast(errStr);
                }

                @Override
                public void onLog(String str) {

                }

                @Override
                public Class<?> getT() {
                    return BooleanModel.class;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
