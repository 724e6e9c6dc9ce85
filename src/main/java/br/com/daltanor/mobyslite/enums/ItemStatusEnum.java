/*
 * Weighing item statuses, each mapped to a color resource id.
 */
package br.com.daltanor.mobyslite.enums;

import br.com.daltanor.mobyslite.R;

public enum ItemStatusEnum {
    weighted,
    registered,
    canceled,
  ;

    /**
     * Returns R.color ids: green, red or light yellow. A null status throws NullPointerException
     * at the switch.
     */
    public static int getStatusColor(ItemStatusEnum item){

        int colorResource = 0;
        switch (item) {
            case registered:
                colorResource = R.color.green;
                break;
            case canceled:
                colorResource = R.color.red;
                break;
            case weighted:

                colorResource = R.color.light_yellow;
                break;
        }
        return colorResource;

    }
}
