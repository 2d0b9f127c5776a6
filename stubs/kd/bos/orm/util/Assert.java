// Plain stand-in for the hosting platform.
package kd.bos.orm.util;

public class Assert {

    public static void notNull(Object obj) {
        notNull(obj, "this argument is required; it must not be null");
    }

    public static void notNull(Object obj, String message) {
        isTrue(obj != null, message);
    }

    public static void isTrue(boolean expression) {
        isTrue(expression, "this expression must be true");
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void hasText(String text, String message) {
        isTrue(text != null && !text.trim().isEmpty(), message);
    }
}
