/*
 * Runs a two-player match-three board view: touches become click messages handled on a
 * GameEventHandler thread, which swaps adjacent pieces, clears runs of three or more, drops and
 * refills columns, and awards score and power-ups. Every visual effect is an Animation thread kept
 * in a shared list guarded by a read/write lock; onDraw reads that list while AnimationRefresher
 * posts a redraw every 20 ms. AnimationLock groups animations so the board logic can wait for one
 * step's visuals before changing the board again. Progress and power-ups are exchanged with the
 * opponent through the Manager, and power-ups received from the opponent are queued on a
 * PowerUpExecutor thread. Expected call order: onSizeChanged sizes the bitmaps, resetGame builds
 * the managers and a playable board, then start launches the threads.
 */
package lorriRa.gphone.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.game.AbstractGameView;
import baseapp.gphone.manager.Manager;

import ding.commons.MsgDict;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import lorriRa.gphone.main.R;

public class GameView extends AbstractGameView {

	/**
	 * Reference width the art is laid out for; scale_ is the real width divided by it, and 8 cells
	 * of 45 reference pixels fill it exactly.
	 */
	private static final int BOARD_WIDTH = 360;
	private static final int BOARD_ROW = 8;
	private static final int BOARD_COL = 8;
	/**
	 * Points for a run of three; runs of four, and of five or more, earn two and three times this,
	 * multiplied by the run's position in the move plus one.
	 */
	private static final int BASE_SCORE = 10;
	private static final int POWERUP_ADD_SCORE = 100;
	private static final int POWERUP_MINUS_SCORE = 100;

	/**
	 * Milliseconds between redraw requests from AnimationRefresher, about 50 per second.
	 */
	private static final int ANIMATION_REFRESH_RATE = 20;
	private static final int ANIMATION_FINISH_DELAY = 30;
	/**
	 * Per-frame sleeps in milliseconds; duration is frames times interval, e.g. a two-row drop of
	 * 7 frames at 40 ms takes about 280 ms.
	 */
	private static final int PIECE_MOVE_ANIMATION_INTERVAL = 40;
	private static final int PIECE_EXCHANGE_ANIMATION_INTERVAL = 40;
	private static final int PIECE_DISAPPEAR_ANIMATION_INTERVAL = 60;
	private static final int HALO_ANIMATION_INTERVAL = 60;
	private static final int SCORE_ANIMATION_INTERVAL = 100;
	private static final int TEXT_ANIMATION_INTERVAL = 60;
	
	/**
	 * Taps left to clear an incoming cloud; counts down from PowerUpExecutor.MAX_CLOUD_CLICKS and
	 * also sets the cloud's alpha in onDraw.
	 */
	private int cloudClicks_;
	private boolean isOnCloudPowerUp_;
	/**
	 * Cleared while doClickSquare handles a swap, so further clicks and the hint power-up are
	 * refused until the board settles.
	 */
	private boolean isPieceClickable_;

	/**
	 * Draw order of animations in onDraw: piece layer first and only while unlocked, then text,
	 * then top.
	 */
	private static final int PIECE_LAYER = 1;
	private static final int TEXT_LAYER = 2;
	private static final int TOP_LAYER = 3;
	
	private int screenWidth_;
	private int screenHeight_;
	/**
	 * 45 reference pixels times scale_, e.g. 90 on a 720-pixel-wide view.
	 */
	private int cellWidth_; // in pixel
	private Bitmap[] pieceBmps_;
	private Bitmap[] powerupPieceBmps_;
	private Bitmap[] powerupOnButtonBmps_;
	private Bitmap[] powerupOffButtonBmps_;
	private Bitmap boardBmp_;
	private Bitmap spliterBmp_;
	private Bitmap focusBmp_;
	private Bitmap haloBmp_;
	private Bitmap coverBmp_;
	private Paint textPaint_;
	private Paint topTextPaint_;
	private Paint scoreUpPaint_;

	private Matrix matrix;
	private Random rand_ = new Random();

	private Board board_;
	private PowerUpExecutor powerUpExecutor_;
	private LinkedList<DataPiece> possibleMoves_;
	private GameEventHandler gameEventHandler_;

	private UserProgressManager userProgressManager_;
	private PowerUpManager powerUpManager_;

	private Manager manager_;
	private Handler handler_;

	/**
	 * Screen width over BOARD_WIDTH; set in fillBitmaps and used for text sizes and bar heights.
	 */
	private float scale_;
	/**
	 * Own and current side are zero-based indexes, the raw side minus MsgDict.S_A; the different
	 * start values -50 and -100 keep getIsMyTurn false until both are set.
	 */
	private int side_;
	private int currentSide_;
	/**
	 * While true the board pieces and piece-layer animations are hidden and touches are ignored;
	 * it starts true and is cleared by the lastWork of the start text animation.
	 */
	private boolean isLocked_;
	private boolean isGameOver_;
	/**
	 * Power-up the opponent confirmed against us through onReceivePowerUpConfirmed; 2 shows the
	 * frozen icon in the progress bar and -1 means none.
	 */
	private int confirmedPowerup_;
	/**
	 * Runs cleared so far in the current move, cascades included; reset by clearAndRefill and
	 * raised once per scoring run in addScoreUpAnimation.
	 */
	private int combo_;

	/**
	 * Selected cells, -1 when unset; the second cell is set only while a swap animates, and onDraw
	 * then skips both cells.
	 */
	private int firstClickCol_;
	private int firstClickRow_;
	private int secondClickCol_;
	private int secondClickRow_;

	private MediaPlayer disappearSound_;
	private MediaPlayer clickSound_;
	private MediaPlayer dropSound_;

	private AnimationRefresher animationRefresher_;
	/**
	 * The write lock guards every add and remove on animations; onDraw holds the read lock while
	 * iterating, so the list cannot change under it.
	 */
	private final ReentrantReadWriteLock animationRWL_;
	private final Lock animationReadLock_;
	private final Lock animationWriteLock_;
	private ArrayList<Animation> animations;
	/**
	 * Per-column drop lists rebuilt on each clearAndRefill pass: the first element is the lowest
	 * empty cell, then each non-empty piece above it from bottom to top.
	 */
	private ArrayList<LinkedList<GraphicPiece>> fallingPieces_;

	/**
	 * Only values that don't depend on the view size are set here; bitmaps, paints and the two
	 * managers wait for onSizeChanged and resetGame because they need screenWidth_ and scale_.
	 */
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		requestFocus();
		setClickable(true);

		disappearSound_ = MediaPlayer.create(context, R.raw.disappear);
		clickSound_ = MediaPlayer.create(context, R.raw.click);
		dropSound_ = MediaPlayer.create(context, R.raw.drop);

		matrix = new Matrix();
		isLocked_ = true;
		isGameOver_ = true;
		firstClickCol_ = -1;
		firstClickRow_ = -1;

		animationRWL_ = new ReentrantReadWriteLock();
		animationReadLock_ = animationRWL_.readLock();
		animationWriteLock_ = animationRWL_.writeLock();
		animations = new ArrayList<Animation>();
		fallingPieces_ = new ArrayList<LinkedList<GraphicPiece>>();

