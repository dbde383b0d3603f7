package com.evvotix.yoyo.common.control;

/**
 * One picture of a post, as PhotoLayout shows it.
 */
public class ImageInfo {
    public String url;
}
