package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.MyProfileData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import java.util.Timer;
import java.util.TimerTask;

import lorriRa.gphone.main.R;

public class BaseApp extends Activity implements MobclixAdViewListener {

	/**
	 * Timer task that refreshes the online user list while stage 11 is shown.
	 */
	protected class UpdateOnlineUserListTask extends TimerTask {
		public void run() {
			// This runs on the Timer's thread. The stage check turns a firing that lands after the
			// user has left the online list into a no-op, because cancel() does not stop a run
			// already in progress.
			if (stage_ == 11) {
				notifyHandler(39299, null);
				manager_.UpdateOnlineUserList();
			}			
		}
	}
	
	protected class UpdateGameRoomListTask extends TimerTask {
		public void run() {
			// Same guard as the online list task: the game room list is refreshed only while stage
			// 12 is shown.
			if (stage_ == 12) {
				notifyHandler(39317, null);
				manager_.updateGameRoomList();
			}
		}
	}

	protected View gameMainView_;
	protected View gameRoomListView_;
	protected View roomChatView_;
	protected View roomGameView_;
	protected View gameRoomChatView_;
	protected View chatsView_;

	protected View onlineUserView_;
	protected View buddyView_;
	protected View friendListView_;
	protected View profileView_;
	protected View newMailView_;
	protected View profileGameStatsView_;
	protected View leaderboardView_;
	protected View privateChatListView_;
	protected View profileFunctionView_;
	protected View privateChatContentView_;
	protected View publicChatView_;
	protected View mailView_;
	protected View blackListView_;

	protected Button onlineUserTopBtn_;
	protected Button privateChatTopBtn_;
	protected Button profileFunctionTopBtn_;
	protected Button leaderboardTopBtn_;
	protected Button publicChatTopBtn_;
	protected Button mailTopBtn_;
	protected Button gameStatsTopBtn_;
	protected Button gameLobbyTopBtn_;
	protected Button friendTopBtn_;
	protected Button blackListTopBtn_;

	protected ListView blackListLV_;
	protected ListView friendLV_;
	protected ListView privateChatLV_;
	protected ListView mailLV_;
	protected TextView privateChatListEmptyTV_; 
	protected TextView mailListEmptyTV_;
	protected TextView friendListEmptyTV_;
	protected TextView blackListEmptyTV_;
	protected PrivateChatListAdapter privateChatListAdapter_;
	protected MailAdapter mailAdapter_;
	protected BlackListAdapter blackListAdapter_;
	protected FriendListAdapter friendAdapter_;

	// periodic update timers
	protected Timer updateGameRoomListTask_;
	protected Timer updateOnlineUserListTask_;	
	protected Timer updateFriendStatusTask_; 
	protected Timer updateBlackListStatusTask_; 

	protected String avatarId_;
	protected String dispName_;
	protected String login_;
	protected String password_;

	/**
	 * Empty strings mean no leaderboard range or type is chosen yet. showView(15) then sets daily
	 * and score.
	 */
	protected String rankType_ = "";
	protected String rankRange_ = "";	

	/**
	 * Id of the current screen. showView and hideCurrentView switch on it, and the refresh tasks
	 * check it. It starts at 0, which no case matches.
	 */
	protected int stage_;

	protected LeaderboardAdapter leaderboardAdapter_; 
	protected View helpAboutView_;
	protected View loginView_;
	protected View mainView_;
	protected View tabView_;
	protected View avatarPickerView_;
	protected View adView_;
	protected Button tabProfileBtn_;
	protected Button tabFriendsBtn_;
	protected Button tabLobbyBtn_;
	protected Button tabChatBtn_;
	protected Button barMailBtn_;
	protected Button barChatBtn_;
	protected Button barRoomBtn_;
	protected ImageView loginUserAvaIV_;
	protected RoomChatListAdapter roomChatListAdapter_;
	protected TextView loginUserNameTV_;
	protected Manager manager_;

