/*
 * Plays the running game from its title menu through Phone, walking routes written one tile per
 * letter and reading the board's fields by reflection between frames. Each test begins with start,
 * directly or through finishTheLastLevel, so no saved record, ranking or raised maxLevel carries
 * over from another test. The routes below are joined and cut to reach each job's tile.
 */
package MelvaNor;

import static MelvaNor.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The jobs of play, each from the title menu of the running game. Level 1 starts at (9,11). */
public class PlayTest {
	/**
	 * From the start at (9,11) to the gold; walking it gives 5 gold and leaves the player at
	 * (3,9), where savedGameLoadsBack finds them after reloading.
	 */
	static final String TO_GOLD = "RUUUULLLLDLDLLU";
	/** From the gold: two rocks into the river, then the boat to its far end at (8,1). */
	static final String GOLD_TO_BOAT = "RRUURRRDDDRDRUUURULLLLLDLUUUU";
	/** From the boat's far end to the tile under the fixed rock. */
	static final String BOAT_TO_ROCK = "LLLLLDLL";

	private static void assertTile(int col, int row) throws Exception {
		assertArrayEquals(new int[] {col, row}, tile());
	}

	@Test
	public void newGameStartsLevelOneAndAKeyFinishesItsIntro() throws Exception {
		start();
		newGame(0);
		assertTrue(text().startsWith("一夜"));
		assertTile(9, 11);
		// Right after the start the text is typed less than halfway, so the jump to its end below
		// comes from the key, through GameSettings.onKey and dialog.finish.
		int typed = number("board.dialog.charIndex");
		assertTrue(typed < text().length() / 2);
		keys(SELECT);
		until(() -> number("board.dialog.charIndex") >= text().length() - 1);
	}

	@Test
	public void arrowsTurnThenWalkAndReleaseStopsAtTheNextTile() throws Exception {
		start();
		newGame(0);
		skipText();
		// The first arrow only turns the player to facing 0 (right); the tile stays (9,11).
		press(RIGHT);
		settle();
		assertTile(9, 11);
		assertEquals(0, number("board.scene.facing"));
		walk("R");
		assertTile(10, 11);
		// Already facing right, this R presses once and is blocked, so the tile stays (10,11).
		walk("R");
		assertTile(10, 11);
		walk("U");
		// Held down, UP keeps the player walking; once posY passes row 9's centre, 9 * 16 + 8 =
		// 152, the release calls releaseKey and the player stops on the next tile, row 8.
		display().keyPressed(UP);
		until(() -> number("board.scene.posY") < 9 * 16 + 8);
		display().keyReleased(UP);
		settle();
		assertTile(10, 8);
	}

	@Test
	public void rockPushedIntoWaterIsASteppingStone() throws Exception {
		start();
		newGame(0);
		walk("RUUUULLLLL");
		assertTile(5, 7);
		// The rock pushed in by the last L lies in the water, so this step lands on (4,7).
		walk("L");
		assertTile(4, 7);
	}

	@Test
	public void goldAndRelicsAreCounted() throws Exception {
		start();
		newGame(0);
		walk(TO_GOLD);
		assertEquals(5, number("board.scene.gold"));
		assertTrue(text().contains("[C]5[A]金币"));
		skipText();
		newGame(3);
		skipText();
		// place skips the walk from level 4's start; the relic is picked up by the step right from
		// (13,0).
		place(13, 0, 0);
		walk("R");
		assertEquals(1, number("board.scene.relicCount"));
		assertEquals("你检到一个圣物，但不知道有啥用。", text());
	}

	@Test
	public void boatCarriesThePlayerAcrossTheRiver() throws Exception {
		start();
		newGame(0);
		// A start that passes the gold, then GOLD_TO_BOAT from its fifth letter without its last
		// U, stops at (5,5); that last U rides the boat to (8,1).
		walk("RUUUULLLLDLU" + GOLD_TO_BOAT.substring(4, GOLD_TO_BOAT.length() - 1));
		assertTile(5, 5);
		walk("U");
		assertTile(8, 1);
	}

