/*
 * Shows a ranking pop-up that switches between panels inside one content layout: a loading area, a
 * text tip, a success card and the ranking list. setContentView must run before any view is looked
 * up. ensureViews then finds the views once and keeps them in four lists, and every show method
 * reads those lists by fixed position. showRankingData and showRanking fill the list panel from a
 * server response and the user's own rank, showSuccess fills the success card from app state, and
 * release tears everything down. The close and success buttons cancel the dialog, and other clicks
 * go to the registered callback.
 */
package com.evvotix.yoyo.module.circuit.run;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.model.CircuitCity;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.circuit.CircuitManager;
import com.wq.runlibrary.run.media.RunPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 所有view都必须在setLayout调用后再引用。
 */
public class RankingDialog extends Dialog implements View.OnClickListener {
    

    private Context context = null;
    private ClickCallback listener;
    private RunPlayer player = null;

    /**
     * Panels by index: 0 loading area, 1 text tip, 2 success card, 3 ranking list, 4 item wrap. An
     * empty list means the views are not bound yet.
     */
    private List<RelativeLayout> rankLayouts;
    /**
     * Index 0 avatar, 1 nick, 2 rank, 3 distance, 4 list, 5 empty text, 6 buttons bar; all are
     * looked up inside the ranking-list panel.
     */
    private List<View> itemViews;
    /**
     * Index 0 title, 1 success header, 2 and 3 the two list masks.
     */
    private List<View> headerViews;
    /**
     * Index 0 nick, 1 station, 2 avatar, 3 content, all inside the success card.
     */
    private List<View> successViews;

    private RankingAdapter adapter;

    /**
     * Delegates to the themed constructor, then creates the view lists, the adapter and a player
     * bound to the application context. Only this constructor sets these up; the two-argument one
     * leaves them null.
     */
    public RankingDialog(Context context) {
        this(context, R.style.global_dialog_trans);
        rankLayouts = new ArrayList<>();
        itemViews = new ArrayList<>();
        headerViews = new ArrayList<>();
        successViews = new ArrayList<>();

        adapter = new RankingAdapter(context, R.layout.list_item_ranking);
        this.context = context;
        player = new RunPlayer(context.getApplicationContext());
    }

    public RankingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onClick(View v) {
        // The close and success buttons only cancel the dialog. The run-in and run-out buttons,
        // and any other view using this listener, go to the callback when one is set.
        switch (v.getId()) {
            case R.id.world_rank_close:
                cancel();
                break;
            case R.id.world_run_success_btn:
                cancel();
                break;
            default:
                if (listener != null)
                    listener.onClick(v);
                break;
        }


    }

    /**
     * Runs flag setup and view lookup only the first time, using an empty panel list as the sign
     * that views are unbound.
     */
    private void ensureViews() {
        if (rankLayouts.size() < 1) {
            setDialogFlags();
            initViews();
        }
    }

    private void bindItemViews() {
        // Needs the ranking-list panel at index 3. The views found in it are appended in the index
        // order listed for itemViews.
        if (rankLayouts.size() > 3) {
            RelativeLayout layout = rankLayouts.get(3);
            Avatar avatar = (Avatar) layout.findViewById(R.id.item_msg_avatar);
            TextView nick = (TextView) layout.findViewById(R.id.item_msg_nick);
            TextView content = (TextView) layout.findViewById(R.id.item_msg_content);
            TextView metre = (TextView) layout.findViewById(R.id.item_msg_milgge);
            ListView list = (ListView) layout.findViewById(R.id.list_yoyoxm);
            LinearLayout buttons = (LinearLayout) layout.findViewById(R.id.world_buttons);
            TextView empty = (TextView) layout.findViewById(R.id.list_emptys);
            itemViews.add(avatar);
            itemViews.add(nick);
            itemViews.add(content);
            itemViews.add(metre);
            itemViews.add(list);
            itemViews.add(empty);
            itemViews.add(buttons);
        }
    }

    public void setListener(ClickCallback listener) {
        this.listener = listener;
    }

