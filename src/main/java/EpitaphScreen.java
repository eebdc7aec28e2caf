/*
 * Runs one MIDP screen with a splash, a start prompt, a form and a tombstone result. The form
 * takes a short capital-letter name, a gender, two yes/no options and a birth date, and the result
 * shows a predicted death date with a live countdown. update() reads key flags, which come from
 * the handset or are pushed by the pointer handlers, edits the holdString buffer for the selected
 * form row, copies the buffer into the matching field and clamps the date to today. renderScreen()
 * draws from those same fields and layers the letter board, dialogs and soft-key overlay on top.
 * The state field picks the mode: 2 is the splash, 5 the prompt, and 0 the form or result, with
 * isDate telling those two apart. Row coordinates come from sprite frame 16 and are read in
 * initScreen, which has to run before update or drawing use positions.
 */
import java.util.Calendar;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EpitaphScreen extends GameScreen {

    ClockOfLifeMIDlet midlet;
    /**
     * Static cursor position in pixels. cursorX is rebuilt from xScroll, inputPos and charSpacing
     * whenever the row or cursor moves, and cursorY follows yScroll of the active row.
     */
    private static int cursorX = 4;
    private static int cursorY = 4;
    /**
     * Horizontal pitch of one editable character. Pointer hit-testing divides a tap offset by it
     * to find the character index, so drawing and touch both depend on this one value.
     */
    private static int charSpacing = 30;
    FlameAnimator flameFx;
    SparkAnimator sparkFx;
    Graphics screenGraphics;
    Image splashImage;
    Image exitImage;
    /**
     * Sprite fonts handed to setFont: buttonSprites for buttons and dialogs, fontSprites for
     * digits and result text, labelSprites for the name and the letter board keys.
     */
    Sprite[] introSprites;
    Sprite[] buttonSprites;
    Sprite[] fontSprites;
    Sprite[] labelSprites;
    Animation animation;
    SpriteSheet spriteSheet;
    private TickTimer ticker;
    /**
     * Frame 16 of the sheet; its points supply the on-screen anchor of every form row.
     */
    SpriteFrame frame;
    Calendar calendar;
    /**
     * Committed name. It starts empty, and confirm refuses to compute a result while it is blank
     * after trimming.
     */
    String epitaphText = "";
    /**
     * Formatted strings for the result view, built once at confirm and partly rebuilt by the
     * countdown and by renderScreen.
     */
    String timeLeftYearsText;
    String timeLeftMonthsText;
    String timeLeftDaysText;
    String timeLeftHoursText;
    String timeLeftMinutesText;
    String timeLeftSecondsText;
    String birthYearText;
    String birthMonthText;
    String birthDayText;
    String deathYearText;
    String deathMonthText;
    String deathDayText;
    /**
     * Four ints per form row as filled by getPoints; entry row*4+1 is the row's x and row*4+2 its
     * y, for rows 0 to 7.
     */
    int positions[];
    char charBuffer[] = new char[7];
    /**
     * Non-leap month lengths indexed by 0-based month; the leap day for February is added only
     * inside daysInMonth.
     */
    int daysPerMonth[] = {
        31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };
    /**
     * Default birth date, restored by the right soft key when leaving the result view.
     */
    int birthYear = 1900;
    int birthMonth = 1;
    int birthDay = 1;
    /**
     * 0 gives an 80-year base lifespan in computeDeathTime, 1 gives 65.
     */
    int gender = 0;
    int lifeSpan;
    /**
     * Top-left of the active row's edit box, used both for placing the cursor and for deciding
     * whether a tap hit the field.
     */
    int xScroll;
    int yScroll;
    /**
     * Edit box size; scrollHeight is 80 for the name and date rows and 44 for the others.
     */
    int scrollWidth = 184;
    int scrollHeight = 80;
    /**
     * Predicted death date; month and day are 1-based.
     */
    int expiryYear;
    int expiryMonth;
    int expiryDay;
    int lifeHours;
    int lifeDays;
    int lifeMonths;
    int yearsLeft;
    int currentYear;
    int hours;
    int currentMonth;
    int currentDay;
    int minutes;
    int seconds;
    /**
     * Selected form row: 0 name, 1 gender, 2 day, 3 month, 4 year, 5 and 6 the two toggles, 7
     * confirm. It starts on the day row.
     */
    int currentSelectedMenu = 2;
    /**
     * Row whose data holdString currently holds; -1 forces the first update in state 0 to load a
     * row.
     */
    int lastSelect = -1;
    int keyState;
    int inputTimer = -1;
    /**
     * Pending value for the cursor: a letter code for the name or a number for date rows; -1 means
     * nothing is pending.
     */
    int inputChar = -1;
    /**
     * entryLimit caps the buffer length. maxValue is the upper bound for day and month but the
     * lower bound 1900 for the year, and minChar to maxChar is the range a pending value must fall
     * in before it is written.
     */
    int entryLimit;
    int maxValue;
    int minChar;
    int maxChar;
    /**
     * Countdown components shown on the result view and decremented once per second.
     */
    int lifeMonths1;
    int lifeDays1;
    int lifeHours1;
    int lifeMinutes1;
    int lifeSeconds1;
    /**
     * Cursor index in holdString. For the year, 0 is the first two digits edited as a pair, and 1
     * and 2 are the third and fourth digits.
     */
    int inputPos;
    int footerMenuTimer = 0;
    int cursorOffset;
    int dialogueMenuId;
    /**
     * Update calls counted while a value is held, compared with inputWait to pace auto-repeat.
     */
    int repeat;
    /**
     * First visible line of wrapped text; drawWrappedText clamps it to the valid range.
     */
    int offsetY;
    /**
     * Update calls spent on the splash.
     */
    int animationCount;
    /**
     * Direction, +1 or -1, that auto-repeat steps the pending value.
     */
    int inputStep;
    /**
     * Calls between auto-repeat steps; it shrinks while a value is held and is reset to 10 on
     * pointer release.
     */
    int inputWait = 10;
    /**
     * Starts at -1 so the setState(2) call in initScreen sees a change and applies it.
     */
    int state = -1;
    int previousState = -1;
    /**
     * Soft key labels: -1 none, 0 the EXIT button, MENUID_OPTIONS the frame 24 icon. A tap on a
     * bottom corner pushes that soft key only when its label is not -1.
     */
    int leftSoftKeyState = -1;
    int rightSoftKeyState = -1;
    private static byte MENUID_CLOSE = 0;
    private static byte MENUID_OPTIONS = 1;
    private static byte MENUID_EXIT = 2;
    /**
     * Total seconds to the death date from computeDeathTime; 0 once that date is past.
     */
    long finalCountDown;
    long timeLeftMinutes;
    long lastTickTime;
    /**
     * Values of the toggles on rows 5 and 6; when true they cut lifeSpan by 2 and by 1 year.
     */
    boolean isBoldImage;
    boolean isItalicImage;
    /**
     * Set by computeDeathTime when the death date falls before today.
     */
    boolean isDeathPast;
    /**
     * A modal dialog is open. Form navigation and value entry are skipped, and fire or a tap
     * closes it; dialogueMenuId picks the message.
     */
    boolean isDialog;
    /**
     * True while a pending value should be written; a letter clears it right after writing, and
     * pointer release clears it for numbers.
     */
    boolean isKeyPressed;
    /**
     * Letter board shown for the name row; while it is up, taps on the soft key corners are not
     * checked.
     */
    boolean isLetter;
    /**
     * Briefly raises the board's Clear key after the action key.
     */
    boolean isClearKey;
    int keyValue;
    int dragX;
    int dragY;
    /**
     * True on the result view, false on the form.
     */
    boolean isDate;
    String drawText;
    /**
     * Edit buffer for the selected row, loaded from the field when the row changes and copied back
     * into it on each update.
     */
    StringBuffer holdString = new StringBuffer();
    /**
     * Letter board slide flags: onSlide starts a slide in, outSlide asks for a slide out, and
     * inSlide and slideOut mark a slide in progress.
     */
    boolean onSlide;
    boolean outSlide;
    boolean inSlide;
    boolean slideOut;
    /**
     * Top-left of the letter board; keyY moves while the board slides.
     */
    int keyX = 50;
    int keyY;
    /**
     * Letter drawn raised on the board; letterCount counts the draws of that highlight.
     */
    int lastKeyPressed = 0;
    int letterCount = 0;
    /**
     * Dialog last drawn, read by pointerPressed to decide what a tap answers.
     */
    int dialogType;
    int lineHeight;
    int lastPosition;
    char[] measuredChars;
    int selectedKey = 0;
    int fontAlign = 1;
    String zoneId = "";

    public EpitaphScreen(ClockOfLifeMIDlet midlet) {
        super(midlet);

        // The midlet reference is used for destroyApp and for the ad display.
        this.midlet = midlet;
    }

    public void initScreen(int screenId) {
        // Only screen 0 loads assets and resets state here; other ids go straight to the
        // superclass.
        if (screenId == 0) {
            calendar = Calendar.getInstance();
            introSprites = Resources.loadSprites(1025);
            buttonSprites = Resources.loadSprites(2050);
            fontSprites = Resources.loadSprites(2051);
            labelSprites = Resources.loadSprites(2048);
            spriteSheet = Resources.loadSpriteSheet(1024);
            spriteSheet.setSprites(introSprites);
            animation = new Animation(spriteSheet);
            animation.setSequence(1);
            frame = spriteSheet.getFrame(16);
            // Sized at four ints per point, since every row anchor takes four slots of positions.
            positions = new int[frame.getPointCount() * 4];
            frame.getPoints(0, positions);
            // Today's date is read once here. Calendar.MONTH is 0-based, so later comparisons with
            // the 1-based birthMonth add 1; only the time of day is refreshed later, in
            // computeDeathTime.
            currentYear = calendar.get(Calendar.YEAR);
            currentMonth = calendar.get(Calendar.MONTH);
            currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            splashImage = Resources.getImage(63488);
            exitImage = Resources.getImage(60416);
            ticker = new TickTimer(this);
            flameFx = new FlameAnimator(this);
            sparkFx = new SparkAnimator(this);
            setFrameRate(40);
            // Opens on the splash; setState also hides both soft keys.
            setState(2);
        }
        super.initScreen(screenId);
    }

    boolean isUpPressed() {
        // Reads the flag and clears it at once, so a second check for the same press later does
        // not fire again. The other helpers below follow the same pattern.
        boolean retVal = hasKey((byte) UP);
        clearKey((byte) UP);
        return retVal;
    }

    boolean isDownPressed() {
        boolean retVal = hasKey((byte) DOWN);
        clearKey((byte) DOWN);
        return retVal;
    }

    boolean isLeftPressed() {
        boolean retVal = hasKey((byte) LEFT);
        clearKey((byte) LEFT);
        return retVal;
    }

    boolean isRightPressed() {
        boolean retVal = hasKey((byte) RIGHT);
        clearKey((byte) RIGHT);
        return retVal;
    }

    boolean isActionPressed() {
        boolean retVal = hasKey((byte) GAME_B);
        clearKey((byte) GAME_B);
        return retVal;
    }

    boolean isFirePressed() {
        boolean retVal = hasKey((byte) FIRE);
        clearKey((byte) FIRE);
        return retVal;
    }

    boolean isSoftKeyLeftPressed() {
        // 27 is the key code handled as the left soft key; pointerPressed pushes it for the
        // bottom-left corner.
        boolean retVal = hasKey((byte) 27);
        clearKey((byte) 27);
        return retVal;
    }

    boolean isSoftKeyRightPressed() {
        // 29 is handled as the right soft key; pointerPressed pushes it for the bottom-right
        // corner and for "No" in a two-button dialog.
        boolean retVal = hasKey((byte) 29);
        clearKey((byte) 29);
        return retVal;
    }

    public void update() {

        // Read before the width check; renderScreen passes it to animation.update.
        keyState = getKeyState();
        // Screens wider than 360 pixels are not handled: update stops here and renderScreen draws
        // a notice instead.
        if (getScreenWidth() > 360) {
            return;
        }

        updateKeys();
        switch (state) {
            case 0:
                if (!isDialog) {
                    // Up and down wrap between row 0 and row 7; inputTimer is set only on a move
                    // that does not wrap.
                    if (isUpPressed()) {
                        if (currentSelectedMenu > 0) {
                            currentSelectedMenu--;
                            inputTimer = 21;
                        } else {
                            currentSelectedMenu = 7;
                        }
                    } else if (isDownPressed()) {
                        if (currentSelectedMenu < 7) {
                            currentSelectedMenu++;
                            inputTimer = 21;
                        } else {
                            currentSelectedMenu = 0;
                        }
                    } else if (isLeftPressed()) {
                        // Left on a toggle or the gender row flips it and returns, skipping the
                        // commit and date clamps for this update.
                        if (currentSelectedMenu == 5) {
                            isBoldImage = !isBoldImage;
                            return;
                        } else if (currentSelectedMenu == 6) {
                            isItalicImage = !isItalicImage;
                            return;
                        } else if (currentSelectedMenu == 1) {
                            if (gender == 1) {
                                gender = 0;
                                return;
                            } else {
                                gender = 1;
                                return;
                            }
                        } else if ((currentSelectedMenu == 0) || (currentSelectedMenu == 4)) {
                            // Moving the cursor clears isKeyPressed so a value still held is not
                            // written at the new position.
                            if (inputPos > 0) {
                                inputPos--;
                                inputTimer = 21;
                                isKeyPressed = false;
                            }

                        }
                        updateCursorOffset();
                    } else if (isRightPressed()) {
                        // Right flips the same rows as left but does not return, so the rest of
                        // the update still runs.
                        if (currentSelectedMenu == 5) {
                            isBoldImage = !isBoldImage;
                        }
                        if (currentSelectedMenu == 6) {
                            isItalicImage = !isItalicImage;
                        }
                        if (currentSelectedMenu == 1) {
                            if (gender == 1) {
                                gender = 0;
                            } else {
                                gender = 1;
                            }
                        }
                        if ((currentSelectedMenu == 0) || (currentSelectedMenu == 4)) {
                            // Right is bounded by entryLimit - 1 and by the text length, or by 2
                            // for the year. For the name "AB" with the cursor at 1, l is 2 and the
                            // cursor moves to 2, the append slot, but no further.
                            if (inputPos < (entryLimit - 1)) {

                                int l = holdString.length();
                                if (currentSelectedMenu == 4) {
                                    l = 2;
                                }
                                if (inputPos < l) {
                                    inputPos++;
                                    updateCursorOffset();
                                    inputTimer = 21;
                                    isKeyPressed = false;
                                }
                            }
                        }
                    }
                }


                // Runs when the selected row changes: reloads the buffer from the field, moves the
                // edit box and sets the value range for the new row.
                if (currentSelectedMenu != lastSelect) {
                    holdString.setLength(0);
                    lastSelect = currentSelectedMenu;

                    xScroll = positions[currentSelectedMenu * 4 + 1];

                    yScroll = positions[currentSelectedMenu * 4 + 2];
                    // Initial cursor x: the name starts at the box edge, the year 60 pixels in and
                    // the other rows 100 in; renderScreen recomputes cursorX on each draw.
                    if (currentSelectedMenu == 0) {
                        cursorX = xScroll + inputPos * charSpacing;
                    } else if (currentSelectedMenu == 4) {
                        cursorX = xScroll + inputPos * charSpacing + 60;
                    } else {
                        cursorX = xScroll + inputPos * charSpacing + 100;
                    }
                    // Gender, toggles and confirm keep minChar = maxChar = 0, so only a pending
                    // value of 0 could pass the range check there.
                    minChar = 0;
                    maxChar = 0;
                    scrollHeight = 44;
                    switch (currentSelectedMenu) {
                        case 0:
                            // Name row: capital letters 'A' to 'Z' as codes 65 to 90, up to 6 of
                            // them, entered through the letter board.
                            isLetter = true;
                            onSlide = true;
                            entryLimit = 6;
                            maxValue = 25;
                            minChar = 65;
                            maxChar = 90;
                            inputChar = minChar;
                            holdString.insert(0, epitaphText);
                            // Editable rows get a taller touch box that starts 20 pixels above the
                            // row anchor.
                            yScroll -= 20;
                            scrollHeight = 80;
                            break;
                        case 1:
                            break;
                        case 2:
                            minChar = 1;
                            // Day range runs from 1 to the length of the birth month, where
                            // February depends on birthYear.
                            maxChar = daysInMonth(-1, birthMonth - 1);
                            entryLimit = 2;
                            maxValue = 31;
                            holdString.insert(0, twoDigits(birthDay));
                            yScroll -= 20;
                            scrollHeight = 80;
                            break;
                        case 3:
                            minChar = 1;
                            maxChar = 12;
                            entryLimit = 2;
                            maxValue = 12;
                            holdString.insert(0, twoDigits(birthMonth));
                            yScroll -= 20;
                            scrollHeight = 80;
                            break;
                        case 4:
                            // Year is edited in pieces: the first two digits as one value from 0
                            // to 99, then single digits.
                            minChar = 0;
                            maxChar = 99;
                            entryLimit = 4;
                            maxValue = 1900;
                            holdString.insert(0, birthYear);
                            yScroll -= 20;
                            scrollHeight = 80;
                            break;
                        default:
                            break;
                    }
                    cursorY = yScroll;
                    // Keeps a loaded value within the row's length limit.
                    if (holdString.length() > entryLimit) {
                        holdString.setLength(entryLimit);
                    }
                    // Starting cursor: the year on its last digit, the name on its last character,
                    // and day or month at 0, where the whole two-digit value is replaced.
                    if (currentSelectedMenu == 4) {
                        inputPos = 2;
                    } else if (currentSelectedMenu == 0) {
                        if (holdString.length() > 0) {
                            inputPos = holdString.length() - 1;
                        } else {
                            inputPos = 0;
                        }
                    } else {

                        inputPos = 0;
                    }
                    updateCursorOffset();
                }

                if (!isDialog) {
                    // A pending value outside minChar to maxChar is ignored for this row.
                    if (isKeyPressed && (inputChar >= minChar && inputChar <= maxChar)) {
                        int iChar = inputChar;

                        // Name: overwrite the letter under the cursor or append at the end, then
                        // advance unless on the last slot. "AB" with the cursor at 2 and 'C'
                        // pending gives "ABC" with the cursor at 3.
                        if (currentSelectedMenu == 0) {
                            if (inputPos < holdString.length()) {
                                holdString.setCharAt(inputPos, (char) iChar);
                            } else {
                                holdString.append((char) iChar);
                            }
                            isKeyPressed = false;
                            if (inputPos < (entryLimit - 1)) {
                                inputPos++;
                            }
                        } else if (currentSelectedMenu == 4) {
                            // Year: cursor 0 replaces the first two characters with the padded
                            // pair. Other positions write the value's first digit to character
                            // inputPos + 1, so "1985" with the cursor at 2 and value 7 becomes
                            // "1987".
                            if (inputPos == 0) {
                                holdString.delete(0, 2);

                                holdString.insert(inputPos, twoDigits(iChar));
                            } else {
                                String str = iChar + "";
                                // Narrows inputChar to that single digit so auto-repeat continues
                                // from it.
                                inputChar = Integer.parseInt(str.charAt(0) + "");
                                holdString.setCharAt(inputPos + 1, str.charAt(0));
                            }
                            holdString.setLength(4);
                        } else {
                            if (currentSelectedMenu == 2) {
                                // Day is held to the birth month's length, for example 31 becomes
                                // 30 when birthMonth is 4.
                                int deltaDay = daysInMonth(-1, birthMonth - 1);
                                if (iChar > deltaDay) {

                                    iChar = deltaDay;
                                }
                            }

                            // With the cursor at 0, inserting the padded value in front and
                            // cutting to two characters replaces the whole value: "05" with 12
                            // becomes "1205" and then "12".
                            holdString.insert(inputPos, twoDigits(iChar));
                            holdString.setLength(2);
                        }


                        if (inputPos == (holdString.length() - 1)) {
                            inputTimer = 0;
                        }
                        // Bounds check. Day or month above maxValue becomes maxValue, and zero or
                        // below becomes "01". A year below 1900 is replaced by "1900", so "0985"
                        // reads as 985 and becomes "1900".
                        if (currentSelectedMenu != 0) {
                            if (currentSelectedMenu != 4) {
                                String str = holdString.toString().trim();
                                int iValue = Integer.parseInt(str);
                                if (iValue > maxValue) {
                                    holdString.insert(0, twoDigits(maxValue));
                                    holdString.setLength(entryLimit);
                                    inputPos = entryLimit - 1;
                                } else if (iValue <= 0) {
                                    holdString.insert(0, "01");
                                    holdString.setLength(2);
                                }
                            } else {
                                String str = holdString.toString();
                                int iValue = Integer.parseInt(str);
                                if (iValue < maxValue) {
                                    holdString.insert(0, maxValue + "");
                                    holdString.setLength(entryLimit);
                                    if (currentSelectedMenu != 4) {
                                        inputPos = entryLimit - 1;
                                    }
                                }
                            }
                        }
                        // auto-repeat while a key is held, speeding up over time
                        if (isKeyPressed && (repeat++) > inputWait) {
                            // The gap between auto-repeat steps shrinks by one call per step until
                            // inputWait reaches 1.
                            if (inputWait >= 2) {
                                inputWait--;
                            }
                            inputChar += inputStep;
                            // The year pair is held at 19 or above. Other rows wrap: below minChar
                            // goes to maxChar and above maxChar goes to minChar, so stepping month
                            // 12 upward gives 1.
                            if (currentSelectedMenu == 4 && inputPos == 0) {
                                if (inputChar < 19) {
                                    inputStep = -1;
                                    inputChar = 19;
                                }
                            } else if (inputChar < minChar) {
                                inputStep = -1;
                                inputChar = maxChar;
                            } else if (inputChar > maxChar) {
                                inputChar = minChar;
                                inputStep = 1;
                            }
                            repeat = 0;
                        }
                    }
                }
                // Action key: on the name row it deletes the letter under the cursor, or the last
                // letter when the cursor is past the end, then commits. "ABC" with the cursor at 3
                // becomes "AB" with the cursor at 2, and with the cursor at 1 it becomes "AC".
                if (!isDialog && isActionPressed()) {
                    if ((currentSelectedMenu == 0)) {
                        if (holdString.length() != 0 && inputPos <= holdString.length()) {
                            if (holdString.length() == inputPos) {
                                holdString.deleteCharAt(inputPos - 1);
                                inputPos = holdString.length();
                            } else {
                                holdString.deleteCharAt(inputPos);
                                if (inputPos != 0) {
                                    if (inputPos == holdString.length()) {
                                        inputPos = holdString.length() - 1;
                                        updateCursorOffset();
                                    }
                                }
                            }
                        }
                        commitInput();
                    }
                    // On any row the action key also starts the Clear key highlight on the letter
                    // board.
                    isClearKey = true;
                    letterCount = 0;
                }
                if (isFirePressed()) {
                    // Fire first closes an open dialog; closing the exit dialog (id 3) this way
                    // quits the app.
                    if (isDialog) {
                        isDialog = false;
                        if (dialogueMenuId == 3) {
                            midlet.destroyApp(true);
                        }
                        return;
                    }
                    if (currentSelectedMenu == 7) {
                        // Confirm with a blank name opens dialog 0 instead of computing a result.
                        if (epitaphText.trim().length() == 0) {
                            isDialog = true;
                            dialogueMenuId = 0;
                            return;
                        }
                    }
                    if (currentSelectedMenu == 7) {
                        // Confirm shows an ad, switches to the result view, fills the numeric
                        // results through computeDeathTime and then formats them into the display
                        // strings.
                        showAd();

                        isDate = true;
                        leftSoftKeyState = -1;
                        rightSoftKeyState = MENUID_OPTIONS;
                        finalCountDown = computeDeathTime();
                        birthYearText = twoDigits(birthYear);
                        birthMonthText = twoDigits(birthMonth);
                        birthDayText = twoDigits(birthDay);
                        timeLeftYearsText = twoDigits(yearsLeft);
                        timeLeftMonthsText = twoDigits(lifeMonths1);
                        timeLeftDaysText = twoDigits(lifeDays1);

                        timeLeftHoursText = twoDigits(lifeHours1);
                        timeLeftMinutesText = twoDigits(lifeMinutes1);
                        timeLeftSecondsText = twoDigits(lifeSeconds1);

                        deathYearText = twoDigits(expiryYear);
                        deathMonthText = twoDigits(expiryMonth);
                        deathDayText = twoDigits(expiryDay);
                    }
                }
                // Copies the buffer into the field of lastSelect, the row the buffer was loaded
                // for; a blank buffer leaves the field unchanged.
                if (!holdString.toString().trim().equals("")) {
                    switch (lastSelect) {
                        case 0:
                            epitaphText = holdString.toString();
                            break;
                        case 1:
                            break;
                        case 2:
                            birthDay = Integer.parseInt(holdString.toString());
                            break;
                        case 3:
                            birthMonth = Integer.parseInt(holdString.toString());
                            break;
                        case 4:
                            birthYear = Integer.parseInt(holdString.toString());
                            break;
                        default:
                            break;
                    }
                }
                // Clamps the birth date to today. Each clamp opens dialog 2 and, when that row is
                // being edited, rewrites the buffer so the next commit does not restore the old
                // value.
                if (birthYear > currentYear) {
                    birthYear = currentYear;

                    isDialog = true;
                    dialogueMenuId = 2;
                    if (currentSelectedMenu == 4) {
                        holdString.insert(0, birthYear);
                        holdString.setLength(entryLimit);
                    }
                } else if (birthYear == currentYear) {
                    // Months compare against currentMonth + 1 because Calendar.MONTH is 0-based;
                    // with currentMonth 5, a month of 9 in the current year becomes 6.
                    if (birthMonth > (currentMonth + 1)) {
                        if (birthMonth > (currentMonth + 1)) {
                            birthMonth = currentMonth + 1;

                            isDialog = true;
                            dialogueMenuId = 2;
                            if (currentSelectedMenu == 3) {
                                holdString.insert(0, twoDigits(birthMonth));
                                holdString.setLength(entryLimit);
                            }
                        }
                        birthMonth = currentMonth + 1;
                    } else if (birthMonth == (currentMonth + 1)) {
                        if (birthDay > currentDay) {
                            birthDay = currentDay;

                            isDialog = true;
                            dialogueMenuId = 2;
                            if (currentSelectedMenu == 2) {
                                holdString.insert(0, twoDigits(birthDay));
                                holdString.setLength(entryLimit);
                            }
                        }
                    }
                }

                // Month is capped at 12 and day at the month's length, so day 31 in month 2 of a
                // year divisible by 4 becomes 29.
                if (birthMonth > 12) {
                    birthMonth = 12;
                }
                int deltaDay = daysInMonth(-1, birthMonth - 1);
                if (birthDay > deltaDay) {
                    if (birthDay <= maxValue) {
                        birthDay = deltaDay;

                    }
                    birthDay = deltaDay;
                }

                setFont(fontSprites);
                // once-per-second countdown of the remaining time
                long time;
                // Counts down once per elapsed second of wall time. This runs only on the result
                // view and only when the death date is not past. Each underflow borrows from the
                // next larger unit.
                if (isDate && !isDeathPast && (time = System.currentTimeMillis()) > lastTickTime + 1000) {
                    // The tick time is reset to now on each step, and at most one second is taken
                    // off per update.
                    lastTickTime = time;
                    lifeSeconds1--;
                    if (lifeSeconds1 < 0) {
                        lifeSeconds1 = 59;
                        lifeMinutes1--;
                        // Minute and hour strings are rebuilt here only for values below 10;
                        // renderScreen rebuilds hours, minutes and seconds from the counters while
                        // the tombstone is shown.
                        if (lifeMinutes1 < 10) {
                            timeLeftMinutesText = twoDigits(lifeMinutes1);
                        }
                        if (lifeMinutes1 < 0) {
                            lifeMinutes1 = 59;
                            lifeHours1--;
                            if (lifeHours1 < 10) {
                                timeLeftHoursText = twoDigits(lifeHours1);
                            }
                            if (lifeHours1 < 0) {
                                lifeHours1 = 23;
                                lifeDays1--;
                                timeLeftDaysText = twoDigits(lifeDays1);
                            }
                        }
                    }

                    if (lifeDays1 < 10) {
                        timeLeftSecondsText = twoDigits(lifeSeconds1);
                    }
                }
                // Left soft key on the form: the first press opens the exit dialog, and a second
                // press while it is open quits. It does nothing on the result view.
                if (isSoftKeyLeftPressed()) {
                    if ((!isDate)) {
                        if (!isDialog) {
                            isDialog = true;
                            dialogueMenuId = 3;
                        } else {
                            if (isDialog) {
                                if (dialogueMenuId == 3) {
                                    isDialog = false;
                                    midlet.destroyApp(true);
                                    return;
                                }
                            }

                        }
                    }
                }
                if (isSoftKeyRightPressed()) {
                    // Right soft key answers "No" to an open exit dialog.
                    if (dialogueMenuId == 3 && isDialog) {


                        dialogueMenuId = 0;
                        isDialog = false;

                        return;
                    } else if (isDate) {

                        // On the result view it shows an ad and resets the form to the default
                        // name and birth date, restarting animation sequence 1.
                        showAd();

                        isDate = false;
                        rightSoftKeyState = 0;
                        leftSoftKeyState = -1;
                        birthDay = 1;
                        birthMonth = 1;
                        birthYear = 1900;
                        epitaphText = "";
                        animation.setSequence(1);
                        return;
                    }
                    // Otherwise it opens the exit dialog.
                    if (!isDialog) {
                        isDialog = true;
                        dialogueMenuId = 3;
                        return;
                    }

                }
                break;
            case 2:
                // The splash lasts until the 102nd update call, when animationCount has passed
                // 100, and then hands over to the prompt in state 5.
                if (animationCount++ > 100) {
                    setState(5);
                    return;
                }
                break;
            case 3:
                if (isSoftKeyRightPressed()) {
                    setState(0);
                }

                // Up and down scroll wrapped text by one line; drawWrappedText clamps offsetY to
                // the text length.
                if (isUpPressed()) {
                    offsetY--;
                }
                if (isDownPressed()) {
                    offsetY++;
                }
                break;
            case 5:
                // Prompt: fire shows an ad and opens the form, and the right soft key quits.
                if (isFirePressed()) {
                    showAd();
                    setState(0);
                }
                if (isSoftKeyRightPressed()) {
                    midlet.destroyApp(true);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * keyValue keeps the last raw key code until release. pointerPressed also reuses it as the
     * digit value being stepped.
     */
    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        keyValue = keyCode;
    }

    public void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        // -1 tells pointerPressed that no value is being stepped, so the next tap on a digit
        // starts from minChar.
        keyValue = -1;
    }

    private void setState(int newState) {
        // Acts only on a real change, keeping the old state in previousState and setting the soft
        // key labels the new state shows.
        if (state != newState) {
            previousState = state;
            state = newState;
            switch (state) {
                case 0:
                    rightSoftKeyState = 0;
                    leftSoftKeyState = -1;
                    return;
                case 2:
                    leftSoftKeyState = -1;
                    rightSoftKeyState = -1;
                    return;
                case 3:
                case 4:
                    leftSoftKeyState = -1;
                    rightSoftKeyState = MENUID_OPTIONS;
                    break;
                case 5:
                    rightSoftKeyState = 0;
                    return;
                default:
                    break;
            }
        }
    }

    public void pointerDragged(int x, int y) {
        // Each 40 pixels of horizontal drag pushes one LEFT or RIGHT and moves the anchor, so a
        // long drag gives several steps.
        if (x < dragX - 40) {
            pushKey((byte) LEFT);
            dragX = x;
        } else if (x > dragX + 40) {
            pushKey((byte) RIGHT);
            dragX = x;
        }
        switch (state) {
            case 0:
                break;
            default:
                // Vertical drags count only outside state 0. A finger moving up pushes DOWN, which
                // in state 3 raises offsetY and moves the text up.
                if (y < dragY - 40) {
                    pushKey((byte) DOWN);

                    dragY = y;
                } else if (y > dragY + 40) {
                    pushKey((byte) UP);

                    dragY = y;
                }
                break;
        }
    }

    public void pointerPressed(int x, int y) {
        // Anchors for pointerDragged.
        dragX = x;
        dragY = y;
        if (isDialog) {
            // Dialogs 0 and 2 close on any tap. Other dialogs split the screen: the left half
            // pushes FIRE as "Yes" and the right half pushes 29 as "No".
            if (dialogType == 0 || dialogType == 2) {
                pushKey((byte) FIRE);
                return;
            } else if (x < getScreenWidth() / 2) {
                pushKey((byte) FIRE);
                return;
            } else {
                pushKey((byte) 29);
                return;
            }
        }
        if (!isLetter) {
            // Soft key corners are 90 by 60 pixels at the bottom and are checked only without the
            // letter board. In prompt state 5 a tap anywhere above the bottom strip pushes FIRE.
            if ((x < 90) && (y > getScreenHeight() - 60)) {
                if (leftSoftKeyState != -1) {
                    pushKey((byte) 27);
                }
            } else if ((x > getScreenWidth() - 90) && (y > getScreenHeight() - 60)) {
                if (rightSoftKeyState != -1) {
                    pushKey((byte) 29);
                }
            } else if ((x > 0) && (y < getScreenHeight() - 60)) {
                if (state == 5) {
                    pushKey((byte) FIRE);
                }
            }
        }
        switch (state) {
            case 0:
                if (!isDialog) {
                    if (isLetter) {
                        // Taps are ignored while the board slides out.
                        if (slideOut) {
                            return;
                        }
                        int placeX = keyX;
                        int placeY = keyY - 20;
                        // Close and Clear hit boxes are 60 by 40 pixels at keyX + 180 and keyX +
                        // 100, starting at keyY + 180, matching where drawLetterBoard draws them.
                        if (x > keyX + 180 && x < keyX + 180 + 60 && y > placeY + 200 && y < placeY + 200 + 40) {
                            outSlide = true;
                        } else if (x > keyX + 100 && x < keyX + 100 + 60 && y > placeY + 200 && y < placeY + 200 + 40) {
                            pushKey((byte) GAME_B);
                        } else {
                            // Letter grid of six letters per row in 40-pixel cells: 'A' starts at
                            // keyX on a row at keyY + 20, and 'G' starts the next row 40 lower. A
                            // hit letter becomes the pending value that update writes at the
                            // cursor.
                            for (int i = 65; i <= 90; i++) {
                                placeX += 40;
                                if ((i - 65) % 6 == 0) {
                                    placeY += 40;
                                    placeX = keyX;
                                }
                                if (x > placeX && x < placeX + 40) {
                                    if (y > placeY - 10 && y < placeY + 30) {
                                        inputChar = i;
                                        isKeyPressed = true;
                                        return;
                                    }
                                }
                            }
                            // A tap inside the name field moves the cursor to the tapped letter if
                            // it exists; an offset of 75 pixels gives 75 / 30 = 2, the third
                            // letter.
                            if (xScroll < x && xScroll + scrollWidth > x && yScroll < y && yScroll + scrollHeight > y) {
                                int letter = (x - xScroll) / charSpacing;
                                if (letter < holdString.length()) {
                                    inputPos = letter;
                                }
                            }
                        }
                    } else if (xScroll < x && xScroll + scrollWidth > x && yScroll < y && yScroll + scrollHeight > y) {
                        int letter = 0;
                        if (currentSelectedMenu == 0) {
                            letter = (x - xScroll) / charSpacing;
                        } else if (currentSelectedMenu == 4) {
                            // Year digits start 90 pixels into the box, and the index is capped at
                            // 2, the last digit position.
                            int gap = x - (xScroll + 90);
                            if (gap < 0) {
                                return;
                            }
                            letter = gap / charSpacing;

                            if (letter > 2) {
                                letter = 2;
                            }
                        } else {
                            letter = (x - (xScroll + 100)) / charSpacing;
                        }
                        switch (currentSelectedMenu) {
                            case 0:
                                // A tap on the name field opens the letter board with a slide in.
                                isLetter = true;
                                onSlide = true;
                                return;
                            case 1:
                                // Gender and the toggles flip by reusing the left key path in
                                // update.
                                pushKey((byte) LEFT);
                                break;
                            case 2:
                                // Day and month are stepped as a whole. The cursor goes to 0 and
                                // keyValue to the current value, so the next step starts from that
                                // value.
                                inputPos = 0;
                                keyValue = Integer.parseInt(holdString.toString().substring(inputPos, 2));
                                break;
                            case 3:
                                inputPos = 0;
                                keyValue = Integer.parseInt(holdString.toString().substring(inputPos, 2));
                                break;
                            case 4:
                                if (letter < 0) {
                                    return;
                                }

                                // On the year, the first tap on a different digit only moves the
                                // cursor there; a tap on the current digit loads its value for
                                // stepping.
                                if (letter != inputPos) {
                                    inputPos = letter;
                                    return;
                                }

                                if (inputPos >= 3) {
                                    inputPos = 2;
                                }
                                if (inputPos == 0) {
                                    keyValue = Integer.parseInt(holdString.toString().substring(0, 2));
                                } else {
                                    // Cursor positions 1 and 2 map to characters 2 and 3 of the
                                    // four-digit year.
                                    keyValue = Integer.parseInt(holdString.toString().charAt(inputPos + 1) + "");
                                }
                                break;
                            case 5:
                                pushKey((byte) LEFT);
                                break;
                            case 6:
                                pushKey((byte) LEFT);
                                break;
                            case 7:
                                // A tap on the confirm row acts like fire.
                                pushKey((byte) FIRE);
                                break;
                            default:
                                break;
                        }
                        if (currentSelectedMenu == 0) {
                            // Recomputes cursorX with the same offsets renderScreen uses, so the
                            // hit test below matches the drawn cursor.
                            cursorX = xScroll + inputPos * charSpacing;
                        } else if (currentSelectedMenu == 4) {
                            cursorX = xScroll + inputPos * charSpacing + 90;
                        } else {
                            cursorX = xScroll + inputPos * charSpacing + 100;
                        }
                        // upper half of the digit spins up, lower half spins down
                        if (x > cursorX && x < cursorX + charSpacing) {
                            if (y > cursorY && y < cursorY + scrollHeight) {
                                // isKeyPressed stays true until release, so holding lets update
                                // auto-repeat in the direction set by inputStep.
                                isKeyPressed = true;
                                if (keyValue == -1) {
                                    // With nothing loaded, the first tap starts at minChar.
                                    // Otherwise the value steps with wraparound, for example month
                                    // 12 plus one becomes 1.
                                    keyValue = minChar;
                                    inputChar = keyValue;
                                    return;
                                } else if (y > cursorY + scrollHeight / 2) {
                                    inputStep = -1;
                                    keyValue--;
                                    if (keyValue < minChar) {
                                        keyValue = maxChar;
                                    }
                                } else {
                                    inputStep = 1;
                                    keyValue++;
                                    if (keyValue > maxChar) {
                                        keyValue = minChar;
                                    }
                                }
                                // The year pair is held at 19 or above here, as in update.
                                if (currentSelectedMenu == 4 && inputPos == 0 && keyValue <= 19) {
                                    keyValue = 19;
                                    System.out.print(" key : " + keyValue);
                                }

                                inputChar = keyValue;
                                return;
                            }
                        }
                    } else {
                        // A tap outside the active field picks a row by its 184 by 44 box.
                        // scrollHeight is borrowed for the test and restored afterwards, and i
                        // steps 1, 5 up to 29, giving rows i / 4 from 0 to 7.
                        int savedHeight = scrollHeight;
                        scrollHeight = 44;
                        for (int i = 1; i <= 32; i += 4) {
                            int X = positions[i];
                            int Y = positions[i + 1];
                            if (X < x && X + scrollWidth > x) {
                                if (Y < y && Y + scrollHeight > y) {
                                    currentSelectedMenu = i / 4;
                                    inputTimer = 21;
                                    // Choosing confirm by tap fires it at once.
                                    if (currentSelectedMenu == 7) {
                                        pushKey((byte) FIRE);
                                    }

                                    break;
                                }
                            }
                        }
                        scrollHeight = savedHeight;
                    }
                }
                break;
            default:
                break;
        }
    }

    public void pointerReleased(int x, int y) {
        // Release ends any held value, drops the pending value and resets the auto-repeat pace.
        isKeyPressed = false;
        inputChar = -1;
        repeat = 0;
        inputWait = 10;
    }

    private void drawOverlay(Graphics g) {
        setFont(buttonSprites);
        // Right soft key label: the EXIT button for 0, the frame 24 icon for MENUID_OPTIONS,
        // nothing for -1.
        if (rightSoftKeyState == 0) {
            g.setColor(0xa9a9a9);
            g.fillRoundRect(getScreenWidth() - 55, getScreenHeight() - 30, 60, 30, 10, 10);


            drawString(g, "EXIT", getScreenWidth() - 50, getScreenHeight() - 20, Graphics.TOP | Graphics.LEFT);
        }
        if (rightSoftKeyState == MENUID_OPTIONS) {
            spriteSheet.drawFrame(g, 24, getScreenWidth() - 50, getScreenHeight() - 25, 0);
        }

    }

    public void commitInput() {
        // A blank buffer on a number row becomes "1" so parseInt gets a digit; a blank name stays
        // blank.
        if (holdString.toString().trim().equals("") || holdString.length() == 0) {
            if (currentSelectedMenu != 0) {
                holdString.append("1");
            } else {
                holdString.append("");
            }
        }
        switch (currentSelectedMenu) {
            case 0:

                epitaphText = holdString.toString();
                break;
            case 1:
                break;
            case 2:
                // parseInt reads padded values such as "07" as 7.
                birthDay = Integer.parseInt(holdString.toString());
                break;
            case 3:
                birthMonth = Integer.parseInt(holdString.toString());
                break;
            case 4:
                birthYear = Integer.parseInt(holdString.toString());
                break;
            default:
                break;
        }
    }

    // Derives a year offset (select 1), month (select 2) or day (select 3) from the name's letters
    public int deriveFromName(int code, char name[], int select) {
        int result = 0;
        if (select == 1) {
            // Letters count from 'A' = 1. For select 1 the result is the number of years taken off
            // the remaining life.
            result = (name[0] - 64) / 2;
            // The caller passes yearsLeft - 10 as code, so when fewer than 20 years remain, half
            // the first letter is returned negated and subtracting it adds years.
            if (code < 10) {
                return -result;
            }
            if (name.length > 1) {
                // Example "JO": J is 10, so 10 / 2 + 10 % 5 = 5; O is 15, giving 15 / 3 = 5, and 5
                // + 5 reaches 10, so 5 is returned.
                result += ((name[0] - 64) % 5);
                if (result >= 10) {
                    return 3;
                }

                int lastPart = (name[name.length - 1] - 64) / 3;
                if (result + lastPart >= 10) {
                    return result;
                }
                return result + lastPart;
            } else {
                // A one-letter name returns half its letter plus its remainder by 5, or 4 when
                // that reaches 10; "Z" gives 13 + 1 = 14, so 4.
                result += ((name[0] - 64) % 5);

                if (result >= 10) {
                    return 4;
                }
                return result;
            }
        } else {
            String input = new String(name);
            // String.hashCode depends only on the characters, so the same name always gives the
            // same month and day.
            int hash = input.hashCode();
            if (select == 2) {
                // Java's % keeps the sign of the hash, so a negative hash gives a negative
                // remainder, which the absolute value below folds back before one is added. A hash
                // of 25 gives 25 % 12 + 1 = 2.
                result = hash % 12;
            }
            if (select == 3) {
                // Day uses modulus 29 when the month code is 2 and 30 otherwise, giving 1 to 29 or
                // 1 to 30 after the sign fold and the added one; a hash of 25 with month 5 gives
                // 26.
                result = hash % ((code == 2 ? 30 : 31) - 1);
            }
            if (result < 0) {
                result = -result;
            }
            return result + 1;
        }
    }

    public long computeDeathTime() {

        // The calendar is refilled here, so these fields hold the time of day when confirm is
        // pressed.
        calendar = Calendar.getInstance();
        hours = calendar.get(Calendar.HOUR_OF_DAY);
        minutes = calendar.get(Calendar.MINUTE);
        seconds = calendar.get(Calendar.SECOND);

        // Base lifespan by gender, reduced by 2 for the row 5 toggle and 1 for the row 6 toggle.
        lifeSpan = (gender == 0 ? 80 : 65);
        lifeSpan -= ((isBoldImage ? 2 : 0) + (isItalicImage ? 1 : 0));

        // yearsLeft is whole years from the current year to birthYear + lifeSpan; for example 30
        // means the expiry year is 30 above currentYear.
        expiryYear = birthYear + lifeSpan;
        yearsLeft = expiryYear - currentYear;

        char epitaphChars[] = epitaphText.toCharArray();
        // Only a positive remainder is adjusted by the name.
        if (yearsLeft > 0) {
            int nameYears = deriveFromName(yearsLeft - 10, epitaphChars, 1);
            yearsLeft -= nameYears;
            expiryYear = currentYear + yearsLeft;
        }

        int deltaDay = 0;
        // Whole years count as 365 days each.
        lifeDays = (yearsLeft) * 365;

        // Month and day come from the name's hash; the day range depends on that month.
        expiryMonth = deriveFromName(12, epitaphChars, 2);
        expiryDay = deriveFromName(expiryMonth, epitaphChars, 3);
        // Days in the months before the death month: month 3 gives 31 + 28 = 59.
        for (int i = 0; i < expiryMonth - 1; i++) {
            deltaDay += daysPerMonth[i];
        }

        // A death date already behind today zeroes every counter and sets
        // isDeathPast. That stops the per-second countdown and switches the result view to the
        // "Resting In Peace" text.
        if (expiryYear < currentYear || expiryYear == currentYear && (expiryMonth < currentMonth + 1
                || expiryMonth == currentMonth + 1 && expiryDay < currentDay)) {
            isDeathPast = true;
            lifeMonths1 = 0;
            lifeDays1 = 0;
            lifeHours1 = 0;
            lifeMinutes1 = 0;
            lifeSeconds1 = 0;
            yearsLeft = 0;
            lifeMonths = 0;
            lifeDays = 0;
            lifeHours = 0;
            timeLeftMinutes = 0;
            finalCountDown = 0;
            return 0;
        }
        isDeathPast = false;

        // lifeMonths1 reduces to expiryMonth % 12, so month 12 shows 0 and month 5 shows 5.
        lifeMonths = yearsLeft * 12 + expiryMonth;
        lifeMonths1 = lifeMonths % 12;
        lifeDays += deltaDay;
        // Both day counts use 31 - expiryDay; day 26 gives 5.
        lifeDays += (31 - expiryDay);
        lifeDays1 = (31 - expiryDay);

        // Hour, minute and second counters are 24, 60 and 60 minus the current time of day; at
        // 14:20:05 they start at 10, 40 and 55.
        lifeHours = lifeDays * 24;
        lifeHours -= hours;
        lifeHours1 = 24 - hours;

        timeLeftMinutes = (lifeHours) * 60;
        timeLeftMinutes -= minutes;
        lifeMinutes1 = 60 - minutes;

        // Minutes to seconds through the overflow check, which throws instead of wrapping.
        finalCountDown = safeMultiply(timeLeftMinutes, 60);
        lifeSeconds1 = 60 - seconds;
        return finalCountDown;
    }

    public static long safeMultiply(long a, long b) {
        String overflow = "overflow: multiply";
        final long MAX = Long.MAX_VALUE;
        final long MIN = Long.MIN_VALUE;

        // Swaps so that a <= b. In the positive branch b is then positive too, so MAX / b cannot
        // divide by zero, and a of 0 falls through to return 0.
        if (a > b) {
            return safeMultiply(b, a);
        }

        if (a < 0) {
            // Both negative: the product is positive and overflows when a < MAX / b; -3 and -2
            // pass and give 6.
            if (b < 0) {
                if (a < MAX / b) {
                    throw new ArithmeticException(overflow);
                }
            } else if (b > 0) {
                if (MIN / b > a) {
                    throw new ArithmeticException(overflow);
                }
            }
        } else if (a > 0) {
            // Example: a = 3 with b = Long.MAX_VALUE gives MAX / b = 1, and 3 > 1 throws.
            if (a > MAX / b) {
                throw new ArithmeticException(overflow);
            }
        }
        return a * b;
    }

    /**
     * With start -1 this returns the length of 0-based month end from daysPerMonth, and 29 for
     * February when birthYear is divisible by 4. Start 3 sums
     * months end - 1 through December, and any other start sums months end down to January. A
     * negative end gives -1.
     */
    public int daysInMonth(int start, int end) {
        if (end < 0) {
            return -1;
        }
        int retVal = 0;

        if (start != -1) {
            // Examples: start 0 with end 2 sums months 2, 1 and 0 to 90; start 3 with end 11 sums
            // months 10 and 11 to 61.
            int i = start == 3 ? end - 1 : end;
            int iEnd = start == 3 ? 12 : -1;
            while (start == 3 ? i < iEnd : i >= 0) {
                retVal += daysPerMonth[i];
                i += (start == 3 ? 1 : -1);
            }
        } else {
            // Any birthYear divisible by 4 counts as a leap year here.
            if (birthYear % 4 == 0 && end == 1) { // leap year
                return daysPerMonth[end] + 1;
            }
            retVal = daysPerMonth[end];
        }

        return retVal;
    }

    public void renderScreen(Graphics g) {
        screenGraphics = g;

        // Wider screens get a white fill and a centered notice, and nothing else is drawn.
        if (getScreenWidth() > 360) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getCanvasWidth(), getCanvasHeight());
            drawWrappedText(g, "Game does not supports this mode, switch mode to continue.", 360, 3, getScreenHeight() >> 1, getScreenWidth() >> 1);
            return;
        }
        switch (state) {
            case 0:
                g.setColor(0x0);
                g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                if (!isDate) {
                    setFont(fontSprites);
                    // Form background at y 320, then the confirm button at row 7's anchor unless
                    // confirm is selected. The selection highlight uses frame 14, or 13 on the
                    // confirm row.
                    spriteSheet.drawFrame(g, 15, 0, 320, 0);
                    if (currentSelectedMenu != 7) {
                        spriteSheet.drawFrame(g, 12, positions[29], positions[30], 0);
                    }
                    for (int i = 0; i < 2; i++) {
                        spriteSheet.drawFrame(g, (currentSelectedMenu != 7 ? 14 : 13), positions[currentSelectedMenu * 4 + 1], positions[currentSelectedMenu * 4 + 2], 0);
                    }

                    // Frame 16 is drawn over the form; its points are the same anchors held in
                    // positions.
                    spriteSheet.drawFrame(g, 16, 0, 0, 0);

                    // Rows 0, 2, 3 and 4 show text and row 1 is shown by icons below; the selected
                    // row shows the live buffer instead of the committed value.
                    for (int i = 0; i <= 4; i++) {
                        if (i != 1) {
                            switch (i) {
                                case 0:
                                    drawText = epitaphText;
                                    setFont(labelSprites);
                                    break;
                                case 2:
                                    drawText = twoDigits(birthDay);
                                    setFont(fontSprites);
                                    break;
                                case 3:
                                    drawText = twoDigits(birthMonth);
                                    setFont(fontSprites);
                                    break;
                                case 4:
                                    drawText = birthYear + "";
                                    setFont(fontSprites);
                                    break;
                                default:
                                    break;
                            }

                            if (i == currentSelectedMenu) {
                                drawText = holdString.toString();
                            }

                            // The year is drawn as a pair plus two single digits at offsets 95,
                            // 130 and 158, matching the three cursor pieces, and only once the
                            // buffer has four characters.
                            if (i == 4) {
                                if (drawText.length() >= 4) {
                                    drawString(g, drawText.substring(0, 2), positions[i * 4 + 1] + 95, positions[i * 4 + 2] + 12, Graphics.TOP | Graphics.LEFT);
                                    drawChar(g, drawText.charAt(2), positions[i * 4 + 1] + 130, positions[i * 4 + 2] + 12, Graphics.TOP | Graphics.LEFT);
                                    drawChar(g, drawText.charAt(3), positions[i * 4 + 1] + 158, positions[i * 4 + 2] + 12, Graphics.TOP | Graphics.LEFT);
                                }
                            } else {
                                drawString(g, drawText, positions[i * 4 + 1] + (i == 0 ? 8 : 106), positions[i * 4 + 2] + (i == 0 ? 10 : 15), Graphics.TOP | Graphics.LEFT);
                            }
                        }

                    }

                    // Each choice row draws one of two icons, at +122 for one value and +155 for
                    // the other.
                    if (gender == 1) {
                        spriteSheet.drawFrame(g, 23, positions[5] + 122, positions[6] + 20, 0);
                    } else {
                        spriteSheet.drawFrame(g, 22, positions[5] + 155, positions[6] + 20, 0);
                    }
                    if (isBoldImage) {
                        spriteSheet.drawFrame(g, 20, positions[21] + 122, positions[22] + 20, 0);
                    } else {
                        spriteSheet.drawFrame(g, 19, positions[21] + 155, positions[22] + 20, 0);
                    }
                    if (isItalicImage) {
                        spriteSheet.drawFrame(g, 20, positions[25] + 122, positions[26] + 20, 0);
                    } else {
                        spriteSheet.drawFrame(g, 19, positions[25] + 155, positions[26] + 20, 0);
                    }

                    // Frame 26 is drawn while the name is still empty and another row is selected.
                    if (epitaphText.trim().length() == 0 && currentSelectedMenu != 0) {
                        spriteSheet.drawFrame(g, 26, 0, 0, 0);
                    }

                    if (currentSelectedMenu == 0) {
                        if (isLetter) {
                            drawLetterBoard(g);
                        }
                    }

                    // Cursor marks for the date rows: frame 28 above and frame 29 below the digit.
                    // The name gets a single marker near the bottom of its box.
                    if (currentSelectedMenu != 1 && currentSelectedMenu >= 0 && currentSelectedMenu <= 4) {
                        if (currentSelectedMenu == 0) {
                            cursorX = xScroll + inputPos * charSpacing;
                        } else if (currentSelectedMenu == 4) {
                            cursorX = xScroll + inputPos * charSpacing + 90;
                        } else {
                            cursorX = xScroll + inputPos * charSpacing + 100;
                        }

                        lastPosition = inputPos;

                        if (currentSelectedMenu != 0) {
                            spriteSheet.drawFrame(g, 28, cursorX + (charSpacing >> 1), cursorY, 0);
                            spriteSheet.drawFrame(g, 29, cursorX + (charSpacing >> 1), cursorY + scrollHeight, 0);
                        } else {
                            spriteSheet.drawFrame(g, 28, cursorX + (charSpacing >> 1), (cursorY + scrollHeight) - 23, 0);
                        }

                    }

                    // The dialog is drawn last so it covers the form.
                    if (isDialog) {
                        showDialog(g, dialogueMenuId);
                    }
                } else {

                    // Result view: the animation advances with keyState, and the tombstone text
                    // appears once it reaches frame index 11.
                    if (animation.update(keyState)) {
                        animation.draw(g, 0, getScreenHeight() >> 1, 0);

                    }
                    if (animation.getFrameIndex() == 11) {
                        // While the date is ahead, the hour, minute and second strings are rebuilt
                        // from the counters on each draw.
                        if (!isDeathPast) {
                            timeLeftHoursText = twoDigits(lifeHours1);
                            timeLeftMinutesText = twoDigits(lifeMinutes1);
                            timeLeftSecondsText = twoDigits(lifeSeconds1);
                        }
                        spriteSheet.drawFrame(g, 11, 0, getScreenHeight() >> 1, 0);

                        setFont(fontSprites);

                        // Tombstone text uses fixed coordinates laid out for a 360-pixel-wide
                        // screen.
                        drawString(g, "R.I.P", 235, 150, Graphics.TOP | Graphics.HCENTER);
                        setFont(fontSprites);

                        drawString(g, epitaphText, 235, 200, Graphics.TOP | Graphics.HCENTER);

                        drawString(g, "Born : " + birthDayText + "-" + birthMonthText + "-" + birthYearText, 158, 248, Graphics.TOP | Graphics.LEFT);

                        drawString(g, "Died : " + deathDayText + "-" + deathMonthText + "-" + deathYearText, 158, 278, Graphics.TOP | Graphics.LEFT);
                        if (!isDeathPast) {

                            spriteSheet.drawFrame(g, 27, 0, 0, 0);

                            setFont(fontSprites);

                            drawString(g, "Time Left", 235, 345, Graphics.TOP | Graphics.HCENTER);
                            setFont(fontSprites);
                            drawString(g, timeLeftYearsText + "      " + timeLeftMonthsText + "     " + timeLeftDaysText, 170, 400, Graphics.TOP | Graphics.LEFT);
                            drawString(g, timeLeftHoursText + "     " + timeLeftMinutesText + "     " + timeLeftSecondsText, 170, 450, Graphics.TOP | Graphics.LEFT);

                        } else {
                            drawString(g, "Resting In", 235, 345, Graphics.TOP | Graphics.HCENTER);
                            drawString(g, "Peace", 235, 380, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                }

                // Both effects get start() on every draw in state 0.
                flameFx.start();
                sparkFx.start();
                break;
            case 2:
                g.setColor(0xffffff);
                // Splash on a white 360 by 640 area, with the image centered vertically.
                g.fillRect(0, 0, 360, 640);
                g.drawImage(splashImage, 180, 320 - (splashImage.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
                break;
            case 5:
                // The exit prompt image is drawn without clearing the screen first.
                g.drawImage(exitImage, 180, 320 - (exitImage.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
                break;
            default:
                break;
        }
        // The soft key overlay is drawn in every state.
        drawOverlay(g);
    }

    public void drawLetterBoard(Graphics g) {
        // A new board starts at the screen bottom; a pending slide out takes over from a slide in.
        if (onSlide) {
            keyY = getScreenHeight();
            inSlide = true;
            onSlide = false;
        } else if (outSlide) {
            outSlide = false;
            slideOut = true;
        }
        if (inSlide) {
            // Slide in moves a quarter of the remaining distance, at least 1 pixel, until keyY
            // reaches 360; from 640 it goes to 570, then 518.
            if (keyY > 360) {
                int increment = (keyY - 360) / 4;
                if (increment == 0) {
                    increment = 1;
                }
                keyY -= increment;
            } else {
                inSlide = false;
            }
        } else if (slideOut) {
            // Slide out moves half the remaining distance, at least 10 pixels, and hides the board
            // once it reaches the screen bottom.
            if (keyY < getScreenHeight()) {
                int increment = (getScreenHeight() - (keyY)) / 2;
                if (increment == 0) {
                    increment = 10;
                }
                keyY += increment;
            } else {
                slideOut = false;
                isLetter = false;
            }
        }
        g.setColor(0x000000);
        // Dims everything behind the board.
        fillAlphaRect(g, 0, 0, getScreenWidth(), getScreenHeight(), 100);
        spriteSheet.drawFrame(g, 30, keyX, keyY, 0);
        setFont(buttonSprites);

        // Letters are drawn 10 pixels right of the pointer grid cells, with 'A' at keyX + 10, keyY
        // + 20.
        int X = keyX;
        int Y = keyY;
        X += 10;
        Y -= 20;
        for (int i = 65; i <= 90; i++) {
            X += 40;
            if ((i - 65) % 6 == 0) {
                Y += 40;
                X = keyX;
                X += 10;
            }
            setFont(labelSprites);

            // The pending letter becomes the highlighted key and stops any Clear highlight.
            if (inputChar == i) {

                lastKeyPressed = inputChar;
                isClearKey = false;
                letterCount = 0;
            }
            if (lastKeyPressed == i) {
                // The highlighted key is raised 10 pixels ('Q' 15) on frame 31 for about five
                // draws, counted by letterCount.
                if ((letterCount++) > 3) {
                    lastKeyPressed = 0;
                }
                spriteSheet.drawFrame(g, 31, X - 10, Y - 20, 0);

                drawString(g, (char) i + "", X, Y - (i == 81 ? 5 + 10 : 10), Graphics.TOP | Graphics.LEFT);
            } else {
                drawString(g, (char) i + "", X, Y, Graphics.TOP | Graphics.LEFT);
            }
        }
        // X and Y now hold the position of 'Z', second in the last row at keyX + 50, keyY + 180,
        // so Clear lands at keyX + 100 and Close at keyX + 180, where pointerPressed looks for
        // them.
        setFont(buttonSprites);

        // Clear is drawn 10 pixels higher while its highlight lasts.
        if (isClearKey) {
            if ((letterCount++) > 3) {
                lastKeyPressed = 0;
                isClearKey = false;
            }
            spriteSheet.drawFrame(g, 25, X + 50, Y - 10, 0);

            drawString(g, "Clear", X + 60, Y, Graphics.TOP | Graphics.LEFT);
        } else {
            spriteSheet.drawFrame(g, 25, X + 50, Y, 0);

            drawString(g, "Clear", X + 60, Y + 10, Graphics.TOP | Graphics.LEFT);
        }

        spriteSheet.drawFrame(g, 25, X + 130, Y, 0);

        drawString(g, "Close", X + 140, Y + 10, Graphics.TOP | Graphics.LEFT);
    }

    public void showDialog(Graphics g, int dialogId) {
        // Stored so pointerPressed knows whether a tap means dismiss or yes and no.
        this.dialogType = dialogId;
        g.setColor(0);

        fillAlphaRect(g, 0, 0, getScreenWidth(), getScreenHeight(), 100);

        // Black rounded frame with a grey panel inset a few pixels inside it.
        g.fillRoundRect(20, 40, getScreenWidth() - 40, getScreenHeight() - 180, 10, 10);
        g.setColor(0xa9a9a9);
        g.fillRoundRect(24, 42, getScreenWidth() - 48, getScreenHeight() - 184, 10, 10);
        setFont(buttonSprites);
        switch (dialogId) {
            case 0:
                // Each '^' ends a line, so four of them leave blank lines between the message and
                // the prompt.
                drawWrappedText(g, "Guess you don't want to engrave your name on your Grave ?^^^^Tap to continue", getScreenWidth() - 68, 7, 180, getScreenWidth() >> 1);

                break;
            case 1:
                drawWrappedText(g, "your date exceeds the number of days in the " + birthMonth + " month?^^^^Press Ok ", getScreenWidth() - 68, 7, 180, getScreenWidth() >> 1);
                break;
            case 2:

                drawWrappedText(g, "Your date exceeds Present date^^^^Press Ok ", getScreenWidth() - 68, 7, 180, getScreenWidth() >> 1);

                break;
            case 3:


                drawWrappedText(g, "Do you want to Exit?^^^^Yes              No ", getScreenWidth() - 68, 7, 180, getScreenWidth() >> 1);

                break;
            default:
                break;
        }


    }

    // '^' forces a line break; lines beyond iMaxLines scroll with offsetY
    public void drawWrappedText(Graphics g, String text, int width, int iMaxLines, int iY, int align) {
        // Line height is 20 for the button font, otherwise 5% of the screen height.
        if (buttonSprites == getFont()) {
            lineHeight = 20;
        } else {
            lineHeight = (getScreenHeight() * 5) / 100;
        }
        // iMaxLines becomes the index of the last visible line.
        iMaxLines--;
        int lastLine = -1;

        char[] chars = text.toCharArray();

        int iStrLen = text.length();

        // breakIndex[k + 1] is the index of the character that ends line k, so line k runs from
        // breakIndex[k] + 1 up to breakIndex[k + 1]; widthIndex holds each line's width.
        int breakIndex[] = new int[(iStrLen * 7) / width + 50];

        int widthIndex[] = new int[breakIndex.length - 1];

        breakIndex[0] = -1;
        int lastBreak = 0;
        prepareFont();
        int wordWidth = 0;
        for (int i = 0; i < iStrLen; i++) {

            int charWidth = charWidth(chars[i]);
            // Spaces and '^' are not counted in a word's width.
            if (chars[i] != ' ' && chars[i] != '^') {
                wordWidth += charWidth;
            }

            if (i == iStrLen - 1 || chars[i] == ' ' || chars[i] == '^') {

                // At a word end the word starts a new line if it does not fit with its separator;
                // otherwise the separator's width joins the current line.
                if (lastLine == -1 || widthIndex[lastLine] + wordWidth + charWidth > width) {
                    lastLine++;
                } else {
                    widthIndex[lastLine] += charWidth;
                }
                widthIndex[lastLine] += wordWidth;

                breakIndex[lastLine + 1] = i == iStrLen - 1 ? i + 1 : i;
                wordWidth = 0;

                // After a '^' the next text starts a new line, and each further '^' adds an empty
                // line.
                if (chars[i] == '^') {
                    chars[i] = ' ';
                    lastLine++;
                }
            }
        }
        StringBuffer stringBuffer = new StringBuffer(0);
        // Keeps offsetY between 0 and the last line that can start the visible window, and at 0
        // when all lines fit.
        if (offsetY < 0) {
            offsetY = 0;
        }
        if (lastLine > iMaxLines) {
            if (offsetY >= lastLine - iMaxLines) {
                offsetY = lastLine - iMaxLines;
            }
        } else {
            offsetY = 0;
        }
        // Draws up to iMaxLines + 1 lines starting at offsetY.
        for (int i = offsetY; i <= offsetY + iMaxLines; i++) {
            if ((i < lastLine + 1) && i >= 0) {
                stringBuffer.setLength(0);


                stringBuffer.insert(0, text.substring(breakIndex[i] + 1, breakIndex[i + 1]));
                if (stringBuffer.length() > 0) {
                    // State 3 uses fontSprites with a line height of 28; other states use
                    // buttonSprites.
                    if (state != 3) {
                        setFont(buttonSprites);
                    } else {
                        setFont(fontSprites);
                        lineHeight = 28;
                    }
                    // A leading '~' switches to setFont(null) for that line; leading '`' and '#'
                    // are removed before drawing.
                    if (stringBuffer.charAt(0) == '~') {
                        stringBuffer = stringBuffer.deleteCharAt(0);
                        setFont(null);
                    }

                    if (stringBuffer.charAt(0) == '`') {
                        stringBuffer = stringBuffer.deleteCharAt(0);
                    }

                    if (stringBuffer.charAt(0) == '#') {
                        stringBuffer = stringBuffer.deleteCharAt(0);
                    }

                    drawBuffer(g, stringBuffer, align, iY + (i - offsetY) * lineHeight, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        // Small triangles show when more lines exist below or above the window.
        if (lastLine > iMaxLines) {

            g.setClip(0, 0, getScreenWidth(), getScreenHeight());
            g.setColor(0xa9a9a9);
            if (offsetY < lastLine - iMaxLines) {
                int x = (getScreenWidth() >> 1) - 8 + 50;
                int y = (getScreenHeight() - 87);
                g.drawLine(x + 1, y + 1, x + 1 + 7, y + 1);
                g.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);

                g.drawLine(x + 3, y + 3, x + 3 + 3, y + 3);
                g.drawLine(x + 4, y + 4, x + 4 + 1, y + 4);

            }
            if (offsetY > 0) {
                int x = (getScreenWidth() >> 1) + 3 + 50;
                int y = (getScreenHeight() - 85);

                g.drawLine(x + 1, y + 3, x + 1 + 7, y + 3);
                g.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);

                g.drawLine(x + 3, y + 1, x + 3 + 3, y + 1);
                g.drawLine(x + 4, y + 0, x + 4 + 1, y + 0);

            }
        }
    }

    public void updateCursorOffset() {
        int xoff = 0;
        String s = holdString.toString();
        // Width in pixels of the text before the cursor, plus 10 when the cursor sits at
        // entryLimit.
        if (inputPos == entryLimit) {
            xoff = 10;
        }
        cursorOffset = measureTextWidth(s, inputPos, fontSprites) + xoff;
    }

    public int measureTextWidth(String s, int count, Sprite[] f) {
        int w = 0, len = s.length();
        if (s == null && len == 0) {
            return 0;
        }

        // Measures at most the first len - 1 characters: "ABC" with count 3 measures "AB" and adds
        // 8 because count equals the length.
        int end = count > len - 1 ? len - 1 : count;

        if (end < 0) {
            return 0;
        }

        measuredChars = s.substring(0, end).toCharArray();
        setFont(f);

        for (int i = 0; i < measuredChars.length; i++) {
            w += charWidth(measuredChars[i]);
        }

        if (count == len) {
            w += 8;
        }

        return w;
    }

    public static String twoDigits(int num) {
        // Pads single digits: 7 gives "07", 12 gives "12".
        return num < 10 ? "0" + num : num + "";
    }

    public void showAd() {
        // Points midlet.currentScreen at this screen before building the ad with "showAt" set to
        // "mid" and the zone id. Any exception is discarded and the caller carries on.
        try {
            zoneId = "YOUR_ZONE_ID";
            midlet.currentScreen = this;
            Hashtable properties = new Hashtable();
            properties.put("showAt", "mid");
            properties.put("zoneId", zoneId);
            new AdDisplay(midlet, properties);
        } catch (Exception e) {
        }
    }
}
