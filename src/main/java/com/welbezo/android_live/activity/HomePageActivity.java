/*
 * Hosts three tabs in one container (works, product steps and mine), each backed by one fragment
 * made in init. A tab click calls showTab to highlight its icon and text and showFragment to swap
 * the visible fragment, with mCurrFragment holding the one on screen between calls. On start it
 * checks whether an update service is running. If none is, it starts a version check; otherwise it
 * shows a modal update dialog. A second back press within two seconds ends the app.
 */
package com.welbezo.android_live.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbezo.android_live.R;
import com.welbezo.android_live.common.ActivityManager;
import com.welbezo.android_live.common.CheckVersionTask;
import com.welbezo.android_live.common.CommonUtil;
import com.welbezo.android_live.fragment.MineFragment;
import com.welbezo.android_live.fragment.ProductStepFragment;
import com.welbezo.android_live.fragment.WorksFragment;
import com.welbezo.android_live.wight.CustomDialog;

/**
 *@description:主页，（作品，产品步骤，我的）
 */
public class HomePageActivity extends BaseActivity {


    //作品
    private LinearLayout worksLayout;
    private ImageView worksImage;
    private TextView worksText;
    private WorksFragment worksFragment;
    //产品步骤
    private LinearLayout uploadStepLayout;
    private ImageView uploadImage;
    private TextView uploadText;
    private ProductStepFragment stepFragment;
    //我的
    private LinearLayout mineLayout;
    private ImageView mineImage;
    private TextView mineText;
    private MineFragment mineFragment;

    private FragmentManager fragmentManager;

    /**
     * A new transaction is begun in each showFragment call and kept here only until it is
     * committed.
     */
    private FragmentTransaction transaction;

    // 当前Fragment
    public Fragment mCurrFragment;

    private CustomDialog dialog;

    /**
     * Time of the last back press that showed the hint. Starting at 0 makes the first press always
     * show it.
     */
    private long mExitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init() always makes and adds the three fragments anew, so the saved ones are not handed
        // back to the fragment manager: restored, they would stay shown under the new ones.
        super.onCreate(null);
        setContentView(R.layout.activity_home_page);