	/**
	 * Undoes whatever showView did for the current stage_. It hides that stage's views, puts its
	 * tab and top buttons back to their unselected drawables and cancels its refresh Timer. A
	 * stage with no case here, such as the initial 0, leaves the screen unchanged.
	 */
	protected void hideCurrentView() {
		switch (stage_) {
			case 1 : 
				loginView_.setVisibility(View.INVISIBLE);
				break;
			case 6 :
				roomChatView_.setVisibility(View.INVISIBLE);
				gameRoomChatView_.setVisibility(View.INVISIBLE);
				barRoomBtn_.setBackgroundResource(R.drawable.bar_room_btn);
				tabLobbyBtn_.setBackgroundResource(R.drawable.tab_lobby_btn);
				break;
			case 11 :
				buddyView_.setVisibility(View.INVISIBLE);
				onlineUserTopBtn_.setBackgroundResource(R.drawable.top_button_center);
				tabFriendsBtn_.setBackgroundResource(R.drawable.tab_online_btn);
				if (updateOnlineUserListTask_ != null) updateOnlineUserListTask_.cancel();
				onlineUserView_.setVisibility(View.INVISIBLE);
				break;
			case 15 :
				leaderboardTopBtn_.setBackgroundResource(R.drawable.top_button_right);
				tabLobbyBtn_.setBackgroundResource(R.drawable.tab_lobby_btn); 
				profileGameStatsView_.setVisibility(View.INVISIBLE);
				gameMainView_.setVisibility(View.INVISIBLE);
				leaderboardView_.setVisibility(View.INVISIBLE);
				break;
			case 12 :
				gameLobbyTopBtn_.setBackgroundResource(R.drawable.top_button_left);
				tabLobbyBtn_.setBackgroundResource(R.drawable.tab_lobby_btn);
				if (updateGameRoomListTask_ != null) updateGameRoomListTask_.cancel();
				gameMainView_.setVisibility(View.INVISIBLE);
				gameRoomListView_.setVisibility(View.INVISIBLE);
				break;
			case 10 :
				helpAboutView_.setVisibility(View.INVISIBLE);
				break;
			case 3 :
				gameRoomChatView_.setVisibility(View.INVISIBLE);
				adView_.setVisibility(View.VISIBLE); 
				tabView_.setVisibility(View.VISIBLE);
				barRoomBtn_.setBackgroundResource(R.drawable.bar_room_btn);
				tabLobbyBtn_.setBackgroundResource(R.drawable.tab_lobby_btn);
				break;
			case 16 :
				chatsView_.setVisibility(View.INVISIBLE);
	      publicChatTopBtn_.setBackgroundResource(R.drawable.top_button_left);
	      tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_btn);
	      publicChatView_.setVisibility(View.INVISIBLE);
				break;
			case 18: 
	      privateChatTopBtn_.setBackgroundResource(R.drawable.top_button_center);
	      chatsView_.setVisibility(View.INVISIBLE);
	      privateChatListView_.setVisibility(View.INVISIBLE);
	      tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_btn); 
	      barChatBtn_.setBackgroundResource(R.drawable.bar_chat_btn); 
	      break;
			case 20 :
		    // new mail cancel
		    chatsView_.setVisibility(View.INVISIBLE);
		    newMailView_.setVisibility(View.INVISIBLE);
		    barMailBtn_.setBackgroundResource(R.drawable.bar_mail_btn); 
		    tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_btn); 
		    break;
			case 19 :
		    // inbox cancel
		    mailTopBtn_.setBackgroundResource(R.drawable.top_button_right);
		    chatsView_.setVisibility(View.INVISIBLE);
		    mailView_.setVisibility(View.INVISIBLE);
		    barMailBtn_.setBackgroundResource(R.drawable.bar_mail_btn); 
		    tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_btn); 
		    break;
			case 17 : 
	      privateChatTopBtn_.setBackgroundResource(R.drawable.top_button_center);
	      privateChatContentView_.setVisibility(View.INVISIBLE);
	      chatsView_.setVisibility(View.INVISIBLE);
	      barChatBtn_.setBackgroundResource(R.drawable.bar_chat_btn); 
	      tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_btn); 
	      break;
			case 8 : 
				profileView_.setVisibility(View.INVISIBLE);
				gameStatsTopBtn_.setBackgroundResource(R.drawable.top_button_left);
				tabProfileBtn_.setBackgroundResource(R.drawable.tab_profile_btn);
				profileGameStatsView_.setVisibility(View.INVISIBLE);
				break;
			case 9 : 
	      profileFunctionTopBtn_.setBackgroundResource(R.drawable.top_button_right);
	      profileView_.setVisibility(View.INVISIBLE);
	      profileFunctionView_.setVisibility(View.INVISIBLE);
	      tabProfileBtn_.setBackgroundResource(R.drawable.tab_profile_btn);
	      break;
			case 23 : 
				avatarPickerView_.setVisibility(View.INVISIBLE);
				tabProfileBtn_.setBackgroundResource(R.drawable.tab_profile_btn);
				break;
			case 5:
				buddyView_.setVisibility(View.INVISIBLE);
				friendTopBtn_.setBackgroundResource(R.drawable.top_button_left);
				tabFriendsBtn_.setBackgroundResource(R.drawable.tab_online_btn);
				if (updateFriendStatusTask_ != null) updateFriendStatusTask_.cancel();
				friendListView_.setVisibility(View.INVISIBLE); 
			  break;
			case 24:
				buddyView_.setVisibility(View.INVISIBLE);
				blackListTopBtn_.setBackgroundResource(R.drawable.top_button_right);
				tabFriendsBtn_.setBackgroundResource(R.drawable.tab_online_btn);
				if (updateBlackListStatusTask_ != null) updateBlackListStatusTask_.cancel();
				blackListView_.setVisibility(View.INVISIBLE); 
			  break;
		}
	}
	
	protected void showView(int stage) {
		// Selecting the stage already shown does nothing, so its timer is not restarted and its
		// lists are not reset. Otherwise the old stage is hidden first: its timer is cancelled and
		// its buttons are reset before the new stage is drawn. Each case then records the new
		// stage_.
		if (stage_ == stage) return;
		hideCurrentView();
		switch (stage) {
			case 1 : 
				manager_.dbOpen();
				// Only the first row is read. Columns 1 to 4 hold the login, password, avatar id
				// and display name. With no stored row these fields become empty and the label
				// reads "Get Started". The cursor is closed before the database.
				Cursor cursor = manager_.dbGetAll();
				if (cursor.moveToFirst()) { 
					login_ = cursor.getString(1);
					password_ = cursor.getString(2);
					avatarId_ = cursor.getString(3);
					dispName_ = cursor.getString(4);
					loginUserNameTV_.setText(dispName_);
					manager_.getMyProfile().setField(MyProfileData.AVATAR, avatarId_);
				} else {	
				  login_  	 = ""; 
				  password_  = "";
				  avatarId_  = "";
				  dispName_  = "";
				  loginUserNameTV_.setText("Get Started");
				}
				loginUserAvaIV_.setImageBitmap(getAvatarImageAsync(avatarId_));
				cursor.close();
				manager_.dbClose();
				
				manager_.getServerInfo();
				toastS("{clock}Verifying game version, please wait...");				
				
				stage_ = 1;
				mainView_.setVisibility(View.INVISIBLE);
				loginView_.setVisibility(View.VISIBLE);
				tabView_.setVisibility(View.VISIBLE);
				break;
			case 3 :
				stage_ = 3;
				// At a height of 420 or less, both the ad and the tab bar are hidden. Up to 810,
				// only the tab bar is hidden, and taller screens keep both. Case 3 in
				// hideCurrentView makes both visible again on leaving.
				if (isSmall320()) { 
					adView_.setVisibility(View.GONE); 
					tabView_.setVisibility(View.GONE);
				} else if (isNormal480() || isLarge800()) { 
					tabView_.setVisibility(View.GONE);
				}
				gameRoomChatView_.setVisibility(View.VISIBLE);
				roomGameView_.setVisibility(View.VISIBLE);
				barRoomBtn_.setBackgroundResource(R.drawable.bar_on_room_btn);
				tabLobbyBtn_.setBackgroundResource(R.drawable.tab_on_lobby_btn);
				break;
			case 6 :
				stage_ = 6;
				// Entering room chat resets the unread count of its list.
				roomChatListAdapter_.resetUnread();
				gameRoomChatView_.setVisibility(View.VISIBLE);
				roomChatView_.setVisibility(View.VISIBLE);
				barRoomBtn_.setBackgroundResource(R.drawable.bar_on_room_btn);
				tabLobbyBtn_.setBackgroundResource(R.drawable.tab_on_lobby_btn);
				tabView_.setVisibility(View.VISIBLE);
				break;
			case 16:
				publicChatTopBtn_.setBackgroundResource(R.drawable.top_button_left_clicked);
	      chatsView_.setVisibility(View.VISIBLE);
	      publicChatView_.setVisibility(View.VISIBLE);
	      stage_ = 16;
	      tabChatBtn_.setBackgroundResource(R.drawable.tab_on_chat_btn);
				tabView_.setVisibility(View.VISIBLE);
	      break;
			case 17:
				stage_ = 17;
        privateChatTopBtn_.setBackgroundResource(R.drawable.top_button_center_clicked);
        chatsView_.setVisibility(View.VISIBLE);
        privateChatContentView_.setVisibility(View.VISIBLE);
        barChatBtn_.setBackgroundResource(R.drawable.bar_on_chat_btn); 
        tabChatBtn_.setBackgroundResource(R.drawable.tab_on_chat_btn); 
				tabView_.setVisibility(View.VISIBLE);
        break;
			case 18:
				stage_ = 18;
        privateChatTopBtn_.setBackgroundResource(R.drawable.top_button_center_clicked);
        chatsView_.setVisibility(View.VISIBLE);
        privateChatListView_.setVisibility(View.VISIBLE);
        barChatBtn_.setBackgroundResource(R.drawable.bar_on_chat_btn); 
        // An empty list shows the empty-message text in place of the ListView. The count is
        // checked only on entry, so it reflects the adapter at that moment.
        if(privateChatListAdapter_.getCount() == 0) {
        	privateChatListEmptyTV_.setVisibility(View.VISIBLE);
        	privateChatLV_.setVisibility(View.INVISIBLE);
        } else {
        	privateChatListEmptyTV_.setVisibility(View.INVISIBLE);
        	privateChatLV_.setVisibility(View.VISIBLE);
        }
        tabChatBtn_.setBackgroundResource(R.drawable.tab_on_chat_btn); 
				tabView_.setVisibility(View.VISIBLE);
        break;
			case 8:
				stage_ = 8;
				gameStatsTopBtn_.setBackgroundResource(R.drawable.top_button_left_clicked);
				profileView_.setVisibility(View.VISIBLE);	
				profileGameStatsView_.setVisibility(View.VISIBLE);
				tabProfileBtn_.setBackgroundResource(R.drawable.tab_on_profile_btn); 
				tabView_.setVisibility(View.VISIBLE);
				break;
			case 9:
				stage_ = 9;
        profileFunctionTopBtn_.setBackgroundResource(R.drawable.top_button_right_clicked);
        profileView_.setVisibility(View.VISIBLE);
        profileFunctionView_.setVisibility(View.VISIBLE);
        tabProfileBtn_.setBackgroundResource(R.drawable.tab_on_profile_btn);
				tabView_.setVisibility(View.VISIBLE);
        break;
      case 10:
      	helpAboutView_.setVisibility(View.VISIBLE);
      	stage_ = 10;
      	tabView_.setVisibility(View.VISIBLE);
      	break;
			case 20 :
				tabChatBtn_.setBackgroundResource(R.drawable.tab_on_chat_btn);
		    stage_ = 20;
		    mailTopBtn_.setBackgroundResource(R.drawable.top_button_right_clicked);
		    newMailView_.setVisibility(View.VISIBLE);
		    barMailBtn_.setBackgroundResource(R.drawable.bar_on_mail_btn);
		    break;
			case 19 :
				stage_ = 19;
        mailTopBtn_.setBackgroundResource(R.drawable.top_button_right_clicked);
        chatsView_.setVisibility(View.VISIBLE); 
        mailView_.setVisibility(View.VISIBLE);
        barMailBtn_.setBackgroundResource(R.drawable.bar_on_mail_btn); 
        if(mailAdapter_.getCount() == 0) {
        	mailLV_.setVisibility(View.INVISIBLE);
        	mailListEmptyTV_.setVisibility(View.VISIBLE);
        } else {
        	mailLV_.setVisibility(View.VISIBLE);
        	mailListEmptyTV_.setVisibility(View.INVISIBLE);
        }
        tabChatBtn_.setBackgroundResource(R.drawable.tab_on_chat_btn); 
				tabView_.setVisibility(View.VISIBLE);
        break;
			case 23 : 
				avatarPickerView_.setVisibility(View.VISIBLE);
				stage_ = 23;
				tabProfileBtn_.setBackgroundResource(R.drawable.tab_on_profile_btn); 
				tabView_.setVisibility(View.VISIBLE);
				break;
			case 12:
				stage_ = 12;
				gameLobbyTopBtn_.setBackgroundResource(R.drawable.top_button_left_clicked);
				mainView_.setVisibility(View.VISIBLE);
				gameMainView_.setVisibility(View.VISIBLE);
				gameRoomListView_.setVisibility(View.VISIBLE);
				tabLobbyBtn_.setBackgroundResource(R.drawable.tab_on_lobby_btn); 
				
		    // A new Timer is made on every visit because hideCurrentView cancels the old one, and
		    // a cancelled Timer cannot schedule again. stage_ is already 12 here, which the task
		    // requires. The direct run() refreshes on this thread, then the Timer repeats every
		    // 5000 ms.
		    updateGameRoomListTask_ = new Timer();
        new UpdateGameRoomListTask().run();
        updateGameRoomListTask_.schedule(
        		new UpdateGameRoomListTask(), 0L, 5000L);
        
				tabView_.setVisibility(View.VISIBLE);
				break;
			case 15:
				stage_ = 15;
				leaderboardTopBtn_.setBackgroundResource(R.drawable.top_button_right_clicked);
				gameMainView_.setVisibility(View.VISIBLE);
				profileGameStatsView_.setVisibility(View.VISIBLE);
				leaderboardView_.setVisibility(View.VISIBLE);
				tabLobbyBtn_.setBackgroundResource(R.drawable.tab_on_lobby_btn); 
				
				// Daily score ranking is picked only when both values are still empty. A range and
				// type that are already set are kept. The adapter is cleared before updateUserRank
				// so old rows do not stay on screen.
				if (rankRange_.equals("") && rankType_.equals("")) {
				  rankRange_  ="daily";
				  rankType_= "score";
        }
				
        leaderboardAdapter_.clear(); 
				updateUserRank();
				tabView_.setVisibility(View.VISIBLE);
				break;
			case 11:
				mainView_.setVisibility(View.VISIBLE);
				buddyView_.setVisibility(View.VISIBLE);
				onlineUserView_.setVisibility(View.VISIBLE); 
				tabFriendsBtn_.setBackgroundResource(R.drawable.tab_on_online_btn);
				stage_ = 11;
				onlineUserTopBtn_.setBackgroundResource(R.drawable.top_button_center_clicked);

				// begin online user list update
				new UpdateOnlineUserListTask().run();
				updateOnlineUserListTask_ = new Timer();
				updateOnlineUserListTask_.schedule(
						new UpdateOnlineUserListTask(), 0L, 30000L);
				tabView_.setVisibility(View.VISIBLE);
				break;
			case 5:
    		tabFriendsBtn_.setBackgroundResource(R.drawable.tab_on_online_btn);
				buddyView_.setVisibility(View.VISIBLE);
        friendTopBtn_.setBackgroundResource(R.drawable.top_button_left_clicked); 
        friendListView_.setVisibility(View.VISIBLE);
        stage_ = 5;
        if (friendAdapter_.getCount() == 0) {
        	friendListEmptyTV_.setVisibility(View.VISIBLE);
        	friendLV_.setVisibility(View.INVISIBLE);
        } else {
        	friendListEmptyTV_.setVisibility(View.INVISIBLE);
        	friendLV_.setVisibility(View.VISIBLE);
        }
        tabView_.setVisibility(View.VISIBLE);
        break;
			case 24:
				stage_ = 24;
				tabFriendsBtn_.setBackgroundResource(R.drawable.tab_on_online_btn);
				buddyView_.setVisibility(View.VISIBLE);
				blackListTopBtn_.setBackgroundResource(R.drawable.top_button_right_clicked); 
				blackListView_.setVisibility(View.VISIBLE);
        stage_ = 24;
        if (blackListAdapter_.getCount() == 0) {
        	blackListEmptyTV_.setVisibility(View.VISIBLE);
        	blackListLV_.setVisibility(View.INVISIBLE);
        } else {
        	blackListEmptyTV_.setVisibility(View.INVISIBLE);
        	blackListLV_.setVisibility(View.VISIBLE);
        }
        tabView_.setVisibility(View.VISIBLE);
			  break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is built by onPrepareOptionsMenu, which clears and rebuilds it each time it
		// opens, so the items always follow the current stage_.
		return onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		// Stages 1 and 4 get no menu items. Stage 3 gets the in-room set, whose ids (18, 9, 16)
		// differ from the other set's ids (1 to 6). onMenuItemSelected handles both sets.
		if (stage_ != 1 && stage_ != 4) {
			if (stage_ != 3) {
			  menu.add(0, 1, 0, "My Game").setIcon(R.drawable.ic_menu_myplaces);
			  menu.add(0, 2, 0, "My Chats").setIcon(R.drawable.ic_menu_start_conversation);
			  menu.add(0, 3, 0, "My Mails").setIcon(R.drawable.ic_menu_send);	
			  menu.add(0, 4, 0, "More Games").setIcon(android.R.drawable.ic_menu_search);
			  menu.add(0, 5, 0, "Contact Us").setIcon(android.R.drawable.ic_menu_help);
			  menu.add(0, 6, 0, "Donate").setIcon(R.drawable.donate);
			} else {
			  menu.add(0, 18, 0, "Toggle Sound").setIcon(android.R.drawable.ic_lock_silent_mode_off);
			  menu.add(0, 9, 0, "Game Lobby").setIcon(R.drawable.ic_menu_home);
			  menu.add(0, 16, 0, "Contact Us").setIcon(android.R.drawable.ic_menu_help);
			}
		}
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case 1: 
				// My Game opens stage 3 only when the manager has a room. Otherwise an error
				// dialog sends the user to the Game Lobby.
				if (manager_.getRoom() == null) { 
					final Dialog dlg = StyledAlertDialog.create(
							"Error", 
							"You are not in a Game Room. Go to Game Lobby and create or join one.", 
							this);
					StyledAlertDialog.okButton(dlg, getSysImageString("{check}OK"), null);
					dlg.show();
				} else {
				  showView(3);
				}
				return true;
			case 2:
				showView(18);
				return true;
			case 3: 
				showView(19);
				return true;
			case 4:
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:ExampleGames"));
				startActivity(marketIntent);
				return true;
			case 5:
			  showView(10);
			  return true;
			case 6: 
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://games.example/donate.html"));
				startActivity(intent);
				return true;
			case 7: 
				notifyHandler(65813, null);
				return true;
			case 9:
				showView(12); 
				return true;
			case 16:			  
			  showView(10);
			  return true;
			case 18:
				if( manager_.toggleSound() ) {
			    toastS("{speaker}Sound On"); 
		    } else { 
			    toastS("{speaker}Sound Off"); 
		    } 	  
			  return true;
		}
		return false;
	}
	
	/**
	 * These use the pixel height of mainView_, which is 0 before layout, so isSmall320 is true
	 * until then. The ranges split at 420 and 500 and end at 810. A height of 480 counts as normal
	 * and 800 as large, while 900 matches none of the three.
	 */
	protected boolean isSmall320() {
		return (mainView_.getHeight() <= 420); 
	}
	protected boolean isNormal480() {
		return (mainView_.getHeight() > 420 && mainView_.getHeight() <= 500);
	}
	protected boolean isLarge800() {
		return (mainView_.getHeight() > 500 && mainView_.getHeight() <= 810);
	}
}
