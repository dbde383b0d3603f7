/*
 * Builds RunSetting objects preset for the two run types in RunConstant. In-field runs get
 * setCorrentPoint(false) and location type -1, while out-field runs get setCorrentPoint(true) and
 * location type 0. Both types enable voice notification. The init methods apply the same presets
 * and then copy in the user's uid, weight, height, gender and icon.
 */
package com.wq.runlibrary.util;

import com.wq.runlibrary.model.RunSetting;

public class RunSettingConfig {


    /**
     * 内场跑设置
     * @return
     */
    public static RunSetting getRunInDefaults() {
        RunSetting runSetting = new RunSetting(RunConstant.RUN_TYPE_IN);
        // These in-field presets are repeated in initRuninConfig, so any change to them must be
        // made in both places.
        runSetting.setCorrentPoint(false);
        runSetting.setLocationtype(-1);
        runSetting.setVoiceNoti(true);
        return runSetting;
    }

    /**
     * 外场跑设置
     * @return
     */
    public static RunSetting getRunOutDefaults() {
        RunSetting runSetting = new RunSetting(RunConstant.RUN_TYPE_OUT);
        // These out-field presets are likewise repeated in initRunOutConfig and must be kept in
        // step with it.
        runSetting.setCorrentPoint(true);
        runSetting.setLocationtype(0);
        runSetting.setVoiceNoti(true);
        return runSetting;
    }


    /**
     * 初始化runSetting
     */
    public static RunSetting initRuninConfig(String uid, String weight, int height, int gender, String icon) {
        RunSetting runSetting = new RunSetting(RunConstant.RUN_TYPE_IN);
        runSetting.setCorrentPoint(false);
        runSetting.setLocationtype(-1);
        runSetting.setVoiceNoti(true);
        runSetting.setWeight(weight);
        runSetting.setHeight(height);
        runSetting.setGender(gender);
        runSetting.setUid(uid);
        runSetting.setIcon(icon);
        return runSetting;
    }

    public static RunSetting initRunOutConfig(String uid, String weight, int height, int gender, String icon) {
        RunSetting runSetting = new RunSetting(RunConstant.RUN_TYPE_OUT);
        runSetting.setCorrentPoint(true);
        runSetting.setLocationtype(0);
        runSetting.setVoiceNoti(true);
        runSetting.setWeight(weight);
        runSetting.setHeight(height);
        runSetting.setGender(gender);
        runSetting.setUid(uid);
        runSetting.setIcon(icon);
        return runSetting;
    }

}
