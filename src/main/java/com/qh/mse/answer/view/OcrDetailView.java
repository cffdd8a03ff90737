/*
 * Shows the outcome of an answer lookup inside a floating window. setData inflates the layout and
 * chooses which texts and buttons are visible from which of model.question, model.answer and
 * model.parse are non-empty, and from model.errno. Each case reports its own event through
 * Common.getQdas(). onClick then routes taps: it opens DialogActivity with a query, restores the
 * "float_view" window while removing "float_detail_view", opens browser activities through
 * RePlugin, or hides the detail window and starts ScreenActivity. setData must run before any
 * click, because onClick reads model and the buttons exist only after inflation.
 */
package com.qh.mse.answer.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cysalio.AppGlobal;
import cysalio.DisplayUtils;
import cysalio.FloatWindowManager;
import cysalio.RectListenerRegistry;

import com.qh.mse.answer.R;
import com.qh.mse.answer.activity.DialogActivity;
import com.qh.mse.answer.activity.ScreenActivity;
import com.qh.mse.answer.model.AnswerModel;
import com.qihoo.browser.Common;
import com.qihoo360.replugin.RePlugin;

/**
 * 答案展示的view
 */
public class OcrDetailView extends OcrBaseView implements View.OnClickListener {
    /**
     * Each of these is assigned from the inflated layout in setData.
     */
    private TextView questionView;
    private TextView answerView;
    private TextView identifyErrorView;
    private TextView baiduButton;
    private TextView reIdentifyButton;
    private TextView markScreenView;
    private TextView noTimesView;
    private TextView versionLowView;
    /**
     * Set only in setData; onClick uses it to choose which event code to report.
     */
    private boolean hasFullAnswer; //问题和答案都有了
    private AnswerModel model;

    public OcrDetailView(Context context) {
        super(context);
    }

