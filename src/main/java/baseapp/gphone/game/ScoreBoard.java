package baseapp.gphone.game;

import java.util.ArrayList;

/**
 * The rows of a leaderboard, in the order the server sent them. Each row is the String array of
 * one ranked user. Callers synchronize on the board.
 */
public class ScoreBoard {

	private ArrayList<String[]> rows_ = new ArrayList<String[]>();

	public int count() {
		return rows_.size();
	}

	public String[] get(int i) {
		return rows_.get(i);
	}

	public void add(String[] row) {
		rows_.add(row);
	}

	public void clear() {
		rows_.clear();
	}
}
