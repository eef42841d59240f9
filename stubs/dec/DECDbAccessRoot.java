package dec;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the host framework's database access base (written for this project, not the
 * host's code): keeps the host's connection and records the database's answers as errors of the
 * document.
 */
public class DECDbAccessRoot {

  protected Connection _connection;
  /** The engine whose document the errors belong to. */
  DECValidatorRoot _validator;

  /** Keeps the host's connection; returns null or an error text. */
  public String connectDB(Connection connection) {
    _connection = connection;
    return null;
  }

  /** Records text as an error of the document, code BD, field id, and returns it. */
  public String establishResults(String text, int level, String id) {
    _validator.addError(level, "BD", id, text);
    return text;
  }

  /**
   * The loader's functions answer a text in out parameter 1 and a code in 2 (0: done). Another
   * code is recorded as an error and its text returned; else null.
   */
  public String establishResults(CallableStatement cs, String id) throws SQLException {
    if (cs.getInt(2) == 0) {
      return null;
    }
    return establishResults(cs.getString(1), 4, id);
  }

}
