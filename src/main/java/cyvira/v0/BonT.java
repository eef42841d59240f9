/*
 * Validates one fiscal receipt tag: reads idB, nrC, totB and totTva, then checks the 32-character
 * idB against the parent Msj. The id is split into NUI (0-10), compact date (10-24), Z report
 * number (24-28) and receipt number (28-32). Each part is matched with Msj fields, and the number
 * and date are compared with the previous receipt's, which is then written back into Msj, so
 * receipts must be checked in document order.
 */
package cyvira.v0;

import dec.DECConst;

/**
 * Clasa datelor "Amanuntite" ale unui bon fiscal - tag-ul &lt;bonT
 */
public class BonT extends DataObjectRoot {

  /**
   * A single attribute-list slot is kept in _attribFullList, addressed by index ID_INT_BONT.
   */
  public static final int TAG_COUNT = 1;
  public static final int ID_INT_BONT = 0;

  /**
   * Each attribute keeps its raw text, a parsed value for numbers (_f) and the validator's
   * _attributeOK flag, which later rules test before using the value.
   */
  String _idB;
  boolean _idB_ok;

  String _nrC;
  long _nrC_f;
  boolean _nrC_ok;

  String _totB;
  double _totB_f;
  boolean _totB_ok;

  String _totTva;
  double _totTva_f;
  boolean _totTva_ok;

  String _idBon;
  long _idBon_f;
  String _idDataB;

  public BonT(ValidatorImpl validator, DataObjectRoot parent) {
    super(validator, parent, TAG_COUNT);
  }

  public void initialization() {
    // initializari
    _idB = null;
    _idB_ok = false;

    _nrC = null;
    _nrC_f = 0;
    _nrC_ok = false;

    _totB = null;
    _totB_f = 0;
    _totB_ok = false;

    _totTva = null;
    _totTva_f = 0;
    _totTva_ok = false;

  }

  public void checkTag(int codTag) {
    // startValidation must run first so the validator works on this tag's attribute list;
    // endValidation stores the list back into slot codTag.
    startValidation(codTag);

    // Each next* call overwrites the validator's _integerValue, _realValue and _attributeOK, so
    // they are copied right after the call that set them.
    _idB = _validator.nextAttribute("idB", 32, 4, 1);
    _idB_ok = _validator._attributeOK;

    _nrC = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_3, "nrC", 0, 1, 1);
    _nrC_f = _validator._integerValue;
    _nrC_ok = _validator._attributeOK;

    _totB = _validator.nextAttributeDblPattern(0.0, null, 20, 2, "totB", 1);
    _totB_f = _validator._realValue;
    _totB_ok = _validator._attributeOK;

    _totTva = _validator.nextAttributeDblPattern(0.0, null, 20, 2, "totTva", 1);
    _totTva_f = _validator._realValue;
    _totTva_ok = _validator._attributeOK;

    verificariIdB();

