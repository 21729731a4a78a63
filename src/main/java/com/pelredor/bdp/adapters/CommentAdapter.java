/*
 * Adapts a list of Comment owned by the caller into item_comment rows. Recycled row views are
 * reused, and the picture, nickname, date and text are filled in on every call. Changes to the
 * list show after the caller notifies the adapter.
 */
package com.pelredor.bdp.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.R;
import com.pelredor.bdp.bean.Comment;

import java.util.List;

/**
 * The comment rows: the writer's picture and name, the day and the text.
 */
public class CommentAdapter extends BaseAdapter {

	private final Activity context;
	private final List<Comment> list;

	/**
	 * Stores the given list itself, so the caller's later changes to it are what the adapter
	 * shows.
	 */
	public CommentAdapter(Activity context, List<Comment> list) {
		this.context = context;
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is none to recycle; every field is set below so a
		// reused row never keeps another comment's data.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.item_comment, parent, false);
		}
		Comment data = list.get(position);
		BDPApplication.setImage(data.getPortrait(), (ImageView) convertView.findViewById(R.id.iv_photo));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(data.getNick());
		((TextView) convertView.findViewById(R.id.tv_date)).setText(data.getCDate());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(data.getContent());
		return convertView;
	}
}
