/*
 * Drives the player character on the tile map. Key presses from onKey pick a direction and a
 * state, and each update tick either walks the character four pixels through stepMove, runs a
 * yes/no prompt, slides onto a boat or rides along the boat's path, depending on sceneState. On
 * reaching each grid point, stepMove looks at the sprite on the tile ahead and hands it to
 * runEvent, which pays out gold or relics, starts a rock push, charges gold or relics for events,
 * ends the level or moves to another level. posX/posY are the drawn pixel position, while
 * savedX/savedY hold the grid point being walked to, and finishMove either commits the position or
 * snaps back to it. save and load write and read the same fields in the same order.
 */
package MelvaNor;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 地图角色精灵
// 用于处理地图中的主角移动

public class MazeScene {
	/**
	 * Strip of eight equal-width frames; frameWidth is its width divided by 8, and paint clips to
	 * one frame.
	 */
	private Image playerImage;
	public static final int noDirection = -1;
	public static final int dirRight = 0;
	public static final int dirDown = 1;
	public static final int dirLeft = 2;
	public static final int dirUp = 3;
	public static final int stateIdle = 0;
	public static final int stateWalk = 1;
	public static final int stateMenu = 2;
	public static final int statePush = 3;
	public static final int stateBoard = 4;
	public static final int stateSail = 5;
	public static final int stateWalkReleased = 6;
	public static final int statePushReleased = 7;
	/**
	 * Push frames sit this many columns to the right of the walk frames in playerImage.
	 */
	public static final int pushColumn = 4;
	public static final int statePay = 8;
	public static final int stateDone = 9;
	private DialogText dialog;
	private GameSettings board;
	private MessageBox textBox;
	/**
	 * Picked by index in runEvent; formatText fills <0> with an amount.
	 */
	private String[] encounterTexts = {
			"你意外地获得[C]<0>[A]金币，太走运了。",
			"你使出吃奶的力气，但[C]大石块[A]一点动静都没有，看来得想点别的办法。",
			"你拜访了寺庙的主持，可是主持要求你捐献[C]<0>[A]金，你的钱有点不够啊。",
			"寺庙主持：捐献<0>金吧，菩萨会保佑你的。",
			"你检到一个圣物，但不知道有啥用。",
			"主持：我们的一件神秘的圣物丢失了，如果你能帮我找回来，一定会得到好报应。" };
	private String[] templeTexts = {
			"一阵旋风吹来，你身不由己的随着旋风奔跑，等旋风停下来，你发现来到一个完全陌生的地方。",
			"突然间浓雾弥漫，伸手不见五指。你心里泛起一阵恐惧，开始发足狂奔。迷雾散尽时，你迷路了。",
			"突然间天地一阵强光闪起，你顿觉眼前一片白，等你慢慢能看清周围的景物时，发现和开始完全不同。",
			"你突然眼前一黑，完全失去了知觉，等你醒过来时，发现自己被一种神秘的力量转移到一个新的地方。" };
	/**
	 * Indexed by facing, then animFrame; the low four bits give the frame column and bit 4 (value
	 * 16) makes paint draw it mirrored, so 18 is column 2 flipped.
	 */
	private int[][] walkFrames = {
			{ 0, 1 },
			{ 2, 18 },
			{ 16, 17 },
			{ 3, 19 } };
	private int gold;
	/**
	 * Base score for the level, scaled down by stepCount in levelScore.
	 */
	private int levelPoints;
	private int sceneState;
	private int nextFacing;
	private int stepCount;
	private int relicCount;
	private int posX;
	private int posY;
	private int frameWidth;
	private int facing;
	private int frameHeight;
	private int animFrame;
	private int animStep;
	/**
	 * Ticks that update skips before stepping; onKey sets 2 after a turn so the character faces
	 * the new way briefly before moving.
	 */
	private int waitTicks;
	/**
	 * Grid point the character is heading to while walking, or standing on when idle;
	 * finishMove(false) snaps posX/posY back here.
	 */
	private int savedX;
	private int savedY;
	/**
	 * Gold asked by a pay event, kept between runEvent and the yes answer in handleMenu.
	 */
	private int pendingCost;
	/**
	 * Set when boarding starts and cleared by stepMove when the tile ahead is walkable; while set,
	 * isBlocked reports true and a blocked tile with no sprite stops the step.
	 */
	private boolean moving;
	/**
	 * Sprite being handled: the event just reached, the rock being pushed, or the boat being
	 * boarded or ridden.
	 */
	private PathSprite activeEvent;
	private TileMap world;

