/*
 * Plain data holder for one gallery folder and its cover.
 */
package com.evvotix.yoyo.common.control.photopicker;

public class PhotoFolder {
	public String name;
	public String coverPath;
	public int count = 0;
	public String dirPath;
}
