package com.evvotix.yoyo.module.run;

import android.os.Binder;

import com.evvotix.yoyo.common.model.RunRecord;

/**
 * What a screen bound to RunnerService controls: the run's start, pause, resume and end.
 */
public interface IRunnerService {

    void startRun();

    void pauseRun();

    void resumeRun();

    /** Ends the run and returns its completed record. */
    RunRecord stopRun();

    int getRunState();

    /** The binder RunnerService hands to the screens that bind it. */
    abstract class RunnerBinder extends Binder implements IRunnerService {
    }
}
