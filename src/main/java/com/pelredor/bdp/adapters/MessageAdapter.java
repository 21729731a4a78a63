/*
 * Adapts a caller-owned list of Message into rows. The public show flag decides whether each row's
 * check mark is visible. Tapping a mark flips that Message's state between 0 and 1 in place, so
 * the caller reads the selection straight from its list.
 */
package com.pelredor.bdp.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredor.bdp.R;
import com.pelredor.bdp.bean.Message;

import java.util.List;

/**
 * The message rows. While show is on, each row has a check mark that toggles its Message.state
 * (1 selected).
 */
public class MessageAdapter extends BaseAdapter {

	/**
	 * Read only while rows are bound, so after changing it the caller has to notify the adapter
	 * before visible rows update.
	 */
	public boolean show;
	private final Activity context;
	private final List<Message> list;

	public MessageAdapter(Activity context, List<Message> list) {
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
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.item_message, parent, false);
		}
		final Message data = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(data.getTitle());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(data.getContent());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(data.getTime());
		final ImageView check = (ImageView) convertView.findViewById(R.id.iv_check);
		check.setVisibility(show ? View.VISIBLE : View.GONE);
		// The mark is set from state on every bind, so a recycled row shows the right icon for its
		// new message.
		check.setImageResource(data.getState() == 1 ? R.drawable.icon_code_check : R.drawable.icon_code_check_no);
		// The listener is replaced on each bind and captures this row's Message, not the one the
		// view showed before.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any state other than 1 becomes 1 and 1 becomes 0, for example 0 to 1, then 1 to
				// 0 on the next tap.
				data.setState(data.getState() == 1 ? 0 : 1);
				check.setImageResource(data.getState() == 1 ? R.drawable.icon_code_check
						: R.drawable.icon_code_check_no);
			}
		});
		return convertView;
	}
}
