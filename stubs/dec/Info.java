package dec;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host framework's document info (written for this project, not the host's
 * code): the envelope values that the host hands in, and the results that the validator hands
 * back.
 */
public class Info {

  public int _indexOfPair;
  public long _decId;
  public String _tipPerioada;
  public String _an;
  public String _luna;
  public String _perioada;
  public String _cif;

  private final Map<String, String> _valuesP = new HashMap<>();
  private final Map<String, String> _values = new HashMap<>();

  /** An envelope value (nui, minZ, xmlFileName...), or ignoraZ as the validator sets it. */
  public String getValueP(String name) {
    return _valuesP.get(name);
  }

  public void setValueP(String name, String value) {
    _valuesP.put(name, value);
  }

  /** A result of the validation (idMsj, idZ, cntAtentionari, dateBonuri). */
  public String getValue(String name) {
    return _values.get(name);
  }

  public void setValue(String name, String value) {
    _values.put(name, value);
  }

}
