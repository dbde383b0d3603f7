package com.wq.runlibrary.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.wq.runlibrary.model.RunInfo;
import com.wq.runlibrary.model.RunSetting;

/**
 * RunService's binder interface, in the shape an AIDL compiler gives it. RunService runs in the
 * app's own process, so asInterface always finds the local Stub and no calls are marshalled.
 */
public interface IRunService extends IInterface {

    int getRunStatus() throws RemoteException;

    RunInfo startRun(RunSetting runSetting) throws RemoteException;

    void updateRunSetting(RunSetting runSetting) throws RemoteException;

    void pauseRun() throws RemoteException;

    void resumeRun() throws RemoteException;

    int stopRun() throws RemoteException;

    RunInfo restoreRuninfo(int flag) throws RemoteException;

    void registerCallback(IRemoteCallback callback) throws RemoteException;

    void unregisterCallback(IRemoteCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IRunService {
        private static final String DESCRIPTOR = "com.wq.runlibrary.service.IRunService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRunService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRunService ? (IRunService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
