/*
 * Builds a horizontal row of tappable cells from a swipe menu and reports which cell was tapped.
 * The constructor makes one vertical cell per menu item, in list order, and gives each cell its
 * item's index as its view id. onClick turns that id back into an index for the listener. A click
 * is passed on only when a listener is set and the attached layout is clickable, so setLayout must
 * be called before the first click.
 */
package com.evvotix.yoyo.module.diet.view;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

  private SwipeMenuListView mListView;
  private SwipeMenuLayout mLayout;
  private SwipeMenu mMenu;
  private OnSwipeItemClickListener onItemClickListener;

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  /**
   * Row position held for callers; nothing in this class reads it besides the getter.
   */
  private int position;

  public SwipeMenuView(SwipeMenu menu, SwipeMenuListView listView) {
    super(menu.getContext());
    mListView = listView;
    mMenu = menu;
    int id = 0;
    for (SwipeMenuItem item : menu.getMenuItems()) {
      addItem(item, id++);
    }
  }

  private void addItem(SwipeMenuItem item, int id) {

    // Each cell takes the item's own width and the row's full height.
    LayoutParams params = new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT);

    LinearLayout parent = new LinearLayout(getContext());
    // The id is the item's index, e.g. the third item gets id 2, which onClick passes on as the
    // index.
    parent.setId(id);
    parent.setGravity(Gravity.CENTER);
    parent.setOrientation(VERTICAL);
    parent.setLayoutParams(params);
    parent.setBackgroundDrawable(item.getBackground());
    parent.setOnClickListener(this);
    addView(parent);
    // The icon is added before the title, so in the vertical cell it sits above the text; an item
    // may have either, both or neither.
    if (item.getIcon() != null) {
      parent.addView(createIcon(item));
    }
    if (!TextUtils.isEmpty(item.getTitle())) {
      parent.addView(createTitle(item));
    }
  }

  private ImageView createIcon(SwipeMenuItem item) {
    ImageView iv = new ImageView(getContext());
    iv.setImageDrawable(item.getIcon());
    return iv;
  }

  private TextView createTitle(SwipeMenuItem item) {
    TextView tv = new TextView(getContext());
    tv.setText(item.getTitle());
    tv.setGravity(Gravity.CENTER);
    tv.setTextSize(item.getTitleSize());
    tv.setTextColor(item.getTitleColor());
    return tv;
  }

  @Override public void onClick(View v) {
    if (onItemClickListener != null && mLayout.isClickable()) {
      onItemClickListener.onItemClick(this, mMenu, v.getId());
    }
  }

  public OnSwipeItemClickListener getOnSwipeItemClickListener() {
    return onItemClickListener;
  }

  public void setOnSwipeItemClickListener(OnSwipeItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  public void setLayout(SwipeMenuLayout mLayout) {
    this.mLayout = mLayout;
  }

  public interface OnSwipeItemClickListener {
    void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
  }
}
