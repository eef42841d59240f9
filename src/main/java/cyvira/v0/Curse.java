package cyvira.v0;

/**
 * Clasa datelor unei curse (atributul nr_cursa)
 */
public class Curse extends DataObjectRoot {

  /**
   * Only one tag id, so this tag's attribute list lives in slot 0.
   */
  public static final int TAG_COUNT = 1;
  public static final int ID_INT_CURSE = 0;

  String _nr_cursa;
  boolean _nr_cursa_ok;

  public Curse(ValidatorImpl validator, DataObjectRoot parent) {
    super(validator, parent, TAG_COUNT);
  }

  public void initialization() {
    // initializari
    _nr_cursa = null;
    _nr_cursa_ok = false;
  }

  /**
   * Reads only nr_cursa as text. No cross-field rules apply, and aggregation adds nothing.
   */
  public void checkTag(int codTag) {
    startValidation(codTag);

    _nr_cursa = _validator.nextAttribute("nr_cursa", 20, 4, 1);
    _nr_cursa_ok = _validator._attributeOK;

    endValidation(codTag);
  }

  /**
   * Agregarea datelor din subordine. Considerandu-se ca sub-secventele au fost verificate, in acest loc se verifica sectiuni specifice zonei, cu privire la ansamblu fisierului. !!!!
   */
  public void aggregation(int codTag) {

  }

}
