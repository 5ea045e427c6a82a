/*
 * Base for the app's fragments. It gives them their host activity as a DrawerMainActivity and
 * resolves color resources against that activity.
 */
package com.Miteren.TheMiteRen.view.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;

public class BaseFragment extends Fragment {

	/**
	 * The cast throws ClassCastException under any other host activity.
	 */
	protected DrawerMainActivity getMainActivity() {
		return (DrawerMainActivity) getActivity();
	}

	protected int getThemeColor(int colorId) {
		return ContextCompat.getColor(getActivity(), colorId);
	}

}
