/*
 * Shows saved Code records as rows of item_code, each with a QR image generated from its content,
 * the saved date and time, and a title and subtitle cut out of the content according to its type.
 * The public show flag switches the list into selection mode, where checkboxes appear and mirror
 * each record's state. In that mode both the checkbox and the row toggle state between 0 and 1.
 * Outside it, a row tap opens CodeDetailActivity with the content and the record. Selection lives
 * on the Code objects, so it survives row recycling.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.CodeDetailActivity;
import com.pelredor.bdp.bean.Code;
import com.pelredor.bdp.utils.CodeUtil;
import com.pelredor.bdp.utils.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * 二维码列表
 */
@SuppressLint("InflateParams")
public class CodeAdapter extends BaseAdapter {
	private Context mContext;
	List<Code> list;

	/**
	 * Read on every bind for checkbox visibility and on each row tap, so a change affects taps at
	 * once and checkboxes once rows are bound again.
	 */
	public boolean show = false;

	public CodeAdapter(Activity context, List<Code> list) {
		mContext = context;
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
		return 0;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
		TextView tvTimeDetail;
		ImageView ivPhoto;
		CheckBox cbCheck;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.item_code, null);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.iv_photo);
			viewHolder.cbCheck = (CheckBox) convertView
					.findViewById(R.id.cb_check);
			viewHolder.tvTimeDetail = (TextView) convertView
					.findViewById(R.id.tv_time_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Code data = (Code) getItem(position);

		// atime holds a full yyyyMMddHHmmss timestamp, which is split into separate date and time
		// labels.
		Date date = DateUtil.parseDate(data.getAtime(),
				"yyyyMMddHHmmss");
		viewHolder.tvTime.setText(DateUtil.getDate(date));
		viewHolder.tvTimeDetail.setText(DateUtil.getTime2(date));

		// A 400x400 QR bitmap is generated again on every bind, including when a recycled row is
		// rebound.
		Bitmap bitmap = CodeUtil.createTextQRImage(data.getContent(), 400, 400);
		viewHolder.ivPhoto.setImageBitmap(bitmap);
		
		System.out.println("data:"+data);

		// The checked state comes from the record and not from the recycled view: state 1 checks
		// the box, and any other value clears it.
		if (show) {
			viewHolder.cbCheck.setVisibility(View.VISIBLE);
			if (data.getState() == 1) {
				viewHolder.cbCheck.setChecked(true);
			} else {
				viewHolder.cbCheck.setChecked(false);
			}
		} else {
			viewHolder.cbCheck.setVisibility(View.GONE);
		}

		String typeStr_Name_Begin = "\nFN:";
		String typeStr_Name_End = "\n";
		String typeStr_Company_Begin = "\nORG:";
		String typeStr_Company_End = "\n";

		String wifiName_Begin = "S:";
		String wifiName_End = ";";
		String wifiPsw_Begin = "P:";
		String wifiPsw_End = ";";

		String location_Begin = "ADR:";

		// Each branch takes the text between a begin marker and the first end marker after it, so
		// the content must contain that marker. For Card, content holding "\nFN:Admin\n" and
		// "\nORG:Sales\n" shows Admin as the title and Sales beneath it.
		if ("Card".equals(data.getType())) {
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			String name = data.getContent().substring(
					data.getContent().indexOf(typeStr_Name_Begin)
							+ typeStr_Name_Begin.length(),
					data.getContent().indexOf(
							typeStr_Name_End,
							data.getContent().indexOf(typeStr_Name_Begin)
									+ typeStr_Name_Begin.length()));
			viewHolder.tvTitle.setText(name);

			String company = data.getContent().substring(
					data.getContent().indexOf(typeStr_Company_Begin)
							+ typeStr_Company_Begin.length(),
					data.getContent().indexOf(
							typeStr_Company_End,
							data.getContent().indexOf(typeStr_Company_Begin)
									+ typeStr_Company_Begin.length()));
			viewHolder.tvContent.setText(company);

		} else if ("Wifi".equals(data.getType())) {
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			String name = data.getContent().substring(
					data.getContent().indexOf(wifiName_Begin)
							+ wifiName_Begin.length(),
					data.getContent().indexOf(
							wifiName_End,
							data.getContent().indexOf(wifiName_Begin)
									+ wifiName_Begin.length()));
			viewHolder.tvTitle.setText("账号" + name);

			String password = data.getContent().substring(
					data.getContent().indexOf(wifiPsw_Begin)
							+ wifiPsw_Begin.length(),
					data.getContent().indexOf(
							wifiPsw_End,
							data.getContent().indexOf(wifiPsw_Begin)
									+ wifiPsw_Begin.length()));
			viewHolder.tvContent.setText("密码:" + password);

		} else if ("Location".equals(data.getType())) {
			viewHolder.tvContent.setVisibility(View.GONE);
			String address = data.getContent().substring(
					data.getContent().indexOf(location_Begin)
							+ location_Begin.length(), data.getContent()
							.length() - 1);
			viewHolder.tvTitle.setText(address);
			viewHolder.tvContent.setText("");
		} else {
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.tvTitle.setText(data.getContent());
			viewHolder.tvContent.setText("");
		}

		// The handler flips the record's state and then sets the box to match it, keeping the view
		// and the data in step.
		viewHolder.cbCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (data.getState() == 0) {
					data.setState(1);
					cb.setChecked(true);
				} else {
					data.setState(0);
					cb.setChecked(false);
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!show) {
					Intent intent = new Intent(mContext,
							CodeDetailActivity.class);
					intent.putExtra("data", data.getContent());
					intent.putExtra("type", 1);
					intent.putExtra("code", data);
					mContext.startActivity(intent);

				} else {
					// In selection mode the whole row toggles like the checkbox, and the row's tag
					// supplies the holder that reaches the box.
					ViewHolder viewHolder = (ViewHolder) v.getTag();
					if (data.getState() == 0) {
						data.setState(1);
						viewHolder.cbCheck.setChecked(true);
					} else {
						data.setState(0);
						viewHolder.cbCheck.setChecked(false);
					}
				}
			}
		});
		return convertView;
	}

}
