/*
 * Lets the user create a new weighing or edit the one held in DefaultHelper.weighing, choosing the
 * mode from an intent extra read in onCreate. addClick and editClick both pass the form through
 * validationsAddOrEdit, store the result in DefaultHelper.weighing, save it through WeighingDao,
 * and open WeighingProcessActivity only once the save succeeds. When an edited weighing has the
 * collected_sent status, its items are loaded and turned into PrintData, which the print and email
 * buttons then use. Every dialog uses this activity as its button listener, and that listener only
 * dismisses the dialog.
 */
package br.com.daltanor.mobyslite.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.daos.WeighingDao;
import br.com.daltanor.mobyslite.daos.WeighingItemDao;
import br.com.daltanor.mobyslite.enums.AlertType;
import br.com.daltanor.mobyslite.enums.WeighingStateEnum;
import br.com.daltanor.mobyslite.helpers.DefaultHelper;
import br.com.daltanor.mobyslite.helpers.DialogHelper;
import br.com.daltanor.mobyslite.helpers.EmailHelper;
import br.com.daltanor.mobyslite.helpers.PrintDataHelper;
import br.com.daltanor.mobyslite.interfaces.printers.OnPrinterSendPrint;
import br.com.daltanor.mobyslite.interfaces.weighing.OnWeighingDBSave;
import br.com.daltanor.mobyslite.interfaces.weighing.OnWeighingItemDBLoad;
import br.com.daltanor.mobyslite.pojos.PrintData;
import br.com.daltanor.mobyslite.pojos.PrinterStatus;
import br.com.daltanor.mobyslite.pojos.Weighing;
import br.com.daltanor.mobyslite.pojos.WeighingItem;
import br.com.daltanor.mobyslite.printers.Printer;
import br.com.daltanor.mobyslite.printers.star.StarPrinter;

import java.util.List;

