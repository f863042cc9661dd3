/*
 * Shows a series of splash images driven by a countdown. Each update call decrements countdown;
 * the first time it reaches zero the image changes and countdown restarts at 5, and the second
 * time a final image is loaded. On the update after that, the frame loop stops, a tune plays and
 * the final image goes to CatMID.showScreen. Key presses shorten whichever countdown is running.
 */
package MelvaNor;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends GameCanvas {

	private Image splashImage = null;
	private int countdown = 10; //initial countdown
        private boolean boxShown = false;

        public void update() {
			if (countdown > 0) {
				try {
					countdown--;
                                        if (countdown == 0) {
                                            // boxShown tells the first zero (swap images and
                                            // restart at 5) apart from the second (load the final
                                            // image and leave countdown at 0).
                                            if (boxShown) {
                                                splashImage = Image.createImage("/st.png");
                                            } else {
                                                splashImage = Image.createImage("/box.png");
                                                boxShown = true;
                                                countdown = 5;
                                            }
                                        }
					repaint();
				} catch (Exception ex) {
				}
				return;
			}
			//runs when countdown reaches zero
			stopFrameLoop();
                        byte[] tune = {2, 74, 58, 64, 4, 0, 49, 38, 70, 36, 98, 69, -92, 32, -125, 13, 33, 4, -107, -119, 88, -107, 105,
                                8, 17, 105, 8, 17, -119, 88, -104, 105, 8, 24, 105, 8, 22, -119, 88, -109, 72, 0};
                        Sound snd = new Sound(tune, 1);
                        snd.setGain(240);
                        snd.play(1);
			CatMID.showScreen(splashImage);
		}

	public SplashCanvas(CatMID woolEngine) {
		super(woolEngine);
		try {
			screenWidth = getWidth();
			screenHeight = getHeight();
			splashImage = Image.createImage("/mt.png");
			frameDelay = 400;
			initialize();
		} catch (Exception ex) {}
	}

	/**
	 * Setting countdown to 1 makes the next update hit zero and move to the next stage; values of
	 * 0 or 1 are left alone.
	 */
	protected void keyPressed(int i) {
		if (countdown > 1) {
			countdown = 1;
		}
	}

	protected void paint(Graphics g) {
		int w = screenWidth;
		int h = screenHeight;
		if (splashImage != null) {
			// A countdown of zero marks the final stage, which gets its own background colour and
			// a loading message instead of the countdown prompt.
			if (countdown <= 0) {
				g.setColor(179, 168, 202);
			} else {
				g.setColor(0xffffff);
			}
			g.fillRect(0, 0, w, h);
			g.drawImage(splashImage, w / 2, h / 2, Graphics.HCENTER |Graphics.VCENTER);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if (countdown <= 0) {
			GameCanvas2.drawShadowText("载入中，请等待....", 4, h - 20, g);
		} else {
			GameCanvas2.drawShadowText(("按键继续(" + countdown + ")"), 4, h - 20, g);
		}
		}
	}
}
