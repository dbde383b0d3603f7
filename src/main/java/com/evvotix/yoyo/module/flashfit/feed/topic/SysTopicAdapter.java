/*
 * Shows the system topic strings as a list of tappable names, with the tips label visible only on
 * the first entry. Taps on a name go to the adapter's item-child listener with the row's string,
 * and FRSycTopic returns that string as the chosen topic.
 */
package com.evvotix.yoyo.module.flashfit.feed.topic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.adapter.BaseViewHolder;

import java.util.ArrayList;

public class SysTopicAdapter extends BaseRecycleAdapter<String> {
    public SysTopicAdapter(ArrayList<String> dataList, BaseFRCompat fragment) {
        super(dataList, fragment);
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_sys_topic, parent, false);
        return new SysTopicviewHolder(itemView);
    }

    public class SysTopicviewHolder extends BaseViewHolder<String> implements View.OnClickListener {


        public SysTopicviewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Bind(R.id.tips)
        TextView tips;
        @Bind(R.id.tv_hot_topic_name)
        TextView tvHotTopicName;

        @Override
        public void bind(String data, int position) {
            super.bind(data, position);
            // Visibility is set in both branches because holders are reused; a holder rebound from
            // position 0 to position 5 must hide the tips it showed before.
            if (position == 0) {
                tips.setVisibility(View.VISIBLE);
            } else {
                tips.setVisibility(View.GONE);
            }
            tvHotTopicName.setText(data);
            // Only the name text is clickable, which matches the view id FRSycTopic checks for.
            tvHotTopicName.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the listener field directly, while HotTopicAdapter calls
            // getItemChildClickListener(); both pass this adapter, the clicked view, the position
            // and the item.
            itemChildClickListener.onClick(SysTopicAdapter.this, v, position, data);
        }
    }
}
