/*
 * Lets the user pick one of five courses from a radio group and enrolls them by calling
 * ApiClient.partCourse. onCheckedChanged records the checked button id, onBtnGo maps that id to a
 * course id string and passes it to submitCourse, and a successful response posts a RefreshEvent
 * and closes the screen. selectedId is the only state shared between the radio listener and the
 * click handler.
 */
package com.evvotix.yoyo.module.selecthero;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

@Deprecated
public class ACChooseCourse extends BaseACCompat implements RadioGroup.OnCheckedChangeListener{

    @Bind(R.id.radioGroup)
    RadioGroup radioGroup;
    /**
     * Id of the checked radio button. It stays 0 until the user picks one, and onBtnGo reads 0 as
     * nothing chosen.
     */
    int selectedId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_choose_course);
        ButterKnife.bind(this);

        radioGroup.setOnCheckedChangeListener(this);
    }

    @OnClick(R.id.btnBack)
    public void onBtnBack(){
        finish();
    }

    @OnClick(R.id.btnGo)
    public void onBtnGo(){
        String courseId;

        // With no selection the tap is ignored and no request is sent.
        if (selectedId == 0){
            return;
        }

        // the intent is created but never started
        Intent intent = new Intent(this, ACTutorialInfo.class);

        // Maps the checked button to a fixed course id, so radioButton3 gives "98", and any other
        // id falls back to "99". When AppConfig2.useAlternateCourses is set, the mapped id is
        // discarded and "20" is sent instead, always with scene code "slim_sm", median "1" and
        // plan day "1".
        switch (selectedId) {
            case R.id.radioButton1:
                courseId = "91";
                break;
            case R.id.radioButton2:
                courseId = "90";
                break;
            case R.id.radioButton3:
                courseId = "98";
                break;
            case R.id.radioButton4:
                courseId = "97";
                break;
            case R.id.radioButton5:
                courseId = "99";
                break;
            default:
                courseId = "99";
        }

        // submit to the server to process
        submitCourse(AppConfig2.useAlternateCourses ? "20" : courseId, "slim_sm", "1", "1");
    }


    /**************************************************************************************
     * RadioGroup Listener
     **************************************************************************************/
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        selectedId = checkedId;
    }

    private void submitCourse(String courseId, String sceneCode, String median, String planDay) {
        new ApiClient(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResult(response);
            }
            public void handleResult(JSONObject result){
                // Only a response that JsonHelper.isSuccess accepts refreshes subscribers and
                // closes the screen. Otherwise the screen stays open and shows nothing.
                if (JsonHelper.isSuccess(result)){
                    EventBus.getDefault().post(new RefreshEvent(true));
                    finish();
                }
            }
        }).partCourse(courseId, sceneCode, median, planDay);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, returning false without calling super means the handling in
        // super.onKeyDown never runs; every other key still goes through it.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
