import java.util.Random;

/**
 * The board, the menus and the texts that QuizCanvas reads.
 */
final class GameData
{
	static Random random=new Random();

	/**
	 * One row {column, row, facing, kind} a square, in walking order, on 16 px tiles. The loop runs
	 * clockwise round the board; row 30 repeats row 0, where the walk from square 29 comes back.
	 * Facing is the row of player.png: 0 down, 1 left, 2 right, 3 up. Kind -1 is a bonus square, 0
	 * the checkpoint, 1-4 the subjects 數學, 理科, 文學, 課外.
	 */
	static int[][] path=
	{
		{1,2,2,1},{2,2,2,2},{3,2,2,3},{4,2,2,4},{5,2,2,1},{6,2,2,2},{7,2,2,-1},{8,2,2,3},
		{9,2,0,4},{9,3,0,1},{9,4,0,2},{9,5,0,3},{9,6,0,4},{9,7,0,1},{9,8,0,2},
		{9,9,1,3},{8,9,1,4},{7,9,1,1},{6,9,1,-1},{5,9,1,2},{4,9,1,3},{3,9,1,4},{2,9,1,1},
		{1,9,3,2},{1,8,3,3},{1,7,3,4},{1,6,3,1},{1,5,3,2},{1,4,3,3},{1,3,3,0},
		{1,2,2,1}
	};

	/** The screen's tiles, [row][column]: 1 on the loop's squares. */
	static int[][] tileMap=
	{
		{0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0},
		{0,1,1,1,1,1,1,1,1,1,0},
		{0,1,0,0,0,0,0,0,0,1,0},
		{0,1,0,0,0,0,0,0,0,1,0},
		{0,1,0,0,0,0,0,0,0,1,0},
		{0,1,0,0,0,0,0,0,0,1,0},
		{0,1,0,0,0,0,0,0,0,1,0},
		{0,1,0,0,0,0,0,0,0,1,0},
		{0,1,1,1,1,1,1,1,1,1,0},
		{0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0}
	};

	static String[] mainMenu={"開始遊戲","繼續遊戲","聲音：開","遊戲說明","離開遊戲"};

	static String[] subMenu={"是","否"};

	static String[] helpLines=
	{
		"按5或中鍵擲骰子",
		"依點數前進",
		"停在科目格答題",
		"按1至4選答案",
		"答錯或超時扣一命",
		"一格題目全對",
		"可亮一盞燈",
		"每亮六盞燈",
		"到檢查站考試",
		"八題對五題過關",
		"第三次過關畢業",
		"獎勵格加一命",
		"生命為零則失敗",
		"按*暫停或繼續",
		"按右鍵開選單",
		"選單可存檔離開",
		"按2或8捲動說明"
	};

	static String[] introLines=
	{
		"新學期開始了",
		"擲骰子走遍校園",
		"答對題目累積進度",
		"通過考試就能畢業",
		"按任意鍵開始"
	};
}