    /**
     * Looks up header, button, panel and success-card views in the current content view, wires
     * click handlers and fills the lists; the order of the add calls fixes each view's index.
     */
    private void initViews() {
        TextView title = (TextView) findViewById(R.id.rank_header_station);
        TextView ok = (TextView) findViewById(R.id.rank_header_success_pic);
        ImageView mask = (ImageView) findViewById(R.id.rank_item_mask);
        ImageView bmask = (ImageView) findViewById(R.id.rank_button_mask);
        headerViews.add(title);
        headerViews.add(ok);
        headerViews.add(mask);
        headerViews.add(bmask);
        ImageView btnclose = (ImageView) findViewById(R.id.world_rank_close);
        btnclose.setOnClickListener(this);
        TextView runIn = (TextView) findViewById(R.id.world_buttons_runIn);
        TextView runOut = (TextView) findViewById(R.id.world_buttons_runOut);
        runIn.setOnClickListener(this);
        runOut.setOnClickListener(this);
        RelativeLayout loadings = (RelativeLayout) findViewById(R.id.list_item_rank_wrap);
        RelativeLayout loadingText = (RelativeLayout) findViewById(R.id.world_loadings);
        RelativeLayout loadTextTip = (RelativeLayout) findViewById(R.id.world_loadings_texts);
        RelativeLayout success = (RelativeLayout) findViewById(R.id.world_run_success);
        TextView nick = (TextView) success.findViewById(R.id.world_run_success_nick);
        TextView content = (TextView) success.findViewById(R.id.world_run_success_content);
        TextView sta = (TextView) success.findViewById(R.id.world_run_success_station);
        Avatar avatar = (Avatar) success.findViewById(R.id.item_msg_avatar);

        LinearLayout button = (LinearLayout) success.findViewById(R.id.world_run_success_btn);
        button.setOnClickListener(this);
        successViews.add(nick);
        successViews.add(sta);
        successViews.add(avatar);
        successViews.add(content);

        RelativeLayout rankList = (RelativeLayout) findViewById(R.id.world_rank_list);

        rankLayouts.add(loadingText);
        rankLayouts.add(loadTextTip);
        rankLayouts.add(success);
        rankLayouts.add(rankList);
        rankLayouts.add(loadings);

        bindItemViews();
    }

    /**
     * Shows the text title and hides the success header; toggleHeader does the reverse.
     */
    public void showTitle(String message) {
        TextView title = (TextView) headerViews.get(0);
        TextView ok = (TextView) headerViews.get(1);
        if (title.getVisibility() == View.GONE)
            title.setVisibility(View.VISIBLE);
        ok.setVisibility(View.GONE);
        title.setText(message);
    }

    public void toggleHeader() {
        TextView title = (TextView) headerViews.get(0);
        TextView ok = (TextView) headerViews.get(1);
        if (title.getVisibility() == View.VISIBLE)
            title.setVisibility(View.GONE);
        ok.setVisibility(View.VISIBLE);
    }

    public void setLayoutAndInit(int layout) {
        setContentView(layout);
        ensureViews();
    }

    public void showDefaultLayout() {
        setLayoutAndInit(R.layout.rank_dialog_utils);
    }

    /* 设置弹出框的flags */
    public void setDialogFlags() {
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }


    /**
     * Hides only panels 0 to 3 other than i. Panel 4 is never touched, and panel i is not made
     * visible here.
     */
    private void hideLayoutsExcept(int i) {
        for (int j = 0; j < 4; j++) {
            if (j != i)
                rankLayouts.get(j).setVisibility(View.GONE);
        }
    }

