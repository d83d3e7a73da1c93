/*
 * Shows guide pages in a ViewPager and opens MainTabActivity from a button on the last page. On
 * creation it asks for camera, storage and phone-state permissions and inflates the page layouts.
 * It then picks three or four of those pages depending on the current time. It listens for page
 * changes so that the entry button is visible on the final page and hidden on the others.
 */
package com.garrirel.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrirel.adapter.BreadViewPageAdapter;
import com.garrirel.smartymall.R;
import com.garrirel.utils.PermissionsUtil;
import com.garrirel.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class StartPageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private List<View> viewImage;
    private ImageView imageview;
    private ViewPager viewPage;
    private BreadViewPageAdapter breadAdapter;

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Intent intent = new Intent(StartPageActivity.this,MainTabActivity.class);
            startActivity(intent);
            StartPageActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must precede setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start_page);
        addBread_view();
    }

    private void addBread_view(){
        //判断权限
        PermissionsUtil.checkPermissions(this, new PermissionsUtil.PermissionsRequestListener() {

            @Override
            public void accept(Boolean aBoolean) {
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        imageview = (ImageView) findViewById(R.id.image_btton);
        viewPage = (ViewPager)findViewById(R.id.viewpager);

        LayoutInflater layout_view = LayoutInflater.from(this);
        viewImage = new ArrayList<View>();
        View view1 = layout_view.inflate(R.layout.bread_one,null);
        View view2 = layout_view.inflate(R.layout.bread_two, null);
        View view3 = layout_view.inflate(R.layout.breae_free,null);
        View view4 = layout_view.inflate(R.layout.bread_four,null);
        // Only the first three pages have their container looked up, because only those get a new
        // background in the four-page case.
        LinearLayout linearLayout = (LinearLayout) view1.findViewById(R.id.ll_bread_one);
        LinearLayout linearLayout2 = (LinearLayout)view2.findViewById(R.id.ll_bread_two);
        LinearLayout linearLayout3 = (LinearLayout)view3.findViewById(R.id.ll_bread_free);
        // compare_date is called with a fixed time and the current time. A return of 1 selects
        // four pages with replaced backgrounds; any other value selects three pages with the
        // layouts' own backgrounds.
        if (Utils.compare_date("2018-05-26 18:00:00",Utils.getCurrentDateTime())==1){
            linearLayout.setBackgroundResource(R.drawable.activity_one);
            linearLayout2.setBackgroundResource(R.drawable.activity_two);
            linearLayout3.setBackgroundResource(R.drawable.activity_free);
            viewImage.add(view1);
            viewImage.add(view2);
            viewImage.add(view3);
            viewImage.add(view4);
        }else {
            viewImage.add(view1);
            viewImage.add(view2);
            viewImage.add(view3);
        }
        // The adapter gets this list, whose size sets the page count and also the index that
        // onPageSelected treats as last.
        breadAdapter = new BreadViewPageAdapter(viewImage);
        viewPage.setAdapter(breadAdapter);

        // setOnPageChangeListener is the older single-listener setter and replaces any listener
        // already set.
        viewPage.setOnPageChangeListener(this);

    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Example: four pages give size-1 = 3, so index 3 shows the button and 0 to 2 hide it;
        // with three pages the switch happens at index 2.
        if (position == viewImage.size()-1){
            imageview.setVisibility(View.VISIBLE);
        }else if(position < viewImage.size()-1){
            imageview.setVisibility(View.INVISIBLE);
        }
    }

    private void setCurView(int position) {
        viewPage.setCurrentItem(position);
    }

    /**
     * Finishing after startActivity removes this screen from the back stack, so pressing back on
     * the main screen does not return to the guide.
     */
    public void btnClick(View v){
        switch (v.getId()){
            case R.id.image_btton:
                Intent intent = new Intent(StartPageActivity.this,MainTabActivity.class);
                startActivity(intent);
                StartPageActivity.this.finish();
                break;
        }

    }
}
