package dec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the host framework's engine (written for this project, not the host's code). It
 * reads one message with SAX, checks each element against the tag table and the precedence pairs,
 * hands each start and end to the implementation, reads the attributes for it with their checks,
 * and keeps the document's messages.
 */
public abstract class DECValidatorRoot {

  public Info _info;
  /** A connection was given: server mode. */
  public boolean _writeDB;
  public long _option;
  /** 0 validation, 1 extraction; the implementation sets 2 to stop the reading. */
  public int _extractValuesFlag;
  /** Results of the last attribute read; the values only when it is OK, else 0. */
  public boolean _attributeOK;
  public long _integerValue;
  public double _realValue;

  /** The version's parameters, set by ValidatorRoot. */
  Object _params;
  private DECTag[] _tags;
  private long[] _precedence;
  private String _namespace;
  private DECDbAccessRoot _dbAccess;
  private String _xmlFile;
  private boolean _keepErrorFile;

  private Attributes _attributes;
  private Set<String> _knownAttributes;
  private boolean _recordAttributes;

  /** Messages of the document: E or A, id, code, field, text. */
  private final List<String[]> _messages = new ArrayList<>();
  private int _errors;
  private String _idError;
  private String _deferredMask;
  private int _deferredFrom;

  public abstract void initializareDocument();

  public abstract void finalizareDocument(Info info);

  protected abstract DECDbAccessRoot getDbAccess();

  protected abstract void endDeclaratie(int errors);

  public abstract int validareStartTag(int id);

  public abstract int validareEndTag(int id);

  protected void init(DECTag[] tags, long[] precedence, String namespace) {
    _tags = tags;
    _precedence = precedence.clone();
    Arrays.sort(_precedence);
    _namespace = namespace;
  }

  // An event is 2 * id for the start of tag id, 2 * id + 1 for its end; a pair codes the event
  // with the one that may stand right before it (-1: the beginning of the document).
  private static long pair(int event, int previous) {
    return ((long) event << 32) | (previous & 0xffffffffL);
  }

  /** The document may begin with tag id. */
  protected static long start(int id) {
    return pair(2 * id, -1);
  }

  /** Tag id may start right after tag prev starts. */
  protected static long startStart(int id, int prev) {
    return pair(2 * id, 2 * prev);
  }

  /** Tag id may start right after tag prev ends. */
  protected static long startEnd(int id, int prev) {
    return pair(2 * id, 2 * prev + 1);
  }

  /** Tag id may end right after tag prev starts. */
  protected static long endStart(int id, int prev) {
    return pair(2 * id + 1, 2 * prev);
  }

  /** Tag id may end right after tag prev ends. */
  protected static long endEnd(int id, int prev) {
    return pair(2 * id + 1, 2 * prev + 1);
  }

  /** The file that keeps the messages of the document xmlFile. */
  public static String errorFileName(String xmlFile) {
    return xmlFile.replaceFirst("\\.xml$", "") + ".err.txt";
  }

  /** Validates one document and returns its count of errors. */
  int validate(Info info, int extractValuesFlag, Connection connection, long option)
      throws IOException {
    _info = info;
    _extractValuesFlag = extractValuesFlag;
    _writeDB = connection != null;
    _option = option;
    _messages.clear();
    _errors = 0;
    _idError = "";
    _deferredMask = null;
    if (_writeDB) {
      if (_dbAccess == null) {
        _dbAccess = getDbAccess();
        _dbAccess._validator = this;
      }
      String error = _dbAccess.connectDB(connection);
      if (error != null) {
        _dbAccess.establishResults(error, 4, "conectare la BD");
      }
    }
    initializareDocument();
    if (read()) {
      finalizareDocument(info);
    }
    endDeclaratie(_errors);
    if (_keepErrorFile) {
      List<String> lines = new ArrayList<>();
      for (String[] message : _messages) {
        List<String> parts = new ArrayList<>();
        for (String part : message) {
          if (part != null && !part.isEmpty()) {
            parts.add(part);
          }
        }
        lines.add(String.join(" | ", parts));
      }
      Files.write(Path.of(errorFileName(_xmlFile)), lines);
    }
    return _errors;
  }

