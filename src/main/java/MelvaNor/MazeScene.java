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
	private Image tileImage;
	public static final int noDirection = -1;
	public static final int dirUp = 0;
	public static final int dirDown = 1;
	public static final int dirLeft = 2;
	public static final int dirRight = 3;
	public static final int stateIdle = 0;
	public static final int stateWalk = 1;
	public static final int stateMenu = 2;
	public static final int stateEvent = 3;
	public static final int stateBattle = 4;
	public static final int stateWait = 5;
	public static final int stateTrade = 6;
	public static final int stateBlocked = 7;
	public static final int stateCount = 4;
	public static final int stateEnd = 8;
	public static final int stateLast = 9;
	private DialogText eventSink;
	private GameSettings statusBar;
	private MessageBox textBox;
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
	 * Each entry packs one walk frame per facing and animFrame: the high nibble set means draw
	 * mirrored, the low nibble is the column in the sprite sheet.
	 */
	private int[][] tileOffsets = {
			{ 0, 1 },
			{ 2, 18 },
			{ 16, 17 },
			{ 3, 19 } };
	private int gold;
	private int startX;
	private int sceneState;
	private int nextFacing;
	private int stepCount;
	private int battleCount;
	private int posX;
	private int posY;
	private int tileWidth;
	private int facing;
	private int tileHeight;
	private int animFrame;
	private int animStep;
	private int waitTicks;
	private int savedX;
	private int savedY;
	private int pendingCost;
	private boolean moving;
	private PathSprite activeEvent;
	private TileMap world;

	int getGold() {
		return gold;
	}

	/**
	 * Picks one of the event's lines at random; Math.abs keeps the index non-negative for negative
	 * random values, except for Integer.MIN_VALUE.
	 */
	private void playRandomText(PathSprite slotEvent) {
		int index = Math.abs(world.nextRandom()) %
				slotEvent.names.length;
		eventSink.setText(slotEvent.names[index], 3);
	}

	private void resetEventFlags() {
		if (activeEvent == null) {
			return;
		}
		// Slots 0 and 1 of path hold the flag and cost, so linked event ids start at index 2;
		// unknown ids are skipped.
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
	 * continue (for example a pushable object with a zero flag switches to state 3).
	 */
	private boolean runEvent(int tileSize) {
		switch (activeEvent.state + 1) {
		case 1:
			if (activeEvent.path[0] != 0) {
				eventSink.setText(encounterTexts[1], 3);
				finishMove(false);
				break;
			}
			sceneState = 3;
			return false;
		case 3:
			// The gold event reuses path[0] as its amount, e.g. path[0]=50 shows "50" and adds 50
			// gold before the event is cleared.
			eventSink.setText(formatText(encounterTexts[0], "" +
					activeEvent.path[0]), 2);
			gold += activeEvent.path[0];
			activeEvent.reset();
			statusBar.refresh();
			finishMove(false);
			break;
		case 4:
			eventSink.setText(encounterTexts[4], 2);
			battleCount++;
			statusBar.refresh();
			activeEvent.reset();
			finishMove(false);
			break;
		case 5:
			switch (activeEvent.path[0]) {
			case 0:
				playRandomText(activeEvent);
				finishMove(false);
				break;
			case 1:
				pendingCost = activeEvent.path[1];
				// A negative cost means the event wants a collected relic instead of gold; a zero
				// cost opens at once.
				if (pendingCost < 0) {
					if (battleCount == 0) {
						eventSink.setText(encounterTexts[5], 3);
						finishMove(false);
					} else {
						battleCount--;
						resetEventFlags();
						eventSink.setText(activeEvent.names[0], 3);
						finishMove(false);
					}
				} else if (pendingCost == 0) {
					resetEventFlags();
					eventSink.setText(activeEvent.names[0], 3);
					finishMove(false);
				} else if (pendingCost > gold) {
					eventSink.setText(formatText(encounterTexts[2], "" + pendingCost), 3);
					finishMove(false);
				} else {
					// Paying gold needs a yes/no confirmation; handleMenu deducts pendingCost only
					// after the player confirms.
					sceneState = 8;
					textBox.show(formatText(encounterTexts[3], "" + pendingCost));
					return true;
				}
				break;
			case 2:
				sceneState = 2;
				textBox.show(activeEvent.names[0]);
				break;
			case 3:
				switch (activeEvent.path[1]) {
				case 0:
					eventSink.setText(activeEvent.names[0], 3);
					sceneState = 9;
					break;
				case 1:
					if (battleCount == 0) {
						eventSink.setText(encounterTexts[5], 3);
						finishMove(false);
					} else {
						eventSink.setText(activeEvent.names[0], 3);
						sceneState = 9;
						battleCount--;
					}
					break;
				case 2:
					eventSink.setText(activeEvent.names[1], 3);
					finishMove(false);
					activeEvent.path[1] = 0;
					break;
				case 3:
					eventSink.setText(activeEvent.names[2], 3);
					finishMove(false);
					activeEvent.path[1] = 2;
					break;
				}
				break;
			case 4:
				// Teleport targets are tile coordinates, converted to the tile centre, e.g. tile 3
				// with size 16 gives pixel 56.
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
	 * Ends the current move: commit keeps the new position as the saved grid point, otherwise the
	 * player snaps back to the last saved point.
	 */
	private void finishMove(boolean commit) {
		sceneState = 0;
		if (commit) {
			savedX = posX;
			savedY = posY;
		} else {
			posX = savedX;
			posY = savedY;
		}
	}

	/**
	 * Advances the walk by 4 pixels per tick; at each grid point it checks events, walls and
	 * pushable objects for the next tile. Returns false when movement stops.
	 */
	private boolean stepMove() {
		int moveX = 0;
		int moveY = 0;
		int nudgeX = 0;
		int nudgeY = 0;
		int tileSize = world.getTileSize();
		boolean gridAligned = false;
		switch (facing) {
		case 0:
			moveX = 4;
			if (posX >= savedX) {
				gridAligned = true;
				posX = savedX;
			}
			break;
		case 1:
			moveY = 4;
			if (posY >= savedY) {
				gridAligned = true;
				posY = savedY;
			}
			break;
		case 2:
			moveX = -4;
			if (posX <= savedX) {
				gridAligned = true;
				posX = savedX;
			}
			break;
		case 3:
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
			stepCount++;
			// States 6 and 7 mean the key was released (cancelMove), so the walk stops at this
			// grid point.
			if (sceneState == 6 || sceneState == 7 ||
					sceneState == 0) {
				activeEvent = null;
				finishMove(false);
				return false;
			}
			// A direction change discards the half-step and the pushed object so the new direction
			// starts cleanly from the grid point.
			if (facing != nextFacing) {
				posX = savedX;
				posY = savedY;
				moveX = 0;
				moveY = 0;
				activeEvent = null;
			}
			facing = nextFacing;
			switch (facing) {
			case 0:
				nudgeX = tileSize;
				break;
			case 1:
				nudgeY = tileSize;
				break;
			case 2:
				nudgeX = -tileSize;
				break;
			case 3:
				nudgeY = -tileSize;
				break;
			default:
				break;
			}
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
			if (!world.isWalkable(savedX + nudgeX,
					savedY + nudgeY, true)) {
				// Pushing only starts from rest and only on an object whose state is 1; the player
				// then slides onto it in state 4.
				PathSprite blocker =
						world.findSpriteAt(posX + nudgeX,
								posY + nudgeY);
				if (!moving) {
					if (blocker == null) {
						return false;
					}
					if (blocker.state + 1 != 2) {
						return false;
					}
					sceneState = 4;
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
			savedX += nudgeX;
			savedY += nudgeY;
		}
		posX += moveX;
		posY += moveY;
		if (activeEvent != null && sceneState != 6) {
			if (activeEvent.state + 1 == 1 &&
					activeEvent.advance(moveX, moveY, world)) {
				activeEvent = null;
				if (sceneState == 3) {
					sceneState = 1;
				}
			}
		}
		// The walk frame toggles every third tick.
		animStep++;
		if (animStep > 2) {
			animStep = 0;
			animFrame = 1 - animFrame;
		}
		world.scrollCamera(posX, posY);
		return true;
	}

	private boolean handleMenu() {
		switch (textBox.update()) {
		case 1:
			switch (sceneState) {
			case 2:
				world.spawnEventSprites();
				world.markDirty();
				finishMove(false);
				return true;
			case 8:
				gold -= pendingCost;
				resetEventFlags();
				eventSink.setText(activeEvent.names[0], 3);
				world.markDirty();
				finishMove(false);
				return true;
			default:
				world.markDirty();
				finishMove(false);
				return true;
			}
		case 2:
			world.markDirty();
			finishMove(false);
			return true;
		case 3:
			return true;
		default:
			break;
		}
		return false;
	}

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
				facing = 0;
				posX += 4;
				if (posX > activeEvent.x) {
					posX = activeEvent.x;
				}
			} else {
				facing = 2;
				posX -= 4;
				if (posX < activeEvent.x) {
					posX = activeEvent.x;
				}
			}
		} else if (deltaY > 0) {
			facing = 1;
			posY += 4;
			if (posY > activeEvent.y) {
				posY = activeEvent.y;
			}
		} else {
			facing = 3;
			posY -= 4;
			if (posY < activeEvent.y) {
				posY = activeEvent.y;
			}
		}
		world.scrollCamera(posX, posY);
		if (posX == activeEvent.x && posY == activeEvent.y) {
			sceneState = 5;
			activeEvent.setSpeed(world.getTileSize());
		}
	}

	static String formatText(String text, String value) {
		return formatText(text, new String[]{value});
	}

	boolean isDone() {
		return sceneState == 9;
	}

	/**
	 * Halves startX each time stepCount passes a power of two, never going below 1; e.g. startX 12
	 * and 5 steps gives 12/3 = 4.
	 */
	int visibleTiles() {
		if (stepCount <= 0) {
			return startX;
		}
		int divisor = 1;
		int threshold = 2;
		while (threshold < stepCount) {
			divisor++;
			threshold *= 2;
		}
		int value = startX / divisor;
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
			if (current == 60 && index + 2 < text.length()) {
				if (text.charAt(index + 2) == 62) {
					int slot = text.charAt(index + 1) - 48;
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

	public MazeScene(TileMap world, DialogText eventSink,
			GameSettings statusBar, Font font)
			throws Exception {
		tileImage = Image.createImage("/pp.png");
		sceneState = -1;
		facing = -1;
		gold = 0;
		nextFacing = -1;
		animFrame = 0;
		animStep = 0;
		waitTicks = 0;
		moving = false;
		activeEvent = null;
		this.eventSink = eventSink;
		this.statusBar = statusBar;
		this.world = world;
		// The sprite sheet holds 8 frames side by side of equal width.
		tileWidth = tileImage.getWidth() / 8;
		tileHeight = tileImage.getHeight();
		textBox = new MessageBox(font);
	}

	int getPosX() {
		return posX;
	}

	int getPosY() {
		return posY;
	}

	/**
	 * Field order must match save exactly. The event is stored by its type and looked up by id,
	 * and 0 stands for no event.
	 */
	void load(DataInputStream stream) throws Exception {
		battleCount = stream.readInt();
		startX = stream.readInt();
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

	void save(DataOutputStream stream) throws Exception {
		stream.writeInt(battleCount);
		stream.writeInt(startX);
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

	void reset(int x, int y, int start, boolean clearGold, int dir) {
		battleCount = 0;
		startX = start;
		stepCount = 0;
		nextFacing = -1;
		moving = false;
		posX = x;
		posY = y;
		savedX = posX;
		savedY = posY;
		activeEvent = null;
		facing = dir;
		animFrame = 0;
		sceneState = 0;
		if (clearGold) {
			gold = 0;
		}
	}

	boolean isBlocked() {
		if (moving) {
			return true;
		}
		switch (sceneState) {
		case 2:
		case 3:
		case 7:
		case 8:
			return true;
		default:
			return false;
		}
	}

	boolean update() {
		boolean handled = false;
		switch (sceneState) {
		case 1:
		case 3:
		case 6:
		case 7:
			if (waitTicks > 0) {
				waitTicks--;
				handled = true;
			} else if (stepMove()) {
				handled = true;
			}
			break;
		case 2:
		case 8:
			if (handleMenu()) {
				handled = true;
			}
			break;
		case 4:
			slideToTarget();
			handled = true;
			break;
		case 5:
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

	void onKey(int key, int code) {
		int command = -1;
		switch (sceneState) {
		case 0:
		case 6:
		case 7:
			switch (key) {
			case 0:
				nextFacing = dirLeft;
				command = stateWalk;
				break;
			case 1:
				nextFacing = dirUp;
				command = stateWalk;
				break;
			case 2:
				nextFacing = dirRight;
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
				if (sceneState == stateBlocked) {
					sceneState = stateEvent;
				} else if (sceneState == stateIdle) {
					// Pressing a new direction from idle only turns the player for 2 ticks; the
					// same direction steps at once, with waitTicks raised so update does not step
					// again in between.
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
		case 2:
		case 8:
			textBox.onKey(code);
			break;
		default:
			break;
		}
	}

	/**
	 * Marks a running walk as released so it stops at the next grid point instead of at once.
	 */
	void cancelMove() {
		switch (sceneState) {
		case 1:
			sceneState = 6;
			break;
		case 3:
			sceneState = 7;
			break;
		default:
			break;
		}
	}

	// 绘制金币小人子画面
	void paintStatus(Graphics g) {
		if (battleCount + gold > 0) {
			int x = 12;
			int y = GameCanvas.screenHeight - world.getTileSize() + 2;
			x += PathSprite.drawFrame(g, x, y
					- 2, 2, 0) + 2;
			String s;
			s = "" + gold;
			GameCanvas2.drawShadowText(s, x, y, g);
			if (battleCount > 0) {
				x += g.getFont().stringWidth(s) + 2;
				PathSprite.drawFrame(g, x, y - 2, 3, 0);
			}
		}
		textBox.paint(g);
	}

	void paint(Graphics g) {
		int drawX;
		int drawY;
		int imageX;
		int imageY;
		if (facing != -1 && sceneState != -1) {
			drawX = posX + world.getOffsetX() - (tileWidth >> 1);
			drawY = posY + world.getOffsetY() + 6;
			// Frames in the event and blocked states are offset by stateCount columns so that a
			// different sprite set is used.
			imageX = tileOffsets[facing][animFrame] >> 4 != 0 ? 1 : 0;
			imageY = tileOffsets[facing][animFrame] & 0xf;
			g.setClip(drawX, drawY - tileHeight, tileWidth, tileHeight + 1);
			if (sceneState == stateEvent || sceneState == stateBlocked) {
				if (imageX == 0) {
					g.drawImage(tileImage, drawX - (imageY + stateCount) * tileWidth, drawY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					DirectUtils.getDirectGraphics(g).drawImage(tileImage, drawX - (3 - imageY) * tileWidth, drawY, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
				}
			} else if (imageX == 0) {
				g.drawImage(tileImage, drawX - imageY * tileWidth, drawY, Graphics.BOTTOM | Graphics.LEFT);
			} else {
				DirectUtils.getDirectGraphics(g).drawImage(tileImage, drawX - (7 - imageY) * tileWidth, drawY, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
	}
}
