/*
 * Drives the epitaph screen end to end with ScreenDriver's start, startForm, key, tap, tapRow,
 * updates and render calls. It then checks the screen's fields, the MIDlet's destroyed flag and
 * pixels of the rendered frame. A method may call start or startForm again to check a second
 * scenario from a fresh screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * One test a job of shared/JOBS.md, numbered as there.
 */
public class JobsTest extends ScreenDriver {

    @Test
    public void job1StartShowsSplashThenIntro() throws Exception {
        start();
        assertEquals(2, screen.state);
        render(1);
        // The device is 360 by 640 (job 11 restores that size), so (180, 320) is the centre pixel.
        assertEquals(0xffffff, pixel(180, 320));
        updates(101);
        // State 2 holds through 101 updates and becomes 5 on the 102nd, which pins the switch to
        // that update.
        assertEquals(2, screen.state);
        screen.update();
        assertEquals(5, screen.state);
        assertEquals(0, screen.rightSoftKeyState);
    }

    @Test
    public void job2IntroOpensFormOrEnds() throws Exception {
        start();
        // 102 updates reach state 5, as job 1 shows. From there FIRE or a tap at (180, 300) each
        // lead to state 0, and the right soft key ends the MIDlet.
        updates(102);
        key(FIRE);
        assertEquals(0, screen.state);

        start();
        updates(102);
        tap(180, 300);
        assertEquals(0, screen.state);

        start();
        updates(102);
        key(SOFT_RIGHT);
        assertTrue(midlet.destroyed);
    }

    @Test
    public void job3RowsWrapAndTapsSelect() throws Exception {
        startForm();
        tapRow(3);
        assertEquals(3, screen.currentSelectedMenu);
        for (int i = 0; i < 4; i++) {
            key(DOWN);
        }
        assertEquals(7, screen.currentSelectedMenu);
        // Rows run 0 to 7: DOWN from 7 wraps to 0, and UP from 0 wraps back to 7.
        key(DOWN);
        assertEquals(0, screen.currentSelectedMenu);
        key(UP);
        assertEquals(7, screen.currentSelectedMenu);

        startForm();
        // With a name set, tapping row 7 both selects it and turns on the date view.
        screen.epitaphText = "MAX";
        tapRow(7);
        assertEquals(7, screen.currentSelectedMenu);
        assertTrue(screen.isDate);
    }

    private void tapLetter(char letter) {
        int index = letter - 'A';
        // Letters sit on a 6-column grid of 40-pixel cells, tapped 20 right and 30 down of a
        // cell's corner. For example, 'M' is index 12, column 0, row 2, so the tap lands at (keyX
        // + 20, keyY + 110).
        tap(screen.keyX + 40 * (index % 6) + 20, screen.keyY + 40 * (index / 6) + 30);
    }

    @Test
    public void job4LetterBoardTypesTheName() throws Exception {
        startForm();
        tapRow(0);
        assertTrue(screen.isLetter);
        render(40);
        // After 40 frames the board has settled at keyY 360.
        assertEquals(360, screen.keyY);
        tapLetter('M');
        tapLetter('A');
        tapLetter('X');
        assertEquals("MAX", screen.epitaphText);
        key(LEFT);
        key(GAME_B);
        // LEFT followed by GAME_B takes "MAX" back to "MA".
        assertEquals("MA", screen.epitaphText);

        // A tap at (keyX + 200, keyY + 200) closes the board. Once it has slid away, row 1's area
        // has ink.
        tap(screen.keyX + 200, screen.keyY + 200);
        render(20);
        assertFalse(screen.isLetter);
        assertTrue(inked(screen.positions[1], screen.positions[2], 184, 44));
    }

    @Test
    public void job5GenderAndTogglesFlipAndShortenTheSpan() throws Exception {
        startForm();
        tapRow(1);
        tapRow(1);
        // Two taps on row 1 leave gender 1, and RIGHT returns it to 0.
        assertEquals(1, screen.gender);
        key(RIGHT);
        assertEquals(0, screen.gender);
        tapRow(5);
        tapRow(5);
        assertTrue(screen.isBoldImage);
        key(DOWN);
        key(LEFT);
        assertTrue(screen.isItalicImage);

        screen.computeDeathTime();
        assertEquals(77, screen.lifeSpan);
        screen.gender = 1;
        screen.isBoldImage = false;
        screen.computeDeathTime();
        // The same name and year give a lifeSpan of 77 with gender 0 and bold set, and 64 with
        // gender 1 and bold cleared.
        assertEquals(64, screen.lifeSpan);
    }

    @Test
    public void job6DigitsStepByHalvesAndRepeatWhileHeld() throws Exception {
        startForm();
        // The day digits are at xScroll + 115. A tap at yScroll + 20 steps them up and one at
        // yScroll + 60 steps them down: 1 to 2, down twice to 31, then to 30.
        int x = screen.xScroll + 115;
        int upper = screen.yScroll + 20;
        int lower = screen.yScroll + 60;
        tap(x, upper);
        assertEquals(2, screen.birthDay);
        tap(x, lower);
        tap(x, lower);
        assertEquals(31, screen.birthDay);
        tap(x, lower);
        assertEquals(30, screen.birthDay);

        screen.pointerPressed(x, lower);
        // A press held for 40 updates keeps stepping without taps, so the day falls below 29 and
        // inputWait drops below 10.
        updates(40);
        assertTrue(screen.birthDay < 29);
        assertTrue(screen.inputWait < 10);
        screen.pointerReleased(x, lower);

        tapRow(4);
        // The century digit is at xScroll + 105. Two taps up take 1900 to 2000, and two taps down
        // return it.
        int century = screen.xScroll + 105;
        tap(century, screen.yScroll + 20);
        tap(century, screen.yScroll + 20);
        assertEquals(2000, screen.birthYear);
        tap(century, screen.yScroll + 60);
        tap(century, screen.yScroll + 60);
        assertEquals(1900, screen.birthYear);
    }

