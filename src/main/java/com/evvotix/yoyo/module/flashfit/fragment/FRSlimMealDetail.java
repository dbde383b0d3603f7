/*
 * Shows one meal item's details from a JSON string passed in through the fragment arguments.
 * newInstance stores the string under "data". onCreateView inflates the layout and binds the
 * fields. onViewCreated then parses the string and writes name, measure, protein, fats, coh, info
 * text and a thumbnail into the views. onDestroyView unbinds the fields, so they are usable only
 * between those callbacks.
 */
package com.evvotix.yoyo.module.flashfit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FRSlimMealDetail extends BaseFRCompat
{

	private static final String TAG = "FRSlimMealDetail";

	@Bind(R.id.tv_meal_name)
	TextView tvMealName;

	@Bind(R.id.tv_measure)
	TextView tvMeasure;

	@Bind(R.id.tv_protein)
	TextView tvProtein;

	@Bind(R.id.tv_fats)
	TextView tvFats;

	@Bind(R.id.tv_coh)
	TextView tvCoh;

	@Bind(R.id.tv_info)
	TextView tvInfo;

	@Bind(R.id.iv_meal)
	ImageView ivMeal;

	
	/**
	 * Create the fragment here, because onViewCreated reads "data" from getArguments() with no
	 * fallback.
	 */
	public static FRSlimMealDetail newInstance(String data)
	{
		FRSlimMealDetail fragment = new FRSlimMealDetail();

		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{

		// 将布局文件加载到view中
		View view = inflater.inflate(R.layout.fr_slim_meal_detail, container, false);
		// 注入view,初始化庶几控件
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		try
		{
			// If the string does not parse, the JSONException is caught below and printed, and
			// every view keeps what the layout gave it.
			JSONObject item = new JSONObject(this.getArguments().getString("data"));
			String name = JsonHelper.optString(item, "name");
			String measure = JsonHelper.optString(item, "measure");
			String coh = JsonHelper.optString(item, "coh");
			String fats = JsonHelper.optString(item, "fats");
			String protein = JsonHelper.optString(item, "protein");
			String info = JsonHelper.optString(item, "info");
			String thumb = JsonHelper.optString(item, "thumb");
			// Glide loads the thumbnail asynchronously, tied to the activity, and cross-fades it
			// into ivMeal once it is ready.
			Glide.with(this.getActivity()).load(thumb).crossFade().into(ivMeal);
			tvCoh.setText(coh);
			tvFats.setText(fats);
			tvProtein.setText(protein);
			tvInfo.setText(info);
			tvMealName.setText(name);
			tvMeasure.setText(measure);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}


	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Unbinding after super clears the view fields, so the destroyed view tree is no longer
		// referenced.
		ButterKnife.unbind(this);
	}
}
