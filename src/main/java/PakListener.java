/**
 * Marks a class that reads entries through PakLoader.
 */
public interface PakListener {
}