    @Test
    public void job7ConfirmShowsTheGrave() throws Exception {
        startForm();
        for (int i = 0; i < 5; i++) {
            key(DOWN);
        }
        key(FIRE);
        // Confirming without a name opens dialog 0, and FIRE closes it.
        assertTrue(screen.isDialog);
        assertEquals(0, screen.dialogueMenuId);
        key(FIRE);
        assertFalse(screen.isDialog);

        screen.epitaphText = "MAX";
        screen.birthYear = screen.currentYear - 30;
        key(FIRE);
        assertTrue(screen.isDate);
        assertEquals("" + screen.expiryYear, screen.deathYearText);
        assertTrue(screen.expiryYear > screen.currentYear);
        render(40);
        // After 40 frames the animation rests on frame 11, and text is inked in bands at y 248 and
        // y 450.
        assertEquals(11, screen.animation.getFrameIndex());
        assertTrue(inked(158, 248, 150, 18));
        assertTrue(inked(170, 450, 150, 18));

        // "VICTOR".hashCode() % 12 is -1: its death month is 2, not 0.
        key(SOFT_RIGHT);
        screen.epitaphText = "VICTOR";
        screen.birthYear = screen.currentYear - 30;
        tapRow(7);
        assertEquals("02", screen.deathMonthText);
        assertEquals("02", screen.deathDayText);
    }

    @Test
    public void job8BackResetsTheForm() throws Exception {
        startForm();
        screen.epitaphText = "MAX";
        screen.birthYear = 1990;
        tapRow(7);
        render(40);
        key(SOFT_RIGHT);
        // SOFT_RIGHT from the date view clears the name, sets the year back to 1900 and restarts
        // the animation at frame 0.
        assertFalse(screen.isDate);
        assertEquals("", screen.epitaphText);
        assertEquals(1900, screen.birthYear);
        assertEquals(0, screen.animation.getFrameIndex());
    }

    @Test
    public void job9ExitDialogEndsOrCloses() throws Exception {
        startForm();
        key(SOFT_RIGHT);
        assertTrue(screen.isDialog);
        // SOFT_RIGHT on the form opens dialog 3, and a second SOFT_RIGHT closes it. A tap at (300,
        // 300) closes it without ending the MIDlet, and one at (60, 300) ends it.
        assertEquals(3, screen.dialogueMenuId);
        key(SOFT_RIGHT);
        assertFalse(screen.isDialog);

        key(SOFT_RIGHT);
        render(1);
        tap(300, 300);
        assertFalse(screen.isDialog);
        assertFalse(midlet.destroyed);

        key(SOFT_RIGHT);
        render(1);
        tap(60, 300);
        assertTrue(midlet.destroyed);
    }

    @Test
    public void job10SwipesActAsKeys() throws Exception {
        startForm();
        tapRow(1);
        screen.pointerPressed(300, 300);
        screen.pointerDragged(250, 300);
        screen.pointerDragged(250, 200);
        screen.pointerReleased(250, 200);
        screen.updateKeys();
        // The swipe left then up from row 1 queues byte 2, which is Canvas.LEFT, and not 6, which
        // is Canvas.DOWN.
        assertTrue(screen.hasKey((byte) 2));
        assertFalse(screen.hasKey((byte) 6));

        start();
        screen.pointerPressed(180, 300);
        screen.pointerDragged(180, 250);
        screen.updateKeys();
        // On the intro, a 50-pixel upward drag alone queues 6, Canvas.DOWN.
        assertTrue(screen.hasKey((byte) 6));
    }

    @Test
    public void job11LandscapeOnlyShowsItsMessage() throws Exception {
        device(640, 360);
        try {
            start();
            updates(200);
            // Landscape stays in state 2 even after 200 updates. A white corner and at least one
            // dark pixel on row 190 show its message.
            assertEquals(2, screen.state);
            render(1);
            assertEquals(0xffffff, pixel(20, 20));
            boolean outlined = false;
            for (int x = 100; x < 540; x++) {
                outlined |= pixel(x, 190) < 0x404040;
            }
            assertTrue(outlined);
        } finally {
            // The portrait size is restored so that later tests see 360 by 640.
            device(360, 640);
        }
    }

    @Test
    public void job13FlamesAndSparksMoveOverTheForm() throws Exception {
        startForm();
        render(1);
        int[] before = new int[360 * 100];
        // Rows 480 to 579 hold both flames, since FLAME_Y is 560 and a flame reaches at most 34
        // up. The two renders differ there through the flicker and sparks.
        frame.getRGB(before, 0, 360, 0, 480, 360, 100);
        render(1);
        int[] after = new int[360 * 100];
        frame.getRGB(after, 0, 360, 0, 480, 360, 100);
        assertFalse(Arrays.equals(before, after));
        // The point (FLAME_X[0] - 6, FLAME_Y - 8) is 6 from the outer circle's centre but outside
        // the inner circle of radius 4 and the inner triangle's base. It therefore always shows
        // the outer colour.
        assertEquals(0xff6a00, pixel(FlameAnimator.FLAME_X[0] - 6, FlameAnimator.FLAME_Y - 8));
    }
}
