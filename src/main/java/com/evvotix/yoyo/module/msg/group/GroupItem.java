/*
 * Plain data holder for one group: id, name, avatar, description and member count, all set once by
 * the constructor but left public and mutable.
 */
package com.evvotix.yoyo.module.msg.group;

public class GroupItem {

    public String groupName;
    public String groupId;
    public String groupAvatar;
    public String groupDesc;
    public int memberCount;

    public GroupItem(String groupId, String name, String avatar, String desc, int count) {
        this.groupId = groupId;
        groupName = name;
        groupAvatar = avatar;
        groupDesc = desc;
        memberCount = count;
    }

    /**
     * Returns only the group name, so any view that renders items through toString shows the name
     * alone.
     */
    @Override
    public String toString() {
        return groupName;
    }
}
