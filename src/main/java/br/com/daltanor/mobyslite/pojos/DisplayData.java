/*
 * ORMLite entity for the display_data table that holds one weight reading: net, gross and tare
 * weights, display id, identifier and date. The static factory newDisplay turns a type constant
 * into a DisplayWT3000IR or DisplayWT3000IPRO instance, typed as this class. The base class
 * supplies defaults for the members that depend on the display model. Its parse and
 * getReceivedSignalMessage return null, and the icon, manufacturer and model describe the
 * WT3000-iR. The hasError flag exists only in memory and is never written to the table.
 */
package br.com.daltanor.mobyslite.pojos;

import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.displays.DisplayWT3000IPRO;
import br.com.daltanor.mobyslite.displays.DisplayWT3000IR;
import br.com.daltanor.mobyslite.exceptions.DisplayDataParseException;
import br.com.daltanor.mobyslite.exceptions.DisplayDataWeightRemovedException;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "display_data")
public class DisplayData {

    public static final int DISPLAY_WT3000_IR = 0;
    public static final int DISPLAY_WT3000_IPRO = 1;

    /**
     * Any value other than the two constants falls back to DisplayWT3000IR, the same result as
     * DISPLAY_WT3000_IR (0); for example, newDisplay(5) yields an IR display.
     */
    public static DisplayData newDisplay(int displayType){

        switch (displayType){
            case DISPLAY_WT3000_IR:
                return new DisplayWT3000IR();
            case DISPLAY_WT3000_IPRO:
                return new DisplayWT3000IPRO();
            default:
                return new DisplayWT3000IR();
        }
    }

    /**
     * Generated by the database on insert and stays null until the row is created; there is no
     * setter.
     */
    @DatabaseField(generatedId = true)
    private Integer id; //generated id

    @DatabaseField
    protected String identifier;

    @DatabaseField
    protected int displayId;

    @DatabaseField
    protected float net;

    @DatabaseField
    protected float gross;

    @DatabaseField
    protected float tare;

    @DatabaseField
    protected Date date;

    protected boolean hasError = false;


    /**
     * The base version ignores the bytes and returns null without throwing, so a caller holding a
     * plain DisplayData gets null rather than a parsed reading.
     */
    public DisplayData parse(byte[] bytes) throws DisplayDataParseException, DisplayDataWeightRemovedException {
        return null;
    }

    public Integer getId() {
        return id;
    }

    public float getNet() {
        return net;
    }

    public void setNet(float weightNet) {
        this.net = weightNet;
    }

    public float getGross() {
        return gross;
    }

    public void setGross(float weightGross) {
        this.gross = weightGross;
    }

    public float getTare() {
        return tare;
    }

    public void setTare(float tare) {
        this.tare = tare;
    }

    public int getDisplayId() {
        return displayId;
    }

    public void setDisplayId(int displayId) {
        this.displayId = displayId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean hasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * The base version returns null.
     */
    public byte[] getReceivedSignalMessage() {
        return null;
    }

    /**
     * These three defaults describe the WT3000-iR whatever the actual instance was created from,
     * unless the instance's class supplies its own values.
     */
    public int getIconResource() {
        return R.drawable.display_weightech_wt3000ir;
    }

    public String getManufacturer() {
        return "Weightech";
    }

    public String getModel() {
        return "WT3000-iR";
    }


    /**
     * The date is appended only when one is set, so a reading without a date ends with empty text
     * instead of the word null; the labels are Portuguese.
     */
    public String toString(){


        String dateString = "";

        if(getDate() != null){
            dateString = getDate().toString();
        }

        return "DisplayData:\n " +
                "ID: " + " " + getDisplayId() +
                " Peso líquido: " + " " + getNet() +
                " Tara: " + " " +  getTare() +
                " Peso bruto: " + " " + getGross() +
                " Data: " + " " + dateString;
    }
}
