/*
 * Validates a fiscal-day message and its rT, av, me and ev sections. It reads each tag's
 * attributes through the shared validator and checks the identifiers, counts and timestamps in
 * them. checkTag runs as a tag is read and stores each attribute as raw text, parsed value and ok
 * flag; aggregation runs when a tag closes and compares those values with the validator's section
 * counters and the rate bitmaps. The root tag must be handled before rT, because verificariIdZ
 * compares idR with the NUI, Z number and date taken from idM. Findings added with the extra 0
 * argument are also counted in _cntAtentionari, and initialization clears per-message state before
 * the next message.
 */
package cyvira.v0;

import cyvira.Validator;

import dec.DECConst;

import java.util.Date;

/** Clasa ce corespunde elementului root (mesaj zi fiscala).
 * Aici se verifica
 * - mesaj zi fiscala
 * - sectiunile rT, av, me, ev
 */

public class Msj extends DataObjectRoot
{

/** Numarul de tag-uri tratate de acest obiect */
public static final int TAG_COUNT = 5;
/** zi fiscala - root */ public static final int ID_INT_MSJ = 0;
/** rT */ public static final int ID_INT_RT = 1;
/** av */ public static final int ID_INT_AV = 2;
/** me */ public static final int ID_INT_ME = 3;
/** ev */ public static final int ID_INT_EV = 4;

/** Identificator mesaj eroare pentru format id */
final String _idMask = "zi fiscala Z@0@";
/** Identificator declaratie din anvelopa A4200 */
String _a4200DecId;
/** contorizare Z pe cote - bmp de 128 de biti */
long[] _contorizareCoteZ = new long[2];
/** contorizare cote din bonuri - bmp de 128 de biti */
long[] _contorizareCoteB = new long[2];
/** copie a contorizarii cotelor din bonuri - bmp de 128 de biti */
long[] _contorizareCoteB2 = new long[2];
/** Numar bon precedent */
long _nrBonPrecedent;
/** Numar atentionari provenite din datele din mesajul zi fiscala*/
long _cntAtentionari;

/** Data bonului precedent */
String _dataBonPrecedent;
/** ID bonului precedent */
String _idBonPrecedent;
/** Data primului bon */
String _dataPrimBon;

/** idM - NUI + data + numar Z */
String _idM; boolean _idM_ok;
/** an */
String _an; long _an_f; boolean _an_ok;
/** luna */
String _luna; long _luna_f; boolean _luna_ok;
/** cif */
String _cif; long _cif_f; boolean _cif_ok;
/** nui */
String _nui; boolean _nui_ok;
/** partea de data din zi fiscala */
String _idData;
/** partea de ID zi fiscala */
String _idZ; long _idZ_f;
/** partea de data din identificatorul raportului Z */
String _idDataZ; Date _idDataZ_f;

/** idR - NUI + data + numar Z */
String _idR; boolean _idR_ok;
/** nrAv */
String _nrAv; long _nrAv_f; boolean _nrAv_ok;
/** nrB */
String _nrB; long _nrB_f; boolean _nrB_ok;
/** valB */
String _valB; double _valB_f; boolean _valB_ok;
/** totTva */
String _totTva; double _totTva_f; boolean _totTva_ok;
/** nrBC */
String _nrBC; long _nrBC_f; boolean _nrBC_ok;
/** valBC */
String _valBC; double _valBC_f; boolean _valBC_ok;
/** totTVA_cui */
String _totTVA_cui; double _totTVA_cui_f; boolean _totTVA_cui_ok;
/** totD */
String _totD; double _totD_f; boolean _totD_ok;
/** totDC */
String _totDC; double _totDC_f; boolean _totDC_ok;

/** ora avarie */
String _ora_avarie; boolean _ora_avarie_ok;
/** nrB din sectiunea me */
String _nrBMe; long _nrBMe_f; boolean _nrBMe_ok;

/** dataI */
String _dataI; boolean _dataI_ok;
/** dataF */
String _dataF; boolean _dataF_ok;
/** tipE */
String _tipE; long _tipE_f; boolean _tipE_ok;

/** Ultima data extrasa de validareTimeStamp */
public static Date _timeStamp;
/** Timpul extras dintr-o data de tipul 20180523151510 (compacta) */
public static Date _timeStampDinCompact;

/** Constructor
*/
public Msj(ValidatorImpl validator, DataObjectRoot parent)
{
  // TAG_COUNT matches the five ID_INT_ codes 0 to 4 that checkTag and aggregation switch on.
  super(validator, parent, TAG_COUNT);
}

/** Verificare atribute tag
 */
public void checkTag(int codTag) 
{
  // Each case brackets its reads between startValidation and endValidation with the same code.
  // After each attribute read, _integerValue or _realValue and _attributeOK are copied at once,
  // before the next read, because the code treats these validator fields as the result of the
  // latest call. A code outside 0..4 does nothing.
  switch(codTag)
  {
      // Root
  case ID_INT_MSJ:
  {
    startValidation(ID_INT_MSJ);
    // initDeferredError and exitDeferredError bracket the idM checks; the later call passes _idZ
    // as the value for the @0@ placeholder of _idMask.
    _validator.initDeferredError(_idMask);
    
    _idM = _validator.nextAttribute("idM",28, 4, 1);
    _idM_ok = _validator._attributeOK;

    // an and luna are read as attributes here. Once idM passes its length check, verificariIdM
    // replaces _an and _luna with slices of idM, and _an_f and _luna_f with their parsed values
    // when they are numeric. _an_ok and _luna_ok still reflect the attributes.
    _an = _validator.nextAttribute("an",0, 1, 2);
    _an_f = _validator._integerValue; 
    _an_ok = _validator._attributeOK;
    
    _luna = _validator.nextAttribute("luna",0, 1, 2);
    _luna_f = _validator._integerValue;
    _luna_ok = _validator._attributeOK;

    // verificariIdM must run before the error id is set, because it fills _idZ with the
    // four-character Z number used below to build that id.
    verificariIdM();

    // When verificariIdM returned before slicing (idM not ok, or not 28 characters long), _idZ is
    // still null and the raw idM labels the errors instead.
    if( _idZ == null) _idZ = _idM;
    _validator.exitDeferredError(new Object[]{_idZ});
    // fillParams puts the Z number into @0@; for example, Z number 0042 gives the id "zi fiscala
    // Z0042".
    _validator.setIdError(_validator.fillParams(_idMask, new Object[]{_idZ}));
    // daca suntem in extragere valori nu mai continuam
    if( _validator._extractValuesFlag == 1) return;    
    
    // Reached only outside extraction mode. When _extractValuesFlag is 1, the early return above
    // skips cif and endValidation(ID_INT_MSJ).
    _cif = _validator.nextAttribute("cif",0, 1, 2);
    _cif_f = _validator._integerValue; 
    _cif_ok = _validator._attributeOK;

    
    endValidation(ID_INT_MSJ);
  } 
  break;
  
  case ID_INT_RT:
  {
    startValidation(ID_INT_RT);
    
    // idR is read with the same arguments as idM; its 28-character structure is checked by
    // verificariIdZ after all rT attributes are read.
    _idR = _validator.nextAttribute("idR",28, 4, 1);
    _idR_ok = _validator._attributeOK;

    // nrAv and nrB are bounded integers whose parsed values aggregation later compares with the
    // validator's counts of av and bonT sections.
    _nrAv = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_3,"nrAv",0, 1, 1);
    _nrAv_f = _validator._integerValue; 
    _nrAv_ok = _validator._attributeOK;

    _nrB = _validator.nextAttributeInInterval(DECConst.LONG_0,DECConst.LONG_10,"nrB",0,1, 1);
    _nrB_f = _validator._integerValue;  
    _nrB_ok = _validator._attributeOK;
    
    // Amounts go through nextAttributeDblPattern with lower bound 0.0. valB, totTva, valBC and
    // totTVA_cui pass 20 and 2, while totD and totDC pass 10 and 2; the parsed double comes from
    // _realValue.
    _valB = _validator.nextAttributeDblPattern(0.0, null,20,2,"valB", 1);
    _valB_f = _validator._realValue;  
    _valB_ok = _validator._attributeOK;

    _totTva = _validator.nextAttributeDblPattern(0.0, null,20,2,"totTva", 1);
    _totTva_f = _validator._realValue;  
    _totTva_ok = _validator._attributeOK;

    _nrBC = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_10,"nrBC",0,1, 1);
    _nrBC_f = _validator._integerValue;  
    _nrBC_ok = _validator._attributeOK;

    _valBC = _validator.nextAttributeDblPattern(0.0, null,20,2,"valBC", 1);
    _valBC_f = _validator._realValue;  
    _valBC_ok = _validator._attributeOK;

    _totTVA_cui = _validator.nextAttributeDblPattern(0.0, null,20,2,"totTVA_cui", 1);
    _totTVA_cui_f = _validator._realValue;  
    _totTVA_cui_ok = _validator._attributeOK;

    _totD = _validator.nextAttributeDblPattern(0.0, null,10,2,"totD", 1);
    _totD_f = _validator._realValue;  
    _totD_ok = _validator._attributeOK;    
    
    _totDC = _validator.nextAttributeDblPattern(0.0, null,10,2,"totDC", 1);    
    _totDC_f = _validator._realValue;  
    _totDC_ok = _validator._attributeOK;

    // verificariIdZ relies on _nui, _idZ_f and _dataBonPrecedent, which are set while the root tag
    // was handled.
    verificariIdZ();
    // Both words of the receipt-rate bitmap are copied into _contorizareCoteB2, keeping its state
    // as it stood when rT closed. _contorizareCoteB itself is checked again when the root closes.
    _contorizareCoteB2[0] = _contorizareCoteB[0]; _contorizareCoteB2[1] = _contorizareCoteB[1];
    endValidation(ID_INT_RT); 
  } 
  break;
  
