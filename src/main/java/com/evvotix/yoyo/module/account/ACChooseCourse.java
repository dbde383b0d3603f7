/*
 * Lets the user pick a course. onCreate binds the layout and listens to the radio group, storing
 * the last checked button id in checkedId. The ok button maps that id to a course code and sends
 * it, with fixed type and date arguments, through ApiRequest.selectCourse; CourseCallback receives
 * the result. The back button finishes the screen.
 */
package com.evvotix.yoyo.module.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiRequest;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.module.tutorial.ACTutorialDetail;

public class ACChooseCourse extends BaseACCompat implements RadioGroup.OnCheckedChangeListener {


    @OnClick(R.id.btn_back)
    public void onBtnBack() {
        this.finish();
    }

    @Bind(R.id.radioGroup)
    RadioGroup radioGroup;

    /**
     * 0 means no button is checked yet, and onBtnGo does nothing until a selection arrives.
     */
    int checkedId = 0;

    /**
     * 开始课程
     */
    @OnClick(R.id.btn_ok)
    public void onBtnGo() {
        if (checkedId != 0) {
            Intent intent = new Intent(this, ACTutorialDetail.class);
            String course = "99";
            // An id that matches none of the five cases keeps the default code, which is the same
            // code the fifth button gives.
            switch (checkedId) {
                case R.id.radioButton1:
                    course = "91";
                    break;
                case R.id.radioButton2:
                    course = "90";
                    break;
                case R.id.radioButton3:
                    course = "98";
                    break;
                case R.id.radioButton4:
                    course = "97";
                    break;
                case R.id.radioButton5:
                    course = "99";
                    break;
            }
            // The type and both date arguments are fixed strings; only the course code depends on
            // the choice.
            submitCourse(course, "slim_sm", "1", "1");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_choose_course);
        ButterKnife.bind(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        this.checkedId = checkedId;
    }

    private void submitCourse(String course, String course_type, String start_date, String end_date) {
        ApiRequest request = new ApiRequest(this, new CourseCallback(this));
        request.selectCourse(course, course_type, start_date, end_date);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to the superclass handler, while every other key is.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
