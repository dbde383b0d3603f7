package com.evvotix.yoyo.module.run;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.api.RunJsonExporter;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.wq.runlibrary.model.RunDaoExcutor;
import com.wq.runlibrary.model.RunInfo;
import com.wq.runlibrary.util.RunConstant;

import org.json.JSONObject;

/**
 * Submits a stored run that was left waiting for upload (state 3) and clears it from the run
 * database once the server has it. An outdoor run is sent with its track, an indoor one without.
 */
public class RunDataCheckTask extends AsyncTask<Void, Void, JSONObject> {

    private final Context context;
    private long runInfoId;

    public RunDataCheckTask(Context context) {
        this.context = context;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        RunDaoExcutor dao = RunDaoExcutor.newInstance();
        RunInfo runInfo = dao.readCommitRuninfofromDB();
        if (runInfo == null) {
            return null;
        }
        runInfoId = runInfo.getId();
        if (runInfo.getRunType() == RunConstant.RUN_TYPE_OUT) {
            return RunJsonExporter.toTrackJson(runInfo, dao.getrunPoints(runInfoId));
        }
        return RunJsonExporter.toRunInfoJson(runInfo, dao.getrunPoints(runInfoId));
    }

    @Override
    protected void onPostExecute(JSONObject run) {
        if (run == null) {
            return;
        }
        new ApiClient(context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonHelper.isSuccess(response)) {
                    RunDaoExcutor.newInstance().emptyRunInfo(runInfoId);
                }
            }
        }).addRunInfo(run);
    }
}
