/*
 * Supplies images by string key through one call, so a screen loader can take its images from any
 * source.
 */
import javax.microedition.lcdui.Image;

/**
 * An image source that ScreenLoader uses instead of its own cache when one is set.
 */
public interface ImageProvider {
    Image getImage(String key);
}
