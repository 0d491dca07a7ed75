/*
 * Holds the parameter set for a TPV and its PP device: merchant identity, how the PP is reached,
 * main and alternate host groups for online authorization, PIN online, parameter download and
 * software download, two timeouts, a sale authorization id, and the PP's id, model and
 * manufacturer. Objects come from one of three constructors: from a Config, where each null value
 * becomes an empty string and the connection mode follows the device type; with every field empty
 * or a character '0'; or with every value given, where model and manufacturer codes become names
 * through two static tables. getConfig goes the other way and builds a fresh Config from part of
 * the fields. The static tables are filled once at class load and are only read after that.
 */
package com.braroto.tpvmobile.dll;

import com.braroto.tpvmobile.models.Config;
import com.braroto.tpvmobile.models.DeviceData;

import java.util.HashMap;
import java.util.Map;

/**
 * Silences the IDE inspection that would turn fields into locals; every field stays instance state
 * so the getters, setters and getConfig can reach it after construction.
 */
@SuppressWarnings({"FieldCanBeLocal"})
public class ParametrosPUPDll {

    /*------------------------------- RESPUESTAS POSIBLES ------------------------------------------*/
    public static final int TPVPC_VENTA_MANUAL = 1;
    // Together with the manual-sale code above, these are plain int codes with the values 1 to 5,
    // 9 and 10; no constant here carries 6, 7 or 8, so matching a code against these names finds
    // none for those values.
    public static final int TPVPC_VENTA_BANDA = 2;
    public static final int TPVPC_VENTA_EMV = 3;
    public static final int TPVPC_DEVOLUCION_TARJETA_BANDA = 4;
    public static final int TPVPC_DEVOLUCION_MANUAL = 5;
    public static final int TPVPC_VENTA_CL = 9;
    public static final int TPVPC_VENTA_CL_BANDA = 10;

    /*------------------------------- DATOS DEL COMERCIO -------------------------------------------*/
    private String strNumComercio;
    // The Config constructor always sets this to an empty string and getConfig does not copy it
    // back, so only the full constructor or the setter can give it another value.
    private String strNumTerminal;
    // Filled from the merchant-name getter of Config, with null stored as an empty string.
    private String strNombreComercio;
    // Only the default and full constructors assign this; after the Config constructor it keeps
    // the Java default null, and getConfig never copies it.
    private String strLocalidadComercio;
    // Filled from the authorized-center getter of Config and written back by getConfig through
    // setAuthorizedCenter.
    private String strCentAutorizado;

    /*------------------------------- FUNCIONALIDADES PP QUE SOPORTA EL TPV ------------------------*/
    private char chModoConexPP;     //  0=serie, 1=perif compartido, 2=TCP/IP

    // Both the Config and default constructors set the character '0' here; another value can only
    // arrive through the full constructor or the setter.
    private char chNumPuertoRS232;

    //  TIPO DE TERMINAL
    private char chTypeTerminal;

    //  COMERCIO APLICA IDENTIFICADOR AUTORIZACIÓN PREVIA DE LA VENTA, SI/NO (CHECK: SI/NO)
    private char chPreAutorizacion; //  0= NORMAL + IDAUTORIZPREVIA = NO; 1=NORMAL + IDAUTORIZPREVIA=SI;
                                    //  2= IDAUTORIZPREVIA = NO; 3= IDAUTORIZPREVIA=SI

    //  COMERCIO APLICA OPERATORIA DCC , AUTOMÁTICO / INTERMEDIA/ NO (COMBO: '0'->NO)
    private char chOperatoriaDCC;  // '0'=DCC OFF, '1'=DCC MODO AUTOMÁTICO, '2'=DCC MODO INTERMEDIO

    //  COMERCIO APLICA OPERATORIA PREPAGO, PREPAGO / RECARGAS
    private char chOperatoriaPrepago;   // '0'=PREPAGO, '1'=RECARGAS

    //  COMERCIO APLICA CALCULADORA EFECTIVO (check SI/NO)
    private char chOperatoriaEfectivo;  // '0'=OFF, '1'=MANUAL

    //  COMERCIO APLICA EN LISTA A IMPRIMIR TICKET X SI/NO (check: SI/NO)
    private char chTicketX;     //  '0'=imprimir ticket X en TPV (defecto)
                                //  '1'=ticket X lo envía por la lista a ser impreso

    /*------------------------- PROCESAMIENTOS POR IP PALANCA ON LINE ------------------------------*/
    private String strIpPalOn;     //  (String de IP numbers dot format)
    // Kept as text, not an int: nothing in this class parses or range-checks it, so the five-digit
    // limit in the note is up to whoever fills it.
    private String strPuertoPalOn; //  (String de max 5 cifras)
    // Same text handling as the port; the 1 to 999999 range in the note is not checked here.
    private String strNriPalOn;    //  (String de max 6 cifras comprendido entre 1-999999)

