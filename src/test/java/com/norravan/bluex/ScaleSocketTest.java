/*
 * Checks ScaleSocket's text protocol without Android. The doAssemble methods build commands and
 * refuse out-of-range values, and each one sets the tx_com and tx_para that a later parse compares
 * against. disAssembleReceive parses weight frames and parameter replies. isChecked tells whether
 * a reply answers the last command sent. The socket is a singleton, so setUp resets the fields the
 * tests read. Replies may arrive split across calls, and a check passes only once the whole answer
 * is in.
 */
package com.norravan.bluex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

public class ScaleSocketTest {
    /**
     * One instance serves every test, so state carries over unless setUp resets it.
     */
    private final ScaleSocket mss = ScaleSocket.getInstance();

    @Before
    public void setUp() {
        mss.decimal = EDCI.DCI3;
        mss.unit = EUNIT.Kg;
        mss.capacity = 100;
        mss.weight = 0;
        mss.pctvalve = 0;
        mss.doCheck = false;
        mss.isChecked = false;
        mss.tx_com = ScaleSocket.COM_null;
    }

    /**
     * Parses a reply as one that no command awaits, the way weight frames arrive after HOU.
     */
    private void receive(String rx) {
        // Clearing doCheck marks the reply as unawaited; parameter replies still update state and
        // still set isChecked against the last command sent.
        mss.doCheck = false;
        mss.disAssembleReceive(rx);
    }

    @Test
    public void plainCommandsSetTheirCheck() {
        assertArrayEquals("OFF\r\n".getBytes(), mss.doAssembleCom(ScaleSocket.COM_OFF));
        assertEquals(ScaleSocket.COM_OFF, mss.tx_com);
        // OFF awaits an answer, so doCheck is set; HOU awaits none and leaves it false.
        assertTrue(mss.doCheck);

        assertArrayEquals("HOU\r\n".getBytes(), mss.doAssembleCom(ScaleSocket.COM_HOU));
        assertFalse(mss.doCheck);

        // CAP needs a value, so the plain form gives null and clears tx_com.
        assertNull(mss.doAssembleCom(ScaleSocket.COM_CAP));
        assertEquals(ScaleSocket.COM_null, mss.tx_com);
    }

    @Test
    public void valuedCommandsRightAlignSevenCharacters() {
        // The value is right-aligned in seven columns: "CAP", "    200" and CR LF make 12 bytes.
        assertEquals("CAP    200\r\n", new String(mss.doAssembleCapacity(200)));
        assertEquals("CLF     50\r\n", new String(mss.doAssembleCalweight(50)));
        assertEquals("DCI      2\r\n", new String(mss.doAssembleDecimal(2)));
        assertEquals("DIV     10\r\n", new String(mss.doAssembleDivision(10)));
        assertEquals("SLE    240\r\n", new String(mss.doAssembleSleep(240)));
        assertEquals(ScaleSocket.COM_SLE, mss.tx_com);
        assertEquals(240, mss.tx_para);
        assertTrue(mss.doCheck);
    }

    @Test
    public void capacityLimitFollowsDecimal() {
        // These are the largest capacities accepted for decimal values 0 to 5. With DCI3 that is
        // 999, and getCapRange gives the first refused value, 1000.
        int[] limits = {9999999, 999999, 99999, 999, 99, 9};
        for (EDCI decimal : EDCI.values()) {
            mss.decimal = decimal;
            int limit = limits[decimal.getValue()];
            assertEquals(limit + 1, mss.getCapRange());
            assertNotNull(mss.doAssembleCapacity(limit));
            assertNull(mss.doAssembleCapacity(limit + 1));
            // Zero is refused at every decimal, and each refusal leaves tx_com at COM_null.
            assertNull(mss.doAssembleCapacity(0));
            assertEquals(ScaleSocket.COM_null, mss.tx_com);
        }
    }

    @Test
    public void calweightAboveCapacityIsRefused() {
        // With capacity 100 from setUp, 101 is refused and no reply is awaited.
        assertNull(mss.doAssembleCalweight(101));
        assertFalse(mss.doCheck);
    }

