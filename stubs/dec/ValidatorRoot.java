package dec;

import java.io.IOException;
import java.sql.Connection;

/**
 * Stand-in for the host framework's validator base (written for this project, not the host's
 * code). The subclass names its version table; the last row chooses the implementation and the
 * parameters of the version, which serve every document that this validator is given.
 */
public class ValidatorRoot {

  private String[] _versionTable;
  private DECValidatorRoot _impl;

  /** name is the declaration's; the version table is what the validator needs of the two. */
  protected void initialize(String name, String[] versionTable) {
    _versionTable = versionTable;
  }

  /**
   * Validates the message file named by info's xmlFileName and returns its count of errors.
   * extractValuesFlag 1 extracts the period alone; a connection means server mode.
   */
  public int validate(Info info, int extractValuesFlag, Connection connection, long option)
      throws ReflectiveOperationException, IOException {
    if (_impl == null) {
      // first period, version, implementation N, parameters M, date
      String[] version = _versionTable[_versionTable.length - 1].split(" ");
      String pkg = getClass().getPackage().getName();
      _impl = (DECValidatorRoot) Class.forName(pkg + ".v" + version[2] + ".ValidatorImpl")
          .getConstructor().newInstance();
      _impl._params = Class.forName(pkg + ".parameters.Parameters_v" + version[3])
          .getConstructor().newInstance();
    }
    return _impl.validate(info, extractValuesFlag, connection, option);
  }

}
