/*
 * Stand-in of the game's servers (the real servers can't be had): one game room of two players,
 * kept in memory by StubServer. Not part of the app.
 */
package gameserver;

import baseapp.gphone.game.GameRoom;

class Room {
	static final int	WAITING = GameRoom.WAITING;
	static final int	STARTED = GameRoom.STARTED;

	String		id;
	String		name;
	String		password;
	Account[]	players = new Account[2];	// index is the side
	int[]		progress = new int[2];
	boolean[]	ready = new boolean[2];
	int			state = WAITING;

	int count() {
		return (players[0] != null ? 1 : 0) + (players[1] != null ? 1 : 0);
	}

	int sideOf(Account a) {
		return players[0] == a ? 0 : players[1] == a ? 1 : -1;
	}

	Account other(Account a) {
		int s = sideOf(a);
		return s < 0 ? null : players[1 - s];
	}
}
