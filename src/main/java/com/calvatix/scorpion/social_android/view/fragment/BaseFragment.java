/*
 * Adds nothing to the support library Fragment; MyAgencyInfoFragment extends it.
 */
package com.calvatix.scorpion.social_android.view.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
