/**
 * One frame of a sprite sheet: its parts, three ints each (a sprite's index and its x and y
 * offset), and its reference points, four ints each.
 */
public class SpriteFrame {

    final int[] parts;
    final int[] points;

    public SpriteFrame(int[] parts, int[] points) {
        this.parts = parts;
        this.points = points;
    }

    public int getPointCount() {
        return points.length / 4;
    }

    /**
     * Copies the points from point first on into to, four ints a point, as many as it holds.
     */
    public void getPoints(int first, int[] to) {
        int from = first * 4;
        System.arraycopy(points, from, to, 0, Math.min(to.length, points.length - from));
    }
}
