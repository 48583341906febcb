package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.FriendData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;

import lorriRa.gphone.main.R;

/**
 * Activity base class that builds the friend, account, profile and referrer dialogs. Each
 * initialize method must run before its dialog is shown. Several button handlers open other
 * dialogs, so all of them must be initialized before any is clicked.
 */
public class BaseApp extends Activity implements MobclixAdViewListener {
	protected Manager manager_;
	protected PrivateChatListAdapter privateChatListAdapter_;
	protected String privateChatWithUid_ = null;

	/****** Friend Dialog ******/
	protected FriendData selectedFriend_;
	/**
	 * Every handler below reads selectedFriend_ without a null check, so it must be set before
	 * this dialog is shown.
	 */
	protected Dialog friendDialog_;
	protected ImageView friendAvaIV_;
	protected TextView friendDispTV_;
	protected Button friendPrivateChatBtn_, friendRemoveFriendsBtn_, friendRequestGameBtn_, friendViewProfileBtn_, friendSendMailBtn_, friendCancelBtn_;	
	protected void initializeFriendDialog() {
		friendDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		friendDialog_.setContentView(R.layout.frienddialog);
		friendDialog_.findViewById(R.id.friend_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		
		friendAvaIV_ = (ImageView) friendDialog_.findViewById(R.id.friend_avatar);
		friendDispTV_ = (TextView) friendDialog_.findViewById(R.id.friend_dispname);
		
		friendPrivateChatBtn_ = (Button) friendDialog_.findViewById(R.id.friend_private_chat);
		friendPrivateChatBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Compares the UID strings, so a friend entry carrying the user's own UID is
				// refused here.
				if (selectedFriend_.getField(OnlineUserData.UID).equals(manager_.getMyProfile().getField(OnlineUserData.UID))) {
					toastS("{close}You cannot chat with yourself.");
				} else {
					friendDialog_.dismiss();
					// The target UID is stored before the conversation is added and the view is
					// switched.
					privateChatWithUid_ = selectedFriend_.getField(OnlineUserData.UID);
					OnlineUserData friend = selectedFriend_.toOnlineUserData();
					privateChatListAdapter_.addConversationTo(friend);
					showView(17);
					friendDialog_.dismiss();
				}
			}});
		
		friendRemoveFriendsBtn_ = (Button) friendDialog_.findViewById(R.id.friend_remove_friend);
		friendRemoveFriendsBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The display name is read now, when the confirmation is built.
				final Dialog dlg = StyledConfirmDialog.create("Remove", "Remove " + selectedFriend_.getField(OnlineUserData.DISPLAY) + " from your friends list?", BaseApp.this);
				StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}Yes"), new OnClickListener() {
					public void onClick(View v) {
						showProgressDialog("Removing", "Removing friend...");
						// This runs after the friend dialog has closed, so it depends on
						// selectedFriend_ still being set. Only the cancel button clears it.
						manager_.removeFriend(selectedFriend_.getField(OnlineUserData.UID));
						dlg.dismiss();
					}});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"), null);
				dlg.show();
				// The friend dialog closes as soon as the confirmation is shown. Answering No does
				// not bring it back.
				friendDialog_.dismiss();
			}});
		
		friendRequestGameBtn_ = (Button) friendDialog_.findViewById(R.id.friend_request_game);
		friendRequestGameBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}});
		
		friendViewProfileBtn_ = (Button) friendDialog_.findViewById(R.id.friend_match_history);
		friendViewProfileBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showProgressDialog("Loading", "Loading Profile...");
				manager_.getUserProfile(selectedFriend_.getField(OnlineUserData.UID));
				friendDialog_.dismiss();
			}});
		
		friendSendMailBtn_ = (Button) friendDialog_.findViewById(R.id.friend_send_mail);
		friendSendMailBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				friendDialog_.dismiss();
				createMail(selectedFriend_.getField(OnlineUserData.UID), 
						selectedFriend_.getField(OnlineUserData.DISPLAY), 
						selectedFriend_.getField(OnlineUserData.AVATAR), 
						"", "");
			}});
		
		friendCancelBtn_ = (Button) friendDialog_.findViewById(R.id.friend_cancel);
		friendCancelBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				friendDialog_.dismiss();
				// Only cancel clears the selection. The other buttons leave it set.
				selectedFriend_ = null;
			}});
	}
	
	
	
	
	/****** LoginData ******/
	protected Button createAccountCancelBtn_, createAccountNextBtn_;
	protected EditText createAccountDispNameET_, createAccountPWET_, createAccountPW2ET_, createAccountEmailET_, createAccountReferrerET_;
	protected Dialog createAccountDialog_;
	protected void initializeCreateAccountDialog() {
		createAccountDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		createAccountDialog_.setContentView(R.layout.createaccountdialog);
		createAccountDialog_.findViewById(R.id.createaccountdialog_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		
		createAccountDispNameET_ = (EditText) createAccountDialog_.findViewById(R.id.create_acc_disp);
		createAccountPWET_ = (EditText) createAccountDialog_.findViewById(R.id.create_acc_pw);
		createAccountPW2ET_ = (EditText) createAccountDialog_.findViewById(R.id.create_acc_pw2);
		createAccountEmailET_ = (EditText) createAccountDialog_.findViewById(R.id.create_acc_email);
		createAccountReferrerET_ = (EditText) createAccountDialog_.findViewById(R.id.create_acc_referrer);
		
		createAccountNextBtn_ = (Button) createAccountDialog_.findViewById(R.id.create_acc_next);
		createAccountNextBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The display name is trimmed for the checks and kept in dispName_.
				String disp = createAccountDispNameET_.getText().toString().trim();
				
				// The checks short-circuit: display name, then the password pair, then email. A
				// failing check stops the later ones and nothing is sent.
				if (checkDisplayName(disp) && checkPW(createAccountPWET_.getText().toString(), createAccountPW2ET_.getText().toString()) && checkEmail(createAccountEmailET_.getText().toString(), false)) {
					showProgressDialog("Sign up", "Signing up...");
					// These fields are filled before the server answers. password_ keeps the typed
					// password, while the request carries the value returned by oneTimeEncrypt.
					login_ = getIMEI();
					password_ = createAccountPWET_.getText().toString();
					dispName_ = disp;
					// Positional fields: device IMEI, encrypted password, display name, email, the
					// constant "6", then referrer. The receiver depends on this order.
					manager_.Signup(new String[] {getIMEI(), oneTimeEncrypt(createAccountPWET_.getText().toString()), createAccountDispNameET_.getText().toString(), createAccountEmailET_.getText().toString(),"6",createAccountReferrerET_.getText().toString()});				
				}
			}
		});
		
		createAccountCancelBtn_ = (Button) createAccountDialog_.findViewById(R.id.create_acc_cancel);
		createAccountCancelBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				createAccountDialog_.dismiss();
				// Cancelling goes back to the sign-up options rather than simply closing.
				signupOptionDialog_.show();
			}
		});
	}
	
	
	
	
	
	protected Dialog linkAccountDialog_;
	protected Button linkAccountCancelBtn_, linkAccountNextBtn_, linkAccountFillIMEIBtn_, linkAccountForgotPWBtn_;
	protected EditText linkAccountLoginET_, linkAccountPWET_, linkAccountEmailET_;
	protected void initializeLinkAccountDialog() {
		linkAccountDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		linkAccountDialog_.setContentView(R.layout.linkaccountdialog);
		linkAccountDialog_.findViewById(R.id.linkaccountdialog_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		
		linkAccountLoginET_ = (EditText) linkAccountDialog_.findViewById(R.id.link_acc_login);
		linkAccountPWET_ = (EditText) linkAccountDialog_.findViewById(R.id.link_acc_pw);
		linkAccountEmailET_ = (EditText) linkAccountDialog_.findViewById(R.id.link_acc_email);
		
		linkAccountNextBtn_ = (Button) linkAccountDialog_.findViewById(R.id.link_acc_next);
		linkAccountNextBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Email is checked with the flag true here, unlike sign-up and recovery, which
				// pass false.
				if (checkLogin(linkAccountLoginET_.getText().toString()) && checkPW(linkAccountPWET_.getText().toString(), linkAccountPWET_.getText().toString()) && checkEmail(linkAccountEmailET_.getText().toString(), true)) {
					// login_ is set to the IMEI even though the request carries the login the user
					// typed.
					login_ = getIMEI();
					password_ = linkAccountPWET_.getText().toString();
					showProgressDialog("Link Account", "Retrieving Account...");
					// Positional fields: typed login, encrypted password, email, device IMEI, then
					// the constant "6".
					manager_.linkAccount(new String[] {linkAccountLoginET_.getText().toString(), oneTimeEncrypt(linkAccountPWET_.getText().toString()), linkAccountEmailET_.getText().toString(), getIMEI(),"6"});
				}
			}});
		
		linkAccountCancelBtn_ = (Button) linkAccountDialog_.findViewById(R.id.link_acc_cancel);
		linkAccountCancelBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				linkAccountDialog_.dismiss();
				signupOptionDialog_.show();
			}});
		
		linkAccountFillIMEIBtn_ = (Button) linkAccountDialog_.findViewById(R.id.link_acc_fill_imei);
		linkAccountFillIMEIBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Puts this device's IMEI into the login field and overwrites any text already
				// there.
				linkAccountLoginET_.setText(getIMEI());
			}});
		
		linkAccountForgotPWBtn_ = (Button) linkAccountDialog_.findViewById(R.id.link_acc_forget_password);
		linkAccountForgotPWBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				linkAccountDialog_.dismiss();
				// The recovery dialog's cancel button returns to the sign-up options, not to this
				// dialog.
				forgetAccountDialog_.show();
			}});
	}
	
	
	
	
	protected Dialog forgetAccountDialog_;
	protected Button forgetAccountCancelBtn_, forgetAccountNextBtn_;
	protected EditText forgetAccountEmailET_;
	protected void initializeForgetAccountDialog() {
		forgetAccountDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		forgetAccountDialog_.setContentView(R.layout.forgetaccountdialog);
		forgetAccountDialog_.findViewById(R.id.forgetaccountdialog_id).setBackgroundResource(R.drawable.dialog_bar_blue);
		
		forgetAccountEmailET_ = (EditText) forgetAccountDialog_.findViewById(R.id.forget_acc_email);
		
		forgetAccountNextBtn_ = (Button) forgetAccountDialog_.findViewById(R.id.forget_acc_next);
		forgetAccountNextBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The request is sent only when checkEmail accepts the address. The dialog stays
				// open while it is in progress.
				if (checkEmail(forgetAccountEmailET_.getText().toString(), false)) {
					showProgressDialog("Account Retrieval", "Sending request...");
					manager_.recoverAccount(new String[] {forgetAccountEmailET_.getText().toString()});
				}
			}});
		
		forgetAccountCancelBtn_ = (Button) forgetAccountDialog_.findViewById(R.id.forget_acc_cancel);
		forgetAccountCancelBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				forgetAccountDialog_.dismiss();
				signupOptionDialog_.show();
			}});
	}
	
	
	
	
	
	protected RadioGroup signupOptionRG_;
	protected Button signupOptionCancelBtn_, signupOptionNextBtn_;
	protected Dialog signupOptionDialog_;
	protected void initializeSignupOptionDialog() {
		signupOptionDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		signupOptionDialog_.setContentView(R.layout.signupoptionsdialog);
		signupOptionDialog_.findViewById(R.id.signupoptionsdialog_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		
		signupOptionNextBtn_ = (Button) signupOptionDialog_.findViewById(R.id.signup_next);
		signupOptionNextBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				// With no option checked, getCheckedRadioButtonId returns -1, so no dialog opens
				// but this one still closes.
				switch (signupOptionRG_.getCheckedRadioButtonId()) {
				case R.id.signup_rg_1:
					createAccountDialog_.show();					
					break;
				case R.id.signup_rg_2: 
					linkAccountDialog_.show();
					break;
				case R.id.signup_rg_3:
					forgetAccountDialog_.show();
					break;
				}
				signupOptionDialog_.dismiss();
			}});
		
		signupOptionCancelBtn_ = (Button) signupOptionDialog_.findViewById(R.id.signup_cancel);
		signupOptionCancelBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				signupOptionDialog_.dismiss();
			}});
		
		// The group is looked up after the listeners are attached. That works because it is only
		// read when Next is clicked.
		signupOptionRG_ = (RadioGroup) signupOptionDialog_.findViewById(R.id.signup_rg);
	}
	
	
	
	
	
	
	
	protected void showLogoutDialog() {
		final Dialog dlg = StyledConfirmDialog.create("Sign out", "Leave Cloudroid?", this);
		StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}Yes"), new OnClickListener() {
			public void onClick(View v) {
				// logout runs before the confirmation is dismissed.
				logout();
				dlg.dismiss();
		}});
		StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"), null);
		dlg.show();
	}
	
	
	
	
	
	/********* User Profile Dialog *********/
	protected Dialog userProfileDialog_;
	protected ImageView profileDlgAvatarIV_;
	protected TextView profileDlgNameTV_, profileDlgPowerTV_, profileDlgPopTV_, profileDlgCoinTV_, profileDlgLastLoginTV_, profileDlgCreateTimeTV_;
	protected ListView profileDlgStatsLV_;
	protected GameStatsAdapter profileDlgStatsAdapter_;
	protected Button profileDlgOKBtn_;
	
	protected void initializeUserProfileDialog() {
		userProfileDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		userProfileDialog_.setContentView(R.layout.userprofiledialog);
		userProfileDialog_.findViewById(R.id.profile_dialog_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		
		profileDlgAvatarIV_ = (ImageView) userProfileDialog_.findViewById(R.id.profile_dialog_top_avatar);
		
		profileDlgNameTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_name);
		profileDlgPowerTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_power);
		profileDlgPopTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_pop);
		profileDlgCoinTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_coin);
		profileDlgLastLoginTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_last_login);
		profileDlgCreateTimeTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_create_time);
		
		profileDlgStatsLV_ = (ListView) userProfileDialog_.findViewById(R.id.profile_dialog_bottom_stats);
		profileDlgStatsAdapter_ = new GameStatsAdapter(this);
		profileDlgStatsLV_.setAdapter(profileDlgStatsAdapter_);
		
		profileDlgOKBtn_ = (Button) userProfileDialog_.findViewById(R.id.profile_ok_button);
		profileDlgOKBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clears the stats list so the next profile opened does not show this one's rows.
				profileDlgStatsAdapter_.clear();
				userProfileDialog_.dismiss();
		}});	
	}
	
	protected Dialog changeReferrerDialog_;
	protected Button changeReferrerCancelBtn_,changeReferrerSubmitBtn_;
	protected EditText changeReferrerET_;
	
	protected void initializeChangeReferrerDialog()
	{
		changeReferrerDialog_=new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changeReferrerDialog_.setContentView(R.layout.change_referrer_dialog);
		changeReferrerDialog_.findViewById(R.id.change_referrer_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		changeReferrerET_=(EditText) changeReferrerDialog_.findViewById(R.id.change_referrer_new);
		
		changeReferrerSubmitBtn_=(Button) changeReferrerDialog_.findViewById(R.id.change_referrer_submit);
		changeReferrerSubmitBtn_.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				// Only surrounding whitespace is removed. An empty entry is still sent.
				String id=changeReferrerET_.getText().toString().trim();
				
				// The referrer dialog stays open under the progress dialog. Nothing here dismisses
				// it after submitting.
				showProgressDialog(" ","Changing Referrer..." );
				
				manager_.setReferrer(id);
				
			}
		});
		
		changeReferrerCancelBtn_=(Button) changeReferrerDialog_.findViewById(R.id.change_referrer_cancel);
		changeReferrerCancelBtn_.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				changeReferrerDialog_.dismiss();
			}
		});
		
	}
	
	
	/**
	 * These fields hold the credentials from the last sign-up or link attempt. They are set when
	 * the request is sent, not when it succeeds.
	 */
	protected String login_, password_, dispName_;
}
