// Stand-in for the offer wall service (Tapjoy): a points balance kept in memory for the process.
// It starts at 0 and there are no offers here, so only awardTapPoints (a test's own call) adds
// points. Answers arrive on the main looper, as network replies would. It may be connected again
// in the same process (tests create the Application each time).
package com.tapjoy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class TapjoyConnect {

	static final String CURRENCY = "Cute Cash";

	private static TapjoyConnect instance;

	private Context context;
	private int balance;
	private int unreported;
	private TapjoyEarnedPointsNotifier earnedNotifier;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable flags, final TapjoyConnectNotifier notifier) {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
		instance.context = context.getApplicationContext();
		post(new Runnable() {
			@Override
			public void run() {
				// Connecting always succeeds here, while Tapjoy calls connectFail when its connect
				// request fails.
				notifier.connectSuccess();
			}
		});
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedNotifier = notifier;
	}

	/** Answers with the balance, after telling the earned-points notifier what came in since. */
	public synchronized void getTapPoints(final TapjoyNotifier notifier) {
		final int total = balance;
		final int earned = unreported;
		final TapjoyEarnedPointsNotifier earnedTo = earnedNotifier;
		if (earnedTo != null) {
			unreported = 0;
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (earnedTo != null && earned > 0) {
					earnedTo.earnedTapPoints(earned);
				}
				notifier.getUpdatePoints(CURRENCY, total);
			}
		});
	}

	public synchronized void spendTapPoints(final int amount, final TapjoySpendPointsNotifier notifier) {
		final boolean spent = amount <= balance;
		if (spent) {
			balance -= amount;
		}
		final int total = balance;
		post(new Runnable() {
			@Override
			public void run() {
				if (spent) {
					notifier.getSpendPointsResponse(CURRENCY, total);
				} else {
					notifier.getSpendPointsResponseFailed("Balance too low: " + total);
				}
			}
		});
	}

	/** Adds points to the balance, as a completed offer would. */
	public synchronized void awardTapPoints(int amount, final TapjoyAwardPointsNotifier notifier) {
		balance += amount;
		unreported += amount;
		final int total = balance;
		post(new Runnable() {
			@Override
			public void run() {
				if (notifier != null) {
					notifier.getAwardPointsResponse(CURRENCY, total);
				}
			}
		});
	}

	/** Opens the offer wall, which has no offers here. */
	public void showOffers() {
		context.startActivity(new Intent(context, OffersActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Does nothing in this stub.
	 */
	public void sendShutDownEvent() {
	}
}
