package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import baseapp.gphone.manager.ChatDataToClient;
import baseapp.gphone.manager.ChatList;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.FriendData;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TimerTask;

import lorriRa.gphone.main.R;

public class BaseApp extends Activity implements MobclixAdViewListener
{
    protected Manager        manager_;
    protected int            stage_;
    protected Dialog         changeNameDialog_, changeAvaDialog_, changeEmailDialog_, changePWDialog_, pokeDialog_, changeReferrerDialog_;
    protected TextView       changeEmailOldTV_;
    protected Button         barChatBtn_;
    protected String         privateChatWithUid_ = null;

    /**
     * This runs on the Timer thread. It posts the console line through notifyHandler before
     * dismissing the dialog and leaving the room.
     */
    public class PokeQuitTask extends TimerTask {
        public void run() {
            notifyHandler(4416, new String[] {"console", "You have failed a Poke test. You lose the game now."});
            pokeDialog_.dismiss();
            leaveGameRoomConfirmed();
        }
    }

    /**
     * Each run posts n and then decrements it, so the values are 20 down to 1. After that the task
     * stays scheduled but posts nothing.
     */
    public class PokeTimerUpdateTask extends TimerTask {
        private int n = 20;

        public void run() {
            if (n > 0) {
                // The post-decrement sends the old value, so the first run posts "20" and leaves n
                // at 19.
                notifyHandler(39232, new String[] {n-- +""});
            }
        }
    }

    /**
     * Position ties the rows together. menuNames_, menuDescriptions_ and the switch cases must
     * keep the same order, so a new entry needs all three.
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
            // convertView is never reused, so every call inflates a new row and makes a new
            // listener.
            View target = inflater_.inflate(R.layout.single_function, null);
            target.findViewById(R.id.function_bg).setBackgroundResource(R.drawable.dialog_bar_blue);

            TextView name = (TextView)target.findViewById(R.id.function_name);
            TextView desc = (TextView)target.findViewById(R.id.function_desc);

            name.setText(menuNames_.get(position));
            desc.setText(menuDescriptions_.get(position));

            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the row is built, and each case number is an index
                    // into menuNames_.
                    switch (position) {
                    case 0:
                        changeNameDialog_.show();
                        break;
                    case 1:
                        changeAvaDialog_.show();
                        break;
                    case 2:
                        changePWDialog_.show();
                        break;
                    case 3:
                        // The email is read at click time, so the dialog shows the current profile
                        // value.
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
                        // The user's own UID is put in the body so the recipient can enter it as a
                        // referrer Id at sign-up.
                        i.putExtra(android.content.Intent.EXTRA_TEXT, "I just found this amazing Android Online Game Community. They have lots of FREE games such like Chess Online, Jewels Online and more. I play online games with other players on the phone. It's so much fun. You should join us!\n\nCheck it out: Go to Android Market and search for 'orbitplay'. You can play all Orbitplay games for free! I think you'll like it!\n\nImportant: you can use my User Id: '" + manager_.getMyProfile().getField(MyProfileData.UID) + "' as your Referrer Id when you sign-up, we will both get free rewards!\n\nYou can also check their blog: www.orbitplay.example\n\nSee ya in game soon!");
                        startActivity(Intent.createChooser(i, "email"));
                        break;
                    case 6:
                        Dialog dlg = StyledAlertDialog.create("How it works?", Html.fromHtml("Go to Market and post a comment <b>with your user Id in it</b> to recommend people join us. Our Comment Reviewer will send you the free rewards and you will receive a confirmation mail in-game. Different game counts as separate rewards."), BaseApp.this);
                        // The listener captures dlg, so the same dialog is closed after the search
                        // page opens.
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
                        // The progress dialog is left open here, and this branch does not wait for
                        // the count.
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
     * ids_ holds the conversation order, earliest first. Every uid in ids_ must have an entry in
     * users_, lastChats_ and unreadCounter_, because getView reads all three without null checks.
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
            // Each method locks the adapter itself, so ids_ and the three tables change together.
            synchronized (this) {
                if (data.getField(0).equals(manager_.getMyProfile().getField(MyProfileData.UID))) {
                    // own message: the conversation is keyed by the recipient
                    if (!data.getField(2).equals("!console")) {
                        // The regex drops everything from '<' to the next '>', so "<b>hi</b>"
                        // becomes "hi". Messages whose field 2 is "!console" leave the preview
                        // unchanged.
                        lastChats_.put(data.getField(8), data.getField(1).replaceAll("\\<[^>]*>", ""));
                    }
                    // While stage_ is 17 and this conversation is the one open, the count is reset
                    // to 0 instead of incremented, and the chat button keeps its background.
                    if (stage_ == 17 && privateChatWithUid_.equals(data.getField(8))) {
                        unreadCounter_.put(data.getField(8), 0);
                    } else {
                        // This increment unboxes the stored count, so the uid must already have an
                        // entry in unreadCounter_. Only addConversationTo and the new-sender
                        // branch below create that entry.
                        unreadCounter_.put(data.getField(8), unreadCounter_.get(data.getField(8)) + 1);
                        barChatBtn_.setBackgroundResource(R.drawable.bar_chat_unread_btn);
                    }
                } else {
                    // The first message from an unknown sender creates the conversation. Display
                    // name and avatar come from fields 2 and 3, the preview starts empty and the
                    // count at 0, and the uid goes to the end of ids_.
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
                    if (stage_ == 17 && privateChatWithUid_.equals(data.getField(0))) {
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

        /**
         * A new row is added only for an unseen uid. An existing entry keeps its user data,
         * preview and count, but the list is still refreshed.
         */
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

