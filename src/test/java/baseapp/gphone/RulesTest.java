/*
 * Tests game rules that need no device: level steps, user power tiers and names, a room built from
 * a server record, and the chat list's cap. Each test builds its object and checks the values its
 * methods return.
 */
package baseapp.gphone;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.config.UserPower;
import baseapp.gphone.game.GameLevelStep;
import baseapp.gphone.game.GameRoom;
import baseapp.gphone.manager.ChatDataToClient;
import baseapp.gphone.manager.ChatList;

public class RulesTest {

	@Test
	public void levelItemFollowsTheSteps() {
		GameLevelStep steps = new GameLevelStep();
		steps.addLevelItem("games", new ArrayList<Integer>(Arrays.asList(10, 30)));
		// With steps 10 and 30, a value of 3 is level 1, 3 into a step 10 wide; 15 is level 2,
		// 15-10=5 into a step 30-10=20 wide.
		assertArrayEquals(new int[] { 1, 3, 10 }, steps.getLevelItem("games", 3));
		assertArrayEquals(new int[] { 2, 5, 20 }, steps.getLevelItem("games", 15));
		// Past the last step the level is 3 and 40-30=10; a name never added gives 1, 1, 1.
		assertArrayEquals(new int[] { 3, 10, 11 }, steps.getLevelItem("games", 40));
		assertArrayEquals(new int[] { 1, 1, 1 }, steps.getLevelItem("other", 40));
	}

	@Test
	public void userPowerTiersAndNames() {
		// Power 12 counts as an officer but not a VIP, and a plain 11 does not match it, while
		// noLessThanRole(12, VIP) holds.
		assertTrue(UserPower.hasRole(12, UserPower.OFFICER));
		assertFalse(UserPower.hasRole(12, UserPower.VIP));
		assertFalse(UserPower.hasRole(3, UserPower.VIP));
		assertTrue(UserPower.hasRole(25, UserPower.BOSS));
		assertFalse(UserPower.hasRole(12, 11));
		assertTrue(UserPower.noLessThanRole(12, UserPower.VIP));
		assertFalse(UserPower.noLessThanRole(4, UserPower.VIP));
		assertEquals("User", UserPower.powerName(4));
		assertEquals("VIP User", UserPower.powerName(5));
		assertEquals("Officer", UserPower.powerName(14));
		assertEquals("Power Officer", UserPower.powerName(15));
		assertEquals("Administrator", UserPower.powerName(99));
		assertEquals("", UserPower.powerChatColor(4));
		assertEquals("<b>", UserPower.powerChatSize(20));
	}

	@Test
	public void gameRoomFromServerRecord() {
		GameRoom room = new GameRoom(new String[] { "Fun", "7", "", "x", "2", "1", "host", "y", "12288" });
		// The id is the record's second field and the host its seventh; the type text is built by
		// GameRoom, as no field holds it.
		assertEquals("7", room.getId());
		assertEquals("Jewels Online | PK Mode", room.getType());
		assertEquals("host", room.getHost());
		assertTrue(room.hasPW());
		assertEquals("Waiting", room.getRoomStateString());
		room.setState(GameRoom.STARTED);
		assertEquals("Gaming", room.getRoomStateString());
		room.setState(GameRoom.OVER);
		assertEquals("Ending", room.getRoomStateString());
		room.setState(1);
		assertEquals("", room.getRoomStateString());
		assertFalse(new GameRoom(new String[] { "A", "1", "PK", "", "2", "2", "h", "n", "12291" }).hasPW());
	}

	@Test
	public void chatListDropsTheOldestPastItsCap() {
		ChatList list = new ChatList();
		for (int i = 0; i <= BaseConfig.MAX_CHAT_RECORDS; i++)
			list.addChat(new ChatDataToClient(new String[] { "u", "line " + i }));
		assertEquals(BaseConfig.MAX_CHAT_RECORDS, list.getSize());
		assertEquals("line 1", list.get(0).getField(ChatDataToClient.CONTENT));
		// Indexes outside the list give null rather than throwing.
		assertNull(list.get(-1));
		assertNull(list.get(BaseConfig.MAX_CHAT_RECORDS));
	}
}
