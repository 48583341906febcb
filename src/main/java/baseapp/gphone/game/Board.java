/*
 * Declares an empty Board type with no fields or methods.
 */
package baseapp.gphone.game;

public class Board {
	
}
