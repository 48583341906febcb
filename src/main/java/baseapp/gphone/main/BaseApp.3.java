package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.config.UserPower;
import baseapp.gphone.game.GameRoom;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.MyProfileValueData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import java.util.Hashtable;
import java.util.Timer;

import lorriRa.gphone.main.R;

/**
 * Shared base activity for the game screens. It builds the room, emo, password, poke and
 * game-result dialogs, and forwards the user's choices to manager_.
 */
public class BaseApp extends Activity implements MobclixAdViewListener {

	///Components
	protected ProgressDialog progressDialog_;
	protected Button createRoomBtn_,  cancelCreateBtn_;
	protected EditText createRoomNameET_, createRoomPWET_;
	protected Dialog createRoomDialog_;
	
	protected Button joinRoomBtn_, cancelJoinBtn_;
	protected EditText joinRoomPWET_;
	protected Dialog joinRoomDialog_;
	
	protected Dialog emoHelpDialog_;
	protected Button emoHelpOKBtn_;
	protected View.OnClickListener emoButtonOnClickListener_;
	protected Hashtable<Integer, String> emoDrawableFields_;
	
	protected Dialog changePWDialog_;
	protected EditText profileOldPWET_, profileNewPWET_, profileNewPWPWET_;
	protected Button changePWSubmitBtn_, changePWCancelBtn_;
	
	protected Handler handler_;
	protected int stage_;
	
	protected EditText roomChatET_, publicChatET_, privateChatContentET_;
	protected String password_;
	
	protected Dialog pokeDialog_;
	protected Button pokeYesBtn_, pokeNoBtn_;
	
	protected Timer pokeTimerUpdate_, pokeQuit_;	
	
	///Game Result Dialog components
	protected Dialog gameResultDialog_;
	protected TextView gameResultTitleTV_, gameResultDescTV_, gameResultScoreTV_,
			   gameResultCashTV_, gameResultItemTV_;
	protected Button gameResultNewGameBtn_, gameResultLeaveBtn_;
	protected Timer gameResultRestartTimer_, gameResultRestartUpdateTimer_;	
		
	///Model components
	protected GameRoomListAdapter  roomListAdapter_;
	protected Manager manager_;	
	
	public Handler getHandler() {
		return handler_;
	}
	
	
	protected void initializeManager() {
		manager_ = new Manager(this);
	}
	
	protected void showProgressDialog(String title, String content) {
		if (progressDialog_ != null) {
			progressDialog_.dismiss();
		}
		// The title argument is not used. Any earlier progress dialog is dismissed first, so at
		// most one is tracked. This dialog is indeterminate and cannot be cancelled by the user.
		progressDialog_ = ProgressDialog.show(this, "", content, true, false);
	}
	
	protected void hideProgressDialog() {
		if (progressDialog_ != null) {
			progressDialog_.dismiss();
		}
	}
	
