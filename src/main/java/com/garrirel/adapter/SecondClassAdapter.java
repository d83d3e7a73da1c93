package com.garrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrirel.model.CategoryModel;
import com.garrirel.smartymall.R;

import java.util.List;

/**
 * Second-level store categories of the category filter. It keeps the caller's list, which the caller
 * refills in place when another first-level category is chosen.
 */
public class SecondClassAdapter extends BaseAdapter {
    private Context context;
    private List<CategoryModel> list;
    private int selectedPosition = 0;

    public SecondClassAdapter(Context context, List<CategoryModel> list) {
        this.context = context;
        this.list = list;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mall_list_item, null);
        }
        TextView nameTV = (TextView) convertView.findViewById(R.id.left_item_name);
        nameTV.setText(list.get(position).getName());
        nameTV.setTextColor(context.getResources().getColor(position == selectedPosition ? R.color.pink : R.color.gray9));
        return convertView;
    }
}
