/*
 * Declares two setters, each taking the View to use as the empty view.
 */
package com.pelredor.bdp.views.lib.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	void setEmptyViewInternal(View emptyView);
    void setEmptyView(View emptyView);
    
}