  case ID_INT_AV:
  {
    startValidation(ID_INT_AV);
    
    // ora_avarie is only read here; its DD.MM.YYYY HH:MI:SS layout is checked by validareTimeStamp
    // when the av tag closes.
    _ora_avarie = _validator.nextAttribute("ora_avarie",19, 4, 1);
    _ora_avarie_ok = _validator._attributeOK;
    
    endValidation(ID_INT_AV); 
  } 
  break;
  
  case ID_INT_ME:
  {
    startValidation(ID_INT_ME);
    
    // The me section's nrB is stored in _nrBMe, so it does not overwrite rT.nrB, which aggregation
    // compares with the bonT count.
    _nrBMe = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_10,"nrB",0,1, 1);
    _nrBMe_f = _validator._integerValue;  
    _nrBMe_ok = _validator._attributeOK;

    endValidation(ID_INT_ME); 
  } 
  break;
  
  case ID_INT_EV:
  {
    startValidation(ID_INT_EV);
    
    // dataI and dataF are kept as text and validated only in aggregation; tipE must be one of the
    // values in _params._tipEveniment.
    _dataI = _validator.nextAttribute("dataI",19, 4, 1);
    _dataI_ok = _validator._attributeOK;

    _dataF = _validator.nextAttribute("dataF",19, 4, 1);
    _dataF_ok = _validator._attributeOK;

    _tipE = _validator.nextAttributeInList(_params._tipEveniment,"tipE",0,1, 1);
    _tipE_f = _validator._integerValue;  
    _tipE_ok = _validator._attributeOK;
    
    endValidation(ID_INT_EV);
  } 
  break;
  }//-- sw
}//--- checkTag

