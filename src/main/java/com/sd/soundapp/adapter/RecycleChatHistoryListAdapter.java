/*
 * Binds a list of RecycleChatMessageModel messages to chat_history_list_item rows. Each row holds
 * two layouts: a message with isSeller true is written into layout A, which is shown while B is
 * hidden, and any other message uses B and hides A. getView keeps the four looked-up views in a
 * ViewHolder stored as the row's tag, so reused rows skip the findViewById lookups.
 */
package com.sd.soundapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.soundapp.R;
import com.sd.soundapp.model.RecycleChatMessageModel;

import java.util.List;

public class RecycleChatHistoryListAdapter extends BaseAdapter {
	private Context context;
	private List<RecycleChatMessageModel> historyList;

	public RecycleChatHistoryListAdapter(Context context,
			List<RecycleChatMessageModel> historyList) {
		this.context = context;
		this.historyList = historyList;
	}

	@Override
	public int getCount() {
		return historyList.size();
	}

	@Override
	public RecycleChatMessageModel getItem(int position) {
		return historyList.get(position);
	}

	/**
	 * Ids are plain positions, so an item's id changes if the list order changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the holder of the row currently being bound; each getView call reassigns it, so it is
	 * only meaningful within that call.
	 */
	private ViewHolder mHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_history_list_item,
					null);
			mHolder = new ViewHolder();
			mHolder.setMessageA_tv((TextView) convertView
					.findViewById(R.id.messageA));
			mHolder.setMessageB_tv((TextView) convertView
					.findViewById(R.id.messageB));
			mHolder.setLayoutA((LinearLayout) convertView
					.findViewById(R.id.layoutA));
			mHolder.setLayoutB((LinearLayout) convertView
					.findViewById(R.id.layoutB));
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Both visibilities are set on every bind because a recycled row may still show the other
		// layout.
		if (historyList.get(position).isSeller()) {
			// 卖家发送的消息显示在A
			mHolder.getMessageA_tv().setText(
					historyList.get(position).getMsgContent());
			mHolder.getLayoutA().setVisibility(View.VISIBLE);
			mHolder.getLayoutB().setVisibility(View.GONE);
		} else {
			mHolder.getMessageB_tv().setText(
					historyList.get(position).getMsgContent());
			mHolder.getLayoutB().setVisibility(View.VISIBLE);
			mHolder.getLayoutA().setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the views of one row and is kept as that row's tag so the lookups happen only at
	 * inflation.
	 */
	private class ViewHolder {
		TextView messageA_tv;
		TextView messageB_tv;
		LinearLayout layoutA;
		LinearLayout layoutB;

		public TextView getMessageA_tv() {
			return messageA_tv;
		}

		public void setMessageA_tv(TextView messageA_tv) {
			this.messageA_tv = messageA_tv;
		}

		public TextView getMessageB_tv() {
			return messageB_tv;
		}

		public void setMessageB_tv(TextView messageB_tv) {
			this.messageB_tv = messageB_tv;
		}

		public LinearLayout getLayoutA() {
			return layoutA;
		}

		public void setLayoutA(LinearLayout layoutA) {
			this.layoutA = layoutA;
		}

		public LinearLayout getLayoutB() {
			return layoutB;
		}

		public void setLayoutB(LinearLayout layoutB) {
			this.layoutB = layoutB;
		}

	}

}
