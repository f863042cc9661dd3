/*
 * Each test starts the MIDlet through the static helpers imported from Phone, sends key presses or
 * a command, then waits on or asserts the current displayable and game fields.
 */
package MelvaNor;

import static MelvaNor.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The MIDlet starts in MicroEmulator and its title menu works. */
public class StartTest {

	@Test
	public void reachesTheTitleWithTheMenuOpen() throws Exception {
		GameCanvas2 game = start();
		assertSame(game, current());
		assertFalse("保存游戏 is greyed on the title", ((boolean[]) get("softKeyEnabled"))[2]);
	}

	@Test
	public void cursorSkipsTheGreyedSaveEntry() throws Exception {
		start();
		// The test expects two presses down to land on entry 3 rather than 2, and one press up
		// from 3 to land on 1, because greyed entry 2 is skipped.
		keys(DOWN, DOWN);
		assertEquals(3, number("menu.selected"));
		keys(UP);
		assertEquals(1, number("menu.selected"));
	}

	@Test
	public void helpOpensAndReturnsToTheTitle() throws Exception {
		GameCanvas2 game = start();
		keys(DOWN, DOWN, DOWN, SOFT_LEFT);
		until(() -> current() instanceof HelpForm);
		command("了解");
		until(() -> current() == game);
		assertEquals(21, state());
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		start();
		keys(UP);
		exit();
		assertFalse(running());
	}
}
