/**
 * The view rectangle on the level, in world pixels, and its scroll state: 0 follows the player,
 * 1 scrolls right on its own up to endX, 2 is the water stage, 3 rises while scrolling is set (the
 * vertical stage), 4 holds still.
 */
public final class ScrollCamera {
    public int cameraX;
    public int cameraY;
    /**
     * Screen size in pixels; the level is measured in 16-pixel tiles.
     */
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
    private int shakeTimer;

    public final void resetOffsets() {
        state = 0;
        scrolling = false;
        sliding = false;
        animating = false;
        shakeTimer = 0;
        marginRight = 0;
        minX = 0;
        lookAhead = 0;
    }

    public final void initCamera(Fighter player, Level level) {
        // The last x that still shows a full screen; state 1 scrolls up to it.
        endX = level.width * 16 - viewWidth;
        cameraX = player.stats[8] + player.stats[10] / 2 - viewWidth / 2;
        // Places the player two thirds of the way down the view: at y 500 with height 320, cameraY
        // starts at 500 - 213 = 287.
        cameraY = player.stats[9] - viewHeight * 2 / 3;
        clamp(level);
    }

    /**
     * Moves the view at most step pixels a frame toward the player, or on by itself in states 1
     * and 3, and keeps it inside the level.
     */
    public final void updateCamera(Fighter player, int step, int delay, Level level) {
        int dx = player.stats[8] + player.stats[10] / 2 - viewWidth / 2 - cameraX;
        // lowers the target 4 pixels per unit of lookAhead, which counts down by one each frame.
        int dy = player.stats[9] + lookAhead * 4 - viewHeight * 2 / 3 - cameraY;
        if (lookAhead > 0) {
            lookAhead--;
        }
        switch (state) {
            case 1:
                if (cameraX < endX) {
                    cameraX += 3;
                }
                // The step caps each move: with step 4 and a gap of -10, the view moves 4 toward
                // smaller y.
                cameraY += Math.max(-step, Math.min(step, dy));
                break;
            case 3:
                if (scrolling) {
                    cameraY--;
                }
                cameraX += Math.max(-step, Math.min(step, dx));
                break;
            case 4:
                break;
            default:
                cameraX += Math.max(-step, Math.min(step, dx));
                cameraY += Math.max(-step, Math.min(step, dy));
        }
        clamp(level);
    }

    /**
     * Shakes the view for ten frames while animating is set, then clears it.
     */
    public final void animate(int base, boolean hudShown) {
        if (!animating) {
            return;
        }
        // Alternates +3 and -3 and adds base every frame; no clamp is applied here.
        cameraY += (shakeTimer % 2 == 0 ? 3 : -3) + base;
        if (++shakeTimer >= 10) {
            shakeTimer = 0;
            animating = false;
        }
    }

    private void clamp(Level level) {
        // For a level smaller than the view, the inner min is negative and the outer max pins the
        // view at 0.
        cameraX = Math.max(0, Math.min(cameraX, level.width * 16 - viewWidth));
        cameraY = Math.max(0, Math.min(cameraY, level.height * 16 - viewHeight));
    }
}
