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
    _listaCote = new Long[]{0L, 19L};
    // Must stay sorted, because Cote and CoteZ look rates up with Arrays.binarySearch, which gives
    // wrong results on unsorted arrays.
    Arrays.sort(_listaCote);

    /** Valorile permise pentru elementul <tipSet> */
    _tipSet = new Long[]{1L, 2L};
    Arrays.sort(_tipSet);

    _tipEveniment = new Long[]{1L, 2L};
    Arrays.sort(_tipEveniment);

  }
  
  
}
