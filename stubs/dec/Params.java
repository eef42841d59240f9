package dec;

/**
 * Stand-in for the host framework's settings (written for this project, not the host's code): a
 * host setting is a JVM system property.
 */
public class Params {

  /** The host's setting name, else def. */
  public static String getProperty(String name, String def) {
    return System.getProperty(name, def);
  }

}