/**
 * Splits idM into NUI (characters 0-9), a YYYYMMDDHHMMSS date (10-23) and a Z number (24-27), and
 * checks them against the A4200 envelope values in _validator._info. Each failed check adds an
 * error and clears _idM_ok, but the remaining checks still run, so one call can report several
 * problems. Only an idM that is not ok or has the wrong length stops early.
 */
private void verificariIdM()
{
   if( _idM_ok == false) return;
   _a4200DecId = _validator._info.getValueP("a4200DecId");
   if( _idM.length() != 28)
   {
      _validator.addError(1, "R2.1", "", 
         _validator.fillParams( 
           "Identificatorul mesaj trebuie sa aiba structura 'NNNNNNNNNNAAAALLZZHHMMSSRRRR' (28 caractere): @0@", new Object[]{_idM})            
        );      
      _idM_ok = false;
      return;
   }
   // _idBonPrecedent is the identifier quoted in the R14.5 message of verificariIdZ, paired with
   // _dataBonPrecedent set further down.
   _idBonPrecedent = _idM;
   // nui
   _nui = _idM.substring(0,10);
   // A NUI that differs from the envelope's nui clears both _nui_ok and _idM_ok. _nui keeps the
   // sliced value, so verificariIdZ still compares idR's NUI against it.
   if( _nui.equals(_validator._info.getValueP("nui")) == false)
   {
     _validator.addError(1, "R2.2", "", 
        _validator.fillParams( 
              "NUI din identificatorul mesaj (@0@) trebuie sa fie acelasi cu cel din declaratia master A4200 (@1@)", 
                new Object[]{_nui, _validator._info.getValueP("nui")})            
      );
      _nui_ok = false;
      _idM_ok = false;
   }
   else _nui_ok = true;
   // Data
   _idData = _idM.substring(10, 24);
   // Numar Z
   _idZ = _idM.substring(24,28);
   
   // an si luna din identificator
   _an = _idM.substring(10,14);
   // Year and month are taken from characters 10-13 and 14-15 of idM, the AAAA and LL of the
   // documented structure, replacing the attribute values read in checkTag.
   _luna = _idM.substring(14,16);

   // idZ intre minZ si maxZ
   long idMin = Long.parseLong(_validator._info.getValueP("minZ"));
   // minZ and maxZ are parsed before the try, so only the Z slice's own parse failure reaches the
   // R2.4 branch below.
   long idMax = Long.parseLong(_validator._info.getValueP("maxZ"));
   try
   {
     // The range is inclusive and leading zeros are ignored. With minZ 1 and maxZ 50, slice "0042"
     // parses to 42 and passes, while "0051" adds R2.3.
     _idZ_f = Long.parseLong(_idZ);
     if( _idZ_f > idMax || _idZ_f < idMin)
     {   
       _validator.addError(1, "R2.3", "", 
        _validator.fillParams( 
              "ID raport Z (@1@) din identificatorul mesaj (@0@) nu se afla in limitele indicate in anvelopa A4200 (@2@ - @3@)", 
                new Object[]{_idM, _idZ, _validator._info.getValueP("minZ"), _validator._info.getValueP("maxZ")})            
       );
       _idM_ok = false;
     }
   }
   catch(Throwable ex)
   {
      // Reached when the Z slice is not a number; _idZ_f then keeps its earlier value, which is 0
      // after initialization.
      _validator.addError(1, "R2.4", "", 
        _validator.fillParams( 
              "ID raport Z (@1@) din identificatorul mesaj (@0@) este nenumeric", new Object[]{_idM, _idZ})            
      );
      _idM_ok = false;
   }
   // an si luna rezonabile
   try
   {
     // The year must lie between 2018 and 2100 inclusive; a slice that is not a number throws in
     // parseLong and is reported as R2.6 instead.
     _an_f = Long.parseLong(_an);
     if( _an_f < 2018 || _an_f > 2100)
     {  
        _validator.addError(1, "R2.5", "", 
          _validator.fillParams( 
            "Anul (@1@) din identificatorul mesaj (@0@) trebuie sa fie intre 2018 si 2100", new Object[]{_idM, _an})           
        );     
       _idM_ok = false;
     }
   }
   catch(Throwable ex)
   {
     _validator.addError(1, "R2.6", "", 
          _validator.fillParams( 
            "Anul (@1@) din identificatorul mesaj (@0@) este nenumeric", new Object[]{_idM, _an})           
     );     
     _idM_ok = false;
   }

   try
   {
     // A month of 00 or 13 adds R2.7, and _luna_f keeps the out-of-range parsed value.
     _luna_f = Long.parseLong(_luna);
     if( _luna_f < 1 || _luna_f > 12)
     {  
       _validator.addError(1, "R2.7", "", 
           _validator.fillParams( 
             "Luna (@1@) din identificatorul mesaj (@0@) trebuie sa fie intre 1 si 12", new Object[]{_idM, _luna})           
       );      
       _idM_ok = false;
     }
   }
   catch(Throwable ex)
   {
     _validator.addError(1, "R2.8", "", 
        _validator.fillParams( 
         "Luna (@1@) din identificatorul mesaj (@0@) este nenumerica", new Object[]{_idM, _luna})           
     );       
     _idM_ok = false;
   }
   
   // validare data
   String err = null;
   try
   {
     // validareDataCompacta returns null for a valid YYYYMMDDHHMMSS value, or a short reason that
     // is placed in the R2.11 text. On success it also stores the Date in the static
     // _timeStampDinCompact.
     if( (err = validareDataCompacta(_idData)) != null)
     {
       _validator.addError(1, "R2.11","", 
          _validator.fillParams( 
         "Data din identificatorul mesaj (@0@) are componente nenumerice sau eronate (@1@). Contactati distribuitorul.", 
          new Object[]{_idM, err})            
       );  
       _idM_ok = false;
     }
     else if( _idData.compareTo(_validator._dataCertificatNUI) < 0)
     {
       // The else-if compares strings; for two 14-digit YYYYMMDDHHMMSS values, lexicographic order
       // is time order. The message text depends on suntPeServer. Both branches add R2.12 with the
       // extra 0 argument, leave _idM_ok set and count an atentionare.
       if( _validator.suntPeServer())
       {
         _validator.addError(1, "R2.12", "", 
            _validator.fillParams( 
              "Data din identificatorul mesaj (@0@) este anterioara datei din certificatul de obtinere a NUI (@1@). Contactati distribuitorul sau tehnicianul de service.", 
               new Object[]{_idM, _validator._dataCertificatNUI})            
            ,0);  
       }
       else
       {
         _validator.addError(1, "R2.12", "", 
            _validator.fillParams( 
              "Data din identificatorul mesaj (@0@) este anterioara datei primei autorizari: 20180524. Contactati distribuitorul sau tehnicianul de service.", 
               new Object[]{_idM})            
            ,0);
       }
       _cntAtentionari++;
     } 
     // data trebuie sa fie dupa 1mai 2018
     if( _idData.compareTo("20180501000000") < 0)
     {
        // This check sits outside the if-else above, so it runs even after R2.11; it compares
        // against the fixed compact string in the same lexicographic way.
        _validator.addError(1, "R2.9", "", 
          _validator.fillParams( 
             "data din identificatorul mesaj (@0@) nu trebuie sa fie anterioara 2018-5-1", new Object[]{_idM})           
        );      
       _idM_ok = false;
     }
     // The message date becomes _dataBonPrecedent even when checks above failed, provided nothing
     // in the try threw.
     _dataBonPrecedent = _idData;
   }
   catch(Throwable ex)
   {
     // Reached when any step in the try throws, not only a number-format error.
     _validator.addError(1, "R2.10", "", 
       _validator.fillParams(
        "Data din identificatorul mesaj (@0@) are componente nenumerice sau eronate. Contactati distribuitorul.", new Object[]{_idM} )          
     );  
     _idM_ok = false;
   } 
}// verificariIdM

