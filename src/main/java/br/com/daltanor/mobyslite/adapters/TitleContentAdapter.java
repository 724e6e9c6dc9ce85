/*
 * Adapts a list of TitleContent entries to rows showing a title, an optional subtitle and a
 * content text. The content's text size is chosen by one TitleContentEnum fixed for the whole
 * adapter. Rows are inflated only when the ListView has no view to recycle. Subtitle visibility
 * and padding are set again on each bind of a non-null entry, so a reused row does not keep the
 * previous entry's subtitle or offset.
 */
package br.com.daltanor.mobyslite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.enums.TitleContentEnum;
import br.com.daltanor.mobyslite.pojos.TitleContent;

import java.util.List;

public class TitleContentAdapter extends BaseAdapter {

    private Context context;
    private List<TitleContent> items;
    /**
     * Set once in the constructor, so every row gets the same content text appearance.
     */
    private TitleContentEnum contentEnum;

    public TitleContentAdapter(Context context, List<TitleContent> items, TitleContentEnum contentEnum) {
        this.context = context;
        this.items = items;
        this.contentEnum = contentEnum;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Row ids are just positions, so they move with the entries if the list order changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_end_weighing_listview, parent, false);
        }

        TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
        TextView textViewTotal = (TextView) convertView.findViewById(R.id.textViewTotal);

        // end_collecting makes the content text large and start_collecting small; any other value
        // leaves the appearance given by the row layout.
        switch (contentEnum) {
            case end_collecting:
                textViewTotal.setTextAppearance(context, android.R.style.TextAppearance_Large);
                break;
            case start_collecting:
                textViewTotal.setTextAppearance(context, android.R.style.TextAppearance_Small);
                break;
            default:
                break;
        }

        // A null entry leaves the row as inflated or as last bound, with only the text appearance
        // applied.
        if (items.get(position) != null) {
            // The subtitle is shown only for a non-empty value, and the content text is shifted by
            // a padding of 10 left and 2 top. Otherwise a recycled row is reset to neither.
            TextView textViewSubtitle = (TextView) convertView.findViewById(R.id.textViewSubtitle);
            if (items.get(position).getSubtitle() != null && !items.get(position).getSubtitle().isEmpty()) {
                textViewSubtitle.setVisibility(View.VISIBLE);
                textViewSubtitle.setText(items.get(position).getSubtitle());

                textViewTotal.setPadding(10, 2, 0, 0);
            } else {
                textViewSubtitle.setVisibility(View.GONE);
                textViewTotal.setPadding(0, 0, 0, 0);
            }

            textViewTitle.setText(items.get(position).getTitle());
            textViewTotal.setText(items.get(position).getContent());
        }

        return convertView;
    }

}
