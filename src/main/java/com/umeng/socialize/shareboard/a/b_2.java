package com.umeng.socialize.shareboard.a;

import android.view.View;
import android.widget.Toast;

/**
 * 分享面板条目的点击事件监听器。
 */
class b_2 implements View.OnClickListener {

    /** The owner. */
    final a_2 b;

    /** The share item. */
    final com.umeng.socialize.shareboard.a_2 a;

    /**
     * 构造一个点击事件监听器。
     *
     * @param owner the owner
     * @param item the share item
     */
    b_2(a_2 owner, com.umeng.socialize.shareboard.a_2 item) {
        b = owner;
        a = item;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the board closes whether the share goes ahead below or is refused
        // with the toast.
        b.c.dismiss();
        com.umeng.socialize.c.c_2 platform = a.f;
        // 网络不可用时只允许短信分享
        if (!com.umeng.socialize.utils.c_2.f(b.b) && platform != com.umeng.socialize.c.c_2.SMS) {
            // The share is dropped here and nothing is kept for a retry.
            Toast.makeText(b.b, "您的网络不可用,请检查网络连接...", Toast.LENGTH_SHORT).show();
        } else {
            a_2.access$4900(b, a, platform);
        }
    }
}
