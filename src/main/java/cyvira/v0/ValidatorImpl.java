/*
 * Validates one declaration document element by element and, while database writing is on, stores
 * its content as it goes. The constructor gives the base class the tag table, precedence table and
 * namespace. validareStartTag and validareEndTag switch on the ID_ constants and send each element
 * to a per-element helper: checkTag runs at the start tag and aggregation at the end tag. They
 * also send it to DbAccessImpl inserts. Helpers, counters and the cote row buffer are shared
 * across these calls. In batch mode, buffered rows reach the database only when the buffer is
 * flushed at a bonT start or at the msj end.
 */
package cyvira.v0;

import dec.DECDbAccessRoot;
import dec.DECTag;
import dec.DECValidatorRoot;
import dec.Info;
import dec.Params;

public class ValidatorImpl extends DECValidatorRoot
{

    /**
     * Holds one buffered cote row (its _idBon, _cota and _tva values) while batch insert is on.
     * Instances sit in _arrayCote and are overwritten in place instead of being reallocated.
     */
    static class CoteSave
    {
        public String _idBon;
        public String _cota;
        public String _tva;
        public CoteSave(String idBon, String cota, String tva)
        {
            _idBon = idBon;
            _cota = cota;
            _tva = tva;
        }
    }
    /**
     * Set at each msj start from the batchInsert property; it is true only for the value D.
     */
    private boolean _flagBatchInsert;
    /**
     * Allocated at the first batched msj and kept across documents. A later change to
     * dimensiuneBatch does not resize it.
     */
    private CoteSave[] _arrayCote;
    /**
     * Number of filled slots in _arrayCote. Slots at or past it may hold rows from an earlier
     * batch, but the flush loops never read them.
     */
    private int _indCote;
    /**
     * Scratch reference to the buffer slot being refilled at a cote start.
     */
    private CoteSave _coteSave;
    /**
     * Read again from the dataCertificatNUI info parameter at every document start.
     */
    public String _dataCertificatNUI;
    static final String DEC_NAMESPACE = "mfp:anaf:dgti:a4202:declaratie:v1";
    static final int ID_MSJ = 0;
    static final int ID_BONT = 1;
    static final int ID_COTE = 2;
    static final int ID_RT = 3;
    static final int ID_COTEZ = 4;
    static final int ID_AV = 5;
    static final int ID_UT = 6;
    static final int ID_CURSE = 7;
    static final int ID_SET = 8;
    static final int ID_ME = 9;
    static final int ID_EV = 10;
    /**
     * Each entry ties an element name to the ID_ constant that both validare methods switch on.
     * The other arguments go to DECTag as they stand.
     */
    private static DECTag[] _taguri = { new DECTag("msj", ID_MSJ, 1, 1, true),
        new DECTag("bonT", ID_BONT, 0, -1, true),
        new DECTag("cote", ID_COTE, 0, -1, false), new DECTag("rT", ID_RT, 1, 1, true),
        new DECTag("coteZ", ID_COTEZ, 0, -1, false), new DECTag("av", ID_AV, 0, -1, false),
        new DECTag("ut", ID_UT, 1, -1, true), new DECTag("curse", ID_CURSE, 0, -1, false),
        new DECTag("set", ID_SET, 0, -1, false), new DECTag("mE", ID_ME, 0, 1, true),
        new DECTag("ev", ID_EV, 1, -1, false) };
    /**
     * Each entry is built by the inherited start, startStart, startEnd, endStart and endEnd
     * helpers and links the start or end of one tag to the start or end of another. For example,
     * startStart(ID_COTE, ID_BONT) pairs the cote start with the bonT start.
     */
    private static long[] _tabelPrecedenta = { start(ID_MSJ), startStart(ID_BONT, ID_MSJ),
        startEnd(ID_BONT, ID_BONT), startStart(ID_COTE, ID_BONT), startEnd(ID_COTE, ID_COTE),
        startStart(ID_RT, ID_MSJ), startEnd(ID_RT, ID_BONT), startStart(ID_COTEZ, ID_RT),
        startEnd(ID_COTEZ, ID_COTEZ), startStart(ID_AV, ID_RT), startEnd(ID_AV, ID_COTEZ),
        startEnd(ID_AV, ID_AV), startStart(ID_UT, ID_RT), startEnd(ID_UT, ID_COTEZ),
        startEnd(ID_UT, ID_AV), startEnd(ID_UT, ID_UT), startStart(ID_CURSE, ID_UT),
        startEnd(ID_CURSE, ID_CURSE), startEnd(ID_SET, ID_UT), startEnd(ID_SET, ID_SET),
        startEnd(ID_ME, ID_RT), startStart(ID_EV, ID_ME), startEnd(ID_EV, ID_EV), endEnd(ID_MSJ, ID_RT),
        endEnd(ID_MSJ, ID_ME), endStart(ID_BONT, ID_BONT), endEnd(ID_BONT, ID_COTE),
        endStart(ID_COTE, ID_COTE), endEnd(ID_RT, ID_UT), endEnd(ID_RT, ID_SET),
        endStart(ID_COTEZ, ID_COTEZ), endStart(ID_AV, ID_AV), endStart(ID_UT, ID_UT),
        endEnd(ID_UT, ID_CURSE), endStart(ID_CURSE, ID_CURSE), endStart(ID_SET, ID_SET),
        endEnd(ID_ME, ID_EV), endStart(ID_EV, ID_EV) };
    private DbAccessImpl _dbObj = null; // tabela--->clasa obiect pentru insert
    // in db
    Msj _msj = null;
    BonT _bonT = null;
    Cote _cote = null;
    CoteZ _coteZ = null;
    Ut _ut = null;
    Curse _curse = null;
    Set _set = null;
    /**
     * Counters and presence flags are package-visible. Each is reset at the start of its enclosing
     * element (msj, bonT, rT or ut) and updated by the two validare methods.
     */
    int _cntBonT;
    int _cntCote;
    int _cntCoteZ;
    int _cntAv;
    int _cntUt;
    int _cntCurse;
    int _cntSet;
    int _cntEv;
    boolean _existsBonT;
    boolean _existsCoteZ;
    boolean _existsAv;
    boolean _existsCurse;
    boolean _existsME;

