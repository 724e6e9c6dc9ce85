/*
 * Callback that receives the PrinterStatus produced by a printer status query.
 */
package br.com.daltanor.mobyslite.interfaces.printers;

import br.com.daltanor.mobyslite.pojos.PrinterStatus;

public interface OnPrinterStatusGet {

    void onStatusGet(PrinterStatus printerStatus);

}
