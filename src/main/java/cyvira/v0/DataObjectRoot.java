package cyvira.v0;

import cyvira.Parameters;

/**
 * Clasa de baza pentru orice structura din declaratie<br>
 * Natural, fiecare obiect trebuie sa pastreze referintele catre obiectul de verificare (ValidatorImpl) si catre obiectul parinte dar si referinta catre parametrii versiunii.<br>
 * Deoarece indicia tabelelor la nivel de citire a atributelor are nevoie de indice, aici exista si ultima lista care pastreaza informatia datele efective din tableluri indexate.
 * 
 */
public abstract class DataObjectRoot {

  /** Referinta generala catre obiectul de verificare */
  ValidatorImpl _validator;
  /** Referinta catre parametrii versiunii */
  Parameters _params;
  /** Referinta catre parinte. */
  DataObjectRoot _parent;

  /**
   * Lista care pastreaza informatia datelor efective din tablelurile indexate.
   */
  Object[] _attribFullList;

  /**
   * Daca constructorul este apelat cu numar de ID-uri de tag-uri egal cu 0, se va folosi prin default 1
   */
  public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent, int count) {
    // _validator must be assigned before setParams, which reads the parameters and pair index from
    // it.
    _validator = validator;
    _parent = parent;
    setParams();
    // A count of 0 becomes 1, so slot 0 always exists for startValidation(0).
    if (count == 0) {
      count = 1;
    }
    _attribFullList = new Object[count];
    for (int i = 0; i < count; i++) {
      _attribFullList[i] = null;
    }
  }

  public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent) {
    this(validator, parent, 1);
  }

  /**
   * Initiere tabel de atribute specifice tag-ului. <b>TREBUIE APELAT CA PRIMA INSTRUCTIUNE IN CADRUL checkTag !</b>
   */
  protected void startValidation(int idTag) {
    // idTag must be below the count given to the constructor. The stored list is null until
    // endValidation first saves one.
    _validator.initializeAtribList(_attribFullList[idTag]);
  }

  /**
   * Ultimile operatii specifice tag-ului
   */
  protected void endValidation(int idTag) {
    Object fullList = _validator.finalizeAttribCheck();
    // A null result keeps the list saved earlier, instead of erasing it.
    if (fullList != null) {
      _attribFullList[idTag] = fullList;
    }
  }

  public void setParent(DataObjectRoot parent) {
    _parent = parent;
  }

  /**
   * Extragerea referintei la parametrii
   */
  public void setParams() {
    _params = (Parameters) _validator.getParams();
    // Every new object writes the validator's current pair index into the params object it
    // receives.
    _params._indexOfPair = _validator._info._indexOfPair;
  }

}
