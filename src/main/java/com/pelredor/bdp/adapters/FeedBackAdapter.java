/*
 * Shows a feedback chat: row 0 is always a fixed greeting in the left bubble, and every later row
 * shows its item's content in the right bubble. The item at position 0 is never displayed. Rows
 * are recycled through a holder kept in the view's tag.
 */
package com.pelredor.bdp.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredor.bdp.R;
import com.pelredor.bdp.bean.FeedBack;

import java.util.List;

@SuppressLint("InflateParams")
public class FeedBackAdapter extends BaseAdapter {

	/**
	 * Always an Activity, since the only constructor takes one; getView casts it back to reach the
	 * layout inflater.
	 */
	private Context mContext;

	List<FeedBack> list;

	public FeedBackAdapter(Activity context, List<FeedBack> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_feedback, null);// 利用LayoutInflater获得View
			viewHolder.tvContent2 = (TextView) convertView.findViewById(R.id.tv_content2);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.ivPhoto2 = (ImageView) convertView.findViewById(R.id.iv_photo2);
			viewHolder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
			viewHolder.rlLeft = (RelativeLayout) convertView.findViewById(R.id.rl_left);
			viewHolder.rlRight = (RelativeLayout) convertView.findViewById(R.id.rl_right);

			convertView.setTag(viewHolder);// 缓存UI,传一个对象，可以是任意类型

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Fetched for every row but read only when the position is above 0.
		FeedBack data = (FeedBack) getItem(position);
		// Each branch makes only its own side visible and hides the other, so a recycled row never
		// shows both bubbles.
		if (position == 0) {
			viewHolder.rlLeft.setVisibility(View.VISIBLE);
			viewHolder.rlRight.setVisibility(View.GONE);

			viewHolder.tvContent.setText("终于等到您了！您有任何问题都可以给我留言哦，我可不是机器人，我是有求必应的扫码君！");
		} else {
			viewHolder.rlLeft.setVisibility(View.GONE);
			viewHolder.rlRight.setVisibility(View.VISIBLE);
			viewHolder.tvContent2.setText(data.getContent());

		}
		return convertView;
	}

	/**
	 * 缓存
	 */
	class ViewHolder {
		TextView tvContent2;
		ImageView ivPhoto2;

		TextView tvContent;
		ImageView ivPhoto;

		RelativeLayout rlLeft;
		RelativeLayout rlRight;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

}
