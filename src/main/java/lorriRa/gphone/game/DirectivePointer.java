/*
 * Tracks a cell on a Board and walks it one step at a time in one of four directions. Callers
 * check hasNext, which tests the board edges, before calling next. next and prev change the row or
 * column without any bounds check. getNext and getNextNext copy a pointer and advance the copy one
 * or two cells, leaving the source unchanged.
 */
package lorriRa.gphone.game;

public class DirectivePointer {
	/**
	 * Directions run clockwise from UP, and hasNext, next and prev each switch on these values.
	 */
	public final static int UP = 0;
	public final static int RIGHT = 1;
	public final static int DOWN = 2;
	public final static int LEFT = 3;
	
	private int row_;
	private int col_;
	
	private int direction_;
	
	/// The board it's on.
	private Board board_;
	
	public DirectivePointer(int startRow, int startCol, int direction, Board board){
		row_ = startRow;
		col_ = startCol;
		direction_ = direction;
		board_ = board;
	}
	
	public DirectivePointer(){
	}
	
	/**
	 * True when one more step stays inside rows 0..getBoardRow()-1 and columns 0..getBoardCol()-1;
	 * an unknown direction gives false.
	 */
	public boolean hasNext(){
		switch (direction_){
		case UP:
			if (row_ > 0)
				return true;
			else
				return false;
		case RIGHT:
			if (col_ < board_.getBoardCol() - 1)
				return true;
			else
				return false;
		case DOWN:
			if (row_ < board_.getBoardRow() - 1)
				return true;
			else
				return false;
		case LEFT:
			if (col_ > 0)
				return true;
			else
				return false;
		}
		return false;
	}
	
	public void next(){
		switch (direction_){
		case UP:
			row_--;
			break;
		case RIGHT:
			col_++;
			break;
		case DOWN:
			row_++;
			break;
		case LEFT:
			col_--;
			break;
		}
	}
	
	public void prev(){
		switch (direction_){
		case UP:
			row_++;
			break;
		case RIGHT:
			col_--;
			break;
		case DOWN:
			row_--;
			break;
		case LEFT:
			col_++;
			break;
		}
	}

	public int row(){
		return row_;
	}
	
	public int col(){
		return col_;
	}
	
	// Doesn't care which direction.
	public boolean equals(DirectivePointer p){
		if (p != null && row_ == p.row() && col_ == p.col())
			return true;
		else
			return false;
	}
	
	/**
	 * The copy holds the same Board reference as the source.
	 */
	public void copyFrom(DirectivePointer p){
		row_ = p.row();
		col_ = p.col();
		direction_ = p.getDirection();
		board_ = p.getBoard();
	}
	
	public Board getBoard(){
		return board_;
	}
	
	public int getDirection(){
		return direction_;
	}
	
	public static DirectivePointer getNext(DirectivePointer from){
		DirectivePointer to = new DirectivePointer();
		to.copyFrom(from);
		to.next();
		return to;
	}
	
	public static DirectivePointer getNextNext(DirectivePointer from){
		DirectivePointer to = new DirectivePointer();
		to.copyFrom(from);
		to.next();
		to.next();
		return to;
	}
}