    public ValidatorImpl()
    {
        init(_taguri, _tabelPrecedenta, DEC_NAMESPACE);
    }

    /**
     * On the first document this creates the helper tree. On later documents it only calls
     * setParams on the existing helpers, so helper objects are never rebuilt.
     */
    public void initializareDocument()
    {
        if (_msj == null)
        {
            _msj = new Msj(this, null);
            _bonT = new BonT(this, _msj);
            _cote = new Cote(this, _bonT);
            _coteZ = new CoteZ(this, _msj);
            _ut = new Ut(this, _msj);
            _curse = new Curse(this, _ut);
            _set = new Set(this, _msj);
        }
        else
        {
            _msj.setParams();
            _bonT.setParams();
            _cote.setParams();
            _coteZ.setParams();
            _ut.setParams();
            _curse.setParams();
            _set.setParams();
        }
        // _dbObj is non-null only after getDbAccess has run. In that case the current decId is
        // copied for every document.
        if (_dbObj != null)
        {
            _dbObj._decId = _info._decId;
        }
        _dataCertificatNUI = _info.getValueP("dataCertificatNUI");
        setXmlFile(_info.getValueP("xmlFileName"));
        setKeepErrorFile(true);
    }

    /**
     * Puts the message id, idZ and warning count into info in every mode. The rest of info depends
     * on whether a DbAccessImpl exists.
     */
    public void finalizareDocument(Info info)
    {
        info.setValue("idMsj", _msj._idM);
        info.setValue("idZ", adjustString(_msj._idZ));
        info.setValue("cntAtentionari", Long.toString(_msj._cntAtentionari));
        if (_dbObj != null)
        {
            // Writes D or N from the same flag that was set at the msj start.
            info.setValueP("ignoraZ", _dbObj.getFlagIgnoraZ() ? "D" : "N");
        }
        else
        {
            // The period is filled from the month value, so _luna and _perioada end up equal.
            info._tipPerioada = "L";
            info._an = adjustString(_msj._an);
            info._luna = adjustString(_msj._luna);
            info._perioada = adjustString(_msj._luna);
            // Any nonzero extraction flag stops here, before cif and dateBonuri are set.
            if (_extractValuesFlag != 0)
                return;
            info._cif = adjustString(_msj._cif);
            // Seven values are joined by "|". A null _dataPrimBon becomes an empty field, so the
            // string always has six separators.
            info.setValue(
                    "dateBonuri",
                    _msj._idZ
                            + "|"
                            + _msj._idData
                            + "|"
                            + _msj._nrB
                            + "|"
                            + _msj._valB
                            + "|"
                            + _msj._totDC
                            + "|"
                            + (_msj._dataPrimBon == null ? "" : _msj._dataPrimBon)
                            + "|" + _msj._idDataZ);
        }
    }

