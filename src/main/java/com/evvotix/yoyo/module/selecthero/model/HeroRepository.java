/*
 * Supplies the fixed data for the hero selection screen and sends a chosen course to the server.
 * createHeroes combines seven parallel arrays and lists by index into Hero objects, and
 * AppConfig2.useAlternateCourses picks which course id list is used. submitCourse calls
 * ApiClient.partCourse and, on success, posts a RefreshEvent and finishes the calling screen.
 * HeroListViewModel uses both methods: it loads the list and later submits the selected hero's
 * course id.
 */
package com.evvotix.yoyo.module.selecthero.model;

import android.app.Activity;
import android.content.Context;
import android.databinding.ObservableBoolean;

import com.android.volley.Response;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HeroRepository {
    /**
     * Returns a raw List that holds seven Hero objects. They are built fresh on every call, so
     * selection state is never shared between two calls.
     */
    public static List createHeroes(){
        String[] names = {"小雨", "熊大", "陈思彤", "周婉清", "彭彭", "李文博", "萌萌"};

        List<Hero> heroes = new ArrayList<>();


        List<String> titles = new ArrayList<>();
        List<String> courseIds = new ArrayList<>();
        String[] descriptions = {
                "林小雨，职业模特，27岁，双子座。作为职业模特，为了保持身材有自己独特的瘦身方案，7天即可塑形减脂3斤，适合希望短时间减脂、收腹和瘦腿的人士跟随。",
                "熊梓淇，2013年快乐男声，为了新剧《终极游侠》而狂瘦十斤。瘦身过程中保证每日均衡营养和有节奏的减脂训练，适合需要短时间快速减脂的人士跟随。",
                "陈思彤，知名运动品牌签约模特，26岁，为了备战四月广告拍摄工作，急需瘦腿收腰，14天的时间里迅速瘦身6斤，适合希望短时间收腰、瘦腿和减脂的人士跟随。",
                "周婉清，职场白领（三个宝宝的妈妈），36岁，双子座。14天的时间里实现了瘦身6斤的目标。适合有快速恢复身材需求的产后妈妈以及希望实现短期减脂、塑形的职场白领跟随。",
                "彭昱畅，当红小鲜肉艺人，闪瘦明星私教，教你在7天内通过合理饮食和瘦身训练，拥有八块腹肌。适合短时间快速减脂的人士跟随。",
                "李文博，一个有20年减肥经验的职场成功人士。教你科学地通过跑步和饮食的结合，30天达到快速瘦身和增强体质的目的。适合希望通过跑步瘦身和零基础参加半程马拉松的人士跟随。",
                "赵萌萌，21岁，北京某知名大学大三在读。由于食堂餐食油脂过多、饮食固定，体重直线上升，为了保证完美的身材，5天内迅速瘦了3斤。适合希望在短时间内快速减肥的高中生和大学生跟随。",
        };



        int[] imageRes = {
                R.mipmap.fangfang,
                R.mipmap.xiongda,
                R.mipmap.zuoqin,
                R.mipmap.yibin,
                R.mipmap.pengpeng,
                R.mipmap.yihe,
                R.mipmap.xiuxiu,
        };


        titles.add("快速减脂");
        titles.add("男士瘦身");
        titles.add("美女塑形");
        titles.add("产后恢复");
        titles.add("型男增肌");
        titles.add("跑步瘦身");
        titles.add("学生减肥");

        // course id for each title, by position
        if (AppConfig2.useAlternateCourses) {
            // Alternate ids repeat across heroes, so the first and fourth heroes both get "20".
            courseIds.add("20");
            courseIds.add("70");
            courseIds.add("71");
            courseIds.add("20");
            courseIds.add("70");
            courseIds.add("71");
            courseIds.add("71");
        } else {
            // In the standard set each index has its own id: index 1 ("男士瘦身") gets "98" and index
            // 5 ("跑步瘦身") gets "100".
            courseIds.add("91");
            courseIds.add("98");
            courseIds.add("97");
            courseIds.add("99");
            courseIds.add("90");
            courseIds.add("100");
            courseIds.add("102");
        }

        // The loop runs once per entry in titles, so names, descriptions, imageRes and courseIds
        // must each have at least that many entries in the same order. A shorter one throws an
        // index exception.
        for (int i = 0; i < titles.size(); i++) {
            Hero newHero = new Hero();
            newHero.title = titles.get(i).toString();
            newHero.courseId = ""+courseIds.get(i);
            newHero.description = descriptions[i];
            newHero.name = names[i];
            // Each hero gets its own flag, starting unselected, which HeroItemViewModel exposes
            // and toggles.
            newHero.selected = new ObservableBoolean(false);
            newHero.imageRes = imageRes[i];
            heroes.add(newHero);
        }

        return heroes;
    }


    /**
     * context must be an Activity, because on success it is cast and finished. Any other Context
     * would throw ClassCastException at that point. Failed responses are ignored.
     */
    public static void submitCourse(final Context context, String courseId, String sceneCode, String median, String planDay) {
        new ApiClient(context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResult(response);
            }
            public void handleResult(JSONObject result){
                if (JsonHelper.isSuccess(result)){
                    EventBus.getDefault().post(new RefreshEvent(true));
                    ((Activity)context).finish();
                }
            }
        }).partCourse(courseId, sceneCode, median, planDay);
    }
}
