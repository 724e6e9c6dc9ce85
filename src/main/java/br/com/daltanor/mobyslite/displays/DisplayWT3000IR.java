/*
 * Parses a WT3000-iR ticket printout into a new DisplayWT3000IR: first the display id from fixed
 * columns, then net, gross and tare found by searching for their marker strings, then an optional
 * date and time. Weight parsing and date parsing sit in separate try blocks, so a bad weight
 * aborts the whole parse while a bad date only affects the date.
 */
package br.com.daltanor.mobyslite.displays;

import android.util.Log;

import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.exceptions.DisplayDataParseException;
import br.com.daltanor.mobyslite.pojos.DisplayData;

import java.util.Date;
import java.util.GregorianCalendar;

public class DisplayWT3000IR extends DisplayData {

    @Override
    public DisplayData parse(byte[] bytes) throws DisplayDataParseException {
        String str = new String(bytes);

        DisplayWT3000IR dd = new DisplayWT3000IR();

        // Every exception in this block is replaced by one with the message "Undefined Exception",
        // so the specific messages never reach the caller. This includes the
        // DisplayDataParseException thrown for a missing marker.
        try {
            byte[] ticketStartBytes = {0x54, 0x49, 0x43, 0x4B, 0x45, 0x54, 0x20, 0x20};
            byte[] ticketEndBytes = {0x0A, 0x0D};
            String ticketStartStr = new String(ticketStartBytes);
            if (str.startsWith(ticketStartStr)) {
                Log.d("paser", "é um ticket");
                // Characters 11-14 with spaces removed give the display id, e.g. "  7 " becomes 7.
                int id = Integer.parseInt(str.substring(11, 15).replace(" ", ""));
                dd.setDisplayId(id);

                byte[] netStartBytes = {0x0A, 0x0D, 0x4E, 0x20};
                String netStartStr = new String(netStartBytes);
                // indexOf takes the first occurrence. With the 4-byte marker at index 40, index 44
                // holds the sign and 45-54 the value: "    12.50 " loses its spaces to give 12.5,
                // and that is negated when index 44 is '-'. Gross and tare below use the same
                // layout.
                int netStartPosition = str.indexOf(netStartStr);
                if (netStartPosition != -1) {
                    float net = Float.parseFloat(str.substring(netStartPosition + 5, netStartPosition + 15).replace(" ", ""));
                    if (str.charAt(netStartPosition + 4) == '-') {
                        net = net * -1;
                    }
                    dd.setNet(net);
                } else {
                    throw new DisplayDataParseException("Net string not found");
                }

                byte[] grossStartBytes = {0x0A, 0x0D, 0x47, 0x20};
                String grossStartStr = new String(grossStartBytes);
                int grossStartPosition = str.indexOf(grossStartStr);
                if (grossStartPosition != -1) {
                    float gross = Float.parseFloat(str.substring(grossStartPosition + 5, grossStartPosition + 15).replace(" ", ""));
                    if (str.charAt(grossStartPosition + 4) == '-') {
                        gross = gross * -1;
                    }
                    dd.setGross(gross);
                } else {
                    throw new DisplayDataParseException("Gross string not found");
                }

                byte[] tareStartBytes = {0x0A, 0x0D, 0x54, 0x20};
                String tareStartStr = new String(tareStartBytes);
                int tareStartPosition = str.indexOf(tareStartStr);
                if (tareStartPosition != -1) {
                    float tare = Float.parseFloat(str.substring(tareStartPosition + 5, tareStartPosition + 15).replace(" ", ""));
                    if (str.charAt(tareStartPosition + 4) == '-') {
                        tare = tare * -1;
                    }
                    dd.setTare(tare);
                } else {
                    throw new DisplayDataParseException("Tare string not found");
                }
            } else {
                throw new DisplayDataParseException("Not ticket start string");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DisplayDataParseException("Undefined Exception");
        }

        try {
            byte[] dateStartBytes = {0x0A, 0x0D, 0x44, 0x41, 0x54, 0x45, 0x3A};
            String dateStartStr = new String(dateStartBytes);
            int dateStartPosition = str.indexOf(dateStartStr);
            // These defaults fill in whatever is missing. With neither marker found, the date
            // becomes midnight, 1 January 1970, in the default time zone, so setDate is still
            // called.
            int year = 1970;
            int month = 0;
            int day = 1;
            if (dateStartPosition != -1) {
                // After the 7-character date marker, year occupies offsets 7-10, month 12-13 and
                // day 15-16, with one separator between each.
                year = Integer.parseInt(str.substring(dateStartPosition + 7, dateStartPosition + 11));
                // GregorianCalendar months start at 0, so a "03" here becomes 2, meaning March.
                month = Integer.parseInt(str.substring(dateStartPosition + 12, dateStartPosition + 14)) - 1;
                day = Integer.parseInt(str.substring(dateStartPosition + 15, dateStartPosition + 17));
            }

            byte[] timeStartBytes = {0x0A, 0x0D, 0x54, 0x49, 0x4D, 0x45, 0x3A};
            String timeStartStr = new String(timeStartBytes);
            int timeStartPosition = str.indexOf(timeStartStr);
            int hour = 0;
            int minute = 0;
            int second = 0;
            if (timeStartPosition != -1) {
                // The time marker is also 7 characters, but hour starts 2 characters after it, at
                // offset 9.
                hour = Integer.parseInt(str.substring(timeStartPosition + 9, timeStartPosition + 11));
                minute = Integer.parseInt(str.substring(timeStartPosition + 12, timeStartPosition + 14));
                second = Integer.parseInt(str.substring(timeStartPosition + 15, timeStartPosition + 17));
            }

            Date date = new GregorianCalendar(year, month, day, hour, minute, second).getTime();
            dd.setDate(date);
        } catch (Exception ex) {
            // the date is optional; leave it unset when it cannot be parsed
        }

        return dd;
    }

    @Override
    public int getIconResource() {
        return R.drawable.display_weightech_wt3000ir;
    }

    @Override
    public String getManufacturer() {
        return "Weightech";
    }

    @Override
    public String getModel() {
        return "WT3000-iR";
    }

    @Override
    public byte[] getReceivedSignalMessage() {
        // Uses the base class acknowledgement unchanged.
        return super.getReceivedSignalMessage();
    }
}
