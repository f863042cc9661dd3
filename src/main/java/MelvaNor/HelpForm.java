/*
 * Shows the help text in a form titled "帮助" with a single cancel-type command. Any command hands
 * the display back to the owning canvas through owner.show(owner).
 */
package MelvaNor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * This form is used as a help dialog.
 */
public class HelpForm extends Form implements CommandListener {
	private GameCanvas owner;
	private StringItem item;
	
	/**
	 * The label and content are placed in one StringItem, and the form listens to its own command.
	 */
	public HelpForm(GameCanvas owner, String label, String content) {
		super("帮助");
		this.owner = owner;
		try {
			this.item = new StringItem(label, content);
			
			this.setCommandListener(this);
			addCommand(new Command("了解", Command.CANCEL, 1));
			this.append(item);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void commandAction(Command command, Displayable screen) {
		owner.show(owner);
	}
}
