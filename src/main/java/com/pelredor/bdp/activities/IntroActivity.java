/*
 * Sets up the guide by handing four parallax page layouts, in their page order, to
 * ParallaxContainer.setupChildren together with this activity's inflater.
 */
package com.pelredor.bdp.activities;

import android.os.Bundle;

import com.pelredor.bdp.BaseActivity;
import com.pelredor.bdp.R;
import com.pelredor.bdp.views.parallaxpager.ParallaxContainer;

/**
 * The guide pages, each moving its pictures at their own speeds.
 */
public class IntroActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		((ParallaxContainer) findViewById(R.id.parallax_container)).setupChildren(getLayoutInflater(),
				R.layout.parallax_view_1, R.layout.parallax_view_2, R.layout.parallax_view_3, R.layout.parallax_view_4);
	}
}
