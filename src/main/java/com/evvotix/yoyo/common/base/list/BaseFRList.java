/*
 * Shows a paged list in a fragment: the subclass's adapter is wrapped so optional header and
 * footer views sit around its rows, and a pull to refresh, a retry tap or a scroll to the end each
 * call loadData from the parent class. Responses come back through handleResponse, which pulls the
 * rows out of the JSON and hands them to renderList. renderList replaces or extends dataList,
 * updates the load-more footer through onPageLoaded and shows the empty or error view when nothing
 * came back. The fields hasMore and footerRemovedByShortPage, together with the footerViews list
 * shared with the wrapper, decide whether the footer is shown. initViews must run before
 * onViewCreated, which uses recyclerView.
 */
package com.evvotix.yoyo.common.base.list;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.view.LoadingMoreFooter;
import com.evvotix.yoyo.common.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFRList<T> extends FRAPIMode<T> implements LoadingMoreFooter.OnRetryListener {

    /**
     * Subclasses may return another layout, but initViews looks up its views by fixed ids and
     * calls a method on the refresh layout without a null check, so that layout must contain them.
     */
    public int getLayoutId(){

        return R.layout.base_listframent_layout;
    }
    /**
     * Called twice in onViewCreated, once to test and once to add, so an override should return
     * the same view each time rather than build a new one.
     */
    public View getHeaderView(){

        return null;
    }
    public RecyclerView getRecyclerView(){

        return recyclerView;
    }
    private static final String TAG = "BaseFRList";
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    protected BaseRecycleAdapter<T> adapter;
    private View progressLayout,emptyView;
    private View rootView;
    private ImageView errorImageView;
    private TextView errorTitleView;
    private ArrayList<View> headerViews = new ArrayList<>();
    private ArrayList<View> footerViews = new ArrayList<>();
    /**
     * Built anew in each onViewCreated; this is the view added to and removed from footerViews as
     * paging turns on and off.
     */
    private LoadingMoreFooter  loadingMoreFooter = null;

    /**
     * Whether another page may be requested; it starts true so the first onViewCreated adds the
     * footer, and is changed by onPageLoaded and setLoadMoreEnabled.
     */
    private boolean hasMore = true;
    /**
     * Set only when a short first page removed the footer, so that a later full first page can add
     * it back.
     */
    private boolean footerRemovedByShortPage = false;
    private WrapperAdapter wrapperAdapter;
    private RecyclerView.OnScrollListener scrollListener;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated once and kept, so a view that is destroyed and recreated
        // reuses the same widgets; initViews still runs each time to fetch them again and reattach
        // the refresh listener.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null, false);
        }
        initViews(rootView);
        return rootView;
    }

    public void initViews(View view){

        recyclerView= (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        progressLayout = view.findViewById(R.id.progress_bar_loading_layout);
        emptyView=view.findViewById(R.id.empty_view);
        // A pull to refresh reloads the first page through refresh, which subclasses may override.
        refreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refresh();
            }
        });
    }
    protected void refresh(){

        loadData(false);
    }
    /**
     * 注册adapter监听的数据变化事件
     */
    private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        // Each change the inner adapter reports is repeated on the wrapper with the positions the
        // inner adapter gave; a move is passed on as a single item move from fromPosition to
        // toPosition whatever itemCount is.
        @Override
        public void onChanged() {
            wrapperAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapperAdapter.notifyItemMoved(fromPosition, toPosition);
        }
    };
    /**
     * Adapter只提供给子类实现列表
     */
    public abstract BaseRecycleAdapter<T> createAdapter();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created anew on every onViewCreated and must not be null; a null result
        // throws before any view is set up.
        adapter = createAdapter();
        if(adapter==null){
            throw new NullPointerException("child must be has adpter");
        }
        loadingMoreFooter = new LoadingMoreFooter(getActivity());
        loadingMoreFooter.setOnClickLoadErrorListener(this);
        // Both lists are rebuilt here because the wrapper holds these same list objects, and later
        // changes to them show up in its counts.
        headerViews.clear();
        footerViews.clear();
        // The footer starts hidden; checkLoadMore makes it visible the first time the list is
        // scrolled to the end with paging on.
        if(hasMore){
            footerViews.add(0, loadingMoreFooter);
           loadingMoreFooter.setVisibility(View.GONE);
        }
        if(getHeaderView()!=null){
            headerViews.add(getHeaderView());
        }
        // The layout manager is set before the adapter so that
        // WrapperAdapter.onAttachedToRecyclerView can find a GridLayoutManager and give headers
        // and footers a full row.
        RecyclerView.LayoutManager layoutManager= createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        wrapperAdapter = new WrapperAdapter(headerViews, footerViews, adapter);
        // Registered on the inner adapter, so each notify call a subclass makes on its adapter is
        // passed on to the wrapper.
        adapter.registerAdapterDataObserver(adapterDataObserver);
        recyclerView.setAdapter(wrapperAdapter);
        // A recreated view reuses the same RecyclerView from the kept root view, so the old
        // listener is removed first; otherwise each settled scroll would run checkLoadMore once
        // per listener.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a scroll that has come to rest, with no request in flight and paging still
                // on, can trigger loading the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isRequesting && hasMore) {
                    int lastVisibleItemPosition;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        // A staggered grid reports one last position per span, and the largest of
                        // them is the real end of what is visible.
                        int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                        ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
                        lastVisibleItemPosition = findMaxPosition(lastPositions);
                    } else {
                        // Any layout manager that is not a grid or staggered grid is cast to
                        // LinearLayoutManager, so a custom manager from createLayoutManager must
                        // extend it.
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    // The end is reached when the last visible position is the wrapper's final
                    // position, which is the footer when one is attached; with one header, 20 rows
                    // and the footer, itemCount is 22 and position 21 must be visible.
                    if (layoutManager.getChildCount() > 0
                            && lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
                        checkLoadMore();
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

    }

    @Override
    protected synchronized void  loadData(boolean isLoadMore){
        if(isRequesting){
            return;
        }
        super.loadData(isLoadMore);
    }

    @Override
    public void onRetry(View v) {

        loadData(true);
    }
 public void reload(){
    loadData(false);
}
    /**
     * 检查加载更多
     */
    private void checkLoadMore() {
        // Zero or one row is not paged: the footer is taken out and hasMore turned off.
        if(dataList.size() <= 1){
            setLoadMoreEnabled(false);
            return;
        }
        // With paging off, a footer still showing is removed.
        if (!hasMore) {
            if(loadingMoreFooter!=null){
                if(loadingMoreFooter.getVisibility() == View.VISIBLE){
                    setLoadMoreEnabled(false);
                }
            }
        } else {
            // The first footer is shown either way; if the list holds at least one full page (20
            // rows by default) the next page is requested and the footer shows loading, otherwise
            // it shows that no more data exists.
            if (footerViews != null&&footerViews.size()>=1) {
                View view = footerViews.get(0);
                view.setVisibility(View.VISIBLE);
                if (dataList.size() >= getPageSize()&& hasMore) {
                    loadData(true);
                    if (view != null && view instanceof LoadingMoreFooter) {
                        view.setVisibility(View.VISIBLE);
                        ((LoadingMoreFooter) view).setState(LoadingMoreFooter.LoadingState.STATE_LOADING);
                    }
                } else {
                    if (view != null && view instanceof LoadingMoreFooter) {
                        view.setVisibility(View.VISIBLE);
                        ((LoadingMoreFooter) view).setState(LoadingMoreFooter.LoadingState.STATE_NOMORE);
                    }
                }
            }
        }
    }
    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
        return layoutmanager;
    }

    public void stopRefresh() {

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
    public void setRefreshEnabled(boolean enable) {

        // Needs initViews to have run, since refreshLayout is used without a null check.
        refreshLayout.setEnabled(enable);
    }
    public void setFooterState(LoadingMoreFooter.LoadingState state) {
        if (loadingMoreFooter != null) {
            loadingMoreFooter.setState(state);
        }
    }
    /**
     * Decides from the size of the page just received whether more can be loaded. With the default
     * page size of 20, a next page of fewer than 20 rows sets the no-more state and turns paging
     * off. For a first page, integer division gives a cutoff of 20 / 3 = 6, so 0 to 5 rows remove
     * the footer, 6 to 19 show no-more with the footer kept, and 20 or more show loading and turn
     * paging on.
     */
    public void onPageLoaded(int loadedCount, boolean isLoadMore) {
        if (isLoadMore) {
            if (loadedCount < getPageSize()) {
                setFooterState(LoadingMoreFooter.LoadingState.STATE_NOMORE);
                hasMore = false;
            } else {
                setFooterState(LoadingMoreFooter.LoadingState.STATE_LOADING);
                hasMore = true;
            }
        } else {
            if (loadedCount < getPageSize() / 3) {
                // Only a footer taken away here comes back with a later full page; a list whose
                // paging was switched off keeps it off.
                if (footerViews.contains(loadingMoreFooter)) {
                    footerRemovedByShortPage = true;
                }
                setLoadMoreEnabled(false);
            } else if (loadedCount >= getPageSize() / 3 && loadedCount < getPageSize()) {
                // 有数据并不是能加载更多的
                setFooterState(LoadingMoreFooter.LoadingState.STATE_NOMORE);
                hasMore = false;
            } else {
                // A full first page after a short one adds back the footer that the short page
                // removed.
                if (footerRemovedByShortPage) {
                    footerRemovedByShortPage = false;
                    setLoadMoreEnabled(true);
                }
                setFooterState(LoadingMoreFooter.LoadingState.STATE_LOADING);
                hasMore = true;
            }
        }
    }

    public void clearHeader(){
        // Only the header list is cleared; the notice goes to the inner adapter's position 0,
        // which the observer passes on to the wrapper at that same position.
        if(headerViews.size()>0){
            headerViews.clear();
            adapter.notifyItemRemoved(0);
        }
    }


    /**
     * Turning paging off drops every footer view; turning it on inserts the load-more footer at
     * the front of footerViews. Either way the inner adapter's full change notice, relayed by the
     * observer, makes the wrapper count its items again.
     */
    public void setLoadMoreEnabled( boolean hasMore) {
        this.hasMore = hasMore;
        if (!hasMore) {
            if (footerViews.size() >0) {
                footerViews.clear();
                adapter.notifyDataSetChanged();
            }
        } else {
            footerViews.add(0, loadingMoreFooter);
            adapter.notifyDataSetChanged();
        }
    }
    private int findMaxPosition(int[] positions) {
        // Needs a non-empty array; the caller sizes it with one slot per span.
        int maxPosition = positions[0];
        for (int value : positions) {
            maxPosition = value > maxPosition ? value : maxPosition;
        }
        return maxPosition;
    }
    @Override
    public void onError(String tuid) {


        // isLoading holds the flag of the last loadData call, so this branch covers a failed
        // next-page request while paging is on: with no rows yet it retries as a first-page load,
        // otherwise the footer shows the error state so a tap can retry through onRetry.
        if(isLoading&&hasMore){
            if(dataList.isEmpty()){
                loadData(false);
            }else{
                setFooterState(LoadingMoreFooter.LoadingState.STATE_ERROR);
            }
        }else{
            // A failed first-page load shows the empty or error view only when no rows are on
            // screen, so earlier data stays visible; the refresh spinner and progress view are
            // stopped either way.
            if(dataList.size()<=0){
                showEmptyOrError(tuid);
            }
            refreshLayout.setRefreshing(false);
            hideProgress();
        }

    }

    @Override
    public void handleResponse(JSONObject json,boolean  isFromCacheCache) throws JSONException {
        // The data field is read in two shapes: an array of rows, or an object whose feed field
        // holds the array. Any other type gives an empty list, and a missing data field throws
        // JSONException.
        ArrayList<JSONObject> listData = new ArrayList<JSONObject>();
        if (json.get("data") instanceof JSONArray) {
            JSONArray array = json.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject e = array.getJSONObject(i);
                listData.add(e);
            }
        }else  if (json.get("data") instanceof JSONObject) {
            JSONArray array = json.getJSONObject("data").getJSONArray("feed");
            for (int i = 0; i < array.length(); i++) {
                JSONObject e = array.getJSONObject(i);
                listData.add(e);
            }
        }
        // isLoading, set by the last loadData call, tells renderList whether to append or replace.
        renderList(listData, isLoading,isFromCacheCache);
    }

    public void renderList(ArrayList<JSONObject> list,boolean isLoadingMore,boolean isFromCacheCache) {

        // onPageLoaded runs before the rows are stored, so the footer and hasMore reflect this
        // page's size even when it is empty.
        onPageLoaded(list.size(),isLoadingMore);
        // Only a network response to a next-page request appends; a first-page load and any cached
        // replay replace the whole list, and an empty replacement clears the rows and shows the
        // empty view.
        if (isLoadingMore&&!isFromCacheCache) {
            if(!dataList.contains(list)){
                dataList.addAll((ArrayList) list);
            }
        } else {
            stopRefresh();
            hideProgress();
            if(list!=null&&list.size()>0){
                dataList.clear();
                dataList.addAll((ArrayList) list);
                showEmptyLayout();
            }else{
                dataList.clear();
                showEmptyOrError("");
            }
        }
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyDataChanged() {

        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    public void showEmptyOrError(String msg) {
        hideProgress();

        // Without a network connection the network error image is shown whatever message was
        // passed in; otherwise the text depends on the API type, with msg used where given for the
        // two feed types and as the only text, with no image, for types not listed.
        if (!CommonUtils.isNetworkConnected(getActivity())) {
            showErrorView(R.drawable.nearby_no_network, "网络连接出错");
        } else {
            switch (getApiType()) {
                case API_FEED:
                    if(TextUtils.isEmpty(msg)){
                        showEmptyMessage("没有动态数据");
                    }else{
                        showEmptyMessage(msg);
                    }
                    break;
                case API_FEED_HERO:
                    if(TextUtils.isEmpty(msg)){
                        showEmptyMessage("暂时没有人发布动态!");
                    }else{
                        showEmptyMessage(msg);
                    }
                    break;
                case API_COURSE:
                    showEmptyMessage("暂时还没有哦");
                    break;
                case API_CONTACT_LIST:
                    showEmptyMessage("没有好友联系人");
                    break;
                case API_MSG_LIST:
                    showErrorView(R.drawable.ic_empty_noti, "");
                    break;
                default:
                    showErrorView(0, msg);
                    break;
            }
        }
    }

    /**
     * The image and title views are looked up inside the empty view on first use and kept for
     * later calls.
     */
    public void showErrorView(@DrawableRes int emptyImageResource, String title) {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            if (errorImageView == null) {
                errorImageView = (ImageView) emptyView.findViewById(R.id.error_img);
            }
            if (errorTitleView == null) {
                errorTitleView = (TextView) emptyView.findViewById(R.id.error_title);
            }
            // Zero means no image, which hides the image view; any other resource shows it.
            if (emptyImageResource == 0) {
                errorImageView.setVisibility(View.GONE);
            } else {
                errorImageView.setVisibility(View.VISIBLE);
            }
            errorImageView.setImageResource(emptyImageResource);
            errorTitleView.setText(title);
        }

    }

    public void showEmptyMessage(String title) {
        showErrorView(R.drawable.empty_list, title);
    }

    public void showEmptyLayout() {
        if (emptyView != null) {
            hideViews(emptyView);
        }
    }

    public void hideProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重组adatper
     */
    private class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Header and footer types are negative so they stay apart from any inner adapter view type
         * other than -4 or -3.
         */
        private static final int TYPE_HEADER = -4;
        private static final int TYPE_DEFAULT = 0;
        private static final int TYPE_FOOTER = -3;
        private RecyclerView.Adapter adapter;
        private ArrayList<View> headerViews, footerViews;
        public RecyclerView.LayoutParams layoutParams;

        public WrapperAdapter(ArrayList<View> headerViews, ArrayList<View> footerViews, RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            this.headerViews = headerViews;
            this.footerViews = footerViews;
            // Load-more footers get a fixed size of the full screen width by 48 dp, applied in
            // ExtraViewHolder.
            int dipToPx = BaseFRCompat.dipToPx(getActivity(), 48F);
            layoutParams =
                    new RecyclerView.LayoutParams(GlobalApplication.getInstance2().getScreenWidth(), dipToPx);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                // In a grid, header and footer positions take every span, so each sits alone on a
                // full row; item rows take one span.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return (isHeader(position) || isFooter(position)) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        public boolean isHeader(int position) {
            return position >= 0 && position < headerViews.size();
        }

        /**
         * Footers occupy the last footerViews.size() positions of the wrapper's total.
         */
        public boolean isFooter(int position) {
            return position < getItemCount() && position >= (getItemCount() - footerViews.size());
        }

        public int getHeaderCount() {
            return headerViews.size();
        }

        public int getFooterCount() {
            return footerViews.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // A header position uses only the first header view and a footer position only the
            // first footer view.
            if (viewType == TYPE_HEADER) {
                holder = new ExtraViewHolder(headerViews.get(0));
            } else if (viewType == TYPE_FOOTER) {
                holder = new ExtraViewHolder(footerViews.get(0));
            } else {
                holder = adapter.onCreateViewHolder(parent, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header and footer holders need no binding; a footer position maps past the end of
            // the inner adapter and returns at the next check.
            if (isHeader(position)) {
                return;
            }
            int adjPosition = position - getHeaderCount();
            if (adapter == null || adjPosition >= adapter.getItemCount()) {
                return;
            }
            adapter.onBindViewHolder(holder, adjPosition);
        }

        @Override
        public int getItemCount() {
            if (adapter != null) {
                // One header, one footer and 20 inner rows give 22 positions: 0 is the header, 1
                // to 20 the rows, 21 the footer.
                return getHeaderCount() + getFooterCount() + adapter.getItemCount();
            } else {
                return getHeaderCount() + getFooterCount();
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return TYPE_HEADER;
            }
            if (isFooter(position)) {
                return TYPE_FOOTER;
            }
            int adjPosition = position - getHeaderCount();
            if (adapter != null && adjPosition < adapter.getItemCount()) {
                return adapter.getItemViewType(adjPosition);
            }
            return TYPE_DEFAULT;
        }

        @Override
        public long getItemId(int position) {
            if (adapter != null && position >= getHeaderCount()) {
                int adjPosition = position - getHeaderCount();
                if (adjPosition < adapter.getItemCount()) {
                    return adapter.getItemId(adjPosition);
                }
            }
            // Headers and footers report -1, the RecyclerView value for no id.
            return -1;
        }

        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            if (adapter != null) {
                adapter.unregisterAdapterDataObserver(observer);
            }
        }

        /**
         * Observers are registered on the inner adapter rather than the wrapper, so the
         * RecyclerView listens to the inner adapter directly as well as through
         * adapterDataObserver.
         */
        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            if (adapter != null) {
                adapter.registerAdapterDataObserver(observer);
            }
        }

        private class ExtraViewHolder extends RecyclerView.ViewHolder {

            public ExtraViewHolder(View itemView) {
                super(itemView);
                // Only the load-more footer is resized; headers keep their own layout params.
                if (itemView instanceof LoadingMoreFooter) {
                    itemView.setLayoutParams(layoutParams);
                }
            }
        }
    }

}
