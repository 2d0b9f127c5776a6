// Plain stand-in for the hosting platform: prints to stderr.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String format, Object... args) {
        String text = format;
        for (Object arg : args) {
            text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        System.err.println("INFO  " + name + " - " + text);
    }

    /**
     * Prints only the error's toString, not the stack trace real loggers print.
     */
    public void error(String message, Throwable error) {
        System.err.println("ERROR " + name + " - " + message + " " + error);
    }
}
