/*
 * Adapts a dialog button click to RunOutActivity by forwarding the dialog and the clicked button's
 * position unchanged to its onStopRunAlertClick method.
 */
package com.wq.runlibrary.run.runout;

import android.content.DialogInterface;

final class StopRunAlertListener implements DialogInterface.OnClickListener {
    private final RunOutActivity activity;

    private StopRunAlertListener(RunOutActivity activity){
        this.activity=activity;
    }

    public static DialogInterface.OnClickListener create(RunOutActivity activity){
        return new StopRunAlertListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog,int position){
        activity.onStopRunAlertClick(dialog,position);
    }
}