	int getGold() {
		return gold;
	}

	/**
	 * Shows one of the sprite's names chosen by the map's random number; names must be non-empty
	 * or the modulo throws.
	 */
	private void playRandomText(PathSprite slotEvent) {
		int index = Math.abs(world.nextRandom()) %
				slotEvent.names.length;
		dialog.setText(slotEvent.names[index], 3);
	}

	/**
	 * Entries from path[2] onwards are ids of linked sprites. Those whose flag path[0] is 1 are
	 * reset and all others get the flag cleared; then the active event's own flag is cleared too,
	 * so a later visit falls into subtype 0 of runEvent and only plays a random line.
	 */
	private void resetEventFlags() {
		if (activeEvent == null) {
			return;
		}
		for (int index = 2; index < activeEvent.path.length; index++) {
			PathSprite linkedEvent = world.findSpriteById(
					activeEvent.path[index]);
			if (linkedEvent == null) {
				continue;
			}
			if (linkedEvent.path[0] == 1) {
				linkedEvent.reset();
			} else {
				linkedEvent.path[0] = 0;
			}
		}
		activeEvent.path[0] = 0;
	}

	/**
	 * Returns true when the event consumed the step, so stepMove stops; false lets the walk
	 * continue (for example a rock with a zero flag switches to statePush).
	 */
	private boolean runEvent(int tileSize) {
		// Sprite kinds are compared as state + 1 against the TileMap constants; a true return ends
		// stepMove's step.
		switch (activeEvent.state + 1) {
		case TileMap.SPRITE_ROCK:
			// A nonzero flag means the rock can't be moved, so show the message and snap back to
			// the current grid point.
			if (activeEvent.path[0] != 0) {
				dialog.setText(encounterTexts[1], 3);
				finishMove(false);
				break;
			}
			// Returning false keeps activeEvent, so stepMove checks the tile beyond the rock and
			// pushes it along with the player.
			sceneState = statePush;
			return false;
		case TileMap.SPRITE_GOLD:
			// path[0] holds the amount, shown through <0> and added to gold before the sprite is
			// reset.
			dialog.setText(formatText(encounterTexts[0], "" +
					activeEvent.path[0]), 2);
			gold += activeEvent.path[0];
			activeEvent.reset();
			board.refresh();
			finishMove(false);
			break;
		case TileMap.SPRITE_RELIC:
			dialog.setText(encounterTexts[4], 2);
			relicCount++;
			board.refresh();
			activeEvent.reset();
			finishMove(false);
			break;
		case TileMap.SPRITE_EVENT:
			// path[0] selects the event kind and path[1] is its parameter.
			switch (activeEvent.path[0]) {
			case 0:
				playRandomText(activeEvent);
				finishMove(false);
				break;
			case 1:
				// A negative cost asks for a relic and zero is free. A cost above the current gold
				// only shows the shortfall message; otherwise the player is asked to pay.
				pendingCost = activeEvent.path[1];
				if (pendingCost < 0) {
					if (relicCount == 0) {
						dialog.setText(encounterTexts[5], 3);
						finishMove(false);
					} else {
						relicCount--;
						resetEventFlags();
						dialog.setText(activeEvent.names[0], 3);
						finishMove(false);
					}
				} else if (pendingCost == 0) {
					resetEventFlags();
					dialog.setText(activeEvent.names[0], 3);
					finishMove(false);
				} else if (pendingCost > gold) {
					dialog.setText(formatText(encounterTexts[2], "" + pendingCost), 3);
					finishMove(false);
				} else {
					sceneState = statePay;
					textBox.show(formatText(encounterTexts[3], "" + pendingCost));
					// Returning here skips the final activeEvent = null, so handleMenu can still
					// read the event's names when the player answers.
					return true;
				}
				break;
			case 2:
				// A yes answer in handleMenu spawns the map's event sprites.
				sceneState = stateMenu;
				textBox.show(activeEvent.names[0]);
				break;
			case 3:
				// path[1] steps through a chain: 3 shows names[2] and becomes 2, 2 shows names[1]
				// and becomes 0, and 0 shows names[0] and ends the level with stateDone. A value
				// of 1 ends the level only by spending a relic.
				switch (activeEvent.path[1]) {
				case 0:
					dialog.setText(activeEvent.names[0], 3);
					sceneState = stateDone;
					break;
				case 1:
					if (relicCount == 0) {
						dialog.setText(encounterTexts[5], 3);
						finishMove(false);
					} else {
						dialog.setText(activeEvent.names[0], 3);
						sceneState = stateDone;
						relicCount--;
					}
					break;
				case 2:
					dialog.setText(activeEvent.names[1], 3);
					finishMove(false);
					activeEvent.path[1] = 0;
					break;
				case 3:
					dialog.setText(activeEvent.names[2], 3);
					finishMove(false);
					activeEvent.path[1] = 2;
					break;
				}
				break;
			case 4:
				// path[2] and path[3] give the target tile, centred in pixels; for example, tile 3
				// with 16-pixel tiles gives 56. path[1] is the level to load and path[4] the new
				// facing.
				posX = activeEvent.path[2] * tileSize + tileSize / 2;
				posY = activeEvent.path[3] * tileSize + tileSize / 2;
				savedX = posX;
				savedY = posY;
				facing = activeEvent.path[4];
				world.loadLevel(activeEvent.path[1], null, null);
				activeEvent = null;
				finishMove(true);
				world.scrollCamera(posX, posY);
				return true;
			}
			break;
		default:
			break;
		}
		activeEvent = null;
		return true;
	}

