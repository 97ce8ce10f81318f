/*
 * Lets the user pick a panoramic image, either from the device gallery or from ImageListActivity,
 * and shows it before the flow moves on to VedioStepActivity. onCreate reads the caller's extras
 * and initView wires the step bar and the click handlers. selectImage opens a bottom sheet whose
 * options start one of two request codes, and onActivityResult handles both. Each branch checks
 * that the image is exactly twice as wide as it is tall, then displays it through the Universal
 * Image Loader. selectedContentPath and the enabled state of scanText change only in the loader
 * callbacks, and scanText's click listener reads that path when it opens the next screen.
 */
package com.welbezo.android_live.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welbezo.android_live.R;
import com.welbezo.android_live.common.FileUtil;
import com.welbezo.android_live.common.WifiAutoConnectManager;
import com.welbezo.android_live.theta360.ImageListActivity;
import com.welbezo.android_live.view.StepView;
import com.welbezo.android_live.wight.BottomView;

public class ImageStepActivity extends BaseActivity {

    private StepView stepView;
    private TextView scanText;
    private ImageView selectImgButton;
    private ImageView image;
    //TODO 从本地选取照片的请求码
    private static final int TAKE_IMAGE_FOR_GALLERY = 0;
    //TODO 上一个Activity传过来的值
    private int isMine;
    /**
     * Received from the caller and forwarded unchanged to VedioStepActivity together with
     * userName.
     */
    private String unionid;
    private String userName;


