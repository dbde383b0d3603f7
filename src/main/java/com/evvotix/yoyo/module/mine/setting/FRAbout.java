/*
 * Shows the About page as a fragment inside the settings activity's container. When its view is
 * created it fills the title bar and a version label. Its rows open web pages, open a messaging
 * app or copy an account name or group number to the clipboard when that app is missing, or open a
 * bundled agreement page in ACWebview. The back button pops this fragment and hides the container,
 * and onDestroy hides it again, so the settings list shows once the fragment is gone.
 */
package com.evvotix.yoyo.module.mine.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.ACWebview;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFR;

import java.util.List;

/**
 * 关于部分的
 */
public class FRAbout extends BaseFR {
    private static final String TAG = "FRAbout";
    /**
     * The list order follows the ids, so get(0) is the left title, get(1) the centre title and
     * get(2) the version label.
     */
    @Bind({R.id.title_bar_left_tv, R.id.title_bar_center_tv, R.id.tv_version})
    List<TextView> textViews;

    public FRAbout() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_about_yoyo, container, false);
        // The bind targets rootView, so textViews are set only from here on and must not be used
        // before onCreateView.
        ButterKnife.bind(this, rootView);
        textViews.get(0).setVisibility(View.VISIBLE);
        textViews.get(1).setText(getResources().getString(R.string.about_yoyo));
        // Prefixes the version name with "V": version name "1.2" is shown as "V1.2".
        textViews.get(2).setText("V" + AppConfig2.getVersionName());
        return rootView;
    }

    @OnClick({R.id.ll_yoyosport, R.id.ll_sinaweibo, R.id.ll_wechat, R.id.ll_qq, R.id.ll_protocol})
    public void about(View view) {

        switch (view.getId()) {

            case R.id.ll_yoyosport:
                openUrl("http://www.samplefit.example");
                break;
            case R.id.ll_sinaweibo:
                openUrl("http://weibo.com/samplefit");

                break;
            case R.id.ll_wechat:
                // If the app-state flag says the messaging app is installed, the app is opened
                // through its launch intent. Otherwise the fixed account name is copied and a
                // toast confirms the copy.
                if (AppState.weixinInstalled) {
                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    startActivity(launchIntent);
                } else {
                    copyToClipboard("samplefit",getActivity());
                    Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_qq:
                if (AppState.qqInstalled) {
                    // The fans_group string resource is put into the app-specific URI as the uin
                    // value; when the app is absent, that same number is copied instead.
                    String url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin="
                            + getResources().getString(R.string.fans_group) + "&card_type=group&source=qrcode";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    copyToClipboard(getResources().getString(R.string.fans_group),
                            getActivity());
                    Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_protocol:
                Intent intent2 = new Intent();
                intent2.setClass(getActivity(), ACWebview.class);
                // ACWebview reads the page address from the "url" extra, which here points to a
                // page bundled in the app's assets.
                intent2.putExtra("url", "file:///android_asset/agreement.html");
                startActivity(intent2);
                break;
        }
    }

    /**
     * Opens the address with ACTION_VIEW, so the system chooses which app shows the page.
     */
    public void openUrl(String url) {

        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri u = Uri.parse(url);
        i.setData(u);
        startActivity(i);
    }

    /**
     * 复制文本至剪贴板
     */
    public void copyToClipboard(String string, Context context) {

        // The text is trimmed before it is placed on the clipboard, so leading and trailing spaces
        // are not copied.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(string.trim());
    }

    @OnClick(R.id.btn_back)
    public void back() {
        hideAbout();
    }

    private void hideAbout(){
        // popBackStack runs asynchronously, so the container is hidden at once rather than after
        // the fragment has been removed.
        getActivity().getSupportFragmentManager().popBackStack();
         getActivity().findViewById(R.id.rl_setting_container).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hiding the container here covers removal paths other than this fragment's own back
        // button, such as the activity's onBackPressed.
        getActivity().findViewById(R.id.rl_setting_container).setVisibility(View.INVISIBLE);
    }
}
