/*
 * Shows a mixed list of search results in a RecyclerView, one JSONObject per row. getItemViewType
 * reads each row's keys to choose a view type. onCreateItemViewHolder inflates the matching layout
 * into one of the inner holders, whose bind fills views from JSON fields and loads images with
 * Glide. Clickable rows send clicks to one shared MomentActionListener, passing the clicked view,
 * the position given at bind time and the row object.
 */
package com.evvotix.yoyo.module.search;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.adapter.BaseViewHolder;
import com.evvotix.yoyo.module.mine.moments.adapter.MomentActionListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchListAdapter extends BaseRecycleAdapter<JSONObject> {
    /**
     * View-type ids returned by getItemViewType and matched in onCreateItemViewHolder, so each
     * must stay distinct and both methods must cover the same set.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_BOTTOM = 1;
    public static final int TYPE_COURSE = 2;
    public static final int TYPE_FEED = 3;
    public static final int TYPE_USER = 4;
    public static final int TYPE_TOPIC = 5;
    public static final int TYPE_FOOD = 6;
    public static final int TYPE_ARTICLE = 7;
    public static final int TYPE_SPACE = 8;
    /**
     * Read when a click happens rather than at bind time, so a listener set later also applies to
     * rows already bound; while it is null, clicks do nothing.
     */
    private MomentActionListener itemClickListener3;

    /**
     * The base class takes the list first and the fragment second, the reverse of this
     * constructor's order.
     */
    public SearchListAdapter(BaseFRCompat fragment, ArrayList<JSONObject> data) {
        super(data, fragment);
    }

    public void setItemClickListener(MomentActionListener itemClickListener) {
        itemClickListener3 = itemClickListener;
    }

    /**
     * A "header" key wins over a "bottom" key, and either one wins over "_type"; a row holding
     * both header and bottom is drawn as a header.
     */
    @Override
    public int getItemViewType(int position) {
        // unknown result types fall back to the course layout
        int viewType = TYPE_COURSE;
        JSONObject data = getItem(position);
        if (data.has("header")) {
            viewType = TYPE_HEADER;
        } else if(data.has("bottom")) {
            viewType = TYPE_BOTTOM;
        } else {
            // optString returns an empty string for a missing key, which matches no case, so the
            // switch never receives null.
            String type = data.optString("_type");
            switch (type) {
                case "feed":
                    viewType = TYPE_FEED;
                    break;
                case "course":
                    viewType = TYPE_COURSE;
                    break;
                case "user":
                    viewType = TYPE_USER;
                    break;
                case "topic":
                    viewType = TYPE_TOPIC;
                    break;
                case "food":
                    viewType = TYPE_FOOD;
                    break;
                case "article":
                    viewType = TYPE_ARTICLE;
                    break;
                case "space":
                    viewType = TYPE_SPACE;
                    break;
            }
        }
        return viewType;
    }

    /**
     * Every value getItemViewType can return has a case here, so the holder is non-null for rows
     * from this adapter.
     */
    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_BOTTOM:
                // Inflating with attachToRoot false keeps the parent's layout params while leaving
                // the RecyclerView to attach the row itself.
                holder = new Bottom(LayoutInflater.from(context).inflate(R.layout.item_search_find_more, parent, false));
                break;
            case TYPE_HEADER:
                holder = new Header(LayoutInflater.from(context).inflate(R.layout.item_search_header_title, parent, false));
                break;
            case TYPE_COURSE:
                holder = new SearchCourse(LayoutInflater.from(context).inflate(R.layout.item_search_course, parent, false));
                break;
            case TYPE_FEED:
                holder = new SearchTrends(LayoutInflater.from(context).inflate(R.layout.item_search_feed, parent, false));
                break;
            case TYPE_USER:
                holder = new SearchUser(LayoutInflater.from(context).inflate(R.layout.item_search_user, parent, false));
                break;
            case TYPE_TOPIC:
                holder = new SearchTopic(LayoutInflater.from(context).inflate(R.layout.item_search_topic, parent, false));
                break;
            case TYPE_FOOD:
                holder = new SearchFood(LayoutInflater.from(context).inflate(R.layout.item_search_food, parent, false));
                break;
            case TYPE_ARTICLE:
                holder = new SearchArticle(LayoutInflater.from(context).inflate(R.layout.item_search_exp, parent, false));
                break;
            case TYPE_SPACE:
                holder = new SearchSpace(LayoutInflater.from(context).inflate(R.layout.item_search_bottom, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Section title row; it shows the same "header" value that selected this type.
     */
    public class Header extends BaseViewHolder<JSONObject> {
        TextView title;

        public Header(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.header_title);
        }

        @Override
        public void bind(final JSONObject data, final int position) {
            super.bind(data, position);
            title.setText(data.optString("header"));
        }
    }

    /**
     * Row with no bound content of its own; a tap on it sends its JSON object to the shared
     * listener, for example to open more results.
     */
    public class Bottom extends BaseViewHolder<JSONObject> {

        public Bottom(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final JSONObject data, final int position) {
            super.bind(data, position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener3 != null) {
                        itemClickListener3.onItemClick(v, position, data);
                    }
                }
            });

        }
    }

    /**
     * Course row showing a thumbnail, a title, an optional site line and a level icon.
     */
    public class SearchCourse extends BaseViewHolder<JSONObject> {
        ImageView photo;
        TextView body;
        TextView title;
        ImageView level;

        public SearchCourse (View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.iv_exp_photo);
            title = (TextView) itemView.findViewById(R.id.tv_exp_title);
            body = (TextView) itemView.findViewById(R.id.tv_body);
            level = (ImageView) itemView.findViewById(R.id.iv_level);
        }

        @Override
        public void bind(final JSONObject data, final int position) {
            try {
                // Level 1 is the default, so a missing or unlisted level such as "7" or "" still
                // shows the level-1 icon.
                int resId = R.drawable.ic_level_1;
                Glide.with(GlobalApplication.getInstance2())
                        .load(data.optString("list_thumb"))
                        .centerCrop().into(photo);
                title.setText(data.optString("title"));
                String site = data.optString("site");
                // An empty site clears the text explicitly; otherwise a recycled row would keep
                // the previous row's site line.
                if (!TextUtils.isEmpty(site)) {
                    body.setText("训练部位："+site);
                } else {
                    body.setText("");
                }
                switch (data.optString("level")) {
                    case "1":
                        resId = R.drawable.ic_level_1;
                        break;
                    case "2":
                        resId = R.drawable.ic_level_2;
                        break;
                    case "3":
                        resId = R.drawable.ic_level_3;
                        break;
                    case "4":
                        resId = R.drawable.ic_level_4;
                        break;
                    case "5":
                        resId = R.drawable.ic_level_5;
                        break;
                }
                // Set on every bind, so a recycled view never keeps another row's level icon.
                level.setImageResource(resId);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener3 != null) {
                            itemClickListener3.onItemClick(v, position, data);
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception is only printed, so a row that fails partway keeps whatever was
                // set before the failure.
                e.printStackTrace();
            }
        }
    }

    /**
     * Feed row showing the feed thumbnail, cropped to fill the view, and the feed text.
     */
    public class SearchTrends extends BaseViewHolder<JSONObject> {
        ImageView photo;
        TextView content;

        public SearchTrends (View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.iv_exp_photo);
            content = (TextView) itemView.findViewById(R.id.tv_exp_text);
        }

        @Override
        public void bind(final JSONObject data, final int position) {
            super.bind(data, position);
            try {
                Glide.with(GlobalApplication.getInstance2())
                        .load(data.optString("feed_thumb"))
                        .centerCrop().into(photo);
                content.setText(data.optString("feed_content"));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener3 != null) {
                            itemClickListener3.onItemClick(v, position, data);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * User row showing an avatar and a nickname.
     */
    public class SearchUser extends BaseViewHolder<JSONObject> {
        ImageView avatar;
        TextView nick;

        public SearchUser (View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.item_msg_avatar);
            nick = (TextView) itemView.findViewById(R.id.item_msg_nick);
        }

        @Override
        public void bind(final JSONObject data, final int position) {
            super.bind(data, position);
            try {
                // Unlike the other image rows there is no centerCrop here, so the avatar uses the
                // ImageView's own scale type.
                Glide.with(GlobalApplication.getInstance2())
                        .load(data.optString("avatar"))
                        .into(avatar);
                nick.setText(data.optString("nick"));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener3 != null) {
                            itemClickListener3.onItemClick(v, position, data);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Topic row with text only and no image.
     */
    public class SearchTopic extends BaseViewHolder<JSONObject> {
        TextView topic;

        public SearchTopic (View itemView) {
            super(itemView);
            topic = (TextView) itemView.findViewById(R.id.item_topic);
        }

        @Override
        public void bind(final JSONObject data, final int position) {
            super.bind(data, position);
            try {
                // The name is wrapped in # on both sides; a missing topic_name shows as "##".
                topic.setText("#" + data.optString("topic_name") + "#");
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener3 != null) {
                            itemClickListener3.onItemClick(v, position, data);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Food row showing name, instr text and picture, reusing the message-style view ids.
     */
    public class SearchFood extends BaseViewHolder<JSONObject> {
        ImageView avatar;
        TextView nick;
        TextView content;

        public SearchFood (View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.item_msg_avatar);
            nick = (TextView) itemView.findViewById(R.id.item_msg_nick);
            content = (TextView) itemView.findViewById(R.id.item_msg_content);
        }

        @Override
        public void bind(final JSONObject data, final int position) {
            super.bind(data, position);
            try {
                nick.setText(data.optString("name"));
                content.setText(data.optString("instr"));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener3 != null) {
                            itemClickListener3.onItemClick(v, position, data);
                        }
                    }
                });
                // The image is loaded after the click listener is set, so a failure here still
                // leaves the row clickable.
                Glide.with(GlobalApplication.getInstance2())
                        .load(data.optString("pic"))
                        .centerCrop().into(avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Article row showing a thumbnail, a title and a description.
     */
    public class SearchArticle extends BaseViewHolder<JSONObject> {
        ImageView photo;
        TextView desc;
        TextView title;

        public SearchArticle (View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.iv_exp_photo);
            desc = (TextView) itemView.findViewById(R.id.tv_exp_text);
            title = (TextView) itemView.findViewById(R.id.tv_exp_title);
        }

        @Override
        public void bind(final JSONObject data, final int position) {
            super.bind(data, position);
            try {
                Glide.with(GlobalApplication.getInstance2())
                        .load(data.optString("list_thumb"))
                        .centerCrop().into(photo);
                desc.setText(data.optString("desc"));
                title.setText(data.optString("title"));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener3 != null) {
                            itemClickListener3.onItemClick(v, position, data);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row inflated from item_search_bottom that binds no data and sets no click listener.
     */
    public class SearchSpace extends BaseViewHolder<JSONObject> {
        public SearchSpace (View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final JSONObject data, final int position) {
            super.bind(data, position);
        }
    }


}
