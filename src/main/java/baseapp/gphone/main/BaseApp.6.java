package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.MyProfileData;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import lorriRa.gphone.main.R;

/**
 * Base activity that holds the shared views and dialogs. The initialize methods look views up with
 * findViewById, so they must run after setContentView has loaded a layout with these ids, or the
 * listener calls hit null.
 */
public class BaseApp extends Activity implements MobclixAdViewListener{

	protected Manager manager_;
	
	protected String dispName_;
	protected String password_, login_;
	
	/***
	 * Views
	 */
	protected View mainView_,tabView_;
	protected Button tabLobbyBtn_;
	protected Button tabChatBtn_;
	protected Button tabFriendsBtn_;
	protected Button tabProfileBtn_;
	protected Button tabMoreBtn_;
	
	protected MobclixMMABannerXLAdView mobclixAdView_;

	
	/***
	 * Ad View
	 */
	protected View adView_;
	
	
	/***
	 * Sign In view
	 */
	protected View loginView_;
	protected ImageView loginUserAvaIV_;
	protected TextView loginUserNameTV_;
	protected View loginButtonView_;
	protected Button loginBlogBtn_;
	protected Button loginNewsBtn_;
	protected Button loginContactBtn_;
	
	
	/***
	 * Lobby Bar, Change Avatar, Name, Email and Signup Dialogs
	 */
	protected ImageView barAvatarIV_;
	protected TextView barDispNameTV_;
	protected Button barExitBtn_;
	protected Button barHelpBtn_;
	protected Button barMailBtn_;
	protected Button barChatBtn_;
	protected Button barRoomBtn_;
	
	protected Dialog signupOptionDialog_;
	
	protected Dialog changeNameDialog_;
	protected Button changeNameSubmitBtn_;
	protected Button changeNameCancelBtn_;
	protected EditText changeNameET_;
	
	protected Dialog changeEmailDialog_;
	protected Button changeEmailSubmitBtn_;
	protected Button changeEmailCancelBtn_;
	protected TextView changeEmailOldTV_;
	protected EditText changeEmailET_;
	
	protected String avatarId_;
	protected Dialog changeAvaDialog_;
	protected Button changeAvaSubmitBtn_;
	protected Button changeAvaCancelBtn_;
	protected RadioGroup changeAvaRG_;
	protected Gallery changeSysAvaGl_;
	
	/***
	 * Game Room Views and adapters
	 */
	protected View gameRoomListView_;
	
	protected GameRoomListAdapter roomListAdapter_;
	protected ListView gameRoomLV_;
	protected Button roomEmptyCreateRoomBtn_;
	
	protected View gameMainView_;
	protected Button newGameTopBtn_;
	protected Button gameLobbyTopBtn_;
	protected Button leaderboardTopBtn_;
	
	
	/***
	 * Mails
	 */
	protected MailAdapter mailAdapter_;
	
