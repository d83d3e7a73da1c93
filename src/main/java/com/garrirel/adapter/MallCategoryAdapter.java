/*
 * Fills the category list, showing each category's area name. The row at categoryposition is
 * highlighted in pink and the other rows are grey.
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

public class MallCategoryAdapter extends ArrayAdapter<MalltypeModel> {
    private Context context;
    private int categoryposition;
    public MallCategoryAdapter(Context context, int mall_list_item, int categoryposition,List<MalltypeModel> list){
        // The layout id is passed to the base class, but getView inflates mall_list_item directly.
        // categoryposition is also passed on as the base constructor's third argument.
        super(context,mall_list_item,categoryposition,list);
        this.context=context;
        // Fixed at construction, because there is no setter; changing the highlighted row needs a
        // new adapter.
        this.categoryposition=categoryposition;
    }

    @Override
    public View getView(int position, @android.support.annotation.Nullable View convertView, ViewGroup viewGroup) {
        View view=convertView;
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.mall_list_item,null);
        }
        final MalltypeModel obj=getItem(position);
        view.setTag(obj);

        TextView nameTV= (TextView) view.findViewById(R.id.left_item_name);
        // Both colours are set on each call so that a recycled row does not keep the previous
        // highlight.
        if(position==categoryposition){
            nameTV.setTextColor(context.getResources().getColor(R.color.pink));
        }else{
            nameTV.setTextColor(context.getResources().getColor(R.color.gray9));
        }

        nameTV.setText(obj.getArea_name());
        return view;
    }
}
