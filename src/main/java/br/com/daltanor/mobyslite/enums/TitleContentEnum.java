/*
 * Two title states: collecting started or collecting ended.
 */
package br.com.daltanor.mobyslite.enums;

public enum TitleContentEnum {
    end_collecting,
    start_collecting
}
