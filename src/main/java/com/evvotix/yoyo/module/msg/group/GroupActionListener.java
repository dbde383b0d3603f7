/*
 * Callback for item selection or removal, each identified by list position.
 */
package com.evvotix.yoyo.module.msg.group;

public interface GroupActionListener {
    public void onItemSelected(int position);
    public void onItemRemoved(int position);

}