    @Test
    public void flowIsFormattedByDecimalAndCut() {
        // With DCI3, 12.5 fills seven columns as " 12.500", and tx_para holds it scaled by 10^3,
        // 12500.
        assertEquals("FLW 12.500\r\n", new String(mss.doAssembleFlow(12.5f)));
        assertEquals(12500, mss.tx_para);
        assertEquals(mss.tx_para, mss.getFlowWeight(12.5f));

        mss.decimal = EDCI.DCI1;
        assertEquals("FLW   12.5\r\n", new String(mss.doAssembleFlow(12.5f)));

        mss.decimal = EDCI.DCI3;
        mss.capacity = 10000;
        // 1234.5678 formats as "1234.568", which is cut, not rounded, to seven characters,
        // "1234.56"; tx_para 123456 follows the cut text.
        assertEquals("FLW1234.56\r\n", new String(mss.doAssembleFlow(1234.5678f)));
        assertEquals(123456, mss.tx_para);
        assertEquals(ScaleSocket.COM_FLW, mss.tx_com);
        assertEquals(mss.tx_para, mss.getFlowWeight(1234.5678f));

        // 10001 exceeds the capacity of 10000 and is refused.
        assertNull(mss.doAssembleFlow(10001));

        Locale locale = Locale.getDefault();
        // Under a locale with a decimal comma the command must still use a point; finally restores
        // the default for the other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("FLW 12.500\r\n", new String(mss.doAssembleFlow(12.5f)));
            assertEquals(12500, mss.getFlowWeight(12.5f));
        }
        finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void weightFrameSetsTheStatus() {
        receive("CAP100\r\n");
        // capacity_decimal is 100 × 10^3 = 100000, the base for the weight percentages below.
        assertEquals(100000, mss.capacity_decimal);

        // Layout: type at 0, weight in columns 1 to 8, unit at 9 and 10, stable flag at 11, valve
        // at 12, battery at 13 and 14. Here '2' is AITCOOLn, three digits after the point give
        // DCI3 and 12345, 's' is stable, 'o' an open valve, and 12345 of 100000 is 12 percent.
        receive("2  12.345Kgso07\r\n");
        assertEquals(ScaleSocket.COM_weight, mss.rx_com);
        assertEquals(12345, mss.weight);
        assertEquals(EDCI.DCI3, mss.decimal);
        assertEquals(EUNIT.Kg, mss.unit);
        assertTrue(mss.dvcstable);
        assertTrue(mss.dvcvalve);
        assertEquals(7, mss.battery);
        assertEquals(12, mss.pctweight);
        assertEquals(EDVC.AITCOOLn, mss.dvctype);

        // 'b' is BlueScalen, an uppercase 'S' also counts as stable, and 'c' is a closed valve;
        // the full capacity gives 100 percent.
        receive("b 100.000lbSc99\r\n");
        assertEquals(EDVC.BlueScalen, mss.dvctype);
        assertEquals(EUNIT.lb, mss.unit);
        assertTrue(mss.dvcstable);
        assertFalse(mss.dvcvalve);
        assertEquals(100, mss.pctweight);

        // 'x' is unstable, the unit gg reads as g, and a zero weight sets dvczero.
        receive("2   0.000ggxc99\r\n");
        assertEquals(EUNIT.g, mss.unit);
        assertFalse(mss.dvcstable);
        assertTrue(mss.dvczero);
        assertEquals(0, mss.pctweight);

        // With no point the decimal is DCI0 and the digits are the weight.
        receive("2     123Kgso07\r\n");
        assertEquals(123, mss.weight);
        assertEquals(EDCI.DCI0, mss.decimal);
    }

    @Test
    public void overloadAndShortFramesKeepTheWeight() {
        receive("2  12.345Kgso99\r\n");
        // An overload frame sets the percentage to 100 and keeps the previous weight.
        receive("2    -OL-Kgso99\r\n");
        assertEquals(100, mss.pctweight);
        assertEquals(12345, mss.weight);
        assertFalse(mss.dvczero);

        // Ending in a lone LF, this frame is one byte short and is not taken as a weight.
        receive("2  99.999Kgso99\n");
        assertEquals(ScaleSocket.COM_null, mss.rx_com);
        assertEquals(12345, mss.weight);
    }

    @Test
    public void parameterRepliesSetStateAndCheckTheLastCommand() {
        mss.doAssembleCapacity(200);
        receive("CAP200\r\n");
        assertEquals(200, mss.capacity);
        assertEquals(200000, mss.capacity_decimal);
        // The last command was CAP 200: the 200 reply matches and 300 does not, yet both set the
        // capacity.
        assertTrue(mss.isChecked);
        receive("CAP300\r\n");
        assertEquals(300, mss.capacity);
        assertFalse(mss.isChecked);

        receive("RSH\r\n");
        assertTrue(mss.dvcrohigh);
        receive("RSL\r\n");
        assertFalse(mss.dvcrohigh);

        // An unknown tag leaves rx_com at COM_null.
        receive("XYZ\r\n");
        assertEquals(ScaleSocket.COM_null, mss.rx_com);
    }

