/*
 * An Application subclass that stores itself in a static field on creation and starts
 * RunDaoExcutor with itself, so getInstance can hand a Context to code such as DBHelper.
 */
package com.wq.runlibrary.app;

import android.app.Application;

import com.wq.runlibrary.model.RunDaoExcutor;

public class RunApplication extends Application {
    public static Application instance = null;
    public static final String DATABASE_NAME = "run_db";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RunDaoExcutor.newInstance().init(this);
    }

    public RunApplication() {
    }

    public static Application getInstance() {
        // Before onCreate has run, each call builds a new RunApplication that is not stored in
        // instance.
        if (instance == null) return new RunApplication();
        return instance;
    }
}
