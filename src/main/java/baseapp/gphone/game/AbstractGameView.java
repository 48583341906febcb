package baseapp.gphone.game;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import baseapp.gphone.manager.Manager;

/**
 * Base of a game's board view. BaseApp finds it in the layout (R.id.gameview), gives it the
 * Manager and the handler, and drives a match through these calls.
 */
public abstract class AbstractGameView extends View {

	public AbstractGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setManager(Manager manager);

	public abstract void setHandler(Handler handler);

	/** Lays out a new board, ready for start(). */
	public abstract void resetGame();

	public abstract void setSide(int side);

	/** Starts the match on the board laid out by resetGame(). */
	public abstract void start();

	public abstract void setIsGameOver(boolean b);

	public abstract void win();

	public abstract void lose();

	/** Releases what the view holds; BaseApp calls it when the activity is destroyed. */
	public abstract void onDestroy();
}
