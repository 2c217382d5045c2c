/**
 * The questions of one subject for one quiz. No question is current until nextQuestion.
 */
final class QuizSession
{
	/**
	 * A block a subject, in the scoreboard's order 數學, 理科, 文學, 課外. Each question is its text,
	 * the number of its right option and its four options.
	 */
	static final String[][][] questions=
	{
		{
			{"3加5等於多少？","1","8","6","9","7"},
			{"12除以4等於多少？","2","4","3","6","2"},
			{"7乘以8等於多少？","1","56","54","64","48"},
			{"三角形內角和是幾度？","2","360度","180度","90度","270度"},
			{"100減37等於多少？","3","73","53","63","77"},
			{"最小的質數是哪一個？","4","1","0","3","2"}
		},
		{
			{"水在攝氏幾度沸騰？","1","100度","50度","0度","200度"},
			{"植物行光合作用吸收什麼氣體？","2","氧氣","二氧化碳","氮氣","氫氣"},
			{"地球繞太陽一圈約要多久？","1","一年","一個月","一天","十年"},
			{"下列哪一種是哺乳動物？","2","鯊魚","鯨魚","企鵝","青蛙"},
			{"水的化學式是什麼？","3","CO2","O2","H2O","NaCl"},
			{"人體最大的器官是什麼？","4","心臟","肝臟","肺","皮膚"}
		},
		{
			{"「床前明月光」是誰寫的？","1","李白","杜甫","白居易","王維"},
			{"「三顧茅廬」的是誰？","2","曹操","劉備","孫權","關羽"},
			{"「守株待兔」比喻什麼？","1","不知變通","勤奮努力","聰明機智","勇敢無畏"},
			{"《西遊記》裡誰會七十二變？","2","豬八戒","孫悟空","沙悟淨","唐僧"},
			{"「畫蛇添足」的意思是？","3","技藝高超","做事認真","多此一舉","畫得很像"},
			{"《論語》記錄誰的言行？","4","孟子","老子","莊子","孔子"}
		},
		{
			{"一年有幾個月？","1","十二個","十個","十一個","十三個"},
			{"奧運會每幾年舉行一次？","2","兩年","四年","五年","一年"},
			{"看到紅燈應該怎麼做？","1","停下","快走","轉彎","跑步"},
			{"世界上最大的海洋是？","2","大西洋","太平洋","印度洋","北冰洋"},
			{"彩虹有幾種顏色？","3","五種","六種","七種","八種"},
			{"中秋節吃什麼？","4","粽子","湯圓","年糕","月餅"}
		}
	};

	String[][] subjectQuestions;
	int level;
	String[] current=null;

	public QuizSession(boolean exam,int subject,int level)
	{
		subjectQuestions=questions[subject-1];
		this.level=level;
	}

	/** Draws another question of the subject whose right option is among the level + 1 shown. */
	public final void nextQuestion()
	{
		do
		{
			current=subjectQuestions[Math.abs(GameData.random.nextInt())%subjectQuestions.length];
		}
		while(Integer.parseInt(current[1])>level+1);
	}

	public final String questionText()
	{
		return current[0];
	}

	public final String[] optionTexts()
	{
		String[] options=new String[level+1];
		for(int i=0;i<options.length;i++)
		{
			options[i]=(i+1)+"."+current[i+2];
		}
		return options;
	}

	public final String correctAnswer()
	{
		return current[1];
	}
}
