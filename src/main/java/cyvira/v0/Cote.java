package cyvira.v0;

import java.util.Arrays;

/**
 * Clasa datelor de tip T.V.A. ale unui bon fiscal - tag-ul &lt;cote
 */
public class Cote extends DataObjectRoot {

  public static final int TAG_COUNT = 1;
  public static final int ID_INT_COTE = 0;

  String _cota;
  long _cota_f;
  boolean _cota_ok;

  String _tva;
  double _tva_f;
  boolean _tva_ok;

  String _idBon;

  public Cote(ValidatorImpl validator, DataObjectRoot parent) {
    super(validator, parent, TAG_COUNT);
  }

  public void initialization() {
    // initializari
    _cota = null;
    _cota_f = 0;
    _cota_ok = false;

    _tva = null;
    _tva_f = 0;
    _tva_ok = false;
  }

  public void checkTag(int codTag) {
    startValidation(codTag);

    // The rate must be an integer from 0 to 99. This also bounds the bitset index used in
    // aggregation.
    _cota = _validator.nextAttributeInInterval((long)0, (long)99, "cota", 0, 1, 1);
    _cota_f = _validator._integerValue;
    _cota_ok = _validator._attributeOK;
    // R9 cota trebuie sa fie din lista de cote disponibile
    if (_cota_ok && Arrays.binarySearch(_params._listaCote, _cota_f) < 0) {
      // _cota_f is boxed to Long to match the Long[] list. An unlisted rate is a counted warning
      // on Msj, and _cota_ok stays true.
      _validator.addError(
          1,
          "R9.1",
          "",
          _validator.fillParams("Cota cu nivelul @0@ nu se afla in lista cotelor permise. Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", new Object[]{_cota}),
          0);
      ((Msj) ((BonT) _parent)._parent)._cntAtentionari++;
    }

    _tva = _validator.nextAttributeDblPattern(0.0, null, 20, 2, "tva", 1);
    _tva_f = _validator._realValue;
    _tva_ok = _validator._attributeOK;

    endValidation(codTag);

    // Copies the bon number text from the enclosing BonT, which its own checkTag sets.
    BonT bon = (BonT) _parent;
    _idBon = bon._idBon;

  }

  /**
   * Agregarea datelor din subordine. Considerandu-se ca sub-secventele au fost verificate, in acest loc se verifica sectiuni specifice zonei, cu privire la ansamblu fisierului. !!!!
   */
  public void aggregation(int codTag) {
    BonT bonT = (BonT) _parent;
    // Below, rate r sets bit r%64 of word r/64. Example: 19 sets word 0, mask 1L<<19, and 99 sets
    // word 1, bit 35.
    Msj msj = (Msj) bonT._parent;
    if (_cota_ok) {
      // R22: Setam bitul corespunator cotei T.V.A
      msj._contorizareCoteB[(int) (_cota_f / 64)] |= (1l << (_cota_f % 64));
    }
  }

}
