// Stand-in for the ad icon and exit screen service (DirectTap): there are no ads here, so an icon
// is an empty view of the set size and the finish screen just closes the activity.
package com.directtap;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DirectTap {

	static int iconSize = 60;

	public static class Starter {

		public Starter(Activity activity, String appId) {
		}

		public Starter setIconSize(int size) {
			iconSize = size;
			return this;
		}

		public Starter setTestMode(boolean testMode) {
			return this;
		}

		public Starter setFullScreenOrientation(int orientation) {
			return this;
		}

		public void start() {
		}
	}

	public static class Icon {

		private final Activity activity;

		public Icon(Activity activity) {
			this.activity = activity;
		}

		public View build() {
			View icon = new View(activity);
			int px = (int) (iconSize * activity.getResources().getDisplayMetrics().density);
			icon.setLayoutParams(new ViewGroup.LayoutParams(px, px));
			return icon;
		}
	}

	public static class FinishScreen {

		private final Activity activity;

		public FinishScreen(Activity activity) {
			this.activity = activity;
		}

		public FinishScreen setNoWait(boolean noWait) {
			return this;
		}

		public void show() {
			activity.finish();
		}
	}
}
