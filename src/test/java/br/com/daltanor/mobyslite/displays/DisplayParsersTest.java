/*
 * Unit checks of the two display parsers on raw frame bytes: the comma-separated line format and
 * the multi-line ticket format. Each test covers a valid frame's fields, or how a frame is turned
 * down: a removed-weight exception, a result flagged with an error, or a parse exception.
 */
package br.com.daltanor.mobyslite.displays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.com.daltanor.mobyslite.exceptions.DisplayDataParseException;
import br.com.daltanor.mobyslite.exceptions.DisplayDataWeightRemovedException;
import br.com.daltanor.mobyslite.pojos.DisplayData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DisplayParsersTest {

    private static DisplayData ipro(String frame) throws Exception {
        // getBytes uses the platform charset, which is enough here because the frames are plain
        // ASCII.
        return new DisplayWT3000IPRO().parse(frame.getBytes());
    }

    private static DisplayData ticket(String frame) throws Exception {
        return new DisplayWT3000IR().parse(frame.getBytes());
    }

    @Test
    public void theIproLineGivesItsWeightsAndIdentifier() throws Exception {
        // Field order is status, gross, tare and net: gross 31.5 less tare 1.5 gives net 30.
        DisplayData data = ipro("0,00031.5,00001.5,00030.0,0000000000000000123\r\n");
        assertEquals(30f, data.getNet(), 0f);
        assertEquals(31.5f, data.getGross(), 0f);
        assertEquals(1.5f, data.getTare(), 0f);
        assertEquals("0000000000000000123", data.getIdentifier());
        assertFalse(data.hasError());

        // An all-zero identifier comes back as null instead of a string of zeros.
        assertNull(ipro("0,00030.0,00000.0,00030.0,0000000000000000000").getIdentifier());
    }

    @Test
    public void theIproTellsRemovedUnstableUnknownAndShortFramesApart() throws Exception {
        assertThrows(DisplayDataWeightRemovedException.class,
                () -> ipro("1,00000.0,00000.0,00000.0,0000000000000000000"));
        // Status 1 means removed even when a weight is present.
        assertThrows(DisplayDataWeightRemovedException.class,
                () -> ipro("1,00012.0,00000.0,00012.0,0000000000000000000"));
        // An unknown status still parses, but the result is flagged with an error instead of
        // throwing.
        assertTrue(ipro("X,00012.0,00000.0,00012.0,0000000000000000000").hasError());
        // A line cut short before the identifier throws a parse exception.
        assertThrows(DisplayDataParseException.class, () -> ipro("0,00012.0,00000.0"));
    }

    @Test
    public void theTicketGivesItsIdWeightsSignAndDate() throws Exception {
        DisplayData data = ticket("TICKET  000  12\n\rN -    12.500\n\rG +    14.000\n\rT +     1.500"
                + "\n\rDATE:2024/03/15\n\rTIME:  10:20:30\n\r");
        assertEquals(12, data.getDisplayId());
        // The sign before the value applies, so N - 12.500 becomes -12.5.
        assertEquals(-12.5f, data.getNet(), 0f);
        assertEquals(14f, data.getGross(), 0f);
        assertEquals(1.5f, data.getTare(), 0f);
        // The date and time lines combine into one Date; GregorianCalendar months start at 0.
        assertEquals(new GregorianCalendar(2024, 2, 15, 10, 20, 30).getTime(), data.getDate());
    }

    @Test
    public void aTicketWithoutDateAndTimeIsDatedTheStartOf1970() throws Exception {
        DisplayData data = ticket("TICKET  000   3\n\rN +     2.000\n\rG +     2.000\n\rT +     0.000\n\r");
        assertEquals(2f, data.getNet(), 0f);
        // Without date and time lines the date is taken as the calendar's zero point in the
        // default time zone.
        assertEquals(new GregorianCalendar(1970, 0, 1, 0, 0, 0).getTime(), data.getDate());
    }

    @Test
    public void anythingButAWholeTicketDoesNotParse() {
        // A comma-separated line and a ticket that stops before its tare line both fail with a
        // parse exception.
        assertThrows(DisplayDataParseException.class, () -> ticket("0,00030.0,00000.0,00030.0,0000000000000000000"));
        assertThrows(DisplayDataParseException.class, () -> ticket("TICKET  000  12\n\rN +    12.500\n\rG +    14.000"));
    }
}
