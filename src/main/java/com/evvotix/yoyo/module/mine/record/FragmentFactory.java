/*
 * Builds a new record fragment for a tag equal to one of three fragment names; an unknown tag
 * returns null.
 */
package com.evvotix.yoyo.module.mine.record;

import com.evvotix.yoyo.common.base.BaseFR;

public class FragmentFactory {
	
	public static BaseFR create(String tag) {
		
		BaseFR fr = null;
		if (tag.equals(FRRecordOutRoom.SIMPLE_NAME)) {
			fr = new FRRecordOutRoom();
		} else if (tag.equals(FRRecordWebView.TAG)) {
			fr = new FRRecordWebView();
		}else if(tag.equals(FRRecordInRoom.simpleName)){
			fr = new FRRecordInRoom();
		}
		
		return fr;
	}
}
