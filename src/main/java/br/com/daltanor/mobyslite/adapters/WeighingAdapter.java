/*
 * Adapts the loaded weighings to list rows. Each row shows a registered-over-expected count on a
 * status-coloured background, the weighing code, and a two-line text of date and responsible.
 * WeighingListActivity swaps the list through setWeighings and then notifies the ListView. It also
 * reads each row's database id through getItemId.
 */
package br.com.daltanor.mobyslite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.enums.WeighingStateEnum;
import br.com.daltanor.mobyslite.pojos.Weighing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class WeighingAdapter extends BaseAdapter {

    private Context context;
    private List<Weighing> weighings;
    /**
     * Day/month/year, a dash, then 24-hour time with seconds; one instance is shared by all rows
     * of this adapter.
     */
    private DateFormat datetimeFormat;
    /**
     * Reused for every row and emptied with setLength(0) before each bind.
     */
    private StringBuilder sb;

    public WeighingAdapter(Context context, List<Weighing> weighings) {
        this.context = context;
        this.weighings = weighings;
        datetimeFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
        sb = new StringBuilder();
    }

    @Override
    public int getCount() {
        return weighings.size();
    }

    @Override
    public Object getItem(int position) {
        return weighings.get(position);
    }

    /**
     * Returns the weighing's own id rather than the position, so a click handler receives the
     * database key; the Integer is read with intValue and widened to long.
     */
    @Override
    public long getItemId(int position) {
        return weighings.get(position).getId().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_collections_list_listview, parent, false);
        }

        if (weighings.get(position) != null) {
            Weighing weighing = weighings.get(position);

            TextView textViewQuantityToBeCollected = (TextView) convertView.findViewById(R.id.textViewQuantityToBeCollected);
            // Count over amount on two lines: 3 registered of 10 gives "3 /" and then "10".
            textViewQuantityToBeCollected.setText(weighing.getRegisteredCount() + " /\n" + weighing.getAmount());
            WeighingStateEnum.aplyBackgroundColor(context, textViewQuantityToBeCollected, weighing.getStatus());

            TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            textViewTitle.setText(weighing.getCode());

            TextView textViewComplement = (TextView) convertView.findViewById(R.id.textViewComplement);
            sb.setLength(0);
            sb.append(datetimeFormat.format(weighing.getWeighingDate()) + " \n");
            // A missing responsible still adds a newline, so the text keeps two lines after the
            // date.
            if (weighing.getResponsible() == null) {
                sb.append("\n");
            } else {
                sb.append(weighing.getResponsible());
            }
            textViewComplement.setText(sb);
        }

        return convertView;
    }

    public void setWeighings(List<Weighing> weighings) {
        this.weighings = weighings;
    }
}
