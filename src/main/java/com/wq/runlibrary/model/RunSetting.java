/*
 * Holds a runner's profile and run options and moves them between processes and storage in two
 * forms. The Parcel form writes the nine fields in one fixed order, and the Parcel constructor,
 * readFromParcel and writeToParcel all share that order. The JSON form has readSelf produce a
 * string and the String constructor rebuild an object from it. A new field has to be handled in
 * all five of these places, and at the same position in each of the three Parcel methods.
 */
package com.wq.runlibrary.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RunSetting implements Parcelable {

    /**
     * These initializers are the defaults for the no-argument and runType constructors; the JSON
     * constructor overwrites every field once parsing succeeds.
     */
    private String icon = "";
    private String weight ="0";
    private int height = 0;
    private int gender =1;
    private String uid ="";
    private int runType=0;
    private int locationtype =1;
    private boolean isCorrentPoint =false;
    private boolean isVoiceNoti =false;


    public RunSetting() {
    }

    /**
     * Only runType differs from the defaults; every other field keeps its initializer.
     */
    public RunSetting(int runType) {
        this.runType = runType;
    }

    /**
     * Reads in exactly the order writeToParcel writes them; reading one value out of order would
     * shift every later value into the wrong field.
     */
    protected RunSetting(Parcel in) {
        icon = in.readString();
        weight = in.readString();
        height = in.readInt();
        gender = in.readInt();
        uid = in.readString();
        runType=in.readInt();
        locationtype = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false, so any nonzero byte reads
        // back as true.
        isCorrentPoint = in.readByte() != 0;
        isVoiceNoti = in.readByte() != 0;
    }

    /**
     * Writes all nine fields under their own names, with weight kept as a string and height as an
     * int, matching the types the String constructor reads back. A JSONException is printed and
     * the partly filled object is still returned.
     */
    public String readSelf() {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("icon", icon);
            object.put("weight", weight);
            object.put("height", height);
            object.put("gender", gender);
            object.put("runType", runType);
            object.put("locationtype", locationtype);
            object.put("isCorrentPoint", isCorrentPoint);
            object.put("isVoiceNoti", isVoiceNoti);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("RunSetting", "生成json" + object.toString());
        return object.toString();
    }

    /**
     * The opt readers never throw for a missing key; they fall back to 0, false or an empty
     * string. So JSON without "gender" or "locationtype" yields 0 rather than the initializer 1,
     * and a missing "weight" gives "" rather than "0". If the text does not parse, the exception
     * is printed and all fields keep their initializers.
     */
    public RunSetting(String json) {
        JSONObject object = null;
        try {
            object = new JSONObject(json);
            Log.e("RunSetting", "数据库的json" + object.toString());
            locationtype = object.optInt("locationtype");
            runType = object.optInt("runType");
            isCorrentPoint = object.optBoolean("isCorrentPoint");
            isVoiceNoti = object.optBoolean("isVoiceNoti");
            icon = object.optString("icon");
            weight = object.optString("weight");
            height = object.optInt("height");
            gender = object.optInt("gender");
            uid = object.optString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getRunType() {
        return runType;
    }

    public void setRunType(int runType) {
        this.runType = runType;
    }

    public int getLocationtype() {
        return locationtype;
    }

    public void setLocationtype(int locationtype) {
        this.locationtype = locationtype;
    }

    public boolean isCorrentPoint() {
        return isCorrentPoint;
    }

    public void setCorrentPoint(boolean correntPoint) {
        isCorrentPoint = correntPoint;
    }

    public boolean isVoiceNoti() {
        return isVoiceNoti;
    }

    public void setVoiceNoti(boolean voiceNoti) {
        isVoiceNoti = voiceNoti;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Uses the same order as the Parcel constructor, to refill an existing instance.
     */
    public void readFromParcel(Parcel source) {
        //必须按成员变量声明的顺序读取数据，不然会出现获取数据出错
        icon = source.readString();
        weight = source.readString();
        height = source.readInt();
        gender = source.readInt();
        uid = source.readString();
        runType=source.readInt();
        locationtype = source.readInt();
        isCorrentPoint = source.readByte() != 0;
        isVoiceNoti = source.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(weight);
        dest.writeInt(height);
        dest.writeInt(gender);
        dest.writeString(uid);
        dest.writeInt(runType);
        dest.writeInt(locationtype);
        dest.writeByte((byte) (isCorrentPoint ? 1 : 0));
        dest.writeByte((byte) (isVoiceNoti ? 1 : 0));
    }


    /**
     * Rebuilds instances through the Parcel constructor, so it depends on the same field order.
     */
    public static final Parcelable.Creator<RunSetting> CREATOR = new Parcelable.Creator<RunSetting>() {

        public RunSetting createFromParcel(Parcel source) {

            return new RunSetting(source);
        }

        public RunSetting[] newArray(int size) {

            return new RunSetting[size];
        }
    };

    @Override
    public String toString() {
        return "RunSetting{" +
                "icon='" + icon + '\'' +
                ", weight='" + weight + '\'' +
                ", height=" + height +
                ", gender=" + gender +
                ", uid='" + uid + '\'' +
                ", runType=" + runType +
                ", locationtype=" + locationtype +
                ", isCorrentPoint=" + isCorrentPoint +
                ", isVoiceNoti=" + isVoiceNoti +
                '}';
    }
}
