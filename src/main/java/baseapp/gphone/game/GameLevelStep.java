/*
 * Stores, per level name, a list of cumulative game-count thresholds and turns a games-played
 * count into a level and progress. getLevelItem returns a triple indexed by LEVEL, TO_NEXT_LEVEL
 * and TOTAL_NEXT_LEVEL, taking the first threshold above the count, so each list is expected in
 * ascending order.
 */
package baseapp.gphone.game;

import java.util.ArrayList;
import java.util.Hashtable;

public class GameLevelStep {
	public static final int LEVEL = 0;
	public static final int TO_NEXT_LEVEL = 1;
	public static final int TOTAL_NEXT_LEVEL = 2;

	private Hashtable<String, ArrayList<Integer>> levelSteps_ = new Hashtable<String, ArrayList<Integer>>();

	public GameLevelStep() {

	}

	public void addLevelItem(String levelName, ArrayList<Integer> items) {
		levelSteps_.put(levelName, items);
	}

	/**
	 * With steps [10, 30]: 5 played gives {1, 5, 10}; 15 gives {2, 5, 20}; 40 passes every
	 * threshold and gives {3, 10, 11}. An unknown level name gives {1, 1, 1}.
	 */
	public int[] getLevelItem(String levelName, int gamePlayed) {
		int level;
		int toNext;
		int nextTarget;
		ArrayList<Integer> steps = levelSteps_.get(levelName);
		if (null != steps) {
			for (int i = 0; i < steps.size(); i++) {
				int target = steps.get(i);
				if (gamePlayed < target) {
					level = i + 1;
					if (i > 0) {
						toNext = gamePlayed - steps.get(i - 1);
						nextTarget = steps.get(i) - steps.get(i - 1);
					} else {
						toNext = gamePlayed;
						nextTarget = steps.get(i);
					}

					return new int[] { level, toNext, nextTarget };
				}
			}

			// max level
			return new int[] { steps.size() + 1, gamePlayed - steps.get(steps.size() - 1),
					gamePlayed - steps.get(steps.size() - 1) + 1 };
		}

		return new int[] { 1, 1, 1 };
	}

}
