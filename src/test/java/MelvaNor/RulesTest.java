/*
 * Checks the rules that play rests on: ranking order and size, loading a record saved before any
 * game, the relic temple, text typing and the cursor, and the camera on a large screen. Some tests
 * call game methods directly or invoke a private method by reflection, always inside Phone.read so
 * they run on the event thread between frames.
 */
package MelvaNor;

import static MelvaNor.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules the jobs rest on. */
public class RulesTest {

	@Test
	public void rankingKeepsTenScoresHighestFirstWithTiesAhead() throws Exception {
		GameCanvas2 game = start();
		read(() -> {
			game.recordScore("a", 30);
			game.recordScore("b", 50);
			game.recordScore("c", 30);
			game.recordScore("", 10);
			for (int i = 0; i < 7; i++) {
				game.recordScore("x", 20);
			}
			return null;
		});
		String[] names = (String[]) get("playerNames");
		int[] scores = (int[]) get("scores");
		// Eleven scores leave ten: the 10 drops off, and a later equal score goes ahead of earlier
		// ones, so c (30) ranks before a (30).
		assertArrayEquals(new String[] {"b", "c", "a"}, new String[] {names[0], names[1], names[2]});
		assertArrayEquals(new int[] {50, 30, 30, 20, 20, 20, 20, 20, 20, 20}, scores);
		assertEquals(10, number("entryCount"));
	}

	@Test
	public void savesBeforeAnyGameAreKeptAndTheirLoadStartsLevelOne() throws Exception {
		GameCanvas2 game = start();
		read(() -> {
			game.recordScore("a", 7);
			game.recordScore("b", 9);
			return null;
		});
		// The record saved here has level -1, so GameSettings.load fails and the load entry starts
		// level index 0 at (9,11), while the ranking is still read back.
		restart();
		assertEquals("b", ((String[]) get("playerNames"))[0]);
		keys(DOWN, SOFT_LEFT);
		until(() -> state() == 22);
		assertEquals(0, number("board.level"));
		assertArrayEquals(new int[] {9, 11}, tile());
	}

	@Test
	public void relicTempleWantsARelicAndTakesIt() throws Exception {
		start();
		newGame(3);
		skipText();
		// Without a relic the temple only asks for one; after place and R at (13,0) pick it up,
		// the second visit takes it (relicCount 1 to 0) and ends the level (state 9).
		place(1, 21, 1);
		walk("D");
		assertTrue(text().startsWith("主持：我们的一件神秘的圣物丢失了"));
		place(13, 0, 0);
		walk("R");
		place(1, 21, 1);
		walk("D");
		assertEquals(0, number("board.scene.relicCount"));
		assertEquals(9, number("board.scene.sceneState"));
	}

	/** Sets the board's text and types it a step at a time, all of it where steps is -1. */
	private static void type(String text, int steps) throws Exception {
		read(() -> {
			DialogText dialog = (DialogText) get("board.dialog");
			Method step = DialogText.class.getDeclaredMethod("typeNextChar");
			step.setAccessible(true);
			// setText restarts the text each call, so each call of type counts its steps from the
			// text's beginning.
			dialog.setText(text, 3);
			// Steps of -1 never equal i, so the loop types until charIndex reaches the text's
			// length.
			for (int i = 0; i != steps && number("board.dialog.charIndex") < text.length(); i++) {
				step.invoke(dialog);
			}
			return null;
		});
	}

	@Test
	public void tagsTakeNoTypingStepAndZPauses() throws Exception {
		start();
		type("[F]ab[Z]c", 3);
		// After three steps charIndex is 3 while only 2 characters show; after six steps charIndex
		// is 8, past [Z], and pauseTicks is 4.
		assertEquals(3, number("board.dialog.charIndex"));
		assertEquals(2, number("board.dialog.charsShown"));
		type("[F]ab[Z]c", 6);
		assertEquals(8, number("board.dialog.charIndex"));
		assertEquals(4, number("board.dialog.pauseTicks"));
	}

	/** The last character typed is drawn just left of the cursor, on the cursor's line. */
	private static void assertDrawnBeforeCursor(String text) throws Exception {
		type(text, -1);
		assertTrue(text.replace("\n", "/"), (Boolean) read(() -> {
			// Draws the box into an offscreen image of the screen's size, then checks the cell one
			// character wide and one font height tall just left of the cursor; any pixel with
			// nonzero RGB, alpha ignored, counts as drawn.
			Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
			((DialogText) get("board.dialog")).draw(image.getGraphics());
			int x = number("board.dialog.cursorX"), y = number("board.dialog.cursorY");
			Font font = (Font) get("board.dialog.font");
			int width = font.charWidth(text.charAt(text.length() - 1)), height = font.getHeight();
			int[] rgb = new int[width * height];
			image.getRGB(rgb, 0, width, x - width, y, width, height);
			for (int pixel : rgb) {
				if ((pixel & 0xffffff) != 0) {
					return true;
				}
			}
			return false;
		}));
	}

	@Test
	public void textStaysWithTheCursorAfterAnEarlyLineBreak() throws Exception {
		start();
		Font font = (Font) get("board.dialog.font");
		// narrow letters up to where the cursor box no longer fits on the line
		String line = "";
		int left = number("board.dialog.leftX"), right = number("board.dialog.rightX");
		// Adds 'i' while the line plus the 6 pixels kept for the cursor still fits, so one more
		// 'i' forces an early wrap; the second case adds two line breaks before it.
		while (left + font.charWidth('i') * line.length() + 6 <= right) {
			line += "i";
		}
		assertDrawnBeforeCursor(line + "i");
		assertDrawnBeforeCursor(line + "\n\ni");
	}

	@Test
	public void cameraKeepsAMapSmallerThanTheScreenAtTheTopLeft() throws Exception {
		start();
		try {
			// a larger phone, on which level 1's 192 x 256 map is narrower and shorter
			GameCanvas.screenWidth = 240;
			GameCanvas.screenHeight = 320;
			newGame(0);
			assertEquals(0, number("board.map.offsetX"));
			assertEquals(0, number("board.map.offsetY"));
		} finally {
			// The screen sizes are static and shared by every test, so they go back to 176 x 220
			// even when an assertion fails.
			GameCanvas.screenWidth = 176;
			GameCanvas.screenHeight = 220;
		}
	}
}
