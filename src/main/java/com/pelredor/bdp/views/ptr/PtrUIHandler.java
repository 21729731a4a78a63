/*
 * Header UI callbacks, each given the PtrFrameLayout; CustomPtrHeader implements them to pick a
 * prompt on prepare, start its animation on begin and clear it on complete.
 */
package com.pelredor.bdp.views.ptr;

import com.pelredor.bdp.views.ptr.indicator.PtrIndicator;

public interface PtrUIHandler {

    void onUIReset(final PtrFrameLayout frame);

    void onUIRefreshPrepare(final PtrFrameLayout frame);

    void onUIRefreshBegin(final PtrFrameLayout frame);

    void onUIRefreshComplete(final PtrFrameLayout frame);

    void onUIPositionChange(final PtrFrameLayout frame, final boolean isUnderTouch, final byte status, final PtrIndicator ptrIndicator);
}
