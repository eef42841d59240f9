package dec;

/**
 * Stand-in for the host framework's constants (written for this project, not the host's code).
 * LONG_n is the largest whole number of n digits.
 */
public class DECConst {

  public static final Long LONG_0 = 0L;
  public static final Long LONG_3 = 999L;
  public static final Long LONG_10 = 9999999999L;

}
