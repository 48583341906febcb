package lorriRa.gphone.main;

import static org.junit.Assert.fail;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import baseapp.gphone.config.BaseConfig;
import ding.commons.Msg;
import ding.commons.MsgDict;

/** The other phone in a test: a plain Msg client of the game server's stand-in. */
public class PeerClient implements AutoCloseable {
	private final Socket socket_;
	private final ObjectOutputStream out_;
	private final ObjectInputStream in_;
	private int sendId_;
	public String uid;

	/** Connects and signs up a new account with this display name. */
	public PeerClient(String displayName) throws Exception {
		socket_ = new Socket(BaseConfig.SERVER_URL, BaseConfig.GAME_SERVER_PORT);
		out_ = new ObjectOutputStream(socket_.getOutputStream());
		out_.flush();
		in_ = new ObjectInputStream(socket_.getInputStream());
		send(MsgDict.C_SIGN_UP, "peer-" + displayName, "pw", displayName, displayName + "@mail.test", "6", "");
		uid = expect(MsgDict.S_AUTHENTICATION_PASSED).GetMsgStringAt(0);
	}

	public void send(int type, String... strings) throws Exception {
		Msg m = new Msg(type, strings);
		m.SetId(++sendId_);
		out_.writeObject(m);
		out_.flush();
		out_.reset();
	}

	/** Reads until a message of this type comes, failing after five seconds. */
	public Msg expect(int type) throws Exception {
		socket_.setSoTimeout(5000);
		try {
			while (true) {
				Msg m = (Msg) in_.readObject();
				if (m.GetType() == type)
					return m;
			}
		} catch (SocketTimeoutException e) {
			fail("peer got no " + type);
			return null;
		}
	}

	public void close() throws Exception {
		socket_.close();
	}
}