	/**
	 * Ends a move in stateIdle; commit keeps posX/posY as the new grid point, otherwise the
	 * character snaps back to savedX/savedY.
	 */
	private void finishMove(boolean commit) {
		sceneState = stateIdle;
		if (commit) {
			savedX = posX;
			savedY = posY;
		} else {
			posX = savedX;
			posY = savedY;
		}
	}

	/**
	 * Advances one tick of walking and returns whether the tick was used. Between grid points it
	 * only adds four pixels. Once posX/posY reach or pass savedX/savedY in the facing direction,
	 * it clamps there, stops if the key was released, turns if needed, checks the sprite and tile
	 * ahead, and then moves savedX/savedY one tile on before taking the step.
	 */
	private boolean stepMove() {
		int moveX = 0;
		int moveY = 0;
		int nudgeX = 0;
		int nudgeY = 0;
		int tileSize = world.getTileSize();
		boolean gridAligned = false;
		// The character counts as aligned once it has reached or passed the target in its facing
		// direction; with no facing it is aligned at once.
		switch (facing) {
		case dirRight:
			moveX = 4;
			if (posX >= savedX) {
				gridAligned = true;
				posX = savedX;
			}
			break;
		case dirDown:
			moveY = 4;
			if (posY >= savedY) {
				gridAligned = true;
				posY = savedY;
			}
			break;
		case dirLeft:
			moveX = -4;
			if (posX <= savedX) {
				gridAligned = true;
				posX = savedX;
			}
			break;
		case dirUp:
			moveY = -4;
			if (posY <= savedY) {
				gridAligned = true;
				posY = savedY;
			}
			break;
		default:
			gridAligned = true;
			break;
		}
		if (gridAligned) {
			// Counts every grid point reached, including the one where a walk stops, and this
			// lowers levelScore.
			stepCount++;
			// The released states mean the key was let go (cancelMove), so the walk stops at this
			// grid point.
			if (sceneState == stateWalkReleased || sceneState == statePushReleased ||
					sceneState == stateIdle) {
				activeEvent = null;
				finishMove(false);
				return false;
			}
			// A turn at a grid point cancels this tick's movement and any pushed rock, so the new
			// direction starts from the exact grid point.
			if (facing != nextFacing) {
				posX = savedX;
				posY = savedY;
				moveX = 0;
				moveY = 0;
				activeEvent = null;
			}
			facing = nextFacing;
			switch (facing) {
			case dirRight:
				nudgeX = tileSize;
				break;
			case dirDown:
				nudgeY = tileSize;
				break;
			case dirLeft:
				nudgeX = -tileSize;
				break;
			case dirUp:
				nudgeY = -tileSize;
				break;
			default:
				break;
			}
			// Only look ahead when no rock is being pushed.
			if (activeEvent == null) {
				activeEvent = world.findSpriteAtPixel(
						savedX + nudgeX, savedY + nudgeY,
						false);
				if (activeEvent != null) {
					if (runEvent(tileSize)) {
						return false;
					}
				}
			}
			// While pushing, the tile beyond the rock must be walkable and free of sprites. A wall
			// just holds the player there; another sprite cancels the push and returns to idle.
			if (activeEvent != null) {
				if (!world.isWalkable(activeEvent.x + nudgeX,
						activeEvent.y + nudgeY, false)) {
					return false;
				}
				if (world.findSpriteAtPixel(
						activeEvent.x + nudgeX,
						activeEvent.y + nudgeY,
						false) != null) {
					activeEvent = null;
					finishMove(false);
					return false;
				}
			}
			// A blocked tile stops the walk unless a boat is there to board, or, while moving is
			// set, some sprite occupies it.
			if (!world.isWalkable(savedX + nudgeX,
					savedY + nudgeY, true)) {
				// Boarding only starts from rest and only onto a boat at the blocked tile; the player
				// then slides onto it in stateBoard.
				PathSprite blocker =
						world.findSpriteAt(posX + nudgeX,
								posY + nudgeY);
				if (!moving) {
					if (blocker == null) {
						return false;
					}
					if (blocker.state + 1 != TileMap.SPRITE_BOAT) {
						return false;
					}
					sceneState = stateBoard;
					activeEvent = blocker;
					moving = true;
					activeEvent.setSpeed(tileSize);
					return true;
				}
				if (blocker == null) {
					return false;
				}
			} else if (moving) {
				moving = false;
			}
			// The next tile's centre becomes the new target and posX/posY catch up four pixels per
			// tick, so 16-pixel tiles take four ticks.
			savedX += nudgeX;
			savedY += nudgeY;
		}
		posX += moveX;
		posY += moveY;
		// A pushed rock moves by the same amount; when advance reports true the push is over and
		// statePush returns to stateWalk.
		if (activeEvent != null && sceneState != stateWalkReleased) {
			if (activeEvent.state + 1 == TileMap.SPRITE_ROCK &&
					activeEvent.advance(moveX, moveY, world)) {
				activeEvent = null;
				if (sceneState == statePush) {
					sceneState = stateWalk;
				}
			}
		}
		// animFrame flips every third tick, alternating the two entries of walkFrames.
		animStep++;
		if (animStep > 2) {
			animStep = 0;
			animFrame = 1 - animFrame;
		}
		world.scrollCamera(posX, posY);
		return true;
	}

