/*
 * Holds one record read by the validator: an identifier idU and three totals. Each is kept as raw
 * text, a validity flag and, for the totals, a parsed double. checkTag reads them in a fixed order
 * between startValidation and endValidation. initialization clears everything back to null, zero
 * and false.
 */
package cyvira.v0;

public class Ut extends DataObjectRoot {
    public static final int      TAG_COUNT = 1;
    public static final int       ID_INT_UT = 0;
    
    String                              _idU;
    boolean                             _idU_ok;
    String                              _totDU;
    double                              _totDU_f;
    boolean                             _totDU_ok;
    String                              _totDCU;
    double                              _totDCU_f;
    boolean                             _totDCU_ok;
    String                              _totalBU;
    double                              _totalBU_f;
    boolean                             _totalBU_ok;

    public Ut(ValidatorImpl validator, DataObjectRoot parent) {
        super(validator, parent, TAG_COUNT);
    }

    /**
     * The parsed value and the OK flag live in shared validator fields that the next read
     * overwrites, so each one is copied right after its call.
     */
    public void checkTag(int codTag) {
        startValidation(codTag);
        // idU is read with nextAttribute, which gives only text and a flag. That is why there is
        // no _idU_f.
        _idU = _validator.nextAttribute("idU", 5, 4, 1);
        _idU_ok = _validator._attributeOK;
        _totDU = _validator.nextAttributeDblPattern(0.0, null, 10, 2, "totDU", 1);
        _totDU_f = _validator._realValue;
        _totDU_ok = _validator._attributeOK;
        _totDCU = _validator.nextAttributeDblPattern(0.0, null, 10, 2, "totDCU", 1);
        _totDCU_f = _validator._realValue;
        _totDCU_ok = _validator._attributeOK;
        _totalBU = _validator.nextAttributeDblPattern(0.0, null, 20, 2, "totalBU", 1);
        _totalBU_f = _validator._realValue;
        _totalBU_ok = _validator._attributeOK;
        endValidation(codTag);
    }

    public void aggregation(int codTag) {
    }
    
    public void initialization() {
        _idU = null;
        _idU_ok = false;
        _totDU = null;
        _totDU_f = 0.0;
        _totDU_ok = false;
        _totDCU = null;
        _totDCU_f = 0.0;
        _totDCU_ok = false;
        _totalBU = null;
        _totalBU_f = 0.0;
        _totalBU_ok = false;
    }
}
