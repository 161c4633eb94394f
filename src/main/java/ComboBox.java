/**
 * Selectable box (tag "ComboBox") bound to the menu being filled; it fires like a TextButton.
 */
public final class ComboBox extends TextButton {

    public ComboBox(Menu menu, String name, int x, int y, int width, int height) {
        super(name, x, y, width, height);
        // The menu becomes the parent that onSelect hands control back to with onCommand(2).
        parent = menu;
    }
}
