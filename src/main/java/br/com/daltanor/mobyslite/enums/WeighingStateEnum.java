/*
 * Weighing states, with a helper that paints a TextView's background for each.
 */
package br.com.daltanor.mobyslite.enums;

import android.content.Context;
import android.widget.TextView;

import br.com.daltanor.mobyslite.R;

public enum WeighingStateEnum {
    waiting,
    partial_collected,
    collected_sent;

    /**
     * Resolves the color through the context's resources and sets it on the given view. It returns
     * that same view so calls can be chained. A null status throws NullPointerException.
     */
    public static TextView aplyBackgroundColor(Context context, TextView textView, WeighingStateEnum status) {


        switch (status) {
            case waiting:
                textView.setBackgroundColor(context.getResources().getColor(R.color.title_grey));
                break;
            case collected_sent:
                textView.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                break;
            case partial_collected:
                textView.setBackgroundColor(context.getResources().getColor(R.color.light_yellow));
                break;

        }
        return textView;
    }
}
