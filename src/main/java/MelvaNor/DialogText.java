package MelvaNor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Typewriter-style text box: characters appear over time, a pause follows each newline, and the
 * text fades out after it is fully typed.
 */
public class DialogText {
	private int leftX, topY;
	private int rightX, bottomY;
	private int cursorX, cursorY;
	private String text;

	private int charIndex;
	private int pauseTicks;
	private int scrollOffset;
	private int fadeAlpha;

	private int blinkTicks;
	private boolean cursorOn;
	private boolean lineBreakPending;

	private Font font;
	private int linePause = 4;
	private int blinkPeriod = 2;

	private GameSettings host;
        
        /** Timestamp (ms) when the current text was set. */
    private long startTime = 0;

    /** Milliseconds per typing step. */
    private long msPerChar = 120;

    /** Typing steps taken since the current text was set. */
    private int charsShown = 0;

    /** Whether a full-text skip is requested. */
    private boolean skipRequested = false;


    private int[][] colorTable = {
    		{0xff,0xff,0xff}, //A: white
    		{0x7f,0x7f,0x7f}, //B: gray
    		{0xff,0x00,0x00}, //C: red
    		{0x00,0xff,0x00}, //D: green
    		{0x00,0x00,0xff}, //E: blue
    		{0xff,0xff,0x00}, //F: yellow
    		{0xff,0x00,0xff}, //G: purple
    		{0x00,0xff,0xff}, //H: cyan
    		{0x7f,0x00,0x00}, //I: dark red
    		{0x00,0x7f,0x00}, //J: dark green
    		{0x00,0x00,0x7f}, //K: dark blue
    		{0x7f,0x7f,0x00}, //L: dark yellow
    		{0x7f,0x00,0x7f}, //M: dark purple
    		{0x00,0x7f,0x7f}, //N: dark cyan
    		{0xff,0x7f,0x7f}, //O: bright red
    		{0x7f,0xff,0x7f}, //P: bright green
    		{0x7f,0x7f,0xff}  //Q: bright blue
    };

    /**
     * Construct dialog box in the top-left corner of the screen.
     * @param host notified whenever a new text is set
     * @param font font used for the text
     */
    public DialogText(GameSettings host,Font font) {
    	this.host=host;
    	this.leftX = 4;
    	this.topY = 4;
    	this.font=font;
    	this.rightX = GameCanvas.screenWidth - 4;
    	// This bottom edge lies below the screen; setText calls fitLines, which always clamps it.
    	this.bottomY = GameCanvas.screenHeight*3/2;
    }

    void clear() { text = null; }

    void fitLines(int num_lines) {
      // Each line takes font height plus 1 px; for example, 3 lines with a 12 px font give topY +
      // 39 + 4 = 47.
      this.bottomY = this.topY + num_lines * (font.getHeight()+1)  + 4;

      if(bottomY > GameCanvas.screenHeight - 4) {
        bottomY = GameCanvas.screenHeight - 4;
      }
    }


    /**
     * Starts typing out a new text.  Call finish() to type out the
     * rest of it at once.
     *
     * @param text  new text to display
     * @param num_lines  number of lines the box is sized for
     */
    void setText(String text,int num_lines) {
    	// A skip request from the previous text must not carry over to this one.
    	this.skipRequested = false;
      fitLines(num_lines);
      this.text = text;
      this.lineBreakPending = false;
      this.charIndex = 0;
      // Two ticks of pause before the first character appears.
      this.pauseTicks = 2;
      this.scrollOffset = 0;
      this.fadeAlpha = 255;
      this.blinkTicks = blinkPeriod;
      this.cursorOn = true;
      this.cursorX = leftX;
      this.cursorY = topY;
      host.onTextChanged();
      // charsShown and startTime restart together, so elapsed-time pacing begins at zero for the
      // new text.
      this.charsShown = 0;
      this.startTime = System.currentTimeMillis();
    }

    /**
     * Moves the cursor to newx and down by ddy, scrolling the text up
     * when the cursor would pass the bottom of the box.
     */
    private void moveCursor(int newx, int ddy)
    {
      cursorX = newx;
      cursorY += ddy;
      // This tests the already-moved cursor plus another ddy, so scrolling begins one line before
      // the bottom is passed.
      if(cursorY + ddy > bottomY) {
        cursorY -= ddy;
        scrollOffset -= ddy;
      }
    }

