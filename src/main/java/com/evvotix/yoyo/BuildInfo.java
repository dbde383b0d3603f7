/*
 * Fixed constants describing a release build of the yoyo flavor, version 3.8 with code 1123, with
 * debug and test mode both off.
 */
package com.evvotix.yoyo;

public final class BuildInfo {

	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.evvotix.yoyo";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "yoyo";
	public static final int VERSION_CODE = 1123;
	public static final String VERSION_NAME = "3.8";
	public static final boolean TEST_MODE = false;
}
