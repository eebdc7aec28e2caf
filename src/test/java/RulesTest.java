/*
 * Tests the rules under the jobs: the tick loop, name-derived numbers, death time, checked
 * multiplication, month lengths, birth date limits, the countdown, wrapped text, the letter
 * board's hit boxes and the key queue. Most tests build the screen through ScreenDriver's start or
 * startForm. The first builds the MIDlet directly so that its real TickTimer thread runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The rules that the jobs rest on.
 */
public class RulesTest extends ScreenDriver {

    @Test
    public void tickLoopUpdatesTheScreenUntilTheMidletEnds() throws Exception {
        midlet = new ClockOfLifeMIDlet();
        midlet.startApp();
        screen = (EpitaphScreen) midlet.currentScreen;
        // The test polls up to 500 times, every 10 ms, for 20 animation steps from the TickTimer
        // thread. destroyApp then sets destroyed, which TickTimer.run tests before each tick.
        for (int i = 0; i < 500 && screen.animationCount < 20; i++) {
            Thread.sleep(10);
        }
        assertTrue(screen.animationCount >= 20);
        midlet.destroyApp(true);
        joinTickTimers();
    }

    @Test
    public void deriveFromNameBranches() throws Exception {
        start();
        // Each call passes a number, a name and a selector from 1 to 3. The expected values fix
        // each selector's output for these inputs, including the negative -6 for "M" with selector
        // 1.
        assertEquals(-6, screen.deriveFromName(9, "M".toCharArray(), 1));
        assertEquals(3, screen.deriveFromName(10, "ZA".toCharArray(), 1));
        assertEquals(4, screen.deriveFromName(10, "Z".toCharArray(), 1));
        assertEquals(9, screen.deriveFromName(10, "MAX".toCharArray(), 1));
        assertEquals(2, screen.deriveFromName(10, "AC".toCharArray(), 1));
        // "MAX".hashCode() is 76100, "JOHNNY".hashCode() is -2101229546.
        assertEquals(9, screen.deriveFromName(12, "MAX".toCharArray(), 2));
        assertEquals(3, screen.deriveFromName(12, "JOHNNY".toCharArray(), 2));
        assertEquals(21, screen.deriveFromName(9, "MAX".toCharArray(), 3));
        assertEquals(5, screen.deriveFromName(2, "MAX".toCharArray(), 3));
        assertEquals(27, screen.deriveFromName(5, "JOHNNY".toCharArray(), 3));
    }

    @Test
    public void computeDeathTimeCountsYearsLeftOrRestsInPeace() throws Exception {
        start();
        int now = screen.currentYear;
        screen.epitaphText = "MAX";
        screen.birthYear = now - 30;
        long seconds = screen.computeDeathTime();
        // "MAX" born 30 years ago gets 41 years left and so dies at 71, with expiry month 9, day
        // 21. The countdown starts at 9 months and 10 days.
        assertEquals(41, screen.yearsLeft);
        assertEquals(now + 41, screen.expiryYear);
        assertEquals(9, screen.expiryMonth);
        assertEquals(21, screen.expiryDay);
        assertEquals(9, screen.lifeMonths1);
        assertEquals(10, screen.lifeDays1);
        // The returned seconds equal timeLeftMinutes times 60.
        assertEquals(screen.timeLeftMinutes * 60, seconds);
        assertFalse(screen.isDeathPast);

        screen.epitaphText = "M";
        screen.birthYear = now - 70;
        screen.computeDeathTime();
        // "M" born 70 years ago gets 16 years left.
        assertEquals(16, screen.yearsLeft);

        screen.birthYear = 1900;
        // A birth in 1900 lies past any span, so the result is 0 with isDeathPast set.
        assertEquals(0, screen.computeDeathTime());
        assertTrue(screen.isDeathPast);
        assertEquals(0, screen.yearsLeft);
    }