	@Test
	public void boatCarriesARockLoadedOnIt() throws Exception {
		start();
		newGame(4);
		skipText();
		// on the island of level 5, with rock 15 right of the player and rock 13 above that
		place(13, 13, 0);
		walk("RUUU");
		walk("LU");
		// Boat and rock are looked up by their ids; the rock one tile right of the boat, on its
		// row, shows it rode along to column 18 (296 pixels).
		PathSprite boat = (PathSprite) read(() -> ((TileMap) get("board.map")).findSpriteById(8));
		PathSprite rock = (PathSprite) read(() -> ((TileMap) get("board.map")).findSpriteById(13));
		assertEquals(18 * 16 + 8, boat.x);
		assertEquals(boat.x + 16, rock.x);
		assertEquals(boat.y, rock.y);
		assertTile(18, 9);
	}

	@Test
	public void templeTakesGoldOnlyOnYes() throws Exception {
		start();
		newGame(0);
		walk(TO_GOLD + GOLD_TO_BOAT + BOAT_TO_ROCK + "U");
		assertTrue(text().contains("一点动静都没有"));
		walk("D");
		// State 8 is the yes/no box; SOFT_RIGHT refuses it and the gold stays 5.
		assertEquals(8, number("board.scene.sceneState"));
		answer(SOFT_RIGHT);
		assertEquals(5, number("board.scene.gold"));
		// Turning away first makes walk press D twice, a turn then the step that asks again.
		press(UP);
		settle();
		walk("D");
		answer(SOFT_LEFT);
		// Agreeing takes 4 of the 5 gold; afterwards the U that before only showed text leads on
		// to (1,1).
		assertEquals(1, number("board.scene.gold"));
		assertTrue(text().contains("我已经帮你解除了"));
		walk("U");
		assertTile(1, 1);
	}

	@Test
	public void templeSaysSoWhenTheGoldIsShort() throws Exception {
		start();
		newGame(0);
		// This route avoids the gold, so the temple finds too little and no yes/no box opens
		// (state 0).
		walk("RUUUULLLLDLU" + GOLD_TO_BOAT.substring(4) + BOAT_TO_ROCK + "D");
		assertTrue(text().contains("你的钱有点不够啊"));
		assertEquals(0, number("board.scene.sceneState"));
	}

	@Test
	public void restoringTheMapPutsTheRocksBack() throws Exception {
		start();
		newGame(0);
		walk("RUUUULLLLLDDLD");
		// State 2 is the restore question; SOFT_LEFT agrees and rock 5 returns to (5,7), pixel
		// centre (88,120).
		assertEquals(2, number("board.scene.sceneState"));
		answer(SOFT_LEFT);
		PathSprite rock = (PathSprite) read(() -> ((TileMap) get("board.map")).findSpriteById(5));
		assertFalse(rock.isDone());
		assertEquals(5 * 16 + 8, rock.x);
		assertEquals(7 * 16 + 8, rock.y);
	}

	@Test
	public void finishedLevelGoesOnToTheNextKeepingTheGold() throws Exception {
		start();
		newGame(0);
		walk(TO_GOLD + GOLD_TO_BOAT + BOAT_TO_ROCK + "D");
		answer(SOFT_LEFT);
		walk("UU");
		assertEquals(9, number("board.scene.sceneState"));
		// State 9 ends the level; the SELECT lets isFinished start level index 1 without a fresh
		// start, so the 1 gold is kept.
		keys(SELECT);
		until(() -> number("board.level") == 1);
		assertEquals(1, GameSettings.maxLevel);
		assertEquals(1, number("board.scene.gold"));
		assertTrue(number("board.score") > 0);
		assertTile(6, 2);
	}

	@Test
	public void levelSelectWrapsStartsAndGoesBack() throws Exception {
		start();
		// Raised after start so the level select offers indexes 0 to 2; state 23 is that select,
		// and UP from 0 wraps to 2, DOWN from 2 back to 0.
		GameSettings.maxLevel = 2;
		keys(SOFT_LEFT);
		assertEquals(23, state());
		keys(UP);
		assertEquals(2, number("cursor"));
		keys(DOWN);
		assertEquals(0, number("cursor"));
		keys(SOFT_RIGHT);
		until(() -> state() == 21 && CatMID.renderer.menu.isSelectPending());
		// SOFT_RIGHT went back to the title (21); from there SOFT_LEFT, DOWN, SOFT_LEFT starts
		// level index 1.
		keys(SOFT_LEFT, DOWN, SOFT_LEFT);
		until(() -> state() == 22);
		assertEquals(1, number("board.level"));
		assertTrue(text().contains("陌生的村庄"));
	}

