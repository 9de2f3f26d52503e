/*
 * Creates a pager page that inflates layout_one and records the caller's context statically for
 * the whole class.
 */
package com.obvetro.cpintro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvetro.cuteplanet.R;

public class PageOneFragment extends Fragment {
	
	static Context context;
	
	public static Fragment newInstance(Context c) {
		PageOneFragment pageItemFragment = new PageOneFragment();
		// Because the field is static, a later call overwrites the context for every existing
		// instance.
		context = c;
		return pageItemFragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout resource
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.layout_one, null);
		
		return rootView;
	}
}
