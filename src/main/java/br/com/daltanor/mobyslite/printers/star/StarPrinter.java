/*
 * Prints a weighing statement on a Bluetooth ESC/POS receipt printer through the StarIO library
 * and reports printer status, with both jobs run on AsyncTask worker threads and results delivered
 * to optional callbacks on the main thread. getStatus only queries status. printWeighingStatement
 * first queries status and builds and sends the receipt only when the printer reports online. The
 * receipt is assembled as a list of byte chunks, a logo image followed by Windows-1252 text lines,
 * which are flattened into one array and written inside a checked block so that the status after
 * printing decides success. Every port that is opened is released before its method returns.
 */
package br.com.daltanor.mobyslite.printers.star;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import br.com.daltanor.mobyslite.MyApp;
import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.helpers.DefaultHelper;
import br.com.daltanor.mobyslite.interfaces.printers.OnPrinterSendPrint;
import br.com.daltanor.mobyslite.interfaces.printers.OnPrinterStatusGet;
import br.com.daltanor.mobyslite.pojos.PrintData;
import br.com.daltanor.mobyslite.pojos.PrinterStatus;
import br.com.daltanor.mobyslite.pojos.WeighingItem;
import br.com.daltanor.mobyslite.printers.Printer;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StarPrinter extends Printer {

    /**
     * Carries both the status check and the send outcome from the worker thread to onPostExecute,
     * because an AsyncTask yields a single result.
     */
    private class StatusAndPrint {
        PrinterStatus printerStatus;
        boolean sent;
    }

    /**
     * Opens and queries the printer off the main thread, then passes the status to the callback on
     * the main thread; a null callback simply discards the result.
     */
    public void getStatus(final OnPrinterStatusGet onPrinterStatusGet) {
        new AsyncTask<Void, Void, PrinterStatus>() {

            @Override
            protected PrinterStatus doInBackground(Void... params) {
                return checkStatus(MyApp.getInstance(), "BT:Star Micronics", "portable;escpos");
            }

            @Override
            protected void onPostExecute(PrinterStatus result) {
                if (onPrinterStatusGet != null) {
                    onPrinterStatusGet.onStatusGet(result);
                }
            }
        }.execute(null, null);
    }

    public void printWeighingStatement(final PrintData printData, final OnPrinterSendPrint onPrinterSendPrint) {
        new AsyncTask<Void, Void, StatusAndPrint>() {

            @Override
            protected StatusAndPrint doInBackground(Void... params) {
                final StatusAndPrint statusAndPrint = new StatusAndPrint();
                statusAndPrint.printerStatus = checkStatus(MyApp.getInstance(), "BT:Star Micronics", "portable;escpos");
                // Data is sent only to a printer reporting online; otherwise sent stays false and
                // the status text says why.
                if (statusAndPrint.printerStatus.isOnline()) {
                    if (prepareAndSendData(printData)) {
                        statusAndPrint.sent = true;
                    } else {
                        statusAndPrint.sent = false;
                    }
                } else {
                    statusAndPrint.sent = false;
                }
                return statusAndPrint;
            }

            @Override
            protected void onPostExecute(StatusAndPrint statusAndPrint) {
                if (onPrinterSendPrint != null) {
                    onPrinterSendPrint.onPrintSend(statusAndPrint.printerStatus, statusAndPrint.sent);
                }
            }
        }.execute(null, null);
    }

    /**
     * Builds the statement as byte chunks in print order and returns true only if sendCommand
     * reports that the job printed without a status error.
     */
    private boolean prepareAndSendData(final PrintData printData) {

        ArrayList<byte[]> list = new ArrayList<>();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat dateHourFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
        DecimalFormat formatter = new DecimalFormat("#.##");
        DecimalFormat formatterAvg = new DecimalFormat("#.####");

        // If the logo cannot be converted, the stack trace is printed and the statement is printed
        // without the logo.
        try {
            list.add(getBitmapBytesEscPos(MyApp.getInstance().getResources(), R.mipmap.logo_print, 576, true, true));
        } catch (StarIOPortException e) {
            e.printStackTrace();
        }

        list.add(new byte[]{});
        list.add(new byte[]{});
        list.add(new byte[]{});
        list.add(new byte[]{});
        list.add(createCp1252(printData.getWeigingCode() + "\r\n\r\n"));

        list.add(new byte[]{});
        list.add(new byte[]{});
        list.add(new byte[]{});
        list.add(createCp1252("DEMONSTRATIVO DE PESAGENS" + "\r\n\r\n"));
        list.add(new byte[]{});
        if (printData.getPrintDate() != null) {
            list.add(createCp1252("DATA : " + dateHourFormat.format(printData.getPrintDate()) + "\r\n\r\n"));
        }

        Date lastWeighing = null, firstWeighing = null;
        // When items are null, the table, totals and start and end times are all left out, because
        // the dates stay null.
        if (printData.getItems() != null) {
            list.add(new byte[]{});
            list.add(createCp1252(""));
            list.add(createCp1252("SEQ.         PESO       QTD        IDENTIFICADOR" + "\r\n"));
            int data_count = 1;
            float totalNet = 0;
            int totalAmount = 0;
            for (WeighingItem weighingItem : printData.getItems()) {
                // The sequence number is zero-padded to four digits and followed by 11 spaces,
                // giving a 15-character prefix whose tail the net weight overwrites.
                String line = String.format("%04d", data_count) + "           ";
                String strNet = "" + formatter.format(weighingItem.getDisplayData().getNet());
                String strAmount = DefaultHelper.padLeft(weighingItem.getAmount() + "", 4);

                String strIdentifier = weighingItem.getDisplayData().getIdentifier();
                if (strIdentifier == null) {
                    strIdentifier = "";
                }
                // Right-align the net weight inside the fixed-width column
                line = line.substring(0, line.length() - strNet.length()) + strNet + "kg      " + strAmount + "  "
                        + strIdentifier;
                // For item 1 with a net of 12.5, the line is "0001", seven spaces and "12.5kg", so
                // the weight ends at column 15; this needs the formatted net to be at most 15
                // characters.
                list.add(createCp1252(line + "\r\n"));

                // Start and end times come from the first and last items in list order, not from
                // the earliest and latest dates.
                if (data_count == 1) {
                    firstWeighing = weighingItem.getDeviceDate();
                }
                lastWeighing = weighingItem.getDeviceDate();

                // The running totals are formatted with "#.##", which rounds to two decimals and
                // drops trailing zeros, so 12.50 prints as 12.5.
                totalNet += weighingItem.getDisplayData().getNet();
                totalAmount += weighingItem.getAmount();

                data_count++;
            }
            list.add(createCp1252(""));
            list.add(new byte[]{});
            list.add(createCp1252("TOTAL DE REGISTRADOS.: " + totalAmount + "\r\n"));
            list.add(createCp1252("PESO TOTAL...........: " + formatter.format(totalNet) + "kg\r\n"));
            // The average is net weight per registered amount: a total of 30 kg over 4 gives 7.5,
            // and a zero amount prints 0 instead of dividing.
            list.add(createCp1252("MÉDIA................: " + formatterAvg.format(totalAmount == 0 ? 0 : totalNet / totalAmount) + "kg\r\n"));
        }
        list.add(new byte[]{});
        // Both times are printed only after at least one item has been seen.
        if (firstWeighing != null) {
            list.add(createCp1252("INÍCIO DA PESAGEM.: " + dateHourFormat.format(firstWeighing) + "\r\n"));
        }
        if (lastWeighing != null) {
            list.add(createCp1252("FIM DA PESAGEM....: " + dateHourFormat.format(lastWeighing) + "\r\n"));
        }
        list.add(createCp1252(""));
        if (printData.getFirstSignature() != null) {
            list.add(createCp1252(printData.getFirstSignature() + "\r\n"));
        }
        list.add(createCp1252(""));


        String port = "BT:Star Micronics";
        String modelName = "portable;escpos";
        Context context = MyApp.getInstance();

        return sendCommand(context, port, modelName, list);
    }

    /**
     * Opens the port with a 10-second timeout, waits half a second, reads one status snapshot and
     * maps it to a localized PrinterStatus; an interrupt only shortens the wait.
     */
    private PrinterStatus checkStatus(Context context, String port, String model) {
        StarIOPort starIOPort = null;
        PrinterStatus printerStatus = null;

        try {

            starIOPort = StarIOPort.getPort(port, model, 10000, context);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            StarPrinterStatus status = starIOPort.retreiveStatus();

            if (status.offline == false) {
                printerStatus = new PrinterStatus(true, MyApp.getInstance().getResources().getString(R.string.printer_status_online));
            } else {
                String status_text = MyApp.getInstance().getResources().getString(R.string.printer_status_offline);
                // When the printer is offline, a more specific reason replaces the generic text,
                // and an open cover takes priority over empty paper because it is checked last.
                if (status.receiptPaperEmpty) {
                    status_text = MyApp.getInstance().getResources().getString(R.string.printer_paper_empty);
                }
                if (status.coverOpen) {
                    status_text = MyApp.getInstance().getResources().getString(R.string.printer_cover_open);
                }
                printerStatus = new PrinterStatus(false, status_text);
            }
        } catch (StarIOPortException e) {
            // Any port error, including failing to open the port, is reported as an offline
            // failed-to-connect status.
            printerStatus = new PrinterStatus(false, MyApp.getInstance().getResources().getString(R.string.printer_failed_to_connect));
        } finally {
            // The port is released on every path so that the next status check or print can reopen
            // it; errors during release are ignored.
            if (starIOPort != null) {
                try {
                    StarIOPort.releasePort(starIOPort);
                } catch (StarIOPortException e) {
                }
            }
            return printerStatus;
        }
    }

    /**
     * Writes the whole job in one call between beginCheckedBlock and endCheckedBlock, so the
     * status read at the end reflects the printer after the job has been processed.
     */
    private boolean sendCommand(Context context, String portName, String portSettings, ArrayList<byte[]> byteList) {
        boolean result = true;
        StarIOPort port = null;
        try {
            port = StarIOPort.getPort(portName, portSettings, 30000, context);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            StarPrinterStatus status = port.beginCheckedBlock();

            // An offline printer is rejected before any bytes are written.
            if (true == status.offline)
                throw new StarIOPortException("A printer is offline");

            byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(byteList);
            port.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);
            // endCheckedBlock may wait up to 30 seconds for the printer to finish before it
            // returns its status.
            port.setEndCheckedBlockTimeoutMillis(30000);
            status = port.endCheckedBlock();

            if (true == status.coverOpen)
                throw new StarIOPortException("Printer cover is open");
            else if (true == status.receiptPaperEmpty)
                throw new StarIOPortException("Receipt paper is empty");
            else if (true == status.offline)
                throw new StarIOPortException("Printer is offline");
        } catch (StarIOPortException e) {
            // Every StarIOPortException, including those thrown above for an open cover, empty
            // paper or offline state, becomes a false result.
            result = false;
            e.printStackTrace();
        } finally {
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                }
            }
        }
        return result;
    }

    /**
     * Decodes the image resource and hands it with the width limit to StarBitmap, which returns
     * ESC/POS raster data with compression and page mode as requested.
     */
    private byte[] getBitmapBytesEscPos(Resources res, int source,
                                        int maxWidth, boolean compressionEnable,
                                        boolean pageModeEnable) throws StarIOPortException {
        Bitmap bm = BitmapFactory.decodeResource(res, source);

        StarBitmap starbitmap = new StarBitmap(bm, false, maxWidth);

        return starbitmap.getImageEscPosDataForPrinting(compressionEnable,
                pageModeEnable);

    }

    /**
     * Encodes text as Windows-1252 so that accented labels such as MÉDIA and INÍCIO become single
     * bytes; if that charset is unsupported, the platform default encoding is used.
     */
    private byte[] createCp1252(String inputText) {
        try {
            return inputText.getBytes("Windows-1252");
        } catch (UnsupportedEncodingException e) {
            return inputText.getBytes();
        }
    }

    /**
     * The first pass sums the chunk lengths to size the output, and the second copies each chunk
     * at a running offset; chunks of 3 and 5 bytes give 8 bytes, with the second chunk starting at
     * offset 3.
     */
    private byte[] convertFromListByteArrayTobyteArray(List<byte[]> ByteArray) {
        int dataLength = 0;
        for (int i = 0; i < ByteArray.size(); i++) {
            dataLength += ByteArray.get(i).length;
        }
        int distPosition = 0;
        byte[] byteArray = new byte[dataLength];
        for (int j = 0; j < ByteArray.size(); j++) {
            System.arraycopy(ByteArray.get(j), 0, byteArray, distPosition, ByteArray.get(j).length);
            distPosition += ByteArray.get(j).length;
        }
        return byteArray;
    }
}
