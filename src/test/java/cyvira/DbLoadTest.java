/*
 * Loads the example message through the validator in server mode and checks the rows it leaves in
 * a real database. Each test starts from truncated tables, with both connection settings pointing
 * at that database. It runs load, then reads tables back as pipe-joined text through rows and
 * count. Single tests switch batch insertion or tracing on with system properties, which
 * clearSettings removes afterwards.
 */
package cyvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import validator.DECConnection;

/** Server mode against the loader database that stubs/with-postgres.sh starts (A4202_DB_URL). */
public class DbLoadTest {

  static final String URL = System.getenv("A4202_DB_URL");
  /**
   * Every property a test sets, so clearSettings can reset them all; a test that sets a new one
   * must add it here.
   */
  static final String[] SETTINGS = {"conA4200", "conAmefBonuri", "batchInsert", "dimensiuneBatch",
      "A4200Trace"};

  private Connection _db;

  @Before
  public void emptyDatabase() throws SQLException {
    _db = DriverManager.getConnection(URL);
    // restart identity resets the serial ids to 1, which expected rows such as "1|12" in a4202_msj
    // rely on.
    _db.createStatement().execute("truncate a4202_msj, A4202_BON_T, A4202_COTE_BON_T, a4202_cote_z,"
        + " a4202_av, a4202_ut, a4202_curse, a4202_set, a4202_ev, a4200_trace restart identity");
    System.setProperty("conA4200", URL);
    System.setProperty("conAmefBonuri", URL);
  }

  @After
  public void clearSettings() throws SQLException {
    for (String setting : SETTINGS) {
      System.clearProperty(setting);
    }
    _db.close();
  }

  /**
   * The connection comes from the conA4200 setting, which makes it server mode, and the added
   * a4200DecId=77 becomes info._decId, found later as secventa 77.
   */
  private static Run load(Validator validator, String xml, String... envelope) throws Exception {
    String[] values = Arrays.copyOf(envelope, envelope.length + 1);
    values[envelope.length] = "a4200DecId=77";
    return new Run(validator, xml, 0, DECConnection.getConnection("conA4200"), values);
  }

  /** The rows of a query, each its columns joined by |. */
  private List<String> rows(String sql) throws SQLException {
    List<String> rows = new ArrayList<>();
    ResultSet rs = _db.createStatement().executeQuery(sql);
    while (rs.next()) {
      List<String> columns = new ArrayList<>();
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
        columns.add(rs.getString(i));
      }
      // A SQL NULL column joins as the text null.
      rows.add(String.join("|", columns));
    }
    return rows;
  }

  private int count(String table) throws SQLException {
    return Integer.parseInt(rows("select count(*) from " + table).get(0));
  }

  @Test
  public void storesTheMessageWithARowForEachElement() throws Exception {
    Run run = load(new Validator(), Run.example(), "ignoraZ=N");

    assertEquals(run.lines.toString(), 0, run.errors);
    assertEquals("N", run.info.getValueP("ignoraZ"));
    // The two receipts, 25.00 and 11.90, add up to val_b 36.90.
    assertEquals(List.of("77|1234567890|12|2019-01-15 20:00:00|1|2|36.90|3.80|0"),
        rows("select secventa, nui, nr_z, data_z, nr_av, nr_b, val_b, tot_tva, nr_b_me from a4202_msj"));
    assertEquals(List.of("1|2|25.00|2019-01-15", "1|1|11.90|2019-01-15"),
        rows("select id_msj, nr_bon, totB, data_bon from A4202_BON_T order by totB desc"));
    assertEquals(List.of("1|19", "2|0", "2|19"),
        rows("select nr_bon, cota from A4202_COTE_BON_T order by nr_bon, cota"));
    for (String table : new String[] {"a4202_cote_z", "a4202_av", "a4202_ut", "a4202_curse",
        "a4202_set", "a4202_ev"}) {
      assertEquals(table, table.equals("a4202_cote_z") ? 2 : 1, count(table));
    }
  }

  @Test
  public void aMessageStoredAlreadyOrWithoutIgnoraZIsNotStored() throws Exception {
    load(new Validator(), Run.example(), "ignoraZ=N");
    Run again = load(new Validator(), Run.example(), "ignoraZ=N");
    // Values ending in 0012 now end in 0013, and the envelope has no ignoraZ; like the repeat,
    // this message comes back with ignoraZ D and stores nothing.
    Run other = load(new Validator(), Run.example().replace("0012\"", "0013\""));

    assertEquals("D", again.info.getValueP("ignoraZ"));
    assertEquals("D", other.info.getValueP("ignoraZ"));
    assertEquals(List.of("1|12"), rows("select id, nr_z from a4202_msj"));
    assertEquals(2, count("A4202_BON_T"));
    assertEquals(1, count("a4202_ev"));
  }

  @Test
  public void batchModeLeavesTheSameRowsAsRowMode() throws Exception {
    StringBuilder bons = new StringBuilder();
    for (int i = 1; i <= 60; i++) {
      // Receipt i gets i as the last three digits of its id and as nrC, so the ids stay distinct:
      // 60 receipts, with two rates each, give 120 rate rows.
      bons.append(String.format("<bonT idB=\"12345678902019011509000000120%03d\" nrC=\"%d\""
          + " totB=\"11.90\" totTva=\"1.90\"><cote cota=\"19\" tva=\"1.90\"/>"
          + "<cote cota=\"0\" tva=\"0.00\"/></bonT>", i, i));
    }
    // nrB becomes 60 to match, and the greedy dotall pattern swaps everything from the first <bonT
    // to the last </bonT> for the built receipts.
    String xml = Run.example("nrB=\"2\"", "nrB=\"60\"").replaceAll("(?s)<bonT.*</bonT>", bons.toString());
    String bonRows = "select * from A4202_BON_T order by nr_bon";
    String coteRows = "select * from A4202_COTE_BON_T order by nr_bon, cota";

    assertEquals(0, load(new Validator(), xml, "ignoraZ=N").errors);
    List<String> bonsByRow = rows(bonRows);
    List<String> cotesByRow = rows(coteRows);
    emptyDatabase();
    System.setProperty("batchInsert", "D");
    System.setProperty("dimensiuneBatch", "100");
    assertEquals(0, load(new Validator(), xml, "ignoraZ=N").errors);

    // The sizes prove the row-mode snapshot was not empty, so the equality checks below compare
    // real rows.
    assertEquals(60, bonsByRow.size());
    assertEquals(120, cotesByRow.size());
    // select * includes the ids, so batch mode must assign the same ids as row mode.
    assertEquals(bonsByRow, rows(bonRows));
    assertEquals(cotesByRow, rows(coteRows));
  }

  @Test
  public void traceRowsCarryTheDeclarationNumber() throws Exception {
    System.setProperty("A4200Trace", "D");
    load(new Validator(), Run.example(), "ignoraZ=N");

    assertEquals(List.of("77"), rows("select distinct secventa from a4200_trace"));
    assertTrue(rows("select operatie from a4200_trace").containsAll(
        List.of("insertMsjCon2", "insertBon", "insertCote", "updateMsjCon2")));
  }

  @Test
  public void noSecondaryConnectionIsAnError() throws Exception {
    System.clearProperty("conAmefBonuri");
    Run run = load(new Validator(), Run.example(), "ignoraZ=N");

    run.assertReports("E", "BD | conectare la BD secundara | Nu exista setarea conAmefBonuri");
    assertEquals(0, count("a4202_msj"));
  }

}
