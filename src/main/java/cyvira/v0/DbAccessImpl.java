/*
 * Writes validated message data into a secondary database and can log how long each operation
 * took. The writes go through stored functions of a4202_loader and two batched inserts, and the
 * timings go into a4200_trace on the primary connection. connectDB prepares the trace statement.
 * connectDB2 opens the secondary connection once, by reflection, and prepares the statements that
 * every insert and execute method uses, so it has to run first. In each message insertMsjCon2
 * comes next: it stores the message id that the batch rows need. When that id is null, it sets
 * _flagIgnoraZ, and from then on every data method returns null at once. Failures are caught and
 * reported through establishResults with severity 4, not thrown.
 */
package cyvira.v0;

import dec.DECDbAccessRoot;

public class DbAccessImpl extends DECDbAccessRoot {
    /**
     * Secondary connection, set only by connectDB2. Once it is non-null, connectDB2 returns
     * straight away. It is assigned before the statements are prepared, so a failure while
     * preparing is not retried by a later call.
     */
    private java.sql.Connection                  _connection2;
	/**
	 * These callable statements are created once on _connection2 and reused for each record. In
	 * every one, index 1 is the function result (VARCHAR) and index 2 is an INTEGER out parameter.
	 * Inputs start at index 3.
	 */
	private java.sql.CallableStatement           cstmtMsjCon2;
	private java.sql.CallableStatement           cstmtUpdateMsjCon2;
	private java.sql.CallableStatement           cstmtBonTCon2;
	private java.sql.CallableStatement           cstmtCoteCon2;
	private java.sql.CallableStatement           cstmtCoteZCon2;
	private java.sql.CallableStatement           cstmtAvCon2;
	private java.sql.CallableStatement           cstmtUtCon2;
	private java.sql.CallableStatement           cstmtCurseCon2;
	private java.sql.CallableStatement           cstmtSetCon2;
	private java.sql.CallableStatement           cstmtEvCon2;
    /**
     * Plain inserts that are filled row by row by insertBonBatch and insertCoteBatch. The rows are
     * sent only when executeBonBatch or executeCoteBatch runs.
     */
    private java.sql.PreparedStatement           pstmtBatchInsertBonCon2;
    private java.sql.PreparedStatement           pstmtBatchInsertCoteCon2;
    /**
     * When true, every insert, update and execute method returns null without touching the
     * database. It is set by insertMsjCon2 when no message id comes back, or by the caller through
     * setFlagIgnoraZ.
     */
    private boolean                              _flagIgnoraZ;
    /**
     * Message id returned by insert_msj. It is written into the id_msj column of every batch row,
     * so it must be set before the batch methods run.
     */
    private String                               _idMsj;
    /**
     * Written as secventa in each trace row. It is read at the moment trace is called.
     */
    public long                                  _decId;
    /**
     * Tracing mode read in connectDB. Only the value "D" turns tracing on.
     */
    private String                               _trace;
    /**
     * Insert into a4200_trace, prepared on the primary connection rather than on _connection2.
     */
    private java.sql.PreparedStatement           pstmtTrace;

    /**
     * Clearing the flag after insertMsjCon2 got a null id lets later inserts run with _idMsj still
     * null.
     */
    public void setFlagIgnoraZ(boolean flag) {
        _flagIgnoraZ = flag;
    }

    public boolean getFlagIgnoraZ() {
        return _flagIgnoraZ;
    }

    /**
     * Opens the primary connection through the base class, then prepares tracing. It returns
     * whatever super.connectDB returned, or the text of any exception.
     */
    @Override
    public String connectDB(java.sql.Connection connection) {
        String                       ret = null;
        try {
            ret = super.connectDB(connection);
            // Must come after super.connectDB, because it uses the inherited _connection.
            pstmtTrace = _connection.prepareStatement("insert into a4200_trace"
                                                      +" (secventa, operatie, durata)"
                                                      +" values (?, ?, ?)");
            // _trace is set last. If super.connectDB or the prepare throws, _trace stays null and
            // trace() does nothing, so the null pstmtTrace is never used.
            _trace = dec.Params.getProperty("A4200Trace", "N");
        }
        catch(Throwable ex) {
            ret = ex.toString();
        }
        return ret;
    }