    @Test
    public void safeMultiplyThrowsOnOverflow() {
        // 0 times Long.MAX_VALUE must not be taken as overflow.
        assertEquals(-42, EpitaphScreen.safeMultiply(6, -7));
        assertEquals(0, EpitaphScreen.safeMultiply(0, Long.MAX_VALUE));
        // 3 * (MAX / 2) passes MAX, MIN * -1 would be 2^63, and 3 * (MIN / 2) falls below MIN, so
        // each case must throw ArithmeticException.
        long[][] overflows = {{3, Long.MAX_VALUE / 2}, {Long.MIN_VALUE, -1}, {3, Long.MIN_VALUE / 2}};
        for (int i = 0; i < overflows.length; i++) {
            try {
                EpitaphScreen.safeMultiply(overflows[i][0], overflows[i][1]);
                fail("no overflow for case " + i);
            } catch (ArithmeticException expected) {
            }
        }
    }

    @Test
    public void daysInMonthKnowsLeapFebruaryAndSums() throws Exception {
        start();
        screen.birthYear = 2000;
        // With -1 first, one month's length comes back: index 1 gives 29 in 2000, a leap year
        // since 2000 divides by 400, and 28 in 2001. Index 3 gives 30.
        assertEquals(29, screen.daysInMonth(-1, 1));
        screen.birthYear = 2001;
        assertEquals(28, screen.daysInMonth(-1, 1));
        assertEquals(30, screen.daysInMonth(-1, 3));
        assertEquals(-1, screen.daysInMonth(-1, -1));
        // Other pairs give these totals in 2001: 61 for (3, 11) and 90 for (0, 2).
        assertEquals(61, screen.daysInMonth(3, 11));
        assertEquals(90, screen.daysInMonth(0, 2));
    }

    @Test
    public void birthDateStaysWithinItsMonthAndToday() throws Exception {
        startForm();
        tapRow(1);
        screen.birthMonth = 4;
        screen.birthDay = 31;
        screen.update();
        // One update pulls day 31 down to 30 for birthMonth 4. It keeps day 29 for month 2 of 2000
        // and opens no dialog.
        assertEquals(30, screen.birthDay);
        screen.birthMonth = 2;
        screen.birthYear = 2000;
        screen.birthDay = 29;
        screen.update();
        assertEquals(29, screen.birthDay);
        assertFalse(screen.isDialog);

        screen.birthYear = screen.currentYear + 1;
        screen.update();
        // A future year is pulled back to the current year with dialog 2, which FIRE closes.
        assertEquals(screen.currentYear, screen.birthYear);
        assertTrue(screen.isDialog);
        assertEquals(2, screen.dialogueMenuId);
        key(FIRE);
        assertFalse(screen.isDialog);

        screen.birthMonth = screen.currentMonth + 1;
        screen.birthDay = screen.currentDay + 1;
        screen.update();
        // A birthday after today, in the current year, is pulled back to today's day, and the
        // dialog's text is inked near (40, 180).
        assertEquals(screen.currentDay, screen.birthDay);
        assertTrue(screen.isDialog);
        assertEquals(2, screen.dialogueMenuId);
        render(1);
        assertTrue(inked(40, 180, 280, 20));
    }

    @Test
    public void countdownTicksOnceASecondAndBorrows() throws Exception {
        startForm();
        screen.epitaphText = "MAX";
        screen.birthYear = screen.currentYear - 30;
        tapRow(7);
        screen.lifeSeconds1 = 0;
        screen.lifeMinutes1 = 0;
        screen.lifeHours1 = 0;
        screen.lifeDays1 = 5;
        screen.lastTickTime = 0;
        // With lastTickTime 0, a second has passed, so one tick borrows through every field:
        // 0:00:00 with 5 days becomes 23:59:59 with 4 days.
        screen.update();
        assertEquals(59, screen.lifeSeconds1);
        assertEquals(59, screen.lifeMinutes1);
        assertEquals(23, screen.lifeHours1);
        assertEquals(4, screen.lifeDays1);
        // An update right after it is within the same second and leaves the seconds at 59. Moving
        // lastTickTime back 1001 ms lets the next update tick to 58.
        screen.update();
        assertEquals(59, screen.lifeSeconds1);
        screen.lastTickTime -= 1001;
        screen.update();
        assertEquals(58, screen.lifeSeconds1);

        screen.isDeathPast = true;
        screen.lastTickTime = 0;
        // Once isDeathPast is set, updates no longer tick.
        screen.update();
        assertEquals(58, screen.lifeSeconds1);
    }