    //TODO 上传的URL所对应的文件
    private String selectedContentPath;
    //TODO 拍照请求码
    public static final int TAKE_IMAGE_FOR_CAMERA = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_step);

        //TODO 获取上一个Activity传来的参数
        unionid = getIntent().getStringExtra("unionid");
        userName = getIntent().getStringExtra("userName");
        // Falls back to 0 when the caller did not put an "isMine" extra.
        isMine = getIntent().getIntExtra("isMine", 0);

        // Must run after setContentView, because every findViewById in initView looks up views of
        // that layout.
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        //TODO 初始化顶部按钮
        setBackButton(null);
        setTitleText("上传制作");

        //TODO 引入步骤View
        stepView = new StepView(this);
        stepView.showView(2);
        LinearLayout layout = (LinearLayout) findViewById(R.id.stepLayout);
        layout.addView(stepView);

        //TODO 选择图片
        selectImgButton = (ImageView) findViewById(R.id.selectImgButton);
        selectImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        //TODO 展示选择的图片
        image = (ImageView) findViewById(R.id.image);

        //TODO 去视频扫描
        scanText = (TextView) findViewById(R.id.scanText);
        // Starts disabled so the next screen cannot open before an image has loaded and
        // selectedContentPath is set.
        scanText.setEnabled(false);
        scanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ImageStepActivity.this, VedioStepActivity.class);
                intent.putExtra("unionid", unionid);
                intent.putExtra("userName", userName);
                // Sends the path recorded by onLoadingComplete, not the raw result of the last
                // pick.
                intent.putExtra("selectImagePath", selectedContentPath);
                showToast("选择图片成功！");
                startActivity(intent);
            }
        });
    }

    /**
     * 点击选择图片
     */
    private void selectImage() {
        // Every option in this sheet dismisses it first, so the sheet does not stay open over the
        // gallery or the image list.
        final BottomView bottomView = new BottomView(this, R.style.BottomViewTheme_Defalut, R.layout.popup_select_image);
        bottomView.setAnimation(R.style.BottomToTopAnim);
        bottomView.showBottomView(true);

        RelativeLayout picLayout = (RelativeLayout) bottomView.getView().findViewById(R.id.picLayout);
        RelativeLayout photoLayout = (RelativeLayout) bottomView.getView().findViewById(R.id.photoLayout);
        Button cancelButton = (Button) bottomView.getView().findViewById(R.id.cancelButton);

        //TODO 从相册选择
        picLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomView.dismissBottomView();
                getPicFromLocal();
            }
        });

        //TODO 去拍照
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomView.dismissBottomView();
                //TODO 去WIFI所列
                Intent intent = new Intent(ImageStepActivity.this, ImageListActivity.class);
                // ImageListActivity is expected to return an "imagePath" extra; the value
                // "dismiss" means no image was chosen.
                startActivityForResult(intent, TAKE_IMAGE_FOR_CAMERA);
            }
        });

        //TODO 取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomView.dismissBottomView();
            }
        });
    }

    /**
     * 从相册选取图片
     */
    private void getPicFromLocal() {
        // The picker is launched only when FileUtil reports external storage; otherwise only a
        // toast is shown.
        if (FileUtil.isExistSDCard()) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 0 routes the result to the TAKE_IMAGE_FOR_GALLERY case in
            // onActivityResult.
            startActivityForResult(intent, TAKE_IMAGE_FOR_GALLERY);
        } else {
            showToast("您的SD卡不存在");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on requestCode alone; in the gallery case, a null intent or URI leaves the
        // current selection and button state unchanged.
        switch (requestCode) {
            case TAKE_IMAGE_FOR_GALLERY:
                if (data != null && data.getData() != null) {
                    //TODO 获取到的内容对应的URI
                    Uri contentUri = data.getData();

                    //TODO 对应的路径
                    // It becomes the selection only once the image has loaded.
                    final String path;
                    if (contentUri.toString().startsWith("content")) {
                        path = FileUtil.getPath(this, contentUri);
                    } else {
                        path = contentUri.toString().substring(contentUri.toString().indexOf(":") + 3);
                    }

                    //TODO 获取该图片的长宽
                    int[] w_h = getImageWidthHeight(path);
                    //TODO 全景图片
                    if (w_h[1] > 0 && w_h[0] == w_h[1] * 2) {
                        // Reached only when the height is positive and the width is exactly double
                        // it: 4096x2048 passes, 4000x2048 does not, and a file that cannot be
                        // decoded gives no positive height.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                //TODO 设置图片在下载期间显示的图片
                                .showImageOnLoading(R.mipmap.icon_photo_default)
                                //TODO 设置图片Uri为空或是错误的时候显示的图片
                                .showImageForEmptyUri(R.mipmap.icon_photo_default)
                                //TODO 设置图片加载/解码过程中错误时候显示的图片
                                .showImageOnFail(R.mipmap.icon_photo_default)
                                //TODO 设置下载的图片是否缓存在内存中
                                .cacheInMemory(true)
                                //TODO 设置下载的图片是否缓存在SD卡中
                                .cacheOnDisk(true)
                                .considerExifParams(true)
                                .build();

                        ImageLoader.getInstance().displayImage("file://" + path, image, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                // A failed load greys out scanText and disables it again, even if
                                // an earlier image had enabled it.
                                scanText.setBackgroundResource(R.drawable.grey_shallow_shape);
                                scanText.setEnabled(false);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // Marks the selection as done and unlocks the next step only after
                                // the image really loaded; a failed load disables the button.
                                selectedContentPath = path;
                                // Switches the picker button to the "select again" icon once a
                                // valid image is on screen.
                                selectImgButton.setImageResource(R.mipmap.icon_select_again);
                                scanText.setBackgroundResource(R.drawable.green_shape);
                                scanText.setEnabled(true);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
                    } else {
                        // A picture that is not 2:1 is refused with a toast and leaves the
                        // previous selection in place.
                        showToast("请选择标准的全景图片");
                    }
                }
                break;


            case TAKE_IMAGE_FOR_CAMERA:
                // Any value other than the "dismiss" sentinel is treated as a file path to a
                // picked image.
                if (!data.getStringExtra("imagePath").equals("dismiss")) {
                    // Turns WiFi off through WifiAutoConnectManager, and only when an image path
                    // came back.
                    WifiAutoConnectManager wifiAutoConnectManager = new WifiAutoConnectManager((WifiManager) getSystemService(Context.WIFI_SERVICE));
                    wifiAutoConnectManager.closeWifi();

                    //TODO 对应的路径
                    final String path = data.getStringExtra("imagePath");

                    //TODO 获取该图片的长宽
                    int[] w_h = getImageWidthHeight(path);
                    //TODO 全景图片
                    if (w_h[1] > 0 && w_h[0] == w_h[1] * 2) {
                        // The same 2:1 check and display options as in the gallery branch, applied
                        // to the returned path.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                //TODO 设置图片在下载期间显示的图片
                                .showImageOnLoading(R.mipmap.icon_photo_default)
                                //TODO 设置图片Uri为空或是错误的时候显示的图片
                                .showImageForEmptyUri(R.mipmap.icon_photo_default)
                                //TODO 设置图片加载/解码过程中错误时候显示的图片
                                .showImageOnFail(R.mipmap.icon_photo_default)
                                //TODO 设置下载的图片是否缓存在内存中
                                .cacheInMemory(true)
                                //TODO 设置下载的图片是否缓存在SD卡中
                                .cacheOnDisk(true)
                                .considerExifParams(true)
                                .build();

                        ImageLoader.getInstance().displayImage("file://" + path, image, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                scanText.setBackgroundResource(R.drawable.grey_shallow_shape);
                                scanText.setEnabled(false);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // As in the gallery branch, the path becomes the selection only
                                // after a successful load.
                                selectedContentPath = path;
                                selectImgButton.setImageResource(R.mipmap.icon_select_again);
                                scanText.setBackgroundResource(R.drawable.green_button_shape);
                                scanText.setEnabled(true);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
                    } else {
                        // Shown for a returned image that is not exactly twice as wide as tall.
                        showToast("请选择标准的全景图片");
                    }
                }
                break;
        }
    }

    /**
     * 获取照片的长宽
     */
    public static int[] getImageWidthHeight(String path) {
        // With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
        // outHeight without allocating pixels. It is static and touches no activity state.
        BitmapFactory.Options options = new BitmapFactory.Options();
        //TODO 只解析图片边框
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Index 0 holds the width and index 1 the height, which is the order the 2:1 checks in
        // onActivityResult rely on.
        return new int[]{options.outWidth, options.outHeight};
    }
}
