/*
 * Carries a hero id, four ints and a flag between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order: string, int, int, byte,
 * int, int. Several getters return the same fields under other names. currentIndex is never
 * written to the parcel; it is rebuilt from score on read and in setScore.
 */
package com.evvotix.yoyo.module.flashfit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FlashInfo implements Parcelable{
    public String heroId;
    public int weight;
    public int days;
    public boolean reset;
    public int score =0;
    /**
     * Android finds this static field by the name CREATOR to rebuild instances from a Parcel, so
     * it must stay public, static and named exactly this.
     */
    public static final Creator<FlashInfo> CREATOR = new FlashInfoCreator();
    public int rank=0;
    /** This page's day, as set by setScore. */
    public int currentIndex;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore()
    {
        return score;
    }
    public void setScore(int score)
    {
        this.score = score;
        // setScore keeps currentIndex equal to score; assigning the public score field directly
        // skips this.
        this.currentIndex = score;
    }

    /** Today's day of the plan, 1-based (kept as weight). */
    public int getTodayIndex() {
        return weight;
    }

    /** This page's day, 1-based (kept as score). */
    public int getSlimIndex() {
        return score;
    }

    /** The plan's number of days (kept as days). */
    public int getMaxSlimIndex() {
        return days;
    }

    /** The history plan's id (kept as rank). */
    public int getHistoryId() {
        return rank;
    }

    /** A past plan (kept as reset). */
    public boolean isHistory() {
        return reset;
    }
    public String getHeroId() {
        return heroId;
    }

    public void setHeroId(String heroId) {
        this.heroId = heroId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public FlashInfo(){

    }

    /**
     * Reads in exactly the order writeToParcel writes, so adding a field means changing both
     * places at the same position.
     */
    protected FlashInfo(Parcel in) {
        heroId = in.readString();
        weight = in.readInt();
        days = in.readInt();
        reset = in.readByte() != 0;
        this.score = in.readInt();
        this.rank = in.readInt();
        // currentIndex is not in the parcel, so it is derived again here to match setScore.
        this.currentIndex = score;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(heroId);
        parcel.writeInt(weight);
        parcel.writeInt(days);
        // The flag travels as one byte, 1 or 0, and the constructor decodes any nonzero byte as
        // true.
        parcel.writeByte((byte) (reset ? 1 : 0));
        parcel.writeInt(score);
        parcel.writeInt(rank);
    }


    static class FlashInfoCreator implements Creator<FlashInfo> {
        @Override
        public FlashInfo createFromParcel(Parcel in) {
            return new FlashInfo(in);
        }

        @Override
        public FlashInfo[] newArray(int size) {
            return new FlashInfo[size];
        }
    }
}
