package ding.commons;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * The object stream that the client reads the servers' messages from: a Msg and its string array
 * are the only classes it builds; any other class in the stream is refused.
 */
public class MsgInputStream extends ObjectInputStream {
	public MsgInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		if (!desc.getName().equals(Msg.class.getName()) && !desc.getName().equals(String[].class.getName()))
			throw new InvalidClassException(desc.getName(), "not a message class");
		return super.resolveClass(desc);
	}
}
