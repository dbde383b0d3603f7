/*
 * Captures a time value, an index and a scale at creation and later hands all three, unchanged, to
 * the listener's updateRunInfo when run, so the listener receives a snapshot of values taken when
 * the runnable was made.
 */
package com.wq.runlibrary.run.runout;

final class TimedDrawRunnable implements Runnable {
    private final RunOutActivity.RunUpdateListener owner;
    private final long time;
    private final int index;
    private final float scale;

    private TimedDrawRunnable(RunOutActivity.RunUpdateListener owner,long time,int index,float scale){
        this.owner=owner;
        this.time=time;
        this.index=index;
        this.scale=scale;
    }

    public static Runnable create(RunOutActivity.RunUpdateListener owner,long time,int index,float scale){
        return new TimedDrawRunnable(owner,time,index,scale);
    }

    @Override
    public void run(){
        owner.updateRunInfo(time,index,scale);
    }
}
