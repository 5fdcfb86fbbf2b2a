/*
 * A View that plays an android.graphics.Movie by redrawing itself every frame while visible and
 * not paused. Each frame's position comes from uptime modulo the movie's duration. onMeasure picks
 * a scale and size: either a fixed target size or the movie's own size, shrunk to fit the parent.
 * onLayout turns that into centering offsets, and drawMovieFrame applies both. Visibility
 * callbacks control whether the redraw loop keeps going.
 */
package com.zallarix.lib.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zallarix.lib.showlargeimage.showimage.ScreenManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifMovieView extends View {
	/**
	 * Default target size, 75dp converted to pixels. onMeasure compares initSize with it to choose
	 * the fit-width branch.
	 */
	public static int MINSIZE = ScreenManager.toDipValue(75.0F);
    private static final int DEFAULT_MOVIE_DURATION = 1000;

    private Movie mMovie;
    /**
     * Uptime at which frame time 0 was shown. Zero means playback has not started, so the next
     * frame resets it to now.
     */
    private long mMovieStart;
    private int mCurrentAnimationTime = 0;

    private float mLeft;
    private float mTop;
    private float mScale;

    private int mMeasuredMovieWidth;
    private int mMeasuredMovieHeight;
    
    private int initSize = MINSIZE;// 默认为75dp;
    private boolean isLoadOrigGif = false;
    private volatile boolean mPaused = false;
    /**
     * The redraw loop only continues while the view is visible, so drawing stops while hidden. A
     * visibility change back to visible restarts it.
     */
    private boolean mVisible = true;
    
    private int mMovieResourceId;
    private OnUpdateSize onUpdateSize;
    
    public GifMovieView(Context context) {
        this(context, null);
    }
    
    public GifMovieView(Context context ,int width){
    	this(context, null);
    	this.initSize = width;
    }
    
    public GifMovieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        setViewAttributes(context, attrs, defStyle);
    }
    
    private void setViewAttributes(Context context, AttributeSet attrs, int defStyle) {

        // Movie.draw needs a software canvas, so from API 11 on the view uses a software layer and
        // does not draw on the hardware-accelerated canvas.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
    
    public void setMovie(Movie movie) {
        mMovie = movie;
        invalidate();
        requestLayout();
    }
    
    public void setMovieRawResource(int resId){
    	mMovieResourceId = resId;
    	InputStream stream = this.getResources().openRawResource(this.mMovieResourceId);
    	this.mMovie = Movie.decodeStream(stream);
    	try {
    		stream.close();
    	} catch (IOException e) {
    	}
    	requestLayout();
    }
    
    public Movie getMovie() {
        return mMovie;
    }

    public void setMovieTime(int time) {
        mCurrentAnimationTime = time;
        invalidate();
    }

    /**
     * Clears the movie and the timing, so onDraw draws nothing and the next movie starts from
     * frame 0.
     */
    public void stop(){
    	mPaused = false;
    	mCurrentAnimationTime = 0;
    	mMovieStart = 0;
    	mMovie = null;
        invalidate();
    }
    /**
     * Sets whether the movie is paused or not.
     */
    public void setPaused(boolean paused) {
        this.mPaused = paused;
        if (!paused) {
            // Moves the start time back by the elapsed frame time, so playback resumes where it
            // paused. Example: paused at 400 ms and resumed at uptime 10,000 gives a start time of
            // 9,600.
            mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
        }
        invalidate();
    }
    
    /**
     * @return true if the movie is paused, false otherwise.
     */
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	if(this.mMovie != null){
	    	int iW = mMovie.width();
	        int iH = mMovie.height();
	        if(!isLoadOrigGif){//不加载原生图
	        	mScale = (float) initSize * 1.0f / iH;
	        	// Example: with 75dp = 150 px and a 300x600 movie, the scale is 0.5 and the view
	        	// is 150x300. The other two branches always give an initSize square, with the
	        	// scaled frame centered inside it.
	        	if(initSize == ScreenManager.toDipValue(75.0F)){ // default 75dp size: fit the width
	        		mScale = (float) initSize * 1.0f / iW;
	        		mMeasuredMovieWidth = initSize;
	        		mMeasuredMovieHeight = (int) (iH * mScale);
	        	}else if(iH > iW){ // taller than wide: scale by the height
	                mScale = (float) initSize * 1.0f / iH;
	                mMeasuredMovieWidth = initSize;
	                mMeasuredMovieHeight = (int) (iH * mScale);
	            } else {
	                mScale = (float) initSize * 1.0f / iW;
	                mMeasuredMovieHeight = initSize;
	                mMeasuredMovieWidth = (int) (iW * mScale);
	            }
	        }else{ //加载原生图。
	        	float hScale = 1.0f;
	        	float vScale = 1.0f;
	            // Any mode other than UNSPECIFIED is treated as a maximum, and the movie is only
	            // ever shrunk to fit. Example: an 800x400 movie with a 400 px width limit gives
	            // hScale 2, scale 0.5, and a 400x200 view.
	            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
	                int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
	                if (iW > maximumWidth) {
	                    hScale = (float) iW / (float) maximumWidth;
	                }
	            }
	            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
	                int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
	                if (iH > maximumHeight) {
	                    vScale = (float) iH / (float) maximumHeight;
	                }
	            }
	            mScale = 1.0f / Math.max(hScale, vScale);
	            mMeasuredMovieWidth = (int) (iW * mScale);
	            mMeasuredMovieHeight = (int) (iH * mScale);
	        }
	       
	        setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
	        if(onUpdateSize != null){
	        	onUpdateSize.onUpdateSize(mMeasuredMovieWidth, mMeasuredMovieHeight);
	        }
    	}else{
    		setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
    	}
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Offsets that center the scaled frame in the laid-out view; they are in screen pixels.
        if (mMovie != null) {
            mLeft = (getWidth() - mMovie.width() * mScale) / 2.0f;
            mTop = (getHeight() - mMovie.height() * mScale) / 2.0f;
        }
        mVisible = getVisibility() == View.VISIBLE;
    }
    

    @Override 
    protected void onDraw(Canvas canvas) {
        if (mMovie != null) {
            if (!mPaused) {
                updateAnimationTime();
                drawMovieFrame(canvas);
                // Schedules the next frame, and so keeps the animation loop going.
                invalidateView();
            } else {
                drawMovieFrame(canvas);
            }
        }
    }

    private void invalidateView() {
        if (mVisible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // From API 16 on, the next redraw is timed to the next display frame.
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    private void updateAnimationTime() {
        long now = SystemClock.uptimeMillis();

        if (mMovieStart == 0) { // first time
            mMovieStart = now;
        }

        int dur = mMovie.duration();

        // A duration of 0 is replaced by 1000 ms so the modulo below never divides by zero.
        if (dur == 0) {
            dur = DEFAULT_MOVIE_DURATION;
        }

        // Example: started at 1,000, now 3,500, duration 1,000 gives frame time 500.
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
    }

    private void drawMovieFrame(Canvas canvas) {
        mMovie.setTime(mCurrentAnimationTime);

        canvas.save();
        canvas.scale(mScale, mScale);
        // The canvas is already scaled, so the pixel offsets are divided by the scale. An offset
        // of 20 px at scale 0.5 is drawn at 40 units, which lands at 20 px.
        mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
        canvas.restore();
    }  

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        mVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        mVisible = visibility == VISIBLE;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == View.VISIBLE;
        invalidateView();
    }

	public OnUpdateSize getOnUpdateSize() {
		return onUpdateSize;
	}

	public void setOnUpdateSize(OnUpdateSize onUpdateSize) {
		this.onUpdateSize = onUpdateSize;
	}

	public interface OnUpdateSize{
		void onUpdateSize(int width , int height);
	}

	/**
	 * True if a Movie can be decoded from the file at that path; a missing file gives false. The
	 * 16 KB mark lets the decoder rewind within that much of the buffered data. The file is closed
	 * after decoding.
	 */
	public static boolean isGif(String url) {
		try {
			InputStream stream = new FileInputStream(url);
			BufferedInputStream bufferedInputStream = new BufferedInputStream(stream, 16384);
	        bufferedInputStream.mark(16 * 1024);
			Movie movie = Movie.decodeStream(bufferedInputStream);
			bufferedInputStream.close();
			if (movie != null) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return false;
	}
	
	/**
	 * Decodes straight from the caller's stream and reads from it, so the stream's position
	 * changes.
	 */
	public static boolean isGif(InputStream stream) {
		Movie movie = Movie.decodeStream(stream);
		if (movie != null) {
			return true;
		}
		return false;
	}

	public boolean isLoadOrigGif() {
		return isLoadOrigGif;
	}

	/**
	 * The flag is only read in onMeasure, so it takes effect on the next layout pass.
	 */
	public void setLoadOrigGif(boolean isLoadOrigGif) {
		this.isLoadOrigGif = isLoadOrigGif;
	}
    
}
