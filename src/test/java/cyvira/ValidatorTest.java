/*
 * Checks the validator's reports on edited copies of the example message, with no database
 * connection. Each test builds a Run from Run.example with from/to text pairs. It then looks in
 * the message's error file for error (E) or warning (A) lines, matched by code or by code, field
 * and start of text, and checks the values left in Info. Errors count in Run.errors, warnings only
 * in cntAtentionari.
 */
package cyvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dec.Info;
import java.util.Arrays;
import org.junit.Test;

public class ValidatorTest {

  /**
   * A receipt id of the example; the receipt-id cases rewrite it.
   */
  static final String BON2 = "12345678902019011509300000120002";
  static final String COTE_0 = "<cote cota=\"0\" tva=\"0.00\"/>";
  static final String EV =
      "<ev dataI=\"15.01.2019 10:00:00\" dataF=\"15.01.2019 10:15:00\" tipE=\"1\"/>";
  static final String COTEZ_0 = "<coteZ cota=\"0\" tva=\"0.00\" tva_cui=\"0.00\"/>";

  /** Each case: kind, code (or code | field | start of text), then the pairs of texts replaced in the example. */
  private static void assertCases(String[][] cases) throws Exception {
    for (String[] c : cases) {
      // Everything after kind and code is from/to pairs. Run.example fails the test when a from
      // text is missing, so a case cannot pass on an unchanged example.
      String[] fromTo = Arrays.copyOfRange(c, 2, c.length);
      new Run(Run.example(fromTo)).assertReports(c[0], c[1]);
    }
  }

  @Test
  public void exampleIsValidAndGivesItsValues() throws Exception {
    Run run = new Run(Run.example());

    assertEquals(run.lines.toString(), 0, run.errors);
    assertTrue(run.lines.isEmpty());
    assertEquals("1234567890201901150800000012", run.info.getValue("idMsj"));
    assertEquals("0012", run.info.getValue("idZ"));
    assertEquals("0", run.info.getValue("cntAtentionari"));
    // dateBonuri joins values with |; among them are Z 0012, the receipt count 2 and the total
    // 36.90.
    assertEquals("0012|20190115080000|2|36.90|0.00|20190115090000|20190115200000",
        run.info.getValue("dateBonuri"));
    assertEquals("L", run.info._tipPerioada);
    assertEquals("2019", run.info._an);
    assertEquals("01", run.info._luna);
    assertEquals("01", run.info._perioada);
    assertEquals("12345678", run.info._cif);
  }

  @Test
  public void faultsAreReportedWithTheirCodesAndWarningsApart() throws Exception {
    // Three edits at once: another leading ten digits in a receipt id (R4.2), an empty nrC, and a
    // rate with the unknown attribute x plus an added rate 5. minZ=13 also goes in the envelope.
    Run run = new Run(Run.example(BON2, "99999999992019011509300000120002",
        "nrC=\"1\"", "nrC=\"\"", COTE_0, "<cote cota=\"0\" tva=\"0.00\" x=\"1\"/><cote cota=\"5\" tva=\"0.00\"/>"),
        "minZ=13");

    run.assertReports("E", "R4.2");
    assertTrue(run.lines.get(0).startsWith("E | zi fiscala Z0012 | R2.3 | "));
    assertTrue(run.lines.contains("E | zi fiscala Z0012 | ATR | nrC | Atributul nrC nu are valoare"));
    run.assertReports("E", "ATR | x");
    run.assertReports("A", "R9.1");
    assertEquals(run.lines.toString(), 5, run.errors); // R28 for rate 5 besides the four above
    // The warning R9.1 counts only here, not among the five errors.
    assertEquals("1", run.info.getValue("cntAtentionari"));
  }

  @Test
  public void anElementOutOfOrderEndsTheReading() throws Exception {
    // An empty bonT after the end of mE breaks the allowed order. The structure error stops the
    // reading, so it is the last line, and the document is never finalized, leaving idMsj unset.
    Run run = new Run(Run.example("</mE>", "</mE><bonT/>"));

    assertEquals("E | zi fiscala Z0012 | STR | bonT | Elementul <bonT> nu este permis in aceasta pozitie",
        run.lines.get(run.lines.size() - 1));
    assertNull(run.info.getValue("idMsj"));
  }

