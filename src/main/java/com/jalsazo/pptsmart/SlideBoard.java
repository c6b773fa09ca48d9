/*
 * Lets the user draw or steer over the current slide image, forwarding each touch to SocketHelper
 * as coordinates scaled to 0..1 of the image size. onCreate copies the slide at
 * SlideShow.SlideIndex into a mutable bitmap, and strokes are drawn on that copy. HanderType, set
 * by the intent extra and the two mode buttons, is sent with each motion and decides through
 * SetPaint whether strokes show.
 */
package com.jalsazo.pptsmart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalsazo.pptsmart.logic.SocketHelper;

public class SlideBoard extends Activity {
	
	private ImageButton IB_Hander_Mouse=null;
	private ImageButton IB_Hander_Pen=null;
	private ImageButton IB_Cancel=null;
	private ImageView IV_Photo=null;
	
	private Bitmap bitmap;
	/**
	 * Mutable copy backing canvas and shown in IV_Photo; the source bitmap is only read.
	 */
	private Bitmap alterBitmap;
	
	private Canvas canvas;
	private Paint paint;

	/**
	 * Last point in view coordinates; each MOVE draws and sends the segment from here, then
	 * advances it.
	 */
	private float downx=0; 
	private float downy=0;
	private float upx=0;   
	private float upy=0;
	private float DownRate_X;  
	private float DownRate_Y;
	private float UpRate_X;   
	private float UpRate_Y;
	private int Height;
	private int Width;

	public static final int HANDER_TYPE_MOUSE=1;
	public static final int HANDER_TYPE_PEN=2;
	
	private int HanderType=HANDER_TYPE_PEN;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.slide_board);
		
		IB_Hander_Mouse=(ImageButton)findViewById(R.id.IB_Slide_Board_Hander_Mouse);
		IB_Hander_Pen=(ImageButton)findViewById(R.id.IB_Slide_Board_Hander_Pen);
		Intent intent=getIntent();
		Bundle bundle = intent.getExtras();
		// getInt returns 0 when the extra is absent, which SetPaint's default branch treats as
		// pen.
		HanderType=bundle.getInt("HanderType");
		IV_Photo=(ImageView)findViewById(R.id.IV_Slide_Board_Photo);
		
		bitmap = SlideShow.list.get(SlideShow.SlideIndex).getImage();
		Height = bitmap.getHeight();
		Width=bitmap.getWidth();
		alterBitmap = Bitmap.createBitmap(Width, Height, bitmap.getConfig());
		canvas = new Canvas(alterBitmap);
		paint = new Paint();
		
		// The identity Matrix copies the slide unscaled at the origin.
		canvas.drawBitmap(bitmap, new Matrix(), paint);
		
		SetPaint();
		
		IV_Photo.setImageBitmap(alterBitmap);
		
		IV_Photo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				float currentX = event.getX();
				float currentY = event.getY();
				// Clamping keeps each rate within 0..1: with Width 800, x 200 sends 0.25 and x 900
				// is cut to 800, sending 1.0.
				if(currentX<0) currentX=0;
				if(currentX>Width) currentX=Width;
				if(currentY<0) currentY=0;
				if(currentY>Height) currentY=Height;
				
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					downx = currentX;
					downy = currentY;
					DownRate_X=downx/Width;
					DownRate_Y=downy/Height;
					SocketHelper.MotionDown(HanderType, DownRate_X, DownRate_Y);
					break;
				case MotionEvent.ACTION_MOVE:
					upx = currentX;
					upy = currentY;
					// Sends the segment from the previous point to this one, so the receiver gets
					// consecutive short segments rather than one from the first press.
					DownRate_X=downx/Width;
					DownRate_Y=downy/Height;
					UpRate_X=upx/Width;
					UpRate_Y=upy/Height;
					SocketHelper.MotionMove(HanderType, DownRate_X, DownRate_Y, UpRate_X, UpRate_Y);
					canvas.drawLine(downx, downy, upx, upy, paint);
					IV_Photo.invalidate();
					downx = upx;
					downy = upy;
					break;
				case MotionEvent.ACTION_UP:
					upx = currentX;
					upy = currentY;
					UpRate_X=upx/Width;
					UpRate_Y=upy/Height;
					// UP sends only the end point and draws the final segment from the last MOVE
					// point.
					SocketHelper.MotionUp(HanderType, UpRate_X, UpRate_Y);
					System.out.println("up:"+Width+Height+":"+UpRate_X+","+UpRate_Y);
					canvas.drawLine(downx, downy, upx, upy, paint);
					IV_Photo.invalidate();
					break;
				}
				return true;
			}
		});
		
		IB_Hander_Mouse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HanderType=HANDER_TYPE_MOUSE;
				SetPaint();
			}
		});
		
		IB_Hander_Pen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HanderType=HANDER_TYPE_PEN;
				SetPaint();
			}
		});
		
		IB_Cancel=(ImageButton)findViewById(R.id.IB_Slide_Board_Back);
		IB_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Highlights the active mode's button and sets paint: mouse mode sets alpha 0 so strokes are
	 * still drawn but invisible, while pen mode's setColor restores full opacity because the
	 * colour includes alpha.
	 */
	private void SetPaint()
	{
		IB_Hander_Mouse.setBackgroundColor(Color.TRANSPARENT);
		IB_Hander_Pen.setBackgroundColor(Color.TRANSPARENT);
		switch (HanderType) {
		case HANDER_TYPE_MOUSE:
			paint.setAlpha(0);
			IB_Hander_Mouse.setBackgroundResource(R.color.Shadow);
			break;
		case HANDER_TYPE_PEN:
			paint.setColor(Color.RED);
			paint.setStrokeWidth(10);
			IB_Hander_Pen.setBackgroundResource(R.color.Shadow);
			break;
		default:
			paint.setColor(Color.RED);
			paint.setStrokeWidth(10);
			IB_Hander_Pen.setBackgroundResource(R.color.Shadow);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the copy created here is recycled; the slide bitmap stays in SlideShow.list.
		alterBitmap.recycle();
		System.gc();
	}
}
