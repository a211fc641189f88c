/*
 * Prize wheel drawn on a SurfaceView by its own render thread. initHolder registers the surface
 * callbacks and creates the paints; initAll takes the sector colours and image URLs and hands the
 * bitmap array to an image loader; imageAllLoaded scales the images and draws a first frame.
 * surfaceCreated scales the background and starts the thread, which redraws back to back while
 * rotation is enabled and otherwise polls every 100 ms. A spin is set up by calling setDirection,
 * then setAwards, then rotateEnable: each frame adds speed to startAngle and subtracts
 * acceleration, and when speed reaches zero the thread notifies the RotateListener once.
 */
package com.jaldelio.lucky_draw.viewdef;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;

public class LotteryView extends SurfaceView implements SurfaceHolder.Callback {
    
    /**
     * Message code that imageAllLoaded sends to the handler once every prize image has been
     * scaled.
     */
    public static int LOTTERYVIEW_INITED = 1312;
    public static int LOTTERYVIEW_END_ROTATE = 1313;

    private float               circleRadius;      
    private SurfaceHolder       holder;
    private Paint               mPaint;
    private Paint               linePaint;
    private Canvas              mCanvas;
    private Handler             handler;
    /**
     * Canvas angle where sector 0 begins, in degrees clockwise from 3 o'clock; all other sectors
     * are laid out from this angle.
     */
    private float               startAngle = 0.0f;  
    private float               sweepAngle = 0.0f;  
    /**
     * The render loop keeps running only while done is false and myThread still refers to that
     * same thread.
     */
    private boolean             done = false;          
    private SurfaceViewThread   myThread;              
    private boolean             surfaceExist = false;  
    private boolean             rotateEnabled = false; 
    private boolean             isRoating = false;
    Bitmap                      bg;
    Bitmap                      bitmapBg;

    private int[]               itemColor;          
    private Bitmap[]            itemBitmaps;
    private String[]            itemImageURLs;
    private int                 itemPrizeCount;    

    public int                  hitAwardItem = 0;
    private boolean             hasPaint = false;
    
    public int                  imageLoaded = 0;

    /**
     * Degrees added to startAngle per frame; acceleration is taken off this value every frame
     * while isRoating is true.
     */
    private float               speed;             
    private float               acceleration;      
    /**
     * Number of extra full turns the wheel makes before landing; calcBeginSpeed uses it.
     */
    private int                 group;              
    private Context             context; 
    
    private RotateListener      rotateListener;

    /**
     * Holds half a sector's width once calcBeginSpeed has run, and trims the target range from
     * both ends of the sector.
     */
    private float               paddingAngle = 0f;
    