        /**
         * An out-of-range index is caught and yields null instead of throwing. getUserInfo and
         * getSelectedUserId behave the same way.
         */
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

        /**
         * This always returns null. Callers use getUserInfo or getSelectedUserId instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent)  {
            synchronized (this) {
                // These helpers lock the same adapter again. Java monitors are reentrant, so the
                // nested synchronized blocks do not deadlock.
                String chat = getLastChatData(position);
                OnlineUserData info = getUserInfo(position);

                View target = null;
                // A null user makes this return null, with no row view.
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
                        // The preview is cut to 12 characters plus "...". For example, "see you at
                        // the table" shows as "see you at t...".
                        if (chat.length() > 12) {
                            chat = chat.substring(0, 12) + "...";
                        }
                        content.setText("- " + chat);
                        // The time shown is when the row is drawn, not when the message arrived.
                        updateTime.setText(now("HH:mm:ss"));
                    } else {
                        content.setText("- No Chat History.");
                        updateTime.setText("");
                    }
                    // A zero count is shown plain and any other count in bold.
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
     * Messages are grouped by the other party's uid. Only the conversation for privateChatWithUid_
     * is listed.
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
                    // A uid with no ChatList makes getSize throw. The catch below turns that into
                    // 0 rows.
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
                    // Position 0 maps to the last index. With 5 chats, position 0 is index 4 and
                    // position 4 is index 0. Console and system senders give a null item.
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
                    // This uses the same reversed mapping as getItem, so both must stay in step.
                    // Rows are split here by field 2, while getItem tests field 0.
                    int index = list.getSize() - position - 1;
                    if (list.get(index).getField(2).equals("!console")) {
                        target = inflater_.inflate(R.layout.singleconsolechat, null);
                        target.findViewById(R.id.console_bg).setBackgroundResource(R.drawable.console_bar_blue);
                        TextView cons = (TextView)target.findViewById(R.id.console_text);
                        // Console text is rendered as HTML here, unlike the tag-stripped preview
                        // in the conversation list.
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
     * ids_ and updatedFlags_ are parallel lists, so the same index means the same user. Every add
     * and remove must touch both at the same position. users_ is keyed by uid.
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
         * A new uid is appended with flag false. A known uid gets its data replaced and its flag
         * set to true. The key is read with FriendData.UID from an OnlineUserData.
         */
        public void update(String[] s) {
            synchronized (this) {
                OnlineUserData user = new OnlineUserData(s);
                String id = user.getField(FriendData.UID);
                users_.put(id, user);
    
                if (!ids_.contains(id)) {
                    ids_.add(id);
                    updatedFlags_.add(false);
                } else {
                    int pos = ids_.indexOf(id);
                    updatedFlags_.set(pos, true);
                }
            }
            // Listeners are notified after the lock is released.
            notifyDataSetChanged();
        }

        public void remove(String uid) {
            synchronized (this) {
                int pos = ids_.indexOf(uid);
                // The uid must be in the list. indexOf gives -1 otherwise, and remove(int) throws.
                // The flag and the uid are removed at the same index to keep the two lists
                // aligned.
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
                // Flags work as a sweep between calls. A user updated since the last clean has
                // flag true, which is reset to false here. A user whose flag is still false gets
                // an empty GID and "Offline". So a user has to be updated between two clean calls
                // to stay shown as online.
                int size = ids_.size();
                for (int i = 0; i < size; i++) {
                    Boolean currFlag = updatedFlags_.get(i);
                    // A null flag ends the sweep at once, so later users keep their state and
                    // notifyDataSetChanged is skipped.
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
                // getItem takes the same monitor again, which reentrancy allows.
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
                    // An empty GID, which clean sets for offline users, gives the grey background.
                    // Otherwise the background follows power.
                    if (gid.equals("")) {
                        bg.setBackgroundResource(R.drawable.dialog_bar_grey);
                    } else {
                        bg.setBackgroundResource(getUserBgByPower(info.getField(OnlineUserData.POWER)));
                    }
                    return target;
                }
                // When no user is found, convertView is returned, and it may be null.
                return convertView;
            }
        }
    }
}