    /*------------------------- PROCESAMIENTOS POR IP ALTERNATIVA ON LINE --------------------------*/
    private String strIpAltOn;
    // The alternate online group mirrors the main trio above: each value comes from the matching
    // alter getter of Config and getConfig writes it back unchanged.
    private String strPuertoAltOn;
    private String strNriAltOn;

    /*------------------------- PROCESAMIENTOS POR IP PALANCA PIN ONLINE ---------------------------*/
    private String strIpPalPinOnline;
    // The main PIN-online group also carries an address, a port and a number, filled and copied
    // back the same way as the online groups.
    private String strPuertoPalPinOnline;
    private String strNriPalPinOnline;

    /*------------------------- PROCESAMIENTOS POR IP ALTERNATIVA PIN ONLINE -----------------------*/
    private String strIpAltPinOnline;
    // The alternate PIN-online trio, copied to and from Config like its main counterpart.
    private String strPuertoAltPinOnline;
    private String strNriAltPinOnline;

    /*------------------------- PROCESAMIENTOS DE DESCARGA PARÁMETROS POR IP PALANCA ---------------*/
    private String strIpPalParametros;     //  (String de IP numbers dot format)
    // Unlike the online and PIN-online groups, the parameter-download groups carry only an address
    // and a port, with no number field.
    private String strPuertoPalParametros; //  (String de max 5 cifras)

    /*------------------------- PROCESAMIENTOS DE DESCARGA PARÁMETROS POR IP ALTERNATIVA -----------*/
    private String strIpAltParametros;
    // Alternate parameter-download address and port, read from and written back to the
    // alter-parameters values of Config.
    private String strPuertoAltParametros;

    /*------------------------- PROCESAMIENTOS DE DESCARGA SOFTWARE POR IP PALANCA -----------------*/
    private String strIpPalSoftware;     //  (String de IP numbers dot format)
    // Main software-download address and port; like the parameter groups there is no number field.
    private String strPuertoPalSoftware; //  (String de max 5 cifras)

    /*------------------------- PROCESAMIENTOS DE DESCARGA SOFTWARE POR IP ALTERNATIVA -------------*/
    private String strIpAltSoftware;
    // Alternate software-download address and port, copied to and from Config in the same way.
    private String strPuertoAltSoftware;

    /*------------------------- TIME OUTS ----------------------------------------------------------*/
    private String strTimeoutEspConex;   //  '000'. . . '999' (máximo 999 segundos)
    // Held as a string, so an id of up to 12 digits keeps any leading zeros; it moves to and from
    // Config through the id-auth-sale getter and setter.
    private String strIdAutorizVenta;    //  max 12 cifras

    // Uses the same '000' to '999' seconds text as the connection-wait timeout, and becomes an
    // empty string when the Config value is null.
    private String strTimeoutUsuario;   //  '000'. . . '999' (máximo 999 segundos)

    /*------------------------- Recuperación de datos del PP (parámetros internos PP) --------------*/
    private String strIdPP;
    // Holds a model name, not a code: the full constructor resolves the code through the model
    // table, while setStrModeloPP stores whatever text it receives.
    private String strModeloPP;
    // Holds a manufacturer name resolved from its code by the full constructor; the setter stores
    // the given text without any lookup.
    private String strFabricantePP;

    /*------------------------- RECUPERACIÓN DE TABLA CÓDIGOS DE MODELO MÁS HABITUALES -------------*/

    //  ITOS
    public static final String MODELO_CM5 = "CM5";
    // Each model name constant is paired with a two-character code string; lookups compare text,
    // so "29" matches while "029" or " 29" finds nothing.
    public static final String COD_MODELO_ITOS_CM5 = "29";
    public static final String MODELO_BP50 = "BP50";
    public static final String COD_MODELO_ITOS_BP50 = "27";
    public static final String MODELO_BP55 = "BP55";
    public static final String COD_MODELO_ITOS_BP55 = "28";
    public static final String MODELO_CM3 = "CM3";
    public static final String COD_MODELO_ITOS_CM3 = "50";
    public static final String MODELO_CM35 = "CM35";
    public static final String COD_MODELO_ITOS_CM35 = "52";
    // This model name contains a hyphen and a lower-case x, and getModelo returns it exactly as
    // written for code "51".
    public static final String MODELO_CM5X = "CM5-x";
    public static final String COD_MODELO_ITOS_CM5X = "51";


    //  PAX
    public static final String MODELO_A920 = "A920";
    public static final String COD_MODELO_PAX_A920 = "20";
    public static final String MODELO_A920PRO = "A920Pro";
    public static final String COD_MODELO_PAX_A920PRO = "21";
    public static final String MODELO_A930 = "A930";
    public static final String COD_MODELO_PAX_A930 = "30";
    public static final String MODELO_A50 = "A50";
    public static final String COD_MODELO_PAX_A50 = "35";
    public static final String MODELO_A77 = "A77";
    public static final String COD_MODELO_PAX_A77 = "36";
    public static final String MODELO_A80 = "A80";
    public static final String COD_MODELO_PAX_A80 = "37";

