/*
 * Binds a list of Banner records to rows of the item_banner layout, reusing inflated rows through
 * a ViewHolder kept in the view tag. For each row getView shows the title, the start date as
 * two-digit month/day and a remote image from the shared image loader. It also sets a badge,
 * colours and bottom-strip visibility chosen by the status string. Tapping a row whose status is
 * "1" or "2" opens WebViewActivity with the banner's link and share fields as extras, and other
 * statuses ignore the tap.
 */
package com.pelredor.bdp.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.WebViewActivity;
import com.pelredor.bdp.bean.Banner;
import com.pelredor.bdp.utils.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Date;
import java.util.List;

/**
 * 活动
 */
@SuppressLint("InflateParams")
public class BannerAdapter extends BaseAdapter {
	/**
	 * Stored as a Context but cast back to Activity in getView to reach its layout inflater, which
	 * is why the constructor takes an Activity.
	 */
	private Context mContext;
	List<Banner> list;

	/**
	 * Built once and shared by every row: df_big shows while loading, for an empty URI and on
	 * failure, and RGB_565 uses two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options;

	public BannerAdapter(Activity context, List<Banner> list) {
		mContext = context;
		this.list = list;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.df_big)
				.showImageForEmptyUri(R.drawable.df_big)
				.showImageOnFail(R.drawable.df_big)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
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
		return 0;
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
		ImageView ivPhoto;
		ImageView ivLine;
		RelativeLayout rlButtom;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A null convertView means there is no row to recycle, so one is inflated and its views
		// are looked up once; otherwise the holder comes back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_banner, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
			viewHolder.ivLine = (ImageView) convertView.findViewById(R.id.iv_line);
			viewHolder.rlButtom = (RelativeLayout) convertView.findViewById(R.id.rl_buttom);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Banner data = (Banner) getItem(position);

		viewHolder.tvContent.setText(data.getTitle());

		// start_time is parsed as yyyyMMdd, and a value below 10 gets a leading zero, so month 3
		// and day 7 show as "03/07".
		Date date = DateUtil.parseDate(data.getStart_time(), "yyyyMMdd");
		int month = DateUtil.getMonth(date);
		int day = DateUtil.getDay(date);
		viewHolder.tvTime.setText((month >= 10 ? month : ("0" + month)) + "/" + (day >= 10 ? day : ("0" + day)));

		BDPApplication.imageLoader.displayImage(data.getImg_url(), viewHolder.ivPhoto, options);

		// Every branch sets all the status-dependent views, so a recycled row never keeps a
		// previous banner's badge, colours or strip.
		if("2".equals(data.getStatus_valid())){//即将开始
			viewHolder.ivLine.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_banner_begin));
			viewHolder.tvTitle.setText("即将\n开始");
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.banner_green));
			viewHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.banner_green));
			viewHolder.rlButtom.setVisibility(View.GONE);
		}else if("1".equals(data.getStatus_valid())){//正在进行
			viewHolder.ivLine.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_banner_now));
			viewHolder.tvTitle.setText("正在\n进行");
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.banner_red));
			viewHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.banner_red));
			viewHolder.rlButtom.setVisibility(View.GONE);
		}else{//已经结束
			viewHolder.ivLine.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_banner_end));
			viewHolder.tvTitle.setText("已经\n结束");
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.banner_gray));
			viewHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.banner_gray));
			viewHolder.rlButtom.setVisibility(View.VISIBLE);
		}
		
		// The listener is replaced on each bind so that the captured data matches the row's
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("1".equals(data.getStatus_valid())||"2".equals(data.getStatus_valid())) {
					 
					Intent intent = new Intent();
					
					// With no signed-in user the username is empty, and the URL then ends in
					// "?username=".
					String username=BDPApplication.getCurrentUser()==null?"":BDPApplication.getCurrentUser().getUsername();
					intent.putExtra("url", data.getUrl()+"?username="+username);
					intent.putExtra("title", data.getTitle());
					intent.putExtra("iconUrl", data.getIcon_url());
					intent.putExtra("shareTitle", data.getShare_title());
					intent.putExtra("shareContent", data.getShare_content());
					intent.putExtra("shareUrl", data.getShare_url());
					intent.putExtra("isShare", true);
					intent.putExtra("isCount", data.getIs_count());
					intent.putExtra("mtype", data.getType());
					intent.putExtra("id", data.getId());
					intent.setClass(mContext, WebViewActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

}
