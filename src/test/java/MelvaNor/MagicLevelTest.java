/*
 * Plays level index 5 through Phone's emulator driver and checks, by reflection into the running
 * board, that a step onto an edge event swaps the loaded grid and that shaking trees gives text
 * until the special tree ends the level.
 */
package MelvaNor;

import static MelvaNor.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Level 6 (魔幻时空) plays on the grids it is redirected to. Its start is (7,13) in grid 0. */
public class MagicLevelTest {

	@Test
	public void edgeEventMovesThePlayerToTheTargetGrid() throws Exception {
		start();
		newGame(5);
		assertTrue(text().startsWith("第6关:魔幻时空\n闯过山洞"));
		assertArrayEquals(new int[] {7, 13}, tile());
		// One step down and seven left from (7,13) end on column 0 of row 14, where the edge event
		// is.
		walk("DLLLLLLL");
		// grid 0's action 19 is {4,2,2,0,1}: grid 2, tile (2,0), facing down
		assertArrayEquals(new int[] {2, 0}, tile());
		assertEquals(1, number("board.scene.facing"));
		int[][] grid = (int[][]) get("board.map.tileGrid");
		int[][] target = ((int[][][]) get("board.map.levelMaps"))[2];
		for (int row = 0; row < 16; row++) {
			for (int col = 0; col < 16; col++) {
				// The loaded grid keeps only the low eight bits of each packed cell of the target
				// grid.
				assertEquals(target[row][col] & 0xff, grid[row][col]);
			}
		}
	}

	@Test
	public void treesTalkAndTheSpecialTreeEndsTheLevelOnTheSecondShake() throws Exception {
		start();
		newGame(5);
		walk("UL");
		assertTrue(text().contains("没有效果"));
		walk("UUUUU");
		assertTrue(text().startsWith("[F]神秘老人"));
		walk("RDR");
		assertTrue(text().contains("没有效果"));
		walk("R");
		assertTrue(text().contains("露出一个洞"));
		assertEquals(9, number("board.scene.sceneState"));
		keys(SELECT);
		until(() -> number("board.level") == 6);
		// newGame raised maxLevel to 5, so finishing this level lifts it to 6.
		assertEquals(6, GameSettings.maxLevel);
		assertTrue(text().contains("地洞"));
	}
}