// -------------------------------------------------------------------
// Validarile identificatorului raportului Z (idR)
// -------------------------------------------------------------------
private void verificariIdZ()
{
   // Mirrors verificariIdM for the Z report identifier idR, but compares its NUI, Z number and
   // date with the values taken from idM rather than with the envelope. It returns at once when
   // idR was not read correctly or is not 28 characters long.
   if( _idR_ok == false) return;
   if( _idR.length() != 28)
   {
     _validator.addError(1, "R14.1", "", 
        _validator.fillParams( 
           "Identificatorul raportului Z trebuie sa aiba structura 'NNNNNNNNNNAAAALLZZHHMMSSRRRR' (28 caractere): @0@", new Object[]{_idR})            
      );
      _idR_ok = false;
      return;
   }
   String nui = _idR.substring(0,10);
   // The NUI comparison is skipped when idM produced no NUI, that is, when _nui is null.
   if( _nui != null && _nui.equals(nui) == false)
   {
     _validator.addError(1, "R14.2", "", 
        _validator.fillParams( 
              "NUI din identificatorul mesaj (@0@) trebuie sa fie acelasi cu cel din identificatorul raportului Z (@1@)", 
                new Object[]{_nui, nui})            
        );
      _idR_ok = false;
   }
   // partea de data - format YYYYMMDDHHMMSS
   _idDataZ = _idR.substring(10, 24);
   // partea de nr Z
   String idZ = _idR.substring(24,28);

   long idZ_f = 0;
   try
   {
     idZ_f = Long.parseLong(idZ);
     // The comparison is numeric. If idM's Z number was never parsed, _idZ_f is 0 after
     // initialization, so any nonzero idR number then adds R14.3.
     if( idZ_f != _idZ_f)
     {   
       _validator.addError(1, "R14.3", "", 
        _validator.fillParams( 
              "ID raport Z din identificatorul mesaj (@0@) este diferit de ID raportZ (@1@)", 
                new Object[]{_idZ, idZ})            
       );
       _idR_ok = false;
     }
   }
   catch(Throwable ex)
   {
      _validator.addError(1, "R14.4", "", 
        _validator.fillParams( 
              "ID raport Z (@0@) din identificatorul raportului idR (@1@) este nenumeric", new Object[]{idZ, _idR})            
      );
      _idR_ok = false;
   }            

  // date calendaristice
  String err = null;
  try
  {
    // java.util.Date's deprecated constructor takes year minus 1900 and month minus 1, and rolls
    // out-of-range fields over instead of failing. So only fields that are not numbers throw here;
    // range errors are left to validareDataCompacta. _idDataZ_f is assigned even when R14.7
    // follows, and aggregation later uses it for R52.3.
    _idDataZ_f = new Date(Integer.parseInt(_idR.substring(10,14))-1900,
    Integer.parseInt(_idR.substring(14,16))-1, Integer.parseInt(_idR.substring(16,18)),
    Integer.parseInt(_idR.substring(18,20)), Integer.parseInt(_idR.substring(20,22)),
    Integer.parseInt(_idR.substring(22,24)));
    if( (err = validareDataCompacta(_idDataZ)) != null)
    {
      _validator.addError(1, "R14.7","", 
       _validator.fillParams( "Data din identificatorul raportului Z (@0@) are componente nenumerice sau eronate (@1@). Contactati distribuitorul.", 
          new Object[]{_idR, err})            
      );  
      _idR_ok = false;
    }
    else if( _idDataZ.compareTo(_validator._dataCertificatNUI) < 0)
    {
      // This uses the same suntPeServer split as R2.12; both branches add R14.8 with the 0
      // argument and count an atentionare without clearing _idR_ok.
      if( _validator.suntPeServer())
      {
        _validator.addError(1, "R14.8", "", 
          _validator.fillParams( 
          "Data din identificatorul raportului Z (@0@) este anterioara datei din certificatul de obtinere a NUI (@1@). Contactati distribuitorul sau tehnicianul de service.", 
            new Object[]{_idR, _validator._dataCertificatNUI})            
         ,0);  
      }
      else
      {
        _validator.addError(1, "R14.8", "", 
         _validator.fillParams( 
          "Data din identificatorul raportului Z (@0@) este anterioara datei primei autorizari: 20180524. Contactati distribuitorul sau tehnicianul de service.", 
          new Object[]{_idR})            
         ,0);  
      }
      _cntAtentionari++;
    } 
    // data trebuie sa fie dupa data identificatorului ultimului bon
    if( _validator._cntBonT > 0 && _idDataZ.compareTo(_dataBonPrecedent) < 0)
    {
      // Checked only when bonT sections were counted: a Z date earlier than _dataBonPrecedent adds
      // R14.5, counts an atentionare and, unlike R14.8, clears _idR_ok. The message quotes
      // _idBonPrecedent rather than the date.
      _validator.addError(1, "R14.5", "", 
         _validator.fillParams( 
           "data din identificatorul raportului Z (@0@) nu trebuie sa fie anterioara datei din identificatorul ultimului bon fiscal (@1@). Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", 
             new Object[]{_idR, _idBonPrecedent})           
       ,0);      
      _cntAtentionari++;
      _idR_ok = false;
    }
  }
  catch(Throwable ex)
  {
    _validator.addError(1, "R14.6", "", 
     _validator.fillParams(
        "Data din identificatorul raportului Z (@0@) are componente nenumerice sau eronate. Contactati distribuitorul.", 
          new Object[]{_idR})           
    );  
    _idR_ok = false;
  }  
}// verificari idZ