    //  Verifone
    public static final String MODELO_X990 = "X990";
    public static final String COD_MODELO_VERIFONE_X990 = "31";
    public static final String MODELO_T650P = "T650P";
    public static final String COD_MODELO_VERIFONE_T650P = "32";
    public static final String MODELO_T650M = "T650M";
    public static final String COD_MODELO_VERIFONE_T650M = "33";
    public static final String MODELO_T650C = "T650C";
    public static final String COD_MODELO_VERIFONE_T650C = "34";

    //  Castles
    public static final String MODELO_1000KC = "Saturn1000KC";
    // Castles codes start with a zero; "00" is also a manufacturer code, but models and
    // manufacturers sit in separate maps, so the two never collide.
    public static final String COD_MODELO_CASTLES_1000KC = "00";
    public static final String MODELO_1000F2 = "Saturn1000F2";
    public static final String COD_MODELO_CASTLES_1000F2 = "02";
    public static final String MODELO_1000E = "Saturn1000_Elite";
    public static final String COD_MODELO_CASTLES_1000E = "01";
    public static final String MODELO_1000L = "Saturn1000_Lane";
    public static final String COD_MODELO_CASTLES_1000L = "03";

    //  Ingenico
    public static final String MODELO_A8 = "APOS A8OVS";
    // Only one Ingenico model has a code in the table; any other Ingenico model code resolves to
    // an empty name.
    public static final String COD_MODELO_INGENICO_A8 = "38";

    // Model code-to-name table, filled by the static block below when the class loads and read
    // afterwards only by getModelo; as a HashMap, a lookup with a null code returns null instead
    // of throwing.
    private static final Map<String, String> mapCodModeloNombreModelo = new HashMap<>();

    static {
        // Every code in this block is distinct; if two constants ever shared a code, the later put
        // would silently replace the earlier name.
        mapCodModeloNombreModelo.put(COD_MODELO_ITOS_CM5, MODELO_CM5);
        mapCodModeloNombreModelo.put(COD_MODELO_ITOS_BP50, MODELO_BP50);
        mapCodModeloNombreModelo.put(COD_MODELO_ITOS_BP55, MODELO_BP55);
        mapCodModeloNombreModelo.put(COD_MODELO_ITOS_CM3, MODELO_CM3);
        mapCodModeloNombreModelo.put(COD_MODELO_ITOS_CM35, MODELO_CM35);
        mapCodModeloNombreModelo.put(COD_MODELO_ITOS_CM5X, MODELO_CM5X);

        mapCodModeloNombreModelo.put(COD_MODELO_PAX_A920, MODELO_A920);
        mapCodModeloNombreModelo.put(COD_MODELO_PAX_A920PRO, MODELO_A920PRO);
        mapCodModeloNombreModelo.put(COD_MODELO_PAX_A930, MODELO_A930);
        mapCodModeloNombreModelo.put(COD_MODELO_PAX_A50, MODELO_A50);
        mapCodModeloNombreModelo.put(COD_MODELO_PAX_A77, MODELO_A77);

        mapCodModeloNombreModelo.put(COD_MODELO_PAX_A80, MODELO_A80);

        mapCodModeloNombreModelo.put(COD_MODELO_VERIFONE_X990, MODELO_X990);
        mapCodModeloNombreModelo.put(COD_MODELO_VERIFONE_T650P, MODELO_T650P);
        mapCodModeloNombreModelo.put(COD_MODELO_VERIFONE_T650M, MODELO_T650M);
        mapCodModeloNombreModelo.put(COD_MODELO_VERIFONE_T650C, MODELO_T650C);

        mapCodModeloNombreModelo.put(COD_MODELO_CASTLES_1000KC, MODELO_1000KC);
        mapCodModeloNombreModelo.put(COD_MODELO_CASTLES_1000F2, MODELO_1000F2);
        mapCodModeloNombreModelo.put(COD_MODELO_CASTLES_1000E, MODELO_1000E);
        mapCodModeloNombreModelo.put(COD_MODELO_CASTLES_1000L, MODELO_1000L);

        mapCodModeloNombreModelo.put(COD_MODELO_INGENICO_A8, MODELO_A8);
    }

    /*------------------------- RECUPERACIÓN DE DATOS DE FABRICANTES MÁS HABITUALES ---------------*/
    public static final String FABRICANTE_ITOS = "ITOS";
    // Manufacturer codes, also two-character strings, are paired with upper-case names and
    // resolved by getFabricante.
    public static final String COD_FABRICANTE_ITOS = "10";
    public static final String FABRICANTE_INGENICO = "INGENICO";
    public static final String COD_FABRICANTE_INGENICO = "00";
    public static final String FABRICANTE_SPIRE = "SPIRE";
    public static final String COD_FABRICANTE_SPIRE = "04";
    public static final String FABRICANTE_CASTLES = "CASTLES";
    public static final String COD_FABRICANTE_CASTLES = "12";
    public static final String FABRICANTE_VERIFONE = "VERIFONE";
    public static final String COD_FABRICANTE_VERIFONE = "02";
    public static final String FABRICANTE_PAX = "PAX";
    public static final String COD_FABRICANTE_PAX = "14";