    /**
     * Creating the access object here is what puts the validator into database mode, as
     * suntPeServer reports.
     */
    protected DECDbAccessRoot getDbAccess()
    {
        _dbObj = new DbAccessImpl();
        return _dbObj;
    }

    protected void endDeclaratie(int val)
    {
    }

    /**
     * Elements handled here before their children are validated are msj, bonT, cote and coteZ.
     * Their rows are written right after checkTag. Other elements are written at their end tag.
     */
    public int validareStartTag(int index)
    {
        switch (index)
        {
            case ID_MSJ:
                if (_writeDB)
                    _dbObj.connectDB2(_info._decId, _option);
                if (_writeDB)
                {
                    // A missing ignoraZ parameter counts as D, so the flag is true unless the
                    // parameter holds something other than D.
                    String ignoraZ = _info.getValueP("ignoraZ");
                    boolean flag = false;
                    if ((ignoraZ == null) || ignoraZ.equals("D"))
                        flag = true;
                    _dbObj.setFlagIgnoraZ(flag);
                    String batch = Params.getProperty("batchInsert", "N");
                    if ((batch != null) && batch.equals("D"))
                    {
                        _flagBatchInsert = true;
                        if (_arrayCote == null)
                        {
                            // The buffer size comes from dimensiuneBatch. An unparseable value
                            // falls back to 100 and values below 100 are raised to 100. For
                            // example, "50" gives 100, "x" gives 100 and "250" gives 250.
                            int dimArray = 100;
                            try
                            {
                                dimArray = Integer.parseInt(Params.getProperty(
                                        "dimensiuneBatch", "100"));
                            }
                            catch (Throwable ex)
                            {
                                dimArray = 100;
                            }
                            if (dimArray < 100)
                                dimArray = 100;
                            _arrayCote = new CoteSave[dimArray];
                        }

                    }
                    else
                    {
                        _flagBatchInsert = false;
                    }
                    // The index is reset for every message, so rows never carry over from a
                    // previous document.
                    _indCote = 0;
                }
                _existsBonT = false;
                _existsME = false;
                _cntBonT = 0;
                _cntCoteZ = 0;
                _cntAv = 0;
                _cntUt = 0;
                _cntSet = 0;
                _cntEv = 0;
                _msj.initialization();
                _msj.checkTag(Msj.ID_INT_MSJ);
                // An extraction flag of 1 becomes 2 once the msj start has passed checkTag.
                if (_extractValuesFlag == 1)
                    _extractValuesFlag = 2;
                // The header row is inserted after connectDB2 and checkTag, since the batch calls
                // below use _msj.
                if (_writeDB)
                    _dbObj.insertMsjCon2(_msj);
                break;
            case ID_BONT:
                _existsBonT = true;
                _cntCote = 0;
                _bonT.initialization();
                _bonT.checkTag(BonT.ID_INT_BONT);
                long time = System.currentTimeMillis();
                if (_writeDB)
                {
                    if (_flagBatchInsert)
                    {
                        // flush pending batches before the rate buffer can overflow
                        if (_indCote
                                + _cote._params._listaCote.length >= _arrayCote.length)
                        {
                            time = System.currentTimeMillis();
                            // The pending bon batch runs before the buffered cote rows are queued
                            // and executed, so bons reach the database ahead of their rates.
                            _dbObj.executeBonBatch();
                            _dbObj.trace("extern=executeBonBatch",
                                    System.currentTimeMillis() - time);
                            for (int i = 0; i < _indCote; i++)
                            {
                                time = System.currentTimeMillis();
                                if (_writeDB)
                                {
                                    _dbObj.insertCoteBatch(_arrayCote[i],
                                            _msj);
                                }
                                else
                                    break;
                                _dbObj.trace("extern=insertCoteBatch",
                                        System.currentTimeMillis() - time);
                            }
                            time = System.currentTimeMillis();
                            if (_writeDB)
                                _dbObj.executeCoteBatch();
                            _dbObj.trace("extern=executeCoteBatch",
                                    System.currentTimeMillis() - time);
                            _indCote = 0;
                        }
                        // The current bon is queued after any flush, so it starts the new batch.
                        time = System.currentTimeMillis();
                        _dbObj.insertBonBatch(_bonT, _msj);
                        _dbObj.trace("extern=insertBonBatch",
                                System.currentTimeMillis() - time);
                    }
                    else
                    {
                        // Without batching, each bon is written at once and the trace times only
                        // this insert.
                        _dbObj.insertBonT(_bonT);
                        _dbObj.trace("extern=insertBon",
                                System.currentTimeMillis() - time);
                    }
                }
                break;
            case ID_COTE:
                _cote.initialization();
                _cote.checkTag(Cote.ID_INT_COTE);
                if (_writeDB)
                {
                    if (_flagBatchInsert)
                    {
                        // The headroom reserved at the bonT start is what keeps _indCote inside
                        // the array here. An existing slot object is refilled rather than
                        // replaced.
                        _coteSave = _arrayCote[_indCote];
                        if (_coteSave == null)
                        {
                            _arrayCote[_indCote] = new CoteSave(_cote._idBon,
                                    _cote._cota, _cote._tva);
                        }
                        else
                        {
                            _coteSave._idBon = _cote._idBon;
                            _coteSave._cota = _cote._cota;
                            _coteSave._tva = _cote._tva;
                        }
                        _indCote++;
                    }
                    else
                    {
                        _dbObj.insertCote(_cote);
                    }
                }
                break;
            case ID_RT:
                // These presence flags are per rT, just as _cntCote is per bonT and _existsCurse
                // and _cntCurse are per ut.
                _existsCoteZ = false;
                _existsAv = false;
                _msj.checkTag(Msj.ID_INT_RT);
                break;
            case ID_COTEZ:
                _existsCoteZ = true;
                _coteZ.initialization();
                _coteZ.checkTag(CoteZ.ID_INT_COTEZ);
                if (_writeDB)
                {
                    _dbObj.insertCoteZ(_coteZ);
                }
                break;
            case ID_AV:
                _existsAv = true;
                _msj.checkTag(Msj.ID_INT_AV);
                break;
            case ID_UT:
                _existsCurse = false;
                _cntCurse = 0;
                _ut.initialization();
                _ut.checkTag(Ut.ID_INT_UT);
                break;
            case ID_CURSE:
                _existsCurse = true;
                _curse.initialization();
                _curse.checkTag(Curse.ID_INT_CURSE);
                break;
            case ID_SET:
                _set.initialization();
                _set.checkTag(Set.ID_INT_SET);
                break;
            case ID_ME:
                _existsME = true;
                _msj.checkTag(Msj.ID_INT_ME);
                break;
            case ID_EV:
                _msj.checkTag(Msj.ID_INT_EV);
                break;
        }
        return 0;
    }

