package com.evvotix.yoyo.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.common.util.IntentKeys;
import com.evvotix.yoyo.module.exp.ACExpDetail;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public final TestEnv env = new TestEnv();

    /** The kept history outlives each test's application: start each test without one. */
    @Before
    public void forgetHistory() throws Exception {
        for (Class<?> owner : new Class<?>[]{SearchHistory.class, SearchHistoryCache.class}) {
            Field instance = owner.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static FRGlobalSearch open() {
        ACGlobalSearch screen = Robolectric.buildActivity(ACGlobalSearch.class).setup().get();
        return (FRGlobalSearch) screen.getSupportFragmentManager().findFragmentByTag(FRGlobalSearch.TAG);
    }

    private static void search(FRGlobalSearch search, String word) {
        search.ed_search.setText(word);
        search.ed_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The results page of one type ("" for all types). */
    private static FRSearchFragment page(FRGlobalSearch search, String type) {
        for (Fragment f : search.getChildFragmentManager().getFragments()) {
            if (f instanceof FRSearchFragment && type.equals(((FRSearchFragment) f).getChannel())) return (FRSearchFragment) f;
        }
        throw new AssertionError("no page " + type);
    }

    /** The row at position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String t = text(((ViewGroup) view).getChildAt(i));
            if (!t.isEmpty()) out.append(out.length() > 0 ? " " : "").append(t);
        }
        return out.toString();
    }

    /** The rows' texts, once the page has listed its results. */
    private static List<String> rows(FRSearchFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        TestEnv.idleUntil(() -> !page.isRequesting && list.getAdapter().getItemCount() > 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(text(row(list, i)));
        return out;
    }

    private static Intent tap(FRSearchFragment page, String rowText) {
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        int at = rows(page).indexOf(rowText);
        TestEnv.click(row(list, at));
        return shadowOf(page.getActivity()).getNextStartedActivity();
    }

    @Test
    public void aWordFindsItemsOfSeveralTypesWhoseRowsOpenTheirScreens() throws Exception {
        long uid = env.backend.addUser("13900000031", "x", Collections.singletonMap("nick", "爱跑步的猫"));
        env.backend.addFeed("13900000031", "今天跑了五公里", "跑步日记");
        FRGlobalSearch search = open();
        search(search, "跑");

        FRSearchFragment all = page(search, "");
        assertEquals(View.VISIBLE, search.tabs.getVisibility());
        assertEquals("[课程, 跑步机30分钟 训练部位：健身房, 极速环跑 训练部位：户外, 查看更多, 动态, 今天跑了五公里, 查看更多, 用户, 爱跑步的猫, 查看更多, 话题, #跑步日记#, 查看更多,"
                + " 经验, 跑前热身五分钟 活动关节，唤醒肌肉，跑得更轻松, 三种拉伸缓解跑后酸痛 跑完别急着坐下, 查看更多, ]", rows(all).toString());

        Intent user = tap(all, "爱跑步的猫");
        assertEquals(ACMomentsList.class.getName(), user.getComponent().getClassName());
        assertEquals(String.valueOf(uid), user.getStringExtra(IntentKeys.UID));
        Intent article = tap(all, "三种拉伸缓解跑后酸痛 跑完别急着坐下");
        assertEquals(ACExpDetail.class.getName(), article.getComponent().getClassName());
        assertTrue(article.getStringExtra("url").endsWith("/Article/new_ArticleDetail?article_id=3"));

        // a section's "more" row switches to that type's tab, which pages through its results
        TestEnv.click(row((RecyclerView) all.getView().findViewById(R.id.recycler_view), rows(all).lastIndexOf("查看更多")));
        assertEquals(6, search.viewPager.getCurrentItem());
        assertEquals("[跑前热身五分钟 活动关节，唤醒肌肉，跑得更轻松, 三种拉伸缓解跑后酸痛 跑完别急着坐下]", rows(page(search, "article")).toString());
    }

    @Test
    public void theWordIsKeptInTheHistoryUntilItIsCleared() {
        search(open(), "早餐");
        FRGlobalSearch again = open();
        ListView history = again.emptyListView;
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(2, history.getAdapter().getCount()); // the header and the word
        assertEquals("早餐", history.getAdapter().getItem(1));

        // a tap on the word searches it again
        history.performItemClick(history.getAdapter().getView(1, null, history), 1, 1);
        assertEquals("早餐", again.ed_search.getText().toString());
        assertEquals(View.VISIBLE, again.viewPager.getVisibility());

        again.ed_search.setText("");
        TestEnv.click(history.findViewById(R.id.item_msg_nick));
        assertEquals(1, history.getAdapter().getCount());
        assertEquals(1, open().emptyListView.getAdapter().getCount());
    }

    @Test
    public void aWordWithNoHitShowsTheEmptyState() {
        FRGlobalSearch search = open();
        search(search, "游泳");
        FRSearchFragment all = page(search, "");
        TestEnv.idleUntil(() -> env.backend.received("/Search/index").size() == 1 && !all.isRequesting);
        View empty = all.getView().findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂 无 搜 索 内 容", ((TextView) empty.findViewById(R.id.error_title)).getText().toString());
    }
}
