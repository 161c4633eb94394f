import javax.microedition.lcdui.Canvas;

// keeps key states as bit masks, latched once per tick

public final class KeyState
{
	private static int held = 0;
	private static int pressed = 0;
	private static int released = 0;

	private static int lastHeld = 0;
	private static int lastPressed = 0;
	private static int lastReleased = 0;

	public static boolean enabled = true; // when false, input is cleared instead of recorded

    /**
     * Several platform codes share one bit. Unmatched codes map to 0, so press and release ignore
     * them.
     */
    private static final int keyBit(int keyCode)
    {
		switch (keyCode)
		{
			case Canvas.KEY_NUM0: return 1; //0x00000001
			case Canvas.KEY_NUM1: return 2; //0x00000002
			case Canvas.KEY_NUM2: return 4; //0x00000004
			case Canvas.KEY_NUM3: return 8; //0x00000008
			case Canvas.KEY_NUM4: return 16; //0x00000010
			case Canvas.KEY_NUM5: return 32; //0x00000020
			case Canvas.KEY_NUM6: return 64; //0x00000040
			case Canvas.KEY_NUM7: return 128; //0x00000080
			case Canvas.KEY_NUM8: return 256; //0x00000100
			case Canvas.KEY_NUM9: return 512; //0x00000200

			case -21: case -6: case 21: return 65536; //0x00010000
			case -22: case -7: case 22: return 131072; //0x00020000
			case -20: case -5: case 20: return 262144; //0x00040000

			case -1: case 1: return 4096; //0x00001000
			case -2: case 6: return 8192; //0x00002000
			case -3: case 2: return 16384; //0x00004000
			case -4: case 5: return 32768; //0x00008000

			case Canvas.KEY_STAR: return 2048; //0x00000800
			case Canvas.KEY_POUND: return 1024; //0x00000400

			default: return 0;
		}
    }

	// reset input filter state to 0
	public static final void clear()
	{
		held = 0;
		pressed = 0;
		released = 0;
	}

	// copies the current states to the last-tick states
	// and clears the pressed and released states
	// this should only perform once per tick
	public static final void latch()
	{
		// latch next tick state to previous state
		lastPressed = pressed;
		// held carries across ticks while pressed and released start empty. A key pressed and
		// released within one tick reads as pressed and released but not held.
		lastHeld = held;
		lastReleased = released;

		// clear next tick states
		pressed = 0;
		released = 0;
	}

	// check if a key was pressed on last tick
	public static final boolean wasPressed(int mask)
	{
		// The argument is a bit mask from keyBit, not a key code. OR-ing masks tests for any of
		// several keys.
		return (lastPressed & mask) != 0;
	}

	// check if a key was released on last tick
	public static final boolean wasReleased(int mask)
	{
		return (lastReleased & mask) != 0;
	}

	// check if a key was held on last tick
	public static final boolean wasHeld(int mask)
	{
		return (lastHeld & mask) != 0;
	}

	public static final void press(int key)
	{
		if (!enabled)
		{
			// Disabled input clears the current states but keeps last-tick states until the next
			// latch.
			clear();
			return;
		}

		key = keyBit(key);

		pressed |= key;

		held |= key;
	}

	public static final void release(int key)
	{
		if (!enabled)
		{
			clear();
			return;
		}

		key = keyBit(key);

		released |= key;

		held &= ~key;
	}
}
