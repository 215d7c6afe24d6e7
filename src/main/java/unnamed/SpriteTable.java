package unnamed;

/**
 * The image bundles and tile bands of each stage, and the level rows of another version, laid
 * out as MapData's.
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
	 * One row per stage, laid out as MapData.levelData.
	 */
	public int[][] levelData = {{21, 40, 77, 50, 58, TEXT, 50, 0, 59, TEXT, 50, 1, 60, TEXT, 50, 2, 61, TEXT, 50, 3,
			62, TEXT, 50, 4, 63, TEXT, 50, 5, 64, TEXT, 50, 6, 65, TEXT, 50, 7, 66, TEXT, 50, 8, 67, PICKUP,
			50, 0, 68, PICKUP, 50, 1, 69, PICKUP, 50, 6, 70, PICKUP, 50, 7, 71, ENEMY, 50, 0, 72, ENEMY, 50, 1, 73, ENEMY, 50, 6,
			74, TRANSIT, 50, 1, 3, 56, 4, 75, TRANSIT, 57, 2, 10, 61, 4, 76, TEXT, 57, 9},
			{1, 52, 84, 58, 70, TEXT, 58, 0, 71, TEXT, 58, 1, 72, PICKUP, 58, 0, 73, PICKUP, 58, 1, 74, PICKUP, 58, 2,
			75, PICKUP, 58, 12, 76, ENEMY, 58, 0, 77, ENEMY, 58, 1, 78, ENEMY, 58, 6, 79, TRANSIT, 63, 1, 5, 61, 4, 80,
			TEXT | TRANSIT, 68, 2, 2, 8, 60, 4, 81, TEXT | TRANSIT, 69, 2, 2, 8, 60, 4, 82, TEXT, 68, 3, 83,
			TEXT, 69, 3},
			{18, 36, 114, 29, 61, TEXT, 54, 0, 62, TEXT, 54, 1, 63, TEXT, 54, 2, 64, TEXT, 54, 3, 65,
			TEXT, 54, 4, 66, TEXT, 54, 5, 67, TEXT, 54, 6, 68, TEXT, 56, 7, 69, TEXT, 56, 8, 70, PICKUP, 54,
			0, 71, PICKUP, 54, 5, 72, PICKUP, 54, 1, 73, PICKUP, 54, 13, 74, ENEMY, 56, 0, 75, ENEMY, 51, 0, 76, ENEMY, 54, 9,
			77, ENEMY, 55, 6, 78, ENEMY, 55, 8, 79, TRANSIT, 54, 3, 8, 8, 2, 80, TRANSIT, 59, 2, 5, 26, 4, 81,
			TRANSIT, 60, 2, 5, 26, 4, 82, TRANSIT, 56, 1, 1, 4, 1, 83, TRANSIT, 59, 5, 9, 13, 4, 84,
			TRANSIT, 60, 5, 9, 13, 4, 85, TRANSIT, 56, 6, 1, 20, 1, 86, TRANSIT, 56, 4, 20, 1, 3, 87,
			TRANSIT, 56, 3, 7, 2, 3, 88, TRANSIT, 56, 10, 4, 13, 0, 89, TRANSIT, 56, 5, 1, 6, 1, 90,
			TRANSIT, 56, 2, 1, 10, 1, 91, TRANSIT, 56, 4, 2, 4, 1, 92, TRANSIT, 59, 3, 7, 17, 4, 93,
			TRANSIT, 60, 3, 7, 17, 4, 94, TRANSIT, 56, 1, 16, 13, 4, 95, TRANSIT, 56, 9, 6, 1, 0, 96,
			TRANSIT, 56, 2, 8, 16, 2, 97, TRANSIT, 56, 7, 1, 7, 1, 98, TRANSIT, 56, 1, 22, 4, 3, 99,
			TRANSIT, 56, 1, 28, 12, 2, 100, TRANSIT, 59, 7, 8, 11, 4, 101, TRANSIT, 60, 7, 8, 11, 4, 102,
			TRANSIT, 56, 8, 8, 4, 0, 103, TRANSIT, 56, 5, 23, 8, 2, 104, TRANSIT, 59, 11, 5, 18, 4, 105,
			TRANSIT, 60, 11, 5, 18, 4, 106, TRANSIT, 54, 8, 9, 1, 0, 107, TRANSIT, 54, 6, 2, 3, 3, 108,
			TRANSIT, 54, 6, 1, 7, 2, 109, TRANSIT, 56, 7, 18, 6, 2, 110, TRANSIT, 54, 4, 11, 11, 4, 111,
			TRANSIT, 56, 2, 5, 1, 3, 112, TEXT, 59, 9, 113, TEXT, 60, 9},
			{15, 26, 51, 23, 43, TEXT, 38, 0, 44, PICKUP, 38, 0, 45, PICKUP, 38, 5, 46, PICKUP, 38, 1, 47, PICKUP, 38, 2,
			48, ENEMY, 38, 5, 49, ENEMY, 38, 6, 50, PICKUP, 38, 13},
			{13, 197, 68, 50, 58, TEXT, 50, 0, 59, TEXT, 50, 1, 60, PICKUP, 50, 0, 61, PICKUP, 50, 3, 62, PICKUP, 50, 0,
			63, PICKUP, 50, 13, 64, ENEMY, 50, 13, 65, ENEMY, 50, 14, 66, ENEMY, 50, 15, 67, TEXT, 57, 2},
			{42, 26, 97, 58, 70, TEXT, 58, 0, 71, TEXT, 58, 1, 72, TEXT, 63, 1, 73, TEXT, 58, 2, 74,
			TEXT, 58, 3, 75, TEXT, 58, 4, 76, PICKUP, 58, 0, 77, PICKUP, 58, 2, 78, PICKUP, 58, 5, 79, PICKUP, 58, 9,
			80, PICKUP, 58, 10, 81, PICKUP, 58, 7, 82, PICKUP, 58, 7, 83, PICKUP, 58, 7, 84, PICKUP, 58, 13, 85, ENEMY, 58,
			0, 86, ENEMY, 58, 1, 87, ENEMY, 58, 6, 88, ENEMY, 58, 8, 89, TRANSIT, 63, 1, 1, 30, 1, 90, TRANSIT, 63, 2,
			47, 44, 3, 91, TRANSIT, 68, 3, 6, 3, 3, 92, TRANSIT, 69, 3, 6, 3, 3, 93, TEXT, 68, 5, 94, TEXT,
			69, 5, 95, TRANSIT, 69, 2, 8, 44, 0, 96, TRANSIT, 69, 2, 8, 44, 0},
			{2, 56, 79, 50, 58, TEXT, 50, 0, 59, TEXT, 50, 1, 60, TEXT, 50, 2, 61, TEXT, 50, 3, 62, TEXT,
			50, 4, 63, PICKUP, 50, 0, 64, PICKUP, 50, 1, 65, PICKUP, 50, 0, 66, PICKUP, 50, 11, 67, PICKUP, 50, 13, 68,
			ENEMY, 50, 0, 69, ENEMY, 50, 1, 70, ENEMY, 50, 13, 71, ENEMY, 50, 14, 72, ENEMY, 50, 6, 73, TRANSIT, 50, 1, 23, 55,
			4, 74, TRANSIT, 53, 1, 23, 55, 4, 75, TRANSIT, 50, 2, 45, 38, 4, 76, TRANSIT, 53, 2, 45, 38, 4,
			77, TEXT, 50, 5},
			{5, 11, 79, 43, 58, TEXT, 43, 0, 59, TEXT, 43, 1, 60, PICKUP, 43, 0, 61, PICKUP, 43, 5, 62, PICKUP, 43, 8,
			63, PICKUP, 43, 11, 64, ENEMY, 43, 0, 65, ENEMY, 43, 11, 66, ENEMY, 43, 13, 67, ENEMY, 43, 14, 68, ENEMY, 43, 6, 69,
			TRANSIT, 43, 1, 5, 72, 0, 70, TRANSIT, 44, 1, 5, 72, 0, 71, TRANSIT, 43, 2, 2, 30, 0, 72,
			TRANSIT, 43, 2, 2, 6, 0, 73, TRANSIT, 43, 1, 59, 61, 0, 74, TRANSIT, 43, 1, 59, 38, 0, 75,
			TRANSIT, 43, 3, 7, 11, 0, 76, TRANSIT, 43, 1, 53, 6, 0, 77, TRANSIT, 43, 4, 6, 23, 0, 78, TEXT,
			43, 2},
			{15, 32, 62, 38, 52, TEXT, 41, 0, 53, PICKUP, 39, 0, 54, PICKUP, 41, 0, 55, PICKUP, 49, 0, 56, PICKUP, 39,
			14, 57, PICKUP, 49, 16, 58, PICKUP, 46, 15, 59, PICKUP, 39, 13, 60, ENEMY, 41, 11, 61, ENEMY, 51, 16}};
}
