package com.avoscloud.leanchatlib.event;

/** A voice recording to send: its file and length in seconds. */
public class AudioInputEvent extends InputBottomBarEvent {

    public String content;
    public int duration;

    public AudioInputEvent(String content, int duration, Object tag) {
        super(ACTION_SEND_AUDIO, tag);
        this.content = content;
        this.duration = duration;
    }
}
