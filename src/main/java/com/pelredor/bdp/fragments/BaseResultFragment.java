/*
 * Fragment base that requires each subclass to answer a back press with a boolean.
 */
package com.pelredor.bdp.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseResultFragment extends Fragment {
    public abstract boolean onBackPressedFragment();
}
