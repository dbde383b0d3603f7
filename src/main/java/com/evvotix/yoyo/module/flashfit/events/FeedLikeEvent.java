package com.evvotix.yoyo.module.flashfit.events;

/**
 * Posted when a post is liked, so every open list marks the same post.
 */
public class FeedLikeEvent {

    public long feedId;

    public FeedLikeEvent(long feedId) {
        this.feedId = feedId;
    }
}