	@Test
	public void savedGameLoadsBack() throws Exception {
		start();
		newGame(0);
		walk(TO_GOLD);
		skipText();
		// The in-game menu's third entry, which the reload below shows to be the save.
		keys(SOFT_LEFT, DOWN, DOWN, SOFT_LEFT);
		until(() -> state() == 22);
		restart();
		// The title's second entry loads the record kept across restart.
		keys(DOWN, SOFT_LEFT);
		until(() -> state() == 22);
		assertEquals(0, number("board.level"));
		assertTile(3, 9);
		assertEquals(5, number("board.scene.gold"));
		// The sprite taken on the way (id 6) stays gone, while id 5 is still on the map.
		assertNull(read(() -> ((TileMap) get("board.map")).findSpriteById(6)));
		assertNotNull(read(() -> ((TileMap) get("board.map")).findSpriteById(5)));
	}

	/** Level 7's goal, the tile above (0,22), ends the game. */
	private static void finishTheLastLevel() throws Exception {
		start();
		newGame(6);
		skipText();
		// Facing 3 (up) under the goal, one U finishes the last level and the score form replaces
		// the canvas.
		place(0, 22, 3);
		walk("U");
		skipText();
		until(() -> current() instanceof ScoreSubmitForm);
		assertEquals("上传积分", current().getTitle());
	}

	@Test
	public void scoreFormRanksTheNameAndTheRankingGoesBack() throws Exception {
		finishTheLastLevel();
		int score = number("board.score");
		assertTrue(score > 0);
		command("确定");
		until(() -> current() == CatMID.renderer);
		assertEquals(GameCanvas2.STATE_RANKING, state());
		// start emptied the ranking, so the confirmed name and score take slot 0.
		assertEquals("玩家", ((String[]) get("playerNames"))[0]);
		assertEquals(score, ((int[]) get("scores"))[0]);
		// Arrows keep the ranking up; SELECT returns to the title (21).
		keys(DOWN, UP, SELECT);
		assertEquals(21, state());
	}

	@Test
	public void scoreFormCancelReturnsToTheTitle() throws Exception {
		finishTheLastLevel();
		command("取消");
		until(() -> current() == CatMID.renderer);
		assertEquals(21, state());
		// Cancelling records nothing, so slot 0 keeps its empty name.
		assertEquals("", ((String[]) get("playerNames"))[0]);
	}

	@Test
	public void rankingOpensFromTheMenuAndAnotherKeyGoesBack() throws Exception {
		start();
		// The fifth title entry opens the ranking.
		keys(DOWN, DOWN, DOWN, DOWN, SOFT_LEFT);
		assertEquals(GameCanvas2.STATE_RANKING, state());
		keys(DOWN);
		assertEquals(GameCanvas2.STATE_RANKING, state());
		keys(SOFT_RIGHT);
		assertEquals(21, state());
	}

	@Test
	public void reboundKeyAndSoundAreKeptAfterExit() throws Exception {
		start();
		keys(DOWN, DOWN, SOFT_LEFT);
		assertEquals(GameCanvas2.STATE_SETTINGS, state());
		// In the settings, the second key binding becomes '6' (keyCodes[1] below); three entries
		// further down, SOFT_RIGHT turns sound off and SOFT_LEFT leaves.
		keys(DOWN, SOFT_RIGHT, '6', SOFT_RIGHT);
		keys(DOWN, DOWN, DOWN, SOFT_RIGHT, SOFT_LEFT);
		assertFalse(GameCanvas2.soundEnabled);
		until(() -> state() == 21 && CatMID.renderer.menu.isSelectPending());
		newGame(0);
		skipText();
		// The first '6' only turns, the second steps, so '6' moves the player one tile right to
		// (10,11).
		keys('6');
		settle();
		keys('6');
		settle();
		assertTile(10, 11);
		// UP from the menu's top puts the cursor on 退出, which exit then chooses.
		keys(SOFT_LEFT, UP);
		exit();
		// Set back to true so the false read after restart can only come from the saved record.
		GameCanvas2.soundEnabled = true;
		restart();
		assertEquals('6', ((int[]) get("keyCodes"))[1]);
		assertFalse(GameCanvas2.soundEnabled);
	}
}
