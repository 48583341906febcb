package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import baseapp.gphone.game.GameRoom;
import baseapp.gphone.game.ScoreBoard;
import baseapp.gphone.manager.MailToClient;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.GameStatsData;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import java.util.ArrayList;
import java.util.Hashtable;

import lorriRa.gphone.main.R;

/**
 * Base activity that owns the list adapters for game rooms, game stats, the leaderboard and mail.
 * The adapters read manager_ and barMailBtn_ from it.
 */
public class BaseApp extends Activity implements MobclixAdViewListener{
	
	protected Manager manager_;
	
	protected Button barMailBtn_;
	protected MailAdapter mailAdapter_;
	
	/**
	 * Rooms are keyed by id in rooms_, and ids_ gives their display order. updatedFlags_ runs
	 * parallel to ids_ and marks rooms seen since the last clean().
	 */
	protected class GameRoomListAdapter extends BaseAdapter{

		protected LayoutInflater inflater_;
		
		protected ArrayList<String> ids_;
		protected Hashtable<String, GameRoom> rooms_;

		protected ArrayList<Boolean> updatedFlags_;
		
		public GameRoomListAdapter(BaseApp view)
		{
			super();
			inflater_ = view.getLayoutInflater();
			ids_ = new ArrayList<String>();
			rooms_ = new Hashtable<String, GameRoom>();
			updatedFlags_ = new ArrayList<Boolean>();
		}
		
		@Override
		public int getCount() {
			synchronized (this) {
				return rooms_.size();
			}
		}

		@Override
		public Object getItem(int position) {
			synchronized (this) {
				// A position out of range gives null instead of an exception.
				try {
					return rooms_.get(ids_.get(position));
				} catch (Exception e) {
					return null;
				}
			}
		}
		
		public GameRoom getRoom(int position)
		{
			return (GameRoom)getItem(position);
		}
		
		/**
		 * A new id is appended to both ids_ and updatedFlags_. A known id only replaces the room
		 * and marks it updated, so rows stay in first-seen order.
		 */
		public void addRoom(GameRoom r)
		{
			synchronized (this) {
				rooms_.put(r.getId(), r);

				int idx = ids_.indexOf(r.getId());
				if(idx == -1)
				{
					ids_.add(r.getId());
					updatedFlags_.add(true);
				}
				else
					updatedFlags_.set(idx, true);
			}
			this.notifyDataSetChanged();
		}
		
		/**
		 * Removes rooms not updated since the last call and resets the flags of the others.
		 */
		public void clean()
		{
			synchronized (this) {
			
				// Removing entry i shifts the later entries down, so i and n both drop by one and
				// the same index is checked again. Example: flags [true, false, true] end as
				// [false, false], and the third room moves to index 1.
				for(int i=0, n=updatedFlags_.size(); i<n; i++)
				{
					Boolean f = updatedFlags_.get(i);
					
					// A null flag ends the method at once. The later entries keep their flags, and
					// no change is notified.
					if(f == null)
						return;
					
					if(f.booleanValue() == false){
						rooms_.remove(ids_.get(i));
						ids_.remove(i);
						updatedFlags_.remove(i);
						i--;
						n--;
					}
					else
						updatedFlags_.set(i, false);
				}
			}
			this.notifyDataSetChanged();
		}
		
