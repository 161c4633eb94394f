import static org.junit.Assert.*;

import org.junit.Test;

public class KeyStateTest {

    @Test
    public void pressIsSeenForOneTickAndHeldUntilRelease() {
        KeyState.enabled = true;
        KeyState.clear();
        KeyState.latch();
        KeyState.press(-5);
        KeyState.latch();
        assertTrue(KeyState.wasPressed(262144));
        assertTrue(KeyState.wasHeld(262144));
        KeyState.latch();
        assertFalse(KeyState.wasPressed(262144));
        assertTrue(KeyState.wasHeld(262144));
        KeyState.release(-5);
        KeyState.latch();
        assertTrue(KeyState.wasReleased(262144));
        assertFalse(KeyState.wasHeld(262144));
    }

    @Test
    public void disabledInputIsDropped() {
        KeyState.clear();
        KeyState.enabled = false;
        KeyState.press(-1);
        KeyState.enabled = true;
        KeyState.latch();
        assertFalse(KeyState.wasPressed(4096));
    }
}
