// Stand-in for the Hyphenate (Easemob) chat SDK (not rebuilt): the client options. They are
// kept; the in-process stand-in always accepts invitations and needs no acks or push.
package com.hyphenate.chat;

public class EMOptions {

    private boolean acceptInvitationAlways = true;
    private boolean requireAck;
    private boolean requireDeliveryAck;
    private String mipushAppId;
    private String mipushAppKey;

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public void setRequireAck(boolean value) {
        requireAck = value;
    }

    public void setRequireDeliveryAck(boolean value) {
        requireDeliveryAck = value;
    }

    public void setMipushConfig(String appId, String appKey) {
        mipushAppId = appId;
        mipushAppKey = appKey;
    }

    @Override
    public String toString() {
        return "EMOptions{acceptInvitationAlways=" + acceptInvitationAlways + ", requireAck="
                + requireAck + ", requireDeliveryAck=" + requireDeliveryAck + ", mipush="
                + mipushAppId + "/" + mipushAppKey + "}";
    }
}
