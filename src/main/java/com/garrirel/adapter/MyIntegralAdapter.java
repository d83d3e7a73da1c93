/*
 * Shows point records, one MyIntegralModel per row, with the balance change, record type name,
 * creation time and summary. Blank text fields are set to empty strings, so a recycled row never
 * keeps the previous record's text.
 */
package com.garrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrirel.model.MyIntegralModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Utils;

import java.util.List;

public class MyIntegralAdapter extends ArrayAdapter<MyIntegralModel> {

    private Context context;

    public MyIntegralAdapter(Context context, int resource, List<MyIntegralModel> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myintegral_listview, null);
        MyIntegralModel obj = getItem(position);
        convertView.setTag(obj);

        TextView tv_balance = convertView.findViewById(R.id.tv_balance);
        tv_balance.setText(String.valueOf(obj.getBalance()));
        // The test reads the balance's text form. A value such as -50 contains a minus sign and is
        // drawn green2, while 0 or 120 is drawn pink.
        if(String.valueOf(obj.getBalance()).contains("-")){
            tv_balance.setTextColor(context.getResources().getColor(R.color.green2));
        }else{
            tv_balance.setTextColor(context.getResources().getColor(R.color.pink));
        }


        TextView tv_mapping_type = convertView.findViewById(R.id.tv_mapping_type);
        if (Utils.notBlank(obj.getRecord_type_name())) {
            tv_mapping_type.setText(obj.getRecord_type_name());
        } else {
            tv_mapping_type.setText("");
        }

        TextView tv_create_time = convertView.findViewById(R.id.tv_order_time);
        // Utils.timeStamp2Date is called only for a non-blank time; otherwise the view is cleared.
        if (Utils.notBlank(obj.getCreate_time())) {
            tv_create_time.setText(Utils.timeStamp2Date(obj.getCreate_time()));
        } else {
            tv_create_time.setText("");
        }

        TextView tv_summary = convertView.findViewById(R.id.tv_summary);
        if(Utils.notBlank(obj.getSummary())){
            tv_summary.setText(obj.getSummary());
        }else {
            tv_summary.setText("");
        }

        return convertView;
    }
}
