/*
 * Checks the statement the app sends to the Star printer, first from the summary of a finished
 * weighing and then from the form of a sent weighing opened from the list. The bytes captured by
 * StarPrinterStandIn's printed() are checked for the logo header and, decoded as Windows-1252, for
 * the item lines, totals, average and closing lines. The status test sets a status on the
 * StarPrinterStandIn before each print, plus an end status for a failure during printing, and
 * expects the matching dialog message. Each print goes through printAndWait, which waits for the
 * result dialog and closes it before returning its message.
 */
package br.com.daltanor.mobyslite.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import br.com.daltanor.mobyslite.AppTestSupport;
import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.pojos.PrinterStatus;
import br.com.daltanor.mobyslite.printers.star.StarPrinter;

import org.junit.Test;

import java.nio.charset.Charset;
import java.util.Arrays;

import stubs.StarPrinterStandIn;

/**
 * The statement on the Star printer, from the print buttons of the summary and of the form.
 */
public class PrintStatementTest extends AppTestSupport {

    /**
     * Presses print, waits for the result dialog and returns its message, so one screen can be
     * printed from several times in a row.
     */
    private static String printAndWait(android.app.Activity screen) {
        click(screen, R.id.buttonPrint);
        // The loading view must be up straight after the click, before any dialog, and the print
        // button must be back once the dialog shows.
        assertTrue(shown(screen, R.id.loading));
        await(() -> latestDialog() != null && latestDialog().isShowing());
        assertTrue(shown(screen, R.id.buttonPrint));
        String message = dialogMessage();
        // Closing the dialog matters: the next call waits for latestDialog() to be showing, and an
        // old dialog still open would end that wait at once with a stale message.
        latestDialog().dismiss();
        return message;
    }

    @Test
    public void theSummaryPrintsTheStatementWithTheLogoOnAnOnlinePrinter() throws Exception {
        // The StarPrinterStandIn exists before printing, so the print has a printer to reach; the
        // status test prints once without one and gets the connect-failure message.
        StarPrinterStandIn printer = new StarPrinterStandIn();
        EndWeighingActivity end = finishedWeighing();

        // Only the success message is expected here; the captured bytes are checked below.
        assertEquals(string(R.string.printer_success_send_print), printAndWait(end));

        byte[] printed = printer.printed();
        // The logo: GS v 0, 12 bytes (96 dots) wide, 96 dots high
        assertArrayEquals(new byte[]{0x1D, 'v', '0', 0, 12, 0, 96, 0}, Arrays.copyOf(printed, 8));
        // Windows-1252 is the charset the checks decode with, so the accented labels such as MÉDIA
        // and INÍCIO compare as written.
        String text = new String(printed, Charset.forName("Windows-1252"));
        assertTrue(text, text.contains("LOTE-9\r\n"));
        // Fixed-width columns: a four-digit sequence, the weight right-aligned, the amount, then
        // the identifier column, empty here; each line ends with CR LF.
        assertTrue(text, text.contains("0001         15kg         1  \r\n0002       16.5kg         1  \r\n"));
        // No line may carry 20kg, so only these two registered items are listed.
        assertFalse(text, text.contains("20kg"));
        // Worked totals: 15 + 16.5 = 31.5kg over 2 registered units gives an average of 15.75kg.
        assertTrue(text, text.contains("TOTAL DE REGISTRADOS.: 2\r\nPESO TOTAL...........: 31.5kg\r\n"
                + "MÉDIA................: 15.75kg\r\nINÍCIO DA PESAGEM.: "));
        // The end date and the responsible each stand on their own, ended line.
        assertTrue(text, text.matches("(?s).*\r\nFIM DA PESAGEM\\.{4}: \\d\\d/\\d\\d/\\d{4} - [\\d:]{8}\r\nAna\r\n"));
    }

    @Test
    public void eachPrinterStatusShowsItsMessage() throws Exception {
        EndWeighingActivity end = finishedWeighing();
        // No StarPrinterStandIn exists yet, so the print cannot connect.
        assertEquals(string(R.string.printer_failed_to_connect), printAndWait(end));

        // From here on a printer is reachable, and its status decides the outcome of each print.
        StarPrinterStandIn printer = new StarPrinterStandIn();
        printer.setStatus(StarPrinterStandIn.PAPER_EMPTY);
        assertEquals(string(R.string.printer_paper_empty), printAndWait(end));
        printer.setStatus(StarPrinterStandIn.COVER_OPEN);
        assertEquals(string(R.string.printer_cover_open), printAndWait(end));
        // With paper out or the cover open nothing is sent: the status is read and refused before
        // any bytes go out.
        assertEquals(0, printer.printed().length);

        // The paper runs out while printing: the printer was online but the print failed.
        printer.setStatus(StarPrinterStandIn.ONLINE);
        // The start status is online but the end status is not, so the print is reported as a send
        // error rather than as a status message.
        printer.setEndStatus(StarPrinterStandIn.PAPER_EMPTY);
        assertEquals(string(R.string.printer_error_send_print), printAndWait(end));
    }

    @Test
    public void getStatusReportsThePrinterStatusToItsListener() {
        StarPrinterStandIn printer = new StarPrinterStandIn();
        printer.setStatus(StarPrinterStandIn.COVER_OPEN);
        PrinterStatus[] reported = new PrinterStatus[1];

        // The status arrives through the listener, possibly later, hence the one-slot array and
        // the wait below.
        new StarPrinter().getStatus(status -> reported[0] = status);

        await(() -> reported[0] != null);
        // An open cover counts as offline and carries the cover-open message.
        assertFalse(reported[0].isOnline());
        assertEquals(string(R.string.printer_cover_open), reported[0].getStatusMessage());
    }

    @Test
    public void theFormOfASentWeighingPrintsOnlyTheRegisteredItems() throws Exception {
        StarPrinterStandIn printer = new StarPrinterStandIn();
        finishedWeighing();
        WeighingListActivity list = launch();
        // Clicking the first row opens the form of the weighing stored by finishedWeighing; the
        // form's actions only show once it has loaded.
        shadowOf((ListView) list.findViewById(R.id.listViewWeighings)).performItemClick(0);
        AddWeighingActivity form = next(list, AddWeighingActivity.class);
        await(() -> shown(form, R.id.viewActions));

        assertEquals(string(R.string.printer_success_send_print), printAndWait(form));

        String text = new String(printer.printed(), Charset.forName("Windows-1252"));
        assertTrue(text, text.contains("0001         15kg         1  \r\n0002       16.5kg         1  \r\n"));
        // The 99kg figure must not appear, so unregistered items stay off the form's statement as
        // well.
        assertFalse(text, text.contains("99kg"));
        assertTrue(text, text.contains("TOTAL DE REGISTRADOS.: 2\r\n"));
    }
}
