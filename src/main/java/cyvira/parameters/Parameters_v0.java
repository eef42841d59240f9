package cyvira.parameters;

import cyvira.Parameters;

import java.util.Arrays;

/**
 * Parametrii de control pentru o versiune
 *
 */
public class Parameters_v0 extends Parameters {
  
  public Parameters_v0() {
    
    /** Valorile cotelor de T.V.A permise in declaratie */
    final Long[] listaCote = {(long)0, (long)19};
    _listaCote = listaCote;
    // Must stay sorted, because Cote and CoteZ look rates up with Arrays.binarySearch, which gives
    // wrong results on unsorted arrays.
    Arrays.sort(_listaCote);

    /** Valorile permise pentru elementul <tipSet> */
    final Long[] tipSet = {(long)1, (long)2};
    _tipSet = tipSet;
    Arrays.sort(_tipSet);

    final Long[] tipEveniment = {(long)1, (long)2};
    _tipEveniment = tipEveniment;
    Arrays.sort(_tipEveniment);

  }
  
  
}
