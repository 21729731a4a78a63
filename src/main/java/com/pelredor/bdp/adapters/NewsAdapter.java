/*
 * Adapts a list of News into item_news rows showing title, text and like count. A tap opens
 * WebViewActivity for a result with the news' url, its share data, both isShare and isGood on, the
 * id and type 2. The result comes back to the hosting activity under KnowActivity.GOOD, so that
 * activity can update the like it receives.
 */
package com.pelredor.bdp.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.KnowActivity;
import com.pelredor.bdp.activities.WebViewActivity;
import com.pelredor.bdp.bean.News;

import java.util.List;

/**
 * The home page's news rows: title, text and like count. A tap opens the news in WebViewActivity
 * for a result, so that a like comes back to the page.
 */
public class NewsAdapter extends BaseAdapter {

	private final Activity context;
	private final List<News> list;

	public NewsAdapter(Activity context, List<News> list) {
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
		// A row is inflated only when there is none to recycle; texts and the tap listener are
		// reset on every bind.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.item_news, parent, false);
		}
		final News data = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(data.getTitle());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(data.getContent());
		((TextView) convertView.findViewById(R.id.tv_num)).setText(data.getPp() + "");
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", data.getUrl());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("iconUrl", "");
				intent.putExtra("shareTitle", data.getTitle());
				intent.putExtra("shareContent", data.getContent());
				intent.putExtra("shareUrl", data.getShare_url());
				intent.putExtra("isShare", true);
				intent.putExtra("isGood", true);
				// Sent as a string, since WebViewActivity reads "id" with getStringExtra and
				// returns it the same way.
				intent.putExtra("id", data.getId() + "");
				intent.putExtra("type", 2);
				// Started from the hosting activity, so its onActivityResult receives the liked id
				// under the GOOD request code.
				context.startActivityForResult(intent, KnowActivity.GOOD);
			}
		});
		return convertView;
	}
}
