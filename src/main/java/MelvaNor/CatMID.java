package MelvaNor;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the splash, then hands over to the game canvas.
 */
public class CatMID extends MIDlet {
	/** The game canvas, through which MessageBox draws its boxes. */
	static GameCanvas2 renderer;
	private static CatMID midlet;

	protected void startApp() {
		midlet = this;
		Display.getDisplay(this).setCurrent(new SplashCanvas(this));
	}

	/** Called at the end of the splash: the title screen uses the image as its background. */
	static void showScreen(Image title) {
		renderer = new GameCanvas2(midlet, title);
		Display.getDisplay(midlet).setCurrent(renderer);
	}

	/** Ends the MIDlet. */
	static void exit() {
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (renderer != null) {
			renderer.stopFrameLoop();
		}
	}
}
