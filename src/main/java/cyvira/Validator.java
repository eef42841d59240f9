/*
 * Registers this declaration's name and version table with ValidatorRoot on construction, and
 * holds two date formats, spaced and compact, shared across all instances.
 */
package cyvira;

import dec.ValidatorRoot;

import java.text.SimpleDateFormat;

public class Validator extends ValidatorRoot {

  public static final String DECLARATION_name = "a4202";

  public static SimpleDateFormat _dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

  /**
   * Formatul compact de data (yyyyMMddHHmmss).
   */
  public static SimpleDateFormat _dateFormatCompact = new SimpleDateFormat("yyyyMMddHHmmss");

  /** Tabela de versiuni ale declaratie */
  private static String[] _dateVersionTable =
  {
   "2018-05 J1.0.0 0 0 2019-01-14",
  };

  static {
    // Non-lenient parsing rejects a value such as month 13 instead of rolling it into the next
    // year.
    _dateFormat.setLenient(false);
    _dateFormatCompact.setLenient(false);
  }
  
  public Validator(){
    initialize(DECLARATION_name, _dateVersionTable);
  }

}
