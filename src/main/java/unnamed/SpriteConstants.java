package unnamed;

/**
 * Tile property masks for SpriteTable's rows, equal to BaseLevel's.
 */
public class SpriteConstants {

	public static final int TEXT = 2;

	public static final int ENEMY = 4;

	public static final int TRANSIT = 8;

	public static final int PICKUP = 16;
}
