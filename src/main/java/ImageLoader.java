/*
 * Loads PNG resources from the JAR into package-visible Image fields that other code reads
 * directly. The constructor loads the map, three light images, the right/wrong pair and the dice
 * frame at once; every other group is loaded only when its load method is called, and its field
 * stays null until then. Several groups are cut from one sheet with Image.createImage(source, x,
 * y, w, h, TRANS_NONE), so each frame's position is derived from its index. Each method catches
 * and prints its own load errors instead of passing them to the caller.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class ImageLoader
{

	Image upupImage=null;
	Image dodoImage=null;
	Image mapImage=null;
	Image testImage=null;

    Image[] borderImages;//问题和答案的边框
    Image[] digitImages=null;//数字
    Image[][] playerGrid=null;//卡通角色
	Image[] playerFrames=null;//卡通角色
	Image[] teacherImages=null;//老师图片
	Image diceFrame=null;//骰子框
	Image[] diceImages=null;//点数
	Image[] lightImages=null;//信息灯
	Image[] wordImages=null;//文字图片
	Image[] resultImages=null;//回答的对错


	public ImageLoader()
	{
		// A failure skips every later load in this block, so a missing right.png leaves
		// resultImages[1] and diceFrame null.
		try
		{
			mapImage=Image.createImage("/image/map.png");
			System.gc();
			System.out.println("地图加载成功!");

			lightImages=new Image[3];
			lightImages[0]=Image.createImage("/image/Light0.png");
			lightImages[1]=Image.createImage("/image/Light1.png");
			lightImages[2]=Image.createImage("/image/Light2.png");

			System.gc();

			resultImages=new Image[2];
			resultImages[0]=Image.createImage("/image/right.png");
			resultImages[1]=Image.createImage("/image/wrong.png");

			diceFrame=Image.createImage("/image/diceform.png");

			System.gc();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public final void loadDigits()
	{
		try{
			Image image=Image.createImage("/image/index.png");
			System.gc();

			digitImages=new Image[10];
			for(int i=0;i<10;i++)
			{
				// Digit i is the 10x11 region starting at x = i*10, so digit 7 covers x 70 to 79.
				digitImages[i]=Image.createImage(image,i*10,0,10,11,Sprite.TRANS_NONE);
				System.gc();
			}
			System.gc();

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public final void loadUpup()
	{
		try
		{
			upupImage=Image.createImage("/image/upup.png");
			System.gc();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}

	}
	public final void loadTest()
	{
		try
		{
			testImage=Image.createImage("/image/test.png");
			System.gc();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}

	}
	public final void loadDodo()
	{
		try
		{
            dodoImage=Image.createImage("/image/dodo.png");
			System.gc();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}

	}

	public final void loadDice()
	{
		try
		{
            Image image=Image.createImage("/image/dice.png");
			diceImages=new Image[8];
			for(int i=0;i<8;i++)
			{
				// Frame i is the 16x16 cell at x = i*16, so frame 7 starts at x 112 and the strip
				// must be at least 128 pixels wide.
				diceImages[i]=Image.createImage(image ,i*16,0,16,16,Sprite.TRANS_NONE);
			}
			System.out.println("骰子加载成功");
		}
		catch(Exception ex)
		{
			System.out.println("骰子加载错误!\n"
				+ ex);
		}


	}
	/**
	 * i picks a 32-pixel row counted from 1: i=1 reads y 0 and i=3 reads y 64, with the three
	 * frames at x 0, 32 and 64; an i below 1 gives a negative y and ends in the catch.
	 */
	public final void loadTeacher(int i)
	{
		try{
			Image image=Image.createImage("/image/teacher.png");
			teacherImages=new Image[3];
			System.gc();
			for(int p=0;p<3;p++)
			{
				teacherImages[p]=Image.createImage(image,p*32,(i-1)*32,32,32,Sprite.TRANS_NONE);
				System.gc();
		}
			System.gc();
			System.out.println("老师图片加载成功");
		}
		catch(Exception ex)
		{
			System.out.println("老师图片加载错误!\n"
				+ ex);
		}
		System.gc();

	}

	public final void loadPlayer()
	{
		try
		{
			Image image=Image.createImage("/image/Bplayer.png");
			playerFrames=new Image[3];
			for(int i=0;i<3;i++)
			{
				playerFrames[i]=Image.createImage(image,i*40,0,40,90,Sprite.TRANS_NONE);
			}
			System.gc();
			System.out.println("角色加载成功! bin go");
		}
		catch(Exception ex)
		{
			System.out.println("玩家图片加载错误!\n"
				+ ex);
		}
		System.gc();
	}
	public final void loadPlayerGrid()
	{
		try
		{
			Image[] players=new Image[12];
			Image image=Image.createImage("/image/player.png");
			System.gc();

			for(int i=0;i<12;i++)
			{
				// The sheet is read as a 3-column grid of 16x32 cells: i%3 gives the column and
				// i/3 the row, so players[7] comes from (16, 64).
				players[i]=Image.createImage(image,(i%3)*16,(i/3)*32,16,32,Sprite.TRANS_NONE);
				System.gc();
			}

			// Row r of playerGrid is a four-step cycle built from frames 3r, 3r+1, 3r, 3r+2,
			// reusing the first frame at step 2.
			playerGrid=new Image[4][4];
			playerGrid[0][0]=players[0];
			playerGrid[0][1]=players[1];
			playerGrid[0][2]=players[0];
			playerGrid[0][3]=players[2];

			playerGrid[1][0]=players[3];
			playerGrid[1][1]=players[4];
			playerGrid[1][2]=players[3];
			playerGrid[1][3]=players[5];

			playerGrid[2][0]=players[6];
			playerGrid[2][1]=players[7];
			playerGrid[2][2]=players[6];
			playerGrid[2][3]=players[8];

			playerGrid[3][0]=players[9];
			playerGrid[3][1]=players[10];
			playerGrid[3][2]=players[9];
			playerGrid[3][3]=players[11];


			// Clearing the temporary array does not free the cells, which stay referenced from
			// playerGrid.
			for(int i=0;i<players.length;i++)
			{
				players[i]=null;
				System.gc();
			}
			System.gc();
			System.out.println("角色加载成功!");
		}
		catch(Exception ex)
		{
			System.out.println("玩家图片加载错误!\n"
				+ ex);
		}
		System.gc();

	}
	public final void loadBorders()
	{
		try
		{
			borderImages=new Image[2];
            borderImages[0]=Image.createImage("/image/answer.png");
			// Index 0 comes from answer.png and index 1 from problem.png.
			borderImages[1]=Image.createImage("/image/problem.png");
			System.gc();
			System.out.println("显示边框!"+borderImages.length);
		}
		catch(Exception ex)
		{
			System.out.println("加载边框错误\n"+ex);
		}
	}
	public final void loadWords()
	{
		try
		{
			wordImages=new Image[9];
			for(int i=0;i<9;i++)
			{
				// Files word/0.png to word/8.png are read in order; a failure stops the loop and
				// leaves that index and later ones null.
				wordImages[i]=Image.createImage("/image/word/"+i+".png");
				System.gc();
			}
			System.out.println("文字加载成功");
		}
		catch(Exception ex)
		{
			System.out.println("Word error!!\n"+ex);
		}
	}

}
