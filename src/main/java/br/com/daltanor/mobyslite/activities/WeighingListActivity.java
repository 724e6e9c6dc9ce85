/*
 * Shows the stored weighings as a list, newest id first, and opens AddWeighingActivity either to
 * edit a tapped weighing or, from the add menu item, to create one. Each onResume starts the
 * asynchronous WeighingDao load. Its success callback runs on the UI thread and stores the list in
 * the static DefaultHelper.weighings. It then either fills the ListView through one reused
 * WeighingAdapter or shows the empty-state text. A failed load shows an alert whose single button
 * is handled by this activity's onClick, which dismisses it.
 */
package br.com.daltanor.mobyslite.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.adapters.WeighingAdapter;
import br.com.daltanor.mobyslite.daos.WeighingDao;
import br.com.daltanor.mobyslite.enums.AlertType;
import br.com.daltanor.mobyslite.helpers.DefaultHelper;
import br.com.daltanor.mobyslite.helpers.DialogHelper;
import br.com.daltanor.mobyslite.interfaces.weighing.OnWeighingsDBLoad;
import br.com.daltanor.mobyslite.pojos.Weighing;

import java.util.List;

public class WeighingListActivity extends Activity implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

    private ListView listViewWeighings;
    private TextView textViewNoWeighing;
    /**
     * Null until a load returns at least one weighing, and set back to null when a later load
     * returns none, so null means the list shows no rows.
     */
    private WeighingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weighing_list);
        setTitle(getString(R.string.weighing_list_activity_name));

        listViewWeighings = (ListView) findViewById(R.id.listViewWeighings);
        textViewNoWeighing = (TextView) findViewById(R.id.textViewNoWeighing);

        listViewWeighings.setOnItemClickListener(this);
    }

    /**
     * Reloads on every return to the foreground, so weighings saved in AddWeighingActivity appear
     * when the user comes back; each load replaces the whole list rather than merging into it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        WeighingDao.loadWeighings(new OnWeighingsDBLoad() {
            @Override
            public void onSuccess(List<Weighing> weighings) {

                DefaultHelper.weighings = weighings;

                // An empty list is a successful load and takes the else branch; only a database
                // error reaches onFailure.
                if (weighings.size() > 0) {
                    textViewNoWeighing.setVisibility(View.GONE);

                    // The adapter is built when there is none. Later loads swap its list and notify,
                    // so the ListView keeps the same adapter.
                    if (adapter == null) {
                        adapter = new WeighingAdapter(WeighingListActivity.this, weighings);
                        listViewWeighings.setAdapter(adapter);
                    } else {
                        adapter.setWeighings(weighings);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    textViewNoWeighing.setVisibility(View.VISIBLE);
                    // Drops the rows of an earlier load.
                    adapter = null;
                    listViewWeighings.setAdapter(null);
                }
            }

            @Override
            public void onFailure() {
                errorDialog(getString(R.string.error_loading_activity));
            }
        });
    }

    /**
     * The id here comes from WeighingAdapter.getItemId, which is the weighing's database id and
     * not the row position, so the cast to int passes that key to AddWeighingActivity; the
     * selected object itself is handed over through the static DefaultHelper.weighing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DefaultHelper.weighing = (Weighing) adapter.getItem(position);

        Intent it = new Intent(WeighingListActivity.this, AddWeighingActivity.class);
        it.putExtra(AddWeighingActivity.ADD_WEIGHING_PARAM_ID, (int) id);
        startActivity(it);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent it;

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_add) {
            // The add action starts AddWeighingActivity with no id extra, unlike a row tap, which
            // always sends one.
            it = new Intent(WeighingListActivity.this, AddWeighingActivity.class);
            startActivity(it);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the alert through DialogHelper styled as AlertType.alert; tapping outside does not
     * close it, and its neutral button calls back into onClick below.
     */
    private void errorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention)
                .setMessage(message)
                .setNeutralButton(R.string.got_it, this);

        AlertDialog dialog = DialogHelper.getInstance(this).getDialog(builder, AlertType.alert);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Serves only the error dialog, so which is not checked: no other button is set on it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