    // Manufacturer code-to-name table, filled once by the following static block and read only by
    // getFabricante.
    private static final Map<String, String> mapCodFabricanteNombreFabricante = new HashMap<>();

    static {
        // The puts run alphabetically by name rather than by code, which changes nothing because
        // no two manufacturer codes are equal.
        mapCodFabricanteNombreFabricante.put(COD_FABRICANTE_CASTLES, FABRICANTE_CASTLES);
        mapCodFabricanteNombreFabricante.put(COD_FABRICANTE_INGENICO, FABRICANTE_INGENICO);
        mapCodFabricanteNombreFabricante.put(COD_FABRICANTE_ITOS, FABRICANTE_ITOS);
        mapCodFabricanteNombreFabricante.put(COD_FABRICANTE_PAX, FABRICANTE_PAX);
        mapCodFabricanteNombreFabricante.put(COD_FABRICANTE_SPIRE, FABRICANTE_SPIRE);
        mapCodFabricanteNombreFabricante.put(COD_FABRICANTE_VERIFONE, FABRICANTE_VERIFONE);
    }

    public ParametrosPUPDll(Config config) {
        // Pattern used for every string field below: call the getter, and if it returns null store
        // "" instead; for example a null merchant number becomes "".
        strNumComercio = config.getMerchantNumber() != null ? config.getMerchantNumber() : "";
        // Always empty here, whatever the Config holds.
        strNumTerminal = "";
        strNombreComercio = config.getMerchantName() != null ? config.getMerchantName() : "";
        strCentAutorizado = config.getAuthorizedCenter() != null ? config.getAuthorizedCenter() : "";
        // Assigns the numeric value 0, which is the NUL character and not the digit '0' used by
        // the other flags.
        chTypeTerminal = 0;

        if (config.getDevice().getType().equals(DeviceData.Type.BLUETOOTH)) {
            chModoConexPP = '1';
        } else if (config.getDevice().getType().equals(DeviceData.Type.TCPIP)) {
            chModoConexPP = '2';
        }

        // Fixed at '0' here; the Config offers no value for it in this constructor.
        chNumPuertoRS232 = '0';
        // From here on the main and alternate host groups are read one for one from Config, each
        // with the same null-to-empty rule.
        strIpPalOn = config.getIpMainAuthorizedCenter() != null ? config.getIpMainAuthorizedCenter() : "";
        strPuertoPalOn = config.getPortMainAuthorizedCenter() != null ? config.getPortMainAuthorizedCenter() : "";
        strNriPalOn = config.getNumberMainAuthorizedCenter() != null ? config.getNumberMainAuthorizedCenter() : "";
        strIpAltOn = config.getIpAlterAuthorizedCenter() != null ? config.getIpAlterAuthorizedCenter() : "";
        strPuertoAltOn = config.getPortAlterAuthorizedCenter() != null ? config.getPortAlterAuthorizedCenter() : "";
        strNriAltOn = config.getNumberAlterAuthorizedCenter() !=  null ? config.getNumberAlterAuthorizedCenter() : "";
        strIpPalPinOnline = config.getIpMainPinOnline() != null ? config.getIpMainPinOnline() : "";
        strPuertoPalPinOnline = config.getPortMainPinOnline() != null ? config.getPortMainPinOnline() : "";
        strNriPalPinOnline = config.getNumberMainPinOnline() != null ? config.getNumberMainPinOnline() : "";
        strIpAltPinOnline = config.getIpAlterPinOnline() != null ? config.getIpAlterPinOnline() : "";
        strPuertoAltPinOnline = config.getPortAlterPinOnline() != null ? config.getPortAlterPinOnline() : "";
        strNriAltPinOnline = config.getNumberAlterPinOnline() != null ? config.getNumberAlterPinOnline() : "";
        strIpPalParametros = config.getIpMainParameters() != null ? config.getIpMainParameters() : "";
        strPuertoPalParametros = config.getPortMainParameters() != null ? config.getPortMainParameters() : "";
        strIpAltParametros = config.getIpAlterParameters() != null ? config.getIpAlterParameters() : "";
        strPuertoAltParametros = config.getPortAlterParameters() != null ? config.getPortAlterParameters() : "";
        strIpPalSoftware = config.getIpMainSoftware() != null ? config.getIpMainSoftware() : "";
        strPuertoPalSoftware = config.getPortMainSoftware() != null ? config.getPortMainSoftware() : "";
        strIpAltSoftware = config.getIpAlterSoftware() != null ? config.getIpAlterSoftware() : "";
        strPuertoAltSoftware = config.getPortAlterSoftware() != null ? config.getPortAlterSoftware() : "";
        // Each of the authorization id and the two timeouts stays empty when the Config value is
        // null; no default number of seconds is filled in.
        strIdAutorizVenta = config.getIdAuthSale() != null ? config.getIdAuthSale() : "";
        strTimeoutEspConex = config.getTimeoutWaitConnection() != null ? config.getTimeoutWaitConnection() : "";
        strTimeoutUsuario = config.getTimeoutUser() != null ? config.getTimeoutUser() : "";
    }

