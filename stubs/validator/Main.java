package validator;

import cyvira.Validator;
import dec.DECValidatorRoot;
import dec.Info;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host program (written for this project, not the host's code): does what the
 * host does with the validator and no more.
 *
 * <pre>
 * java -cp "target/classes:target/lib/*" validator.Main [-extract] [-db] FILE.xml... [name=value...]
 * </pre>
 *
 * Each FILE goes through one Validator with the envelope values name=value; -extract extracts the
 * period alone, -db is server mode on the host's connection conA4200. Host settings are JVM system
 * properties. Exit status 1 when a file has errors.
 */
public class Main {

  public static void main(String[] args) throws Exception {
    int extractValuesFlag = 0;
    Connection connection = null;
    List<String> files = new ArrayList<>();
    Map<String, String> values = new LinkedHashMap<>();
    for (String arg : args) {
      int eq = arg.indexOf('=');
      if (arg.equals("-extract")) {
        extractValuesFlag = 1;
      } else if (arg.equals("-db")) {
        connection = DECConnection.getConnection("conA4200");
        if (connection == null) {
          System.err.println(DECConnection.getEroareConectare());
          System.exit(1);
        }
      } else if (eq > 0) {
        values.put(arg.substring(0, eq), arg.substring(eq + 1));
      } else {
        files.add(arg);
      }
    }

    Validator validator = new Validator();
    boolean errors = false;
    for (String file : files) {
      Info info = new Info();
      values.forEach(info::setValueP);
      info.setValueP("xmlFileName", file);
      if (values.containsKey("a4200DecId")) {
        info._decId = Long.parseLong(values.get("a4200DecId"));
      }
      errors |= validator.validate(info, extractValuesFlag, connection, 0) > 0;

      System.out.println("# " + file);
      Files.readAllLines(Path.of(DECValidatorRoot.errorFileName(file)))
          .forEach(System.out::println);
      print("idMsj", info.getValue("idMsj"));
      print("idZ", info.getValue("idZ"));
      print("cntAtentionari", info.getValue("cntAtentionari"));
      print("dateBonuri", info.getValue("dateBonuri"));
      print("ignoraZ", info.getValueP("ignoraZ"));
      print("tipPerioada", info._tipPerioada);
      print("an", info._an);
      print("luna", info._luna);
      print("perioada", info._perioada);
      print("cif", info._cif);
    }
    System.exit(errors ? 1 : 0);
  }

  private static void print(String name, String value) {
    if (value != null) {
      System.out.println(name + "=" + value);
    }
  }

}
