package com.avoscloud.leanchatlib.event;

/** The user asks for an image: ACTION_PICK_IMAGE (0) or ACTION_TAKE_PHOTO (1). */
public class ImageTypeEvent extends InputBottomBarEvent {

    public ImageTypeEvent(int action, Object tag) {
        super(action, tag);
    }
}
