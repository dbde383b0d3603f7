/*
 * Fragment that shows the bundled article-list HTML page in a bridge web view and lets the page's
 * JavaScript drive native navigation. onCreateView binds the view, destroys any earlier
 * HybridWebView wrapper and builds a new one. registerHandlers then sends the ready signal and
 * registers three named handlers: one opens the local article-detail page for an id, one opens
 * ACExpDetail for a given link and records an analytics event, and one hands a link to the system
 * browser. A local broadcast receiver is registered in onCreate and unregistered in onDestroy,
 * which also destroys the wrapper and clears it.
 */
package com.evvotix.yoyo.module.exp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 文章列表网页
 */
public class FRExp extends BaseFR {
    private static final String TAG = "FRExp";
    @Bind(R.id.webView)
    protected BridgeWebView mWebView;
    /**
     * Created with the fragment so that onCreate registers, and onDestroy unregisters, the same
     * receiver instance.
     */
    private MsgBR msgReceiver = new MsgBR();
    /**
     * Rebuilt on every onCreateView, and destroyed and set to null in onDestroy.
     */
    private HybridWebView webPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life rather than its view's life; onDestroy undoes
        // it.
        msgReceiver.register(getActivity());
    }

    public static FRExp newInstance(String uid) {
        FRExp fragment = new FRExp();
        Bundle args = new Bundle();
        // Kept in the arguments bundle so the value survives the system re-creating the fragment.
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_exp, container, false);
        ButterKnife.bind(this, rootView);
        // The view can be re-created while the fragment lives on, so the wrapper bound to the
        // previous WebView is destroyed before one is built for the newly inflated view.
        if (webPage != null) {
            webPage.destroy();
        }
        webPage = new HybridWebView(mWebView, "file:///android_asset/article_list.html");
        registerHandlers();
        return rootView;
    }

    private void registerHandlers() {
        webPage.sendNativeReadyDefault();

        webPage.registerHandler("goArticleDetailPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // A non-empty payload is passed on unchanged as the article id. An empty one gets
                // a flag -1 reply and no navigation.
                if (data.length() > 0) {
                    openArticleDetail(data);
                } else {
                    function.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }
            }
        });
        webPage.registerHandler("goLinkPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Expects JSON with href, title and share_info. optString gives an empty string
                // for any missing key, so a partial payload still opens ACExpDetail. Malformed
                // JSON is only logged, and no reply is sent.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String href = jsonObject.optString("href");
                    String title = jsonObject.optString("title");
                    String shareInfo = jsonObject.optString("share_info");

                    Intent intent = new Intent(getActivity(), ACExpDetail.class);
                    intent.putExtra("url", href);
                    intent.putExtra("title", title);
                    intent.putExtra("share_info", shareInfo);
                    startActivity(intent);
                    // Runs after startActivity, so the click is recorded only if starting the
                    // activity did not throw.
                    trackLinkClick(title);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        webPage.registerHandler("sysBrowser", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only href is read. The page gets no reply either way.
                    String href = jsonObject.optString("href");
                    openSystemBrowser(href);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

    }


    public void openSystemBrowser(String url) {
        Uri uri = Uri.parse(url);
        // ACTION_VIEW lets the system choose which installed app, such as a browser, handles the
        // URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void trackLinkClick(String title) {
        Map<String,String> map = new HashMap<String, String>();
        // The title is prefixed with a colon, so the title Tips is sent as link_info ":Tips" with
        // the event click_web_link.
        map.put("link_info",":"+title);
        CommonUtils.onEvent(getActivity(),"click_web_link",map);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (msgReceiver != null) {
            // Goes through the same cached LocalBroadcastManager used for registering.
            msgReceiver.unregister(getActivity());
        }

        webPage.destroy();
        webPage = null;
    }

    @Override
    public void onUserInvisible() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void openArticleDetail(String articleId) {
        // Opens the bundled article_detail.html page with the id and asks ACExpDetail for a custom
        // share button.
        Intent it = new Intent(getActivity(), ACExpDetail.class);
        it.putExtra("customShareBtn", true);
        it.putExtra("articleId", articleId);
        it.putExtra("url", "file:///android_asset/article_detail.html");
        startActivity(it);
    }

    /**
     * Listens on the local broadcast manager for the LOGINED action and forwards it to
     * onUserInvisible.
     */
    public class MsgBR extends BroadcastReceiver {
        /**
         * Cached on first use so that register and unregister talk to the same manager.
         */
        LocalBroadcastManager localBroadcastManager = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null or empty action becomes "", so the equals check below cannot throw.
            String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent
                    .getAction();
            if (action.equals("com.evvotix.yoyo.action.LOGINED")) {
                onUserInvisible();
            }
        }

        private LocalBroadcastManager getBroadcastManager(Context context) {
            if (localBroadcastManager == null) {
                localBroadcastManager = LocalBroadcastManager.getInstance(context);
            }
            return localBroadcastManager;
        }


        public void register(Context context) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.evvotix.yoyo.action.LOGINED");
            getBroadcastManager(context).registerReceiver(this, filter);
        }

        public void unregister(Context context) {
            // Any IllegalArgumentException from unregistering is swallowed so that onDestroy can
            // continue.
            try {
                getBroadcastManager(context).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
            }
        }
    }


}
