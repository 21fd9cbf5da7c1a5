/*
 * Keeps the live state of one weighing device and converts between that state and the device's
 * line-based text protocol, where each line ends in CR LF. Outgoing commands are built by the
 * doAssemble* methods. Each one stores the bytes in tx_string/tx_bytes, records the command code
 * and expected value in tx_com/tx_para, empties rx_str_buffer and sets doCheck when a reply is
 * awaited. Incoming text enters through disAssembleReceive. With doCheck set, chunks are appended
 * to rx_str_buffer and matched against the pending command, which sets rx_com, rx_para and
 * isChecked. Otherwise a 17-character frame starting with a device code is read as a weight
 * reading, and any other line as a single parameter reply. Parsed replies update shared fields
 * such as capacity, decimal and the scaled values and percentages derived from them.
 */
package com.norravan.bluex;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Final, with a private constructor, so the eagerly created static instance is the only one. Its
 * protected fields are read directly by code in the same package.
 */
public final class ScaleSocket {

/*
dvcxxxxxx (Status of device)
*/
    protected boolean dvchold = false;   // Hold status
    /**
     * Set by RSH/RSL replies, by the confirmation checks for those commands, and by an ASK reply.
     */
    protected boolean dvcrohigh = false;   // RSH (true) / RSL (false) status
    /**
     * Set from index 12 of each weight frame and by FLO/FLC replies or confirmations.
     */
    protected boolean dvcvalve = false;   // Scale Flow Valve Status
    protected boolean dvcstable = false;   // Scale Stable Weight Status
    protected boolean dvczero = false;   // Zero Weight Status
    /**
     * Starts true and is set true again when an OFF command is confirmed.
     */
    protected boolean dvcoff = true;   // Scale Off Status

/*
Other parameters of the device
*/
    protected int calweight = 100;   // Calibration weight
    /**
     * Held in whole units; it is the upper bound for flow targets and calibration weights, and it
     * is replaced by CAP, ASK and unit-command replies.
     */
    protected int capacity = 100;    // Capacity
    /**
     * Width of every numeric field in outgoing commands; values are left-padded with spaces to 7
     * characters, or cut to their first 7.
     */
    final private static int SegNum = 7;
    protected int battery = 0;       // Battery capacity
    /**
     * Weight as a percentage of capacity, kept in 0..100 for zero, overload and in-range readings.
     */
    protected int pctweight = 0;     // % of Weight
    protected int weight = 0;        // Weight, default 0
    /**
     * Reset to 0 when a weight frame reports the valve closed; otherwise recomputed from FLW
     * replies.
     */
    protected int pctvalve = 0;      // % of flow weight
    protected float flwweight = 0;      // Flow weight
    /**
     * Eight-character slice (indices 1..8) of the last weight frame, sign and decimal point
     * included.
     */
    protected String wtdisplay = "-888.888Kg";   // Weight data to display
    protected EDVC dvctype;       // Device type
    protected EUNIT unit;       // Weight unit
    protected EDCI decimal;    // Weight decimal
    protected EDIV division;   // Weight division
    protected ESLE sleep;      // Sleep time
    /**
     * Capacity in the device's smallest count, i.e. capacity times 10 to the number of decimals;
     * the defaults give 100 × 1000 at DCI3 = 100000.
     */
    protected int capacity_decimal = 100000;    // Capacity scaled by decimal
    /**
     * Flow weight in the same smallest count as capacity_decimal, so the two can be compared
     * directly.
     */
    protected int flwweight_decimal = 0;    // Flow weight scaled by decimal

/*
Transmit commands
*/
    final private static String tx_OFF = "OFF\r\n";   // OFF, with feedback
    final private static String tx_HOD = "HOD\r\n";   // HOLD, no feedback
    final private static String tx_HOU = "HOU\r\n";   // HOLD Free, no feedback
    
    final private static String tx_HOU_scale = "bc!\r\n";   // HOLD Free, no feedback
    final private static String tx_HOU_link = "de!\r\n";   // HOLD Free, no feedback
    final private static String tx_ASK_scale = "bc?\r\n";   // ASK, BlueScale
    final private static String tx_ASK_link = "de?\r\n";   // ASK, BlueLink
    final private static String tx_RSH = "RSH\r\n";   // Display RSH, with feedback
    final private static String tx_RSL = "RSL\r\n";   // Display RSL, with feedback
    final private static String tx_ASK = "ASK\r\n";   // Load all display parameters, with feedback
    /**
     * The argument field is padded to the same 7-character width that SegNum gives computed
     * commands.
     */
    final private static String tx_CLZ = "CLZ      0\r\n";   // Zeroing, with feedback
    final private static String tx_UKG = "UKG\r\n";   // Unit Kg (KG), with feedback
    final private static String tx_UGG = "Ugg\r\n";   // Unit gg (g), with feedback
    final private static String tx_UOZ = "UOZ\r\n";   // Unit oz (oz), with feedback
    final private static String tx_ULB = "ULB\r\n";   // Unit lb  (lb), with feedback
    final private static String tx_ZOT = "ZOT\r\n";   // Enable zero-tracking, no feedback
    final private static String tx_FLO = "FLO\r\n";   // Open flow valve, with feedback
    final private static String tx_FLC = "FLC\r\n";   // Close flow valve, with feedback
/*
COM code
*/
    protected static final int COM_null = 0;    // No Command
    protected static final int COM_weight = 1;  // Wx/Bx protocol
    protected static final int COM_ASK = 2;     // Load all display parameters, with feedback
    protected static final int COM_CAP = 3;     // CAP (capacity *******), with feedback
    protected static final int COM_CLF = 4;     // Load Calibrate (calibration load weight), with feedback
    protected static final int COM_CLZ = 5;     // Load Calibrate (calibration zero weight), with feedback
    protected static final int COM_CWT = 6;     // CWT (current weight ******),
    protected static final int COM_DCI = 7;     // DCI (decimal *)
    protected static final int COM_DIV = 8;     // DIV (division *)
    protected static final int COM_FLC = 9;     // Close flow valve, with feedback
    protected static final int COM_FLO = 10;    // Open flow valve, with feedback
    protected static final int COM_FLW = 11;    // FLW (Flow weight)
    protected static final int COM_HOD = 12;    // HOLD, without feedback
    protected static final int COM_HOU = 13;    // HOLD Free, without feedback
    protected static final int COM_OFF = 14;    // OFF, with feedback
    protected static final int COM_RSH = 15;    // Display RSH, with feedback
    protected static final int COM_RSL = 16;    // Display RSL, with feedback
    protected static final int COM_SLE = 17;    // SLE (sleep time ***)
    protected static final int COM_UKG = 18;    // Unit Kg (KG), with feedback
    protected static final int COM_ULB = 19;    // Unit lb  (lb), with feedback
    protected static final int COM_UOZ = 20;    // Unit oz (oz), with feedback
    protected static final int COM_UGG = 21;    // Unit gg (g), with feedback
    protected static final int COM_ZOT = 22;    // Enable zero-tracking, without feedback

/*
PAR code
*/
    protected static final int PAR_NG = 0;      // NG
    protected static final int PAR_OK = 1;      // OK