	/**
	 * Polls the prompt and returns true while it is sliding in or once it is answered. Yes in
	 * stateMenu spawns event sprites; yes in statePay deducts pendingCost and clears the event
	 * flags. Every answer redraws the map and returns to idle at the grid point before the event.
	 */
	private boolean handleMenu() {
		switch (textBox.update()) {
		case MessageBox.choiceYes:
			switch (sceneState) {
			case stateMenu:
				world.spawnEventSprites();
				world.markDirty();
				finishMove(false);
				return true;
			case statePay:
				gold -= pendingCost;
				resetEventFlags();
				dialog.setText(activeEvent.names[0], 3);
				world.markDirty();
				finishMove(false);
				return true;
			default:
				world.markDirty();
				finishMove(false);
				return true;
			}
		case MessageBox.choiceNo:
			world.markDirty();
			finishMove(false);
			return true;
		case MessageBox.choiceDone:
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * Moves four pixels a tick along the axis with the larger gap to the boat, turning to face
	 * that way and clamping so it never overshoots. On reaching the boat's x and y it switches to
	 * stateSail.
	 */
	private void slideToTarget() {
		int deltaX = activeEvent.x - posX;
		int deltaY = activeEvent.y - posY;
		animStep++;
		if (animStep > 5) {
			animStep = 0;
			animFrame = 1 - animFrame;
		}
		if (Math.abs(deltaX) > Math.abs(deltaY)) {
			if (deltaX > 0) {
				facing = dirRight;
				posX += 4;
				if (posX > activeEvent.x) {
					posX = activeEvent.x;
				}
			} else {
				facing = dirLeft;
				posX -= 4;
				if (posX < activeEvent.x) {
					posX = activeEvent.x;
				}
			}
		} else if (deltaY > 0) {
			facing = dirDown;
			posY += 4;
			if (posY > activeEvent.y) {
				posY = activeEvent.y;
			}
		} else {
			facing = dirUp;
			posY -= 4;
			if (posY < activeEvent.y) {
				posY = activeEvent.y;
			}
		}
		world.scrollCamera(posX, posY);
		if (posX == activeEvent.x && posY == activeEvent.y) {
			sceneState = stateSail;
			activeEvent.setSpeed(world.getTileSize());
		}
	}

	static String formatText(String text, String value) {
		return formatText(text, new String[]{value});
	}

	boolean isDone() {
		return sceneState == stateDone;
	}

	/**
	 * The level's points, divided by one more each time stepCount passes the next power of two,
	 * never going below 1; e.g. levelPoints 12 and 5 steps gives 12/3 = 4.
	 */
	int levelScore() {
		if (stepCount <= 0) {
			return levelPoints;
		}
		// For example, stepCount 2 keeps divisor 1, 3 or 4 gives 2, and 5 to 8 gives 3.
		int divisor = 1;
		int threshold = 2;
		while (threshold < stepCount) {
			divisor++;
			threshold *= 2;
		}
		int value = levelPoints / divisor;
		if (value < 1) {
			value = 1;
		}
		return value;
	}

	// 将文本中的 <n> 替换为 values[n]
	static String formatText(String text, String[] values) {
		String output = "";
		for (int index = 0; index < text.length(); index++) {
			char current = text.charAt(index);
			if (current == '<' && index + 2 < text.length()) {
				if (text.charAt(index + 2) == '>') {
					int slot = text.charAt(index + 1) - '0';
					if (slot >= 0 && slot < values.length &&
							values[slot] != null) {
						output = output + values[slot];
					}
				}
				index += 2;
			} else {
				output = output + current;
			}
		}
		return output;
	}

	/**
	 * sceneState -1 keeps paint from drawing until reset or load sets a real state.
	 */
	public MazeScene(TileMap world, DialogText dialog,
			GameSettings board, Font font)
			throws Exception {
		playerImage = Image.createImage("/pp.png");
		sceneState = -1;
		facing = noDirection;
		gold = 0;
		nextFacing = noDirection;
		animFrame = 0;
		animStep = 0;
		waitTicks = 0;
		moving = false;
		activeEvent = null;
		this.dialog = dialog;
		this.board = board;
		this.world = world;
		frameWidth = playerImage.getWidth() / 8;
		frameHeight = playerImage.getHeight();
		textBox = new MessageBox(font);
	}

	int getPosX() {
		return posX;
	}

	int getPosY() {
		return posY;
	}

	/**
	 * Reads the fields in exactly save's order. A positive stored sprite number is resolved
	 * through world.findSpriteById against the map as it stands at this point; 0 means no active
	 * event.
	 */
	void load(DataInputStream stream) throws Exception {
		relicCount = stream.readInt();
		levelPoints = stream.readInt();
		stepCount = stream.readInt();
		nextFacing = stream.readInt();
		moving = stream.readBoolean();
		posX = stream.readInt();
		posY = stream.readInt();
		savedX = stream.readInt();
		savedY = stream.readInt();
		int eventIndex = stream.readInt();
		if (eventIndex > 0) {
			activeEvent = world.findSpriteById(eventIndex);
		} else {
			activeEvent = null;
		}
		facing = stream.readInt();
		animFrame = stream.readInt();
		sceneState = stream.readInt();
		gold = stream.readInt();
	}

	/**
	 * Writes the sprite's type field, or 0 when there is no active event; any change of order here
	 * must be mirrored in load.
	 */
	void save(DataOutputStream stream) throws Exception {
		stream.writeInt(relicCount);
		stream.writeInt(levelPoints);
		stream.writeInt(stepCount);
		stream.writeInt(nextFacing);
		stream.writeBoolean(moving);
		stream.writeInt(posX);
		stream.writeInt(posY);
		stream.writeInt(savedX);
		stream.writeInt(savedY);
		if (activeEvent == null) {
			stream.writeInt(0);
		} else {
			stream.writeInt(activeEvent.type);
		}
		stream.writeInt(facing);
		stream.writeInt(animFrame);
		stream.writeInt(sceneState);
		stream.writeInt(gold);
	}

	/**
	 * Places the character at a grid point for a new level. Pixel and target positions start
	 * equal, so the first stepMove is aligned at once. Gold is kept unless clearGold is set.
	 */
	void reset(int x, int y, int points, boolean clearGold, int dir) {
		relicCount = 0;
		levelPoints = points;
		stepCount = 0;
		nextFacing = noDirection;
		moving = false;
		posX = x;
		posY = y;
		savedX = posX;
		savedY = posY;
		activeEvent = null;
		facing = dir;
		animFrame = 0;
		sceneState = stateIdle;
		if (clearGold) {
			gold = 0;
		}
	}

	boolean isBlocked() {
		if (moving) {
			return true;
		}
		switch (sceneState) {
		case stateMenu:
		case statePush:
		case statePushReleased:
		case statePay:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Called once a tick; returns true when the scene used the tick. In stateSail the character
	 * follows the boat's position until moveAlongPath reports the end, and then that point is
	 * committed.
	 */
	boolean update() {
		boolean handled = false;
		switch (sceneState) {
		case stateWalk:
		case statePush:
		case stateWalkReleased:
		case statePushReleased:
			if (waitTicks > 0) {
				waitTicks--;
				handled = true;
			} else if (stepMove()) {
				handled = true;
			}
			break;
		case stateMenu:
		case statePay:
			if (handleMenu()) {
				handled = true;
			}
			break;
		case stateBoard:
			slideToTarget();
			handled = true;
			break;
		case stateSail:
			if (activeEvent.moveAlongPath(
					world.getTileSize())) {
				posX = activeEvent.x;
				posY = activeEvent.y;
				activeEvent = null;
				finishMove(true);
			} else {
				posX = activeEvent.x;
				posY = activeEvent.y;
			}
			handled = true;
			world.scrollCamera(posX, posY);
			break;
		default:
			break;
		}
		return handled;
	}

	/**
	 * Keys 0 to 3 mean left, right, up and down, and they are only taken when idle or after a
	 * release. From idle a new direction turns with a two-tick pause, while the current direction
	 * steps at once; after a release the walk or push resumes. During a prompt the raw key code
	 * goes to the message box.
	 */
	void onKey(int key, int code) {
		int command = -1;
		switch (sceneState) {
		case stateIdle:
		case stateWalkReleased:
		case statePushReleased:
			switch (key) {
			case 0:
				nextFacing = dirLeft;
				command = stateWalk;
				break;
			case 1:
				nextFacing = dirRight;
				command = stateWalk;
				break;
			case 2:
				nextFacing = dirUp;
				command = stateWalk;
				break;
			case 3:
				nextFacing = dirDown;
				command = stateWalk;
				break;
			default:
				break;
			}
			if (command == stateWalk) {
				if (sceneState == statePushReleased) {
					sceneState = statePush;
				} else if (sceneState == stateIdle) {
					if (nextFacing != facing) {
						waitTicks = 2;
						facing = nextFacing;
						sceneState = command;
					} else {
						waitTicks = 100;
						sceneState = command;
						stepMove();
						waitTicks = 0;
					}
				} else {
					sceneState = command;
				}
			}
			break;
		case stateMenu:
		case statePay:
			textBox.onKey(code);
			break;
		default:
			break;
		}
	}

	/**
	 * Called on key release; stepMove then stops at the next grid point.
	 */
	void cancelMove() {
		switch (sceneState) {
		case stateWalk:
			sceneState = stateWalkReleased;
			break;
		case statePush:
			sceneState = statePushReleased;
			break;
		default:
			break;
		}
	}

	// 绘制金币小人子画面
	void paintStatus(Graphics g) {
		// The gold and relic row sits on the bottom tile row and is skipped while both are zero;
		// the message box is painted last so it covers the row.
		if (relicCount + gold > 0) {
			int x = 12;
			int y = GameCanvas.screenHeight - world.getTileSize() + 2;
			x += PathSprite.drawFrame(g, x, y
					- 2, 2, 0) + 2;
			String s;
			s = "" + gold;
			GameCanvas2.drawShadowText(s, x, y, g);
			if (relicCount > 0) {
				x += g.getFont().stringWidth(s) + 2;
				PathSprite.drawFrame(g, x, y - 2, 3, 0);
			}
		}
		textBox.paint(g);
	}

	/**
	 * Nothing is drawn before a facing is set or while sceneState is -1. The clip is one frame
	 * wide and the strip is shifted left so the wanted column lands in it. Flipped drawing
	 * reverses the strip, so column c counts from the other end: 7 - c for walking, and 7 - (c +
	 * 4) = 3 - c for pushing.
	 */
	void paint(Graphics g) {
		int drawX;
		int drawY;
		int mirrored;
		int column;
		if (facing != noDirection && sceneState != -1) {
			drawX = posX + world.getOffsetX() - (frameWidth >> 1);
			drawY = posY + world.getOffsetY() + 6;
			// Frames in the push states are offset by pushColumn columns so that a
			// different sprite set is used.
			mirrored = walkFrames[facing][animFrame] >> 4 != 0 ? 1 : 0;
			column = walkFrames[facing][animFrame] & 0xf;
			g.setClip(drawX, drawY - frameHeight, frameWidth, frameHeight + 1);
			if (sceneState == statePush || sceneState == statePushReleased) {
				if (mirrored == 0) {
					g.drawImage(playerImage, drawX - (column + pushColumn) * frameWidth, drawY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					DirectUtils.getDirectGraphics(g).drawImage(playerImage, drawX - (3 - column) * frameWidth, drawY, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
				}
			} else if (mirrored == 0) {
				g.drawImage(playerImage, drawX - column * frameWidth, drawY, Graphics.BOTTOM | Graphics.LEFT);
			} else {
				DirectUtils.getDirectGraphics(g).drawImage(playerImage, drawX - (7 - column) * frameWidth, drawY, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
			}
			// Restores the full-screen clip for later drawing.
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
	}
}
