package com.evvotix.yoyo.module.msg.contact;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.evvotix.yoyo.common.base.list.BaseFRList;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Contact list: contact ids are first fetched from the chat SDK, then handed to the base list
 * through getFilterList before it loads API_CONTACT_LIST.
 */
public class FRContact extends BaseFRList<JSONObject>{
    public static final String TAG = "FRContact";

    private ArrayList<String> contactNames = new ArrayList<>();

    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_CONTACT_LIST;
    }

    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {        
        return new ContactAdapter(dataList, this);
    }

    public static FRContact checkLoadMore() {
        FRContact listFragment = new FRContact();
        return listFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Caching is turned off as soon as the fragment is attached.
        setCacheEnabled(false);
    }
    
    @Override
    protected synchronized void loadData(boolean isLoadMore) {
        super.loadData(isLoadMore);
    }
    @Override
    public String getCacheKey() {
        // The key changes with the contact count, e.g. 12 contacts gives the base key followed by
        // "12".
        return super.getCacheKey() + contactNames.size();
    }

    /**
     * Clears the held ids before refetching, so the base list never reloads with a contact that
     * was just deleted.
     */
    public void refetchContacts() {
        showProgress();
        contactNames.clear();
        new ContactsLoadTask().execute();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setLoadMoreEnabled(false);
        // Ids are fetched only when none are held, so a recreated view with ids still present does
        // not refetch them.
        if(contactNames.isEmpty()){
            new ContactsLoadTask().execute();
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
        // The base refresh always runs; the ids are fetched again only if none are held.
        if (contactNames.isEmpty()){
            new ContactsLoadTask().execute();
        }
    }

    @Override
    protected ArrayList<String> getFilterList() {
    	return contactNames;
    }

    public class ContactsLoadTask extends AsyncTask<Void, Void, List> {

        @Override
        protected List doInBackground(Void... params) {
            return fetchContacts(params);
        }

        @Override
        protected void onPostExecute(List contacts) {
            showContacts(contacts);
        }

        protected List fetchContacts(Void... params) {
            List<String> contacts = null;
            try {
                // Blocking server call, run here on the AsyncTask background thread. On
                // HyphenateException null is returned, which showContacts reports as an error.
                contacts = EMClient.getInstance().contactManager().getAllContactsFromServer();
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            return contacts;
        }

        protected void showContacts(List contacts ){
            super.onPostExecute(contacts);
            // A non-empty result replaces the held ids and reloads the list; null keeps the list,
            // stops the refresh and shows an error; empty empties the list, stops the refresh and
            // shows the "no contacts" message.
            if(null != contacts && contacts.size() > 0){
                contactNames.clear();
                contactNames.addAll(contacts);
                reload();
            }else if(null == contacts){
                stopRefresh();
                hideProgress();
                showErrorView(0, "获取联系人失败");
            }else{
                // The last friend deleted leaves no row behind.
                dataList.clear();
                notifyDataChanged();
                stopRefresh();
                showEmptyOrError("没有联系人");
            }
        }
    }
}