    public LotteryView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }
    
    /**
     * Must run before the surface is created. It registers this view for surface callbacks, and
     * the render thread uses mPaint and linePaint without null checks.
     */
    public void initHolder() {
    	 holder = getHolder();
         holder.addCallback(this);
         mPaint = new Paint();
         
         linePaint = new Paint();
         linePaint.setAntiAlias(false);
         linePaint.setStyle(Paint.Style.FILL);
         linePaint.setStrokeWidth(4);
        linePaint.setColor(getResources().getColor(R.color.new_big_wheel_award_divider_color));
    }

    ImageView outCircleBg;
    
    public void initAll(int[] itemColors, String[] itemImageURLs, int[] itemIndexs, ImageView outCircleBg, Handler handler) {
        this.handler = handler;
        this.outCircleBg = outCircleBg;

        itemColor = itemColors;
        
        this.itemImageURLs = itemImageURLs;
        itemPrizeCount = itemImageURLs.length;

        circleRadius = 30.0f;        
        // Integer arithmetic centres sector 0 on 12 o'clock (canvas angle -90): with 6 items,
        // -360/12 - 90 = -120, so sector 0 spans -120 to -60. An empty URL array divides by zero
        // here and throws ArithmeticException.
        startAngle = -360 / (itemPrizeCount * 2) - 90;
        acceleration = 0.2f;
        itemBitmaps = new Bitmap[itemImageURLs.length];
        CTGameImageLoader.loadBitmapData(context, itemImageURLs, itemBitmaps, this);
    }

    public void imageAllLoaded() {
        for (int i = 0; i < itemImageURLs.length; i++) {
            // Each image is scaled to 85/480 by 125/480 of outCircleBg's height, for example 85 ×
            // 125 px when that view is 480 px tall. createScaledBitmap throws if that view has not
            // been laid out yet, because the size then comes out as zero.
            itemBitmaps[i] = Bitmap.createScaledBitmap(itemBitmaps[i],  (int) (outCircleBg.getHeight() * 85 / 480.0f), (int) (outCircleBg.getHeight() * 125 / 480.0f), true);
        }
        if (handler != null) {
            handler.sendEmptyMessage(LOTTERYVIEW_INITED);
        }
        // Draws one frame on the calling thread, so the loaded images appear without waiting for a
        // spin.
        if (myThread != null)
        	myThread.updateView();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Second path for starting a thread object that exists but has not run yet.
        if (myThread!=null&&!myThread.isAlive()) {
            myThread.start();
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        surfaceExist = true;
        done = false;
        
        bg = ((BitmapDrawable) getResources().getDrawable(R.drawable.wheel_real_bg)).getBitmap();
        // The background is scaled to the view's current size each time the surface is created,
        // and it is drawn first on every frame.
        bitmapBg = Bitmap.createScaledBitmap(bg, this.getWidth(), this.getHeight(), true);                
        
        start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceExist = false;
        // Clearing the reference makes the running loop exit at its next check. A later
        // surfaceCreated then builds a fresh thread through start().
        myThread = null;
        done = true;
    }

    /**
     * This overwrites speed, so call it before setAwards, which computes the real start speed from
     * group. If isRoating is false, speed never drops and the wheel keeps turning until rotation
     * is disabled.
     */
    public void setDirection(float speed, int group, boolean isRoating) {
        this.isRoating = isRoating;
        this.group = group;
        this.speed = speed;
    }

    public void rotateEnable() {
        rotateEnabled = true;
    }

    public void rotateDisable() {
        rotateEnabled = false;
    }

    public void start() {
        if (myThread == null) {
            myThread = new SurfaceViewThread();
            done = false;
        }
        // The thread starts only once a surface exists; if none exists yet, surfaceCreated starts
        // it later.
        if (surfaceExist && !myThread.isAlive()) {
            myThread.start();
        }
    }

    /**
     * Ends the whole render loop, not just the spin, so start() must be called before anything is
     * drawn again.
     */
    public void stopRotate() {
        if(myThread != null) {
            myThread = null;
            done = true;
        }
    }

    public void setRotateListener(RotateListener listener) {
        rotateListener = listener;
    }
    
    public void proRotateStop(float angle) {
        // Shifts the angle by 90 and wraps it. Sector i matches when the result lies strictly
        // between 360-(i+1)·w and 360-i·w, where w = 360/count. With 6 items, an angle of 100
        // becomes 190, which falls in sector 2's range of 180–240.
        float pointerAngle = angle + 90;        
        pointerAngle = (float) (pointerAngle % 360.0);
        
        for (int i = 0; i < itemImageURLs.length; i++) {
            float lotteryAngleFrom = 360 - (i + 1) * (360 / itemPrizeCount);
            float lotteryAngleTo = 360 - (360 / itemPrizeCount) * i;
            if ((pointerAngle > lotteryAngleFrom) && (pointerAngle < lotteryAngleTo)) {
                break;
            }
        }
    }
    
    // Picks a random start speed so that the decelerating wheel stops inside the given award's sector
    private void calcBeginSpeed(int lotteryIndex) {
        // Integer division: 7 items give 51 degrees each, so the seven sectors cover 357 degrees.
        float eachAngle = 360 / itemPrizeCount;
        paddingAngle = eachAngle / 2.0f;
        
        // These are the bounds on total rotation from startAngle 0 that leave the sector's centre
        // at 12 o'clock. With paddingAngle at half a sector, both bounds equal 630 - (index +
        // 0.5)·w, for example 600 for index 0 of 6 items. That sector then spans 240–300 and is
        // centred on 270.
        float lotteryAngleFrom = 360 + 270 - (lotteryIndex + 1) * eachAngle + paddingAngle;
        float lotteryAngleTo = 360 + 270 - (lotteryIndex) * eachAngle - paddingAngle;
        
        float sFrom = group * 360 + lotteryAngleFrom;
        // Inverts the stopping distance. Starting at v and losing a each frame, the frames add v,
        // v-a, …, a, which totals v(v+a)/(2a); solving for v gives this root. With group 3 and a =
        // 0.2, s = 1680 gives v ≈ 25.82.
        float vFrom = ((float) Math.sqrt(acceleration * acceleration + acceleration * 8 * sFrom) - acceleration) / 2f;
        
        float sTo = group * 360 + lotteryAngleTo;
        float vTo = ((float) Math.sqrt(acceleration * acceleration + acceleration * 8 * sTo) - acceleration) / 2f;
        
        speed = (float) (vFrom + Math.random() * (vTo - vFrom));
    }

    public void setAwards(int item) {
        // Reset so that the distance computed in calcBeginSpeed is measured from a known angle.
        startAngle = 0;
        
        calcBeginSpeed(item);
    }

    class SurfaceViewThread extends Thread {

        public SurfaceViewThread() {

        }
        
        public void updateView() {
            SurfaceHolder surfaceHolder = holder;
            // lockCanvas returns null when the surface is unavailable, and the frame is then
            // skipped.
            mCanvas = surfaceHolder.lockCanvas();
            if (mCanvas == null)
                return;
            
            Matrix matrix = new Matrix();
            matrix.postTranslate(0, 0);
            mCanvas.drawBitmap(bitmapBg, matrix, mPaint);
            mCanvas.save();
            
            float centerX = getWidth() / 2;
            float centerY = getHeight() / 2;
            
            if (outCircleBg != null) {
            	// The wheel is a square centred in this view. Its half-side is outCircleBg's
            	// height, halved in integer arithmetic, times a fixed factor.
            	float left =   centerX - (float) (outCircleBg.getHeight() / 2) * 0.8645833f;
            	float top  = centerY - (float) (outCircleBg.getHeight() / 2) * 0.8645833f;
            	
            	float right = centerX + (float) (outCircleBg.getHeight() / 2) * 0.8645833f;
            	float bottom = centerY + (float) (outCircleBg.getHeight() / 2) * 0.8645833f;
            	RectF wheelRect = new RectF(left, top, right, bottom);
            	System.out.print(wheelRect.height() + " " + wheelRect.width());
                drawItem(wheelRect);

                Paint ringPaint = new Paint();
                ringPaint.setAntiAlias(true);
                ringPaint.setStyle(Paint.Style.STROKE);
                ringPaint.setStrokeWidth(circleRadius);
            }

            // Each frame advances by speed and then decelerates. The spin ends on the first frame
            // where speed reaches zero or below, after that frame's move has been applied.
            if (rotateEnabled) {
                startAngle += speed;
                if (isRoating) {
                    speed -= acceleration;
                }
                if (speed <= 0) {
                    rotateEnabled = false;
                }
               proRotateStop(startAngle);
            } else {
	            // At rest, startAngle is wrapped into [0, 360), so -120 becomes 240.
	            startAngle %= 360;
	            if (startAngle < 0)
	                startAngle += 360;
            }
            surfaceHolder.unlockCanvasAndPost(mCanvas);
        }
        
        public void drawAward(RectF wheelRect, float itemStartAngle, float itemSweepAngle,
                Bitmap bitmap) {
            // The mid-sector angle is negated so that the rotation below turns clockwise on
            // screen, where y grows downward. A point dx to the right of centre ends at (dx·cos φ,
            // dx·sin φ) for φ = itemStartAngle + sweepAngle/2, which matches drawArc's angles.
            float rotateAngle = (float) (-(sweepAngle / 2.0f + itemStartAngle) * Math.PI / 180);
            float centerX = LotteryView.this.getWidth() / 2;
            float centerY = LotteryView.this.getHeight() / 2;
            
            // Image centre before rotation: two thirds of the wheel radius to the right of centre,
            // with the radius taken from outCircleBg's width.
            float pointX = LotteryView.this.getWidth() / 2 + (float) (outCircleBg.getWidth() / 2) * 0.8645833f * 2 / 3;
            float pointY = LotteryView.this.getHeight() / 2;
            
            float newX = (float) ((pointX - centerX) * Math.cos(rotateAngle) + (pointY -  centerY) 
                    *Math.sin(rotateAngle) + centerX);
            float newY = (float) (-(pointX - centerX) * Math.sin(rotateAngle) + (pointY - centerY) 
                    * Math.cos(rotateAngle) + centerY);
            
            // Divider from the centre to the rim at the sector's end angle, drawn before the image
            // so the image sits on top.
            float lineRotateAngle = (float) (-(sweepAngle + itemStartAngle) * Math.PI / 180);
            float lineX = getWidth() / 2 + (float) (outCircleBg.getWidth() / 2) * 0.8645833f;
            float lineY = LotteryView.this.getHeight() / 2;
            float lineNewX = (float) ((lineX - centerX) * Math.cos(lineRotateAngle) + (lineY -  centerY) 
                    *Math.sin(lineRotateAngle) + centerX);
            float lineNewY = (float) (-(lineX - centerX) * Math.sin(lineRotateAngle) + (lineY - centerY) 
                    * Math.cos(lineRotateAngle) + centerY);
            mCanvas.drawLine(centerX, centerY, lineNewX, lineNewY, linePaint);
            mCanvas.save();
           
            Matrix matrix = new Matrix();
            if (bitmap != null) {
                float picNewX = newX - bitmap.getWidth() / 2;
                float picNewY = newY - bitmap.getHeight() / 2;
                matrix.postTranslate(picNewX, picNewY);
                // Turns the image by 90 + φ degrees about its centre so that its top faces
                // outward; for the top sector (φ = -90) it stays upright. The int cast drops
                // fractions of a degree.
                int angle = 90 - (int) Math.toDegrees(rotateAngle);
                matrix.postRotate(angle, picNewX+bitmap.getWidth()/2, picNewY+bitmap.getHeight()/2);
                mCanvas.drawBitmap(bitmap, matrix, mPaint);
                mCanvas.save();
            }
        }
        
        public void drawItem(RectF wheelRect) {
            float itemStartAngle = startAngle;
            if (itemPrizeCount != 0) {
	            for (int i = 0; i < itemPrizeCount; i++) {
	                // itemColor holds colour resource IDs, which are resolved here for each
	                // sector.
	                mPaint.setColor(getResources().getColor(itemColor[i]));
	                sweepAngle = 360 / itemPrizeCount;
	                mCanvas.drawArc(wheelRect, itemStartAngle, sweepAngle, true, mPaint);
	                mCanvas.save();
	                itemStartAngle += sweepAngle;
	            }            
            
            // Draws a disc with alpha 179 and a radius of 144/480 of outCircleBg's height. It
            // comes after the sectors and before the images and dividers, so those stay on top of
            // it.
            if (!hasPaint) {
                Paint hoverPaint = new Paint();
                hoverPaint.setColor(getResources().getColor(R.color.new_big_wheel_test_hover_coloe));
                hoverPaint.setAlpha(179);
                mCanvas.drawCircle(getWidth() / 2, getHeight() / 2, (int) (outCircleBg.getHeight() * 144 / 480.0f), hoverPaint);
                mCanvas.save();
            }
            
            itemStartAngle = startAngle;
            for (int i = 0; i < itemPrizeCount; i++) {
                mPaint.setColor(getResources().getColor(itemColor[i]));
                sweepAngle = 360 / itemPrizeCount;
                drawAward(wheelRect, itemStartAngle, sweepAngle, itemBitmaps[i]);
                itemStartAngle += sweepAngle;
            }      
  
            }
        }

        public void run() {
            super.run();
            // Turns on anti-aliasing before the first frame. The loop then redraws with no sleep
            // while rotation is enabled.
            mPaint.setAntiAlias(true);
            updateView();
            boolean rotateEnd = true;
            
            while (!done && myThread == this) {
                if (rotateEnabled) { 
                    updateView();
                    if (rotateEnd) {
                        rotateEnd = false;
                    }
                    continue;
                }
                // Runs once per spin, on the first idle pass after rotation stops. rotateListener
                // must be set by then, or this throws NullPointerException; the prize id passed is
                // always 0.
                if (!rotateEnd) {
                    rotateListener.showEndRotate(0);
                    rotateEnd = true;
                    continue;
                }
                try {
                    sleep(100);
                } catch (Exception e) {
                }
            }
        }
    }

    public void setAwardsByPercent() {
    }

	public boolean isRoating() {
		return isRoating;
	}

	public void setRoating(boolean isRoating) {
		this.isRoating = isRoating;
	}

	public boolean isRotateEnabled() {
		return rotateEnabled;
	}

	public void setRotateEnabled(boolean rotateEnabled) {
		this.rotateEnabled = rotateEnabled;
	}
    
}
