/*
 * Runs the game screen on top of BaseApp by installing a message handler for game events before
 * the base setup. The handler reacts to game start, end, score changes, opponent progress and
 * power-up messages. It updates the inherited gameView_, the room state, the result dialog texts
 * and buttons, and the restart timers. updateGamePlayersView hands the players' avatars to the
 * game view when a game starts.
 */
package lorriRa.gphone.main;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.game.GameRoom;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.CustomMsgHandler;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.OnlineUserData;

import ding.commons.MsgDict;

import java.util.Timer;

import lorriRa.gphone.game.GameView;

public class MainActivity extends BaseApp {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    customizeHandler();
    super.onCreate(savedInstanceState);
    customizeUI();
  }
  
  /**
   * Empty hook run after base setup.
   */
  private void customizeUI(){
    
  }
  
  protected void customizeHandler(){
    customHandler_ = new CustomMsgHandler(){
      // Most messages carry a String[] in msg.obj. A failed cast or number parse is caught below
      // and only printed, so a bad message is dropped part-way through its case.
      public void handleMessage(Message msg) {
        try{
          switch(msg.what){
          // Resets the view and sets the side from the first field before marking the room
          // STARTED. It then redraws, switches to the game stage and starts play, and vibrates 50
          // ms last.
          case MsgDict.S_START_GAME:
            gameView_.resetGame();
            gameView_.setSide(Integer.parseInt(((String[])msg.obj)[0]));
            manager_.getRoom().setState(GameRoom.STARTED);
            toastS("{info}Game Starting!");
            gameView_.invalidate();
            updateGamePlayersView();
            showView(BaseConfig.STAGE_GAME);
            gameView_.start();
            vibrateFor(50L);
            break;
          // Only shows a notice: "over" or "quit" in the first field, and any other value shows
          // nothing.
          case MsgDict.C_END_MATCH:
            String[] surrenderResult = (String[])msg.obj;
            
            if (surrenderResult[0].equals("over")){
              toastS("{info}Game Ends.");
            }else if (surrenderResult[0].equals("quit")){
              toastS("{close}You left game before it is finished.");
            }
            break;
          // res[1] is a result code checked against BaseConfig; a TIE sets texts but calls neither
          // win nor lose. res[0] then picks the follow-up: over, quit or surrender.
          case MsgDict.S_END_MATCH:
            gameView_.setIsGameOver(true);
            gameView_.invalidate();
            gameResultNewGameBtn_.setVisibility(View.VISIBLE);
            String[] res = (String[])msg.obj;
            String info = res[0];
            int change = Integer.parseInt(res[1]);
            if (change == BaseConfig.WIN){
              gameView_.win();
              gameResultTitleTV_.setText("Victory!");
              gameResultDescTV_.setText("You won the game.");
            }else if (change == BaseConfig.QUICK_WIN){
              gameView_.win();
              gameResultTitleTV_.setText("Victory!");
              gameResultDescTV_.setText("You won within 15 turns (less rewards).");
            }else if (change == BaseConfig.LOSE){
              gameView_.lose();
              gameResultTitleTV_.setText("Defeated!");
              gameResultDescTV_.setText("You lost the game.");
            }else if (change == BaseConfig.TIE){
              gameResultTitleTV_.setText("Draw");
              gameResultDescTV_.setText("You drew with your opponent.");
            }else if (change == BaseConfig.QUIT){
              gameView_.lose();
              gameResultTitleTV_.setText("Defeated!");
              gameResultDescTV_.setText("You quitted game before it is finished.");
            }
            // For a normal end the countdown starts: UpdateRestartTimerTask runs every 1000 ms
            // from 500 ms, and GameRestartTask fires once after 15000 ms.
            if (info.equals("over")){
              toastS("{info}Game Over.");
              gameResultRestartUpdateTimer_ = new Timer();
              gameResultRestartUpdateTimer_.schedule(new UpdateRestartTimerTask(), 500, 1000);
              gameResultRestartTimer_ = new Timer();
              gameResultRestartTimer_.schedule(new GameRestartTask(), CustomConfig.RESTART_TIME_OUT * 1000);
              notifyHandler(MsgDict.S_CONSOLE_INFO, new String[]{"console", "Game Over"});
            }else if (info.equals("quit")){
              showView(BaseConfig.STAGE_GAME_LOBBY);
              if (change == BaseConfig.QUIT){
                notifyHandler(MsgDict.S_CONSOLE_INFO, new String[]{"console", "You have quitted. Game Over"});
                gameResultNewGameBtn_.setVisibility(View.GONE);
                gameResultLeaveBtn_.setText("Leave Room");
              }else if (change == BaseConfig.WIN || change == BaseConfig.QUICK_WIN){
                gameResultRestartUpdateTimer_ = new Timer();
                gameResultRestartUpdateTimer_.schedule(new UpdateRestartTimerTask(), 500, 1000);
                gameResultRestartTimer_ = new Timer();
                gameResultRestartTimer_.schedule(new GameRestartTask(), CustomConfig.RESTART_TIME_OUT * 1000);
                toastS("{close}Your opponent quitted the game before it was finished.");
                notifyHandler(MsgDict.S_CONSOLE_INFO, new String[]{"console",
                    manager_.getOpponentProfile().getField(OnlineUserData.DISPLAY) + " has quitted. Game Over"});
                gameResultDescTV_.append(" Your opponent quitted game before it was finished.");
              }
            }else if (res[0].equals("surrender")){
              toastS("{info}Game Ended.");
              gameResultRestartUpdateTimer_ = new Timer();
              gameResultRestartUpdateTimer_.schedule(new UpdateRestartTimerTask(), 500, 1000);
              gameResultRestartTimer_ = new Timer();
              gameResultRestartTimer_.schedule(new GameRestartTask(), CustomConfig.RESTART_TIME_OUT * 1000);
              if (change == BaseConfig.LOSE){
                notifyHandler(MsgDict.S_CONSOLE_INFO, new String[]{"console", "You have surrendered. Game Over"});
                gameResultDescTV_.append(" You surrendered.");
              }else if (change == BaseConfig.WIN || change == BaseConfig.QUICK_WIN){
                notifyHandler(MsgDict.S_CONSOLE_INFO, new String[]{"console",
                    manager_.getOpponentProfile().getField(OnlineUserData.DISPLAY) + " has surrendered. Game Over"});
                gameResultDescTV_.append(" Your opponent surrendered.");
              }
            }
            // Both opponents are now available for new game.
            manager_.getRoom().setState(GameRoom.WAITING);
            // Shown only after every text and button above has been set.
            gameResultDialog_.show();
            break;
          // Non-negative deltas get a "+" prefix, written back into the message array: "5" becomes
          // "(+5)" and "-3" stays "(-3)".
          case MsgDict.S_DATA_CHANGE_ON_END_MATCH:
            String[] details = (String[])msg.obj;
            if (!details[0].startsWith("-"))
              details[0] = "+" + details[0];
            String scoreStr = "(" + details[0] + ")";
            if (!details[1].startsWith("-"))
              details[1] = "+" + details[1];
            String cashStr = "(" + details[1] + ")";
            
            gameResultScoreTV_.setText(getSysImageString("{score}Score:" + scoreStr));
            gameResultCashTV_.setText(getSysImageString("{coin}Coins:" + cashStr));
            gameResultItemTV_.setText("");
            break;
          // The first field is the opponent's progress as an integer.
          case MsgDict.S_MOVE:
            ((GameView)gameView_).updateOppoProgress(Integer.parseInt(((String[])msg.obj)[0]));
            break;
          // The item value comes from the second field, not the first.
          case MsgDict.S_USE_ITEM:
            ((GameView)gameView_).onReceivePowerUp(Integer.parseInt(((String[])msg.obj)[1]));
            break;
          case MsgDict.S_USE_ITEM_CONFIRM:
            ((GameView)gameView_).onReceivePowerUpConfirmed(Integer.parseInt(((String[])msg.obj)[1]));
            break;
          }
        }catch (Exception e){
          e.printStackTrace();
        }
      }
    };
  }
  
  protected void updateGamePlayersView(){
    // Without an opponent profile the opponent avatar is passed as null.
    if (manager_.getOpponentProfile() != null){
      ((GameView)gameView_).setAvatarBmps(getAvatarImageAsync(manager_.getMyProfile().getField(MyProfileData.AVATAR)),
          getAvatarImageAsync(manager_.getOpponentProfile().getField(OnlineUserData.AVATAR)));
    }else{
      ((GameView)gameView_).setAvatarBmps(getAvatarImageAsync(manager_.getMyProfile().getField(MyProfileData.AVATAR)), null);
    }
  }
}