    /**
     * Opens the secondary connection and prepares all of its statements. The secv and sterge
     * arguments are not read here. Errors are not returned; they are passed to establishResults
     * under the label "conectare la BD secundara".
     */
    public void connectDB2(long secv, long sterge) {
        if (_connection2 != null) return;
        
        Class                        clazz = null;
        java.lang.reflect.Method       mth = null;
        try {
            // The connection class is looked up by name at run time. Its static getConnection is
            // invoked with a null receiver.
            clazz = Class.forName("validator.DECConnection");
            mth = clazz.getMethod("getConnection", new Class[] {String.class});
            _connection2 = (java.sql.Connection)mth.invoke(null, new Object[]{"conAmefBonuri"});
            
            if (_connection2 == null) {
                mth = clazz.getMethod("getEroareConectare", new Class[]{});
                String err = (String)mth.invoke(null, new Object[]{});
                // The message from getEroareConectare is used only if it is non-null and longer
                // than one character after trimming. For example, "" or " x " gives the default
                // "eroare conexiune secundara".
                establishResults((err != null && err.trim().length() > 1 ? err : "eroare conexiune secundara"), 4, "conectare la BD secundara");
                return;
            }
            // prepare callable statements
            cstmtMsjCon2 =
                _connection2.prepareCall("{? = call a4202_loader.insert_msj(?, ?, ?, ?, ?, ?)}");
            // update_msj has 13 placeholders: the result, one out parameter and eleven inputs,
            // bound at indexes 3 to 13.
            cstmtUpdateMsjCon2 =
                _connection2.prepareCall("{? = call a4202_loader.update_msj(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
            cstmtBonTCon2 = 
                _connection2.prepareCall("{? = call a4202_loader.insert_bonT(?, ?, ?, ?, ?, ?)}");
            cstmtCoteCon2 = 
                _connection2.prepareCall("{? = call a4202_loader.insert_cote(?, ?, ?)}");
            cstmtCoteZCon2 = 
                _connection2.prepareCall("{? = call a4202_loader.insert_coteZ(?, ?, ?, ?)}");
            cstmtAvCon2 = 
                _connection2.prepareCall("{? = call a4202_loader.insert_av(?, ?)}");
            cstmtUtCon2 = 
                _connection2.prepareCall("{? = call a4202_loader.insert_ut(?, ?, ?, ?, ?)}");
            cstmtCurseCon2 = 
                _connection2.prepareCall("{? = call a4202_loader.insert_curse(?, ?)}");
            cstmtSetCon2 = 
                _connection2.prepareCall("{? = call a4202_loader.insert_set(?, ?, ?, ?, ?)}");
            cstmtEvCon2 = 
                _connection2.prepareCall("{? = call a4202_loader.insert_ev(?, ?, ?, ?)}");
            // prepare prepared statements
            pstmtBatchInsertBonCon2 =
                _connection2.prepareStatement(
                    "insert into A4202_BON_T"
                    +" (secventa, id_msj, NR_BON, nrC, totB, totTva, data_bon)"
                    +" values ("
                    +" to_number(?), to_number(?), to_number(?),"
                    +" to_number(?), to_number(?), to_number(?),"
                    +" to_date(?,'yyyymmddhh24miss'))");
            // Every value is bound as a string and converted by to_number in SQL. A non-numeric
            // string fails only when the batch is executed.
            pstmtBatchInsertCoteCon2 =
                _connection2.prepareStatement(
                    "insert into A4202_COTE_BON_T"
                    +" (secventa, id_msj, nr_bon, cota, tva)"
                    +" values ("
                    +" to_number(?), to_number(?), to_number(?), to_number(?), to_number(?))");

        }
        catch(Throwable ex) {
            // Reflection failures, a missing class and prepare errors all end here with severity
            // 4. Statements not yet prepared stay null.
            establishResults(ex.toString(),
                             4, "conectare la BD secundara");
        }
    }

    /**
     * Writes one row (sequence, operation label, duration in milliseconds) when tracing is on.
     */
    public void trace(String tip, long durata) {
        // The default "N" from connectDB, or any value other than "D", makes this return without
        // using pstmtTrace.
        if (_trace == null || _trace.equals("D") == false) return;
        try {
            pstmtTrace.setLong(1, _decId);
            pstmtTrace.setString(2, tip);
            pstmtTrace.setLong(3, durata);
            pstmtTrace.executeUpdate();
        }
        catch(Throwable ex) {
            // A failed trace insert is logged at level 2 and swallowed, so it never changes the
            // result of the database call being timed.
            dec.LogTrace.log("eroare trace: '"+tip+"': "+ex.toString(), 2);
        }
    }

    // -------------------------------------------------------------------------------------
    // insert header comercianti
    // -------------------------------------------------------------------------------------
    public String insertMsjCon2(Msj msj) {
        // Each data method below starts with this check, and a null return means the call was
        // skipped.
        if (_flagIgnoraZ) return null;
        // Start time for the duration passed to trace.
        long               time = System.currentTimeMillis();        
        String                id = "msj Con2";
        
        try {
            // insert_msj has three outputs. They are index 1, index 2 and index 6, which sits
            // between the inputs: inputs go to indexes 3, 4, 5 and 7.
            cstmtMsjCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtMsjCon2.registerOutParameter(2, java.sql.Types.INTEGER);
            cstmtMsjCon2.registerOutParameter(6, java.sql.Types.VARCHAR);

            // setting input parameters
            cstmtMsjCon2.setString(3, msj._a4200DecId);
            cstmtMsjCon2.setString(4, msj._idZ);
            cstmtMsjCon2.setString(5, msj._idData);
            cstmtMsjCon2.setString(7, msj._nui);
            // After execute, index 6 holds the message id. A null id sets _flagIgnoraZ, which
            // stops every later method in this class until setFlagIgnoraZ(false) is called.
            cstmtMsjCon2.execute();
            // salvez id-ul mesajului pentru viitor lookup
            _idMsj = cstmtMsjCon2.getString(6);
            
            // fara id de mesaj, inserarile urmatoare se ignora
            if (_idMsj == null) _flagIgnoraZ = true;

            // Reached only when execute did not throw, so failed calls are never traced.
            trace("insertMsjCon2", System.currentTimeMillis()-time);
            // The result is taken from the executed statement's outputs by the inherited
            // establishResults, under this label.
            return establishResults(cstmtMsjCon2, id);
        }
        catch(Throwable ex) {
            // Any exception, including a null statement when connectDB2 failed, becomes a
            // severity-4 result.
            return establishResults(ex.toString(),
                                    4, id);
        }
    }

    // -------------------------------------------------------------------------------------
    // update header comercianti
    // -------------------------------------------------------------------------------------
    public String updateMsjCon2(Msj msj) {
        // Sends the message totals collected after the header was inserted. Only indexes 1 and 2
        // are outputs, and the eleven Msj fields fill indexes 3 to 13 in this order.
        if (_flagIgnoraZ) return null;
        String                 id = "updateMsj Con2";
        long                 time = System.currentTimeMillis();
        
        try {
            cstmtUpdateMsjCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtUpdateMsjCon2.registerOutParameter(2, java.sql.Types.INTEGER);
                        
            cstmtUpdateMsjCon2.setString(3,  msj._idDataZ);
            cstmtUpdateMsjCon2.setString(4,  msj._nrAv);
            cstmtUpdateMsjCon2.setString(5,  msj._nrB);
            cstmtUpdateMsjCon2.setString(6,  msj._valB);
            cstmtUpdateMsjCon2.setString(7,  msj._totTva);
            cstmtUpdateMsjCon2.setString(8,  msj._nrBC);
            cstmtUpdateMsjCon2.setString(9,  msj._valBC);
            cstmtUpdateMsjCon2.setString(10, msj._totTVA_cui);
            cstmtUpdateMsjCon2.setString(11, msj._totD);
            cstmtUpdateMsjCon2.setString(12, msj._totDC);
            cstmtUpdateMsjCon2.setString(13, msj._nrBMe);
            cstmtUpdateMsjCon2.execute();

            trace("updateMsjCon2", System.currentTimeMillis()-time);
            return establishResults(cstmtUpdateMsjCon2, id);
        }
        catch(Throwable ex) {
            return establishResults(ex.toString(),
                                    4, id);
        }
    }
    
    // -------------------------------------------------------------------------------------
    // insert tag bonT
    // -------------------------------------------------------------------------------------
    public String insertBonT(BonT bonT) {
        // Sends one receipt through insert_bonT straight away. insertBonBatch, by contrast, only
        // queues the row.
        if (_flagIgnoraZ) return null;
        String                  id = "bonT Con2";
        long               time = System.currentTimeMillis();
        try {
            cstmtBonTCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtBonTCon2.registerOutParameter(2, java.sql.Types.INTEGER);

            // setting input parameters
            cstmtBonTCon2.setString(3, bonT._idBon);
            cstmtBonTCon2.setString(4, bonT._nrC);
            cstmtBonTCon2.setString(5, bonT._totB);
            cstmtBonTCon2.setString(6, bonT._totTva);
            cstmtBonTCon2.setString(7, bonT._idDataB);
            cstmtBonTCon2.execute();

            // The trace label "insertBon" differs from the result label "bonT Con2". Trace rows
            // use this label.
            trace("insertBon", System.currentTimeMillis()-time);
            return establishResults(cstmtBonTCon2, id);
        }
        catch(Throwable ex) {
            return establishResults(ex.toString(),
                                    4, id);
        }
    }

    // -------------------------------------------------------------------------------------
    // insert tag cote
    // -------------------------------------------------------------------------------------
    public String insertCote(Cote cote) {
        // Passes only the rate and the tax to insert_cote, at indexes 3 and 4.
        if (_flagIgnoraZ) return null;
        String                  id = "cote Con2";
        long               time = System.currentTimeMillis();
        try {
            cstmtCoteCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtCoteCon2.registerOutParameter(2, java.sql.Types.INTEGER);

            // setting input parameters
            cstmtCoteCon2.setString(3, cote._cota);
            cstmtCoteCon2.setString(4, cote._tva);
            cstmtCoteCon2.execute();

            trace("insertCote", System.currentTimeMillis()-time);
            return establishResults(cstmtCoteCon2, id);
        }
        catch(Throwable ex) {
            return establishResults(ex.toString(),
                                    4, id);
        }
    }

    // -------------------------------------------------------------------------------------
    // insert tag cote Z
    // -------------------------------------------------------------------------------------
    public String insertCoteZ(CoteZ coteZ) {
        // Like insertCote, with _tva_cui added as a third input at index 5.
        if (_flagIgnoraZ) return null;
        String                  id = "coteZ Con2";
        long               time = System.currentTimeMillis();
        try {
            cstmtCoteZCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtCoteZCon2.registerOutParameter(2, java.sql.Types.INTEGER);

            // setting input parameters
            cstmtCoteZCon2.setString(3, coteZ._cota);
            cstmtCoteZCon2.setString(4, coteZ._tva);
            cstmtCoteZCon2.setString(5, coteZ._tva_cui);
            cstmtCoteZCon2.execute();

            trace("insertCoteZ", System.currentTimeMillis()-time);
            return establishResults(cstmtCoteZCon2, id);
        }
        catch(Throwable ex) {
            return establishResults(ex.toString(),
                                    4, id);
        }
    }

    // -------------------------------------------------------------------------------------
    // insert tag Av
    // -------------------------------------------------------------------------------------
    public String insertAv(Msj msj) {
        // Takes the Msj rather than a separate object. Its one input is _ora_avarie at index 3.
        if (_flagIgnoraZ) return null;
        String                  id = "av Con2";
        long               time = System.currentTimeMillis();
        try {
            cstmtAvCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtAvCon2.registerOutParameter(2, java.sql.Types.INTEGER);

            // setting input parameters
            cstmtAvCon2.setString(3, msj._ora_avarie);
            cstmtAvCon2.execute();

            trace("insertAv", System.currentTimeMillis()-time);
            return establishResults(cstmtAvCon2, id);
        }
        catch(Throwable ex) {
            return establishResults(ex.toString(),
                                    4, id);
        }
    }

    // -------------------------------------------------------------------------------------
    // insert tag UT
    // -------------------------------------------------------------------------------------
    public String insertUt(Ut ut) {
        // The four Ut strings go to indexes 3 to 6 in field order.
        if (_flagIgnoraZ) return null;
        String                  id = "ut Con2";
        long               time = System.currentTimeMillis();
        try {
            cstmtUtCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtUtCon2.registerOutParameter(2, java.sql.Types.INTEGER);

            // setting input parameters
            cstmtUtCon2.setString(3, ut._idU);
            cstmtUtCon2.setString(4, ut._totDU);
            cstmtUtCon2.setString(5, ut._totDCU);
            cstmtUtCon2.setString(6, ut._totalBU);
            cstmtUtCon2.execute();

            trace("insertUt", System.currentTimeMillis()-time);
            return establishResults(cstmtUtCon2, id);
        }
        catch(Throwable ex) {
            return establishResults(ex.toString(),
                                    4, id);
        }
    }

    // -------------------------------------------------------------------------------------
    // insert tag curse
    // -------------------------------------------------------------------------------------
    public String insertCurse(Curse curse) {
        // The single input is the trip number at index 3.
        if (_flagIgnoraZ) return null;
        String                  id = "curse Con2";
        long               time = System.currentTimeMillis();
        try {
            cstmtCurseCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtCurseCon2.registerOutParameter(2, java.sql.Types.INTEGER);

            // setting input parameters
            cstmtCurseCon2.setString(3, curse._nr_cursa);
            cstmtCurseCon2.execute();

            trace("insertCurse", System.currentTimeMillis()-time);
            return establishResults(cstmtCurseCon2, id);
        }
        catch(Throwable ex) {
            return establishResults(ex.toString(),
                                    4, id);
        }
    }

    // -------------------------------------------------------------------------------------
    // insert tag set
    // -------------------------------------------------------------------------------------
    public String insertSet(Set set) {
        // The four Set strings go to indexes 3 to 6: number, tarif, total and totDS.
        if (_flagIgnoraZ) return null;
        String                  id = "set Con2";
        long               time = System.currentTimeMillis();
        try {
            cstmtSetCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtSetCon2.registerOutParameter(2, java.sql.Types.INTEGER);

            // setting input parameters
            cstmtSetCon2.setString(3, set._nrSet);
            cstmtSetCon2.setString(4, set._tarif);
            cstmtSetCon2.setString(5, set._totSet);
            cstmtSetCon2.setString(6, set._totDS);
            cstmtSetCon2.execute();

            trace("insertSet", System.currentTimeMillis()-time);
            return establishResults(cstmtSetCon2, id);
        }
        catch(Throwable ex) {
            return establishResults(ex.toString(),
                                    4, id);
        }
    }

    // -------------------------------------------------------------------------------------
    // insert tag Ev
    // -------------------------------------------------------------------------------------
    public String insertEv(Msj msj) {
        // Reads three event fields from the Msj, bound at indexes 3 to 5.
        if (_flagIgnoraZ) return null;
        String                  id = "ev Con2";
        long               time = System.currentTimeMillis();
        try {
            cstmtEvCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtEvCon2.registerOutParameter(2, java.sql.Types.INTEGER);

            // setting input parameters
            cstmtEvCon2.setString(3, msj._dataI);
            cstmtEvCon2.setString(4, msj._dataF);
            cstmtEvCon2.setString(5, msj._tipE);
            cstmtEvCon2.execute();

            trace("insertEv", System.currentTimeMillis()-time);
            return establishResults(cstmtEvCon2, id);
        }
        catch(Throwable ex) {
            return establishResults(ex.toString(),
                                    4, id);
        }
    }

    // -------------------------------------------------------------------------------------
    // insert tag bonT batch
    // -------------------------------------------------------------------------------------
    public String insertBonBatch(BonT bonT, Msj msj) {
        // Queues one receipt row without sending it. It needs _idMsj from insertMsjCon2, and the
        // row is written only when executeBonBatch runs.
        if (_flagIgnoraZ) return null;
        String                  id = "bonT batch Con2";
        long               time = System.currentTimeMillis();
        try {
            // Column order is secventa, id_msj, NR_BON, nrC, totB, totTva, data_bon. _idDataB must
            // match yyyymmddhh24miss: 14 digits for year, month, day, 24-hour hour, minute and
            // second.
            pstmtBatchInsertBonCon2.setString(1, msj._a4200DecId);
            pstmtBatchInsertBonCon2.setString(2, _idMsj);
            pstmtBatchInsertBonCon2.setString(3, bonT._idBon);
            pstmtBatchInsertBonCon2.setString(4, bonT._nrC);
            pstmtBatchInsertBonCon2.setString(5, bonT._totB);
            pstmtBatchInsertBonCon2.setString(6, bonT._totTva);
            pstmtBatchInsertBonCon2.setString(7, bonT._idDataB);
            pstmtBatchInsertBonCon2.addBatch();

            trace("insertBonBatch", System.currentTimeMillis()-time);
            // Success returns null, because nothing has been executed yet and there is no result
            // to read.
            return null;
        }
        catch(Throwable ex) {
            return establishResults(ex.toString(),
                                    4, id);
        }
    }

    // -------------------------------------------------------------------------------------
    // execute tag bonT batch
    // -------------------------------------------------------------------------------------
    public String executeBonBatch() {
        // Sends every row queued by insertBonBatch. If the flag became true after rows were
        // queued, this returns null and they are not sent.
        if (_flagIgnoraZ) return null;
        String                  id = "bonT execute batch Con2";
        long               time = System.currentTimeMillis();
        try {
            // A conversion or constraint error in any queued row surfaces here, not in
            // insertBonBatch.
            pstmtBatchInsertBonCon2.executeBatch();
            trace("executeBonBatch", System.currentTimeMillis()-time);
            return null;
        }
        catch(Throwable ex) {
            return establishResults(ex.toString(),
                                    4, id);
        }
    }

    // -------------------------------------------------------------------------------------
    // insert tag cote batch
    // -------------------------------------------------------------------------------------
    public String insertCoteBatch(cyvira.v0.ValidatorImpl.CoteSave coteSave, Msj msj) {
        // Queues one rate row tied to its receipt through _idBon, stored as nr_bon, and to the
        // message through _idMsj.
        if (_flagIgnoraZ) return null;
        String                  id = "cote batch Con2";
        long               time = System.currentTimeMillis();
        try {
            pstmtBatchInsertCoteCon2.setString(1, msj._a4200DecId);
            pstmtBatchInsertCoteCon2.setString(2, _idMsj);
            pstmtBatchInsertCoteCon2.setString(3, coteSave._idBon);
            pstmtBatchInsertCoteCon2.setString(4, coteSave._cota);
            pstmtBatchInsertCoteCon2.setString(5, coteSave._tva);
            pstmtBatchInsertCoteCon2.addBatch();

            trace("insertCoteBatch", System.currentTimeMillis()-time);
            return null;
        }
        catch(Throwable ex) {
            return establishResults(ex.toString(),
                                    4, id);
        }
    }

    // -------------------------------------------------------------------------------------
    // execute tag cote batch
    // -------------------------------------------------------------------------------------
    public String executeCoteBatch() {
        // Sends the rows queued by insertCoteBatch. The _flagIgnoraZ skip works as in
        // executeBonBatch.
        if (_flagIgnoraZ) return null;
        String                  id = "cote execute batch Con2";
        long               time = System.currentTimeMillis();
        try {
            pstmtBatchInsertCoteCon2.executeBatch();
            trace("executeCoteBatch", System.currentTimeMillis()-time);
            return null;
        }
        catch(Throwable ex) {
            return establishResults(ex.toString(),
                                    4, id);
        }
    }
}