    endValidation(codTag);

  }

  /**
   * Agregarea datelor din subordine. Considerandu-se ca sub-secventele au fost verificate, in acest loc se verifica sectiuni specifice zonei, cu privire la ansamblu fisierului. !!!!
   */
  public void aggregation(int codTag) {
    // R7 : Daca totTva > 0 trebuie sa existe cel putin o sectiune cote <cote
    if (_totTva_ok && _totTva_f >= .009 && _validator._cntCote == 0) {
      // The .009 threshold counts a totTva of 0.01 or more as positive, so totTva 0.01 with
      // _cntCote 0 raises R7 and marks idB bad.
      _validator.addError(1, "R7", "", _validator.fillParams("Daca totTva (@0@) > 0 trebuie sa existe cel putin o sectiune cote", new Object[]{_totTva}));
      _idB_ok = false;
    }
  }

  /**
   * Validare reguli pe identificator Bon
   */
  private void verificariIdB() {

    // A missing or rejected idB skips every id check and leaves Msj's previous-receipt data
    // unchanged.
    if (!_idB_ok) {
      return;
    }

    // R4.1 ID bon fiscal are lungimea necorespunzatoare
    if (_idB.length() != 32) {
      // The exact length is checked first because substring(28, 32) would throw on a shorter id.
      _validator.addError(1, "R4.1", "", _validator.fillParams("Identificatorul Bonului fiscal trebuie sa aiba structura 'NNNNNNNNNNAAAALLZZHHMMSSRRRRBBBB' (32 caractere): @0@", new Object[]{_idB}));
      _idB_ok = false;
      return;
    }

    // R4.2 NUI din ID bon fiscal diferit de NUI din declaratie
    String nui = _idB.substring(0, 10);
    // The parent must be a Msj; when its NUI is null, R4.2 is skipped rather than failed.
    Msj msj = (Msj) _parent;
    if (msj._nui != null && !msj._nui.equals(nui)) {
      _validator.addError(1, "R4.2", "", _validator.fillParams("NUI din identificatorul mesaj (@0@) trebuie sa fie acelasi cu cel din identificatorul bonului fiscal (@1@)", new Object[]{msj._nui, nui}));
      _idB_ok = false;
    }

    // ID data
    _idDataB = _idB.substring(10, 24);

    // R4.3 ID raport Z din ID bon fiscal diferit de ID raport Z din declaratie
    String idZB = _idB.substring(24, 28);
    long idZB_f = 0;
    try {
      // Text such as '0012' parses to 12 and must equal msj._idZ_f; non-numeric text throws and
      // becomes R4.4.
      idZB_f = Long.parseLong(idZB);
      if (idZB_f != msj._idZ_f) {
        _validator.addError(1, "R4.3", "",
            _validator.fillParams("ID raport Z din identificatorul mesaj (@0@) este diferit de ID raport Z din bonul fiscal (@1@)", new Object[]{msj._idZ, idZB}));
        _idB_ok = false;
      }
    } catch (Throwable ex) {
      _validator.addError(1, "R4.4", "", _validator.fillParams("ID raport Z (@0@) din identificatorul bonului fiscal (@1@) este nenumeric", new Object[]{idZB, _idB}));
      _idB_ok = false;
    }

    // R4.5 Eroare la nivelul datei din id bon fiscal
    String err = null;
    try {
      // validareDataCompacta returns an error text or null; the date is then compared with
      // _dataCertificatNUI as a string, and an earlier date adds to _cntAtentionari while _idB_ok
      // stays true.
      if ((err = Msj.validareDataCompacta(_idDataB)) != null) {
        _validator.addError(1, "R4.11", "", _validator.fillParams("Data din identificatorul bonului fiscal (@0@) are componente nenumerice sau eronate (@1@). Contactati distribuitorul.", new Object[]{_idB, err}));
        _idB_ok = false;
      } else if (_idDataB.compareTo(_validator._dataCertificatNUI) < 0) {
        if (_validator.suntPeServer()) {
          _validator.addError(
              1,
              "R4.10",
              "",
              _validator.fillParams(
                  "Data din identificatorul bonului fiscal (@0@) este anterioara datei din certificatul de obtinere a NUI (@1@). Contactati distribuitorul sau tehnicianul de service.",
                  new Object[]{_idB, _validator._dataCertificatNUI}),
              0);
        } else {
          _validator
              .addError(
                  1,
                  "R4.10",
                  "",
                  _validator
                      .fillParams(
                          "Data din identificatorul bonului fiscal (@0@) este anterioara datei primei autorizari: 20180524. Contactati distribuitorul sau tehnicianul de service.",
                          new Object[]{_idB}), 0);
        }
        msj._cntAtentionari++;
      }
    } catch (Throwable ex) {
      // Any exception from the date check or comparison is reported as R4.5.
      _validator.addError(1, "R4.5", "", _validator.fillParams("Data din identificatorul bonului fiscal (@0@) are componente nenumerice sau eronate. Contactati distribuitorul.", new Object[]{_idB}));
      _idB_ok = false;
    }

    // ID bon
    _idBon = _idB.substring(28, 32);
    try {
      _idBon_f = Long.parseLong(_idBon);

      if (_idBon_f == 1) {
        msj._dataPrimBon = _idDataB;
      }

      // R4.6
      if (_idBon_f != msj._nrBonPrecedent + 1) {
        // With a previous number of 7, receipt 8 passes, 9 skips one number and is only an R4.6
        // warning, and 7, 5 or 12 give the R4.7 error.
        if (_idBon_f - msj._nrBonPrecedent == 2) {
          _validator.addError(1, "R4.6", "",
              _validator.fillParams("ID Bon din identificatorul bonului fiscal (@0@) trebuie sa fie strict mai mare decat ID-ul bonului precedent (@1@) si fara goluri", new Object[]{_idBon,
                  Long.toString(msj._nrBonPrecedent)}), 0);
          msj._cntAtentionari++;
        } else {
          // R4.7
          _validator.addError(1, "R4.7", "",
              _validator.fillParams("ID Bon din identificatorul bonului fiscal (@0@) trebuie sa fie strict mai mare decat ID-ul bonului precedent (@1@) si fara goluri", new Object[]{_idBon,
                  Long.toString(msj._nrBonPrecedent)}));
          _idB_ok = false;
        }
      }

      // R4.8 Data din ID bon fiscal trebuie sa fie mai mare sau egala cu data din ID bon precedent.
      if (msj._nrBonPrecedent != 0 && _idDataB.compareTo(msj._dataBonPrecedent) < 0) {
        _validator
            .addError(
                1,
                "R4.8",
                "",
                _validator
                    .fillParams(
                        "data din identificatorul bonului fiscal (@0@) nu trebuie sa fie anterioara datei din identificatorul bonului precedent (@1@). Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.",
                        new Object[]{_idB, msj._idBonPrecedent}), 0);
        msj._cntAtentionari++;
        _idB_ok = false;
      }
    } catch (Throwable ex) {
      // R4.9 ID bon fiscal nenumeric
      _validator.addError(1, "R4.9", "", _validator.fillParams("ID bon (@0@) din identificatorul bonului fiscal (@1@) este nenumeric", new Object[]{_idBon, _idB}));
      _idB_ok = false;
    }

    // This runs even when the checks above failed; if the receipt number did not parse, _idBon_f
    // keeps its earlier value.
    msj._dataBonPrecedent = _idDataB;
    msj._idBonPrecedent = _idB;
    msj._nrBonPrecedent = _idBon_f;

  }

}
