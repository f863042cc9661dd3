package MelvaNor;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pop-up menu opened and confirmed by soft keys; confirm() returns the 1-based index of the chosen
 * item.
 */
public class OptionMenu {
	    private String[] items = null;
	    private Font font;
	    private int menuX, menuY;
	    private int menuWidth, menuHeight;
	    private int arrowSize;
		private boolean[] itemEnabled;
		private Image tileImage;
		private Image arrowImage,cursorImage;

		private static final int OPTION_NONE = 0;
		private static final int OPTION_FIRST = 1;
		private static final int OPTION_SECOND = 2;
		private static final int OPTION_THIRD = 3;

		private int itemHeight;

		private int selected = 0; //index of selected item
		private int[] bounceOffsets = {0, -1, -2, -3, -4, -3, -2, -1, 0};
		private int bounceIndex = 0;
		private boolean selectPending = false; //whether the menu is open

		private boolean rightArrowVisible;

		//Track whether full repaint is needed (set whenever the menu opens or closes)
		private boolean fullRepaint = true;

		// --- Dirty-region tracking ---

	    /** Returns whether a full repaint is still pending. */
	    boolean needsFullRepaint() {
	        return fullRepaint;
	    }

	    /**
	     * Repaints the whole screen if a full repaint is pending (and clears
	     * the flag), otherwise only the menu's bounding box.
	     */
	    void repaintMenu(Canvas canvas) {
	    if (fullRepaint) {
	        // A full repaint is needed after opening or closing, to erase or draw the whole box
	        // and the corner icons.
	        canvas.repaint(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	        fullRepaint = false;
	        } else {
	              canvas.repaint(menuX, menuY, menuWidth, menuHeight);
         }
       }
	    public OptionMenu(String[] items,Image tileImg,Image cursorImg, Font f,boolean[] enabled)
				throws Exception {
			this.items = items;
			itemEnabled = enabled;
			rightArrowVisible = false;
			arrowImage = Image.createImage("/mmm.png");
			tileImage = tileImg;
			font = f;
			arrowSize = arrowImage.getHeight();
			cursorImage = cursorImg;

			//check for the widest option to determine display width
			int maxWidth = 0;
			for (int i = 0; i < this.items.length; i++) {
				// Empty strings count as zero width without measuring them.
				int w = (this.items[i].length()>0) ? this.font.stringWidth(this.items[i]) : 0;
				if (maxWidth < w) maxWidth = w;
			}
			// Room for a cursor plus 8 px on each side of the widest item, plus 2 px for the
			// border.
			menuWidth = maxWidth + 2*(cursorImage.getWidth()+8) + 2;
			itemHeight = font.getHeight()+4;
			menuHeight = itemHeight*items.length+4;

			// Centred on the screen; if the menu is larger than the screen, the offset is
			// negative.
			menuX = (GameCanvas.screenWidth - menuWidth) >> 1;
			menuY = (GameCanvas.screenHeight - menuHeight) >> 1;
		}


		Image getTileImage() { return tileImage; }

		boolean isSelectPending() {
			return selectPending;
		}

		int confirm() {
			fullRepaint = true;
			if(selectPending) {
			  selectPending = false;
			  // The returned value is 1-based so that 0 (OPTION_NONE) and -1 keep their own
			  // meanings.
			  return selected+1;
			} else {
				// The first confirm only opens the menu and returns -1.
				selectPending = true;
			}
			return -1;
		}
		void moveUp() {
			selected--;
			if(selected < 0) {
			  selected = items.length - 1;
			}
			// Skips disabled items but stops at index 0 whether or not it is enabled.
			while(!itemEnabled[selected] && selected > 0) {
				selected--;
			}
		}
		void moveDown() {
			selected++;
			if(selected >= items.length) {
			  selected = 0;
			}
			// Stops at the last item even if it is disabled.
			while(!itemEnabled[selected] && selected+1 < items.length) {
				selected++;
			}
		}
		/**
		 * Advances the bounce animation of the selection cursors while the
		 * menu is open.
		 */
		void advanceBounce() {
			if(!selectPending) { return; }
			// Loops through the 9 offsets, making a 0 to -4 to 0 bounce.
			if(bounceIndex+1 < bounceOffsets.length) {
				bounceIndex++;
			} else {
				bounceIndex = 0;
			}
		}

		int handleKey(int keyCode){
			switch(keyCode) {
			  case -2: //down key
			    if(isSelectPending()) {
			      moveDown();
			      return -1;
			    } // otherwise, ignore
                break;
			  case -1: //up key
			    if(isSelectPending()) {
			      moveUp();
			      return -1;
			    } // otherwise, ignore
				break;
			  case -6: //select key
			    return confirm();
			  // Key -7 closes an open menu without returning a choice.
			  case -7:
			    if(isSelectPending()) {
			      confirm();
			      return -1;
			    }
				break;
			  case -10:
			    if(isSelectPending()) {
			      return confirm();
			    }
			}
			// while the menu is open every key is consumed (-1), otherwise 0
			return isSelectPending() ? -1 : OPTION_NONE;
		}

		void draw(Graphics g, int showArrows) {
			int rightX = GameCanvas.screenWidth - arrowSize,
					bottomY = GameCanvas.screenHeight - arrowSize;

			// Menu closed: draw the corner icons, each a frame of the icon strip
			if(!selectPending) {
				// left side
				g.setClip(1, bottomY, arrowSize, arrowSize);// clip to one frame
				// arrowImage is a horizontal strip of frames; shifting it left by n*arrowSize
				// under the clip shows frame n.
				g.drawImage(arrowImage,1-2*arrowSize,bottomY,Graphics.LEFT|Graphics.TOP);

				// right side
				g.setClip(rightX,bottomY, arrowSize, arrowSize);
				switch(showArrows) {
				  case OPTION_FIRST:
					  if(rightArrowVisible) {
				        g.drawImage(arrowImage,rightX - 3*arrowSize,bottomY,Graphics.LEFT|Graphics.TOP);
				      }
				      break;
				  case OPTION_NONE:
				  case OPTION_SECOND:
				    g.drawImage(arrowImage,rightX - 0*arrowSize,bottomY,Graphics.LEFT|Graphics.TOP);
				  // Case OPTION_SECOND falls through into an empty default.
				  default:
				}
				g.setClip(0,0, GameCanvas.screenWidth, GameCanvas.screenHeight); // restore the clip
				return;
			}


			//if we get here, selectPending is TRUE
			// Menu open: draw the corner icons with other frames of the strip

			g.setClip(1, bottomY, arrowSize, arrowSize); // clip to one frame
			g.drawImage(arrowImage,1 - 0*arrowSize,bottomY,Graphics.LEFT|Graphics.TOP);
			// right side
			if(showArrows != OPTION_NONE) {
			  g.setClip(rightX,bottomY, arrowSize, arrowSize);
			  g.drawImage(arrowImage,rightX - 1*arrowSize,bottomY,Graphics.LEFT|Graphics.TOP);
			}
			g.setClip(0,0, GameCanvas.screenWidth, GameCanvas.screenHeight); // restore the clip
			// Now draw the menu
			int yPos,x;
			x = menuX + 1;
			yPos = menuY + 1;

			//drop shadow
			g.setColor(0x3F3F3F); // dark gray
			// The shadow is offset by 2 px; the outline below is drawn 3 px smaller so the shadow
			// shows on the right and bottom.
			g.fillRect(menuX + 2, menuY + 2, menuWidth-2, menuHeight-2);

			//box outline
			g.setColor(0x000000); // Black
			g.drawRect(menuX, menuY, menuWidth - 3, menuHeight-3);

			//draw each line and highlight selected item
			g.setFont(font);
			for (int i = 0; i < items.length; i++) {
				drawItem(x, yPos, menuWidth - 4, itemHeight, g, i == selected, items[i],itemEnabled[i]);
				yPos += itemHeight;
			}

		}
		/**
		 * draw one item
		 * @param x
		 * @param y
		 * @param w
		 * @param h
		 * @param g
		 * @param highlight - highlighted and show focus if true
		 * @param text
		 * @param enabled - drawn grayed out if false
		 */
		private void drawItem(int x, int y, int w, int h, Graphics g,
			                  boolean highlight, String text,boolean enabled) {
			//fill background with normal color (skin tone)
			g.setColor(218,172,154);
			g.fillRect(x, y, w, h);
			// draw tiled image background
			 int tileX;
			 final int startXPos;
            final int endXPos;
			 tileX = tileImage.getWidth();
			 // Only whole tiles are drawn, centred within the row; the leftover width is split on
			 // both sides.
			 endXPos = w/tileX;
			 startXPos = x+((w - endXPos*tileX)>>1);
			 int tilePosX = startXPos;
			 int tilePosY = y + (h>>1);
			 for(int ix = 0;ix < endXPos;ix++) {
			                g.drawImage(tileImage,tilePosX, tilePosY,Graphics.LEFT|Graphics.VCENTER);
                            tilePosX += tileX;
             }
             	// build text string, determine size of entire string
				int textWidth = text.length()>0 ? font.stringWidth(text) : 0;
				int textX = x + ((w - textWidth) >> 1);
				int textY = y + ((h - font.getHeight()) >> 1);
			if(!highlight) {
				// skin colored button with Highlight at top left like glowing
				g.setColor(0xFFE6E6); // very pale
				g.drawLine(x,y+1, x, y+h-2); //left highlight
				g.drawLine(x+1,y, x+w-2, y); //top highlight
				g.setColor(0x785A5A); // dark red/brown
				g.drawLine(x+1, y+h-1, x+w-2, y+h-1); //bottom highlight
				g.drawLine(x+w-1, y+1, x+w-1, y+h-2); //right highlight
			} else {
				//selected item
				g.drawImage(cursorImage,textX-3 + bounceOffsets[bounceIndex],
						 y+(h>>1),Graphics.RIGHT|Graphics.VCENTER);
				// mirrored cursor on the right side
				DirectUtils.getDirectGraphics(g).drawImage(cursorImage,textX+textWidth+3 - bounceOffsets[bounceIndex],
				           y+(h>>1),Graphics.LEFT|Graphics.VCENTER,8192);
			}
			g.setColor(0xFFFFFF); //shadow color
			// The text is drawn twice, offset by 1 px, to give a white shadow.
			g.drawString(text, textX + 1, textY + 1, Graphics.LEFT | Graphics.TOP);
			if(!enabled) {
				g.setColor(0x8F8F8F); // gray
			} else {
			g.setColor(highlight ? 0xBF0000 : 0x000000); // dark red : black
            }
			g.drawString(text, textX, textY, Graphics.LEFT | Graphics.TOP);
		}

}
