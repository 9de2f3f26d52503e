/*
 * Gives the pager a page that inflates layout_two, storing the provided context in a static
 * class-level field.
 */
package com.obvetro.cpintro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvetro.cuteplanet.R;

public class PageTwoFragment extends Fragment {

	static Context context;
	
	public static Fragment newInstance(Context c) {
		PageTwoFragment pageItemFragment = new PageTwoFragment();
		// All instances see whichever context the most recent call stored here.
		context = c;
		return pageItemFragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout resource
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.layout_two, null);
		
		return rootView;
	}
}
