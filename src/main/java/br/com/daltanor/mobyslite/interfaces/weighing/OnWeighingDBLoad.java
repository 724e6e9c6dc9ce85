/*
 * Callback for loading one Weighing: the loaded object on success, no data on failure.
 */
package br.com.daltanor.mobyslite.interfaces.weighing;

import br.com.daltanor.mobyslite.pojos.Weighing;

public interface OnWeighingDBLoad {

    void onSuccess(Weighing weighing);
    void onFailure();

}
