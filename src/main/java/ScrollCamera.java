/**
 * The view rectangle on the level and its scroll state.
 */
public final class ScrollCamera {
    public int cameraX;
    public int cameraY;
    public int viewWidth = 240;
    public int viewHeight = 320;
    public int marginRight;
    public int minX;
    public int endX;
    public int state;
    public boolean scrolling;
    public boolean sliding;
    public boolean animating;
    public int recoverTimer;
    public int lookAhead;
    public int scrollDelay;

    public final void resetOffsets() {
    }

    public final void initCamera(Fighter player, Level level) {
    }

    public final void updateCamera(Fighter player, int step, int delay, Level level) {
    }

    public final void animate(int base, boolean hudShown) {
    }
}
