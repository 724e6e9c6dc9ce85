/*
 * Callback for loading several weighings: the list of Weighing on success, no data on failure.
 */
package br.com.daltanor.mobyslite.interfaces.weighing;

import br.com.daltanor.mobyslite.pojos.Weighing;

import java.util.List;

public interface OnWeighingsDBLoad {

    void onSuccess(List<Weighing> weighings);
    void onFailure();
}
