/*
 * Carries either a numeric code or a message with extra text; the unused fields keep their
 * defaults.
 */
package com.evvotix.yoyo.module.flashfit.events;

public class ResultEvent {
	
	public int code = 0;
	public String message = "";
	public String extra;
	
	public ResultEvent(int code) {
		this.code = code;
	}
	
	public ResultEvent(String message, String extra) {
		this.message = message;
		this.extra = extra;
	}

}
