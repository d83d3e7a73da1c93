/*
 * Lists parking payments, one ParhingRecordListModel per row, with the amount after a "¥ " prefix,
 * the plate number and the payment time formatted by Utils.timeStamp2Date.
 */
package com.garrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrirel.model.ParhingRecordListModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Utils;

import java.util.List;

public class ParkingRecordAdapter extends ArrayAdapter<ParhingRecordListModel> {

    private Context context;

    public ParkingRecordAdapter(Context context, int resource, List<ParhingRecordListModel> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_parking_record, null);
        ParhingRecordListModel obj = getItem(position);
        convertView.setTag(obj);

        TextView tv_pay_amount = convertView.findViewById(R.id.tv_pay_amount);
        // The amount is appended in its plain string form, and no rounding or formatting is
        // applied here.
        tv_pay_amount.setText("¥ " + obj.getPay_amount());

        TextView tv_plate_no = convertView.findViewById(R.id.tv_plate_no);
        tv_plate_no.setText(obj.getPlate_no());

        TextView tv_pay_time = convertView.findViewById(R.id.tv_pay_time);
        // The pay time is turned into a string by prefixing "" before it is formatted as a date.
        String tiem = Utils.timeStamp2Date("" + obj.getPay_time());
        tv_pay_time.setText(tiem);
        return convertView;
    }
}
