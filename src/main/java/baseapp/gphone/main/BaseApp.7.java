package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import baseapp.gphone.manager.ChatDataToClient;
import baseapp.gphone.manager.ChatDataToServer;
import baseapp.gphone.manager.MailToClient;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.FriendData;
import com.mobclix.android.sdk.MobclixAdViewListener;

import lorriRa.gphone.main.R;

/**
 * An Activity that sets up the ranking, chat, mail and friend screens and sends their requests
 * through manager_. Each initialize method must run before its views' handlers can fire, because
 * the handlers use the fields it assigns.
 */
public class BaseApp extends Activity implements MobclixAdViewListener {

	
	// Manager
	protected Manager manager_;
	
	// Player list item click handler
	protected AdapterView.OnItemClickListener playerOnItemClickListener_;
	
	// Ranking Stuff	
	protected View leaderboardView_;
	protected ListView leaderboardLV_;
	protected TextView leaderboardTitleTV_;
	protected LeaderboardAdapter leaderboardAdapter_;
	protected Button leaderboardDailyBtn_;
	protected Button leaderboardWeeklyBtn_;
	protected Button leaderboardMonthlyBtn_;
	protected Button leaderboardYearlyBtn_;
	/**
	 * rankRange_ stays "" until a range button is pressed, and rankType_ is never set in this
	 * class; updateUserRank passes both as they are.
	 */
	protected String rankType_ = "";
	protected String rankRange_ = "";