/** Verificari agregate la inchiderea unui tag.
     // Pentru root: cotele ramase marcate in contorizareCoteB nu apar in cotele rezumative ale raportului Z
*/
public void aggregation(int codTag)
{
  // text1 and text2 carry either the reasons returned by validareTimeStamp or, for the root, the
  // comma-separated list of rate numbers; mask selects one bitmap bit.
  String text1 = null;
  String text2 = null;
  long mask = 0;
  
  switch(codTag)
  {
  case ID_INT_MSJ:
  {

    // When the root closes, any bit still set in _contorizareCoteB stands for a rate that, as the
    // R28 text states, appears in receipts but not among the Z report's summary rates.
    if( _contorizareCoteB[0] != 0 || _contorizareCoteB[1] != 0)
    {
      text1 = "";
      
      for(int i = 0; i < 128; i++)
      {
        // % binds tighter than <<, so this is 1L << (i % 64), and i/64 picks the word; rate 70
        // tests bit 6 of word 1. Bits 3 and 70 set would give the list "3, 70".
        mask = 1L << i % 64;
        if( (_contorizareCoteB[i/64] & mask) != 0)
        {
          if( text1.length() != 0) text1 += ", ";
          text1 += Integer.toString(i);
        }
      }
      
      _validator.addError(1, "R28", "", 
        _validator.fillParams(
        "Eroare: urmatoarele cote care apar in bonuri nu apar in cotele rezumative ale raportului Z: @0@", 
          new Object[]{text1})            
      );   
    }

    // If rT was never read, _nrAv_f is 0 from initialization, so any counted av section then adds
    // R15.
    if(_nrAv_f != _validator._cntAv) {
      _validator.addError(1, "R15", "",
             _validator.fillParams( 
                "Numarul de sectiuni av (@0@) trebuie sa fie egal cu valoarea atributului rT.nrAv (@1@)",
                   new Object[]{Long.toString(_validator._cntAv), _nrAv})         
       );
    } 
    
    // In the same way, rT.nrB must equal the validator's count of bonT sections, otherwise R16 is
    // added.
    if(_nrB_f != _validator._cntBonT) {
      _validator.addError(1, "R16", "",
             _validator.fillParams( 
                "Numarul de sectiuni bonT (@0@) trebuie sa fie egal cu valoarea atributului rT.nrB (@1@)",
                   new Object[]{Long.toString(_validator._cntBonT), _nrB})         
       );
    } 
  
  }
  break;
  
  case ID_INT_AV:
  {
    // A null reason means ora_avarie is valid; as a side effect the call overwrites the static
    // _timeStamp.
    text1 = validareTimeStamp(_ora_avarie);
    if( text1 != null)
    {
        _validator.addError(1, "R30", "", 
          _validator.fillParams(
          "Atributul ora_avarie (@0@) este incorect:  @1@", new Object[]{_ora_avarie, text1})           
        );          
    }
  }
  break;
  
  case ID_INT_EV:
  {
      // validare date
      text1 = validareTimeStamp(_dataI);
      // An invalid dataI is reported with the 0 argument and counted, then nulled after the
      // message has already quoted it.
      if( text1 != null)
      {
          _validator.addError(1, "R51", "", 
           _validator.fillParams("Atributul dataI (@0@) este incorect: @1@. Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", new Object[]{_dataI, text1})           
          ,0);  
          _cntAtentionari++;
          _dataI = null;
      }
      // _timeStamp is static and is overwritten by the next validareTimeStamp call, so the dataI
      // Date must be copied before dataF is checked; without this copy both comparisons below
      // would see dataF. The copy is used only when both dates passed.
      Date dataI = _timeStamp;
      
      text2 = validareTimeStamp(_dataF);
      if( text2 != null)
      {
          _validator.addError(1, "R52.1", "", 
           _validator.fillParams("Atributul dataF (@0@) este incorect: @1@. Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", new Object[]{_dataF, text2})           
          ,0);  
          _cntAtentionari++;
          _dataF = null;
      }
      // With both dates valid, _timeStamp holds dataF. dataF earlier than dataI adds R52.2, and an
      // idR date earlier than dataF adds R52.3. Equal times pass, since Date.before is strict.
      if( text1 == null && text2 == null)
      {
        if( _timeStamp.before(dataI)) 
        {
          _validator.addError(1, "R52.2", "", 
             _validator.fillParams( "Atributul dataI (@0@) trebuie sa fie anterior lui dataF (@1@). Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.",
             new Object[]{_dataI, _dataF})          
           ,0);  
          _cntAtentionari++;
        }
        // _idDataZ_f is null when idR was not checked or its date parts were not numbers, which
        // skips this check.
        if( _idDataZ_f != null && _idDataZ_f.before(_timeStamp)) 
        {
          _validator.addError(1, "R52.3", "", 
             _validator.fillParams("Atributul dataF (@0@) trebuie sa fie anterior datei din idR (@1@). Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.",
               new Object[]{_dataF, _idR})           
            ,0);    
          _cntAtentionari++;
        }
      }
  } 
  break;
  } // sw
} // aggregation

