/*
 * Lets the user edit a FocusableLabel's text in a system text box. OK copies the entered string
 * into the label, and either command returns the display to the label's previous screen and calls
 * its onSelect.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextEditBox extends TextBox implements CommandListener {
    private Command okCommand;
    private Command cancelCommand;
    private FocusableLabel owner;

    /**
     * 构造一个文本编辑框
     *
     * @param label 所属的文本域
     * @param text  初始文本
     */
    public TextEditBox(FocusableLabel label, String text) {
        // Input is limited to 12 characters of any kind.
        super("", text, 12, TextField.ANY);

        owner = label;

        okCommand = new Command("确认", Command.OK, 0);
        cancelCommand = new Command("取消", Command.CANCEL, 1);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd.equals(okCommand)) {
            owner.setText(this.getString());
        }
        ScreenLoader s = ScreenLoader.getInstance(owner.owner);
        // Uses the midlet field of the ScreenLoader singleton, which must be set before an edit
        // finishes.
        Display display = Display.getDisplay(s.midlet);
        display.setCurrent(owner.previous);
        owner.onSelect();
    }
}
