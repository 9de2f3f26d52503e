/*
 * Reports a features sync: the synced map of features, or a failure without detail.
 */
package com.meldator.internal;

import com.meldator.core.Feature;

import java.util.Map;

public interface FeaturesSyncListener {
	public void onSyncSuccess(Map<String, Feature> features);

	public void onSyncFail();
}