    // Builds a new Config from this object on every call, so changes to the returned Config never
    // reach this object. Only merchant number, name, authorized center, authorization id, timeouts
    // and the four host groups are copied; terminal number, locality, all char flags and the PP
    // id, model and manufacturer are left unset on the new Config.
    public Config getConfig() {
        Config config = new Config();

        // After a round trip through the Config constructor, values that were null in the source
        // Config come back as empty strings here, not null.
        config.setMerchantNumber(strNumComercio);
        config.setMerchantName(strNombreComercio);
        config.setAuthorizedCenter(strCentAutorizado);
        config.setIdAuthSale(strIdAutorizVenta);
        config.setTimeoutWaitConnection(strTimeoutEspConex);
        config.setTimeoutUser(strTimeoutUsuario);

        // Main then alternate online host, each as address, port and number.
        config.setIpMainAuthorizedCenter(strIpPalOn);
        config.setPortMainAuthorizedCenter(strPuertoPalOn);
        config.setNumberMainAuthorizedCenter(strNriPalOn);
        config.setIpAlterAuthorizedCenter(strIpAltOn);
        config.setPortAlterAuthorizedCenter(strPuertoAltOn);
        config.setNumberAlterAuthorizedCenter(strNriAltOn);

        // PIN-online groups, copied in the same main-then-alternate order.
        config.setIpMainPinOnline(strIpPalPinOnline);
        config.setPortMainPinOnline(strPuertoPalPinOnline);
        config.setNumberMainPinOnline(strNriPalPinOnline);
        config.setIpAlterPinOnline(strIpAltPinOnline);
        config.setPortAlterPinOnline(strPuertoAltPinOnline);
        config.setNumberAlterPinOnline(strNriAltPinOnline);

        // Parameter-download groups have only address and port, so two setters each.
        config.setIpMainParameters(strIpPalParametros);
        config.setPortMainParameters(strPuertoPalParametros);
        config.setIpAlterParameters(strIpAltParametros);
        config.setPortAlterParameters(strPuertoAltParametros);

        // Software-download groups, also address and port only.
        config.setIpMainSoftware(strIpPalSoftware);
        config.setPortMainSoftware(strPuertoPalSoftware);
        config.setIpAlterSoftware(strIpAltSoftware);
        config.setPortAlterSoftware(strPuertoAltSoftware);

        // Fields the setters did not touch keep whatever a new Config holds by default.
        return config;
    }

    /*------------------------------- CONSTRUCTOR POR DEFECTO ---------------------------------------*/
    public ParametrosPUPDll() {
        // Every string field becomes "" and every flag the character '0', except chTypeTerminal,
        // which gets the numeric 0 like the Config constructor. Unlike that constructor, this one
        // also empties locality and the PP id, model and manufacturer, so no field is left null.
        this.strNumComercio = "";
        this.strNumTerminal = "";

        this.strNombreComercio = "";
        this.strLocalidadComercio = "";
        this.strCentAutorizado = "";

        this.chModoConexPP = '0';     //  0=serie, 1=perif compartido, 2=TCP/IP
        this.chNumPuertoRS232 = '0';

        // Numeric 0, the NUL character, not the digit '0' assigned to the neighbouring flags.
        this.chTypeTerminal = 0;
        this.chPreAutorizacion = '0'; //  CHECK SI/NO
        this.chOperatoriaDCC = '0';
        this.chOperatoriaPrepago = '0';
        this.chOperatoriaEfectivo = '0';    //  SI VALOR CAL EFECTIVO ES '0' SE DESACTIVA

        this.chTicketX = '0';

        // All host groups start empty; nothing in this constructor supplies a default address or
        // port.
        this.strIpPalOn = "";
        this.strPuertoPalOn = "";
        this.strNriPalOn = "";

        this.strIpAltOn = "";
        this.strPuertoAltOn = "";
        this.strNriAltOn = "";

        this.strIpPalPinOnline = "";
        this.strPuertoPalPinOnline = "";
        this.strNriPalPinOnline = "";

        this.strIpAltPinOnline = "";
        this.strPuertoAltPinOnline = "";
        this.strNriAltPinOnline = "";

        this.strIpPalParametros = "";
        this.strPuertoPalParametros = "";

        this.strIpAltParametros = "";
        this.strPuertoAltParametros = "";

        this.strIpPalSoftware = "";
        this.strPuertoPalSoftware = "";

        this.strIpAltSoftware = "";
        this.strPuertoAltSoftware = "";

        // Timeouts start as empty strings, not "000".
        this.strTimeoutEspConex = "";
        this.strIdAutorizVenta = "";
        this.strTimeoutUsuario = "";

        // The PP identity starts empty and stays so until a setter fills it.
        this.strIdPP = "";
        this.strModeloPP = "";
        this.strFabricantePP = "";
    }

