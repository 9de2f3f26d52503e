/*
 * Callback interface the host app implements; the dialog calls onFeatureUnlocked after a
 * successful redeem.
 */
package com.meldator.core;

import java.util.Map;

/**
 * Told about features unlocked by a redeemed code and about the result of a sync.
 */
public interface BoomCodesListener {
	public void onFeatureUnlocked(Feature feature);

	public void onFeaturesSynced(Map<String, Feature> features);
}
