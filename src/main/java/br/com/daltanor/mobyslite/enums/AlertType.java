/*
 * Kinds of dialog; DialogHelper colors the title per kind, except general.
 */
package br.com.daltanor.mobyslite.enums;

public enum AlertType {
  alert,
    info,
    success,
    general,
}
