package com.ge.s24.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mc.framework.util.ExceptionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Signature pad: the finger draws black lines on a white bitmap of the view's size. The bitmap
 * can be loaded from and saved to a JPEG file; with the timestamp switched on, the saved image
 * carries the date and time of saving in its lower left corner.
 */
public class SignatureView extends View
{
	private static final float STROKE_WIDTH_DP = 3;
	private static final float TIMESTAMP_TEXT_SIZE_DP = 14;

	private final Paint paint = new Paint();
	private final Path path = new Path();
	private Bitmap bitmap;
	private Canvas bitmapCanvas;
	/** An image loaded before the view had its size; it is drawn as soon as the bitmap exists. */
	private Bitmap pendingImage;
	private boolean empty = true;
	private boolean showTimestamp;
	private float lastX;
	private float lastY;

	public SignatureView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
		setBackgroundColor(Color.WHITE);
	}

	public void setShowTimestamp(boolean showTimestamp)
	{
		this.showTimestamp = showTimestamp;
	}

	public void loadImage(File file)
	{
		Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (image == null)
		{
			return;
		}
		empty = false;
		if (bitmapCanvas != null)
		{
			drawImage(image);
		}
		else
		{
			pendingImage = image;
		}
	}

	public void clear()
	{
		path.reset();
		pendingImage = null;
		if (bitmapCanvas != null)
		{
			bitmapCanvas.drawColor(Color.WHITE);
		}
		empty = true;
		invalidate();
	}

	public boolean isEmpty()
	{
		return empty;
	}

	/**
	 * Writes the drawing as JPEG, with the timestamp when it is switched on.
	 *
	 * @return false when there is nothing to save or the file could not be written
	 */
	public boolean saveImage(File file)
	{
		if (bitmap == null)
		{
			return false;
		}
		Bitmap image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (showTimestamp)
		{
			drawTimestamp(new Canvas(image));
		}
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			return image.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		catch (IOException e)
		{
			ExceptionHandler.writeErrorFile(e);
			return false;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					// nothing left to do
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0)
		{
			return;
		}
		Bitmap old = bitmap;
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmapCanvas = new Canvas(bitmap);
		bitmapCanvas.drawColor(Color.WHITE);
		if (pendingImage != null)
		{
			drawImage(pendingImage);
			pendingImage = null;
		}
		else if (old != null && !empty)
		{
			drawImage(old);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (bitmap != null)
		{
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// keeps the surrounding views from taking the stroke as a scroll or swipe
				getParent().requestDisallowInterceptTouchEvent(true);
				path.reset();
				path.moveTo(x, y);
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
				path.lineTo(x, y);
				if (bitmapCanvas != null)
				{
					bitmapCanvas.drawPath(path, paint);
				}
				path.reset();
				empty = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				path.reset();
				break;
			default:
				return false;
		}
		invalidate();
		return true;
	}

	/**
	 * Draws the image scaled to the bitmap's size.
	 */
	private void drawImage(Bitmap image)
	{
		bitmapCanvas.drawBitmap(image, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
		invalidate();
	}

	/**
	 * Date and time on a white box, so a stamp from an earlier save is covered, not overwritten.
	 */
	private void drawTimestamp(Canvas canvas)
	{
		float density = getResources().getDisplayMetrics().density;
		String text = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date());
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(TIMESTAMP_TEXT_SIZE_DP * density);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float margin = 4 * density;
		float baseline = canvas.getHeight() - margin - metrics.descent;
		Paint boxPaint = new Paint();
		boxPaint.setColor(Color.WHITE);
		canvas.drawRect(0, baseline + metrics.ascent - margin, textPaint.measureText(text) + 2 * margin, canvas.getHeight(), boxPaint);
		canvas.drawText(text, margin, baseline, textPaint);
	}
}