		public void clear()
		{
			synchronized (this) {
				rooms_.clear();
				ids_.clear();
				updatedFlags_.clear();
		
			}

			this.notifyDataSetChanged();
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (this){
				GameRoom room = getRoom(position);
				// Each row is inflated fresh and convertView is not reused, so no state carries
				// over between rows.
				View view = inflater_.inflate(R.layout.singleroom, null);
			
				View roombg = view.findViewById(R.id.groom_bg);
				TextView rname = (TextView)view.findViewById(R.id.groomname);
				TextView gtv =(TextView) view.findViewById(R.id.groomtype);
				TextView gtv2 =(TextView) view.findViewById(R.id.groomhost);
				ImageView pw = (ImageView)view.findViewById(R.id.groomlockimg);
				ImageView rjoin = (ImageView)view.findViewById(R.id.groomjoinroom);
				ImageView imgv = (ImageView)view.findViewById(R.id.groomimg);	


				gtv.setText(room.getType());
				rname.setText(room.getName());
				if(room.hasPW()){
					pw.setImageResource(R.drawable.lock);
				}
				else pw.setImageResource(R.drawable.blank);
				gtv2.setText(room.getHost());
				// The player count arrives as text, and a non-numeric value throws here. A count
				// of 0 or 1 shows the open room with its join icon. A count of 2 or more greys the
				// row and hides join. Negative counts leave the layout defaults.
				int playernum = Integer.parseInt(room.getCurrentPlayerNumber());
				if(playernum ==0)
				{
					imgv.setImageResource(R.drawable.room_one_player);
					roombg.setBackgroundResource(R.drawable.dialog_bar_blue);
					rjoin.setVisibility(View.VISIBLE);
				}
				else if(playernum ==1)
				{
					imgv.setImageResource(R.drawable.room_one_player);
					roombg.setBackgroundResource(R.drawable.dialog_bar_blue);
					rjoin.setVisibility(View.VISIBLE);

				}
				else if(playernum >=2)
				{
					imgv.setImageResource(R.drawable.room_two_player);
					roombg.setBackgroundResource(R.drawable.dialog_bar_grey);
					rjoin.setVisibility(View.INVISIBLE);
					
				}
				
				return view;

			}
			
		}
		
	}

	/**
	 * Stats are keyed by game id and listed in gids_ in first-update order. Access locks on
	 * stats_, not on the adapter.
	 */
	protected class GameStatsAdapter extends BaseAdapter{

		protected LayoutInflater inflater_;
		
		protected ArrayList<String> gids_;
		protected Hashtable<String, GameStatsData> stats_;
		
		public GameStatsAdapter(BaseApp context)
		{
			super();
			inflater_ = (LayoutInflater) LayoutInflater.from(context);
			gids_ = new ArrayList<String>();
			stats_ = new Hashtable<String, GameStatsData>();
		}
		
		public void update(GameStatsData i)
		{
			synchronized (stats_) {
				String gid = i.getField(GameStatsData.GID);
				stats_.put(gid, i);
				// An update for a known game id replaces the data but keeps its row position.
				if(!gids_.contains(gid))
					gids_.add(gid);
			}
			notifyDataSetChanged();			
		}
		
		/**
		 * Updates the score fields of the stats entry for game id "6", if present.
		 */
		public void updateScore(String level, String toNext, String totalNext)
		{
			synchronized (stats_) {
				String gid = "6";
				GameStatsData d = stats_.get(gid);
				if(d != null){
					d.setField(GameStatsData.LEVEL, level);
					d.setField(GameStatsData.SCORE_TO_NEXT, toNext);
					d.setField(GameStatsData.SCORE_TOTAL_NEXT, totalNext);
				}
			}
			notifyDataSetChanged();
		}
		
		public void clear()
		{
			synchronized (stats_) {
				stats_.clear();
				gids_.clear();
			}
			notifyDataSetChanged();			
		}
		
		@Override
		public int getCount() {
			synchronized (stats_) {		
				return stats_.size();
			}
		}