  @Test
  public void twoFilesGoThroughOneValidatorEachWithItsResults() throws Exception {
    // One Validator object serves both files, so the second run must start with no messages or
    // values left from the first.
    Validator validator = new Validator();
    // Only the last digit of the receipt id changes, which gives a warning (R4.6), not an error.
    Run first = new Run(validator, Run.example(BON2, "12345678902019011509300000120003"), 0, null);
    Run second = new Run(validator, Run.example().replace("0012\"", "0013\"")
        .replace("00120001", "00130001").replace("00120002", "00130002"), 0, null);

    assertEquals(first.lines.toString(), 0, first.errors);
    first.assertReports("A", "R4.6");
    assertEquals("1", first.info.getValue("cntAtentionari"));
    assertEquals("0012", first.info.getValue("idZ"));
    assertEquals(second.lines.toString(), 0, second.errors);
    assertTrue(second.lines.isEmpty());
    assertEquals("0", second.info.getValue("cntAtentionari"));
    assertEquals("0013", second.info.getValue("idZ"));
    assertTrue(second.info.getValue("dateBonuri").startsWith("0013|"));
  }

  @Test
  public void extractionReadsNoFurtherThanMsj() throws Exception {
    // An unknown element right after the msj start would be a structure error. With flag 1 the
    // reading ends at msj, so none is reported.
    String xml = Run.example("cif=\"12345678\">", "cif=\"12345678\"><unknown/>");
    Run run = new Run(new Validator(), xml, 1, null);

    assertEquals(run.lines.toString(), 0, run.errors);
    assertEquals("L", run.info._tipPerioada);
    assertEquals("2019", run.info._an);
    assertEquals("01", run.info._luna);
    assertEquals("01", run.info._perioada);
    assertNull(run.info._cif);
    assertNull(run.info.getValue("dateBonuri"));
  }

  @Test
  public void messageIdRules() throws Exception {
    String idM = "idM=\"1234567890201901150800000012\"";
    // Each case changes a few characters of the 28-character idM, putting in a letter or a
    // different digit run.
    assertCases(new String[][] {
        {"E", "R2.4", idM, "idM=\"12345678902019011508000000x2\""},
        {"E", "R2.5", idM, "idM=\"1234567890210101150800000012\""},
        {"E", "R2.6", idM, "idM=\"12345678902O1901150800000012\""},
        {"E", "R2.7", idM, "idM=\"1234567890201913150800000012\""},
        {"E", "R2.8", idM, "idM=\"12345678902019x1150800000012\""},
        {"E", "R2.9", idM, "idM=\"1234567890201804300800000012\""},
        {"E", "R2.11", idM, "idM=\"1234567890201901320800000012\""},
    });
    // The NUI in the envelope differs from the one at the start of idM.
    new Run(Run.example(), "nui=1111111111").assertReports("E", "R2.2");
    Run shortId = new Run(Run.example(idM, "idM=\"123456789020190115080000012\""));
    shortId.assertReports("E", "R2.1");
    assertFalse(shortId.lines.toString(), shortId.reports("E", "XML")); // receipts and idR still read
  }

  @Test
  public void datesBeforeTheCertificateAreWarnings() throws Exception {
    // A certificate date after the message's dates turns them into warnings: no errors, and four
    // warnings across the three codes checked.
    Run run = new Run(Run.example(), "dataCertificatNUI=20190201000000");

    run.assertReports("A", "R2.12");
    run.assertReports("A", "R4.10");
    run.assertReports("A", "R14.8");
    assertEquals(run.lines.toString(), 0, run.errors);
    assertEquals("4", run.info.getValue("cntAtentionari"));
  }

  @Test
  public void receiptIdRules() throws Exception {
    assertCases(new String[][] {
        {"E", "R4.1", BON2, "1234567890201901150930000012002"},
        {"E", "R4.3", BON2, "12345678902019011509300000130002"},
        {"E", "R4.4", BON2, "12345678902019011509300000x20002"},
        {"A", "R4.6", BON2, "12345678902019011509300000120003"},
        {"E", "R4.7", BON2, "12345678902019011509300000120001"},
        {"A", "R4.8", BON2, "12345678902019011508500000120002"},
        {"E", "R4.9", BON2, "1234567890201901150930000012000x"},
        {"E", "R4.11", BON2, "12345678902019013209300000120002"},
    });
  }

  @Test
  public void rateRules() throws Exception {
    // R7 deletes the only rate of the first receipt. R26 deletes a receipt's rate 0 and gives the
    // Z rate 0 a tax of 1.00. R28 deletes the Z rate 0 while a receipt keeps rate 0. R39.1 adds a
    // Z rate 5. The from texts include the example's line breaks and indentation.
    assertCases(new String[][] {
        {"E", "R7", "<cote cota=\"19\" tva=\"1.90\"/>\n  </bonT>\n  <bonT", "</bonT>\n  <bonT"},
        {"A", "R26", COTE_0, "", "<coteZ cota=\"0\" tva=\"0.00\"", "<coteZ cota=\"0\" tva=\"1.00\""},
        {"E", "R28", COTEZ_0, ""},
        {"A", "R39.1", COTEZ_0, COTEZ_0 + "<coteZ cota=\"5\" tva=\"0.00\" tva_cui=\"0.00\"/>"},
    });
  }

