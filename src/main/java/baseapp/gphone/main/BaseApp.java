/*
 * Runs a game client's single activity: onCreate loads the layout, builds handler_ and manager_,
 * wires every view and dialog, then shows the login stage. Server replies and timer ticks arrive
 * on handler_ as Messages whose obj is usually a String[]; its switch updates adapters, dialogs
 * and the shared login_, password_, avatarId_ and dispName_, then passes the message on to
 * customHandler_. Click handlers check input, open a progress dialog and call manager_, and the
 * matching reply closes it. showView swaps screens by stage_ and starts or cancels the polling
 * Timers, while the inner adapters keep id lists beside tables keyed by uid or id.
 */
package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.config.UserPower;
import baseapp.gphone.game.AbstractGameView;
import baseapp.gphone.game.GameRoom;
import baseapp.gphone.game.ScoreBoard;
import baseapp.gphone.manager.ChatDataToClient;
import baseapp.gphone.manager.ChatDataToServer;
import baseapp.gphone.manager.ChatList;
import baseapp.gphone.manager.MailToClient;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.FriendData;
import baseapp.gphone.user.GameStatsData;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.MyProfileValueData;
import baseapp.gphone.user.OnlineUserData;
import baseapp.gphone.user.UserFullProfileData;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import ding.commons.MsgDict;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lorriRa.gphone.main.CustomConfig;
import lorriRa.gphone.main.R;

/**
 * Base activity that owns every view, dialog, adapter and timer of the app. It is also the
 * listener for the Mobclix banner ad callbacks.
 *
 * Shared base activity for the game screens. It builds the room, emo, password, poke and
 * game-result dialogs, and forwards the user's choices to manager_.
 *
 * Base activity whose protected fields and builders let subclasses reuse the player and blacklist
 * dialogs.
 *
 * Activity base class that builds the friend, account, profile and referrer dialogs. Each
 * initialize method must run before its dialog is shown. Several button handlers open other
 * dialogs, so all of them must be initialized before any is clicked.
 *
 * Base activity that holds the shared views and dialogs. The initialize methods look views up with
 * findViewById, so they must run after setContentView has loaded a layout with these ids, or the
 * listener calls hit null.
 *
 * An Activity that sets up the ranking, chat, mail and friend screens and sends their requests
 * through manager_. Each initialize method must run before its views' handlers can fire, because
 * the handlers use the fields it assigns.
 *
 * Base activity that finds and wires the shared screens, lists, chat inputs and dialogs.
 *
 * Base activity that owns the list adapters for game rooms, game stats, the leaderboard and mail.
 * The adapters read manager_ and barMailBtn_ from it.
 */
public class BaseApp extends Activity implements MobclixAdViewListener {

    /**
     * Resolves the names that getSysImageString writes into <img src=...> tags by looking each one
     * up as a field of R.drawable. initializeImageGetter assigns it at the end of initializeUI,
     * and toastS, toastL and the styled dialog buttons render their icons through it.
     */
    private Html.ImageGetter sysImageGetter_;

    /**
     * Image getter for received chat text. It uses the same reflection lookup as sysImageGetter_,
     * but sizes icons 60 by 60 when isLarge800 or isLarge854 reports a large screen and 40 by 40
     * otherwise.
     */
    private Html.ImageGetter emoChatImageGetter_;

    /**
     * Image getter for emo text shown while editing, sized 45 or 30 pixels square by the same
     * screen test; getEditEmoString reaches it through htmlEditEmo.
     */
    private Html.ImageGetter emoEditImageGetter_;

    /**
     * Audio service fetched in onCreate; the setVolumeControlStream call there ties the hardware
     * volume keys to the music stream.
     */
    protected AudioManager audio_;

    /**
     * Banner view found by id in initializeAds. The MobclixAdViewListener methods below show
     * whichever ad view reports a successful load and set a failed one to GONE.
     */
    protected MobclixMMABannerXLAdView mobclixAdView_;

    protected static final int MAX_DOWNLOAD_IMG_TASK = 2;

    /**
     * Feeds the system-avatar Gallery inside changeAvaDialog_. Positions run from 0 to
     * CustomConfig.MAX_AVA_ID minus one, and the position doubles as the avatar id: the submit
     * button sends String.valueOf of the selected position to manager_.updateUserAvatar.
     */
    protected class AvaGalleryAdapter extends BaseAdapter {

        protected Context mContext;

        public AvaGalleryAdapter(BaseApp context) {
            mContext = context;
        }

        public int getCount() {
            // number of selectable system avatars
            return CustomConfig.MAX_AVA_ID;
        }

