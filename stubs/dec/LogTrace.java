package dec;

/**
 * Stand-in for the host framework's log (written for this project, not the host's code): one line
 * on standard error.
 */
public class LogTrace {

  public static void log(String text, int level) {
    System.err.println(text);
  }

}
