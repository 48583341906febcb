/*
 * Keeps a rows-by-columns grid of DataPiece objects for a match-three style board. resetBoard
 * fills every cell with a random piece. tryExchangePiece swaps two cells and keeps the swap only
 * if countConjunctivePieces finds a run of three, and getPossibleMove scans for a single piece
 * that could complete a run. Reads go through pieceAt, which swallows out-of-range indexes, and
 * setPieceAt rewrites each piece's own row and column so its stored coordinates match its cell,
 * which getPossibleMove relies on. setUpGame must run before the other calls, since every cell
 * starts null.
 */
package lorriRa.gphone.game;

import java.util.LinkedList;
import java.util.Random;

public class Board {
	/**
	 * Indexed [row][col]; every cell is null from construction until setUpGame or resetBoard fills
	 * it.
	 */
	private DataPiece[][] board_;
	private int boardRow_;
	private int boardCol_;
	private Progress progress_;
	private Random rand_;
	
	
	public Board(int row, int col){
		board_=new DataPiece[row][col];
		boardRow_=row;
		boardCol_=col;
		rand_=new Random();
	}
	
	
	
	//Setup game initialization.
	public void setUpGame(){
		resetBoard(board_);
	}
	
	
	//Create random initial setting.
	public void resetBoard(DataPiece[][] board){
		// The loops are bounded by boardRow_ and boardCol_, not by the argument's own size, so a
		// smaller array throws part-way; the exception is printed and the cells already filled
		// keep their new pieces. Each piece is created with its own coordinates, and runs already
		// formed by the random fill are not checked.
		try{
			for(int i=0; i<boardRow_; ++i){
				for(int j=0; j<boardCol_; ++j){
					board[i][j]=DataPiece.randomPiece(i, j);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	//Return the DataPiece at [row, col]
	public DataPiece pieceAt(int row, int col){
		DataPiece p=null;
		// An out-of-range row or column is caught here, the stack trace is printed and null is
		// returned. getPossibleMove depends on this: calling equals on that null throws inside its
		// empty catch blocks, which skips neighbours that lie off the board.
		try{
			p=board_[row][col];
		}catch(Exception e){
			e.printStackTrace();
		}
		return p;
	}
	public DataPiece pieceAt(DirectivePointer p){
		DataPiece ret=null;
		try{
			ret=board_[p.row()][p.col()];
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	public void setPieceAt(int row, int col, DataPiece p){
		try{
			// The piece's own row and column are updated after the store, so a moved piece keeps
			// coordinates matching its cell. A null piece is still stored, then the call on it
			// throws and is only printed.
			board_[row][col]=p;
			p.setRow(row);
			p.setCol(col);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void setPieceAt(DirectivePointer ptr, DataPiece p){
		setPieceAt(ptr.row(), ptr.col(), p);
	}
	
	
	
	//Swap the two pieces; return true if the swap forms a line of three or more,
	//otherwise swap them back and return false.
	//Direction codes passed to DirectivePointer: 0, 1, 2, 3.
	public boolean tryExchangePiece(int fromRow, int fromCol, int toRow, int toCol){
		// The swap happens first because the checks below read the board in its swapped state.
		DataPiece temp=pieceAt(fromRow, fromCol);
		setPieceAt(fromRow, fromCol, pieceAt(toRow, toCol));
		setPieceAt(toRow, toCol, temp);
		
		if(fromRow==toRow){
			int row=fromRow;
			int right=-1, left=-1;
			if(fromCol>toCol){
				right=fromCol;
				left=toCol;
			}else{
				right=toCol;
				left=fromCol;
			}
			// Counts include the starting cell, so 3 means two more matching pieces beyond the
			// left cell in that direction.
			if(countConjunctivePieces(row, left, DirectivePointer.LEFT)>=3){
				return true;
			}
			// The vertical run through the cell is up plus down minus one, since both counts
			// include the cell itself: two matches above and none below give 3 + 1 - 1 = 3.
			if(countConjunctivePieces(row, left, DirectivePointer.UP)+countConjunctivePieces(row, left, DirectivePointer.DOWN)-1>=3){
				return true;
			}
			if(countConjunctivePieces(row, right, DirectivePointer.RIGHT)>=3){
				return true;
			}
			if(countConjunctivePieces(row, right, DirectivePointer.UP)+countConjunctivePieces(row, right, DirectivePointer.DOWN)-1>=3){
				return true;
			}
		}else if(fromCol==toCol){
			int col=fromCol;
			int up=-1, down=-1;
			if(fromRow>toRow){
				up=toRow;
				down=fromRow;
			}else{
				up=fromRow;
				down=toRow;
			}
			// The same checks turned ninety degrees: the upper cell looks further up and sideways,
			// the lower cell further down and sideways.
			if(countConjunctivePieces(up, col, DirectivePointer.UP)>=3){
				return true;
			}
			if(countConjunctivePieces(up, col, DirectivePointer.LEFT)+countConjunctivePieces(up, col, DirectivePointer.RIGHT)-1>=3){
				return true;
			}
			if(countConjunctivePieces(down, col, DirectivePointer.DOWN)>=3){
				return true;
			}
			if(countConjunctivePieces(down, col, DirectivePointer.LEFT)+countConjunctivePieces(down, col, DirectivePointer.RIGHT)-1>=3){
				return true;
			}
		}
		
		// Reached when no run of three is found, or when the two cells share neither a row nor a
		// column; swapping again restores the original layout before returning false.
		temp=pieceAt(fromRow, fromCol);
		setPieceAt(fromRow, fromCol, pieceAt(toRow, toCol));
		setPieceAt(toRow, toCol, temp);
		return false;
	}
	
	//Return how many conjunctive pieces of the value are in the specific direction starting from the piece [fromRow, fromCol]
	//Include piece [fromRow, fromCol] in addition
	public int countConjunctivePieces(int fromRow, int fromCol, int direction){
		// Starts at 1 for the start cell and compares each later cell with the start piece's
		// value, stopping at the first difference; for values A A A B read rightwards from the
		// first A the result is 3.
		int count=1;
		DirectivePointer ptr=new DirectivePointer(fromRow, fromCol, direction, this);
		
		while(ptr.hasNext()){
			ptr.next();
			if(pieceAt(ptr.row(), ptr.col()).pieceValue()==pieceAt(fromRow, fromCol).pieceValue()){
				++count;
			}else{
				break;
			}
		}
		
		return count;
	}
	
	
	//Find a piece that can be moved to complete a line of three.
	//Return a list holding that piece, or null if none is found.
	public LinkedList<DataPiece> getPossibleMove(){
		LinkedList<DataPiece> ret=null;
		for(int i=0; i<boardRow_; ++i){
			// Row pass: the pointer starts in column 0 of each row and walks RIGHT. The column
			// pass below repeats the same patterns turned ninety degrees.
			DirectivePointer ptr=new DirectivePointer(i, 0, DirectivePointer.RIGHT, this);
			while(ptr.hasNext()){
				int row=-1;
				int col=-1;
				DataPiece pieceA=pieceAt(ptr);
				ptr.next();
				// Equal neighbours at columns c and c+1: the checks look for a third equal piece
				// that could move into c-1 (from above, below, or two further left) or into c+2 on
				// the other side.
				if(pieceA.equals(pieceAt(ptr))){
					// Coordinates come from the piece itself, which is why setPieceAt must keep
					// them in step with the grid.
					row=pieceA.row();
					col=pieceA.col();
					//Index: 0
					try{
						if(pieceAt(row-1, col-1).equals(pieceA)){
							ret=addPossibleMoveToList(ret, row-1, col-1);
							return ret;
						}
					}catch(Exception e){}
					//Index: 1
					try{
						if(pieceAt(row+1, col-1).equals(pieceA)){
							ret=addPossibleMoveToList(ret, row+1, col-1);
							return ret;
						}
					}catch(Exception e){}
					//Index: 2
					try{
						if(pieceAt(row, col-2).equals(pieceA)){
							ret=addPossibleMoveToList(ret, row, col-2);
							return ret;
						}
					}catch(Exception e){}
					
					row=pieceAt(ptr).row();
					col=pieceAt(ptr).col();
					//Index: 3
					try{
						if(pieceAt(row+1, col+1).equals(pieceAt(ptr))){
							ret=addPossibleMoveToList(ret, row+1, col+1);
							return ret;
						}
					}catch(Exception e){}
					//Index: 4
					try{
						if(pieceAt(row-1, col+1).equals(pieceAt(ptr))){
							ret=addPossibleMoveToList(ret, row-1, col+1);
							return ret;
						}
					}catch(Exception e){}
					//Index: 5
					try{
						if(pieceAt(row, col+2).equals(pieceAt(ptr))){
							ret=addPossibleMoveToList(ret, row, col+2);
							return ret;
						}
					}catch(Exception e){}
					
					// Steps past the second piece of the pair, so the next pass starts at c+2.
					if(ptr.hasNext()){
						ptr.next();
					}
				}else{
					if(ptr.hasNext()){
						ptr.next();
						// Gap pattern: equal pieces at c and c+2 with a different one between
						// them; a third equal piece directly above or below column c+1 could fill
						// the gap.
						if(pieceA.equals(pieceAt(ptr))){
							row=pieceAt(ptr).row();
							col=pieceAt(ptr).col();
							//Index: 6
							try{
								if(pieceAt(row+1, col-1).equals(pieceAt(ptr))){
									ret=addPossibleMoveToList(ret, row+1, col-1);
									return ret;
								}
							}catch(Exception e){}
							//Index: 7
							try{
								if(pieceAt(row-1, col-1).equals(pieceAt(ptr))){
									ret=addPossibleMoveToList(ret, row-1, col-1);
									return ret;
								}
							}catch(Exception e){}
						}
						// Steps back to c+1, so the next pass still tests a pair or gap that
						// starts at the middle cell.
						ptr.prev();
					}
				}
			}
		}
		
		//Detect Column
		for(int j=0; j<boardCol_; ++j){
			DirectivePointer ptr=new DirectivePointer(0, j, DirectivePointer.DOWN, this);
			while(ptr.hasNext()){
				int row=-1;
				int col=-1;
				DataPiece pieceA=pieceAt(ptr);
				ptr.next();
				if(pieceA.equals(pieceAt(ptr))){
					row=pieceA.row();
					col=pieceA.col();
					//Index: 0
					try{
						if(pieceAt(row-1, col-1).equals(pieceA)){
							ret=addPossibleMoveToList(ret, row-1, col-1);
							return ret;
						}
					}catch(Exception e){}
					//Index: 1
					try{
						if(pieceAt(row-1, col+1).equals(pieceA)){
							ret=addPossibleMoveToList(ret, row-1, col+1);
							return ret;
						}
					}catch(Exception e){}
					//Index: 2
					try{
						if(pieceAt(row-2, col).equals(pieceA)){
							ret=addPossibleMoveToList(ret, row-2, col);
							return ret;
						}
					}catch(Exception e){}
					
					row=pieceAt(ptr).row();
					col=pieceAt(ptr).col();
					//Index: 3
					try{
						if(pieceAt(row+1, col-1).equals(pieceAt(ptr))){
							ret=addPossibleMoveToList(ret, row+1, col-1);
							return ret;
						}
					}catch(Exception e){}
					//Index: 4
					try{
						if(pieceAt(row+1, col+1).equals(pieceAt(ptr))){
							ret=addPossibleMoveToList(ret, row+1, col+1);
							return ret;
						}
					}catch(Exception e){}
					//Index: 5
					try{
						if(pieceAt(row+2, col).equals(pieceAt(ptr))){
							ret=addPossibleMoveToList(ret, row+2, col);
							return ret;
						}
					}catch(Exception e){}
					
					if(ptr.hasNext()){
						ptr.next();
					}
				}else{
					if(ptr.hasNext()){
						ptr.next();
						if(pieceA.equals(pieceAt(ptr))){
							row=pieceAt(ptr).row();
							col=pieceAt(ptr).col();
							//Index: 6
							try{
								if(pieceAt(row-1, col+1).equals(pieceAt(ptr))){
									ret=addPossibleMoveToList(ret, row-1, col+1);
									return ret;
								}
							}catch(Exception e){}
							//Index: 7
							try{
								if(pieceAt(row-1, col-1).equals(pieceAt(ptr))){
									ret=addPossibleMoveToList(ret, row-1, col-1);
									return ret;
								}
							}catch(Exception e){}
						}
						ptr.prev();
					}
				}
			}
		}
		
		// Null means neither pass found a candidate; any hit returns earlier with a one-element
		// list.
		return ret;
	}
	
	
	//Methods helper. Add the piece at [row, col] to the list, creating the list if needed.
	private LinkedList<DataPiece> addPossibleMoveToList(LinkedList<DataPiece> list, int row, int col){
		// The list is created only on the first hit, so getPossibleMove can return null when
		// nothing is found.
		if(list==null){
			list=new LinkedList<DataPiece>();
		}
		list.add(this.pieceAt(row, col));
		return list;
	}
	
	
	
	
	public int getBoardRow(){
		return boardRow_;
	}
	
	
	public int getBoardCol(){
		return boardCol_;
	}
	
}