    /**
     * Starts an activity through RePlugin in the plugin named "solrador", always passing the same
     * "plg" and "data" extras.
     */
    private void startBrowserActivity(String action, String className) {
        ComponentName componentName = new ComponentName("solrador", className);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.setAction(action);
        intent.putExtra("plg","solrador");
        intent.putExtra("data","com.qh.mse.home.RokHomeView");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        RePlugin.startActivity(this.getContext(), intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ocr_detail_view_baidu_btn:
                if (hasFullAnswer) {
                    Common.getQdas().report("game014");
                } else {
                    Common.getQdas().report("game015");
                }

                Intent intent = new Intent(this.getContext(), DialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("dialog_type", "dialog_baidu");
                // Expects a window registered as "float_detail_view". The dialog gets x = 0 when
                // that window is draggable, otherwise the screen width, and copies its y.
                intent.putExtra("offset_x", FloatWindowManager.get("float_detail_view").isDraggable() ? 0 : DisplayUtils.getScreenWidth(this.getContext()));
                intent.putExtra("offset_y", FloatWindowManager.get("float_detail_view").getY());
                // The query falls back from question to parse, then to the empty string.
                String question = "";
                if (!TextUtils.isEmpty(model.question)) question = model.question;
                else if (!TextUtils.isEmpty(model.parse)) question = model.parse;
                intent.putExtra("dialog_query", question);
                getContext().startActivity(intent);
                break;
            case R.id.ocr_detail_view_re_identify_btn:
                Common.getQdas().report("game011");
                //增加显示浮窗视图
                if (FloatWindowManager.get("float_view") != null) {
                    FloatWindowManager.get("float_view").show();
                    // x is 0 when the detail window is draggable, otherwise right-aligned, e.g.
                    // 1080 - 300 = 780 px.
                    int x = 0;
                    if (!FloatWindowManager.get("float_detail_view").isDraggable()) {
                        //screenWidth - 主要是把答案框移到一边
                        x = (int) (DisplayUtils.getScreenWidth(AppGlobal.getContext()) - AppGlobal.getContext().getResources().getDimension(R.dimen.float_view_width));
                    }
                    FloatWindowManager.get("float_view").setX(x);

                    //不懂这里为什么向上移动
                    FloatWindowManager.get("float_view").setY((int) (FloatWindowManager.get("float_detail_view").getY()
                            - AppGlobal.getContext().getResources().getDimension(R.dimen.float_view_margin_top)));
                }

                FloatWindowManager.remove("float_detail_view"); //已经处理完成，隐藏浮窗视图
                // Passes null to the listeners in RectListenerRegistry once the detail window is
                // gone.
                RectListenerRegistry.getInstance().notifyRect(null);
                break;
            case R.id.ocr_detail_view_version_low:
                startBrowserActivity("answer_to_check_update", "com.qihoo.browser.BrowserActivity");
                Common.getQdas().report("game050");
                break;
            case R.id.ocr_detail_view_no_times:
                startBrowserActivity("answer_invite", "com.qihoo.browser.homepage.dynamic.preview.HomePreviewActivity");
                Common.getQdas().report("game048");
                break;
            case R.id.ocr_detail_view_mark_screen:
                // Hiding rather than removing keeps "float_detail_view" registered, so the
                // FloatWindowManager.get calls above still find it.
                FloatWindowManager.get("float_detail_view").hide();
                Intent screenIntent = new Intent(getContext(), ScreenActivity.class);
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(screenIntent);

                Common.getQdas().report("game018");
                break;
        }
    }

    /**
     * Each call inflates another copy of the layout into this view, and findViewById returns the
     * first match. Listeners are attached only at the end of the method.
     */
    public void setData(AnswerModel model) {
        this.model = model;

        inflate(getContext(), R.layout.ocr_detail_float_view, this);
        baiduButton = findViewById(R.id.ocr_detail_view_baidu_btn);
        questionView = findViewById(R.id.ocr_detail_view_question);
        identifyErrorView = findViewById(R.id.ocr_detail_view_identify_error);
        answerView = findViewById(R.id.ocr_detail_view_question_answer);
        noTimesView = findViewById(R.id.ocr_detail_view_no_times);
        reIdentifyButton = findViewById(R.id.ocr_detail_view_re_identify_btn);
        versionLowView = findViewById(R.id.ocr_detail_view_version_low);
        markScreenView = findViewById(R.id.ocr_detail_view_mark_screen);

        //问题或答案为空
        if (TextUtils.isEmpty(this.model.question) || TextUtils.isEmpty(this.model.answer)) {
            if (TextUtils.isEmpty(this.model.answer) && !TextUtils.isEmpty(this.model.parse)) {
                questionView.setVisibility(View.VISIBLE);
                answerView.setVisibility(View.VISIBLE);
                identifyErrorView.setVisibility(View.GONE);
                reIdentifyButton.setVisibility(View.GONE);
                versionLowView.setVisibility(View.GONE);

                questionView.setText(model.parse);
                answerView.setText("暂无答案");
                baiduButton.setVisibility(View.VISIBLE);
                noTimesView.setVisibility(View.GONE);
                markScreenView.setVisibility(View.VISIBLE);
                hasFullAnswer = false; //没有完整答案

                Common.getQdas().report("game013");

            } else { //问题和答案都找不到
                // errno 6620 hides re-identify and mark-screen and shows the version-low entry
                // together with errmsg.
                if (model.errno == 6620) {
                    questionView.setVisibility(View.GONE);
                    answerView.setVisibility(View.GONE);
                    reIdentifyButton.setVisibility(View.GONE);
                    versionLowView.setVisibility(View.VISIBLE);
                    identifyErrorView.setVisibility(View.VISIBLE);
                    noTimesView.setVisibility(View.GONE);

                    identifyErrorView.setText(model.errmsg);
                    baiduButton.setVisibility(View.GONE);
                    markScreenView.setVisibility(View.GONE);

                    Common.getQdas().report("game049");
                } else if (model.errno == 6621 || model.errno == 6622) {

                    questionView.setVisibility(View.GONE);
                    answerView.setVisibility(View.GONE);
                    reIdentifyButton.setVisibility(View.GONE);
                    versionLowView.setVisibility(View.GONE);
                    noTimesView.setVisibility(View.VISIBLE);
                    identifyErrorView.setVisibility(View.VISIBLE);

                    identifyErrorView.setText(model.errmsg);
                    baiduButton.setVisibility(View.GONE);
                    markScreenView.setVisibility(View.GONE);

                    Common.getQdas().report("game047");

                } else if (model.errno == 1001 || model.errno == 1000) {
                    questionView.setVisibility(View.GONE);
                    answerView.setVisibility(View.GONE);
                    reIdentifyButton.setVisibility(View.VISIBLE);
                    noTimesView.setVisibility(View.GONE);
                    identifyErrorView.setVisibility(View.VISIBLE);
                    versionLowView.setVisibility(View.GONE);

                    identifyErrorView.setText(model.errmsg);
                    baiduButton.setVisibility(View.GONE);
                    markScreenView.setVisibility(View.VISIBLE);
                } else {
                    questionView.setVisibility(View.GONE);
                    answerView.setVisibility(View.GONE);
                    reIdentifyButton.setVisibility(View.VISIBLE);
                    noTimesView.setVisibility(View.GONE);
                    identifyErrorView.setVisibility(View.VISIBLE);
                    versionLowView.setVisibility(View.GONE);

                    identifyErrorView.setText(TextUtils.isEmpty(model.errmsg) ? "识别失败，请重新识题" : model.errmsg);
                    baiduButton.setVisibility(View.GONE);
                    markScreenView.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // Both question and answer are present: show them, offer the query button and hide
            // mark-screen.
            questionView.setVisibility(View.VISIBLE);
            answerView.setVisibility(View.VISIBLE);
            identifyErrorView.setVisibility(View.GONE);
            reIdentifyButton.setVisibility(View.GONE);
            versionLowView.setVisibility(View.GONE);

            questionView.setText(model.question);
            answerView.setText(model.answer);
            baiduButton.setVisibility(View.VISIBLE);
            hasFullAnswer = true;
            markScreenView.setVisibility(View.GONE);
            noTimesView.setVisibility(View.GONE);

            Common.getQdas().report("game012");
        }

        // Listeners are attached to all five controls in every case, including the hidden ones.
        noTimesView.setOnClickListener(this);
        versionLowView.setOnClickListener(this);
        reIdentifyButton.setOnClickListener(this);
        baiduButton.setOnClickListener(this);
        markScreenView.setOnClickListener(this);
    }
}
