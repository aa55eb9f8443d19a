import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	
	public Painter loader;
	public Board board;
	public SoundManager sound;
	
	public int frameCount;
	public long[] delays = {100, 70, 10};
	public int counter, languageIndex, level, frame, screenWidth, screenHeight, offsetX, offsetY, centerX, centerY, cellWidth, cellHeight, buttonCount, counter2;
	public boolean busy, dirty;
	
	public String errorMessage = null;
	
	//Game
	public static Actor[] actors = new Actor[2];
	public static Enemy[] enemies = new Enemy[30];
	public static Item[] itemsBackup = new Item[81];
	public Image[] hudImages;
	public Image[] backgroundImages;
	public Image[] iconImages;
	public Image[] extraItems;
	public Image[] buttonImages;
	public Image[] spriteImages;
	public Image[] choiceIcons;
	public Image[] boardImages;
	public Image[] gradeImages;
	public Image[] charImages;
	public Image[] footerImages;
	public static byte[] fontData = null;
	
	/**
	 * This sums the first `length` entries of StageData.itemCounts. A length larger than that array
	 * throws.
	 */
	private static int sumCounts(int length) {
		int total = 0;
		for (int i = 0; i < length; i++) {
			total += StageData.itemCounts[i];
		}
		return total;
	}

	/**
	 * The 16-pixel margin on the left and top keeps a 16-pixel object counted as in view while it
	 * is partly on screen.
	 */
	private boolean isOutsideView(int posX, int posY) {
		return posX < GameState.scrollX - 16 || posX > GameState.scrollX + screenWidth || posY < GameState.scrollY - 16 || posY > GameState.scrollY + screenHeight;
	}

	private static int getTileBit7(int index) {
		return GameState.map[index][0] & 0x80;
	}

	private static int getTileBit8(int index) {
		return GameState.map[index][0] & 0x100;
	}

	private static int getTileLow7(int index) {
		return GameState.map[index][0] & 0x7F;
	}

	/**
	 * Positions map to 16-pixel cells in row-major order. For example, x 40, y 35 and
	 * mapWidth 20 give 2 + 2*20 = 42.
	 */
	private static int getActorCell(int index) {
		return (actors[index].x / 16) + (actors[index].y / 16 * GameState.mapWidth);
	}

	private static int getEffectCell(int index) {
		return (enemies[index].x / 16) + (enemies[index].y / 16 * GameState.mapWidth);
	}

	private static int elementAt(int[] indexes, int index) {
		return indexes[index];
	}
	
	private void calculatePrize() {
		int maxTotal = GameState.maxScore * 10;
		int percent = 0;
		// This keeps the division safe when maxScore is 0. In that case, any positive tally is
		// compared against 1.
		if (maxTotal == 0) {
			maxTotal = 1;
		}
		if (GameState.tally > 0) {
			// Percent is tally relative to ten times maxScore. For example, maxScore 50 and tally
			// 200 give 200*100/500 = 40, which is grade 3.
			percent = GameState.tally * 100 / maxTotal;
		} else {
			GameState.grade = 0;
		}
		if (percent < 20) {
			GameState.grade = 0;
		} else if (percent < 30) {
			GameState.grade = 1;
		} else if (percent < 40) {
			GameState.grade = 2;
		} else if (percent < 50) {
			GameState.grade = 3;
		} else if (percent < 60) {
			GameState.grade = 4;
		} else if (percent < 65) {
			GameState.grade = 5;
		} else if (percent < 76) {
			GameState.grade = 6;
		} else if (percent < 80) {
			GameState.grade = 7;
		} else {
			GameState.grade = 8;
		}

		int delay;
		// These cut points split one 0..100 draw into prize bases. The order of the bands matters:
		// a draw below 8 gives base 0, 8..17 gives 2, 18..37 gives 3, 38..67 gives 4, and anything
		// else gives 1.
		if ((delay = loader.nextInt(0, 100)) < 8) {
			GameState.prizeBase = 0;
		} else if (delay < 18) {
			GameState.prizeBase = 2;
		} else if (delay < 38) {
			GameState.prizeBase = 3;
		} else if (delay < 68) {
			GameState.prizeBase = 4;
		} else {
			GameState.prizeBase = 1;
		}

		// The step limit is tied to prizeBase so that the phase-9 roulette lands on it. If this
		// offset changes to something other than a multiple of 5, the wheel will stop on a
		// different icon from the prize that is granted.
		GameState.stepLimit = 20 + GameState.prizeBase;
	}

	/**
	 * Stages 58 through 98 never save. Slot 0 holds settings and slot 1 holds progress, and any
	 * other slot writes nothing.
	 */
	private void saveGame(int slot) {
		if (58 <= GameState.stage && GameState.stage < 62) {
			return;
		}

		if (58 < GameState.stage && GameState.stage < 99) {
			return;
		}

		boolean canSave = false;
		if (slot == 0) {
			if (canSave = board.openStore("a", true)) {
				// The write order must match the read order in loadGame, since the fields are
				// stored with no tags.
				board.writeInt(counter);
				board.writeInt(level);
				board.writeInt(languageIndex);
				board.closeStore();
			}
		} else if (slot == 1 && (canSave = board.openStore("b", true))) {
			board.writeInt(GameState.stage);
			board.writeInt(GameState.score);
			board.writeInt(GameState.retryCount);
			board.writeInt(GameState.itemCounts[0]);
			board.writeInt(GameState.itemCounts[1]);
			board.writeInt(GameState.itemCounts[2]);
			board.closeStore();
		}
	}
	
	/**
	 * This returns false when the store cannot be opened, and in that case no fields are changed.
	 */
	private boolean loadGame(int slot) {
		boolean loadOk = false;
		boolean openOk;
		if (slot == 0) {
			if (openOk = board.openStore("a", false)) {
				counter = board.readInt();
				level = board.readInt();
				languageIndex = board.readInt();
				loadOk = true;
				board.closeStore();
			}
		} else if (slot == 1 && (openOk = board.openStore("b", false))) {
			GameState.stage = board.readInt();
			GameState.score = board.readInt();
			GameState.retryCount = board.readInt();
			GameState.itemCounts[0] = board.readInt();
			GameState.itemCounts[1] = board.readInt();
			GameState.itemCounts[2] = board.readInt();
			loadOk = true;
			board.closeStore();
		}
		return loadOk;
	}
	
	/**
	 * This only checks that the store opens. It does not check that the contents are complete.
	 */
	private boolean hasSave(int slot) {
		boolean flag = false;
		boolean opened;
		if (slot == 0) {
			if (opened = board.openStore("a", false)) {
				flag = true;
				board.closeStore();
			}
		} else if (slot == 1 && (opened = board.openStore("b", false))) {
			flag = true;
			board.closeStore();
		}

		return flag;
	}
	
	private void playSound(int sequenceIndex, boolean loop) {
		if (GameState.soundOn > 0) {
			// Only play when sound is switched on
			sound.play(sequenceIndex, loop);
		}
	}

	private void stopSound() {
		sound.stop();
	}
	
	private void drawTitle(Graphics graphics) {
		Painter.fillRect(graphics, 0, 0, screenWidth, screenHeight, 0);
		Text.selectFont(0);
		Text.prepareLines(26, 28, 30, 2, fontData);
		Text.drawLines(graphics, centerX, centerY, 2, 0, 0);
	}

	private void drawStage(Graphics graphics) {
		Painter.fillRect(graphics, 0, 0, screenWidth, screenHeight, 0);
		Painter.fillRect(graphics, 0, centerY - 65, screenWidth, 90, 9188498);
		Painter.fillRect(graphics, 0, centerY - 63, screenWidth, 86, 0);
		drawSprite(graphics, centerX - spriteImages[37 + languageIndex].getWidth() / 2, 5, spriteImages[37 + languageIndex]);
		Text.selectFont(0);
		if (GameState.animStep < 13 && GameState.animStep > 0) {
			Text.drawString(graphics, 10, 73, Text.getString(174, fontData), 1, 0);
			drawNumber2(graphics, 40, 73, GameState.tally, 13);
			Text.drawString(graphics, 10, 103, Text.getString(175, fontData), 1, 0);
			drawNumber2(graphics, 40, 103, GameState.score, 13);
		}

		// drawStage runs once per frame, and each phase counts phaseTick up before moving to the
		// next phase with the tick reset to 0.
		switch (GameState.animStep) {
			case 0:
				if (GameState.phaseTick < 4) {
					GameState.phaseTick++;
				} else {
					GameState.animStep = 1;
					GameState.phaseTick = 0;
				}
				break;
			case 1:
				// Ticks 0 and 1 take slide offsets from StageData.offsets, so the counter moves in
				// before settling at offset 0 in the next phase.
				drawGoldCounter(graphics, StageData.offsets[GameState.phaseTick]);
				if (GameState.phaseTick < 1) {
					GameState.phaseTick++;
				} else {
					GameState.animStep = 2;
					GameState.phaseTick = 0;
				}
				break;
			case 2:
				drawGoldCounter(graphics, 0);
				if (GameState.phaseTick < 8) {
					drawFaceAnimation(graphics);
					GameState.phaseTick++;
				} else {
					GameState.animStep = 3;
					GameState.phaseTick = 0;
				}
				break;
			case 3:
				drawGoldCounter(graphics, 0);
				if (GameState.pending > 0) {
					tallyBonus();
				} else {
					GameState.animStep = 4;
					if (GameState.retryCount > 5) {
						;
					}
				}
				break;
			case 4:
				drawGoldCounter(graphics, -StageData.offsets[GameState.phaseTick]);
				drawHealthCounter(graphics, StageData.offsets[GameState.phaseTick]);
				if (GameState.phaseTick < 1) {
					GameState.phaseTick++;
				} else {
					GameState.animStep = 5;
					GameState.phaseTick = 0;
				}
				break;
			case 5:
				drawHealthCounter(graphics, 0);
				if (GameState.phaseTick < 8) {
					drawFaceAnimation(graphics);
					GameState.phaseTick++;
				} else {
					GameState.animStep = 6;
					GameState.phaseTick = 0;
				}
				break;
			case 6:
				drawHealthCounter(graphics, 0);
				if (GameState.retryCount > 0) {
					GameState.retryCount--;
					GameState.tally -= 0;
					if (GameState.tally < 0) {
						GameState.tally = 0;
						break;
					}
				} else {
					GameState.animStep = 7;
					GameState.retryCount = 0;
				}
				break;
			case 7:
				if (GameState.phaseTick < 4) {
					GameState.phaseTick++;
				} else {
					GameState.animStep = 8;
					GameState.phaseTick = 0;
					// The tally must be added to the score before calculatePrize runs, because the
					// grade it sets is read by the switch just below.
					GameState.score += GameState.tally;
					calculatePrize();
					switch (GameState.grade) {
						case 0:
						case 1:
						case 2:
							GameState.animFrame = loader.nextInt(0, 6);
							break;
						case 3:
						case 4:
						case 5:
							GameState.animFrame = loader.nextInt(0, 7);
							break;
						case 6:
						case 7:
						case 8:
							GameState.animFrame = loader.nextInt(0, 7);
					}
				}
				break;
			case 8:
				if (GameState.phaseTick < 10) {
					GameState.phaseTick++;
				} else {
					GameState.phaseTick = 0;
					// Only a non-perfect run (perfect != 1) at the top grade of 8 goes to the
					// roulette in phase 9. Every other result skips to phase 12.
					if (GameState.perfect == 1 || GameState.grade < 8) {
						GameState.animStep = 12;
					} else {
						GameState.animStep = 9;
					}
				}

				drawKindIcons(graphics);
				Text.drawString(graphics, 10, 50, Text.getString(146, fontData), 1, 0);
				drawNumber2(graphics, 40, 50, GameState.stage - 1, 13);
				break;
			case 9:
				if (GameState.phaseTick < GameState.stepLimit) {
					// The roulette stops exactly on the awarded prize: phaseTick ends at
					// stepLimit, and (20 + prizeBase) % 5 equals prizeBase for bases 0..4. For
					// example, base 3 gives a limit of 23, and 23 % 5 is 3.
					GameState.phaseTick++;
					GameState.prizeChoice = GameState.phaseTick % 5;
				} else {
					GameState.prizeChoice = GameState.prizeBase;
					if (GameState.prizeChoice < 3) {
						// Item prizes 0..2 are capped at 9 each. Prizes 3 and 4 instead add 1000
						// or 2000 to the score, which matches the strings shown by
						// drawPrizeChoices.
						GameState.itemCounts[GameState.prizeChoice]++;
						if (GameState.itemCounts[GameState.prizeChoice] > 9) {
							GameState.itemCounts[GameState.prizeChoice] = 9;
						}
					} else {
						switch (GameState.prizeChoice) {
							case 3:
								GameState.score += 1000;
								break;
							case 4:
								GameState.score += 2000;
						}
					}

					GameState.animStep = 10;
					GameState.phaseTick = 0;
				}

				drawKindIcons(graphics);
				Text.selectFont(0);
				Text.drawString(graphics, 10, 50, Text.getString(146, fontData), 1, 0);
				drawNumber2(graphics, 40, 50, GameState.stage - 1, 13);
				drawSelector(graphics, centerX - 82, 55, 1);
				break;
			case 10:
				drawKindIcons(graphics);
				Text.selectFont(0);
				Text.drawString(graphics, 10, 50, Text.getString(146, fontData), 1, 0);
				drawNumber2(graphics, 40, 50, GameState.stage - 1, 13);
				drawSelector(graphics, centerX - 82, 55, 1);
				if (GameState.phaseTick < 2) {
					GameState.phaseTick++;
				} else {
					GameState.animStep = 11;
					GameState.phaseTick = 0;
				}
				break;
			case 11:
				drawKindIcons(graphics);
				Text.selectFont(0);
				Text.drawString(graphics, 10, 50, Text.getString(146, fontData), 1, 0);
				drawNumber2(graphics, 40, 50, GameState.stage - 1, 13);
				drawSelector(graphics, centerX - 82, 55, 1);
				drawPrizeChoices(graphics, centerX, 50);
				break;
			case 12:
				Text.selectFont(0);
				Text.drawString(graphics, 10, 50, Text.getString(146, fontData), 1, 0);
				drawNumber2(graphics, 40, 50, GameState.stage - 1, 13);
				drawKindIcons(graphics);
		}

	}

	/**
	 * Each call moves at most 20 pending units into the tally, at 10 points each. For example,
	 * pending 45 drains over three frames (20, 20, 5) and adds 450.
	 */
	private static void tallyBonus() {
	    for (int i = 0; i < 20; i++) {
	        if (GameState.pending <= 0) {
	            break;
	        }
	        GameState.pending -= 1;
	        GameState.tally += 10;
	    }
	}

	private void drawHealthCounter(Graphics graphics, int offset) {
		Text.drawString(graphics, 10, 52, Text.getString(149, fontData), 1, 0);
		drawNumber2(graphics, 40 + offset, 52, GameState.retryCount, 13);
	}

	private void drawGoldCounter(Graphics graphics, int offset) {
		Text.drawString(graphics, 10, 52, Text.getString(150, fontData), 1, 0);
		drawNumber2(graphics, 40 + offset, 52, GameState.pending, 13);
	}

	/**
	 * Only ticks 4 to 7 draw a frame, so ticks 0 to 3 show no face.
	 */
	private void drawFaceAnimation(Graphics graphics) {
		switch (GameState.phaseTick) {
			case 4:
				drawSprite(graphics, 107, 60, charImages[0]);
				break;
			case 5:
				drawSprite(graphics, 109, 64, charImages[1]);
				break;
			case 6:
				drawSprite(graphics, 99, 76, charImages[2]);
				break;
			case 7:
				drawSprite(graphics, 89, 92, charImages[3]);
		}

	}

	/**
	 * Grades 0-2, 3-5 and 6-8 share base images 2, 1 and 0. The lowest grade of each group adds
	 * overlay 4, the highest adds overlay 3, and the middle grade adds none.
	 */
	private void drawKindIcons(Graphics graphics) {
		switch (GameState.grade) {
			case 0:
				drawSprite(graphics, 155, 9, gradeImages[2]);
				drawSprite(graphics, 174, 15, gradeImages[4]);
				break;
			case 1:
				drawSprite(graphics, 155, 9, gradeImages[2]);
				break;
			case 2:
				drawSprite(graphics, 155, 9, gradeImages[2]);
				drawSprite(graphics, 174, 15, gradeImages[3]);
				break;
			case 3:
				drawSprite(graphics, 155, 9, gradeImages[1]);
				drawSprite(graphics, 174, 15, gradeImages[4]);
				break;
			case 4:
				drawSprite(graphics, 155, 9, gradeImages[1]);
				break;
			case 5:
				drawSprite(graphics, 155, 9, gradeImages[1]);
				drawSprite(graphics, 174, 15, gradeImages[3]);
				break;
			case 6:
				drawSprite(graphics, 155, 9, gradeImages[0]);
				drawSprite(graphics, 174, 15, gradeImages[4]);
				break;
			case 7:
				drawSprite(graphics, 155, 9, gradeImages[0]);
				break;
			case 8:
				drawSprite(graphics, 155, 9, gradeImages[0]);
				drawSprite(graphics, 174, 15, gradeImages[3]);
		}

	}

	private void drawPrizeChoices(Graphics graphics, int x, int y) {
		// This centres a 208-pixel-wide text block on the screen.
		int startX = (screenWidth - 208) / 2;
		int textY = y + 75 + 20;

		Text.selectFont(0);
		// prizeChoice must be within 0..4 to index choiceIcons.
		drawSprite(graphics, x - 12, y + 21, choiceIcons[GameState.prizeChoice]);
		Text.drawString(graphics, x, textY - 11, Text.getString(73, fontData), 0, 0);
		switch (GameState.prizeChoice) {
			case 0:
				Text.prepareLines(76, 26, 60, 15, fontData);
				Text.drawLines(graphics, startX, textY, 2, 0, 1);
				Text.prepareLines(77, 26, 60, 15, fontData);
				Text.drawLines(graphics, startX, textY + Text.lineHeight + 2, 2, 0, 1);
				break;
			case 1:
				Text.prepareLines(78, 26, 60, 15, fontData);
				Text.drawLines(graphics, startX, textY, 2, 0, 1);
				Text.prepareLines(79, 18, 60, 15, fontData);
				Text.drawLines(graphics, startX, textY + Text.lineHeight + 2, 2, 0, 1);
				break;
			case 2:
				Text.prepareLines(80, 26, 60, 15, fontData);
				Text.drawLines(graphics, startX, textY, 2, 0, 1);
				Text.prepareLines(81, 26, 60, 15, fontData);
				Text.drawLines(graphics, startX, textY + Text.lineHeight + 2, 2, 0, 1);
				break;
			case 3:
				Text.prepareLines(74, 26, 60, 15, fontData);
				Text.drawLines(graphics, startX, textY, 2, 0, 1);
				Text.drawString(graphics, startX, textY + Text.lineHeight + 2, "1000", 1, 0);
				break;
			case 4:
				Text.prepareLines(74, 26, 60, 15, fontData);
				Text.drawLines(graphics, startX, textY, 2, 0, 1);
				Text.drawString(graphics, startX, textY + Text.lineHeight + 2, "2000", 1, 0);
		}

	}

	private void drawResultScreen(Graphics graphics) {
		Painter.fillRect(graphics, offsetX, offsetY, screenWidth, screenHeight, 16777215);
		drawSprite(graphics, centerX - footerImages[0].getWidth() / 2, screenHeight - footerImages[0].getHeight() - 15, footerImages[0]);
		Text.selectFont(1);
		Text.prepareLines(122 + GameState.endingPage, 26, screenHeight - 60, 12, fontData);
		Text.drawLines(graphics, centerX, 10, 2, Text.lines, 0);
		drawBottomBar(graphics);
		Text.selectFont(0);
		Text.drawString(graphics, 3, screenHeight - 15, Text.getString(141, fontData), 1, 0);
	}
	
	// Draws a number with digit images, right-aligned in a field of the given width
	private void drawNumber2(Graphics graphics, int x, int y, int value, int width) {
		int pos;
		int remaining = value;
		int digits = 0;
		while (remaining > 0) {
			remaining /= 10;
			digits++;
		}

		if (value == 0) {
			drawSprite(graphics, x + 9 * (width - 1), y, boardImages[0]);
		}

		// Digits fill from the right edge of a field of `width` 9-pixel slots. For example, 42
		// with width 13 puts '2' at x+108 and '4' at x+99. When the number has at least `width`
		// digits, it starts at x and runs past the field.
		if (width > digits) {
			for (pos = width - 1; pos >= width - digits; pos--) {
				if (value % 10 == 0) {
					drawSprite(graphics, x + 9 * pos, y, boardImages[0]);
				} else {
					drawSprite(graphics, x + 9 * pos, y, boardImages[value % 10]);
				}

				value /= 10;
			}
		} else {
			for (pos = digits - 1; pos >= 0; pos--) {
				if (value % 10 == 0) {
					drawSprite(graphics, x + 9 * pos, y, boardImages[0]);
				} else {
					drawSprite(graphics, x + 9 * pos, y, boardImages[value % 10]);
				}

				value /= 10;
			}
		}

	}
	
	private void drawSprite(Graphics graphics, int x, int y, Image image) {
		// The clip is reset on every draw so that a clip left by earlier drawing cannot cut off
		// the sprite. Anchor 20 is TOP|LEFT.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(image, x, y, 20);
	}
}
