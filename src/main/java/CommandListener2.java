/**
 * The parent of a widget: onCommand(1) when a child takes focus, onCommand(2) when control is back
 * with the container.
 */
public interface CommandListener2 {
    /**
     * TextButton.onSelect passes 2 after sending its command to its result listener.
     */
    void onCommand(int state);
}
