/*
 * Runs the last step of a tour upload: the user records a voice clip, plays it back, edits the
 * titles and chooses whether to publish, then the data goes to the tour server. Default texts come
 * from intent extras when isCopyFlag is 1, or else from the "live_temp" shared preferences, with
 * "{1}" replaced by userName. A normal submit runs getId, then uploadImage, then uploadVoice, then
 * postData, and each step starts from the previous request's success callback. With isCopyFlag 1,
 * submit starts at uploadVoice using the vtourId from the intent. Skipping the recording clears
 * isVoice so uploadImage goes straight to postData, and a successful save opens
 * UploadSuccessActivity.
 */
package com.welbezo.android_live.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder.AudioSource;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbezo.android_live.R;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.StringModel;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.common.DensityUtil;
import com.welbezo.android_live.view.StepView;
import com.welbezo.android_live.wight.AudioRecordButton;
import com.welbezo.android_live.wight.CustomDialog;
import com.welbezo.android_live.wight.CustomImageDialog;
import com.welbezo.android_live.wight.CustomerPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VedioStepActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView submitButton,playImageBtn,isShareImage,iv_image, initRecord;
    private TextView pastText,voiceStatueText;
    private StepView stepView;

    private AudioRecordButton recordButton;//录音按钮

    private LinearLayout initRecordLayout,submitLayout,shareExplainLayout,isShareLayout,layout;
    private LinearLayout stepLayout;


    //遮罩背景
    private CustomerPopupWindow customerPopupWindow;

    private View ImageWindow_view;

    /**
     * A single player is reused for every preview. It is created in initPreviewWindow and must be
     * back in its idle state, after reset, before previewVoice calls setDataSource again.
     */
    private MediaPlayer mMediaPlayer;
    private EditText titleEdit,shareTitleEdit,shareDescribleEdit;

    private AnimationDrawable animationDrawable;
    /**
     * vtourId names the server-side tour and is part of every upload URL. It comes from getId in
     * normal mode, or from the intent when copying.
     */
    private String selectImagePath,voiceFilePath,vtourId,titleDefaultStr,shareDefultStr,shareDescribleDefultStr,gardenName,userName;
    private String unionid;
    /**
     * gardenId is sent as stage_id in postData and is 0 when neither the intent nor the
     * preferences hold it.
     */
    private int gardenId,isCopyFlag;//来自复制的时候准备的参数

    private File resultFile;
    private boolean isDefault=true,
            isVoice = true,//用于判断是否修改了语音,从而连接调用接口
            isShareFlag=false;//是否公开发布

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedio_step);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // userName is substituted into every default text in init, and postData sends it as
        // weixin_name.
        unionid=getIntent().getStringExtra("unionid");
        userName=getIntent().getStringExtra("userName");
        selectImagePath=getIntent().getStringExtra("selectImagePath");
        isCopyFlag=getIntent().getIntExtra("isCopyFlag",0);
        init();
        // Builds the playback popup and the MediaPlayer up front, because previewVoice and the
        // popup's dismiss listener use layout, iv_image, customerPopupWindow and mMediaPlayer as
        // set there.
        initPreviewWindow();
    }

    private void initRecorder() {
        // Builds a throwaway recorder at 16 kHz mono 16-bit PCM with the smallest buffer the
        // device reports for that format. It only probes the microphone and never reads any
        // samples.
        int frequency = 16000;
        int channel = AudioFormat.CHANNEL_IN_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioRecord.getMinBufferSize(frequency, channel, audioEncoding);
        AudioRecord mRecorder = new AudioRecord(AudioSource.MIC, frequency, channel, audioEncoding, bufferSize);
        // This runs on every onResume. The probe recorder is started and stopped only when it is
        // not already recording and the app has not run before; it is released either way.
        if (mRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING && !app.hasRunBefore()) {
            mRecorder.startRecording();
            mRecorder.stop();
        }
        mRecorder.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initRecorder();
    }

    private void init() {
        setBackButton(null);
        setTitleText("上传制作");
        // The step indicator is built in code and added to stepLayout, which also serves as the
        // anchor for the playback popup.
        stepView = new StepView(this);
        stepView.showView(3);
        stepLayout = (LinearLayout) findViewById(R.id.stepLayout);
        stepLayout.addView(stepView);

        playImageBtn= (ImageView) findViewById(R.id.playImageBtn);
        playImageBtn.setOnClickListener(this);
        recordButton= (AudioRecordButton) findViewById(R.id.recordButton);
        recordButton.setAudioFinishRecorderListener(onAudioFinishRecorderlistener);
        recordButton.setButtonLongClickListener(onLongClickListener);


        initRecord= (ImageView) findViewById(R.id.initRecord);
        initRecordLayout= (LinearLayout) findViewById(R.id.initRecordLayout);
        submitLayout= (LinearLayout) findViewById(R.id.submitLayout);
        submitButton= (ImageView) findViewById(R.id.submitButton);


        //填写分享说明相关
        shareExplainLayout=(LinearLayout)findViewById(R.id.shareExplainLayout);
        titleEdit=(EditText)findViewById(R.id.titleEdit);
        shareTitleEdit=(EditText)findViewById(R.id.shareTitleEdit);
        shareDescribleEdit=(EditText)findViewById(R.id.shareDescribleEdit);

        //判断是否跳过。
        pastText= (TextView) findViewById(R.id.pastText);
        isShareLayout=(LinearLayout)findViewById(R.id.isShareLayout);
        isShareImage=(ImageView)findViewById(R.id.isShareImage);

        voiceStatueText= (TextView) findViewById(R.id.voiceStatueText);

        submitLayout.setOnClickListener(this);
        initRecordLayout.setOnClickListener(this);
        playImageBtn.setOnClickListener(this);

        // Submit and reset stay disabled until a recording finishes. onFinished enables them and
        // the reset click disables them again, so a submit click only arrives after a recording
        // has set voiceFilePath.
        submitLayout.setEnabled(false);
        initRecordLayout.setEnabled(false);


        //填写分享说明相关
        shareExplainLayout.setOnClickListener(this);
        pastText.setOnClickListener(this);
        isShareLayout.setOnClickListener(this);

        //来自复制
        if (isCopyFlag == 1) {
            titleDefaultStr =getIntent().getStringExtra("stageTitle");
            titleDefaultStr = titleDefaultStr.replace("{1}", userName);
            shareDefultStr =getIntent().getStringExtra("weixinTitle");
            shareDefultStr = shareDefultStr.replace("{1}", userName);
            shareDescribleDefultStr =getIntent().getStringExtra("weixinNotes");
            shareDescribleDefultStr = shareDescribleDefultStr.replace("{1}",userName);
            gardenName =getIntent().getStringExtra("gardenName");
            gardenId =getIntent().getIntExtra("gardenId", 0);
            vtourId=getIntent().getStringExtra("vtourId");
        } else {
            // Normal mode reads the templates and garden from preferences, using empty strings
            // when they are absent, and vtourId stays null until getId fills it. For example, a
            // stored stageTitle of "Tour by {1}" with userName "u1" becomes "Tour by u1".
            SharedPreferences sp = getApplicationContext().getSharedPreferences("live_temp", MODE_PRIVATE);
            titleDefaultStr = sp.getString("stageTitle", "");
            titleDefaultStr = titleDefaultStr.replace("{1}", userName);
            shareDefultStr = sp.getString("weixinTitle", "");
            shareDefultStr = shareDefultStr.replace("{1}", userName);
            shareDescribleDefultStr = sp.getString("weixinNotes", "");
            shareDescribleDefultStr = shareDescribleDefultStr.replace("{1}", userName);
            gardenName = sp.getString("gardenName", null);
            gardenId = sp.getInt("gardenId", 0);
        }
        titleEdit.setText(titleDefaultStr);
        shareTitleEdit.setText(shareDefultStr);
        shareDescribleEdit.setText(shareDescribleDefultStr);

        // The same defaults are set as hints because postData falls back to the hint when a field
        // is cleared, so an emptied field still sends its default.
        titleEdit.setHint(titleDefaultStr);
        shareTitleEdit.setHint(shareDefultStr);
        shareDescribleEdit.setHint(shareDescribleDefultStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitLayout:
                // Copy mode reuses the intent's vtourId and starts at uploadVoice, skipping the id
                // and image requests. Otherwise the full chain starts by asking for a new id.
                if (isCopyFlag == 1) {
                    uploadVoice();
                }else{
                    getId();
                }
                break;
            case R.id.playImageBtn:
                // The stop icon stays until the popup's dismiss listener restores the play icon.
                playImageBtn.setImageResource(R.mipmap.icon_voice_stop);
                previewVoice(voiceFilePath);
                break;
            case R.id.initRecordLayout:
                // Reset returns the page to the pre-recording state: the record button is shown,
                // playback is hidden, and submit and reset are disabled. The old voiceFilePath is
                // kept, but it cannot be submitted until a new recording replaces it.
                recordButton.setBackgroundResource(R.mipmap.icon_voice_begin);

                initRecord.setImageResource(R.mipmap.icon_reset_n);
                submitButton.setImageResource(R.mipmap.icon_submit_n);
                submitLayout.setEnabled(false);
                initRecordLayout.setEnabled(false);

                playImageBtn.setVisibility(View.GONE);
                recordButton.setVisibility(View.VISIBLE);
                voiceStatueText.setText("长按录制语言");
                break;
            case R.id.shareExplainLayout:
                new CustomImageDialog(this).show();
                break;
            case R.id.isShareLayout:
                // Toggles whether the tour is saved as published, and postData sends whatever
                // value is current.
                if(isShareFlag){
                    isShareFlag=false;
                    isShareImage.setImageResource(R.mipmap.icon_fanpai_n);
                }else{
                    isShareFlag=true;
                    isShareImage.setImageResource(R.mipmap.icon_fanpai_s);
                }
            break;
            case R.id.pastText:
                // The skip action is wired to doNegativeClick, while doPositiveClick and
                // doModalKeyClick are empty.
                new CustomDialog(this, "跳过录音", "系统将使用默认录音生成现场全景\n" +
                        "确定要跳过吗？", "取消", "确认", new CustomDialog.DialogClickListener() {
                    @Override
                    public void doPositiveClick() {
                    }
                    @Override
                    public void doNegativeClick() {
                        // Copy mode saves at once with the existing vtourId and no audio.
                        // Otherwise isVoice is cleared first, so the chain runs getId, then
                        // uploadImage, then postData, without uploadVoice.
                        if(isCopyFlag==1){
                            postData();
                        }else{
                            isVoice=false;
                            getId();
                        }
                    }
                    @Override
                    public void doModalKeyClick() {
                    }
                }, CustomDialog.DialogType.Normal, CustomDialog.WindowType.Modal).show();
                break;
        }
    }

    /**
     * 回调监听
     */
    AudioRecordButton.AudioFinishRecorderListener onAudioFinishRecorderlistener =
            new  AudioRecordButton.AudioFinishRecorderListener(){
                @Override
                public void onFinished(float second, String filePath) {
                    // A finished recording reports its length in seconds and its file path, and
                    // only the path is kept. Setting isVoice back to true undoes an earlier skip,
                    // so the chain includes uploadVoice again.
                    voiceFilePath=filePath;

                    playImageBtn.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.GONE);
                    initRecord.setImageResource(R.mipmap.icon_reset_s);
                    initRecordLayout.setEnabled(true);
                    submitButton.setImageResource(R.mipmap.icon_submit_s);
                    submitLayout.setEnabled(true);
                    voiceStatueText.setText("点击播放试听");
                    isVoice=true;
                }
            };


    /**
     * 初始化录音
     */
    AudioRecordButton.ButtonLongClickListener onLongClickListener=new  AudioRecordButton.ButtonLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Failures from prepareAudio are only logged under the tag atlas. The listener returns
            // false, so the long click is reported as not consumed.
            try {
                recordButton.prepareAudio();
            } catch (Exception e) {
                Log.d("atlas", e.getMessage());
            }
            return false;
        }
    };

    /**
     * 网络请求
     */
    private void getId(){
        // The first link of the normal chain asks the server for a fresh tour id at host_vtour +
        // "id".
        showProgress("获取中...");
        String url=Constant.host_vtour+"id";
        ApiUtility.getVtourId(url, this, 1, new NetTools.OnRequest<StringModel>() {
            @Override
            public Class<?> getT() {
                return StringModel.class;
            }

            @Override
            public void onSuccess(StringModel obj) {
                dismissProgress();
                // Only a response that carries data continues to uploadImage. An empty body just
                // closes the progress with no message, and the chain stops there.
                if(obj!=null&&obj.getBody()!=null&&obj.getBody().getData()!=null){
                    vtourId=obj.getBody().getData();
                    uploadImage();
                }
            }

            @Override
            public void onTimeOut() {
                dismissProgress();
            }


            @Override
            public void onError(int code, String msg) {
                dismissProgress();
                showToast(msg);
            }

            @Override
            public void onLog(String log) {

            }
        });
    }

    /**
     * 上传图片请求
     */
    private void uploadImage(){
        showProgress("正在上传图片...");
        Map<String,String> fileMap=new HashMap<>();
        fileMap.put("image",selectImagePath);
        // With no image path nothing is sent and the upload chain stops here, with the progress
        // closed.
        if(selectImagePath != null){
            // Uploads under the id from getId; for example, vtourId "42" gives host_vtour +
            // "vtour/42/image".
            String url=Constant.host_vtour+"vtour/"+vtourId+"/image";
            ApiUtility.uploadImageFile(url, this,fileMap, "image",new NetTools.OnRequest<StringModel>(){

                @Override
                public Class<?> getT() {
                    return StringModel.class;
                }

                @Override
                public void onSuccess(StringModel obj) {
                    dismissProgress();
                    // isVoice picks the next step: it is true after a recording and false after a
                    // skip, in which case postData runs without any audio.
                    if(isVoice){
                        uploadVoice();
                    }else{
                        postData();
                    }
                }

                @Override
                public void onTimeOut() {
                    dismissProgress();
                }

                @Override
                public void onError(int code, String msg) {
                    dismissProgress();
                    showToast(msg);
                }

                @Override
                public void onLog(String log) {

                }
            });
        }else{
            dismissProgress();
        }
    }

    /**
     * 上传语音请求
     */
    private void uploadVoice(){
        showProgress("正在上传语音...");
        Map<String,String> fileMap=new HashMap<>();
        // Sends the file recorded in onFinished as the audio form part. In copy mode, vtourId is
        // the one passed in the intent.
        fileMap.put("audio",voiceFilePath);
        String url=Constant.host_vtour+"vtour/"+vtourId+"/audio";
        ApiUtility.uploadVoiceFile(url, this,fileMap, "audio",new NetTools.OnRequest<StringModel>(){

            @Override
            public Class<?> getT() {
                return StringModel.class;
            }

            @Override
            public void onSuccess(StringModel obj) {
                dismissProgress();
                postData();//数据上传
            }

            @Override
            public void onTimeOut() {
                // A timeout and an error both end the chain with a fixed message, so postData runs
                // only after a successful audio upload.
                showToast("上传超时,请稍后再试");
                dismissProgress();
            }

            @Override
            public void onError(int code, String msg) {
                dismissProgress();
                showToast("上传语音失败");
            }

            @Override
            public void onLog(String log) {

            }
        });
    }

    /**
     * vtour保存请求
     */
    private String strShareTitle="";
    /**
     * Both share texts are kept in fields because the success callback reads them later and passes
     * them to UploadSuccessActivity.
     */
    private String strShareDescrible="";
    private void postData(){
        showProgress("保存中...");
        JSONObject param=new JSONObject();
        try{
            // Any exception thrown while the body is built, such as a JSONException from put, is
            // caught below and only printed, so no request is sent.
            param.put("author_id", app.getLoginUser().getCustomId());
            param.put("stage_id", gardenId);
            param.put("weixin_uid",unionid);

            String strTitle = titleEdit.getText().toString();
            // Each text field falls back to its hint, which init set to the default; for example,
            // a cleared title sends titleDefaultStr.
            if (strTitle.isEmpty()) {
                strTitle = titleEdit.getHint().toString();
            }
            param.put("vtour_title", strTitle);

            strShareTitle=shareTitleEdit.getText().toString();
            if(strShareTitle.isEmpty()){
                strShareTitle=shareTitleEdit.getHint().toString();
            }
            param.put("weixin_title",strShareTitle);

            strShareDescrible=shareDescribleEdit.getText().toString();
            if(strShareDescrible.isEmpty()){
                strShareDescrible=shareDescribleEdit.getHint().toString();
            }
            param.put("weixin_notes", strShareDescrible);

            param.put("weixin_name", userName);
            // weixin_avatar, garden_id and weixin_oid are always sent as empty strings.
            param.put("weixin_avatar", "");
            param.put("stage_name", gardenName);
            param.put("garden_id", "");
            param.put("weixin_oid", "");
            if(isShareFlag){
                param.put("published",true);
            }else{
                param.put("published",false);
            }

            ApiUtility.postUploadData(Constant.host_vtour + "vtour/" + vtourId, VedioStepActivity.this,param, new NetTools.OnRequest<StringModel>() {
                @Override
                public Class<?> getT() {
                    return StringModel.class;
                }

                @Override
                public void onSuccess(StringModel obj) {
                    dismissProgress();
                    // The returned data is forwarded as the url extra, together with the share
                    // title, the description and vtourId. A response without data closes the
                    // progress and does nothing else.
                    if(obj!=null&&obj.getBody()!=null&&obj.getBody().getData()!=null){
                        showToast("保存成功");
                        startActivity(new Intent(VedioStepActivity.this, UploadSuccessActivity.class)
                                .putExtra("url",obj.getBody().getData())
                                .putExtra("shareTitle",strShareTitle)
                                .putExtra("vtourId",vtourId)
                                .putExtra("shareDesc",strShareDescrible));
                    }
                }


                @Override
                public void onTimeOut() {
                    dismissProgress();
                }

                @Override
                public void onError(int code, String msg) {
                    dismissProgress();
                    showToast(msg);
                }

                @Override
                public void onLog(String log) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 播放mp3语音
     */
    private void previewVoice(String filePath) {
        // Shows the playback popup, sized 120 dp square, with the talking animation, then prepares
        // the file asynchronously. Playback and the animation start only in onPrepared.
        LinearLayout.LayoutParams lp_layout = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(this, 120),
                DensityUtil.dip2px(this, 120));
        layout.setLayoutParams(lp_layout);
        LinearLayout.LayoutParams lp_image = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        iv_image.setLayoutParams(lp_image);
        iv_image.setBackgroundResource(R.drawable.dialog_loading_bg);
        iv_image.setImageResource(R.drawable.talk_left_animation);
        animationDrawable = (AnimationDrawable) iv_image.getDrawable();
        try {
            // setDataSource needs the player to be idle, which holds because onCompletion and the
            // popup's dismiss listener both call reset. An IOException here is only printed.
            mMediaPlayer.setDataSource(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.prepareAsync();
        //播放语音
        customerPopupWindow.showPopupWindow(stepLayout, Gravity.CENTER);
    }


    //mp3播放监听
    MediaPlayer.OnPreparedListener onPreparedListener=new MediaPlayer.OnPreparedListener(){
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
            animationDrawable.start();
        }
    };

    MediaPlayer.OnCompletionListener onCompletionListener=new  MediaPlayer.OnCompletionListener(){
        @Override
        public void onCompletion(MediaPlayer mp) {
            //播放完一曲变为初始化
            mp.reset();
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
            customerPopupWindow.closePopupWindow();
        }
    };


    /**
     * 初始化mp3
     */
    private void initPreviewWindow() {
        // Builds the preview popup once. Its image may grow to the full screen size that
        // DensityUtil reports, and a tap anywhere on it or the back key closes it.
        ImageWindow_view = getLayoutInflater().inflate(
                R.layout.dialog_showimage, null);
        layout = (LinearLayout) ImageWindow_view
                .findViewById(R.id.bootLayout);
        layout.setGravity(Gravity.CENTER);
        iv_image = (ImageView) ImageWindow_view
                .findViewById(R.id.iv_image);

        ViewGroup.LayoutParams lp = iv_image.getLayoutParams();
        lp.width = DensityUtil.width(this);
        lp.height = DensityUtil.height(this);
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

        //设置popupwindow
        customerPopupWindow = new CustomerPopupWindow(this, ImageWindow_view,
                0, true);
        customerPopupWindow.setAnimationStyle(R.style.AnimationFade);
        customerPopupWindow.setFocusable(true);
        customerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // However the popup closes, reset stops playback and the play icon is restored, so an
        // interrupted preview can be started again.
        customerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMediaPlayer.reset();
                customerPopupWindow.closePopupWindow();
                playImageBtn.setImageResource(R.mipmap.icon_bofang);
            }
        });

        // The listeners are attached once, and the same player serves every preview until
        // onDestroy releases it.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(onPreparedListener);
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A released player cannot be used again, and nothing in this activity creates a new one.
        mMediaPlayer.release();
    }

}
