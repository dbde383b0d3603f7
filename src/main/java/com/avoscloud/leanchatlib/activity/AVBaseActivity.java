/*
 * Base activity for the chat screens. It registers itself on the default EventBus in onCreate and
 * unregisters in onDestroy, so the onEvent methods of subclasses get posted events only between
 * those two calls. The up button acts as back, and small helpers open an activity, show a loading
 * spinner and log exceptions.
 */
package com.avoscloud.leanchatlib.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.event.ChatEvent;
import com.avoscloud.leanchatlib.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class AVBaseActivity extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        super.onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  public void onIntentReceived(Intent intent) {}

  public void onEvent(ChatEvent event) {}

  public void onTextReceived(String text) {}

  public void openActivityForResult(Class<?> cls, int resultCode) {
    startActivityForResult(new Intent(this, cls), resultCode);
  }

  protected ProgressDialog showProgressDialog() {
    ProgressDialog dialog = new ProgressDialog(this);
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    dialog.setCancelable(true);
    dialog.setMessage(getString(R.string.loading));
    // On a finishing activity the dialog is built but not shown, and the caller still gets it
    // back.
    if (!isFinishing()) {
      dialog.show();
    }
    return dialog;
  }

  /**
   * Returns true when there is no exception, so callers go on only on success; a non-null
   * exception is logged and gives false.
   */
  public boolean handleError(Exception e) {
    if (e != null) {
      LogUtils.logException(e);
      return false;
    } else {
      return true;
    }
  }
}