    @Test
    public void askAndUnitRepliesAreCheckedOnceWhole() {
        // initPara_mss awaits the ASK answer; split over two calls, it is checked only once the
        // last piece completes every parameter.
        mss.initPara_mss();
        mss.disAssembleReceive("CWT50\rDIV5\rDCI2\rC");
        assertFalse(mss.isChecked);
        mss.disAssembleReceive("AP300\rSLE60\rRSL\r");
        assertTrue(mss.isChecked);
        assertEquals(ScaleSocket.COM_ASK, mss.rx_com);
        assertEquals(50, mss.calweight);
        assertEquals(EDIV.DIV5, mss.division);
        assertEquals(EDCI.DCI2, mss.decimal);
        assertEquals(300, mss.capacity);
        assertEquals(30000, mss.capacity_decimal);
        assertEquals(ESLE.SLE60, mss.sleep);
        assertFalse(mss.dvcrohigh);

        mss.initPara_mss();
        // Without SLE the ASK answer stays unchecked.
        mss.disAssembleReceive("CWT50\rDIV5\rDCI2\rCAP300\rRSL\r");
        assertFalse(mss.isChecked);

        // A unit command is answered by the four parameters alone, so CAP completes it.
        mss.doAssembleCom(ScaleSocket.COM_UKG);
        mss.disAssembleReceive("CWT900\rDIV10\rDCI1\rC");
        assertFalse(mss.isChecked);
        mss.disAssembleReceive("AP800\r");
        assertTrue(mss.isChecked);
        assertEquals(ScaleSocket.COM_UKG, mss.rx_com);
        assertEquals(800, mss.capacity);
    }

    @Test
    public void awaitedRepliesAreCheckedAgainstTheValueSent() {
        mss.doAssembleCapacity(200);
        mss.disAssembleReceive("CAP200\r");
        assertTrue(mss.isChecked);
        mss.doAssembleCapacity(300);
        mss.disAssembleReceive("CAP300\r");
        assertTrue(mss.isChecked);
        assertEquals(300, mss.capacity);

        mss.doAssembleDecimal(2);
        // The DCI answer starts with DIV; only a DCI value equal to the one sent completes the
        // check, and the DIV value is still applied.
        mss.disAssembleReceive("DIV5\rD");
        assertFalse(mss.isChecked);
        mss.disAssembleReceive("CI2\r");
        assertTrue(mss.isChecked);
        assertEquals(EDIV.DIV5, mss.division);
        mss.doAssembleDecimal(1);
        mss.disAssembleReceive("DIV5\rDCI2\r");
        assertFalse(mss.isChecked);

        mss.doAssembleDivision(10);
        mss.disAssembleReceive("DCI2\rD");
        assertFalse(mss.isChecked);
        mss.disAssembleReceive("IV10\r");
        assertTrue(mss.isChecked);
        assertEquals(EDIV.DIV10, mss.division);
        mss.doAssembleDivision(20);
        mss.disAssembleReceive("DCI2\rDIV10\r");
        assertFalse(mss.isChecked);
    }

    @Test
    public void calibrationRepliesTellOkFromNg() {
        mss.doAssembleCom(ScaleSocket.COM_CLZ);
        mss.disAssembleReceive("CLZOK\r");
        assertTrue(mss.isChecked);
        assertEquals(ScaleSocket.PAR_OK, mss.rx_para);
        mss.doAssembleCom(ScaleSocket.COM_CLZ);
        mss.disAssembleReceive("CLZNG\r");
        // NG still completes the check; the verdict is in rx_para.
        assertTrue(mss.isChecked);
        assertEquals(ScaleSocket.PAR_NG, mss.rx_para);

        mss.doAssembleCalweight(50);
        mss.disAssembleReceive("CLFOK\r");
        // CLF is checked only after CLFOK and then a CWT carrying the weight sent.
        assertFalse(mss.isChecked);
        mss.disAssembleReceive("CWT50\r");
        assertTrue(mss.isChecked);
        assertEquals(50, mss.calweight);
        mss.doAssembleCalweight(60);
        mss.disAssembleReceive("CLFOK\rCWT50\r");
        assertFalse(mss.isChecked);
    }

    @Test
    public void flowReplySetsValvePercentage() {
        receive("CAP100\r\n");
        receive("2  20.000Kgso99\r\n");
        mss.doAssembleFlow(30);
        mss.disAssembleReceive("FLW30.000\r");
        assertTrue(mss.isChecked);
        // With capacity 100, weight 20 and a flow of 30, the reply gives a valve percentage of 50.
        assertEquals(50, mss.pctvalve);
    }

    @Test
    public void enumsFallBackAndInvertPositions() {
        // Lookups out of range fall back to DCI3, DIV2, SLE240 and Kg.
        assertEquals(EDCI.DCI3, EDCI.valueOf(9));
        assertEquals(EDIV.DIV2, EDIV.valueOf(3));
        assertEquals(EDIV.DIV2, EDIV.positionOf(9));
        assertEquals(ESLE.SLE240, ESLE.valueOf(7));
        assertEquals(ESLE.SLE240, ESLE.positionOf(9));
        assertEquals(EUNIT.Kg, EUNIT.valueOf(9));
        // positionOf inverts getPosition for every division and sleep constant.
        for (EDIV division : EDIV.values()) {
            assertEquals(division, EDIV.positionOf(division.getPosition()));
        }
        for (ESLE sleep : ESLE.values()) {
            assertEquals(sleep, ESLE.positionOf(sleep.getPosition()));
        }
    }
}
