/*
 * Keeps the most recent chat records in arrival order, bounded by BaseConfig.MAX_CHAT_RECORDS,
 * with each access synchronized on the list.
 */
package baseapp.gphone.manager;

import java.util.LinkedList;

import baseapp.gphone.config.BaseConfig;

public class ChatList {
	LinkedList<ChatDataToClient>		chats_;
		
	public ChatList() {
		chats_ = new LinkedList<ChatDataToClient>();
	}
	
	public int getSize() {
		int		size = 0;
		if(chats_ == null) {
			size = 0;
		}
		else {
			synchronized (chats_) {
				size = chats_.size();
			}
		}
		return size;
	}
	
	/**
	 * With a cap of 50, adding a 51st record first drops the oldest, so index 0 is the oldest one
	 * kept.
	 */
	public void addChat(ChatDataToClient crt) {
		synchronized (chats_) {
			if(chats_.size() >= BaseConfig.MAX_CHAT_RECORDS) {
				chats_.removeFirst();
			}
			chats_.add(crt);
		}
	}
	
	public void clear() {
		synchronized (chats_) {
			chats_.clear();
		}
	}
	
	/**
	 * Returns null instead of throwing for an index outside 0 to size minus one.
	 */
	public ChatDataToClient get(int pos) {
		if(pos < 0)						return null;
		synchronized (chats_) {
			if(pos >= chats_.size())	return null;
			
			return chats_.get(pos);
		}
	}
	
}
