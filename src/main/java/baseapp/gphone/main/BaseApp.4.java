package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import baseapp.gphone.config.UserPower;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.MyProfileValueData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;

import lorriRa.gphone.main.R;

/**
 * Base activity whose protected fields and builders let subclasses reuse the player and blacklist
 * dialogs.
 */
public class BaseApp extends Activity implements MobclixAdViewListener {
	protected Manager manager_;

 	// Private Chat
	protected String      privateChatWithUid_=null;
	protected PrivateChatListAdapter privateChatListAdapter_;
	
	// Black List Player
	protected Dialog        blackListPlayerDialog_;
	protected ImageView      blackListPlayerAvaIV_;
	protected TextView      blackListPlayerDispTV_;
	protected Button     blackListPlayerRemoveBtn_;
	protected Button    blackListPlayerProfileBtn_;
	protected Button     blackListPlayerCancelBtn_;
	protected OnlineUserData   selectedBlackListPlayer_;
	
	// Player Dialog
	protected Dialog        playerDialog_;
	protected ImageView      playerAvaIV_;
	protected TextView      playerDispTV_;
	protected Button     playerAddFriendsBtn_;
	protected Button    playerPrivateChatBtn_;
	protected Button      playerRequestGameBtn_;
	protected Button        playerBlackListBtn_;
	protected Button             playerPopBtn_;
	protected Button           playerCoinBtn_;
	protected Button      playerMute24HrBtn_;
	protected Button    playerMutePermBtn_;
	protected Button     playerMute30MinBtn_;
	protected Button     playerSuspend30MinBtn_;
	protected Button       playerSuspend24HrBtn_;
	protected Button       playerSuspendPermBtn_;
	protected Button      playerSendMailBtn_;
	protected Button     playerViewProfileBtn_;
	protected Button           playerCancelBtn_;
	protected OnlineUserData   selectedPlayer_;

