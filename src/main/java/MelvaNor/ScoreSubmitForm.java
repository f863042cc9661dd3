/*
 * Form that shows the final score and lets the player edit a nickname of up to eight characters
 * before it is sent to the owning canvas.
 */
package MelvaNor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ScoreSubmitForm extends Form implements CommandListener {
    private GameCanvas2 owner = null;
    private StringItem scoreItem;
    private TextField nameField;
    private Command okCommand;
    private int score;
    private boolean submitted = false;

    public ScoreSubmitForm(GameCanvas2 owner, int score) {
        super("上传积分");
        this.owner = owner;
        this.score = score;

        // Exceptions while building the items are swallowed, so the form can still open without
        // them.
        try {
            scoreItem = new StringItem("", "您的得分:" + score + "分");
            nameField = new TextField("您的昵称:", GameSettings.playerName, 8, TextField.ANY);
            
            setCommandListener(this);
            okCommand = new Command("确定", Command.STOP, 1);
            addCommand(okCommand);
            addCommand(new Command("取消", Command.CANCEL, 1));

            append(scoreItem);
            append(nameField);
            
        } catch (Exception ex) {
            // 忽略初始化异常
        }
    }

    /**
     * Any command other than OK goes back to the owner without recording anything. OK stores the
     * nickname in GameSettings.playerName and records the score through owner.recordScore; the
     * submitted flag makes later OK presses do nothing.
     */
    public void commandAction(Command c, Displayable d) {


        if (c != okCommand) {
            owner.show(owner);
            return;
        }

        if (submitted) {
            // 防止重复提交
            return;
        }

        // 获取并保存玩家姓名
        GameSettings.playerName = nameField.getString();

        // 提交得分
        owner.recordScore(GameSettings.playerName, score);
        
        // 标记为已提交
        submitted = true;
 
        
    }


}
