package unnamed;

/**
 * This class can be use for create SpriteTable Structure.
 */
public final class SpriteTable extends SpriteConstants {

	/*
	 * Image bundle names: index 0 the menus, index s stage s. All share one placeholder bundle.
	 */
	public String[] sheetNames = {"sprites", "sprites", "sprites", "sprites", "sprites",
			"sprites", "sprites", "sprites", "sprites", "sprites"};

	/*
	 * Tile bands of image 32 as {y offset, width, height}: 10 by 7 tiles of 12 pixels each.
	 */
	public static int[][] sheetSizes = {{0, 120, 84}, {84, 120, 84}, {168, 120, 84}, {252, 120, 84},
			{336, 120, 84}, {420, 120, 84}, {504, 120, 84}, {588, 120, 84}, {672, 120, 84}};

	/*
	 * Band of each stage, by stage - 1.
	 */
	public static int[] sheetIndex = {0, 1, 2, 3, 4, 5, 6, 7, 8};

	/*
	 * One row per sprite set: header values, then frame entries
	 * starting with their id and type flags.
	 */
	public int[][] spriteDefs = {{21, 40, 77, 50, 58, ICON, 50, 0, 59, ICON, 50, 1, 60, ICON, 50, 2, 61, ICON, 50, 3,
			62, ICON, 50, 4, 63, ICON, 50, 5, 64, ICON, 50, 6, 65, ICON, 50, 7, 66, ICON, 50, 8, 67, FRONT,
			50, 0, 68, FRONT, 50, 1, 69, FRONT, 50, 6, 70, FRONT, 50, 7, 71, UP, 50, 0, 72, UP, 50, 1, 73, UP, 50, 6,
			74, UP_GRENADE, 50, 1, 3, 56, 4, 75, UP_GRENADE, 57, 2, 10, 61, 4, 76, ICON, 57, 9},
			{1, 52, 84, 58, 70, ICON, 58, 0, 71, ICON, 58, 1, 72, FRONT, 58, 0, 73, FRONT, 58, 1, 74, FRONT, 58, 2,
			75, FRONT, 58, 12, 76, UP, 58, 0, 77, UP, 58, 1, 78, UP, 58, 6, 79, UP_GRENADE, 63, 1, 5, 61, 4, 80,
			ICON | UP_GRENADE, 68, 2, 2, 8, 60, 4, 81, ICON | UP_GRENADE, 69, 2, 2, 8, 60, 4, 82, ICON, 68, 3, 83,
			ICON, 69, 3},
			{18, 36, 114, 29, 61, ICON, 54, 0, 62, ICON, 54, 1, 63, ICON, 54, 2, 64, ICON, 54, 3, 65,
			ICON, 54, 4, 66, ICON, 54, 5, 67, ICON, 54, 6, 68, ICON, 56, 7, 69, ICON, 56, 8, 70, FRONT, 54,
			0, 71, FRONT, 54, 5, 72, FRONT, 54, 1, 73, FRONT, 54, 13, 74, UP, 56, 0, 75, UP, 51, 0, 76, UP, 54, 9,
			77, UP, 55, 6, 78, UP, 55, 8, 79, UP_GRENADE, 54, 3, 8, 8, 2, 80, UP_GRENADE, 59, 2, 5, 26, 4, 81,
			UP_GRENADE, 60, 2, 5, 26, 4, 82, UP_GRENADE, 56, 1, 1, 4, 1, 83, UP_GRENADE, 59, 5, 9, 13, 4, 84,
			UP_GRENADE, 60, 5, 9, 13, 4, 85, UP_GRENADE, 56, 6, 1, 20, 1, 86, UP_GRENADE, 56, 4, 20, 1, 3, 87,
			UP_GRENADE, 56, 3, 7, 2, 3, 88, UP_GRENADE, 56, 10, 4, 13, 0, 89, UP_GRENADE, 56, 5, 1, 6, 1, 90,
			UP_GRENADE, 56, 2, 1, 10, 1, 91, UP_GRENADE, 56, 4, 2, 4, 1, 92, UP_GRENADE, 59, 3, 7, 17, 4, 93,
			UP_GRENADE, 60, 3, 7, 17, 4, 94, UP_GRENADE, 56, 1, 16, 13, 4, 95, UP_GRENADE, 56, 9, 6, 1, 0, 96,
			UP_GRENADE, 56, 2, 8, 16, 2, 97, UP_GRENADE, 56, 7, 1, 7, 1, 98, UP_GRENADE, 56, 1, 22, 4, 3, 99,
			UP_GRENADE, 56, 1, 28, 12, 2, 100, UP_GRENADE, 59, 7, 8, 11, 4, 101, UP_GRENADE, 60, 7, 8, 11, 4, 102,
			UP_GRENADE, 56, 8, 8, 4, 0, 103, UP_GRENADE, 56, 5, 23, 8, 2, 104, UP_GRENADE, 59, 11, 5, 18, 4, 105,
			UP_GRENADE, 60, 11, 5, 18, 4, 106, UP_GRENADE, 54, 8, 9, 1, 0, 107, UP_GRENADE, 54, 6, 2, 3, 3, 108,
			UP_GRENADE, 54, 6, 1, 7, 2, 109, UP_GRENADE, 56, 7, 18, 6, 2, 110, UP_GRENADE, 54, 4, 11, 11, 4, 111,
			UP_GRENADE, 56, 2, 5, 1, 3, 112, ICON, 59, 9, 113, ICON, 60, 9},
			{15, 26, 51, 23, 43, ICON, 38, 0, 44, FRONT, 38, 0, 45, FRONT, 38, 5, 46, FRONT, 38, 1, 47, FRONT, 38, 2,
			48, UP, 38, 5, 49, UP, 38, 6, 50, FRONT, 38, 13},
			{13, 197, 68, 50, 58, ICON, 50, 0, 59, ICON, 50, 1, 60, FRONT, 50, 0, 61, FRONT, 50, 3, 62, FRONT, 50, 0,
			63, FRONT, 50, 13, 64, UP, 50, 13, 65, UP, 50, 14, 66, UP, 50, 15, 67, ICON, 57, 2},
			{42, 26, 97, 58, 70, ICON, 58, 0, 71, ICON, 58, 1, 72, ICON, 63, 1, 73, ICON, 58, 2, 74,
			ICON, 58, 3, 75, ICON, 58, 4, 76, FRONT, 58, 0, 77, FRONT, 58, 2, 78, FRONT, 58, 5, 79, FRONT, 58, 9,
			80, FRONT, 58, 10, 81, FRONT, 58, 7, 82, FRONT, 58, 7, 83, FRONT, 58, 7, 84, FRONT, 58, 13, 85, UP, 58,
			0, 86, UP, 58, 1, 87, UP, 58, 6, 88, UP, 58, 8, 89, UP_GRENADE, 63, 1, 1, 30, 1, 90, UP_GRENADE, 63, 2,
			47, 44, 3, 91, UP_GRENADE, 68, 3, 6, 3, 3, 92, UP_GRENADE, 69, 3, 6, 3, 3, 93, ICON, 68, 5, 94, ICON,
			69, 5, 95, UP_GRENADE, 69, 2, 8, 44, 0, 96, UP_GRENADE, 69, 2, 8, 44, 0},
			{2, 56, 79, 50, 58, ICON, 50, 0, 59, ICON, 50, 1, 60, ICON, 50, 2, 61, ICON, 50, 3, 62, ICON,
			50, 4, 63, FRONT, 50, 0, 64, FRONT, 50, 1, 65, FRONT, 50, 0, 66, FRONT, 50, 11, 67, FRONT, 50, 13, 68,
			UP, 50, 0, 69, UP, 50, 1, 70, UP, 50, 13, 71, UP, 50, 14, 72, UP, 50, 6, 73, UP_GRENADE, 50, 1, 23, 55,
			4, 74, UP_GRENADE, 53, 1, 23, 55, 4, 75, UP_GRENADE, 50, 2, 45, 38, 4, 76, UP_GRENADE, 53, 2, 45, 38, 4,
			77, ICON, 50, 5},
			{5, 11, 79, 43, 58, ICON, 43, 0, 59, ICON, 43, 1, 60, FRONT, 43, 0, 61, FRONT, 43, 5, 62, FRONT, 43, 8,
			63, FRONT, 43, 11, 64, UP, 43, 0, 65, UP, 43, 11, 66, UP, 43, 13, 67, UP, 43, 14, 68, UP, 43, 6, 69,
			UP_GRENADE, 43, 1, 5, 72, 0, 70, UP_GRENADE, 44, 1, 5, 72, 0, 71, UP_GRENADE, 43, 2, 2, 30, 0, 72,
			UP_GRENADE, 43, 2, 2, 6, 0, 73, UP_GRENADE, 43, 1, 59, 61, 0, 74, UP_GRENADE, 43, 1, 59, 38, 0, 75,
			UP_GRENADE, 43, 3, 7, 11, 0, 76, UP_GRENADE, 43, 1, 53, 6, 0, 77, UP_GRENADE, 43, 4, 6, 23, 0, 78, ICON,
			43, 2},
			{15, 32, 62, 38, 52, ICON, 41, 0, 53, FRONT, 39, 0, 54, FRONT, 41, 0, 55, FRONT, 49, 0, 56, FRONT, 39,
			14, 57, FRONT, 49, 16, 58, FRONT, 46, 15, 59, FRONT, 39, 13, 60, UP, 41, 11, 61, UP, 51, 16}};
}
