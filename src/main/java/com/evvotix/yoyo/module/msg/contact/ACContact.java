/*
 * Hosts the contact list screen: it sets the shared base layout and title, places an FRContact
 * list in the container on first creation, and adds a toolbar action that opens ACSearch.
 */
package com.evvotix.yoyo.module.msg.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.module.msg.ACSearch;

public class ACContact extends BaseACCompat{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_base_layout);
		this.setTitle("联系人");
		onTitleBarReady();		
		// On recreation the fragment manager restores the FRContact already added under its
		// class-name tag, so adding another here would stack a second list.
		if (savedInstanceState == null) {
			FRContact listFragment = FRContact.checkLoadMore();
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.container, listFragment, FRContact.class.getSimpleName());
			ft.commit();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getMenuInflater().inflate(R.menu.menu_share, menu);
		// The share menu layout is reused, with only its icon swapped to the add icon.
		menu.findItem(R.id.action_share).setIcon(R.mipmap.ic_add);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean bool = true;
		if (id == R.id.action_share) {
			//跳转到搜索页，用于添加好友
			startActivity(new Intent(getActivityContext(), ACSearch.class));
		} else {
			bool = super.onOptionsItemSelected(item);
		}
		return bool;
	}
}