	protected void initializeScoreboardView()
	{
		leaderboardView_ = findViewById(R.id.userranklistview);
		leaderboardLV_ = (ListView) findViewById(R.id.userranklist);
		leaderboardAdapter_ = new LeaderboardAdapter(this);
		leaderboardLV_.setAdapter(leaderboardAdapter_);
		// setOnItemClickListener stores the current reference, so playerOnItemClickListener_ must
		// be assigned before this method runs; a later assignment does not reach this list. The
		// same applies to the public and private chat lists.
		leaderboardLV_.setOnItemClickListener(playerOnItemClickListener_);
		leaderboardTitleTV_ = (TextView)findViewById(R.id.userrank_title);
		leaderboardTitleTV_.setText("Ranked by Daily Score Gained");
		
		leaderboardDailyBtn_ = (Button)findViewById(R.id.userrankdaily);
		leaderboardDailyBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				leaderboardDailyBtn_.setEnabled(false);
				rankRange_ = "daily";
				leaderboardTitleTV_.setText("Ranked by Daily Score Gained");
				// The rows are cleared before the request so entries from the previous range are
				// not shown under the new title. The button is re-enabled in the same handler,
				// right after the request is made.
				leaderboardAdapter_.clear();
				updateUserRank();
				leaderboardDailyBtn_.setEnabled(true);
			}
		});
		
		leaderboardWeeklyBtn_ = (Button)findViewById(R.id.userrankweekly);
		leaderboardWeeklyBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				leaderboardWeeklyBtn_.setEnabled(false);
				rankRange_ = "weekly";
				leaderboardTitleTV_.setText("Ranked by Weekly Score Gained");
				leaderboardAdapter_.clear();
				updateUserRank();
				leaderboardWeeklyBtn_.setEnabled(true);
			}
		});

		leaderboardMonthlyBtn_ = (Button)findViewById(R.id.userrankmonthly);
		leaderboardMonthlyBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				leaderboardMonthlyBtn_.setEnabled(false);
				rankRange_ = "monthly";
				leaderboardTitleTV_.setText("Ranked by Monthly Score Gained");
				leaderboardAdapter_.clear();
				updateUserRank();
				leaderboardMonthlyBtn_.setEnabled(true);
			}
		});
		
		leaderboardYearlyBtn_ = (Button)findViewById(R.id.userrankyearly);
		leaderboardYearlyBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				leaderboardYearlyBtn_.setEnabled(false);
				rankRange_ = "yearly";
				leaderboardTitleTV_.setText("Ranked by Yearly Score Gained");
				leaderboardAdapter_.clear();
				updateUserRank();
				leaderboardYearlyBtn_.setEnabled(true);
			}
		});
	}
	
	protected void updateUserRank()
	{
		showProgressDialog("Retrieving Ranking Data", "Loading...");
		manager_.getLeaderboard(rankRange_, rankType_);
	}
	
	
	
	// Chats Stuff
	protected View chatsView_;
	protected Button privateChatTopBtn_;
	protected Button publicChatTopBtn_;
	protected Button mailTopBtn_;
	
	protected void initializeChatsView()
	{
		chatsView_ = (View)findViewById(R.id.chats_view);
		
		publicChatTopBtn_ = (Button) findViewById(R.id.top_button_public_chat);
		publicChatTopBtn_.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showView(16);
			}
		});
		privateChatTopBtn_ = (Button) findViewById(R.id.top_button_private_chat);
		privateChatTopBtn_.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showView(18);
			}
		});
		mailTopBtn_ = (Button) findViewById(R.id.top_button_mail);
		mailTopBtn_.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showView(19);
			}
		});
	}
	
	
	// Mail Stuff
	protected View mailView_;
	protected ListView mailLV_;
	protected MailAdapter mailAdapter_;
	protected TextView mailListEmptyTV_;
	protected Button mailShowBtn_;
	protected Button mailRemoveAllBtn_;
	
	protected void initializeMailListView()
	{
		mailView_ = findViewById(R.id.mail_view);
		
		mailAdapter_ = new MailAdapter(this);
		mailLV_ = (ListView)findViewById(R.id.mail_list);
		mailLV_.setAdapter(mailAdapter_);
		mailLV_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				View mailDetailView = view.findViewById(R.id.mail_detail);
				// Tapping an expanded row collapses it, and -1 tells the adapter that no row is
				// open.
				if(mailDetailView.isShown()) {
					mailDetailView.setVisibility(View.GONE);
					mailAdapter_.setMailOpeningPosition(-1);
				}
				else {
					MailToClient mail = mailAdapter_.getMail(position);
					// field 7: content, field 0: mail id
					if(mail.getField(7) == null) {
						showProgressDialog("Opening...", "Downloading Mail...");
						manager_.getMailContent(mail.getField(0));
					}
					// field 6: status, "1" becomes "2" once opened
					if(mail.getField(6).equals("1")) {
						mail.setField(6, "2");
					}
					mailDetailView.setVisibility(View.VISIBLE);
					mailAdapter_.setMailOpeningPosition(position);
				}
			}
		});
		mailShowBtn_ = (Button)findViewById(R.id.mail_show);
		mailShowBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showProgressDialog("", "Downloading all mails...");
				manager_.getAllMailHead();
			}
		});
		mailRemoveAllBtn_ = (Button)findViewById(R.id.mail_remove_all);
		mailRemoveAllBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create("Remove All", "Remove all Read and Unread mails? (Warning: Read mails may not be seen without clicking Show All Mails button)", BaseApp.this);
				StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}Yes"), new View.OnClickListener() {
					public void onClick(View v) {
						// Removal is requested from the server and the local list is emptied at
						// once, without waiting for a reply.
						manager_.removeAllMail();
						mailAdapter_.removeAllMail();
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"), null);
				dlg.show();
			}
		});
		
		mailListEmptyTV_ = (TextView)findViewById(R.id.mail_list_empty);
	}
	
	
	// New Mail Stuff
	protected View newMailView_;
	protected ImageView newMailToAvatarIV_;
	protected TextView newMailToNameTV_;
	protected String newMailToId_ = "";
	protected EditText newMailTitleET_;
	protected EditText newMailContentET_;
	protected Button newMailSendBtn_;
	protected Button newMailDiscardBtn_;
	
	protected void initializeNewMailView()
	{
		newMailView_ = findViewById(R.id.newmailview);
		newMailToAvatarIV_ = (ImageView) findViewById(R.id.newmail_to_ava);
		newMailToNameTV_ = (TextView) findViewById(R.id.newmail_to_name);
		newMailTitleET_ = (EditText) findViewById(R.id.newmail_title);
		newMailContentET_ = (EditText) findViewById(R.id.newmail_content);
		newMailSendBtn_ = (Button)findViewById(R.id.newmail_send);
		newMailSendBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only an exactly empty title asks for confirmation; a title of only spaces is
				// sent without asking.
				if(newMailTitleET_.getText().toString().equals("")) {
					final Dialog dlg = StyledConfirmDialog.create("Send", "Send without Title?", BaseApp.this);
					StyledConfirmDialog.yesButton(dlg, getSysImageString("{email}Send"), new View.OnClickListener() {
						public void onClick(View v) {
							sendMailConfirmed();
							dlg.dismiss();
						}
					});
					StyledConfirmDialog.noButton(dlg, getSysImageString("{close}Back"), null);
					dlg.show();
				}
				else
					sendMailConfirmed();
			}
		});
		newMailDiscardBtn_ = (Button)findViewById(R.id.newmail_discard);
		newMailDiscardBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create("Discard", "Discard this mail?", BaseApp.this);
				StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}Discard"), new View.OnClickListener() {
					public void onClick(View v) {
						clearNewMailView();
						// Returns to view 19, the same view the mail top button opens.
						showView(19);
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}Cancel"), null);
				dlg.show();
			}
		});
	}
	
	protected void sendMailConfirmed()
	{
		showProgressDialog("Sending", "Sending Mail...");
		// newMailToId_ is set by createMail and is "" before that. The form is not cleared here.
		manager_.addMail(newMailToId_, newMailTitleET_.getText().toString(), newMailContentET_.getText().toString());

	}
	
	/**
	 * Fills in the recipient, title and content, then shows view 20.
	 */
	protected void createMail(String toId, String toDispName, String toAvatar, String title, String content)
	{
		newMailToAvatarIV_.setImageBitmap(getAvatarImageAsync(toAvatar));
		newMailToNameTV_.setText(toDispName);
		newMailToId_ = toId;
		newMailTitleET_.setText(title);
		newMailContentET_.setText(content);
		showView(20);
	}
	
	/**
	 * Clears only title and content. The recipient name, avatar and newMailToId_ stay as they
	 * were.
	 */
	protected void clearNewMailView()
	{
		newMailContentET_.setText("");
		newMailTitleET_.setText("");
	}
	
	
	// Global Chat Stuff
	protected View publicChatView_;
	protected ListView publicChatLV_;
	protected PublicChatListAdapter publicChatListAdapter_;
	protected EditText publicChatET_;
	protected Button publicChatEmoBtn_;
	protected Button publicChatSendBtn_;


	protected void initializePublicChatView()
	{
		publicChatView_ = (View)findViewById(R.id.globbychatview);
		publicChatET_ = (EditText)findViewById(R.id.globbychatinput);
		publicChatET_.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	// A null event means the soft keyboard's action button was used, and only its Send
		    	// action goes on; a non-null event, such as a hardware Enter key, always goes on.
		    	// Returning true consumes the action, even when nothing is sent.
		    	if(event == null && actionId != EditorInfo.IME_ACTION_SEND)
		    		return false;
		    	String s = publicChatET_.getText().toString();
		    	// Trims first, then removes everything from a '<' to the next '>'; for example "
		    	// hi <b>there</b> " becomes "hi there". A lone '<' with no closing '>' is kept.
		    	s = s.trim().replaceAll("\\<[^>]*>", ""); // filter tags
		    	// If the text is empty after filtering, nothing is sent and the input is left
		    	// unchanged.
		    	if(!s.equals("")) {
			    	ChatDataToServer toChat = new ChatDataToServer();
			    	toChat.setField(0, s);
					manager_.sendPublicChat(toChat.getStrings());
				    publicChatET_.setText("");
		    	}
		    	return true;
		    }
		});
		
        publicChatEmoBtn_ = (Button)findViewById(R.id.globbychatemo);
        publicChatEmoBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showEmoHelpDialog();
			}
		});
        publicChatSendBtn_ = (Button)findViewById(R.id.globbysendbutton);
        publicChatSendBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The send button uses the same filter and empty check as the keyboard action
				// above.
				String s = publicChatET_.getText().toString();
		    	s = s.trim().replaceAll("\\<[^>]*>", ""); // filter tags
		    	if(!s.equals("")) {
			    	ChatDataToServer toChat = new ChatDataToServer();
			    	toChat.setField(0, s);
					manager_.sendPublicChat(toChat.getStrings());
				    publicChatET_.setText("");
		    	}
			}
		});
        
		publicChatLV_ = (ListView)findViewById(R.id.globbychatlist);
		publicChatListAdapter_ = new PublicChatListAdapter(this);
		publicChatLV_.setAdapter(publicChatListAdapter_);
		publicChatLV_.setOnItemClickListener(playerOnItemClickListener_);	
    }
	
	protected void addPublicChat(String[] chatData)
	{
		publicChatListAdapter_.addChat(chatData);
	}
	
	
	// Private Chat Stuff
	protected View privateChatContentView_;
	protected EditText privateChatContentET_;	
	protected Button privateChatEmoBtn_;
	protected Button privateChatContentSendBtn_;
	protected ListView privateChatContentLV_;
	protected PrivateChatContentAdapter privateChatContentAdapter_;
	protected String privateChatWithUid_ = null;

	
	protected void initializePrivateChatContentView()
	{
		privateChatContentView_ = (View)findViewById(R.id.privatechatcontentview);
		privateChatContentET_ = (EditText)findViewById(R.id.privatechatinput);
		privateChatContentET_.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	if(event == null && actionId != EditorInfo.IME_ACTION_SEND)
		    		return false;
		    	String s = privateChatContentET_.getText().toString();
		    	s = s.trim().replaceAll("\\<[^>]*>", ""); // filter tags
		    	if(!s.equals("")) {
			    	ChatDataToServer toChat = new ChatDataToServer();
			    	// Field 1 carries the partner's id. It stays null until a conversation is
			    	// picked in the private chat list.
			    	toChat.setField(1, privateChatWithUid_);
			    	toChat.setField(0, s);
					manager_.sendPrivateChat(toChat.getStrings());
				    privateChatContentET_.setText("");
		    	}
		    	return true;
		    }
		});
		privateChatContentLV_ = (ListView)findViewById(R.id.privatechatcontentlist);
		privateChatContentAdapter_ = new PrivateChatContentAdapter(this);
		privateChatContentLV_.setAdapter(privateChatContentAdapter_);
		
		privateChatEmoBtn_ = (Button)findViewById(R.id.privatechatemo);
        privateChatEmoBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showEmoHelpDialog();
			}
		});
        privateChatContentSendBtn_ = (Button)findViewById(R.id.privatechatsendbutton);
        privateChatContentSendBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String s = privateChatContentET_.getText().toString();
		    	s = s.trim().replaceAll("\\<[^>]*>", ""); // filter tags
		    	if(!s.equals("")) {
			    	ChatDataToServer toChat = new ChatDataToServer();
			    	toChat.setField(1, privateChatWithUid_);
			    	toChat.setField(0, s);
					manager_.sendPrivateChat(toChat.getStrings());
				    privateChatContentET_.setText("");
		    	}
			}
		});
		privateChatContentLV_.setOnItemClickListener(playerOnItemClickListener_);
	}
	
	
	protected View privateChatListView_;
	protected ListView privateChatLV_;
	protected PrivateChatListAdapter privateChatListAdapter_;
	protected TextView privateChatListEmptyTV_;

	protected void initializePrivateChatListView()
	{
		privateChatListView_ = findViewById(R.id.privatechatlistview);
			
		privateChatLV_ = (ListView) findViewById(R.id.privatechatlist);
		privateChatListAdapter_ = new PrivateChatListAdapter(this);
		privateChatLV_.setAdapter(privateChatListAdapter_);
		privateChatLV_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1,int position, long arg3) {
				// The field is assigned before the null check, so a null id from the adapter
				// clears the previous partner and stays on this view.
				privateChatWithUid_ = ((PrivateChatListAdapter)parent.getAdapter()).getSelectedUserId(position);
				if(privateChatWithUid_!=null) {
					privateChatListAdapter_.clearUnreadCounter(privateChatWithUid_);
					// The content list is redrawn before view 17 is shown.
					privateChatContentAdapter_.notifyDataSetChanged();
					showView(17);
				}
			}
		});
		
		privateChatListEmptyTV_ = (TextView)findViewById(R.id.private_chat_list_empty);
	}
	
	
	protected void addWhisperChat(String[] chatData)
	{
		ChatDataToClient data = new ChatDataToClient(chatData);
		// The same ChatDataToClient object is passed to both adapters: the list records the
		// conversation and the content view gets the line.
		privateChatListAdapter_.addConversationFrom(data);
		privateChatContentAdapter_.addChat(data);
	}
	
	
	// Friend Stuff
	protected View buddyView_;
	protected Button friendTopBtn_;
	protected Button onlineUserTopBtn_;
	protected Button blackListTopBtn_;
	
	protected void initializeBuddyView()
	{
		buddyView_ = (View)findViewById(R.id.buddy_view);
		
		friendTopBtn_ = (Button) findViewById(R.id.top_button_friends);
		friendTopBtn_.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showView(5);
			}
		});

		onlineUserTopBtn_ = (Button) findViewById(R.id.top_button_random);
		onlineUserTopBtn_.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showView(11);
			}
		});
		
		blackListTopBtn_ = (Button) findViewById(R.id.top_button_blacklist);
		blackListTopBtn_.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showView(24);
			}
		});
	}
	
	
	protected View friendListView_;
	protected ListView friendLV_;
	protected FriendListAdapter friendAdapter_;
	protected TextView friendListEmptyTV_;
	protected TextView friendListTitleTV_;

	protected void initializeFriendListView()
	{
		friendListView_ = (View)findViewById(R.id.friendlistview);

		friendLV_ = (ListView)findViewById(R.id.friendlist);
		friendAdapter_ = new FriendListAdapter(this);
		friendLV_.setAdapter(friendAdapter_);
		// friendOnItemClickListener_ is built by initializeFriendOnItemClickListener, which must
		// run before this method, or the list gets a null listener.
		friendLV_.setOnItemClickListener(friendOnItemClickListener_);
		
		friendListEmptyTV_ = (TextView)findViewById(R.id.friend_list_empty);
		friendListTitleTV_ = (TextView)findViewById(R.id.friendlist_title);
	}
	

	
	protected Dialog friendDialog_;
	protected ImageView friendAvaIV_;
	protected TextView friendDispTV_;
	protected FriendData selectedFriend_;

	protected AdapterView.OnItemClickListener friendOnItemClickListener_;
	
	protected void initializeFriendOnItemClickListener()
	{
		// The dialog and its views must exist before the listener can fill them on a click.
		initializeFriendDialog();
		friendOnItemClickListener_ = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Works with any adapter whose items are FriendData; a null item is ignored.
				selectedFriend_ = (FriendData)((Adapter)(parent.getAdapter())).getItem(position);
				if(selectedFriend_ != null) {
					friendAvaIV_.setImageBitmap(getAvatarImageAsync(selectedFriend_.getField(FriendData.AVATAR)));
					// For example, display "Player" and uid "42" give "Player (Id: 42)".
					friendDispTV_.setText(new StringBuilder().append(selectedFriend_.getField(FriendData.DISPLAY)).append(" (Id: ").append(selectedFriend_.getField(FriendData.UID)).append(")").toString());
					friendDialog_.show();
				}
			}
		};
	}

}
