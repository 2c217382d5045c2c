/*
 * Runs a board-and-quiz game on a fixed 176x208 canvas. A background thread in run() animates dice
 * rolls, walks the player sprite along GameData.path, shows landing overlays and times each
 * question, while keyPressed on the event thread changes the same state fields that run() and
 * paint() read. paint() draws into an off-screen buffer according to screenState (1 board, 2 quiz,
 * 3 menus, 4 scoreboard) and then copies it to the screen. Correct answers raise progress, and
 * reaching a checkpoint leads to an eight-question exam whose section scores decide the level and
 * progress. Game state is saved to and restored from the "SAV" record store as six string records,
 * and records in "IsPaid" gate continued play.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The run() method must be started on its own thread. It shares every field below with paint() and
 * keyPressed(), and a few flags such as visible, running and screenState are what end its loops.
 */
final class QuizCanvas extends Canvas implements Runnable {

   /**
    * Off-screen image of screenWidth by screenHeight. The board, quiz, menu and scoreboard are
    * composed here first. Overlay words, the intro text and the pause bar are drawn straight onto
    * the screen Graphics instead.
    */
   Image buffer;
   Graphics bufferGraphics;
   int screenWidth;
   int screenHeight;
   ImageLoader imageBank;

   SoundPlayer sound;
   QuizSession quiz;
   /**
    * Set by keyPressed once the game is won or lost, so that later keys do no game input. initGame
    * clears it again.
    */
   boolean keyConsumed;

   /**
    * Set by drawMenu when the "SAV" store cannot be opened. While it is true, confirming the load
    * menu does nothing.
    */
   boolean saveMissing;
   LifeOneTwoThree midlet;
   /**
    * Answer mark waiting to be drawn. Slot 0 is the type: 0 none, 1 mark the correct option only,
    * 2 also mark the chosen wrong option. Slot 1 is the correct option and slot 2 the chosen
    * option, both 1-based. paint draws the mark once and resets slot 0 to 0.
    */
   int[] answerState;

   /**
    * Exam score per subject, indexed by answerCount / 2, so answers 0..7 map to slots 0..3. Each
    * slot is shown out of 2, and the exam passes when the sum exceeds 4.
    */
   int[] sectionScores;
   /**
    * Set together with messageType just before a PaymentForm is shown. messageType is 1 for the
    * first prompt and 2 for the second.
    */
   String message;
   int messageType;
   Image background;
   boolean running;
   boolean won;
   boolean lost;
   boolean finished;
   /**
    * Answers or timeouts in the current round. resetRound sets it back to 0, and a non-exam round
    * ends when it equals answerLimit.
    */
   int quizCount;
   int correctCount;
   int wrongCount;
   int level;
   /**
    * Exam answers given so far. It is advanced by the key press that follows each exam answer, and
    * every two answers move on to the next subject.
    */
   int answerCount;
   /**
    * Round length. It is level + 2 for normal rounds, so level 1 gives 3 questions, and 8 for an
    * exam (four subjects of two questions each).
    */
   int answerLimit;
   /**
    * Copy of progress, taken each time progress rises. run() shows the second prompt when this is
    * 6, then bumps it to 7 so that the prompt fires once.
    */
   int lastProgress;
   /**
    * Correct answers since the current quiz session was created. It is reset to 0 when a session
    * starts and is not reset by a wrong answer, so it equals level + 2 only if every answer in the
    * round was correct.
    */
   int streak;
   boolean examMode;

   /**
    * True when the next visit to the quiz screen must create a new QuizSession and teacher images.
    * resetRound and the board return in paint set it again.
    */
   boolean needQuiz;
   /**
    * Set when the dice animation ends. While it is set, run() walks the sprite until boardPos
    * reaches targetPos and then handles the landing tile.
    */
   boolean pendingMove;

   /**
    * Index into GameData.path. Entry [0] is the tile column and [1] the tile row (tileMap is
    * indexed [row][column]). Entry [2] is the playerGrid row used for the sprite, and [3] is the
    * tile's section code: -1, 0 or 1..4.
    */
   int boardPos;
   /**
    * Sprite position in pixels, 16 per tile. It moves 2 px per walk step, so one tile takes 8
    * steps.
    */
   int pixelX;
   int pixelY;
   boolean overlayShown;
   /**
    * Highlighted row of the current menu. Up and down keys wrap it around the menu length, and any
    * confirm key resets it to 0.
    */
   int cursor;
   /**
    * Selects which menu screen 3 shows: 0 main menu, 1 new-game confirm, 2 load confirm, 3
    * save-and-exit confirm, 4 help text.
    */
   int menuIndex;
   int lives;
   /**
    * Progress marks earned, drawn in three groups of six. At most level * 6 can be earned, and 18
    * is required to win.
    */
   int progress;
   /**
    * Frame index for the player and teacher portraits: 0 neutral while a question is open, 1 after
    * a correct answer, 2 after a wrong answer or a timeout.
    */
   int feedbackIndex;
   /**
    * Grows by 15 per animation tick up to screenHeight. paint centres the overlay at overlayY / 2,
    * so the word slides down to the middle of the screen.
    */
   int overlayY;
   boolean paused;

   boolean specialDone;
   /**
    * True from the moment progress reaches a multiple of 6 until the scoreboard for the next exam
    * is drawn. It makes the checkpoint light blink and lets a section-0 tile start the exam.
    */
   boolean checkpointReady;
   /**
    * True while the shown question awaits an answer. An answer or a timeout clears it, and the
    * next key press sets it again to continue.
    */
   boolean choicePending;
   boolean rolling;
   /**
    * Set by run() just before the countdown starts and cleared after it. paint only prepares a
    * quiz session while this is false.
    */
   boolean questionActive;
   /**
    * Countdown position. timerStep - 1 segments of the ten-segment bar are red. Answering resets
    * it to 0.
    */
   int timerStep;
   /**
    * Die result from 1 to 6. targetPos is the path index the walk stops at.
    */
   int rollValue;
   int targetPos;

   int screenState;
   /**
    * Tracks showNotify and hideNotify, and is also the condition of run()'s board loop. Landing
    * handlers set it false to leave that loop, and board key presses set it true again.
    */
   boolean visible;
   /**
    * Index into imageBank.wordImages for the sliding overlay. Section codes 0..4 use their own
    * value, and the bonus tile uses 7 and then 8.
    */
   int overlayFrame;

   int walkFrame;
   int rollFrame;
   int animFrame;
   /**
    * Y position of the first help line. Scrolling moves it by 50 and clamps it to the range
    * -850..20.
    */
   int listOffset;
   /**
    * Non-exam quizzes started, counted in paint. It is not reset by initGame. run() shows the
    * first prompt when it is 1 and then bumps it to 2, so the prompt appears once per canvas
    * instance.
    */
   int attemptCount;

   boolean showTitle;
   boolean introDone;
   /**
    * True from a roll until the landing is handled. While it is true, board keys do nothing.
    */
   boolean turnInProgress;
   boolean showIntro;

   /**
    * Besides tracking visibility, these callbacks affect run(): hiding the canvas clears visible,
    * which ends the board loop at its next check.
    */
   public final void showNotify() { this.visible = true; }
   public final void hideNotify() { this.visible = false; }

