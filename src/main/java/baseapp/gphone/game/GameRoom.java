/*
 * Holds one room entry parsed from a positional string array, plus its state code, and turns the
 * state into a label. Slots read are 0 name, 1 id, 2 type, 4 max players, 5 current players, 6
 * host display, 7 password flag and 8 state as a decimal integer; slot 3 is not read.
 */
package baseapp.gphone.game;

public class GameRoom {
	/**
	 * Room state codes; QUIT and OVER both show as Ending.
	 */
	public static final int			WAITING = 0x3000;
	public static final int			READY = 0x3003;
	public static final int			STARTED = 0x3005;
	public static final int			QUIT = 0x3007;
	public static final int			OVER = 0x3009;
	
	private String					name_;
	private String					id_;
	private String					display_;
	private String					type_;
	
	private boolean					isTimed_;			// if pk/frenzy mode is timed
	private int						timerId_;			// timer id
	private String					pw_;
	private boolean					hasPW_;
	private String					maxPlayerNum_;
	private String					currentPlayerNum_;
	private int						state_;
	
	/**
	 * Needs at least nine entries. An empty type is replaced with a default label and leaves
	 * isTimed_ false; a flag other than y or n leaves hasPW_ false. pw_ and timerId_ are not
	 * assigned in this class, so getPW returns null and getTimerId returns 0.
	 */
	public GameRoom(String[] iValues) {
		name_ = iValues[0];
		id_ = iValues[1];
		type_ = iValues[2];
		if(type_.equals("")) {
			type_ = "Jewels Online | PK Mode";
			isTimed_ = false;
		}
		maxPlayerNum_ = iValues[4];
		currentPlayerNum_ = iValues[5];
		display_ = iValues[6];
		if(iValues[7].equals("y")) {
			hasPW_ = true;
		}
		else if(iValues[7].equals("n")) {
			hasPW_ = false;
		}
		state_ = Integer.parseInt(iValues[8]);
	}
	
	/**
	 * A state outside the five codes yields an empty string.
	 */
	public String getRoomStateString() {
		String		ret = "";
		switch(state_) {
		case WAITING :
			ret = "Waiting";
			break;
		case READY :
			ret = "Ready";
			break;
		case STARTED :
			ret = "Gaming";
			break;
		case QUIT :
			ret = "Ending";
			break;
		case OVER :
			ret = "Ending";
			break;
		}
		return ret;
	}
	
	public boolean hasPW(){
		return hasPW_;
	}
	
	public String getName(){
		return name_;
	}
	
	public String getId(){
		return id_;
	}
	
	public String getType(){
		return type_;
	}
	
	public String getPW(){
		return pw_;
	}
	
	public String getCurrentPlayerNumber(){
		return currentPlayerNum_;
	}
	
	public String getMaxPlayerNumber(){
		return maxPlayerNum_;
	}
	
	public void setHost(String mHost){
		display_ = mHost;
	}
	
	public String getHost(){
		return display_;
	}
	
	public void setState(int mState){
		state_ = mState;
	}
	
	public int getState(){
		return state_;
	}
	
	public boolean isTimed(){
		return isTimed_;
	}
	
	public int getTimerId(){
		return timerId_;
	}
	
}
