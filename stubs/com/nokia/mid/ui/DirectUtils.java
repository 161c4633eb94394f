// Stand-in for the Nokia UI API's DirectUtils (com.nokia.mid.ui), which no registry serves.
// The returned DirectGraphics draws on the Graphics of the latest call, so an object kept from an
// earlier paint still draws where the current paint draws.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    private static Graphics current;

    private static final DirectGraphics DIRECT = new DirectGraphics() {
        public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            // Nokia rotations turn counter-clockwise, MIDP 2 transforms clockwise.
            int transform;
            // A combined manipulation such as FLIP_HORIZONTAL | ROTATE_90 matches no case and is
            // drawn unturned in this stub, while Nokia's DirectGraphics applies the flip and the
            // rotation together.
            switch (manipulation) {
                case FLIP_HORIZONTAL: transform = Sprite.TRANS_MIRROR; break;
                case FLIP_VERTICAL: transform = Sprite.TRANS_MIRROR_ROT180; break;
                case ROTATE_90: transform = Sprite.TRANS_ROT270; break;
                case ROTATE_180: transform = Sprite.TRANS_ROT180; break;
                case ROTATE_270: transform = Sprite.TRANS_ROT90; break;
                default: transform = Sprite.TRANS_NONE;
            }
            current.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
        }
    };

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        current = g;
        return DIRECT;
    }
}
