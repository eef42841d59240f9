/*
 * Holds one set entry read by the validator. Each of its four attributes is kept as raw text, a
 * parsed number and a validity flag. checkTag reads them in a fixed order between startValidation
 * and endValidation. initialization puts every field back to null, zero or false.
 */
package cyvira.v0;

public class Set extends DataObjectRoot {
    public static final int      TAG_COUNT = 1;
    public static final int     ID_INT_SET = 0;
    
    String                           _nrSet;
    long                             _nrSet_f;
    boolean                          _nrSet_ok;
    String                           _tarif;
    double                           _tarif_f;
    boolean                          _tarif_ok;
    String                           _totSet;
    double                           _totSet_f;
    boolean                          _totSet_ok;
    String                           _totDS;
    double                           _totDS_f;
    boolean                          _totDS_ok;

    public Set(ValidatorImpl validator, DataObjectRoot parent) {
        super(validator, parent, TAG_COUNT);
    }

    /**
     * Each nextAttribute call leaves its parsed value and its OK flag in shared validator fields,
     * and the next call overwrites them. So each pair is copied right after its call, and the
     * order of reads must not change.
     */
    public void checkTag(int codTag) {
        startValidation(codTag);
        // nrSet is checked against the list _params._tipSet, and its parsed value comes from
        // _integerValue rather than _realValue.
        _nrSet = _validator.nextAttributeInList(_params._tipSet, "nrSet", 0, 1, 1);
        _nrSet_f = _validator._integerValue;
        _nrSet_ok = _validator._attributeOK;
        _tarif = _validator.nextAttributeDblPattern(0.0, null, 3, 2, "tarif", 1);
        _tarif_f = _validator._realValue;
        _tarif_ok = _validator._attributeOK;
        _totSet = _validator.nextAttributeDblPattern(0.0, null, 20, 2, "totSet", 1);
        _totSet_f = _validator._realValue;
        _totSet_ok = _validator._attributeOK;
        _totDS = _validator.nextAttributeDblPattern(0.0, null, 10, 2, "totDS", 1);
        _totDS_f = _validator._realValue;
        _totDS_ok = _validator._attributeOK;
        endValidation(codTag);
    }

    public void aggregation(int codTag) {
    }
    
    public void initialization() {
        _nrSet = null;
        _nrSet_f = 0;
        _nrSet_ok = false;
        _tarif = null;
        _tarif_f = 0.0;
        _tarif_ok = false;
        _totSet = null;
        _totSet_f = 0.0;
        _totSet_ok = false;
        _totDS = null;
        _totDS_f = 0.0;
        _totDS_ok = false;
    }
}