    /**
     * Also selects which reply checker disAssembleReceive_check runs.
     */
    protected int tx_com = COM_null;            // Transmit COM code
    /**
     * The value the device is expected to echo; for FLW it is the digits with the decimal point
     * removed.
     */
    protected int tx_para = PAR_NG;             // Transmit PAR code

    protected int rx_com = COM_null;            // Receive COM code
    /**
     * Routes incoming text: true sends it to the reply checkers, false to the weight-frame or
     * single-line parser.
     */
    protected boolean doCheck = false;          // If need to check the executing status

    protected int rx_para = PAR_NG;             // Receive PAR code
    /**
     * Only meaningful together with rx_com and rx_para; for CLZ, CLF and the others it can be true
     * with rx_para still PAR_NG.
     */
    protected boolean isChecked = false;        // set true when action has been checked

    /**
     * Accumulates reply chunks while doCheck is set; the leading "=" is the reset value written by
     * every assembler.
     */
    protected String rx_str_buffer = "=";

/*
Customize the Socket Type
*/
    private static final char AITCOOLn = '2';
    private static final char AITCOOLv = '3';
    private static final char BLUETEKn = '4';
    private static final char BLUETEKv = '5';
    private static final char BLUESCALEn = 'b';
    private static final char BLUESCALEv = 'c';
    private static final char BLUELINKn = 'd';
    private static final char BLUELINKv = 'e';
    /**
     * Fixed at compile time; the constructor maps it to the initial dvctype, and weight frames
     * overwrite that later.
     */
    public static final String CUSTOMIZE = "AITCOOLn";
    protected String err_code_test = "NA";
    /**
     * Built when the class initialises, so the constructor and its queued ASK command run once.
     */
    private final static ScaleSocket mScaleSocket = new ScaleSocket();
    protected static ScaleSocket getInstance() {
        return mScaleSocket;
    }

/*
    default constructor
*/
    private ScaleSocket() {
        // CUSTOMIZE is a constant, so exactly one case applies; any unmatched value falls back to
        // AITCOOLn.
        switch (CUSTOMIZE) {
            case "AITCOOLn":
                dvctype = EDVC.AITCOOLn;
                break;
            case "AITCOOLv":
                dvctype = EDVC.AITCOOLv;
                break;
            case "BLUETEKn":
                dvctype = EDVC.BlueTekn;
                break;
            case "BLUETEKv":
                dvctype = EDVC.BlueTekv;
                break;
            case "BLUESCALEn":
                dvctype = EDVC.BlueScalen;
                break;
            case "BLUESCALEv":
                dvctype = EDVC.BlueScalev;
                break;
            case "BLUELINKn":
                dvctype = EDVC.BlueLinkn;
                break;
            case "BLUELINKv":
                dvctype = EDVC.BlueLinkv;
                break;
            default:
                dvctype = EDVC.AITCOOLn;
        }
        // These defaults match capacity 100: DCI3 gives capacity_decimal 100 × 1000 = 100000.
        unit = EUNIT.Kg;
        decimal = EDCI.DCI3;
        division = EDIV.DIV2;
        sleep = ESLE.SLE240;
        capacity_decimal = 100000;
        flwweight_decimal = 0;

        // Seeds the receive fields so getRxString and getRxBytes are non-null before any reply
        // arrives.
        setRxString(tx_OFF);

        isChecked = false;
        rx_str_buffer = "=";
        // Leaves tx_bytes holding "ASK\r\n" and doCheck set, so the first text received is matched
        // as a full parameter reply.
        doAssembleCom(COM_ASK);

        err_code_test = "NA";
    }

    /**
     * Re-arms the same ASK exchange as the constructor. Clearing isChecked first stops a previous
     * confirmation from being read as the answer to this one.
     */
    protected void initPara_mss() {
        isChecked = false;
        rx_str_buffer = "=";
        doAssembleCom(COM_ASK);
    }

    /**
     * Scales the capacity field, which every caller passes, by 10 to the current decimal count;
     * capacity 150 at DCI2 gives 15000. An unmatched decimal leaves the old value.
     */
    private void setCapacityDecimal(int cap) {
        switch (decimal) {
            case DCI0:
                capacity_decimal = capacity;
                break;
            case DCI1:
                capacity_decimal = capacity*10;
                break;
            case DCI2:
                capacity_decimal = capacity*100;
                break;
            case DCI3:
                capacity_decimal = capacity*1000;
                break;
            case DCI4:
                capacity_decimal = capacity*10000;
                break;
            case DCI5:
                capacity_decimal = capacity*100000;
                break;
            default:
                break;
        }
    }

    /**
     * Scales flwweight the same way and rounds half up by adding 0.5 before truncating; 0.1236 at
     * DCI3 gives 123.6 + 0.5 = 124.1, stored as 124.
     */
    private void setFlwweightDecimal(float flw) {
        switch (decimal) {
            case DCI0:
                flwweight_decimal = (int)(flwweight + 0.5);
                break;
            case DCI1:
                flwweight_decimal = (int)(flwweight*10 + 0.5);
                break;
            case DCI2:
                flwweight_decimal = (int)(flwweight*100 + 0.5);
                break;
            case DCI3:
                flwweight_decimal = (int)(flwweight*1000 + 0.5);
                break;
            case DCI4:
                flwweight_decimal = (int)(flwweight*10000 + 0.5);
                break;
            case DCI5:
                flwweight_decimal = (int)(flwweight*100000 + 0.5);
                break;
            default:
                break;
        }
    }

    private String rx_string;          // Receive string
    private byte[] rx_bytes;           // Receive bytes
    private String tx_string;          // Transmit string
    private byte[] tx_bytes;           // Transmit bytes

    protected String getRxString() {
        return rx_string;
    }

    protected byte[] getRxBytes(){
        return rx_bytes;
    }