	protected void leaveGameRoom() {
		if (manager_.getRoom() != null) {
			final Dialog dlg = StyledConfirmDialog.create("Exit Room", "Exit your current room?", this);
			StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}Yes"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressDialog("Leave Room", "Leaving...");
					leaveGameRoomConfirmed();
					dlg.dismiss();
				}				
			});
			StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"), null);
			dlg.show();
		} else {
			final Dialog dlg = StyledAlertDialog.create("Error", "You are not in any room.", this);
			StyledAlertDialog.okButton(dlg, getSysImageString("{check}OK"), null);
			dlg.show();
		}
	}
	
	protected void leaveGameRoomConfirmed() {
		manager_.leaveGameRoom();
	}

	protected void joinGameRoom(int position) {
		// Reads the room while holding the adapter's lock, so no other block synchronized on the
		// adapter can change the list during the read.
		synchronized (roomListAdapter_) {
			GameRoom room = roomListAdapter_.getRoom(position);
			if (room != null) {
				// The counts arrive as strings. A non-numeric value throws NumberFormatException
				// here. A room counts as full once current reaches max, for example 4 of 4.
				int current = Integer.parseInt(room.getCurrentPlayerNumber());
				int max = Integer.parseInt(room.getMaxPlayerNumber());
				if (current >= max) {
					toastS("{close}The Room is full.");
				} else {
					if (room.hasPW()) {
						showJoinRoomDialog(room.getId());
					} else {
						showProgressDialog("Join Room", "Joining...");
						// Rooms without a password are joined with an empty password and no
						// dialog.
						joinGameRoomConfirmed(room.getId(), "");
					}
				}
			}
		}
	}
	
	protected void joinGameRoomConfirmed(String roomId, String pw) {
		manager_.joinGameRoom(roomId, pw);
	}
	
	protected void showJoinRoomDialog(String roomId) {
		createJoinRoomDialog(roomId);
		joinRoomDialog_.show();
	}
	
	protected void hideJoinRoomDialog() {
		joinRoomDialog_.dismiss();
	}
	
	/**
	 * The dialog and its fields are rebuilt on every show, so the join button always starts
	 * enabled again.
	 */
	protected void createJoinRoomDialog(String roomId) {
		final String id = roomId;
		joinRoomDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		joinRoomDialog_.setContentView(R.layout.joinroomdialog);
		joinRoomDialog_.findViewById(R.id.joindialog_bg).setBackgroundResource(
				R.drawable.dialog_bar_blue);
		joinRoomPWET_ = (EditText) joinRoomDialog_.findViewById(R.id.djoinpassword);
		joinRoomBtn_ = (Button) joinRoomDialog_.findViewById(R.id.djoinbutton);
		joinRoomBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled to stop double submits. It is not re-enabled here; the next
				// showJoinRoomDialog builds a new button.
				joinRoomBtn_.setEnabled(false);
				String pw = joinRoomPWET_.getText().toString();
				showProgressDialog("Join Room", "Verifying Password...");
				joinGameRoomConfirmed(id, pw);
			}					
		});
		cancelJoinBtn_ = (Button) joinRoomDialog_.findViewById(R.id.dcancelbutton);
		cancelJoinBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinRoomDialog_.dismiss();
			}					
		});
	}	
	
	protected void createGameRoomConfirmed(String name, String type, String pw) {
		manager_.createGameRoom(name, type, pw);
	}	
	
	protected void initializeEmoHelpDialog() {
		emoHelpDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		emoHelpDialog_.setContentView(R.layout.emo_help_dialog);
		emoHelpDialog_.findViewById(R.id.emo_help_bg).setBackgroundResource(
				R.drawable.dialog_bar_blue);
		emoHelpOKBtn_ = (Button) emoHelpDialog_.findViewById(R.id.emo_help_close);
		emoHelpOKBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emoHelpDialog_.dismiss();				
			}			
		});	
		emoButtonOnClickListener_ = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only buttons whose ids were put in emoDrawableFields_ get this listener, so the
				// lookup finds an entry. The first four characters of the field name are dropped
				// to get the emo code, which is inserted as "{code}".
				String emoId = emoDrawableFields_.get(view.getId()).substring(4);
				// Special emos ("s...") need at least role 5 (VIP)
				if (emoId.startsWith("s") && !UserPower.noLessThanRole(
						Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER))
						, 5)) {
					toastL("{close}Only VIP users can use special emos. Donate and become VIP user today.");
				} else {
					// Append the emo code to the chat box of the current stage
					switch (stage_) {
					// Only stages 6, 16 and 17 have a chat box. In any other stage nothing is
					// appended, but the dialog still closes.
					case 6:
						roomChatET_.append("{" + emoId + "}");
						break;
					case 16:
						publicChatET_.append("{" + emoId + "}");
						break;
					case 17:
						privateChatContentET_.append("{" + emoId + "}");
						break;
					}
					emoHelpDialog_.dismiss();
				}
			}
		};
		// Build the Hashtable for emoticon buttons
		emoDrawableFields_ = new Hashtable<Integer, String> ();
		int i, id;
		for (i = 0; i < BaseConfig.EMO_BUTTON_IDS.length; i++) {
			try {
				// Looks up the R.id field by its name. A missing name throws; it is logged and
				// that button is skipped. If only the button lookup fails, the table entry is
				// already stored.
				id = R.id.class.getField(BaseConfig.EMO_BUTTON_IDS[i]).getInt(null);
				emoDrawableFields_.put(id, BaseConfig.EMO_BUTTON_IDS[i]);
				((Button) emoHelpDialog_.findViewById(id)).setOnClickListener(emoButtonOnClickListener_);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Special emos are registered the same way. They are told apart by their code starting
		// with "s".
		for (i = 0; i < BaseConfig.S_EMO_BUTTON_IDS.length; i++) {
			try {
				id = R.id.class.getField(BaseConfig.S_EMO_BUTTON_IDS[i]).getInt(null);
				emoDrawableFields_.put(id, BaseConfig.S_EMO_BUTTON_IDS[i]);
				((Button) emoHelpDialog_.findViewById(id)).setOnClickListener(emoButtonOnClickListener_);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void createGameRoom() {
		if (manager_.getRoom() != null) {
			final Dialog dlg = StyledConfirmDialog.create("Exit Room", "Exit your current room and create a new one?", this);
			StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}Yes"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressDialog("Leave Room", "Leaving...");
					leaveGameRoomConfirmed();
					// The create dialog opens right after the leave request is sent, without
					// waiting for its result.
					showCreateRoomDialog();
					dlg.dismiss();
				}				
			});
			StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"), null);
			dlg.show();
		} else {
			showCreateRoomDialog();
		}
	}
	
	protected void showCreateRoomDialog() {
		createCreateRoomDialog();
		createRoomDialog_.show();
	}
	
	protected void hideCreateRoomDialog() {
		createRoomDialog_.dismiss();
	}
	
	/**
	 * Rebuilt on every show, so the fields always point at the current dialog.
	 */
	protected void createCreateRoomDialog() {
		createRoomDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		createRoomDialog_.setContentView(R.layout.createroomdialog);
		createRoomDialog_.findViewById(R.id.createroomdialog_bg).setBackgroundResource(
				R.drawable.dialog_bar_blue);
		createRoomNameET_ = (EditText) createRoomDialog_.findViewById(R.id.droomname);
		createRoomPWET_ = (EditText) createRoomDialog_.findViewById(R.id.droompassword);
		createRoomBtn_ = (Button) createRoomDialog_.findViewById(R.id.droombutton);
		createRoomBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createRoomBtn_.setEnabled(false);
				String name = createRoomNameET_.getText().toString();
				String pw = createRoomPWET_.getText().toString();
				// The name may have at most 18 characters and the password at most 255. Every
				// rejection re-enables the button so the user can try again.
				if (name.length() > 18 || pw.length() > 255) {
					toastS("{close}The name or password is too long.");
					createRoomBtn_.setEnabled(true);
					return;
				}
				// Only ASCII letters, digits and spaces are allowed. An empty name passes both
				// checks.
				for (int i = 0; i < name.length(); i++) {
					if (!((name.charAt(i) <= 'z' && name.charAt(i) >= 'a') 
							|| (name.charAt(i) <= '9' && name.charAt(i) >= '0') 
							|| name.charAt(i) == ' ' || (name.charAt(i) <= 'Z' 
									&& name.charAt(i) >= 'A'))) {
						toastS("{close}You can only use English words, Numbers and Spaces for Name.");
						createRoomBtn_.setEnabled(true);
						return;
					}
				}
				showProgressDialog("Create Room", "Creating...");
				// The room type is always sent as an empty string.
				createGameRoomConfirmed(name, "", pw);
			}					
		});
		cancelCreateBtn_ = (Button) createRoomDialog_.findViewById(R.id.dcancelbutton);
		cancelCreateBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createRoomDialog_.dismiss();
			}					
		});
	}
	
	protected void initializeChangePWDialog() {
		changePWDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changePWDialog_.setContentView(R.layout.changepwdialog);
		changePWDialog_.findViewById(R.id.change_pw_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		profileOldPWET_ = (EditText) changePWDialog_.findViewById(R.id.change_pw_old);
		profileNewPWET_ = (EditText) changePWDialog_.findViewById(R.id.change_pw_new);
		profileNewPWPWET_ = (EditText) changePWDialog_.findViewById(R.id.change_pw_new2);
		
		changePWSubmitBtn_ = (Button) changePWDialog_.findViewById(R.id.change_pw_submit);
		changePWSubmitBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldpw = profileOldPWET_.getText().toString();
				// Only the old password is checked for emptiness. An empty new password is
				// accepted when both entries match.
				if (oldpw.equals("")) {
					toastS("{close}Old password cannot be empty.");
				} else {
					String newpw = profileNewPWET_.getText().toString();
					String newpwpw = profileNewPWPWET_.getText().toString();

					if (!newpwpw.equals(newpw)) {
						toastS("{close}New passwords not match.");
					} else {
						// The plain new password is kept before the server answers. Only the
						// oneTimeEncrypt forms are sent.
						password_ = newpw;
						showProgressDialog("Change Password", "Updating...");
						manager_.changePassword(oneTimeEncrypt(oldpw), oneTimeEncrypt(newpw));
					}
				}
			}			
		});
		changePWCancelBtn_ = (Button) changePWDialog_.findViewById(R.id.change_pw_cancel);
		changePWCancelBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePWDialog_.dismiss();
			}			
		});
	}
	
	/**
	 * initializeChangePWDialog must run first. All three fields are cleared on each show.
	 */
	protected void showChangePWDialog() {
		profileOldPWET_.setText("");
		profileNewPWET_.setText("");
		profileNewPWPWET_.setText("");
		changePWDialog_.show();
	}
	
	protected void initializePokeDialog() {
		pokeDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		pokeDialog_.setContentView(R.layout.pokedialog);
		pokeDialog_.findViewById(R.id.poke_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		pokeDialog_.setTitle("Poke!");
		pokeYesBtn_ = (Button) pokeDialog_.findViewById(R.id.poke_yes);
		pokeYesBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both poke timers must already exist. Unlike the result dialog handlers, these
				// calls have no null check.
				pokeTimerUpdate_.cancel();
				pokeQuit_.cancel();
				pokeDialog_.dismiss();
				// The yes button's tag holds the poke id string, and it is used for both the yes
				// and the no answer.
				manager_.pokeResponse((String) pokeYesBtn_.getTag(), "yes");
			}					
		});
		pokeNoBtn_ = (Button) pokeDialog_.findViewById(R.id.poke_no);
		pokeNoBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "No" sends nothing by itself. Only after the exit is confirmed is "no" sent and
				// the room left. Declining keeps the poke dialog and its timers running.
				final Dialog dlg = StyledConfirmDialog.create("Exit Room", "Exit your current room?", BaseApp.this);
				StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}Yes"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pokeTimerUpdate_.cancel();
						pokeQuit_.cancel();
						manager_.pokeResponse((String) pokeYesBtn_.getTag(), "no");
						pokeDialog_.dismiss();
						showProgressDialog("Leave Room", "Leaving...");
						leaveGameRoomConfirmed();
						dlg.dismiss();
					}				
				});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"), null);
				dlg.show();
			}					
		});
	}
	
	protected void initializeGameResultDialog() {
		gameResultDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// Back cannot dismiss this dialog; one of its two buttons must be pressed.
		gameResultDialog_.setCancelable(false);
		gameResultDialog_.setContentView(R.layout.gameresultdialog);
		gameResultDialog_.findViewById(R.id.result_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		gameResultTitleTV_ = (TextView) gameResultDialog_.findViewById(R.id.result_title);
		gameResultDescTV_ = (TextView) gameResultDialog_.findViewById(R.id.result_desc);
		gameResultScoreTV_ = (TextView) gameResultDialog_.findViewById(R.id.result_score);
		gameResultCashTV_ = (TextView) gameResultDialog_.findViewById(R.id.result_cash);
		gameResultItemTV_ = (TextView) gameResultDialog_.findViewById(R.id.result_item);
		gameResultNewGameBtn_ = (Button) gameResultDialog_.findViewById(R.id.result_new_game);
		gameResultNewGameBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The restart timers may never have been started, so each one is cancelled only if
				// set.
				if (gameResultRestartTimer_ != null)
					gameResultRestartTimer_.cancel();
				if (gameResultRestartUpdateTimer_ != null)
					gameResultRestartUpdateTimer_.cancel();				
				gameResultDialog_.dismiss();
				manager_.goReady();
				toastS("{check}You stayed for a new game.");
			}			
		});
		gameResultLeaveBtn_ = (Button) gameResultDialog_.findViewById(R.id.result_leave);
		gameResultLeaveBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gameResultRestartTimer_ != null)
					gameResultRestartTimer_.cancel();
				if (gameResultRestartUpdateTimer_ != null)
					gameResultRestartUpdateTimer_.cancel();
				// The room is left only while the new-game button is visible. Otherwise the dialog
				// just closes.
				if (gameResultNewGameBtn_.isShown()) {
					leaveGameRoomConfirmed();
				}
				gameResultDialog_.dismiss();
			}
		});		
	}
}
