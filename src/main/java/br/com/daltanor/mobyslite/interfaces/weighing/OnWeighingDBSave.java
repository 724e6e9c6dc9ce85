/*
 * Callback that reports, without data, whether saving a weighing succeeded or failed.
 */
package br.com.daltanor.mobyslite.interfaces.weighing;

public interface OnWeighingDBSave {

    void onSuccess();
    void onFailure();
}
