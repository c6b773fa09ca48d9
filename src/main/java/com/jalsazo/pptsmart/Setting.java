/*
 * Shows the app's settings screen and keeps each control in step with the shared preferences file
 * named by Global.PREFERENCE_FILE_NAME. onCreate reads each stored value, or its default, into its
 * control first and only then attaches a listener, so loading the screen writes nothing back. From
 * then on each change is committed at once, with no save step. The restore-defaults link clears
 * the file and restarts this activity, so the same onCreate path reloads the defaults.
 */
package com.jalsazo.pptsmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class Setting extends SlidingFragmentActivity {

	/**
	 * Opened once in onCreate and shared by every listener below; all reads and writes go through
	 * it.
	 */
	SharedPreferences Preference;

	private ImageButton imgbtn_top_left;
	private ImageButton IB_Back;
	
	private EditText ET_Port;
	private CheckBox CB_IsCloseBluetooth;
	private CheckBox CB_IsSendException;
	
	private RadioButton RB_ShowType_Adaptation;
	private RadioButton RB_ShowType_Portrait;
	private RadioButton RB_ShowType_Landscape;
	
	private RadioGroup RG_ShowType;
	private RadioGroup RG_RingMode;
	
	private TextView TV_SetDefault;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		Preference=getSharedPreferences(Global.PREFERENCE_FILE_NAME, Activity.MODE_PRIVATE);
				
		imgbtn_top_left=(ImageButton)findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens or closes the side menu that SlidingFragmentActivity provides.
				toggle();
			}
		});

		IB_Back=(ImageButton)findViewById(R.id.IB_Setting_Back);
		IB_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ET_Port=(EditText)findViewById(R.id.ET_Setting_Port);
		// The port is stored as an int but shown as text; the watcher is attached after this so
		// the initial text does not trigger a write.
		ET_Port.setText(String.valueOf(Preference.getInt(Global.PREFERENCE_KEY_PORT, Global.DEFAULT_PORT)));
		ET_Port.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so typing 8080 commits 8, 80, 808 and 8080 in turn.
				Editor editor=Preference.edit();
				try {
					editor.putInt(Global.PREFERENCE_KEY_PORT, Integer.valueOf(s.toString()));
				} catch (NumberFormatException e) {
					// empty or invalid input: keep the stored port
					return;
				}
				// Reached only when the text parsed; commit writes synchronously.
				editor.commit();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		CB_IsCloseBluetooth=(CheckBox)findViewById(R.id.CB_Setting_IsCloseBluetooth);
		// Defaults to checked when the key was never stored or the file was cleared.
		CB_IsCloseBluetooth.setChecked(Preference.getBoolean(Global.PREFERENCE_KEY_ISCLOSEBLUETOOTH, true));
		CB_IsCloseBluetooth.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean value) {
				Editor editor=Preference.edit();
				editor.putBoolean(Global.PREFERENCE_KEY_ISCLOSEBLUETOOTH, value);
				editor.commit();
			}
			
		});
		
		CB_IsSendException=(CheckBox)findViewById(R.id.CB_Setting_IsSendException);
		// Same pattern as the Bluetooth box, also defaulting to checked.
		CB_IsSendException.setChecked(Preference.getBoolean(Global.PREFERENCE_KEY_IS_SEND_EXCEPTION, true));
		CB_IsSendException.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean value) {
				Editor editor=Preference.edit();
				editor.putBoolean(Global.PREFERENCE_KEY_IS_SEND_EXCEPTION, value);
				editor.commit();
			}
			
		});
		
		RG_ShowType=(RadioGroup)findViewById(R.id.RG_Setting_ShowType);
		RB_ShowType_Adaptation=(RadioButton)findViewById(R.id.RB_Setting_ShowType_Adaptation);
		RB_ShowType_Portrait=(RadioButton)findViewById(R.id.RB_Setting_ShowType_Portrait);
		RB_ShowType_Landscape=(RadioButton)findViewById(R.id.RB_Setting_ShowType_Landscape);
		// The preference holds the checked RadioButton's view id itself, not a separate code,
		// falling back to the adaptation button's id.
		RG_ShowType.check(Preference.getInt(Global.PREFERENCE_KEY_SHOWTYPE, RB_ShowType_Adaptation.getId()));
		RG_ShowType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
        	public void onCheckedChanged(RadioGroup group, int checkedId) {
        		Editor editor=Preference.edit();
        		// checkedId is saved unchanged, matching how it is read back above.
        		editor.putInt(Global.PREFERENCE_KEY_SHOWTYPE, checkedId);
				editor.commit();
        	}
        });
		
		RG_RingMode=(RadioGroup)findViewById(R.id.RG_Setting_RingMode);
		// Unlike show type, ring mode is stored as one of Global's RINGTYPE codes and mapped to a
		// button here; a value matching no case leaves every button unchecked.
		int RingType=Preference.getInt(Global.PREFERENCE_KEY_RINGTYPE, Global.PREFERENCE_RINGTYPE_NORMAL);
		switch (RingType) {
		case Global.PREFERENCE_RINGTYPE_NORMAL:
			RG_RingMode.check(R.id.RB_Setting_RingMode_Normal);
			break;
		case Global.PREFERENCE_RINGTYPE_SILENT:
			RG_RingMode.check(R.id.RB_Setting_RingMode_Silent);
			break;
		case Global.PREFERENCE_RINGTYPE_VIBRATE:
			RG_RingMode.check(R.id.RB_Setting_RingMode_Vibrate);
			break;
		}
		RG_RingMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
        	public void onCheckedChanged(RadioGroup group, int checkedId) {
        		Editor editor=Preference.edit();
        		// Maps the button back to its code; an id matching no case commits an editor with
        		// no changes.
        		switch (checkedId) {
        		case R.id.RB_Setting_RingMode_Normal:
        			editor.putInt(Global.PREFERENCE_KEY_RINGTYPE, Global.PREFERENCE_RINGTYPE_NORMAL);
        			break;
        		case R.id.RB_Setting_RingMode_Silent:
        			editor.putInt(Global.PREFERENCE_KEY_RINGTYPE, Global.PREFERENCE_RINGTYPE_SILENT);
        			break;
        		case R.id.RB_Setting_RingMode_Vibrate:
        			editor.putInt(Global.PREFERENCE_KEY_RINGTYPE, Global.PREFERENCE_RINGTYPE_VIBRATE);
        			break;
        		}
        		editor.commit();
        	}
        });
		
		TV_SetDefault=(TextView)findViewById(R.id.TV_Setting_SetDefault);
		TV_SetDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(Setting.this)
				.setMessage("确认要恢复默认设置吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes every key in the file, not only those shown here, so each getter
						// above falls back to its default on the next onCreate.
						Preference.edit().clear().commit();
						// Restarts with the same intent: finishing first and suppressing both
						// transitions and the animation makes the reload look like an in-place
						// refresh.
						Intent intent = getIntent();
						overridePendingTransition(0, 0);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						finish();
						overridePendingTransition(0, 0);
						startActivity(intent);
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			}
		});
		
		Global.initSlidingMenu(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.setting, menu);
		return true;
	}
}