/** Validare time stamp
 */
public static String validareTimeStamp( String timeStamp)
{
  String constituent = null;
  // Accepts only the 19-character layout DD.MM.YYYY HH:MI:SS. The text must first parse with
  // Validator._dateFormat, then have the right punctuation positions, then have each field within
  // range via analizaData. It returns null after storing the Date in the static _timeStamp, or a
  // short reason text.
  if( timeStamp.length() != 19) return "lungime diferita de 19";
  
  try
  {
     Validator._dateFormat.parse(timeStamp);
  }
  catch(Throwable ex)
  {
     return "data calendaristica incorecta";
  }
  // format valid,verificam valorile
  if( timeStamp.substring(2,3).equals(".")   == false
     || timeStamp.substring(5,6).equals(".") == false 
     || timeStamp.substring(13,14).equals(":") == false 
     || timeStamp.substring(16,17).equals(":") == false
     || timeStamp.substring(10,11).equals(" ") == false
    ) return "semne punctuatie incorect plasate";
  
  // The positions checked above are dots at 2 and 5, a space at 10 and colons at 13 and 16.
  int zi = 0;
  int luna = 0;
  int an  = 0;
  int hh = 0;
  int mi = 0;
  int ss =0;
   
  try
  {
    // constituent is set before each parse, so a failure names the field. For example, letters at
    // positions 3-4 return "element data nenumeric (luna)". Month and year are shifted to Date's
    // zero-based month and 1900-based year.
    constituent = "zi";
    zi = Integer.parseInt(timeStamp.substring(0,2));
    constituent = "luna";
    luna = Integer.parseInt(timeStamp.substring(3,5)) - 1;
    constituent = "an";
    an = Integer.parseInt(timeStamp.substring(6,10)) - 1900;

    constituent = "ora";
    hh = Integer.parseInt(timeStamp.substring(11,13));
    constituent = "minut";
    mi = Integer.parseInt(timeStamp.substring(14,16));
    constituent = "secunda";
    ss = Integer.parseInt(timeStamp.substring(17,19));

    // analizaData's reason replaces constituent; a null result means every field is in range, and
    // only then is the Date built.
    constituent = analizaData( an, luna, zi, hh, mi, ss);
    if( constituent != null) return constituent;

    _timeStamp = new Date(an, luna, zi, hh, mi, ss);
  
  }
  catch( Throwable ex)
  {
    return "element data nenumeric (" + constituent + ")";
  }
  return null;
}

