/*
 * Runs a game screen as a state machine: the `state` field decides what paint draws and which
 * handler keyPressed sends keys to, and update carries out one-shot steps (start a level, load,
 * save) before returning to play. On the title and play screens a key goes first to the inherited
 * menu handler. A nonzero result picks a menu action; otherwise the key is looked up in the
 * rebindable keyCodes table and passed to the board as a direction index. Settings, level
 * selection and the ranking list each have their own draw and key methods and share cursor and
 * scrollOffset. Key bindings, the sound flag, player name, max level, the ten-entry score table
 * and the board's own data are kept in one record, which saveGame writes and loadGame reads in the
 * same field order.
 */
package MelvaNor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas2 extends GameCanvas {

	/**
	 * Each value is also the result code keyPressed gets for the matching menuItems entry, counted
	 * from 1; 2, 3, 4 and 6 are also the states those entries enter. States 1 to 3 last only until
	 * the next update.
	 */
	public static final int STATE_START_LEVEL = 1;
	
	public static final int STATE_LOAD_GAME = 2;
	public static final int STATE_SAVE_GAME = 3;
	public static final int STATE_SETTINGS = 4;
	
	public static final int STATE_HELP = 5;
	public static final int STATE_RANKING = 6;
	public static final int STATE_EXIT = 7;

	/**
	 * One flag per menuItems entry. Entry 2, the save item, is turned off on the title screen and
	 * is re-enabled on each key press only while playing.
	 */
	private boolean[] softKeyEnabled = {true, true, true, true, true, true, true};

	private String[] menuItems = {
		"新游戏",
		"载入游戏",
		"保存游戏",
		"设置",
		"帮助",
		"排行榜",
		"退出"
	};
	
	/**
	 * The bindings for left, right, up and down, in the same order as directionNames. The index of
	 * a match is passed to board.onKey. They can be changed in settings and are the first four
	 * ints of the saved record.
	 */
	private int[] keyCodes = {-3, -4, -1, -2};
	private String[] directionNames = {"向左", "向右", "向上", "向下"};

	private String recordStoreName = "wl4";

	private GameSettings board;
	/**
	 * Parallel arrays sorted by score, highest first, as insertScore keeps them. An empty name
	 * marks the first unused slot.
	 */
	private int scores[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private String playerNames[] = {"", "", "", "", "", "", "", "", "", ""};
	
	private Image tileImage;
	private Image cursorImage;
	private Font smallFont = Font.getFont(
		Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	/**
	 * These private states start at 21 so they never clash with the public codes 1 to 7.
	 */
	private final int STATE_TITLE = 21;
	private final int STATE_PLAYING = 22;
	private final int STATE_LEVEL_CONFIRM = 23;
	
	private int state = STATE_TITLE;
	/**
	 * This is the state restored when leaving the settings or ranking screens.
	 */
	private int previousState;
	private Image backgroundImage;
	/**
	 * The cursor is shared by several screens. In level select it is the level index, later passed
	 * to board.startGame. In settings it is the row, 0 to 4, where 4 is the sound row.
	 */
	private int cursor = 0;
	/**
	 * This is the first visible row in the settings and ranking lists.
	 */
	private int scrollOffset = 0;
	/**
	 * While on, the next ordinary key pressed in settings becomes the binding for the highlighted
	 * direction.
	 */
	private boolean editMode = false;
	
	public static boolean soundEnabled = true;
	
	public GameCanvas2(CatMID midlet, Image background) {
		super(midlet);

		try {
			// This runs before loadResources creates board, so only the settings and scores are
			// read here and the board section is skipped.
			loadGame();
			backgroundImage = background;
			frameDelay = 60;
			
			loadResources();
			initialize();
		} catch (final Exception ex) {
		}
	}

	/**
	 * serviceRepaints blocks until the full-screen paint has finished.
	 */
	void repaintArea() {
		repaint(0, 0, screenWidth, screenHeight);
		serviceRepaints();
	}

	private void loadResources() throws Exception {
		tileImage = Image.createImage("/mbk.png");
		cursorImage = Image.createImage("/msl.png");

		menu = new OptionMenu(
			menuItems, tileImage, cursorImage, smallFont, softKeyEnabled);

		board = new GameSettings(smallFont);
		state = STATE_TITLE;
	}

	protected void update() {
		try {
			switch (state) {
				// cursor holds the level chosen in level select, or 0 when keyPressed skipped the
				// selection.
				case STATE_START_LEVEL: {
					board.startGame(cursor, true);
					repaint();
					state = STATE_PLAYING;
				} break;
				case STATE_LOAD_GAME: {
					loadGame();
					state = STATE_PLAYING;
					repaint();
				} break;
				case STATE_SAVE_GAME: {
					saveGame();
					state = STATE_PLAYING;
				} break;
				case STATE_TITLE: {
					// On the title screen with no selection pending, the save entry is disabled
					// and the left soft key code -6 is fed to the inherited key handler.
					if (!menu.isSelectPending()) {
						softKeyEnabled[2] = false;
						super.handleKey(-6);
					}
				} break;
				case STATE_PLAYING: {
					// When the board reports it is finished, its score is passed to the score
					// entry form and the next update starts from the title state.
					if (board.isFinished(this)) {
						repaintAll();
						show(new ScoreSubmitForm(this, board.getScore()));
						state = STATE_TITLE;
					}
				} break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Settings has five rows: one per direction plus the sound row. -7 toggles edit mode, or
	 * toggles sound on the last row, so edit mode can never be active on row 4 and
	 * keyCodes[cursor] stays in range. -6 returns to previousState.
	 */
	protected void handleSettingsKey(int keyCode) {
		switch (keyCode) {
			case -7: {
				// the row after the direction keys toggles the sound
				if (cursor == directionNames.length) {
					soundEnabled = !soundEnabled;
					repaint();
					break;
				}
				editMode = !editMode;
				repaint();
			} break;
			case -6: {
				state = previousState;
				repaint();
			} break;
			default: {
				if (editMode) {
					// In edit mode even the up and down codes become the binding, so the cursor
					// stays put until -7 ends editing.
					keyCodes[cursor] = keyCode;
				} else if (keyCode == -1) {
					// Up and down wrap around: up from 0 goes to 4, and down from 4 goes to 0.
					if (--cursor < 0) cursor = keyCodes.length;
				} else if (keyCode == -2) {
					if (++cursor > keyCodes.length) cursor = 0;
				}

				// This keeps the cursor visible. visibles is the number of rows that fit minus the
				// title and button rows. For example, a row height of 13 on a 208-pixel screen
				// gives (208-26)/13-1 = 13.
				if (scrollOffset > cursor) {
					scrollOffset = cursor;
				} else {
					int rowHeight = smallFont.getHeight() + 1;
					int visibles = ((getHeight() - 2 * rowHeight) / rowHeight) - 1;
					
					if (scrollOffset + visibles < cursor) {
						scrollOffset = cursor - visibles;
					}
				}
				repaint();
			}
		}
	}
	
	/**
	 * Returns the text before the first space, or the whole string if it has none. It shortens key
	 * names from getKeyName for the settings rows.
	 */
	private String firstWord(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == ' ') {
				return s.substring(0, i);
			}
		}
		return s;
	}
	
	private void drawSettings(Graphics g) {
		String msg;
		
		int sw = screenWidth;
		int sh = screenHeight;
		int rowHeight = smallFont.getHeight() + 2;

		g.setColor(0);
		g.fillRect(0, 0, sw, sh);
		int x = 4;
		int y = sh - rowHeight - 4;
		// The bottom-left button always shows actionLabels[0]. The bottom-right one shows
		// actionLabels[2] while editing and actionLabels[1] otherwise.
		int w = smallFont.stringWidth(actionLabels[0]) + 6;

		drawButton(x, y, w, rowHeight + 2, g, actionLabels[0], true, true, true);
		msg = editMode ? actionLabels[2] : actionLabels[1];
		w = smallFont.stringWidth(msg);
		x = screenWidth - w - 10;

		drawButton(x, y, w + 6, rowHeight + 2, g, msg, true, true, true);
		y = 2;

		g.setColor(0xffffaf);
		g.drawString(keyboardTitle, 4, y, Graphics.TOP | Graphics.LEFT);

		y += rowHeight;
		g.drawLine(0, y, sw, y);
		y += 1;

		// The loop runs to directionNames.length inclusive so the extra sound row is drawn after
		// the four bindings.
		for (int i = scrollOffset; i <= directionNames.length; i++) {
			if (i == cursor) {
				g.setColor(0x4f4f5f);
				g.fillRect(0, y, sw, rowHeight);

				g.drawImage(
					cursorImage, 2, y + (rowHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
				g.setColor(0xffbfbf);
			} else {
				g.setColor(0xffffff);
			}

			if (i < directionNames.length) {
				msg = directionNames[i] + "[" + firstWord(getKeyName(keyCodes[i])) + "]";
			} else {
				msg = "音效[" + (soundEnabled ? "开" : "关") + "]";
			}

			g.drawString(msg,
				3 + cursorImage.getWidth(), y + 1, Graphics.TOP | Graphics.LEFT);

			y += rowHeight;
		}
	}

	/**
	 * The box holds seven rows. Drawing starts at cursor-6, so once cursor is 6 or more the
	 * selected level is the last row. For example, cursor 8 shows levels 2 to 8, labelled 3 to 9.
	 * Rows stop at maxLevel and at the end of TileMap.levelNames.
	 */
	private void drawLevelSelect(Graphics g) {
		int levels = GameSettings.maxLevel;
		int sx = 4;
		int w = screenWidth - 8;
		int h = 7 * (smallFont.getHeight() + 2) + 4;
		int y = screenHeight - h - 24;
		int rowHeight = smallFont.getHeight() + 2;

		g.setColor(0x000000);
		g.fillRect(sx, y, w, h);
		g.setColor(0xffff8f);
		g.drawRect(sx, y, w, h);

		sx += 4;
		y += 2;
		int startIdx = cursor - 6;

		for (int i = 0; i <= levels; i++) {
			if (i < startIdx) continue;

			if (i >= TileMap.levelNames.length) break;
			if (i == cursor) {
				g.setColor(0xff0000);
				g.drawRect(sx - 1, y, w - 7, rowHeight - 2);
			}

			g.setColor(0xffffff);
			g.drawString(
				String.valueOf(i + 1) + "." + TileMap.levelNames[i], sx, y, Graphics.LEFT | Graphics.TOP);

			y += rowHeight;
		}

		int cx = screenWidth / 2;
		y = screenHeight - rowHeight - 4;
		w = smallFont.stringWidth("选择") + 8;
		// h is reused as the gap that places the two buttons around the centre. For example, width
		// 176 and w 40 give h 24, so the left button spans 48 to 88 and the right one 112 to 152.
		h = (screenWidth - 2 * w) / 4;
		
		drawButton(cx - w - h, y, w, rowHeight + 2, g, "选择", true, true, true);
		drawButton(cx + h, y, w, rowHeight + 2, g, "取消", true, true, true);
	}

	/**
	 * -10, -6 and -3 confirm, and update then starts the level at cursor. -7 and -4 go back to the
	 * title. Up and down wrap within 0 to maxLevel.
	 */
	private void handleLevelSelectKey(int keyCode) {
		switch (keyCode) {
			case -10:
			case -6:
			case -3: {
				state = STATE_START_LEVEL;
			} break;
			case -7:
			case -4: {
				state = STATE_TITLE;
			} break;
			case -1: {
				if (cursor > 0) cursor--;
				else cursor = GameSettings.maxLevel;

				repaint();
			} break;
			case -2: {
				if (cursor < GameSettings.maxLevel) {
					cursor++;
				} else {
					cursor = 0;
				}

				repaint();
			} break;
		}
	}

	protected void paint(Graphics g) {
		g.setFont(smallFont);

		// The transient states 1, 2, 3 and 7 have no case here, so nothing is drawn for them.
		switch (state) {
			case STATE_TITLE: {
				g.setColor(0xffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(
					backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

				menu.draw(g, 0);
			} break;
			case STATE_PLAYING: {
				board.draw(g);

				// The menu is drawn over the board only while the board is not busy.
				if (!board.isBusy()) {
					menu.draw(g, menuArrows);
				}
			} break;
			case STATE_LEVEL_CONFIRM: {
				g.setColor(0xffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(
					backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				drawLevelSelect(g);
			} break;
			case STATE_RANKING: {
				drawRanking(g);
			} break;
			case STATE_SETTINGS: {
				drawSettings(g);
			} break;
		}
	}
	
	/**
	 * The help text is shown in a HelpForm, whose command returns the display to this canvas.
	 */
	private void showHelp() {
		String s;
		repaintAll();
		s = "【描述】\n" + 
		"一夜，皮皮猪忽发一梦：祖爷爷猪八戒告诉他世间还有妖魔鬼怪需要皮皮猪降服，但是以皮皮猪现在的实力还难敌这些妖魔鬼怪，皮皮猪必须重去西天取经。祖爷爷猪八戒临走时还撂下一句话：去找菩提祖师，他会收你为徒的。第二天一大早，皮皮猪背起行囊上路了……\n" +
		"【规则】\n" + 
		"游戏为过关游戏，共7关。每一关设置不同的地形、出发点和目标。玩家使用方向键在地图的可通过区域移动。当玩家来到大石块前，该石块前为空地并且可移动时，石块会被推动。有些石块无论如何也是推不动的，这时需要访问寺庙获得答案。一些寺庙会帮助玩家将地图恢复到最初的样子。一些村庄会告诉玩家特别有用的信息。某些关卡需要使用若干的船只才能达到目的。有时候可能需要在船上搭载一些石块。\n" +
		"【操作】\n" +
		"左功能键弹出游戏菜单。方向键控制移动。\n" +
		"【提示】\n" +
		"拜访寺庙时不要吝惜你的钱哦！\n" +
		"【客服】\n" +
		"电话：000-00000000\nE-mail ：service@studio.example";

		show(new HelpForm(this, "", s));
	}
	
	protected void keyPressed(int keyc) {
		int result = 0;
		// The save entry is usable only during play. This is set before the menu handler sees the
		// key.
		softKeyEnabled[2] = (state == STATE_PLAYING);
		
		switch (state) {
			case STATE_TITLE:
				// On the title screen -7 is ignored. Every other key falls through to the shared
				// menu and board handling.
				if (keyc == -7) return;
				// falls through to the menu handling
			default: {
				// While the board is busy the menu is skipped, result stays 0, and the key goes
				// straight to the board.
				if (!board.isBusy()) {
					result = super.handleKey(keyc);
				}

				switch (result) {
					case STATE_START_LEVEL: {
						cursor = 0;
						// A maxLevel above 0 means more than one level can be chosen, so the
						// selection list opens. Otherwise level 0 starts at once, because cursor
						// was just reset.
						if (GameSettings.maxLevel > 0) {
							state = STATE_LEVEL_CONFIRM;
						} else {
							state = STATE_START_LEVEL;
						}
					} break;
					case STATE_LOAD_GAME: {
						state = STATE_LOAD_GAME;
					} break;
					case STATE_SAVE_GAME: {
						state = STATE_SAVE_GAME;
					} break;
					case STATE_SETTINGS: {
						openSettings();
					} break;
					case STATE_HELP: {
						showHelp();
					} break;
					case STATE_RANKING: {
						// A null name shows the ranking without inserting a score.
						recordScore(null, 0);
					} break;
					case STATE_EXIT: {
						saveGame();
						CatMID.exit();
					} break;
				}

				if (result != 0) break;

				// dir stays -1 for an unbound key. If one code is bound to several directions, the
				// last index wins.
				int dir = -1;
				for (int i = 0; i < keyCodes.length; i++) {
					if (keyCodes[i] == keyc) {
						dir = i;
					}
				}

				board.onKey(dir, keyc);
			} break;
			case STATE_SETTINGS: {
				handleSettingsKey(keyc);
			} break;
			case STATE_LEVEL_CONFIRM: {
				handleLevelSelectKey(keyc);
			} break;
			case STATE_RANKING: {
				handleRankingKey(keyc);
			} break;
		}
	}
	
	protected void keyReleased(int keycode) {
		board.releaseKey();
	}

	/**
	 * The current state is remembered so that -6 in settings can return to it, and the cursor,
	 * scroll and edit mode start fresh.
	 */
	private void openSettings() {
		previousState = state;
		state = STATE_SETTINGS;
		editMode = false;
		cursor = 0;
		scrollOffset = 0;
		
		if (menu.isSelectPending()) {
			menu.confirm();
		}

		repaint();
	}

	/**
	 * White text drawn one pixel down and right, then black on top, gives a drop shadow.
	 */
	static void drawShadowText(String s, int x, int y, Graphics g) {
		g.setColor(0xffffff);
		g.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x000000);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The button is filled, tiled with tileImage (with a one-pixel gap between tiles), framed,
	 * given a caption wrapped character by character, and then bevelled.
	 */
	void drawButton(
			int x, int y, int w, int h,
			Graphics g, String caption, boolean doTiling, boolean hcenter, boolean vcenter) {
		// 绘制背景
		
		if (doTiling) {
			g.setColor(0xdaac9a);
			g.fillRect(x, y, w, h);

			g.setClip(x, y, w, h);
			int t_w = tileImage.getWidth() + 1;
			int t_h = tileImage.getHeight() + 1;

			int ex = x + w;
			int ey = y + h;

			for (int cy = y; cy < ey; cy += t_h) {
				for (int cx = x; cx < ex; cx += t_w) {
					g.drawImage(tileImage, cx, cy, Graphics.LEFT | Graphics.TOP);
				}			
			}

			// The clip is reset to the whole screen, not to whatever clip was set before.
			g.setClip(0, 0, screenWidth, screenHeight);
		}

		// 绘制边框
		g.setColor(0x000000);
		g.drawRect(x - 1, y - 1, w + 1, h + 1);
		if (caption != null && caption.length() > 0) {
			// This estimates the number of lines needed. For example, a caption 100 wide in a
			// 54-wide button gives 100/50+1 = 3. It drives the vertical centring and limits the
			// loop.
			int lines = (smallFont.stringWidth(caption) / (w - 4)) + 1;

			int cy = y;
			if (vcenter) {
				// The shift applies to the whole difference because - binds tighter than >>. For
				// example, h 16, line height 13 and one line give 1, which the clamp below raises
				// to y+2.
				cy += (h - (smallFont.getHeight() + 1) * lines >> 1);
			} else {
				cy += 2;
			}

			if (cy < y + 2) cy = y + 2;

			while ((lines > 0) && (caption.length() > 0)) {
				int sw;
				String s;
				if (smallFont.stringWidth(caption) + 4 > w) { // 横向放不下了,需要换行
					sw = 0;
					s = "";
					int i = 0;
					while (sw < w && i < caption.length()) {
						char c = caption.charAt(i);
						int c_w = smallFont.charWidth(c);

						// Characters are taken until the next one would leave less than a 4-pixel
						// margin. If not even the first fits, nothing is consumed and the loop
						// ends when lines runs out.
						if (sw + c_w + 4 > w) {
							break;
						}

						s += c;
						sw += c_w;
						i++;
					}

					caption = caption.substring(i);
				} else {
					s = caption;
					sw = smallFont.stringWidth(caption);
					// The rest fits on one line, so setting lines to 0 makes this the last pass.
					lines = 0;
				}

				drawShadowText(s, hcenter ? x + (w - sw >> 1) : x + 2, cy, g);
				cy += smallFont.getHeight() + 1;
				lines--;
			}
		}
		// 绘制高光和阴影
		g.setColor(0xffe6e6);
		g.drawLine(x, y + 1, x, y + h - 2);
		g.drawLine(x + 1, y, x + w - 2, y);
		g.setColor(0x785a5a);
		g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
		g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
	}

	/**
	 * 排行榜窗体
	 * 
	 * @param g   Graphics
	 */
	protected void drawRanking(Graphics g) {
		int w = screenWidth;
		int h = screenHeight;

		// There are three columns: name at 4, score at two fifths of the width, and rank past the
		// midpoint of the rest. For example, width 176 gives 70 and 133.
		int sx = 2 * w / 5;
		int division = (w - sx) / 2;
		int px = sx + division + 10;

		int y = 0;
		int fh = smallFont.getHeight() + 1;

		// ヘッダ
		drawButton(0, y, w, fh + 3, g, columnTitles[0], true, false, true);
		drawShadowText(columnTitles[1], sx, y + 1, g);
		drawShadowText(columnTitles[2], px, y + 1, g);

		y += fh + 3;

		final int[] COLOR_LIST = {0xefefff, 0xffffef};
		for (int j = scrollOffset; j < entryCount; j++) {
			// １レコード分
			g.setColor(COLOR_LIST[j % 2]);
			g.fillRect(0, y, w, fh);

			g.setColor(0x000000);
			g.drawString(playerNames[j], 4, y + 1, Graphics.TOP | Graphics.LEFT);
			// 得点
			g.setColor(COLOR_LIST[j % 2]);
			// The score column is refilled so an overlong name does not show through under the
			// score.
			g.fillRect(sx - 2, y, w - sx + 2, fh);

			g.setColor(0x000000);
			g.drawString(scores[j] + "", sx, y + 1, Graphics.TOP | Graphics.LEFT);

			// 順位
			g.drawString((j + 1) + "", px, y + 1, Graphics.TOP | Graphics.LEFT);

			y += fh;

			if (y >= h) break;
		}
		// 白でクリア
		if (y < h) {
			g.setColor(0xffffff);
			g.fillRect(0, y, w, h);
		}
	}

	
	// ランキング画面制御

	protected void handleRankingKey(int keyc) {
		switch (keyc) {
			case -2: {
				int h = smallFont.getHeight() + 1;
				int maxY = entryCount - (screenHeight - h - 3) / h;
				if (scrollOffset < maxY) {
					scrollOffset++;
					repaint();
				}
			} break;
			case -1: {
				if (scrollOffset > 0) {
					scrollOffset--;
				}
				
				repaint();
			} break;
			default: {
				state = previousState;
				repaint();
			}
		}
	}

	private String columnTitles[] = {"昵称", "积分", "排名"};
	private String actionLabels[] = {"好啦", "修改", "完成"};
	private String keyboardTitle = "键盘配置";

	private int entryCount = 0;

	/**
	 * An empty name is replaced by a default name. A null name skips insertion, so the table is
	 * only shown.
	 */
	public void recordScore(String playerName, int score) {
		if (playerName != null) {
			if (playerName.length() == 0) {
				playerName = "玩家";
			}
			
			insertScore(score, playerName);
		}
		
		saveGame();
		
		// This counts names up to the first empty one. insertScore fills slots from the top
		// without gaps, so this equals the number of entries.
		entryCount = 0;
		while (entryCount < playerNames.length) {
			if (playerNames[entryCount].length() <= 0) break;
			
			entryCount++;
		}
		
		previousState = state;
		state = STATE_RANKING;
		scrollOffset = 0;
		
		if (menu.isSelectPending()) {
			menu.confirm();
		}
		
		show(this);
	}

	/**
	 * スコアをランキングに挿入 この中でソートもする
	 * 
	 * @param score  int 得点
	 * @return 入った順位 
	 */
	private byte insertScore(int score, String playerName) {
		// The new entry goes into the first empty slot or the first slot whose score is not
		// higher. Lower entries shift down and the tenth is dropped. Ties go ahead of existing
		// equal scores. For example, inserting 30 into 50,30,10 gives 50,30(new),30,10. It returns
		// -1 when the table is full and the score is lower than every entry.
		byte i = 0;
		for (i = 0; i < 10; i++) {
			if (playerNames[i].length() != 0) {
				if (score >= scores[i]) {
					for (int j = 9; j > i; j--) {
						scores[j] = scores[j-1];
						playerNames[j] = playerNames[j-1];
					}

					break;
				}
			} else {
				break;				
			}
		}

		if (i < 10) {
			scores[i] = score;
			playerNames[i] = playerName;
		} else {
			return -1;
		}

		return i;
	}
	
	// ファイルから保持しているデータを読み込み
	void loadGame() {
		RecordStore rs = null;
		byte[] recBuf = null;

		try {
			rs = RecordStore.openRecordStore(recordStoreName, true);

			// Record IDs start at 1. The first non-empty record found is the one read.
			for (int i = 1; i < rs.getNextRecordID(); i++) {
				if (rs.getRecordSize(i) > 0) {
					recBuf = rs.getRecord(i);
					
					if (recBuf == null) continue;
					break;
				}
			}

			// 読み込み
			if (recBuf != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(recBuf, 0, recBuf.length);
				DataInputStream dis = new DataInputStream(bais);
				try {
					for (int i = 0; i < keyCodes.length; i++) {
						keyCodes[i] = dis.readInt();
					}

					soundEnabled = dis.readBoolean();
					GameSettings.playerName = dis.readUTF();
					GameSettings.maxLevel = dis.readInt();

					for (int i = 0; i < 10; i++) {
						playerNames[i] = dis.readUTF();
						scores[i] = dis.readInt();
					}

					// board is null while the constructor runs, so the board section is then
					// skipped. If a read fails or board.load returns false, the board restarts at
					// level 0. Fields read before a failure keep their new values.
					if (board != null) {
						if (!board.load(dis)) {
							board.startGame(0, true);
						}
					}
				} catch (Exception ex) {
					if (board != null) {
						board.startGame(0, true);
					}
				}
					
				// 終了
				dis.close();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	// 現在のデータをセーブする
	void saveGame() {
		// The whole state is serialized in memory first, in the same order loadGame reads it.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			try {
				for (int i = 0; i < keyCodes.length; i++) {
					dos.writeInt(keyCodes[i]);
				}

				dos.writeBoolean(soundEnabled);
				dos.writeUTF(GameSettings.playerName);
				dos.writeInt(GameSettings.maxLevel);

				for (int i = 0; i < 10; i++) {
					dos.writeUTF(playerNames[i]);
					dos.writeInt(scores[i]);
				}

				if (board != null) board.save(dos);

				// The store is deleted only after serializing, then recreated with a single
				// record, so loadGame always finds this record first.
				RecordStore.deleteRecordStore(recordStoreName);
			} catch (Exception ex) {
			}
		
			// 保存する
			dos.close();
			byte[] buf = baos.toByteArray();
			RecordStore rs = null;
			rs = RecordStore.openRecordStore(recordStoreName, true);
			try {
				rs.addRecord(buf, 0, buf.length);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	protected void showNotify() {
		super.showNotify();
		
		// When the canvas is shown again during play, for example after a form, the board is
		// resumed.
		if (state == STATE_PLAYING) {
			board.resume();
		}
	}
}
