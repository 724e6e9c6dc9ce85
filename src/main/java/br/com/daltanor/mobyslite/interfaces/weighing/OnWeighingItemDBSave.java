/*
 * Callback that reports, without data, whether saving a weighing item succeeded or failed.
 */
package br.com.daltanor.mobyslite.interfaces.weighing;

public interface OnWeighingItemDBSave {

    void onSuccess();
    void onFailure();
}
