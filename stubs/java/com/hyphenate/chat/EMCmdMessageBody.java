// Stand-in for the Hyphenate (Easemob) chat SDK (not rebuilt): the content of a command
// (pass-through) message, which is delivered to listeners but kept in no conversation.
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {

    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    @Override
    public String toString() {
        return "cmd:\"" + action + "\"";
    }
}
