/*
 * Support-library Fragment base that HomeFragment extends; it declares nothing.
 */
package com.renvonor.ui.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
