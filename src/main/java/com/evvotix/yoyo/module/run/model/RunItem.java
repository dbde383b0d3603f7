package com.evvotix.yoyo.module.run.model;

/**
 * One entry of the run list (FRRunAdapter): a header with the user's totals (view type 1), a run
 * card (0) or the card that adds one (2). Filled from the server's JSON by field name.
 */
public class RunItem {
    private int viewType;
    private String title;
    private String imageUrl;
    private String cardType = "";
    private String joinCount;
    private String roomName;
    private String totalTime;
    private String totalCal;
    private String count;

    public int getViewType() {
        return viewType;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCardType() {
        return cardType;
    }

    public String getJoinCount() {
        return joinCount;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public String getTotalCal() {
        return totalCal;
    }

    public String getCount() {
        return count;
    }
}
