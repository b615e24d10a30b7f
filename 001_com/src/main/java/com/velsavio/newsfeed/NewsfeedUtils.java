/*
 * Provides shared helpers for drawing the newsfeed: dp-to-pixel size constants, fitting text into
 * a box, a translucent grey press-highlight paint, setting an image button's bitmap with optional
 * rounded corners, and replacing a color's alpha. Pixel sizes use the current activity's display
 * density.
 */
package com.velsavio.newsfeed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.ImageButton;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.velsavio.framework.Velsavio;

/**
 * The constants are computed once, when the class is first used. This needs Velsavio.getActivity()
 * to be available at that point, and the density in effect then is kept for the life of the
 * process.
 */
public class NewsfeedUtils
{
	public static final float DEFAULT_CORNER_RADIUS = getPixelsFromDps(5.0F);
	public static final float DEFAULT_BUTTON_ICON_WIDTH = getPixelsFromDps(18.0F);
	public static final float DEFAULT_BUTTON_ICON_STROKE_WIDTH = getPixelsFromDps(1.5F);
	/**
	 * 8 dp minus a stroke width on each side, i.e. 5 dp in pixels; at density 2 that is 16 - 6 =
	 * 10 pixels.
	 */
	public static final float DEFAULT_ARROW_WIDTH = getPixelsFromDps(8.0F) - DEFAULT_BUTTON_ICON_STROKE_WIDTH * 2;
	public static final float DEFAULT_ARROW_MARGIN = getPixelsFromDps(11.0F);
	public static final float DEFAULT_SMALL_DEVICES_MARGIN = getPixelsFromDps(4.0F);
	public static final float DEFAULT_DOT_WIDTH = getPixelsFromDps(10.0F);
	public static final float DEFAULT_DOT_MARGIN = DEFAULT_DOT_WIDTH;
	public static final float DEFAULT_VIDEO_LOADING_LINE_WIDTH = getPixelsFromDps(10.0F);
	public static final float DEFAULT_VIDEO_ICON_WIDTH = getPixelsFromDps(12.0F);
	public static final float DEFAULT_BORDER_STROKE_WIDTH = getPixelsFromDps(1.0F);
	/**
	 * These two sizes are not converted here; setTextSize multiplies them by the density when it
	 * is called.
	 */
	public static final float DEFAULT_TITLE_SIZE = 12.0F;
	public static final float DEFAULT_BUTTON_TITLE_SIZE = 12.0F;

	/**
	 * Starts at originalTextSize times the density, then lowers the size one pixel at a time until
	 * the text's bounds fit both width and height. For example, 12 at density 3 starts at 36 and
	 * tries 35, 34 and so on. A non-positive box keeps the scaled size without fitting.
	 */
	public static void setTextSize(float originalTextSize, String text, TextPaint paint, int width, int height)
	{
		float scaledTextSize = originalTextSize * Velsavio.getActivity().getResources().getDisplayMetrics().density;

		paint.setTextSize(scaledTextSize);

		if ((width <= 0) || (height <= 0))
		{
			return;
		}
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		while ((bounds.width() > width) || (bounds.height() > height))
		{
			scaledTextSize -= 1.0F;

			paint.setTextSize(scaledTextSize);

			paint.getTextBounds(text, 0, text.length(), bounds);
		}
	}

	public static float getPixelsFromDps(float dps)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, Velsavio.getActivity().getResources().getDisplayMetrics());
	}

	public static Activity getActivity()
	{
		return Velsavio.getActivity();
	}

	public static Paint getClickPaint()
	{
		Paint clickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clickPaint.setStyle(Paint.Style.FILL);
		// Grey (105, 105, 105) at alpha 80 of 255, drawn over a pressed element.
		clickPaint.setARGB(80, 105, 105, 105);

		return clickPaint;
	}

	public static void setMediaImage(ImageButton button, Bitmap bitmap, boolean roundedCorners)
	{
		if (roundedCorners)
		{
			RoundedBitmapDrawable circularBitmapDrawable =
					RoundedBitmapDrawableFactory.create(null, bitmap);
			// Converts the corner radius from button pixels to bitmap pixels by scaling with
			// bitmap width over button width, then divides by the density. For example, a
			// 600-pixel bitmap, a 10-pixel radius and a 300-pixel button at density 2 give 600 *
			// 10 / 300 / 2 = 10. The button needs a nonzero width, so it must already be laid out.
			circularBitmapDrawable.setCornerRadius(bitmap.getWidth() *
					NewsfeedUtils.DEFAULT_CORNER_RADIUS /
					button.getWidth() /
					Velsavio.getActivity().getResources().getDisplayMetrics().density);
			button.setImageDrawable(circularBitmapDrawable);
		}
		else
		{
			button.setImageBitmap(bitmap);
		}
	}
	/**
	 * An alpha outside 1 to 254, including 0 and 255, returns the color unchanged. Otherwise the
	 * top byte is replaced; e.g. 0xFF336699 with alpha 128 becomes 0x80336699.
	 */
	public static int getColorWithAlpha(int color, int alpha)
	{
		if ((alpha < 1) || (alpha > 254))
		{
			return color;
		}

		return color & 0x00FFFFFF | alpha << 24;
	}
}
