package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import baseapp.gphone.config.UserPower;
import baseapp.gphone.game.AbstractGameView;
import baseapp.gphone.game.GameRoom;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.FriendData;
import baseapp.gphone.user.GameStatsData;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.MyProfileValueData;
import baseapp.gphone.user.OnlineUserData;
import baseapp.gphone.user.UserFullProfileData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import java.util.Timer;
import java.util.TimerTask;

public class BaseApp extends Activity implements MobclixAdViewListener {
	
	protected String login_;
	protected String password_;
	protected String avatarId_;
	protected String dispName_;

	protected GameRoomListAdapter roomListAdapter_;
	protected OnlineUserListAdapter onlineUserListAdapter_;
	protected AbstractGameView gameView_;
	protected Manager manager_;
	protected int stage_;
	protected OnlineUserData selectedPlayer_;

	protected ImageView loginUserAvaIV_;
	protected TextView loginUserNameTV_;
	protected Timer pokeTimerUpdate_;
	protected Timer pokeQuit_;
	protected FriendData selectedFriend_;
	protected OnlineUserData selectedBlackListPlayer_;

	protected BlackListAdapter blackListAdapter_;
	protected FriendListAdapter friendAdapter_;
	protected GameStatsAdapter gameStatsAdapter_;
	protected GameStatsAdapter profileDlgStatsAdapter_;
	protected LeaderboardAdapter leaderboardAdapter_;
	protected MailAdapter mailAdapter_;

	protected Dialog changePWDialog_;
	protected Dialog changeReferrerDialog_;
	protected Dialog createAccountDialog_;
	protected Dialog createRoomDialog_;
	protected Dialog joinRoomDialog_;
	protected Dialog linkAccountDialog_;
	protected Dialog playerDialog_;
	protected Dialog pokeDialog_;
	protected Dialog userProfileDialog_;

	protected Button createRoomBtn_;
	protected Button gameResultLeaveBtn_;
	protected Button joinRoomBtn_;
	protected Button pokeNoBtn_;
	protected Button pokeYesBtn_;
	protected Button roomEmptyCreateRoomBtn_;

	protected ListView gameRoomLV_;
	protected ListView mailLV_;
	protected TextView mailListEmptyTV_;
	protected EditText linkAccountLoginET_;

	protected ImageView playerAvaIV_;
	protected TextView playerDispTV_;

	protected ImageView profileDlgAvatarIV_;
	protected TextView profileDlgCoinTV_;
	protected TextView profileDlgCreateTimeTV_;
	protected TextView profileDlgLastLoginTV_;
	protected TextView profileDlgNameTV_;
	protected TextView profileDlgPopTV_;
	protected TextView profileDlgPowerTV_;

	protected TextView profileTopCreateTimeTV_;
	protected TextView profileTopLastLoginTV_;
	protected TextView profileTopNameTV_;

	public class PokeQuitTask extends TimerTask {
		public void run() {
			// quit game room now
			notifyHandler(4416, (new String[] { "console",
					"You have failed a Poke test. You lose the game now." }));
			pokeDialog_.dismiss();
			leaveGameRoomConfirmed();
		}
	}

	public class PokeTimerUpdateTask extends TimerTask {
		private int n = 20;

		public void run() {
			if (n > 0) {
				notifyHandler(39232, new String[] { String.valueOf(n--) });
			}
		}
	}

