/*
 * Shows the scanned link's text in its own layout. Parsing the reply and writing the history row
 * are inherited unchanged from TextFragment.
 */
package com.pelredor.bdp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelredor.bdp.R;

/**
 * A scanned link, shown as a link that opens it.
 */
public class UrlFragment extends TextFragment {

	/**
	 * Goes through withResponse so the reply lands in the same argument that TextFragment's
	 * onCreate reads.
	 */
	public static UrlFragment newInstance(String response) {
		return withResponse(new UrlFragment(), response);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_url, container, false);
		((TextView) view.findViewById(R.id.tv_url)).setText(dict.getString("text"));
		return view;
	}
}
