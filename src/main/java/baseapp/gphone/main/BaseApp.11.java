package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import baseapp.gphone.user.FriendData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;

import lorriRa.gphone.main.R;

public class BaseApp extends Activity implements MobclixAdViewListener {
	
	public class FileItemAdapter extends BaseAdapter {
		
		/*********************************************************************/
		/** Properties 				                                                    **/
		/*********************************************************************/
		
		protected static final int SUB_ACTIVITY_REQUEST_CODE = 1337;
		protected List<FileItem> fileItems = new ArrayList<FileItem>();
		/**
		 * Fixed to RELATIVE, so titles and item texts always take the relative form that browseTo
		 * relies on when rebuilding paths.
		 */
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
		
		protected void upOneLevel() {
			// At the root there is no parent, so going up does nothing.
			if(getCurrentDicectory().getParent() != null)
				browseTo(getCurrentDicectory().getParentFile());
		}
		
		protected void browseTo(final File aDirectory) {
			if (displayMode == DISPLAYMODE.RELATIVE)
				BaseApp.this.setTitle(aDirectory.getAbsolutePath() + " :: " + "Only Pictures are shown");
			if (aDirectory.isDirectory()){
				BaseApp.this.setCurrentDicectory(aDirectory);
				fill(aDirectory.listFiles());
				
				int first = fileListView_.getFirstVisiblePosition();
				// Reaches 15 rows past the last visible one so thumbnails just off screen load
				// early; getItem returns null past the end, so overshooting is tolerated.
				int last = fileListView_.getLastVisiblePosition()+15;
				
				for(int i = first; i <= last; ++i) {
					FileItem fileItem = ((FileItem) fileAdapter_.getItem(i));
					if (fileItem == null) {
						// something goes wrong
					}
					else {
						// In relative mode the item text is the path after the current directory,
						// so concatenating rebuilds the full path, e.g. "/sdcard" + "/a.jpg". The
						// "current dir" and "up one level" rows do not resolve to files, so the
						// isFile check skips them.
						File file = new File(getCurrentDicectory() + fileItem.getText());
						if(!fileItem.isIconUpdated() && file.isFile()) {
							// The flag is set before the task starts so a later browseTo over the
							// same rows does not start a second thumbnail load; gc() clears it so
							// icons can load again.
							fileItem.setIconUpdated(true);
							new getImgTask(fileItem,getCurrentDicectory()).execute(file);
						}
					}
				}
			}
			else{
				// Anything that is not a directory is handed to the upload task instead of being
				// listed.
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
		
		protected void fill(File[] files) {
			clear();
			
			// The "current dir" row is always first; "up one level" is added only below a
			// directory that has a parent.
			addItem(new FileItem(getString(R.string.current_dir), getResources().getDrawable(R.drawable.local)));	
			if (getCurrentDicectory().getParent() != null)
				addItem(new FileItem(getString(R.string.up_one_level), getResources().getDrawable(R.drawable.uponelevel)));
			
			// listFiles returns null when the directory cannot be read; the list then holds only
			// the navigation rows and is not sorted.
			if (files != null){
				for (File file : files) {
					Drawable drawable;					
					
					if(file.isDirectory()){
						drawable = getResources().getDrawable(R.drawable.folder);
					} else {
						String fileName = file.getName();
						// Plain files are listed only when their name ends with one of the
						// configured image endings; endsWith is case-sensitive.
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
						int currentPathStringLenght = getCurrentDicectory().getAbsolutePath().length();
						// Example: current "/sdcard", file "/sdcard/pics" gives "/pics". At the
						// root "/" the leading slash is cut, giving "pics", and "/" + "pics" still
						// rebuilds the path.
						addItem(new FileItem(file.getAbsolutePath().substring(currentPathStringLenght), drawable));
						break;
					}
				}
				
				sort();
			}		
			notifyDataSetChanged();
		}
		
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
				// Positions at or past the end give null instead of throwing.
				if (n < fileItems.size())
					return fileItems.get(n);
				else
					return null;
			}
		}
		
		/**
		 * Ids are positions, so they change whenever the list is refilled or re-sorted.
		 */
		public long getItemId(int position) {
			return position;
		}
		
		public void clear() {
			synchronized(fileItems) {
				fileItems.clear();
			}
		}
		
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
	
	protected class getImgTask extends AsyncTask<File, Object, Bitmap>{

		protected FileItem item;
		protected File dir;
		
		public getImgTask(FileItem i,final File d) {
			item = i;
			dir = d; 
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			item.setIcon(result);
			fileAdapter_.notifyDataSetChanged();
		}

		@Override
		protected Bitmap doInBackground(File... params) {
			return getThumbnail(params[0]);
		}
		
		
	};
	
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

