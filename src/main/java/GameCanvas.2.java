import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
   public cMidlet midlet;
   public Painter loader;
   public Board board;
   public int keyState;
   public int frameCount;
   public boolean cheatEnabled;
   public long[] delays = new long[] {100L, 70L, 10L};
   public int counter;
   public int languageIndex;
   public int level;
   public static String statusText;
   public boolean needsRedraw;
   public boolean paused;
   public int frame;
   public int screenWidth;
   public int screenHeight;
   public int offsetX;
   public int centerY;
   public int cellWidth;
   public int cellHeight;
   public int buttonCount;
   public int counter2;
   public boolean busy;
   public boolean dirty;
   public String errorMessage = null;
   public static Actor[] actors = new Actor[2];
   public Image[] hudImages;
   public Image[] iconImages;
   public Image[] extraItems;
   public Image[] buttonImages;
   public Image[] headerImages;
   public Image[] commonImages;
   public Image[] boardImages;
   public Image[] bannerImages;
   public Image[] footerImages;
   public Image[] bannerImages2;
   public static String currentResource = null;
   public static int selectedColumn = 0;
   public static int animFrame = 0;
   public static int subIndex = 0;
   public Image[] logoImages = new Image[3];
   public int loadProgress = 0;

   // Handles the pressed keys for the current screen state, then clears them.
   private void updateInput() {
      int i = 0;
      switch(GameState.state) {
      case 4:
         // Masks test several key bits at once, and any one of them triggers. 393216 is 131072 |
         // 262144, and 393280 (used further down) adds bit 64 to that same pair.
         if ((this.keyState & 393216) != 0) {
            this.loadMenuData(this.languageIndex);
            GameState.state = 5;
         } else if ((this.keyState & 32800) != 0) {
            --this.languageIndex;
            // languageIndex wraps over 0..5, six entries. States 8 and 36 repeat the same bounds,
            // so all three places must change together.
            if (this.languageIndex < 0) {
               this.languageIndex = 5;
            }
         } else if ((this.keyState & 65664) != 0) {
            ++this.languageIndex;
            if (this.languageIndex > 5) {
               this.languageIndex = 0;
            }
         }
         break;
      case 5:
         if ((this.keyState & 393216) != 0) {
            GameState.soundOn = 1;
            this.freeStageImages();
            // Fresh arrays are made only after freeStageImages and before loadStageImages. Both sound
            // choices take this path, and only the sound-on branch plays sound 0.
            this.bannerImages = new Image[4];
            this.commonImages = new Image[4];
            this.loadStageImages();
            GameState.state = 6;
            this.playSound(0, false);
         } else if ((this.keyState & 524288) != 0) {
            GameState.soundOn = 0;
            this.freeStageImages();
            this.bannerImages = new Image[4];
            this.commonImages = new Image[4];
            this.loadStageImages();
            GameState.state = 6;
         }
         break;
      case 6:
         // Bit 64 alone moves on from this screen and stops the sound.
         if ((this.keyState & 64) != 0) {
            this.freeStageImages();
            this.releaseMenuImages();
            this.hudImages = new Image[11];
            this.loadMenuImages();
            GameState.state = 7;
            this.stopSound();
         }
         break;
      case 7:
         if ((this.keyState & 393216) != 0) {
            // buttonCount picks the main menu entry. The last index is 7 when dirty and 6
            // otherwise, so entry 7 exists only while dirty.
            switch (this.buttonCount) {
            case 0:
               // Slot 1 decides both entries. With a save, entry 0 continues and entry 1 asks
               // before overwriting (counter2 2). Without one, entry 0 shows counter2 1 and entry
               // 1 goes straight to counter2 3.
               if (this.hasSave(1)) {
                  this.loadGame(1);
                  GameState.retryCount = 0;
                  // The time limit is the table entry for stage - 1 times 60, and the millisecond
                  // value multiplies by 1000 again; an entry of 2 gives 120 and 120000. stage must
                  // be at least 1 wherever this is computed.
                  GameState.timeLimit = StageData.timeLimits[GameState.stage - 1] * 60;
                  GameState.timeLimitMillis = GameState.timeLimit * 1000;
                  GameState.returnState = 1;
                  // loadProgress restarts at 0 each time state 41 is entered, and returnState is
                  // set before the switch.
                  this.loadProgress = 0;
                  GameState.returnState = 1;
                  GameState.state = 41;
               } else {
                  this.counter2 = 1;
                  GameState.state = 13;
               }
               break;
            case 1:
               if (this.hasSave(1)) {
                  this.counter2 = 2;
                  GameState.state = 13;
               } else {
                  this.counter2 = 3;
                  GameState.state = 13;
               }
               break;
            case 2:
               GameState.state = 8;
               break;
            case 3:
               animFrame = 0;
               subIndex = 0;
               GameState.state = 9;
               this.loadHelpData(this.languageIndex);
               break;
            case 4:
               this.boardImages = new Image[10];
               // Images are taken out of the loader before closeResource() is called on it; the help
               // topics below follow the same order.
               this.findResource("newnum");

               for(i = 0; i < 10; ++i) {
                  this.boardImages[i] = this.loader.loadImage(i);
               }

               this.loader.closeResource();
               this.loadGame(1);
               GameState.state = 10;
               break;
            case 5:
               statusText = ((MIDlet)this.midlet).getAppProperty("MIDlet-Version");
               GameState.state = 11;
               this.loadAboutData(this.languageIndex);
               break;
            case 6:
               // With dirty set, entry 6 passes errorMessage to platformRequest and then exits. If
               // the request throws, state 42 is shown instead and the application keeps running.
               if (this.dirty) {
                  try {
                     ((MIDlet)this.midlet).platformRequest(this.errorMessage);
                     GameState.state = 42;
                  } catch (ConnectionNotFoundException ex) {
                     GameState.state = 42;
                     // This return skips the key clearing at the end of the method.
                     return;
                  } catch (Exception ex) {
                     GameState.state = 42;
                     return;
                  }

                  this.midlet.exit();
               } else {
                  GameState.state = 12;
               }
               break;
            case 7:
               GameState.state = 12;
            }
         } else if ((this.keyState & 8192) != 0) {
            --this.buttonCount;
            if (this.buttonCount < 0) {
               if (this.dirty) {
                  this.buttonCount = 7;
               } else {
                  this.buttonCount = 6;
               }
            }
         } else if ((this.keyState & 16384) != 0) {
            ++this.buttonCount;
            if (this.dirty) {
               if (this.buttonCount > 7) {
                  this.buttonCount = 0;
               }
            } else if (this.buttonCount > 6) {
               this.buttonCount = 0;
            }
         }
         break;
      // In this state selectedColumn 0 is language, 1 is sound and 2 is level, each cycled by bits
      // 32768 and 65536. Back saves to slot 0 before returning to the menu.
      case 8:
         if ((this.keyState & 524288) != 0) {
            this.saveGame(0);
            this.loadMenuData(this.languageIndex);
            GameState.state = 7;
         } else if ((this.keyState & 8192) != 0) {
            --selectedColumn;
            if (selectedColumn < 0) {
               selectedColumn = 2;
            }
         } else if ((this.keyState & 16384) != 0) {
            ++selectedColumn;
            if (selectedColumn > 2) {
               selectedColumn = 0;
            }
         } else if ((this.keyState & 32768) != 0) {
            if (selectedColumn == 0) {
               --this.languageIndex;
               if (this.languageIndex < 0) {
                  this.languageIndex = 5;
               }
            } else if (selectedColumn == 1) {
               if (GameState.soundOn == 0) {
                  GameState.soundOn = 1;
               } else {
                  GameState.soundOn = 0;
               }
            } else {
               --this.level;
               if (this.level < 0) {
                  this.level = 2;
               }
            }
         } else if ((this.keyState & 65536) != 0) {
            if (selectedColumn == 0) {
               ++this.languageIndex;
               if (this.languageIndex > 5) {
                  this.languageIndex = 0;
               }
            } else if (selectedColumn == 1) {
               if (GameState.soundOn == 0) {
                  GameState.soundOn = 1;
               } else {
                  GameState.soundOn = 0;
               }
            } else {
               ++this.level;
               if (this.level > 2) {
                  this.level = 0;
               }
            }
         }
         break;
      case 9:
         // Help screen: animFrame 0 is the topic list with subIndex 0..5, and animFrames 1..6 each
         // show one topic.
         if ((this.keyState & 393216) != 0) {
            // Case 0 falls through to the break below. Cases 1, 2 and default take no action on
            // this key.
            switch (animFrame) {
            case 0:
               if (subIndex == 0) {
                  Text.lines = 0;
                  animFrame = 1;
               } else if (subIndex == 1) {
                  animFrame = 2;
               } else if (subIndex == 2) {
                  Text.lines = 0;
                  animFrame = 3;
               } else if (subIndex == 3) {
                  Text.lines = 0;
                  animFrame = 4;
               } else if (subIndex == 4) {
                  // Topic 4 loads nine images from the "item" resource and topic 5 loads tile and
                  // object images. Both reset subIndex to 0 because inside those topics it becomes
                  // the entry index, cycled over 0..4.
                  this.buttonImages = new Image[9];
                  this.findResource("item");

                  for(i = 0; i < 9; ++i) {
                     this.buttonImages[i] = this.loader.loadImage(i);
                  }

                  this.loader.closeResource();
                  Text.lines = 0;
                  animFrame = 5;
                  subIndex = 0;
               } else if (subIndex == 5) {
                  this.iconImages = new Image[12];
                  this.extraItems = new Image[3];
                  this.loadTileImages();
                  this.loadObjectImages();
                  Text.lines = 0;
                  animFrame = 6;
                  subIndex = 0;
               }
            case 1:
            case 2:
            default:
               break;
            }
         } else if ((this.keyState & 524288) != 0) {
            // Back from a topic restores subIndex to that topic's row in the list, so the list
            // cursor stays put, and frees whatever that topic loaded.
            switch (animFrame) {
            case 0:
               GameState.state = 7;
               this.loadMenuData(this.languageIndex);
               break;
            case 1:
               animFrame = 0;
               subIndex = 0;
               break;
            case 2:
               animFrame = 0;
               subIndex = 1;
               break;
            case 3:
               animFrame = 0;
               subIndex = 2;
               break;
            case 4:
               Text.lines = 0;
               animFrame = 0;
               subIndex = 3;
               break;
            case 5:
               Text.lines = 0;
               animFrame = 0;
               if (this.buttonImages != null) {
                  this.buttonImages = null;
               }

               subIndex = 4;
               break;
            case 6:
               Text.lines = 0;
               animFrame = 0;
               subIndex = 5;
               this.releaseTileImages();
            }
         } else if ((this.keyState & 8192) != 0) {
            switch (animFrame) {
            case 0:
               --subIndex;
               if (subIndex < 0) {
                  subIndex = 5;
               }
            default:
               break;
            }
         } else if ((this.keyState & 16384) != 0) {
            switch (animFrame) {
            case 0:
               ++subIndex;
               if (subIndex > 5) {
                  subIndex = 0;
               }
            default:
               break;
            }
         } else if ((this.keyState & 32768) != 0) {
            switch (animFrame) {
            case 3:
            case 4:
               // Only text topics 3 and 4 page through Text, wrapping between 0 and lastPage.
               --Text.lines;
               if (Text.lines < 0) {
                  Text.lines = Text.lastPage;
               }
               break;
            case 5:
               --subIndex;
               if (subIndex < 0) {
                  subIndex = 4;
               }
               break;
            case 6:
               --subIndex;
               if (subIndex < 0) {
                  subIndex = 4;
               }
            }
         } else if ((this.keyState & 65536) != 0) {
            switch (animFrame) {
            case 3:
            case 4:
               ++Text.lines;
               if (Text.lines > Text.lastPage) {
                  Text.lines = 0;
               }
               break;
            case 5:
               ++subIndex;
               if (subIndex > 4) {
                  subIndex = 0;
               }
               break;
            case 6:
               ++subIndex;
               if (subIndex > 4) {
                  subIndex = 0;
               }
            }
         }
         break;
      case 10:
         if ((this.keyState & 524288) != 0) {
            if (this.boardImages != null) {
               this.boardImages = null;
            }

            GameState.state = 7;
         }
         break;
      case 11:
         if ((this.keyState & 524288) != 0) {
            GameState.state = 7;
            this.loadMenuData(this.languageIndex);
         }
         break;
      case 12:
         if ((this.keyState & 393216) != 0) {
            this.saveGame(0);
            this.midlet.exit();
         } else if ((this.keyState & 524288) != 0) {
            GameState.state = 7;
         }
         break;
      case 13:
         // counter2 picks the dialog: 1 only acknowledges, 2 asks once and then moves on to 3, and
         // 3 starts a new game at stage 1.
         if ((this.keyState & 393216) != 0) {
            switch (this.counter2) {
            case 1:
               GameState.state = 7;
               this.counter2 = 0;
               break;
            case 2:
               GameState.state = 13;
               this.counter2 = 3;
               break;
            case 3:
               GameState.stage = 1;
               GameState.timeLimit = StageData.timeLimits[GameState.stage - 1] * 60;
               GameState.timeLimitMillis = GameState.timeLimit * 1000;

               // For a new game each of the three item counts starts at 1, or at 99 with
               // cheatEnabled. The same block recurs at every new-game start below.
               for(i = 0; i < 3; ++i) {
                  GameState.itemCounts[i] = 1;
               }

               if (this.cheatEnabled) {
                  for(i = 0; i < 3; ++i) {
                     GameState.itemCounts[i] = 99;
                  }
               }

               this.releaseMenuImages();
               this.loadProgress = 0;
               // A new game started from the menu loads with returnState 58 rather than 1.
               GameState.returnState = 58;
               GameState.state = 41;
            }
         } else if ((this.keyState & 524288) != 0 && this.counter2 != 1) {
            if (this.counter2 == 2) {
               GameState.state = 7;
               this.counter2 = 0;
            } else if (this.counter2 == 3) {
               this.loadProgress = 0;
               this.releaseMenuImages();
               GameState.state = 1;
            }
         }
         break;
      case 14:
         if (GameState.gameMode == 1) {
            this.startStage(7);
         } else {
            GameState.subState = 6;
            this.changeState(17);
         }
         break;
      case 16:
         if ((this.keyState & 4096) != 0) {
            // Bit 4096 skips ahead. Stage 56 ignores it, and stages 58 to 61 go to the menu or the
            // confirm screen depending on gameMode. Stages below 58 run the script until it
            // reaches state 29, while stage 57 and stages of 62 or more take no action.
            if (GameState.stage == 56) {
               // Returning here skips the key clearing at the end, so bit 4096 stays set for the
               // next pass.
               return;
            }

            if (58 <= GameState.stage && GameState.stage < 62) {
               if (GameState.gameMode == 1) {
                  this.startStage(7);
               } else {
                  GameState.subState = 8;
                  this.changeState(17);
               }
            } else if (GameState.stage < 58) {
               // The loop ends only when runScript(0) sets state 29.
               while(GameState.state != 29) {
                  this.runScript(0);
               }
            }
         } else if ((this.keyState & 393280) != 0) {
            // Other keys page the text; after the last page they run one script step and restart
            // paging at 0.
            if (Text.lines < Text.lastPage) {
               ++Text.lines;
            } else {
               this.runScript(0);
               Text.lines = 0;
            }
         }
         break;
      case 17:
         // 98464 is 32800 | 65664, so all four direction bits toggle confirmChoice between 0 and
         // 1.
         if ((this.keyState & 98464) != 0) {
            if (GameState.confirmChoice == 0) {
               GameState.confirmChoice = 1;
            } else {
               GameState.confirmChoice = 0;
            }
         } else if ((this.keyState & 524288) != 0) {
            // Back acts on subState directly. For subStates 0 to 2 it matches choice 1 below, and
            // subState 5 takes no action here.
            switch (GameState.subState) {
            case 0:
               GameState.state = 29;
               break;
            case 1:
               GameState.state = 19;
               break;
            case 2:
               GameState.state = 23;
               break;
            case 3:
               GameState.stage = 1;
               GameState.retryCount = 0;
               GameState.timeLimit = StageData.timeLimits[GameState.stage - 1] * 60;
               GameState.timeLimitMillis = GameState.timeLimit * 1000;

               for(i = 0; i < 3; ++i) {
                  GameState.itemCounts[i] = 1;
               }

               if (this.cheatEnabled) {
                  for(i = 0; i < 3; ++i) {
                     GameState.itemCounts[i] = 99;
                  }
               }

               this.saveGame(1);
               this.loadIntroData(this.languageIndex);
               GameState.subState = 0;
               Text.lines = 0;
               this.startStage(33);
               break;
            case 4:
               this.startStage(7);
               break;
            case 5:
            default:
               break;
            case 6:
               if (GameState.gameMode == 1) {
                  this.loadMenuData(this.languageIndex);
                  this.buttonCount = 0;
                  GameState.state = 7;
               } else {
                  this.loadIntroData(this.languageIndex);
                  Text.lines = 0;
                  GameState.points += 3;
                  ++GameState.stage;
                  GameState.stage = 1;
                  GameState.subState = 0;
                  GameState.state = 33;
               }
               break;
            case 7:
               this.loadMenuData(this.languageIndex);
               this.releaseGameOverImages();
               this.hudImages = new Image[11];
               this.loadMenuImages();
               GameState.state = 7;
               break;
            case 8:
               GameState.state = 16;
               GameState.needsRedraw = 1;
               this.computeTotal();
            }
         } else if ((this.keyState & 393280) != 0) {
            // subState selects which question the confirm screen asks, and confirmChoice 0 or 1
            // picks the answer. Each subState has its own pair of outcomes.
            if (GameState.confirmChoice == 0) {
               switch (GameState.subState) {
               case 0:
                  this.changeState(18);
                  break;
               case 1:
                  ++GameState.retryCount;
                  this.startStage(29);
                  break;
               case 2:
                  if (GameState.nextState == 7) {
                     this.startStage(7);
                  } else {
                     this.loadIntroData(this.languageIndex);
                     GameState.subState = 0;
                     Text.lines = 0;
                     this.startStage(33);
                  }
                  break;
               case 3:
                  GameState.stage = 1;
                  GameState.retryCount = 0;
                  GameState.timeLimit = StageData.timeLimits[GameState.stage - 1] * 60;
                  GameState.timeLimitMillis = GameState.timeLimit * 1000;

                  for(i = 0; i < 3; ++i) {
                     GameState.itemCounts[i] = 1;
                  }

                  if (this.cheatEnabled) {
                     for(i = 0; i < 3; ++i) {
                        GameState.itemCounts[i] = 99;
                     }
                  }

                  this.saveGame(1);
                  GameState.gameMode = 0;
                  GameState.timeLimit = StageData.timeLimits[0] * 60;
                  GameState.timeLimitMillis = GameState.timeLimit * 1000;
                  // This path saves a fresh stage 1 to slot 1, then switches gameMode to 0 and
                  // starts stage 58 with the time limit from the first table entry.
                  GameState.stage = 58;
                  this.startStage(14);
                  break;
               case 4:
                  GameState.subState = 0;
                  GameState.nextState = 33;
                  this.changeState(17);
                  break;
               case 5:
                  this.startStage(7);
                  break;
               case 6:
                  GameState.points += 3;
                  ++GameState.stage;
                  // A stage of 62 or more after the increment ends the run: level images are freed
                  // and state 33 starts over from stage 1.
                  if (GameState.stage >= 62) {
                     this.releaseLevelImages();
                     GameState.subState = 0;
                     Text.lines = 0;
                     GameState.stage = 1;
                     this.setScene(0);
                     GameState.state = 33;
                  } else {
                     this.startStage(14);
                  }
                  break;
               case 7:
                  GameState.timeLimit = StageData.timeLimits[GameState.stage - 1] * 60;
                  GameState.timeLimitMillis = GameState.timeLimit * 1000;
                  this.playSound(1, true);
                  this.startStage(1);
                  break;
               case 8:
                  if (GameState.gameMode == 1) {
                     this.startStage(7);
                  } else {
                     this.releaseLevelImages();
                     this.setScene(0);
                     GameState.points += 3;
                     ++GameState.stage;
                     Text.lines = 0;
                     GameState.stage = 1;
                     GameState.subState = 0;
                     GameState.state = 33;
                  }
               }
            } else if (GameState.confirmChoice == 1) {
               switch (GameState.subState) {
               case 0:
                  GameState.state = 29;
                  break;
               case 1:
                  GameState.state = 19;
                  break;
               case 2:
                  GameState.state = 23;
                  break;
               case 3:
                  GameState.stage = 1;
                  GameState.retryCount = 0;
                  GameState.timeLimit = StageData.timeLimits[GameState.stage - 1] * 60;
                  GameState.timeLimitMillis = GameState.timeLimit * 1000;

                  for(i = 0; i < 3; ++i) {
                     GameState.itemCounts[i] = 1;
                  }

                  if (this.cheatEnabled) {
                     for(i = 0; i < 3; ++i) {
                        GameState.itemCounts[i] = 99;
                     }
                  }

                  this.saveGame(1);
                  Text.lines = 0;
                  GameState.subState = 0;
                  this.startStage(33);
                  break;
               case 4:
                  this.startStage(7);
                  break;
               case 5:
                  this.startStage(7);
                  break;
               case 6:
                  if (GameState.gameMode == 1) {
                     this.startStage(7);
                  } else {
                     GameState.subState = 0;
                     GameState.nextState = 33;
                     GameState.points += 3;
                     ++GameState.stage;
                     this.setScene(0);
                     GameState.stage = 1;
                     this.startStage(GameState.nextState);
                  }
                  break;
               case 7:
                  this.startStage(7);
                  break;
               case 8:
                  GameState.state = 16;
                  GameState.needsRedraw = 1;
                  this.computeTotal();
               }
            }
         }
         break;
      case 19:
         if ((this.keyState & 2) != 0) {
            GameState.subState = 1;
            this.changeState(17);
         } else if ((this.keyState & 393280) != 0 && actors[1].active == 1) {
            if (GameState.activeActor == 0) {
               GameState.activeActor = 1;
            } else {
               GameState.activeActor = 0;
            }

            GameState.needsRedraw = 1;
         }
         break;
      case 23:
         if ((this.keyState & 393280) != 0) {
            if (actors[1].active == 1) {
               if (GameState.activeActor == 0) {
                  GameState.activeActor = 1;
               } else {
                  GameState.activeActor = 0;
               }

               GameState.needsRedraw = 1;
            }
         } else if ((this.keyState & 524288) != 0) {
            GameState.subState = 2;
            this.changeState(17);
         }
         break;
      case 25:
         // Retry is accepted only once stateTimer is at least 2, and each retry increments
         // retryCount.
         if ((this.keyState & 393280) != 0 && GameState.stateTimer >= 2) {
            ++GameState.retryCount;
            this.playSound(1, true);
            this.startStage(29);
         }
         break;
      case 26:
         if ((this.keyState & 393280) != 0) {
            // Below stage 56 the key does nothing until animStep reaches 11. From stage 56 on it
            // opens the ending at page 0.
            if (GameState.stage < 56) {
               if (GameState.animStep >= 11) {
                  this.setupStage();
               }
            } else {
               GameState.subState = 0;
               this.releaseIntroImages();
               this.footerImages = new Image[4];
               this.bannerImages2 = new Image[2];
               this.loadIntroImages();
               GameState.endingPage = 0;
               GameState.state = 32;
            }
         }
         break;
      case 28:
         if ((this.keyState & 393280) != 0) {
            this.releaseGameOverImages();
            this.loadMenuData(this.languageIndex);
            this.releaseMenuImages();
            this.hudImages = new Image[11];
            this.loadMenuImages();
            this.buttonCount = 0;
            GameState.state = 7;
         }
         break;
      case 29:
      case 30:
      case 31:
         this.handleKeys();
         break;
      case 32:
         if ((this.keyState & 393280) != 0) {
            if (Text.lines < Text.lastPage) {
               ++Text.lines;
            } else {
               // endingPage stops growing at 12, and reaching 12 leaves the ending for the main
               // menu, so pages 0 to 11 are shown.
               if (GameState.endingPage <= 11) {
                  ++GameState.endingPage;
               }

               Text.lines = 0;
            }

            if (GameState.endingPage >= 12) {
               this.releaseIntroImages();
               this.loadMenuData(this.languageIndex);
               this.releaseMenuImages();
               this.hudImages = new Image[11];
               this.loadMenuImages();
               GameState.state = 7;
            }
         }
         break;
      case 33:
         // Bit 4096 skips the whole intro and starts stage 1 at once, the same as finishing
         // subState 15.
         if ((this.keyState & 4096) != 0) {
            GameState.stage = 1;
            GameState.retryCount = 0;
            GameState.timeLimit = StageData.timeLimits[GameState.stage - 1] * 60;
            GameState.timeLimitMillis = GameState.timeLimit * 1000;

            for(i = 0; i < 3; ++i) {
               GameState.itemCounts[i] = 1;
            }

            if (this.cheatEnabled) {
               for(i = 0; i < 3; ++i) {
                  GameState.itemCounts[i] = 99;
               }
            }

            this.saveGame(1);
            this.releaseIntroImages();
            this.loadProgress = 0;
            GameState.returnState = 1;
            GameState.state = 41;
         } else if ((this.keyState & 393216) != 0) {
            switch (GameState.subState) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
               // subStates 0 to 14 are intro pages, each paged through Text before moving on
               // to the next.
               if (Text.lines < Text.lastPage) {
                  ++Text.lines;
               } else {
                  ++GameState.subState;
                  Text.lines = 0;
               }
               break;
            case 15:
               this.stopSound();
               GameState.stage = 1;
               GameState.retryCount = 0;
               GameState.timeLimit = StageData.timeLimits[GameState.stage - 1] * 60;
               GameState.timeLimitMillis = GameState.timeLimit * 1000;

               for(i = 0; i < 3; ++i) {
                  GameState.itemCounts[i] = 1;
               }

               if (this.cheatEnabled) {
                  for(i = 0; i < 3; ++i) {
                     GameState.itemCounts[i] = 99;
                  }
               }

               this.saveGame(1);
               this.releaseIntroImages();
               this.loadProgress = 0;
               GameState.returnState = 1;
               GameState.state = 41;
            }
         }
         break;
      case 36:
         // Pause menu: page 0 has five rows (0..4) and page 1 has three settings rows (0..2). 8200
         // is 8192 | 8 and 16896 is 16384 | 512.
         if ((this.keyState & 8200) != 0) {
            switch (GameState.pauseMenuPage) {
            case 0:
               --GameState.pauseMenuCursor;
               if (GameState.pauseMenuCursor < 0) {
                  GameState.pauseMenuCursor = 4;
               }
               break;
            case 1:
               --GameState.pauseMenuCursor;
               if (GameState.pauseMenuCursor < 0) {
                  GameState.pauseMenuCursor = 2;
               }
            default:
               break;
            }
         } else if ((this.keyState & 16896) != 0) {
            switch (GameState.pauseMenuPage) {
            case 0:
               ++GameState.pauseMenuCursor;
               if (GameState.pauseMenuCursor > 4) {
                  GameState.pauseMenuCursor = 0;
               }
               break;
            case 1:
               ++GameState.pauseMenuCursor;
               if (GameState.pauseMenuCursor > 2) {
                  GameState.pauseMenuCursor = 0;
               }
            default:
               break;
            }
         } else if ((this.keyState & 32800) != 0) {
            // Value changes apply only on page 1; the other pages ignore these keys.
            if (GameState.pauseMenuPage == 1) {
               switch (GameState.pauseMenuCursor) {
               case 0:
                  --this.languageIndex;
                  if (this.languageIndex < 0) {
                     this.languageIndex = 5;
                  }
                  break;
               case 1:
                  if (GameState.soundOn == 0) {
                     GameState.soundOn = 1;
                  } else {
                     GameState.soundOn = 0;
                  }
                  break;
               case 2:
                  --this.level;
                  if (this.level < 0) {
                     this.level = 2;
                  }
               }
            }
         } else if ((this.keyState & 65664) != 0) {
            if (GameState.pauseMenuPage == 1) {
               switch (GameState.pauseMenuCursor) {
               case 0:
                  ++this.languageIndex;
                  if (this.languageIndex > 5) {
                     this.languageIndex = 0;
                  }
                  break;
               case 1:
                  if (GameState.soundOn == 0) {
                     GameState.soundOn = 1;
                  } else {
                     GameState.soundOn = 0;
                  }
                  break;
               case 2:
                  ++this.level;
                  if (this.level > 2) {
                     this.level = 0;
                  }
               }
            }
         } else if ((this.keyState & 524288) != 0) {
            // Back from page 1 saves the settings to slot 0 and reloads game data for the
            // language. From any page it returns to page 0.
            if (GameState.pauseMenuPage == 1) {
               this.saveGame(0);
               this.loadGameData(this.languageIndex);
            }

            GameState.pauseMenuPage = 0;
         } else if ((this.keyState & 393216) != 0) {
            switch (GameState.pauseMenuPage) {
            case 0:
               switch (GameState.pauseMenuCursor) {
               case 0:
                  this.playSound(1, true);
                  // Resuming restores returnState when it lies in 14..20. Any other value goes to
                  // state 29 with the pause page and cursor reset.
                  switch (GameState.returnState) {
                  case 14:
                  case 15:
                  case 16:
                  case 17:
                  case 18:
                  case 19:
                  case 20:
                     GameState.state = GameState.returnState;
                     break;
                  case 29:
                     GameState.state = 29;
                     GameState.pauseMenuPage = 0;
                     GameState.pauseMenuCursor = 0;
                     break;
                  default:
                     GameState.state = 29;
                     GameState.pauseMenuPage = 0;
                     GameState.pauseMenuCursor = 0;
                  }
                  break;
               case 1:
                  GameState.pauseMenuPage = 1;
                  GameState.pauseMenuCursor = 0;
                  break;
               case 2:
                  GameState.pauseMenuPage = 2;
                  GameState.pauseMenuCursor = 0;
                  break;
               case 3:
                  GameState.pauseMenuPage = 3;
                  GameState.pauseMenuCursor = 0;
                  break;
               case 4:
                  GameState.pauseMenuPage = 4;
                  GameState.pauseMenuCursor = 0;
               }
            // Page 0 falls through to this break, and pages 1 and 2 take no action on this key.
            case 1:
            case 2:
            default:
               break;
            // Page 3 frees the level images and returns to the main menu; page 4 exits the
            // application.
            case 3:
               this.releaseLevelImages();
               this.loadMenuData(this.languageIndex);
               this.releaseMenuImages();
               this.hudImages = new Image[11];
               this.loadMenuImages();
               GameState.state = 7;
               break;
            case 4:
               this.midlet.exit();
            }
         }
         break;
      case 42:
         if ((this.keyState & 64) != 0) {
            // Returning to the menu from this state puts the cursor on entry 6.
            this.buttonCount = 6;
            GameState.state = 7;
         }
      }

      // Clearing the keys, frameCount and lastKey after every pass means each press is acted on
      // once.
      this.keyState = 0;
      this.frameCount = 0;
      GameState.lastKey = -1;
   }
}
