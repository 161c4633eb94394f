/*
 * Keeps a text wrapped into lines, rewrapping on each setText, and paints the lines that fit,
 * starting at line index.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Multi-line text (tag "TextBox"): the text is wrapped to the width, and index is the first line
 * shown.
 */
public final class ItemList extends Widget {
    private String[] lines = new String[0];

    public ItemList(String name, String text, int x, int y, int width, int height) {
        this.name = name;
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        setText(text);
    }

    public final void setText(String s) {
        super.setText(s);
        // Wraps to the width less the horizontal padding, half of which is left on each side;
        // count follows the number of lines.
        lines = wrapText(s, font, width - paddingX);
        count = (byte) lines.length;
    }

    public final void paint(Graphics g, int x, int y) {
        paintBackground(g, x, y);
        g.setColor(textColor);
        int lineHeight = font.getHeight();
        // Stops at the last line whose bottom still fits in the height: at height 50 and line
        // height 12, four lines show.
        for (int i = index; i < lines.length && (i - index + 1) * lineHeight <= height; i++) {
            g.drawString(lines[i], posX + x + (paddingX >> 1), posY + y + (i - index) * lineHeight, 0);
        }
        paintBorder(g, x, y);
    }
}
