/*
 * Full-screen black dialog with one centred line of white text, shown while data is reloaded; the
 * language of the message follows the activity's country code.
 */
package com.ZalreNix.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ZalreNixResumeDialog extends Dialog {

    public ZalreNixResumeDialog(Context context) {
        // Translucent full-screen theme with no title; onCreate then gives the window a solid
        // black background.
        super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen );
        
    }
    
    @Override
    protected void onCreate( Bundle savedInstanceState ){
         super.onCreate(savedInstanceState);
         this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

         LinearLayout ll = new LinearLayout(this.getContext());
         ll.setOrientation(LinearLayout.VERTICAL);
         LinearLayout.LayoutParams Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
         TextView txtView = new TextView(ZalreNixActivity.mActivity);
         
         String sCode = ZalreNixActivity.getCountryCode();
         
         // CN and SG get simplified Chinese, HK and TW get traditional Chinese, and every other
         // code gets English.
         if(sCode.equals("CN")||sCode.equals("SG"))
         {
        	 txtView.setText("\ufeff正在重建数据，请稍后...");//loading
         }
        else if(sCode.equals("HK")||sCode.equals("TW"))
        {
        	txtView.setText("正在重建數據，請稍后...");//loading
        }
         else
         {
        	 txtView.setText("Reloading, Please Wait...");//loading
         }      
         txtView.setTextColor(Color.WHITE);
         txtView.setTextSize(24.0f);
         txtView.setGravity(Gravity.CENTER);
         LinearLayout.LayoutParams rp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
         ll.addView(txtView,rp);
        // The layout and the text view both fill the screen, so the centre gravity places the text
        // in the middle of the display.
        this.setContentView(ll,Lp);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);         
        
    }   

}
