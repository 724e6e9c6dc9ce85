/*
 * Shows an AlertDialog from a builder and, for the alert, info and success types, recolors its
 * title text and title divider by walking the dialog's view tree by child index. The helper is a
 * singleton, but each getInstance call replaces the static context later used to resolve colors.
 */
package br.com.daltanor.mobyslite.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.enums.AlertType;

public class DialogHelper {

    static Context context;
    private static DialogHelper instance = null;

    private DialogHelper() {
    }

    /**
     * Returns the first instance ever created but always stores the latest context.
     */
    public static DialogHelper getInstance(Context context) {
        DialogHelper.context = context;
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    public AlertDialog getDialog(AlertDialog.Builder builder, AlertType type) {

        // The dialog is shown first so that its window views exist when walked below.
        final AlertDialog dialog = builder.show();
        int colorId = 0;
        switch (type) {
            case general:
                break;
            case alert:
                colorId = R.color.red;
                break;
            case info:
                colorId = R.color.dark_yellow;
                break;
            case success:
                colorId = R.color.green;
                break;
        }

        // general leaves colorId at 0, which skips recoloring.
        if (colorId != 0) {
            try {
                // The following is some tricky code to look up some View objects that were *probably* inflated for this dialog.
                ViewGroup dialogDecor = (ViewGroup) dialog.getWindow().getDecorView();
                // The path assumes a fixed layout of frame and linear layouts. A missing child or
                // a different view type throws; the catch below logs it, and the dialog is
                // returned uncolored.
                FrameLayout dialogContentWrapper = (FrameLayout) dialogDecor.getChildAt(0);
                FrameLayout dialogContent = (FrameLayout) dialogContentWrapper.getChildAt(0);
                LinearLayout dialogView = (LinearLayout) dialogContent.getChildAt(0);
                LinearLayout topPanel = (LinearLayout) dialogView.getChildAt(0);
                LinearLayout titleTemplate = (LinearLayout) topPanel.getChildAt(1);
                View titleDivider = topPanel.getChildAt(2);
                TextView alertTitle = (TextView) titleTemplate.getChildAt(1);

                // Apply the text color.
                final int textColor = context.getResources().getColor(colorId);
                alertTitle.setTextColor(textColor);

                // Apply the primary color to the title divider.
                final int primaryColor = context.getResources().getColor(colorId);
                titleDivider.setBackgroundColor(primaryColor);
            } catch (Exception ignored) {
                // Looks like we couldn't find the decor views, so just give up.
                Log.e("daltanor", "showWithThemeColors() - Could not re-brand dialog with theme colors.", ignored);
            }
        }
        return dialog;
    }
}
