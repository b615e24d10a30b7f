/*
 * Holds one news message: its ID, button labels, decoded portrait and landscape bitmaps, and video
 * links. Labels keep their English defaults unless non-empty text is given. preloadImage decodes
 * bytes into one orientation's bitmap and then calls native onPreloadComplete. isValid needs a
 * positive ID and at least one bitmap, while videos only count when their link was stored.
 */
package com.velsavio.newsfeed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class NewsfeedMessage
{
	Integer messageID;
	boolean hasUpsellLink;
	String getItNowButtonText = "GET IT NOW";
	String moreGamesButtonText = "MORE GAMES";
	String backToGameButtonText = "BACK TO GAME";
	Bitmap messageBitmapPortrait;
	Bitmap messageBitmapLandscape;
	String videoPortrait;
	String videoLandscape;

	public NewsfeedMessage(Integer messageID,
						   boolean hasUpsellLink,
						   String getItNowButtonText,
						   String moreGamesButtonText,
						   String backToGameButtonText,
						   String videoPortrait,
						   String videoLandscape)
	{
		this.messageID = messageID;
		this.hasUpsellLink = hasUpsellLink;

		if ((getItNowButtonText != null) && (!getItNowButtonText.isEmpty()))
		{
			this.getItNowButtonText = getItNowButtonText;
		}

		if ((moreGamesButtonText != null) && (!moreGamesButtonText.isEmpty()))
		{
			this.moreGamesButtonText = moreGamesButtonText;
		}

		if ((backToGameButtonText != null) && (!backToGameButtonText.isEmpty()))
		{
			this.backToGameButtonText = backToGameButtonText;
		}

		// Both video arguments must be non-null. An empty string means no video, which leaves the
		// field null so videoIsValid returns false for that orientation.
		if (!videoPortrait.equals(""))
		{
			this.validateVideo(videoPortrait, false);
		}

		if (!videoLandscape.equals(""))
		{
			this.validateVideo(videoLandscape, true);
		}
	}

	public void preloadImage(byte[] data, boolean landscape)
	{
		Log.i("NewsfeedMessage", "Preloading message " + messageID + " - " + (landscape ? "landscape" : "portrait") + ".");
		// If the bytes cannot be decoded the bitmap is null, so imageIsValid is false for that
		// orientation; onPreloadComplete is called either way.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		if (landscape)
		{
			this.messageBitmapLandscape = bitmap;
		}
		else
		{
			this.messageBitmapPortrait = bitmap;
		}
		onPreloadComplete();
	}

	public void validateVideo(String link, boolean landscape)
	{
		Log.i("Newsfeed", "Preloading video message " + messageID + " - " + (landscape ? "landscape" : "portrait") + ".");
		try
		{
			// The URL is built only so that it can throw MalformedURLException, the one case where
			// the link is not stored. A link that fails the URLUtil and WEB_URL checks is logged
			// but still stored.
			new URL(link);
			boolean validWebUrl = (URLUtil.isValidUrl(link)) && (Patterns.WEB_URL.matcher(link).matches());

			if (!validWebUrl)
			{
				Log.e("Newsfeed", "Error while preloading video message " + messageID + " - " + ((landscape) ? "landscape" : "portrait") + " url: " + link + " - invalid URL");
			}

			if (landscape)
			{
				this.videoLandscape = link;
			}
			else
			{
				this.videoPortrait = link;
			}
		}
		catch (MalformedURLException e)
		{
			Log.e("Newsfeed", "Error while preloading video message " + messageID + " - " + ((landscape) ? "landscape" : "portrait") + " url: " + link + " .");
		}
	}

	public boolean imageIsValid(boolean landscape)
	{
		if (landscape)
		{
			return messageBitmapLandscape != null;
		}
		else
		{
			return messageBitmapPortrait != null;
		}
	}

	/**
	 * Checks only that a link was stored, not that it can be played.
	 */
	public boolean videoIsValid(boolean landscape)
	{
		if (landscape)
		{
			return videoLandscape != null;
		}
		else
		{
			return videoPortrait != null;
		}
	}

	public boolean isValid()
	{
		// messageID is unboxed here, so it must be non-null.
		boolean validMessageID = messageID > 0;
		boolean validImages = (imageIsValid(true)) || (imageIsValid(false));

		return (validMessageID) && (validImages);

	}

	public Bitmap getImage(boolean landscape)
	{
		if (landscape)
		{
			return messageBitmapLandscape;
		}
		else
		{
			return messageBitmapPortrait;
		}
	}

	public String getVideoURL(boolean landscape)
	{
		if (landscape)
		{
			return videoLandscape;
		}
		else
		{
			return videoPortrait;
		}
	}

	public native void onPreloadComplete();
}
