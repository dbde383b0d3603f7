/*
 * Adapts the popular-topic JSON items to a grid of square image cells. Each holder sizes itself
 * from the screen width when it is created. On bind, a holder shows the topic name between "#"
 * signs over a thumbnail that Glide loads. Cell taps go to the adapter's item-child listener with
 * the holder's position and item, and FRHotTopic uses that item to open the topic feed.
 */
package com.evvotix.yoyo.module.flashfit.feed.topic;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.hyphenate.util.DensityUtil;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.adapter.BaseViewHolder;

import java.util.ArrayList;

import org.json.JSONObject;

public class HotTopicAdapter extends BaseRecycleAdapter<JSONObject> {
    public HotTopicAdapter(ArrayList<JSONObject> dataList, BaseFRCompat fragment) {
        super(dataList, fragment);
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_hot_topic, parent, false);
        return new TopicviewHolder(itemView);
    }

    public class TopicviewHolder extends BaseViewHolder<JSONObject> implements View.OnClickListener {

        public TopicviewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            int width = GlobalApplication.getInstance2().getScreenWidth();
            int padding = DensityUtil.dip2px(context, 4);
            // two square cells per row, leaving room for cell margins and container padding
            int cellWidth = (width - 8 * padding) / 2;
            // Width and height are equal, so every cell is square whatever the image's shape, and
            // centerCrop in bind fills it.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(cellWidth, cellWidth);
            params.setMargins(padding, padding, padding, padding);
            itemView.setLayoutParams(params);
        }

        @Bind(R.id.iv_hot_topic)
        ImageView ivHotTopic;
        @Bind(R.id.tv_hot_topic_name)
        TextView tvHotTopicName;
        @Bind(R.id.fm_cell)
        FrameLayout fmCell;

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);
            // optString yields an empty string for a missing key, so a cell without a name shows
            // "##".
            String topicName = data.optString("topic_name");
            String topicThumb = data.optString("topic_thumb");
            tvHotTopicName.setText("#" + topicName+"#");
            Glide.with(context).load(topicThumb).centerCrop().into(ivHotTopic);
            // The listener is set again on each bind because holders are reused for different
            // items.
            fmCell.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the tapped cell view rather than the whole item, and FRHotTopic's listener
            // casts the item back to JSONObject.
            getItemChildClickListener().onClick(HotTopicAdapter.this, v, position, data);
        }
    }
}
