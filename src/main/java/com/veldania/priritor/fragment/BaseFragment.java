/*
 * Empty Fragment subclass serving as a common base type.
 */
package com.veldania.priritor.fragment;

import android.app.Fragment;

public class BaseFragment extends Fragment {
}
