package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import baseapp.gphone.config.UserPower;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.FriendData;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.MyProfileValueData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

import lorriRa.gphone.main.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

public class BaseApp extends Activity implements MobclixAdViewListener {
	protected Manager manager_;
	protected Handler handler_;
	protected View mainView_;
	protected Vibrator vbrator_;
	protected Dialog emoHelpDialog_;
	protected Hashtable<String, Bitmap> icons_;
	protected Integer downloadImgTaskNumber_ = 0;

	protected int stage_;

	protected ImageView barAvatarIV_;
	protected TextView barDispNameTV_;
	protected ImageView loginUserAvaIV_;
	protected TextView loginUserNameTV_;
	protected ImageView profileTopAvatarIV_;
	protected TextView profileTopPopTV_;
	protected TextView profileTopCoinTV_;
	protected TextView profileTopPowerTV_;
	protected MailAdapter mailAdapter_;
	protected PrivateChatListAdapter privateChatListAdapter_;
	protected FriendData selectedFriend_;
	protected FriendListAdapter friendAdapter_;
	protected OnlineUserData selectedPlayer_;
	protected OnlineUserListAdapter onlineUserListAdapter_;
	protected LeaderboardAdapter leaderboardAdapter_;
	protected PrivateChatContentAdapter privateChatContentAdapter_;
	protected RoomChatListAdapter roomChatListAdapter_;
	protected PublicChatListAdapter publicChatListAdapter_;
	protected FileItemAdapter fileAdapter_;
	protected GameStatsAdapter profileDlgStatsAdapter_;
	protected GameRoomListAdapter roomListAdapter_;
	
	private int avatar_picker_count = 0;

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
			return downloadImg("http://server.example/app/"
					+ "user_avatar/" + avatarId + ".png");
		}
	}

	// ============================= base app
	
	protected boolean isLarge854() {
		return mainView_.getHeight() > 810 && mainView_.getHeight() <= 860 ? true : false;
	}
	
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
		showView(1);
	}

	protected void onExit() {
		switch (stage_) {
		case 1:
			finish();
			break;
		case 3:
			showView(12);
			break;
		case 4:
			showView(1);
			break;
		case 12:
			showLogoutDialog();
			break;
		case 17:
			showView(18);
			break;
		case 23:
			// the first BACK press only warns, the second one leaves the picker
			if (avatar_picker_count == 0) {
				toastS("{info}Press BACK button again to return to game.");
				avatar_picker_count++;
			} else {				
				showView(9);
				avatar_picker_count = 0;
			}
			break;
		default:
			if (manager_.getRoom() != null
					&& manager_.getRoom().getState() == 12293) {
				showView(3);
			} else {
				showView(12);
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent e) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onExit();
			return true;
		}
		return super.onKeyDown(keyCode, e);
	}

	public void notifyHandler(int what, Object o) {
		Message m = new Message();

		m.what = what;
		m.obj = o;

		handler_.sendMessage(m);
	}

	public void notifyHandler(Message m) {
		handler_.sendMessage(m);
	}
	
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

	protected String oneTimeEncrypt(String pwd) {
		String fullRawPwd = pwd + "PASSWORD_SALT_PLACEHOLDER";
		String encodedPassword;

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
		if (!manager_.getIsAuthenticated()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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

	public View makeView() {
		TextView t = new TextView(this);
		t.setTextSize(13);
		t.setTextColor(Color.BLACK);
		return t;
	}

	public void onLowMemory() {
		super.onLowMemory();

		icons_.clear();
		fileAdapter_.gc();
		onlineUserListAdapter_.clear();
	}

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
							new downloadImgTask(ava).execute(null);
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

	protected Bitmap downloadImg(String fileName) {
		Bitmap b = null;
		// at most three downloads run at the same time
		synchronized (downloadImgTaskNumber_) {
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
		synchronized (downloadImgTaskNumber_) {
			downloadImgTaskNumber_--;
		}
		return b;
	}

	protected Bitmap uploadFile(File f) {

		Bitmap pic;
		int uid = Integer.parseInt(manager_.getMyProfile().getField(
				MyProfileData.UID));
		try {
			FileOutputStream outStream = new FileOutputStream("/sdcard/"
					+ (uid + 1000) + ".png");

			pic = getSquareThumbnail(f);
			pic.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();

			// After compression
			// Transfer pic to server
			HttpClient client = new DefaultHttpClient();
			httpPostFileUpload(client, "/sdcard/"

					+ (uid + 1000) + ".png", "http://server.example/app/"
					+ "upload.php", "uploadedfile");

			File tmp = new File("/sdcard/"
					+ (uid + 1000) + ".png");
			if (tmp.exists())
				tmp.delete();

		} catch (Exception e) {
			e.printStackTrace();
			pic = null;
		}

		return pic;

	}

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
			client.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	protected void refreshAdapters() {
		switch (stage_) {
		case 5:
			friendAdapter_.notifyDataSetChanged();
			break;
		case 11:
			onlineUserListAdapter_.notifyDataSetChanged();
			break;
		case 18:
			privateChatListAdapter_.notifyDataSetChanged();
			break;
		case 17:
			privateChatContentAdapter_.notifyDataSetChanged();
			break;
		case 15:
			leaderboardAdapter_.notifyDataSetChanged();
			break;
		case 16:
			publicChatListAdapter_.notifyDataSetChanged();
			break;
		case 6:
			roomChatListAdapter_.notifyDataSetChanged();
			break;
		}
	}

	protected String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		imei = TextUtils.isEmpty(imei) ? "" : imei;

		return imei;
	}

	protected void vibrateFor(long duration) {
		long[] pattern = { 0, duration };
		vbrator_.vibrate(pattern, -1);
	}

	protected static String now(String dateFormat) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(cal.getTime());
	}

	public int getGameIconByGid(String gid) {
		return gid.equals("1") ? R.drawable.gid_1 : gid.equals("2") ? R.drawable.gid_2
				: gid.equals("3") ? R.drawable.gid_3 : gid.equals("4") ? R.drawable.gid_4
						: gid.equals("5") ? R.drawable.gid_5 : gid.equals("6") ? R.drawable.gid_6
								: R.drawable.offline;
	}

	public int getUserBgByPower(String p) {
		int power = Integer.parseInt(p);
		if (UserPower.noLessThanRole(power, 20) || 
				UserPower.noLessThanRole(power, 15) || 
				UserPower.noLessThanRole(power, 10) || 
				UserPower.noLessThanRole(power, 5)) {
		}
		return R.drawable.dialog_bar_blue;
	}

	public int getChatBgByPower(String p) {
		int power = Integer.parseInt(p);
		return UserPower.noLessThanRole(power, 20) ? R.drawable.chat_bar_officer :
			UserPower.noLessThanRole(power, 15) ? R.drawable.chat_bar_officer :
			UserPower.noLessThanRole(power, 10) ? R.drawable.chat_bar_officer : 
			UserPower.noLessThanRole(power, 5) ? R.drawable.chat_bar_vip : R.drawable.chat_bar_user;
	}

	// ======================================= Updating views
	// networking-unrelated views
	protected void updateMyAvatarViewLocally() {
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

	private String replaceEmoString(String p, String s) {
		int power = Integer.parseInt(p);
		// the {s1}..{s20} set is only rendered for users of power 5 and above
		if (UserPower.noLessThanRole(power, 5)) {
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
}