    /**
     * Advance the dialog based on elapsed wall-clock time.
     *  - Types characters based on elapsed ms.
     *  - After finish() has set skipRequested, the next call types out
     *    the rest of the text instead of waiting further.
     */
    void advanceTyping() {
        if (this.text == null) {
            return;
        }

        // If a full-text skip is requested, dump all remaining characters.
        if (this.skipRequested) {
            // Stops one character short of the end, so the end pause and fade still run on normal
            // timing.
            while (this.charIndex + 1 < this.text.length()) {
                typeNextChar();
            }
            // Reset the skip flag, it's been handled.
            this.skipRequested = false;
        }

        long now = System.currentTimeMillis();
        // Each step costs msPerChar; with 120 ms, 5 steps account for 600 ms.
        long typed = this.msPerChar * charsShown; // time used by the steps taken so far
        long elapsed = now - startTime; // ms elapsed since setText()

        // Always take at least one step.
        if (elapsed < typed) {
            // If the clock lags the steps already taken, at least one step is still forced.
            elapsed = typed + 1;
        }

        // Emit characters while the elapsed time allows.
        while (typed < elapsed) {
            typeNextChar();
            typed = this.msPerChar * charsShown;
            // typeNextChar sets text to null once the fade is finished.
            if (this.text == null) break; // done
        }
    }
        private void typeNextChar() {
              if (this.text == null) {
                return;
            }
            // cursor blink
            if(this.blinkTicks > 0) {
                this.blinkTicks -= 1;
            } else {
                this.blinkTicks = this.blinkPeriod;
                this.cursorOn = !this.cursorOn;
            }
            // pause after a line break or at the end of the text
            if(this.pauseTicks > 0) {
                this.pauseTicks -= 1;
                 // Pause ticks also count as steps, so they use time just like characters.
                 charsShown++;
                 return;
            } else if(this.charIndex >= this.text.length()) {
              // finished typing, fade out text
            	if(this.fadeAlpha <= 0) {
                this.fadeAlpha = 0;
                this.text = null;
                return;
              } else {
                // The fade drops by 40 per step; from 255 it takes 7 steps to reach 0, then one
                // more step clears the text.
                this.fadeAlpha -= 40;
                if(this.fadeAlpha < 0) {
                  this.fadeAlpha = 0;
                }
                charsShown++;
                return;
              }
            }
            // print out characters
            char c;
            int width = 0;
            int line_height = font.getHeight() + 1;
            c = this.text.charAt(this.charIndex);
            this.charIndex += 1;
            
            //line breaking and pause
            if(c == '\n') {
              if(!this.lineBreakPending) {
                // If a wrap has just moved to a new line, the newline does not add a second one.
                moveCursor(leftX,line_height);
              }
              this.lineBreakPending = false;
              this.pauseTicks = linePause;
            } else {

              // check for [X] tags
              if (c == '['
                  && this.charIndex + 1 < this.text.length()
                  && this.text.charAt(this.charIndex + 1) == ']') {
                      // The tag letter sits at charIndex, the position just after '['.
                      c = this.text.charAt(this.charIndex); //get tag letter
                      this.charIndex += 2; //skip two
                       if(c >= 'A' && c <= 'Z') {
                            if (c == 'Z') {
                              this.pauseTicks = linePause; // if a [Z], pause before next line
                            }
                        return;
                      }
                } else {
                  width = (this.font.charWidth(c));
                  this.lineBreakPending = false;
                }

                cursorX += width;
                // Only printable characters and tags other than [A] to [Z] reach this line;
                // newlines and pauses count their own steps.
                charsShown++; // increase char count for timing
                // automatic line breaking when reaching end of line
                if(cursorX > rightX) {
                  moveCursor(leftX + width,line_height);
                }
                // Keeps room for the 6 px cursor box; breaks the line early once the cursor would
                // not fit.
                if(cursorX+6 > rightX) {
                  moveCursor(leftX,line_height);
                  this.lineBreakPending = true;
                }
            }

          if(this.charIndex >= this.text.length()) {
            // The end-of-text pause is twice the newline pause, and it comes before the fade
            // starts.
            this.pauseTicks = linePause*2;
          }
        }

    boolean isDone() { return text == null; }

    void draw(Graphics g) {
      if (this.text == null) { return; }
      char next_char;
      int i;
      int x = this.leftX;
      // scrollOffset is zero or negative, so lines that scroll above topY are skipped by the check
      // below.
      int y = this.topY + this.scrollOffset;
      int adv;
      int line_height = font.getHeight() + 1;

      i = 0;
      // background rectangle
        g.setColor(0x000000); // black
      g.fillRect(this.leftX - 1, this.topY - 1, this.rightX - this.leftX + 2, this.bottomY-this.topY + 2);
      // The border fades along with the text, from red toward black.
      g.setColor(this.fadeAlpha,0,0);
      g.drawRect(this.leftX - 1, this.topY - 1, this.rightX - this.leftX + 1, this.bottomY-this.topY + 1);
      g.setColor(this.fadeAlpha,this.fadeAlpha,this.fadeAlpha); // text color follows the fade

      if(this.cursorOn) {
        // draw cursor box
        g.fillRect(this.cursorX, this.cursorY, 6, line_height);
      }

      // draw the typed text
      while (i<this.charIndex) {
        next_char =this.text.charAt(i);
        i += 1;
        // check for an explicit newline
        if(next_char == '\n') {
          x = this.leftX;
          y += line_height;
          // Drawing stops at the first line that would pass bottomY.
          if (y + line_height > this.bottomY) { return; }
          continue;
        }

        // check for color changes ([A]-[Q])
        if (next_char == '['
            && i + 1 < this.charIndex
            && this.text.charAt(i+1) == ']') {
              next_char = this.text.charAt(i);
              // Only [A] to [Q] change the colour; each colour is scaled by fadeAlpha, so tagged
              // text fades too.
              if(next_char != 'Z' && next_char >= 'A' && next_char <= 'Q') {
                final int ci = next_char - 'A';
                if (ci < colorTable.length) {
                  g.setColor(colorTable[ci][0] *this.fadeAlpha / 255,
                      colorTable[ci][1] *this.fadeAlpha / 255,
                      colorTable[ci][2] * this.fadeAlpha / 255);
                }
              }
              // Skips the letter and ']'; '[' was already consumed.
              i += 2; // skip this two extra characters
              continue;
        }
        // advance to print character
        adv = this.font.charWidth(next_char);
        x += adv; // right x pos

        // wrap at the right edge, or where typing broke the line early to keep room for the
        // 6 px cursor box
        if(x > this.rightX || x - adv + 6 > this.rightX) {
          x = this.leftX + adv;
          y += line_height;
          if (y + line_height > this.bottomY) { return; }
        }

        if(y >= this.topY) { //  if onscreen, draw character
          // x is the character's right edge, so it is drawn with the RIGHT anchor.
          g.drawChar(next_char, x, y,Graphics.TOP|Graphics.RIGHT);
        }
      }
    }
    void finish() {
      if(this.text != null) {
        // Only sets a flag; the rest of the text is typed on the next advanceTyping call.
        this.skipRequested = true;
      }
}
}
