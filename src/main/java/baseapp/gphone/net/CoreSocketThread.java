package baseapp.gphone.net;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.debug.D;
import baseapp.gphone.manager.Manager;

import ding.commons.Msg;
import ding.commons.MsgInputStream;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;

/**
 * The connection to the game server. This thread reads: every message read is counted and handed
 * to the Manager set by core(). A second thread writes the messages of add() in order; each gets
 * the next send id and stays in the list of messages the server has not confirmed yet, which a new
 * connection takes over (copyMsgList, msgId) and sends again at startup(). doSend() writes at once
 * and gives no id (the reconnect's bind). When the connection breaks while reading or writing, the
 * Manager is asked once to reconnect; after disconnect() it is not. disconnect() lets the writer
 * send what is queued (the goodbye 256 of a logout) before the connection closes.
 */
public class CoreSocketThread extends Thread {

	private static final int	TIMEOUT = 5000;

	private volatile Manager	manager_;
	private Socket				socket_;
	private ObjectOutputStream	out_;
	private ObjectInputStream	in_;

	// lock_ guards the lists, the ids and isClosed_; writeLock_ the output stream
	private final Object		lock_ = new Object();
	private final Object		writeLock_ = new Object();
	private LinkedList<Msg>		sendQueue_ = new LinkedList<Msg>();
	private LinkedList<Msg>		msgList_ = new LinkedList<Msg>();
	private int					sendMsgId_ = 0;
	private int					readMsgId_ = 0;
	private boolean				isClosed_ = false;
	private boolean				isStarted_ = false;
	private boolean				isClosing_ = false;

	public CoreSocketThread(Manager m) {
		manager_ = m;
	}

	public boolean initializeSocket() {
		try {
			socket_ = new Socket();
			socket_.connect(new InetSocketAddress(BaseConfig.SERVER_URL,
					BaseConfig.GAME_SERVER_PORT), TIMEOUT);
			socket_.setSoTimeout(TIMEOUT);
			out_ = new ObjectOutputStream(socket_.getOutputStream());
			out_.flush();
			in_ = new MsgInputStream(socket_.getInputStream());
			socket_.setSoTimeout(0);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			close();
			return false;
		}
	}

	/**
	 * Starts reading and writing; the unconfirmed messages go out first, in order.
	 */
	public void startup() {
		synchronized (lock_) {
			sendQueue_.clear();
			sendQueue_.addAll(msgList_);
			isStarted_ = true;
		}
		new Thread() {
			public void run() {
				try {
					while (true) {
						Msg m;
						synchronized (lock_) {
							while (sendQueue_.isEmpty() && !isClosed_ && !isClosing_) {
								lock_.wait();
							}
							if (isClosed_) {
								return;
							}
							if (sendQueue_.isEmpty()) {
								break;
							}
							m = sendQueue_.removeFirst();
						}
						doSend(m);
					}
					// the reader closes once the server has closed its side too
					socket_.shutdownOutput();
				} catch (Exception e) {
					connectionBroken(e);
				}
			}
		}.start();
		start();
	}

	public void run() {
		try {
			while (true) {
				Msg m = read();
				Manager mg = manager_;
				if (mg != null) {
					mg.notifyHandler(m);
				}
			}
		} catch (Exception e) {
			connectionBroken(e);
		}
	}

	/** Who gets the messages read; null stops the delivery. */
	public void core(Manager m) {
		manager_ = m;
	}

	public void add(Msg m) {
		synchronized (lock_) {
			m.SetId(++sendMsgId_);
			msgList_.add(m);
			sendQueue_.add(m);
			lock_.notifyAll();
		}
	}

	public void doSend(Msg m) throws IOException {
		synchronized (writeLock_) {
			out_.writeObject(m);
			out_.flush();
			out_.reset();
		}
	}

	private Msg read() throws Exception {
		Msg m = (Msg) in_.readObject();
		synchronized (lock_) {
			readMsgId_++;
		}
		return m;
	}

	/**
	 * Reads directly (before startup()) until a message of this type comes, or returns null when
	 * the time runs out or reading fails. Other messages read meanwhile go to the Manager.
	 */
	public Msg readSpecificMsgOrTimeout(int type, long ms) {
		long end = System.currentTimeMillis() + ms;
		try {
			while (true) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				socket_.setSoTimeout((int) left);
				Msg m = read();
				if (m.GetType() == type) {
					return m;
				}
				Manager mg = manager_;
				if (mg != null) {
					mg.notifyHandler(m);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				socket_.setSoTimeout(0);
			} catch (Exception e) {
			}
		}
	}

	public int getReadMsgId() {
		synchronized (lock_) {
			return readMsgId_;
		}
	}

	public int getSendMsgId() {
		synchronized (lock_) {
			return sendMsgId_;
		}
	}

	/** Carries on the counters of the connection this one replaces. */
	public void msgId(int readId, int sendId) {
		synchronized (lock_) {
			readMsgId_ = readId;
			sendMsgId_ = sendId;
		}
	}

	public List<Msg> copyMsgList() {
		synchronized (lock_) {
			return new LinkedList<Msg>(msgList_);
		}
	}

	/** Takes over the unconfirmed messages, less those up to lastConfirmedId. */
	public void msgList(List<Msg> list, int lastConfirmedId) {
		synchronized (lock_) {
			msgList_ = new LinkedList<Msg>(list);
		}
		cleanMsgList(lastConfirmedId);
	}

	/** Drops the messages the server confirmed: those with ids up to lastConfirmedId. */
	public void cleanMsgList(int lastConfirmedId) {
		synchronized (lock_) {
			while (!msgList_.isEmpty() && msgList_.getFirst().GetId() <= lastConfirmedId) {
				msgList_.removeFirst();
			}
		}
	}

	/**
	 * The server got the messages up to writeMsgId. readMsgId, the second field of its message,
	 * is not needed here.
	 */
	public void confirmLastCorrectSendId(int writeMsgId, int readMsgId) {
		cleanMsgList(writeMsgId);
	}

	public void disconnect() {
		synchronized (lock_) {
			isClosing_ = true;
			lock_.notifyAll();
			if (isStarted_) {
				return;
			}
		}
		close();
	}

	/** Closes once; false when it was closed already. */
	private boolean close() {
		synchronized (lock_) {
			if (isClosed_) {
				return false;
			}
			isClosed_ = true;
			lock_.notifyAll();
		}
		try {
			socket_.close();
		} catch (Exception e) {
		}
		return true;
	}

	private void connectionBroken(Exception e) {
		Manager mg = manager_;
		boolean closing;
		synchronized (lock_) {
			closing = isClosing_;
		}
		if (close() && !closing) {
			D.e("CoreSocketThread", "Connection broken: " + e);
			if (mg != null) {
				mg.reconnectSocket();
			}
		}
	}
}
