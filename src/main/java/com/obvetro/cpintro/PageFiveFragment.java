/*
 * Inflates the static layout_five page for the pager and stores the passed context in a class-wide
 * field.
 */
package com.obvetro.cpintro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvetro.cuteplanet.R;

public class PageFiveFragment extends Fragment {

	static Context context;
	
	public static Fragment newInstance(Context c) {
		PageFiveFragment pageItemFragment = new PageFiveFragment();
		// Every call replaces this one static context, which all instances of the class share.
		context = c;
		return pageItemFragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout resource
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.layout_five, null);
		
		return rootView;
	}
}
