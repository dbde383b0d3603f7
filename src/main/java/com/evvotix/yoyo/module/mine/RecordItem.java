package com.evvotix.yoyo.module.mine;

import com.evvotix.yoyo.common.model.RunRecord;

/**
 * One row of the run history: a month header (type 1, with its date) or a run (type 0, with its
 * record).
 */
class RecordItem {

    public final int type;
    public final String date;
    public final RunRecord record;
    public int extra;
    public int position;
    public int sectionPosition;
    public int listPosition;

    public RecordItem(int type, String date, RunRecord record) {
        this.type = type;
        this.date = date;
        this.record = record;
    }

    @Override
    public String toString() {
        return date;
    }
}