    protected String getTxString() {
        return tx_string;
    }

    protected byte[] getTxBytes(){
        return tx_bytes;
    }

    private void setRxString(String rxs) {
        // String.getBytes and new String(byte[]) both use the platform default charset, keeping
        // the string and byte forms in step.
        rx_bytes = rxs.getBytes();
        rx_string = rxs;
    }

    private void setRxBytes(byte[] rxb) {
        rx_string = new String(rxb);
        rx_bytes = rxb;
    }

    private void setTxString(String txs) {
        tx_bytes = txs.getBytes();
        tx_string = txs;
    }

    private void setTxBytes(byte[] txb) {
        tx_string = new String(txb);
        tx_bytes = txb;
    }


    /**
     * Per-decimal upper bound for capacity. Each value is one more than the matching limit in
     * doAssembleCapacity; at DCI3 the limit there is 999 and this returns 1000.
     */
    protected int getCapRange(){
        switch (decimal){
            case DCI0:
                return 10000000;
            case DCI1:
                return 1000000;
            case DCI2:
                return 100000;
            case DCI3:
                return 1000;
            case DCI4:
                return 100;
            case DCI5:
                return 10;
            default:
                return 1000;
        }
    }


    /**
     * Produces the same integer that doAssembleFlow stores in tx_para, so a caller can predict the
     * echoed value. It formats with the current decimal count, pads or cuts to 7 characters, then
     * drops spaces and the point; 12.5 at DCI3 gives "12.500", then " 12.500", then 12500.
     */
    protected int getFlowWeight(float flowWeight){
        DecimalFormat df;
        switch (decimal){
            case DCI0:
                df = new DecimalFormat("##0");
                break;
            case DCI1:
                df = new DecimalFormat("##0.0");
                break;
            case DCI2:
                df = new DecimalFormat("##0.00");
                break;
            case DCI3:
                df = new DecimalFormat("##0.000");
                break;
            case DCI4:
                df = new DecimalFormat("##0.0000");
                break;
            case DCI5:
                df = new DecimalFormat("##0.00000");
                break;
            default:
                df = new DecimalFormat("##0.000");
                break;
        }
        // US symbols guarantee '.' as separator, the only character stripped before parseInt.
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        String reqString = df.format(flowWeight);
        // A string longer than 7 loses its trailing digits: "1234.567" becomes "1234.56", giving
        // 123456 instead of 1234567.
        if (reqString.length() > SegNum) {
            reqString = reqString.substring(0, SegNum);
        } else {
            while (reqString.length() < SegNum) {
                reqString = " " + reqString;
            }
        }

        return Integer.parseInt(reqString.replace(" ", "").replace(".", ""));

    }


    /**
     * Builds one of the fixed, argument-free commands. Codes that take a value (CAP, DCI, DIV,
     * SLE, CLF, FLW) have their own assemblers; here they fall to the default, which returns null
     * and clears tx_com and doCheck. The buffer is emptied first so the new reply is not mixed
     * with earlier text.
     */
    protected byte[] doAssembleCom(int com) {
        rx_str_buffer = "=";
        tx_com = com;
        tx_para = PAR_NG;

        switch (com) {
            case COM_OFF:
                doCheck = true;
                setTxString(tx_OFF);
                break;
            // HOD, HOU and ZOT get no reply, so doCheck is cleared and later text is parsed as
            // weight frames or single-line replies.
            case COM_HOD:
                doCheck = false;
                setTxString(tx_HOD);
                break;
            case COM_HOU:
                doCheck = false;
                setTxString(tx_HOU);
                break;
            case COM_CLZ:
                doCheck = true;
                setTxString(tx_CLZ);
                break;
            case COM_FLO:
                doCheck = true;
                setTxString(tx_FLO);
                break;
            case COM_FLC:
                doCheck = true;
                setTxString(tx_FLC);
                break;
            case COM_UKG:
                doCheck = true;
                setTxString(tx_UKG);
                break;
            case COM_ULB:
                doCheck = true;
                setTxString(tx_ULB);
                break;
            case COM_UOZ:
                doCheck = true;
                setTxString(tx_UOZ);
                break;
            case COM_UGG:
                doCheck = true;
                setTxString(tx_UGG);
                break;
            case COM_ASK:
                doCheck = true;
                setTxString(tx_ASK);
                break;
            case COM_ZOT:
                doCheck = false;
                setTxString(tx_ZOT);
                break;
            case COM_RSH:
                doCheck = true;
                setTxString(tx_RSH);
                break;
            case COM_RSL:
                doCheck = true;
                setTxString(tx_RSL);
                break;
            default:
                tx_com = COM_null;
                tx_para = PAR_NG;
                doCheck = false;
                return null;
        }
        return tx_bytes;
    }

    /**
     * Builds "FLW" plus a 7-character value. Only an upper bound is checked, against capacity in
     * whole units. At DCI3, 2.5 formats as "2.500", pads to "  2.500" and is sent as "FLW
     * 2.500\r\n" with tx_para 2500.
     */
    protected byte[] doAssembleFlow(float flw) {
        if(flw > capacity) {
            tx_com = COM_null;
            tx_para = PAR_NG;
            doCheck = false;
            return null;
        }

        DecimalFormat df;
        switch (decimal){
            case DCI0:
                df = new DecimalFormat("##0");
                break;
            case DCI1:
                df = new DecimalFormat("##0.0");
                break;
            case DCI2:
                df = new DecimalFormat("##0.00");
                break;
            case DCI3:
                df = new DecimalFormat("##0.000");
                break;
            case DCI4:
                df = new DecimalFormat("##0.0000");
                break;
            case DCI5:
                df = new DecimalFormat("##0.00000");
                break;
            default:
                df = new DecimalFormat("##0.000");
                break;
        }
        // US symbols keep '.' as the separator in any default locale. The later replace strips
        // only '.', so parseInt expects '.' as the separator.
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        // DecimalFormat rounds half-even to the pattern's decimal count before the value is padded
        // or cut.
        String reqString = df.format(flw);
        if (reqString.length() > SegNum) {
            reqString = reqString.substring(0, SegNum);
        } else {
            while (reqString.length() < SegNum) {
                reqString = " " + reqString;
            }
        }

        // Sets both transmit fields directly, with the same effect as setTxString.
        tx_string = "FLW" + reqString + "\r\n";
        tx_bytes = tx_string.getBytes();

        rx_str_buffer = "=";
        doCheck = true;
        tx_com = COM_FLW;
        // The echoed value is parsed the same way, digits without the point, so the two compare as
        // equal integers.
        tx_para = Integer.parseInt(reqString.replace(" ", "").replace(".", ""));
        return tx_bytes;
    }