    /*-------------------------------- CONSTRUCTOR CONFIG CON DATOS REALES -------------------------------*/
    public ParametrosPUPDll(String strNumComercio, String strNumTerminal,
                            String strNombreComercio, String strLocalidadComercio, String strCentAutorizado,
                            char chModoConexPP, char chNumPuertoRS232, char chTypeTerminal,
                            char chPreAutorizacion, char chOperatoriaDCC, char chOperatoriaPrepago, char chOperatoriaEfectivo, char chTicketX,
                            String strIpPalOn, String strPuertoPalOn, String strNriPalOn, String strIpAltOn, String strPuertoAltOn, String strNriAltOn,
                            String strIpPalPinOnline, String strPuertoPalPinOnline, String strNriPalPinOnline,
                            String strIpAltPinOnline, String strPuertoAltPinOnline, String strNriAltPinOnline,
                            String strIpPalParametros, String strPuertoPalParametros,
                            String strIpAltParametros, String strPuertoAltParametros,
                            String strIpPalSoftware, String strPuertoPalSoftware,
                            String strIpAltSoftware, String strPuertoAltSoftware,
                            String strTimeoutEspConex,
                            //  Cuando informo ref autorización
                            String strIdAutorizVenta,
                            String strTimeoutUsuario,

                            //  Recuperación de datos del PP (parámetros internos PP)
                            String strIdPP, String codModeloPP, String codFabricantePP) {
        // Stores each argument as given, with no null-to-empty handling and no checks, so a null
        // argument stays null in its field. Only the last two arguments are transformed: they are
        // model and manufacturer codes, turned into names below.
        this.strNumComercio = strNumComercio;
        this.strNumTerminal = strNumTerminal;

        this.strNombreComercio = strNombreComercio;
        this.strLocalidadComercio = strLocalidadComercio;
        this.strCentAutorizado = strCentAutorizado;

        // The mode and port chars are kept without checking them against the '0', '1', '2'
        // meanings in the field note.
        this.chModoConexPP = chModoConexPP;
        this.chNumPuertoRS232 = chNumPuertoRS232;

        this.chTypeTerminal = chTypeTerminal;
        this.chPreAutorizacion = chPreAutorizacion; //  CHECK: SI/NO
        this.chOperatoriaDCC = chOperatoriaDCC;   //  DCC OFF? MODO AUTOMÁTICO / INTERMEDIO
        this.chOperatoriaPrepago = chOperatoriaPrepago; // PREPAGO / RECARGAS
        this.chOperatoriaEfectivo = chOperatoriaEfectivo; //  OFF/ON

        this.chTicketX = chTicketX;

        this.strIpPalOn = strIpPalOn;
        this.strPuertoPalOn = strPuertoPalOn;
        this.strNriPalOn = strNriPalOn;

        this.strIpAltOn = strIpAltOn;
        this.strPuertoAltOn = strPuertoAltOn;
        this.strNriAltOn = strNriAltOn;

        this.strIpPalPinOnline = strIpPalPinOnline;
        this.strPuertoPalPinOnline = strPuertoPalPinOnline;
        this.strNriPalPinOnline = strNriPalPinOnline;

        this.strIpAltPinOnline = strIpAltPinOnline;
        this.strPuertoAltPinOnline = strPuertoAltPinOnline;
        this.strNriAltPinOnline = strNriAltPinOnline;

        this.strIpPalParametros = strIpPalParametros;
        this.strPuertoPalParametros = strPuertoPalParametros;
        this.strIpAltParametros = strIpAltParametros;
        this.strPuertoAltParametros = strPuertoAltParametros;

        this.strIpPalSoftware = strIpPalSoftware;
        this.strPuertoPalSoftware = strPuertoPalSoftware;
        this.strIpAltSoftware = strIpAltSoftware;
        this.strPuertoAltSoftware = strPuertoAltSoftware;

        this.strTimeoutEspConex = strTimeoutEspConex;

        //  Cuando informo ref autorización
        this.strIdAutorizVenta = strIdAutorizVenta;
        this.strTimeoutUsuario = strTimeoutUsuario;

        //  Recuperación de datos del PP (parámetros internos PP)
        this.strIdPP = strIdPP;
        // Stores the name for the given code, or "" when it is unknown; for example codModeloPP
        // "21" gives "A920Pro", while "99" or null gives "".
        this.strModeloPP = getModelo(codModeloPP);
        // Same lookup on the manufacturer table: "14" gives "PAX", and "00" gives "INGENICO" even
        // though "00" is a Castles code in the model table.
        this.strFabricantePP = getFabricante(codFabricantePP);
    }


    /*****************  Get y SET  ************************************/
    public String getStrNumComercio() {
        // Getters return the stored reference as is; after the Config or default constructor this
        // is never null, after the full constructor it can be.
        return strNumComercio;
    }

