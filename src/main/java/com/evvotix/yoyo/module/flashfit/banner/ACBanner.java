/*
 * Shows a strip of promotional banners read from the cached API config and lets the user open one
 * of them. loadBanners walks the "banner" array and builds one ImageView per entry, with Glide
 * loading its image. It then passes these views to the BannerAdapter that drives the Gallery. The
 * banners array and the imageViews list are filled in the same loop, so a Gallery position indexes
 * both. initViews must run before loadBanners, because loadBanners calls the adapter that
 * initViews creates. A click, once the login check passes, opens the banner's URL either in
 * ACLuckGift or through an ACTION_VIEW intent.
 */
package com.evvotix.yoyo.module.flashfit.banner;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.flashfit.gift.ACLuckGift;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACBanner extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	
	Button closeButton;
	BannerAdapter adapter;
	/**
	 * Starts as an empty array, not null, and is replaced by the parsed array only when loading
	 * succeeds.
	 */
	JSONArray banners = new JSONArray();
	ArrayList<ImageView> imageViews = new ArrayList<>();
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_slim_banner);
		initViews();
		loadBanners();
	}

	private void loadBanners() {
		// 直接通过config获取
		String apiConfig = AppState.getApiConfig();
		
		try {
			JSONObject json = new JSONObject(apiConfig);
			JSONObject data = json.optJSONObject("data");
			banners = data.optJSONArray("banner");
			
			// optJSONArray returns null when the key is missing or is not an array, so an absent
			// or empty list closes the screen before the adapter is touched.
			if (banners == null || banners.length() == 0) {
				finish();
				return;
			}
			
			for (int i = 0; i < banners.length(); i++) {
				ImageView iv = new ImageView(this);
				JSONObject item = (JSONObject) banners.get(i);
				String url = item.optString("activitie_img");
				// SOURCE keeps the original downloaded image in the disk cache; the placeholder
				// shows until the load completes.
				Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.placeholder(R.mipmap.ic_default_img).into(iv);
				imageViews.add(iv);
			}

			// The adapter already holds this same list instance from initViews, so the practical
			// effect here is its notifyDataSetChanged refresh.
			adapter.setImageViews(imageViews);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {

		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);

		Gallery glLuckyGift = (Gallery) findViewById(R.id.gallery);

		adapter = new BannerAdapter(imageViews);
		glLuckyGift.setAdapter(adapter);
		glLuckyGift.setOnItemSelectedListener(this);
		glLuckyGift.setOnItemClickListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Lets the adapter enlarge the centred item and shrink the rest.
		adapter.setSelectedPosition(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == closeButton.getId()) {
			// Passing zero for both animations turns off the exit transition; it is applied around
			// finish().
			overridePendingTransition(0, 0);
			finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		try {
			if(AppUtil.requireLogin(this)) {
					// Position matches the banner index because the image views were added in
					// array order.
					JSONObject item = banners.getJSONObject(position);
					String url = JsonHelper.optString(item, "activitie_url");
					String title = JsonHelper.optString(item, "activitie_name");
					
					int activitie_mode = JsonHelper.optInt(item, "activitie_mode");
					// Any mode other than 2 opens inside the app and closes this screen; mode 2
					// hands the URL to whatever app handles ACTION_VIEW.
					if (activitie_mode != 2) {
						//内部链接

						Intent intent = new Intent(this, ACLuckGift.class);
						intent.putExtra("url", url);
						intent.putExtra("title", title);
						startActivity(intent);
						
						// 关闭当前页面
						finish();
					} else {
						// 外部链接
						Uri uri = Uri.parse(url);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
