/*
 * Carries no fields, so an instance holds nothing but its type.
 */
package com.evvotix.yoyo.module.flashfit.events;

public class PublishFeedEvent {

	private static final String TAG = "PublishFeedEvent";
	
	public PublishFeedEvent() {
		
	}
	
}
