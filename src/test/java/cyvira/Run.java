package cyvira;

import static org.junit.Assert.assertTrue;

import dec.DECValidatorRoot;
import dec.Info;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;

/** One message run through a Validator as the host runs it, and what the validator gave back. */
class Run {

  static final String ENVELOPE = "nui=1234567890 minZ=1 maxZ=100 dataCertificatNUI=20180601000000";

  final Info info = new Info();
  final int errors;
  /** The lines of the message's error file. */
  final List<String> lines;

  /** envelope: name=value, over ENVELOPE. */
  Run(Validator validator, String xml, int extractValuesFlag, Connection connection,
      String... envelope) throws Exception {
    Path file = Files.createTempFile("msj", ".xml");
    file.toFile().deleteOnExit();
    Files.writeString(file, xml);
    for (String value : (ENVELOPE + " " + String.join(" ", envelope)).trim().split(" ")) {
      String[] pair = value.split("=", 2);
      info.setValueP(pair[0], pair[1]);
    }
    if (info.getValueP("a4200DecId") != null) {
      info._decId = Long.parseLong(info.getValueP("a4200DecId"));
    }
    info.setValueP("xmlFileName", file.toString());
    errors = validator.validate(info, extractValuesFlag, connection, 0);
    Path errorFile = Path.of(DECValidatorRoot.errorFileName(file.toString()));
    errorFile.toFile().deleteOnExit();
    lines = Files.readAllLines(errorFile);
  }

  Run(String xml, String... envelope) throws Exception {
    this(new Validator(), xml, 0, null, envelope);
  }

  /** The example message with each pair of texts (from, to) replaced. */
  static String example(String... fromTo) throws Exception {
    String xml = Files.readString(Path.of("example/zi-fiscala.xml"));
    for (int i = 0; i < fromTo.length; i += 2) {
      assertTrue(fromTo[i], xml.contains(fromTo[i]));
      xml = xml.replace(fromTo[i], fromTo[i + 1]);
    }
    return xml;
  }

  /** A line of kind E (error) or A (warning) with code, or with code | field | start of text. */
  boolean reports(String kind, String code) {
    return lines.stream().anyMatch(l -> l.startsWith(kind + " | ") && (l + " ").contains(" | " + code + " "));
  }

  void assertReports(String kind, String code) {
    assertTrue(kind + " " + code + " in " + lines, reports(kind, code));
  }

}
