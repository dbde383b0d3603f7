package com.evvotix.yoyo.common.control.notify;

import android.content.Context;
import android.media.AudioManager;

import com.evvotix.yoyo.common.chat.ChatSettings;

/**
 * Gives the short sound of a chat event (a message in, an input made) while the chat settings
 * allow message sounds.
 */
public class ChatNotifier {

    private final Context context;

    public ChatNotifier(Context context) {
        this.context = context;
    }

    public void notifyChatEvent() {
        if (new ChatSettings(context).isMsgSoundAllowed()) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                    .playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }
}
