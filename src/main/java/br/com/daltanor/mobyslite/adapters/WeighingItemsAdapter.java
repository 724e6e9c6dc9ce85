/*
 * Adapts the items of one weighing to rows with a status colour bar, a numbered label and a line
 * of net weight, quantity and identifier. The status is mapped through ItemStatusEnum to a colour
 * resource and resolved against the context's resources. The label and info text are set only when
 * the item has display data.
 */
package br.com.daltanor.mobyslite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.enums.ItemStatusEnum;
import br.com.daltanor.mobyslite.pojos.WeighingItem;

import java.util.List;

public class WeighingItemsAdapter extends BaseAdapter {

    private Context context;
    private List<WeighingItem> collectionItems;

    public WeighingItemsAdapter(Context context, List<WeighingItem> collectionItems) {
        this.context = context;
        this.collectionItems = collectionItems;
    }

    @Override
    public int getCount() {
        return collectionItems.size();
    }

    @Override
    public Object getItem(int position) {
        return collectionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, matching the numbering shown in each row's label.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_weighing_item_listview, parent, false);
        }

        if (collectionItems.get(position) != null) {
            WeighingItem item = collectionItems.get(position);

            View viewStatus = convertView.findViewById(R.id.viewStatus);
            viewStatus.setBackgroundColor(context.getResources().getColor(ItemStatusEnum.getStatusColor(item.getStatus())));

            // Without display data only the colour bar is updated, so a recycled row keeps the
            // texts of the item it showed before.
            if (item.getDisplayData() != null) {
                TextView textViewAnimalInfo = (TextView) convertView.findViewById(R.id.textViewAnimalInfo);

                StringBuilder sb = new StringBuilder();
                sb.append(item.getDisplayData().getNet() + context.getString(R.string.kg));
                // The quantity is added only while the item's status is anything other than
                // weighted.
                if (item.getStatus()!= ItemStatusEnum.weighted)
                    sb.append(" " + context.getString(R.string.quantity) + ": " + item.getAmount());
                // The identifier is appended only when it is non-null and not empty.
                if (item.getDisplayData().getIdentifier() != null && !item.getDisplayData().getIdentifier().equals(""))
                    sb.append(" - " + item.getDisplayData().getIdentifier());

                textViewAnimalInfo.setText(sb.toString());

                TextView textViewId = (TextView) convertView.findViewById(R.id.textViewId);
                // position+1 is summed as integers before the string join, so position 2 gives "3
                // - " followed by the weight label and a space.
                textViewId.setText(position+1 + " - "+context.getString(R.string.weight)+" ");
            }
        }

        return convertView;
    }

    public void setCollectionItems(List<WeighingItem> collectionItems) {
        this.collectionItems = collectionItems;
    }
}
