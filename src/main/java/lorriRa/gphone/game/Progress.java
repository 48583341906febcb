/*
 * Holds one private score field that has no accessors.
 */
package lorriRa.gphone.game;

public class Progress {

	private int score_;
}