        init();
    }

    private void init(){

        uploadStepLayout = (LinearLayout) findViewById(R.id.uploadStepLayout);
        mineLayout = (LinearLayout) findViewById(R.id.mineLayout);
        worksLayout = (LinearLayout) findViewById(R.id.worksLayout);

        uploadImage = (ImageView) findViewById(R.id.uploadImage);
        mineImage = (ImageView) findViewById(R.id.mineImage);
        worksImage = (ImageView) findViewById(R.id.worksImage);

        uploadText = (TextView) findViewById(R.id.uploadText);
        mineText = (TextView) findViewById(R.id.mineText);
        worksText = (TextView) findViewById(R.id.worksText);

        fragmentManager = getSupportFragmentManager();
        // The three fragments are made once per activity and reused; showFragment adds each one
        // only on its first visit.
        stepFragment = new ProductStepFragment();
        mineFragment = new MineFragment();
        worksFragment = new WorksFragment();

        // The tab listeners call showTab and showFragment in different orders. The two share no
        // state, so the order has no effect.
        worksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
                showFragment(0);
            }
        });

        uploadStepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(1);
                showTab(1);
            }
        });

        mineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(2);
                showTab(2);
            }
        });

        // Opens on the works tab. mCurrFragment is still null here, so the works fragment is added
        // without hiding anything.
        showFragment(0);
        showTab(0);

        //版本更新
        if (!CommonUtil.isServiceWork(HomePageActivity.this, "com.welbezo.android_live.common.UpdateService")) {
            CheckVersionTask cv = new CheckVersionTask();
            cv.execute(HomePageActivity.this);
        } else {
            dialog = new CustomDialog(HomePageActivity.this,
                    "版本更新", "正在升级中……",
                    "退出", "", new CustomDialog.DialogClickListener() {
                @Override
                public void doPositiveClick() {

                }

                @Override
                public void doNegativeClick() {
                    dialog.dismiss();
                }

                @Override
                public void doModalKeyClick() {
                    // Pressing the key while the modal dialog is up sends the whole task to the
                    // background without finishing the activity.
                    moveTaskToBack(false);
                }
            }, CustomDialog.DialogType.OneButton,
                    CustomDialog.WindowType.Modal);
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * 显示Fragment
     */
    private void showFragment(int index) {
        // Each case follows one pattern. On the first visit the fragment is added to the
        // container, hiding the current one if there is one; on later visits the current one is
        // hidden and the target shown. mCurrFragment is set last, so the next call hides the right
        // fragment.
        switch (index) {
            case 0:
                transaction = fragmentManager.beginTransaction();

                // commitAllowingStateLoss lets the switch run even after the activity state has
                // been saved, though such a switch may be lost if the activity is restored.
                if (!worksFragment.isAdded()) {

                    if (mCurrFragment != null) {
                        transaction.hide(mCurrFragment).add(R.id.fragment_container, worksFragment).commitAllowingStateLoss();
                    } else {
                        transaction.add(R.id.fragment_container, worksFragment).commitAllowingStateLoss();
                    }

                } else {
                    // mCurrFragment is not null here, because a fragment can only have been added
                    // by an earlier call, which also set mCurrFragment.
                    transaction.hide(mCurrFragment).show(worksFragment).commitAllowingStateLoss();
                }

                mCurrFragment = worksFragment;

                break;
            case 1:
                transaction = fragmentManager.beginTransaction();

                if (!stepFragment.isAdded()) {

                    if (mCurrFragment != null) {
                        transaction.hide(mCurrFragment).add(R.id.fragment_container, stepFragment).commitAllowingStateLoss();
                    } else {
                        transaction.add(R.id.fragment_container, stepFragment).commitAllowingStateLoss();
                    }

                } else {
                    transaction.hide(mCurrFragment).show(stepFragment).commitAllowingStateLoss();
                }
                mCurrFragment = stepFragment;
                break;

            case 2:

                transaction = fragmentManager.beginTransaction();

                if (!mineFragment.isAdded()) {

                    if (mCurrFragment != null) {
                        transaction.hide(mCurrFragment).add(R.id.fragment_container, mineFragment).commitAllowingStateLoss();
                    } else {
                        transaction.add(R.id.fragment_container, mineFragment).commitAllowingStateLoss();
                    }

                } else {
                    transaction.hide(mCurrFragment).show(mineFragment).commitAllowingStateLoss();
                }

                mCurrFragment = mineFragment;

                break;
        }
    }


    //显示相应底部菜单位置
    private void showTab(int currentPage){
        // Each case sets all three icons and text colours: the chosen tab gets its selected icon
        // and the theme colour, and the other two are reset to plain, so no earlier highlight
        // lingers.
        switch(currentPage){
            case 0:
                uploadImage.setImageResource(R.mipmap.icon_step_n);
                mineImage.setImageResource(R.mipmap.icon_mine_n);
                worksImage.setImageResource(R.mipmap.icon_works_s);

                worksText.setTextColor(getResources().getColor(R.color.theme_color));
                uploadText.setTextColor(getResources().getColor(R.color.text_color_666));
                mineText.setTextColor(getResources().getColor(R.color.text_color_666));
                break;
            case 1:
                uploadImage.setImageResource(R.mipmap.icon_step_s);
                mineImage.setImageResource(R.mipmap.icon_mine_n);
                worksImage.setImageResource(R.mipmap.icon_works_n);

                worksText.setTextColor(getResources().getColor(R.color.text_color_666));
                uploadText.setTextColor(getResources().getColor(R.color.theme_color));
                mineText.setTextColor(getResources().getColor(R.color.text_color_666));
                break;
            case 2:
                uploadImage.setImageResource(R.mipmap.icon_step_n);
                mineImage.setImageResource(R.mipmap.icon_mine_s);
                worksImage.setImageResource(R.mipmap.icon_works_n);

                worksText.setTextColor(getResources().getColor(R.color.text_color_666));
                uploadText.setTextColor(getResources().getColor(R.color.text_color_666));
                mineText.setTextColor(getResources().getColor(R.color.theme_color));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press counts, so holding the key down does not trigger an
        // exit.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // With mExitTime 10000, a press at 11500 is 1500 ms later and falls within the window,
            // so the app exits. A press at 13000 is 3000 ms later, so it only shows the hint again
            // and resets the time.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                showToast("再按一次退出");
                mExitTime = System.currentTimeMillis();
            } else {
                // Ends the app rather than only this activity: the shared ActivityManager is told
                // to exit, then the process is stopped.
                ActivityManager.getInstance().exit();
                System.exit(0);
                finish();
            }
            // Back is consumed here in both branches, so the default back handling never runs;
            // other keys go to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