        /**
         * The id is the position as a string. A position below 1000 has at most three digits, so
         * getAvatarImageAsync decodes it from resources: position 7 becomes "7" and then the
         * drawable field ava0007.
         */
        public Object getItem(int position) {
            return getAvatarImageAsync(Integer.toString(position));
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new ImageView is built for the first cells; a recycled convertView gets the avatar
         * of its new position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageBitmap((Bitmap) getItem(position));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Each cell is fixed at 110 by 60 pixels, and FIT_CENTER scales the bitmap to fit
                // inside it without cropping.
                imageView.setLayoutParams(new Gallery.LayoutParams(110, 60));
                view = imageView;
            } else {
                view = convertView;
                ((ImageView) view).setImageBitmap((Bitmap) getItem(position));
            }
            return view;
        }
    }

    /**
     * Ad container; showView hides it during play on small screens and hideCurrentView makes it
     * visible again when the game stage is left.
     */
    protected View adView_;

    /**
     * Bottom tab bar; hidden during play on small and medium screens and shown again by every
     * other stage in showView.
     */
    protected View tabView_;

    protected Button tabLobbyBtn_;

    protected Button tabFriendsBtn_;

    protected Button tabChatBtn_;

    protected Button tabProfileBtn_;

    protected Button tabMoreBtn_;

    protected View mainView_;

    protected View gameMainView_;

    protected View loginView_;

    protected View loginButtonView_;

    protected View roomChatView_;

    /**
     * Counts BACK presses in the avatar picker stage. onExit warns while it is 0 and raises it to
     * 1; the next press leaves for STAGE_PROFILE_FUNCTION and resets it to 0.
     */
    private int avatar_picker_count = 0;

    protected View publicChatView_;

    protected View chatsView_;

    protected View profileView_;

    protected View profileGameStatsView_;

    protected View helpAboutView_;

    /**
     * Built once by initializePokeDialog and shown by the S_POKE message. The yes button's tag
     * carries the poke id from the message, which both buttons send back through pokeResponse.
     */
    protected Dialog pokeDialog_;

    protected Button pokeYesBtn_;

    protected Button pokeNoBtn_;

    /**
     * Ticks PokeTimerUpdateTask once a second to update the no button's countdown text. S_POKE
     * creates a new one for each poke, and either poke button cancels it.
     */
    protected Timer pokeTimerUpdate_;

    /**
     * One-shot timer that runs PokeQuitTask once CustomConfig.POKE_TIME_OUT seconds pass without
     * an answer, which leaves the room; the poke buttons cancel it.
     */
    protected Timer pokeQuit_;

    protected View profileFunctionView_;

    protected TextView mAboutTV;

    protected TextView mAbout2TV;

    protected Button mDonateBtn;

    /**
     * Password as typed by the user. It goes to manager_.dbInsert as it is, while each request in
     * this class that sends a password sends the output of oneTimeEncrypt instead.
     */
    protected String password_;

    /**
     * Login name of the stored or newly created account. An empty string means no account is
     * known, and the login button then opens signupOptionDialog_ instead of signing in. Sign-up
     * and account linking both set it to getIMEI().
     */
    protected String login_;

    /**
     * Display name and avatar id are kept beside login_ so dbInsert can store all four values
     * together; S_AUTHENTICATION_PASSED refreshes both from the server profile.
     */
    protected String dispName_;

    protected String avatarId_;

    protected View gameRoomListView_;

    protected View privateChatContentView_;

    protected ListView privateChatContentLV_;

    protected EditText privateChatContentET_;

    protected Button privateChatContentSendBtn_;

    /**
     * Created in initializeHandler on the thread running onCreate, the UI thread, so messages
     * posted from Timer or network threads through notifyHandler are handled on the UI thread.
     */
    protected Handler handler_;

    protected Manager manager_;

    /**
     * Receives each message after handler_'s own switch has run, so a game-specific handler can
     * react to the same codes or to its own.
     */
    protected CustomMsgHandler customHandler_ = null;

    protected CustomViewHandler viewHandler_ = null;

    /**
     * Leaderboard sort key sent with rankRange_. Both stay empty until the first visit to
     * STAGE_LEADERBOARD sets them to "score" and "daily".
     */
    protected String rankType_ = "";

    /**
     * Time window for the leaderboard ("daily", "weekly", "monthly" or "yearly"), set by the four
     * range buttons before each updateUserRank call.
     */
    protected String rankRange_ = "";

    /**
     * Stage id last set by showView. hideCurrentView reads it to know what to hide, and the emo
     * listener, refreshAdapters, the chat adapters and the two list timer tasks branch on it.
     * showView does nothing when asked for the stage already stored here.
     */
    protected int stage_;

    /**
     * Maps each emo button's view id to the R.id field name it was found under, so the shared emo
     * listener can turn a tapped view back into an emo code.
     */
    protected Hashtable<Integer, String> emoDrawableFields_;

    /**
     * Player the player dialog acts on. playerOnItemClickListener_ and the SHOW_MY_MENU and
     * SHOW_OPPO_MENU messages set it, and the dialog's cancel button resets it to null.
     */
    protected OnlineUserData selectedPlayer_;

    protected Button privateChatEmoBtn_;

    /**
     * Recipient uid for sendMailConfirmed, set by createMail; empty until a mail is composed.
     */
    protected String newMailToId_ = "";

    /**
     * Uid of the conversation shown in the private chat content view. PrivateChatContentAdapter
     * picks its chat list by this uid, and PrivateChatListAdapter zeroes the unread count of
     * messages that belong to it.
     */
    protected String privateChatWithUid_ = null;

    /**
     * Friend the friend dialog acts on. The S_REMOVE_FRIEND reply also reads its uid to drop the
     * row, so it must still hold the removed friend when that reply arrives.
     */
    protected FriendData selectedFriend_;

    /**
     * At most one progress dialog exists at a time, because showProgressDialog dismisses the
     * previous one before it creates the next.
     */
    protected ProgressDialog progressDialog_;

    protected Dialog friendDialog_;

    protected Dialog blackListPlayerDialog_;

    protected Button blackListPlayerCancelBtn_;

    protected Dialog playerDialog_;

    protected FriendListAdapter friendAdapter_;

    protected BlackListAdapter blackListAdapter_;

    protected MailAdapter mailAdapter_;

    protected GameRoomListAdapter roomListAdapter_;

    protected PublicChatListAdapter publicChatListAdapter_;

    protected RoomChatListAdapter roomChatListAdapter_;

    protected OnlineUserListAdapter onlineUserListAdapter_;

    protected Timer updateFriendStatusTask_;

    protected Timer updateBlackListStatusTask_;

    /**
     * Created in showView on entry to STAGE_GAME_LOBBY and cancelled in hideCurrentView on exit. A
     * new Timer is made on each entry because a cancelled java.util.Timer accepts no further
     * tasks.
     */
    protected Timer updateGameRoomListTask_;

    /**
     * Created on entry to STAGE_ONLINE_PLAYER_LIST and cancelled on exit, following the same
     * one-Timer-per-visit rule as the lobby timer.
     */
    protected Timer updateOnlineUserListTask_;

    /**
     * Game surface taken from the layout; initializeGameView gives it manager_ and handler_, and
     * the join and create room replies call its resetGame.
     */
    protected AbstractGameView gameView_;

    /**
     * Avatar cache keyed by avatar id. getAvatarImageAsync creates it lazily, downloadImgTask and
     * uploadImgTask add to it, onLowMemory clears it, and the public and room chat adapter
     * constructors replace it with an empty table.
     */
    protected Hashtable<String, Bitmap> icons_;

    /**
     * Two instances of the same adapter: gameStatsAdapter_ lists the user's own stats on the
     * profile screen, and profileDlgStatsAdapter_ lists another user's stats inside
     * userProfileDialog_.
     */
    protected GameStatsAdapter gameStatsAdapter_;

    protected GameStatsAdapter profileDlgStatsAdapter_;

    protected ProfileFunctionAdapter profileFunctionAdapter_;

    protected LeaderboardAdapter leaderboardAdapter_;

    protected Dialog gameResultDialog_;

    /**
     * Starts at 0. downloadImg refuses new work while the count is above 2 and lowers it again
     * after each attempt, whether the fetch succeeded or not.
     */
    protected Integer downloadImgTaskNumber_ = new Integer(0);

    /** Guards downloadImgTaskNumber_, whose reference changes with each count. */
    protected final Object downloadImgLock_ = new Object();

    /**
     * When set, the result dialog's two buttons cancel these timers, so the countdown text and the
     * automatic leave stop as soon as the user chooses.
     */
    protected Timer gameResultRestartUpdateTimer_;

    protected Timer gameResultRestartTimer_;

    protected Vibrator vibrator_;

    protected AvaGalleryAdapter avaAdapter_;

    protected View avatarPickerView_;

    protected ImageView barAvatarIV_;

    protected Button barChatBtn_;

    protected TextView barDispNameTV_;

    protected Button barExitBtn_;

    protected Button barHelpBtn_;

    protected Button barMailBtn_;

    protected Button barRoomBtn_;

    protected TextView blackListEmptyTV_;

    protected ListView blackListLV_;

    protected AdapterView.OnItemClickListener blackListOnItemClickListener_;

    protected ImageView blackListPlayerAvaIV_;

    protected TextView blackListPlayerDispTV_;

    protected Button blackListPlayerProfileBtn_;

    protected Button blackListPlayerRemoveBtn_;

    protected Button blackListTopBtn_;

    protected View blackListView_;

    protected View buddyView_;

    protected Button cancelCreateBtn_;

    protected Button cancelJoinBtn_;

    protected Button changeAvaCancelBtn_;

    protected Dialog changeAvaDialog_;

    protected RadioGroup changeAvaRG_;

    protected Button changeAvaSubmitBtn_;

    protected Button changeEmailCancelBtn_;

    protected Dialog changeEmailDialog_;

    protected EditText changeEmailET_;

    protected TextView changeEmailOldTV_;

    protected Button changeEmailSubmitBtn_;

    protected Button changeNameCancelBtn_;

    protected Dialog changeNameDialog_;

    protected EditText changeNameET_;

    protected Button changeNameSubmitBtn_;

    protected Button changePWCancelBtn_;

    protected Dialog changePWDialog_;

    protected Button changePWSubmitBtn_;

    protected Button changeReferrerCancelBtn_;

    protected Dialog changeReferrerDialog_;

    protected EditText changeReferrerET_;

    protected Button changeReferrerSubmitBtn_;

    protected Gallery changeSysAvaGl_;

    protected Button createAccountCancelBtn_;

    protected Dialog createAccountDialog_;

    protected EditText createAccountDispNameET_;

    protected EditText createAccountEmailET_;

    protected Button createAccountNextBtn_;

    protected EditText createAccountPW2ET_;

    protected EditText createAccountPWET_;

    protected EditText createAccountReferrerET_;

    protected Button createRoomBtn_;

    protected Dialog createRoomDialog_;

    protected EditText createRoomNameET_;

    protected EditText createRoomPWET_;

    protected View.OnClickListener emoButtonOnClickListener_;

    protected Dialog emoHelpDialog_;

    protected Button emoHelpOKBtn_;

    protected FileItemAdapter fileAdapter_;

    protected ListView fileListView_;

    protected Button forgetAccountCancelBtn_;

    protected Dialog forgetAccountDialog_;

    protected EditText forgetAccountEmailET_;

    protected Button forgetAccountNextBtn_;

    protected ImageView friendAvaIV_;

    protected Button friendCancelBtn_;

    protected TextView friendDispTV_;

    protected ListView friendLV_;

    protected TextView friendListEmptyTV_;

    protected TextView friendListTitleTV_;

    protected View friendListView_;

    protected AdapterView.OnItemClickListener friendOnItemClickListener_;

    protected Button friendPrivateChatBtn_;

    protected Button friendRemoveFriendsBtn_;

    protected Button friendRequestGameBtn_;

    protected Button friendSendMailBtn_;

    protected Button friendTopBtn_;

    protected Button friendViewProfileBtn_;

    protected Button gameLobbyTopBtn_;

    protected TextView gameResultCashTV_;

    protected TextView gameResultDescTV_;

    protected TextView gameResultItemTV_;

    protected Button gameResultLeaveBtn_;

    protected Button gameResultNewGameBtn_;

    protected TextView gameResultScoreTV_;

    protected TextView gameResultTitleTV_;

    protected View gameRoomChatView_;

    protected ListView gameRoomLV_;

    protected Button gameStatsTopBtn_;

    protected Button joinRoomBtn_;

    protected Dialog joinRoomDialog_;

    protected EditText joinRoomPWET_;

    protected Button leaderboardDailyBtn_;

    protected ListView leaderboardLV_;

    protected Button leaderboardMonthlyBtn_;

    protected TextView leaderboardTitleTV_;

    protected Button leaderboardTopBtn_;

    protected View leaderboardView_;

    protected Button leaderboardWeeklyBtn_;

    protected Button leaderboardYearlyBtn_;

    protected Button linkAccountCancelBtn_;

    protected Dialog linkAccountDialog_;

    protected EditText linkAccountEmailET_;

    protected Button linkAccountFillIMEIBtn_;

    protected Button linkAccountForgotPWBtn_;

    protected EditText linkAccountLoginET_;

    protected Button linkAccountNextBtn_;

    protected EditText linkAccountPWET_;

    protected Button loginBlogBtn_;

    protected Button loginContactBtn_;

    protected Button loginNewsBtn_;

    protected ImageView loginUserAvaIV_;

    protected TextView loginUserNameTV_;

    protected ListView mailLV_;

    protected TextView mailListEmptyTV_;

    protected Button mailRemoveAllBtn_;

    protected Button mailShowBtn_;

    protected Button mailTopBtn_;

    protected View mailView_;

    protected Button newGameTopBtn_;

    protected EditText newMailContentET_;

    protected Button newMailDiscardBtn_;

    protected Button newMailSendBtn_;

    protected EditText newMailTitleET_;

    protected ImageView newMailToAvatarIV_;

    protected TextView newMailToNameTV_;

    protected View newMailView_;

    protected ListView onlineUserLV_;

    protected Button onlineUserTopBtn_;

    protected View onlineUserView_;

    protected Button playerAddFriendsBtn_;

    protected ImageView playerAvaIV_;

    protected Button playerBlackListBtn_;

    protected Button playerCancelBtn_;

    protected Button playerCoinBtn_;

    protected TextView playerDispTV_;

    protected Button playerMute24HrBtn_;

    protected Button playerMute30MinBtn_;

    protected Button playerMutePermBtn_;

    /**
     * Shared by the leaderboard, public chat, private chat content and online user lists.
     * initializePlayerOnItemClickListener must assign it before those lists are set up, because
     * setOnItemClickListener keeps the reference it receives at that moment.
     */
    protected AdapterView.OnItemClickListener playerOnItemClickListener_;

    protected Button playerPopBtn_;

    protected Button playerPrivateChatBtn_;

    protected Button playerRequestGameBtn_;

    protected Button playerSendMailBtn_;

    protected Button playerSuspend24HrBtn_;

    protected Button playerSuspend30MinBtn_;

    protected Button playerSuspendPermBtn_;

    protected Button playerViewProfileBtn_;

    protected PrivateChatContentAdapter privateChatContentAdapter_;

    protected ListView privateChatLV_;

    protected PrivateChatListAdapter privateChatListAdapter_;

    protected TextView privateChatListEmptyTV_;

    protected View privateChatListView_;

    protected Button privateChatTopBtn_;

    protected ImageView profileDlgAvatarIV_;

    protected TextView profileDlgCoinTV_;

    protected TextView profileDlgCreateTimeTV_;

    protected TextView profileDlgLastLoginTV_;

    protected TextView profileDlgNameTV_;

    protected Button profileDlgOKBtn_;

    protected TextView profileDlgPopTV_;

    protected TextView profileDlgPowerTV_;

    protected ListView profileDlgStatsLV_;

    protected ListView profileFunctionListView_;

    protected Button profileFunctionTopBtn_;

    protected ListView profileGameStatsListView_;

    protected EditText profileNewPWET_;

    protected EditText profileNewPWPWET_;

    protected EditText profileOldPWET_;

    protected Button profileRefreshBtn_;

    protected ImageView profileTopAvatarIV_;

    protected TextView profileTopCoinTV_;

    protected TextView profileTopCreateTimeTV_;

    protected TextView profileTopLastLoginTV_;

    protected TextView profileTopNameTV_;

    protected TextView profileTopPopTV_;

    protected TextView profileTopPowerTV_;

    protected EditText publicChatET_;

    protected Button publicChatEmoBtn_;

    protected ListView publicChatLV_;

    protected Button publicChatSendBtn_;

    protected Button publicChatTopBtn_;

    protected EditText roomChatET_;

    protected Button roomChatEmoBtn_;

    protected ListView roomChatLV_;

    protected Button roomChatSendBtn_;

    protected Button roomCreateRoomBtn_;

    protected Button roomEmptyCreateRoomBtn_;

    protected View roomGameView_;

    protected Button roomLeaveRoomBtn_;

    protected Button roomMyRoomBtn_;

    /**
     * Blacklisted user the blacklist dialog acts on; the "removed" reply to S_REMOVE_BLACKLIST
     * reads its uid to drop the row.
     */
    protected OnlineUserData selectedBlackListPlayer_;

    protected Button signupOptionCancelBtn_;

    protected Dialog signupOptionDialog_;

    protected Button signupOptionNextBtn_;

    protected RadioGroup signupOptionRG_;

    protected Dialog userProfileDialog_;

    /**
     * Directory shown by the avatar file picker, starting at the filesystem root;
     * FileItemAdapter.browseTo moves it through setCurrentDirectory.
     */
    protected File currentDirectory = new File("/");

    /**
     * Set by uploadImgTask while an upload runs and cleared in its onPostExecute; a second task
     * that finds it set cancels itself before uploading.
     */
    protected boolean uploadLock = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the full-screen window flag, hiding the status bar for this activity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Both system services are fetched before the initializers run, so code started from them
        // can use vibrator_ and audio_.
        vibrator_ = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audio_ = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Loads the layout first, because every initialize method called from initializeUI looks
        // its views up with findViewById.
        setContentView(R.layout.main);
        // handler_ must exist before the Manager is built and before initializeGameView hands it
        // to gameView_.
        initializeHandler();
        // manager_ must exist before initializeUI, since initializeAboutView reads
        // manager_.versionName() and initializeGameView passes manager_ to gameView_.
        initializeManager();
        initializeUI();
        // Entering the login stage reads the stored account from the database and asks the server
        // for version info, whose S_CONNECT_TO_CLIENT reply decides whether login is allowed.
        showView(BaseConfig.STAGE_LOGIN);
    }
	
	
	// Dispatches messages by their code, then passes every message on to customHandler_
	protected void initializeHandler()
	{
		// Anonymous Handler bound to the looper of the UI thread that runs onCreate, so every view
		// update in the switch below happens on that thread.
		handler_ = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// For server codes msg.obj is a String[] that each case indexes by position; a
					// missing or wrongly typed obj throws into the catch at the end of the method.
					switch (msg.what) {
							
					// obj[1] equal to "0" blocks login behind a mandatory update dialog. Otherwise
					// login is allowed, and obj[0] equal to "0" adds an optional update prompt.
					// The canConnectToServer flag set here is what the login button checks.
					case MsgDict.S_CONNECT_TO_CLIENT:
						toastS("{check}Game version verified.");
						if (msg.obj != null) {
							if (((String[]) msg.obj)[1].equals("0")) {
								manager_.canConnectToServer(false);
								// Game version deprecated
								final Dialog dlg = StyledAlertDialog.create(
										"Update Required",
										"Your game version is deprecated. Please update. Thank you.",
										BaseApp.this);
								// The OK button opens the store search while canConnectToServer
								// stays false, so a later tap on the login button asks for server
								// info again instead of signing in.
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

					// Only a toast is shown; canConnectToServer keeps its previous value, so while
					// it is false the login button keeps retrying getServerInfo.
					case MsgDict.C_CONNECTION_ERROR_INFO_SERVER:
						toastL("{close}Failed to verify game version with server. Make sure you have latest game version installed. You can also click 'Server News' for maintenance schedule.");
						break;

					// The server ended the session; manager_.logout runs without the view reset
					// that this class's own logout method performs.
					case MsgDict.S_DISCONNECT_FROM_CLIENT:
						manager_.logout();
						break;

					// obj is optional here, and when present its first string is the error text.
					// logout then clears the adapters and returns to the login stage.
					case MsgDict.C_CONNECTION_ERROR_GAME_SERVER:
						if (msg.obj != null) {
							toastL(((String[]) msg.obj)[0]);
						}
						hideProgressDialog();
						logout();
						showView(BaseConfig.STAGE_LOGIN);
						break;

					// obj holds the full profile fields. The room is cleared because a new session
					// starts outside any room, and the four login values are written to the local
					// database so the next launch can sign in without typing.
					case MsgDict.S_AUTHENTICATION_PASSED:
						MyProfileData data = new MyProfileData(
								(String[]) msg.obj);
						manager_.setMyProfile(data);
						avatarId_ = manager_.getMyProfile().getField(
								MyProfileData.AVATAR);
						dispName_ = manager_.getMyProfile().getField(
								MyProfileData.DISPLAY);
						manager_.setIsAuthenticated(true);
						manager_.setRoom(null);

						// dbOpen, dbInsert and dbClose are paired around each write in this class,
						// so no connection stays open between writes.
						manager_.dbOpen();
						manager_.dbInsert(login_, password_, avatarId_, dispName_);
						manager_.dbClose();

						// Sign-up ends in this same message, so a still-open createAccountDialog_
						// is closed here.
						if (createAccountDialog_.isShowing()) {
							createAccountDialog_.dismiss();
						}
						showView(BaseConfig.STAGE_GAME_LOBBY);
						final Dialog dlg = StyledAlertDialog.create("What's New", "1. Halloween Theme Emos. Happy Halloween!\n2. Game Sound Control.\n3. Networking Optimization", BaseApp.this);
						StyledAlertDialog.okButton(dlg, getSysImageString("{check}OK"), null);
						dlg.show();
						hideProgressDialog();
						break;

					// obj[0] selects the kind of failure: "ban" puts the suspension length in
					// obj[1] as an integer string, "info" carries a server message in obj[1], and
					// anything else is treated as wrong credentials.
					case MsgDict.S_AUTHENTICATION_FAILED:
						// Check 'ban' first
						String[] s = (String[]) msg.obj;
						if (s[0].equals("ban")) {
							toastL("{close}Your account is temporarily suspended for "
									+ Integer.parseInt(s[1])
									+ " minute(s). Please try login later.");
						}else if(s[0].equals("info")){
							toastL(s[1]);
						} else {
							// Wrong credentials wipe the stored account so the login button falls
							// back to the sign-up dialog; the empty avatar id makes
							// getAvatarImageAsync return the default picture.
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

					// Each message carries one user. UpdateOnlineUserListTask posts
					// CLEAR_ONLINE_USER_LIST before it requests the list, so the adapter refills
					// from empty each round.
					case MsgDict.S_GET_ONLINE_USER_LIST:
						onlineUserListAdapter_.update((String[]) msg.obj);
						break;
						
					// Rooms arrive one per message and are dropped outside the lobby. While the
					// empty-list create button is shown, the first room to arrive swaps it for the
					// list.
					case MsgDict.S_GET_GAME_ROOM_LIST:
						if (stage_ == BaseConfig.STAGE_GAME_LOBBY) {
							if(roomEmptyCreateRoomBtn_.isShown()){
								roomEmptyCreateRoomBtn_.setVisibility(View.GONE);
								gameRoomLV_.setVisibility(View.VISIBLE);
							}
							roomListAdapter_.addRoom(new GameRoom((String[]) msg.obj));
						}
						break;

					// obj[0] is the uid of whoever left. If it is this user the room is cleared
					// and the lobby shown; if it matches the opponent only the opponent is
					// cleared. Any other uid is ignored.
					case MsgDict.S_LEAVE_GAME_ROOM:
						if (((String[]) msg.obj)[0].equals(manager_
								.getMyProfile().getField(MyProfileData.UID))) {
							manager_.setRoom(null);
							toastS("{check}You have left the game room.");
							notifyHandler(MsgDict.S_CONSOLE_INFO,
									new String[] { "console",
											"You have left the game room" });
							hideProgressDialog();
							showView(BaseConfig.STAGE_GAME_LOBBY);
						} else if (manager_.getOpponentProfile() != null
								&& ((String[]) msg.obj)[0]
										.equals(manager_.getOpponentProfile()
												.getField(OnlineUserData.UID))) {
							manager_.setOpponentProfile(null);
							toastS("{info}Your opponent has left the game room.");
							updateGamePlayersView();
							showView(BaseConfig.STAGE_GAME_LOBBY);
						}
						break;

					// Fills userProfileDialog_ with another user's profile. POWER must parse as an
					// integer for UserPower.powerName, and Html.fromHtml renders the small
					// next-level suffix.
					case MsgDict.S_UPDATE_USER_PROFILE:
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
						
					case MsgDict.S_UPDATE_MY_FULL_PROFILE:
						hideProgressDialog();
						break;
						
					// Shows userProfileDialog_ with whatever the S_UPDATE_USER_PROFILE and
					// S_UPDATE_USER_GAME_STATS messages have already written into it.
					case MsgDict.S_UPDATE_USER_FULL_PROFILE:
						hideProgressDialog();
						userProfileDialog_.show();
						break;

					// Own stats go to the profile screen adapter and another user's stats to the
					// dialog adapter; update replaces an entry that has the same game id.
					case MsgDict.S_UPDATE_MY_GAME_STATS:
						GameStatsData stats = new GameStatsData((String[]) msg.obj);
						gameStatsAdapter_.update(stats);
						break;

					case MsgDict.S_UPDATE_USER_GAME_STATS:
						GameStatsData profileStats = new GameStatsData((String[]) msg.obj);
						profileDlgStatsAdapter_.update(profileStats);
						break;

					// Console lines share the public chat list; PublicChatListAdapter draws rows
					// whose sender field is "console" with the console layout.
					case MsgDict.S_PUBLIC_CHAT:
						addPublicChat((String[]) msg.obj);
						break;
						
					case MsgDict.S_CONSOLE_INFO:
						addPublicChat((String[]) msg.obj);
						break;

					case MsgDict.S_TOAST_S:
						toastS(((String[]) msg.obj)[0]);
						break;

					case MsgDict.S_TOAST_L:
						toastS(((String[]) msg.obj)[0]);
						break;

					// Private messages go both to the conversation list and to the per-uid chat
					// history.
					case MsgDict.S_WHISPER_CHAT:
						addWhisperChat((String[]) msg.obj);
						break;
						
					case MsgDict.S_INGAME_CHAT:
						addRoomChat((String[]) msg.obj);
						break;
					
					// On success obj is "success" followed by the room fields, and the loop shifts
					// them down one place into info so GameRoom sees the same layout as in
					// S_CREATE_GAME_ROOM; for obj {"success", a, b}, info becomes {a, b, null}. On
					// failure obj[0] is the message and the join button is enabled again for
					// another try.
					case MsgDict.S_JOIN_GAME_ROOM:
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
					
					// obj[1] equal to "fail" signals failure. Otherwise obj is the new room, which
					// this user now holds alone, so the opponent is cleared and the game reset.
					case MsgDict.S_CREATE_GAME_ROOM:
						if(((String[])msg.obj)[1].equals("fail")){
							toastS("{close}Failed to create a Game Room.");
							hideProgressDialog();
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

					// obj[2] equal to "off" means maintenance; otherwise a non-empty obj[1] is a
					// notice to show.
					case MsgDict.S_SERVER_INFO:
						if(((String[])msg.obj)[2].equals("off")){
							toastL("{info}Server in maintenance. Click 'Server News' for more info.");
						}else if(!((String[])msg.obj)[1].equals("")){
							toastL("{info}"+((String[])msg.obj)[1]);
						}
						break;

					case MsgDict.S_GET_OPPONENT_INFO:
						OnlineUserData opponent = new OnlineUserData((String[]) msg.obj);
						manager_.setOpponentProfile(opponent);
						updateGamePlayersView();
						break;
					
					// Posted by UpdateGameRoomListTask just before it requests a new room list.
					// The empty check runs before clean, so the create button appears when the
					// previous round left no rooms, and clean then drops rooms not re-sent since
					// the round before.
					case BaseConfig.CLEAN_ROOM_LIST:
						if (roomListAdapter_.getCount() == 0) {
							roomEmptyCreateRoomBtn_.setVisibility(View.VISIBLE);
						}
						roomListAdapter_.clean();
						break;
					
					case BaseConfig.CLEAR_ONLINE_USER_LIST:
						onlineUserListAdapter_.clear();
						break;
					
					// obj[0] is the remaining seconds from PokeTimerUpdateTask, shown on the no
					// button.
					case BaseConfig.POKE_TIMER_UPDATE:
						pokeNoBtn_.setText("No, I quitted. ("+((String[])msg.obj)[0]+")");
						break;
						
					// Countdown from UpdateRestartTimerTask, shown on the leave button.
					case BaseConfig.UPDATE_GAME_RESTART_TIMER:
						gameResultLeaveBtn_.setText("Leave Room ("+((String[])msg.obj)[0]+")");
						break;
					
					case MsgDict.S_UPDATE_FRIEND_LIST:
						friendAdapter_.update((String[])msg.obj);
						break;
						
					// Result codes are "no", "low", "removed" and "error". Only "removed" changes
					// the list, removing the row of selectedFriend_.
					case MsgDict.S_REMOVE_FRIEND:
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
					
					// The failure codes are "error", "comflict", "existed" and "max", compared
					// exactly as spelled; any other obj is the new friend's record and goes to
					// friendAdapter_.update.
					case MsgDict.S_ADD_FRIEND:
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
						
					// Full refresh of one blacklisted user's row.
					case MsgDict.S_UPDATE_BLACK_LIST:
						blackListAdapter_.update((String[])msg.obj);
						break;
					
					// Same pattern as S_ADD_FRIEND: the named codes are failures, and anything
					// else is the user's record.
					case MsgDict.S_ADD_BLACKLIST:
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
						
					// "removed" drops the row of selectedBlackListPlayer_, which the dialog's
					// remove button leaves set.
					case MsgDict.S_REMOVE_BLACKLIST:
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
					
					// A pushed mail head. addMailHead ignores a mail id it already holds and marks
					// the bar button when the status field is "1".
					case MsgDict.S_PUSH_MAIL:
						String[] m = (String[])msg.obj;
						toastS("{email}You received a new mail.");
						mailAdapter_.addMailHead(m);
						break;
						
					// obj[0] is the mail id on success and "error" otherwise. setMailContent
					// stores obj[1] as field 7, which replaces the Loading text in the open row.
					case MsgDict.S_GET_MAIL_CONTENT:
						m = (String[])msg.obj;
						if(m[0].equals("error")){
							toastS("{close}Error on Getting Mail!");
						}else{
							mailAdapter_.setMailContent(m);
						}
						hideProgressDialog();
						break;
						
					case MsgDict.S_GET_UNREAD_MAIL_HEAD:
						m = (String[])msg.obj;
						mailAdapter_.addMailHead(m);
						break;
					
					// Heads stream in one per message after the show-all request. A message with a
					// null obj ends the stream, closes the progress dialog and reveals the list.
					case MsgDict.S_GET_ALL_MAIL_HEAD:
						if(msg.obj == null){
							hideProgressDialog();
							mailLV_.setVisibility(View.VISIBLE);
							mailListEmptyTV_.setVisibility(View.INVISIBLE);
						}else{
							mailAdapter_.addMailHead((String[])msg.obj);
						}
						break;
						
					// Only "sent" clears the editor and returns to the inbox; on "error" or
					// "ignore" the draft stays for another try.
					case MsgDict.S_ADD_MAIL:
						m = (String[])msg.obj;
						if(m[0].equals("error")){
							toastS("{close}Error on Sending Mail!");
						}else if(m[0].equals("ignore")){
							toastL("{close}The recipient is ignoring you.");
						}else if(m[0].equals("sent")){
							toastS("{check}Mail Sent");
							clearNewMailView();
							showView(BaseConfig.STAGE_MAIL_LIST);
						}
						hideProgressDialog();
						break;
					
					// removeMail removes the row at getMailOpeningPosition rather than using an id
					// from the reply, so the delete must be for the mail that is open. The inbox
					// is shown whatever the outcome.
					case MsgDict.S_REMOVE_MAIL:
						m = (String[])msg.obj;
						if(m[0].equals("error")){
							toastS("{close}Error on Removing Mail!");
						}else if(m[0].equals("removed")){	
							mailAdapter_.removeMail(mailAdapter_.getMailOpeningPosition());
							toastS("{check}Mail Removed");
						}
						hideProgressDialog();
						showView(BaseConfig.STAGE_MAIL_LIST);
						break;
					
					// Each message appends one rank row, and the adapter draws its first row as
					// the user's own.
					case MsgDict.S_GET_ONE_USER_RANK:
						leaderboardAdapter_.update((String[])msg.obj);
						break;
						
					// Mute and suspend replies share one handler: "failed" means no privilege,
					// "done" confirms, and the toast text follows msg.what.
					case MsgDict.S_MUTE_PLAYER:
					case MsgDict.S_SUSPEND_PLAYER:
						String result2 = ((String[])msg.obj)[0];
						if(result2.equals("failed"))
							toastS("{close}You don't have the privilege to do that.");
						else if(result2.equals("done")){
							toastS((msg.what == MsgDict.S_MUTE_PLAYER)? "{check}User Muted!" : "{check}User Suspended!");
						}
						break;
					
					// Keep-alive, answered at once through manager_.
					case MsgDict.S_ACTIVE:
						manager_.responseActive();
						break;
					
					// "poke" asks this user to prove presence: obj[1] becomes the yes button tag,
					// a countdown ticks every second starting after half a second, and a one-shot
					// timer leaves the room after POKE_TIME_OUT seconds unless a button cancels
					// both. "response" reports the opponent's answer to this user's own poke.
					case MsgDict.S_POKE:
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
							pokeQuit_.schedule(new PokeQuitTask(), CustomConfig.POKE_TIME_OUT * 1000);
						}else if(((String[])msg.obj)[0].equals("response")){
							if(((String[])msg.obj)[1].equals("yes")){
								toastS("{clock}Your opponent responsed to your poke. Please Wait.");
							}else if(((String[])msg.obj)[1].equals("no")){
								toastS("{check}Your opponent failed to response. You win the game.");
							}
						}
						break;
						
					// obj[0] is the title and obj[1] the text of a modal alert, shown with a short
					// vibration.
					case MsgDict.S_SYSTEM_ALERT:
						String title = ((String[])msg.obj)[0];
						String content = ((String[])msg.obj)[1];
						final Dialog messageDlg = StyledAlertDialog.create(title, content, BaseApp.this);
						StyledAlertDialog.okButton(messageDlg, getSysImageString("{check}OK"), null);
						messageDlg.show();
						vibrateFor(50L);
						break;
						
					// Opens the player dialog on this user's own entry by copying avatar, name and
					// uid from the profile. The self checks in the dialog's buttons then refuse
					// the chat, friend and blacklist actions.
					case BaseConfig.SHOW_MY_MENU:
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
						
					// Opens the player dialog on the opponent; without an opponent profile nothing
					// happens.
					case BaseConfig.SHOW_OPPO_MENU:
						selectedPlayer_ = manager_.getOpponentProfile();
						if(selectedPlayer_ != null){
							playerAvaIV_.setImageBitmap(getAvatarImageAsync(selectedPlayer_.getField(OnlineUserData.AVATAR)));
							playerDispTV_.setText(selectedPlayer_.getField(OnlineUserData.DISPLAY)+ " (" + selectedPlayer_.getField(OnlineUserData.UID) + ")");
							playerDialog_.show();
						}
						break;
					
					// Both fields must parse as integers; they are handed straight back to
					// manager_.
					case MsgDict.S_LAST_CORRECT_SEND_ID:
						m = (String[])msg.obj;
						int id = Integer.parseInt(m[0]);
						int flag = Integer.parseInt(m[1]);
						manager_.confirmLastCorrectSendId(id, flag);
						break;
							
					// Account recovery replies are "done", "failed", "not found" and "error", and
					// every path closes the progress dialog.
					case MsgDict.S_RECOVER_ACCOUNT:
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
					
					// On failure login_ is cleared so a later tap on the login button shows the
					// sign-up options instead of signing in with the rejected account. "exist
					// wrong" also refills the login field with the device id.
					case MsgDict.S_LINK_ACCOUNT:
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
						
					// On "pass" the new password is read back from profileNewPWET_, so that field
					// must be unchanged since submit, and the stored account is updated only while
					// the dialog is still showing. "fail" carries a reason in obj[1].
					case MsgDict.S_CHANGE_PASSWORD:
						hideProgressDialog();
						result = ((String[])msg.obj)[0];
						if(result.equals("pass")){
							password_ = profileNewPWET_.getText().toString();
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
						
					// "user exists" and "Error" undo the login_ and password_ set on submit, and
					// "Error" may carry a reason in obj[1]. On "user created" the dialog closes;
					// S_AUTHENTICATION_PASSED also dismisses it if it is still showing.
					case MsgDict.S_SIGN_UP:
						result = ((String[])msg.obj)[0];
						if(result.equals("user exists")) {
							toastL("{close}Your phone is linked to an existed account. Please use 'Link my old account' option to Sign-up.");
							login_ = "";
							password_ = "";
						}else if(result.equals("Error")){
							login_ = "";
							password_ = "";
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
						
					// avatarId_ was set to the requested id when the request was sent. "done"
					// copies it into the profile and database and redraws the avatars; "low"
					// restores it from the profile.
					case MsgDict.S_UPDATE_USER_AVATAR:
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
						
					// Replaces the cached stats, then redraws the moderation buttons and the
					// profile numbers from them; POWER must parse as an integer.
					case MsgDict.S_UPDATE_MY_PROFILE_VALUES:
						MyProfileValueData v = new MyProfileValueData((String[])msg.obj);
						manager_.setMyStats(v);
						updatePlayerDialog();
						updateMyPopViewLocally();
						updateMyPowerViewLocally();
						updateMyCoinViewLocally();
						break;
					
					// Replaces the profile, and the top of the profile screen shows the uid under
					// the label ID.
					case MsgDict.S_UPDATE_MY_PROFILE:
						MyProfileData p = new MyProfileData((String[])msg.obj);
						manager_.setMyProfile(p);
						updateMyAvatarViewLocally();
						updateMyNameViewLocally();
						profileTopNameTV_.setText("ID: "+ manager_.getMyProfile().getField(MyProfileData.UID));
						profileTopLastLoginTV_.setText("Last Login: " + p.getField(MyProfileData.LAST_LOGIN));
						profileTopCreateTimeTV_.setText("Account Created: " + p.getField(MyProfileData.CREATE_TIME));
						break;
						
					// obj[0] is "up" or "dn" and obj[1] the new level, which must parse as an
					// integer even when neither direction matches.
					case MsgDict.S_CHANGE_POP_LEVEL:
						int newLevel = Integer.parseInt(((String[])msg.obj)[1]);
						if(((String[])msg.obj)[0].equals("up")){
							final Dialog upgradeDialog = StyledAlertDialog.create("Congratulations!", 
									"Your Popularity has upgraded to Level " + newLevel + "!", BaseApp.this);
							StyledAlertDialog.okButton(upgradeDialog, getSysImageString("{check}OK"), null);
							upgradeDialog.show();
						}else if(((String[])msg.obj)[0].equals("dn")){
							final Dialog degradeDialog = StyledAlertDialog.create("Need More Love...", 
									"Your Popularity has degraded to Level " + newLevel + "!", BaseApp.this);
							StyledAlertDialog.okButton(degradeDialog, getSysImageString("{check}OK"), null);
							degradeDialog.show();
						}
						break;
					
					case MsgDict.S_CHANGE_SCORE_LEVEL:
						newLevel = Integer.parseInt(((String[])msg.obj)[1]);
						if(((String[])msg.obj)[0].equals("up")){
							final Dialog upgradeDialog = StyledAlertDialog.create("Congratulations!", 
									"Your Gaming Score has upgraded to Level " + newLevel + "!", BaseApp.this);
							StyledAlertDialog.okButton(upgradeDialog, getSysImageString("{check}OK"), null);
							upgradeDialog.show();
						}else if(((String[])msg.obj)[0].equals("dn")){
							final Dialog degradeDialog = StyledAlertDialog.create("Try harder...", 
									"Your Gaming Score has degraded to Level " + newLevel + "!", BaseApp.this);
							StyledAlertDialog.okButton(degradeDialog, getSysImageString("{check}OK"), null);
							degradeDialog.show();
						}
						break;
					
					// obj[0] is the number of players this user referred, shown as sent.
					case MsgDict.S_GET_USER_REFERRED_BY_ME:
						hideProgressDialog();
					 	Dialog referrerDialog = StyledAlertDialog.create("Referrer", "You have referred " + ((String[])msg.obj)[0] + " players to our game community.", BaseApp.this);
						StyledAlertDialog.okButton(referrerDialog, getSysImageString("{check}OK"), null);
						referrerDialog.show();
						break;

					// The referrer dialog stays open until this reply and then closes whatever the
					// result.
					case MsgDict.S_SET_REFERRER:
						hideProgressDialog();
						changeReferrerDialog_.dismiss();
						break;
						
					// The profile email was already replaced when the request was sent, so this
					// only confirms.
					case MsgDict.S_CHANGE_EMAIL:
						hideProgressDialog();
						toastS("{check}Your email is changed.");
						break;
						
					case MsgDict.S_GET_USER_RANK:
						hideProgressDialog();
						break;
						
					// obj holds the delta, a warning, the level, the points to next and the total
					// for next. A delta without a leading minus gets a plus, so "15" shows as +15
					// and "-3" stays -3, and a non-empty warning sits on its own line above. The
					// delta must be non-empty for charAt(0).
					case MsgDict.S_CHANGE_SCORE:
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
					
					// Same delta format as S_CHANGE_SCORE; obj[2] is the new coin total, written
					// into the cached stats before the coin view is redrawn.
					case MsgDict.S_CHANGE_CASH:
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
					    
					// Pop level, points to next level and total for next level arrive in obj[2] to
					// obj[4] and replace the cached stats fields.
					case MsgDict.S_CHANGE_POPULARITY:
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
					
					// On "done" the new name is read back from changeNameET_, which still holds
					// the submitted text because the dialog was only dismissed; "low" restores
					// dispName_ from the profile.
					case MsgDict.S_CHANGE_NAME:
						hideProgressDialog();
						if(((String[])msg.obj)[0].equals("done")){
							// change display name locally
							dispName_ = changeNameET_.getText().toString().trim();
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

					// Runs for every code, including those the switch handled, so a subclass
					// handler sees the same messages.
					customHandler_.handleMessage(msg);
				}// end try
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
	}
	
	/**
	 * Lets other objects post messages onto the UI thread.
	 */
	public Handler getHandler() {
		return handler_;
	}
	
	
	/**
	 * The Manager receives this activity; the rest of the class reaches it through manager_.
	 */
	protected void initializeManager() {
		manager_ = new Manager(this);
	}
	
	/**
	 * Any earlier spinner is dismissed first, so one request can start while another is still
	 * showing. ProgressDialog.show gets indeterminate true and cancelable false, so BACK cannot
	 * close it and each request path must end in hideProgressDialog.
	 */
	protected void showProgressDialog(String title, String content) {
		if (progressDialog_ != null) {
			progressDialog_.dismiss();
		}
		progressDialog_ = ProgressDialog.show(this, "", content, true, false);
	}
	
	/**
	 * Dismisses the current spinner if one was ever created; repeat calls are allowed because the
	 * reference is kept after dismissal.
	 */
	protected void hideProgressDialog() {
		if (progressDialog_ != null) {
			progressDialog_.dismiss();
		}
	}
	
	/**
	 * Asks for confirmation before leaving; the S_LEAVE_GAME_ROOM reply clears the room and closes
	 * the spinner.
	 */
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

	/**
	 * Locks the adapter so the room at this position cannot change while it is read. A room whose
	 * current player count is at or above its max is refused, a passworded room opens the password
	 * dialog, and any other room is joined with an empty password.
	 */
	protected void joinGameRoom(int position) {
		synchronized (roomListAdapter_) {
			GameRoom room = roomListAdapter_.getRoom(position);
			if (room != null) {
				// Both counts arrive as strings and must parse as integers; a room at 2 of 2 is
				// refused.
				int current = Integer.parseInt(room.getCurrentPlayerNumber());
				int max = Integer.parseInt(room.getMaxPlayerNumber());
				if (current >= max) {
					toastS("{close}The Room is full.");
				} else {
					if (room.hasPW()) {
						showJoinRoomDialog(room.getId());
					} else {
						showProgressDialog("Join Room", "Joining...");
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
	 * A new dialog is built per call, so the captured room id always matches the room that was
	 * tapped.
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
				// Disabled until the reply, which dismisses the dialog on success or enables the
				// button again on failure.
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
	
	/**
	 * Builds the emo picker and the table that ties button ids to emo names. The ids come from
	 * reflection on R.id with the names in BaseConfig.EMO_BUTTON_IDS and S_EMO_BUTTON_IDS, so a
	 * name with no matching field or view is printed and skipped.
	 */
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
				// Looks up the R.id field name of the tapped button and drops its first four
				// characters to get the emo code.
				String emoId = emoDrawableFields_.get(view.getId()).substring(4);
				// Special emos ("s...") need at least role 5 (VIP)
				if (emoId.startsWith("s") && !UserPower.noLessThanRole(
						Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER))
						, UserPower.VIP)) {
					toastL("{close}Only VIP users can use special emos. Donate and become VIP user today.");
				} else {
					// Append the emo code to the chat box of the current stage
					switch (stage_) {
					case BaseConfig.STAGE_GAME_CHAT:
						roomChatET_.append("{" + emoId + "}");
						break;
					case BaseConfig.STAGE_PUBLIC_CHAT:
						publicChatET_.append("{" + emoId + "}");
						break;
					case BaseConfig.STAGE_PRIVATE_CHAT_CONTENT:
						privateChatContentET_.append("{" + emoId + "}");
						break;
					}
					// Closes the picker whether or not the current stage had a chat box to append
					// to.
					emoHelpDialog_.dismiss();
				}
			}
		};
		// Build the Hashtable for emoticon buttons
		emoDrawableFields_ = new Hashtable<Integer, String> ();
		int i, id;
		for (i = 0; i < BaseConfig.EMO_BUTTON_IDS.length; i++) {
			try {
				// R.id.class.getField(name).getInt(null) reads the static int id generated for
				// that name.
				id = R.id.class.getField(BaseConfig.EMO_BUTTON_IDS[i]).getInt(null);
				emoDrawableFields_.put(id, BaseConfig.EMO_BUTTON_IDS[i]);
				((Button) emoHelpDialog_.findViewById(id)).setOnClickListener(emoButtonOnClickListener_);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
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
	
	/**
	 * Inside a room the user must confirm; the leave request goes out and the create dialog opens
	 * at once, without waiting for the leave reply.
	 */
	protected void createGameRoom() {
		if (manager_.getRoom() != null) {
			final Dialog dlg = StyledConfirmDialog.create("Exit Room", "Exit your current room and create a new one?", this);
			StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}Yes"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressDialog("Leave Room", "Leaving...");
					leaveGameRoomConfirmed();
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
	 * A new dialog is built per call, so its fields start empty each time.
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
				// Disabled while checking and until the reply. Each failed check enables it again
				// before returning, and S_CREATE_GAME_ROOM enables it on failure.
				createRoomBtn_.setEnabled(false);
				String name = createRoomNameET_.getText().toString();
				String pw = createRoomPWET_.getText().toString();
				// Names over 18 characters or passwords over 255 are refused.
				if (name.length() > 18 || pw.length() > 255) {
					toastS("{close}The name or password is too long.");
					createRoomBtn_.setEnabled(true);
					return;
				}
				// Only ASCII letters, digits and spaces pass: "Room 1" is accepted, while "Room_1"
				// stops at the underscore. An empty name passes both checks.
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
				// The room type argument is sent as an empty string.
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
	
	/**
	 * Built once; showChangePWDialog clears the three fields before each showing.
	 */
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
				// The old password must be non-empty and the two new entries must match each
				// other; checkPW is not applied here, so an empty new password is accepted.
				String oldpw = profileOldPWET_.getText().toString();
				if (oldpw.equals("")) {
					toastS("{close}Old password cannot be empty.");
				} else {
					String newpw = profileNewPWET_.getText().toString();
					String newpwpw = profileNewPWPWET_.getText().toString();

					if (!newpwpw.equals(newpw)) {
						toastS("{close}New passwords not match.");
					} else {
						// Only the oneTimeEncrypt forms are sent. The plain new password is kept
						// when the server answers "pass".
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
	
	protected void showChangePWDialog() {
		profileOldPWET_.setText("");
		profileNewPWET_.setText("");
		profileNewPWPWET_.setText("");
		changePWDialog_.show();
	}
	
	/**
	 * Built once and reused for each poke. Both buttons cancel the two timers started by S_POKE
	 * before answering.
	 */
	protected void initializePokeDialog() {
		pokeDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		pokeDialog_.setContentView(R.layout.pokedialog);
		pokeDialog_.findViewById(R.id.poke_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		pokeDialog_.setTitle("Poke!");
		pokeYesBtn_ = (Button) pokeDialog_.findViewById(R.id.poke_yes);
		pokeYesBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling first stops PokeQuitTask from leaving the room after the user has
				// already answered.
				pokeTimerUpdate_.cancel();
				pokeQuit_.cancel();
				pokeDialog_.dismiss();
				manager_.pokeResponse((String) pokeYesBtn_.getTag(), "yes");
			}					
		});
		pokeNoBtn_ = (Button) pokeDialog_.findViewById(R.id.poke_no);
		pokeNoBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Answering no needs a second confirmation, because it replies "no" and then
				// leaves the room.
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
	
	/**
	 * Built once and made non-cancelable so BACK cannot close it; the user must pick one of its
	 * two buttons.
	 */
	protected void initializeGameResultDialog() {
		gameResultDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
				// Stops the restart countdown and the automatic leave before staying for a new
				// game.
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
				// Leaves the room only while the new-game button is visible on screen; otherwise
				// the leave button just closes the dialog.
				if (gameResultNewGameBtn_.isShown()) {
					leaveGameRoomConfirmed();
				}
				gameResultDialog_.dismiss();
			}
		});		
	}

	/**
	 * Dialog for a tapped blacklist row; blackListOnItemClickListener_ fills its avatar and name.
	 */
	protected void initializeBlackListDialog() {
		blackListPlayerDialog_ = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		blackListPlayerDialog_.setContentView(R.layout.black_list_player_dialog);
		blackListPlayerDialog_.findViewById(R.id.black_list_player_bg).setBackgroundResource(R.drawable.dialog_bar_blue);

		blackListPlayerAvaIV_=(ImageView)blackListPlayerDialog_.findViewById(R.id.black_list_player_avatar);
		blackListPlayerDispTV_=(TextView)blackListPlayerDialog_.findViewById(R.id.black_list_player_dispname);
		blackListPlayerRemoveBtn_=(Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_unignore);
		blackListPlayerRemoveBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner is closed by the S_REMOVE_BLACKLIST reply.
				manager_.removeBlackList(selectedBlackListPlayer_.getField(OnlineUserData.UID));
				showProgressDialog("Remove","Removing player from Blacklist...");
				blackListPlayerDialog_.dismiss();				
			}			
		});		
		blackListPlayerProfileBtn_=(Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_profile);
		blackListPlayerProfileBtn_.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The S_UPDATE_USER_FULL_PROFILE reply closes the spinner and shows
				// userProfileDialog_.
				showProgressDialog("Loading", "Loading Profile...");
				manager_.getUserProfile(selectedBlackListPlayer_.getField(OnlineUserData.UID));
				
				blackListPlayerDialog_.dismiss();
			}
		});
		blackListPlayerCancelBtn_=(Button)blackListPlayerDialog_.findViewById(R.id.black_list_cancel);
		blackListPlayerCancelBtn_.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				selectedBlackListPlayer_=null;
				blackListPlayerDialog_.dismiss();
			}
		});
	}
	
	/**
	 * Built once. playerOnItemClickListener_ and the menu messages fill its avatar and name before
	 * showing it, and updatePlayerDialog decides which moderation buttons are visible.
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
 				// Actions aimed at another user first compare the selected uid with this user's
 				// own and refuse on a match.
 				if(selectedPlayer_.getField(OnlineUserData.UID).equals(manager_.getMyProfile().getField(OnlineUserData.UID))){
 					toastS("{close}You cannot chat with yourself.");
 				}else{
 					// Registers the conversation before switching stage, so the chat list has an
 					// entry for this uid even before any message is exchanged.
 					privateChatWithUid_ = selectedPlayer_.getField(OnlineUserData.UID);
 					privateChatListAdapter_.addConversationTo(selectedPlayer_);					
 					// 17 is the private conversation view
 					showView(BaseConfig.STAGE_PRIVATE_CHAT_CONTENT);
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
	 				// The player dialog closes before the confirmation is answered; the Yes
	 				// handler still reads selectedPlayer_, which only the cancel button clears.
	 				final Dialog dlg = StyledConfirmDialog.create("Add Blacklist","Completely ignore " +selectedPlayer_.getField(OnlineUserData.DISPLAY) + "?",BaseApp.this);
					StyledConfirmDialog.yesButton(dlg,getSysImageString("{check}Yes"),new View.OnClickListener() {
						public void onClick(View v) {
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
				// Confirms before sending a 50 pop reward with a note naming the giver's display
				// name and power title.
				final Dialog dlg = StyledConfirmDialog.create("Reward Pop","Reward 50 Pop points to "+selectedPlayer_.getField(OnlineUserData.DISPLAY)+ " ?",BaseApp.this);									
				StyledConfirmDialog.yesButton(dlg,getSysImageString("{check}Yes"),new View.OnClickListener() {
					public void onClick(View v) {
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
				// The coin reward sends 100 through changeCash, with the same kind of note as the
				// pop reward.
				final Dialog dlg = StyledConfirmDialog.create("Reward Pop","Reward 100 Coins to "+selectedPlayer_.getField(OnlineUserData.DISPLAY)+ " ?",BaseApp.this);
				StyledConfirmDialog.yesButton(dlg,getSysImageString("{check}Yes"),new View.OnClickListener() {
					public void onClick(View v) {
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
						// Sends the uid and the duration string as a two-element array; the reply
						// arrives as S_MUTE_PLAYER.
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
						// Uses the same two-element array as the mute buttons; the reply arrives
						// as S_SUSPEND_PLAYER.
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
				playerDialog_.dismiss();
				// Dismisses first, then createMail fills the compose screen with empty title and
				// content and switches to the new-mail stage.
				createMail(selectedPlayer_.getField(OnlineUserData.UID),
				           selectedPlayer_.getField(OnlineUserData.DISPLAY),
				           selectedPlayer_.getField(OnlineUserData.AVATAR),
				           "", "");
			}
			
		});
		
		playerCancelBtn_=(Button)playerDialog_.findViewById(R.id.player_cancel);
		playerCancelBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Once the dialog is cancelled selectedPlayer_ is null, so later code must not
				// assume it is set.
				playerDialog_.dismiss();
				selectedPlayer_=null;
			}
		});
	}
	
	// Shows the moderation buttons allowed by the current user's power level
	private void updatePlayerDialog() {
		// BOSS sees the pop, coin, both non-permanent suspend and both non-permanent mute buttons;
		// POWER_OFFICER loses the rewards and playerSuspend24HrBtn_; OFFICER keeps only
		// playerMute30MinBtn_; lower powers see none. Both permanent buttons are GONE in every
		// branch, and the tiers are tested from highest down.
		if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)),
										UserPower.BOSS)) {

			playerPopBtn_.setVisibility(View.VISIBLE);
			playerCoinBtn_.setVisibility(View.VISIBLE);
			playerSuspend30MinBtn_.setVisibility(View.VISIBLE);
			playerSuspend24HrBtn_.setVisibility(View.VISIBLE);
			playerSuspendPermBtn_.setVisibility(View.GONE);
			playerMute30MinBtn_.setVisibility(View.VISIBLE);
			playerMute24HrBtn_.setVisibility(View.VISIBLE);
			playerMutePermBtn_.setVisibility(View.GONE);
		} else if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)),
													UserPower.POWER_OFFICER)) {
		
			playerPopBtn_.setVisibility(View.GONE);
			playerCoinBtn_.setVisibility(View.GONE);
			playerSuspend30MinBtn_.setVisibility(View.VISIBLE);
			playerSuspend24HrBtn_.setVisibility(View.GONE);
			playerSuspendPermBtn_.setVisibility(View.GONE);
			playerMute30MinBtn_.setVisibility(View.VISIBLE);
			playerMute24HrBtn_.setVisibility(View.VISIBLE);
			playerMutePermBtn_.setVisibility(View.GONE);
		} else if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)),
													UserPower.OFFICER)) {
		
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
	/**
	 * Built by initializeFriendOnItemClickListener; a tap on a friend row fills its avatar and
	 * name and stores selectedFriend_.
	 */
	protected void initializeFriendDialog() {
		friendDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		friendDialog_.setContentView(R.layout.frienddialog);
		friendDialog_.findViewById(R.id.friend_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		
		friendAvaIV_ = (ImageView) friendDialog_.findViewById(R.id.friend_avatar);
		friendDispTV_ = (TextView) friendDialog_.findViewById(R.id.friend_dispname);
		
		friendPrivateChatBtn_ = (Button) friendDialog_.findViewById(R.id.friend_private_chat);
		friendPrivateChatBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (selectedFriend_.getField(OnlineUserData.UID).equals(manager_.getMyProfile().getField(OnlineUserData.UID))) {
					toastS("{close}You cannot chat with yourself.");
				} else {
					friendDialog_.dismiss();
					privateChatWithUid_ = selectedFriend_.getField(OnlineUserData.UID);
					// The friend record is converted so the private chat list holds it as the same
					// OnlineUserData type as its other conversations.
					OnlineUserData friend = selectedFriend_.toOnlineUserData();
					privateChatListAdapter_.addConversationTo(friend);
					showView(BaseConfig.STAGE_PRIVATE_CHAT_CONTENT);
					friendDialog_.dismiss();
				}
			}});
		
		friendRemoveFriendsBtn_ = (Button) friendDialog_.findViewById(R.id.friend_remove_friend);
		friendRemoveFriendsBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The friend dialog closes at once; the Yes handler still uses selectedFriend_,
				// which stays set because only the cancel button clears it.
				final Dialog dlg = StyledConfirmDialog.create("Remove", "Remove " + selectedFriend_.getField(OnlineUserData.DISPLAY) + " from your friends list?", BaseApp.this);
				StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}Yes"), new OnClickListener() {
					public void onClick(View v) {
						showProgressDialog("Removing", "Removing friend...");
						manager_.removeFriend(selectedFriend_.getField(OnlineUserData.UID));
						dlg.dismiss();
					}});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"), null);
				dlg.show();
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
				selectedFriend_ = null;
			}});
	}
	
	
	
	
	/****** LoginData ******/
	protected void initializeCreateAccountDialog() {
		// Sign-up form. Checks run on display name, then the two passwords, then a required email.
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
				String disp = createAccountDispNameET_.getText().toString().trim();
				
				// && short-circuits, so only the first failing check shows its toast.
				if (checkDisplayName(disp) && checkPW(createAccountPWET_.getText().toString(), createAccountPW2ET_.getText().toString()) && checkEmail(createAccountEmailET_.getText().toString(), false)) {
					showProgressDialog("Sign up", "Signing up...");
					// login_ and password_ are set before the reply so S_AUTHENTICATION_PASSED can
					// store them, and failure replies reset them. The account's login name is the
					// device id from getIMEI, and the referrer is sent as typed, possibly empty.
					login_ = getIMEI();
					password_ = createAccountPWET_.getText().toString();
					dispName_ = disp;
					// Array order: device id, hashed password, display name, email, a constant,
					// referrer.
					manager_.Signup(new String[] {getIMEI(), oneTimeEncrypt(createAccountPWET_.getText().toString()), disp, createAccountEmailET_.getText().toString(),"6",createAccountReferrerET_.getText().toString()});				
				}
			}
		});
		
		createAccountCancelBtn_ = (Button) createAccountDialog_.findViewById(R.id.create_acc_cancel);
		createAccountCancelBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				createAccountDialog_.dismiss();
				signupOptionDialog_.show();
			}
		});
	}
	/**
	 * Links an existing account to this device. The login field takes 4 to 25 characters, the
	 * password is checked only for presence and length because it is compared with itself, and the
	 * email is optional.
	 */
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
				if (checkLogin(linkAccountLoginET_.getText().toString()) && checkPW(linkAccountPWET_.getText().toString(), linkAccountPWET_.getText().toString()) && checkEmail(linkAccountEmailET_.getText().toString(), true)) {
					// login_ is set to getIMEI(), not to the typed login name, and password_ to
					// the typed password before the request.
					login_ = getIMEI();
					password_ = linkAccountPWET_.getText().toString();
					showProgressDialog("Link Account", "Retrieving Account...");
					manager_.linkAccount(new String[] {linkAccountLoginET_.getText().toString(), oneTimeEncrypt(linkAccountPWET_.getText().toString()), linkAccountEmailET_.getText().toString(), getIMEI(),"6"});
				}
			}});
		
		linkAccountCancelBtn_ = (Button) linkAccountDialog_.findViewById(R.id.link_acc_cancel);
		linkAccountCancelBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				linkAccountDialog_.dismiss();
				signupOptionDialog_.show();
			}});
		
		// Fills the login field with this device's id.
		linkAccountFillIMEIBtn_ = (Button) linkAccountDialog_.findViewById(R.id.link_acc_fill_imei);
		linkAccountFillIMEIBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				linkAccountLoginET_.setText(getIMEI());
			}});
		
		linkAccountForgotPWBtn_ = (Button) linkAccountDialog_.findViewById(R.id.link_acc_forget_password);
		linkAccountForgotPWBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				linkAccountDialog_.dismiss();
				forgetAccountDialog_.show();
			}});
	}
	/**
	 * Account recovery by email; here the email is required.
	 */
	protected void initializeForgetAccountDialog() {
		forgetAccountDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		forgetAccountDialog_.setContentView(R.layout.forgetaccountdialog);
		forgetAccountDialog_.findViewById(R.id.forgetaccountdialog_id).setBackgroundResource(R.drawable.dialog_bar_blue);
		
		forgetAccountEmailET_ = (EditText) forgetAccountDialog_.findViewById(R.id.forget_acc_email);
		
		forgetAccountNextBtn_ = (Button) forgetAccountDialog_.findViewById(R.id.forget_acc_next);
		forgetAccountNextBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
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
	/**
	 * Entry point for new users. Next opens the dialog for the checked option and closes this one;
	 * with no option checked it only closes.
	 */
	protected void initializeSignupOptionDialog() {
		signupOptionDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		signupOptionDialog_.setContentView(R.layout.signupoptionsdialog);
		signupOptionDialog_.findViewById(R.id.signupoptionsdialog_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		
		signupOptionNextBtn_ = (Button) signupOptionDialog_.findViewById(R.id.signup_next);
		signupOptionNextBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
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
		
		// Looked up after the Next listener is attached; the listener reads it only on click, by
		// which time it is set.
		signupOptionRG_ = (RadioGroup) signupOptionDialog_.findViewById(R.id.signup_rg);
	}
	
	
	
	
	
	
	
	/**
	 * Confirms before logout, which disconnects an authenticated session and returns to the login
	 * stage.
	 */
	protected void showLogoutDialog() {
		final Dialog dlg = StyledConfirmDialog.create("Sign out", "Leave Cloudroid?", this);
		StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}Yes"), new OnClickListener() {
			public void onClick(View v) {
				logout();
				dlg.dismiss();
		}});
		StyledConfirmDialog.noButton(dlg, getSysImageString("{close}No"), null);
		dlg.show();
	}
	
	
	
	
	
	/********* User Profile Dialog *********/
	protected void initializeUserProfileDialog() {
		// Profile dialog for other users, filled by S_UPDATE_USER_PROFILE, with its stats list
		// filled by S_UPDATE_USER_GAME_STATS.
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
				// Clearing the stats on close keeps one user's rows from showing under the next
				// profile opened.
				profileDlgStatsAdapter_.clear();
				userProfileDialog_.dismiss();
		}});	
	}
	
	/**
	 * The dialog stays open while the request runs, and S_SET_REFERRER closes both it and the
	 * spinner. The id is sent trimmed, with no further checks.
	 */
	protected void initializeChangeReferrerDialog()
	{
		changeReferrerDialog_=new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changeReferrerDialog_.setContentView(R.layout.change_referrer_dialog);
		changeReferrerDialog_.findViewById(R.id.change_referrer_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		changeReferrerET_=(EditText) changeReferrerDialog_.findViewById(R.id.change_referrer_new);
		
		changeReferrerSubmitBtn_=(Button) changeReferrerDialog_.findViewById(R.id.change_referrer_submit);
		changeReferrerSubmitBtn_.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				String id=changeReferrerET_.getText().toString().trim();
				
				showProgressDialog(" ","Changing Referrer..." );
				
				manager_.setReferrer(id);
				
			}
		});
		
		changeReferrerCancelBtn_=(Button) changeReferrerDialog_.findViewById(R.id.change_referrer_cancel);
		changeReferrerCancelBtn_.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				changeReferrerDialog_.dismiss();
			}
		});
		
	}
	
	/**
	 * Name change dialog; checkDisplayName applies the same rules as sign-up.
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
					// The dialog is dismissed but its EditText keeps the text, which the
					// S_CHANGE_NAME reply reads back.
					manager_.changeName(name);
					changeNameDialog_.dismiss();
				}
			}});
		changeNameCancelBtn_ = (Button)changeNameDialog_.findViewById(R.id.change_name_cancel);
		changeNameCancelBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				changeNameDialog_.dismiss();
			}});
	}
	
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
					// The profile email is replaced before the server answers, so the old-email
					// label shows the new value next time even if the change fails.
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
	 * Avatar dialog with a radio choice between uploading an own picture and picking a system
	 * avatar from the gallery.
	 */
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
				// Own avatar opens the file picker stage, where choosing a file starts
				// uploadImgTask.
				if(changeAvaRG_.getCheckedRadioButtonId() == R.id.radio_own_avatar)
					showView(BaseConfig.STAGE_AVATAR_PICKER);
				else {
					// The gallery position is the avatar id. avatarId_ is set now and restored by
					// the S_UPDATE_USER_AVATAR reply if it answers "low".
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
	 * Login screen. One tap rechecks the game version, opens sign-up when no account is stored, or
	 * signs in with the stored account.
	 */
	protected void initializeLoginView(){
		loginView_ = findViewById(R.id.loginview);
		loginButtonView_ = findViewById(R.id.login_button_view);
		loginUserAvaIV_ = (ImageView)findViewById(R.id.login_user_ava);
		loginUserNameTV_ = (TextView)findViewById(R.id.login_user_name);
		loginButtonView_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// canConnectToServer is false until an S_CONNECT_TO_CLIENT reply allows login, so
				// a tap before then asks for server info again.
				if(!manager_.canConnectToServer()){
					manager_.getServerInfo();
					toastS("{clock}Verifying game version, please wait...");
				} else {
					if(login_.equals("")) {
						signupOptionDialog_.show();
					} else {
						showProgressDialog("Sign in", "Signing in...");
						// Sends the hash of the stored password; the reply is
						// S_AUTHENTICATION_PASSED or S_AUTHENTICATION_FAILED.
						manager_.Login(login_, oneTimeEncrypt(password_));
					}
				}
			}});
		loginBlogBtn_ = (Button)findViewById(R.id.login_blog_btn);
		loginBlogBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent viewIntent =
				new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.acme.example"));
				startActivity(viewIntent);
			}});
		
		loginNewsBtn_ = (Button)findViewById(R.id.login_news_btn);
		loginNewsBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent viewIntent =
				new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://news.acme.example/"));
				startActivity(viewIntent);
			}});
		
		loginContactBtn_ = (Button)findViewById(R.id.login_contact_btn);
		loginContactBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The prefilled support mail body ends with the device id from getIMEI.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@acme.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						"Dear Acme Tech Support,\n\nSent from jewels\n(IMEI: " + getIMEI() +")");
				startActivity(Intent.createChooser(emailIntent, "Contact Acme Support"));
			}});
	}
	
	/**
	 * Login names must be 4 to 25 characters, so "abc" fails the lower bound. Each failure shows a
	 * toast and returns false.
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
	 * The first password must be non-empty, equal to the second and at most 20 characters. Passing
	 * the same string twice, as the link dialog does, reduces it to the presence and length
	 * checks.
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
	 * Display names must be 1 to 10 characters of ASCII letters, digits and spaces and must not
	 * contain the words checked below in any letter case; "SysOp" fails on "sys" before the
	 * character loop runs. Callers trim first.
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
	 * An empty email passes only when optional is true. Otherwise it needs an '@', a '.' and at
	 * most 50 characters, so "a@b" fails on the missing dot.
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
	
	
	
	/**
	 * Bottom tab bar; each tab switches stage through showView, which hides the current stage
	 * first.
	 */
	protected void initializeMainView(){
		mainView_ = findViewById(R.id.mainview);
		
		tabView_ = findViewById(R.id.tab_bar);
		tabLobbyBtn_ = (Button)findViewById(R.id.tab_lobby);
		tabLobbyBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showView(BaseConfig.STAGE_GAME_LOBBY);
			}});
		tabChatBtn_ = (Button)findViewById(R.id.tab_chat);
		tabChatBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showView(BaseConfig.STAGE_PUBLIC_CHAT);
			}});
		tabFriendsBtn_ = (Button)findViewById(R.id.tab_friends);
		tabFriendsBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showView(BaseConfig.STAGE_FRIEND_LIST);
			}});

		tabProfileBtn_ = (Button)findViewById(R.id.tab_profile);
		tabProfileBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showView(BaseConfig.STAGE_PROFILE_GAME_STATS);
			}});
		tabMoreBtn_ = (Button)findViewById(R.id.tab_more);
		tabMoreBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showView(BaseConfig.STAGE_ONLINE_PLAYER_LIST);	
			}});
	}
	
	/**
	 * Shows the banner when an ad loads and sets it to GONE when loading fails, so a failed ad
	 * takes no space.
	 */
	@Override
	public void onSuccessfulLoad(MobclixAdView view) {
		view.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onFailedLoad(MobclixAdView view, int errorCode) {	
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

	/**
	 * Keyword and query strings handed to the ad library for targeting.
	 */
	@Override
	public String keywords() {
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
	
	
	/**
	 * Top bar. The mail button requests mails only while mailAdapter_ is null, then shows the
	 * inbox.
	 */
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
				showView(BaseConfig.STAGE_ABOUT);
			}});
		
		barMailBtn_ = (Button)findViewById(R.id.bar_mail);
		barMailBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mailAdapter_ == null) {
					showProgressDialog("Downloading", "Downloading Mails...");
					manager_.getMails();
				}
				showView(BaseConfig.STAGE_MAIL_LIST);
			}});
		
		barChatBtn_ = (Button)findViewById(R.id.bar_chat);
		barChatBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showView(BaseConfig.STAGE_PRIVATE_CHAT_LIST);
			}});
		
		barRoomBtn_ = (Button)findViewById(R.id.bar_room);
		barRoomBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Without a room the bar button shows an error instead of switching stage.
				if(manager_.getRoom() == null){
					final Dialog dlg = StyledAlertDialog.create("Error",
							"You are not in a Game Room. Go to Game Lobby and create or join one.",
							BaseApp.this);
					StyledAlertDialog.okButton(dlg, getSysImageString("{check}OK"), null);
					dlg.show();
				} else{
				
					showView(stage_ == BaseConfig.STAGE_GAME ? 6 : 3);
				}
			}});

	}
	
	/**
	 * Top buttons of the lobby and leaderboard screen; the new-game button goes through
	 * createGameRoom, which asks before leaving a current room.
	 */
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
				showView(BaseConfig.STAGE_GAME_LOBBY);
			}});
		leaderboardTopBtn_ = (Button)findViewById(R.id.top_button_leaderboard);
		leaderboardTopBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showView(BaseConfig.STAGE_LEADERBOARD);
			}});
	}
	
	/**
	 * Room list. Tapping the room already joined opens the game; tapping another asks first, then
	 * joins, which may open the password dialog.
	 */
	protected void initializeGameRoomListView(){
		gameRoomListView_ = findViewById(R.id.gameroomlistview);
		roomListAdapter_ = new GameRoomListAdapter(this);
		gameRoomLV_ = (ListView)findViewById(R.id.groomlist);
        gameRoomLV_.setAdapter(roomListAdapter_);
        gameRoomLV_.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Room ids are compared so the room already joined is opened rather than joined
				// again.
				if(manager_.getRoom() != null){
					if(manager_.getRoom().getId().equals(roomListAdapter_.getRoom(position).getId())){
						showView(BaseConfig.STAGE_GAME);
					} else{
						final Dialog dlg = StyledConfirmDialog.create("Exit Room",
								"Exit your current room and create a new one?",
								BaseApp.this);
						StyledConfirmDialog.yesButton(dlg,
								getSysImageString("{check}Yes"),
								new View.OnClickListener(){
									@Override
									public void onClick(View v) {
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

	/**
	 * Leaderboard. Rows open the player dialog, so initializePlayerOnItemClickListener must have
	 * run first. Each range button clears the list and requests fresh rows, and the
	 * S_GET_USER_RANK reply closes the spinner.
	 */
	protected void initializeScoreboardView()
	{
		leaderboardView_ = findViewById(R.id.userranklistview);
		leaderboardLV_ = (ListView) findViewById(R.id.userranklist);
		leaderboardAdapter_ = new LeaderboardAdapter(this);
		leaderboardLV_.setAdapter(leaderboardAdapter_);
		leaderboardLV_.setOnItemClickListener(playerOnItemClickListener_);
		leaderboardTitleTV_ = (TextView)findViewById(R.id.userrank_title);
		leaderboardTitleTV_.setText("Ranked by Daily Score Gained");
		
		leaderboardDailyBtn_ = (Button)findViewById(R.id.userrankdaily);
		leaderboardDailyBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button is disabled and enabled again within this same call, because
				// updateUserRank only sends the request.
				leaderboardDailyBtn_.setEnabled(false);
				rankRange_ = "daily";
				leaderboardTitleTV_.setText("Ranked by Daily Score Gained");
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
	
	/**
	 * Rows arrive as S_GET_ONE_USER_RANK messages and are appended by leaderboardAdapter_.update.
	 */
	protected void updateUserRank()
	{
		showProgressDialog("Retrieving Ranking Data", "Loading...");
		manager_.getLeaderboard(rankRange_, rankType_);
	}
	
	
	
	// Chats Stuff
	protected void initializeChatsView()
	{
		chatsView_ = (View)findViewById(R.id.chats_view);
		
		publicChatTopBtn_ = (Button) findViewById(R.id.top_button_public_chat);
		publicChatTopBtn_.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showView(BaseConfig.STAGE_PUBLIC_CHAT);
			}
		});
		privateChatTopBtn_ = (Button) findViewById(R.id.top_button_private_chat);
		privateChatTopBtn_.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showView(BaseConfig.STAGE_PRIVATE_CHAT_LIST);
			}
		});
		mailTopBtn_ = (Button) findViewById(R.id.top_button_mail);
		mailTopBtn_.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showView(BaseConfig.STAGE_MAIL_LIST);
			}
		});
	}
	
	
	// Mail Stuff
	protected void initializeMailListView()
	{
		// Inbox. Tapping a row toggles its detail; opening it downloads content while field 7 is
		// null and turns status "1" into "2", and the adapter records which row is open.
		mailView_ = findViewById(R.id.mail_view);
		
		mailAdapter_ = new MailAdapter(this);
		mailLV_ = (ListView)findViewById(R.id.mail_list);
		mailLV_.setAdapter(mailAdapter_);
		mailLV_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				View mailDetailView = view.findViewById(R.id.mail_detail);
				// isShown also requires the parents to be visible, which they are while the inbox
				// is on screen.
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
						// The server is asked to remove everything, and the local list is cleared
						// at once without waiting for a reply.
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
	protected void initializeNewMailView()
	{
		// Compose screen; createMail fills it and shows the new-mail stage.
		newMailView_ = findViewById(R.id.newmailview);
		newMailToAvatarIV_ = (ImageView) findViewById(R.id.newmail_to_ava);
		newMailToNameTV_ = (TextView) findViewById(R.id.newmail_to_name);
		newMailTitleET_ = (EditText) findViewById(R.id.newmail_title);
		newMailContentET_ = (EditText) findViewById(R.id.newmail_content);
		newMailSendBtn_ = (Button)findViewById(R.id.newmail_send);
		newMailSendBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty title needs confirmation; the content is not checked.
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
						showView(BaseConfig.STAGE_MAIL_LIST);
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}Cancel"), null);
				dlg.show();
			}
		});
	}
	
	/**
	 * Sends to newMailToId_ with the current title and content; the S_ADD_MAIL reply closes the
	 * spinner.
	 */
	protected void sendMailConfirmed()
	{
		showProgressDialog("Sending", "Sending Mail...");
		manager_.addMail(newMailToId_, newMailTitleET_.getText().toString(), newMailContentET_.getText().toString());

	}
	
	/**
	 * Prefills the compose screen; a reply passes "RE: " plus the original title.
	 * getAvatarImageAsync may give the default picture while a downloaded avatar is still loading.
	 */
	protected void createMail(String toId, String toDispName, String toAvatar, String title, String content)
	{
		newMailToAvatarIV_.setImageBitmap(getAvatarImageAsync(toAvatar));
		newMailToNameTV_.setText(toDispName);
		newMailToId_ = toId;
		newMailTitleET_.setText(title);
		newMailContentET_.setText(content);
		showView(BaseConfig.STAGE_NEW_MAIL);
	}
	
	/**
	 * Called after a successful send, a confirmed discard and logout; the recipient fields keep
	 * their values.
	 */
	protected void clearNewMailView()
	{
		newMailContentET_.setText("");
		newMailTitleET_.setText("");
	}
	
	
	// Global Chat Stuff
	protected void initializePublicChatView()
	{
		// Public chat. The keyboard's send action or a hardware key event sends; other editor
		// actions return false so the keyboard handles them.
		publicChatView_ = (View)findViewById(R.id.globbychatview);
		publicChatET_ = (EditText)findViewById(R.id.globbychatinput);
		publicChatET_.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	// With no key event only IME_ACTION_SEND goes on to send; any non-null key event
		    	// sends as well.
		    	if(event == null && actionId != EditorInfo.IME_ACTION_SEND)
		    		return false;
		    	String s = publicChatET_.getText().toString();
		    	// The text is trimmed and stripped of anything between < and >, so "hi <b>you</b>"
		    	// becomes "hi you". An empty result is not sent, and the box keeps its text.
		    	s = s.trim().replaceAll("\\<[^>]*>", ""); // filter tags
		    	if(!s.equals("")) {
			    	ChatDataToServer toChat = new ChatDataToServer();
			    	// Field 0 of the outgoing chat holds the message text.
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
        // Same send path as the editor action, for the on-screen button.
        publicChatSendBtn_ = (Button)findViewById(R.id.globbysendbutton);
        publicChatSendBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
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
		// Tapping a chat row opens the player dialog for its sender; console and system rows give
		// null from getItem, so the tap does nothing.
		publicChatLV_.setOnItemClickListener(playerOnItemClickListener_);	
    }
	
	protected void addPublicChat(String[] chatData)
	{
		publicChatListAdapter_.addChat(chatData);
	}
	
	
	// Private Chat Stuff
	protected void initializePrivateChatContentView()
	{
		// Private conversation view for privateChatWithUid_; field 1 of each outgoing chat carries
		// that uid and field 0 the text.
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
		// Tapping a message opens the player dialog for its sender.
		privateChatContentLV_.setOnItemClickListener(playerOnItemClickListener_);
	}

	/**
	 * Conversation list. Tapping a row selects its uid, zeroes its unread count and opens the
	 * content view.
	 */
	protected void initializePrivateChatListView()
	{
		privateChatListView_ = findViewById(R.id.privatechatlistview);
			
		privateChatLV_ = (ListView) findViewById(R.id.privatechatlist);
		privateChatListAdapter_ = new PrivateChatListAdapter(this);
		privateChatLV_.setAdapter(privateChatListAdapter_);
		privateChatLV_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				privateChatWithUid_ = ((PrivateChatListAdapter)parent.getAdapter()).getSelectedUserId(position);
				if(privateChatWithUid_!=null) {
					privateChatListAdapter_.clearUnreadCounter(privateChatWithUid_);
					// The content adapter counts rows for privateChatWithUid_, so it must redraw
					// after the uid changes.
					privateChatContentAdapter_.notifyDataSetChanged();
					showView(BaseConfig.STAGE_PRIVATE_CHAT_CONTENT);
				}
			}
		});
		
		privateChatListEmptyTV_ = (TextView)findViewById(R.id.private_chat_list_empty);
	}
	
	
	/**
	 * Each whisper is added to both adapters: the list tracks the last message and unread count,
	 * while the content adapter keeps the full history per uid.
	 */
	protected void addWhisperChat(String[] chatData)
	{
		ChatDataToClient data = new ChatDataToClient(chatData);
		privateChatListAdapter_.addConversationFrom(data);
		privateChatContentAdapter_.addChat(data);
	}
	
	
	// Friend Stuff
	protected void initializeBuddyView()
	{
		buddyView_ = (View)findViewById(R.id.buddy_view);
		
		friendTopBtn_ = (Button) findViewById(R.id.top_button_friends);
		friendTopBtn_.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showView(BaseConfig.STAGE_FRIEND_LIST);
			}
		});

		onlineUserTopBtn_ = (Button) findViewById(R.id.top_button_random);
		onlineUserTopBtn_.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showView(BaseConfig.STAGE_ONLINE_PLAYER_LIST);
			}
		});
		
		blackListTopBtn_ = (Button) findViewById(R.id.top_button_blacklist);
		blackListTopBtn_.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showView(BaseConfig.STAGE_BLACKLIST);
			}
		});
	}

	/**
	 * Must run after initializeFriendOnItemClickListener, whose listener is attached here.
	 */
	protected void initializeFriendListView()
	{
		friendListView_ = (View)findViewById(R.id.friendlistview);

		friendLV_ = (ListView)findViewById(R.id.friendlist);
		friendAdapter_ = new FriendListAdapter(this);
		friendLV_.setAdapter(friendAdapter_);
		friendLV_.setOnItemClickListener(friendOnItemClickListener_);
		
		friendListEmptyTV_ = (TextView)findViewById(R.id.friend_list_empty);
		friendListTitleTV_ = (TextView)findViewById(R.id.friendlist_title);
	}
	
	/**
	 * Builds the friend dialog first, because the listener fills its views.
	 */
	protected void initializeFriendOnItemClickListener()
	{
		initializeFriendDialog();
		friendOnItemClickListener_ = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter returns null for a position past its end, and the tap is then
				// ignored.
				selectedFriend_ = (FriendData) parent.getAdapter().getItem(position);
				if(selectedFriend_ != null) {
					friendAvaIV_.setImageBitmap(getAvatarImageAsync(selectedFriend_.getField(FriendData.AVATAR)));
					friendDispTV_.setText(selectedFriend_.getField(FriendData.DISPLAY) + " (Id: " + selectedFriend_.getField(FriendData.UID) + ")");
					friendDialog_.show();
				}
			}
		};
	}
	
	/**
	 * RELATIVE lists names relative to the current directory; FileItemAdapter fixes its mode to
	 * RELATIVE.
	 */
	protected enum DISPLAYMODE {ABSOLUTE, RELATIVE};			// for file picker
	
	/**
	 * Must run after initializeBlackListOnItemClickListener, whose listener is attached here.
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
	 * Builds the blacklist dialog first so the listener can fill its avatar and name.
	 */
	protected void initializeBlackListOnItemClickListener() {
		this.initializeBlackListDialog();
    	blackListOnItemClickListener_ = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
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
	 * Attaches playerOnItemClickListener_, so it must run after
	 * initializePlayerOnItemClickListener.
	 */
	protected void initializeOnlinePlayersView() {
		onlineUserView_ = this.findViewById(R.id.onlinelistview);
		onlineUserListAdapter_ = new OnlineUserListAdapter(this);
		onlineUserLV_ = (ListView)this.findViewById(R.id.onlinelist);
    	onlineUserLV_.setAdapter(onlineUserListAdapter_);
    	onlineUserLV_.setOnItemClickListener(this.playerOnItemClickListener_);
	}
	
	/**
	 * Builds the player dialog and then the listener shared by several lists; the listener fills
	 * the dialog from the tapped row's OnlineUserData.
	 */
	protected void initializePlayerOnItemClickListener() {
		this.initializePlayerDialog();
    	this.playerOnItemClickListener_ = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				selectedPlayer_ = (OnlineUserData)parent.getAdapter().getItem(pos);
				if (selectedPlayer_ != null) {
					playerAvaIV_.setImageBitmap(getAvatarImageAsync(selectedPlayer_.getField(OnlineUserData.AVATAR)));
					playerDispTV_.setText(selectedPlayer_.getField(OnlineUserData.DISPLAY) + " (" + selectedPlayer_.getField(OnlineUserData.UID) + ")");
					playerDialog_.show();
				}
			}
		};
	}
	
	/**
	 * Profile screen header. Refresh requests the full profile, and S_UPDATE_MY_FULL_PROFILE
	 * closes the spinner.
	 */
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
        		showProgressDialog("Update", "Updating Profile...");
        		manager_.updateMyFullProfile();
        	}
        });
		gameStatsTopBtn_ = (Button)findViewById(R.id.top_button_profile_stats);
		gameStatsTopBtn_.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		showView(BaseConfig.STAGE_PROFILE_GAME_STATS);
        	}
        });
		profileFunctionTopBtn_ = (Button)findViewById(R.id.top_button_profile_function);				
		profileFunctionTopBtn_.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		showView(BaseConfig.STAGE_PROFILE_FUNCTION);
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
	 * The view with id gameview must be an AbstractGameView. It gets manager_ and handler_ so game
	 * events can reach the server and the UI thread.
	 */
	protected void initializeGameView() {
		this.gameView_ = (AbstractGameView) this.findViewById(R.id.gameview);
		this.gameView_.setManager(this.manager_);
		this.gameView_.setHandler(this.handler_);
		this.roomGameView_ = this.findViewById(R.id.groomgameview);
	}
	
	/**
	 * Room chat, sent with SendInGameChat after the same tag filter as public chat.
	 */
	protected void initializeGameChatView() {
		this.roomChatView_ = this.findViewById(R.id.groomchatview);
		this.roomChatET_ = (EditText)findViewById(R.id.groomchatinput);
		this.roomChatET_.setOnEditorActionListener(new TextView.OnEditorActionListener() {
   		    @Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
   		    	// The inverse of the check in the other chat boxes: a key event or the send action
   		    	// sends, and anything else returns false.
   		    	if (event != null || actionId == EditorInfo.IME_ACTION_SEND) {
					String s = roomChatET_.getText().toString();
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
	
	/**
	 * About screen. The version text comes from manager_, so initializeManager must have run
	 * first.
	 */
	protected void initializeAboutView() {
		helpAboutView_ = this.findViewById(R.id.aboutview);
		mAboutTV = (TextView)findViewById(R.id.abouttext);
		mAbout2TV = (TextView)findViewById(R.id.abouttext2);
		mDonateBtn = (Button)findViewById(R.id.donate);
		mDonateBtn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Intent viewIntent =
    	        	new Intent(Intent.ACTION_VIEW,
    	              Uri.parse("http://donate.example/donate.html"));
        		startActivity(viewIntent);
        	}
        });
		
		mAboutTV.setText(Html.fromHtml("<B><h1>jewels Online " + this.manager_.versionName() + "</h1></b><br/><b>Game Blog:</b><br/>http://www.games.example<br/><br/><b>Technical Support:</b><br/>" 
				+ "Email: support@games.example<br/><br/><b>Facebook Group:</b><br/>http://www.facebook.com/group.php?gid=000000000000<br/><br/>" 
				+ "<b>Please support Example Games and Donate today!</b><br/>"));
		mAbout2TV.setText(Html.fromHtml("<br>Thank you for choosing Example Games." 
				+ "<br><BR>Example Games" 
				+ "<br><BR>2010-10-31<br><BR>"));
	}
	
	/**
	 * File picker for a custom avatar. Taps refresh, go up a level or browse into the entry, and
	 * browsing into a file starts the upload. When scrolling stops, thumbnails load for visible
	 * rows that have none yet.
	 */
	protected void initializeUserAvatarView() {
		this.avatarPickerView_ = this.findViewById(R.id.user_avatar_view);
		fileListView_ = (ListView)findViewById(R.id.pic_list_view);
		fileAdapter_ = new FileItemAdapter(this);
		fileListView_.setAdapter(fileAdapter_);
		
		/*
		 * Refresh, go up a level or browse into the clicked entry
		 */
		fileListView_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int index, long id) {
				int selectionRowID = index;
				FileItemAdapter adapter = (FileItemAdapter)av.getAdapter();
				String selectedFileString = ((FileItem)adapter.getItem(selectionRowID)).getText();
				// The first rows are the current-dir and up-one-level labels from string
				// resources, matched by their text.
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
						// In RELATIVE mode the row text starts with a separator, so appending it
						// to the current path rebuilds the full path: "/pics" plus "/a.png" gives
						// "/pics/a.png". At the root the text has no separator and the root path
						// supplies it.
						clickedFile = new File(getCurrentDirectory().getAbsolutePath()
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
                        for (int i = first; i <= last; i++) {
                                FileItem fileItem = (FileItem)fileAdapter_.getItem(i);
                                if (fileItem != null) {
                                	File file = new File(getCurrentDirectory() + fileItem.getText());
                                    // setIconUpdated(true) before starting the task keeps a later
                                    // scroll from starting a second load for the same row.
                                    if (!fileItem.isIconUpdated() && file.isFile()) {
                                    	fileItem.setIconUpdated(true);
                                    	new getImgTask(fileItem, getCurrentDirectory()).execute(file);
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
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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
	
	public File getCurrentDirectory()
	{
		synchronized (this.currentDirectory){
			return this.currentDirectory;
		}
	}

	/**
	 * browseTo calls this when it enters a directory, before it fills the list.
	 */
	protected void setCurrentDirectory(File dir)
	{
		synchronized (this.currentDirectory){
			this.currentDirectory = dir;
		}
	}
	
	/**
	 * Picks a decoder sample size from the file's byte count, decodes at that reduction and scales
	 * to 50 by 50. A 100000-byte file falls in the under-160000 band and decodes at a quarter of
	 * its width and height. Any failure, including a file that does not decode, returns the blank
	 * drawable instead.
	 */
	protected Bitmap getThumbnail(File f) {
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
			Bitmap originalBmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
			newBmp = Bitmap.createScaledBitmap(originalBmp, 50, 50, false);
		} catch (Exception e) {
			// fall back to the blank image
			InputStream is = this.getResources().openRawResource(R.drawable.blank);
			Bitmap bmp = BitmapFactory.decodeStream(is);
			try {
				newBmp = bmp;
				is.close();
			} catch (Exception re) {
			}
		}  

		return newBmp;
	}
	
	/**
	 * Uses the same sampling as getThumbnail, then crops the centred square before scaling it to
	 * BaseConfig.USER_AVATAR_WIDTH on each side. For a 640 by 480 decode the crop starts at x =
	 * (640 - 480) / 2 = 80 and is 480 pixels square.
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
			Bitmap originalBmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
			int originalWidth = originalBmp.getWidth();
			int originalHeight = originalBmp.getHeight();
			// crop the centre square before scaling
			if (originalWidth > originalHeight) {
				Bitmap bitmap = Bitmap.createBitmap(originalBmp, (originalWidth - originalHeight)/2, 0, originalHeight, originalHeight);
				newBmp = Bitmap.createScaledBitmap(bitmap, BaseConfig.USER_AVATAR_WIDTH, BaseConfig.USER_AVATAR_WIDTH, false);
			} else {
				Bitmap bitmap = Bitmap.createBitmap(originalBmp, 0, (originalHeight - originalWidth)/2, originalWidth, originalWidth);
				newBmp = Bitmap.createScaledBitmap(bitmap, BaseConfig.USER_AVATAR_WIDTH, BaseConfig.USER_AVATAR_WIDTH, false);
			}
		}catch (Exception e) {
			// fall back to the blank image
			InputStream is = this.getResources().openRawResource(R.drawable.blank);
			Bitmap bmp = BitmapFactory.decodeStream(is);
			try {
				newBmp = bmp;
				is.close();
			}catch (Exception re) {
			}
		}  
		
		return newBmp;
	}

	/**
	 * Order matters: the three item-click listeners and their dialogs come first because later
	 * list initializers attach them, and the image getters are built last. The whole sequence runs
	 * after setContentView and after manager_ exists.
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

	/**
	 * Undoes what showView did for the stage in stage_: hides its views, resets its highlighted
	 * button backgrounds and cancels its polling timer. stage_ itself is left for showView to
	 * change.
	 */
	protected void hideCurrentView() {
		switch (stage_) {
			case BaseConfig.STAGE_LOGIN: 
				loginView_.setVisibility(View.INVISIBLE);
				break;
			case BaseConfig.STAGE_GAME_CHAT:
				roomChatView_.setVisibility(View.INVISIBLE);
				gameRoomChatView_.setVisibility(View.INVISIBLE);
				barRoomBtn_.setBackgroundResource(R.drawable.bar_room_btn);
				tabLobbyBtn_.setBackgroundResource(R.drawable.tab_lobby_btn);
				break;
			case BaseConfig.STAGE_ONLINE_PLAYER_LIST:
				buddyView_.setVisibility(View.INVISIBLE);
				onlineUserTopBtn_.setBackgroundResource(R.drawable.top_button_center);
				tabFriendsBtn_.setBackgroundResource(R.drawable.tab_online_btn);
				if (updateOnlineUserListTask_ != null) updateOnlineUserListTask_.cancel();
				onlineUserView_.setVisibility(View.INVISIBLE);
				break;
			case BaseConfig.STAGE_LEADERBOARD:
				leaderboardTopBtn_.setBackgroundResource(R.drawable.top_button_right);
				tabLobbyBtn_.setBackgroundResource(R.drawable.tab_lobby_btn); 
				profileGameStatsView_.setVisibility(View.INVISIBLE);
				gameMainView_.setVisibility(View.INVISIBLE);
				leaderboardView_.setVisibility(View.INVISIBLE);
				break;
			case BaseConfig.STAGE_GAME_LOBBY:
				gameLobbyTopBtn_.setBackgroundResource(R.drawable.top_button_left);
				tabLobbyBtn_.setBackgroundResource(R.drawable.tab_lobby_btn);
				if (updateGameRoomListTask_ != null) updateGameRoomListTask_.cancel();
				gameMainView_.setVisibility(View.INVISIBLE);
				gameRoomListView_.setVisibility(View.INVISIBLE);
				break;
			case BaseConfig.STAGE_ABOUT:
				helpAboutView_.setVisibility(View.INVISIBLE);
				break;
			case BaseConfig.STAGE_GAME:
				gameRoomChatView_.setVisibility(View.INVISIBLE);
				roomGameView_.setVisibility(View.INVISIBLE);
				// Leaving the game restores the ad and tab bar that showView may have hidden on
				// smaller screens.
				adView_.setVisibility(View.VISIBLE); 
				tabView_.setVisibility(View.VISIBLE);
				barRoomBtn_.setBackgroundResource(R.drawable.bar_room_btn);
				tabLobbyBtn_.setBackgroundResource(R.drawable.tab_lobby_btn);
				break;
			case BaseConfig.STAGE_PUBLIC_CHAT:
				chatsView_.setVisibility(View.INVISIBLE);
	      publicChatTopBtn_.setBackgroundResource(R.drawable.top_button_left);
	      tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_btn);
	      publicChatView_.setVisibility(View.INVISIBLE);
				break;
			case BaseConfig.STAGE_PRIVATE_CHAT_LIST: 
	      privateChatTopBtn_.setBackgroundResource(R.drawable.top_button_center);
	      chatsView_.setVisibility(View.INVISIBLE);
	      privateChatListView_.setVisibility(View.INVISIBLE);
	      tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_btn); 
	      barChatBtn_.setBackgroundResource(R.drawable.bar_chat_btn); 
	      break;
			case BaseConfig.STAGE_NEW_MAIL:
		    // new mail cancel
		    mailTopBtn_.setBackgroundResource(R.drawable.top_button_right);
		    chatsView_.setVisibility(View.INVISIBLE);
		    newMailView_.setVisibility(View.INVISIBLE);
		    barMailBtn_.setBackgroundResource(R.drawable.bar_mail_btn); 
		    tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_btn); 
		    break;
			case BaseConfig.STAGE_MAIL_LIST:
		    // inbox cancel
		    mailTopBtn_.setBackgroundResource(R.drawable.top_button_right);
		    chatsView_.setVisibility(View.INVISIBLE);
		    mailView_.setVisibility(View.INVISIBLE);
		    barMailBtn_.setBackgroundResource(R.drawable.bar_mail_btn); 
		    tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_btn); 
		    break;
			case BaseConfig.STAGE_PRIVATE_CHAT_CONTENT: 
	      privateChatTopBtn_.setBackgroundResource(R.drawable.top_button_center);
	      privateChatContentView_.setVisibility(View.INVISIBLE);
	      chatsView_.setVisibility(View.INVISIBLE);
	      barChatBtn_.setBackgroundResource(R.drawable.bar_chat_btn); 
	      tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_btn); 
	      break;
			case BaseConfig.STAGE_PROFILE_GAME_STATS: 
				profileView_.setVisibility(View.INVISIBLE);
				gameStatsTopBtn_.setBackgroundResource(R.drawable.top_button_left);
				tabProfileBtn_.setBackgroundResource(R.drawable.tab_profile_btn);
				profileGameStatsView_.setVisibility(View.INVISIBLE);
				break;
			case BaseConfig.STAGE_PROFILE_FUNCTION: 
	      profileFunctionTopBtn_.setBackgroundResource(R.drawable.top_button_right);
	      profileView_.setVisibility(View.INVISIBLE);
	      profileFunctionView_.setVisibility(View.INVISIBLE);
	      tabProfileBtn_.setBackgroundResource(R.drawable.tab_profile_btn);
	      break;
			case BaseConfig.STAGE_AVATAR_PICKER: 
				avatarPickerView_.setVisibility(View.INVISIBLE);
				tabProfileBtn_.setBackgroundResource(R.drawable.tab_profile_btn);
				break;
			case BaseConfig.STAGE_FRIEND_LIST:
				buddyView_.setVisibility(View.INVISIBLE);
				friendTopBtn_.setBackgroundResource(R.drawable.top_button_left);
				tabFriendsBtn_.setBackgroundResource(R.drawable.tab_online_btn);
				if (updateFriendStatusTask_ != null) updateFriendStatusTask_.cancel();
				friendListView_.setVisibility(View.INVISIBLE); 
			  break;
			case BaseConfig.STAGE_BLACKLIST:
				buddyView_.setVisibility(View.INVISIBLE);
				blackListTopBtn_.setBackgroundResource(R.drawable.top_button_right);
				tabFriendsBtn_.setBackgroundResource(R.drawable.tab_online_btn);
				if (updateBlackListStatusTask_ != null) updateBlackListStatusTask_.cancel();
				blackListView_.setVisibility(View.INVISIBLE); 
			  break;
		}
	}
	
	/**
	 * Returns at once if the stage is current, so polling timers are never started twice.
	 * Otherwise it hides the current stage, shows the new one and records it in stage_.
	 */
	protected void showView(int stage) {
		if (stage_ == stage) return;
		hideCurrentView();
		switch (stage) {
			case BaseConfig.STAGE_LOGIN: 
				// Reads the first stored account; columns 1 to 4 hold login, password, avatar id
				// and display name in the order dbInsert receives them.
				manager_.dbOpen();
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
				
				// Each entry to the login stage asks for server info again, so login stays blocked
				// until a fresh S_CONNECT_TO_CLIENT reply.
				manager_.getServerInfo();
				toastS("{clock}Verifying game version, please wait...");				
				
				stage_ = BaseConfig.STAGE_LOGIN;
				mainView_.setVisibility(View.INVISIBLE);
				loginView_.setVisibility(View.VISIBLE);
				tabView_.setVisibility(View.VISIBLE);
				break;
			case BaseConfig.STAGE_GAME:
				stage_ = BaseConfig.STAGE_GAME;
				// A height of 420 px or less hides the ad and the tabs during play, and heights up
				// to 810 hide only the tabs. Before layout the height is 0, which counts as small.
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
			case BaseConfig.STAGE_GAME_CHAT:
				stage_ = BaseConfig.STAGE_GAME_CHAT;
				roomChatListAdapter_.resetUnread();
				gameRoomChatView_.setVisibility(View.VISIBLE);
				roomChatView_.setVisibility(View.VISIBLE);
				barRoomBtn_.setBackgroundResource(R.drawable.bar_on_room_btn);
				tabLobbyBtn_.setBackgroundResource(R.drawable.tab_on_lobby_btn);
				tabView_.setVisibility(View.VISIBLE);
				break;
			case BaseConfig.STAGE_PUBLIC_CHAT:
				publicChatTopBtn_.setBackgroundResource(R.drawable.top_button_left_clicked);
	      chatsView_.setVisibility(View.VISIBLE);
	      publicChatView_.setVisibility(View.VISIBLE);
	      stage_ = BaseConfig.STAGE_PUBLIC_CHAT;
	      tabChatBtn_.setBackgroundResource(R.drawable.tab_on_chat_btn);
				tabView_.setVisibility(View.VISIBLE);
	      break;
			case BaseConfig.STAGE_PRIVATE_CHAT_CONTENT:
				stage_ = BaseConfig.STAGE_PRIVATE_CHAT_CONTENT;
        privateChatTopBtn_.setBackgroundResource(R.drawable.top_button_center_clicked);
        chatsView_.setVisibility(View.VISIBLE);
        privateChatContentView_.setVisibility(View.VISIBLE);
        barChatBtn_.setBackgroundResource(R.drawable.bar_on_chat_btn); 
        tabChatBtn_.setBackgroundResource(R.drawable.tab_on_chat_btn); 
				tabView_.setVisibility(View.VISIBLE);
        break;
			case BaseConfig.STAGE_PRIVATE_CHAT_LIST:
				stage_ = BaseConfig.STAGE_PRIVATE_CHAT_LIST;
        privateChatTopBtn_.setBackgroundResource(R.drawable.top_button_center_clicked);
        chatsView_.setVisibility(View.VISIBLE);
        privateChatListView_.setVisibility(View.VISIBLE);
        barChatBtn_.setBackgroundResource(R.drawable.bar_on_chat_btn); 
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
			case BaseConfig.STAGE_PROFILE_GAME_STATS:
				stage_ = BaseConfig.STAGE_PROFILE_GAME_STATS;
				gameStatsTopBtn_.setBackgroundResource(R.drawable.top_button_left_clicked);
				profileView_.setVisibility(View.VISIBLE);	
				profileGameStatsView_.setVisibility(View.VISIBLE);
				tabProfileBtn_.setBackgroundResource(R.drawable.tab_on_profile_btn); 
				tabView_.setVisibility(View.VISIBLE);
				break;
			case BaseConfig.STAGE_PROFILE_FUNCTION:
				stage_ = BaseConfig.STAGE_PROFILE_FUNCTION;
        profileFunctionTopBtn_.setBackgroundResource(R.drawable.top_button_right_clicked);
        profileView_.setVisibility(View.VISIBLE);
        profileFunctionView_.setVisibility(View.VISIBLE);
        tabProfileBtn_.setBackgroundResource(R.drawable.tab_on_profile_btn);
				tabView_.setVisibility(View.VISIBLE);
        break;
      case BaseConfig.STAGE_ABOUT:
      	helpAboutView_.setVisibility(View.VISIBLE);
      	stage_ = BaseConfig.STAGE_ABOUT;
      	tabView_.setVisibility(View.VISIBLE);
      	break;
			case BaseConfig.STAGE_NEW_MAIL:
				tabChatBtn_.setBackgroundResource(R.drawable.tab_on_chat_btn);
		    stage_ = BaseConfig.STAGE_NEW_MAIL;
		    mailTopBtn_.setBackgroundResource(R.drawable.top_button_right_clicked);
		    newMailView_.setVisibility(View.VISIBLE);
		    barMailBtn_.setBackgroundResource(R.drawable.bar_on_mail_btn);
		    break;
			case BaseConfig.STAGE_MAIL_LIST:
				stage_ = BaseConfig.STAGE_MAIL_LIST;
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
			case BaseConfig.STAGE_AVATAR_PICKER: 
				avatarPickerView_.setVisibility(View.VISIBLE);
				stage_ = BaseConfig.STAGE_AVATAR_PICKER;
				tabProfileBtn_.setBackgroundResource(R.drawable.tab_on_profile_btn); 
				tabView_.setVisibility(View.VISIBLE);
				break;
			case BaseConfig.STAGE_GAME_LOBBY:
				stage_ = BaseConfig.STAGE_GAME_LOBBY;
				gameLobbyTopBtn_.setBackgroundResource(R.drawable.top_button_left_clicked);
				mainView_.setVisibility(View.VISIBLE);
				gameMainView_.setVisibility(View.VISIBLE);
				gameRoomListView_.setVisibility(View.VISIBLE);
				tabLobbyBtn_.setBackgroundResource(R.drawable.tab_on_lobby_btn); 
				
		    updateGameRoomListTask_ = new Timer();
        // One direct run plus a Timer with zero delay: the task runs on this thread now and again
        // almost at once on the timer thread, then every UPDATE_ROOM_LIST_TIMER milliseconds.
        new UpdateGameRoomListTask().run();
        updateGameRoomListTask_.schedule(
        		new UpdateGameRoomListTask(), 0L, CustomConfig.UPDATE_ROOM_LIST_TIMER);
        
				tabView_.setVisibility(View.VISIBLE);
				break;
			case BaseConfig.STAGE_LEADERBOARD:
				stage_ = BaseConfig.STAGE_LEADERBOARD;
				leaderboardTopBtn_.setBackgroundResource(R.drawable.top_button_right_clicked);
				gameMainView_.setVisibility(View.VISIBLE);
				profileGameStatsView_.setVisibility(View.VISIBLE);
				leaderboardView_.setVisibility(View.VISIBLE);
				tabLobbyBtn_.setBackgroundResource(R.drawable.tab_on_lobby_btn); 
				
				// The leaderboard defaults to daily score on the first visit; later visits keep
				// the last chosen range.
				if (rankRange_.equals("") && rankType_.equals("")) {
				  rankRange_  ="daily";
				  rankType_= "score";
        }
				
        leaderboardAdapter_.clear(); 
				updateUserRank();
				tabView_.setVisibility(View.VISIBLE);
				break;
			case BaseConfig.STAGE_ONLINE_PLAYER_LIST:
				mainView_.setVisibility(View.VISIBLE);
				buddyView_.setVisibility(View.VISIBLE);
				onlineUserView_.setVisibility(View.VISIBLE); 
				tabFriendsBtn_.setBackgroundResource(R.drawable.tab_on_online_btn);
				stage_ = BaseConfig.STAGE_ONLINE_PLAYER_LIST;
				onlineUserTopBtn_.setBackgroundResource(R.drawable.top_button_center_clicked);

				// begin online user list update
				new UpdateOnlineUserListTask().run();
				// A new Timer per visit, since hideCurrentView cancels the previous one; it
				// repeats every UPDATE_ONLINE_PLAYER_TIMER milliseconds.
				updateOnlineUserListTask_ = new Timer();
				updateOnlineUserListTask_.schedule(
						new UpdateOnlineUserListTask(), 0L, CustomConfig.UPDATE_ONLINE_PLAYER_TIMER);
				tabView_.setVisibility(View.VISIBLE);
				break;
			case BaseConfig.STAGE_FRIEND_LIST:
    		tabFriendsBtn_.setBackgroundResource(R.drawable.tab_on_online_btn);
				buddyView_.setVisibility(View.VISIBLE);
        friendTopBtn_.setBackgroundResource(R.drawable.top_button_left_clicked); 
        friendListView_.setVisibility(View.VISIBLE);
        stage_ = BaseConfig.STAGE_FRIEND_LIST;
        // The empty label replaces the list when there are no friends at the moment of entry;
        // later updates do not switch it back.
        if (friendAdapter_.getCount() == 0) {
        	friendListEmptyTV_.setVisibility(View.VISIBLE);
        	friendLV_.setVisibility(View.INVISIBLE);
        } else {
        	friendListEmptyTV_.setVisibility(View.INVISIBLE);
        	friendLV_.setVisibility(View.VISIBLE);
        }
        tabView_.setVisibility(View.VISIBLE);
        break;
			case BaseConfig.STAGE_BLACKLIST:
				stage_ = BaseConfig.STAGE_BLACKLIST;
				tabFriendsBtn_.setBackgroundResource(R.drawable.tab_on_online_btn);
				buddyView_.setVisibility(View.VISIBLE);
				blackListTopBtn_.setBackgroundResource(R.drawable.top_button_right_clicked); 
				blackListView_.setVisibility(View.VISIBLE);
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
		// Delegates to onPrepareOptionsMenu, which rebuilds the menu each time so its items follow
		// the current stage.
		return onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first keeps items from piling up, since this runs on every opening of the menu
		// as well as from onCreateOptionsMenu.
		menu.clear();
		// No menu at login or registration; during play a short game menu, elsewhere the general
		// one.
		if (stage_ != BaseConfig.STAGE_LOGIN && stage_ != BaseConfig.STAGE_REGISTER) {
			if (stage_ != BaseConfig.STAGE_GAME) {
			  menu.add(0, BaseConfig.MENU_ROOM, 0, "My Game").setIcon(R.drawable.ic_menu_myplaces);
			  menu.add(0, BaseConfig.MENU_PRIVATE_CHAT, 0, "My Chats").setIcon(R.drawable.ic_menu_start_conversation);
			  menu.add(0, BaseConfig.MENU_MAIL, 0, "My Mails").setIcon(R.drawable.ic_menu_send);	
			  menu.add(0, BaseConfig.MENU_MORE_GAME, 0, "More Games").setIcon(android.R.drawable.ic_menu_search);
			  menu.add(0, BaseConfig.MENU_HELP, 0, "Contact Us").setIcon(android.R.drawable.ic_menu_help);
			  menu.add(0, BaseConfig.MENU_DONATE, 0, "Donate").setIcon(R.drawable.donate);
			} else {
			  menu.add(0, BaseConfig.MENU_GAME_SOUND, 0, "Toggle Sound").setIcon(android.R.drawable.ic_lock_silent_mode_off);
			  menu.add(0, BaseConfig.MENU_GAME_LOBBY, 0, "Game Lobby").setIcon(R.drawable.ic_menu_home);
			  menu.add(0, BaseConfig.MENU_GAME_HELP, 0, "Contact Us").setIcon(android.R.drawable.ic_menu_help);
			}
		}
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Returns true for handled items and false for unknown ids so the default handling may
		// apply.
		switch (item.getItemId()) {
			case BaseConfig.MENU_ROOM: 
				if (manager_.getRoom() == null) { 
					final Dialog dlg = StyledAlertDialog.create(
							"Error", 
							"You are not in a Game Room. Go to Game Lobby and create or join one.", 
							this);
					StyledAlertDialog.okButton(dlg, getSysImageString("{check}OK"), null);
					dlg.show();
				} else {
				  showView(BaseConfig.STAGE_GAME);
				}
				return true;
			case BaseConfig.MENU_PRIVATE_CHAT:
				showView(BaseConfig.STAGE_PRIVATE_CHAT_LIST);
				return true;
			case BaseConfig.MENU_MAIL: 
				showView(BaseConfig.STAGE_MAIL_LIST);
				return true;
			case BaseConfig.MENU_MORE_GAME:
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:ExampleGames"));
				startActivity(marketIntent);
				return true;
			case BaseConfig.MENU_HELP:
			  showView(BaseConfig.STAGE_ABOUT);
			  return true;
			case BaseConfig.MENU_DONATE: 
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://games.example/donate.html"));
				startActivity(intent);
				return true;
			case BaseConfig.MENU_GAME_OPP: 
				notifyHandler(BaseConfig.SHOW_OPPO_MENU, null);
				return true;
			case BaseConfig.MENU_GAME_LOBBY:
				showView(BaseConfig.STAGE_GAME_LOBBY); 
				return true;
			case BaseConfig.MENU_GAME_HELP:			  
			  showView(BaseConfig.STAGE_ABOUT);
			  return true;
			case BaseConfig.MENU_GAME_SOUND:
				// toggleSound returns the new state, and true means sound is on.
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
	 * Screen classes by mainView_'s pixel height: up to 420 small, 421 to 500 normal, 501 to 810
	 * large, and 811 to 860 for isLarge854.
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

	/**
	 * Downloads one avatar by id. On success the bitmap is cached and the avatar views and current
	 * adapter redrawn; a null result, including a refused download, changes nothing, so a later
	 * getAvatarImageAsync call tries again.
	 */
	protected class downloadImgTask extends AsyncTask<String, Object, Bitmap> {
		protected String avatarId;

		public downloadImgTask(String id) {
			avatarId = id;
		}

		@Override
		protected void onPostExecute(Bitmap pic) {
			if (pic != null) {
				icons_.put(avatarId, pic);
				updateMyAvatarViewLocally();
				updateGamePlayersView();
				refreshAdapters();
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// The URL is BaseConfig.USER_AVATAR_URL, then the id, then
			// BaseConfig.USER_AVATAR_POSTFIX.
			return downloadImg(BaseConfig.USER_AVATAR_URL
					+ avatarId + BaseConfig.USER_AVATAR_POSTFIX);
		}
	}

	// ============================= base app
	
	protected boolean isLarge854() {
		// Covers heights 811 to 860 px; the image getters treat it like isLarge800 when sizing
		// icons.
		return mainView_.getHeight() > 810 && mainView_.getHeight() <= 860;
	}
	
	/**
	 * Disconnects only an authenticated session, but in every case blocks login until the next
	 * version check, then clears the selections, room list, mail, room chat, profile stats,
	 * friends and the mail draft before showing the login stage.
	 */
	protected void logout() {
		if (manager_.getIsAuthenticated()) {
			toastS("{clock}Signing out...");
			manager_.disconnect();
			manager_.logout();
		}
		manager_.canConnectToServer(false);

		selectedFriend_ = null;
		selectedPlayer_ = null;

		if (roomListAdapter_ != null) {
			roomListAdapter_.clear();
		}

		if (mailAdapter_ != null) {
			mailAdapter_.setMailOpeningPosition(-1);
			mailAdapter_.clear();
		}
		if (roomChatListAdapter_ != null) {
			roomChatListAdapter_.clear();
		}
		if (profileDlgStatsAdapter_ != null) {
			profileDlgStatsAdapter_.clear();
		}
		if (friendAdapter_ != null) {
			friendAdapter_.clear();
		}
		clearNewMailView();
		showView(BaseConfig.STAGE_LOGIN);
	}

	/**
	 * BACK by stage: login finishes the activity, game returns to the lobby, lobby asks to log
	 * out, private chat content returns to its list, and the avatar picker needs two presses.
	 * Other stages go to the game if a started room exists, or to the lobby.
	 */
	protected void onExit() {
		switch (stage_) {
		case BaseConfig.STAGE_LOGIN:
			finish();
			break;
		case BaseConfig.STAGE_GAME:
			showView(BaseConfig.STAGE_GAME_LOBBY);
			break;
		case BaseConfig.STAGE_REGISTER:
			showView(BaseConfig.STAGE_LOGIN);
			break;
		case BaseConfig.STAGE_GAME_LOBBY:
			showLogoutDialog();
			break;
		case BaseConfig.STAGE_PRIVATE_CHAT_CONTENT:
			showView(BaseConfig.STAGE_PRIVATE_CHAT_LIST);
			break;
		case BaseConfig.STAGE_AVATAR_PICKER:
			// the first BACK press only warns, the second one leaves the picker
			if (avatar_picker_count == 0) {
				toastS("{info}Press BACK button again to return to game.");
				avatar_picker_count++;
			} else {				
				showView(BaseConfig.STAGE_PROFILE_FUNCTION);
				avatar_picker_count = 0;
			}
			break;
		default:
			if (manager_.getRoom() != null
					&& manager_.getRoom().getState() == GameRoom.STARTED) {
				showView(BaseConfig.STAGE_GAME);
			} else {
				showView(BaseConfig.STAGE_GAME_LOBBY);
			}
		}
	}

	/**
	 * Consumes BACK so onExit decides what it does; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onExit();
			return true;
		}
		return super.onKeyDown(keyCode, e);
	}

	/**
	 * Builds a plain Message; sendMessage may be called from any thread, and handleMessage then
	 * runs on handler_'s thread.
	 */
	public void notifyHandler(int what, Object o) {
		Message m = new Message();

		m.what = what;
		m.obj = o;

		handler_.sendMessage(m);
	}

	public void notifyHandler(Message m) {
		handler_.sendMessage(m);
	}
	
	/**
	 * Text colour by item class 1 to 6; any other value falls back to black.
	 */
	protected void convertClassText(int itemClass, TextView name) {
		switch (itemClass) {
		case 1:
			name.setTextColor(Color.GRAY);
			break;
		case 2:
			name.setTextColor(Color.parseColor("#000000"));
			break;
		case 3:
			name.setTextColor(Color.parseColor("#009900"));
			break;
		case 4:
			name.setTextColor(Color.parseColor("#0000cc"));
			break;
		case 5:
			name.setTextColor(Color.parseColor("#cc00cc"));
			break;
		case 6:
			name.setTextColor(Color.parseColor("#cc3300"));
			break;
		default:
			name.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Appends a fixed suffix, takes the SHA digest (SHA-1 in the standard Java names) and writes
	 * each byte in base 36. Bytes below 16 get a leading zero, so byte 5 gives "05", byte 32 gives
	 * "w" and byte 255 gives "73". If the algorithm is missing, the suffixed text is returned
	 * unhashed.
	 */
	protected String oneTimeEncrypt(String pwd) {
		String fullRawPwd = pwd + "PASSWORD_SALT_PLACEHOLDER";
		String encodedPassword;

		// getBytes uses the platform default charset.
		byte[] plainText = fullRawPwd.getBytes();

		MessageDigest md;

		try {
			md = MessageDigest.getInstance("SHA");
		} catch (NoSuchAlgorithmException e) {
			return fullRawPwd;
		}
		md.reset();

		md.update(plainText);

		byte[] encodedPwd = md.digest();

		// each digest byte is written in base 36, small values padded with a leading "0"
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < encodedPwd.length; ++i) {
			if ((encodedPwd[i] & 0xff) < 0x10) {
				sb.append("0");
			}
			sb.append(Long.toString(encodedPwd[i] & 0xff, 36));
		}
		encodedPassword = sb.toString();
		return encodedPassword;
	}

	/**
	 * Blocks the calling thread for s milliseconds.
	 */
	protected void pause(int s) {
		try {
			Thread.sleep(s);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen while not signed in closes the activity.
		if (!manager_.getIsAuthenticated()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The game view is torn down, and the connection closed when signed in or when manager_
		// still reports running.
		gameView_.onDestroy();
		if (manager_.getIsAuthenticated()) {
			manager_.disconnect();
		} else {
			if (manager_.getIsRunning()) {
				manager_.disconnect();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Builds a black TextView at text size 13.
	 */
	public View makeView() {
		TextView t = new TextView(this);
		t.setTextSize(13);
		t.setTextColor(Color.BLACK);
		return t;
	}

	/**
	 * Frees the avatar cache, the file-picker thumbnails and the online list; avatars are fetched
	 * again on demand.
	 */
	public void onLowMemory() {
		super.onLowMemory();

		icons_.clear();
		fileAdapter_.gc();
		onlineUserListAdapter_.clear();
	}

	/**
	 * Returns at once without waiting on the network. Null gives the default picture; a cached
	 * bitmap is returned; "999" is the system avatar and "" the default, both cached; ids longer
	 * than three characters start downloadImgTask and return the default uncached; shorter ids
	 * decode from resources. So "12" decodes ava0012, while "1042" shows the default until its
	 * download lands.
	 */
	public Bitmap getAvatarImageAsync(String ava) {
		if (icons_ == null) {
			icons_ = new Hashtable<String, Bitmap>();
		}
		Bitmap icon;
		if (ava == null) {
			icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.defaultava);

		} else {
			icon = icons_.get(ava);
			if (icon == null) {
				if (ava.equals("999")) {
					icon = BitmapFactory.decodeResource(getResources(),
							R.drawable.ava_sys);
					icons_.put(ava, icon);
				} else if (ava.equals("")) {
					icon = BitmapFactory.decodeResource(getResources(),
							R.drawable.defaultava);
					icons_.put(ava, icon);
				} else {
					try {
						// long ids are uploaded avatars fetched in the background
						if (ava.length() > 3) {
							// Each call for an uncached long id starts another task, and
							// downloadImg refuses any beyond its running limit.
							new downloadImgTask(ava).execute((String[]) null);
							icon = null;
						} else {
							icon = getAvatarResource(ava);
						}
						if (icon == null) {
							icon = BitmapFactory.decodeResource(getResources(),
									R.drawable.defaultava);
							return icon;
						} else {
							icons_.put(ava, icon);
						}

					} catch (Exception e) {
						icon = BitmapFactory.decodeResource(getResources(),
								R.drawable.defaultava);
						return icon;
					}
				}
				icon = icons_.get(ava);
			}
		}
		return icon;
	}

	/**
	 * The resource name is "ava" plus the id zero-padded to four digits; an id that does not parse
	 * or has no drawable falls back to the default.
	 */
	protected Bitmap getAvatarResource(String ava) {
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.class.getField("ava"
							+ String.format("%04d", Integer.parseInt(ava)))
							.getInt(null));
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.defaultava);
		}
		return bitmap;
	}

	/**
	 * Runs on a background thread. It claims a slot under downloadImgLock_ or returns null,
	 * fetches the URL, decodes the body and releases the slot. Network and decode errors give
	 * null.
	 */
	protected Bitmap downloadImg(String fileName) {
		Bitmap b = null;
		// at most three downloads run at the same time
		synchronized (downloadImgLock_) {
			if (downloadImgTaskNumber_ > 2) {
				return null;
			}
			downloadImgTaskNumber_++;
		}
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(fileName);
		try {
			HttpResponse res = httpclient.execute(httpget);
			HttpEntity entity = res.getEntity();
			// Without a body the request is aborted to free its connection.
			if (entity != null) {
				InputStream instream = entity.getContent();
				b = BitmapFactory.decodeStream(instream);
				instream.close();

			} else {
				httpget.abort();
			}
		} catch (Exception e) {
			httpget.abort();
		}
		// Shutting down the connection manager closes whatever this one-off client left open.
		httpclient.getConnectionManager().shutdown();
		synchronized (downloadImgLock_) {
			downloadImgTaskNumber_--;
		}
		return b;
	}

	/**
	 * Writes a square PNG of the chosen file to external storage as (uid + 1000).png, posts it,
	 * then deletes it. For uid 42 the file is 1042.png, the same id uploadImgTask then sets as the
	 * avatar. Returns the bitmap, or null on any failure after deleting the temp file.
	 */
	protected Bitmap uploadFile(File f) {

		Bitmap pic;
		FileOutputStream outStream = null;
		int uid = Integer.parseInt(manager_.getMyProfile().getField(
				MyProfileData.UID));
		File tmp = new File(Environment.getExternalStorageDirectory() + "/"
				+ (uid + 1000) + ".png");
		try {
			outStream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/"
					+ (uid + 1000) + ".png");

			pic = getSquareThumbnail(f);
			// The quality value does not matter for PNG, which is lossless.
			pic.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();

			// After compression
			// Transfer pic to server
			HttpClient client = new DefaultHttpClient();
			httpPostFileUpload(client, Environment.getExternalStorageDirectory() + "/"

					+ (uid + 1000) + ".png", BaseConfig.AVATAR_SERVER_UPLOAD, "uploadedfile");

			if (tmp.exists())
				tmp.delete();

		} catch (Exception e) {
			e.printStackTrace();
			pic = null;
			try {
				if (outStream != null)
					outStream.close();
			} catch (IOException ce) {
			}
			tmp.delete();
		}

		return pic;

	}

	/**
	 * Multipart POST of one file under the given form field name, with expect-continue turned off.
	 * A status other than 200 becomes an IOException, and the client's connections are shut down
	 * in every outcome.
	 */
	public void httpPostFileUpload(HttpClient client, String filePath,
			String uploadUri, String inputNameAttr) throws ClientProtocolException,
			IOException {
		HttpUriRequest request = new HttpPost(uploadUri);
		MultipartEntity form = new MultipartEntity();

		client.getParams().setBooleanParameter(
				CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		form.addPart(inputNameAttr, new FileBody(new File(filePath)));
		((HttpEntityEnclosingRequestBase) request).setEntity(form);
		try {
			if (client.execute(request).getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				throw new IOException("Upload refused");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Redraws only the adapter of the current stage; other lists pick up changes when they are
	 * next drawn.
	 */
	protected void refreshAdapters() {
		switch (stage_) {
		case BaseConfig.STAGE_FRIEND_LIST:
			friendAdapter_.notifyDataSetChanged();
			break;
		case BaseConfig.STAGE_ONLINE_PLAYER_LIST:
			onlineUserListAdapter_.notifyDataSetChanged();
			break;
		case BaseConfig.STAGE_PRIVATE_CHAT_LIST:
			privateChatListAdapter_.notifyDataSetChanged();
			break;
		case BaseConfig.STAGE_PRIVATE_CHAT_CONTENT:
			privateChatContentAdapter_.notifyDataSetChanged();
			break;
		case BaseConfig.STAGE_LEADERBOARD:
			leaderboardAdapter_.notifyDataSetChanged();
			break;
		case BaseConfig.STAGE_PUBLIC_CHAT:
			publicChatListAdapter_.notifyDataSetChanged();
			break;
		case BaseConfig.STAGE_GAME_CHAT:
			roomChatListAdapter_.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Device id from TelephonyManager; a null or empty id becomes the empty string.
	 */
	protected String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		imei = TextUtils.isEmpty(imei) ? "" : imei;

		return imei;
	}

	/**
	 * Pattern {0, duration}: no delay, then one pulse; -1 means no repeat.
	 */
	protected void vibrateFor(long duration) {
		long[] pattern = { 0, duration };
		vibrator_.vibrate(pattern, -1);
	}

	/**
	 * Current local time formatted with the given SimpleDateFormat pattern.
	 */
	protected static String now(String dateFormat) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(cal.getTime());
	}

	/**
	 * gid "1" to "6" map to their game icons; anything else, including "", gives the offline icon.
	 */
	public int getGameIconByGid(String gid) {
		return gid.equals("1") ? R.drawable.gid_1 : gid.equals("2") ? R.drawable.gid_2
				: gid.equals("3") ? R.drawable.gid_3 : gid.equals("4") ? R.drawable.gid_4
						: gid.equals("5") ? R.drawable.gid_5 : gid.equals("6") ? R.drawable.gid_6
								: R.drawable.offline;
	}

	public int getUserBgByPower(String p) {
		int power = Integer.parseInt(p);
		if (UserPower.noLessThanRole(power, UserPower.BOSS) || 
				UserPower.noLessThanRole(power, UserPower.POWER_OFFICER) || 
				UserPower.noLessThanRole(power, UserPower.OFFICER) || 
				UserPower.noLessThanRole(power, UserPower.VIP)) {
		}
		return R.drawable.dialog_bar_blue;
	}

	/**
	 * Tested from the highest role down: the three officer roles share one background, VIP has its
	 * own, and everyone else gets the user one.
	 */
	public int getChatBgByPower(String p) {
		int power = Integer.parseInt(p);
		return UserPower.noLessThanRole(power, UserPower.BOSS) ? R.drawable.chat_bar_officer :
			UserPower.noLessThanRole(power, UserPower.POWER_OFFICER) ? R.drawable.chat_bar_officer :
			UserPower.noLessThanRole(power, UserPower.OFFICER) ? R.drawable.chat_bar_officer : 
			UserPower.noLessThanRole(power, UserPower.VIP) ? R.drawable.chat_bar_vip : R.drawable.chat_bar_user;
	}

	// ======================================= Updating views
	// networking-unrelated views
	protected void updateMyAvatarViewLocally() {
		// "999" uses the bundled system drawable directly; other ids go through the cache, which
		// may give the default picture while a download runs.
		if (manager_.getMyProfile().getField(MyProfileData.AVATAR).equals("999")) {
			barAvatarIV_.setImageResource(R.drawable.ava_sys);
			profileTopAvatarIV_.setImageResource(R.drawable.ava_sys);
			loginUserAvaIV_.setImageResource(R.drawable.ava_sys);
		} else {
			Bitmap ava = getAvatarImageAsync(manager_.getMyProfile().getField(MyProfileData.AVATAR));
			barAvatarIV_.setImageBitmap(ava);
			loginUserAvaIV_.setImageBitmap(ava);
			profileTopAvatarIV_.setImageBitmap(ava);
		}
	}

	protected void updateMyNameViewLocally() {
		barDispNameTV_.setText(manager_.getMyProfile().getField(MyProfileData.DISPLAY));
		loginUserNameTV_.setText(manager_.getMyProfile().getField(MyProfileData.DISPLAY));
	}

	protected void updateMyPopViewLocally() {
		profileTopPopTV_.setText(Html.fromHtml("Pop Lvl: "
				+ manager_.getMyStats().getField(MyProfileValueData.POP_LEVEL) + "<small> (Next: "
				+ manager_.getMyStats().getField(MyProfileValueData.POP_TO_NEXT) + "/"
				+ manager_.getMyStats().getField(MyProfileValueData.POP_TOTAL_NEXT) + ")</small>"));
	}

	protected void updateMyCoinViewLocally() {
		profileTopCoinTV_.setText("Coin: "
				+ manager_.getMyStats().getField(MyProfileValueData.CASH));
	}

	protected void updateMyPowerViewLocally() {
		profileTopPowerTV_.setText(" | "
				+ UserPower.powerName(Integer.parseInt(manager_.getMyStats().getField(
						MyProfileValueData.POWER))));
	}

	// network-related views
	protected void updateGamePlayersView() {
		manager_.getOpponentProfile();
	}

	protected void showEmoHelpDialog() {
		emoHelpDialog_.show();
	}

	/**
	 * Short toast near the bottom of the screen; {name} markers become inline icons through
	 * getSysImageString.
	 */
	protected void toastS(String s) {
		Toast t = Toast.makeText(this, getSysImageString(s), Toast.LENGTH_SHORT);
		t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
		t.show();
	}

	protected void toastL(String s) {
		Toast t = Toast.makeText(this, getSysImageString(s), Toast.LENGTH_LONG);
		t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
		t.show();
	}

	/**
	 * Turns the {check}-style markers into <img> tags naming drawables, then parses the result as
	 * HTML with sysImageGetter_, so any < and > in the message are read as markup.
	 */
	protected Spanned getSysImageString(String s) {
		s = s.replace("{check}", "<img src=sys_check> ");
		s = s.replace("{clock}", "<img src=sys_clock> ");
		s = s.replace("{close}", "<img src=sys_close> ");
		s = s.replace("{email}", "<img src=sys_email> ");
		s = s.replace("{info}", "<img src=sys_info> ");
		s = s.replace("{score}", "<img src=icon_score> ");
		s = s.replace("{pop}", "<img src=icon_popularity> ");
		s = s.replace("{coin}", "<img src=icon_coin> ");
		s = s.replace("{speaker}", "<img src=sys_speaker> ");
		return htmlImgSys(s);
	}

	protected Spanned getEditEmoString(String p, String s) {
		return htmlEditEmo(replaceEmoString(p, s));
	}

	protected Spanned getChatEmoString(String p, String s) {
		return htmlChatEmo(replaceEmoString(p, s));
	}

	/**
	 * p is the sender's power string and must parse as an integer. The closing brace in each code
	 * keeps "{s1}" from matching inside "{s10}", so the order of replacements does not matter.
	 */
	private String replaceEmoString(String p, String s) {
		int power = Integer.parseInt(p);
		// the {s1}..{s20} set is only rendered for users of power 5 and above
		if (UserPower.noLessThanRole(power, UserPower.VIP)) {
			s = s.replace("{s1}", "<img src=s1>");
			s = s.replace("{s2}", "<img src=s2>");
			s = s.replace("{s3}", "<img src=s3>");
			s = s.replace("{s4}", "<img src=s4>");
			s = s.replace("{s5}", "<img src=s5>");
			s = s.replace("{s6}", "<img src=s6>");
			s = s.replace("{s7}", "<img src=s7>");
			s = s.replace("{s8}", "<img src=s8>");
			s = s.replace("{s9}", "<img src=s9>");
			s = s.replace("{s10}", "<img src=s10>");
			s = s.replace("{s11}", "<img src=s11>");
			s = s.replace("{s12}", "<img src=s12>");
			s = s.replace("{s13}", "<img src=s13>");
			s = s.replace("{s14}", "<img src=s14>");
			s = s.replace("{s15}", "<img src=s15>");
			s = s.replace("{s16}", "<img src=s16>");
			s = s.replace("{s17}", "<img src=s17>");
			s = s.replace("{s18}", "<img src=s18>");
			s = s.replace("{s19}", "<img src=s19>");
			s = s.replace("{s20}", "<img src=s20>");
		}
		s = s.replace("{emo_smile}", "<img src=emo_smile>");
		s = s.replace("{emo_big_smile}", "<img src=emo_big_smile>");
		s = s.replace("{emo_xd}", "<img src=emo_xd>");
		s = s.replace("{emo_eye}", "<img src=emo_eye>");
		s = s.replace("{emo_crying}", "<img src=emo_crying>");
		s = s.replace("{emo_sweat}", "<img src=emo_sweat>");
		s = s.replace("{emo_no}", "<img src=emo_no>");
		s = s.replace("{emo_shock}", "<img src=emo_shock>");
		s = s.replace("{emo_suspicious}", "<img src=emo_suspicious>");
		s = s.replace("{emo_sleepy}", "<img src=emo_sleepy>");
		s = s.replace("{emo_teeth}", "<img src=emo_teeth>");
		s = s.replace("{emo_dead}", "<img src=emo_dead>");
		s = s.replace("{emo_dontcare}", "<img src=emo_dontcare>");
		s = s.replace("{emo_want}", "<img src=emo_want>");
		s = s.replace("{emo_love}", "<img src=emo_love>");
		s = s.replace("{emo_dizzy}", "<img src=emo_dizzy>");
		s = s.replace("{emo_meow}", "<img src=emo_meow>");
		s = s.replace("{emo_wut}", "<img src=emo_wut>");
		s = s.replace("{emo_angry}", "<img src=emo_angry>");
		s = s.replace("{emo_omg}", "<img src=emo_omg>");
		return s;
	}

	
	/**
	 * List model for the avatar file picker: folders and files whose names end with an entry of
	 * R.array.fileEndingImage, sorted, after the current-dir row and, below the root, the
	 * up-one-level row.
	 */
	public class FileItemAdapter extends BaseAdapter {
		
		/*********************************************************************/
		/** Properties 				                                                    **/
		/*********************************************************************/
		
		protected static final int SUB_ACTIVITY_REQUEST_CODE = 1337;
		protected List<FileItem> fileItems = new ArrayList<FileItem>();
		protected final DISPLAYMODE displayMode = DISPLAYMODE.RELATIVE;

		
		protected Context mContext;
		
		/*********************************************************************/
		/** Constructors                                                    **/
		/*********************************************************************/
		
		public FileItemAdapter(Context context) {
			this.mContext = context;
		}
		
		/*********************************************************************/
		/** Functionality                                                    **/
		/*********************************************************************/
		
		protected void browseToRoot() {
			browseTo(new File("/"));
		}
		
		protected void refresh() {
			browseTo(currentDirectory);
		}
		
		/**
		 * At the root getParent is null and nothing happens.
		 */
		protected void upOneLevel() {
			if(getCurrentDirectory().getParent() != null)
				browseTo(getCurrentDirectory().getParentFile());
		}
		
		/**
		 * A directory becomes the current one and its entries replace the list, and thumbnails
		 * start for the visible rows plus 15 more. A file is taken as the chosen picture and
		 * uploaded.
		 */
		protected void browseTo(final File aDirectory) {
			if (displayMode == DISPLAYMODE.RELATIVE)
				BaseApp.this.setTitle(aDirectory.getAbsolutePath() + " :: " + "Only Pictures are shown");
			if (aDirectory.isDirectory()){
				BaseApp.this.setCurrentDirectory(aDirectory);
				fill(aDirectory.listFiles());
				
				int first = fileListView_.getFirstVisiblePosition();
				// The fifteen extra rows cover entries below the fold before the first scroll;
				// rows past the end come back null from getItem and are skipped.
				int last = fileListView_.getLastVisiblePosition()+15;
				
				for(int i = first; i <= last; ++i) {
					FileItem fileItem = ((FileItem) fileAdapter_.getItem(i));
					if (fileItem == null) {
						// something goes wrong
					}
					else {
						File file = new File(getCurrentDirectory() + fileItem.getText());
						if(!fileItem.isIconUpdated() && file.isFile()) {
							fileItem.setIconUpdated(true);
							new getImgTask(fileItem,getCurrentDirectory()).execute(file);
						}
					}
				}
			}
			else{
				new uploadImgTask().execute(aDirectory);
			}
		}
		
		protected void openFile(final File aFile) {
			final Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(aFile), "image/*");
			startActivity(intent);
		}
		
		/**
		 * Clears and refills the list. An unreadable directory gives null from listFiles and
		 * leaves only the navigation rows. In RELATIVE mode the current path's length is cut from
		 * each absolute path, so at "/pics" the file "/pics/a.png" is listed as "/a.png".
		 */
		protected void fill(File[] files) {
			clear();
			
			addItem(new FileItem(getString(R.string.current_dir), getResources().getDrawable(R.drawable.local)));	
			if (getCurrentDirectory().getParent() != null)
				addItem(new FileItem(getString(R.string.up_one_level), getResources().getDrawable(R.drawable.uponelevel)));
			
			if (files != null){
				for (File file : files) {
					Drawable drawable;					
					
					if(file.isDirectory()){
						drawable = getResources().getDrawable(R.drawable.folder);
					} else {
						String fileName = file.getName();
						if(!checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingImage)))
							continue;
						else
							drawable = getResources().getDrawable(R.drawable.image);
					}
					
					switch(displayMode) {
					case ABSOLUTE:
						addItem(new FileItem(file.getPath(), drawable));
						break;
					case RELATIVE:
						int currentPathLength = getCurrentDirectory().getAbsolutePath().length();
						addItem(new FileItem(file.getAbsolutePath().substring(currentPathLength), drawable));
						break;
					}
				}
				
				// Sorted by FileItem's natural order, which also places the two navigation rows.
				sort();
			}		
			notifyDataSetChanged();
		}
		
		/**
		 * Case-sensitive suffix match against each listed ending.
		 */
		protected boolean checkEndsWithInStringArray(final String checkItsEnd, final String[] fileEndings) {
			for (String aEnd : fileEndings)
				if(checkItsEnd.endsWith(aEnd))
					return true;
			return false;
		}

		/*********************************************************************/
		/** Container Implementation                                        **/
		/*********************************************************************/
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a FileItemView when given one, resetting its text and icon for the new
			// position.
			FileItemView btv;
			if (convertView == null){
				btv = new FileItemView(mContext, ((FileItem)getItem(position)));
			} else {
				btv = (FileItemView) convertView;
				
				btv.setText(((FileItem)getItem(position)).getText());
				btv.setIcon(((FileItem)getItem(position)).getIcon());
			}
			return btv;
		}
		
		/*********************************************************************/
		/** Data Implementation                                             **/
		/*********************************************************************/

		
		public void addItem(FileItem f) {
			synchronized(fileItems) {
				fileItems.add(f);
			}
		}
		
		public int getCount() {
			synchronized(fileItems) {
				return fileItems.size();
			}
		}

		public Object getItem(int n) {
			synchronized(fileItems) {
				if (n < fileItems.size())
					return fileItems.get(n);
				else
					return null;
			}
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public void clear() {
			synchronized(fileItems) {
				fileItems.clear();
			}
		}
		
		/**
		 * Drops the thumbnails and clears the loaded flags so the next scroll reloads them.
		 */
		public void gc() {
			synchronized(fileItems) {
				for(FileItem i :  fileItems) {
					if (i != null) {
						i.setIconUpdated(false);
						i.clearIcon();
					}
				}
			}
		}
		
		public void sort() {
			synchronized(fileItems) {
			Collections.sort(fileItems);
			}
		}
	}
	
  /**
   * Blacklist rows: ids_ fixes the order, users_ holds the data by uid, and updatedFlags_ marks
   * rows refreshed since the last clean.
   */
  protected class BlackListAdapter extends BaseAdapter{
    	private LayoutInflater inflater_;
    	
    	private Hashtable <String, OnlineUserData> users_;
    	private ArrayList <String> ids_;
    	private ArrayList <Boolean> updatedFlags_;

    	public BlackListAdapter(BaseApp context){
    		inflater_ = context.getLayoutInflater();
    		users_ = new Hashtable <String, OnlineUserData>();
    		ids_ = new ArrayList <String>();
    		updatedFlags_ = new ArrayList <Boolean>();
    	}

		public int getCount() {
			synchronized (this) {
				return ids_.size();
			}
		}

		/**
		 * An out-of-range position is printed and gives null.
		 */
		public Object getItem(int position) {
			synchronized (this) {
				Object o = null;
				try{
					OnlineUserData u = users_.get(ids_.get(position));
					o = u;
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
				}
				return o;
			}
		}
		
		public OnlineUserData get(int position){
			return (OnlineUserData)this.getItem(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public void update(final String [] s) {
			synchronized (this) {
				OnlineUserData user = new OnlineUserData(s);
				String id = user.getField(FriendData.UID);
				users_.put(id, user);			

				// ids_ and updatedFlags_ are parallel lists sharing one index per user, and users_
				// holds the data by the same id. A new user and a repeat update both set the flag;
				// a repeat update also replaces the data.
				if (!ids_.contains(id))  { // new user
					ids_.add(id);
					updatedFlags_.add(true);
				} else { // existed user
					int pos = ids_.indexOf(id);
					updatedFlags_.set(pos, true);
				}
			}
			
			notifyDataSetChanged();
		}		
		
		/**
		 * uid must be present, because indexOf returns -1 otherwise and the removal at that index
		 * throws.
		 */
		public void remove(final String uid){
			synchronized(this){
				int pos = ids_.indexOf(uid);
				updatedFlags_.remove(pos);		
				ids_.remove(pos);
				users_.remove(uid);
			}
			notifyDataSetChanged();
		}
		
		public void clear(){
			synchronized(this){
				users_.clear();
				updatedFlags_.clear();
				ids_.clear();
			}
			notifyDataSetChanged();
		}
		
		// marks users not updated since the last call as offline and resets the flags of the others
		public void clean(){
			synchronized(this){
				int size = ids_.size();
				for (int i = 0; i < size; ++i) {					
					Boolean flag = updatedFlags_.get(i);
					if(flag == null)
						return;
					// A stale row is kept but shown as offline: an empty GID makes getView use the
					// grey background and the offline icon.
					if(flag == false) {
						// offline user!
						get(i).setField(OnlineUserData.GID, "");
						// for black list
						get(i).setField(OnlineUserData.GAME, "Offline");
					}
					else { // to reset the flag
						updatedFlags_.set(i, false);
					}
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Inflates a fresh row on each call instead of reusing convertView; a null user returns
		 * convertView unchanged.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (this) {
				OnlineUserData user = (OnlineUserData)getItem(position);

				if (user != null) {
					convertView = inflater_.inflate(R.layout.singleuser, null);

					View bg = convertView.findViewById(R.id.guser_bg);
					ImageView ava = (ImageView) convertView.findViewById(R.id.guserimg); 
					TextView name = (TextView) convertView.findViewById(R.id.gusername);
					TextView game = (TextView) convertView.findViewById(R.id.gusergame);
					TextView pop = (TextView) convertView.findViewById(R.id.guserpop);
					TextView coin = (TextView) convertView.findViewById(R.id.gusercoin);
					ImageView state = (ImageView) convertView.findViewById(R.id.guserstate);

					ava.setImageBitmap(getAvatarImageAsync(user.getField(OnlineUserData.AVATAR)));
					game.setText(" | " +user.getField(OnlineUserData.GAME));
					name.setText(user.getField(OnlineUserData.DISPLAY));
					pop.setText("Pop:" + user.getField(OnlineUserData.POP_LEVEL));
					coin.setText("Coin:" + user.getField(OnlineUserData.CASH));

					String gid = user.getField(OnlineUserData.GID);
					state.setImageResource(getGameIconByGid(gid));
					
					if(gid.equals("")){
						bg.setBackgroundResource(R.drawable.dialog_bar_grey);
					}
					else{
					// to update based on power
						bg.setBackgroundResource(getUserBgByPower(user.getField(OnlineUserData.POWER)));
					}
				}
				return convertView;
			}
		}    	

    }
  
  /**
   * Friends online (non-empty GID) sit at the front and offline ones at the back; online_ counts
   * the online ones for the title.
   */
  protected class FriendListAdapter extends BaseAdapter{

    	private LayoutInflater inflater_;
    	
    	private Hashtable <String, FriendData> users_;
    	private LinkedList <String> ids_;
    	private int online_;

    	public FriendListAdapter(BaseApp context){
    		inflater_ = context.getLayoutInflater();
    		users_ = new Hashtable <String, FriendData>();
    		ids_ = new LinkedList <String>();
    		online_ = 0;
    	}

		public int getCount() {
			synchronized (this) {
				return ids_.size();
			}
		}

		public Object getItem(int position) {
			synchronized (this) {
				Object o = null;
				try{
					FriendData u = users_.get(ids_.get(position));
					o = u;
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
				}

				return o;
			}
		}
		
		public FriendData get(int position){
			return (FriendData)this.getItem(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public void update(final String [] s) {
			synchronized (this) {

				FriendData user = new FriendData(s);
				String id = user.getField(FriendData.UID);
				FriendData old = users_.put(id, user);

				// A new online friend goes first and raises online_; a known friend going offline
				// moves to the end and lowers it; a known friend staying online moves back to the
				// front without changing it.
				if (!ids_.contains(id))  { // new user
					if (!user.getField(FriendData.GID).equals("")) { 
						++online_;
						ids_.addFirst(id);
					} else {
						ids_.add(id);
					}
				} else { // existed user: the count follows a change of state only
					if (!user.getField(FriendData.GID).equals("")) { 
						if (old.getField(FriendData.GID).equals("")) ++online_;
						ids_.remove(id);
						ids_.addFirst(id);
					} else {
						if (!old.getField(FriendData.GID).equals("")) --online_;
						ids_.remove(id);
						ids_.add(id);
					}
				}
			}
			
			notifyDataSetChanged();
		}		
		
		/**
		 * An unknown uid throws on users_.get, which is caught and printed, leaving the list
		 * unchanged.
		 */
		public void remove(final String uid){
			try{
				synchronized(this){
					if(!	users_.get(uid).getField(FriendData.GID).equals(""))
						--online_;
					ids_.remove(uid);
					users_.remove(uid);
					
					updateFriendListTitle();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}
		
		public void clear(){
			synchronized(this){
				online_ = 0;
				users_.clear();
				ids_.clear();
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Rendered as "Online: n | Total: m"; getView refreshes it each time a row is drawn.
		 */
		private void updateFriendListTitle(){
			BaseApp.this.friendListTitleTV_.setText("Online: " + online_ + " | Total: " + this.getCount());
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (this) {
				updateFriendListTitle();
				FriendData user = (FriendData)getItem(position);

				if (user != null) {
					convertView = inflater_.inflate(R.layout.singleuser, null);

					View bg = convertView.findViewById(R.id.guser_bg);
					ImageView ava = (ImageView) convertView.findViewById(R.id.guserimg); 
					TextView name = (TextView) convertView.findViewById(R.id.gusername);
					TextView game = (TextView) convertView.findViewById(R.id.gusergame);
					TextView pop = (TextView) convertView.findViewById(R.id.guserpop);
					TextView coin = (TextView) convertView.findViewById(R.id.gusercoin);
					ImageView state = (ImageView) convertView.findViewById(R.id.guserstate);

					ava.setImageBitmap(getAvatarImageAsync(user.getField(FriendData.AVATAR)));
					game.setText(" | " + user.getField(FriendData.GAME));
					name.setText(user.getField(FriendData.DISPLAY));
					pop.setText("Pop Lvl:" + user.getField(FriendData.POP_LEVEL));
					coin.setText("Coin:" + user.getField(FriendData.CASH));

					String gid = user.getField(FriendData.GID);
					state.setImageResource(getGameIconByGid(gid));
					
					if(gid.equals("")){
						bg.setBackgroundResource(R.drawable.dialog_bar_grey);
					}
					else{
					// to update based on power
						bg.setBackgroundResource(getUserBgByPower(user.getField(FriendData.POWER)));
					}
					
				}
				
				return convertView;
			}
		}    	

    }
  /**
   * Closes the result dialog and leaves the room when the timer it is scheduled on fires.
   */
  public class GameRestartTask extends TimerTask {
		
		public void run() {
			gameResultDialog_.dismiss();
			leaveGameRoomConfirmed();
		}
	}

	private Spanned htmlChatEmo(String s) { return Html.fromHtml(s,emoChatImageGetter_, null); }
	private Spanned htmlEditEmo(String s) { return Html.fromHtml(s,emoEditImageGetter_, null); }
	
	/**
	 * All three getters resolve <img src> names to R.drawable fields by reflection and size them
	 * by screen class; an unknown name yields null.
	 */
	private void initializeImageGetter() {

		emoChatImageGetter_ = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable d;
				Resources r = BaseApp.this.getResources();
				int id;
				try {
					id = R.drawable.class.getField(source).getInt(null);
					d = r.getDrawable(id);
					if(isLarge800() || isLarge854())
						d.setBounds(0, 0, 60, 60);
					else
						d.setBounds(0, 0, 40, 40);
				} catch (Exception e) {
					d = null;
				}
				return d;
			}
		};
		
		emoEditImageGetter_ = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable d;
				Resources r = BaseApp.this.getResources();
				int id;
				try {
					id = R.drawable.class.getField(source).getInt(null);
					d = r.getDrawable(id);
					if(isLarge800() || isLarge854())
						d.setBounds(0, 0, 45, 45);
					else
						d.setBounds(0, 0, 30, 30);
				} catch (Exception e) {
					d = null;
				}
				return d;
			}
		};
		
		sysImageGetter_ = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable d;
				Resources r = BaseApp.this.getResources();
				int id;
				try {
					id = R.drawable.class.getField(source).getInt(null);
					d = r.getDrawable(id);
					if(isLarge800() || isLarge854())
						d.setBounds(0, 0, 30, 30);
					else
						d.setBounds(0, 0, 20, 20);
				} catch (Exception e) {
					d = null;
				}
				return d;
			}
		};
		
	}
	private Spanned htmlImgSys(String s){
		return Html.fromHtml(s,sysImageGetter_,null);		
	}	
	
	/**
	 * Room list: ids_ keeps arrival order, rooms_ holds rooms by id, and updatedFlags_ marks rooms
	 * seen since the last clean.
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
		 * A known id replaces its room and sets its flag; a new id is appended with its flag set.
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
			
				for(int i=0, n=updatedFlags_.size(); i<n; i++)
				{
					Boolean f = updatedFlags_.get(i);
					
					if(f == null)
						return;
					
					// Removing at i shifts later entries down, so i and n step back to test the
					// same index again. For flags {true, false, true} the first is reset, the
					// second removed, and the third, now at index 1, is reset.
					if(!f){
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
				// Zero or one player shows the open-room look with the join arrow; two or more
				// shows the full look and hides the arrow.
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
	 * Stats rows keyed by game id in arrival order; update replaces a game's entry without moving
	 * it.
	 */
	protected class GameStatsAdapter extends BaseAdapter{

		protected LayoutInflater inflater_;
		
		protected ArrayList<String> gids_;
		protected Hashtable<String, GameStatsData> stats_;
		
		public GameStatsAdapter(BaseApp context)
		{
			super();
			inflater_ = LayoutInflater.from(context);
			gids_ = new ArrayList<String>();
			stats_ = new Hashtable<String, GameStatsData>();
		}
		
		public void update(GameStatsData i)
		{
			synchronized (stats_) {
				String gid = i.getField(GameStatsData.GID);
				stats_.put(gid, i);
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

				
				// An empty UID means the user has no stats for that game, so the row becomes a
				// notice and hides the numbers.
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
					
					int thisR = Integer.parseInt(stats.getField(GameStatsData.RANK));
					int lastR = Integer.parseInt(stats.getField(GameStatsData.LAST_RANK));
					rank.setText("Global Rank: "+thisR+" (");
					// Shows the rank and the size of its change; the icon is the good status when
					// the last rank is the same or larger, since a smaller number is a better
					// rank.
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
	 * Rows are String arrays from S_GET_ONE_USER_RANK in arrival order. As getView and getItem
	 * read them, index 1 is the rank, 2 the uid, 3 the name, 4 the avatar, 5 the pop level, 6 the
	 * score gained, 7 the coin and 8 to 11 win, lose, tie and quit.
	 */
	protected class LeaderboardAdapter extends BaseAdapter{

		protected LayoutInflater inflater_;
		protected ScoreBoard data_;
		
		public LeaderboardAdapter(BaseApp v)
		{
			super();
			inflater_ = v.getLayoutInflater();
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
			
			// Builds a player entry from the row so the shared player dialog can open on it; null
			// when the position has no row.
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
						
					// Position 0, the first row received, is drawn as the user's own entry.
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
	 * Mail heads by id in arrival order. Field 0 is the id, 1 the sender uid, 2 the sender name, 3
	 * the avatar, 4 the title, 5 the date, 6 the status and 7 the content, which stays null until
	 * downloaded.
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
		
		/**
		 * -1 means no mail is open; the stored position decides which row shows its detail.
		 */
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
		 * A mail id already present is left as it is, so a repeated head does not add a second
		 * row.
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
		
		/**
		 * An invalid position, including -1, is printed and ignored.
		 */
		public void removeMail(int position)
		{
			synchronized (this) {
				try {
					String id = ids_.get(position);
					mails_.remove(id);
					ids_.remove(position);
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

		/**
		 * Inflates a new row for each position and binds reply, add-friend and delete handlers
		 * through view tags that hold the mail.
		 */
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
				
				replyBtn.setTag(mail);
				replyBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MailToClient mail = (MailToClient)v.getTag();

						// Replies go to field 1, the sender uid; mail from the literal sender
						// "system" cannot be answered.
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


					if(mail.getField(7)!=null)
						contentTV.setText(getSysImageString(mail.getField(7)));
					else
						contentTV.setText(getSysImageString("{clock}Loading..."));

					// Only the row at the open position shows its detail, which keeps the list's
					// tap toggle in step after redraws.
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

    /**
     * Fires once after the poke timeout: adds a console line, closes the poke dialog and leaves
     * the room.
     */
    public class PokeQuitTask extends TimerTask {
        public void run() {
            notifyHandler(MsgDict.S_CONSOLE_INFO, new String[] {"console", "You have failed a Poke test. You lose the game now."});
            pokeDialog_.dismiss();
            leaveGameRoomConfirmed();
        }
    }

    /**
     * Posts the remaining seconds, then decrements. Starting from POKE_TIME_OUT, the first tick
     * shows that value, and posting stops after 1 while the Timer runs on until cancelled.
     */
    public class PokeTimerUpdateTask extends TimerTask {
        private int n = CustomConfig.POKE_TIME_OUT;

        public void run() {
            if (n > 0) {
                notifyHandler(BaseConfig.POKE_TIMER_UPDATE, new String[] {n-- +""});
            }
        }
    }

    /**
     * Fixed list of profile actions. The position in getView selects the action, so the name and
     * description lists must stay in the same order as the switch.
     */
    protected class ProfileFunctionAdapter extends BaseAdapter {
        protected LayoutInflater inflater_;

        protected ArrayList<String> menuNames_, menuDescriptions_;

        public ProfileFunctionAdapter(BaseApp context) {
            inflater_ = LayoutInflater.from(context);
            menuNames_ = new ArrayList<String>();
            menuNames_.add("Change Display Name");
            menuNames_.add("Change Avatar");
            menuNames_.add("Change Password");
            menuNames_.add("Change Email");
            menuNames_.add("Set my Referrer and get free Rewards");
            menuNames_.add("Refer a friend and get free Rewards");
            menuNames_.add("Post a comment and get free Rewards");
            menuNames_.add("How many players referred by me?");

            menuDescriptions_ = new ArrayList<String>();
            menuDescriptions_.add("Cost: coins: -300 & popularity: -30");
            menuDescriptions_.add("Cost: coins: -100 & popularity: -10");
            menuDescriptions_.add("Change your sign-in password");
            menuDescriptions_.add("Change your email bound with your account");
            menuDescriptions_.add("Warning: You can only set referrer once");
            menuDescriptions_.add("Send an email to your friend with your Id");
            menuDescriptions_.add("Write a post in Market with your Id");
            menuDescriptions_.add("Gain a high popularity by referring more players");
        }

        @Override
        public int getCount() {
            return menuNames_.size();
        }

        @Override
        public Object getItem(int position) {
            return menuNames_.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View target = inflater_.inflate(R.layout.single_function, null);
            target.findViewById(R.id.function_bg).setBackgroundResource(R.drawable.dialog_bar_blue);

            TextView name = (TextView)target.findViewById(R.id.function_name);
            TextView desc = (TextView)target.findViewById(R.id.function_desc);

            name.setText(menuNames_.get(position));
            desc.setText(menuDescriptions_.get(position));

            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions 0 to 7 follow the order of menuNames_.
                    switch (position) {
                    case 0:
                        changeNameDialog_.show();
                        break;
                    case 1:
                        changeAvaDialog_.show();
                        break;
                    case 2:
                        showChangePWDialog();
                        break;
                    case 3:
                        changeEmailOldTV_.setText("Old Email: \n" + manager_.getMyProfile().getField(MyProfileData.EMAIL));
                        changeEmailDialog_.show();
                        break;
                    case 4:
                        changeReferrerDialog_.show();
                        break;
                    case 5:
                        Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Play Android games with me at 'Orbitplay' Online Games!");
                        i.putExtra(android.content.Intent.EXTRA_TEXT, "I just found this amazing Android Online Game Community. They have lots of FREE games such like Chess Online, Jewels Online and more. I play online games with other players on the phone. It's so much fun. You should join us!\n\nCheck it out: Go to Android Market and search for 'orbitplay'. You can play all Orbitplay games for free! I think you'll like it!\n\nImportant: you can use my User Id: '" + manager_.getMyProfile().getField(MyProfileData.UID) + "' as your Referrer Id when you sign-up, we will both get free rewards!\n\nYou can also check their blog: www.orbitplay.example\n\nSee ya in game soon!");
                        startActivity(Intent.createChooser(i, "email"));
                        break;
                    case 6:
                        Dialog dlg = StyledAlertDialog.create("How it works?", Html.fromHtml("Go to Market and post a comment <b>with your user Id in it</b> to recommend people join us. Our Comment Reviewer will send you the free rewards and you will receive a confirmation mail in-game. Different game counts as separate rewards."), BaseApp.this);
                        StyledAlertDialog.okButton(dlg, getSysImageString("{check}Post Comment"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:Orbitplay"));
                                startActivity(i);
                                dlg.dismiss();
                            }
                        });
                        dlg.show();
                        break;
                    case 7:
                        showProgressDialog("", "Retrieving data...");
                        manager_.getReferredUserCount();
                        break;
                    }
                }
            });
            return target;
        }
    }

    /**
     * Conversation list keyed by uid: users_ holds the partner, lastChats_ the last text without
     * tags, unreadCounter_ the unread messages, and ids_ the order of first contact.
     */
    protected class PrivateChatListAdapter extends BaseAdapter {
        protected LayoutInflater inflater_;

        protected Hashtable<String, OnlineUserData> users_;
        protected Hashtable<String, String> lastChats_;
        protected ArrayList<String> ids_;
        protected Hashtable<String, Integer> unreadCounter_;

        public PrivateChatListAdapter(BaseApp context) {
            inflater_ = context.getLayoutInflater();
            users_ = new Hashtable<String, OnlineUserData>();
            lastChats_  = new Hashtable<String, String>();
            ids_ = new ArrayList<String>();
            unreadCounter_ = new Hashtable<String, Integer>();
        }

        public void addConversationFrom(ChatDataToClient data) {
            synchronized (this) {
                // A message sent by this user is filed under field 8, the recipient; others under
                // field 0, the sender. Field 2 equal to "!console" marks system lines that do not
                // replace the last-chat text. Messages for the open conversation reset its count,
                // and others add one and mark the bar button.
                if (data.getField(0).equals(manager_.getMyProfile().getField(MyProfileData.UID))) {
                    // own message: the conversation is keyed by the recipient
                    if (!data.getField(2).equals("!console")) {
                        lastChats_.put(data.getField(8), data.getField(1).replaceAll("\\<[^>]*>", ""));
                    }
                    if (stage_ == BaseConfig.STAGE_PRIVATE_CHAT_CONTENT && privateChatWithUid_.equals(data.getField(8))) {
                        unreadCounter_.put(data.getField(8), 0);
                    } else {
                        // unreadCounter_ must already hold the recipient, which addConversationTo
                        // adds when the chat is opened.
                        unreadCounter_.put(data.getField(8), unreadCounter_.get(data.getField(8)) + 1);
                        barChatBtn_.setBackgroundResource(R.drawable.bar_chat_unread_btn);
                    }
                } else {
                    if (users_.get(data.getField(0)) == null) {
                        OnlineUserData user = new OnlineUserData();
                        user.setField(OnlineUserData.UID, data.getField(0));
                        user.setField(OnlineUserData.DISPLAY, data.getField(2));
                        user.setField(OnlineUserData.AVATAR, data.getField(3));
                        users_.put(data.getField(0), user);
                        ids_.add(data.getField(0));
                        lastChats_.put(data.getField(0), "");
                        unreadCounter_.put(data.getField(0), 0);
                    }
                    if (!data.getField(2).equals("!console")) {
                        lastChats_.put(data.getField(0), data.getField(1).replaceAll("\\<[^>]*>", ""));
                    }
                    if (stage_ == BaseConfig.STAGE_PRIVATE_CHAT_CONTENT && privateChatWithUid_.equals(data.getField(0))) {
                        unreadCounter_.put(data.getField(0), 0);
                    } else {
                        unreadCounter_.put(data.getField(0), unreadCounter_.get(data.getField(0)) + 1);
                        barChatBtn_.setBackgroundResource(R.drawable.bar_chat_unread_btn);
                    }
                }
                notifyDataSetChanged();
            }
        }

        public void clearUnreadCounter(String uid) {
            synchronized (this) {
                unreadCounter_.put(uid, 0);
                notifyDataSetChanged();
            }
        }

        public void addConversationTo(OnlineUserData toUser) {
            synchronized (this) {
                if (users_.get(toUser.getField(OnlineUserData.UID)) == null) {
                    users_.put(toUser.getField(OnlineUserData.UID), toUser);
                    ids_.add(toUser.getField(OnlineUserData.UID));
                    unreadCounter_.put(toUser.getField(OnlineUserData.UID), 0);
                    lastChats_.put(toUser.getField(OnlineUserData.UID), "");
                }
                notifyDataSetChanged();
            }
        }

        public void clear() {
            synchronized (this) {
                users_.clear();
                lastChats_.clear();
                ids_.clear();
                unreadCounter_.clear();
                notifyDataSetChanged();
            }
        }

        public String getLastChatData(int i) {
            synchronized (this) {
                String data = null;
                try {
                    data = lastChats_.get(ids_.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }
        }

        public OnlineUserData getUserInfo(int i) {
            synchronized (this) {
                OnlineUserData info = null;
                try {
                    info = users_.get(ids_.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return info;
            }
        }

        @Override
        public int getCount() {
            synchronized (this) {
                return ids_.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        /**
         * Returns null for a position out of range, and the list tap then does nothing.
         */
        public String getSelectedUserId(int position) {
            synchronized (this) {
                String uid = null;
                try {
                    uid = ids_.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return uid;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Shows the last message cut to 12 characters plus "...", so "abcdefghijklmnop" becomes "-
         * abcdefghijkl..."; the time shown is the moment the row is drawn.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)  {
            synchronized (this) {
                String chat = getLastChatData(position);
                OnlineUserData info = getUserInfo(position);

                View target = null;
                if (info != null) {
                    target = inflater_.inflate(R.layout.singleprivatechat, null);
                    TextView content = (TextView)target.findViewById(R.id.private_text);
                    ImageView avatar = (ImageView)target.findViewById(R.id.private_icon);
                    TextView username = (TextView)target.findViewById(R.id.private_name);
                    TextView count = (TextView)target.findViewById(R.id.private_new_count);
                    TextView updateTime = (TextView)target.findViewById(R.id.private_update);

                    avatar.setImageBitmap(getAvatarImageAsync(info.getField(OnlineUserData.AVATAR)));
                    username.setText(info.getField(OnlineUserData.DISPLAY));

                    if (!chat.equals("")) {
                        if (chat.length() > 12) {
                            chat = chat.substring(0, 12) + "...";
                        }
                        content.setText("- " + chat);
                        updateTime.setText(now("HH:mm:ss"));
                    } else {
                        content.setText("- No Chat History.");
                        updateTime.setText("");
                    }
                    if (unreadCounter_.get(info.getField(OnlineUserData.UID)) == 0) {
                        count.setText("(0)");
                    } else {
                        count.setText(Html.fromHtml("<b>(" + unreadCounter_.get(info.getField(OnlineUserData.UID)) + ")</b>"));
                    }
                }
                return target;
            }
        }
    }

    /**
     * Private chat history as one ChatList per partner uid; rows are read for privateChatWithUid_,
     * newest first.
     */
    protected class PrivateChatContentAdapter extends BaseAdapter {
        protected LayoutInflater inflater_;

        protected Hashtable<String, ChatList> chats_;

        public PrivateChatContentAdapter(BaseApp context) {
            inflater_ = context.getLayoutInflater();
            chats_ = new Hashtable<String, ChatList>();
        }

        public void addChat(ChatDataToClient data) {
            synchronized (this) {
                if (data.getField(0).equals(manager_.getMyProfile().getField(MyProfileData.UID))) {
                    if (chats_.get(data.getField(8)) == null) {
                        chats_.put(data.getField(8), new ChatList());
                    }
                    chats_.get(data.getField(8)).addChat(data);
                } else {
                    if (chats_.get(data.getField(0)) == null) {
                        chats_.put(data.getField(0), new ChatList());
                    }
                    chats_.get(data.getField(0)).addChat(data);
                }
                notifyDataSetChanged();
            }
        }

        public void clear() {
            synchronized (this) {
                chats_.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            synchronized (this) {
                try {
                    // No open conversation, or no history for it, gives zero rows.
                    if (privateChatWithUid_ == null) return 0;
                    else return chats_.get(privateChatWithUid_).getSize();
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            synchronized (this) {
                OnlineUserData built = null;
                if (privateChatWithUid_ != null) {
                    ChatList list = chats_.get(privateChatWithUid_);
                    // newest chat is shown first
                    int index = list.getSize() - 1 - position;
                    if (list.get(index).getField(0).equals("console") || list.get(index).getField(0).equals("system")) {
                        built = null;
                    } else {
                        built = new OnlineUserData();
                        built.setField(OnlineUserData.AVATAR, list.get(index).getField(3));
                        built.setField(OnlineUserData.DISPLAY, list.get(index).getField(2));
                        built.setField(OnlineUserData.UID, list.get(index).getField(0));
                    }
                }
                return built;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            synchronized (this) {
                View target = null;
                ChatList list = chats_.get(privateChatWithUid_);
                if (list == null) {
                    return null;
                } else {
                    // The list is indexed from its end, so position 0 is the newest message.
                    int index = list.getSize() - position - 1;
                    if (list.get(index).getField(2).equals("!console")) {
                        target = inflater_.inflate(R.layout.singleconsolechat, null);
                        target.findViewById(R.id.console_bg).setBackgroundResource(R.drawable.console_bar_blue);
                        TextView cons = (TextView)target.findViewById(R.id.console_text);
                        cons.setText(Html.fromHtml(list.get(index).getField(1)));
                    } else {
                        target = inflater_.inflate(R.layout.singlechat, null);
                        View chatBg = target.findViewById(R.id.chat_bg);
                        TextView chat = (TextView)target.findViewById(R.id.chat_content);
                        ImageView ava = (ImageView)target.findViewById(R.id.chat_ava);
                        TextView username = (TextView)target.findViewById(R.id.chat_name);
                        TextView gameName = (TextView)target.findViewById(R.id.chat_game);
                        TextView chatCoin = (TextView)target.findViewById(R.id.chat_coin);
                        TextView chatPop = (TextView)target.findViewById(R.id.chat_pop);

                        ava.setImageBitmap(getAvatarImageAsync(list.get(index).getField(3)));
                        username.setText(Html.fromHtml(list.get(index).getField(2)));
                        gameName.setText(" | " + list.get(index).getField(4));
                        chatCoin.setText(list.get(index).getField(6));
                        chatPop.setText(list.get(index).getField(5));
                        chatBg.setBackgroundResource(getChatBgByPower(list.get(index).getField(7)));
                        chat.setText(getChatEmoString(list.get(index).getField(7), list.get(index).getField(1)));
                    }
                }
                return target;
            }
        }
    }

    /**
     * Online users, kept with the same id list, data table and freshness flags as
     * BlackListAdapter.
     */
    protected class OnlineUserListAdapter extends BaseAdapter {
        private Hashtable<String, OnlineUserData> users_;
        private ArrayList<String> ids_;
        private ArrayList<Boolean> updatedFlags_;
        private LayoutInflater inflater_;

        public OnlineUserListAdapter(BaseApp context) {
            inflater_ = context.getLayoutInflater();
            users_ = new Hashtable<String, OnlineUserData>();
            ids_ = new ArrayList<String>();
            updatedFlags_ = new ArrayList<Boolean>();
        }

        @Override
        public int getCount() {
            synchronized (this) {
                return ids_.size();
            }
        }

        public OnlineUserData get(int position) {
            return (OnlineUserData)getItem(position);
        }

        @Override
        public Object getItem(int position) {
            synchronized (this) {
                Object data = null;
                try {
                    data = users_.get(ids_.get(position));
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    data = null;
                }
                return data;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new uid is appended with flag true. A known uid gets its data replaced and its flag
         * set to true. The key is read with FriendData.UID from an OnlineUserData.
         */
        public void update(String[] s) {
            synchronized (this) {
                OnlineUserData user = new OnlineUserData(s);
                String id = user.getField(FriendData.UID);
                users_.put(id, user);
    
                if (!ids_.contains(id)) {
                    ids_.add(id);
                    updatedFlags_.add(true);
                } else {
                    int pos = ids_.indexOf(id);
                    updatedFlags_.set(pos, true);
                }
            }
            notifyDataSetChanged();
        }

        public void remove(String uid) {
            synchronized (this) {
                int pos = ids_.indexOf(uid);
                updatedFlags_.remove(pos);
                ids_.remove(pos);
                users_.remove(uid);
            }
            notifyDataSetChanged();
        }
        
        public void clear() {
            synchronized (this) {
                users_.clear();
                updatedFlags_.clear();
                ids_.clear();
            }
            notifyDataSetChanged();
        }

        // users not updated since the last call are marked offline
        public void clean() {
            synchronized (this) {
                int size = ids_.size();
                for (int i = 0; i < size; i++) {
                    Boolean currFlag = updatedFlags_.get(i);
                    if (currFlag == null) {
                        return;
                    }
                    if (!currFlag) {
                        get(i).setField(OnlineUserData.GID, "");
                        get(i).setField(OnlineUserData.GAME, "Offline");
                    } else {
                        updatedFlags_.set(i, false);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            synchronized (this) {
                OnlineUserData info = (OnlineUserData)getItem(position);
                if (info != null) {
                    View target = inflater_.inflate(R.layout.singleuser, null);
                    View bg = target.findViewById(R.id.guser_bg);
                    ImageView ava = (ImageView)target.findViewById(R.id.guserimg);
                    TextView username = (TextView)target.findViewById(R.id.gusername);
                    TextView gameName = (TextView)target.findViewById(R.id.gusergame);
                    TextView userPop = (TextView)target.findViewById(R.id.guserpop);
                    TextView userCoin = (TextView)target.findViewById(R.id.gusercoin);
                    ImageView state = (ImageView)target.findViewById(R.id.guserstate);
    
                    ava.setImageBitmap(getAvatarImageAsync(info.getField(OnlineUserData.AVATAR)));
                    gameName.setText(" | " + info.getField(OnlineUserData.GAME));
                    username.setText(info.getField(OnlineUserData.DISPLAY));
                    userPop.setText("Pop: " + info.getField(OnlineUserData.POP_LEVEL));
                    userCoin.setText("Coin: " + info.getField(OnlineUserData.CASH));
                    String gid = info.getField(OnlineUserData.GID);
                    state.setImageResource(getGameIconByGid(gid));
                    if (gid.equals("")) {
                        bg.setBackgroundResource(R.drawable.dialog_bar_grey);
                    } else {
                        bg.setBackgroundResource(getUserBgByPower(info.getField(OnlineUserData.POWER)));
                    }
                    return target;
                }
                return convertView;
            }
        }
    }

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
			// Replaces the activity's icons_ with a new empty table, so avatars cached earlier are
			// decoded or downloaded again.
			inflater_ = LayoutInflater.from(context);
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

				// Marks the chat tab unread when public chat is not on screen.
				if (stage_ != BaseConfig.STAGE_PUBLIC_CHAT) {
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

			// Rows are reversed so position 0 is the newest chat; console and system senders give
			// null, so a tap opens nothing.
			final int position_t = chats_.getSize() - position - 1;

			synchronized (this) {
				if (chats_.get(position_t).getField(0).equals("console")
						|| chats_.get(position_t).getField(0).equals("system")) {
					temp = null;
				} else {

					temp = new OnlineUserData();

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
				final int position_t = chats_.getSize() - position - 1;

				// Rows from sender "console" use the console layout with HTML text; others show
				// the sender's details and content rendered by the sender's power in field 7.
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
			// Also replaces icons_ with an empty table, as the public chat adapter does.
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

				// Counts messages that arrive while the room chat is not shown;
				// showView(STAGE_GAME_CHAT) resets the count.
				if (stage_ != BaseConfig.STAGE_GAME_CHAT) {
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
		protected int n = CustomConfig.RESTART_TIME_OUT;

		/*
		 * (non-Javadoc)
		 *
		 * @see java.util.TimerTask#run()
		 */

		@Override
		public void run() {
			// Posts the remaining seconds, then decrements, so the last value shown is 1.
			if (n > 0) {
				notifyHandler(BaseConfig.UPDATE_GAME_RESTART_TIMER, new String[] { String.valueOf(n--) });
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
			// Runs on the Timer thread, and the stage check skips the work once the stage has
			// changed. The clear is posted through the handler so it runs on the UI thread.
			if (stage_ == BaseConfig.STAGE_ONLINE_PLAYER_LIST) {
				notifyHandler(BaseConfig.CLEAR_ONLINE_USER_LIST, null);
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
			// Same pattern for the lobby: CLEAN_ROOM_LIST is posted, then a room list request goes
			// out.
			if (stage_ == BaseConfig.STAGE_GAME_LOBBY) {
				notifyHandler(BaseConfig.CLEAN_ROOM_LIST, null);
				manager_.updateGameRoomList();
			}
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
			// On success the avatar becomes uid + 1000, cached, sent to the server, written into
			// the profile and stored with the login values; on failure a toast is shown. Either
			// way the lock is released.
			if (pic != null) {
				// The id matches the temp file name uploadFile used. With uid 42 it is "1042",
				// whose length over three makes getAvatarImageAsync download it in other views.
				final String avatar = String.valueOf(
						Integer.parseInt(manager_.getMyProfile().getField(MyProfileData.UID)) + 1000);
				icons_.put(avatar, pic);

				showProgressDialog("Upload Img", "Uploading to game server...");

				manager_.updateUserAvatar(avatar);

				manager_.getMyProfile().setField(MyProfileData.AVATAR, avatar);

				avatarId_ = avatar;

				// update login info to db
				manager_.dbOpen();
				manager_.dbInsert(login_, password_, avatarId_, dispName_);
				manager_.dbClose();

			} else {
				toastS("{close}Error during upload. Please try again later.");
			}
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
			// A task started while another upload holds the lock cancels itself and returns null
			// without uploading.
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
			// Keeps the row's FileItem so onPostExecute can set the thumbnail on it.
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
			// Sets the thumbnail, which may be the blank image, and redraws the file list.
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
