/*
 * Shows a list of plain strings, one per row in the item_tel layout, setting each string as the
 * row's text and as its tag.
 */
package com.garrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrirel.smartymall.R;

import java.util.List;

public class TelAdapter extends ArrayAdapter<String> {

    private Context context;
    public TelAdapter(Context context, int resource, List<String> list) {
        super(context, resource, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A layout is inflated only when no recycled view is offered; the text is reset on every
        // call either way.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tel, null);
        String obj = getItem(position);
        convertView.setTag(obj);


        TextView nameTV = convertView.findViewById(R.id.tel);

        nameTV.setText(obj);


        return convertView;
    }
}
