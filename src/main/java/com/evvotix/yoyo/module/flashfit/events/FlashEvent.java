package com.evvotix.yoyo.module.flashfit.events;

/**
 * Posted on the event bus to the day's page (FRFlashFit): type 0 saves a record for the day
 * (sportId names the sport or meal, sportRecord what was done), type 1 reloads the day.
 */
public class FlashEvent {

    public int type;
    public String sportId;
    public String sportRecord;

    public FlashEvent(String sportId, String sportRecord) {
        this.type = 0;
        this.sportId = sportId;
        this.sportRecord = sportRecord;
    }
}
