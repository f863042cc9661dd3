package MelvaNor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Full-screen canvas that the game's screens extend. Its frame loop calls update every frameDelay
 * milliseconds on the display's event thread, so frames never run alongside key events, and keeps
 * the pop-up menu bouncing while it is open.
 */
public abstract class GameCanvas extends Canvas implements Runnable {
	static int screenWidth;
	static int screenHeight;

	protected CatMID midlet;
	/** Milliseconds between frames. */
	protected int frameDelay = 100;
	protected OptionMenu menu;
	/** Which icons the closed menu shows in the right corner; see OptionMenu.draw. */
	protected int menuArrows = 0;

	private volatile boolean running = false;
	private volatile boolean framePending = false;

	private final Runnable frame = new Runnable() {
		public void run() {
			framePending = false;
			if (!running) {
				return;
			}
			update();
			if (menu != null && menu.isSelectPending()) {
				menu.advanceBounce();
				menu.repaintMenu(GameCanvas.this);
			}
		}
	};

	public GameCanvas(CatMID midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	/** One frame of the screen's own work. */
	protected abstract void update();

	/** Starts the frame loop. */
	void initialize() {
		running = true;
		new Thread(this).start();
	}

	/** Ends this canvas's frame loop, once the next screen takes over. */
	void stopFrameLoop() {
		running = false;
	}

	public void run() {
		Display display = Display.getDisplay(midlet);
		while (running) {
			// A frame still waiting on a busy event thread is not queued twice.
			if (!framePending) {
				framePending = true;
				display.callSerially(frame);
			}
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException ex) {
			}
		}
	}

	/** The menu handles the key and is repainted; its result is returned. */
	int handleKey(int keyCode) {
		int result = menu.handleKey(keyCode);
		menu.repaintMenu(this);
		return result;
	}

	void show(Displayable screen) {
		Display.getDisplay(midlet).setCurrent(screen);
	}

	/** Asks for a repaint of the whole canvas. */
	void repaintAll() {
		repaint(0, 0, screenWidth, screenHeight);
	}
}
