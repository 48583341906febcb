/*
 * Stand-in of the game's servers (the real servers can't be had): one signed-in (or signing-in)
 * client of the game server. It numbers what it sends (the client counts what it reads), keeps
 * the recent messages for a resend after a reconnect (bind), and remembers the last client
 * message id it received. Not part of the app.
 */
package gameserver;

import ding.commons.Msg;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.LinkedList;

class Session {
	static final int	KEEP = 500;

	Account				account;
	Room				room;
	Socket				socket;
	ObjectOutputStream	out;
	int					lastReceived;		// last client message id handled
	int					sentId;				// last id given to a sent message
	boolean				ended;
	boolean				hold;				// test hook: drop what the client sends
	LinkedList<Msg>		sent = new LinkedList<Msg>();

	/** Sends a numbered message, kept for a resend; while no connection is attached it only waits. */
	synchronized void send(int type, String[] strings) {
		Msg m = new Msg(type, strings);
		m.SetId(++sentId);
		sent.add(m);
		if (sent.size() > KEEP)
			sent.removeFirst();
		write(m);
	}

	/** Sends a control message (bind answer, confirm): numbered like the rest, but not kept. */
	synchronized void sendControl(int type, String[] strings) {
		Msg m = new Msg(type, strings);
		m.SetId(++sentId);
		write(m);
	}

	/**
	 * Attaches a new connection. The client counts the messages it has read (clientReadId), so the
	 * numbering goes on from there: the bind answer, then the kept messages it has not read, again.
	 */
	synchronized void attach(Socket s, ObjectOutputStream o, int clientReadId, int bindType, String[] bindAnswer) {
		close();
		socket = s;
		out = o;
		hold = false;
		while (!sent.isEmpty() && sent.getFirst().GetId() <= clientReadId)
			sent.removeFirst();
		sentId = clientReadId;
		sendControl(bindType, bindAnswer);
		for (Msg m : sent) {
			m.SetId(++sentId);
			write(m);
		}
	}

	private void write(Msg m) {
		if (out == null)
			return;
		try {
			out.writeObject(m);
			out.flush();
			out.reset();
		} catch (IOException e) {
			close();
		}
	}

	synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		socket = null;
		out = null;
	}
}
