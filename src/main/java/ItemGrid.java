/*
 * Draws a grid of square cells, with the focused cell's border in the focus colour, and acts as a
 * button. The column, row and cell counts are fixed in the constructor. setParent enters the grid
 * with state 2 instead of firing, and paint lays the cells out from index 0.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Grid of cells (tag "Grid"): entering it moves the focus between cells with the keys, and fire
 * sends its command as a TextButton does.
 */
public final class ItemGrid extends TextButton {
    private int cellSize;

    public ItemGrid(String name, int x, int y, int width, int height, int columns, int rows, int cellSize) {
        super(name, x, y, width, height);
        this.columns = (byte) columns;
        this.rows = (byte) rows;
        this.count = (byte) (columns * rows);
        this.cellSize = cellSize;
    }

    public final void setParent(CommandListener2 p) {
        parent = p;
        setState(2);
    }

    public final void paint(Graphics g, int x, int y) {
        paintBackground(g, x, y);
        for (int i = 0; i < count; i++) {
            g.setColor(state != 0 && i == index ? focusBorderColor : borderColor);
            // Cell i is drawn at column i % rows and row i / rows: with 3 rows, cell 4 sits one
            // cell right and one cell down.
            g.drawRect(posX + x + i % rows * cellSize, posY + y + i / rows * cellSize, cellSize, cellSize);
        }
        paintBorder(g, x, y);
    }
}
