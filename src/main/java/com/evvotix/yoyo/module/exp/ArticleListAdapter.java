/*
 * Feeds a recycler list of article JSON objects and picks one of three row layouts for each item.
 * getItemViewType inspects each object, and onCreateItemViewHolder inflates the matching layout.
 * Each holder's bind fills in images and text. On article rows it also sets a click listener that
 * reports the row position and object to the listener given to setItemClickListener. A banner row
 * turns its today_article array into pages that turn on their own.
 */
package com.evvotix.yoyo.module.exp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bumptech.glide.Glide;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.adapter.BaseViewHolder;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.BannerViewHolder;
import com.evvotix.yoyo.module.mine.moments.adapter.MomentActionListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListAdapter extends BaseRecycleAdapter<JSONObject> {

  /**
   * View type codes returned by getItemViewType; each maps to one holder in
   * onCreateItemViewHolder.
   */
  public static final int TYPE_BANNER = 1;
  public static final int TYPE_ONE_PIC = 2;
  public static final int TYPE_MULTIPLE_PIC = 3;

  public ArticleListAdapter(BaseFRCompat baseFRCompat, ArrayList<JSONObject> userCards) {
    super(userCards, baseFRCompat);
  }

  private MomentActionListener itemClickListener;

  public void setItemClickListener(MomentActionListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  @Override public int getItemViewType(int position) {
    JSONObject object = (JSONObject) getItem(position);
    // The banner check comes first, so an object with today_article is a banner whatever its type.
    // Otherwise type "2" (or the number 2, which optString renders as "2") gives the one-picture
    // row, and any other or missing type gives the multi-picture row.
    if (object.has("today_article")) {
      return TYPE_BANNER;
    }
    return "2".equals(object.optString("type")) ? TYPE_ONE_PIC : TYPE_MULTIPLE_PIC;
  }

  @Override protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    BaseViewHolder holder = null;
    // Only the three codes from getItemViewType reach here, so a holder is always created.
    switch (viewType) {
      case TYPE_BANNER:
        View bannerView = LayoutInflater.from(context).inflate(R.layout.item_article_banner, parent, false);
        holder = new BannerHolder(bannerView);
        break;
      case TYPE_ONE_PIC:
        View oneView = LayoutInflater.from(context).inflate(R.layout.item_article_one_pic, parent, false);
        holder = new ArticleOneHolder(oneView);
        break;
      case TYPE_MULTIPLE_PIC:
        View multiView = LayoutInflater.from(context).inflate(R.layout.item_article_multiple_pic, parent, false);
        holder = new ArticleMultipleHolder(multiView);
        break;
    }
    return holder;
  }

  public class BannerHolder extends BaseViewHolder<JSONObject> {

    ConvenientBanner banner;

    public BannerHolder(View view) {
      super(view);
      banner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
    }

    @Override public void bind(JSONObject json, int position) {
      super.bind(json, position);
      try {
        // A missing today_article array makes bindBanner throw on path.length(), which this catch
        // absorbs, leaving the banner unchanged.
        bindBanner(json.optJSONArray("today_article"), banner);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void bindBanner(JSONArray path, ConvenientBanner banner) throws JSONException{
    // Pages are built only while the banner has at most one child view; otherwise it is left as it
    // is, so rebinding does not rebuild its pages or restart turning.
    if (banner.getChildCount() > 1) {
      return;
    }
    List<JSONObject> ls = new ArrayList<>();

    // Copies the array into a list, one page per entry, e.g. three articles give three pages.
    for (int i = 0, j = path.length(); i < j; i++) {
      ls.add(path.getJSONObject(i));
    }
    // Pages use the shared BannerViewHolder, with a right-aligned indicator in unselected and
    // focused styles, and turn automatically every 3000 ms.
    banner.setPages(new CBViewHolderCreator<BannerViewHolder>() {
      @Override public BannerViewHolder createHolder() {
        return new BannerViewHolder();
      }
    }, ls)
        .setPageIndicator(new int[] { R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused })
        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
        .startTurning(3000);
  }

  public class ArticleOneHolder extends BaseViewHolder<JSONObject> {

    ImageView photo;
    TextView title;
    TextView text;

    public ArticleOneHolder(View view) {
      super(view);
      photo = (ImageView) view.findViewById(R.id.iv_exp_photo);
      title = (TextView) view.findViewById(R.id.tv_exp_title);
      text = (TextView) view.findViewById(R.id.tv_exp_text);
    }

    /**
     * The listener keeps the position given at bind time, and that position is what a tap reports.
     */
    @Override public void bind(final JSONObject object, final int position) {
      super.bind(object, position);
      try {
        // Loads with the application context rather than the row's, from the list_thumb string; an
        // absent key loads an empty string.
        Glide.with(GlobalApplication.getAppContext()).load(object.optString("list_thumb"))
            .into(photo);
        title.setText(object.optString("title"));
        text.setText(object.optString("desc"));
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (itemClickListener != null) {
              itemClickListener.onItemClick(v, position, object);
            }
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public class ArticleMultipleHolder extends BaseViewHolder<JSONObject> {

    ImageView photo;
    ImageView photo1;
    ImageView photo2;
    TextView title;

    public ArticleMultipleHolder(View view) {
      super(view);
      photo = (ImageView) view.findViewById(R.id.iv_exp_photo);
      title = (TextView) view.findViewById(R.id.tv_exp_title);
      photo1 = (ImageView) view.findViewById(R.id.iv_exp_photo1);
      photo2 = (ImageView) view.findViewById(R.id.iv_exp_photo2);
    }

    @Override public void bind(final JSONObject object, final int position) {
      super.bind(object, position);
      // Here list_thumb is read as an array of image sources, unlike the single string in the
      // one-picture row.
      JSONArray array = object.optJSONArray("list_thumb");
      // Indexes 0 to 2 are loaded. A missing thumbnail loads null, which clears the image a
      // recycled holder showed before, and the title and click listener are always rebound.
      if (array == null) {
        array = new JSONArray();
      }
      try {
        // For example, a two-entry array fills photo and photo1 and loads null into photo2.
        Glide.with(GlobalApplication.getAppContext()).load(array.length() > 0 ? array.get(0) : null).into(photo);
        Glide.with(GlobalApplication.getAppContext()).load(array.length() > 1 ? array.get(1) : null).into(photo1);
        Glide.with(GlobalApplication.getAppContext()).load(array.length() > 2 ? array.get(2) : null).into(photo2);
        title.setText(object.optString("title"));
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (itemClickListener != null) {
              itemClickListener.onItemClick(v, position, object);
            }
          }
        });
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
