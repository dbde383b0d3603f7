/*
 * Hosts GroupMemberFragment for the group id received in EXTRA_GROUP_ID and copies that extra into
 * the fragment's arguments.
 */
package com.evvotix.yoyo.module.msg.group;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;

public class ACChatGroupMember extends BaseACCompat{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_chat_group_member);
		this.setTitle("群成员");
		onTitleBarReady();
		// After recreation the framework fragment manager restores the fragment with its
		// arguments, so a second one is not added.
		if (savedInstanceState != null) {
			return;
		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		GroupMemberFragment fragment = new GroupMemberFragment();
		Bundle arg = new Bundle();
		arg.putString(ACChatGroupDetail.EXTRA_GROUP_ID,getIntent().getStringExtra(ACChatGroupDetail.EXTRA_GROUP_ID));
		fragment.setArguments(arg);
		ft.add(R.id.ac_chat_group_detail_fragment, fragment);
		ft.commit();
	}
}
