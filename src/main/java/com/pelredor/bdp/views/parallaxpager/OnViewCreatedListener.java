package com.pelredor.bdp.views.parallaxpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Return the given view to keep it, or another view to use in its place.
 */
public interface OnViewCreatedListener {
    /**
     * Gets called when a view has been created.
     *
     * @param view The created view
     * @param context The current context
     * @param attrs The view's attributes
     * @return The View-instance to use for the created one
     */
    abstract public View onViewCreated(View view, Context context, AttributeSet attrs);

}
