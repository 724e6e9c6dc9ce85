/*
 * Shows the summary at the end of a weighing and lets the user print it, email it, or go back to
 * the weighing list. Each time the screen resumes, the items of DefaultHelper.weighing are loaded.
 * Their amounts and net weights are summed into three summary rows, and the items are turned into
 * the PrintData that the print and email buttons use. Print and email are enabled only after a
 * successful load and disabled after a failed one.
 */
package br.com.daltanor.mobyslite.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.adapters.TitleContentAdapter;
import br.com.daltanor.mobyslite.daos.WeighingItemDao;
import br.com.daltanor.mobyslite.enums.AlertType;
import br.com.daltanor.mobyslite.enums.TitleContentEnum;
import br.com.daltanor.mobyslite.helpers.DefaultHelper;
import br.com.daltanor.mobyslite.helpers.DialogHelper;
import br.com.daltanor.mobyslite.helpers.EmailHelper;
import br.com.daltanor.mobyslite.helpers.PrintDataHelper;
import br.com.daltanor.mobyslite.interfaces.printers.OnPrinterSendPrint;
import br.com.daltanor.mobyslite.interfaces.weighing.OnWeighingItemDBLoad;
import br.com.daltanor.mobyslite.pojos.PrintData;
import br.com.daltanor.mobyslite.pojos.PrinterStatus;
import br.com.daltanor.mobyslite.pojos.TitleContent;
import br.com.daltanor.mobyslite.pojos.WeighingItem;
import br.com.daltanor.mobyslite.printers.Printer;
import br.com.daltanor.mobyslite.printers.star.StarPrinter;

import java.util.ArrayList;
import java.util.List;

public class EndWeighingActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {

    private ListView listView;
    private Button buttonPrint;
    private Button buttonEmail;
    private String path;
    private PrintData printData;
    private View loading;
    private EditText editTextTestPassword;

    private List<WeighingItem> weighingItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_weighing);
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listView);

        buttonPrint = (Button) findViewById(R.id.buttonPrint);
        buttonPrint.setOnClickListener(this);
        buttonEmail = (Button) findViewById(R.id.buttonEmail);
        buttonEmail.setOnClickListener(this);
        Button buttonEnd = (Button) findViewById(R.id.buttonEnd);
        buttonEnd.setOnClickListener(this);
        loading = findViewById(R.id.loading);


    }


    /**
     * Builds three rows: item count, total net weight and average weight. E.g. 4 counted with 10.0
     * total gives an average of 2.5. With a count of 0 the average is 0.
     */
    private List<TitleContent> setItems(int registeredCount, float collectedAnimalsWeightTotal) {

        List<TitleContent> items = new ArrayList<>();
        items.add(new TitleContent(getString(R.string.total_itens_collected), registeredCount + " " + getString(R.string.items)));
        items.add(new TitleContent(getString(R.string.total_weight_collected), collectedAnimalsWeightTotal + getString(R.string.kg)));
        // The count check avoids a division by zero, which with floats would show NaN instead of
        // 0.
        items.add(new TitleContent(getString(R.string.media_weight_collected), (registeredCount == 0 ? 0f : collectedAnimalsWeightTotal / registeredCount) + getString(R.string.kg)));

        return items;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so the summary and printData match the stored items.
        WeighingItemDao.loadWeighingItems(DefaultHelper.weighing.getId(), true, new OnWeighingItemDBLoad() {
            @Override
            public void onSuccess(List<WeighingItem> weighingItems) {
                int registeredCount = 0;
                float collectedAnimalsWeightTotal = 0f;
                for (WeighingItem item : weighingItems) {

                    // Counts the amount on each item, not the number of items: two items with
                    // amounts 3 and 1 give a count of 4.
                    registeredCount += item.getAmount();
                    collectedAnimalsWeightTotal += item.getDisplayData().getNet();
                }
                List<TitleContent> items = setItems(registeredCount, collectedAnimalsWeightTotal);
                TitleContentAdapter adapter = new TitleContentAdapter(EndWeighingActivity.this, items, TitleContentEnum.end_collecting);

                listView.setAdapter(adapter);
                EndWeighingActivity.this.weighingItems = weighingItems;
                // printData is replaced on each successful load, so print and email always use the
                // latest items.
                printData = PrintDataHelper.printDataCreate(weighingItems);
                buttonPrint.setEnabled(true);
                buttonEmail.setEnabled(true);
            }


            @Override
            public void onFailure() {
                // Without the items there is nothing to print or send.
                buttonPrint.setEnabled(false);
                buttonEmail.setEnabled(false);
                errorDialog(getString(R.string.internal_error_collect));
            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonPrint:
                // The button stays hidden behind the loading view until the printer answers, which
                // stops a second print from starting.
                ablePrintButton(false);
                Printer printer = new StarPrinter();
                printer.printWeighingStatement(printData, new OnPrinterSendPrint() {
                    @Override
                    public void onPrintSend(PrinterStatus printerStatus, boolean sent) {
                        // There are three outcomes: sent shows success; not sent with the printer
                        // online shows a generic error; not sent with the printer offline shows
                        // the printer's own status message.
                        ablePrintButton(true);
                        if (sent)
                            successDialog(getResources().getString(R.string.printer_success_send_print));
                        else if (printerStatus.isOnline())
                            errorDialog(getResources().getString(R.string.printer_error_send_print));
                        else {
                            errorDialog(printerStatus.getStatusMessage());
                        }
                    }
                });

                break;
            case R.id.buttonEmail:
                Intent i = new Intent(Intent.ACTION_SEND);
                // The rfc822 type limits the chooser to email apps; if none exists, a toast is
                // shown instead.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
                i.putExtra(Intent.EXTRA_TEXT, EmailHelper.getEmailStringBody(printData));
                try {
                    startActivity(Intent.createChooser(i, getString(R.string.email_chooser)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, getString(R.string.email_activity_not_found_exception_message), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.buttonEnd:
                Intent intent = new Intent(this, WeighingListActivity.class);
                // If WeighingListActivity is already in the back stack, the screens above it, this
                // one included, are closed and the list comes back to the top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    private void ablePrintButton(boolean able) {
        buttonPrint.setEnabled(able);
        if (able) {
            buttonPrint.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        } else {
            buttonPrint.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_end_weighing_activity, menu);
        // Returns the superclass result, which controls whether the inflated menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            case R.id.action_details:
                Intent intent = new Intent(this, DetailsListActivity.class);
                startActivity(intent);

                break;


        }
        // Every item counts as handled and the superclass is never called, so items not covered by
        // the switch do nothing here.
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing is all this listener does, for both error and success dialogs.
        dialog.dismiss();
    }

    private void errorDialog(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention).setMessage(error).setNeutralButton(R.string.got_it, this);

        AlertDialog dialog = DialogHelper.getInstance(this).getDialog(builder, AlertType.alert);
        // The dialog can only be closed through its button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void successDialog(String success) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.success).setMessage(success).setNeutralButton(R.string.got_it, this);

        AlertDialog dialog = DialogHelper.getInstance(this).getDialog(builder, AlertType.success);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
