package MelvaNor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Drives the real game in MicroEmulator headless: starts CatMID, presses keys through the
 * emulator's event queue and reads the game between frames, on the event thread.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6,
			SOFT_RIGHT = -7;

	private static MIDlet midlet;
	private static Thread eventThread;

	interface Read {
		Object get() throws Exception;
	}

	/** A new start with no saved record: the title screen with its menu open. */
	static GameCanvas2 start() throws Exception {
		stop();
		try {
			RecordStore.deleteRecordStore("wl4");
		} catch (Exception ex) {
		}
		GameSettings.maxLevel = 0;
		GameSettings.playerName = "";
		GameCanvas2.soundEnabled = true;
		return restart();
	}

	private static void stop() throws Exception {
		if (midlet != null && running()) {
			read(() -> {
				CatMID.exit();
				return null;
			});
		}
	}

	/** Starts the MIDlet anew, keeping the saved record. */
	static GameCanvas2 restart() throws Exception {
		stop();
		CatMID.renderer = null;
		if (midlet == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
					"MelvaNor.CatMID"});
		} else {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		MIDlet old = midlet;
		for (int i = 0; CatMID.renderer == null; i++) {
			if (i > 200) {
				throw new AssertionError("the splash never ended");
			}
			// The emulator's launcher may still be current: keys go to the game alone.
			MIDlet now = MIDletBridge.getCurrentMIDlet();
			if (now instanceof CatMID && now != old && MIDletBridge.getMIDletContext(now) != null) {
				midlet = now;
				press(SELECT);
			}
			Thread.sleep(100);
		}
		midlet = CatMID.renderer.midlet;
		until(() -> state() == 21 && CatMID.renderer.menu.isSelectPending());
		return CatMID.renderer;
	}

	static boolean running() {
		return MIDletBridge.getMIDletContext(midlet) != null;
	}

	/** Chooses the menu entry under the cursor, 退出, and waits until the MIDlet has ended. */
	static void exit() throws Exception {
		press(SOFT_LEFT);
		for (int i = 0; running() && i < 100; i++) {
			Thread.sleep(50);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static void press(int key) {
		// One look-up: the press may end the MIDlet before the release is sent.
		DisplayAccess display = display();
		display.keyPressed(key);
		display.keyReleased(key);
	}

	/** Presses each key in turn and waits until the game has handled them. */
	static void keys(int... keys) throws Exception {
		for (int key : keys) {
			press(key);
		}
		read(() -> null);
	}

	/** Fires the command with that label on the screen shown. */
	static void command(String label) throws Exception {
		Displayable screen = current();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (Vector) commands.invoke(screen)) {
			if (((Command) c).getLabel().equals(label)) {
				display().commandAction((Command) c, screen);
				read(() -> null);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	/** Reads on the event thread, between frames and keys. */
	static Object read(final Read read) throws Exception {
		if (Thread.currentThread() == eventThread) {
			return read.get();
		}
		final Object[] result = new Object[2];
		synchronized (result) {
			Display.getDisplay(midlet).callSerially(() -> {
				synchronized (result) {
					eventThread = Thread.currentThread();
					try {
						result[0] = read.get();
					} catch (Exception ex) {
						result[1] = ex;
					}
					result[1] = result[1] == null ? result : result[1];
					result.notify();
				}
			});
			result.wait(10000);
			if (result[1] == null) {
				throw new AssertionError("the event thread did not answer");
			}
		}
		if (result[1] instanceof Exception) {
			throw (Exception) result[1];
		}
		return result[0];
	}

	static void until(Read condition) throws Exception {
		for (int i = 0; !Boolean.TRUE.equals(read(condition)); i++) {
			if (i > 1000) {
				throw new AssertionError("waited in vain");
			}
			Thread.sleep(20);
		}
	}

	/** A field of the game canvas, reached through a dotted path such as "board.scene.gold". */
	static Object get(String path) throws Exception {
		return read(() -> {
			Object o = CatMID.renderer;
			for (String name : path.split("\\.")) {
				o = field(o, name).get(o);
			}
			return o;
		});
	}

	static int number(String path) throws Exception {
		return (Integer) get(path);
	}

	static void set(String path, Object value) throws Exception {
		read(() -> {
			Object o = CatMID.renderer;
			String[] names = path.split("\\.");
			for (int i = 0; i < names.length - 1; i++) {
				o = field(o, names[i]).get(o);
			}
			field(o, names[names.length - 1]).set(o, value);
			return null;
		});
	}

	static int state() throws Exception {
		return number("state");
	}

	private static Field field(Object owner, String name) throws Exception {
		for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException ex) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The tile the player stands on, as {column, row}. */
	static int[] tile() throws Exception {
		return new int[] {number("board.scene.posX") / 16, number("board.scene.posY") / 16};
	}

	static String text() throws Exception {
		return (String) get("board.dialog.text");
	}

	/** Waits until the player stands still; a yes/no box counts as still. */
	static void settle() throws Exception {
		until(() -> {
			int s = (Integer) field(scene(), "sceneState").get(scene());
			return (s == 0 || s == 2 || s == 8 || s == 9)
					&& (Integer) field(scene(), "waitTicks").get(scene()) == 0;
		});
	}

	private static Object scene() throws Exception {
		Object board = field(CatMID.renderer, "board").get(CatMID.renderer);
		return field(board, "scene").get(board);
	}

	/** Answers the yes/no box with the key and waits until it has closed. */
	static void answer(int key) throws Exception {
		keys(key);
		until(() -> number("board.scene.sceneState") == 0);
	}

	/** Lets a key finish the text on show, and waits until it is gone. */
	static void skipText() throws Exception {
		if (text() != null) {
			press(SELECT);
			until(() -> text() == null);
		}
	}

	/**
	 * Walks one tile a letter (R, D, L, U), turning first where the player faces elsewhere. The
	 * text of the last step stays on show.
	 */
	static void walk(String path) throws Exception {
		for (char c : path.toCharArray()) {
			skipText();
			int facing = "RDLU".indexOf(c);
			int key = new int[] {RIGHT, DOWN, LEFT, UP}[facing];
			if (number("board.scene.facing") != facing) {
				press(key);
				settle();
			}
			press(key);
			settle();
		}
	}

	/** Starts a new game at the level given, through the level select. */
	static void newGame(int level) throws Exception {
		GameSettings.maxLevel = Math.max(GameSettings.maxLevel, level);
		if (state() == 22) {
			keys(SOFT_LEFT);
		}
		while (number("menu.selected") != 0) {
			keys(UP);
		}
		keys(SOFT_LEFT);
		if (GameSettings.maxLevel > 0) {
			for (int i = 0; i < level; i++) {
				keys(DOWN);
			}
			keys(SOFT_LEFT);
		}
		until(() -> state() == 22);
	}

	/** Stands the player on a tile far from the level's start, facing 0 right, 1 down, 2 left, 3 up. */
	static void place(int col, int row, int facing) throws Exception {
		settle();
		for (String xy : new String[] {"posX", "savedX"}) {
			set("board.scene." + xy, col * 16 + 8);
		}
		for (String xy : new String[] {"posY", "savedY"}) {
			set("board.scene." + xy, row * 16 + 8);
		}
		set("board.scene.facing", facing);
	}
}