    /**
     * Rejects any value ESLE.valueOf maps to null; otherwise the raw number is sent right-aligned,
     * e.g. 240 gives "SLE    240\r\n" with tx_para 240.
     */
    protected byte[] doAssembleSleep(int slp) {
        if(ESLE.valueOf(slp) == null){
            tx_com = COM_null;
            tx_para = PAR_NG;
            doCheck = false;
            return null;
        }
        String reqString;
        reqString = Integer.toString(slp);
        if (reqString.length() > SegNum) {
            reqString = reqString.substring(0, SegNum);
        } else {
            while (reqString.length() < SegNum) {
                reqString = " " + reqString;
            }
        }

        tx_string = "SLE" + reqString + "\r\n";
        tx_bytes = tx_string.getBytes();

        rx_str_buffer = "=";
        doCheck = true;
        tx_com = COM_SLE;
        tx_para = slp;
        return tx_bytes;
    }

    /**
     * Rejects zero, negatives and anything above a limit that shrinks as the decimal count grows.
     * At DCI3, 150 is sent as "CAP    150\r\n", while 1000 returns null and clears doCheck.
     */
    protected byte[] doAssembleCapacity(int cap) {
        int limit;
        switch (decimal) {
            case DCI0:
                limit = 9999999;
                break;
            case DCI1:
                limit = 999999;
                break;
            case DCI2:
                limit = 99999;
                break;
            case DCI3:
                limit = 999;
                break;
            case DCI4:
                limit = 99;
                break;
            case DCI5:
                limit = 9;
                break;
            default:
                limit = 999;
        }
        if(cap <= 0 || cap > limit) {
            tx_com = COM_null;
            tx_para = PAR_NG;
            doCheck = false;
            return null;
        }
        String reqString;
        reqString = Integer.toString(cap);
        if (reqString.length() > SegNum) {
            reqString = reqString.substring(0, SegNum);
        } else {
            while (reqString.length() < SegNum) {
                reqString = " " + reqString;
            }
        }

        tx_string = "CAP" + reqString + "\r\n";
        tx_bytes = tx_string.getBytes();

        rx_str_buffer = "=";
        doCheck = true;
        tx_com = COM_CAP;
        tx_para = cap;
        return tx_bytes;
    }

    /**
     * The parameter hides the decimal field, so the field stays unchanged here; it changes only
     * once a DCI reply is parsed.
     */
    protected byte[] doAssembleDecimal(int decimal) {
        if(EDCI.valueOf(decimal) == null){   // decimal error
            tx_com = COM_null;
            tx_para = PAR_NG;
            doCheck = false;
            return null;
        }
        String reqString;
        reqString = Integer.toString(decimal);
        if (reqString.length() > SegNum) {
            reqString = reqString.substring(0, SegNum);
        } else {
            while (reqString.length() < SegNum) {
                reqString = " " + reqString;
            }
        }

        tx_string = "DCI" + reqString + "\r\n";
        tx_bytes = tx_string.getBytes();

        rx_str_buffer = "=";
        doCheck = true;
        tx_com = COM_DCI;
        tx_para = decimal;
        return tx_bytes;
    }

    /**
     * The parameter hides the division field, which is updated only from the device's reply.
     */
    protected byte[] doAssembleDivision(int division) {
        if(EDIV.valueOf(division) == null){   // division error
            tx_com = COM_null;
            tx_para = PAR_NG;
            doCheck = false;
            return null;
        }
        String reqString;
        reqString = Integer.toString(division);
        if (reqString.length() > SegNum) {
            reqString = reqString.substring(0, SegNum);
        } else {
            while (reqString.length() < SegNum) {
                reqString = " " + reqString;
            }
        }

        tx_string = "DIV" + reqString + "\r\n";
        tx_bytes = tx_string.getBytes();

        rx_str_buffer = "=";
        doCheck = true;
        tx_com = COM_DIV;
        tx_para = division;
        return tx_bytes;
    }

    /**
     * Accepts 1..capacity in whole units. The CLF reply check later compares the device's CWT
     * value to this tx_para.
     */
    protected byte[] doAssembleCalweight(int calw) {
        if(calw <= 0 || calw > capacity) {   // calweight error upper bound
            tx_com = COM_null;
            tx_para = PAR_NG;
            doCheck = false;
            return null;
        }
        String reqString;
        reqString = Integer.toString(calw);
        if (reqString.length() > SegNum) {
            reqString = reqString.substring(0, SegNum);
        } else {
            while (reqString.length() < SegNum) {
                reqString = " " + reqString;
            }
        }

        tx_string = "CLF" + reqString + "\r\n";
        tx_bytes = tx_string.getBytes();

        rx_str_buffer = "=";
        doCheck = true;
        tx_com = COM_CLF;
        tx_para = calw;
        return tx_bytes;
    }


