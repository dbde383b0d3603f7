// Stand-in for the Umeng share SDK (not served by any registry): the platforms a share or a
// sign-in is aimed at.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    QZONE,
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE,
    SMS
}
