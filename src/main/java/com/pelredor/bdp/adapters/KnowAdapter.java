/*
 * Lays out a flat list of News items three to a row and opens a tapped item in WebViewActivity.
 * getCount gives the number of rows, and getView turns row n into list indexes 3n to 3n+2 through
 * getItem. For each slot it fills in the title, the content and the pp value, and sets a click
 * handler that packs that item's link and share details into an Intent. Row views are recycled
 * through a ViewHolder kept as the view's tag. The Activity given to the constructor supplies the
 * layout inflater and gets back the result under request code KnowActivity.GOOD.
 */
package com.pelredor.bdp.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.KnowActivity;
import com.pelredor.bdp.activities.WebViewActivity;
import com.pelredor.bdp.bean.News;

import java.util.List;

@SuppressLint("InflateParams")
public class KnowAdapter extends BaseAdapter {
	/**
	 * The caller's list is held by reference and not copied, so changes the caller makes show up
	 * at the next redraw.
	 */
	List<News> list;
	/**
	 * Always the Activity passed to the constructor; getView and the click handlers cast it back
	 * to Activity.
	 */
	private Context mContext;
	public KnowAdapter(Activity context,List<News> list) {
		mContext=context;
		this.list=list;
	}
	@Override
	public int getCount() {
		// Rounded up: 8 items give 3 rows, the last holding 2 items. An empty list gives 0 rows.
		return (list.size()+2)/3;
	}

	@Override
	public Object getItem(int position) {
		// Takes an index into the flat list, not a row position; getView asks for position*3 to
		// position*3+2. Past the end of the list (a last row that is not full) it is null.
		return position<list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no row is free for reuse. The layout is then inflated once, its
		// twelve child views are looked up, and they are stored as the tag so later calls can get
		// them back through getTag.
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=((Activity) mContext).getLayoutInflater().inflate(R.layout.item_know, null);
			viewHolder.tvTitle1=(TextView) convertView.findViewById(R.id.tv_title1);
			viewHolder.tvContent1=(TextView) convertView.findViewById(R.id.tv_content1);
			viewHolder.tvNum1=(TextView) convertView.findViewById(R.id.tv_num1);
			viewHolder.tvTitle2=(TextView) convertView.findViewById(R.id.tv_title2);
			viewHolder.tvContent2=(TextView) convertView.findViewById(R.id.tv_content2);
			viewHolder.tvNum2=(TextView) convertView.findViewById(R.id.tv_num2);
			viewHolder.tvTitle3=(TextView) convertView.findViewById(R.id.tv_title3);
			viewHolder.tvContent3=(TextView) convertView.findViewById(R.id.tv_content3);
			viewHolder.tvNum3=(TextView) convertView.findViewById(R.id.tv_num3);
			viewHolder.r1=(RelativeLayout) convertView.findViewById(R.id.rl_1);
			viewHolder.r2=(RelativeLayout) convertView.findViewById(R.id.rl_2);
			viewHolder.r3=(RelativeLayout) convertView.findViewById(R.id.rl_3);
			convertView.setTag(viewHolder);
		}else viewHolder=(ViewHolder) convertView.getTag();

		System.out.println("p:" + position);
		// each row shows three consecutive items
		final News data1=(News)getItem(position*3);
		final News data2=(News)getItem(position*3+1);
		final News data3=(News)getItem(position*3+2);
		viewHolder.tvTitle1.setText(data1.getTitle());
		viewHolder.tvContent1.setText(data1.getContent());
		// Appending "" makes getPp() a String, so setText shows it as text and never reads it as a
		// resource id.
		viewHolder.tvNum1.setText(data1.getPp()+"");
		// A slot with no item in a last row that is not full is hidden.
		viewHolder.r2.setVisibility(data2==null ? View.INVISIBLE : View.VISIBLE);
		viewHolder.r3.setVisibility(data3==null ? View.INVISIBLE : View.VISIBLE);
		// A skipped slot keeps the text from the row this view last showed, but it stays hidden.
		if (data2!=null) {
			viewHolder.tvTitle2.setText(data2.getTitle());
			viewHolder.tvContent2.setText(data2.getContent());
			viewHolder.tvNum2.setText(data2.getPp()+"");
		}
		if (data3!=null) {
			viewHolder.tvTitle3.setText(data3.getTitle());
			viewHolder.tvContent3.setText(data3.getContent());
			viewHolder.tvNum3.setText(data3.getPp()+"");
		}

		// A listener is set on every call because a recycled view still holds its previous row's
		// listener. Each new listener captures this row's final News.
		viewHolder.r1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("url",data1.getUrl());
				intent.putExtra("title",data1.getTitle());
				intent.putExtra("iconUrl","");
				intent.putExtra("shareTitle",data1.getTitle());
				intent.putExtra("shareContent",data1.getContent());
				intent.putExtra("isShare",true);
				intent.putExtra("isGood",true);
				// id is sent as a String and type as the int 2, so the receiver has to read them
				// with matching getters.
				intent.putExtra("id", data1.getId() + "");
				intent.putExtra("type", 2);
				intent.putExtra("shareUrl",data1.getShare_url());
				intent.setClass(mContext, WebViewActivity.class);
				Activity activity  = (Activity)mContext;
				// The result comes back to the hosting activity's onActivityResult with request
				// code KnowActivity.GOOD.
				activity.startActivityForResult(intent, KnowActivity.GOOD);
			}
		});

		// Sends the same extras as slot 1, taken from data2.
		viewHolder.r2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("url",data2.getUrl());
				intent.putExtra("title",data2.getTitle());
				intent.putExtra("iconUrl","");
				intent.putExtra("shareTitle",data2.getTitle());
				intent.putExtra("shareContent",data2.getContent());
				intent.putExtra("isShare",true);
				intent.putExtra("isGood",true);
				intent.putExtra("shareUrl",data2.getShare_url());
				intent.putExtra("id", data2.getId() + "");
				intent.putExtra("type", 2);
				intent.setClass(mContext, WebViewActivity.class);
				Activity activity  = (Activity)mContext;
				activity.startActivityForResult(intent, KnowActivity.GOOD);
			}
		});

		viewHolder.r3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("url",data3.getUrl());
				intent.putExtra("title",data3.getTitle());
				intent.putExtra("iconUrl","");
				intent.putExtra("shareTitle",data3.getTitle());
				intent.putExtra("shareContent",data3.getContent());
				intent.putExtra("isShare",true);
				intent.putExtra("isGood",true);
				intent.putExtra("shareUrl",data3.getShare_url());
				intent.putExtra("id", data3.getId() + "");
				intent.putExtra("type", 2);
				intent.setClass(mContext, WebViewActivity.class);
				Activity activity  = (Activity)mContext;
				activity.startActivityForResult(intent, KnowActivity.GOOD);
			}
		});
		return convertView;
	}

	/**
	 * Holds the twelve views found at inflation, so a recycled row only has its text, visibility
	 * and listeners set again.
	 */
	class ViewHolder{
		TextView tvTitle1;
		TextView tvContent1;
		TextView tvNum1;
		TextView tvTitle2;
		TextView tvContent2;
		TextView tvNum2;
		TextView tvTitle3;
		TextView tvContent3;
		TextView tvNum3;
		RelativeLayout r1;
		RelativeLayout r2;
		RelativeLayout r3;
	}

}