public class AddWeighingActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * Intent extra key for the weighing id; a missing extra reads as 0 and opens the screen in add
     * mode.
     */
    public static String ADD_WEIGHING_PARAM_ID = "add_weighing_param_id";
    private View viewActions;
    private EditText editTextResponsible;
    private TextView textViewTitle;
    private TextView textViewQuantityToBeCollected;
    private EditText editTextCode;
    private EditText editTextQuantity;
    private EditText editTextMinimum;
    private EditText editTextMaximum;
    private RadioButton radioButtonIndividual;
    private RadioButton radioButtonCollective;
    private Menu menu;
    /**
     * Set in onCreate for edit mode and read later by onCreateOptionsMenu to show the details
     * item.
     */
    private boolean showDetailsMenuItem = false;

    private Button buttonPrint;
    private Button buttonEmail;

    private View loading;

    /**
     * Built only after the items of a collected_sent weighing load; print and email read it.
     */
    private PrintData printData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_weighing);

        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewQuantityToBeCollected = (TextView) findViewById(R.id.textViewQuantityToBeCollected);
        editTextCode = (EditText) findViewById(R.id.editTextCode);
        editTextQuantity = (EditText) findViewById(R.id.editTextQuantity);
        editTextMaximum = (EditText) findViewById(R.id.editTextMaximum);
        editTextMinimum = (EditText) findViewById(R.id.editTextMinimum);
        editTextResponsible = (EditText) findViewById(R.id.editTextResponsible);
        radioButtonIndividual = (RadioButton) findViewById(R.id.radioButtonIndividual);
        radioButtonCollective = (RadioButton) findViewById(R.id.radioButtonCollective);
        viewActions = findViewById(R.id.viewActions);
        loading = findViewById(R.id.loading);

        View addButton = findViewById(R.id.addButton);
        View editButton = findViewById(R.id.editButton);

        Intent intent = getIntent();
        // The id only picks the mode and is logged; in edit mode every value shown comes from
        // DefaultHelper.weighing, so that must be set before this screen is started with a
        // non-zero id.
        int weighing_id = intent.getIntExtra(ADD_WEIGHING_PARAM_ID, 0);
        if (weighing_id == 0) {
            addButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);


        } else {
            setTitle(getString(R.string.title_activity_add_weighing_edit));
            textViewTitle.setText("Editar pesagem:");
            addButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            textViewQuantityToBeCollected.setVisibility(View.VISIBLE);
            Log.d("daltanor", "id = " + weighing_id);

            showDetailsMenuItem = true;
            // Shows the registered count over the total amount on two lines, e.g. 3 registered of
            // 10 gives "3 /" above "10".
            textViewQuantityToBeCollected.setText(DefaultHelper.weighing.getRegisteredCount() + " /\n" + DefaultHelper.weighing.getAmount());
            // Print and email are offered only for weighings in the collected_sent state.
            if (DefaultHelper.weighing.getStatus() == WeighingStateEnum.collected_sent) {
                buttonPrint = (Button) findViewById(R.id.buttonPrint);
                buttonEmail = (Button) findViewById(R.id.buttonEmail);

                // The buttons get their listeners only inside onSuccess, so print and email can
                // never run before printData exists; on failure the actions view is never made
                // visible.
                WeighingItemDao.loadWeighingItems(DefaultHelper.weighing.getId(), true, new OnWeighingItemDBLoad() {
                    @Override
                    public void onSuccess(List<WeighingItem> weighingItems) {
                        printData = PrintDataHelper.printDataCreate(weighingItems);

                        viewActions.setVisibility(View.VISIBLE);
                        buttonPrint.setOnClickListener(AddWeighingActivity.this);
                        buttonEmail.setOnClickListener(AddWeighingActivity.this);
                    }

                    @Override
                    public void onFailure() {

                    }
                });


            }

            editTextCode.setText(DefaultHelper.weighing.getCode());
            editTextQuantity.setText(DefaultHelper.weighing.getAmount().toString());
            if (DefaultHelper.weighing.isCollective_weighing())
                radioButtonCollective.setChecked(true);
            else
                radioButtonIndividual.setChecked(true);
            // Minimum and maximum are optional and may be null, so the fields are filled only when
            // a value exists.
            if (DefaultHelper.weighing.getMaximumWeight() != null)
                editTextMaximum.setText(DefaultHelper.weighing.getMaximumWeight().toString());
            if (DefaultHelper.weighing.getMinimumWeight() != null)
                editTextMinimum.setText(DefaultHelper.weighing.getMinimumWeight().toString());
            editTextResponsible.setText(DefaultHelper.weighing.getResponsible());

            WeighingStateEnum.aplyBackgroundColor(this, textViewQuantityToBeCollected, DefaultHelper.weighing.getStatus());


        }

        // Keeps the soft keyboard closed when the screen opens, even though the form starts with
        // editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * This method validate all informations and add the new weighing in the data
     * dase.
     *
     * @param v The clicked view.
     */
    public void addClick(View v) {

        // Starts from an empty weighing, so every field comes from the form.
        Weighing weighing = new Weighing();
        weighing = validationsAddOrEdit(weighing);
        if (weighing != null) {
            // DefaultHelper.weighing is set before the save, so it already holds the new weighing
            // when the save callback runs.
            DefaultHelper.weighing = weighing;
            WeighingDao.saveOrUpdateWeighing(weighing, new OnWeighingDBSave() {
                @Override
                public void onSuccess() {
                    // Moves on to the weighing process only after a successful save and closes
                    // this screen so Back does not return to the form.
                    Intent it = new Intent(AddWeighingActivity.this, WeighingProcessActivity.class);
                    startActivity(it);
                    finish();
                }

                @Override
                public void onFailure() {
                    errorDialog(getString(R.string.error_add));
                }
            });


        }
    }

    /**
     * Checks the form in order (code, quantity, type, then the min/max pair), shows a dialog for
     * the first failure, and returns null in that case; otherwise it writes the form values onto
     * the given object and returns that same object.
     */
    private Weighing validationsAddOrEdit(Weighing weighing) {
        if (!editTextCode.getText().toString().equals("")) {

            boolean quantityError = false;
            int quantity = 0;
            try {
                // Quantity must parse as a whole number greater than zero: "abc" and "0" fail,
                // "12" passes.
                quantity = Integer.parseInt(editTextQuantity.getText().toString());
            } catch (Exception e) {
                quantityError = true;
            }
            if (quantity <= 0)
                quantityError = true;
            if (quantityError) {

                editTextQuantity.requestFocus();
                errorDialog(getString(R.string.error_amount));
                weighing = null;

            } else if (!radioButtonCollective.isChecked() && !radioButtonIndividual.isChecked()) {
                errorDialog(getString(R.string.error_type));
                weighing = null;
            } else {

                // Float.MIN_VALUE marks a blank or unparsable weight, which carries on as "no
                // limit" instead of raising an error.
                Float minWeight = Float.MIN_VALUE;
                try {
                    minWeight = Float.parseFloat(editTextMinimum.getText().toString());
                } catch (Exception E) {
                }
                Float maxWeight = Float.MIN_VALUE;
                try {
                    maxWeight = Float.parseFloat(editTextMaximum.getText().toString());
                } catch (Exception E) {
                }

                // The range is compared only when a maximum was given: min 5 and max 3 fails, min
                // 2 and max 3 passes, and min 5 with a blank max passes.
                if (minWeight > maxWeight && maxWeight != Float.MIN_VALUE) {
                    editTextMinimum.requestFocus();
                    errorDialog(getString(R.string.error_min_max));
                    weighing = null;
                } else {
                    weighing.setAmount(quantity);
                    weighing.setCode(editTextCode.getText().toString());
                    weighing.setCollective_weighing(radioButtonCollective.isChecked());
                    weighing.setResponsible(editTextResponsible.getText().toString());
                    // A blank weight sets no limit. In edit mode a cleared field therefore
                    // removes the limit already on the object.
                    if (minWeight != Float.MIN_VALUE) {
                        weighing.setMinimumWeight(minWeight);
                    } else {
                        weighing.setMinimumWeight(null);
                    }
                    if (maxWeight != Float.MIN_VALUE) {
                        weighing.setMaximumWeight(maxWeight);
                    } else {
                        weighing.setMaximumWeight(null);
                    }
                }
            }
        } else {
            editTextCode.requestFocus();
            errorDialog(getString(R.string.error_code));
            weighing = null;
        }


        return weighing;
    }

    public void editClick(View v) {


        // Validation writes the form values straight onto the shared DefaultHelper.weighing, so
        // that object already holds the edits before the save, whether or not the save succeeds.
        Weighing weighing = validationsAddOrEdit(DefaultHelper.weighing);
        if (weighing != null) {
            DefaultHelper.weighing = weighing;

            WeighingDao.saveOrUpdateWeighing(weighing, new OnWeighingDBSave() {
                @Override
                public void onSuccess() {
                    Intent it = new Intent(AddWeighingActivity.this, WeighingProcessActivity.class);
                    startActivity(it);
                    finish();
                }

                @Override
                public void onFailure() {
                    errorDialog(getString(R.string.error_edit));
                }
            });


        }

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        switch (item.getItemId()) {

            // The Up arrow just closes this screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_details:
                // DetailsListActivity lists the items of whatever DefaultHelper.weighing holds.
                Intent intent = new Intent(this, DetailsListActivity.class);
                startActivity(intent);

                break;


        }

        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_weighing, menu);
        this.menu = menu;
        if (showDetailsMenuItem)
            menu.findItem(R.id.action_details).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            // The settings item is consumed without doing anything.
            case R.id.action_settings:
                return true;

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonPrint:
                // Hides the print button and shows the loading view until the printer callback
                // runs, which stops a second print from starting while one is in progress.
                ablePrintButton(false);

               Printer printer = new StarPrinter();
                printer.printWeighingStatement(printData, new OnPrinterSendPrint() {
                    @Override
                    public void onPrintSend(PrinterStatus printerStatus, boolean sent) {
                        // There are three outcomes: sent shows a success dialog; not sent with the
                        // printer online shows a generic error; not sent with the printer offline
                        // shows the printer's own status message.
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
                // The rfc822 type limits the chooser to apps that handle email messages.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
                i.putExtra(Intent.EXTRA_TEXT, EmailHelper.getEmailStringBody(printData));
                try {
                    startActivity(Intent.createChooser(i, getString(R.string.email_chooser)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, getString(R.string.email_activity_not_found_exception_message), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Switches between the print button and the loading view, enabling the button only while it is
     * shown.
     */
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


    private void errorDialog(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention).setMessage(error).setNeutralButton(R.string.got_it, this);

        // DialogHelper builds the final dialog from the builder, using AlertType to select the
        // alert style.
        AlertDialog dialog = DialogHelper.getInstance(this).getDialog(builder, AlertType.alert);
        // The dialog can only be closed through its button, which reaches onClick below.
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

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