    public void setStrNumComercio(String strNumComercio) {
        this.strNumComercio = strNumComercio;
    }

    public String getStrNumTerminal() {
        return strNumTerminal;
    }

    public void setStrNumTerminal(String strNumTerminal) {
        this.strNumTerminal = strNumTerminal;
    }

    public String getStrNombreComercio() {
        return strNombreComercio;
    }

    public void setStrNombreComercio(String strNombreComercio) {
        this.strNombreComercio = strNombreComercio;
    }

    public String getStrLocalidadComercio() {
        // Returns null for an object built from a Config, since that constructor never assigns
        // locality.
        return strLocalidadComercio;
    }

    public void setStrLocalidadComercio(String strLocalidadComercio) {
        this.strLocalidadComercio = strLocalidadComercio;
    }

    public String getStrCentAutorizado() {
        return strCentAutorizado;
    }

    public void setStrCentAutorizado(String strCentAutorizado) {
        this.strCentAutorizado = strCentAutorizado;
    }

    public char getChTypeTerminal() {
        return chTypeTerminal;
    }

    public void setChTypeTerminal(char chTypeTerminal) {
        this.chTypeTerminal = chTypeTerminal;
    }

    public char getChModoConexPP() {
        return chModoConexPP;
    }

    public void setChModoConexPP(char chModoConexPP) {
        // Stores any character; nothing here limits it to the values in the field note.
        this.chModoConexPP = chModoConexPP;
    }

    public char getChNumPuertoRS232() {
        return chNumPuertoRS232;
    }

    public void setChNumPuertoRS232(char chNumPuertoRS232) {
        this.chNumPuertoRS232 = chNumPuertoRS232;
    }

    public char getChPreAutorizacion() {
        return chPreAutorizacion;
    }

    public void setChPreAutorizacion(char chPreAutorizacion) {
        this.chPreAutorizacion = chPreAutorizacion;
    }

    public char getChOperatoriaDCC() {
        return chOperatoriaDCC;
    }

    public void setChOperatoriaDCC(char chOperatoriaDCC) {
        this.chOperatoriaDCC = chOperatoriaDCC;
    }

    public char getChOperatoriaPrepago() {
        return chOperatoriaPrepago;
    }

    public void setChOperatoriaPrepago(char chOperatoriaPrepago) {
        this.chOperatoriaPrepago = chOperatoriaPrepago;
    }

    public char getChOperatoriaEfectivo() {
        return chOperatoriaEfectivo;
    }

    public void setChOperatoriaEfectivo(char chOperatoriaEfectivo) {
        this.chOperatoriaEfectivo = chOperatoriaEfectivo;
    }

    public char getChTicketX() {
        return chTicketX;
    }

    public void setChTicketX(char chTicketX) {
        this.chTicketX = chTicketX;
    }

    public String getStrIpPalOn() {
        return strIpPalOn;
    }

    public void setStrIpPalOn(String strIpPalOn) {
        this.strIpPalOn = strIpPalOn;
    }

    public String getStrPuertoPalOn() {
        return strPuertoPalOn;
    }

    public void setStrPuertoPalOn(String strPuertoPalOn) {
        this.strPuertoPalOn = strPuertoPalOn;
    }

    public String getStrNriPalOn() {
        return strNriPalOn;
    }

    public void setStrNriPalOn(String strNriPalOn) {
        this.strNriPalOn = strNriPalOn;
    }

    public String getStrIpAltOn() {
        return strIpAltOn;
    }

    public void setStrIpAltOn(String strIpAltOn) {
        this.strIpAltOn = strIpAltOn;
    }

    public String getStrPuertoAltOn() {
        return strPuertoAltOn;
    }

    public void setStrPuertoAltOn(String strPuertoAltOn) {
        this.strPuertoAltOn = strPuertoAltOn;
    }

    public String getStrNriAltOn() {
        return strNriAltOn;
    }

    public void setStrNriAltOn(String strNriAltOn) {
        this.strNriAltOn = strNriAltOn;
    }

    public String getStrIpPalPinOnline() {
        return strIpPalPinOnline;
    }

    public void setStrIpPalPinOnline(String strIpPalPinOnline) {
        this.strIpPalPinOnline = strIpPalPinOnline;
    }

    public String getStrPuertoPalPinOnline() {
        return strPuertoPalPinOnline;
    }

    public void setStrPuertoPalPinOnline(String strPuertoPalPinOnline) {
        this.strPuertoPalPinOnline = strPuertoPalPinOnline;
    }

    public String getStrNriPalPinOnline() {
        return strNriPalPinOnline;
    }

    public void setStrNriPalPinOnline(String strNriPalPinOnline) {
        this.strNriPalPinOnline = strNriPalPinOnline;
    }

    public String getStrIpAltPinOnline() {
        return strIpAltPinOnline;
    }

