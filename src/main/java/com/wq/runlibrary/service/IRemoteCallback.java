package com.wq.runlibrary.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.wq.runlibrary.model.RunPoint;

/**
 * The run screen's callback, registered with RunService through IRunService, in the shape an AIDL
 * compiler gives it. RunService runs in the app's own process, so the binder is always the local
 * Stub and no calls are marshalled.
 */
public interface IRemoteCallback extends IInterface {

    void updateRunStatus(int status) throws RemoteException;

    void updateRunPoint(RunPoint runPoint) throws RemoteException;

    void updateRuninfo(long time, int step, float distance) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteCallback {
        private static final String DESCRIPTOR = "com.wq.runlibrary.service.IRemoteCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRemoteCallback ? (IRemoteCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
