package baseapp.gphone.main;

/**
 * The game's own view handling (BaseApp.viewHandler_). BaseApp keeps the slot but makes no call
 * on it.
 */
public class CustomViewHandler {
}
