package cyvira;

/**
 * Version-specific control values. Subclasses fill the arrays in ascending order, because
 * validators search them with Arrays.binarySearch.
 */
public abstract class Parameters {   
 
  public static final String DECLARATION_name = "a4202";
  
  /** indexul perechii curente, preluat de la validator */
  public int _indexOfPair;
  
  /** Valorile cotelor de T.V.A permise in declaratie */
  public Long[] _listaCote;
  
  /** Valorile permise pentru elementul <tipSet> */
  public Long[] _tipSet;

  /** Valorile permise pentru elementul <tipEveniment> */
  public Long[] _tipEveniment;
  
}