		@Override
		public Object getItem(int position) {
			synchronized (stats_) {
				try {
					return stats_.get(gids_.get(position));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (stats_) {
				
				GameStatsData stats = (GameStatsData)getItem(position);
				
				View view = inflater_.inflate(R.layout.singlegamestats, null);
				
				TextView game = (TextView)view.findViewById(R.id.stats_game_name);
				ImageView game_icon = (ImageView)view.findViewById(R.id.stats_game_icon);

				TextView score = (TextView)view.findViewById(R.id.stats_score);	
				TextView rank = (TextView)view.findViewById(R.id.stats_rank);
				TextView rank_old = (TextView)view.findViewById(R.id.stats_old_rank);	
				ImageView rank_flag = (ImageView)view.findViewById(R.id.stats_rank_change_icon);	

				TextView lose_win = (TextView)view.findViewById(R.id.stats_win_lose);	
				TextView tie_quit = (TextView)view.findViewById(R.id.stats_tie_quit);
				TextView dc_total = (TextView)view.findViewById(R.id.stats_dc_total);			

				
				// An empty UID marks a game the user has no record in. The score line then carries
				// a hint, and the rank and counters are hidden.
				if(stats.getField(GameStatsData.UID).equals("")){
					game.setText(stats.getField(GameStatsData.GAME));
					
					String gid = stats.getField(GameStatsData.GID);
					game_icon.setImageResource(getGameIconByGid(gid));
					
					((ImageView)view.findViewById(R.id.stats_score_icon)).setVisibility(View.GONE);
					((ImageView)view.findViewById(R.id.stats_rank_icon)).setVisibility(View.GONE);
					score.setText("User is new to this game. Press MENU button and click MORE GAMES to download.");
					rank.setVisibility(View.GONE);
					
					lose_win.setVisibility(View.GONE);
					tie_quit.setVisibility(View.GONE);
					dc_total.setVisibility(View.GONE);
				}
				else{
					game.setText(stats.getField(GameStatsData.GAME));
					
					score.setText("Score Lvl: "+stats.getField(GameStatsData.LEVEL)+" (Next: "+stats.getField(GameStatsData.SCORE_TO_NEXT)+"/"+stats.getField(GameStatsData.SCORE_TOTAL_NEXT)+")");
					
					// A lower rank number is better, so lastR >= thisR means the rank held or
					// improved. Example: last 120 and now 95 show "Global Rank: 95 (" and "25)"
					// with the good icon.
					int thisR = Integer.parseInt(stats.getField(GameStatsData.RANK));
					int lastR = Integer.parseInt(stats.getField(GameStatsData.LAST_RANK));
					rank.setText("Global Rank: "+thisR+" (");
					rank_old.setText(Math.abs(lastR-thisR)+")");
					
					if(lastR >= thisR)//rank number is lower as your score gets higher
						rank_flag.setImageResource(R.drawable.portal_server_status_good);
					else	
						rank_flag.setImageResource(R.drawable.portal_server_status_down);

					lose_win.setText("Win: "+stats.getField(GameStatsData.WIN)+" Lose: "+stats.getField(GameStatsData.LOSE)+" Tie: "+stats.getField(GameStatsData.TIE));
					tie_quit.setText("Quit: "+stats.getField(GameStatsData.QUIT)+" DC: "+stats.getField(GameStatsData.DC)+" Total: "+stats.getField(GameStatsData.COUNT));
					
					dc_total.setText("");
					
					String gid = stats.getField(GameStatsData.GID);
					game_icon.setImageResource(getGameIconByGid(gid));
				}
				
				if(stats.getField(GameStatsData.UID).equals(manager_.getMyProfile().getField(MyProfileData.UID)))
					view.findViewById(R.id.stats_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
				else
					view.findViewById(R.id.stats_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
				
				return view;
			}
		}
	}


	/**
	 * Rows are String arrays from ScoreBoard. By index they hold 1 rank, 2 uid, 3 display name, 4
	 * avatar, 5 level, 6 score, 7 coin, and 8 to 11 win, lose, tie and quit.
	 */
	protected class LeaderboardAdapter extends BaseAdapter{

		protected LayoutInflater inflater_;
		protected ScoreBoard data_;
		
		public LeaderboardAdapter(BaseApp v)
		{
			super();
			inflater_ = (LayoutInflater)v.getLayoutInflater();
			data_ = new ScoreBoard();
		}
		
		@Override
		public int getCount() {
			synchronized (data_) {
				return data_.count();
			}
		}

		@Override
		public Object getItem(int arg0) {
			
			// The returned user carries only the uid, display name and avatar from the row.
			String[] userStr = getData(arg0);
			
			OnlineUserData user = null;
			
			if(userStr != null)
			{
				user = new OnlineUserData();
				user.setField(OnlineUserData.AVATAR, userStr[4]);
				user.setField(OnlineUserData.UID, userStr[2]);
				user.setField(OnlineUserData.DISPLAY, userStr[3]);
			}
			
			return user;
		}

		/**
		 * A failed lookup, such as an out-of-range index, gives null instead of throwing.
		 */
		public String[] getData(int i)
		{
			synchronized (data_) {
				
				try {
					return data_.get(i);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
						
		public void clear() {
			synchronized (data_) {
				data_.clear();
			}
			
			notifyDataSetChanged();
		}
		
		public void update(String[] p) {
			synchronized (data_) {
				data_.add(p);
			}
		
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			
			synchronized (data_) {
				final String[] user_ = getData(arg0);
						
				View view = inflater_.inflate(R.layout.singlerankuser, null);		
				
				if(user_ != null){
					View bg = view.findViewById(R.id.grank_bg);
					TextView rank = (TextView)view.findViewById(R.id.granknumber);		
					ImageView pic = (ImageView)view.findViewById(R.id.grankuserimg);		
					TextView uname = (TextView)view.findViewById(R.id.grankusername);		
					TextView score = (TextView)view.findViewById(R.id.grankuserscore);		
					TextView coin = (TextView)view.findViewById(R.id.grankcoin);		
					TextView level = (TextView)view.findViewById(R.id.grankuserlevel);		
					TextView lvse = (TextView)view.findViewById(R.id.grankuserwinlose);		
					TextView tiquit = (TextView)view.findViewById(R.id.grankusertiequit);		
		
					pic.setImageBitmap(getAvatarImageAsync(user_[4]));
						
					// Row 0 is always drawn as the current player.
					if(arg0 == 0){//this user is you
						bg.setBackgroundResource(R.drawable.dialog_bar_blue);							
						uname.setText(">>YOU<<");
						rank.setText("Your Global Ranking: "+user_[1]);	
					}
					else{
						bg.setBackgroundResource(R.drawable.dialog_bar_yellow);							
						rank.setText("Global Ranking: "+user_[1]);	
						uname.setText(user_[3]);	
					}
					
					score.setText("Score: +"+user_[6]);	
					coin.setText("Coin: "+user_[7]);	
					level.setText("Pop Lvl: "+user_[5]);				
					lvse.setText("Win:"+user_[8]+" Lose:"+user_[9]);
					tiquit.setText("Tie:"+user_[10]+" Quit:"+user_[11]);		
				}

				return view;
			}
		}
		
	}
	
	/**
	 * Mails are keyed by their field 0 id, and ids_ keeps their arrival order.
	 * mailOpeningPosition_ is the index of the expanded row, or -1 when none is expanded.
	 */
	protected class MailAdapter extends BaseAdapter{

		protected LayoutInflater inflater_;
		
		protected ArrayList<String> ids_;
		protected Hashtable<String, MailToClient> mails_;
		protected int mailOpeningPosition_;
		protected int unReadMailCount_;
		
		
		public int getMailOpeningPosition()
		{
			synchronized (this) {
				return mailOpeningPosition_;
			}
		}
		
		public void setMailOpeningPosition(int pos)
		{
			synchronized (this) {
				mailOpeningPosition_ = pos;
				this.notifyDataSetChanged();
			}
		}
		
		public MailAdapter(Activity context)
		{
			super();
			inflater_ = context.getLayoutInflater();
			ids_ = new ArrayList<String>();
			mails_ = new Hashtable<String, MailToClient>();
			mailOpeningPosition_ = -1;
			unReadMailCount_ = 0;
		}
		
		@Override
		public int getCount() {
			synchronized (this) {
				return (ids_ == null)?0:ids_.size();
			}
		}

		@Override
		public Object getItem(int position) {
			synchronized (this) {
				try {
					return mails_.get(ids_.get(position));
				} catch (Exception e) {
					return null;
				}
			}
		}
		
		public MailToClient getMail(int position)
		{
			return (MailToClient)getItem(position);
		}
		
		/**
		 * A mail whose id is already held is ignored. Field 6 equal to "1" means unread and
		 * switches the bar button to its unread look. Nothing in this class switches it back.
		 */
		public void addMailHead(String[] s)
		{
			synchronized (this) {
				MailToClient mail = mails_.get(s[0]);
				if(mail == null){
					mail = new MailToClient(s);
					mails_.put(mail.getField(0), mail);
					ids_.add(mail.getField(0));
				
					if(mail.getField(6).equals("1")){//unread
						barMailBtn_.setBackgroundResource(R.drawable.bar_mail_unread_btn);//mark that there are unread mails
					}
				}
				notifyDataSetChanged();
			}
		}
		
		/**
		 * s[0] is the mail id and s[1] the body, which is stored in field 7. An unknown id is
		 * ignored without a notify.
		 */
		public void setMailContent(String[] s)
		{
			synchronized (this) {
				MailToClient mail = mails_.get(s[0]);
				if(mail != null)
				{
					mail.setField(7, s[1]);
					notifyDataSetChanged();
				}
			}
		}
		
		public void removeMail(int position)
		{
			synchronized (this) {
				try {
					String id = ids_.get(position);
					mails_.remove(id);
					ids_.remove(position);
					// Later rows shift down after a removal, so the opened position is reset to
					// keep it from pointing at another mail.
					setMailOpeningPosition(-1);
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		public void removeAllMail()
		{
			synchronized (this) {
				try {
					mails_.clear();
					ids_.clear();
					setMailOpeningPosition(-1);
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Unlike removeAllMail, this leaves mailOpeningPosition_ unchanged.
		 */
		public void clear()
		{
			synchronized (this) {
				mails_.clear();
				ids_.clear();
				notifyDataSetChanged();
			}
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			synchronized (this) {
				
				View view = inflater_.inflate(R.layout.singlemail, null);
				
				final MailToClient mail = getMail(position);
				
				ImageView readIV = (ImageView)view.findViewById(R.id.mail_read);
				TextView titleTV = (TextView)view.findViewById(R.id.mail_title);
				TextView fromTV = (TextView)view.findViewById(R.id.mail_from);
				TextView dateTV = (TextView)view.findViewById(R.id.mail_date);
				
				TextView contentTV = (TextView)view.findViewById(R.id.mail_content);
				
				final View mailDetailView = view.findViewById(R.id.mail_detail);
				final Button replyBtn =(Button)view.findViewById(R.id.mail_reply);
				final Button friendBtn =(Button)view.findViewById(R.id.mail_add_friend);
				final Button deleteBtn =(Button)view.findViewById(R.id.mail_delete);
				
				// Each button carries its row's mail in its tag, and the click handler reads the
				// mail from there.
				replyBtn.setTag(mail);
				replyBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MailToClient mail = (MailToClient)v.getTag();

						// Sender "system" cannot be replied to. Other mails reply to the sender id
						// and name in fields 1 and 2.
						if(!mail.getField(1).equals("system")){//reply goes to the sender
							createMail(mail.getField(1), mail.getField(2), mail.getField(3), "RE: "+mail.getField(4), "");
						}
						else
							toastS("{close}You cannot send reply System mails. For question, send to help@games.example");
					}
				});

				friendBtn.setTag(mail);
				friendBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MailToClient mail = (MailToClient)v.getTag();
						// Adding a friend is refused for the user's own uid and for "system".
						// Otherwise a request goes out and a progress dialog shows.
						if(mail.getField(1).equals(manager_.getMyProfile().getField(OnlineUserData.UID))){
							toastS("{close}You cannot add yourself as friend.");
						}
						else{
							if(mail.getField(1).equals("system")){
								toastS("{close}You cannot add System Admin as friend.");
							}
							else{
								manager_.addFriend(mail.getField(1));
								showProgressDialog("Adding", "Adding Friend...");
							}
						}
					}
				});
				
				deleteBtn.setTag(mail);
				deleteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final MailToClient mail = (MailToClient)v.getTag();
						
						final Dialog dlg = StyledConfirmDialog.create("Delete", "Delete this mail?",
								BaseApp.this);
						
						StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}Yes"), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								showProgressDialog("Deleting", "Deleting Mail...");
								manager_.removeMail(mail.getField(0));
								dlg.dismiss();
							}
						});
						
						StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"), null);
						
						dlg.show();
					}
				});
				
				if(mail != null){
					// Field 6 holds "2" for read and "1" for unread. Any other value leaves the
					// layout defaults.
					if(mail.getField(6).equals("2")){//read
						readIV.setImageResource(R.drawable.mail_read);
						view.findViewById(R.id.mail_bg).setBackgroundResource(R.drawable.dialog_bar_grey);
					}
					else if(mail.getField(6).equals("1")){//unread
						readIV.setImageResource(R.drawable.mail_unread);					
						view.findViewById(R.id.mail_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
					}
					titleTV.setText(mail.getField(4));
					fromTV.setText("From: "+mail.getField(2));
					dateTV.setText(mail.getField(5));


					// Field 7 stays null until setMailContent fills it, and a loading text shows
					// in the meantime.
					if(mail.getField(7)!=null)
						contentTV.setText(getSysImageString(mail.getField(7)));
					else
						contentTV.setText(getSysImageString("{clock}Loading..."));

					// This compares with the outer mailAdapter_'s opened position, not this
					// instance's field.
					if(position == mailAdapter_.getMailOpeningPosition()){
						mailDetailView.setVisibility(View.VISIBLE);
					}else
						mailDetailView.setVisibility(View.GONE);
						
				}
		
				parent.invalidate();
				return view;
			}
			
		}
		
	}


}
