package com.avoscloud.leanchatlib;

/**
 * The chat kit's settings: the signed-in client id and the id of the app's helper account, whose
 * messages are shown with the helper's own avatar.
 */
public class ChatConfig {

    public static final String HELPER_ID = "10000";

    public static String currentClientId = "";
}
