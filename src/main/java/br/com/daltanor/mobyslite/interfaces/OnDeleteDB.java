/*
 * Callback interface with one method for a successful database delete and one for a failed one.
 */
package br.com.daltanor.mobyslite.interfaces;

public interface OnDeleteDB {

    void onSuccessDBDelete();
    void onFailureDBDelete();

}
