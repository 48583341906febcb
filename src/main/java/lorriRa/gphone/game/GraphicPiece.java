/*
 * Pairs a DataPiece with x and y coordinates, all set once in the constructor and only read
 * afterward.
 */
package lorriRa.gphone.game;

public class GraphicPiece {
  private DataPiece piece_;
  private int x_;
  private int y_;

  public GraphicPiece(DataPiece p, int x, int y){
    piece_ = p;
    x_ = x;
    y_ = y;
  }
  
  public DataPiece dataPiece(){
    return piece_;
  }
  
  public int x(){
    return x_;
  }
  
  public int y(){
    return y_;
  }
}
