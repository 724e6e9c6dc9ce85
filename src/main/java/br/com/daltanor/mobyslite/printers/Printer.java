/*
 * Defines what a printer backend must offer: an asynchronous status query and weighing-statement
 * printing, each reporting back through a caller-supplied callback.
 */
package br.com.daltanor.mobyslite.printers;

import br.com.daltanor.mobyslite.interfaces.printers.OnPrinterSendPrint;
import br.com.daltanor.mobyslite.interfaces.printers.OnPrinterStatusGet;
import br.com.daltanor.mobyslite.pojos.PrintData;

public abstract class Printer {

    public abstract void getStatus(OnPrinterStatusGet onPrinterStatusGet);
    public abstract void printWeighingStatement(PrintData printData, OnPrinterSendPrint onPrinterSendPrint);

}
