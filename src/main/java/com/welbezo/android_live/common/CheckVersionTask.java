/*
 * Checks the server for a newer app version and, when the reply carries a download URL, asks the
 * user to update through a dialog. execute keeps the context and sends the current version name,
 * plus the stored user's mobile when someone is logged in. A usable reply goes to onPostExecute,
 * which picks a forced or an optional dialog from doMust. Update buttons call update, which starts
 * UpdateService with the saved downloadUrl, then send the user to the home screen. execute must
 * run before any dialog callback, since they all read mCurContext and downloadUrl.
 */
package com.welbezo.android_live.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.AppVersion;
import com.welbezo.android_live.api.model.Custom;
import com.welbezo.android_live.wight.CustomDialog;
import com.welbezo.android_live.wight.CustomUpdateDialog;

public class CheckVersionTask {
    /**
     * Set by execute and used later by every dialog, toast, service start and home intent, so it
     * must stay usable until the dialogs are closed.
     */
    private Context mCurContext;
    private CustomDialog dialog;
    private CustomUpdateDialog updateDialog;
    /**
     * Copied from the reply in onPostExecute; the click handlers read this field rather than the
     * reply, so it holds the URL of the last reply handled.
     */
    private String downloadUrl;
    /**
     * Its positive button clears the stored login through logOut, and the modal key ends the
     * process.
     */
    CustomDialog.DialogClickListener cClick = new CustomDialog.DialogClickListener() {
        @Override
        public void doPositiveClick() {
            LiveApplication.getInstance().logOut();
        }

        @Override
        public void doNegativeClick() {

        }

        @Override
        public void doModalKeyClick() {
            System.exit(0);

        }

    };
    /**
     * Its positive button starts the download, closes the dialog and moves to the home screen; the
     * negative button only closes the dialog, and the modal key ends the process.
     */
    CustomDialog.DialogClickListener fClick = new CustomDialog.DialogClickListener() {
        @Override
        public void doPositiveClick() {
            // 更新
            update(downloadUrl);
            dialog.dismiss();
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            mCurContext.startActivity(home);
        }

        @Override
        public void doNegativeClick() {
            dialog.dismiss();
        }

        @Override
        public void doModalKeyClick() {
            System.exit(0);

        }
    };

    public void execute(Context context) {
        mCurContext = context;
        String currentVersion = SystemUtil.getAppVersionName(mCurContext);
        // appPlat and appType are always sent as 1, next to the installed version name.
        String url = Constant.host + "HelpAnswer/krpano/selAppVersion?version=" + currentVersion + "&appPlat=1&appType=1";
        Custom user = LiveApplication.getInstance().getLoginUser();
        // Appended only when getLoginUser finds a stored non-empty customCode.
        if (user != null)
            url += "&mobile=" + user.getCustomMobile();


        ApiUtility.checkVersion(url, mCurContext, 1, new NetTools.OnRequest<AppVersion>() {
            @Override
            public Class<?> getT() {
                return AppVersion.class;
            }

            @Override
            public void onSuccess(AppVersion appVersion) {
                // A reply without data or without a download URL offers no update, so no dialog is
                // shown.
                if (appVersion.getBody().getData() != null)
                    if (appVersion.getBody().getData().getDownloadUrl() != null)
                        CheckVersionTask.this.onPostExecute(appVersion);

            }

            @Override
            public void onTimeOut() {
            }

            @Override
            public void onError(int errId, String errMsg) {
            }

            @Override
            public void onLog(String logText) {
                Log.d("apollo", "版本检查：" + logText);
            }
        });

    }


    /**
     * doMust equal to 1 makes the update forced: closing the dialog or pressing the modal key
     * exits the process, so the installed version cannot go on running. Any other value gives an
     * optional dialog whose dismiss and modal key only close it.
     */
    protected void onPostExecute(AppVersion result) {
        if (result != null) {
            downloadUrl = result.getBody().getData().getDownloadUrl();
            Log.d("apollo", "downloadUrl：" + result.getBody().getData().getDownloadUrl());
            if (downloadUrl != null)// 提示更新
            {

                int doMust = result.getBody().getData().getDoMust();
                if (doMust == 1) {
                    // For this one manufacturer value the forced case shows a one-button modal
                    // notice wired to cClick instead of the update dialog, so no download starts
                    // from it.
                    if (CommonUtil.getMANUFACTURER().equals("huawei")) {
                        dialog = new CustomDialog(mCurContext, "版本更新", "此应用有重大更新，为了帮助您更好的使用它，请前往华为应用市场更新此应用，给您带来的不便，我们深表歉意。", "退出", "", cClick, CustomDialog.DialogType.OneButton,
                                CustomDialog.WindowType.Modal);
                        dialog.show();
                    } else {
                        updateDialog = new CustomUpdateDialog(mCurContext, result.getBody().getData().getNotes(), doMust, new CustomUpdateDialog.DialogClicklistener() {
                            @Override
                            public void updateClick() {
                                // 更新
                                update(downloadUrl);
                                updateDialog.dismiss();
                                // The home intent sends the app to the background once
                                // UpdateService has been started.
                                Intent home = new Intent(Intent.ACTION_MAIN);
                                home.addCategory(Intent.CATEGORY_HOME);
                                mCurContext.startActivity(home);
                            }

                            @Override
                            public void dismissClick() {
                                updateDialog.dismiss();
                                System.exit(0);

                            }

                            @Override
                            public void doModalKeyClick() {
                                updateDialog.dismiss();
                                System.exit(0);

                            }
                        });
                        updateDialog.show();
                    }
                } else {
                    updateDialog = new CustomUpdateDialog(mCurContext, result.getBody().getData().getNotes(), doMust, new CustomUpdateDialog.DialogClicklistener() {
                        @Override
                        public void updateClick() {
                            // 更新
                            update(downloadUrl);
                            updateDialog.dismiss();
                            Intent home = new Intent(Intent.ACTION_MAIN);
                            home.addCategory(Intent.CATEGORY_HOME);
                            mCurContext.startActivity(home);
                        }

                        @Override
                        public void dismissClick() {
                            updateDialog.dismiss();

                        }

                        @Override
                        public void doModalKeyClick() {
                            updateDialog.dismiss();

                        }
                    });
                    updateDialog.show();
                }
            }
        }

    }

    /**
     * An empty URL only shows an error toast; otherwise UpdateService is started with the URL
     * under the "url" extra and does the download.
     */
    private void update(String updateUrl) {
        if (updateUrl.isEmpty()) {
            Toast.makeText(mCurContext, "更新包下载地址不正确", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mCurContext, "开始下载更新包", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(mCurContext, UpdateService.class);
            intent.putExtra("url", updateUrl);
            mCurContext.startService(intent);

        }

    }

}
