/*
 * Plain, non-persisted holder for the values printed for a weighing: its code, the weighing and
 * print dates, the name of the person responsible, three signature lines and the weighed items.
 * The string fields start as empty strings, so they read as "" until a setter replaces them. The
 * dates and the item list start null until set.
 */
package br.com.daltanor.mobyslite.pojos;

import java.util.Date;
import java.util.List;

public class PrintData {
    private String weigingCode;
    private Date weighingDate;
    private Date printDate;
    /**
     * Starts as an empty string, so reading it before setResponsible gives "" rather than null;
     * passing null to the setter still stores null.
     */
    private String responsible = "";

    private String firstSignature = "";
    private String secondSignature = "";
    private String thirdSignature = "";

    /**
     * Null until setItems is called; the setter keeps the very list passed in, so later changes to
     * that list show up here.
     */
    private List<WeighingItem> items;

    public String getWeigingCode() {
        return weigingCode;
    }

    public void setWeigingCode(String weigingCode) {
        this.weigingCode = weigingCode;
    }

    public Date getWeighingDate() {
        return weighingDate;
    }

    public void setWeighingDate(Date weighingDate) {
        this.weighingDate = weighingDate;
    }

    public Date getPrintDate() {
        return printDate;
    }

    public void setPrintDate(Date printDate) {
        this.printDate = printDate;
    }

    public String getResponsible() {
        return responsible;
    }

    public void setResponsible(String responsible) {
        this.responsible = responsible;
    }

    public List<WeighingItem> getItems() {
        return items;
    }

    public void setItems(List<WeighingItem> items) {
        this.items = items;
    }

    public String getFirstSignature() {
        return firstSignature;
    }

    public void setFirstSignature(String firstSignature) {
        this.firstSignature = firstSignature;
    }

    public String getSecondSignature() {
        return secondSignature;
    }

    public void setSecondSignature(String secondSignature) {
        this.secondSignature = secondSignature;
    }

    public String getThirdSignature() {
        return thirdSignature;
    }

    public void setThirdSignature(String thirdSignature) {
        this.thirdSignature = thirdSignature;
    }
}
