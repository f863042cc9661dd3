package MelvaNor;

import static MelvaNor.Phone.*;
import static org.junit.Assert.*;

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
		place(1, 21, 1);
		walk("D");
		assertTrue(text().startsWith("主持：我们的一件神秘的圣物丢失了"));
		place(13, 0, 0);
		walk("R");
		place(1, 21, 1);
		walk("D");
		assertEquals(0, number("board.scene.battleCount"));
		assertEquals(9, number("board.scene.sceneState"));
	}
}
