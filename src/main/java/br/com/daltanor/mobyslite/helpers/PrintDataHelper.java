/*
 * Builds a PrintData stamped with the current time for the current weighing held in
 * DefaultHelper.weighing, which must be set beforehand. The responsible person doubles as the
 * first signature.
 */
package br.com.daltanor.mobyslite.helpers;

import br.com.daltanor.mobyslite.pojos.PrintData;
import br.com.daltanor.mobyslite.pojos.WeighingItem;

import java.util.GregorianCalendar;
import java.util.List;

public class PrintDataHelper {


    public static PrintData printDataCreate(List<WeighingItem> weighingItems) {
        PrintData printData = new PrintData();
        printData.setWeigingCode(DefaultHelper.weighing.getCode());
        printData.setPrintDate(GregorianCalendar.getInstance().getTime());
        printData.setResponsible(DefaultHelper.weighing.getResponsible());
        printData.setItems(weighingItems);
        printData.setFirstSignature(DefaultHelper.weighing.getResponsible());
        return printData;
    }

}
