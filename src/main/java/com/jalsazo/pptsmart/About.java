/*
 * Shows the app's about screen as a sliding-menu activity. It fills a version label from
 * Global.getVersionName() and a changelog label from text read out of a raw resource. The top-left
 * button toggles the side menu and the back button closes the screen.
 */
package com.jalsazo.pptsmart;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class About extends SlidingFragmentActivity {

    private ImageButton imgbtn_top_left;

    private ImageButton IB_About_Back;

    private TextView TV_Version;

    private TextView TV_ChangeLog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call here, or those lookups return null
        // and the listener setup throws.
        setContentView(R.layout.about);

        imgbtn_top_left = (ImageButton) this.findViewById(R.id.imgbtn_top_left);
        imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                About.this.toggle();
            }
        });

        IB_About_Back = (ImageButton) this.findViewById(R.id.IB_About_Back);
        IB_About_Back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                About.this.finish();
            }
        });

        Global.initSlidingMenu(this);

        TV_Version = (TextView) this.findViewById(R.id.TV_Help_Version);
        TV_Version.setText("版本：" + Global.getVersionName());

        TV_ChangeLog = (TextView) this.findViewById(R.id.TV_About_ChangeLog);
        TV_ChangeLog.setText(ReadChangeLog());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about, menu);
        return true;
    }

    /**
     * Copies the raw changelog resource into a memory buffer one byte at a time until read()
     * returns -1, then decodes the whole buffer as GBK. Any IOException, including one thrown
     * while closing the stream, yields an empty string, so the label just shows nothing.
     */
    private String ReadChangeLog () {
        String res = "";
        try (InputStream in = getResources().openRawResource(R.raw.changelog)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int i;
            do
            {
                i = in.read();
                if (i == -1)
                    break;
                bos.write(i);
            }
            while (true);
            // Decoding happens once, after every byte is collected, so multi-byte GBK characters
            // are never split across separate decode calls.
            res = bos.toString("GBK");
        } catch (IOException e)
        {
            return "";
        }
        return res;
    }
}