  /** Thrown to end the reading: after a structure error, or once the values are extracted. */
  private static class StopReading extends SAXException {
    final boolean _error;

    StopReading(boolean error) {
      _error = error;
    }
  }

  /** Reads the document; false when an error ended the reading. */
  private boolean read() {
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.newSAXParser().parse(Path.of(_xmlFile).toFile(), new Handler());
      return true;
    } catch (StopReading stop) {
      return !stop._error;
    } catch (Exception ex) {
      addError(1, "XML", "", ex.getMessage() == null ? ex.toString() : ex.getMessage());
      return false;
    }
  }

  private class Handler extends DefaultHandler {
    private int _previous = -1;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
      int id = tagId(uri, localName, 0);
      _attributes = attributes;
      validareStartTag(id);
      if (_extractValuesFlag == 2) {
        throw new StopReading(false);
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      validareEndTag(tagId(uri, localName, 1));
    }

    /** The tag's id, once its start (end 0) or end (end 1) is allowed after the last event. */
    private int tagId(String uri, String name, int end) throws StopReading {
      if (!_namespace.equals(uri)) {
        throw structureError(name, "Elementul <" + name + "> nu apartine spatiului de nume "
            + _namespace);
      }
      for (DECTag tag : _tags) {
        if (tag._name.equals(name)) {
          int event = 2 * tag._id + end;
          if (Arrays.binarySearch(_precedence, pair(event, _previous)) < 0) {
            throw structureError(name, (end == 0 ? "Elementul <" : "Sfarsitul elementului </")
                + name + "> nu este permis in aceasta pozitie");
          }
          _previous = event;
          return tag._id;
        }
      }
      throw structureError(name, "Elementul <" + name + "> nu este cunoscut");
    }

    private StopReading structureError(String name, String text) {
      addError(1, "STR", name, text);
      return new StopReading(true);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // attributes of the current element
  // ---------------------------------------------------------------------------------------------

  /**
   * Starts the attribute check of the element. With null, the names read from now on are recorded
   * as its known attributes; else saved is that list.
   */
  @SuppressWarnings("unchecked")
  public void initializeAtribList(Object saved) {
    _recordAttributes = saved == null;
    _knownAttributes = saved == null ? new HashSet<>() : (Set<String>) saved;
  }

  /**
   * An attribute of the element, in no namespace, that is not known is an error. Returns the
   * newly recorded list, or null when a saved one was used.
   */
  public Object finalizeAttribCheck() {
    for (int i = 0; i < _attributes.getLength(); i++) {
      String name = _attributes.getLocalName(i);
      if (_attributes.getURI(i).isEmpty() && !_knownAttributes.contains(name)) {
        addError(1, "ATR", name, "Atributul " + name + " nu este cunoscut");
      }
    }
    return _recordAttributes ? _knownAttributes : null;
  }

  private String attributeError(String name, String value, String text) {
    _attributeOK = false;
    _integerValue = 0;
    _realValue = 0;
    addError(1, "ATR", name, text);
    return value;
  }

  /**
   * Reads attribute name: type 1 a whole number, 4 a text; use 1 required, 2 optional; maxLength
   * 0 for no limit. An absent attribute reads as "".
   */
  public String nextAttribute(String name, int maxLength, int type, int use) {
    _attributeOK = false;
    _integerValue = 0;
    _realValue = 0;
    if (_recordAttributes) {
      _knownAttributes.add(name);
    }
    String value = _attributes.getValue("", name);
    if (value == null) {
      if (use == 1) {
        addError(1, "ATR", name, "Atributul obligatoriu " + name + " lipseste");
      }
      return "";
    }
    if (value.isEmpty()) {
      return attributeError(name, value, "Atributul " + name + " nu are valoare");
    }
    if (maxLength > 0 && value.length() > maxLength) {
      return attributeError(name, value, "Atributul " + name + " (" + value
          + ") are mai mult de " + maxLength + " caractere");
    }
    if (type == 1) {
      try {
        _integerValue = Long.parseLong(value);
      } catch (NumberFormatException ex) {
        return attributeError(name, value, "Atributul " + name + " (" + value
            + ") nu este un numar intreg");
      }
    }
    _attributeOK = true;
    return value;
  }

  public String nextAttributeInInterval(long min, long max, String name, int maxLength, int type,
      int use) {
    String value = nextAttribute(name, maxLength, type, use);
    if (_attributeOK && (_integerValue < min || _integerValue > max)) {
      return attributeError(name, value, "Atributul " + name + " (" + value
          + ") nu se afla intre " + min + " si " + max);
    }
    return value;
  }

  /** sortedList is searched with Arrays.binarySearch. */
  public String nextAttributeInList(Long[] sortedList, String name, int maxLength, int type,
      int use) {
    String value = nextAttribute(name, maxLength, type, use);
    if (_attributeOK && Arrays.binarySearch(sortedList, _integerValue) < 0) {
      return attributeError(name, value, "Atributul " + name + " (" + value
          + ") nu se afla in lista " + Arrays.toString(sortedList));
    }
    return value;
  }

  /**
   * A number of at most intDigits digits before the point and decimals after it, at least min and,
   * when max is given, at most max.
   */
  public String nextAttributeDblPattern(double min, Double max, int intDigits, int decimals,
      String name, int use) {
    String value = nextAttribute(name, 0, 4, use);
    if (!_attributeOK) {
      return value;
    }
    if (!value.matches("-?\\d{1," + intDigits + "}(\\.\\d{1," + decimals + "})?")) {
      return attributeError(name, value, "Atributul " + name + " (" + value
          + ") trebuie sa aiba cel mult " + intDigits + " cifre intregi si " + decimals
          + " zecimale");
    }
    _realValue = Double.parseDouble(value);
    if (_realValue < min || (max != null && _realValue > max)) {
      return attributeError(name, value, "Atributul " + name + " (" + value
          + ") nu se afla intre " + min + " si " + (max == null ? "" : max));
    }
    return value;
  }

  // ---------------------------------------------------------------------------------------------
  // messages
  // ---------------------------------------------------------------------------------------------

  /** An error of the document. */
  public void addError(int level, String code, String field, String text) {
    addError(level, code, field, text, 1);
  }

  /** An error, or with error 0 a warning. */
  public void addError(int level, String code, String field, String text, int error) {
    _messages.add(new String[] {error == 0 ? "A" : "E", _deferredMask == null ? _idError : null,
        code, field, text});
    if (error != 0) {
      _errors++;
    }
  }

  /** Puts String.valueOf(params[i]) in the place of each @i@. */
  public String fillParams(String text, Object[] params) {
    for (int i = 0; i < params.length; i++) {
      text = text.replace("@" + i + "@", String.valueOf(params[i]));
    }
    return text;
  }

  /** The id of the messages added from now on. */
  public void setIdError(String id) {
    _idError = id;
  }

  /** The messages added from now on get their id when exitDeferredError fills the mask. */
  public void initDeferredError(String mask) {
    _deferredMask = mask;
    _deferredFrom = _messages.size();
  }

  public void exitDeferredError(Object[] params) {
    String id = fillParams(_deferredMask, params);
    for (int i = _deferredFrom; i < _messages.size(); i++) {
      _messages.get(i)[1] = id;
    }
    _deferredMask = null;
  }

  // ---------------------------------------------------------------------------------------------

  public void setXmlFile(String xmlFile) {
    _xmlFile = xmlFile;
  }

  /** With true, the messages of the document go to its error file, one a line. */
  public void setKeepErrorFile(boolean keepErrorFile) {
    _keepErrorFile = keepErrorFile;
  }

  /** The version's Parameters object. */
  public Object getParams() {
    return _params;
  }

  /** "" for null, else s trimmed. */
  public String adjustString(String s) {
    return s == null ? "" : s.trim();
  }

}