  @Test
  public void anUnreadRateRaisesNoR28() throws Exception {
    // The rate 0 becomes abc and the Z rate 0 is deleted; the unread rate is an attribute error
    // and raises no R28.
    Run run = new Run(Run.example(COTE_0, "<cote cota=\"abc\" tva=\"0.00\"/>", COTEZ_0, ""));

    run.assertReports("E", "ATR | cota");
    assertFalse(run.lines.toString(), run.reports("E", "R28"));
  }

  @Test
  public void zReportIdRules() throws Exception {
    String idR = "1234567890201901152000000012";
    assertCases(new String[][] {
        {"E", "R14.1", idR, "123456789020190115200000012"},
        {"E", "R14.2", idR, "9999999999201901152000000012"},
        {"E", "R14.3", idR, "1234567890201901152000000013"},
        {"E", "R14.4", idR, "12345678902019011520000000x2"},
        {"A", "R14.5", idR, "1234567890201901150920000012"},
        {"E", "R14.6", idR, "12345678902019011520x0000012"},
        {"E", "R14.7", idR, "1234567890201901322000000012"},
    });
  }

  @Test
  public void countRules() throws Exception {
    assertCases(new String[][] {
        {"E", "R15", "nrAv=\"1\"", "nrAv=\"2\""},
        {"E", "R16", "nrB=\"2\"", "nrB=\"3\""},
    });
  }

  @Test
  public void timeStampRules() throws Exception {
    // An hour of 25 is an error. A time without seconds, a date with dashes, a start after the
    // end, or a late end are warnings.
    assertCases(new String[][] {
        {"E", "R30", "ora_avarie=\"15.01.2019 10:00:00\"", "ora_avarie=\"15.01.2019 25:00:00\""},
        {"A", "R51", "dataI=\"15.01.2019 10:00:00\"", "dataI=\"15.01.2019 10:00\""},
        {"A", "R52.1", "dataF=\"15.01.2019 10:15:00\"", "dataF=\"15-01-2019 10:15:00\""},
        {"A", "R52.2", "dataI=\"15.01.2019 10:00:00\"", "dataI=\"15.01.2019 10:20:00\""},
        {"A", "R52.3", "dataF=\"15.01.2019 10:15:00\"", "dataF=\"15.01.2019 21:00:00\""},
    });
  }

  @Test
  public void structureErrors() throws Exception {
    assertCases(new String[][] {
        {"E", "STR | zzz", "<mE", "<zzz/><mE"},
        {"E", "STR | bonT", "<mE", "<x:bonT xmlns:x=\"other\"/><mE"},
        {"E", "STR | mE", EV, ""},
        {"E", "XML", "</msj>", "</msj"},
    });
    Info info = new Info();
    // A file that does not exist makes the parser fail: one XML error, counted in the result.
    info.setValueP("xmlFileName", System.getProperty("java.io.tmpdir") + "/none.xml");
    assertEquals(1, new Validator().validate(info, 0, null, 0));
  }

  @Test
  public void attributeErrors() throws Exception {
    String nrC = "nrC=\"1\"";
    // The expected texts are prefixes of the reports. 11.901 has three decimals, and 1000 and
    // -1.00 fall outside their ranges.
    assertCases(new String[][] {
        {"E", "ATR | nrC | Atributul obligatoriu", nrC, ""},
        {"E", "ATR | idU | Atributul idU (123456) are mai mult de 5", "idU=\"1\"", "idU=\"123456\""},
        {"E", "ATR | nrC | Atributul nrC (x) nu este un numar", nrC, "nrC=\"x\""},
        {"E", "ATR | nrC | Atributul nrC (1000) nu se afla intre", nrC, "nrC=\"1000\""},
        {"E", "ATR | tipE | Atributul tipE (3) nu se afla in lista", "tipE=\"1\"", "tipE=\"3\""},
        {"E", "ATR | totB | Atributul totB (11.901) trebuie", "totB=\"11.90\"", "totB=\"11.901\""},
        {"E", "ATR | totB | Atributul totB (-1.00) nu se afla intre", "totB=\"11.90\"", "totB=\"-1.00\""},
    });
  }

}
