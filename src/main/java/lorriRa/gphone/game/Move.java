/*
 * Holds a move as a piece number and a column, and converts to and from a two-element string array
 * of piece then column.
 */
package lorriRa.gphone.game;

public class Move {
	private int piece_;
	private int col_;
	
	public final static int MOVE_STRING_ARRAY_LENGTH = 2;
	
	public Move(int side, int col){
		col_ = col;
		piece_ = side;
	}
	
	public String[] toStringArray(){
	  String[] res = new String[MOVE_STRING_ARRAY_LENGTH];
	  res[0] = "" + piece_;
	  res[1] = "" + col_;
	  return res;
	}
	
	/**
	 * Arrays of any other length leave both fields 0, and non-numeric text throws
	 * NumberFormatException.
	 */
	public Move(String[] data){
	  if (data.length == MOVE_STRING_ARRAY_LENGTH){
	    piece_ = Integer.parseInt(data[0]);
	    col_ = Integer.parseInt(data[1]);
	  }
	}
	
	public int column(){
		return col_;
	}
	
	public int piece(){
		return piece_;
	}
	
	public String toString(){
	  return "[Col: " + col_ + ", Piece: " + piece_ + "]";
	}
}
