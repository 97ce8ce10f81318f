/*
 * Records microphone audio from prepareAudio(), which starts it, until the next lift or cancel of
 * a touch, which stops it and reports the length in seconds and the file path to the
 * AudioFinishRecorderListener. The two share the recorder, file path and start time; a non-null
 * recorder marks a recording in progress.
 */
package com.welbezo.android_live.wight;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.welbezo.android_live.common.Constant;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Hold-to-record button. A long press goes to the ButtonLongClickListener, which starts the
 * recording with prepareAudio(); lifting the finger stops it and reports the length and the file.
 */
public class AudioRecordButton extends Button {

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);
    }

    public interface ButtonLongClickListener {
        boolean onLongClick(View v);
    }

    // 已录制的秒数
    public float mTime;
    private MediaRecorder mRecorder;
    private String mFilePath;
    private long mStartTime;
    private AudioFinishRecorderListener mListener;
    private ButtonLongClickListener mLongClickListener;

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener set the long click is not consumed and returns false.
                return mLongClickListener != null && mLongClickListener.onLongClick(v);
            }
        });
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    public void setButtonLongClickListener(ButtonLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * 开始录音：麦克风录到 Constant.SOUND_DIR 下的新文件
     */
    public void prepareAudio() throws IOException {
        File dir = new File(Constant.SOUND_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A random UUID name gives every recording its own file.
        mFilePath = new File(dir, UUID.randomUUID().toString() + ".m4a").getAbsolutePath();
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then format, then encoder and output file, then
        // prepare and start.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.prepare();
        mRecorder.start();
        // Taken after start() so the measured length excludes setup time.
        mStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only acts when a recording is running, so a touch that never started one reports
        // nothing.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            // Nulling the recorder stops a later up or cancel from stopping it twice.
            mRecorder = null;
            // Milliseconds to seconds: 3500 ms gives 3.5.
            mTime = (SystemClock.elapsedRealtime() - mStartTime) / 1000f;
            if (mListener != null) {
                mListener.onFinished(mTime, mFilePath);
            }
        }
        // Always passes the event on, so the button's own press and long-click detection keep
        // working.
        return super.onTouchEvent(event);
    }
}
