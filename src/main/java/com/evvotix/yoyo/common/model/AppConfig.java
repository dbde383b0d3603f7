package com.evvotix.yoyo.common.model;

/**
 * The program configuration kept in AppState.appConfig.
 */
public class AppConfig {
}
