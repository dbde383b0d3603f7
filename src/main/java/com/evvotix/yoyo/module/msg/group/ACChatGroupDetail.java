/*
 * Shows the details screen for the chat group whose id comes in EXTRA_GROUP_ID. It requests the
 * group info from the server, fills in the title, notice and member count, and offers three
 * actions. The members row opens ACChatGroupMember with the same id. Clearing history and quitting
 * each ask for confirmation first and then call the chat SDK directly from the dialog callback.
 */
package com.evvotix.yoyo.module.msg.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群详情
 */
public class ACChatGroupDetail extends BaseACCompat implements View.OnClickListener {
	/**
	 * Key for the group id extra; it is read here and forwarded under the same key to the members
	 * screen.
	 */
	public static String EXTRA_GROUP_ID = "group_id";
	String groupId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_chat_group_detail);
		findViewById(R.id.rl_group_members).setOnClickListener(this);
		findViewById(R.id.rl_clear_chat_history).setOnClickListener(this);
		findViewById(R.id.rl_group_join_or_quit).setOnClickListener(this);
		setTitle("群资料");
		onTitleBarReady();
		// A missing extra leaves groupId null, and that null is then passed to the info request
		// and to the later actions.
		groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
		loadGroupDetail(groupId);
	}

	private void loadGroupDetail(String groupId){
		ApiClient apiClient = new ApiClient(this,new Response.Listener(){

			@Override
			public void onResponse(Object o) {
				JSONObject resp = (JSONObject)o;
				handleResponse(resp);
			}
			public void handleResponse(JSONObject resp){
				// Only a response that JsonHelper reports as successful is shown. Otherwise, or
				// when data is absent and getJSONObject throws, the layout keeps its initial
				// texts.
				if(JsonHelper.isSuccess(resp)){
					try {
						showGroupInfo(resp.getJSONObject("data"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		apiClient.getChatGroupInfo(groupId);
	}

	private void showGroupInfo(JSONObject data) {
		setTitle(data.optString("group_name"));
		final TextView notice = (TextView) findViewById(R.id.tv_group_notice);
		final TextView membersCount = (TextView) findViewById(R.id.tv_group_members_count);
		notice.setText(data.optString("group_desc"));
		// member_cnt is shown with a 人 suffix; for example, 12 becomes "12人".
		membersCount.setText(data.optString("member_cnt")+"人");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_group_members:
			startActivity(new Intent(this, ACChatGroupMember.class).putExtra(EXTRA_GROUP_ID, groupId));
			break;
		case R.id.rl_clear_chat_history:
			DialogUtils.showDialogSafely(this,"是否清除聊天记录？","确定",new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					try {
						// Any exception from the SDK call turns into the failure toast, and the
						// success toast appears only if clearChatHistory returns normally.
						clearChatHistory(groupId);
						showToastMessage("成功清除聊天记录");
					} catch (Exception e) {
						Logger.logException(e);
						showToastMessage("清除聊天记录失败,请稍后重试");
					}
				}
			},"取消",new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			break;
		case R.id.rl_group_join_or_quit:
			DialogUtils.showDialogSafely(this,"是否退出群聊？","确定",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					try {
						quitGroup(groupId);
					} catch (Exception e) {
						Logger.logException(e);
						showToastMessage("退出失败,请稍后再试");						
					}
				}
			},"取消",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});			
			break;
		}
	}

	
	private void quitGroup(String groupId) throws HyphenateException {
		if(CommonUtils.isNetworkConnected(this)){
			// A HyphenateException here skips the result, toast and finish, and reaches the dialog
			// handler, which shows the failure toast.
			EMClient.getInstance().groupManager().leaveGroup(groupId);
			// Result code 101 is set for the starting activity before this screen closes.
			setResult(101);
			showToastMessage("退出成功");
			finish();
		} else{
			showToastMessage("网络异常,请稍后再试");
		}
	}

	private void clearChatHistory(final String groupId) {		
		// Passing true also deletes the conversation's stored messages, not only the conversation
		// entry.
		EMClient.getInstance().chatManager().deleteConversation(groupId,true);
	}
}