    /**
     * Parses a weight frame whose length disAssembleReceive has already checked, covering indices
     * 0..14. It updates weight, pctweight, unit, stability, valve state and battery, and records
     * rx_com as COM_weight. isChecked is left as it was.
     */
    private void disAssembleReceive_weight(){
        /*
        index  0 : device type
        index  1~ 8: digits of signed weight
        index  9~10: weight unit
        index 11: s or S = stable
        index 12: o = valve open
        index 13~14: battery energy
         */
        // disassamble weight string
        wtdisplay = rx_string.substring(1, 9);   // weight
        // On overload the numeric weight keeps its previous value and only the percentage and zero
        // flag change.
        if(wtdisplay.contains("-OL-")){
            dvczero = false;
            pctweight = 100;
        }
        else {
            // Spaces and the point are removed but the sign is kept, so "  -1.250" becomes
            // "-1250", parsed as -1250.
            weight = Integer.parseInt(wtdisplay.replace(" ", "").replace(".",""));
            // wtdisplay is 8 characters, so the digits after the point number 7 minus the point's
            // index. For "  12.345" the point is at 4, giving 3. With no point, 0 is passed.
            // capacity_decimal is not rescaled here; only the DCI and CAP reply paths rescale it.
            decimal = EDCI.valueOf(wtdisplay.contains(".") ? SegNum - wtdisplay.indexOf('.') : 0);   // weight decimal
            if(weight == 0) {
                dvczero = true;
                pctweight = 0;
            }
            else if (weight >= capacity_decimal){
                dvczero = false;
                pctweight = 100;
            }
            else {      // weight ranges 1 ~ capacity
                dvczero = false;
                // Integer rounding to the nearest percent: weight 12345 with capacity_decimal
                // 100000 gives (1234500 + 50) / 100000 = 12.
                pctweight = (weight*100 + 50) / capacity_decimal;   // weight ranges 1% ~ 99%
            }
        }

        // An unrecognised unit code leaves unit unchanged.
        switch (rx_string.substring(9, 11)){   // unit
            case "Kg":
                unit = EUNIT.Kg;   // KG
                break;
            case "lb":
                unit = EUNIT.lb;   // lb
                break;
            case "oz":
                unit = EUNIT.oz;   // oz
                break;
            case "gg":
                unit = EUNIT.g;   // gg
                break;
        }

        if(rx_string.substring(11, 12).equals("s")) {
            dvcstable = true;
        }
        else if(rx_string.substring(11, 12).equals("S")) {
            dvcstable = true;
        }
        else {
            dvcstable = false;
        }

        // An open valve leaves pctvalve at the value last derived from an FLW reply.
        if(rx_string.substring(12, 13).equals("o")) {
            dvcvalve = true;   // Valve open
        }
        else {
            dvcvalve = false;   // Valve closed
            pctvalve = 0;
        }

        // Two characters parsed as an integer; non-numeric text makes parseInt throw
        // NumberFormatException.
        battery = Integer.parseInt(rx_string.substring(13, 15));

        rx_com = COM_weight;
    }

