/*
 * Builds the plain-text email body for a weighing report from PrintData. It writes a header with
 * code and print date, then a table of registered items with sequence, net, amount and identifier.
 * Totals, average, first and last item dates and the signature follow. Lines end in CRLF, and
 * items with other statuses are skipped entirely.
 */
package br.com.daltanor.mobyslite.helpers;

import br.com.daltanor.mobyslite.enums.ItemStatusEnum;
import br.com.daltanor.mobyslite.pojos.PrintData;
import br.com.daltanor.mobyslite.pojos.WeighingItem;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EmailHelper {

    public static String getEmailStringBody(PrintData printData) {

        StringBuilder stringBuilder = new StringBuilder();
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Both formats use the default time zone and locale. df2 shows at most two decimals and
        // drops trailing zeros, so 12.50 prints as 12.5.
        DateFormat datetimeFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
        DecimalFormat df2 = new DecimalFormat("#.##");
        DecimalFormat df4 = new DecimalFormat("#.####");

        stringBuilder.append("DEMONSTRATIVO DE PESAGENS\r\n\r\n");
        stringBuilder.append(printData.getWeigingCode() + "\r\n");
        if (printData.getPrintDate() != null) {
            stringBuilder.append("DATA...: " + datetimeFormat.format(printData.getPrintDate()) + "\r\n\r\n");
        }

        Date beginDate = null;
        Date endDate = null;
        if (printData.getItems() != null) {
            stringBuilder.append("------------------------------------------------\r\n");
            stringBuilder.append("SEQ.         PESO       QTD        IDENTIFICADOR\r\n");
            // j counts registered items only, so sequence numbers stay contiguous when other items
            // are skipped.
            int j = 1;
            float sum_net = 0;
            int sum_cont = 0;
            for (WeighingItem item : printData.getItems()) {

                if (item.getStatus() == ItemStatusEnum.registered) {

                    String line = String.format("%04d", j) + "           ";
                    String strNet = "" + df2.format(item.getDisplayData().getNet());
                    String strCont = DefaultHelper.padLeft("" + item.getAmount(), 4);
                    String strIdendentifier = item.getDisplayData().getIdentifier();
                    if (strIdendentifier == null) {
                        strIdendentifier = "";
                    }
                    // Net is right-aligned in the 15-character cell. For j = 3 and net "12.5", the
                    // cell "0003" plus 11 spaces loses its last 4 characters and gains "12.5",
                    // ending at column 15.
                    line = line.substring(0, line.length() - strNet.length()) + strNet + "kg      " + strCont + "  " + strIdendentifier;
                    stringBuilder.append(line + "\r\n");
                    if (j == 1) {
                        // Begin and end dates come from the first and last registered items in
                        // list order, not from the earliest and latest dates.
                        beginDate = item.getDeviceDate();
                    }
                    endDate = item.getDeviceDate();
                    sum_net += item.getDisplayData().getNet();
                    sum_cont += item.getAmount();
                    j += 1;
                }
            }
            stringBuilder.append("------------------------------------------------\r\n\r\n");
            stringBuilder.append("TOTAL DE REGISTRADOS.: " + sum_cont + "\r\n");
            stringBuilder.append("PESO TOTAL...........: " + df2.format(sum_net) + "kg\r\n");
            // The average is per unit of amount, not per line: 30kg over 4 gives 7.5. With no
            // registered items it is 0.
            stringBuilder.append("MÉDIA................: " + df4.format(sum_cont == 0 ? 0 : sum_net / sum_cont) + "kg\r\n\r\n");
        }

        // With null items or no registered item, both dates stay null and these lines are omitted.
        if (beginDate != null) {
            stringBuilder.append("INÍCIO DA PESAGEM.: " + datetimeFormat.format(beginDate) + "\r\n");
        }
        if (endDate != null) {
            stringBuilder.append("FIM DA PESAGEM....: " + datetimeFormat.format(endDate) + "\r\n\r\n\r\n");
        }
        stringBuilder.append("------------------------------------------------\r\n\r\n");


        // The signature block appears only when a first signature is set.
        if (printData.getFirstSignature() != null) {
            stringBuilder.append(printData.getFirstSignature() + "\r\n\r\n\r\n");
            stringBuilder.append("------------------------------------------------\r\n");
        }
        stringBuilder.append("\r\n\r\n\r\n\r\n\r\n");
        return stringBuilder.toString();
    }
}