/**
 * Maximum day for each zero-based month, with 29 for February; analizaData then narrows February
 * with the leap-year rule.
 */
private static int[] _zi = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

/**
 * Takes Date-style fields (year minus 1900, zero-based month) and returns the first out-of-range
 * field as text, or null. An offset of 0 to 200 allows the years 1900 to 2100. The month is
 * checked before _zi[luna] is indexed, since a month outside 0..11 would make that index throw.
 */
private static String analizaData(int an, int luna, int zi, int hh, int mi, int ss)
{
  
      if( an < 0 || an > 200)
      return "an incorect (" + Integer.toString(an + 1900) + ")"; 
      
      if( luna < 0 || luna > 11)
      return "luna incorecta (" + Integer.toString(luna + 1) + ")"; 

      // For example, day 31 in month 3 exceeds _zi[3] = 30 and returns "zi incorecta (31)".
      if( zi <= 0 || zi > _zi[luna]) return "zi incorecta (" + Integer.toString(zi) + ")";

      // an bisect
      if( luna == 1 && zi > 28)
      {
        // Since 1900 is a multiple of 4 and of 100, an%4 and an%100 match the real year. For 2000,
        // an is 100 and 2000 % 400 is 0, so day 29 passes; for 2100, an is 200 and 2100 % 400 is
        // 300, so day 29 is rejected.
        if( an%4 !=0 || (an%100 == 0 && (an + 1900)%400 != 0)) return "zi incorecta (" + Integer.toString(zi) + ")";
      }

      // Hours must be 0-23, and minutes and seconds 0-59, so a second value of 60 is rejected.
      if( hh < 0 || hh > 23) return "ora incorecta (" + Integer.toString(hh) + ")";

      if( mi < 0 || mi > 59) return "minut incorect (" + Integer.toString(mi) + ")";
      if( ss < 0 || ss > 59) return "secunda incorecta (" + Integer.toString(ss) + ")";
    
      return null;
}// analizaData

