/*
 * Shows a yes/no box that slides up from the bottom of the screen. show sets the text and sizes
 * the box. update is polled each tick and reports the slide-in, then the answer once; onKey
 * records the answer from a key code. paint draws the box and its two buttons through the shared
 * renderer.
 */
package MelvaNor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 中间对话框的消息处理

public class MessageBox {
	private String text;
	private int boxHeight;
	private int boxWidth;
	private int openFrames;
	private int boxX;
	private int boxY;
	private int choice;
	private int delayFrames;
	public static final int choiceNone = 0;
	public static final int choiceYes = 1;
	public static final int choiceNo = 2;
	public static final int choiceDone = 3;
	private Font font;

	public MessageBox(Font font) {
		int baseGap = font.getHeight() * 2;
		
		text = null;
		boxHeight = baseGap + 12;
		openFrames = 6;
		delayFrames = 0;
		this.font = font;
	}

	void show(String message) {
		int gap;
		this.text = message;
		choice = choiceNone;
		// Text wider than the screen is fitted to screenWidth - 4, adding one line per full width.
		// For example, 300-pixel text on a 176-pixel screen gives width 312, and 312 / 172 = 1
		// extra line.
		boxWidth = font.stringWidth(message) + 12;
		boxHeight = font.getHeight() * 2 + 12;
		if (boxWidth + 8 > GameCanvas.screenWidth) {
			gap = font.getHeight() + 1;
			boxHeight += gap * (boxWidth / (GameCanvas.screenWidth - 4));
			boxWidth = GameCanvas.screenWidth - 4;
		}
		boxX = (GameCanvas.screenWidth / 2 - boxWidth / 2);
		delayFrames = openFrames;
	}

	boolean isHidden() {
		return text == null;
	}

	/**
	 * Returns choiceDone during the slide-in, then the recorded choice once, which hides the box.
	 */
	int update() {
		if (text == null) {
			return choiceNone;
		}
		if (delayFrames > 0) {
			delayFrames--;
			return choiceDone;
		}
		if (choice != choiceNone) {
			text = null;
			return choice;
		}
		return choiceNone;
	}

	void onKey(int key) {
		if (text == null) {
			return;
		}
		switch (key) {
		default:
			break;
		case -7:
		case -4:
			choice = choiceNo;
			break;
		case -6:
		case -3:
		case 8:
			choice = choiceYes;
			break;
		}
	}

	void hide() {
		text = null;
	}

	void paint(Graphics g) {
		int yOffset;
		int x;
		int y;
		int gap;
		int buttonWidth;
		int buttonHeight;
		if (text == null) {
			return;
		}
		x = boxX;
		// delayFrames / openFrames of the box height is added, so the box starts below the screen
		// and rises each tick.
		y = GameCanvas.screenHeight - boxHeight + boxHeight * delayFrames / openFrames - 1;
		CatMID.renderer.drawButton(x, y, boxWidth, boxHeight, g, text, true,
				true, false);
		yOffset = (y + boxHeight - font.getHeight() - 8);
		x = GameCanvas.screenWidth / 2;
		buttonWidth = font.stringWidth("是") + 6;
		buttonHeight = font.getHeight() + 4;
		gap = (GameCanvas.screenWidth - buttonWidth * 2) / 4;
		// Shrinks the gap so the left button stays four pixels inside the box.
		if (x - buttonWidth - gap < boxX + 4) {
			gap = (x - buttonWidth - boxX - 4);
		}
		CatMID.renderer.drawButton(x - buttonWidth - gap, yOffset, buttonWidth,
				buttonHeight, g, "是", false, true, true);
		CatMID.renderer.drawButton(x + gap, yOffset, buttonWidth, buttonHeight,
				g, "否", false, true, true);
	}
}
