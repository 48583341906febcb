/*
 * Holds one board piece: its value, where -1 means empty, its row and column, and a power-up value
 * that the three-argument constructor leaves at -1. Static helpers build random or empty pieces
 * from a shared Random.
 */
package lorriRa.gphone.game;

import java.util.Random;

public class DataPiece {
	//-1: empty   0-6: piece value
	private int piece_;
	private int row_;
	private int col_;
	private int powerup_;
	
	/**
	 * Not final, so its contents can be changed. randomPiece picks uniformly from whatever it
	 * holds when called, which is seven values by default, matching TOTAL_PIECE.
	 */
	public static byte[] PIECES={0,1,2,3,4,5,6};
	public static final int[] POWERUPS={0,1,2,3};
	private static Random RAND=new Random();
	
	public static final int P1=0;
	public static final int P2=1;
	public static final int P3=2;
	public static final int P4=3;
	public static final int P5=4;
	public static final int P6=5;
	public static final int TOTAL_PIECE=7;
	public static final int TOTAL_POWERUP=4;
	public static final byte EMPTY=-1;
	public static final byte D1=0;
	public static final byte D2=1;
	public static final byte D3=2;
	public static final byte D4=3;
	public static final byte D5=4;
	public static final byte D6=5;
	public static final byte D7=6;
	
	
	public DataPiece(int p, int r, int c){
		piece_=p;
		row_=r;
		col_=c;
		powerup_=-1;
	}
	
	
	public DataPiece(int p, int r, int c, int power){
		piece_=p;
		row_=r;
		col_=c;
		powerup_=power;
	}
	
		
	public void setPieceValue(byte p){
		piece_=p;
	}
	
	public int pieceValue(){
		return piece_;
	}
	
	
	public void setPowerUp(int p){
		powerup_=p;
	}
	
	
	public int powerUp(){
		return powerup_;
	}
	
	
	public static DataPiece randomPiece(int r, int c){
		return new DataPiece(PIECES[RAND.nextInt(PIECES.length)], r, c);
	}
	
	public static int randomPowerup(){
		return POWERUPS[RAND.nextInt(POWERUPS.length)];
	}
	
	public static DataPiece emptyPiece(int r, int c){
		return new DataPiece(EMPTY, r, c);
	}
	
	
	public void setRow(int row){
		row_=row;
	}
	
	public int row(){
		return row_;
	}
	
	public void setCol(int col){
		col_=col;
	}
	
	public int col(){
		return col_;
	}
	

	
	//Equality
	public boolean equals(DataPiece p){
		// This overloads rather than overrides Object.equals, so collections still compare by
		// identity. It compares only the piece value, ignoring position and power-up, and throws
		// on a null argument.
		if(p.pieceValue()==piece_){
			return true;
		}
		return false;
	}
	
}
