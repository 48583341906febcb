package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import baseapp.gphone.game.AbstractGameView;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.FriendData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.io.File;
import java.util.Hashtable;
import java.util.Timer;

import lorriRa.gphone.main.R;

/**
 * Base activity that owns every view, dialog, adapter and timer of the app. It is also the
 * listener for the Mobclix banner ad callbacks.
 */
public class BaseApp extends Activity implements MobclixAdViewListener {

    private Html.ImageGetter sysImageGetter_;

    private Html.ImageGetter emoChatImageGetter_;

    private Html.ImageGetter emoEditImageGetter_;

    protected AudioManager audio_;

    protected MobclixMMABannerXLAdView mobclixAdView_;

    /**
     * Upper bound on image download tasks, kept alongside the downloadImgTaskNumber_ counter
     * below.
     */
    protected static final int MAX_DOWNLOAD_IMG_TASK = 2;

    /**
     * Gallery adapter for the selectable system avatars. Each position is also the avatar id, so
     * position 0 maps to id "0" and position 100 to id "100".
     */
    protected class AvaGalleryAdapter extends BaseAdapter {

        protected Context mContext;

        /**
         * The activity is kept as the Context for building ImageViews. Because this is an inner
         * class, getItem reaches getAvatarImageAsync on the enclosing BaseApp.
         */
        public AvaGalleryAdapter(BaseApp context) {
            mContext = context;
        }

        /**
         * Positions run from 0 to 100, and the id passed to getAvatarImageAsync follows them one
         * to one.
         */
        public int getCount() {
            // number of selectable system avatars
            return 101;
        }

        /**
         * The id is the decimal position string, so position 42 asks for avatar "42". getView
         * casts the result to Bitmap, so this must keep returning a Bitmap.
         */
        public Object getItem(int position) {
            return getAvatarImageAsync(Integer.toString(position));
        }

        /**
         * The item id is the position itself, which keeps it in step with the avatar id used in
         * getItem.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * The bitmap is set only when a new ImageView is created. A convertView is returned
         * without touching its image.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageBitmap((Bitmap) getItem(position));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Gallery.LayoutParams is required because the parent is a Gallery. Each cell is
                // 110 by 60 pixels, and FIT_CENTER scales the avatar inside that box without
                // cropping.
                imageView.setLayoutParams(new Gallery.LayoutParams(110, 60));
                view = imageView;
            } else {
                view = (ImageView) convertView;
            }
            return view;
        }
    }

    protected View adView_;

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

    private int avatar_picker_count = 0;

    protected View publicChatView_;

    protected View chatsView_;

    protected View profileView_;

    protected View profileGameStatsView_;

    protected View helpAboutView_;

    protected Dialog pokeDialog_;

    protected Button pokeYesBtn_;

    protected Button pokeNoBtn_;

    protected Timer pokeTimerUpdate_;

    protected Timer pokeQuit_;

    protected View profileFunctionView_;

    protected TextView mAboutTV;

    protected TextView mAbout2TV;

    protected Button mDonateBtn;

    protected String password_;

    protected String login_;

    protected String dispName_;

    protected String avatarId_;

    protected View gameRoomListView_;

    protected View privateChatContentView_;

    protected ListView privateChatContentLV_;

    protected EditText privateChatContentET_;

    protected Button privateChatContentSendBtn_;

    protected Handler handler_;

    protected Manager manager_;

    protected CustomMsgHandler customHandler_ = null;

    protected CustomViewHandler viewHandler_ = null;

    /**
     * Rank filters start as empty strings rather than null, so they can be compared or
     * concatenated before any value is chosen.
     */
    protected String rankType_ = "";

    protected String rankRange_ = "";

    protected int stage_;

    protected Hashtable<Integer, String> emoDrawableFields_;

    protected OnlineUserData selectedPlayer_;

    protected Button privateChatEmoBtn_;

    protected String newMailToId_ = "";

    /**
     * Unlike newMailToId_ above, this starts as null rather than "", so readers must check for
     * null and not for the empty string.
     */
    protected String privateChatWithUid_ = null;

    protected FriendData selectedFriend_;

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

    protected Timer updateGameRoomListTask_;

    protected Timer updateOnlineUserListTask_;

    protected AbstractGameView gameView_;

    protected Hashtable<String, Bitmap> icons_;

    protected GameStatsAdapter gameStatsAdapter_;

    protected GameStatsAdapter profileDlgStatsAdapter_;

    protected ProfileFunctionAdapter profileFunctionAdapter_;

    protected LeaderboardAdapter leaderboardAdapter_;

    protected Dialog gameResultDialog_;

    /**
     * Integer is immutable. Any change to this counter replaces the reference instead of modifying
     * the object.
     */
    protected Integer downloadImgTaskNumber_ = new Integer(0);

    protected Timer gameResultRestartUpdateTimer_;

    protected Timer gameResultRestartTimer_;

    protected Vibrator vbrator_;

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

    protected OnlineUserData selectedBlackListPlayer_;

    protected Button signupOptionCancelBtn_;

    protected Dialog signupOptionDialog_;

    protected Button signupOptionNextBtn_;

    protected RadioGroup signupOptionRG_;

    protected Dialog userProfileDialog_;

    /**
     * File browsing starts at the filesystem root.
     */
    protected File currentDirectory = new File("/");

    /**
     * Starts unlocked, so the first upload request is not blocked.
     */
    protected boolean uploadLock = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen is set on the window before the content view is attached. This way the first
        // layout pass already has the status bar removed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hardware volume keys adjust the media stream used for game sound, not the ringer, while
        // this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Both system services are fetched before the initializers run, so code started from them
        // can use vbrator_ and audio_.
        vbrator_ = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audio_ = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The layout must be inflated before initializeUI. findViewById returns null until a
        // content view is set.
        setContentView(R.layout.main);
        // The handler and manager are created before the UI, so views wired in initializeUI can
        // refer to handler_ and manager_.
        initializeHandler();
        initializeManager();
        initializeUI();
        // The first view is shown only after all three initializers have finished, so everything
        // it relies on already exists.
        showView(1);
    }
}
