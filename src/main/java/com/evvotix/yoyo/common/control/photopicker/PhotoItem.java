/*
 * Holds one pickable photo and its selection flag, plus the picker's intent extra keys.
 */
package com.evvotix.yoyo.common.control.photopicker;

public class PhotoItem {
	public String url;
	public String path;
	public boolean selected = false;
	
	public final static String KEY_PHOTOS = "photos";
	public final static String KEY_MAX_PHOTOS = "max_photos";
	public static final String KEY_HAS_SELECT_PHOTOS = "has_select_photos";
}
