/*
 * Loads art and data from class-path resources by numeric id. getImage reads /ID.png. readLines
 * turns /ID.txt into trimmed, non-blank lines, and numbers turns one line into ints. loadSprites
 * and loadSpriteSheet build their objects from those ints. A loaded SpriteSheet holds frames and
 * sequences but no sprites, because drawFrame draws from the array that setSprites gives it. A
 * read failure surfaces as an unchecked RuntimeException that carries the id.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the app's art and data from the class path by numeric id: /ID.png is an image, and /ID.txt
 * the plain text beside it, one item a line: a sprite set's rectangles ("x y width height" of its
 * image), or a sprite sheet's frames ("frame N", then its "part sprite x y" and "point a x y b"
 * lines) and sequences ("sequence id updatesAFrame frame...").
 */
public class Resources {

    public static Image getImage(int id) {
        try {
            return Image.createImage("/" + id + ".png");
        } catch (IOException e) {
            // The checked IOException is wrapped so that callers can load without a throws clause.
            throw new RuntimeException("image " + id + ": " + e);
        }
    }

    public static Sprite[] loadSprites(int id) {
        Image image = getImage(id);
        Vector lines = readLines(id);
        // Each line becomes one sprite, in file order, and all of them cut the same image.
        Sprite[] sprites = new Sprite[lines.size()];
        for (int i = 0; i < sprites.length; i++) {
            int[] r = numbers((String) lines.elementAt(i));
            // Only the first four numbers are read. For example, "0 32 16 24" cuts a 16 by 24
            // rectangle whose top left is at (0, 32).
            sprites[i] = new Sprite(image, r[0], r[1], r[2], r[3]);
        }
        return sprites;
    }

    public static SpriteSheet loadSpriteSheet(int id) {
        Vector frames = new Vector();
        Vector sequences = new Vector();
        Vector parts = null;
        Vector points = null;
        Vector lines = readLines(id);
        // The extra "frame" line flushes the last frame's parts and points, which are otherwise
        // only added when the next "frame" line arrives.
        lines.addElement("frame end");
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (line.startsWith("frame")) {
                // The first "frame" line finds parts null, so no empty frame is added before it.
                if (parts != null) {
                    frames.addElement(new SpriteFrame(join(parts), join(points)));
                }
                parts = new Vector();
                points = new Vector();
            } else if (line.startsWith("part")) {
                // numbers drops the leading "part", leaving three ints: a sprite index and its x
                // and y offset, as SpriteFrame reads them.
                parts.addElement(numbers(line));
            } else if (line.startsWith("point")) {
                points.addElement(numbers(line));
            } else {
                int[] sequence = numbers(line);
                // The vector grows so that the id is a valid index, and ids skipped over stay
                // null. For example, "sequence 2 3 0 1" makes size 3 and stores {3, 0, 1} at 2:
                // frame 0 for three updates, then frame 1. A repeated id replaces the earlier
                // line.
                sequences.setSize(Math.max(sequences.size(), sequence[0] + 1));
                int[] steps = new int[sequence.length - 1];
                System.arraycopy(sequence, 1, steps, 0, steps.length);
                sequences.setElementAt(steps, sequence[0]);
            }
        }
        SpriteFrame[] frameArray = new SpriteFrame[frames.size()];
        frames.copyInto(frameArray);
        int[][] sequenceArray = new int[sequences.size()][];
        sequences.copyInto(sequenceArray);
        return new SpriteSheet(frameArray, sequenceArray);
    }

    /**
     * Flattens rows in order, with one pass to size the array and one to copy. For example,
     * {4,0,0} and {7,2,5} give {4,0,0,7,2,5}, and no rows give an empty array.
     */
    private static int[] join(Vector rows) {
        int length = 0;
        for (int i = 0; i < rows.size(); i++) {
            length += ((int[]) rows.elementAt(i)).length;
        }
        int[] all = new int[length];
        length = 0;
        for (int i = 0; i < rows.size(); i++) {
            int[] row = (int[]) rows.elementAt(i);
            System.arraycopy(row, 0, all, length, row.length);
            length += row.length;
        }
        return all;
    }

    /**
     * The non-blank lines of /ID.txt.
     */
    private static Vector readLines(int id) {
        StringBuffer text = new StringBuffer();
        try {
            InputStream in = Resources.class.getResourceAsStream("/" + id + ".txt");
            try {
                // Each byte becomes one char, so the file is read as single-byte text.
                for (int c = in.read(); c != -1; c = in.read()) {
                    text.append((char) c);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("data " + id + ": " + e);
        }
        Vector lines = new Vector();
        // The trailing '\n' gives every line, the last included, an end that indexOf finds. trim
        // also strips a '\r', so "a\r\n\nb" yields "a" and "b".
        String all = text.append('\n').toString();
        for (int start = 0, end; start < all.length(); start = end + 1) {
            end = all.indexOf('\n', start);
            String line = all.substring(start, end).trim();
            if (line.length() > 0) {
                lines.addElement(line);
            }
        }
        return lines;
    }

    /**
     * The numbers of a line, after its leading word if it has one.
     */
    private static int[] numbers(String line) {
        Vector words = new Vector();
        int start = -1;
        for (int i = 0; i <= line.length(); i++) {
            // Only ' ' separates words, and the position past the end acts as one, so the last
            // word is kept. Runs of spaces give no empty words.
            boolean space = i == line.length() || line.charAt(i) == ' ';
            if (space && start >= 0) {
                words.addElement(line.substring(start, i));
                start = -1;
            } else if (!space && start < 0) {
                start = i;
            }
        }
        char lead = ((String) words.elementAt(0)).charAt(0);
        // The first word is skipped unless it starts with '-' or a digit. For example, "part 3 -2
        // 5" gives {3, -2, 5}, and "0 0 16 24" gives all four.
        int first = lead == '-' || Character.isDigit(lead) ? 0 : 1;
        int[] values = new int[words.size() - first];
        for (int i = 0; i < values.length; i++) {
            // Any other non-numeric word makes parseInt throw NumberFormatException.
            values[i] = Integer.parseInt((String) words.elementAt(first + i));
        }
        return values;
    }
}
