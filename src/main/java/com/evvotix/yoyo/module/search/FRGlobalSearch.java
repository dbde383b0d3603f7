/*
 * Search screen that switches between a history list and tabbed result pages. Tabs come from two
 * parallel string-array resources of channel ids and names, and each channel gets a
 * FRSearchFragment built with the text in ed_search at that moment. Submitting from the keyboard
 * or tapping a history row rebuilds every page with the current text and shows the tabs. Emptying
 * the text hides the tabs and shows history again. History is stored by SearchHistory, and
 * historyList is reloaded from it after each change.
 */
package com.evvotix.yoyo.module.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaydenxiao.common.base.BaseFragmentAdapter;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.BaseFeedList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FRGlobalSearch extends BaseFR implements TextWatcher, TextView.OnEditorActionListener {

    public static String TAG = FRGlobalSearch.class.getSimpleName();

    @Bind(R.id.tabs)
    TabLayout tabs;
    @Bind(R.id.view_pager)
    ViewPager viewPager;
    @Bind(R.id.ed_search)
    EditText ed_search;
    @Bind(R.id.emptyListView)
    ListView emptyListView;
    private BaseFragmentAdapter pagerAdapter;
    /**
     * The item click handler indexes into this field, which is reloaded from SearchHistory after
     * every add or clear.
     */
    private List<String> historyList = new ArrayList<>();
    ArrayAdapter<String> historyAdapter;
    private ViewPager.OnPageChangeListener pageListener;

    /**
     * The view binder wires this to tv_cancle; it finishes the hosting activity.
     */
    @OnClick(R.id.tv_cancle)
    void back() {
        getActivity().finish();
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_global_search, container, false);
        ButterKnife.bind(this, view);
        setupTabs();
        setupHistory();
        return view;
    }


    /**
     * Runs on create and again on every search. Each call builds a fresh adapter and fresh pages,
     * because each page takes the search text only when it is created.
     */
    private void setupTabs() {
        List<String> tabOptions = new ArrayList<>();
        List<KeyValuePair> options = loadChannels();
        List<Fragment> list = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            tabOptions.add(options.get(i).getValue());
            list.add(createFeedFragment(options.get(i)));
        }
        pagerAdapter = new BaseFragmentAdapter(getChildFragmentManager(), list, tabOptions);
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewPager);
        CommonUtils.setTabModeByWidth(getContext(), tabs);
        setupPageListener();
        ed_search.setOnEditorActionListener(this);
        // Tabs start hidden even after a rebuild; callers that run a search show them again
        // straight after this call.
        tabs.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        emptyListView.setVisibility(View.VISIBLE);
        // Removing before adding keeps exactly one watcher registration when setupTabs runs
        // repeatedly.
        ed_search.removeTextChangedListener(this);
        ed_search.addTextChangedListener(this);
    }

    private void setupHistory() {
        // The header becomes list row 0, so list positions are one ahead of historyList indices.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.list_search_cache_header, null);
        historyList = SearchHistory.getInstance(getActivity()).getHistory();
        historyAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_search_cache, historyList);
        headerView.findViewById(R.id.item_msg_nick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除历史记录
                SearchHistory.getInstance(getActivity()).clearHistory();
                // The list is reloaded after clearing so the click handler indexes the emptied
                // history.
                historyList = SearchHistory.getInstance(getActivity()).getHistory();
                if (historyAdapter != null) historyAdapter.notifyDataSetChanged();
            }
        });
        emptyListView.addHeaderView(headerView);
        emptyListView.setAdapter(historyAdapter);
        emptyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, which is ignored. For example, position 3 fills the
                // box with historyList.get(2). With an empty history the current text is kept and
                // the search still runs.
                if (position != 0) {
                    if (historyList.size() != 0) {
                        ed_search.setText(historyList.get(position - 1));
                    }
                    // Moves the cursor to the end of the filled text.
                    ed_search.setSelection(ed_search.getText().length());
                    //执行搜索
                    setupTabs();
                    // These must follow setupTabs, which hides the tabs and pager.
                    tabs.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    emptyListView.setVisibility(View.GONE);
                    CommonUtils.hideKeyboard(view);
                }
            }
        });
    }


    /**
     * Ids and names are paired by index. The loop runs over the names, so an ids array shorter
     * than the names throws IndexOutOfBoundsException, and extra ids are ignored.
     */
    private List<KeyValuePair> loadChannels() {
        List<String> channelIds = Arrays.asList(getContext().getResources().getStringArray(R.array.search_channel_id));
        List<String> channelNames = Arrays.asList(getContext().getResources().getStringArray(R.array.search_channel_name));
        List<KeyValuePair> channels = new ArrayList<>();
        for (int i = 0; i < channelNames.size(); i++) {
            channels.add(new KeyValuePair(channelIds.get(i), channelNames.get(i)));
        }
        return channels;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public static FRGlobalSearch newInstance(int sectionNumber) {
        FRGlobalSearch fragment = new FRGlobalSearch();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    private BaseFeedList createFeedFragment(KeyValuePair channel) {
        // The text is read once, at construction, so later edits reach the pages only when
        // setupTabs rebuilds them.
        return FRSearchFragment.newInstance(channel, ed_search.getText().toString());
    }

    private void setupPageListener() {
        // Removes the listener from any earlier setupTabs call before adding a new one, so
        // listeners do not pile up; the new one ignores every event.
        viewPager.removeOnPageChangeListener(pageListener);
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(pageListener);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only an empty box switches back to history; non-empty edits leave the current view until
        // a search is submitted.
        if (s.length() == 0) {
            tabs.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            emptyListView.setVisibility(View.VISIBLE);
            historyList = SearchHistory.getInstance(getActivity()).getHistory();
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search and send keyboard actions are handled; any other action falls through to
        // return false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
            //刷新搜索界面
            setupTabs();
            // The pages were already built from ed_search, the view this listener is set on. An
            // empty key still shows the tabs but is not added to history.
            String key = v.getText().toString();
            if (!TextUtils.isEmpty(key)) {
                SearchHistory.getInstance(getActivity()).addHistory(key);
                historyList = SearchHistory.getInstance(getActivity()).getHistory();
            }
            tabs.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            emptyListView.setVisibility(View.GONE);
            CommonUtils.hideKeyboard(v);
        }
        // Returns false even after handling the search, so the event is left unconsumed.
        return false;
    }
}
