/*
 * Validates one Z-report VAT rate tag under a Msj parent by reading the rate, tva and tva_cui, and
 * warns when the rate is not in the version's allowed list. Aggregation checks the rate's bit in
 * the Msj bitsets: a taxed rate must have its bit in _contorizareCoteB2, and the bit is cleared
 * from _contorizareCoteB.
 */
package cyvira.v0;

import java.util.Arrays;

/**
 * Clasa datelor de tip T.V.A. din raportul Z - tag-ul &lt;coteZ
 */
public class CoteZ extends DataObjectRoot {

  public static final int TAG_COUNT = 1;
  public static final int ID_INT_COTEZ = 0;

  String _cota;
  long _cota_f;
  boolean _cota_ok;

  String _tva;
  double _tva_f;
  boolean _tva_ok;

  String _tva_cui;
  double _tva_cui_f;
  boolean _tva_cui_ok;

  public CoteZ(ValidatorImpl validator, DataObjectRoot parent) {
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

    _tva_cui = null;
    _tva_cui_f = 0;
    _tva_cui_ok = false;
  }

  public void checkTag(int codTag) {
    startValidation(codTag);

    _cota = _validator.nextAttributeInInterval((long)0, (long)99, "cota", 0, 1, 1);
    _cota_f = _validator._integerValue;
    _cota_ok = _validator._attributeOK;
    // R39 cota trebuie sa fie din lista de cote disponibile
    if (_cota_ok && Arrays.binarySearch(_params._listaCote, _cota_f) < 0) {
      // binarySearch needs _listaCote sorted, as Parameters_v0 makes it; with {0, 19}, rate 9
      // gives a negative result and R39.1 adds to _cntAtentionari, while _cota_ok stays true.
      _validator.addError(
          1,
          "R39.1",
          "",
          _validator.fillParams("CotaZ cu nivelul @0@ nu se afla in lista cotelor permise. Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.",
              new Object[]{_cota}), 0);
      ((Msj) _parent)._cntAtentionari++;
    }

    _tva = _validator.nextAttributeDblPattern(0.0, null, 20, 2, "tva", 1);
    _tva_f = _validator._realValue;
    _tva_ok = _validator._attributeOK;

    _tva_cui = _validator.nextAttributeDblPattern(0.0, null, 20, 2, "tva_cui", 1);
    _tva_cui_f = _validator._realValue;
    _tva_cui_ok = _validator._attributeOK;

    endValidation(codTag);

  }

  /**
   * Agregarea datelor din subordine. Considerandu-se ca sub-secventele au fost verificate, in acest loc se verifica sectiuni specifice zonei, cu privire la ansamblu fisierului. !!!!
   */
  public void aggregation(int codTag) {
    Msj msj = (Msj) _parent;

    // R26:
    if (_tva_f > .009) {
      // A rate maps to word cota/64 and bit cota%64, so 19 tests bit 19 of word 0 and 99 tests bit
      // 35 of word 1.
      if ((msj._contorizareCoteB2[(int) (_cota_f / 64)] & (1l << (_cota_f % 64))) == 0) {
        _validator
            .addError(
                1,
                "R26",
                "",
                _validator
                    .fillParams(
                        "Eroare: coteZ @0@ apare in raport Z cu tva (@1@) > 0 dar nu apare in cotele de bonuri. Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.",
                        new Object[]{_cota, _tva}), 0);
        msj._cntAtentionari++;
      }
    }
    // Removes this rate from _contorizareCoteB, where Cote.aggregation sets a bit for each receipt
    // rate.
    msj._contorizareCoteB[(int) (_cota_f / 64)] &= ~(1l << (_cota_f % 64));
  }

}