	/**
	 * Builds the blacklist dialog and wires its three buttons; they all read
	 * selectedBlackListPlayer_ at click time.
	 */
	protected void initializeBlackListDialog() {
		// The theme is translucent full-screen with no title, so the layout's own background
		// supplies the visible panel.
		blackListPlayerDialog_ = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		blackListPlayerDialog_.setContentView(R.layout.black_list_player_dialog);
		blackListPlayerDialog_.findViewById(R.id.black_list_player_bg).setBackgroundResource(R.drawable.dialog_bar_blue);

		blackListPlayerAvaIV_=(ImageView)blackListPlayerDialog_.findViewById(R.id.black_list_player_avatar);
		blackListPlayerDispTV_=(TextView)blackListPlayerDialog_.findViewById(R.id.black_list_player_dispname);
		blackListPlayerRemoveBtn_=(Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_unignore);
		blackListPlayerRemoveBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectedBlackListPlayer_ must be set before this dialog is shown. If it is null,
				// tapping Remove or Profile throws NullPointerException.
				manager_.removeBlackList(selectedBlackListPlayer_.getField(OnlineUserData.UID));
				showProgressDialog("Remove","Removing player from Blacklist...");
				blackListPlayerDialog_.dismiss();				
			}			
		});		
		blackListPlayerProfileBtn_=(Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_profile);
		blackListPlayerProfileBtn_.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showProgressDialog("Loading", "Loading Profile...");
				manager_.getUserProfile(selectedBlackListPlayer_.getField(OnlineUserData.UID));
				
				blackListPlayerDialog_.dismiss();
			}
		});
		blackListPlayerCancelBtn_=(Button)blackListPlayerDialog_.findViewById(R.id.black_list_cancel);
		blackListPlayerCancelBtn_.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Only Cancel clears the selection; Remove and Profile leave it set after
				// dismissing.
				selectedBlackListPlayer_=null;
				blackListPlayerDialog_.dismiss();
			}
		});
	}
	
	/**
	 * Builds the player dialog and wires every button. The handlers act on whatever
	 * selectedPlayer_ holds at click time, so it must be set before playerDialog_ is shown.
	 */
	protected void initializePlayerDialog() {
		playerDialog_= new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);				
		playerDialog_.setContentView(R.layout.playerdialog);
		playerDialog_.findViewById(R.id.player_bg).setBackgroundResource(R.drawable.dialog_bar_blue);

		playerAvaIV_=(ImageView)playerDialog_.findViewById(R.id.player_avatar);
		playerDispTV_=(TextView)playerDialog_.findViewById(R.id.player_dispname);
		playerPrivateChatBtn_=(Button)playerDialog_.findViewById(R.id.player_private_chat);
		playerPrivateChatBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
 				// Comparing UID strings blocks acting on one's own entry; add-friend and blacklist
 				// use the same check.
 				if(selectedPlayer_.getField(OnlineUserData.UID).equals(manager_.getMyProfile().getField(OnlineUserData.UID))){
 					toastS("{close}You cannot chat with yourself.");
 				}else{
 					// The chat target is recorded and the conversation added before switching to
 					// view 17.
 					privateChatWithUid_ = selectedPlayer_.getField(OnlineUserData.UID);
 					privateChatListAdapter_.addConversationTo(selectedPlayer_);					
 					// 17 is the private conversation view
 					showView(17);
 					playerDialog_.dismiss();
 				}
			}
		});
		
		playerAddFriendsBtn_=(Button)playerDialog_.findViewById(R.id.player_add_friend);
		playerAddFriendsBtn_.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
 				if(selectedPlayer_.getField(OnlineUserData.UID).equals(manager_.getMyProfile().getField(OnlineUserData.UID))){
 					toastS("{close}You cannot add yourself as friend.");
 				}else{
					showProgressDialog("Adding", "Adding Friend...");
					manager_.addFriend(selectedPlayer_.getField(OnlineUserData.UID));
					playerDialog_.dismiss();
 				}
			}
			
		});
		
		playerRequestGameBtn_=(Button)playerDialog_.findViewById(R.id.player_request_game);
		playerRequestGameBtn_.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
			
		});
		
		playerBlackListBtn_=(Button)playerDialog_.findViewById(R.id.player_blacklist);
		playerBlackListBtn_.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
	 			if(selectedPlayer_.getField(OnlineUserData.UID).equals(manager_.getMyProfile().getField(OnlineUserData.UID))){
	 				toastS("{close}You cannot add yourself to blacklist.");
	 			}else{
	 				// The prompt opens and the player dialog closes at once; no blacklist request
	 				// is sent unless Yes is tapped.
	 				final Dialog dlg = StyledConfirmDialog.create("Add Blacklist","Completely ignore " +selectedPlayer_.getField(OnlineUserData.DISPLAY) + "?",BaseApp.this);
					StyledConfirmDialog.yesButton(dlg,getSysImageString("{check}Yes"),new View.OnClickListener() {
						public void onClick(View v) {
							// selectedPlayer_ is read only when Yes is tapped, after the player
							// dialog has already been dismissed.
							manager_.addBlackList(selectedPlayer_.getField(OnlineUserData.UID));
							showProgressDialog("Add to Blacklist", "Adding to Blacklist...");
							dlg.dismiss();
						}
					});
					StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"),null);
					dlg.show();
					playerDialog_.dismiss();
	 			}
			}
		});
		
		playerPopBtn_=(Button)playerDialog_.findViewById(R.id.player_pop);
		playerPopBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create("Reward Pop","Reward 50 Pop points to "+selectedPlayer_.getField(OnlineUserData.DISPLAY)+ " ?",BaseApp.this);									
				StyledConfirmDialog.yesButton(dlg,getSysImageString("{check}Yes"),new View.OnClickListener() {
					public void onClick(View v) {
						// The Yes handler reads selectedPlayer_ when Yes is tapped, not when this
						// prompt opened. The selection must therefore stay set until the choice is
						// made, and only the player dialog's Cancel button clears it. The reason
						// text has the form "Rewards from <my display name> the <power name>".
						// parseInt fails here too if the power field is not numeric.
						manager_.changePop(selectedPlayer_.getField(OnlineUserData.UID),50,
								"Rewards from " + manager_.getMyProfile().getField(MyProfileData.DISPLAY) + " the " +
								UserPower.powerName(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER))));
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"),null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});
		
		playerCoinBtn_=(Button)playerDialog_.findViewById(R.id.player_coin);
		playerCoinBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create("Reward Pop","Reward 100 Coins to "+selectedPlayer_.getField(OnlineUserData.DISPLAY)+ " ?",BaseApp.this);
				StyledConfirmDialog.yesButton(dlg,getSysImageString("{check}Yes"),new View.OnClickListener() {
					public void onClick(View v) {
						// This follows the same pattern as the Pop reward, with a fixed amount of
						// 100 and the same reason text.
						manager_.changeCash(selectedPlayer_.getField(OnlineUserData.UID),100,
								"Rewards from " + manager_.getMyProfile().getField(MyProfileData.DISPLAY) + " the " +
								UserPower.powerName(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER))));
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"),null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});
		
		playerMute24HrBtn_=(Button)playerDialog_.findViewById(R.id.player_mute_24);
		playerMute24HrBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create("Mute","Mute "+selectedPlayer_.getField(OnlineUserData.DISPLAY)+" for 24hrs?",BaseApp.this);
				StyledConfirmDialog.yesButton(dlg,getSysImageString("{check}Yes"),new View.OnClickListener() {
					public void onClick(View v) {
						// The second element is the duration in minutes as text: 24 hours × 60 =
						// 1440.
						manager_.mute(new String[] {selectedPlayer_.getField(OnlineUserData.UID),"1440"});
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"),null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});
		
		playerMutePermBtn_=(Button)playerDialog_.findViewById(R.id.player_mute_perm);
		playerMutePermBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create("Mute","Mute "+selectedPlayer_.getField(OnlineUserData.DISPLAY)+" PERMANENTLY?",BaseApp.this);
				StyledConfirmDialog.yesButton(dlg,getSysImageString("{check}Yes"),new View.OnClickListener() {
					public void onClick(View v) {
						// The text "permanent" takes the place of a minute count.
						manager_.mute(new String[] {selectedPlayer_.getField(OnlineUserData.UID),"permanent"});
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"),null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});
		
		playerMute30MinBtn_=(Button)playerDialog_.findViewById(R.id.player_mute);
		playerMute30MinBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create("Mute","Mute "+selectedPlayer_.getField(OnlineUserData.DISPLAY)+" for 30 mins?",BaseApp.this);
				StyledConfirmDialog.yesButton(dlg,getSysImageString("{check}Yes"),new View.OnClickListener() {
					public void onClick(View v) {
						// The duration is 30 minutes, matching the prompt text.
						manager_.mute(new String[] {selectedPlayer_.getField(OnlineUserData.UID),"30"});
						dlg.dismiss();
					}
			
				});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"),null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});
		
		playerSuspend30MinBtn_=(Button)playerDialog_.findViewById(R.id.player_suspend);
		playerSuspend30MinBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create("Suspend","Suspend "+selectedPlayer_.getField(OnlineUserData.DISPLAY)+" for 60 mins?",BaseApp.this);
				StyledConfirmDialog.yesButton(dlg,getSysImageString("{check}Yes"),new View.OnClickListener() {
					public void onClick(View v) {
						// The minute count sent is the same figure the prompt shows.
						manager_.suspend(new String[] {selectedPlayer_.getField(OnlineUserData.UID),"60"});
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"),null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});
		
		playerSuspend24HrBtn_=(Button)playerDialog_.findViewById(R.id.player_suspend_24);
		playerSuspend24HrBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create("Suspend","Suspend "+selectedPlayer_.getField(OnlineUserData.DISPLAY)+" for 24hrs?",BaseApp.this);
				StyledConfirmDialog.yesButton(dlg,getSysImageString("{check}Yes"),new View.OnClickListener() {
					public void onClick(View v) {
						// 1440 minutes is 24 hours, the same value as the 24-hour mute.
						manager_.suspend(new String[] {selectedPlayer_.getField(OnlineUserData.UID),"1440"});
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"),null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});
		
		playerSuspendPermBtn_=(Button)playerDialog_.findViewById(R.id.player_suspend_perm);
		playerSuspendPermBtn_.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create("Suspend","Suspend "+selectedPlayer_.getField(OnlineUserData.DISPLAY)+" PERMANENTLY?",BaseApp.this);
				StyledConfirmDialog.yesButton(dlg,getSysImageString("{check}Yes"),new View.OnClickListener() {
					public void onClick(View v) {
						manager_.suspend(new String[] {selectedPlayer_.getField(OnlineUserData.UID),"permanent"});
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"),null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});
		
		playerViewProfileBtn_=(Button)playerDialog_.findViewById(R.id.player_profile);
		playerViewProfileBtn_.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				showProgressDialog("Loading", "Loading Profile...");
				manager_.getUserProfile(selectedPlayer_.getField(OnlineUserData.UID));
				playerDialog_.dismiss();
			}
		});
		
		playerSendMailBtn_=(Button)playerDialog_.findViewById(R.id.player_send_mail);
		playerSendMailBtn_.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The player dialog closes before the mail form opens. selectedPlayer_ is not
				// cleared, so its fields are still readable for the call.
				playerDialog_.dismiss();
				createMail(selectedPlayer_.getField(OnlineUserData.UID),
				           selectedPlayer_.getField(OnlineUserData.DISPLAY),
				           selectedPlayer_.getField(OnlineUserData.AVATAR),
				           "", "");
			}
			
		});
		
		playerCancelBtn_=(Button)playerDialog_.findViewById(R.id.player_cancel);
		playerCancelBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel is the only handler in this dialog that clears selectedPlayer_; every
				// other action leaves it set.
				playerDialog_.dismiss();
				selectedPlayer_=null;
			}
		});
	}
	
	// Shows the moderation buttons allowed by the current user's power level
	private void updatePlayerDialog() {
		// Tiers are tested from the highest threshold down, so a power of 20 or more, which also
		// passes the 15 and 10 checks, gets the widest set of buttons. Reordering the checks would
		// give it a narrower tier. Every branch sets all eight buttons, so nothing is left over
		// from an earlier call. Permanent mute and suspend stay hidden at every tier.
		// Integer.parseInt throws NumberFormatException if the power field is not a whole number.
		if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)),
										20)) {

			playerPopBtn_.setVisibility(View.VISIBLE);
			playerCoinBtn_.setVisibility(View.VISIBLE);
			playerSuspend30MinBtn_.setVisibility(View.VISIBLE);
			playerSuspend24HrBtn_.setVisibility(View.VISIBLE);
			playerSuspendPermBtn_.setVisibility(View.GONE);
			playerMute30MinBtn_.setVisibility(View.VISIBLE);
			playerMute24HrBtn_.setVisibility(View.VISIBLE);
			playerMutePermBtn_.setVisibility(View.GONE);
		} else if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)),
													15)) {
		
			playerPopBtn_.setVisibility(View.GONE);
			playerCoinBtn_.setVisibility(View.GONE);
			playerSuspend30MinBtn_.setVisibility(View.VISIBLE);
			playerSuspend24HrBtn_.setVisibility(View.GONE);
			playerSuspendPermBtn_.setVisibility(View.GONE);
			playerMute30MinBtn_.setVisibility(View.VISIBLE);
			playerMute24HrBtn_.setVisibility(View.VISIBLE);
			playerMutePermBtn_.setVisibility(View.GONE);
		} else if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)),
													10)) {
		
			playerPopBtn_.setVisibility(View.GONE);
			playerCoinBtn_.setVisibility(View.GONE);
			playerSuspend30MinBtn_.setVisibility(View.GONE);
			playerSuspend24HrBtn_.setVisibility(View.GONE);
			playerSuspendPermBtn_.setVisibility(View.GONE);
			playerMute30MinBtn_.setVisibility(View.VISIBLE);
			playerMute24HrBtn_.setVisibility(View.GONE);
			playerMutePermBtn_.setVisibility(View.GONE);
		} else {
			playerPopBtn_.setVisibility(View.GONE);
			playerCoinBtn_.setVisibility(View.GONE);
			playerSuspend30MinBtn_.setVisibility(View.GONE);
			playerSuspend24HrBtn_.setVisibility(View.GONE);
			playerSuspendPermBtn_.setVisibility(View.GONE);
			playerMute30MinBtn_.setVisibility(View.GONE);
			playerMute24HrBtn_.setVisibility(View.GONE);
			playerMutePermBtn_.setVisibility(View.GONE);
		}
	}

}
