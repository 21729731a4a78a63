/*
 * Base for the scan result screens. newInstance, like the subclasses' factories, stores the raw
 * reply through withResponse. onCreate parses its product_dict and writes a history row, and
 * onCreateView shows the text. Subclasses override historyName to change the row's name and
 * onCreateView for their own layout, relying on onCreate having set dict first.
 */
package com.pelredor.bdp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelredor.bdp.R;
import com.pelredor.bdp.db.UserOpenHelper;
import com.pelredor.bdp.db.dao.HistoryDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A scanned text. The look-up's reply comes in through newInstance; the scan is kept in the
 * history under its text.
 */
public class TextFragment extends Fragment {

	private static final String ARG_RESPONSE = "response";

	/** The reply's product_dict: type and text. */
	protected JSONObject dict;

	public static TextFragment newInstance(String response) {
		return withResponse(new TextFragment(), response);
	}

	/**
	 * Generic so that each subclass gets its own type back. Arguments survive the fragment being
	 * recreated, so the reply comes back in onCreate without any extra fields.
	 */
	static <T extends Fragment> T withResponse(T fragment, String response) {
		Bundle args = new Bundle();
		args.putString(ARG_RESPONSE, response);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every later read goes through dict, so the reply must hold a product_dict object with
		// text and type.
		dict = JSON.parseObject(getArguments().getString(ARG_RESPONSE)).getJSONObject("product_dict");
		// Stamps the row with local time as year-month-day, a literal 'T', then
		// hour:minute:second, in the device's default locale and zone.
		String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(new Date());
		// historyName() is called from onCreate, so an override may only rely on dict, which the
		// line above has just set.
		new HistoryDao(new UserOpenHelper(getActivity())).add(dict.getString("text"), historyName(), time, "null",
				dict.getString("type"));
	}

	/** The name the history row shows. */
	protected String historyName() {
		return dict.getString("text");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_text, container, false);
		((TextView) view.findViewById(R.id.text)).setText(dict.getString("text"));
		return view;
	}
}