	protected Handler handler_;
	protected CustomMsgHandler customHandler_ = null;
	
	
	// Dispatches messages by their code, then passes every message on to customHandler_
	protected void initializeHandler()
	{
		handler_ = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
							
					case 512:
						toastS("{check}Game version verified.");
						if (msg.obj != null) {
							if (((String[]) msg.obj)[1].equals("0")) {
								manager_.canConnectToServer(false);
								// Game version deprecated
								final Dialog dlg = StyledAlertDialog.create(
										"Update Required",
										"Your game version is deprecated. Please update. Thank you.",
										BaseApp.this);
								StyledAlertDialog.okButton(dlg, getSysImageString("{check}OK"), new View.OnClickListener() {
									public void onClick(View v) {
										Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://market.android.com/search?q=pub:Skyplay"));
										BaseApp.this.startActivity(viewIntent);
										dlg.dismiss();
									}
								});
								dlg.show();
							} else if (((String[]) msg.obj)[0].equals("0")) {
								manager_.canConnectToServer(true);
								final Dialog dlg = StyledConfirmDialog.create(
										"Update Available",
										"You don't have latest game version. Updating game version provides you with more features and less bugs. Please update.",
										BaseApp.this);
								StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}Update Now"), new View.OnClickListener() {
									public void onClick(View v) {
										Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://market.android.com/search?q=pub:Skyplay"));
										BaseApp.this.startActivity(viewIntent);
										dlg.dismiss();
									}
								});
								StyledConfirmDialog.noButton(dlg, getSysImageString("{close}Later"), null);
								dlg.show();
							} else {
								manager_.canConnectToServer(true);
							}
						}
						break;

					case 80:
						toastL("{close}Failed to verify game version with server. Make sure you have latest game version installed. You can also click 'Server News' for maintenance schedule.");
						break;

					case 768:
						manager_.logout();
						break;

					case 81:
						if (msg.obj != null) {
							toastL(((String[]) msg.obj)[0]);
						}
						hideProgressDialog();
						logout();
						showView(1);
						break;

					case 1792:
						MyProfileData data = new MyProfileData(
								(String[]) msg.obj);
						manager_.setMyProfile(data);
						avatarId_ = manager_.getMyProfile().getField(
								MyProfileData.AVATAR);
						dispName_ = manager_.getMyProfile().getField(
								MyProfileData.DISPLAY);
						manager_.setIsAuthenticated(true);
						manager_.setRoom(null);

						manager_.dbOpen();
						manager_.dbInsert(login_, password_, avatarId_, dispName_);
						manager_.dbClose();

						if (createAccountDialog_.isShowing()) {
							createAccountDialog_.dismiss();
						}
						showView(12);
						final Dialog dlg = StyledAlertDialog.create("What's New", "1. Halloween Theme Emos. Happy Halloween!\n2. Game Sound Control.\n3. Networking Optimization", BaseApp.this);
						StyledAlertDialog.okButton(dlg, getSysImageString("{check}OK"), null);
						dlg.show();
						hideProgressDialog();
						break;

					case 1024:
						// Check 'ban' first
						String[] s = (String[]) msg.obj;
						if (s[0].equals("ban")) {
							toastL("{close}Your account is temporarily suspended for "
									+ Integer.parseInt(s[1])
									+ " minute(s). Please try login later.");
						}else if(s[0].equals("info")){
							toastL(s[1]);
						} else {
							manager_.dbOpen();
							manager_.dbDeleteAll();
							manager_.dbClose();
							login_ = "";
							password_ = "";
							avatarId_ = "";
							dispName_ = "";
							loginUserNameTV_.setText("Get Started");
							loginUserAvaIV_.setImageBitmap(getAvatarImageAsync(avatarId_));
							toastS("{close}Wrong LoginName and Password combination.");
						}
						hideProgressDialog();
						break;

					case 2321:
						onlineUserListAdapter_.update((String[]) msg.obj);
						break;
						
					case 2337:
						if (stage_ == 12) {
							if(roomEmptyCreateRoomBtn_.isShown()){
								roomEmptyCreateRoomBtn_.setVisibility(View.GONE);
								gameRoomLV_.setVisibility(View.VISIBLE);
							}
							roomListAdapter_.addRoom(new GameRoom((String[]) msg.obj));
						}
						break;

					case 4100:
						if (((String[]) msg.obj)[0].equals(manager_
								.getMyProfile().getField(MyProfileData.UID))) {
							manager_.setRoom(null);
							toastS("{check}You have left the game room.");
							notifyHandler(4416,
									new String[] { "console",
											"You have left the game room" });
							hideProgressDialog();
							showView(12);
						} else if (manager_.getOpponentProfile() != null
								&& ((String[]) msg.obj)[0]
										.equals(manager_.getOpponentProfile()
												.getField(OnlineUserData.UID))) {
							manager_.setOpponentProfile(null);
							toastS("{info}Your opponent has left the game room.");
							updateGamePlayersView();
							showView(12);
						}
						break;

					case 2059:
						UserFullProfileData ups = new UserFullProfileData((String[]) msg.obj);
						profileDlgAvatarIV_.setImageBitmap(getAvatarImageAsync(ups.getField(UserFullProfileData.AVATAR)));
						profileDlgNameTV_.setText(ups.getField(UserFullProfileData.DISPLAY));
						profileDlgPowerTV_.setText(" | " + UserPower.powerName(Integer.parseInt(ups.getField(UserFullProfileData.POWER))));
						profileDlgPopTV_.setText(Html.fromHtml(
								"Pop Lvl: " + ups.getField(UserFullProfileData.POP_LEVEL) +
								"<small> (Next: " + ups.getField(UserFullProfileData.POP_TO_NEXT) +
								"/" + ups.getField(UserFullProfileData.POP_TOTAL_NEXT) + ")</small>"
							));
						profileDlgCoinTV_.setText("Coin: " + ups.getField(UserFullProfileData.CASH));
						profileDlgLastLoginTV_.setText("Last Login: " + ups.getField(UserFullProfileData.LAST_LOGIN));
						profileDlgCreateTimeTV_.setText("Account Created: " + ups.getField(UserFullProfileData.CREATE_TIME));
						break;
						
					case 2061:
						hideProgressDialog();
						break;
						
					case 2057:
						hideProgressDialog();
						userProfileDialog_.show();
						break;

					case 2067:
						GameStatsData stats = new GameStatsData((String[]) msg.obj);
						gameStatsAdapter_.update(stats);
						break;

					case 2068:
						GameStatsData profileStats = new GameStatsData((String[]) msg.obj);
						profileDlgStatsAdapter_.update(profileStats);
						break;

					case 2561:
						addPublicChat((String[]) msg.obj);
						break;
						
					case 4416:
						addPublicChat((String[]) msg.obj);
						break;

					case 4522:
						toastS(((String[]) msg.obj)[0]);
						break;

					case 4523:
						toastS(((String[]) msg.obj)[0]);
						break;

					case 2817:
						addWhisperChat((String[]) msg.obj);
						break;
						
					case 2565:
						addRoomChat((String[]) msg.obj);
						break;
					
					case 4134:
						if(((String[])msg.obj)[0].equals("success")){
							String[] info = new String[((String[])msg.obj).length];
							for (int k = 1; k < ((String[])msg.obj).length; k++) {
								info[k - 1] = ((String[])msg.obj)[k];
							}
							GameRoom r = new GameRoom(info);
							manager_.setRoom(r);
							manager_.setOpponentProfile(null);
							gameView_.resetGame();
							updateGamePlayersView();
							if(joinRoomDialog_ != null && joinRoomDialog_.isShowing()){
								hideJoinRoomDialog();
							}
						}else{
							toastS("{info}"+((String[])msg.obj)[0]);
							if(joinRoomDialog_ != null && joinRoomDialog_.isShowing()){
								joinRoomBtn_.setEnabled(true);
							}
						}
						hideProgressDialog();
						break;
					
					case 4129:
						if(((String[])msg.obj)[1].equals("fail")){
							toastS("{close}Failed to create a Game Room.");
							if (createRoomDialog_ != null
									&& createRoomDialog_.isShowing()) {
								createRoomBtn_.setEnabled(true);
							}
						}
						else{
							if (createRoomDialog_ != null
									&& createRoomDialog_.isShowing()) {
								hideCreateRoomDialog();
							}
							roomEmptyCreateRoomBtn_.setVisibility(View.INVISIBLE);
							toastS("{check}Game Room Created.");
							GameRoom room = new GameRoom((String[]) msg.obj);
							manager_.setRoom(room);
							manager_.setOpponentProfile(null);
							gameView_.resetGame();
							updateGamePlayersView();
							hideProgressDialog();
						}
						break;

					case 4355:
						if(((String[])msg.obj)[2].equals("off")){
							toastL("{info}Server in maintenance. Click 'Server News' for more info.");
						}else if(!((String[])msg.obj)[1].equals("")){
							toastL("{info}"+((String[])msg.obj)[1]);
						}
						break;

					case 4369:
						OnlineUserData opponent = new OnlineUserData((String[]) msg.obj);
						manager_.setOpponentProfile(opponent);
						updateGamePlayersView();
						break;
					
					case 39317:
						if (roomListAdapter_.getCount() == 0) {
							roomEmptyCreateRoomBtn_.setVisibility(View.VISIBLE);
						}
						roomListAdapter_.clean();
						break;
					
					case 39299:
						onlineUserListAdapter_.clear();
						break;
					
					case 39232:
						pokeNoBtn_.setText("No, I quitted. ("+((String[])msg.obj)[0]+")");
						break;
						
					case 39281:
						gameResultLeaveBtn_.setText("Leave Room ("+((String[])msg.obj)[0]+")");
						break;
					
					case 4429:
						friendAdapter_.update((String[])msg.obj);
						break;
						
					case 4433:
						String result = ((String[])msg.obj)[0];
                        if(result.equals("no")){
                        	toastS("{close}Friend not found.");
                        }else if(result.equals("low")){
                        	toastS("{close}Insufficient coins. Cost: 5 coins.");
                        }else if(result.equals("removed")){
                        	friendAdapter_.remove(selectedFriend_.getField(OnlineUserData.UID));
                        	toastS("{check}Friend Removed.");
                        }else if(result.equals("error")){
                        	toastS("{close}Error on Removing Friend.");
                        }
						hideProgressDialog();
						break;
					
					case 4436:
						result = ((String[])msg.obj)[0];
						if(result.equals("error")){
							toastS("{close}Error on Adding Friend.");
						}else if(result.equals("comflict")){
							toastL("{close}The user is in your Blacklist. You have to remove him/her from blacklist first.");
						}else if(result.equals("existed")){
							toastS("{close}Friend already Exists.");
						}else if(result.equals("max")){
							toastS("{close}Your friend list is full. You have to remove some to add new ones.");
						}else{
							friendAdapter_.update((String[])msg.obj);
							toastS("{check}Friend Added.");
						}
						hideProgressDialog();
						break;
						
					case 4431:
						blackListAdapter_.update((String[])msg.obj);
						break;
					
					case 4440:
						result = ((String[])msg.obj)[0];
						if(result.equals("error")){
							toastS("{close}Error on Blacklisting user.");
						}else if(result.equals("low")){
							toastL("{close}Cannot ignore user who has higher Power Level than you.");
						}else if(result.equals("comflict")){
							toastL("{close}The user is in your friend list. You have to remove him/her from friend list first.");
						}else if(result.equals("existed")){
							toastS("{close}User already Blacklisted.");
						}else{
							blackListAdapter_.update((String[])msg.obj);
							toastS("{check}User Blacklisted.");
						}
						hideProgressDialog();
						break;
						
					case 4438:
						result = ((String[])msg.obj)[0];
						if(result.equals("no")){
                        	toastS("{close}User not found.");
                        }else if(result.equals("low")){
                        	toastS("{close}Insufficient coins. Cost: 5 coins.");
                        }else if(result.equals("removed")){
                        	blackListAdapter_.remove(selectedBlackListPlayer_.getField(OnlineUserData.UID));
                        	toastL("{check}User Un-blacklisted. You can see his/her Chats/Mails/PMs again.");
                        }else if(result.equals("error")){
                        	toastS("{close}Error on un-blacklisting user.");
                        }
						hideProgressDialog();
						break;
					
					case 4450:
						String[] m = (String[])msg.obj;
						toastS("{email}You received a new mail.");
						mailAdapter_.addMailHead(m);
						break;
						
					case 4444:
						m = (String[])msg.obj;
						if(m[0].equals("error")){
							toastS("{close}Error on Getting Mail!");
						}else{
							mailAdapter_.setMailContent(m);
						}
						hideProgressDialog();
						break;
						
					case 4533:
						m = (String[])msg.obj;
						mailAdapter_.addMailHead(m);
						break;
					
					case 4535:
						if(msg.obj == null){
							hideProgressDialog();
							mailLV_.setVisibility(View.VISIBLE);
							mailListEmptyTV_.setVisibility(View.INVISIBLE);
						}else{
							mailAdapter_.addMailHead((String[])msg.obj);
						}
						break;
						
					case 4446:
						m = (String[])msg.obj;
						if(m[0].equals("error")){
							toastS("{close}Error on Sending Mail!");
						}else if(m[0].equals("ignore")){
							toastL("{close}The recipient is ignoring you.");
						}else if(m[0].equals("sent")){
							toastS("{check}Mail Sent");
							clearNewMailView();
							showView(19);
						}
						hideProgressDialog();
						break;
					
					case 4448:
						m = (String[])msg.obj;
						if(m[0].equals("error")){
							toastS("{close}Error on Removing Mail!");
						}else if(m[0].equals("removed")){	
							mailAdapter_.removeMail(mailAdapter_.getMailOpeningPosition());
							toastS("{check}Mail Removed");
						}
						hideProgressDialog();
						showView(19);
						break;
					
					case 4402:
						leaderboardAdapter_.update((String[])msg.obj);
						break;
						
					case 4519:
					case 4521:
						String result2 = ((String[])msg.obj)[0];
						if(result2.equals("failed"))
							toastS("{close}You don't have the privilege to do that.");
						else if(result2.equals("done")){
							toastS((msg.what == 4519)? "{check}User Muted!" : "{check}User Suspended!");
						}
						break;
					
					case 4464:
						manager_.responseActive();
						break;
					
					case 4461:
						if(((String[])msg.obj)[0].equals("poke")){
							// show pokeDialog
							pokeDialog_.show();
							pokeYesBtn_.setTag(((String[])msg.obj)[1]);
							// Set timer 
							pokeTimerUpdate_ = new Timer();
							pokeTimerUpdate_.schedule(new PokeTimerUpdateTask(), 500, 1000);	
							// Set another timer that will vote you off if
							// exceeds the time limit
							pokeQuit_ = new Timer();
							pokeQuit_.schedule(new PokeQuitTask(), 20000);
						}else if(((String[])msg.obj)[0].equals("response")){
							if(((String[])msg.obj)[1].equals("yes")){
								toastS("{clock}Your opponent responsed to your poke. Please Wait.");
							}else if(((String[])msg.obj)[1].equals("no")){
								toastS("{check}Your opponent failed to response. You win the game.");
							}
						}
						break;
						
					case 4480:
						String title = ((String[])msg.obj)[0];
						String content = ((String[])msg.obj)[1];
						final Dialog messageDlg = StyledAlertDialog.create(title, content, BaseApp.this);
						StyledAlertDialog.okButton(messageDlg, getSysImageString("{check}OK"), null);
						messageDlg.show();
						vibrateFor(50L);
						break;
						
					case 65808:
						MyProfileData me = manager_.getMyProfile();
						selectedPlayer_ = new OnlineUserData();
						selectedPlayer_.setField(OnlineUserData.AVATAR, me.getField(MyProfileData.AVATAR));
						selectedPlayer_.setField(OnlineUserData.DISPLAY, me.getField(MyProfileData.DISPLAY));
						selectedPlayer_.setField(OnlineUserData.UID, me.getField(MyProfileData.UID));
						if(selectedPlayer_ != null){
							playerAvaIV_.setImageBitmap(getAvatarImageAsync(selectedPlayer_.getField(OnlineUserData.AVATAR)));
							playerDispTV_.setText(selectedPlayer_.getField(OnlineUserData.DISPLAY)+ " (" + selectedPlayer_.getField(OnlineUserData.UID) + ")");
							playerDialog_.show();
						}
						break;
						
					case 65813:
						selectedPlayer_ = manager_.getOpponentProfile();
						if(selectedPlayer_ != null){
							playerAvaIV_.setImageBitmap(getAvatarImageAsync(selectedPlayer_.getField(OnlineUserData.AVATAR)));
							playerDispTV_.setText(selectedPlayer_.getField(OnlineUserData.DISPLAY)+ " (" + selectedPlayer_.getField(OnlineUserData.UID) + ")");
							playerDialog_.show();
						}
						break;
					
					case 4527:
						m = (String[])msg.obj;
						int id = Integer.parseInt(m[0]);
						int flag = Integer.parseInt(m[1]);
						manager_.confirmLastCorrectSendId(id, flag);
						break;
							
					case 4516:
						result = ((String[])msg.obj)[0];
						if(result.equals("done")){
							toastS("{check}An email has been sent with your account info. Please check.");
						}else if(result.equals("failed")){
							toastS("{close}Error during sending. Please check your email again.");
						}else if(result.equals("not found")){
							toastS("{close}Email not found in database. Please check your email again.");
						}else if(result.equals("error")){
							toastS("{close}Unknown error in Database. Please report this issue. Thank you.");
						}
						hideProgressDialog();
						break;
					
					case 4513:
						result = ((String[])msg.obj)[0];
						if(result.equals("done")){
							linkAccountDialog_.dismiss();
							toastS("{info}Welcome to Skyplay!");
						}else if(result.equals("exist wrong")){
							toastL("{close}Your phone is bound with an existed account. Incorrect password.");
							login_ = "";
							linkAccountLoginET_.setText(getIMEI());
						}else if(result.equals("wrong")){
							toastL("{close}Incorrect login(IMEI) or password.");
							login_ = "";
						}else if(result.equals("new")){
							toastL("{close}Your phone has never signed up with Skyplay before. Please use 'Create new account'.");
							login_ = "";
						}else if(result.equals("error")){
							toastS("{close}Unknown error in Database. Please report this issue. Thank you.");
							login_ = "";
						}
						hideProgressDialog();
						break;
						
					case 4458:
						hideProgressDialog();
						result = ((String[])msg.obj)[0];
						if(result.equals("pass")){
							if(changePWDialog_.isShowing()){
								toastS("{check}Password changed successfully.");
								changePWDialog_.dismiss();
								// change password locally
								manager_.dbOpen();
								manager_.dbInsert(login_, password_, avatarId_, dispName_);
								manager_.dbClose();						
							}
						}else if(result.equals("fail")){
							toastS("{close}"+((String[])msg.obj)[1]);
						}
						break;
						
					case 8210:
						result = ((String[])msg.obj)[0];
						if(result.equals("user exists")) {
							toastL("{close}Your phone is linked to an existed account. Please use 'Link my old account' option to Sign-up.");
							login_ = "";
							password_ = "";
						}else if(result.equals("Error")){
							if(((String[])msg.obj).length > 1){
								toastS("{close}"+((String[])msg.obj)[1]);
							}
							else{
								toastS("{close}Unknown Error. Please report this to developer: support@skyplay.example. Thank you.");
							}
						}else if(result.equals("user created")){
							createAccountDialog_.dismiss();
							toastS("{info}Welcome to Skyplay!");
						}
						hideProgressDialog();
						break;
						
					case 2084:
						hideProgressDialog();
						result = ((String[])msg.obj)[0];
						if(result.equals("done")){
							// change avatar locally
							manager_.getMyProfile().setField(MyProfileData.AVATAR, avatarId_);
							manager_.dbOpen();
							manager_.dbInsert(login_, password_, avatarId_, dispName_);
							manager_.dbClose();							
							updateMyAvatarViewLocally();
							updateGamePlayersView();
							refreshAdapters();
						}else if(result.equals("low")){
							toastS("{close}Insufficient popularity or coins.");
							avatarId_ = manager_.getMyProfile().getField(MyProfileData.AVATAR);
						}
						break;
						
					case 2065:
						MyProfileValueData v = new MyProfileValueData((String[])msg.obj);
						manager_.setMyStats(v);
						updatePlayerDialog();
						updateMyPopViewLocally();
						updateMyPowerViewLocally();
						updateMyCoinViewLocally();
						break;
					
					case 2063:
						MyProfileData p = new MyProfileData((String[])msg.obj);
						manager_.setMyProfile(p);
						updateMyAvatarViewLocally();
						updateMyNameViewLocally();
						profileTopNameTV_.setText("ID: "+ manager_.getMyProfile().getField(MyProfileData.UID));
						profileTopLastLoginTV_.setText("Last Login: " + p.getField(MyProfileData.LAST_LOGIN));
						profileTopCreateTimeTV_.setText("Account Created: " + p.getField(MyProfileData.CREATE_TIME));
						break;
						
					case 2368:
						int newLevel = Integer.parseInt(((String[])msg.obj)[1]);
						if(((String[])msg.obj)[0].equals("up")){
							final Dialog upgradeDialog = StyledAlertDialog.create("Congratulations!", 
									(new StringBuilder().append("Your Popularity has upgraded to Level ")).append(newLevel).append("!").toString(), BaseApp.this);
							StyledAlertDialog.okButton(upgradeDialog, getSysImageString("{check}OK"), null);
							upgradeDialog.show();
						}else if(((String[])msg.obj)[0].equals("dn")){
							final Dialog degradeDialog = StyledAlertDialog.create("Need More Love...", 
									(new StringBuilder().append("Your Popularity has degraded to Level ")).append(newLevel).append("!").toString(), BaseApp.this);
							StyledAlertDialog.okButton(degradeDialog, getSysImageString("{check}OK"), null);
							degradeDialog.show();
						}
						break;
					
					case 2369:
						newLevel = Integer.parseInt(((String[])msg.obj)[1]);
						if(((String[])msg.obj)[0].equals("up")){
							final Dialog upgradeDialog = StyledAlertDialog.create("Congratulations!", 
									(new StringBuilder().append("Your Gaming Score has upgraded to Level ")).append(newLevel).append("!").toString(), BaseApp.this);
							StyledAlertDialog.okButton(upgradeDialog, getSysImageString("{check}OK"), null);
							upgradeDialog.show();
						}else if(((String[])msg.obj)[0].equals("dn")){
							final Dialog degradeDialog = StyledAlertDialog.create("Try harder...", 
									(new StringBuilder().append("Your Gaming Score has degraded to Level ")).append(newLevel).append("!").toString(), BaseApp.this);
							StyledAlertDialog.okButton(degradeDialog, getSysImageString("{check}OK"), null);
							degradeDialog.show();
						}
						break;
					
					case 12309:
						hideProgressDialog();
					 	Dialog referrerDialog = StyledAlertDialog.create("Referrer", "You have referred " + ((String[])msg.obj)[0] + " players to our game community.", BaseApp.this);
						StyledAlertDialog.okButton(referrerDialog, getSysImageString("{check}OK"), null);
						referrerDialog.show();
						break;

					case 12305:
						hideProgressDialog();
						changeReferrerDialog_.dismiss();
						break;
						
					case 12313:
						hideProgressDialog();
						toastS("{check}Your email is changed.");
						break;
						
					case 4401:
						hideProgressDialog();
						break;
						
					case 4453:
			            String polarity = ((String[])msg.obj)[0];
			            String warn = ((String[])msg.obj)[1];
			            String sl = ((String[])msg.obj)[2];
			            String st = ((String[])msg.obj)[3];
			            String sn = ((String[])msg.obj)[4];
			            if(polarity.charAt(0) != '-'){
			            	polarity = "+" + polarity;
			            }
			            toastL(warn + (warn.length() > 0? "<br>":"") + "{score}Score: " + polarity);
			            gameStatsAdapter_.updateScore(sl, st, sn);
			            break;
					
					case 4455:
						polarity = ((String[])msg.obj)[0];
			            warn = ((String[])msg.obj)[1];
			            String cs = ((String[])msg.obj)[2];
			            if(polarity.charAt(0) != '-'){
			            	polarity = "+" + polarity;
			            }
			            toastL(warn + (warn.length() > 0? "<br>":"") + "{coin}Coin: " + polarity);
			            manager_.getMyStats().setField(MyProfileValueData.CASH, cs);
			            updateMyCoinViewLocally();
			            updateGamePlayersView();
					    break;
					    
					case 4547:
						polarity = ((String[])msg.obj)[0];
			            warn = ((String[])msg.obj)[1];
			            String pl = ((String[])msg.obj)[2];
			            String pt = ((String[])msg.obj)[3];
			            String pn = ((String[])msg.obj)[4];
			            if(polarity.charAt(0) != '-'){
			            	polarity = "+" + polarity;
			            }
			            toastL(warn + (warn.length() > 0? "<br>":"") + "{pop}Pop: " + polarity);
			            manager_.getMyStats().setField(MyProfileValueData.POP_LEVEL, pl);
			            manager_.getMyStats().setField(MyProfileValueData.POP_TO_NEXT, pt);
			            manager_.getMyStats().setField(MyProfileValueData.POP_TOTAL_NEXT, pn);
			            updateMyPopViewLocally();
			            break;
					
					case 4550:
						hideProgressDialog();
						if(((String[])msg.obj)[0].equals("done")){
							// change display name locally
							manager_.getMyProfile().setField(MyProfileData.DISPLAY, dispName_);
							manager_.dbOpen();
							manager_.dbInsert(login_, password_, avatarId_, dispName_);
							manager_.dbClose();							
							updateMyNameViewLocally();
							updateGamePlayersView();
							toastS("{check}Your display name is changed.");
						}else if(((String[])msg.obj)[0].equals("low")){
							toastS("{close}Insufficient popularity or coins.");
							dispName_ = manager_.getMyProfile().getField(MyProfileData.DISPLAY);
						}
						break;
						
					}// end switch

					customHandler_.handleMessage(msg);
				}// end try
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
	}

}