    @Test
    public void wrappedTextBreaksAtCaretAndWidth() throws Exception {
        start();
        String[] texts = {"AB^CD", "AB CD", "ABCDEFGH IJ"};
        // "AB^CD" breaks at the caret and "ABCDEFGH IJ" runs onto a second line, while "AB CD"
        // stays on one. Bands at y 100 and 120 tell which happened.
        boolean[] secondLine = {true, false, true};
        for (int i = 0; i < texts.length; i++) {
            Graphics g = frame.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 360, 640);
            screen.setFont(screen.buttonSprites);
            screen.drawWrappedText(g, texts[i], 80, 7, 100, 180);
            assertTrue(texts[i], inked(100, 100, 160, 15));
            assertEquals(texts[i], secondLine[i], inked(100, 120, 160, 15));
        }
    }

    @Test
    public void letterBoardHitBoxesMatchItsDrawing() throws Exception {
        startForm();
        tapRow(0);
        render(40);
        screen.pointerReleased(0, 0);
        render(6);
        Image letters = Image.createImage(360, 640);
        Graphics g = letters.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 360, 640);
        screen.setFont(screen.labelSprites);
        for (char c = 'A'; c <= 'Z'; c++) {
            // Each letter is drawn into a separate image at its cell's corner plus (10, 20) and
            // pressed 15 further in. For example, 'H', index 7, is drawn at (keyX + 50, keyY + 60)
            // and pressed at (keyX + 65, keyY + 75).
            int x = screen.keyX + 10 + 40 * ((c - 'A') % 6);
            int y = screen.keyY + 20 + 40 * ((c - 'A') / 6);
            screen.drawChar(g, c, x, y, Graphics.TOP | Graphics.LEFT);
            screen.pointerPressed(x + 15, y + 15);
            assertEquals("hit " + c, c, screen.inputChar);
            screen.pointerReleased(x + 15, y + 15);
        }
        for (int x = screen.keyX; x < screen.keyX + 240; x++) {
            for (int y = screen.keyY + 20; y < screen.keyY + 180; y++) {
                // Every pixel of the grid must match the screen in brightness, so the drawn board
                // and its hit boxes share one layout.
                assertEquals("drawn at " + x + "," + y, light(pixel(letters, x, y)), light(pixel(x, y)));
            }
        }
        int y = screen.keyY + 190;
        assertTrue(inked(screen.keyX + 110, y, 40, 12));
        assertTrue(inked(screen.keyX + 190, y, 40, 12));
        tap(screen.keyX + 130, y + 5);
        // The button at keyX + 110 to 150 clears the name, and the one at keyX + 190 to 230 sets
        // outSlide.
        assertEquals("", screen.epitaphText.trim());
        tap(screen.keyX + 210, y + 5);
        assertTrue(screen.outSlide);
    }

    @Test
    public void eachKeyPressIsSeenOnceByOneUpdate() throws Exception {
        start();
        screen.keyPressed(UP);
        // A press sets its held bit at once but reaches hasKey only after updateKeys. isUpPressed
        // is then true once and false on the next call.
        assertFalse(screen.hasKey((byte) 1));
        assertEquals(1 << 1, screen.getKeyState());
        screen.updateKeys();
        assertTrue(screen.isUpPressed());
        assertFalse(screen.isUpPressed());
        screen.keyReleased(UP);
        assertEquals(0, screen.getKeyState());
        screen.updateKeys();
        // keyReleased clears the held bit, and with nothing queued the next updateKeys shows no
        // key.
        assertFalse(screen.hasKey((byte) 1));

        screen.keyPressed(SOFT_LEFT);
        screen.keyPressed(SOFT_RIGHT);
        screen.keyPressed(GAME_B);
        screen.updateKeys();
        assertTrue(screen.hasKey((byte) 27));
        assertTrue(screen.hasKey((byte) 29));
        // Presses queued before one updateKeys all show together: the soft keys as 27 and 29, and
        // GAME_B as 10, which is Canvas.GAME_B.
        assertTrue(screen.hasKey((byte) 10));
    }
}
