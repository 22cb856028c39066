package ad.placement;

/**
 * Keeps the char shift of the app's hidden strings.
 */
public class CharShift {

    private static int shift;

    public static void setShift(int value) {
        shift = value;
    }
}
