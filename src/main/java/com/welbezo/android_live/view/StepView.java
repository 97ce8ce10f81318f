/*
 * A three-step progress indicator. showView(step) enlarges the current step's icon and shrinks the
 * other two. It also shows an arrow under the current step and the info texts of the steps before
 * it. The constructor inflates the layout and caches its child views, which showView and
 * setViewVisibility then update; step values other than 1, 2 and 3 change nothing.
 */
package com.welbezo.android_live.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbezo.android_live.R;

public class StepView extends LinearLayout {
    private View contentView;
    private ImageView step1_image,step2_image,step3_image;
    private ImageView step1_arrow,step2_arrow,step3_arrow;
    /**
     * Only steps 1 and 2 have an info text, because info is shown just for steps before the
     * current one.
     */
    private TextView step1_info,step2_info;
    private Context context;

    public StepView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated unattached, then added explicitly once all child views are cached.
        contentView = LayoutInflater.from(context).inflate(R.layout.step_view, this, false);
        step1_image = contentView.findViewById(R.id.step1_image);
        step2_image = contentView.findViewById(R.id.step2_image);
        step3_image = contentView.findViewById(R.id.step3_image);
        step1_arrow = contentView.findViewById(R.id.step1_arrow);
        step2_arrow = contentView.findViewById(R.id.step2_arrow);
        step3_arrow = contentView.findViewById(R.id.step3_arrow);
        step1_info  = contentView.findViewById(R.id.step1_info);
        step2_info  = contentView.findViewById(R.id.step2_info);
        addView(contentView);
    }
    public void showView(int step){
        switch (step){
            case 1:
                setViewVisibility(1);
                step1_image.setImageResource(R.mipmap.icon_step1_big);
                step2_image.setImageResource(R.mipmap.icon_step2_small);
                step3_image.setImageResource(R.mipmap.icon_step3_small);
                break;
            case 2:
                setViewVisibility(2);
                // Only this case sets arrow backgrounds. In cases 1 and 3 the arrows keep whatever
                // background they last had, from the layout or an earlier showView(2).
                step2_arrow.setBackgroundResource(R.mipmap.icon_jiantou_up);
                step3_arrow.setBackgroundResource(R.mipmap.icon_jiantou_none);
                step1_image.setImageResource(R.mipmap.icon_step1_small);
                step2_image.setImageResource(R.mipmap.icon_step2_big);
                step3_image.setImageResource(R.mipmap.icon_step3_small);
                break;
            case 3:
                setViewVisibility(3);
                step1_image.setImageResource(R.mipmap.icon_step1_small);
                step2_image.setImageResource(R.mipmap.icon_step2_small);
                step3_image.setImageResource(R.mipmap.icon_step3_big);
                break;
            default:

                break;
        }
    }
    /**
     * Every arrow and info text is hidden first, so the result depends only on this step and not
     * on earlier calls. For step 3, step1_info, step2_info and step3_arrow end up visible and the
     * other two arrows stay gone.
     */
    private void setViewVisibility(int step){
        step1_arrow.setVisibility(View.GONE);
        step2_arrow.setVisibility(View.GONE);
        step3_arrow.setVisibility(View.GONE);
        step1_info.setVisibility(View.GONE);
        step2_info.setVisibility(View.GONE);

        if (step == 1){
            step1_arrow.setVisibility(View.VISIBLE);
            step1_info.setVisibility(View.GONE);
        }
        if (step == 2){
            step1_info.setVisibility(View.VISIBLE);
            step2_arrow.setVisibility(View.VISIBLE);
            step2_info.setVisibility(View.GONE);
        }
        if (step == 3){
            step1_info.setVisibility(View.VISIBLE);
            step2_info.setVisibility(View.VISIBLE);
            step3_arrow.setVisibility(View.VISIBLE);
        }
    }
}
