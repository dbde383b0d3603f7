/*
 * Event that pairs a refresh flag with a RefreshAction and can be passed through a Parcel.
 */
package com.evvotix.yoyo.module.flashfit.events;

import android.os.Parcel;
import android.os.Parcelable;

public class RefreshEvent implements Parcelable {
	
	private static final String TAG = "RefreshEvent";
	
	public boolean refresh;
	public RefreshAction action;
	
	public RefreshEvent(boolean refresh) {
		// A bare refresh flag gets the NONE action.
		this(refresh, RefreshAction.NONE);
	}
	
	public RefreshEvent(boolean refresh, RefreshAction action) {
		this.refresh = refresh;
		this.action = action;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, the action as a Serializable enum and then the flag as byte 1 or 0,
		// must match the read order in the Parcel constructor.
		dest.writeSerializable(this.action);
		dest.writeByte(this.refresh ? (byte) 1 : (byte) 0);
	}

	protected RefreshEvent(Parcel in) {
		this.action = (RefreshAction) in.readSerializable();
		this.refresh = in.readByte() != 0;
	}

	public static final Parcelable.Creator<RefreshEvent> CREATOR = new Parcelable.Creator<RefreshEvent>() {
		@Override
		public RefreshEvent createFromParcel(Parcel source) {
			return new RefreshEvent(source);
		}

		@Override
		public RefreshEvent[] newArray(int size) {
			return new RefreshEvent[size];
		}
	};
	
	public enum RefreshAction {
		NONE,
		LOGIN,
		EXIT,
		NEED_TOP,
	}
}
