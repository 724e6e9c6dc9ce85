package br.com.daltanor.mobyslite.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import br.com.daltanor.mobyslite.pojos.Weighing;

import java.util.List;

/**
 * State shared between the screens, and small text and resource helpers.
 */
public class DefaultHelper {

    /**
     * The weighing the add, process, end and item screens work on.
     */
    public static Weighing weighing;

    public static List<Weighing> weighings;

    /**
     * Net weight registered in the last weighing process, kept when it finishes.
     */
    public static float collectedItemsWeightTotal;

    /**
     * Pads with spaces on the left up to width: padLeft("3", 4) gives "   3". Longer text is
     * returned whole.
     */
    public static String padLeft(String text, int width) {
        return String.format("%" + width + "s", text);
    }

    public static Drawable myGetDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
