/*
 * Runs PolylineManger's redraw of its stored track when posted to the UI thread by resetRunPoints.
 */
package com.wq.runlibrary.run.runout.model;

final class ResetRunPointsRunnable implements Runnable {
    private final PolylineManger manager;
    private ResetRunPointsRunnable(PolylineManger manager){
        this.manager=manager;
    }

    public static Runnable create(PolylineManger manager){
        return new ResetRunPointsRunnable(manager);
    }

    @Override
    public void run(){
        manager.redrawRunPoints();
    }
}