		pieceBmps_ = new Bitmap[DataPiece.TOTAL_PIECE];
		powerupPieceBmps_ = new Bitmap[DataPiece.TOTAL_POWERUP];
		powerupOnButtonBmps_ = new Bitmap[DataPiece.TOTAL_POWERUP];
		powerupOffButtonBmps_ = new Bitmap[DataPiece.TOTAL_POWERUP];
		possibleMoves_ = new LinkedList<DataPiece>();
		currentSide_ = -100;
		side_ = -50;
		board_ = new Board(BOARD_ROW, BOARD_COL);
	}
	
	/**
	 * Stops the redraw thread and releases the three sound players, which cannot be started after
	 * this.
	 */
	public void onDestroy()
	{
		terminateAnimationRefresher();
		disappearSound_.release();
		clickSound_.release();
		dropSound_.release();
	}
	

	/**
	 * Builds a playable board: setUpGame plus a non-animated clearAndRefill repeats until
	 * getPossibleMove finds a move, leaving possibleMoves_ non-null. The managers are created on
	 * the first call and must come after onSizeChanged, since their constructors size bitmaps from
	 * screenWidth_ and scale_; UserProgressManager is built first because PowerUpManager reads its
	 * height.
	 */
	public void resetGame() {
		isGameOver_ = true;
		firstClickCol_ = -1;
		firstClickRow_ = -1;
		secondClickCol_ = -1;
		secondClickRow_ = -1;
		confirmedPowerup_ = -1;
		possibleMoves_ = new LinkedList<DataPiece>();

		if (userProgressManager_ == null)
			userProgressManager_ = new UserProgressManager();
		userProgressManager_.reset();
		
		if (powerUpManager_ == null)
			powerUpManager_ = new PowerUpManager();
		powerUpManager_.reset();

		do {
			board_.setUpGame();
			clearAndRefill(false);
		} while (possibleMoves_ == null);
		// The board stays hidden and untouchable until the opening text queued in start finishes.
		isLocked_ = true;
		isPieceClickable_ = true;
	}

	/**
	 * isGameOver_ must be false before the new GameEventHandler starts, because its run loop exits
	 * as soon as it sees the game over. Each worker thread from an earlier round is stopped before
	 * a new one replaces it.
	 */
	public void start() {
		isGameOver_ = false;
		
		if (powerUpExecutor_ != null)
			powerUpExecutor_.lastWork();
		powerUpExecutor_ = new PowerUpExecutor();
		powerUpExecutor_.start();
		
		if (animationRefresher_ != null)
			animationRefresher_.terminate();
		animationRefresher_ = new AnimationRefresher();
		animationRefresher_.start();
		
		if (gameEventHandler_ != null)
			gameEventHandler_.terminate();
		
		gameEventHandler_ = new GameEventHandler();
		gameEventHandler_.start();
		
		// Its lastWork clears isLocked_, so the board appears and accepts touches only after 40
		// frames of 60 ms, about 2.4 seconds.
		addZoomInOutTextAnimation("Game Starting!",
				30, 0xFFFFEE33, 0.4f);
	}

	/**
	 * Only freezes the board; addToMyProgress shows the You Win! text itself when the local score
	 * passes the limit.
	 */
	public void win() {
		isGameOver_ = true;
		isLocked_ = true;
	}

	public void lose() {
		isGameOver_ = true;
		isLocked_ = true;

		addFloatingUpTextAnimation("You Lose!");
	}

	/**
	 * Runs on the GameEventHandler thread, so its blocking waits on animation locks stall only
	 * that thread. The first click selects, clicking the same cell deselects, a non-adjacent cell
	 * moves the selection, and an adjacent cell triggers a swap. The swap animates both pieces
	 * across while the board tests the exchange; if accepted, matches are cleared and refilled,
	 * otherwise a second animation moves them back.
	 */
	private void doClickSquare(int row, int col) {
		playSound(clickSound_);
		if (firstClickRow_ == -1) {
			firstClickRow_ = row;
			firstClickCol_ = col;
			postInvalidate();
		} else if ((firstClickRow_ == row) && (firstClickCol_ == col)) {
			firstClickRow_ = -1;
			firstClickCol_ = -1;
			postInvalidate();
		} else if (isPieceClickable_) {
			isPieceClickable_ = false;
			// Adjacent means one step along a row or a column; a diagonal neighbour falls to the
			// else branch and becomes the new selection.
			if ((Math.abs(row - firstClickRow_) == 1 && col == firstClickCol_)
					|| (Math.abs(col - firstClickCol_) == 1 && row == firstClickRow_)) {

				secondClickRow_ = row;
				secondClickCol_ = col;
				// prepare must come before addAnimation, so the count starts from zero and then
				// includes the new animation.
				AnimationLock exchangeAnimationLock = new AnimationLock(
						"exchangeAnimationLock");
				exchangeAnimationLock.prepare();
				final GraphicPiece firstClickPiece = new GraphicPiece(
						board_.pieceAt(firstClickRow_, firstClickCol_),
						firstClickCol_ * cellWidth_, firstClickRow_
								* cellWidth_);
				final GraphicPiece secondClickPiece = new GraphicPiece(
						board_.pieceAt(secondClickRow_, secondClickCol_),
						secondClickCol_ * cellWidth_, secondClickRow_
								* cellWidth_);

				// totalFrameByBlock(2) gives 7 frames; each frame moves the first piece dx,dy
				// towards the second and the second by the same amount back, so they cross.
				addAnimation(new Animation(totalFrameByBlock(2), 0,
						PIECE_EXCHANGE_ANIMATION_INTERVAL, null,
						exchangeAnimationLock) {
					private float dx;
					private float dy;

					// Called from the Animation constructor before this subclass's field
					// initializers run; dx and dy therefore have no initializers, which would
					// overwrite these values.
					public void initialize() {
						dx = (secondClickPiece.x() - firstClickPiece.x())
								/ totalFrames;
						dy = (secondClickPiece.y() - firstClickPiece.y())
								/ totalFrames;
					}

					public void drawSelf(Canvas canvas) {
						drawPieceAndPowerup(firstClickPiece.dataPiece(),
								firstClickPiece.x() + dx * currentFrame,
								firstClickPiece.y() + dy * currentFrame, null,
								canvas);
						drawPieceAndPowerup(secondClickPiece.dataPiece(),
								secondClickPiece.x() - dx * currentFrame,
								secondClickPiece.y() - dy * currentFrame, null,
								canvas);
					}

					public void lastWork() {
					}
				});

				// The animation runs while tryExchangePiece decides, so the swap is shown even
				// when it will be rejected.
				exchangeAnimationLock.start();
				if (board_.tryExchangePiece(firstClickRow_, firstClickCol_,
						row, col)) {
					// clearAndRefill changes the board only after the forward swap has finished
					// drawing.
					exchangeAnimationLock.waitForAll();
					secondClickRow_ = -1;
					secondClickCol_ = -1;
					firstClickRow_ = -1;
					firstClickCol_ = -1;

					postInvalidate();
					clearAndRefill(true);
				} else {
					// The back animation is registered now, but its thread waits on this lock
					// until the forward swap ends below.
					AnimationLock exchangeAnimationBackLock = new AnimationLock(
							"exchangeAnimationBackLock");
					exchangeAnimationBackLock.prepare();
					addAnimation(new Animation(totalFrameByBlock(2), 0,
							PIECE_EXCHANGE_ANIMATION_INTERVAL, null,
							exchangeAnimationBackLock) {
						private float dx;
						private float dy;

						public void initialize() {
							dx = (secondClickPiece.x() - firstClickPiece.x())
									/ totalFrames;
							dy = (secondClickPiece.y() - firstClickPiece.y())
									/ totalFrames;
						}

						// Each piece is drawn starting where the forward swap left it, so from the
						// user's view both return to their own cells.
						public void drawSelf(Canvas canvas) {
							drawPieceAndPowerup(secondClickPiece.dataPiece(),
									firstClickPiece.x() + dx * currentFrame,
									firstClickPiece.y() + dy * currentFrame,
									null, canvas);
							drawPieceAndPowerup(firstClickPiece.dataPiece(),
									secondClickPiece.x() - dx * currentFrame,
									secondClickPiece.y() - dy * currentFrame,
									null, canvas);
						}

						public void lastWork() {

						}
					});
					
					// Order matters: the forward swap must end before the back swap is released,
					// and the two cells are shown again only after the back swap ends.
					exchangeAnimationLock.waitForAll();
					exchangeAnimationBackLock.start();
					exchangeAnimationBackLock.waitForAll();
					secondClickRow_ = -1;
					secondClickCol_ = -1;

					firstClickRow_ = -1;
					firstClickCol_ = -1;
					postInvalidate();
				}
			} else {
				firstClickRow_ = row;
				firstClickCol_ = col;
				postInvalidate();
			}
			// After any attempt, a board with no possible move is reshuffled with the same loop
			// resetGame uses.
			if (possibleMoves_ == null) {
				addFloatingUpTextAnimation("No More Moves!");
				do {
					board_.setUpGame();
					clearAndRefill(false);
				} while (possibleMoves_ == null);
			}

			isPieceClickable_ = true;
		}
	}

	/**
	 * Repeats until getConjunctivePieces finds no run: each pass removes matched pieces, drops the
	 * pieces above each gap and drops fresh random pieces into rows left empty at the top. With
	 * hasAnimation each stage is drawn and waited for, and the writes for dropped and new pieces
	 * happen in the animations' lastWork. The last pass stores getPossibleMove's result in
	 * possibleMoves_, where null is treated by callers as no move left.
	 */
	private void clearAndRefill(boolean hasAnimation) {
		AnimationLock disappearAnimationLock = new AnimationLock(
				"disappearAnimationLock");
		combo_ = 0;
		boolean isAutoDrop = false;

		LinkedList<DataPiece> conjunctivePieces;
		while (true) {
			// isAutoDrop is false only on the first pass, so only runs made by the player's swap
			// create new power-ups; cascades in later passes do not.
			conjunctivePieces = getConjunctivePieces(hasAnimation, isAutoDrop);
			isAutoDrop = true;
			if (conjunctivePieces == null) {
				possibleMoves_ = board_.getPossibleMove();
				break;
			}
			if (hasAnimation) {
				// The same lock is reused on every pass; prepare resets its count before the new
				// disappear animation registers.
				disappearAnimationLock.prepare();
				// 4 frames of 60 ms; each frame insets the piece cellWidth_/20 per side and lowers
				// alpha by 20, e.g. a 90-pixel cell steps 4 pixels, so the last frame is inset 12
				// pixels at alpha 195.
				addAnimation(new Animation(totalFrameForDisappear(), 0,
						PIECE_DISAPPEAR_ANIMATION_INTERVAL,
						new Object[] { conjunctivePieces },
						disappearAnimationLock) {
					private LinkedList<DataPiece> conjunctivePieces;
					private float alphaStep;
					private int dx;
					private int dy;
					private Paint paint;

					public void drawSelf(Canvas canvas) {
						paint.setAlpha((int) (255 - currentFrame * alphaStep));
						Iterator<DataPiece> pieceIter = conjunctivePieces
								.iterator();
						while (pieceIter.hasNext()) {
							DataPiece p = pieceIter.next();
							// Pieces still holding a power-up are the ones getConjunctivePieces
							// just gave a new one; they stay on the board and are not shown
							// vanishing.
							if (p.powerUp() == -1)
								drawPieceAndPowerup(
										p,
										new Rect(
												p.col() * cellWidth_
														+ currentFrame * dx,
												p.row() * cellWidth_
														+ currentFrame * dy,
												(p.col() + 1) * cellWidth_
														- currentFrame * dx + 1,
												(p.row() + 1) * cellWidth_
														- currentFrame * dy + 1),
										paint, canvas);
						}
					}

					public void initialize() {
						conjunctivePieces = (LinkedList<DataPiece>) data[0];
						paint = new Paint();
						paint.setAlpha(255);
						dx = cellWidth_ / 20;
						dy = cellWidth_ / 20;
						alphaStep = 20f;
					}

					public void lastWork() {
					}
				});
			}
			// Matched pieces become empty except the newly powered-up ones, which keep their cell.
			Iterator<DataPiece> conP = conjunctivePieces.iterator();
			while (conP.hasNext()) {
				DataPiece p = conP.next();
				if (p.powerUp() != -1) {
					continue;
				} else {
					board_.setPieceAt(p.row(), p.col(),
							DataPiece.emptyPiece(p.row(), p.col()));
				}
			}

			if (hasAnimation) {
				// The cells are already emptied; only the animation shows the pieces shrinking,
				// and the drop stage waits until it has ended.
				disappearAnimationLock.start();
				playSound(disappearSound_);
				disappearAnimationLock.waitForAll();
			}
			fallingPieces_.clear();

			// Scanning each column bottom up, the lowest empty cell starts that column's list;
			// empty cells above it are skipped and every non-empty piece above it is appended, so
			// each column gets at most one list.
			for (int col = 0; col < BOARD_COL; col++) {
				LinkedList<GraphicPiece> fallingColPieces_ = null;
				boolean newFallingCol = true;

				for (int row = BOARD_ROW - 1; row >= 0; row--) {
					if (board_.pieceAt(row, col).pieceValue() == DataPiece.EMPTY) {
						if (newFallingCol) {
							fallingColPieces_ = new LinkedList<GraphicPiece>();

							fallingPieces_.add(fallingColPieces_);
							newFallingCol = false;
							fallingColPieces_.add(new GraphicPiece(board_
									.pieceAt(row, col), col * cellWidth_, row
									* cellWidth_));
						}
					} else if (fallingColPieces_ != null) {
						fallingColPieces_.add(new GraphicPiece(board_.pieceAt(
								row, col), col * cellWidth_, row * cellWidth_));
					}
				}
			}

			AnimationLock fallingAnimationLock = new AnimationLock(
					"fallingAnimationLock");
			// One lock covers every falling and new-piece animation of this pass.
			if (hasAnimation)
				fallingAnimationLock.prepare();
			int currentCol = -1;
			for (int i = fallingPieces_.size() - 1; i >= 0; i--) {
				LinkedList<GraphicPiece> fallingCol = fallingPieces_.get(i);
				int dropToRow;

				// A list longer than one has pieces to drop; a list of one holds only the empty
				// cell, so only its top rows are refilled.
				if (fallingCol.size() > 1) {
					Iterator<GraphicPiece> fallingIter = fallingCol.iterator();
					GraphicPiece emptyPiece = fallingIter.next();
					Bitmap colBmp = null;
					Canvas colCanvas = null;
					if (hasAnimation) {
						// All pieces above the gap are drawn once into one column bitmap so the
						// drop animates a single image; the canvas starts at the bottom slot and
						// moves up one cell per piece, matching the list's bottom-to-top order.
						colBmp = Bitmap.createBitmap(cellWidth_, cellWidth_
								* (fallingCol.size() - 1),
								Bitmap.Config.ARGB_8888);
						colCanvas = new Canvas(colBmp);
						colCanvas.translate(0, cellWidth_
								* (fallingCol.size() - 2));
					}
					int dropRowCount = -1;
					int fromX = 0;
					int fromY = 0;
					int toY = 0;
					LinkedList<DataPiece> colPieces = null;

					dropToRow = emptyPiece.dataPiece().row();
					while (fallingIter.hasNext()) {
						GraphicPiece gPiece = fallingIter.next();
						if (dropRowCount == -1) {
							// Taken from the lowest piece only, and the whole image shifts by this
							// many rows. Example: empty cell at row 5 with pieces at rows 4 and 3
							// gives dropRowCount 1, fromY three cells down and toY four.
							dropRowCount = dropToRow
									- gPiece.dataPiece().row();
							fromX = gPiece.x();
							fromY = gPiece.y() - cellWidth_
									* (fallingCol.size() - 2);
							toY = fromY + cellWidth_ * dropRowCount;
						}
						if (hasAnimation) {
							if (colPieces == null)
								colPieces = new LinkedList<DataPiece>();
							colPieces.add(gPiece.dataPiece());
							drawPieceAndPowerup(gPiece.dataPiece(), 0, 0,
									null, colCanvas);
							colCanvas.translate(0, cellWidth_ * -1);
						} else {
							// Without animation each piece is written straight to its new row,
							// from the gap upwards.
							board_.setPieceAt(dropToRow,
									gPiece.dataPiece().col(),
									gPiece.dataPiece());
						}
						// After the loop dropToRow is the highest row left unfilled; rows from
						// there up to 0 get new pieces below.
						dropToRow--;
					}
					if (hasAnimation)
						addAnimation(new Animation(totalFrameByBlock(dropRowCount),
								0, PIECE_MOVE_ANIMATION_INTERVAL, new Object[] {
										colBmp, fromX, fromY, toY, colPieces },
								fallingAnimationLock) {
							private int fromX;
							private int fromY;
							private int dy;

							public void initialize() {
								fromX = (Integer) data[1];
								fromY = (Integer) data[2];
								dy = (((Integer) data[3]) - fromY)
										/ (totalFrames - 1);
							}

							public void drawSelf(Canvas canvas) {
								canvas.drawBitmap((Bitmap) data[0], fromX,
										fromY + dy * currentFrame, null);
							}

							// Writes the column from the gap upwards only once the drop is drawn,
							// then pauses ANIMATION_FINISH_DELAY; this runs before the lock's
							// unregister, so waitForAll returns only after the board holds the
							// pieces.
							public void lastWork() {
								LinkedList<DataPiece> colPieces = (LinkedList<DataPiece>) data[4];
								int row = emptyPiece.dataPiece().row();
								while (colPieces.size() > 0) {
									DataPiece p = colPieces.poll();
									board_.setPieceAt(
											row,
											emptyPiece.dataPiece().col(),
											p);
									row--;
								}

								postInvalidate();
								playSound(dropSound_);
								try {
									Thread.sleep(ANIMATION_FINISH_DELAY);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						});
				} else {
					dropToRow = fallingCol.getFirst().dataPiece().row();
				}

				// New piece animation after the falling piece...
				int delay = SCORE_ANIMATION_INTERVAL;
				// Each column yields at most one list, so this test holds for every list.
				int newCurrentCol = fallingCol.getFirst().dataPiece().col();
				if (currentCol != newCurrentCol) {
					currentCol = newCurrentCol;
					// r is the start row above the board for each new piece: row dropToRow starts
					// at -1, the next one up at -2, so every new piece in a column falls the same
					// dropToRow - r rows. Example: two empty top rows give pieces for rows 1 and 0
					// starting at -1 and -2, each 7 frames.
					int r = -1;
					while (dropToRow >= 0) {
						if (hasAnimation) {
							// Each new piece starts 100 ms after the previous one, the first after
							// 200 ms.
							delay += SCORE_ANIMATION_INTERVAL;
							addAnimation(new Animation(totalFrameByBlock(dropToRow - r),
									delay, PIECE_MOVE_ANIMATION_INTERVAL,
									new Object[] { r, dropToRow, currentCol },
									fallingAnimationLock) {
								private int fromRow;
								private int toRow;
								private int col;
								private DataPiece dPiece;
								// This initializer runs after initialize(), which the Animation
								// constructor calls, so fromRow and toRow already hold their
								// values; the fields it reads must not get initializers.
								private float dy = (toRow - fromRow)
										* cellWidth_ / (totalFrames - 1);

								public void drawSelf(Canvas canvas) {
									drawPieceAndPowerup(dPiece, col
											* cellWidth_, fromRow * cellWidth_
											+ dy * currentFrame, null, canvas);
								}

								public void initialize() {
									fromRow = (Integer) data[0];
									toRow = (Integer) data[1];
									col = (Integer) data[2];
									// The random piece is chosen when the animation is built and
									// written to the board only in lastWork.
									dPiece = DataPiece.randomPiece(toRow, col);
								}

								public void lastWork() {
									board_.setPieceAt(toRow, col, dPiece);
									postInvalidate();
									// Only the lowest new piece in a column plays the drop sound.
									if (fromRow == -1)
										playSound(dropSound_);
									try {
										Thread.sleep(ANIMATION_FINISH_DELAY);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							});
						} else {
							board_.setPieceAt(dropToRow, currentCol,
									DataPiece.randomPiece(dropToRow,
											currentCol));
						}
						dropToRow--;
						r--;
					}
				}
			}
			// Runs before fallingAnimationLock.start: cells from each column's gap up to row 0 are
			// set to empty pieces while the images fall, and the animations' lastWork then writes
			// the final pieces. Running this after start could erase pieces those lastWork calls
			// had already written.
			for (int i = fallingPieces_.size() - 1; i >= 0; i--) {
				LinkedList<GraphicPiece> fallingCol = fallingPieces_.get(i);
				if (fallingCol.size() > 1) {
					Iterator<GraphicPiece> fallingIter = fallingCol.iterator();
					GraphicPiece emptyPiece = fallingIter.next();
					for (int row = emptyPiece.dataPiece().row(); row >= 0; row--) {
						board_.setPieceAt(row, emptyPiece.dataPiece().col(),
								DataPiece.emptyPiece(row,
										emptyPiece.dataPiece().col()));

					}
				}

			}

			// Cascades are searched only after every dropped and new piece is on the board.
			if (hasAnimation) {
				fallingAnimationLock.start();
				fallingAnimationLock.waitForAll();
			}
		}
	}

	/**
	 * Scans each row left to right and each column top down with two pointers: confirmedPtr marks
	 * a run's start and currentPtr moves on while the value matches. On a change or at the line's
	 * end, a run of three or more is collected. Example: A A A B gives count 3 at B, the three A
	 * cells are added, then confirmedPtr jumps to B. Returns null when no run exists; a piece
	 * where two runs cross is listed once per run.
	 */
	public LinkedList<DataPiece> getConjunctivePieces(boolean hasAnimation,
			boolean isAutoDrop) {
		LinkedList<DataPiece> conjunctivePieceBoard = null;

		// horizontal
		for (int row = 0; row < BOARD_ROW; row++) {
			DirectivePointer currentPtr = new DirectivePointer(row, 0,
					DirectivePointer.RIGHT, board_);
			DirectivePointer confirmedPtr = new DirectivePointer(row, 0,
					DirectivePointer.RIGHT, board_);
			int count = 0;
			while (true) {
				if (board_.pieceAt(currentPtr).pieceValue() == board_
						.pieceAt(confirmedPtr).pieceValue()) {
					count++;
					if (currentPtr.hasNext()) {
						currentPtr.next();
						continue;
					} else {
						// End of line: currentPtr stopped on the last cell, which belongs to the
						// run, so collection walks confirmedPtr up to and including it.
						if (count >= 3) {
							if (conjunctivePieceBoard == null)
								conjunctivePieceBoard = new LinkedList<DataPiece>();
							DirectivePointer newPowerUpPtr = null;
							// A run of four puts a new power-up on its second cell and adds one
							// random power-up to the bar; five or more put it on the third cell
							// and add two. Only the player's own animated swap does this.
							if (!isAutoDrop && hasAnimation) {
								if (count >= 5) {
									newPowerUpPtr = DirectivePointer
											.getNextNext(confirmedPtr);
									powerUpManager_.addRandomPowerUp();
									powerUpManager_.addRandomPowerUp();
								} else if (count == 4) {
									newPowerUpPtr = DirectivePointer
											.getNext(confirmedPtr);
									powerUpManager_.addRandomPowerUp();
								}
							}

							// Each matched piece hands any power-up it carried to the bar, then
							// the chosen cell gets a fresh random one.
							while (true) {
								powerUpManager_.addPowerUp(board_
										.pieceAt(confirmedPtr));
								board_.pieceAt(confirmedPtr).setPowerUp(-1);
								if (confirmedPtr.equals(newPowerUpPtr)) {
									board_.pieceAt(confirmedPtr).setPowerUp(
											DataPiece.randomPowerup());
								}
								conjunctivePieceBoard.add(board_
										.pieceAt(confirmedPtr));
								if (!confirmedPtr.hasNext())
									break;
								confirmedPtr.next();
							}

							if (hasAnimation) {
								// confirmedPtr now sits on the run's last cell, where the score
								// label appears.
								addScoreUpAnimation(confirmedPtr, count);
							}
						}
					}
					break;
				} else {

					if (count >= 3) {
						if (conjunctivePieceBoard == null)
							conjunctivePieceBoard = new LinkedList<DataPiece>();
						DirectivePointer newPowerUpPtr = null;
						if (!isAutoDrop && hasAnimation) {
							if (count >= 5) {
								newPowerUpPtr = DirectivePointer
										.getNextNext(confirmedPtr);
								powerUpManager_.addRandomPowerUp();
								powerUpManager_.addRandomPowerUp();
							} else if (count == 4) {
								newPowerUpPtr = DirectivePointer
										.getNext(confirmedPtr);
								powerUpManager_.addRandomPowerUp();
							}
						}

						// Mid-line: currentPtr is on the first differing cell, so collection stops
						// before it and the score label appears at that cell.
						while (!currentPtr.equals(confirmedPtr)) {
							powerUpManager_.addPowerUp(board_
									.pieceAt(confirmedPtr));
							board_.pieceAt(confirmedPtr).setPowerUp(-1);
							if (confirmedPtr.equals(newPowerUpPtr)) {
								board_.pieceAt(confirmedPtr).setPowerUp(
										DataPiece.randomPowerup());
							}
							conjunctivePieceBoard
									.add(board_.pieceAt(confirmedPtr));
							confirmedPtr.next();
						}

						if (hasAnimation) {
							addScoreUpAnimation(confirmedPtr, count);
						}
					}
					// The differing cell starts the next run; it is counted on the next loop,
					// where it compares equal to itself.
					count = 0;
					confirmedPtr.copyFrom(currentPtr);
				}
			}
		}

		// vertical
		for (int col = 0; col < BOARD_COL; col++) {
			DirectivePointer currentPtr = new DirectivePointer(0, col,
					DirectivePointer.DOWN, board_);
			DirectivePointer confirmedPtr = new DirectivePointer(0, col,
					DirectivePointer.DOWN, board_);
			int count = 0;
			while (true) {
				if (board_.pieceAt(currentPtr).pieceValue() == board_
						.pieceAt(confirmedPtr).pieceValue()) {
					count++;
					if (currentPtr.hasNext()) {
						currentPtr.next();
						continue;
					} else {
						if (count >= 3) {
							if (conjunctivePieceBoard == null)
								conjunctivePieceBoard = new LinkedList<DataPiece>();

							DirectivePointer newPowerUpPtr = null;
							if (!isAutoDrop && hasAnimation) {
								if (count >= 5) {
									newPowerUpPtr = DirectivePointer
											.getNextNext(confirmedPtr);
									powerUpManager_.addRandomPowerUp();
									powerUpManager_.addRandomPowerUp();
								} else if (count == 4) {
									newPowerUpPtr = DirectivePointer
											.getNext(confirmedPtr);
									powerUpManager_.addRandomPowerUp();
								}
							}

							while (true) {
								powerUpManager_.addPowerUp(board_
										.pieceAt(confirmedPtr));
								board_.pieceAt(confirmedPtr).setPowerUp(-1);
								if (confirmedPtr.equals(newPowerUpPtr)) {
									board_.pieceAt(confirmedPtr).setPowerUp(
											DataPiece.randomPowerup());
								}
								conjunctivePieceBoard.add(board_
										.pieceAt(confirmedPtr));
								if (!confirmedPtr.hasNext())
									break;
								confirmedPtr.next();
							}
							
							if (hasAnimation) {
								addScoreUpAnimation(confirmedPtr, count);
							}
						}
					}
					break;
				} else {
					if (count >= 3) {
						if (conjunctivePieceBoard == null)
							conjunctivePieceBoard = new LinkedList<DataPiece>();
						DirectivePointer newPowerUpPtr = null;
						if (!isAutoDrop && hasAnimation) {
							if (count >= 5) {
								newPowerUpPtr = DirectivePointer
										.getNextNext(confirmedPtr);
								powerUpManager_.addRandomPowerUp();
								powerUpManager_.addRandomPowerUp();
							} else if (count == 4) {
								newPowerUpPtr = DirectivePointer
										.getNext(confirmedPtr);
								powerUpManager_.addRandomPowerUp();
							}
						}

						while (!currentPtr.equals(confirmedPtr)) {
							powerUpManager_.addPowerUp(board_
									.pieceAt(confirmedPtr));
							board_.pieceAt(confirmedPtr).setPowerUp(-1);
							if (confirmedPtr.equals(newPowerUpPtr)) {
								board_.pieceAt(confirmedPtr).setPowerUp(
										DataPiece.randomPowerup());
							}
							conjunctivePieceBoard
									.add(board_.pieceAt(confirmedPtr));
							confirmedPtr.next();
						}

						if (hasAnimation) {
							addScoreUpAnimation(confirmedPtr, count);
						}
					}
					count = 0;
					confirmedPtr.copyFrom(currentPtr);
				}
			}
		}

		return conjunctivePieceBoard;
	}

	/**
	 * Queues a score label for one run and advances combo_, so the next run in the same move
	 * scores more. The label waits 100 ms, lasts 20 frames of 100 ms and adds its score to
	 * progress only in lastWork. It has no animation lock, so clearAndRefill never waits for it.
	 */
	private void addScoreUpAnimation(DirectivePointer confirmedPtr,
			final int count) {
		addAnimation(new Animation(
				totalFrameForScoreUp(),
				SCORE_ANIMATION_INTERVAL,
				SCORE_ANIMATION_INTERVAL,
				new Object[] { combo_, confirmedPtr.col() * cellWidth_,
						confirmedPtr.row() * cellWidth_, count }, null) {
			private int score;
			// Shadows the outer combo_ and holds the value captured when this run was found.
			private int combo_;
			private int alphaStep = 255 / 5;
			private int x; // set in initialize(), which runs before field initializers

			public void lastWork() {
				userProgressManager_.addToMyProgress(score);
			}

			public void drawSelf(Canvas canvas) {
				// Alpha rises 51 per frame over frames 0 to 4, holds at 255, and falls 51 per
				// frame after frame 15.
				if (currentFrame < 5)
					scoreUpPaint_.setAlpha(currentFrame * alphaStep);
				else if (currentFrame > 15) {
					scoreUpPaint_.setAlpha(255 - (currentFrame - 15)
							* alphaStep);
				} else {
					scoreUpPaint_.setAlpha(255);
				}

				scoreUpPaint_.setTextAlign(Paint.Align.CENTER);
				scoreUpPaint_.setStyle(Paint.Style.FILL);
				scoreUpPaint_.setColor(0xFF330033);
				// Drawn twice, a dark copy offset 2 pixels as a shadow and then the light text,
				// rising 2 pixels per frame.
				canvas.drawText("+" + score, x + 2, (Integer) data[2]
						- currentFrame * 2 + 2, scoreUpPaint_);

				scoreUpPaint_.setColor(0xFFFFFF66);
				canvas.drawText("+" + score, x, (Integer) data[2]
						- currentFrame * 2, scoreUpPaint_);
			}

			public void initialize() {
				layer = TEXT_LAYER;
				combo_ = (Integer) data[0];
				// The third run of a move shows GOOD! and the fifth EXCELLENT!.
				if (combo_ == 4) {
					addFloatingUpTextAnimation("EXCELLENT!");
				} else if (combo_ == 2) {
					addFloatingUpTextAnimation("GOOD!");
				}

				int count = (Integer) data[3];
				x = (Integer) data[1];

				// Example: the third run of a move with length four scores (2 + 1) * 10 * 2 = 60.
				if (count == 3) {
					score = (combo_ + 1)
							* BASE_SCORE;
				} else if (count == 4) {
					score = (combo_ + 1)
							* BASE_SCORE * 2;
				} else if (count >= 5) {
					score = (combo_ + 1)
							* BASE_SCORE * 3;
				}

				// Labels near the edges move inward: x beyond screenWidth_ - 100 shifts left 100,
				// x under 50 shifts right 50.
				if (x > screenWidth_ - 100)
					x -= 100;
				else if (x < 50)
					x += 50;
			}
		});

		combo_++;
	}

	/**
	 * Linear membership test; false for an empty array.
	 */
	private boolean in(int[] set, int value) {
		for (int i = 0; i < set.length; i++) {
			if (set[i] == value)
				return true;
		}
		return false;
	}

	/**
	 * Forwards to UserProgressManager and does nothing until resetGame has created it.
	 */
	public void setAvatarBmps(Bitmap bmp, Bitmap oBmp) {
		if (userProgressManager_ != null) {
			userProgressManager_.setAvatarBmps(bmp, oBmp);
		}
	}

	public void updateOppoProgress(int progress) {
		if (userProgressManager_ != null) {
			userProgressManager_.updateOppoProgress(progress);
		}
	}

	/**
	 * Queues an opponent's power-up for the PowerUpExecutor thread; needs start to have created
	 * the executor.
	 */
	public void onReceivePowerUp(int item) {
		powerUpExecutor_.add(item);
	}

	/**
	 * Stores the opponent's confirmation and redraws the bar, where 2 shows the frozen icon.
	 */
	public void onReceivePowerUpConfirmed(int item) {
		confirmedPowerup_ = item;
		userProgressManager_.update();
	}


	/**
	 * @return whether the power-up was used
	 */
	private boolean usePowerUp(int item) {
		// Applies a power-up the player tapped in the bar: 0 adds 100 to own progress, 3 rings the
		// first possible move, 2 and 1 go to the opponent through manager_.useItem. Only the hint
		// can be refused; it needs an idle board with a known move, and returning false keeps it
		// in the bar.
		switch (item) {
		case 0:
			addFloatingUpTextAnimation("+" + POWERUP_ADD_SCORE);
			userProgressManager_.addToMyProgress(POWERUP_ADD_SCORE);
			break;
		case 3:
			if (isPieceClickable_ && possibleMoves_ != null) {
				DataPiece piece = possibleMoves_.getFirst();
				addAnimation(new Animation(totalFrameForHalo(), 0,
						HALO_ANIMATION_INTERVAL, new Object[] { piece }, null) {
					private Paint p;
					// These initializers read data, which the Animation constructor has already
					// set.
					private int y = ((DataPiece) data[0]).row() * cellWidth_;
					private int x = ((DataPiece) data[0]).col() * cellWidth_;

					public void lastWork() {}

					public void drawSelf(Canvas canvas) {
						canvas.drawCircle(x + cellWidth_ / 2, y + cellWidth_
								/ 2, cellWidth_ / 3 * 2, p);
					}

					public void initialize() {
						p = new Paint();
						p.setColor(Color.RED);
						p.setStyle(Paint.Style.STROKE);
						p.setStrokeWidth(5);
					}
				});
			} else {
				return false;
			}
			break;
		case 2:
			addFloatingUpTextAnimation("Oppo. Frozen!");
			manager_.useItem(getOppSide(), item);
			break;
		case 1:
			addFloatingUpTextAnimation("Oppo. -" + POWERUP_MINUS_SCORE);
			manager_.useItem(getOppSide(), item);
			break;
		}
		return true;
	}
	
	/**
	 * Layout from the top: progress bar, splitter image, a 4-pixel shift, then the board square;
	 * PowerUpManager draws its bar at its own offset below. Board pieces, the selection frame and
	 * piece-layer animations are hidden while isLocked_, but text and top animations always draw.
	 */
	public void onDraw(Canvas canvas) {
		canvas.save();

		if (userProgressManager_ != null)
			userProgressManager_.drawSelf(canvas);
		if (powerUpManager_ != null)
			powerUpManager_.drawSelf(canvas);
		canvas.translate(0, userProgressManager_.height());
		canvas.drawBitmap(spliterBmp_, 0, 0, null);

		canvas.translate(0, 4);
		canvas.drawBitmap(boardBmp_, 0, 0, null);
		if (!isLocked_) {

			for (int row = 0; row < BOARD_ROW; row++) {
				for (int col = 0; col < BOARD_COL; col++) {
					if (secondClickRow_ >= 0
							&& ((row == firstClickRow_ && col == firstClickCol_) || (row == secondClickRow_ && col == secondClickCol_)))
						;// do not draw the two pieces to be exchanged
					else {
						DataPiece p = board_.pieceAt(row, col);
						if (p.pieceValue() >= 0
								&& p.pieceValue() < DataPiece.TOTAL_PIECE) {
							drawPieceAndPowerup(p, cellWidth_ * col, cellWidth_
									* row, null, canvas);
						}
					}
				}
			}

			// The focus frame marks a single selection and is hidden once a swap is under way.
			if (secondClickRow_ < 0 && firstClickRow_ >= 0) {
				canvas.drawBitmap(focusBmp_, firstClickCol_ * cellWidth_,
						firstClickRow_ * cellWidth_, null);
			}

		}
		// draw animation
		animationReadLock_.lock();
		// Three passes stack the layers regardless of list order; hasMoreFrame skips animations
		// still waiting for their lock or delay.
		int i;
		if (!isLocked_) {
			for (i = 0; i < animations.size(); i++) {
				if (animations.get(i).getLayer() == PIECE_LAYER
						&& animations.get(i).hasMoreFrame()) {
					animations.get(i).drawSelf(canvas);
				}
			}
		}
		for (i = 0; i < animations.size(); i++) {
			if (animations.get(i).getLayer() == TEXT_LAYER
					&& animations.get(i).hasMoreFrame()) {
				animations.get(i).drawSelf(canvas);
			}
		}
		for (i = 0; i < animations.size(); i++) {
			if (animations.get(i).getLayer() == TOP_LAYER
					&& animations.get(i).hasMoreFrame()) {
				animations.get(i).drawSelf(canvas);
			}
		}
		animationReadLock_.unlock();

		// The cloud is centred on the board square; its alpha goes from 240 with 30 taps left down
		// to 120 as cloudClicks_ falls.
		if (isOnCloudPowerUp_ && powerUpExecutor_ != null) {
			Bitmap cloudBmp = powerUpExecutor_.getCloudBmp();
			if (cloudBmp != null) {
				Paint paint = powerUpExecutor_.getCloudPaint();
				paint.setAlpha(cloudClicks_ * 4 + 120);
				canvas.drawBitmap(cloudBmp, (screenWidth_ - cloudBmp.getWidth()) / 2, (screenWidth_ - cloudBmp.getHeight()) / 2, 
						paint);
				textPaint_.setTextAlign(Paint.Align.CENTER);
				textPaint_.setTextSize(30 * scale_);
				textPaint_.setColor(0xFF330033);
				canvas.drawText("Tap Tap Tap!", screenWidth_ / 2 - 2, screenWidth_ / 4
						* 3 - 2, textPaint_);
				textPaint_.setColor(0xFFFFFF66);
				canvas.drawText("Tap Tap Tap!", screenWidth_ / 2 + 2, screenWidth_ / 4
						* 3 + 2, textPaint_);
			}
		}
		// The cover is centred on the board square whenever the game is over, including before
		// start.
		if (isGameOver_) {
			canvas.drawBitmap(coverBmp_, (screenWidth_ - coverBmp_.getWidth()) / 2, (screenWidth_ - coverBmp_.getHeight()) / 2, 
					null);
		}
		// A second splitter sits right under the board square.
		canvas.translate(0, screenWidth_);
		canvas.drawBitmap(spliterBmp_, 0, 0, null);
	}

	/**
	 * The three overloads draw a piece plus its power-up overlay, if any, at a point, through a
	 * matrix, or scaled into a rectangle.
	 */
	private void drawPieceAndPowerup(DataPiece piece, float x, float y,
			Paint paint, Canvas canvas) {
		canvas.drawBitmap(pieceBmps_[piece.pieceValue()], x, y, paint);
		if (piece.powerUp() != -1)
		{
			canvas.drawBitmap(powerupPieceBmps_[piece.powerUp()], x, y, paint);
		}

	}

	private void drawPieceAndPowerup(DataPiece piece, Matrix matrix,
			Paint paint, Canvas canvas) {
		canvas.drawBitmap(pieceBmps_[piece.pieceValue()], matrix, paint);
		if (piece.powerUp() != -1)
			canvas.drawBitmap(powerupPieceBmps_[piece.powerUp()], matrix, paint);
	}

	private void drawPieceAndPowerup(DataPiece piece, Rect rect, Paint paint,
			Canvas canvas) {
		canvas.drawBitmap(pieceBmps_[piece.pieceValue()], null, rect, paint);
		if (piece.powerUp() != -1)
			canvas.drawBitmap(powerupPieceBmps_[piece.powerUp()], null, rect,
					paint);
	}

	/**
	 * 30 frames of 60 ms, about 1.8 s: fades in over 10 frames, holds, fades out after frame 20,
	 * and rises 3 pixels per frame from the board's middle.
	 */
	private void addFloatingUpTextAnimation(final String text) {
		addAnimation(new Animation(30, 0,
				TEXT_ANIMATION_INTERVAL, null, null) {
			private int alphaStep = 255 / 10;

			public void lastWork() {
			}

			public void drawSelf(Canvas canvas) {
				if (currentFrame < 10)
					textPaint_.setAlpha(currentFrame * alphaStep);
				else if (currentFrame > 20) {
					textPaint_.setAlpha(255 - (currentFrame - 20) * alphaStep);
				} else {
					textPaint_.setAlpha(255);
				}

				textPaint_.setStyle(Paint.Style.FILL);
				textPaint_.setColor(0xFF330033);
				textPaint_.setTextSize(30 * scale_);
				canvas.drawText(text, screenWidth_ / 2 + 2, screenWidth_ / 2
						- currentFrame * 3 + 2, textPaint_);

				textPaint_.setColor(0xFFFFFF66);
				textPaint_.setTextSize(30 * scale_);
				canvas.drawText(text, screenWidth_ / 2, screenWidth_ / 2
						- currentFrame * 3, textPaint_);
			}

			public void initialize() {
				layer = TEXT_LAYER;
			}
		});
	}
	
	/**
	 * 40 frames: for 10 frames alpha rises 25 per frame while the size shrinks from size + 10,
	 * then it holds, and from frame 25 alpha falls 16 per frame while the size grows 4 per frame.
	 * heightPercent places the baseline as a fraction of the board height.
	 */
	private void addZoomInOutTextAnimation(final String text, final int size, final int color,
			final float heightPercent) {
		addAnimation(new Animation(40, 0,
				TEXT_ANIMATION_INTERVAL, null, null) {

			// Unlocks the board once the start text ends.
			public void lastWork() {
				isLocked_ = false;
			}

			public void drawSelf(Canvas canvas) {
				topTextPaint_.setColor(color);
				if (currentFrame < 10) {
					topTextPaint_.setAlpha(currentFrame * 25);
					topTextPaint_.setTextSize((size + 10 - currentFrame) * scale_);
				}
				else if (currentFrame < 25 && currentFrame >= 10) {
					topTextPaint_.setAlpha(255);
					topTextPaint_.setTextSize(size * scale_);
				}
				else {
					topTextPaint_.setAlpha(255 - (currentFrame - 25) * 16);
					topTextPaint_.setTextSize((size + (currentFrame - 25) * 4)* scale_);
				}

				topTextPaint_.setStyle(Paint.Style.FILL);
				canvas.drawText(text, screenWidth_ / 2, screenWidth_
						* heightPercent, topTextPaint_);
			}

			public void initialize() {
				layer = TOP_LAYER;
			}
		});
	}

	/**
	 * fillBitmaps reruns on every size change, while the managers keep the sizes they were built
	 * with.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		screenWidth_ = w;
		screenHeight_ = h;
		fillBitmaps();
	}

	/**
	 * Scales every image by screenWidth_ / 360 so the 8-cell board fills the width; e.g. a
	 * 720-pixel view gives scale_ 2 and 90-pixel cells. Must run before any drawing, since the
	 * image arrays hold nothing until then.
	 */
	private void fillBitmaps() {
		scale_ = (float) screenWidth_ / BOARD_WIDTH;
		matrix.setScale(scale_, scale_);
		cellWidth_ = (int) (45 * scale_);

		scoreUpPaint_ = new Paint();
		scoreUpPaint_.setTextAlign(Paint.Align.CENTER);
		scoreUpPaint_.setColor(0xFF330033);
		scoreUpPaint_.setTextSize(30 * scale_);
		scoreUpPaint_.setStyle(Paint.Style.FILL);
		scoreUpPaint_.setAntiAlias(true);
		scoreUpPaint_.setTypeface(Typeface.create(Typeface.DEFAULT,
				Typeface.BOLD));

		textPaint_ = new Paint();
		textPaint_.setTextAlign(Paint.Align.CENTER);
		textPaint_.setTextSize(40 * scale_);
		textPaint_.setAntiAlias(true);
		textPaint_.setColor(0xFF330033);
		textPaint_.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		
		topTextPaint_ = new Paint();
		topTextPaint_.setTextAlign(Paint.Align.CENTER);
		topTextPaint_.setAntiAlias(true);
		topTextPaint_.setTypeface(Typeface.create(Typeface.SANS_SERIF,
				Typeface.BOLD));

		// Each image is decoded at its stored size, then scaled by matrix into a new bitmap.
		for (int i = 0; i < DataPiece.TOTAL_PIECE; i++) {
			Bitmap bitmap = BitmapFactory.decodeStream(getResources()
					.openRawResource(getImageResource(i)));
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			pieceBmps_[i] = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, true);
		}
		for (int i = 0; i < DataPiece.TOTAL_POWERUP; i++) {
			Bitmap bitmap = BitmapFactory.decodeStream(getResources()
					.openRawResource(getPowerupResource(i)));
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			powerupPieceBmps_[i] = Bitmap.createBitmap(bitmap, 0, 0, width,
					height, matrix, true);

			bitmap = BitmapFactory.decodeStream(getResources()
					.openRawResource(getPowerupOnBtnResource(i)));
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			powerupOnButtonBmps_[i] = Bitmap.createBitmap(bitmap, 0, 0, width,
					height, matrix, true);

			bitmap = BitmapFactory.decodeStream(getResources()
					.openRawResource(getPowerupOffBtnResource(i)));
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			powerupOffButtonBmps_[i] = Bitmap.createBitmap(bitmap, 0, 0, width,
					height, matrix, true);
		}

		Bitmap bitmap = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.focus));
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		focusBmp_ = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);

		bitmap = BitmapFactory.decodeStream(getResources().openRawResource(
				R.drawable.halo));
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		haloBmp_ = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

		bitmap = BitmapFactory.decodeStream(getResources().openRawResource(
				R.drawable.game_board));
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		boardBmp_ = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);

		bitmap = BitmapFactory.decodeStream(getResources().openRawResource(
				R.drawable.spliter));
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		spliterBmp_ = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);

		bitmap = BitmapFactory.decodeStream(getResources().openRawResource(
				R.drawable.board_cover));
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		coverBmp_ = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * Maps piece indexes 0 to 6 to their images; any other index gives 0.
	 */
	private int getImageResource(int piece) {
		return piece == 0 ? R.drawable.d1 : piece == 1 ? R.drawable.d2
				: piece == 2 ? R.drawable.d3 : piece == 3 ? R.drawable.d4
						: piece == 4 ? R.drawable.d5 : piece == 5 ? R.drawable.d6
								: piece == 6 ? R.drawable.d7 : 0;
	}

	/**
	 * Power-up index to overlay image; the on- and off-button lookups below use the same order.
	 */
	private int getPowerupResource(int piece) {
		return piece == 0 ? R.drawable.lightning
				: piece == 1 ? R.drawable.turtle : piece == 2 ? R.drawable.cloud
						: piece == 3 ? R.drawable.hint : 0;
	}

	private int getPowerupOnBtnResource(int piece) {
		return piece == 0 ? R.drawable.lightning_on_btn
				: piece == 1 ? R.drawable.turtle_on_btn : piece == 2 ? R.drawable.cloud_on_btn
						: piece == 3 ? R.drawable.hint_on_btn : 0;
	}

	private int getPowerupOffBtnResource(int piece) {
		return piece == 0 ? R.drawable.lightning_off_btn
				: piece == 1 ? R.drawable.turtle_off_btn : piece == 2 ? R.drawable.cloud_off_btn
						: piece == 3 ? R.drawable.hint_off_btn : 0;
	}

	/**
	 * Maps the touch to a cell: x loses a 2-pixel margin, y also the progress bar and 4-pixel gap,
	 * both divided by cellWidth_. Example: with 90-pixel cells and an 80-pixel bar, a touch at
	 * (200, 300) gives column 2 and row 2.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!isLocked_) {
			float xPressed = event.getX();
			float yPressed = event.getY();
			int x = (int) ((xPressed - 2) / cellWidth_);
			int y = (int) ((yPressed - 2 - (userProgressManager_.height() + 4)) / cellWidth_);
			switch (event.getAction()) {
				// During a cloud a move counts as a tap; otherwise a move that stays on the
				// selected cell is ignored and any other move falls through and is handled like a
				// new press, so dragging onto a neighbour swaps it.
				case MotionEvent.ACTION_MOVE:
					if (isOnCloudPowerUp_) {
						cloudClicks_--;
						invalidate();
						if (cloudClicks_ <= 0) {
							cloudClicks_ = 0;
							isOnCloudPowerUp_ = false;
							powerUpExecutor_.notifyCloudOver();
						}
						break;
					} else
						if (x >= 0 && x < BOARD_COL && y >= 0 && y < BOARD_ROW
								&& (x == firstClickCol_ && y == firstClickRow_))
							break;
				case MotionEvent.ACTION_DOWN:
					if (isOnCloudPowerUp_) {
						cloudClicks_--;
						invalidate();
						if (cloudClicks_ <= 0) {
							cloudClicks_ = 0;
							isOnCloudPowerUp_ = false;
							powerUpExecutor_.notifyCloudOver();
						}
					} else if (!userProgressManager_.handleTouch((int) xPressed, (int) yPressed)
							&& !powerUpManager_.handleTouch(
									(int) xPressed, (int) yPressed)
							&& isPieceClickable_) {
						if (x >= 0 && x < BOARD_COL && y >= 0 && y < BOARD_ROW) {
							gameEventHandler_
									.addMsg(new EventMsg(EventMsg.ON_CLICK,
											new Object[] { y, x }));
						}
					}

			}
		}

		return super.onTouchEvent(event);
	}
	
	public void terminateAnimationRefresher()
	{
		if (animationRefresher_ != null)
			animationRefresher_.terminate();
	}
	
	/**
	 * Registering before starting the thread makes the lock count the animation before it can
	 * finish and unregister; the write lock keeps onDraw from seeing the list mid-change.
	 */
	private void addAnimation (Animation animation) {
		animationWriteLock_.lock();
		animations.add(animation);
		animation.register();
		animation.start();
		animationWriteLock_.unlock();
	}

	/**
	 * 3 frames per cell moved plus one, e.g. 2 cells give 7.
	 */
	private int totalFrameByBlock(int block) {
		return 3 * block + 1;
	}

	private int totalFrameForHalo() {
		return 20;
	}

	private int totalFrameForDisappear() {
		return 4;
	}

	private int totalFrameForScoreUp() {
		return 20;
	}

	private int totalFrameForText() {
		return 20;
	}

	/**
	 * Plays only when manager_ reports sound on; any exception from the player is swallowed.
	 */
	private void playSound(MediaPlayer p) {
		try {
			if (manager_.hasSound())
				p.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Each animation is a thread: it waits for its AnimationLock to open, sleeps its delay,
	 * advances currentFrame once per interval, then runs lastWork and removes itself from the
	 * list. initialize() is called from this constructor, before a subclass's own field
	 * initializers, so a field it sets must not also have an initializer.
	 */
	public abstract class Animation extends Thread {

		/**
		 * PIECE_LAYER unless initialize sets another layer.
		 */
		int layer = PIECE_LAYER;
		int totalFrames;
		int interval;
		int wait;
		Object[] data;
		int currentFrame;
		AnimationLock lock;
		boolean hasMoreFrame;
		boolean isRepeatable;

		public Animation(int totalF, int w, int i, Object[] o, AnimationLock l) {
			totalFrames = totalF;
			interval = i;
			wait = w;
			data = o;
			currentFrame = 0;
			lock = l;
			hasMoreFrame = false;
			isRepeatable = false;
			initialize();
		}
		
		public int getLayer() {
			return layer;
		}
		
		public boolean hasMoreFrame() {
			return hasMoreFrame;
		}

		public void register() {
			if (lock != null)
				lock.register();
		}

		/**
		 * hasMoreFrame turns true only after the lock and the delay, so onDraw draws nothing while
		 * the animation waits.
		 */
		public void run() {
			try {
				if (lock != null)
					lock.waitForStart();
				if (canDraw()) {
					if (wait > 0)
						sleep(wait);
					hasMoreFrame = true;
					while (true) {
						currentFrame = 0;
						while (currentFrame < totalFrames && canDraw()) {
							sleep(interval);
							currentFrame++;
						}
						// The loop ends with currentFrame at totalFrames; stepping back leaves the
						// last frame, totalFrames - 1, showing while lastWork runs.
						currentFrame--;
						if (!canDraw())
							break;
						else if (!isRepeatable)
							break;
					}
					// lastWork runs before unregister, so a waitForAll caller sees its board
					// writes done.
					lastWork();
				}
				if (lock != null) {
					lock.unregister();
				}
				animationWriteLock_.lock();
				animations.remove(this);
				animationWriteLock_.unlock();
				hasMoreFrame = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Frames stop early when this returns false; here it is always true.
		 */
		public boolean canDraw() {
			return true;
		}
		
		public void setRepeatable(boolean b) {
			isRepeatable = b;
		}

		public abstract void initialize();

		public abstract void lastWork();

		public abstract void drawSelf(Canvas canvas);
	}

	/**
	 * Keeps the view redrawing every 20 ms; terminate ends the loop after at most one more sleep,
	 * and one final redraw is posted.
	 */
	public class AnimationRefresher extends Thread {
		private boolean isRunning_;
		private int globalFrame_;
		private boolean needUpdate_;

		public AnimationRefresher() {
			isRunning_ = true;
			globalFrame_ = 0;
			needUpdate_ = true;
		}

		public void run() {
			while (isRunning_) {
				try {
					postInvalidate();
					sleep(ANIMATION_REFRESH_RATE);
				} catch (InterruptedException e) {
				}
			}
			postInvalidate();
		}

		public int globalFrame() {
			return globalFrame_;
		}
		
		public void terminate() {
			isRunning_ = false;
		}

		public void register() {
			needUpdate_ = true;
		}
	}

	/**
	 * Lets a caller release a group of animations together and wait for all of them. Order:
	 * prepare, addAnimation for each (which registers it), start, then waitForAll. prepare zeroes
	 * the count, so calling it after animations register drops them from the wait.
	 */
	public class AnimationLock {
		private int runningAnimationCount_ = 0;
		private boolean isPaused_;
		private Object startLock_;
		private Object endLock_;
		private String name_;

		AnimationLock(String name) {
			isPaused_ = true;
			startLock_ = new Object();
			endLock_ = new Object();
			name_ = name;
		}

		public void register() {
			synchronized (endLock_) {
				runningAnimationCount_++;
			}
		}

		/**
		 * Loops on isPaused_, so a wake-up before start leaves the thread waiting.
		 */
		public void waitForStart() {
			synchronized (startLock_) {
				while (isPaused_) {
					try {
						startLock_.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Wakes one waiter each time; waitForAll rechecks the count in its loop.
		 */
		public void unregister() {
			synchronized (endLock_) {
				runningAnimationCount_--;
				endLock_.notify();
			}
		}

		public void prepare() {
			synchronized (startLock_) {
				isPaused_ = true;
				runningAnimationCount_ = 0;
			}
		}

		public void start() {
			synchronized (startLock_) {
				isPaused_ = false;
				startLock_.notifyAll();
			}
		}

		public void waitForAll() {
			synchronized (endLock_) {
				while (runningAnimationCount_ > 0) {
					try {
						endLock_.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public boolean isAllFinished() {
			synchronized (endLock_) {
				if (runningAnimationCount_ > 0) {
					return false;
				} else {
					return true;
				}
			}
		}
	}

	/**
	 * Draws the top bar with both avatars and scores and keeps the local progress. Its bitmap is
	 * sized from screenWidth_ and scale_ at construction and redrawn by UpdateInfoBarBmp after
	 * each change under this object's monitor, which drawSelf also holds.
	 */
	public class UserProgressManager {
		public static final int WINNING_PROGRESS = 999;

		private int myProgress_;
		private int oppoProgress_;
		private Bitmap userInfoBarBmp_;
		private Paint textPaint_;
		private int height_;
		private int vsTextWidth_;
		private Bitmap myAvatarBmp_;
		private Bitmap oppoAvatarBmp_;
		private Canvas userInfoBarCanvas_;

		public UserProgressManager() {
			int width = screenWidth_;
			height_ = (int) (40 * scale_);
			userInfoBarBmp_ = Bitmap.createBitmap(width, height_,
					Bitmap.Config.ARGB_8888);
			userInfoBarCanvas_ = new Canvas();
			userInfoBarCanvas_.setBitmap(userInfoBarBmp_);

			textPaint_ = new Paint();
			textPaint_.setAntiAlias(true);
			textPaint_.setTextSize(30 * scale_);

			textPaint_.setTypeface(Typeface.create(Typeface.DEFAULT,
					Typeface.BOLD));
			Rect bounds = new Rect();
			textPaint_.getTextBounds("VS", 0, 2, bounds);
			vsTextWidth_ = bounds.width();
		}

		public void reset() {
			synchronized (this) {
				myProgress_ = 0;
				oppoProgress_ = 0;
				myAvatarBmp_ = null;
				oppoAvatarBmp_ = null;
				UpdateInfoBarBmp();
			}
		}

		public void setAvatarBmps(Bitmap bmp, Bitmap oBmp) {
			synchronized (this) {
				myAvatarBmp_ = bmp;
				oppoAvatarBmp_ = oBmp;
				UpdateInfoBarBmp();
			}
		}

		/**
		 * Ignored once the game is over. Passing WINNING_PROGRESS ends the game as a win: the
		 * value is clamped, e.g. 990 + 20 becomes 999, the manager is told, and the power-up and
		 * event threads stop. Within this branch the new value is sent with clientPut every time,
		 * the clamped winning one included.
		 */
		public void addToMyProgress(int p) {
			if (!isGameOver_)
				synchronized (this) {
					myProgress_ += p;
					if (myProgress_ > WINNING_PROGRESS) {
						myProgress_ = WINNING_PROGRESS;
						isGameOver_ = true;
						isLocked_ = true;
						addFloatingUpTextAnimation("You Win!");
						manager_.endGame(getSide());
						powerUpExecutor_.lastWork();
						gameEventHandler_.terminate();
					}
					manager_.clientPut(new String[] { myProgress_ + "" });
					UpdateInfoBarBmp();
				}
		}

		/**
		 * An opponent value of 999 or more ends the game here, stopping the power-up executor and
		 * freezing the board.
		 */
		public void updateOppoProgress(int p) {
			synchronized (this) {
				oppoProgress_ = p;
				if (oppoProgress_ >= WINNING_PROGRESS)
				{
					isGameOver_ = true;
					isLocked_ = true;
					powerUpExecutor_.lastWork();
				}
				UpdateInfoBarBmp();
				invalidate();
			}
		}
		
		public void reduceMyProgress(int p) {
			synchronized (this) {
				myProgress_ -= p;
				if (myProgress_ < 0)
					myProgress_ = 0;
				manager_.clientPut(new String[] { myProgress_ + "" });
				UpdateInfoBarBmp();
			}
		}

		public void update() {
			synchronized (this) {
				UpdateInfoBarBmp();
			}
			postInvalidate();
		}

		public void drawSelf(Canvas canvas) {
			synchronized (this) {
				try {
					canvas.drawBitmap(userInfoBarBmp_, 0, 0, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Repaints from scratch: translucent fill, a shadowed VS in the middle, each avatar as a
		 * square of bar height minus 4 placed 10 pixels from the VS, and each score 15 pixels
		 * further out. A score appears only once its avatar is set.
		 */
		private void UpdateInfoBarBmp() {
			userInfoBarCanvas_.drawColor(0, PorterDuff.Mode.CLEAR);
			userInfoBarCanvas_.drawARGB(100, 136, 0, 83);
			textPaint_.setTextAlign(Paint.Align.CENTER);
			textPaint_.setTextSize(30 * scale_);
			textPaint_.setColor(0xFF330033);
			userInfoBarCanvas_
					.drawText("VS", screenWidth_ / 2 + 1, height_ - 3, textPaint_);
			textPaint_.setColor(0xFFFFFF66);
			userInfoBarCanvas_
					.drawText("VS", screenWidth_ / 2 - 1, height_ - 5, textPaint_);

			int myX = (screenWidth_ - vsTextWidth_) / 2 - height_ - 10;
			int oppoX = (screenWidth_ - vsTextWidth_) / 2 + vsTextWidth_ + 10;

			if (myAvatarBmp_ != null) {
				userInfoBarCanvas_.drawBitmap(myAvatarBmp_, null, new Rect(myX,
						2, myX + height_ - 4, height_ - 2), null);
				String myProgressStr = myProgress_ + "/" + WINNING_PROGRESS;
				myX -= 15;
				textPaint_.setTextSize(20 * scale_);
				textPaint_.setTextAlign(Paint.Align.RIGHT);
				textPaint_.setColor(0xFF330033);
				userInfoBarCanvas_.drawText(myProgressStr, myX + 1, height_ - 8,
						textPaint_);
				textPaint_.setColor(0xFFFFFF66);
				userInfoBarCanvas_.drawText(myProgressStr, myX - 1, height_ - 10,
						textPaint_);
			}

			if (oppoAvatarBmp_ != null) {
				userInfoBarCanvas_.drawBitmap(oppoAvatarBmp_, null, new Rect(
						oppoX, 2, oppoX + height_ - 4, height_ - 2), null);
				String oppoProgressStr = oppoProgress_ + "/" + WINNING_PROGRESS;
				oppoX += height_ - 4;
				oppoX += 15;
				textPaint_.setTextSize(20 * scale_);
				textPaint_.setTextAlign(Paint.Align.LEFT);
				textPaint_.setColor(0xFF330033);
				userInfoBarCanvas_.drawText(oppoProgressStr, oppoX + 1, height_ - 8,
						textPaint_);
				textPaint_.setColor(0xFFFFFF66);
				userInfoBarCanvas_.drawText(oppoProgressStr, oppoX - 1, height_ - 10,
						textPaint_);
				
				// The frozen icon is scaled to the bar height keeping its aspect, starting where
				// the opponent's score text starts.
				if (confirmedPowerup_ == 2) {	
					Bitmap powerupBmp = powerupOnButtonBmps_[2];
					float scale = powerupBmp.getHeight()/(float)height_;
					userInfoBarCanvas_.drawBitmap(powerupBmp, null,
							new Rect(oppoX, 0, 
									(int)(oppoX + powerupBmp.getWidth() / scale), 
									height_), null);
				}
			}
		}

		/**
		 * Any touch within the bar's height is consumed: the left half opens the local menu, the
		 * right half the opponent's.
		 */
		public boolean handleTouch(int x, int y) {
			if (y < height_) {
				if (x < screenWidth_/2)
					manager_.notifyHandler(BaseConfig.SHOW_MY_MENU, null);
				else
					manager_.notifyHandler(BaseConfig.SHOW_OPPO_MENU, null);
				return true;
			}
			return false;
		}

		public int height() {
			return height_;
		}
	}

	/**
	 * Tracks held power-ups as 0/1 flags, so collecting one already held changes nothing, and
	 * draws them as buttons below the board. Needs userProgressManager_ built first, since its top
	 * edge is the progress bar height plus the board width and two 4-pixel gaps.
	 */
	public class PowerUpManager {

		private int[] powerups_;
		private int top_;
		private int height_;
		private Bitmap powerUpBarBmp_;
		private Canvas powerUpCanvas_;

		public PowerUpManager() {
			powerups_ = new int[DataPiece.TOTAL_POWERUP];
			// Bar height is chosen by view height bands, under 500, under 650 and above, then
			// scaled like the rest.
			if (screenHeight_ < 500)
				height_ = (int) (50 * scale_);
			else if (screenHeight_ < 650)
				height_ = (int) (120 * scale_);
			else
				height_ = (int) (100 * scale_);

			powerUpBarBmp_ = Bitmap.createBitmap(screenWidth_, height_,
					Bitmap.Config.ARGB_8888);
			powerUpCanvas_ = new Canvas();
			powerUpCanvas_.setBitmap(powerUpBarBmp_);

			top_ = userProgressManager_.height() + 4 + screenWidth_ + 4;
		}

		public void reset() {
			synchronized (powerups_) {
				for (int i = 0; i < DataPiece.TOTAL_POWERUP; i++) {
					powerups_[i] = 0;
				}
				updatePowerUpBarBmp();
			}
		}

		/**
		 * Moves a piece's power-up into the bar and clears it from the piece; pieces without one
		 * are ignored.
		 */
		public void addPowerUp(DataPiece piece) {
			if (piece.powerUp() != -1) {
				synchronized (powerups_) {
					powerups_[piece.powerUp()] = 1;
					updatePowerUpBarBmp();
				}
				piece.setPowerUp(-1);
			}
		}

		public void addRandomPowerUp() {
			synchronized (powerups_) {
				powerups_[DataPiece.randomPowerup()] = 1;
				updatePowerUpBarBmp();
			}
		}

		public void drawSelf(Canvas canvas) {
			synchronized (powerups_) {
				try {
					canvas.drawBitmap(powerUpBarBmp_, 0, top_, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * The button index is x divided by one button's width, e.g. 170-pixel buttons put x 400 in
		 * slot 2. A held power-up is spent only if usePowerUp accepts it; every touch inside the
		 * bar is consumed either way.
		 */
		public boolean handleTouch(int x, int y) {
			if (y > top_ && y < top_ + height_) {
				int selection = x / powerupOnButtonBmps_[0].getWidth();
				synchronized (powerups_) {
					if (powerups_[selection] == 1) {
						if (usePowerUp(selection)) {
							powerups_[selection] = 0;
							updatePowerUpBarBmp();
							invalidate();
						}
					}
				}
				return true;
			}
			return false;
		}

		/**
		 * Each index gets a quarter of the width, e.g. slot 2 starts at 360 on a 720-pixel view;
		 * held ones use the on image, others the off image, centred vertically by the on image's
		 * height.
		 */
		private void updatePowerUpBarBmp() {
			powerUpCanvas_.drawColor(0, PorterDuff.Mode.CLEAR);
			powerUpCanvas_.drawARGB(100, 136, 0, 83);
			for (int i = 0; i < DataPiece.TOTAL_POWERUP; i++) {
				if (powerups_[i] == 1) {
					powerUpCanvas_.drawBitmap(powerupOnButtonBmps_[i],
							screenWidth_ * i / 4, (height_ - powerupOnButtonBmps_[i]
									.getHeight()) / 2, null);
				} else {
					powerUpCanvas_.drawBitmap(powerupOffButtonBmps_[i],
							screenWidth_ * i / 4, (height_ - powerupOnButtonBmps_[i]
									.getHeight()) / 2, null);
				}
			}
		}

		public int height() {
			return height_;
		}
	}

	/**
	 * Applies power-ups received from the opponent one at a time on its own thread: 1 takes 100
	 * from the local progress, 2 raises a cloud the player must tap away, and a further cloud
	 * waits until the current one is cleared.
	 */
	public class PowerUpExecutor extends Thread {
		public static final int MAX_CLOUD_CLICKS = 30;
		private LinkedList<Integer> receivedPowerUps_;
		private boolean isRunning_;
		private Bitmap cloudBmp_;
		private Paint cloudPaint_;
		private Object cloudAnimationLock_;

		public PowerUpExecutor() {
			receivedPowerUps_ = new LinkedList<Integer>();
			isOnCloudPowerUp_ = false;
			isRunning_ = true;
			cloudBmp_ = null;
			cloudAnimationLock_ = new Object();
		}

		public void run() {
			while (true) {
				Integer powerup;
				synchronized (receivedPowerUps_) {
					// A single wait; a wake-up with an empty queue yields a null poll, which the
					// loop skips.
					if (receivedPowerUps_.size() == 0) {
						try {
							receivedPowerUps_.wait();
						} catch (InterruptedException e) {

						}
					}
					if (!isRunning_)
						break;
					powerup = receivedPowerUps_.poll();
				}
				if (powerup == null)
					continue;
				switch (powerup) {
					case 1:
						addFloatingUpTextAnimation("-" + POWERUP_MINUS_SCORE);
						userProgressManager_.reduceMyProgress(POWERUP_MINUS_SCORE);
						break;
					case 2:
						// Blocks until notifyCloudOver signals that the current cloud is gone; the
						// flag is rechecked after each wake-up.
						while (isOnCloudPowerUp_) {
							synchronized (cloudAnimationLock_) {
								try {
									cloudAnimationLock_.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						if (isRunning_) {
							// Tells the opponent the freeze took effect, then arms 30 taps.
							manager_.confirmPowerUp(getOppSide(), powerup);
							cloudClicks_ = MAX_CLOUD_CLICKS;
							Bitmap bitmap = BitmapFactory.decodeStream(getResources()
									.openRawResource(
											getCloudResource(rand_.nextInt(8))));
							Matrix m = new Matrix();
							// The scale is an integer ratio of widths, e.g. a 300-pixel image on a
							// 720-pixel view is scaled by 2.
							m.setScale(screenWidth_ / bitmap.getWidth(), screenWidth_
									/ bitmap.getWidth());
							cloudBmp_ = Bitmap.createBitmap(bitmap, 0, 0,
									bitmap.getWidth(),
									bitmap.getHeight(), m, true);
							cloudPaint_ = new Paint();
							// Set last, so onDraw never sees the flag before cloudBmp_ and
							// cloudPaint_ are ready.
							isOnCloudPowerUp_ = true;
							postInvalidate();
						} else {
							return;
						}
						break;

				}
			}
		}

		public void add(int p) {
			synchronized (receivedPowerUps_) {
				receivedPowerUps_.add(p);
				receivedPowerUps_.notify();
			}
		}

		/**
		 * Stops the thread: run checks the flag after being woken, pending items are dropped, and
		 * any active cloud ends with a -1 confirmation sent to the opponent.
		 */
		public void lastWork() {
			isRunning_ = false;
			synchronized (receivedPowerUps_) {
				receivedPowerUps_.notify();
				receivedPowerUps_.clear();
				isOnCloudPowerUp_ = false;
			}
			notifyCloudOver();
		}

		/**
		 * Confirms -1, meaning no active power-up, to the opponent and wakes run if it is waiting
		 * for the cloud to end.
		 */
		public void notifyCloudOver() {
			manager_.confirmPowerUp(getOppSide(), -1);
			synchronized (cloudAnimationLock_) {
				cloudAnimationLock_.notify();
			}
		}

		public Bitmap getCloudBmp() {
			return cloudBmp_;
		}

		public Paint getCloudPaint() {
			return cloudPaint_;
		}

		private int getCloudResource(int n) {
			return n == 1 ? R.drawable.e1 : n == 2 ? R.drawable.e2
					: n == 3 ? R.drawable.e3 : n == 4 ? R.drawable.e4
							: n == 5 ? R.drawable.e5 : n == 6 ? R.drawable.e6
									: n == 7 ? R.drawable.e7 : R.drawable.e7;
		}

	}

	/**
	 * A queued request for the event thread; ON_CLICK carries {row, column}.
	 */
	public class EventMsg {
		public static final int ON_CLICK = 1;
		public int what;
		public Object[] data;

		public EventMsg(int w, Object[] d) {
			what = w;
			data = d;
		}
	}

	/**
	 * Handles board clicks one at a time on its own thread, so swaps and their animation waits
	 * never block the UI thread. run exits when the game ends or terminate is called;
	 * doClickSquare runs while the queue's monitor is held, so addMsg callers wait until the
	 * current click has been handled.
	 */
	public class GameEventHandler extends Thread {
		private LinkedList<EventMsg> msgs_;
		private boolean isBusy_;
		private boolean isRunning_;

		public GameEventHandler() {
			msgs_ = new LinkedList<EventMsg>();
			isBusy_ = false;
			isRunning_ = true;
		}
		
		/**
		 * The message is dropped when isBusy_ is set.
		 */
		public void addMsg(EventMsg m) {
			synchronized (msgs_) {
				if (!isBusy_) {
					msgs_.add(m);
					msgs_.notify();
				}
			}
		}
		
		public void terminate()	{
			synchronized (msgs_) {
				isRunning_ = false;
				msgs_.notify();
			}
		}

		public void run() {
			while (!isGameOver_) {
				synchronized (msgs_) {
					while (msgs_.size() == 0 && isRunning_) {
						try {
							msgs_.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (!isRunning_)
						break;
					EventMsg msg = msgs_.poll();
					isBusy_ = true;
					switch (msg.what) {
					case EventMsg.ON_CLICK:
						doClickSquare((Integer) msg.data[0],
								(Integer) msg.data[1]);
						break;
					}
					isBusy_ = false;
				}
			}
		}
	}

	/**
	 * Starts a player on a separate thread.
	 */
	public class SoundPlayer extends Thread {

		private MediaPlayer player_;

		public SoundPlayer(MediaPlayer player) {
			player_ = player;
		}

		public void run() {
			player_.start();
		}
	}

	public void setManager(Manager manager) {
		manager_ = manager;
	}

	public void setHandler(Handler handler) {
		handler_ = handler;
	}

	public void setIsGameOver(boolean b) {
		isGameOver_ = b;
	}

	public boolean getIsGameOver() {
		return isGameOver_;
	}

	/**
	 * Stores the side as an index from MsgDict.S_A; values other than 0 or 1 are only logged.
	 */
	public void setSide(int side) {
		side_ = side - MsgDict.S_A;
		if (side_ < 0 || side_ > 1)
			Log.e("Error in setSide", "");
	}

	public int getSide() {
		return side_ + MsgDict.S_A;
	}

	/**
	 * The opponent is the other index, e.g. own index 0 gives S_A + 1.
	 */
	public int getOppSide() {
		return (1 - side_) + MsgDict.S_A;
	}

	public void setCurrentSide(int side) {
		currentSide_ = side - MsgDict.S_A;
	}

	/**
	 * Compares indexes; the start values -100 and -50 keep this false until both sides are set.
	 */
	public boolean getIsMyTurn() {
		if (board_ == null)
			return false;
		else {
			return currentSide_ == side_;
		}
	}

	/**
	 * Stops click handling; needs start to have created the handler.
	 */
	public void stopGame() {
		gameEventHandler_.terminate();
	}
}