    public void showCustomView(View childView, LinearLayout.LayoutParams p) {
        ensureViews();
        hideLayoutsExcept(0);
        RelativeLayout layout = rankLayouts.get(0);
        // Null params fall back to match-parent in both directions.
        if (layout != null)
            layout.addView(childView, p == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) : p);
    }

    /**
     * Reveals the text-tip panel and hides panels 0, 2 and 3.
     */
    public void showEmptyState(View childView, LinearLayout.LayoutParams p) {
        ensureViews();
        hideLayoutsExcept(1);
        RelativeLayout layout = rankLayouts.get(1);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Titles the dialog with the selected city, shows the list panel and reads the response
     * defensively. A missing data object gives rank 0, distance 0.0 and an empty list, and a
     * missing errno becomes -1.
     */
    public void showRanking(final JSONObject result, ListView list) {
        ensureViews();
        showTitle(CircuitManager.getInstance().selectedCity.cityName + "");
        hideLayoutsExcept(3);
        RelativeLayout layout = rankLayouts.get(3);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
            final JSONObject data = result.has("data") ? result.optJSONObject("data") : new JSONObject();
            setMyRank(data.has("my_ranking") ? data.optInt("my_ranking") : 0, data.has("my_metre") ? data.optDouble("my_metre") : 0.0);
            updateList(layout, data.has("ranking_list") ? data.optJSONArray("ranking_list") : new JSONArray(), result.has("errno") ? result.optInt("errno") : -1, list);
        }
    }

    /**
     * Both branches keep a 70 dp top margin for the list. With isEnd, the buttons bar is shown and
     * a 40 dp bottom margin leaves room for it; otherwise the bottom margin is 0.
     */
    public void showRankingData(JSONObject result, boolean isEnd) {
        ListView list = (ListView) itemViews.get(4);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) list.getLayoutParams();
        if (isEnd) {
            itemViews.get(6).setVisibility(View.VISIBLE);
            p.setMargins(0, CommonUtils.dpToPx(70f), 0, CommonUtils.dpToPx(40f));
        } else {
            p.setMargins(0, CommonUtils.dpToPx(70f), 0, 0);
        }

        list.setLayoutParams(p);
        showRanking(result, list);
    }

    /**
     * A non-empty array shows the list and both masks and binds the shared adapter. An empty or
     * null array hides them and shows the empty text instead.
     */
    private void updateList(RelativeLayout layout, JSONArray arr, int errno, ListView list) {
        ImageView mask = (ImageView) headerViews.get(2);
        ImageView bmask = (ImageView) headerViews.get(3);
        if (arr != null && arr.length() > 0 && layout != null && list != null) {
            list.setVisibility(View.VISIBLE);
            mask.setVisibility(View.VISIBLE);
            bmask.setVisibility(View.VISIBLE);
            adapter.setData(arr);
            list.setAdapter(adapter);
        } else {
            mask.setVisibility(View.GONE);
            bmask.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
            TextView emp = (TextView) itemViews.get(5);
            emp.setVisibility(View.VISIBLE);
            if (errno > -1) {
                emp.setText("");
            } else {
                emp.setText("");
            }
        }
    }

    /**
     * The user's own row takes nick and avatar from saved config, and rank and distance from the
     * response.
     */
    private void setMyRank(int rank, double metre) {
        String nick = AppConfig2.getNick();
        String avatar = AppConfig2.getAvatar();
        fillRankItems(nick, avatar, rank, metre);
    }

    private void fillRankItems(String nick, String avatar, int rank, double metre) {
        // Loop index i matches the item-view index, so case 0 is the avatar and case 3 the
        // distance.
        for (int i = 0; i < 4; i++) {
            switch (i) {
                case 0:
                    Avatar ava = (Avatar) itemViews.get(i);
                    ava.setAvatar(avatar);
                    break;
                case 1:
                    ((TextView) itemViews.get(i)).setText(nick);
                    break;
                case 2:
                    // a rank of 0 means not ranked and shows no number
                    String rankm = "" + (rank != 0 ? rank + "" : "");
                    ((TextView) itemViews.get(i)).setText(rankm);
                    break;
                case 3:
                    // Converts metres to kilometres; for example, 2500 becomes "2.5" before
                    // two-decimal formatting.
                    String mk = CommonUtils.formatTwoDecimals(metre / 1000 + "");
                    mk += "";
                    ((TextView) itemViews.get(i)).setText(mk + "");
                    break;
            }
        }
        // The wrap inside the ranking-list panel gets the highlighted background.
        View itemLayout = rankLayouts.get(3).findViewById(R.id.list_item_rank_wrap);
        itemLayout.setBackgroundResource(R.mipmap.ranking_frist_bg);
    }

    /**
     * Shows the success card, switches the header to its success image, then fills the card.
     */
    public void showSuccess() {
        ensureViews();
        hideLayoutsExcept(2);
        RelativeLayout layout = rankLayouts.get(2);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
            toggleHeader();
            bindSuccessView();
        }
    }

    private void bindSuccessView() {
        // The city code is used as an index into the stored city list. A code past the end leaves
        // city null, so the station and content views keep their old text.
        int pos = CircuitManager.getInstance().selectedCity.cityCode;
        ArrayList<CircuitCity> cities = AppState.getCircuitCities();
        CircuitCity city = null;
        if (pos < cities.size()) {
            city = cities.get(pos);
        }

        for (int i = 0; i < successViews.size(); i++) {
            switch (i) {
                case 0:((TextView) successViews.get(i)).setText(AppConfig2.getNick());break;
                case 1:if (city != null) ((TextView) successViews.get(i)).setText(city.countryName + "" + city.cityName);break;
                case 2:((Avatar) successViews.get(i)).setAvatar(AppConfig2.getAvatar());break;
                case 3:
                    if (city != null) {
                        // An empty count or day string prints as 0; otherwise the string itself is
                        // shown.
                        String cnt = ""+(CircuitManager.getInstance().ranking.next_city.rank_cnt.isEmpty()?0:CircuitManager.getInstance().ranking.next_city.rank_cnt);
                        String day = "" +((CircuitManager.getInstance().ranking.next_city.run_days.isEmpty())?0:CircuitManager.getInstance().ranking.next_city.run_days);
                        ((TextView) successViews.get(i)).setText("" + cnt + "" + city.cityName + "" + day + "");
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Cancels the dialog, empties and drops every view list and the adapter, and destroys the
     * player. The show methods read these lists, so the dialog cannot be used afterwards.
     */
    public void release() {
        cancel();
        rankLayouts.clear();
        itemViews.clear();
        headerViews.clear();
        successViews.clear();

        adapter = null;
        rankLayouts = null;
        successViews = null;
        itemViews = null;
        headerViews = null;

        if (player != null) player.onDestroy();
        player = null;
    }

    /**
     * Receives clicks on views the dialog does not handle itself, such as the run-in and run-out
     * buttons.
     */
    public interface ClickCallback {
        void onClick(View v);
    }

}
