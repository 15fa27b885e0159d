/*
 * Help screen: sets its layout, gives the back icon touch feedback and a FinishClickListener built
 * with this activity, then looks up the question text view and calls initQuestionView.
 */
package com.selsavan.point.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util.TouchFeedback;
import app.util.ViewFinder;
import com.evrarel.touchmaster.R;

/**
 * 设置-使用帮助页面
 */

public class HelperActivity extends BaseActivity {

    private TextView questionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_helper);
        View backView = ViewFinder.findActivityView(this, R.id.iv_back);
        TouchFeedback.setTouchEffect(backView);
        backView.setOnClickListener(new FinishClickListener(this));

        questionView = (TextView) ViewFinder.findActivityView(this, R.id.tv_question);
        initQuestionView();
    }

    private void initQuestionView() {
    }
}
