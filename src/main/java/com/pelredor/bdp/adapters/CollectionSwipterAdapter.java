/*
 * Binds a list of saved scan records to rows of a swipe-menu list, showing each record's name,
 * code, day, optional address and a type icon or loaded picture. Two static flags, shared by every
 * instance, drive a selection mode: state turns the check marks on, and all tells each bind
 * whether to clear, set or keep the per-item tag that holds the checked state. Whenever the
 * selection can change, update() tells the owning fragment or, when there is none, the activity.
 * Outside selection mode, tapping a row sends the record's code to the server and opens a result
 * screen chosen from the reply's type.
 */
package com.pelredor.bdp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.CollecttionActivity;
import com.pelredor.bdp.activities.BarcodeResultActivity;
import com.pelredor.bdp.activities.BaseCodeResultActivity;
import com.pelredor.bdp.bean.CollecttionItem;
import com.pelredor.bdp.fragments.CollecttionFragment;
import com.pelredor.bdp.server.NetServer;
import com.pelredor.bdp.views.MyProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CollectionSwipterAdapter extends BaseAdapter{
	
	private Activity context;
	/**
	 * The caller's own list: items are read by position and their tag is written here, so the
	 * caller sees the selection through it.
	 */
	private List<CollecttionItem> mList;
	private SharedPreferences sp;
	/**
	 * The user name and the two coordinates are read once at construction and sent with every code
	 * lookup; each is an empty string when nothing is stored.
	 */
	private String username;
	private SharedPreferences sp_location;
	private String longitude;
	private String latitude;
	private CollecttionFragment fragment;
	
	/**
	 * A value of 1 means selection mode, where check marks are shown and row clicks toggle
	 * selection instead of opening results. Being static, it is shared by every adapter and keeps
	 * its value between screens.
	 */
	public static int state = 0;
	/**
	 * Read on every bind: 0 unchecks the row and resets its tag, 1 checks it, and any other value,
	 * such as the 2 set by a row click, leaves the tag untouched.
	 */
	public static int all = 0;

	DisplayImageOptions options;
	/**
	 * Fades each picture in only the first time its URI finishes loading.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/** The older Collecttion screen: it gets the rows' selection instead of a fragment. */
	public CollectionSwipterAdapter(CollecttionActivity context, List<CollecttionItem> list, SwipeMenuListView listView) {
		this(context, null, list, listView);
		this.activity = context;
	}

	/** Tells the screen that the rows' selection changed. */
	private void update() {
		// The activity-based constructor passes a null fragment, so that path reports to the
		// activity instead.
		if (fragment != null) {
			fragment.update();
		} else {
			activity.update();
		}
	}

	/**
	 * Set only by the activity-based constructor; update() uses it when there is no fragment.
	 */
	private CollecttionActivity activity;

	public CollectionSwipterAdapter(Activity context,CollecttionFragment fragment, List<CollecttionItem> list,SwipeMenuListView mSwipeMenuListView) {
		this.context = context;
		this.mList = list;
		this.fragment = fragment;
		
		// A reply that comes after its page has gone builds the adapter without an activity, so
		// the preferences are read only when there is one.
		if(context!=null){
			sp = context.getSharedPreferences("loginuser", Context.MODE_PRIVATE);
			sp_location = context.getSharedPreferences("location", Context.MODE_PRIVATE);
		
		longitude = sp_location.getString("location_Longitude", "");
		latitude = sp_location.getString("location_latitude", "");
		username = sp.getString("loginUser", "");
		}
		
		// Pictures show a stub while loading, one image for an empty URI and another on failure,
		// and are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.ic_stub) 
		.showImageForEmptyUri(R.drawable.ic_empty) 
		.showImageOnFail(R.drawable.ic_error) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.considerExifParams(true) 
		.build(); 
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are removed.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CollecttionItem info = mList.get(position);
		String type = info.getType();
		// Recycled rows already carry their holder in the tag, so only newly inflated rows build
		// one.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.package_row_collection, null);
			// the holder attaches itself to the view as its tag
			new ViewHolder(convertView);
		}

		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		if("Card".equals(type)){
			viewHolder.iv_picture.setImageResource(R.drawable.ic_card);
		}else if("Express".equals(type)){
			viewHolder.iv_picture.setImageResource(R.drawable.ic_express);
		}
		viewHolder.tv_productName.setText(info.getProduct_name());
		viewHolder.tv_productBarcode.setText(info.getCode());
		
		// Record times are stored as a year-to-second stamp with no separators and rows show only
		// the day; if parsing fails, the day text keeps whatever the recycled row held.
		SimpleDateFormat recordFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		try {
	    	Date date =recordFormat.parse(mList.get(position).getRecordTime());
			viewHolder.tv_scanTime.setText(dayFormat.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// A null type counts as a product. Milk products get a fixed icon; other products load
		// their image path unless it is null or the text "null", which shows a placeholder
		// instead.
		if(info.getType()==null || info.getType().startsWith("Product")){
			if("Product_Milk".equals(info.getType())){
				viewHolder.iv_picture.setImageResource(R.drawable.ic_milk);
			}else{
				if(info.getImage_path()!=null&&!"null".equals(info.getImage_path())){
					ImageLoader.getInstance().displayImage(info.getImage_path(), viewHolder.iv_picture, options,
							animateFirstListener);
				}else{
					viewHolder.iv_picture.setImageResource(R.drawable.no_img);
				}
			}
		}else{
			// Only non-null types that do not start with "Product" reach this switch, and each
			// listed type maps to a fixed icon.
			switch (mList.get(position).getType()) {
			case "Url":
				viewHolder.iv_picture.setImageResource(R.drawable.ic_url);
				break;
			case "Card":
				viewHolder.iv_picture.setImageResource(R.drawable.ic_card);
				break;
			case "Text":
				viewHolder.iv_picture.setImageResource(R.drawable.ic_text);
				break;
			case "Express":
				viewHolder.iv_picture.setImageResource(R.drawable.ic_express);
				break;
			case "Product_Drug":
				viewHolder.iv_picture.setImageResource(R.drawable.ic_drug);
				break;
			case "Product_Milk":
				viewHolder.iv_picture.setImageResource(R.drawable.ic_milk);
				break;
			}
		}
		
		// The address view is hidden rather than left blank, so a row without an address takes no
		// space.
		if(info.getAddress()!=null){
			viewHolder.tv_address.setVisibility(View.VISIBLE);
			viewHolder.tv_address.setText(info.getAddress());
		}else{
			viewHolder.tv_address.setVisibility(View.GONE);
		}
		
		// The day header appears only above the first record of each day: row 0 always shows it,
		// and later rows hide it when their day matches the previous row's. If the current stamp
		// fails to parse, both days stay "" and the header is hidden; if only the previous one
		// fails, the days differ and it shows.
		if(position-1>=0){
			String time1 = "";
			String time2 = "";
			try {
				Date date =recordFormat.parse(mList.get(position).getRecordTime());
				time1 = dayFormat.format(date);

				Date date2 =recordFormat.parse(mList.get(position-1).getRecordTime());
				time2 = dayFormat.format(date2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(time1.equals(time2)){
				viewHolder.tv_scanTime.setVisibility(View.GONE);
			}else{
				viewHolder.tv_scanTime.setVisibility(View.VISIBLE);
			}
		}else{
			viewHolder.tv_scanTime.setVisibility(View.VISIBLE);
		}
		
		if(state==1){
			viewHolder.ivCheck.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ivCheck.setVisibility(View.GONE);
		}
		
		// Because this runs inside getView, select-all and clear-all reach only the rows actually
		// bound, and the screen is told after each one.
		if(all==0){
			viewHolder.ivCheck.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_code_check_no));
			mList.get(position).setTag(0);
			update();
		}else if(all==1){
			if(mList.get(position).getTag()==0){
				viewHolder.ivCheck.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_code_check));
				mList.get(position).setTag(1);
			}
			update();
		}
		
		// The check icon then always follows the tag, which also covers all being 2, where tags
		// set by clicks are kept.
		if(mList.get(position).getTag()==0){
			viewHolder.ivCheck.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_code_check_no));
		}else{
			viewHolder.ivCheck.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_code_check));
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In selection mode a click toggles this item's tag. Checking or unchecking an item
				// sets all to 2 so the next bind does not override individual choices.
				if(state==1){
					if(0==mList.get(position).getTag()){
						viewHolder.ivCheck.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_code_check));
						mList.get(position).setTag(1);
						all = 2;
					}else{
						viewHolder.ivCheck.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_code_check_no));
						mList.get(position).setTag(0);
						all = 2;
					}
					
					update();
				}else{
					final MyProgressDialog mDialog = new MyProgressDialog(context);
					mDialog.show();
					// Card records send the code and the name joined by a colon, so code "X1" with
					// name "N" becomes "X1:N".
					String code = mList.get(position).getCode();
					if("Card".equals(mList.get(position).getType())){
						code = code+":"+mList.get(position).getProduct_name();
					}
					// The third argument is always an empty string; location and user come from
					// the values read in the constructor.
					NetServer.getInstance(context).codeAuth(code,mList.get(position).getType(),"",latitude, longitude, username, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String status = JSON.parseObject(response).getString("status");
							// Status "9" means no result: a toast is shown and no screen opens.
							if("9".equals(status)){
								Toast.makeText(context, "查询无结果", Toast.LENGTH_SHORT).show();
								mDialog.dismiss();
							}else{
								String product_dict = JSON.parseObject(response).getString("product_dict");
								String type = JSON.parseObject(product_dict).getString("type");
								// Product types open the barcode result screen; every other type
								// opens the shared result screen with a fragment id chosen by
								// type, falling back to the text view. Both pass the whole reply
								// as the result extra and start with request code 1.
								if(type.startsWith("Product")){
									Intent intent = new Intent(context,BarcodeResultActivity.class);
									intent.putExtra(BarcodeResultActivity.EXTRAS_RESULT, response);
									context.startActivityForResult(intent, 1);
								}else{
									Intent intent = new Intent(context,BaseCodeResultActivity.class);
									intent.putExtra(BarcodeResultActivity.EXTRAS_RESULT, response);
									switch(type){
										case "Url":
											intent.putExtra(BaseCodeResultActivity.EXTRA_FRAGMENT_ID, R.id.fragment_url);
											break;
										case "Express":
											intent.putExtra(BaseCodeResultActivity.EXTRA_FRAGMENT_ID, R.id.fragment_express);
											break;
										case "Card":
											intent.putExtra(BaseCodeResultActivity.EXTRA_FRAGMENT_ID, R.id.fragment_contact);
											break;
										default:
											intent.putExtra(BaseCodeResultActivity.EXTRA_FRAGMENT_ID, R.id.fragment_text);
									}
									context.startActivityForResult(intent, 1);
								}
								mDialog.dismiss();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Dismissing here as well closes the dialog on network errors, not
							// only on replies.
							mDialog.dismiss();
						}
					});
				}
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		TextView tv_productName;
		TextView tv_productBarcode;
		TextView tv_scanTime;
		ImageView iv_picture;
		ImageButton ib_share;
		ImageView ivCheck;
		TextView tv_address;

		/**
		 * Looks up the row's views and stores itself as the view's tag, which getView reads back
		 * for recycled rows.
		 */
		public ViewHolder(View convertView) {
			tv_productName = (TextView) convertView.findViewById(R.id.tv_collection_productName);
			tv_productBarcode = (TextView) convertView.findViewById(R.id.tv_collection_barcode);
			tv_scanTime = (TextView) convertView.findViewById(R.id.tv_collection_scanTime);
			iv_picture = (ImageView) convertView.findViewById(R.id.iv_collection_product);
			ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
			tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(this);
		}
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so URIs are remembered across all adapters and image-loader
		 * threads for the life of the process; entries are only ever added.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A load that yields no bitmap records nothing, so a later successful load of the same
			// URI can still fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

	}
}
