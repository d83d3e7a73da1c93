/*
 * Shows one line per MalltypeModel, with its area name and note joined by two spaces. The entry at
 * the position chosen at construction is coloured pink and every other entry gray9.
 */
package com.garrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrirel.model.MalltypeModel;
import com.garrirel.smartymall.R;

import java.util.List;

public class MallTypeAdapter extends ArrayAdapter<MalltypeModel> {

    private Context context;
    /**
     * This is fixed at construction and nothing in this class changes it, so showing a different
     * selection needs a new adapter.
     */
    private int selectedPosition;

    public MallTypeAdapter(Context context, int mall_list_item, int areaposition, List<MalltypeModel> list) {
        super(context, mall_list_item, list);
        this.context = context;
        this.selectedPosition = areaposition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mall_list_item, null);
        }
        MalltypeModel obj = getItem(position);
        convertView.setTag(obj);
        TextView nameTV = convertView.findViewById(R.id.left_item_name);
        // Both branches set a colour because a recycled row would otherwise keep the highlight
        // from the position it showed before.
        if (position == selectedPosition) {
            nameTV.setTextColor(context.getResources().getColor(R.color.pink));
        } else {
            nameTV.setTextColor(context.getResources().getColor(R.color.gray9));
        }

        nameTV.setText(obj.getArea_name() + "  " + obj.getArea_note());
        return convertView;
    }
}
