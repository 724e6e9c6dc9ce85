/*
 * Callback for loading weighing items: the list of WeighingItem on success, no data on failure.
 */
package br.com.daltanor.mobyslite.interfaces.weighing;

import br.com.daltanor.mobyslite.pojos.WeighingItem;

import java.util.List;

public interface OnWeighingItemDBLoad {

    void onSuccess(List<WeighingItem> weighingItems);
    void onFailure();
}
