/*
 * Manages one loading dialog at a time, held in static fields. startLoading creates the dialog on
 * first use through createLoadingView and shows it. setMessage changes its text, and stopLoading
 * dismisses it and clears the reference. Cancelling with back also clears it, so the next
 * startLoading builds a fresh dialog. onWindowFocusChanged starts the loading image's frame
 * animation.
 */
package com.garrirel.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;

public class LoadingView extends Dialog {
        
	private static LoadingView mLoadingView = null;
    private static Context mContext = null;
    /**
     * Holds the type of the last dialog created, which onWindowFocusChanged checks.
     */
    private static int mCurLoadingType = 0;
    
    public LoadingView(Context context) {
        super(context);
        mContext = context;
    } 
    public LoadingView(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }
    
    private static LoadingView createLoadingView(Context context,int loadingType) {
    	mCurLoadingType = loadingType;
    	
        // Any type other than LOADING4 leaves mLoadingView unassigned. Called from startLoading,
        // it is then null, and setOwnerActivity throws NullPointerException.
        switch(mCurLoadingType) {
        case Resources.LOADING4:
        	mLoadingView = new LoadingView (context, R.style.Loading1Style);
        	mLoadingView.setContentView(R.layout.loading);
        	break;
        default:
        	break;
        }
        
        // The context must be an Activity, or this cast throws ClassCastException.
        mLoadingView.setOwnerActivity((Activity)context);  
        mLoadingView.setCancelable(true);
        // Back cancels the dialog, but touches outside it do not.
        mLoadingView.setCanceledOnTouchOutside(false);
        mLoadingView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if(mLoadingView.isShowing())
                	mLoadingView.dismiss();
                mLoadingView = null;
            }
        });
         return mLoadingView;
    }
    
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mLoadingView == null) return;
        if (mCurLoadingType != Resources.LOADING4) return;
        // Only the LOADING4 layout holds iv_loading4_gif, whose background must be an
        // AnimationDrawable. This runs on both gaining and losing focus.
        ImageView imageView = (ImageView)mLoadingView.findViewById(R.id.iv_loading4_gif);
         AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
         animationDrawable.start();
    }
    
    /**
     * Valid only after startLoading. With no dialog, findViewById is called on null. Returns the
     * shared dialog for chaining.
     */
    public static LoadingView setMessage(String strMessage) {
        TextView tvMsg = (TextView)mLoadingView.findViewById(R.id.tv_loading_msg);
	   	 if (tvMsg != null){
	   		 tvMsg.setText(strMessage);
	   	 }
	   	 return mLoadingView;
   }
    
    public static void startLoading(Context context,int loadingType) {
    	// An existing dialog is reused, so a second call with another type or context just shows
    	// the first dialog again.
    	if(mLoadingView == null){
    		mLoadingView = createLoadingView(context,loadingType);
    	}
    	
    	mLoadingView.show();
    }
    
    public static void stopLoading() {
    	// Does nothing when no dialog exists.
    	if(mLoadingView != null){
    		if(mLoadingView.isShowing()){
    			mLoadingView.dismiss();
    		}
    		mLoadingView = null;
    	}	
    }
}
