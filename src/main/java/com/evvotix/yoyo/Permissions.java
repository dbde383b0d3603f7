/*
 * Holds the app's own permission name that receivers of push messages require.
 */
package com.evvotix.yoyo;

/**
 * 应用权限管理
 * <p/>
 */
public final class Permissions {

    /**
     * 小米推送
     */
    public static final class PushPermission {
        public static final String receivePermission = "com.evvotix.yoyo.permission.MIPUSH_RECEIVE";
    }

}
