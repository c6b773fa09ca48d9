/*
 * Collects free-text feedback and hands it to an email app the user picks from a system chooser.
 * When the debug box is ticked, the send button first asks the ACRA error reporter to check for
 * stored crash reports. It then builds an ACTION_SEND intent with a fixed recipient, a fixed
 * subject and the typed text as the body. The top-left button toggles the sliding menu and the
 * back button closes the screen.
 */
package com.jalsazo.pptsmart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import org.acra.ACRA;

public class Feedback extends SlidingFragmentActivity {

    private ImageButton imgbtn_top_left;

    private ImageButton IB_Back;
    private ImageButton IB_Send;

    private EditText ET_Content;
    private CheckBox CB_IsDebug;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        imgbtn_top_left = (ImageButton) this.findViewById(R.id.imgbtn_top_left);
        imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Feedback.this.toggle();
            }
        });

        IB_Back = (ImageButton)this.findViewById(R.id.IB_Feedback_Back);
        IB_Back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Feedback.this.finish();
            }
        });

        IB_Send = (ImageButton)this.findViewById(R.id.IB_Feedback_Send);
        ET_Content = (EditText)this.findViewById(R.id.ET_Feedback_Content);
        IB_Send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checkbox is looked up again on every press. Only when it is ticked is ACRA's
                // report check triggered, and that happens before the mail is composed.
                CB_IsDebug = (CheckBox)Feedback.this.findViewById(R.id.CB_Feedback_IsDebug);
                if (CB_IsDebug.isChecked())
                    ACRA.getErrorReporter().checkReportsOnApplicationStart();

                // The body is taken as typed; empty text still opens the chooser.
                String EmailBody = ET_Content.getText().toString();

                SendMail(EmailBody);
            }
        });

        Global.initSlidingMenu(this);
    }

    /**
     * Builds the send intent and wraps it in a chooser so the user selects the mail app; nothing
     * is sent unless the user completes it in that app.
     */
    private void SendMail(String EmailBody) {
        Intent email = new Intent(Intent.ACTION_SEND);
        // 设置类型
        email.setType("plain/text");
        // 设置标题
        String emailSubject = "PPT演示精灵反馈意见";
        // 设置收件人
        String[] emailReciver = new String[] { "feedback@mail.example" };
        // 设置收件人和邮件标题
        email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        // 设置邮件内容
        email.putExtra(android.content.Intent.EXTRA_TEXT, EmailBody);

        // 调用系统的邮件系统
        startActivityForResult(
                Intent.createChooser(email, "请选择邮件发送软件"), 1001);
    }
}
