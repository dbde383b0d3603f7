/*
 * Adds section lookup to RecordSectionAdapter by keeping section items in an array that
 * onItemClicked sizes and onItemAdded fills.
 */
package com.evvotix.yoyo.module.mine;

import android.content.Context;
import android.widget.SectionIndexer;

// 数据源
class SectionAdapter extends RecordSectionAdapter implements SectionIndexer {

    /**
     * Null until onItemClicked first runs; each entry's listPosition is its row in the list.
     */
    private RecordItem[] sections;

    public SectionAdapter(Context context, int res, int sectionRes) {
        super(context, res, sectionRes, null);
    }

    @Override
    protected void onItemClicked(int groupSize) {
        // Each call replaces the array and drops earlier sections. onItemAdded ids must be below
        // groupSize.
        sections = new RecordItem[groupSize];
    }

    @Override
    protected void onItemAdded(RecordItem section, int id) {
        this.sections[id] = section;
    }

    @Override
    public Object[] getSections() {
        return getSectionArray();
    }

    public RecordItem[] getSectionArray() {
        return this.sections;
    }

    /**
     * Section indexes past the end clamp to the last section: with 5 sections, 9 → 4. An empty
     * array makes that -1, which throws.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section >= this.sections.length) {
            section = this.sections.length - 1;
        }
        return sections[section].listPosition;
    }

    /**
     * Positions past the end clamp to the last row before its sectionPosition is read; every row
     * must be a RecordItem.
     */
    @Override
    public int getSectionForPosition(int position) {

        if (position >= getCount()) {
            position = getCount() - 1;
        }
        return ((RecordItem) getItem(position)).sectionPosition;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
