package com.wq.runlibrary.model;

/**
 * Binds an executor to one RunInfo, so that running it calls writeRunInfo with that
 * RunInfo.
 */
final class RunInfoUpdater implements Runnable {
    private final RunDaoExcutor executor;
    private final RunInfo runInfo;

    private RunInfoUpdater(RunDaoExcutor excutor, RunInfo runInfo){
        this.executor = excutor;
        this.runInfo = runInfo;}


    @Override public void run() {
        executor.writeRunInfo(runInfo);
    }


    /**
     * The only public way to build one, since the constructor is private.
     */
    public static Runnable create(RunDaoExcutor excutor, RunInfo runInfo) {
        return new RunInfoUpdater(excutor, runInfo);
    }

    private static Runnable make(RunDaoExcutor excutor, RunInfo runInfo) {
        return new RunInfoUpdater(excutor, runInfo);
    }

}
