package unnamed;

/**
 * Tile property masks for SpriteTable's rows, equal to BaseLevel's: ICON text, UP enemy,
 * UP_GRENADE transit, FRONT pickup.
 */
public class SpriteConstants {

	public static final int ICON = 2;

	public static final int UP = 4;

	public static final int UP_GRENADE = 8;

	public static final int FRONT = 16;
}
