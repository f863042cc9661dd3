package MelvaNor;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game board: joins the map, the player's scene and the text box, runs a level frame by frame,
 * moves on to the next level when one is done, and keeps the score.
 */
public class GameSettings {
	/** The last nickname entered for the ranking. */
	static String playerName = "";
	/** The highest level index the level select offers. */
	static int maxLevel = 0;

	/**
	 * The 16x16 grids of the redirected level 6 (魔幻时空), in TileMap's packed cell format. Grid 0
	 * is the forest with the start and the special tree; the teleport events at the edges move the
	 * player between the grids.
	 */
	private static final int[][][] LEVEL_MAPS = {
		{{28,28,28,28,28,0,28,28,28,28,28,0,28,28,28,28},
		 {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,83887389,0,0,29,0,0,100664605,0,0,29,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,268436736,0,0,0,0,0},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {0,0,0,29,0,0,29,0,0,29,0,0,134219037,0,0,28},
		 {28,0,0,0,0,0,0,167773440,0,0,0,0,0,0,0,0},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,184550685,0,0,29,0,0,117441821,0,0,29,0,0,0},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {0,0,0,29,0,0,234882333,0,0,29,0,0,201327901,0,0,28},
		 {28,0,0,0,0,0,0,369100032,0,0,0,0,0,0,0,0},
		 {318768384,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,50332928,0,301991168,33555712,251659520,150996224,218105088,0,335545600,16778496,67110144,285213952,352322816,0,28}},

		{{28,0,28,28,83887360,28,0,100664576,28,28,28,28,0,28,28,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,16778496},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
		 {0,0,0,29,0,0,29,0,0,29,0,0,29,0,0,67110144},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,167773440},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,29,0,0,29,0,0,29,0,0,29,0,0,33555712},
		 {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,117441792},
		 {28,0,0,29,0,0,29,0,0,29,0,0,29,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,150996224},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,134219008},
		 {28,0,0,29,0,0,29,0,0,29,0,0,29,0,0,50332928},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,28,28,0,28,0,28,28,28,28,28,28,28,0,28,28}},

		{{28,16778496,0,28,28,28,28,33555712,0,28,28,28,28,50332928,0,28},
		 {67110144,0,0,0,0,0,0,0,0,0,0,0,0,0,0,83887360},
		 {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
		 {28,0,0,29,0,0,29,0,0,29,0,0,29,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {100664576,0,0,29,0,0,29,0,0,29,0,0,29,0,0,28},
		 {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,29,0,0,29,0,0,29,0,0,29,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,117441792},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
		 {28,0,0,29,0,0,29,0,0,29,0,0,29,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,134219008},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
		 {28,0,150996224,28,167773440,0,28,28,28,28,28,28,28,28,28,28}},

		{{28,28,0,28,28,28,0,28,0,28,28,0,28,28,28,28},
		 {83887360,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,100664576},
		 {167773440,0,0,29,0,0,29,0,0,29,0,0,29,0,0,0},
		 {67110144,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,29,0,0,29,0,0,29,0,0,29,0,0,28},
		 {50332928,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {33555712,0,0,29,0,0,29,0,0,29,0,0,29,0,0,28},
		 {117441792,0,0,0,0,0,0,0,0,0,0,0,0,0,0,134219008},
		 {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
		 {150996224,0,0,29,0,0,29,0,0,29,0,0,29,0,0,28},
		 {16778496,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,184550656,28,28,0,28,28,28,28,28,28,28,28,0,28,28}},

		{{28,150996224,28,28,0,134219008,28,28,28,28,0,117441792,28,28,28,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {50332928,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {0,0,0,29,0,0,29,0,0,29,0,0,29,0,0,67110144},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,29,0,0,29,0,0,29,0,0,29,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,83887360},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,29,0,0,29,0,0,29,0,0,29,0,0,28},
		 {100664576,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,29,0,0,29,0,0,29,0,0,29,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,28,28,28,0,33555712,28,0,28,28,0,16778496,28,28,0,28}},

		{{28,0,16778496,67110144,33555712,0,83887360,150996224,28,28,134219008,28,100664576,50332928,117441792,28},
		 {167773440,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,29,0,0,29,0,0,29,0,0,29,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,29,0,0,29,0,0,29,0,0,29,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,29,0,0,29,0,0,29,0,0,29,0,0,28},
		 {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {0,0,0,29,0,0,29,0,0,29,0,0,29,0,0,28},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
		 {28,0,0,0,0,0,0,0,0,0,0,0,0,0,0,28},
		 {28,0,28,28,28,0,28,28,28,28,28,0,28,28,28,28}}
	};

	private TileMap map;
	private DialogText dialog;
	private MazeScene scene;
	/** The level being played, -1 until a game has started. */
	private int level = -1;
	private int score = 0;

	public GameSettings(Font font) throws Exception {
		map = new TileMap(LEVEL_MAPS);
		dialog = new DialogText(this, font);
		scene = new MazeScene(map, dialog, this, font);
	}

	/** A fresh start begins a new run, with gold and score at zero. */
	void startGame(int level, boolean fresh) {
		this.level = level;
		if (fresh) {
			score = 0;
		}
		map.enterLevel(level, scene, dialog, fresh);
	}

	/**
	 * One frame of play. A level whose scene is done and whose last text has gone adds its points
	 * and the next level starts, keeping the gold; true once the last level is done.
	 */
	boolean isFinished(GameCanvas2 canvas) {
		dialog.advanceTyping();
		scene.update();
		map.checkAllSprites();
		canvas.repaintArea();
		if (scene.isDone() && dialog.isDone()) {
			score += scene.levelScore();
			level++;
			if (level >= TileMap.levelNames.length) {
				return true;
			}
			if (maxLevel < level) {
				maxLevel = level;
			}
			map.enterLevel(level, scene, dialog, false);
		}
		return false;
	}

	int getScore() {
		return score;
	}

	void draw(Graphics g) {
		map.drawMap(g);
		map.renderScene(g, scene);
		dialog.draw(g);
	}

	/** True while keys belong to the board: a text is showing or the scene is blocked. */
	boolean isBusy() {
		return !dialog.isDone() || scene.isBlocked();
	}

	void onKey(int dir, int keyCode) {
		if (!dialog.isDone()) {
			dialog.finish();
		} else {
			scene.onKey(dir, keyCode);
		}
	}

	void releaseKey() {
		scene.cancelMove();
	}

	/** Before a game has started only the level -1 and the score are written. */
	void save(DataOutputStream out) throws Exception {
		out.writeInt(level);
		out.writeInt(score);
		if (level < 0) {
			return;
		}
		map.writeState(out);
		scene.save(out);
	}

	/** False when the saved level is not a level. */
	boolean load(DataInputStream in) throws Exception {
		level = in.readInt();
		score = in.readInt();
		if (level < 0 || level >= TileMap.levelNames.length) {
			return false;
		}
		map.readState(in, level, dialog);
		scene.load(in);
		return true;
	}

	void resume() {
		map.markDirty();
	}

	void refresh() {
		map.markDirty();
	}

	void onTextChanged() {
		map.markDirty();
	}
}
