/*
 * Checked exception raised when display bytes cannot be parsed into a reading.
 */
package br.com.daltanor.mobyslite.exceptions;

public class DisplayDataParseException extends Exception {

    public DisplayDataParseException(String message) {
        super(message);
    }
}