    /**
     * Elements written here (av, ut, curse, set, ev) are inserted after aggregation has run. Each
     * counter is incremented after its aggregation call.
     */
    public int validareEndTag(int index)
    {
        switch (index)
        {
            case ID_MSJ:
                _msj.aggregation(Msj.ID_INT_MSJ);
                long time = System.currentTimeMillis();
                if (_writeDB)
                {
                    // The header row inserted at the start tag is updated once the whole message
                    // has been aggregated.
                    _dbObj.updateMsjCon2(_msj);
                    _dbObj.trace("extern:updateMsjCon2",
                            System.currentTimeMillis() - time);
                }
                // The final flush keeps the bonT order: remaining bons are executed first, then
                // buffered cote rows are queued and executed.
                time = System.currentTimeMillis();
                if (_writeDB)
                {
                    if (_flagBatchInsert)
                    {
                        _dbObj.executeBonBatch();
                        _dbObj.trace("extern:executeBonBatch",
                                System.currentTimeMillis() - time);
                    }
                }
                // When database writing or batching is off, the loop breaks on its first pass, so
                // only buffered rows are ever queued.
                for (int i = 0; i < _indCote; i++)
                {
                    time = System.currentTimeMillis();
                    if (_writeDB && _flagBatchInsert)
                    {
                        _dbObj.insertCoteBatch(_arrayCote[i], _msj);
                    }
                    else
                        break;
                    _dbObj.trace("extern:insertCoteBatch",
                            System.currentTimeMillis() - time);
                }
                time = System.currentTimeMillis();
                if (_writeDB && _flagBatchInsert)
                {
                    _dbObj.executeCoteBatch();
                    _dbObj.trace("extern:executeCoteBatch",
                            System.currentTimeMillis() - time);
                    // Clearing the index here leaves the buffer empty for the next message, which
                    // also resets it at its msj start.
                    _indCote = 0;
                }
                break;
            case ID_BONT:
                _bonT.aggregation(BonT.ID_INT_BONT);
                _cntBonT++;
                break;
            case ID_COTE:
                _cote.aggregation(Cote.ID_INT_COTE);
                _cntCote++;
                break;
            case ID_RT:
                _msj.aggregation(Msj.ID_INT_RT);
                break;
            case ID_COTEZ:
                _coteZ.aggregation(CoteZ.ID_INT_COTEZ);
                _cntCoteZ++;
                break;
            case ID_AV:
                _msj.aggregation(Msj.ID_INT_AV);
                // The av row is taken from _msj, so it is written only after Msj has aggregated
                // this element.
                if (_writeDB)
                {
                    _dbObj.insertAv(_msj);
                }
                _cntAv++;
                break;
            case ID_UT:
                _ut.aggregation(Ut.ID_INT_UT);
                if (_writeDB)
                {
                    _dbObj.insertUt(_ut);
                }
                _cntUt++;
                break;
            case ID_CURSE:
                _curse.aggregation(Curse.ID_INT_CURSE);
                if (_writeDB)
                {
                    _dbObj.insertCurse(_curse);
                }
                _cntCurse++;
                break;
            case ID_SET:
                _set.aggregation(Set.ID_INT_SET);
                if (_writeDB)
                    _dbObj.insertSet(_set);
                _cntSet++;
                break;
            case ID_ME:
                _msj.aggregation(Msj.ID_INT_ME);
                break;
            case ID_EV:
                _msj.aggregation(Msj.ID_INT_EV);
                if (_writeDB)
                    _dbObj.insertEv(_msj);
                break;
        }
        return 0;
    }

    /**
     * Returns true only once getDbAccess has created the access object.
     */
    public boolean suntPeServer()
    {
        if (_dbObj == null)
            return false;
        return true;
    }

}