/** Validare data compacta (YYYYMMDDHHMMSS)
 */
public static String validareDataCompacta( String timeStamp)
{
  // Runs the same checks as validareTimeStamp on the 14-digit YYYYMMDDHHMMSS layout found in idM
  // and idR, with no punctuation check. It requires a parse by Validator._dateFormatCompact, then
  // slices year 0-3, month 4-5, day 6-7, hour 8-9, minute 10-11 and second 12-13. On success the
  // Date goes to _timeStampDinCompact, not _timeStamp, so the two formats never overwrite each
  // other's result.
  int zi = 0;
  int luna = 0;
  int an  = 0;
  int hh = 0;
  int mi = 0;
  int ss =0;
  
  String constituent = "zi";
  if( timeStamp.length() != 14) return "lungime diferita de 14";
  
  try
  {
     Validator._dateFormatCompact.parse(timeStamp);
  }
  catch(Throwable ex)
  {
     return "data calendaristica incorecta";
  }

  try
  {
     constituent = "zi";
      zi = Integer.parseInt(timeStamp.substring(6,8));
      constituent = "luna";
      luna = Integer.parseInt(timeStamp.substring(4,6)) - 1;
      constituent = "an";
      an = Integer.parseInt(timeStamp.substring(0,4)) - 1900;
      
      constituent = "ora";
      hh = Integer.parseInt(timeStamp.substring(8,10));
      constituent = "minut";
      mi = Integer.parseInt(timeStamp.substring(10,12));
      constituent = "secunda";
      ss = Integer.parseInt(timeStamp.substring(12,14));

      constituent = analizaData( an, luna, zi, hh, mi, ss);
      if( constituent != null) return constituent;
      else  _timeStampDinCompact = new Date(an, luna, zi, hh, mi, ss);
   
  }
  catch( Throwable ex)
  {
    return "element data nenumeric (" + constituent + ")";
  }  
 return null;
}

/** initializare
 */
public void initialization()
{
    // 1. initializare obiecte si variabile calculate
    _idM = null; _idM_ok = false;
    // Resets parsed values, ok flags, rate bitmaps and previous-receipt state so the same Msj can
    // validate the next message. Numbers return to 0, which checks such as R14.3, R15 and R16 then
    // see if their attributes are never read.
    _an = null; _an_f = 0; _an_ok = false;
    _luna = null; _luna_f = 0; _luna_ok = false;
    _cif = null; _cif_f = 0; _cif_ok = false;
    _nui = null; _nui_ok = false;
    _idData = null;
    _idZ = null; _idZ_f = 0;
    _idR = null; _idR_ok = false;
    _idDataZ = null; _idDataZ_f = null;
    _nrAv = null; _nrAv_f = 0; _nrAv_ok = false;
    _nrB = null; _nrB_f = 0; _nrB_ok = false;
    _valB = null; _valB_f = 0; _valB_ok = false;
    _totTva = null; _totTva_f = 0; _totTva_ok = false;
    _nrBC = null; _nrBC_f = 0; _nrBC_ok = false;
    _valBC = null; _valBC_f = 0; _valBC_ok = false;
    _totTVA_cui = null; _totTVA_cui_f = 0; _totTVA_cui_ok = false;
    _totD = null; _totD_f = 0; _totD_ok = false;
    _totDC = null; _totDC_f = 0; _totDC_ok = false;
    _ora_avarie = null; _ora_avarie_ok = false;
    _nrBMe = null; _nrBMe_f = 0; _nrBMe_ok = false;
    _dataI = null; _dataI_ok = false;
    _dataF = null; _dataF_ok = false;
    _tipE = null; _tipE_f = 0; _tipE_ok = false;
    // contorizare cote din rezumat
    _contorizareCoteZ[0] = 0; _contorizareCoteZ[1] = 0; 
    // Clearing _contorizareCoteB is needed because aggregation reports every bit still set in it
    // as R28.
    _contorizareCoteB[0] = 0; _contorizareCoteB[1] = 0; 
    _nrBonPrecedent = 0;
    _dataBonPrecedent = null;
    _dataPrimBon = null;
    // The atentionare count restarts at zero for each message.
    _cntAtentionari = 0;
} // initialization


} // Msj
