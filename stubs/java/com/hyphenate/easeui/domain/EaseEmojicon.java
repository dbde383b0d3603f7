// Stand-in for EaseUI, the Hyphenate chat UI kit (source only, not published): one emoji, as
// an emojicon provider describes it.
package com.hyphenate.easeui.domain;

public class EaseEmojicon {

    private int icon;
    private String emojiText;
    private String identityCode;

    public EaseEmojicon() {
    }

    public EaseEmojicon(int icon, String emojiText) {
        this.icon = icon;
        this.emojiText = emojiText;
    }

    public int getIcon() {
        return icon;
    }

}
