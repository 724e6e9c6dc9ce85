/*
 * Callback that receives the printer status together with a flag saying whether sending the print
 * succeeded.
 */
package br.com.daltanor.mobyslite.interfaces.printers;

import br.com.daltanor.mobyslite.pojos.PrinterStatus;

public interface OnPrinterSendPrint {

    void onPrintSend(PrinterStatus printerStatus, boolean wasSuccessful);

}
