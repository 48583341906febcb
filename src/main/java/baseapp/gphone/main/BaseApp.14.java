package baseapp.gphone.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import baseapp.gphone.manager.ChatDataToClient;
import baseapp.gphone.manager.ChatList;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;

import java.io.File;
import java.util.Hashtable;
import java.util.TimerTask;

import lorriRa.gphone.main.R;

public class BaseApp extends Activity implements MobclixAdViewListener {

	protected Manager manager_;

	protected Button tabChatBtn_;

	protected String avatarId_;
	protected String dispName_;
	protected String login_;
	protected String password_;

	protected int stage_;

	protected Hashtable<String, Bitmap> icons_;

	protected FileItemAdapter fileAdapter_;

	protected boolean uploadLock = false;

	/**
	 * The Class PublicChatListAdapter.
	 */
	protected class PublicChatListAdapter extends BaseAdapter {

		/** The inflater_. */
		protected LayoutInflater inflater_;

		/** The chats_. */
		protected ChatList chats_;

		/**
		 * Instantiates a new public chat list adapter.
		 *
		 * @param context
		 *            the context
		 */
		public PublicChatListAdapter(final BaseApp context) {
			inflater_ = LayoutInflater.from(context);
			// Creating this adapter replaces the shared icons_ table, so every avatar cached so
			// far is dropped and has to be fetched again.
			icons_ = new Hashtable<String, Bitmap>();
			chats_ = new ChatList();

		}

		/**
		 * Adds the chat.
		 *
		 * @param s
		 *            the s
		 */
		public void addChat(final String[] s) {
			synchronized (this) {
				chats_.addChat(new ChatDataToClient(s));

				// The unread tab image is set for every chat that arrives while stage_ is not 16.
				if (stage_ != 16) {
					tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_unread_btn);
				}

				notifyDataSetChanged();
			}
		}

