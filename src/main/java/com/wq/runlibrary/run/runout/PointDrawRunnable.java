/*
 * Wraps one track point and an update listener as a Runnable; running it passes that point to the
 * listener's updateRunPoint, so a point update can be queued for later execution.
 */
package com.wq.runlibrary.run.runout;

import com.wq.runlibrary.model.RunPoint;

final class PointDrawRunnable implements Runnable {
    private final RunOutActivity.RunUpdateListener owner;
    private final RunPoint point;

    private PointDrawRunnable(RunOutActivity.RunUpdateListener owner,RunPoint point){
        this.owner=owner;
        this.point=point;
    }

    /**
     * Each call makes a new, independent runnable holding the given listener and point.
     */
    public static Runnable create(RunOutActivity.RunUpdateListener owner,RunPoint point){
        return new PointDrawRunnable(owner,point);
    }

    @Override
    public void run(){
        owner.updateRunPoint(point);
    }
}