		public Object getItem(int position) {
			synchronized (this) {
				Object o = null;
				try{
					// An out-of-range position is logged and returns null.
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
				// holds the data by the same id. A new user starts unflagged; a repeat update
				// replaces the data and sets the flag.
				if (!ids_.contains(id))  { // new user
					ids_.add(id);
					updatedFlags_.add(false);
				} else { // existed user
					int pos = ids_.indexOf(id);
					updatedFlags_.set(pos, true);
				}
			}
			
			// Listeners are notified after the lock is released.
			notifyDataSetChanged();
		}		
		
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

		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (this) {
				OnlineUserData user = (OnlineUserData)getItem(position);

				// A new row is inflated for every position with a user; convertView is reused only
				// when returned unchanged for a missing user.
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
					
					// An empty GID means offline, shown with the grey bar instead of a power-based
					// background.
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
				users_.put(id, user);			

				// Online users (non-empty GID) are kept at the front and offline users at the end;
				// a repeat update moves the user to the matching end.
				if (!ids_.contains(id))  { // new user
					if (!user.getField(FriendData.GID).equals("")) { 
						++online_;
						ids_.addFirst(id);
					} else {
						ids_.add(id);
					}
				} else { // existed user
					if (!user.getField(FriendData.GID).equals("")) { 
						++online_;
						ids_.remove(id);
						ids_.addFirst(id);
					} else {
						--online_;
						ids_.remove(id);
						ids_.add(id);
					}
				}
			}
			
			notifyDataSetChanged();
		}		
		
		public void remove(final String uid){
			// If uid is not present, users_.get returns null and the exception is caught, so the
			// lists stay unchanged and listeners are still notified.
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
		
		private void updateFriendListTitle(){
			// Shows the online counter against the total number of ids.
			BaseApp.this.friendListTitleTV_.setText("Online: " + online_ + " | Total: " + this.getCount());
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (this) {
				// The title is refreshed on every row draw, so it follows online_ and the count
				// without a separate notification.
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
    
  //for gallery
  protected class AvaGalleryAdapter extends BaseAdapter {
      protected Context mContext;
      
      public AvaGalleryAdapter(BaseApp c){
              mContext = c;
      }
      public int getCount() {
              // Avatars are addressed by the ids "0" to "100", one per gallery position.
              return 101;
      }
      public Object getItem(int position) {
              return getAvatarImageAsync(""+position);
      }
      public long getItemId(int position) {
              return position;
      }
      public View getView(int position, View convertView, ViewGroup parent) {
              ImageView i = null;
              if(convertView == null){
                      i = new ImageView(mContext);
                   i.setImageBitmap((Bitmap)getItem(position));
                   i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                   // Fixed 110 by 60 pixel cells, with the image fitted inside.
                   i.setLayoutParams(new Gallery.LayoutParams(110,60));
              }
              else{
            	  i = (ImageView) convertView;
              }
   
              
              return i;
      }
    }
  
  protected enum DISPLAYMODE{ABSOLUTE, RELATIVE;}
  
  protected File currentDirectory = new File("/");
  protected FileItemAdapter fileAdapter_;
  protected TextView friendListTitleTV_;
  protected android.widget.ListView fileListView_;
  protected Dialog gameResultDialog_;
  public class GameRestartTask extends TimerTask {
		
		public void run() {
			// The dialog is dismissed before the room is left.
			gameResultDialog_.dismiss();
			leaveGameRoomConfirmed();
		}
	}
  
	private Html.ImageGetter emoChatImageGetter_, emoEditImageGetter_; 

	private Spanned htmlChatEmo(String s) { return Html.fromHtml(s,emoChatImageGetter_, null); }
	private Spanned htmlEditEmo(String s) { return Html.fromHtml(s,emoEditImageGetter_, null); }
	
	private void initializeImageGetter() {

		emoChatImageGetter_ = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable d;
				Resources r = BaseApp.this.getResources();
				int id;
				try {
					// The source name from the HTML is looked up as a field of R.drawable; an
					// unknown name throws and the getter returns null.
					id = R.drawable.class.getField(source).getInt(null);
					d = r.getDrawable(id);
					// Chat emoticons are 60 px square on the 800 and 854 layouts and 40 px
					// otherwise.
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
					// Emoticons in the edit box are drawn smaller: 45 or 30 px.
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
		
		// Assigned here together with the two emoticon getters, so htmlImgSys should only be used
		// after initializeImageGetter has run.
		sysImageGetter_ = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable d;
				Resources r = BaseApp.this.getResources();
				int id;
				try {
					id = R.drawable.class.getField(source).getInt(null);
					d = r.getDrawable(id);
					// System icons are 30 or 20 px.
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
	
	private Html.ImageGetter sysImageGetter_;
	private Spanned htmlImgSys(String s){
		return Html.fromHtml(s,sysImageGetter_,null);		
	}	
	
}
