package com.evvotix.yoyo.module.flashfit.events;

/**
 * Posted by FRSlimDetail once a comment is sent; the slim tab (FRSlimHero) reloads on it.
 */
public class CommentPostedEvent {
}
