package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import baseapp.gphone.game.AbstractGameView;
import baseapp.gphone.manager.ChatDataToServer;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;

import java.io.File;
import java.io.InputStream;

import lorriRa.gphone.main.R;

/**
 * Base activity that finds and wires the shared screens, lists, chat inputs and dialogs.
 */
public class BaseApp extends Activity implements MobclixAdViewListener {
    
	protected Manager manager_;
	protected AbstractGameView gameView_;
	protected Handler handler_;
	
	protected View onlineUserView_;
	protected ListView onlineUserLV_;
	protected TextView playerDispTV_;
	protected ImageView playerAvaIV_;
	protected AdapterView.OnItemClickListener playerOnItemClickListener_;
	protected Dialog playerDialog_;
	protected Dialog blackListPlayerDialog_;
	protected OnlineUserData selectedPlayer_;
	protected OnlineUserListAdapter onlineUserListAdapter_;
	
	protected View profileView_;
	protected ImageView profileTopAvatarIV_;
	protected TextView profileTopNameTV_;
	protected TextView profileTopPowerTV_;
	protected TextView profileTopPopTV_;
	protected TextView profileTopCoinTV_;
	protected TextView profileTopLastLoginTV_;
	protected TextView profileTopCreateTimeTV_;
	
	protected Button profileRefreshBtn_;
	protected Button gameStatsTopBtn_;
	protected Button profileFunctionTopBtn_;
	
	protected View profileGameStatsView_;
	protected ListView profileGameStatsListView_;
	protected GameStatsAdapter gameStatsAdapter_;
	
	protected View profileFunctionView_;
	protected ListView profileFunctionListView_;
	protected ProfileFunctionAdapter profileFunctionAdapter_;
	
	protected View helpAboutView_;
	protected TextView mAboutTV, mAbout2TV;
	
	protected Button mDonateBtn;
	
	protected ListView blackListLV_;
	protected TextView blackListEmptyTV_;
	protected TextView blackListPlayerDispTV_;
	protected ImageView blackListPlayerAvaIV_;
	protected View blackListView_;
	protected AdapterView.OnItemClickListener blackListOnItemClickListener_;
	protected OnlineUserData selectedBlackListPlayer_;
	protected BlackListAdapter blackListAdapter_;
	
	protected EditText roomChatET_;
	protected ListView roomChatLV_;
	protected Button roomChatSendBtn_;
	protected Button roomChatEmoBtn_;
	protected RoomChatListAdapter roomChatListAdapter_;
	protected View roomChatView_;
	
	protected View roomGameView_;
	protected View gameRoomChatView_;
	
	protected View avatarPickerView_;
	protected FileItemAdapter fileAdapter_;
	protected ListView fileListView_;
	
	protected enum DISPLAYMODE {ABSOLUTE, RELATIVE};			// for file picker
	protected File currentDirectory = new File("/");			// for file picker
	
	/**
	 * Decodes a thumbnail off the UI thread. onPostExecute runs on the UI thread, so updating the
	 * item and notifying the adapter there is allowed.
	 */
	protected class getImgTask extends AsyncTask<File, Object, Bitmap> {
    	protected FileItem item;
    	protected File dir;
 
		public getImgTask(FileItem i, File dir) {
			this.item = i;
			this.dir = dir;
		}
		
		@Override
	    protected void onPostExecute(Bitmap result) {
			// The result may be the blank fallback image, never a scaled copy of it.
			this.item.setIcon(result);
			
			fileAdapter_.notifyDataSetChanged();
		}
		@Override
		protected Bitmap doInBackground(File... params) {
			return getThumbnail(params[0]);
		}
 
    }
	
	/**
	 * Attaches blackListOnItemClickListener_ as it stands now. The listener must be created first.
	 */
	protected void initializeBlackListView() {
		blackListView_ = this.findViewById(R.id.blacklistview);
		blackListLV_ = (ListView)this.findViewById(R.id.blacklist);
		blackListAdapter_ = new BlackListAdapter(this);
		blackListLV_.setAdapter(blackListAdapter_);
		blackListLV_.setOnItemClickListener(blackListOnItemClickListener_);
		this.blackListEmptyTV_ = (TextView)findViewById(R.id.black_list_empty);
	}
	
