/*
 * Checked exception raised when a display record reports the weight removed.
 */
package br.com.daltanor.mobyslite.exceptions;

public class DisplayDataWeightRemovedException extends Exception {

    public DisplayDataWeightRemovedException(String message) {
        super(message);
    }
}
