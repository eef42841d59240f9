package validator;

import dec.Params;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Stand-in for the host's connection class (written for this project, not the host's code): opens
 * the JDBC URL that the host setting of the given name holds.
 */
public class DECConnection {

  private static String _eroareConectare;

  /** The connection, or null when there is no such setting or it fails (see getEroareConectare). */
  public static Connection getConnection(String name) {
    String url = Params.getProperty(name, null);
    if (url == null) {
      _eroareConectare = "Nu exista setarea " + name;
      return null;
    }
    try {
      return DriverManager.getConnection(url);
    } catch (SQLException ex) {
      _eroareConectare = ex.toString();
      return null;
    }
  }

  /** Why the last getConnection returned null. */
  public static String getEroareConectare() {
    return _eroareConectare;
  }

}
