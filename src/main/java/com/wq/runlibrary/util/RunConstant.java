package com.wq.runlibrary.util;

/**
 * 跑步中的一些常量
 */
public class RunConstant {

    public static final int RUN_TYPE_IN = 0; //内场跑
    public static final int RUN_TYPE_OUT = 1; //外场跑

    /*线程标识*/
    public static final int RUN_STATUS_AIDE = 0;//没有设置
    public static final int RUN_STATUS_START = 1;//开始
    public static final int RUN_STATUS_PAUSE = 2; // 暂停
    public static final int RUN_STATUS_STOP = 3; //结束
    public static final int RUN_STATUS_ERROR = 4; //异常


    //当前的坐标点有效
    public static final int POINT_STATUS_SUCCESS = 1;
    //当前这个点抛弃不用
    public static final int POINT_STATUS_NO_USE = 3;

    public static final boolean IS_ONLY_GPS = false;//是否使用Gps *******

    public static final boolean IS_NEED_CORRENT = false;//是否启用修正规则 ******

    public static final float MAX_ACCURACY = 150;//  大于此值的点[坐标]不要

    public static final float REMOVE_SPEED = 200;  //小于此速度值的点跳过

    public static final float MAX_CORRENT_ACCURACY = 75;  //小于此精度值的不需要进行修正

    public static final int MAX_CACHE_POINT = 9;//修正情况下缓存坐标最大值

    public static final int MIN_SAVE_DIS = 70;//内场最小距离,单位：米

    public static final float MAX_SPEED = 15;//每小时最大超过  50公里  --- 内场的时候用来计算步频。

    /**
     * 计算卡路里
     * 速度 Km/h
     */
    public static int getCal(float w, double speed) {
        // A weight of 0 falls back to 60. The result is truncated: w=60, speed=10 gives 0.6216,
        // returned as 0.
        if (w == 0)
            w = 60;
        double cal = (w * speed * 1.036 / 1000);
        return (int) cal;
    }

    /**
     * 步频/分 转为每米
     * @param fre
     * @return
     */
    public static float getMeterByStep(int fre) {

        // Multiplies by 0.525 with no other scaling, e.g. 160 gives 84.0.
        return (float) (fre * 0.525);
    }


}
