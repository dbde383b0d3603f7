/*
 * Runs the food search screen for one meal. The list first shows past search terms, and choosing a
 * term or pressing the keyboard's search action queries the server and switches the list over to
 * results. Tapping a result opens DietDialog, and its confirmed choice goes to addFood, which
 * saves it to the meal through ApiClient, posts a CustomDietAddedEvent and raises the added-food
 * counter. historyMode decides how a list tap is read, and showSearchResults replaces foodList and
 * adapter together. Past terms are kept in AppConfig2 as one comma-joined string, newest first.
 */
package com.evvotix.yoyo.module.diet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.diet.event.CustomDietAddedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACSearchDiet extends BaseACCompat implements TextView.OnEditorActionListener{
	public static String EXTRA_MEAL = "meal";
	public static String EXTRA_DATE = "date";
	public static String EXTRA_TITLE = "title"; //添加页面的标题，如早餐，晚餐。
	public static String EXTRA_NUM = "num"; //已添加食物的数量

	@Bind(R.id.ed_search)
	EditText ed_search;
	@Bind(R.id.tv_cancle)
	TextView tv_cancle ;
	@Bind(R.id.listview)
	ListView listView;
	@Bind(R.id.list_emptys)
	FrameLayout list_emptys;
	@Bind(R.id.progressBar)
	ProgressBar progressBar;
	@Bind(R.id.btn_clear_cache)
	Button mBtnClearSearchCache;
	@Bind(R.id.tv_no_search_cache)
	TextView mTextNoSearchCache;
	@Bind(R.id.tv_add_series_count)
	TextView mTextCount;
	@Bind(R.id.title)
	TextView mTitle;

	private String mealType;
	private String date;

	/**
	 * showSearchResults assigns a new list and a new adapter together, so adapter always wraps the
	 * current list.
	 */
	ArrayList<JSONObject> foodList = new ArrayList<>(); //存储搜索结果的列表
	FoodAdapter adapter = null;

	/**
	 * True while the list shows history terms; the item click listener reads it to tell a term row
	 * from a food row.
	 */
	boolean historyMode = true;

	View headerView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acsearch);
		ButterKnife.bind(this);

		mealType = getIntent().getStringExtra(EXTRA_MEAL);
		date = getIntent().getStringExtra(EXTRA_DATE);
		// Starting value of the counter shown by updateCount; it is 0 when the caller passes none.
		count = getIntent().getIntExtra(EXTRA_NUM, 0);

		ed_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		ed_search.setOnEditorActionListener(this);


		adapter = new FoodAdapter(foodList);

		headerView = getLayoutInflater().inflate(R.layout.list_searchfood_cache_header, null);
		// Setting a listener, even a null one, marks the header clickable, so the header consumes
		// its own taps and they never reach the list's item click listener.
		headerView.setOnClickListener(null); //搜索历史不可点击
		// The header is added before loadHistory sets an adapter, since older ListView versions
		// reject addHeaderView after setAdapter.
		listView.addHeaderView(headerView);
		loadHistory();

		bindListeners();

		updateCount();

		if (getIntent().hasExtra(EXTRA_TITLE)) {
			mTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));
		}

	}

	/**
	 * History text "g,a,b" becomes three rows. An empty history instead drops the header, hides
	 * the clear button, shows the no-history text and clears the adapter.
	 */
	private void loadHistory() {
		String history = AppConfig2.getSearchHistory();
		if(!TextUtils.isEmpty(history)){
			String[] array = history.split(",");
			mTextNoSearchCache.setVisibility(View.GONE);
			ArrayAdapter<String> adpter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, array);
			listView.setAdapter(adpter);
		}else{
			listView.removeHeaderView(headerView);
			mBtnClearSearchCache.setVisibility(View.GONE);
			mTextNoSearchCache.setVisibility(View.VISIBLE);
			listView.setAdapter(null);
		}
	}

	public void bindListeners(){
		ed_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}


		});


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In history mode the row text is the search term; a row whose text equals the
				// no_history_record string starts no search.
				if(historyMode){
					String term = parent.getAdapter().getItem(position).toString();
					if(!getString(R.string.no_history_record).equals(term)){
						historyMode = false;
						setHistoryMode(historyMode);
						search(term);
					}
				}else {
					// Outside history mode each row is a search result object, and DietDialog lets
					// the user choose a measure and an amount for it.
					JSONObject obj = (JSONObject) parent.getAdapter().getItem(position);
					DietDialog dialog = new DietDialog(getActivityContext(), obj);
					dialog.show(new DietDialog.OnMeasureSelectedListener() {
						@Override
						public void onCancel() {

						}

						@Override
						public void onConfirm(JSONObject food) {
							// 添加到菜单中
							addFood(food);
						}
					});
				}
			}
		});



	}



	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Both the send and the search action start a search, and blank or whitespace-only text is
		// ignored. Returning false leaves the event to the editor's default handling.
		if (actionId == EditorInfo.IME_ACTION_SEND
				|| actionId == EditorInfo.IME_ACTION_SEARCH) {

			String content = ed_search.getText().toString().trim();
			if(!TextUtils.isEmpty(content)){
				search(content);
				CommonUtils.hideKeyboard(ed_search);
				historyMode = false;
				setHistoryMode(historyMode);
			}

		}
		return false;
	}

	@OnClick(R.id.tv_add_custom_food)
	public void add_custom_food(View view){
		ed_search.setText("");
		ed_search.requestFocus();
		// The custom food screen gets the same date and meal, and then this screen finishes.
		startActivity(new Intent(ACSearchDiet.this, ACCustomDiet.class)
				.putExtra("date",date).putExtra("meal", mealType));
		finish();
	}

	@OnClick(R.id.tv_cancle)
	public void onCancle(View view){
		// Acts only when the label shows the text that requestSearch sets after a response.
		// foodList.clear empties the very list the current adapter wraps.
		if(tv_cancle.getText().equals("取消")){
			foodList.clear();
			adapter.notifyDataSetChanged();
			ed_search.setText("");
			ed_search.requestFocus();
			CommonUtils.toggleKeyboard(getActivityContext());
			progressBar.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.tv_done)
	public void done(){
		finish();
	}

	@OnClick(R.id.iv_bcak)
	public void onBack(View view){
		finish();
	}

	@OnClick(R.id.btn_clear_cache)
	public void clearSearch(View view) {
		// An empty history makes loadHistory take its empty branch, which drops the header and the
		// clear button.
		AppConfig2.setSearchHistory("");
		loadHistory();
	}

	/**
	 * 搜索食物,调用搜索食物的接口,搜索完毕更新view,显示搜索结果
	 */
	public void search(String terms){
		// With no network nothing happens: the term is not saved and no request is sent.
		if(CommonUtils.isNetworkConnected(this)) {
			saveHistory(terms);
			requestSearch(terms);
			mTextNoSearchCache.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示搜索结果
	 */
	public void showSearchResults(JSONObject jobj){
		try {
			// getJSONArray throws if "data" is missing or is not an array; the catch then shows
			// the empty view and hides the spinner.
			JSONArray jarr = jobj.getJSONArray("data");
			foodList  = new ArrayList<>();
			// On zero results the empty view is shown and the list gets an adapter over the empty
			// list.
			if(jarr!=null && jarr.length()>0){
				int count = jarr.length();

				for(int i=0;i<count;i++){
					JSONObject curObj = jarr.getJSONObject(i);
					foodList.add(curObj);
				}
				list_emptys.setVisibility(View.GONE);
				adapter = new FoodAdapter(foodList);
				listView.setAdapter(adapter);

				ed_search.clearFocus();
			}else{
				list_emptys.setVisibility(View.VISIBLE);
				adapter = new FoodAdapter(foodList);
				listView.setAdapter(adapter);
			}

			progressBar.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
			list_emptys.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

		}
	}


	/**
	 * 添加食物
	 */
	public void addFood(final JSONObject food) {
		try {
			// food_cal from DietDialog is the calories of one unit and cnt is the chosen amount,
			// so 0.52 per gram times 150 grams stores 78, truncated to int. 0 is passed as the
			// fallback for either field.
			int totalCal = (int) (JsonHelper.optFloat(food, "food_cal", 0) * JsonHelper.optFloat(food, "cnt", 0));
			food.put("food_cal", totalCal); //覆盖食物total cal
			new ApiClient(ACSearchDiet.this, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject resp) {
					if (JsonHelper.isSuccess(resp)) {
						showToastMessage("添加成功");
						// The event carries the food object with food_cal already overwritten by
						// the total.
						EventBus.getDefault().post(new CustomDietAddedEvent(food));
						// count grows only on a successful save, so the counter shows confirmed
						// additions only.
						count++;
						updateCount();

					} else {
						showJsonToast(resp);
					}
				}
			}).saveMealWithAction(date, mealType, "add", food);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the term first and keeps at most five older entries once the list is long. A term
	 * already present is moved to the front instead of repeated. An empty history gives "g," for
	 * term g, and split later drops that trailing empty entry.
	 */
	void saveHistory(String content){
		String history = AppConfig2.getSearchHistory();
		boolean contains = false;
		String[] array = history.split(",");
		for(int i=0;i < array.length;i++){
			if(array[i].equals(content)) contains = true;
		}
		// Example: with "a,b,c,d,e,f" and new term g, the first five entries plus their commas, 10
		// characters, are kept, and the result becomes "g,a,b,c,d,e,".
		if(array.length> 5){
			int last = 0;
			for(int i=0;i<5;i++){
				last += array[i].length() + 1;
			}
			if(last > -1 && !contains){
				history = history.substring(0, last);
			}
		}
		if(contains){
			// The added leading comma lets the first entry match too: ",a,b,c" with b becomes
			// ",a,c", and removing the prefix gives "a,c", so the stored text is "b,a,c".
			history = ("," + history).replace("," + content + ",", ",").substring(1);
		}
		history = content + "," + history;
		AppConfig2.setSearchHistory(history);
	}

	/**
	 * 请求搜索
	 */
	private void requestSearch(String item){
		// The empty view is hidden and the spinner shown until showSearchResults hides it again.
		list_emptys.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		new ApiClient(getActivityContext(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				showSearchResults(response);
				tv_cancle.setText("取消");
			}
		}).searchFood(item);
	}

	/**
	 * true rebuilds the history list. false removes the history header and clear button and shows
	 * the food adapter, which can still hold the previous results until the new response arrives.
	 */
	void setHistoryMode(boolean mode){
		if(mode){
			loadHistory();
		}else{
			listView.removeHeaderView(headerView);
			mBtnClearSearchCache.setVisibility(View.GONE);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 搜索结果布局对应的viewHolder
	 */
	static class FoodViewHolder{
		TextView nameText;
		TextView calorieText;

		public FoodViewHolder(View parent){
			calorieText = (TextView)parent.findViewById(R.id.tv_food_cal);
			nameText = (TextView)parent.findViewById(R.id.tv_foodname);
		}
	}

	class FoodAdapter extends BaseAdapter{
		ArrayList<JSONObject> foods;
		public FoodAdapter(ArrayList<JSONObject> foods) {
			this.foods = foods;
		}

		@Override
		public int getCount() {
			return foods==null?0:foods.size();
		}

		public void replaceItems(ArrayList<JSONObject> newItems){
			foods.clear();
			foods.addAll(newItems);
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			// Positions outside the list give null, and getView then leaves the row's text
			// unchanged.
			return position>=0 && position<foods.size()?foods.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FoodViewHolder holder = null;
			// Rows are inflated once and reused with their holder stored as the tag, so
			// findViewById runs only for new rows.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.item_searchfoods_view,null);
				holder = new FoodViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (FoodViewHolder)convertView.getTag();
			}
			JSONObject json = (JSONObject) getItem(position);
			if(json!=null){
				try {
					String name = json.getString("name");
					float cal = JsonHelper.optFloat(json, "cal", 0);
					holder.nameText.setText(name);
					// cal is shown truncated against the per-100-gram label, so 52.7 displays as
					// 52.
					holder.calorieText.setText((int)cal + "大卡/100克");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	private int count;
	/**
	 * Makes the counter visible every time, even at 0.
	 */
	private void updateCount() {
		mTextCount.setText(count + "");
		mTextCount.setVisibility(View.VISIBLE);

	}
}
