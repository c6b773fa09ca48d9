/*
 * Shows the help screen with the app's version under two header buttons: the top-left one slides
 * the side menu in or out, and the other closes this screen. Global.initSlidingMenu runs after
 * both listeners are attached.
 */
package com.jalsazo.pptsmart;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class Help extends SlidingFragmentActivity {

    private ImageButton imgbtn_top_left;

    private ImageButton IB_Help_Back;

    private TextView TV_Version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        imgbtn_top_left = (ImageButton) this.findViewById(R.id.imgbtn_top_left);
        imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // toggle() comes from SlidingFragmentActivity and opens the sliding menu when it
                // is closed, or closes it when it is open.
                Help.this.toggle();
            }
        });

        IB_Help_Back = (ImageButton) this.findViewById(R.id.IB_Help_Back);
        IB_Help_Back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Help.this.finish();
            }
        });

        Global.initSlidingMenu(this);

        TV_Version = (TextView) this.findViewById(R.id.TV_Help_Version);
        // The label is the fixed prefix followed by whatever version name Global returns.
        TV_Version.setText("版本：" + Global.getVersionName());
    }
}