    public void setStrIpAltPinOnline(String strIpAltPinOnline) {
        this.strIpAltPinOnline = strIpAltPinOnline;
    }

    public String getStrPuertoAltPinOnline() {
        return strPuertoAltPinOnline;
    }

    public void setStrPuertoAltPinOnline(String strPuertoAltPinOnline) {
        this.strPuertoAltPinOnline = strPuertoAltPinOnline;
    }

    public String getStrNriAltPinOnline() {
        return strNriAltPinOnline;
    }

    public void setStrNriAltPinOnline(String strNriAltPinOnline) {
        this.strNriAltPinOnline = strNriAltPinOnline;
    }

    public String getStrIpPalParametros() {
        return strIpPalParametros;
    }

    public void setStrIpPalParametros(String strIpPalParametros) {
        this.strIpPalParametros = strIpPalParametros;
    }

    public String getStrPuertoPalParametros() {
        return strPuertoPalParametros;
    }

    public void setStrPuertoPalParametros(String strPuertoPalParametros) {
        this.strPuertoPalParametros = strPuertoPalParametros;
    }

    public String getStrIpAltParametros() {
        return strIpAltParametros;
    }

    public void setStrIpAltParametros(String strIpAltParametros) {
        this.strIpAltParametros = strIpAltParametros;
    }

    public String getStrPuertoAltParametros() {
        return strPuertoAltParametros;
    }

    public void setStrPuertoAltParametros(String strPuertoAltParametros) {
        this.strPuertoAltParametros = strPuertoAltParametros;
    }

    public String getStrIpPalSoftware() {
        return strIpPalSoftware;
    }

    public void setStrIpPalSoftware(String strIpPalSoftware) {
        this.strIpPalSoftware = strIpPalSoftware;
    }

    public String getStrPuertoPalSoftware() {
        return strPuertoPalSoftware;
    }

    public void setStrPuertoPalSoftware(String strPuertoPalSoftware) {
        this.strPuertoPalSoftware = strPuertoPalSoftware;
    }

    public String getStrIpAltSoftware() {
        return strIpAltSoftware;
    }

    public void setStrIpAltSoftware(String strIpAltSoftware) {
        this.strIpAltSoftware = strIpAltSoftware;
    }

    public String getStrPuertoAltSoftware() {
        return strPuertoAltSoftware;
    }

    public void setStrPuertoAltSoftware(String strPuertoAltSoftware) {
        this.strPuertoAltSoftware = strPuertoAltSoftware;
    }

    public String getStrTimeoutEspConex() {
        return strTimeoutEspConex;
    }

    public void setStrTimeoutEspConex(String strTimeoutEspConex) {
        this.strTimeoutEspConex = strTimeoutEspConex;
    }

    public String getStrIdAutorizVenta() {
        return strIdAutorizVenta;
    }

    public void setStrIdAutorizVenta(String strIdAutorizVenta) {
        this.strIdAutorizVenta = strIdAutorizVenta;
    }

    public String getStrTimeoutUsuario() {
        return strTimeoutUsuario;
    }

    public void setStrTimeoutUsuario(String strTimeoutUsuario) {
        this.strTimeoutUsuario = strTimeoutUsuario;
    }

    public String getStrIdPP() {
        // Null after the Config constructor, empty after the default one.
        return strIdPP;
    }

    public void setStrIdPP(String strIdPP) {
        this.strIdPP = strIdPP;
    }

    public String getStrModeloPP() {
        // Returns the resolved name, or "" when the full constructor got an unknown code.
        return strModeloPP;
    }

    public void setStrModeloPP(String strModeloPP) {
        // Takes a model name directly, with no code lookup; passing a code such as "29" stores the
        // text "29", not "CM5".
        this.strModeloPP = strModeloPP;
    }

    public String getStrFabricantePP() {
        return strFabricantePP;
    }

    public void setStrFabricantePP(String strFabricantePP) {
        // Like setStrModeloPP, stores the text as given, with no code lookup.
        this.strFabricantePP = strFabricantePP;
    }

    /**
     * Detecta el nombre del modelo a partir del código; vacío si no se conoce
     */
    private String getModelo(String codigo) {
        // A code missing from the table, including null, makes get return null.
        String nombreModelo = mapCodModeloNombreModelo.get(codigo);
        // A missing code and an empty stored name both yield ""; for example "52" returns "CM35"
        // and "99" returns "".
        return nombreModelo == null || nombreModelo.isEmpty() ? "" : nombreModelo;
    }

    /**
     * Detecta el nombre del fabricante a partir del código; vacío si no se conoce
     */
    private String getFabricante(String codigo) {
        // Reads the manufacturer table filled in the static block; unknown or null codes give null
        // here.
        String nombrefabricante = mapCodFabricanteNombreFabricante.get(codigo);
        // Turns null or empty into "", so callers always get a non-null name: "02" gives
        // "VERIFONE", "05" gives "".
        return nombrefabricante == null || nombrefabricante.isEmpty() ? "" : nombrefabricante;
    }

}