	/**
	 * Builds the dialog first, because the listener shows it on every tap.
	 */
	protected void initializeBlackListOnItemClickListener() {
		this.initializeBlackListDialog();
    	blackListOnItemClickListener_ = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// getItem may return null. In that case nothing is selected and no dialog is
				// shown.
				selectedBlackListPlayer_ = (OnlineUserData)parent.getAdapter().getItem(pos);
				if (selectedBlackListPlayer_ != null) {
					blackListPlayerAvaIV_.setImageBitmap(getAvatarImageAsync(selectedBlackListPlayer_.getField(OnlineUserData.AVATAR)));
					blackListPlayerDispTV_.setText(selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY) + " (Id: " + selectedBlackListPlayer_.getField(OnlineUserData.UID) + ")");
					blackListPlayerDialog_.show();
				}
			}
		};
	}
	
	/**
	 * Attaches playerOnItemClickListener_ as it stands now. The listener must be created first.
	 */
	protected void initializeOnlinePlayersView() {
		onlineUserView_ = this.findViewById(R.id.onlinelistview);
		onlineUserListAdapter_ = new OnlineUserListAdapter(this);
		onlineUserLV_ = (ListView)this.findViewById(R.id.onlinelist);
    	onlineUserLV_.setAdapter(onlineUserListAdapter_);
    	onlineUserLV_.setOnItemClickListener(this.playerOnItemClickListener_);
	}
	
	/**
	 * Builds the dialog first, because the listener shows it on every tap.
	 */
	protected void initializePlayerOnItemClickListener() {
		this.initializePlayerDialog();
    	this.playerOnItemClickListener_ = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The selected row is kept in selectedPlayer_ so later dialog actions act on it. A
				// null item leaves the dialog closed.
				selectedPlayer_ = (OnlineUserData)parent.getAdapter().getItem(pos);
				if (selectedPlayer_ != null) {
					playerAvaIV_.setImageBitmap(getAvatarImageAsync(selectedPlayer_.getField(OnlineUserData.AVATAR)));
					playerDispTV_.setText(selectedPlayer_.getField(OnlineUserData.DISPLAY) + " (" + selectedPlayer_.getField(OnlineUserData.UID) + ")");
					playerDialog_.show();
				}
			}
		};
	}
	
	protected void initializeProfileView() {
		profileView_ = this.findViewById(R.id.profileview);
		profileTopAvatarIV_ = (ImageView)this.findViewById(R.id.profile_top_avatar);
		profileTopNameTV_ = (TextView)this.findViewById(R.id.profile_top_name);
		profileTopPowerTV_ = (TextView)this.findViewById(R.id.profile_top_power);
		profileTopPopTV_ = (TextView)this.findViewById(R.id.profile_top_pop);
		profileTopCoinTV_ = (TextView)this.findViewById(R.id.profile_top_coin);
		profileTopLastLoginTV_ = (TextView)this.findViewById(R.id.profile_top_last_login);
		profileTopCreateTimeTV_ = (TextView)this.findViewById(R.id.profile_top_create_time);
		profileRefreshBtn_ = (Button)findViewById(R.id.top_button_profile_refresh);
		profileRefreshBtn_.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// The progress dialog opens before the request. Whatever handles the profile reply
        		// has to close it.
        		showProgressDialog("Update", "Updating Profile...");
        		manager_.updateMyFullProfile();
        	}
        });
		gameStatsTopBtn_ = (Button)findViewById(R.id.top_button_profile_stats);
		gameStatsTopBtn_.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		showView(8);
        	}
        });
		profileFunctionTopBtn_ = (Button)findViewById(R.id.top_button_profile_function);				
		profileFunctionTopBtn_.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		showView(9);
        	}
        });
	}
	
	protected void initializeProfileGameStatsView() {
		profileGameStatsView_ = this.findViewById(R.id.profile_bottom_stats_view);
		profileGameStatsListView_ = (ListView)this.findViewById(R.id.profile_bottom_stats);
		gameStatsAdapter_ = new GameStatsAdapter(this);
		profileGameStatsListView_.setAdapter(gameStatsAdapter_);
	}

	protected void initializeProfileFunctionView() {
		profileFunctionView_ = this.findViewById(R.id.profile_bottom_function_view);
		profileFunctionListView_ = (ListView)this.findViewById(R.id.profile_bottom_function);
		profileFunctionAdapter_ = new ProfileFunctionAdapter(this);
		profileFunctionListView_.setAdapter(profileFunctionAdapter_);		
	}
	
	protected void initializeGameRoomChatView() {
		this.gameRoomChatView_ = this.findViewById(R.id.game_roomchat_view);
	}
	
	/**
	 * The game view takes manager_ and handler_ by reference at this point, so both must be set
	 * beforehand.
	 */
	protected void initializeGameView() {
		this.gameView_ = (AbstractGameView) this.findViewById(R.id.gameview);
		this.gameView_.setManager(this.manager_);
		this.gameView_.setHandler(this.handler_);
		this.roomGameView_ = this.findViewById(R.id.groomgameview);
	}
	
	protected void initializeGameChatView() {
		this.roomChatView_ = this.findViewById(R.id.groomchatview);
		this.roomChatET_ = (EditText)findViewById(R.id.groomchatinput);
		this.roomChatET_.setOnEditorActionListener(new TextView.OnEditorActionListener() {
   		    @Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
   		    	// A non-null key event is any editor key, such as Enter; 4 is
   		    	// EditorInfo.IME_ACTION_SEND. A second event for the same press finds the field
   		    	// already cleared, so it sends nothing. Returning true consumes the action.
   		    	if (event != null || actionId == 4) {
					String s = roomChatET_.getText().toString();
					// Trims first, then removes anything between angle brackets. For example, "<i>
					// hi" becomes " hi", so a leading space can remain. A message that is only
					// tags becomes empty and isn't sent.
					s = s.trim().replaceAll("\\<[^>]*>","");
					if (!s.equals("")) {
						ChatDataToServer toChat = new ChatDataToServer();
				        toChat.setField(0, s);
				        manager_.SendInGameChat(toChat.getStrings());
				        roomChatET_.setText("");
					}
					return true;
		        }
				return false;
   		    }
   		});
		this.roomChatLV_ = (ListView)findViewById(R.id.groomchatlist);
		this.roomChatListAdapter_ = new RoomChatListAdapter(this);
		this.roomChatLV_.setAdapter(this.roomChatListAdapter_);
		this.roomChatSendBtn_ = (Button)findViewById(R.id.groomsendbutton);
		this.roomChatSendBtn_.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Same cleanup and send as the editor action above. Keep the two in step.
        		String s = roomChatET_.getText().toString();
				s = s.trim().replaceAll("\\<[^>]*>","");
				if (!s.equals("")) {
					ChatDataToServer toChat = new ChatDataToServer();
			        toChat.setField(0, s);
			        manager_.SendInGameChat(toChat.getStrings());
					roomChatET_.setText("");
				}
        	}
        });
		this.roomChatEmoBtn_ = (Button)findViewById(R.id.groomchatemo);
		this.roomChatEmoBtn_.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		showEmoHelpDialog();
        	}
        });
	}
	
	protected void addRoomChat(String[] s) {
		this.roomChatListAdapter_.addChat(s);
	}
	
	protected void initializeAboutView() {
		helpAboutView_ = this.findViewById(R.id.aboutview);
		mAboutTV = (TextView)findViewById(R.id.abouttext);
		mAbout2TV = (TextView)findViewById(R.id.abouttext2);
		mDonateBtn = (Button)findViewById(R.id.donate);
		mDonateBtn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Intent viewIntent =
    	        	new Intent("android.intent.action.VIEW",
    	              Uri.parse("http://donate.example/donate.html"));
        		startActivity(viewIntent);
        	}
        });
		
		// Reads manager_ for the version name, so manager_ must be set before this runs.
		mAboutTV.setText(Html.fromHtml("<B><h1>jewels Online " + this.manager_.versionName() + "</h1></b><br/><b>Game Blog:</b><br/>http://www.games.example<br/><br/><b>Technical Support:</b><br/>" 
				+ "Email: support@games.example<br/><br/><b>Facebook Group:</b><br/>http://www.facebook.com/group.php?gid=000000000000<br/><br/>" 
				+ "<b>Please support Example Games and Donate today!</b><br/>"));
		mAbout2TV.setText(Html.fromHtml("<br>Thank you for choosing Example Games." 
				+ "<br><BR>Example Games" 
				+ "<br><BR>2010-10-31<br><BR>"));
	}
	
	protected void initializeUserAvatarView() {
		this.avatarPickerView_ = this.findViewById(R.id.user_avatar_view);
		fileListView_ = (ListView)findViewById(R.id.pic_list_view);
		fileAdapter_ = new FileItemAdapter(this);
		fileListView_.setAdapter(fileAdapter_);
		
		/*
		 * Refresh, go up a level or browse into the clicked entry
		 */
		fileListView_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int index, long arg3) {
				int selectionRowID = index;
				FileItemAdapter adapter = (FileItemAdapter)av.getAdapter();
				String selectedFileString = ((FileItem)adapter.getItem(selectionRowID)).getText();
				// The special rows are matched by their displayed string. Any entry whose text
				// equals these resource strings is treated as refresh or go-up, not as a file.
				if (selectedFileString.equals(getString(R.string.current_dir))) {
					adapter.refresh();
				} else if (selectedFileString.equals(getString(R.string.up_one_level))) {
					adapter.upOneLevel();
				} else {
					File clickedFile = null;
					switch(adapter.displayMode) {
					case ABSOLUTE:
						clickedFile = new File(((FileItem)adapter.getItem(selectionRowID)).getText());
						break;
					case RELATIVE:
						// RELATIVE entries are joined to the current directory's absolute path by
						// plain string concatenation.
						clickedFile = new File(getCurrentDicectory().getAbsolutePath()
								+ ((FileItem)adapter.getItem(selectionRowID)).getText());
						break;
					}
					if(clickedFile != null)
						adapter.browseTo(clickedFile);
				}
			}
		});
		fileListView_.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {  
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                        // load thumbnails of the visible files once scrolling stops
                        final int first = fileListView_.getFirstVisiblePosition();
                        final int last = fileListView_.getLastVisiblePosition();
                        // Loads icons only for rows on screen once scrolling stops. Marking the
                        // item updated before starting the task keeps later idle events from
                        // starting a second load for the same row.
                        for (int i = first; i <= last; i++) {
                                FileItem fileItem = (FileItem)fileAdapter_.getItem(i);
                                if (fileItem != null) {
                                	// The entry text is appended with no separator added, so it
                                	// must carry its own leading one. Only regular files get a
                                	// thumbnail task.
                                	File file = new File(getCurrentDicectory() + fileItem.getText());
                                    if (!fileItem.isIconUpdated() && file.isFile()) {
                                    	fileItem.setIconUpdated(true);
                                    	new getImgTask(fileItem, getCurrentDicectory()).execute(file);
                                    }
                                }
                        }
                        break;
                }
                default:
                        break;
                }

			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
			
		});
		// Initially display files on your device
		fileAdapter_.browseToRoot();
	}
	
	protected boolean isAtCurrentDirectory(File dir)
	{
		synchronized (this.currentDirectory){
			return dir.equals(this.currentDirectory);
		}
	}
	
	public File getCurrentDicectory()
	{
		synchronized (this.currentDirectory){
			return this.currentDirectory;
		}
	}

	protected void setCurrentDicectory(File dir)
	{
		synchronized (this.currentDirectory){
			this.currentDirectory = dir;
		}
	}
	
	protected Bitmap getThumbnail(File f) {
		Bitmap newBmp = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The sample size grows with file length, not pixel size, so the decode stays small
			// before scaling. For example, a 100000-byte file falls in the under-160000 band and
			// decodes at a quarter of its width and height.
			if (f.length() < 20000) {
				options.inSampleSize = 1;
			} else if (f.length() < 80000) {
				options.inSampleSize = 2;
			} else if (f.length() < 160000) {
				options.inSampleSize = 4;
			} else if (f.length() < 300000) {
				options.inSampleSize = 8;
			} else if (f.length() < 800000) {
				options.inSampleSize = 16;
			} else {
				options.inSampleSize = 32;
			}
			// Any exception here falls back to the raw blank drawable. That bitmap is returned at
			// its own size, not scaled to 50x50.
			Bitmap originalBmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
			newBmp = Bitmap.createScaledBitmap(originalBmp, 50, 50, false);
		} catch (Exception e) {
			// fall back to the blank image
			InputStream is = this.getResources().openRawResource(R.drawable.blank);
			Bitmap bmp = BitmapFactory.decodeStream(is);
			try {
				newBmp = bmp;
			} catch (Exception re) {
			}
		}  

		return newBmp;
	}
	
	/**
	 * Like getThumbnail, but it returns a 60x60 square from the centre of the image rather than a
	 * 50x50 stretch.
	 */
	protected Bitmap getSquareThumbnail(File f) {
		Bitmap newBmp = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (f.length() < 20000) {
				options.inSampleSize = 1;
			} else if (f.length() < 80000) {
				options.inSampleSize = 2;
			} else if (f.length() < 160000) {
				options.inSampleSize = 4;
			} else if (f.length() < 300000) {
				options.inSampleSize = 8;
			} else if (f.length() < 800000) {
				options.inSampleSize = 16;
			} else {
				options.inSampleSize = 32;
			}
			// A file that doesn't decode gives null here. The getWidth call then throws, and the
			// catch returns the blank image instead.
			Bitmap originalBmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
			int originalWidth = originalBmp.getWidth();
			int originalHeight = originalBmp.getHeight();
			// crop the centre square before scaling
			if (originalWidth > originalHeight) {
				Bitmap bitmap = Bitmap.createBitmap(originalBmp, (originalWidth - originalHeight)/2, 0, originalHeight, originalHeight);
				newBmp = Bitmap.createScaledBitmap(bitmap, 60, 60, false);
			} else {
				Bitmap bitmap = Bitmap.createBitmap(originalBmp, 0, (originalHeight - originalWidth)/2, originalWidth, originalWidth);
				newBmp = Bitmap.createScaledBitmap(bitmap, 60, 60, false);
			}
		}catch (Exception e) {
			// fall back to the blank image
			InputStream is = this.getResources().openRawResource(R.drawable.blank);
			Bitmap bmp = BitmapFactory.decodeStream(is);
			try {
				newBmp = bmp;
			}catch (Exception re) {
			}
		}  
		
		return newBmp;
	}

	/**
	 * Order matters here: each click listener is built before the list that attaches it, so
	 * initializeOnlinePlayersView and initializeBlackListView must stay after the listener setup.
	 * Otherwise they attach a null listener and taps do nothing. manager_ and handler_ must
	 * already be set, because the game and about views read them.
	 */
	protected void initializeUI() {
		// Main frame & button bar & dialogs
		this.initializePlayerOnItemClickListener();
		this.initializeFriendOnItemClickListener();
		this.initializeBlackListOnItemClickListener();
		this.initializeMainView();
		this.initializeGameMainView();
		this.initializeChatsView();
		this.initializeBuddyView();
		
		this.initializeGameRoomChatView();
		
    	this.initializeFriendListView();
    	this.initializeLoginView();
    	this.initializeNewMailView();
    	this.initializeBar();
    	
    	this.initializeGameRoomListView();
    	
    	this.initializeAboutView();
    	
    	this.initializeMailListView();
    	this.initializeOnlinePlayersView();
    	this.initializeBlackListView();
    	
    	this.initializeProfileView();
    	this.initializeProfileGameStatsView();
    	this.initializeProfileFunctionView();
    	
    	this.initializePublicChatView();
    	this.initializeGameView();
    	this.initializeGameChatView();
    	
    	this.initializeScoreboardView();
    	  	
    	this.initializePrivateChatContentView();
    	this.initializePrivateChatListView();
        
        this.initializeUserAvatarView();
        
    	initializeAds();
    	
    	this.initializeChangeAvaDialog();
    	this.initializeChangeNameDialog();
    	this.initializeChangeEmailDialog();
    	this.initializeChangeReferrerDialog();
    	this.initializeForgetAccountDialog();
    	this.initializeCreateAccountDialog();
    	this.initializeLinkAccountDialog();

    	this.initializeSignupOptionDialog();
    	this.initializeGameResultDialog();
    	this.initializeChangePWDialog();
    	this.initializeEmoHelpDialog();
    	this.initializePokeDialog();
    	
    	this.initializeUserProfileDialog();
    	
    	this.initializeImageGetter();
	}
}
