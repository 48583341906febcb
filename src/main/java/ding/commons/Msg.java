package ding.commons;

import java.io.Serializable;

/**
 * One message between the client and the servers: a type code (see MsgDict), its string payload
 * and the sender's message id, sent as a serialized object over Java object streams.
 */
public class Msg implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type_;
	private String[] msgStrings_;
	private int id_;

	public Msg(int type, String[] msgStrings) {
		type_ = type;
		msgStrings_ = msgStrings;
	}

	public int GetType() {
		return type_;
	}

	public String[] GetMsgStrings() {
		return msgStrings_;
	}

	public String GetMsgStringAt(int i) {
		return msgStrings_[i];
	}

	public int GetId() {
		return id_;
	}

	public void SetId(int id) {
		id_ = id;
	}
}
