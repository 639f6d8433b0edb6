// Stand-in for play-services-games' Players (not the real SDK): there is one local player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
	private static final Player LOCAL_PLAYER = new Player("Local Player");

	public Player getCurrentPlayer(GoogleApiClient client) {
		return LOCAL_PLAYER;
	}
}
