// Stand-in for the leaderboard service's search lists (Scoreloop): only the global list exists.
package com.scoreloop.client.android.core.model;

public class SearchList {

	private static final SearchList GLOBAL = new SearchList();

	public static SearchList getGlobalScoreSearchList() {
		return GLOBAL;
	}
}