   /**
    * Resets every per-game field for a fresh game at the main menu (screenState 3). Level 1 gives
    * answerLimit 3, and the sprite is placed on path[0]. It is called by the constructor and again
    * before a new or loaded game. It does not touch imageBank, attemptCount, lastProgress or the
    * counters quizCount, correctCount and wrongCount.
    */
   private void initGame() {
      this.saveMissing = false;
      this.screenState = 3;
      this.showTitle = true;
      this.introDone = false;
      this.turnInProgress = false;
      this.overlayShown = false;
      this.needQuiz = true;
      this.rolling = false;
      this.questionActive = false;
      this.choicePending = true;
      this.examMode = false;
      this.targetPos = 0;
      this.overlayFrame = 0;
      this.answerCount = 0;
      this.menuIndex = 0;
      this.animFrame = 0;
      this.progress = 0;
      this.boardPos = 0;
      // Three slots: mark type, correct option and chosen option.
      this.answerState = new int[3];
      this.lives = 5;
      this.level = 1;
      this.cursor = 0;
      this.answerLimit = this.level + 2;
      this.listOffset = 18;
      this.sectionScores = new int[4];
      // Tile coordinates times 16 give the sprite's pixel position.
      this.pixelX = 16 * GameData.path[this.boardPos][0];
      this.pixelY = 16 * GameData.path[this.boardPos][1];
      this.checkpointReady = false;
      this.showIntro = false;
      this.specialDone = false;
      this.running = true;
      this.visible = true;
      this.keyConsumed = false;
      this.paused = false;
      this.finished = false;
      this.won = false;
      this.lost = false;
      // Sound is on exactly when the third main-menu label equals the text that the sound toggle
      // in keyPressed writes when it turns sound on. The menu label is therefore the only record
      // of this setting across initGame calls.
      this.sound.soundOn = GameData.mainMenu[2].equals("\u8072\u97f3\uff1a\u958b");
      System.out.println("\u521d\u59cb");

      // If loading fails, the trace is printed and background keeps its earlier value, which is
      // null on the first call.
      try {
         this.background = Image.createImage("/image/main.png");
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * The canvas uses a fixed 176x208 size, not the device's getWidth or getHeight. The SoundPlayer
    * must exist before initGame runs because initGame sets sound.soundOn. The image loads come
    * after initGame, and their results are used by paint.
    */
   public QuizCanvas(LifeOneTwoThree main) {
      this.setFullScreenMode(true);
      System.out.println("\u6c9f\u69fd");
      this.buffer = null;
      this.bufferGraphics = null;
      this.quiz = null;
      this.message = null;
      this.messageType = 0;
      this.lastProgress = 0;
      this.attemptCount = 0;
      this.sound = new SoundPlayer();
      this.midlet = main;
      this.screenWidth = 176;
      this.screenHeight = 208;
      this.buffer = Image.createImage(this.screenWidth, this.screenHeight);
      this.bufferGraphics = this.buffer.getGraphics();
      // The buffer font is medium here; drawScoreboard later switches it to small and leaves it
      // set that way.
      this.bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      this.initGame();
      this.imageBank = new ImageLoader();
      this.imageBank.loadPlayerGrid();
      this.imageBank.loadDice();
      this.imageBank.loadWords();
      this.imageBank.loadBorders();
      this.imageBank.loadPlayer();
      this.imageBank.loadDigits();
      // The title image drawn into the buffer is what paint shows while showTitle is true, because
      // paint then skips all screen-specific drawing.
      this.bufferGraphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
      this.bufferGraphics.setColor(0);
      this.bufferGraphics.fillRect(0, 209, 176, 12);
      System.gc();
   }

   /**
    * Composes the frame in the buffer by screenState and copies it to the screen. The overlay
    * word, intro text and pause bar are then drawn on top directly. Case 2 also prepares the quiz
    * session and question, so what a quiz shows depends on paint being called. Any exception is
    * printed, and the pause bar is still drawn after the catch.
    */
   protected final void paint(Graphics g) {
      try {
         g.fillRect(0, 0, this.screenWidth, this.screenHeight + 12);
         g.setColor(0);
         g.fillRect(0, 207, 176, 14);
         if (!this.showTitle) {
            switch(this.screenState) {
            case 1:
               this.bufferGraphics.drawImage(this.imageBank.mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
               // The sprite is drawn 16 px above pixelY so that its base sits on the tile. The row
               // comes from path entry [2] and the frame from walkFrame (0..3).
               this.bufferGraphics.drawImage(this.imageBank.playerGrid[GameData.path[this.boardPos][2]][this.walkFrame], this.pixelX, this.pixelY - 16, Graphics.TOP | Graphics.LEFT);
               // Digit image of the remaining lives. Lives stay in the range 0..9 because of the
               // clamps in run() and the answer handling.
               this.bufferGraphics.drawImage(this.imageBank.digitImages[this.lives], 92, 92, Graphics.TOP | Graphics.LEFT);
               this.drawProgressMarks();
               if (this.rolling) {
                  this.bufferGraphics.drawImage(this.imageBank.diceFrame, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                  this.bufferGraphics.drawImage(this.imageBank.diceImages[this.rollFrame], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
               }

               if (this.paused) {
                  this.bufferGraphics.setColor(4515580);
                  this.bufferGraphics.fillRect(0, 95, 176, 20);
                  this.bufferGraphics.setColor(0);
                  this.bufferGraphics.drawString("\u66ab     \u505c", 70, 95, Graphics.TOP | Graphics.LEFT);
               }

               // finished is set by run() after its main loop ends, when the win or loss image has
               // been loaded.
               if (this.finished) {
                  if (this.won) {
                     this.bufferGraphics.drawImage(this.imageBank.upupImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                  } else if (this.lost) {
                     this.bufferGraphics.drawImage(this.imageBank.dodoImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                  }
               }
               break;
            case 2:
               // Redraws the map only inside the portrait area at (4,100), 41x91, which erases the
               // old portrait frame before the new one is drawn.
               this.bufferGraphics.setClip(4, 100, 41, 91);
               this.bufferGraphics.drawImage(this.imageBank.mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
               this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
               // Only tiles with a section code other than -1 hold a quiz. Otherwise the else
               // branch returns to the board.
               if (GameData.path[this.boardPos][3] != -1) {
                  if (this.choicePending && !this.paused) {
                     // These steps repeat on every repaint until run() sets questionActive just
                     // before the countdown begins.
                     if (!this.questionActive) {
                        if (this.needQuiz) {
                           if (this.examMode) {
                              System.out.println("\u5f00\u59cb\u8003\u8bd5");
                              // Teacher images and session follow the exam subject answerCount / 2
                              // + 1. For example, answerCount 4 gives subject 3.
                              this.imageBank.loadTeacher(this.answerCount / 2 + 1);
                              this.startExamQuiz();
                           } else {
                              // Uses targetPos for the teacher while startSectionQuiz uses
                              // boardPos. Both are equal here because the quiz screen is entered
                              // only after the walk ends.
                              this.imageBank.loadTeacher(GameData.path[this.targetPos][3]);
                              this.startSectionQuiz();
                              ++this.attemptCount;
                           }

                           this.streak = 0;
                           this.needQuiz = false;
                        }

                        // At an even answerCount the exam builds a fresh session, so each subject
                        // gets a new session for its pair of questions.
                        if (this.answerCount % 2 == 0 && this.examMode) {
                           this.startExamQuiz();
                        }

                        // Draws the first question of a normal round (quizCount 0), or a question
                        // for the new exam subject. Later questions are drawn up by keyPressed and
                        // by the timeout in run().
                        if (this.quizCount == 0 || this.examMode && this.answerCount % 2 == 0) {
                           this.quiz.nextQuestion();
                        }
                     }

                     this.drawQuiz(this.bufferGraphics);
                  }

                  // feedbackIndex selects the neutral, correct or wrong frame. drawQuiz resets it
                  // to 0 only while a question is still pending.
                  this.bufferGraphics.drawImage(this.imageBank.playerFrames[this.feedbackIndex], 4, 100, Graphics.TOP | Graphics.LEFT);
                  this.bufferGraphics.drawImage(this.imageBank.teacherImages[this.feedbackIndex], 133, 165, Graphics.TOP | Graphics.LEFT);
                  this.bufferGraphics.drawImage(this.imageBank.digitImages[this.lives], 4, 172, Graphics.TOP | Graphics.LEFT);
                  if (!this.paused) {
                     // The mark is drawn once into the buffer and then cleared. It stays visible
                     // until the quiz area is redrawn on the next question.
                     switch(this.answerState[0]) {
                     case 1:
                        this.drawAnswerMark(1, this.answerState[1], this.answerState[2]);
                        this.answerState[0] = 0;
                        break;
                     case 2:
                        this.drawAnswerMark(2, this.answerState[1], this.answerState[2]);
                        this.answerState[0] = 0;
                     }
                  }
               } else {
                  // Returns to the board and primes the flags so that the next quiz tile builds a
                  // new session.
                  this.screenState = 1;
                  this.visible = true;
                  this.questionActive = false;
                  this.turnInProgress = false;
                  this.needQuiz = true;
               }

               System.gc();
               break;
            case 3:
               // Main menu at index 0, the three two-row confirm menus at 1..3, and help text at
               // 4.
               switch(this.menuIndex) {
               case 0:
                  this.drawMenu(GameData.mainMenu);
                  break;
               case 1:
               case 2:
               case 3:
                  this.drawMenu(GameData.subMenu);
                  break;
               case 4:
                  this.drawHelpScreen();
               }
               break;
            case 4:
               this.drawScoreboard();
            }
         }

         g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
         if (this.overlayShown) {
            // Drawn after the buffer copy so that the sliding word floats above the current screen
            // without changing the buffer.
            g.drawImage(this.imageBank.wordImages[this.overlayFrame], this.screenWidth / 2, this.overlayY / 2, Graphics.HCENTER | Graphics.VCENTER);
         }

         // The intro covers the whole screen with black and the lines from GameData.introLines, 18
         // px apart from y 50. The music is stopped on each repaint while the intro is shown.
         if (this.showIntro) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight + 12);
            g.setColor(16777215);

            for(int line = 0; line < GameData.introLines.length; ++line) {
               g.drawString(GameData.introLines[line], this.screenWidth / 2, 50 + line * 18, Graphics.TOP | Graphics.HCENTER);
            }

            this.sound.stop();
         }

         // Flips between 0 and 1 on each paint. The checkpoint light uses this to pick
         // lightImages[1] or [2] and blink.
         ++this.animFrame;
         this.animFrame %= 2;
      } catch (Exception e) {
         System.out.println("Pinaly .............\n" + e);
         e.printStackTrace();
      }

      // Repeated outside the try so that a pause bar still appears when drawing failed part-way.
      if (this.paused) {
         g.setColor(4515580);
         g.fillRect(0, 95, 176, 20);
         g.setColor(0);
         g.drawString("\u66ab     \u505c", 70, 95, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Draws GameData.helpLines 18 px apart from y = listOffset inside a clipped box, so lines
    * scrolled outside (17,17)-(160,176) are hidden. The up and down arrows are drawn after the
    * clip is reset.
    */
   private void drawHelpScreen() {
      int borderColor = 9361917;
      int fillColor = 14742782;
      int textColor = 2105376;
      this.bufferGraphics.setColor(fillColor);
      this.bufferGraphics.fillRect(16, 16, 144, 160);
      this.bufferGraphics.setColor(borderColor);
      this.bufferGraphics.drawRect(16, 16, 144, 160);
      this.bufferGraphics.setColor(textColor);
      this.bufferGraphics.setClip(17, 17, 143, 159);

      for(int line = 0; line < GameData.helpLines.length; ++line) {
         this.bufferGraphics.drawString(GameData.helpLines[line], 20, this.listOffset + line * 18, Graphics.TOP | Graphics.LEFT);
      }

      this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      this.bufferGraphics.setColor(0);
      this.bufferGraphics.drawString("\u2191", 152, 17, Graphics.TOP | Graphics.LEFT);
      this.bufferGraphics.drawString("\u2193", 152, 160, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws the per-subject exam scores out of 2 and the pass or fail word. A pass needs a total
    * above 4, that is at least 5 of 8. For example, {2,1,1,1} sums to 5 and passes, while
    * {1,1,1,1} sums to 4 and fails. The checkpointReady test makes the sound or the win happen
    * only on the first draw after an exam. The level and progress changes are applied later, when
    * a key dismisses screen 4.
    */
   private void drawScoreboard() {
      try {
         int total = 0;
         this.bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         this.bufferGraphics.setColor(0);
         this.bufferGraphics.drawImage(this.imageBank.testImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         this.bufferGraphics.drawString("\u6578\u5b78", 45, 65, Graphics.TOP | Graphics.LEFT);
         this.bufferGraphics.drawString("\u7406\u79d1", 45, 83, Graphics.TOP | Graphics.LEFT);
         this.bufferGraphics.drawString("\u6587\u5b78", 45, 101, Graphics.TOP | Graphics.LEFT);
         this.bufferGraphics.drawString("\u8ab2\u5916", 45, 119, Graphics.TOP | Graphics.LEFT);
         this.bufferGraphics.drawString("\u8a55\u4f30", 45, 137, Graphics.TOP | Graphics.LEFT);
         this.bufferGraphics.drawString("" + this.sectionScores[0] + "/2", 95, 65, Graphics.TOP | Graphics.LEFT);
         this.bufferGraphics.drawString("" + this.sectionScores[1] + "/2", 95, 83, Graphics.TOP | Graphics.LEFT);
         this.bufferGraphics.drawString("" + this.sectionScores[2] + "/2", 95, 101, Graphics.TOP | Graphics.LEFT);
         this.bufferGraphics.drawString("" + this.sectionScores[3] + "/2", 95, 119, Graphics.TOP | Graphics.LEFT);

         for(int i = 0; i < this.sectionScores.length; ++i) {
            total += this.sectionScores[i];
         }

         // wordImages[6] is the pass word and [5] the fail word.
         this.bufferGraphics.drawImage(this.imageBank.wordImages[total > 4 ? 6 : 5], 95, 137, Graphics.TOP | Graphics.LEFT);
         if (total > 4) {
            if (this.checkpointReady) {
               // Passing at 18 progress wins the game. Clearing running and visible ends run()'s
               // main loop, which then shows the end screens.
               if (this.progress == 18) {
                  this.won = true;
                  this.running = false;
                  this.visible = false;
               } else {
                  this.sound.play(5);
               }
            }

            // Cleared on every draw, so the sound and win check above run only once per exam.
            this.checkpointReady = false;
         } else {
            if (this.checkpointReady) {
               this.sound.play(4);
            }

            this.checkpointReady = false;
         }
      } catch (Exception e) {
         System.out.println("\u6210\u7ee9\u5355\n" + e);
      }

   }

   /**
    * Mark x positions step 7 px, with an extra 7 px gap after the 6th and the 12th mark. For
    * example, mark 5 sits at 16+35-1 = 50 and mark 6 at 16+42-1+7 = 64. The blinking light fills
    * the gap slot between groups: 57 = 50+7, and likewise 106 and 155 after marks 11 (99) and 17
    * (148).
    */
   private void drawProgressMarks() {
      if (this.progress > 0) {
         for(int mark = 0; mark < this.progress; ++mark) {
            this.bufferGraphics.drawImage(this.imageBank.lightImages[0], 16 + mark * 7 - 1 + (mark >= 6 ? 7 : 0) + (mark >= 12 ? 7 : 0), 3, Graphics.TOP | Graphics.LEFT);
         }
      }

      // Blinking light at the reached checkpoint
      if (this.checkpointReady) {
         switch(this.progress) {
         case 6:
            this.bufferGraphics.drawImage(this.imageBank.lightImages[this.animFrame + 1], 57, 3, Graphics.TOP | Graphics.LEFT);
            break;
         case 12:
            this.bufferGraphics.drawImage(this.imageBank.lightImages[this.animFrame + 1], 106, 3, Graphics.TOP | Graphics.LEFT);
            break;
         case 18:
            this.bufferGraphics.drawImage(this.imageBank.lightImages[this.animFrame + 1], 155, 3, Graphics.TOP | Graphics.LEFT);
         }
      }

   }

   /**
    * Reads the UTF string stored in record id of "IsPaid" without creating the store. If the store
    * or record is missing, or reading fails, it prints the trace and returns "wrong", so callers
    * always get a non-null string.
    */
   private static String readPaidRecord(int id) {
      try {
         RecordStore store = RecordStore.openRecordStore("IsPaid", false);
         byte[] record = store.getRecord(id);
         ByteArrayInputStream bais = new ByteArrayInputStream(record);
         DataInputStream dis = new DataInputStream(bais);
         String value = dis.readUTF();
         bais.close();
         dis.close();
         store.closeRecordStore();
         return value;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return "wrong";
   }

   /**
    * Creates "IsPaid" if needed and appends one UTF string record. Record ids are assigned in
    * order starting at 1, so in a fresh store the first write becomes record 1 and the second
    * becomes record 2, matching what run() reads.
    */
   public static void writePaidRecord(String data) {
      try {
         RecordStore store = RecordStore.openRecordStore("IsPaid", true);
         ByteArrayOutputStream bout = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(bout);
         dos.flush();
         dos.writeUTF(data);
         byte[] bytes = bout.toByteArray();
         store.addRecord(bytes, 0, bytes.length);
         bout.close();
         dos.close();
         store.closeRecordStore();
      } catch (Exception e) {
         System.out.println("打开111SAV异常!");
         e.printStackTrace();
      }
   }

   /**
    * Game thread. Each pass of the outer loop checks the paid records. It then runs the board loop
    * (dice animation, walking and landing) until the screen leaves the board or visible is
    * cleared. After that it runs the answer countdown for the quiz screen. Once running is false
    * it shows the win or loss image, waits, releases resources and asks the MIDlet to restart the
    * game.
    */
   public final void run() {
      this.sound.play(0);
      int step = 0;

      while(this.running) {
         // Both records are read again on each pass, so a record written by PaymentForm takes
         // effect without restarting.
         String firstPaid = readPaidRecord(1);
         String secondPaid = readPaidRecord(2);
         int delay = 100;
         // Trial limits: ask for payment after the first quiz and at progress 6
         if (this.attemptCount == 1 && (!firstPaid.equals("FPaid") || firstPaid.equals("wrong"))) {
            ++this.attemptCount;
            this.message = "\u6e38\u620f\u8bd5\u7528\u7ed3\u675f\uff0c\u5982\u9700\u7ee7\u7eed\u4f7f\u7528\uff0c\u8bf7\u70b9\u51fb\u786e\u8ba4\u53d1\u9001\u77ed\u4fe1\uff0c\u77ed\u4fe1\u8d44\u8d393\u5143/2\u6761\uff0c\u662f\u5426\u7ee7\u7eed\uff1f";
            this.messageType = 1;
            // Replaces the current Displayable. This thread keeps looping, so game state can still
            // change while the form is shown.
            PaymentForm screen = new PaymentForm(this.midlet);
            this.midlet.display.setCurrent(screen);
            System.gc();
         }

         // The second prompt needs the first record to hold "FPaid". It fires when progress first
         // reaches 6, and the increment keeps it from repeating.
         if (this.lastProgress == 6 && firstPaid.equals("FPaid") && (!secondPaid.equals("SPaid") || secondPaid.equals("wrong"))) {
            ++this.lastProgress;
            this.message = "\u6e38\u620f\u8bd5\u7528\u7ed3\u675f\uff0c\u5982\u9700\u7ee7\u7eed\u4f7f\u7528\uff0c\u8bf7\u70b9\u51fb\u786e\u8ba4\u53d1\u9001\u77ed\u4fe1\uff0c\u77ed\u4fe1\u8d44\u8d393\u5143/2\u6761\uff0c\u672c\u6b21\u4e3a\u6700\u540e\u4e00\u6b21\u6536\u8d39\uff0c\u662f\u5426\u7ee7\u7eed\uff1f";
            this.messageType = 2;
            PaymentForm screen = new PaymentForm(this.midlet);
            this.midlet.display.setCurrent(screen);
            System.gc();
         }

         if (!this.paused) {
            // Exits when visible is cleared (hideNotify or a landing handler) or when a landing
            // switches to the quiz screen.
            while(this.visible && this.screenState != 2) {
               while(this.rolling && !this.paused) {
                  // Pre-increment and then modulo 2, so rollFrame alternates between 6 and 7, the
                  // two tumbling dice frames.
                  this.rollFrame = 6 + ++this.rollFrame % 2;
                  // delay starts at 100 and grows by 20 per frame. It first exceeds 300 after 11
                  // frames, which slept 120..320 ms (about 2.4 s). The real face rollValue - 1 is
                  // then held for 1.5 s before the walk begins.
                  if (delay > 300) {
                     long rollEnd = System.currentTimeMillis() + 1500L;
                     this.rollFrame = this.rollValue - 1;
                     this.repaint();

                     while(rollEnd > System.currentTimeMillis()) {
                        try {
                           Thread.sleep(200L);
                        } catch (InterruptedException e) {
                        }
                     }

                     this.rolling = false;
                     this.pendingMove = true;
                     break;
                  }

                  delay += 20;
                  this.repaint();

                  try {
                     Thread.sleep(delay);
                  } catch (InterruptedException e) {
                     System.out.println("Run--0>\n" + e);
                  }
               }

               // Restores the starting delay so the next roll animates the same way.
               delay = 100;
               if (this.pendingMove) {
                  // Arrived. The landing is handled on this check and the walk step counter is
                  // cleared for the next roll.
                  if (this.boardPos == this.targetPos) {
                     step = 0;
                     // A tile whose tileMap value is 3 gets none of the landing handling below.
                     if (GameData.tileMap[GameData.path[this.boardPos][1]][GameData.path[this.boardPos][0]] != 3) {
                        long overlayEnd = System.currentTimeMillis() + 2000L;
                        this.overlayY = 0;
                        switch(GameData.path[this.boardPos][3]) {
                        case -1:
                           // Section -1 is a bonus tile. specialDone, cleared by each roll, lets
                           // the bonus happen once per landing. The overlay slides for 3 s,
                           // switches to frame 8 once it reaches the bottom, then adds a life
                           // capped at 9.
                           if (!this.specialDone) {
                              long bonusEnd = System.currentTimeMillis() + 3000L;
                              this.overlayShown = true;
                              this.overlayFrame = 7;

                              while(bonusEnd > System.currentTimeMillis()) {
                                 this.overlayY += 15;
                                 this.overlayY = Math.min(this.overlayY, this.screenHeight);
                                 if (this.screenHeight == this.overlayY) {
                                    this.overlayFrame = 8;
                                 }

                                 this.repaint();

                                 try {
                                    Thread.sleep(100L);
                                 } catch (InterruptedException e) {
                                    e.printStackTrace();
                                 }
                              }

                              ++this.lives;
                              this.lives = Math.min(this.lives, 9);
                              this.repaint();
                              this.overlayShown = false;
                              this.visible = false;
                              this.specialDone = true;
                           }
                           break;
                        case 0:
                           // A section-0 tile starts an exam only at a nonzero multiple of 6 with
                           // checkpointReady set. Otherwise the landing does nothing and play
                           // stays on the board.
                           if (this.progress > 1 && this.progress % 6 == 0 && this.checkpointReady) {
                              this.overlayFrame = GameData.path[this.boardPos][3];
                              this.sound.play(3);
                              this.overlayShown = true;

                              while(overlayEnd > System.currentTimeMillis()) {
                                 this.overlayY += 15;
                                 this.overlayY = Math.min(this.overlayY, this.screenHeight);
                                 System.out.println("111224e23");
                                 this.repaint();

                                 try {
                                    Thread.sleep(100L);
                                 } catch (InterruptedException e) {
                                    e.printStackTrace();
                                 }
                              }

                              // The exam asks 8 questions and is played one level higher, capped
                              // at 3. keyPressed lowers the level again when the exam ends. For
                              // example, level 1 goes to 2 here, back to 1 after the exam, and to
                              // 2 if the exam is passed.
                              this.answerLimit = 8;
                              this.examMode = true;
                              ++this.level;
                              this.level = Math.min(this.level, 3);
                              this.overlayShown = false;
                              this.screenState = 2;
                              this.visible = false;
                              this.pendingMove = false;
                           }
                           break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                           // Sections 1..4 show their word for 2 s and then open the quiz screen.
                           // paint builds the session from the same section code.
                           this.overlayFrame = GameData.path[this.boardPos][3];
                           this.overlayShown = true;

                           while(overlayEnd > System.currentTimeMillis()) {
                              this.overlayY += 15;
                              this.overlayY = Math.min(this.overlayY, this.screenHeight);
                              this.repaint();

                              try {
                                 Thread.sleep(100L);
                              } catch (InterruptedException e) {
                                 e.printStackTrace();
                              }
                           }

                           this.overlayShown = false;
                           this.screenState = 2;
                           this.visible = false;
                           this.pendingMove = false;
                        }

                        // Allows the next roll key on the board.
                        this.turnInProgress = false;
                     }
                  } else if (this.boardPos != this.targetPos && !this.paused) {
                     // Walk towards the next tile; the last tile wraps to the first
                     try {
                        // Moves 2 px per 150 ms loop toward the next path tile on each axis, so
                        // diagonal neighbours move on both axes at once.
                        if (GameData.path[this.boardPos][0] < GameData.path[this.boardPos + 1][0]) {
                           this.pixelX += 2;
                        } else if (GameData.path[this.boardPos][0] > GameData.path[this.boardPos + 1][0]) {
                           this.pixelX -= 2;
                        }

                        if (GameData.path[this.boardPos][1] < GameData.path[this.boardPos + 1][1]) {
                           this.pixelY += 2;
                        } else if (GameData.path[this.boardPos][1] > GameData.path[this.boardPos + 1][1]) {
                           this.pixelY -= 2;
                        }
                     } catch (Exception e) {
                        if (GameData.path[this.boardPos][0] < GameData.path[0][0]) {
                           this.pixelX += 2;
                        } else if (GameData.path[this.boardPos][0] > GameData.path[0][0]) {
                           this.pixelX -= 2;
                        }

                        if (GameData.path[this.boardPos][1] < GameData.path[0][1]) {
                           this.pixelY += 2;
                        } else if (GameData.path[this.boardPos][1] > GameData.path[0][1]) {
                           this.pixelY -= 2;
                        }
                     }

                     // Cycles walk frames 0..3.
                     this.walkFrame = ++this.walkFrame % 4;
                     ++step;
                     // step / 8 is 1 only on the 8th step, which is when the sprite has crossed
                     // one 16 px tile. The index then wraps modulo path.length - 1. For example,
                     // from index 3 with a roll of 4, the walk takes 32 steps, about 4.8 s.
                     this.boardPos += step / 8;
                     this.boardPos %= GameData.path.length - 1;
                     step %= 8;
                  }
               }

               this.repaint();

               try {
                  Thread.sleep(150L);
               } catch (InterruptedException e) {
                  System.out.println("Run--0>\n" + e);
               }
            }

            // Stops paint from rebuilding the session or redrawing the question while the
            // countdown runs.
            this.questionActive = true;

            // Answer countdown bar
            while(this.timerStep - 1 <= 10 && this.choicePending && this.screenState == 2) {
               if (!this.paused) {
                  long stepEnd = System.currentTimeMillis() + 1100L;

                  for(int bar = 0; bar < 10; ++bar) {
                     this.bufferGraphics.setColor(16777215);
                     this.bufferGraphics.drawRect(20 + 14 * bar, 95, 10, 5);
                     this.bufferGraphics.setColor(65280);
                     this.bufferGraphics.fillRect(20 + 14 * bar, 95, 10, 5);
                  }

                  for(int bar = 0; bar < this.timerStep - 1; ++bar) {
                     this.bufferGraphics.setColor(16711680);
                     this.bufferGraphics.fillRect(20 + 14 * bar, 95, 10, 5);
                     this.bufferGraphics.setColor(16777215);
                     this.bufferGraphics.drawRect(20 + 14 * bar, 95, 10, 5);
                  }

                  this.repaint();

                  // An answer resets timerStep to 0, which cuts the 1.1 s wait short.
                  while(stepEnd > System.currentTimeMillis() && this.timerStep > 0) {
                     try {
                        Thread.sleep(100L);
                     } catch (InterruptedException e) {
                     }
                  }

                  ++this.timerStep;

                  try {
                     Thread.sleep(100L);
                  } catch (InterruptedException e) {
                     System.out.println("Run--1>\n" + e);
                  }
               }
            }

            // Time ran out: counts as a wrong answer
            if (this.choicePending && this.timerStep > 9) {
               ++this.quizCount;
               this.timerStep = 0;
               this.answerState[0] = 1;
               // correctAnswer() returns the option number as a string, parsed here into the
               // 1-based option to mark.
               this.answerState[1] = Integer.parseInt(this.quiz.correctAnswer());
               this.sound.play(1);
               this.choicePending = false;
               this.feedbackIndex = 2;
               if (this.examMode) {
                  this.timerStep = 0;
               } else {
                  ++this.wrongCount;
                  this.lives = Math.max(this.lives - 1, 0);
                  this.timerStep = 0;
                  this.repaint();
               }

               // With no lives left the game is lost, and clearing running ends the main loop.
               if (this.lives == 0) {
                  this.lost = true;
                  this.imageBank.loadTest();
                  this.visible = false;
                  this.running = false;
               }

               // quizCount was just incremented, so this test holds and the next question is
               // prepared while the miss is shown.
               if (this.quizCount != 0 || this.examMode && this.answerCount % 2 != 0) {
                  this.timerStep = 0;
                  this.quiz.nextQuestion();
               }
            }

            this.questionActive = false;
            this.repaint();
            System.gc();

            try {
               Thread.sleep(100L);
            } catch (InterruptedException e) {
               System.out.println("Run--2>\n" + e);
            }
         }
      }

      // Loads only the end image that is needed. paint shows it on the board screen once finished
      // is set.
      if (this.won) {
         this.imageBank.loadUpup();
      } else if (this.lost) {
         this.imageBank.loadDodo();
      }

      this.finished = true;

      // Polls once a second until won or lost is set.
      while(true) {
         System.out.println("\u5ef6\u65f6...");
         if (this.won || this.lost) {
            break;
         }

         try {
            Thread.sleep(1000L);
         } catch (InterruptedException e) {
            System.out.println("Run--2>\n" + e);
         }
      }

      // After a win, waits 2 s before showing the board with the end image. A loss skips this
      // wait.
      long waitEnd = System.currentTimeMillis() + 2000L;

      while(waitEnd > System.currentTimeMillis() && !this.lost) {
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            System.out.println("Run--2>\n" + e);
         }
      }

      this.screenState = 1;
      this.repaint();
      if (this.won) {
         this.sound.play(7);
         System.out.println("\u6bd5\u4e1a\u4e86");
      }

      // Repaints once a second for 3 s so the result stays on screen.
      long resultEnd = System.currentTimeMillis() + 3000L;

      while(resultEnd > System.currentTimeMillis()) {
         System.out.println("\u7ed3\u679c\u4e86..");
         this.repaint();

         try {
            Thread.sleep(1000L);
         } catch (InterruptedException e) {
            System.out.println("Run--2>\n" + e);
         }
      }

      // Drops the buffer, sound and large images before restartGame so their memory can be
      // reclaimed. The sound is stopped before its player is dropped.
      this.buffer = null;
      this.bufferGraphics = null;
      this.sound.stop();
      this.sound.player = null;
      this.sound = null;
      this.background = null;
      this.imageBank.mapImage = null;
      this.imageBank.dodoImage = null;
      this.imageBank.upupImage = null;
      this.midlet.restartGame();
      System.gc();
   }

   /**
    * Performs the same release as the end of run() without restarting. sound, buffer and several
    * images are null afterwards, so this canvas should not be painted or sent keys again.
    */
   public final void releaseResources() {
      this.buffer = null;
      this.bufferGraphics = null;
      this.sound.stop();
      System.gc();
      this.sound.player = null;
      this.sound = null;
      System.gc();
      this.background = null;
      this.imageBank.mapImage = null;
      this.imageBank.dodoImage = null;
      this.imageBank.upupImage = null;
      System.gc();
   }

   /**
    * Ends a round and returns to the board. The session is dropped and needQuiz is set, so the
    * next quiz tile builds a new session. The teacher images are cleared and the array set to
    * null, and paint reloads them through loadTeacher before drawing a portrait. Failures are only
    * logged.
    */
   private void resetRound() {
      try {
         System.out.println("\u6e05\u6d01");
         this.screenState = 1;
         this.quiz = null;
         this.visible = true;
         this.questionActive = false;
         this.turnInProgress = false;
         this.needQuiz = true;
         this.quizCount = 0;

         for(int i = 0; i < this.imageBank.teacherImages.length; ++i) {
            this.imageBank.teacherImages[i] = null;
         }

         this.imageBank.teacherImages = null;
         System.gc();
         System.out.println("\u6e05\u6d01\u6210\u529f");
      } catch (Exception e) {
         System.out.println("\u8fd9\u513f!!");
      }

   }

   /**
    * Draws a menu box 90 px wide with 20 px rows, a highlight on cursor, and two soft-key boxes at
    * the bottom corners. Before the intro the title image is the backdrop. After it, the map is
    * used and background is released, and initGame loads background again. For example, a
    * five-entry menu sits at left (176-90)/2 = 43 and top (208-100)/2 = 54. A two-entry confirm
    * menu is moved to left 51 and top 84+18 = 102.
    */
   private void drawMenu(String[] menu) {
      try {
         Image backdrop;
         if (!this.introDone) {
            backdrop = this.background;
         } else {
            this.background = null;
            backdrop = this.imageBank.mapImage;
         }

         this.bufferGraphics.drawImage(backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
         int shadowColor = 6316128;
         int borderColor = 9361917;
         int fillColor = 14742782;
         int highlightColor = 7196156;
         int textColor = 2105376;
         int left;
         int top;
         if (menu.length > 2) {
            left = (this.screenWidth - 90) / 2;
            top = (this.screenHeight - menu.length * 20) / 2;
         } else {
            left = (this.screenWidth - 90) / 2 + 8;
            top = (this.screenHeight - menu.length * 20) / 2 + 18;
         }

         this.bufferGraphics.setColor(shadowColor);
         this.bufferGraphics.fillRect(left + 2, top + 2, 90, menu.length * 20 + 6);
         this.bufferGraphics.setColor(fillColor);
         this.bufferGraphics.fillRect(left, top, 90, menu.length * 20 + 6);
         this.bufferGraphics.fillRect(0, this.screenHeight - 20 - 6, 40, 20);
         this.bufferGraphics.fillRect(this.screenWidth - 40, this.screenHeight - 20 - 6, 40, 20);
         this.bufferGraphics.setColor(highlightColor);
         this.bufferGraphics.fillRect(left, top + this.cursor * 20 + 4, 90, 20);

         for(int item = 0; item < menu.length; ++item) {
            this.bufferGraphics.setColor(textColor);
            // Grey out the second entry when no saved game exists
            if (menu.length > 3 && item == 1) {
               try {
                  RecordStore record = RecordStore.openRecordStore("SAV", false);
                  record.closeRecordStore();
                  this.saveMissing = false;
               } catch (Exception e) {
                  this.bufferGraphics.setColor(13421772);
                  this.saveMissing = true;
               }
            }

            this.bufferGraphics.drawString(menu[item], left + 15, top + item * 20 + 5, Graphics.TOP | Graphics.LEFT);
         }

         this.bufferGraphics.drawString("\u53d6\u6d88", 5, this.screenHeight - 18 - 6, Graphics.TOP | Graphics.LEFT);
         this.bufferGraphics.drawString("\u78ba\u5b9a", this.screenWidth - 35, this.screenHeight - 18 - 6, Graphics.TOP | Graphics.LEFT);
         this.bufferGraphics.setColor(borderColor);
         this.bufferGraphics.drawRect(left, top, 90, menu.length * 20 + 6);
         this.bufferGraphics.drawRect(0, this.screenHeight - 21 - 6, 40, 20);
         this.bufferGraphics.drawRect(this.screenWidth - 41, this.screenHeight - 21 - 6, 40, 20);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Handles input in a fixed order. The star key always toggles pause and the sound first. A win
    * or loss then blocks further game input through keyConsumed. A pending intro, then the title,
    * is dismissed by any key before screen-specific handling, which also requires the game not to
    * be paused. Cases for screens 1 to 4 follow, and a repaint is requested unless a case returned
    * early.
    */
   public final void keyPressed(int keyCode) {
      if (keyCode == Canvas.KEY_STAR) {
         this.paused = !this.paused;
         if (this.paused) {
            this.sound.pause();
         } else {
            this.sound.resume();
         }

         this.repaint();
      }

      if (this.won || this.lost) {
         this.repaint();
         this.keyConsumed = true;
      }

      if (this.showIntro) {
         this.showIntro = false;
      } else {
         if (this.showTitle) {
            this.showTitle = false;
         } else if (!this.keyConsumed && !this.paused) {
            switch(this.screenState) {
            case 1:
               try {
                  this.visible = true;
                  // No new input on the board while a roll or walk is in progress.
                  if (this.turnInProgress) {
                     break;
                  }

                  switch(keyCode) {
                  // Opens the save-and-exit confirm menu.
                  case -11:
                     this.showIntro = false;
                     this.rolling = false;
                     this.screenState = 3;
                     this.menuIndex = 3;
                     break;
                  case 20:
                  case Canvas.KEY_NUM5:
                     this.sound.play(6);
                     this.specialDone = false;
                     this.turnInProgress = true;
                     this.rolling = true;
                     // Picks a roll from 1 to 6 and sets the walk target. run() picks up rolling
                     // to animate the dice.
                     this.rollValue = Math.abs(GameData.random.nextInt()) % 6 + 1;
                     this.targetPos = this.boardPos + this.rollValue;
                     // While a checkpoint is pending, a roll is not allowed to carry past index
                     // 29, and the target is held at 29 instead. For example, from 26 a roll of 5
                     // stops at 29 rather than 31. The break skips the wrap below.
                     if (this.checkpointReady && this.targetPos > 29 && this.progress > 1) {
                        System.out.println("\u62c9\u4e0b\u6765\uff0e\uff0e");
                        this.targetPos = 29;
                        break;
                     }

                     // Wraps the target to the same range that the walk uses for boardPos.
                     this.targetPos %= GameData.path.length - 1;
                     break;
                  // Opens the main menu from the board.
                  case 22:
                     this.rolling = false;
                     this.screenState = 3;
                     break;
                  default:
                     return;
                  }
               } catch (Exception e) {
                  System.out.println("投掷色子错误\n" + e);
               }
               break;
            case 2:
               if (!this.paused) {
                  // The key after an answer only continues. In an exam it advances answerCount,
                  // loading the next subject's teacher every two answers. After the eighth answer
                  // it restores the level, goes to the scoreboard and loads its image. A normal
                  // round ends when quizCount reaches answerLimit, checking first for a loss. For
                  // example, at level 1 the fourth key press after three answers calls resetRound.
                  if (!this.choicePending) {
                     if (this.examMode) {
                        ++this.answerCount;
                        if (this.examMode && this.answerCount % 2 == 0) {
                           this.imageBank.loadTeacher(Math.min(this.answerCount, 7) / 2 + 1);
                        }

                        if (this.answerCount > this.answerLimit - 1) {
                           --this.level;
                           this.answerLimit = this.level + 2;
                           this.screenState = 4;
                           this.imageBank.loadTest();
                        }
                     }

                     this.choicePending = !this.choicePending;
                     if (this.quizCount != this.answerLimit || this.examMode) break;
                     if (this.lives == 0) {
                        this.lost = true;
                        this.imageBank.loadTest();
                        this.visible = false;
                        this.running = false;
                     }

                     this.resetRound();
                     break;
                  }

                  int chosen;
                  switch(keyCode) {
                  // Options 1 and 2 are always accepted. Option 3 needs level 2 or more and option
                  // 4 needs level 3, and other keys are ignored without a repaint.
                  case Canvas.KEY_NUM1:
                     chosen = 1;
                     break;
                  case Canvas.KEY_NUM2:
                     chosen = 2;
                     break;
                  case Canvas.KEY_NUM3:
                     if (this.level <= 1) {
                        return;
                     }

                     chosen = 3;
                     break;
                  case Canvas.KEY_NUM4:
                     if (this.level <= 2) {
                        return;
                     }

                     chosen = 4;
                     break;
                  default:
                     return;
                  }

                  int correct = Integer.parseInt(this.quiz.correctAnswer());
                  if (chosen == correct) {
                     this.answerState[0] = 1;
                     this.answerState[1] = correct;
                     this.answerState[2] = chosen;
                     this.sound.play(2);
                     this.choicePending = false;
                     this.feedbackIndex = 1;
                     if (this.examMode) {
                        // answerCount / 2 picks the subject slot, 0..3 for answers 0..7.
                        this.sectionScores[this.answerCount / 2]++;
                        this.timerStep = 0;
                     } else {
                        ++this.correctCount;
                        this.timerStep = 0;
                        ++this.streak;
                     }

                     // Progress rises only when the correct answers since the session started
                     // reach level + 2 (a round with no misses) and progress is below the level's
                     // cap of level * 6. For example, at level 1 three correct answers in a
                     // three-question round add one mark, up to 6. Every sixth mark arms the
                     // checkpoint.
                     if (this.level + 2 == this.streak && this.level * 6 > this.progress) {
                        ++this.progress;
                        this.lastProgress = this.progress;
                        if (this.progress % 6 == 0 && this.progress > 1) {
                           this.checkpointReady = true;
                        }
                     }

                     System.out.println("回答正确!");
                  } else {
                     this.answerState[0] = 2;
                     this.answerState[1] = correct;
                     this.answerState[2] = chosen;
                     this.sound.play(1);
                     this.choicePending = false;
                     this.feedbackIndex = 2;
                     if (!this.examMode) {
                        ++this.wrongCount;
                        this.lives = Math.max(this.lives - 1, 0);
                     }

                     this.timerStep = 0;
                     System.out.println("回答错误!");
                  }

                  ++this.quizCount;
                  if (this.quizCount != 0 || this.examMode && this.answerCount % 2 != 0) {
                     this.timerStep = 0;
                  }

                  // Prepares the next question now. drawQuiz shows it only after the continue key
                  // sets choicePending again.
                  this.quiz.nextQuestion();
                  System.gc();
               }
               break;
            case 3:
               // Up and down keys (1, NUM2, 6, NUM8), or code 21 before the intro, go to the
               // cursor branch at the else. Confirm keys are 22, NUM5, 20 and POUND. After the
               // intro, 21, STAR and -11 go back: from the main menu to the board, from a sub-menu
               // to the main menu.
               if (keyCode != 1 && keyCode != 6 && keyCode != Canvas.KEY_NUM2 && keyCode != Canvas.KEY_NUM8 && (keyCode != 21 || this.introDone)) {
                  if (keyCode != 22 && keyCode != Canvas.KEY_NUM5 && keyCode != 20 && keyCode != Canvas.KEY_POUND) {
                     if ((keyCode == 21 || keyCode == Canvas.KEY_STAR || keyCode == -11) && this.introDone) {
                        if (this.menuIndex == 0) {
                           this.screenState = 1;
                        } else {
                           this.menuIndex = 0;
                        }
                     }
                  } else {
                     switch(this.menuIndex) {
                     case 0:
                        switch(this.cursor) {
                        case 0:
                           // The first entry starts play with the intro on a fresh start. After
                           // the intro it asks for confirmation of a new game instead.
                           if (this.introDone) {
                              this.menuIndex = 1;
                           } else {
                              this.screenState = 1;
                              this.showIntro = true;
                              this.introDone = true;
                           }
                           break;
                        case 1:
                           this.menuIndex = 2;
                           break;
                        case 2:
                           System.out.println("setl 1");
                           // Flips the sound and rewrites the menu label, which initGame reads
                           // back to set soundOn. Music restarts only while still on the title
                           // menus.
                           this.sound.soundOn = !this.sound.soundOn;
                           if (this.sound.soundOn) {
                              GameData.mainMenu[2] = "\u8072\u97f3\uff1a\u958b";
                              if (!this.introDone) {
                                 this.sound.play(0);
                              }
                           } else {
                              GameData.mainMenu[2] = "\u8072\u97f3\uff1a\u95dc";
                              this.sound.stop();
                           }
                           break;
                        case 3:
                           this.menuIndex = 4;
                           break;
                        case 4:
                           this.menuIndex = 3;
                        }
                        break;
                     case 1:
                        if (this.cursor == 0) {
                           // initGame resets the state to the menu screen, so the fields that
                           // enter the board are set again after it.
                           this.initGame();
                           this.screenState = 1;
                           this.introDone = true;
                           this.showTitle = false;
                           break;
                        }

                        this.menuIndex = 0;
                        break;
                     case 2:
                        if (this.cursor == 0) {
                           // Loading only happens when a save exists. initGame runs first so that
                           // loadGame overlays the saved fields on fresh defaults, then the screen
                           // switches to the board. loadGame also deletes the save.
                           if (!this.saveMissing) {
                              this.initGame();
                              this.loadGame();
                              this.introDone = true;
                              this.screenState = 1;
                              this.showIntro = false;
                              this.showTitle = false;
                              this.sound.stop();
                           }
                           break;
                        }

                        this.menuIndex = 0;
                        break;
                     case 3:
                        if (this.cursor == 0) {
                           // Saves the state, stops this canvas's loops and hands control to the
                           // MIDlet's exit.
                           this.saveGame();
                           this.running = false;
                           this.visible = false;
                           this.midlet.exitGame();
                        } else {
                           this.menuIndex = 0;
                        }

                        if (keyCode == 21) {
                           this.menuIndex = 0;
                        }
                        break;
                     case 4:
                        switch(keyCode) {
                        case 21:
                        case 22:
                        case Canvas.KEY_POUND:
                        case Canvas.KEY_NUM5:
                           this.menuIndex = 0;
                        }
                     }

                     // Every confirmation starts the next menu on its first row.
                     this.cursor = 0;
                  }
               } else {
                  if (keyCode != 1 && keyCode != Canvas.KEY_NUM2) {
                     if (keyCode == 6 || keyCode == Canvas.KEY_NUM8) {
                        ++this.cursor;
                     }
                  } else {
                     --this.cursor;
                  }

                  // Wraps the cursor at both ends using the length of the menu being shown. All
                  // sub-menus share the subMenu length.
                  if (this.menuIndex == 0) {
                     if (this.cursor < 0) {
                        this.cursor = GameData.mainMenu.length - 1;
                     }

                     if (this.cursor > GameData.mainMenu.length - 1) {
                        this.cursor = 0;
                     }
                  } else {
                     if (this.cursor < 0) {
                        this.cursor = GameData.subMenu.length - 1;
                     }

                     if (this.cursor > GameData.subMenu.length - 1) {
                        this.cursor = 0;
                     }
                  }

                  // Scroll the help text
                  if (this.menuIndex == 4) {
                     switch(keyCode) {
                     case 1:
                     case Canvas.KEY_NUM2:
                        System.out.println("++++");
                        // Scrolling up adds 50 to listOffset and caps it at 20. For example, 18
                        // becomes 68 and is clamped to 20. Scrolling down stops at -850.
                        this.listOffset += 50;
                        this.listOffset = Math.min(this.listOffset, 20);
                        break;
                     case 6:
                     case Canvas.KEY_NUM8:
                        System.out.println("---");
                        this.listOffset -= 50;
                        this.listOffset = Math.max(this.listOffset, -850);
                        break;
                     case 21:
                        this.menuIndex = 0;
                     }
                  }
               }
               break;
            // Any key leaves the scoreboard. A pass above 4 raises the level and round length, and
            // a fail takes 6 progress back so the checkpoint must be earned again. For example, a
            // fail at progress 6 returns to 0. The exam state and scores are cleared before
            // returning to the board.
            case 4:
               System.out.println("for In 4...");
               this.examMode = false;
               this.answerCount = 0;
               int total = 0;

               for(int i = 0; i < this.sectionScores.length; ++i) {
                  total += this.sectionScores[i];
               }

               if (total > 4) {
                  if (this.progress == 18) {
                     this.won = true;
                  }

                  this.checkpointReady = false;
                  ++this.level;
                  this.answerLimit = this.level + 2;
               } else {
                  this.progress -= 6;
               }

               for(int i = 0; i < this.sectionScores.length; ++i) {
                  this.sectionScores[i] = 0;
               }

               this.resetRound();
            }

            this.repaint();
            System.gc();
         }
      }
   }

   /**
    * The exam subject is answerCount / 2 + 1, giving subjects 1..4 for answers 0..7. It is played
    * at the current, temporarily raised, level.
    */
   private void startExamQuiz() {
      System.out.println("\u62bd\u9898\u5f00\u59cb");
      System.out.println("\u62bd\u53d6:" + (this.answerCount / 2 + 1));
      int subject = this.answerCount / 2 + 1;
      System.out.println("\u9009\u62e9\u51fa\u9898 kaositi:" + this.answerCount + "\nclassed:" + subject);
      this.quiz = new QuizSession(true, subject, this.level);
   }

   /**
    * The subject is the section code (1..4) of the tile the player stands on.
    */
   private void startSectionQuiz() {
      System.out.println("\u62bd\u9898\u5f00\u59cb");
      int subject = GameData.path[this.boardPos][3];
      System.out.println("\u62bd\u53d6:" + subject);
      System.out.println("\u9009\u62e9\u51fa\u9898" + subject + "\u539f:" + GameData.path[this.boardPos][3]);
      this.quiz = new QuizSession(false, subject, this.level);
   }

   private void drawQuiz(Graphics g) {
      try {
         String[] opt = this.quiz.optionTexts();
         g.drawImage(this.imageBank.borderImages[1], 8, 4, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.imageBank.borderImages[0], 44, 104, Graphics.TOP | Graphics.LEFT);
         g.setColor(0);
         String[] question = splitText(this.quiz.questionText(), 9);

         for(int i = 0; i < question.length; ++i) {
            g.drawString(question[i], 16, 16 + i * 18, Graphics.TOP | Graphics.LEFT);
         }

         for(int j = 0; j < opt.length; ++j) {
            g.drawString(opt[j], 52, 112 + j * 18, Graphics.TOP | Graphics.LEFT);
         }

         this.feedbackIndex = 0;
         System.gc();
      } catch (Exception e) {
         System.out.println("GameGame....");
      }

   }

   /**
    * Cuts str into pieces of size characters, with any remainder in the last piece. The piece
    * count is length / size + 1, so 20 characters at size 9 give "0..8", "9..17" and "18..19". An
    * exact multiple such as 18 ends with an empty piece. Returns null for a null string or a size
    * of 0.
    */
   private static String[] splitText(String str, int size) {
      if (str != null && size != 0) {
         int length = str.length();
         int count = length / size + 1;
         String[] arr = new String[count];

         for(int i = 0; i < arr.length - 1; ++i) {
            arr[i] = str.substring(i * size, (i + 1) * size);
         }

         arr[arr.length - 1] = str.substring(size * (arr.length - 1));
         return arr;
      } else {
         return null;
      }
   }

   /**
    * Marks the correct option row with resultImages[0]. For type 2 it also marks the chosen row
    * with resultImages[1]. The row y is 110 + (option-1)*18 + 3, so option 3 gets y 149, level
    * with the options drawn by drawQuiz.
    */
   private void drawAnswerMark(int type, int expected, int chosen) {
      if (type == 1) {
         this.bufferGraphics.drawImage(this.imageBank.resultImages[0], 48, 110 + (expected - 1) * 18 + 3, Graphics.TOP | Graphics.LEFT);
      } else {
         if (type != 2) {
            return;
         }

         this.bufferGraphics.drawImage(this.imageBank.resultImages[0], 48, 110 + (expected - 1) * 18 + 3, Graphics.TOP | Graphics.LEFT);
         this.bufferGraphics.drawImage(this.imageBank.resultImages[1], 48, 110 + (chosen - 1) * 18 + 3, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Creates "SAV" if needed and appends one UTF string. Its record id follows the records already
    * present, which is why saveGame deletes the store first.
    */
   private static void writeSaveRecord(String data) {
      try {
         RecordStore rs = RecordStore.openRecordStore("SAV", true);
         ByteArrayOutputStream bout = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(bout);
         dos.flush();
         dos.writeUTF(data);
         byte[] out = bout.toByteArray();
         rs.addRecord(out, 0, out.length);
         bout.close();
         dos.close();
         rs.closeRecordStore();
      } catch (Exception e) {
         System.out.println("\u6253\u5f00SAV\u5f02\u5e38!");
         e.printStackTrace();
      }

   }

   /**
    * Returns the UTF string in the given record id of "SAV", or null if the store or record is
    * missing or reading fails.
    */
   private static String readSaveRecord(int index) {
      try {
         RecordStore rs = RecordStore.openRecordStore("SAV", false);
         byte[] record = rs.getRecord(index);

         ByteArrayInputStream bais = new ByteArrayInputStream(record);
         DataInputStream dis = new DataInputStream(bais);
         String s = dis.readUTF();
         bais.close();
         dis.close();
         rs.closeRecordStore();

         return s;
      } catch (Exception e) {
         System.out.println("加载进度出错.....");
         e.printStackTrace();
      }

      return null;
   }

   // Records 1..6: screen state, progress, lives, board position, level, checkpoint flag
   // An earlier save that was never loaded is deleted first, so the new one starts at record 1.
   private void saveGame() {
      try {
         RecordStore.deleteRecordStore("SAV");
      } catch (Exception e) {
      }

      // screenState is forced to 0 before being written, so record 1 always holds 0. The load path
      // in keyPressed sets the board screen after loadGame.
      this.screenState = 0;
      writeSaveRecord(Integer.toString(this.screenState));
      writeSaveRecord(Integer.toString(this.progress));
      writeSaveRecord(Integer.toString(this.lives));
      writeSaveRecord(Integer.toString(this.boardPos));
      writeSaveRecord(Integer.toString(this.level));
      writeSaveRecord(this.checkpointReady ? "T" : "F");
      System.gc();
      System.out.println("\u5b58\u50a8\u6210\u529f!");
   }

   /**
    * Reads the six records in the order saveGame wrote them and recomputes the sprite's pixel
    * position from the restored boardPos. It then deletes the store, so a save can be loaded once
    * and the load menu entry is greyed afterwards.
    */
   private void loadGame() {
      this.screenState = Integer.parseInt(readSaveRecord(1));
      this.progress = Integer.parseInt(readSaveRecord(2));
      this.lives = Integer.parseInt(readSaveRecord(3));
      this.boardPos = Integer.parseInt(readSaveRecord(4));
      this.level = Integer.parseInt(readSaveRecord(5));
      this.checkpointReady = readSaveRecord(6).equals("T");
      this.pixelX = 16 * GameData.path[this.boardPos][0];
      this.pixelY = 16 * GameData.path[this.boardPos][1];
      System.gc();

      try {
         RecordStore.deleteRecordStore("SAV");
      } catch (Exception e) {
         System.out.println("\u5220\u9664\u51fa\u9519.");
         e.printStackTrace();
      }

      System.out.println("\u52a0\u8f7d\u6210\u529f!");
   }
}
