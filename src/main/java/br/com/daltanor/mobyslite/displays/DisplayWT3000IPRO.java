/*
 * Turns one fixed-width record from the WT3000-I-PRO display into a new DisplayWT3000IPRO with
 * net, gross, tare and an optional identifier, and gives the model's icon, names and
 * acknowledgement bytes. parse fills a fresh object rather than the receiver.
 */
package br.com.daltanor.mobyslite.displays;

import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.exceptions.DisplayDataParseException;
import br.com.daltanor.mobyslite.exceptions.DisplayDataWeightRemovedException;
import br.com.daltanor.mobyslite.pojos.DisplayData;

import java.io.UnsupportedEncodingException;

public class DisplayWT3000IPRO extends DisplayData {

    @Override
    public DisplayData parse(byte[] bytes) throws DisplayDataParseException, DisplayDataWeightRemovedException {
        String str = new String(bytes);

        DisplayWT3000IPRO dd = new DisplayWT3000IPRO();

        try {
            String weightRemoved = "1,00000.0,00000.0,00000.0,0000000000000000000";
            String startStable = "0,";
            String startUnstable = "1,";
            // A record starting with "1," is reported as removed weight by exception, not
            // returned.
            if (str.startsWith(weightRemoved) || str.startsWith(startUnstable)) {
                throw new DisplayDataWeightRemovedException("Weight Removed");
            } else if (str.startsWith(startStable)) {
                // Fields sit at fixed offsets: gross 2-8, tare 10-16, net 18-24, identifier 26-44.
                // For "0,00123.4,00010.0,00113.4,..." this gives gross 123.4, tare 10.0 and net
                // 113.4. A record shorter than 45 characters fails with an index exception.
                float net = Float.parseFloat(str.substring(18, 25));
                dd.setNet(net);

                float gross = Float.parseFloat(str.substring(2, 9));
                dd.setGross(gross);

                float tare = Float.parseFloat(str.substring(10, 17));
                dd.setTare(tare);

                String identifier = str.substring(26, 45);
                String emptyIdentifier = "0000000000000000000";
                // An all-zero identifier leaves the identifier unset.
                if (!identifier.equals(emptyIdentifier)) {
                    dd.setIdentifier(identifier);
                }
            } else {
                // Unknown prefixes return an object flagged with an error instead of throwing.
                dd.setHasError(true);
            }
        } catch (DisplayDataWeightRemovedException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any other exception from the block above is rethrown as DisplayDataParseException
            // with a fixed message.
            ex.printStackTrace();
            throw new DisplayDataParseException("Undefined Exception");
        }

        return dd;
    }

    @Override
    public int getIconResource() {
        return R.drawable.display_weightech_wt3000ipro;
    }

    @Override
    public String getManufacturer() {
        return "Weightech";
    }

    @Override
    public String getModel() {
        return "WT3000-I-PRO";
    }

    @Override
    public byte[] getReceivedSignalMessage() {
        String ok = "<000000-OK \r\n";
        byte[] response = new byte[0];
        try {
            response = ok.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }
}
