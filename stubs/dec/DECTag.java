package dec;

/**
 * Stand-in for the host framework's tag description (written for this project, not the host's
 * code): one element of the message and its index in the tag table.
 */
public class DECTag {

  final String _name;
  final int _id;

  /**
   * min and max are the least and most times the element stands under its parent (-1: no limit),
   * container whether it holds elements. The precedence pairs given to DECValidatorRoot.init
   * already allow no other counts and no other children, so the engine reads name and id alone.
   */
  public DECTag(String name, int id, int min, int max, boolean container) {
    _name = name;
    _id = id;
  }

}