		/**
		 * Clears the chat list.
		 */
		public void clear() {
			synchronized (this) {
				chats_.clear();
				notifyDataSetChanged();
			}
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getCount()
		 */
		public int getCount() {
			synchronized (this) {
				return chats_.getSize();
			}
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem(final int position) {
			OnlineUserData temp = null;

			// Rows are shown newest first: with 5 chats, position 0 reads index 4 and position 4
			// reads index 0.
			final int position_t = chats_.getSize() - position - 1;

			synchronized (this) {
				// Console and system rows have no user behind them, so callers get null here and
				// must check for it.
				if (chats_.get(position_t).getField(0).equals("console")
						|| chats_.get(position_t).getField(0).equals("system")) {
					temp = null;
				} else {

					temp = new OnlineUserData();

					// Field layout of a chat row: 0 uid, 1 text, 2 display name, 3 avatar id, 4
					// game, 5 pop, 6 coin, 7 power.
					temp.setField(OnlineUserData.AVATAR, chats_.get(position_t).getField(3));
					temp.setField(OnlineUserData.DISPLAY, chats_.get(position_t).getField(2));
					temp.setField(OnlineUserData.UID, chats_.get(position_t).getField(0));
				}

				return temp;
			}
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int position) {
			synchronized (this) {
				return position;
			}
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View v;

			synchronized (this) {
				// Reverses the position the same way getItem does, so position 0 is the newest
				// chat.
				final int position_t = chats_.getSize() - position - 1;

				// Only "console" rows get the console layout; "system" rows are drawn with the
				// normal chat layout.
				if (chats_.get(position_t).getField(0).equals("console")) {
					v = inflater_.inflate(R.layout.singleconsolechat, null);
					v.findViewById(R.id.console_bg).setBackgroundResource(R.drawable.console_bar_blue);
					final TextView content = (TextView) v.findViewById(R.id.console_text);

					content.setText(Html.fromHtml(chats_.get(position_t).getField(1)));
				} else {
					v = inflater_.inflate(R.layout.singlechat, null);

					final TextView content = (TextView) v.findViewById(R.id.chat_content);
					final View bg = v.findViewById(R.id.chat_bg);
					final ImageView avatar = (ImageView) v.findViewById(R.id.chat_ava);
					final TextView name = (TextView) v.findViewById(R.id.chat_name);
					final TextView game = (TextView) v.findViewById(R.id.chat_game);
					final TextView coin = (TextView) v.findViewById(R.id.chat_coin);
					final TextView pop = (TextView) v.findViewById(R.id.chat_pop);

					avatar.setImageBitmap(getAvatarImageAsync(chats_.get(position_t).getField(3)));
					name.setText(Html.fromHtml(chats_.get(position_t).getField(2)));
					game.setText(" | " + chats_.get(position_t).getField(4));
					coin.setText(chats_.get(position_t).getField(6));
					pop.setText(chats_.get(position_t).getField(5));

					bg.setBackgroundResource(getChatBgByPower(chats_.get(position_t).getField(7)));

					final String s = chats_.get(position_t).getField(1);

					content.setText(getChatEmoString(chats_.get(position_t).getField(7), s));
				}

				return v;
			}

		}

	}

	/**
	 * The Class RoomChatListAdapter.
	 */
	protected class RoomChatListAdapter extends BaseAdapter {

		/** The inflater_. */
		protected LayoutInflater inflater_;

		/** The chats_. */
		protected ChatList chats_;

		/** The unread_. */
		protected int unread_;

		/**
		 * Instantiates a new room chat list adapter.
		 *
		 * @param context
		 *            the context
		 */
		public RoomChatListAdapter(final BaseApp context) {
			inflater_ = LayoutInflater.from(context);
			// Creating this adapter replaces the shared icons_ table, so every avatar cached so
			// far is dropped and has to be fetched again.
			icons_ = new Hashtable<String, Bitmap>();
			chats_ = new ChatList();
			unread_ = 0;
		}

		/**
		 * Adds the chat.
		 *
		 * @param s
		 *            the s
		 */
		public void addChat(final String[] s) {
			synchronized (this) {
				chats_.addChat(new ChatDataToClient(s));

				// Counts chats that arrive while stage_ is not 6; clear and resetUnread set the
				// count back to zero.
				if (stage_ != 6) {
					++unread_;
				}

				notifyDataSetChanged();
			}
		}

		/**
		 * Reset unread.
		 */
		public void resetUnread() {
			synchronized (this) {
				unread_ = 0;
			}
		}

		/**
		 * Clear.
		 */
		public void clear() {
			synchronized (this) {
				chats_.clear();
				unread_ = 0;
				notifyDataSetChanged();
			}
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getCount()
		 */
		public int getCount() {
			synchronized (this) {
				return chats_.getSize();
			}
		}

		/**
		 * Gets the icon count.
		 *
		 * @return the icon count
		 */
		public int getIconCount() {
			synchronized (this) {
				return icons_.size();
			}
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem(final int position) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		public View getView(final int position, final View convertView, final ViewGroup parent) {

			synchronized (this) {
				// Rows are shown newest first: with 5 chats, position 0 reads index 4 and position
				// 4 reads index 0.
				final int position_t = chats_.getSize() - position - 1;

				View v;

				if (chats_.get(position_t).getField(0).equals("console")) {
					v = inflater_.inflate(R.layout.singleconsolechat, null);
					v.findViewById(R.id.console_bg).setBackgroundResource(R.drawable.console_bar_blue);
					final TextView content = (TextView) v.findViewById(R.id.console_text);

					content.setText(Html.fromHtml(chats_.get(position_t).getField(1)));
				} else {
					v = inflater_.inflate(R.layout.singlechat, null);

					final View bg = v.findViewById(R.id.chat_bg);
					final TextView content = (TextView) v.findViewById(R.id.chat_content);
					final ImageView avatar = (ImageView) v.findViewById(R.id.chat_ava);
					final TextView name = (TextView) v.findViewById(R.id.chat_name);
					final TextView game = (TextView) v.findViewById(R.id.chat_game);
					final TextView coin = (TextView) v.findViewById(R.id.chat_coin);
					final TextView pop = (TextView) v.findViewById(R.id.chat_pop);

					avatar.setImageBitmap(getAvatarImageAsync(chats_.get(position_t).getField(3)));
					name.setText(Html.fromHtml(chats_.get(position_t).getField(2)));
					game.setText(" | " + chats_.get(position_t).getField(4));
					coin.setText(chats_.get(position_t).getField(6));
					pop.setText(chats_.get(position_t).getField(5));

					bg.setBackgroundResource(getChatBgByPower(chats_.get(position_t).getField(7)));

					content.setText(getChatEmoString(chats_.get(position_t).getField(7), chats_
							.get(position_t).getField(1)));

				}

				return v;
			}
		}

	}

	/**
	 * The Class UpdateRestartTimerTask.
	 */
	public class UpdateRestartTimerTask extends TimerTask {

		/** The n. */
		protected int n = 15;

		/*
		 * (non-Javadoc)
		 *
		 * @see java.util.TimerTask#run()
		 */

		@Override
		public void run() {
			// Posts 15, 14, ... 1, one value per run, then does nothing on later runs while the
			// timer keeps calling it.
			if (n > 0) {
				notifyHandler(39281, new String[] { new StringBuilder().append(n--).toString(), });
			}
		}
	}

	/**
	 * The Class UpdateOnlineUserListTask.
	 */
	protected class UpdateOnlineUserListTask extends TimerTask {

		/*
		 * (non-Javadoc)
		 *
		 * @see java.util.TimerTask#run()
		 */

		@Override
		public void run() {
			// Only refreshes while stage_ is 11; in any other stage the run does nothing.
			if (stage_ == 11) {
				notifyHandler(39299, null);
				manager_.UpdateOnlineUserList();
			}
		}
	}

	/**
	 * The Class UpdateGameRoomListTask.
	 */
	protected class UpdateGameRoomListTask extends TimerTask {
		/*
		 * (non-Javadoc)
		 *
		 * @see java.util.TimerTask#run()
		 */

		@Override
		public void run() {
			// Only refreshes while stage_ is 12; in any other stage the run does nothing.
			if (stage_ == 12) {
				notifyHandler(39317, null);
				manager_.updateGameRoomList();
			}
		}
	}

	/**
	 * The Class downloadImgTask.
	 */
	protected class downloadImgTask extends AsyncTask<String, Object, Bitmap> {
		/** The avatar id. */
		protected String avatarId;

		/**
		 * Instantiates a new download img task.
		 *
		 * @param id
		 *            the id
		 */
		public downloadImgTask(String id) {
			avatarId = id;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(final Bitmap pic) {
			// A failed download returns null and leaves the cache and views untouched, so the
			// avatar can be requested again later.
			if (pic != null) {
				// The bitmap is cached before the views refresh so that they find it.
				icons_.put(avatarId, pic);
				updateMyAvatarViewLocally();
				updateGamePlayersView();
				refreshAdapters();
			}
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Bitmap doInBackground(final String... params) {
			return downloadImg("http://avatars.example/user_avatar/" + avatarId + ".png");
		}

	}

	/**
	 * The Class uploadImgTask.
	 */
	protected class uploadImgTask extends AsyncTask<File, Object, Bitmap> {

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(final Bitmap pic) {
			if (pic != null) {
				// The new avatar id is the user's numeric UID plus 1000, e.g. UID 42 gives "1042".
				// A non-numeric UID throws NumberFormatException here.
				final String avatar = new StringBuilder().append(
						Integer.parseInt(manager_.getMyProfile().getField(MyProfileData.UID)) + 1000).toString();
				// The bitmap is cached under the new id before the server and profile are told, so
				// views that redraw find it.
				icons_.put(avatar, pic);

				showProgressDialog("Upload Img", "Uploading to game server...");

				manager_.updateUserAvatar(avatar);

				manager_.getMyProfile().setField(MyProfileData.AVATAR, avatar);

				avatarId_ = avatar;

				// update login info to db
				manager_.dbOpen();
				// Stores the new avatar id with the saved login so that later sessions load it.
				manager_.dbInsert(login_, password_, avatarId_, dispName_);
				manager_.dbClose();

			} else {
				toastS("{close}Error during upload. Please try again later.");
			}
			// The lock is released on success and on failure alike, so a new upload can start.
			uploadLock = false;
			hideProgressDialog();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			showProgressDialog("Convert Img", "Converting Image...");
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Bitmap doInBackground(final File... params) {
			// A second upload started while one is running is cancelled; the running task keeps
			// the lock until its own onPostExecute.
			if (uploadLock) {
				cancel(true);
				return null;
			}

			uploadLock = true;

			return uploadFile(params[0]);
		}
	}

	/**
	 * The Class getImgTask.
	 */
	protected class getImgTask extends AsyncTask<File, Object, Bitmap> {

		/** The item. */
		protected FileItem item;

		/** The dir. */
		protected File dir;

		/**
		 * Instantiates a new gets the img task.
		 *
		 * @param i
		 *            the i
		 * @param d
		 *            the d
		 */
		public getImgTask(final FileItem i, final File d) {
			item = i;
			dir = d;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(final Bitmap result) {
			// The thumbnail may be null; the list is refreshed either way.
			item.setIcon(result);
			fileAdapter_.notifyDataSetChanged();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Bitmap doInBackground(final File... params) {
			return getThumbnail(params[0]);
		}
	}
}