    /**
     * Handles a single reply line while no confirmation is pending, dispatching on its first three
     * characters; a line shorter than three makes substring throw. Each case stores the reported
     * state and sets isChecked when the line matches the last command sent.
     */
    private void disAssembleReceive_parameter(){
        switch (rx_string.substring(0, 3)){
            case "OFF":
                rx_com = COM_OFF;
                rx_para = PAR_NG;
                if(rx_com == tx_com){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
                break;
            case "SLE":   // Sleep
                rx_com = COM_SLE;
                // The text after the three letters, with CR LF removed, must parse as an integer
                // or parseInt throws.
                rx_para = Integer.parseInt(rx_string.substring(3).replace("\r\n", ""));
                sleep = ESLE.valueOf(rx_para);
                // & on booleans evaluates both sides and gives the same result as &&.
                if((rx_com == tx_com) & (rx_para == tx_para)){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
                break;
            case "FLO":
                rx_com = COM_FLO;
                rx_para = PAR_NG;
                dvcvalve = true;
                if(rx_com == tx_com){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
                break;
            case "FLC":
                rx_com = COM_FLC;
                rx_para = PAR_NG;
                dvcvalve = false;
                if(rx_com == tx_com){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
                break;
            case "DCI":
                rx_com = COM_DCI;
                rx_para = Integer.parseInt(rx_string.substring(3).replace("\r\n", ""));
                // Rescaling right after the decimal change keeps capacity_decimal and
                // flwweight_decimal in the new unit of count. Confirmation here depends only on
                // the pending command being DCI, not on the value.
                decimal = EDCI.valueOf(rx_para);
                // adjust capacity and flow weight decimal
                setCapacityDecimal(capacity);
                setFlwweightDecimal(flwweight);
                if(tx_com == COM_DCI){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
                break;
            case "DIV":
                rx_com = COM_DIV;
                rx_para = Integer.parseInt(rx_string.substring(3).replace("\r\n", ""));
                division = EDIV.valueOf(rx_para);
                if(tx_com == COM_DIV){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
                break;
            case "CLZ":   // Zeroing feedback
                rx_com = COM_CLZ;
                // OK must directly follow the three letters, as in "CLZOK"; anything else counts
                // as NG.
                if(rx_string.indexOf("OK") == 3) {
                    rx_para = PAR_OK;
                }
                else{
                    rx_para = PAR_NG;
                }
                if(rx_com == tx_com){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
                break;
            case "CLF":   // Loading Calibrate feedback
                rx_com = COM_CLF;
                if(rx_string.indexOf("OK") == 3) {
                    rx_para = PAR_OK;
                }
                else{
                    rx_para = PAR_NG;
                }
                if(rx_com == tx_com){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
                break;
            case "CWT":   // Current Weight
                rx_com = COM_CWT;
                rx_para = Integer.parseInt(rx_string.substring(3).replace("\r\n", ""));
                // A current-weight line counts as confirmation only while a calibration (CLF) is
                // pending.
                calweight = rx_para;
                // Monitor Loading Calibration
                if(tx_com == COM_CLF){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
                break;
            case "CAP":
                rx_com = COM_CAP;
                rx_para = Integer.parseInt(rx_string.substring(3).replace("\r\n", ""));
                capacity = rx_para;
                setCapacityDecimal(capacity);
                if((rx_com == tx_com) & (rx_para == tx_para)){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
                break;
            case "FLW":
                rx_com = COM_FLW;
                // Dropping the point gives the same digits-only form as tx_para from
                // doAssembleFlow, so "2.500" yields 2500.
                rx_para = Integer.parseInt(rx_string.substring(3).replace("\r\n", "").replace(".", ""));
                flwweight = Float.parseFloat(rx_string.substring(3).replace("\r\n",""));
                setFlwweightDecimal(flwweight);

                if(flwweight_decimal == 0){
                    pctvalve = 0;
                }
                else if (flwweight_decimal >= capacity_decimal){
                    pctvalve = 100;
                }
                else {      // weight ranges 1 ~ capacity
                    // Current weight plus flow target as a share of capacity: weight 20000, flow
                    // 30000 and capacity_decimal 100000 give (50000 × 100 + 50) / 100000 = 50.
                    pctvalve = ((weight + flwweight_decimal)*100 + 50) / capacity_decimal;   // weight ranges 1% ~ 99%
                }

                if((rx_com == tx_com) & (rx_para == tx_para)){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
                break;
            case "RSH":
                rx_com = COM_RSH;
                rx_para = PAR_NG;
                dvcrohigh = true;
                if(rx_com == tx_com){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
                break;
            case "RSL":
                rx_com = COM_RSL;
                rx_para = PAR_NG;
                dvcrohigh = false;
                if(rx_com == tx_com){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
                break;
            // Any other prefix clears the receive result.
            default:
                rx_com = COM_null;
                rx_para = PAR_NG;
                isChecked = false;
        }

    }

    /**
     * Confirms an ASK reply only once the buffer holds CWT, DIV, DCI, CAP and SLE lines, each
     * ending in '\r', plus RSH or RSL. It stops at the first missing piece with isChecked false,
     * keeping fields already parsed, which are parsed again on the next chunk. DCI is read before
     * CAP, so the final capacity_decimal uses both new values.
     */
    private void disAssembleReceive_check_ASK(){ // CWT DIV DCI CAP SLE RSH/RSL
        int start, end;
        start = rx_str_buffer.indexOf("CWT");
        // A start of -1 makes indexOf search from 0, but the combined test that follows still
        // rejects it.
        end = rx_str_buffer.indexOf('\r', start);
        if((start != -1) & (end != -1)){
            calweight = Integer.parseInt(rx_str_buffer.substring(start + 3, end));
            start = rx_str_buffer.indexOf("DIV");
            end = rx_str_buffer.indexOf('\r', start);
            if((start != -1) & (end != -1)) {
                division = EDIV.valueOf(Integer.parseInt(rx_str_buffer.substring(start + 3, end)));
            }
            else{
                rx_com = COM_null;
                rx_para = PAR_NG;
                isChecked = false;
                return;
            }

            start = rx_str_buffer.indexOf("DCI");
            end = rx_str_buffer.indexOf('\r', start);
            if((start != -1) & (end != -1)) {
                decimal = EDCI.valueOf(Integer.parseInt(rx_str_buffer.substring(start + 3, end)));
                // adjust capacity and flow weight decimal
                setCapacityDecimal(capacity);
                setFlwweightDecimal(flwweight);
            }
            else{
                rx_com = COM_null;
                rx_para = PAR_NG;
                isChecked = false;
                return;
            }

            start = rx_str_buffer.indexOf("CAP");
            end = rx_str_buffer.indexOf('\r', start);
            if((start != -1) & (end != -1)) {
                capacity = Integer.parseInt(rx_str_buffer.substring(start + 3, end));
                // adjust capacity decimal
                setCapacityDecimal(capacity);
            }
            else{
                rx_com = COM_null;
                rx_para = PAR_NG;
                isChecked = false;
                return;
            }

            start = rx_str_buffer.indexOf("SLE");
            end = rx_str_buffer.indexOf('\r', start);
            if((start != -1) & (end != -1)){
                sleep = ESLE.valueOf(Integer.parseInt(rx_str_buffer.substring(start + 3, end)));
            }
            else{
                rx_com = COM_null;
                rx_para = PAR_NG;
                isChecked = false;
                return;
            }

            // RSH is tested first, so a buffer containing both sets dvcrohigh true.
            if(rx_str_buffer.contains("RSH")) {
                dvcrohigh = true;
            }
            else if(rx_str_buffer.contains("RSL")) {
                dvcrohigh = false;
            }
            else{
                rx_com = COM_null;
                rx_para = PAR_NG;
                isChecked = false;
                return;
            }

            rx_com = COM_ASK;
            rx_para = PAR_NG;
            isChecked = true;

        }
        else{
            rx_com = COM_null;
            rx_para = PAR_NG;
            isChecked = false;
        }
    }

    /**
     * Same parse as the ASK check without SLE and RSH/RSL. Copying tx_com into rx_com confirms
     * whichever unit command was sent. The unit field is not changed here;
     * disAssembleReceive_weight sets it from frames.
     */
    private void disAssembleReceive_check_Unit(){ // CWT DIV DCI CAP
        int start, end;
        start = rx_str_buffer.indexOf("CWT");
        end = rx_str_buffer.indexOf('\r', start);
        if((start != -1) & (end != -1)){
            calweight = Integer.parseInt(rx_str_buffer.substring(start + 3, end));
            start = rx_str_buffer.indexOf("DIV");
            end = rx_str_buffer.indexOf('\r', start);
            if((start != -1) & (end != -1)) {
                division = EDIV.valueOf(Integer.parseInt(rx_str_buffer.substring(start + 3, end)));
            }
            else{
                rx_com = COM_null;
                rx_para = PAR_NG;
                isChecked = false;
                return;
            }

            start = rx_str_buffer.indexOf("DCI");
            end = rx_str_buffer.indexOf('\r', start);
            if((start != -1) & (end != -1)) {
                decimal = EDCI.valueOf(Integer.parseInt(rx_str_buffer.substring(start + 3, end)));
                // adjust capacity and flow weight decimal
                setCapacityDecimal(capacity);
                setFlwweightDecimal(flwweight);
            }
            else{
                rx_com = COM_null;
                rx_para = PAR_NG;
                isChecked = false;
                return;
            }

            start = rx_str_buffer.indexOf("CAP");
            end = rx_str_buffer.indexOf('\r', start);
            if((start != -1) & (end != -1)) {
                capacity = Integer.parseInt(rx_str_buffer.substring(start + 3, end));
                // adjust capacity decimal
                setCapacityDecimal(capacity);
            }
            else{
                rx_com = COM_null;
                rx_para = PAR_NG;
                isChecked = false;
                return;
            }

            rx_com = tx_com;
            rx_para = PAR_NG;
            isChecked = true;
        }
        else{
            rx_com = COM_null;
            rx_para = PAR_NG;
            isChecked = false;
        }
    }

    /**
     * The FLW counterpart of the buffered checks. Only the echoed value is compared with tx_para,
     * and flwweight and pctvalve are updated even when it differs.
     */
    private void disAssembleReceive_check_FLW(){
        int start, end;
        start = rx_str_buffer.indexOf("FLW");
        end = rx_str_buffer.indexOf('\r', start);
        if((end != -1) & (start != -1)){
            rx_com = COM_FLW;
            rx_para = Integer.parseInt(rx_str_buffer.substring(start + 3, end).replace(".", ""));
            flwweight = Float.parseFloat(rx_str_buffer.substring(start + 3, end));
            // adjust flowweight decimal
            setFlwweightDecimal(flwweight);

            if(flwweight_decimal == 0){
                pctvalve = 0;
            }
            else if (flwweight_decimal >= capacity_decimal){
                pctvalve = 100;
            }
            else {      // weight ranges 1 ~ capacity
                pctvalve = ((flwweight_decimal + weight)*100 + 50) / capacity_decimal;   // weight ranges 1% ~ 99%
            }

            if(rx_para == tx_para){
                isChecked = true;
            }
            else{
                isChecked = false;
            }
        }
        else{
            rx_com = COM_null;
            rx_para = PAR_NG;
            isChecked = false;
        }
    }

    /**
     * capacity and capacity_decimal take the reported value even when it differs from the request;
     * only isChecked records the mismatch.
     */
    private void disAssembleReceive_check_CAP(){ // "CAP"
        int start, end;
        if(rx_str_buffer.contains("CAP")){
            start = rx_str_buffer.indexOf("CAP");
            end = rx_str_buffer.indexOf('\r', start);
            if(end != -1){
                rx_com = COM_CAP;
                rx_para = Integer.parseInt(rx_str_buffer.substring(start + 3, end));
                capacity = rx_para;

                // adjust capacity decimal
                setCapacityDecimal(capacity);
                if(rx_para == tx_para){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
            }
            else{
                rx_com = COM_null;
                rx_para = PAR_NG;
                isChecked = false;
            }
        }
        else{
            rx_com = COM_null;
            rx_para = PAR_NG;
            isChecked = false;
        }
    }

    /**
     * Needs a complete DIV line as well as the DCI line. DIV is stored first, and confirmation
     * compares the reported decimal count with tx_para.
     */
    private void disAssembleReceive_check_DCI(){   // DIV DCI
        int start, end;
        start = rx_str_buffer.indexOf("DIV");
        end = rx_str_buffer.indexOf('\r', start);
        if((start != -1) & (end != -1)){

            division = EDIV.valueOf(Integer.parseInt(rx_str_buffer.substring(start + 3, end)));

            start = rx_str_buffer.indexOf("DCI");
            end = rx_str_buffer.indexOf('\r', start);
            if((start != -1) & (end != -1)){
                rx_com = COM_DCI;
                rx_para = Integer.parseInt(rx_str_buffer.substring(start + 3, end));
                decimal = EDCI.valueOf(rx_para);
                // adjust capacity and flow weight decimal
                setCapacityDecimal(capacity);
                setFlwweightDecimal(flwweight);
                if(rx_para == tx_para){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
            }
            else{
                rx_com = COM_null;
                rx_para = PAR_NG;
                isChecked = false;
            }
        }
        else{
            rx_com = COM_null;
            rx_para = PAR_NG;
            isChecked = false;
        }
    }

    /**
     * Mirror of the DCI check: the DCI line is applied and rescaling done first, then the DIV
     * value is compared with tx_para.
     */
    private void disAssembleReceive_check_DIV(){   // DCI DIV
        int start, end;
        start = rx_str_buffer.indexOf("DCI");
        end = rx_str_buffer.indexOf('\r', start);
        if((start != -1) & (end != -1)){

            decimal = EDCI.valueOf(Integer.parseInt(rx_str_buffer.substring(start + 3, end)));
            // adjust capacity and flow weight decimal
            setCapacityDecimal(capacity);
            setFlwweightDecimal(flwweight);

            start = rx_str_buffer.indexOf("DIV");
            end = rx_str_buffer.indexOf('\r', start);
            if((start != -1) & (end != -1)){
                rx_com = COM_DIV;
                rx_para = Integer.parseInt(rx_str_buffer.substring(start + 3, end));
                division = EDIV.valueOf(rx_para);
                if(rx_para == tx_para){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
            }
            else{
                rx_com = COM_null;
                rx_para = PAR_NG;
                isChecked = false;
            }
        }
        else{
            rx_com = COM_null;
            rx_para = PAR_NG;
            isChecked = false;
        }
    }

    /**
     * Both CLZOK and CLZNG count as a finished exchange, so callers must read rx_para to learn
     * whether zeroing succeeded.
     */
    private void disAssembleReceive_check_CLZ(){
        if(rx_str_buffer.contains("CLZ")){
            if(rx_str_buffer.contains("CLZOK")){
                rx_com = COM_CLZ;
                rx_para = PAR_OK;
                isChecked = true;
            }
            else if(rx_str_buffer.contains("CLZNG")){
                rx_com = COM_CLZ;
                rx_para = PAR_NG;
                isChecked = true;
            }
            else{
                rx_com = COM_null;
                rx_para = PAR_NG;
                isChecked = false;
            }
        }
        else{
            rx_com = COM_null;
            rx_para = PAR_NG;
            isChecked = false;
        }
    }

    /**
     * Needs a result (CLFOK or CLFNG) and a CWT line. It is confirmed when the reported
     * calibration weight equals the requested one: a request of 50 and a reply containing
     * "CWT50\r" give calweight 50 == tx_para.
     */
    private void disAssembleReceive_check_CLF(){
        int start, end;
        if(rx_str_buffer.contains("CLF")){
            if(rx_str_buffer.contains("CLFOK")){
                rx_com = COM_CLF;
                rx_para = PAR_OK;
            }
            else if(rx_str_buffer.contains("CLFNG")){
                rx_com = COM_CLF;
                rx_para = PAR_NG;
            }
            else{
                rx_com = COM_null;
                rx_para = PAR_NG;
                isChecked = false;
                return;
            }

            start = rx_str_buffer.indexOf("CWT");
            end = rx_str_buffer.indexOf('\r', start);
            if((start != -1) & (end != -1)){
                calweight = Integer.parseInt(rx_str_buffer.substring(start + 3, end));
                if(calweight == tx_para){
                    isChecked = true;
                }
                else{
                    isChecked = false;
                }
            }
            else{
                rx_com = COM_null;
                rx_para = PAR_NG;
                isChecked = false;
            }
        }
        else{
            rx_com = COM_null;
            rx_para = PAR_NG;
            isChecked = false;
        }
    }

    /**
     * sleep takes the reported value whether or not it matches the request.
     */
    private void disAssembleReceive_check_SLE(){ // "SLE"
        int start, end;
        start = rx_str_buffer.indexOf("SLE");
        end = rx_str_buffer.indexOf('\r', start);
        if((start != -1) & (end != -1)){
            rx_com = COM_SLE;
            rx_para = Integer.parseInt(rx_str_buffer.substring(start + 3, end));
            sleep = ESLE.valueOf(rx_para);

            if(rx_para == tx_para){
                isChecked = true;
            }
            else{
                isChecked = false;
            }
        }
        else{
            rx_com = COM_null;
            rx_para = PAR_NG;
            isChecked = false;
        }
    }

    /**
     * Picks the checker from the command that was sent (tx_com), not from the reply text. The four
     * unit commands share one checker, and commands assembled with doCheck false never reach this
     * method.
     */
    private void disAssembleReceive_check(){
        // Every chunk is appended, so a reply split over several reads is found once its last
        // piece arrives. Searches below run over the whole buffer, and indexOf returns the
        // earliest match. The buffer starts as "=" and is reset with each command assembled, so
        // that only the reply to the last command is searched.
        rx_str_buffer += rx_string;
        switch (tx_com){
            case COM_FLW:
                disAssembleReceive_check_FLW();
                break;
            case COM_CAP:
                disAssembleReceive_check_CAP();
                break;
            case COM_CLF:
                disAssembleReceive_check_CLF();
                break;
            case COM_CLZ:
                disAssembleReceive_check_CLZ();
                break;
            case COM_DCI:
                disAssembleReceive_check_DCI();
                break;
            case COM_DIV:
                disAssembleReceive_check_DIV();
                break;
            case COM_ASK:
                disAssembleReceive_check_ASK();
                break;
            case COM_OFF:
                // contains matches anywhere in the buffer, so "OFF" inside any other text also
                // confirms.
                if(rx_str_buffer.contains("OFF")){
                    dvcoff = true;
                    rx_com = COM_OFF;
                    rx_para = PAR_NG;
                    isChecked = true;
                }
                else{
                    rx_com = COM_null;
                    rx_para = PAR_NG;
                    isChecked = false;
                }
                break;
            case COM_FLO:
                if(rx_str_buffer.contains("FLO")){
                    dvcvalve = true;
                    rx_com = COM_FLO;
                    rx_para = PAR_NG;
                    isChecked = true;
                }
                else{
                    rx_com = COM_null;
                    rx_para = PAR_NG;
                    isChecked = false;
                }
                break;
            case COM_FLC:
                if(rx_str_buffer.contains("FLC")){
                    dvcvalve = false;
                    rx_com = COM_FLC;
                    rx_para = PAR_NG;
                    isChecked = true;
                }
                else{
                    rx_com = COM_null;
                    rx_para = PAR_NG;
                    isChecked = false;
                }
                break;
            case COM_UKG:
            case COM_ULB:
            case COM_UOZ:
            case COM_UGG:
                disAssembleReceive_check_Unit();
                break;
            case COM_SLE:
                disAssembleReceive_check_SLE();
                break;
            case COM_RSH:
                if(rx_str_buffer.contains("RSH")){
                    dvcrohigh = true;
                    rx_com = COM_RSH;
                    rx_para = PAR_NG;
                    isChecked = true;
                }
                else{
                    rx_com = COM_null;
                    rx_para = PAR_NG;
                    isChecked = false;
                }
                break;
            case COM_RSL:
                if(rx_str_buffer.contains("RSL")){
                    dvcrohigh = false;
                    rx_com = COM_RSL;
                    rx_para = PAR_NG;
                    isChecked = true;
                }
                else{
                    rx_com = COM_null;
                    rx_para = PAR_NG;
                    isChecked = false;
                }
                break;
            default:
                rx_com = COM_null;
                rx_para = PAR_NG;
                isChecked = false;
                break;
        }
    }

    /**
     * Entry point after the raw text is stored. A confirmed reply does not clear doCheck, so later
     * text keeps going to the buffered checkers until a command with doCheck false is assembled or
     * an assembler rejects its input.
     */
    private void disAssembleReceive() {

        if(doCheck) {
            disAssembleReceive_check();
        }
        else {
            // first character gives the device type of a weight string
            switch (rx_string.charAt(0)) {
                case AITCOOLn:    // @2
                    // A line starting with a device code but not exactly 17 characters long is
                    // dropped rather than passed to the parameter parser.
                    if(rx_string.length() == 17) {
                        dvctype = EDVC.AITCOOLn;
                        disAssembleReceive_weight();
                    }
                    else{
                        rx_com = COM_null;
                        rx_para = PAR_NG;
                        isChecked = false;
                    }
                    break;
                case AITCOOLv:    // @3
                    if(rx_string.length() == 17) {
                        dvctype = EDVC.AITCOOLv;
                        disAssembleReceive_weight();
                    }
                    else{
                        rx_com = COM_null;
                        rx_para = PAR_NG;
                        isChecked = false;
                    }
                    break;
                case BLUETEKn:    // @4
                    if(rx_string.length() == 17) {
                        dvctype = EDVC.BlueTekn;
                        disAssembleReceive_weight();
                    }
                    else{
                        rx_com = COM_null;
                        rx_para = PAR_NG;
                        isChecked = false;
                    }
                    break;
                case BLUETEKv:    // @5
                    if(rx_string.length() == 17) {
                        dvctype = EDVC.BlueTekv;
                        disAssembleReceive_weight();
                    }
                    else{
                        rx_com = COM_null;
                        rx_para = PAR_NG;
                        isChecked = false;
                    }
                    break;
                case BLUESCALEn:    // @b
                    if(rx_string.length() == 17) {
                        dvctype = EDVC.BlueScalen;
                        disAssembleReceive_weight();
                    }
                    else{
                        rx_com = COM_null;
                        rx_para = PAR_NG;
                        isChecked = false;
                    }
                    break;
                case BLUESCALEv:    // @c
                    if(rx_string.length() == 17) {
                        dvctype = EDVC.BlueScalev;
                        disAssembleReceive_weight();
                    }
                    else{
                        rx_com = COM_null;
                        rx_para = PAR_NG;
                        isChecked = false;
                    }
                    break;
                case BLUELINKn:    // @d
                    if(rx_string.length() == 17) {
                        dvctype = EDVC.BlueLinkn;
                        disAssembleReceive_weight();
                    }
                    else{
                        rx_com = COM_null;
                        rx_para = PAR_NG;
                        isChecked = false;
                    }
                    break;
                case BLUELINKv:    // @e
                    if(rx_string.length() == 17) {
                        dvctype = EDVC.BlueLinkv;
                        disAssembleReceive_weight();
                    }
                    else{
                        rx_com = COM_null;
                        rx_para = PAR_NG;
                        isChecked = false;
                    }
                    break;
                // Any line not starting with a device code is treated as a single parameter reply.
                default:
                    disAssembleReceive_parameter();
                    break;
            }
        }
    }

    /**
     * Receive path for text already decoded by the caller.
     */
    protected void disAssembleReceive(String rxString) {   // receive string
        setRxString(rxString);
        disAssembleReceive();
    }

    /**
     * Receive path for raw bytes, decoded with the platform default charset before parsing.
     */
    protected void disAssembleReceive(byte[] rxBytes) {   // receive bytes
        setRxBytes(rxBytes);
        disAssembleReceive();
    }

}
