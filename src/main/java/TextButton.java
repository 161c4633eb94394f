/*
 * A button that shows its own name as text. When selected, it sends its command to resultListener
 * and returns control to its parent with onCommand(2). Setting a parent selects it at once, so
 * attaching a button fires it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Selectable button (tag "Button", and the tabs of a ListMenu): entering or firing it sends its
 * command to the listener and hands control back to the parent.
 */
public class TextButton extends Widget {
    public ActionHandler resultListener;

    public TextButton(String name, int x, int y, int width, int height) {
        this.name = name;
        this.text = name;
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        setVisible(true);
    }

    public void setParent(CommandListener2 p) {
        parent = p;
        // ItemGrid overrides this to enter the grid instead of firing.
        onSelect();
    }

    public final void onSelect() {
        if (resultListener != null) {
            resultListener.handleAction(command);
        }
        if (parent != null) {
            parent.onCommand(2);
        }
    }

    public void paint(Graphics g, int x, int y) {
        paintBackground(g, x, y);
        paintText(g, text, x, y);
        paintBorder(g, x, y);
    }
}
