/*
 * Refresh callbacks taking a PtrFrameLayout: one answers whether refreshing may start, one signals
 * its start.
 */
package com.pelredor.bdp.views.ptr;

import android.view.View;

public interface PtrHandler {

    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    void onRefreshBegin(final PtrFrameLayout frame);
}
