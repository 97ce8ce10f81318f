/*
 * Scans one barcode with a DecoratedBarcodeView laid out from the library's capture screen, set up
 * from the launching intent. The first decoded result is turned into a result intent, and the
 * activity finishes. Before the camera is resumed, onResume asks for camera permission on API 23
 * and above, and onPause pauses the scanner.
 */
package com.welbezo.android_live.zxing.view;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * 扫码界面：IntentIntegrator.setCaptureActivity 启动它，扫到的内容按 journeyapps 的结果格式返回，
 * 由 IntentIntegrator.parseActivityResult 取回。
 * Built on DecoratedBarcodeView rather than CaptureActivity/CaptureManager, whose camera permission
 * check needs androidx.core, which the app does not carry.
 */
public class CustomScanAct extends Activity {

    private DecoratedBarcodeView barcodeView;
    /**
     * Kept per activity instance, so a refused permission is not asked for again on later resumes.
     */
    private boolean askedPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_capture);
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        barcodeView.initializeFromIntent(getIntent());
        // decodeSingle delivers one result; the callback sets RESULT_OK and finishes.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // The null argument means no barcode image path goes into the returned intent.
                setResult(RESULT_OK, CaptureManager.resultIntent(result, null));
                finish();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below API 23 the permission is granted at install time, so the camera resumes directly.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asked once; the answer brings the screen back here, and the camera opens once granted.
            if (!askedPermission) {
                askedPermission = true;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the scanner pairs with resume in onResume, so the camera is not held while the
        // screen is hidden.
        barcodeView.pause();
    }
}
