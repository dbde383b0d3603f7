package com.evvotix.yoyo.module.plan.event;

/** Posted when a day of the plan changed; the open plan screens reload that day. */
public class PlanEvent {
    public String seriesId;
    public int seriesIndex;
    /** The screen that posted the event, when it matters to the receiver. */
    public String source;

    public PlanEvent(String seriesId, int seriesIndex) {
        this.seriesId = seriesId;
        this.seriesIndex = seriesIndex;
    }
}