	/**
	 * Builds the name dialog with a fullscreen translucent theme. Submit sends the trimmed text
	 * only if checkDisplayName accepts it, and otherwise the dialog stays open.
	 */
	protected void initializeChangeNameDialog() {
		changeNameDialog_ = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changeNameDialog_.setContentView(R.layout.changenamedialog);
		changeNameDialog_.findViewById(R.id.change_name_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		changeNameET_ = (EditText)changeNameDialog_.findViewById(R.id.change_name_new);
		changeNameSubmitBtn_ = (Button)changeNameDialog_.findViewById(R.id.change_name_submit);
		changeNameSubmitBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String name = changeNameET_.getText().toString().trim();
				if(checkDisplayName(name)) {
					showProgressDialog("Change Name","Changing Name...");
					manager_.changeName(name);
					changeNameDialog_.dismiss();
					// The new name is kept locally as soon as the request is sent, without waiting
					// for the server's reply. The dialog closes at the same time, so a failed
					// change leaves dispName_ holding the new value.
					dispName_ = name;
				}
			}});
		changeNameCancelBtn_ = (Button)changeNameDialog_.findViewById(R.id.change_name_cancel);
		changeNameCancelBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				changeNameDialog_.dismiss();
			}});
	}
	
	/**
	 * The old-email TextView is only looked up here. The submit path validates with
	 * optional=false, so an empty email is rejected.
	 */
	protected void initializeChangeEmailDialog() {
		changeEmailDialog_ = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changeEmailDialog_.setContentView(R.layout.change_email_dialog);
		changeEmailDialog_.findViewById(R.id.change_email_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		changeEmailOldTV_ = (TextView)changeEmailDialog_.findViewById(R.id.change_email_old);
		changeEmailET_ = (EditText)changeEmailDialog_.findViewById(R.id.change_email_new);
		changeEmailSubmitBtn_ = (Button)changeEmailDialog_.findViewById(R.id.change_email_submit);
		changeEmailSubmitBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String email = changeEmailET_.getText().toString().trim();
				if(checkEmail(email,false)) {
					showProgressDialog(" ","Changing Email...");
					manager_.changeEmail(email);
					// The cached profile email is overwritten right after the request is sent, so
					// later reads see the new address even before or without server confirmation.
					manager_.getMyProfile().setField(MyProfileData.EMAIL,email);
					changeEmailDialog_.dismiss();
				}
			}});
		changeEmailCancelBtn_ = (Button)changeEmailDialog_.findViewById(R.id.change_email_cancel);
		changeEmailCancelBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				changeEmailDialog_.dismiss();
			}});
	}

	/**
	 * Serves the built-in avatar choices: positions 0 to 100, and each position's decimal string
	 * is its avatar id.
	 */
	protected class AvaGalleryAdapter extends BaseAdapter {
		
	    public AvaGalleryAdapter(BaseApp c) {
	        mContext = c;
	    }

	    public int getCount() {
	        // 101 items means ids "0" to "100". The submit handler sends the selected position as
	        // the id, so this count bounds the ids a user can pick.
	        return 101;
	    }

	    public Object getItem(int position) {
	        return getAvatarImageAsync(String.valueOf(position));
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView imageView;
	        if (convertView == null) {
	            imageView = new ImageView(mContext);
	            // The bitmap is set only when a new ImageView is built. A reused convertView is
	            // returned with whatever image it already holds.
	            imageView.setImageBitmap((Bitmap)this.getItem(position));
	            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            // Each cell is 110 by 60 pixels, and the image is scaled to fit inside that box.
	            imageView.setLayoutParams(new Gallery.LayoutParams(110, 60));
	        } else {
	            imageView = (ImageView)convertView;
	        }
	        return imageView;
	    }
	    
	    protected Context mContext;
	}

	protected void initializeChangeAvaDialog() {
		changeAvaDialog_ = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changeAvaDialog_.setContentView(R.layout.changeavatardialog);
		changeAvaDialog_.findViewById(R.id.change_ava_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		changeAvaRG_ = (RadioGroup)changeAvaDialog_.findViewById(R.id.change_ava_radio);

		changeSysAvaGl_ = (Gallery)changeAvaDialog_.findViewById(R.id.change_ava_gallery);
		avaAdapter_ = new AvaGalleryAdapter(this);
		changeSysAvaGl_.setAdapter(avaAdapter_);
		changeAvaSubmitBtn_ = (Button)changeAvaDialog_.findViewById(R.id.change_ava_submit);
		changeAvaSubmitBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With the own-avatar radio checked, no update is sent here and another view is
				// opened instead. Both branches close the dialog.
				if(changeAvaRG_.getCheckedRadioButtonId() == R.id.radio_own_avatar)
					showView(23);
				else {
					// The id is the gallery position as a string, matching the key
					// AvaGalleryAdapter.getItem uses. For example, position 7 becomes "7".
					String ava = String.valueOf(changeSysAvaGl_.getSelectedItemPosition());
					manager_.updateUserAvatar(ava);
					avatarId_ = ava;
					showProgressDialog("Change Avatar", "Changing Avatar...");
				}
				changeAvaDialog_.dismiss();
			}});
		changeAvaCancelBtn_ = (Button)changeAvaDialog_.findViewById(R.id.change_ava_cancel);
		changeAvaCancelBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				changeAvaDialog_.dismiss();
			}});
	}
	
	/**
	 * Assigned in initializeChangeAvaDialog and null until that runs.
	 */
	protected AvaGalleryAdapter avaAdapter_;
	protected void initializeLoginView(){
		loginView_ = findViewById(R.id.loginview);
		loginButtonView_ = findViewById(R.id.login_button_view);
		loginUserAvaIV_ = (ImageView)findViewById(R.id.login_user_ava);
		loginUserNameTV_ = (TextView)findViewById(R.id.login_user_name);
		loginButtonView_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Until the server check passes, a click only requests server info and asks the
				// user to wait. The user must tap again to sign in.
				if(!manager_.canConnectToServer()){
					manager_.getServerInfo();
					toastS("{clock}Verifying game version, please wait...");
				} else {
					// login_ must be non-null here. An empty login means no stored account, so the
					// signup options are offered instead of signing in.
					if(login_.equals("")) {
						signupOptionDialog_.show();
					} else {
						showProgressDialog("Sign in", "Signing in...");
						// The password goes through oneTimeEncrypt before it is passed to Login.
						manager_.Login(login_, oneTimeEncrypt(password_));
					}
				}
			}});
		loginBlogBtn_ = (Button)findViewById(R.id.login_blog_btn);
		loginBlogBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent viewIntent =
				new Intent("android.intent.action.VIEW",
				Uri.parse("http://www.acme.example"));
				startActivity(viewIntent);
			}});
		
		loginNewsBtn_ = (Button)findViewById(R.id.login_news_btn);
		loginNewsBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent viewIntent =
				new Intent("android.intent.action.VIEW",
				Uri.parse("http://news.acme.example/"));
				startActivity(viewIntent);
			}});
		
		loginContactBtn_ = (Button)findViewById(R.id.login_contact_btn);
		loginContactBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@acme.example"});
				// The device IMEI is added to the message body so support can identify the device.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						"Dear Acme Tech Support,\n\nSent from jewels\n(IMEI: " + getIMEI() +")");
				startActivity(Intent.createChooser(emailIntent, "Contact Acme Support"));
			}});
	}
	
	/**
	 * Accepts 4 to 25 chars inclusive, counted as Java chars. For example, "abc" fails and "abcd"
	 * passes. A null name throws.
	 */
	protected boolean checkLogin(String loginName){
		if (loginName.equals("")) {
			toastS("{close}Please type your Login Name.");
			return false;
		} else if(loginName.length() < 4){
			toastS("{close}Login Name must contain at least 4 chars.");
			return false;
		} else if(loginName.length() > 25){
			toastS("{close}Login Name must contain at most 25 chars.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * The checks run in order: empty, then mismatch, then length. There is no minimum length.
	 * ("abc", "abc") passes, and ("abc", "abd") fails as a mismatch.
	 */
	protected boolean checkPW(String pw,String pw2){
		if (pw.equals("")) {
			toastS("{close}Please type your password.");
			return false;
		} else if(pw.equals(pw2)) {
			if(pw.length() > 20){
				toastS("{close}Password cannot be longer than 20 chars.");
				return false;
			}
		} else {
			toastS("{close}Passwords do not match.");
			return false;
		}
		
		
		return true;
	}
	
	/**
	 * Callers trim first, so leading and trailing spaces never reach here. The rules are: 1 to 10
	 * chars, no reserved word in any letter case, and only ASCII letters, digits and space.
	 */
	protected boolean checkDisplayName(String disp){
		
		if (disp.equals("")) {
			toastS("{close}Please type your Display Name.");
			return false;
		} else if(disp.length() > 10){
			toastS("{close}Display Name must contain at most 10 chars.");
			return false;
		} else if(disp.toLowerCase().contains("develop")){
			toastS("{close}Display Name cannot contain 'develop'");
			return false;
		} else if(disp.toLowerCase().contains("acme")){
			toastS("{close}Display Name cannot contain 'acme'");
			return false;
		} else if(disp.toLowerCase().contains("admin")){
			toastS("{close}Display Name cannot contain 'admin'");
			return false;
		} else if(disp.toLowerCase().contains("sys")){
			toastS("{close}Display Name cannot contain 'sys'");
			return false;
		} else{
			
			// Anything outside a-z, A-Z, 0-9 and space fails, including accented letters and
			// punctuation. "Bob 2" passes and "Bob_2" fails.
			for(int i = 0; i < disp.length(); i++){
				if((disp.charAt(i) < 'a' || disp.charAt(i) > 'z') &&
						(disp.charAt(i) < 'A' || disp.charAt(i) > 'Z') &&
						disp.charAt(i)!=' ' &&
						(disp.charAt(i) < '0' || disp.charAt(i) > '9')) {
					toastS("{close}Only English chars, Numbers and Space are allowed in Display Name.");
					return false;
				}
				
			}
			
		}
		
		
		return true;
	}
	
	/**
	 * When optional is true, an empty email is accepted. Otherwise the email needs an '@' and a
	 * '.' anywhere in it, and at most 50 chars. "a@b" fails, while "a.b@c" passes.
	 */
	protected boolean checkEmail(String email,boolean optional) {
		if (email.equals("")) {
			if(!optional) {
				toastS("{close}Please type in your email.");
				return false;
			}
		} else if(!email.contains("@")) {
			toastS("{close}Invaild Email.");
			return false;
		} else if(!email.contains(".")) {
			toastS("{close}Invaild Email.");
			return false;
		} else if(email.length()>50) {
			toastS("{close}Invaild Email.");
			return false;
		}
			
		return true;
	}
	
	
	
	protected void initializeMainView(){
		mainView_ = findViewById(R.id.mainview);
		
		tabView_ = findViewById(R.id.tab_bar);
		tabLobbyBtn_ = (Button)findViewById(R.id.tab_lobby);
		tabLobbyBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showView(12);
			}});
		tabChatBtn_ = (Button)findViewById(R.id.tab_chat);
		tabChatBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showView(16);
			}});
		tabFriendsBtn_ = (Button)findViewById(R.id.tab_friends);
		tabFriendsBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showView(5);
			}});

		tabProfileBtn_ = (Button)findViewById(R.id.tab_profile);
		tabProfileBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showView(8);
			}});
		tabMoreBtn_ = (Button)findViewById(R.id.tab_more);
		tabMoreBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showView(11);	
			}});
	}
	
	@Override
	public void onSuccessfulLoad(MobclixAdView view) {
		view.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onFailedLoad(MobclixAdView view, int errorCode) {	
		// GONE rather than INVISIBLE, so a failed ad takes no layout space. A later successful
		// load makes it visible again.
		view.setVisibility(View.GONE);	
	}
	
	@Override
	public void onAdClick(MobclixAdView adView) {
		
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView adView, String string) {
		
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView adView,
			int openAllocationCode) {
		return false;
	}

	@Override
	public String keywords() {
		// keywords and query return the same list. Change both together.
		return "game,online,friend,social,chat,mail,fun,girl,boy,chess,tetris,checkers,jewels,blocks";
	}

	@Override
	public String query() {
		return "game,online,friend,social,chat,mail,fun,girl,boy,chess,tetris,checkers,jewels,blocks";
	}
	
	
	protected void initializeAds(){
		adView_ = findViewById(R.id.adview);
		mobclixAdView_ = (MobclixMMABannerXLAdView)findViewById(R.id.mobclix_adview);
	}
	
	
	protected void initializeBar(){
		barAvatarIV_ = (ImageView)findViewById(R.id.bar_avatar);
		barDispNameTV_ = (TextView)findViewById(R.id.bar_dispname);
		barExitBtn_ = (Button)findViewById(R.id.bar_exit);
		barExitBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				BaseApp.this.onExit();
			}});
		
		barHelpBtn_ = (Button)findViewById(R.id.bar_help);
		barHelpBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showView(10);
			}});
		
		barMailBtn_ = (Button)findViewById(R.id.bar_mail);
		barMailBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Mails are fetched only while no mail adapter exists. After that, the existing
				// list is shown without reloading.
				if(mailAdapter_ == null) {
					showProgressDialog("Downloading", "Downloading Mails...");
					manager_.getMails();
				}
				showView(19);
			}});
		
		barChatBtn_ = (Button)findViewById(R.id.bar_chat);
		barChatBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showView(18);
			}});
		
		barRoomBtn_ = (Button)findViewById(R.id.bar_room);
		barRoomBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Without a current room, the user gets an error dialog and the room view is not
				// opened.
				if(manager_.getRoom() == null){
					final Dialog dlg = StyledAlertDialog.create("Error",
							"You are not in a Game Room. Go to Game Lobby and create or join one.",
							BaseApp.this);
					StyledAlertDialog.okButton(dlg, getSysImageString("{check}OK"), null);
					dlg.show();
				} else{
				
					showView(3);
				}
			}});

	}
	
	protected void initializeGameMainView(){
		gameMainView_ = findViewById(R.id.game_lobby_leaderboard_view);
		newGameTopBtn_ = (Button)findViewById(R.id.top_button_new_game);
		newGameTopBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				createGameRoom();
			}});
		gameLobbyTopBtn_ = (Button)findViewById(R.id.top_button_lobby);
		gameLobbyTopBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showView(12);
			}});
		leaderboardTopBtn_ = (Button)findViewById(R.id.top_button_leaderboard);
		leaderboardTopBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showView(15);
			}});
	}
	
	protected void initializeGameRoomListView(){
		gameRoomListView_ = findViewById(R.id.gameroomlistview);
		roomListAdapter_ = new GameRoomListAdapter(this);
		gameRoomLV_ = (ListView)findViewById(R.id.groomlist);
        gameRoomLV_.setAdapter(roomListAdapter_);
        gameRoomLV_.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Tapping the room the user is already in just opens it. Tapping another room asks
				// for confirmation before joining, and joining is done directly when the user has
				// no room.
				if(manager_.getRoom() != null){
					if(manager_.getRoom().getId().equals(roomListAdapter_.getRoom(position).getId())){
						showView(3);
					} else{
						final Dialog dlg = StyledConfirmDialog.create("Exit Room",
								"Exit your current room and create a new one?",
								BaseApp.this);
						StyledConfirmDialog.yesButton(dlg,
								getSysImageString("{check}Yes"),
								new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										// Joins before closing the dialog. position is final so
										// the inner listener can use it.
										joinGameRoom(position);
										dlg.dismiss();
									}});
						StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"), null);
						dlg.show();
					}
				} else {
					joinGameRoom(position);
				}
			}});
        
        
        roomEmptyCreateRoomBtn_ = (Button)findViewById(R.id.groomemptycreate);
        roomEmptyCreateRoomBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				createGameRoom();
			}});
	}

}
