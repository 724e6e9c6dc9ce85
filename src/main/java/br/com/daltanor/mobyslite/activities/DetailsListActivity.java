/*
 * Lists every item recorded for the weighing in DefaultHelper.weighing, reloading them through
 * WeighingItemDao each time the screen comes to the front. A successful load fills the list
 * through WeighingItemsAdapter, and a failed load shows a single "no items" row.
 */
package br.com.daltanor.mobyslite.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.adapters.WeighingItemsAdapter;
import br.com.daltanor.mobyslite.daos.WeighingItemDao;
import br.com.daltanor.mobyslite.enums.AlertType;
import br.com.daltanor.mobyslite.helpers.DefaultHelper;
import br.com.daltanor.mobyslite.helpers.DialogHelper;
import br.com.daltanor.mobyslite.interfaces.weighing.OnWeighingItemDBLoad;
import br.com.daltanor.mobyslite.pojos.WeighingItem;

import java.util.List;

public class DetailsListActivity extends Activity implements DialogInterface.OnClickListener {

    private ListView listViewDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_list);
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);
        listViewDetails = (ListView) findViewById(R.id.listViewDetails);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate refreshes the list after returning from another
        // screen.
        WeighingItemDao.loadWeighingItems(DefaultHelper.weighing.getId(), new OnWeighingItemDBLoad() {
            @Override
            public void onSuccess(List<WeighingItem> weighingItems) {


                WeighingItemsAdapter adapter = new WeighingItemsAdapter(DetailsListActivity.this,
                        weighingItems);

                listViewDetails.setAdapter(adapter);
            }

            @Override
            public void onFailure() {

                // A one-entry array lets the same ListView show the "no items" message in place of
                // item rows.
                String[] noItems = {getString(R.string.no_items)};
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(DetailsListActivity.this,
                        android.R.layout.simple_dropdown_item_1line, noItems);

                listViewDetails.setAdapter(adapter);
            }
        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    private void errorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention).setMessage(R.string.internal_error_collect).setNeutralButton(R.string.got_it, this);

        AlertDialog dialog = DialogHelper.getInstance(this).getDialog(builder, AlertType.alert);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Closing any dialog that uses this listener also closes the screen.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        finish();

    }
}
