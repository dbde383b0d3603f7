package com.evvotix.yoyo.module.flashfit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FlashInfo implements Parcelable{
    public String heroId;
    public int weight;
    public int days;
    public boolean reset;
    public int score =0;
    public static final Creator<FlashInfo> CREATOR = new FlashInfoCreator();
    public int rank=0;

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
     * Reads fields in exactly the order writeToParcel writes them: heroId, weight, days, reset,
     * score, rank. Adding or reordering a field means changing both methods together, or every
     * later field is read out of place.
     */
    protected FlashInfo(Parcel in) {
        heroId = in.readString();
        weight = in.readInt();
        days = in.readInt();
        reset = in.readByte() != 0;
        this.score = in.readInt();
        this.rank = in.readInt();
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
        // reset is stored as one byte, 1 for true and 0 for false. The reader treats any nonzero
        // byte as true.
        parcel.writeByte((byte) (reset ? 1 : 0));
        parcel.writeInt(score);
        parcel.writeInt(rank);
    }


}
