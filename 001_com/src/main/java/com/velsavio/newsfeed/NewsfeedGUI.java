/*
 * Shows a popup news board of downloaded images on Android, one message at a time, with previous,
 * next, close and action buttons. addMessage registers a message by ID and starts two background
 * downloads for it, one landscape image and one portrait image; each finished image is stored on
 * its NewsfeedMessageView and reported to Newsfeed. showBoard posts to the main thread, where
 * showBoardInternal keeps the requested IDs that have a URL for the current orientation, sizes the
 * popup from the first available image, wires the buttons and shows the message at messageIndex.
 * The fields popup, layout, sortedMessages, messageIndex and showingNews hold the board state; the
 * button handlers read them, and dismissBoard resets them. The static methods forward to the gui
 * instance held by Newsfeed.instance().
 */
package com.velsavio.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.mcservices.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Suppresses warnings for deprecated calls such as Display.getWidth and getHeight, which
 * showBoardInternal uses to size the popup.
 */
@SuppressWarnings("deprecation")
public class NewsfeedGUI extends AbstractActivityListener {
	/**
	 * Semi-transparent ARGB tint laid over the close button while it is pressed and removed when
	 * the finger lifts.
	 */
	private static int closeButtonHighlightColor  = Color.argb(220, 230, 200, 160);
	/**
	 * Tint shared by the previous, next and action buttons while pressed.
	 */
	private static int bottomButtonHighlightColor = Color.argb(190, 215, 190, 100);
	protected Activity activity;
	private float displayDensity;
	private View layout;
	PopupWindow popup;
	private boolean showingNews = false;
	/**
	 * Every registered message keyed by its ID, including messages whose images are still
	 * downloading.
	 */
	protected HashMap<Integer, NewsfeedMessageView> loadedMessages = new HashMap<Integer, NewsfeedMessageView>();
	/**
	 * IDs of the board now open, in the order requested, limited to those found in loadedMessages
	 * with a URL for the orientation at show time; messageIndex indexes into this list.
	 */
	protected List<Integer> sortedMessages = new ArrayList<Integer>();
	private int messageIndex = 0;
	/**
	 * Starts at 1 and is overwritten with the real display size each time showBoardInternal runs.
	 */
	private int displayWidth = 1, displayHeight = 1;
	
	public enum NesfeedImageOrientation { PORTRAIT, LANDSCAPE };
	
	/**
	 * Downloads one image off the UI thread; the AsyncTask runs onPostExecute on the UI thread, so
	 * the bitmap fields are written there.
	 */
	protected class NewsfeedImageDownloader extends AsyncTask<String, Void, Bitmap> {
		NewsfeedMessageView messageView;
		NesfeedImageOrientation orientation;
		
		public NewsfeedImageDownloader(NewsfeedMessageView messageView, NesfeedImageOrientation orientation) {
			this.messageView = messageView;
			this.orientation = orientation;
		}
	    
	    /**
	     * Returns the decoded bitmap, or null when an IOException occurs; decodeStream also
	     * returns null for data it cannot decode, and that null is passed on unchanged.
	     */
	    public Bitmap getBitmapFromURL(String src) {
	        try {
	        	URL url = new URL(src);
	            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	            connection.setDoInput(true);
	            connection.connect();
	            InputStream input = connection.getInputStream();
	            Bitmap myBitmap = BitmapFactory.decodeStream(input);
	            input.close();
	            connection.disconnect();
	            return myBitmap;

	        } catch (IOException e) {
	            e.printStackTrace();
	            return null;
	        }
	    }
	    
	    @Override
	    protected Bitmap doInBackground(String... params) {
	    	// Only the first parameter is used; preload passes exactly one URL per task.
	    	String url = params[0];
	    	if (url == null || url.isEmpty()) return null;
	        return getBitmapFromURL(url);
	    }
	 
	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	    	// A null result (empty URL, failed download or undecodable data) stores nothing and
	    	// sends no notification, so the message stays unloaded for that orientation.
	    	if (bitmap != null) {
		    	if (orientation == NesfeedImageOrientation.LANDSCAPE) {
		    		messageView.messageBitmapLandscape = bitmap;
		    	} else {
		    		messageView.messageBitmapPortrait = bitmap;
		    	}
		    	// Runs once per image that succeeds, so a message with two good images notifies
		    	// Newsfeed twice with the same ID.
		    	messageView.onPreloadComplete();
	    	}
	    }
	}

	/**
	 * Holds the two image URLs, the downloaded bitmaps and the action button label for one
	 * message; a bitmap stays null until its download succeeds.
	 */
	protected class NewsfeedMessageView {
		Bitmap messageBitmapPortrait;
		Bitmap messageBitmapLandscape;
		String messageURLPortrait;
		String messageURLLandscape;
		boolean hasUpsellLink;
		/**
		 * The constructor always assigns this field, so the initializer's label is replaced by
		 * whatever argument is passed.
		 */
		String actionButtonText = "GET IT NOW";
		Integer messageID;
		
		public NewsfeedMessageView(Integer messageID, String messageURLLandscape, String messageURLPortrait,
				boolean hasUpsellLink, String actionButtonText) {
			super();
			this.messageID = messageID;
			this.messageURLLandscape = messageURLLandscape;
			this.messageURLPortrait = messageURLPortrait;
			this.hasUpsellLink = hasUpsellLink;
			this.actionButtonText = actionButtonText;
		}

		/**
		 * Starts both downloads at once; they finish in any order, and each fills only the bitmap
		 * for its own orientation.
		 */
		public void preload() {
			NewsfeedImageDownloader landscapeImage = new NewsfeedImageDownloader(this, NesfeedImageOrientation.LANDSCAPE);
			landscapeImage.execute(messageURLLandscape);
			NewsfeedImageDownloader portraitImage = new NewsfeedImageDownloader(this, NesfeedImageOrientation.PORTRAIT);
			portraitImage.execute(messageURLPortrait);
		}
		
		public void onPreloadComplete() {
			Newsfeed.instance().newsfeedMessageLoaded(messageID);
		}
	}
	
	/**
	 * Registers with Velsavio for activity lifecycle callbacks, which is how onStop reaches this
	 * object.
	 */
	public NewsfeedGUI() {
		Velsavio.addListener(this);
	}

	/**
	 * Runs on the main thread through showBoard. Returns false, without showing anything, when the
	 * list is empty, there is no activity, no requested message has a URL for the current
	 * orientation, the first kept message has no bitmap yet, or showing the popup fails.
	 */
	boolean showBoardInternal(int[] messages) {
		if (messages.length < 1) {
			Log.w("NewsfeedGUI", "Show Board called for empty list of messages.");
			return false;
		}
		
		activity = Velsavio.getActivity();
		if (activity == null) {
			Log.e("NewsfeedGUI", "Cannot show board: Newsfeed could not find the Velsavio Activity.");
			return false;
		}
		
		// Each new board starts on its first message and rebuilds sortedMessages from the
		// requested IDs.
		messageIndex = 0;
		sortedMessages.clear();
		for (int i = 0; i < messages.length; i++) {
			Integer messageID = messages[i];
			if (!loadedMessages.containsKey(messageID)) {
				Log.e("NewsfeedGUI", "Message " + messageID + " requested for show board was not found!!!");
				continue;
			}
			String urlToTest;
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				urlToTest = loadedMessages.get(messageID).messageURLPortrait;
			} else {
				urlToTest = loadedMessages.get(messageID).messageURLLandscape;
			}
			// A message without an image URL for the current orientation is left out, so in
			// portrait a message that has only a landscape URL is not shown.
			if (urlToTest.isEmpty()) continue;
			sortedMessages.add(messageID);
		}
		if (sortedMessages.isEmpty()) {
			Log.e("NewsfeedGUI", "Messages requested for show board not found!!!");
			return false;
		}
		// Only the first kept message is checked, and either bitmap is enough; the other messages
		// may still lack images.
		if (loadedMessages.get(sortedMessages.get(0)).messageBitmapLandscape == null && loadedMessages.get(sortedMessages.get(0)).messageBitmapPortrait == null) {
			Log.e("NewsfeedGUI", "Cannot show board: Images not loaded yet!");
			return false;
		}
	
		// Determine size based on the images
		Display display = activity.getWindowManager().getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		displayDensity = activity.getResources().getDisplayMetrics().density;
		
		// Extra width around the image: two side components plus two border components. The height
		// adds the top and bottom border margins on top of that.
		float awmc_popup_addWidth = activity.getResources().getDimension(R.dimen.nf_bg_side_component_size)*2 + activity.getResources().getDimension(R.dimen.nf_bg_border_component_size)*2;
		float awmc_popup_addHeight = awmc_popup_addWidth + activity.getResources().getDimension(R.dimen.nf_bg_border_margin_top) + activity.getResources().getDimension(R.dimen.nf_bg_border_margin_bottom);
		
		// Default values
		int imageWidth = 1, imageHeight = 1;
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			
			// imageWidth == 1 marks "not found yet"; the loop takes the size of the first sorted
			// message that has a bitmap for this orientation, and keeps the defaults if none has.
			for (int i = 0; imageWidth == 1 && i < sortedMessages.size(); i++) {
				NewsfeedMessageView messageView = loadedMessages.get(sortedMessages.get(i));
				if (messageView.messageBitmapPortrait == null) continue;
				imageWidth  = messageView.messageBitmapPortrait.getWidth();
				imageHeight = messageView.messageBitmapPortrait.getHeight();
			}
		} else {
			for (int i = 0; imageWidth == 1 && i < sortedMessages.size(); i++) {
				NewsfeedMessageView messageView = loadedMessages.get(sortedMessages.get(i));
				if (messageView.messageBitmapLandscape == null) continue;
				imageWidth  = messageView.messageBitmapLandscape.getWidth();
				imageHeight = messageView.messageBitmapLandscape.getHeight();
			}
		}

		// Minimums are 300 by 120 density-independent units in pixels; maximums are 94% of the
		// display. Example on a 1280x720 display: the maximums are 1203 by 677.
		final int NF_MIN_WIDTH = Math.round(300 * displayDensity);
		final int NF_MIN_HEIGHT = Math.round(120 * displayDensity);
		final int NF_MAX_WIDTH = Math.round(0.94f * displayWidth);
		final int NF_MAX_HEIGHT = Math.round(0.94f * displayHeight);
		// Popup size is the image size plus the frame, so the frame keeps a fixed size while the
		// image area scales.
		float fWidth = imageWidth + awmc_popup_addWidth;
		float fHeight = imageHeight + awmc_popup_addHeight;
		
		float ratio = fWidth/fHeight;
		// Sizes are always scaled from the unclamped image based size
		float popupHeight = fHeight < NF_MIN_HEIGHT ? NF_MIN_HEIGHT : fHeight;
		float popupWidth  = fWidth  < NF_MIN_WIDTH  ? NF_MIN_WIDTH  : fWidth;
		// Worked example with a frame of 100 by 140 and an image of 1200x700: fWidth 1300, fHeight
		// 840. The width exceeds 1203, so the height becomes 777.3. That exceeds 677, so the width
		// becomes 1300*677/840 = 1047.7 and the height 677, which keeps the 1.548 ratio.
		if (ratio > 1.0f) {
			// Landscape image
			// Keep minimum height
			if (fHeight < NF_MIN_HEIGHT) {
				// Scales the width by the same factor as the height so the ratio holds; for
				// example fWidth 300 and fHeight 190 raised to 240 gives a width of 378.9.
				popupWidth = fWidth * (popupHeight / fHeight);
			}
			// Check if it fits on the screen
			if (popupWidth > NF_MAX_WIDTH) {
				popupHeight = fHeight * (NF_MAX_WIDTH / fWidth);
				popupWidth = NF_MAX_WIDTH;
			}
			if (popupHeight > NF_MAX_HEIGHT) {
				popupWidth = fWidth * (NF_MAX_HEIGHT / fHeight);
				popupHeight = NF_MAX_HEIGHT;
			}
		} else {
			// Portrait image
			// Keep minimum width
			if (fWidth < NF_MIN_WIDTH) {
				popupHeight = fHeight * (popupWidth / fWidth);
			}
			// Check if it fits on the screen
			if (popupHeight > NF_MAX_HEIGHT) {
				popupWidth = fWidth * (NF_MAX_HEIGHT / fHeight);
				popupHeight = NF_MAX_HEIGHT;
			}
			if (popupWidth > NF_MAX_WIDTH) {
				popupHeight = fHeight * (NF_MAX_WIDTH / fWidth);
				popupWidth = NF_MAX_WIDTH;
			}
		}
		// Applies the minimums once more after the screen fitting, so the 378.9 width in the
		// example above ends up as 600 on a density of 2; at this point the ratio is no longer
		// kept.
		final int width_popup  = popupWidth  > NF_MIN_WIDTH  ? Math.round(popupWidth)  : NF_MIN_WIDTH;
		final int height_popup = popupHeight > NF_MIN_HEIGHT ? Math.round(popupHeight) : NF_MIN_HEIGHT;
		
		LayoutInflater layoutInflater 
          = (LayoutInflater)activity
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new layout is inflated on every show, so any tinting or sizing from an earlier board
		// does not carry over.
		layout = layoutInflater.inflate(R.layout.newsfeed0, null);
		popup = setupPopupWindow(activity, layout, width_popup, height_popup);
		
		// If showAtLocation throws, the buttons are never wired and the board reports failure.
		try {
			// Show a basic popup with the buttons
			popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			showingNews = false;
			return false;
		}
		
		// The buttons are wired only after the popup is showing; setupPreviousButton and
		// setupNextButton read sortedMessages, which must already be filled at this point.
		setupCloseButton(layout, popup);
		setupPreviousButton(layout, popup);
		setupGetItNowButton(layout, popup);
		setupNextButton(layout, popup);
		setupImageButton(layout, popup);
		
		// Both appear events fire together, right after the popup is shown and before the first
		// image is set.
		Newsfeed.instance().newsfeedBoardWillAppear();
		Newsfeed.instance().newsfeedBoardDidAppear();
		
		// The label is measured over the whole requested array, not just the kept messages, so the
		// button is sized once for the longest label. Paging with the arrows later only resizes
		// the text, not the button.
		String longestString = longestActionButtonTextString(messages);
		// Must run after setupPopupWindow, because it reads popup.getWidth() to limit the button
		// width.
		adjustActionButtonToText(layout, longestString);
		
		// Update news content picture
		displayMessage(layout);
		// Set only after displayMessage. A failed show leaves the previous value or sets false.
		showingNews = true;
		return true;
	}
	
	/**
	 * Not focusable, so the popup does not take key focus from the activity. Setting a background
	 * drawable is what lets the PopupWindow's own dismissal and outside handling work.
	 */
	PopupWindow setupPopupWindow(Context context, View layout, int width, int height) {
		
		PopupWindow popup = new PopupWindow(context);
		popup.setContentView(layout);
		popup.setWidth(width);
		popup.setHeight(height);
		popup.setFocusable(false);
		popup.setBackgroundDrawable(new ColorDrawable()); 
		// Runs when the popup actually closes; this is where the did-disappear event comes from,
		// after dismissBoard sent will-disappear.
		popup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Newsfeed.instance().newsfeedBoardDidDisappear();
				showingNews = false;
			}
		});
		
		return popup;
	}
	
	void setupCloseButton(View awmc_layout, final PopupWindow popup) {
		
		final ImageButton close = (ImageButton) awmc_layout.findViewById(R.id.newsfeed_button_close);
		close.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View btn) {
				dismissBoard();
			}
		});
		// The touch listener only tints and untints the button. Returning false lets the click
		// listener still receive the click.
		close.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					close.setColorFilter(closeButtonHighlightColor);
					break;
				case MotionEvent.ACTION_UP:
					close.clearColorFilter();
					break;
				}
				return false;
			}
		});
	}
	
	void setupPreviousButton(View awmc_layout, final PopupWindow popup) {
		
		final ImageButton btn = (ImageButton) awmc_layout.findViewById(R.id.newsfeed_button_prev);
		// With fewer than two messages the arrow is hidden and gets no listeners, so paging cannot
		// happen.
		if (sortedMessages.size() < 2) {
			btn.setVisibility(View.INVISIBLE);
			return;
		}
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View btn) {
				onClickedPreviousButton();
			}
		});
		btn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btn.setColorFilter(bottomButtonHighlightColor);
					break;
				case MotionEvent.ACTION_UP:
					btn.clearColorFilter();
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Wraps around: with three messages, going back from index 0 lands on index 2.
	 */
	void onClickedPreviousButton() {
		messageIndex--;
		if (messageIndex < 0) {
			messageIndex = sortedMessages.size() - 1;
		}
		displayMessage(layout);
	}
	
	void setupNextButton(View awmc_layout, final PopupWindow popup) {
		
		final ImageButton btn = (ImageButton) awmc_layout.findViewById(R.id.newsfeed_button_next);
		if (sortedMessages.size() < 2) {
			btn.setVisibility(View.INVISIBLE);
			return;
		}
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View btn) {
				onClickedNextButton();
			}
		});
		btn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btn.setColorFilter(bottomButtonHighlightColor);
					break;
				case MotionEvent.ACTION_UP:
					btn.clearColorFilter();
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Wraps forward: with three messages, index 2 goes to 0.
	 */
	void onClickedNextButton() {
		messageIndex++;
		if (messageIndex >= sortedMessages.size()) {
			messageIndex = 0;
		}
		displayMessage(layout);
	}
	
	/**
	 * Returns the label with the most characters among the requested IDs that are registered. A
	 * tie keeps the earlier one, and an empty array gives an empty string.
	 */
	String longestActionButtonTextString(int[] messages) {
		if (messages.length <= 0) {
			Log.e("NewsfeedGUI", "List of sorted messages is empty");
			return "";
		}

		NewsfeedMessageView messageView;
		int messageID;
		String longestButtonText = "";
		int longestButtonTextSize = 0;
		
		int messageSize = messages.length;
		for (int i = 0; i < messageSize; i++) {

			messageID = messages[i];
			if (!loadedMessages.containsKey(messageID)) {
				Log.e("NewsfeedGUI", "Message '" + messageID + "' not found!");
				continue;
			}
			
			messageView = loadedMessages.get(messageID);
			int textSize = messageView.actionButtonText.length();
			if (textSize > longestButtonTextSize) {
				longestButtonText = messageView.actionButtonText;
				longestButtonTextSize = textSize;
			}
		}
		return longestButtonText;
	}
	
	/**
	 * getDimension returns pixels, and dividing by density turns that back into the unit that
	 * setTextSize(float) takes, resetting both text views to the base size before measuring.
	 */
	void adjustActionButtonTextSizeToFit(View awmc_layout, int maxAllowedWitdh) {
		final float sizeOfTextInPixels = awmc_layout.getResources().getDimension(R.dimen.nf_action_button_text_size);
		float adjustedSizeOfTextInSp = sizeOfTextInPixels / displayDensity;
		TextView actionButtonTextShadow = (TextView) awmc_layout.findViewById(R.id.newsfeed_action_button_text_shadow);
		actionButtonTextShadow.setTextSize(adjustedSizeOfTextInSp);
		TextView actionButtonText = (TextView) awmc_layout.findViewById(R.id.newsfeed_action_button_text);
		actionButtonText.setTextSize(adjustedSizeOfTextInSp);
		
		// The paint object belongs to the TextView, so after each setTextSize the measurement
		// below reflects the new size.
		Paint paint = actionButtonText.getPaint();
		String completeText = actionButtonText.getText().toString();
		float compareTextInPixelsSize = paint.measureText(completeText,0,completeText.length());
		float maxTextWitdhWithSidePadding = maxAllowedWitdh + awmc_layout.getResources().getDimension(R.dimen.nf_action_button_side_section_width);
		// Shrinking starts when the text is wider than maxAllowedWitdh, but stops once it is
		// narrower than that limit plus one side section. For example, with a limit of 250 and a
		// side of 20, it stops below 270.
		if (compareTextInPixelsSize > maxAllowedWitdh) {
			boolean foundWorkableTextSize = false;
			while(!foundWorkableTextSize) {
				adjustedSizeOfTextInSp -= 0.5f;
				actionButtonText.setTextSize(adjustedSizeOfTextInSp);
				if (paint.measureText(completeText) < maxTextWitdhWithSidePadding) {
					foundWorkableTextSize = true;
				}
			}
			// The shadow copy gets the final size only once, after the loop.
			actionButtonTextShadow.setTextSize(adjustedSizeOfTextInSp);
		}
	}
	
	/**
	 * Sets the label for the current message. The available width is the middle image's layout
	 * width that adjustActionButtonToText set when the board opened.
	 */
	void setActionButtonText(View awmc_layout, String actionButtonTextString) {

		TextView actionButtonTextShadow = (TextView) awmc_layout.findViewById(R.id.newsfeed_action_button_text_shadow);
		actionButtonTextShadow.setText(actionButtonTextString);
		
		TextView actionButtonText = (TextView) awmc_layout.findViewById(R.id.newsfeed_action_button_text);
		actionButtonText.setText(actionButtonTextString);
		
		ImageView actionButtonContentModule = (ImageView) awmc_layout.findViewById(R.id.newsfeed_button_get_it_now_img_m);
		final int maxWidth = actionButtonContentModule.getLayoutParams().width;
		adjustActionButtonTextSizeToFit(awmc_layout, maxWidth);
	}
	
	/**
	 * Sizes the action button once per board. The middle section is as wide as the text, but at
	 * least its default width and at most what the popup leaves free. The whole button is that
	 * width plus both side sections.
	 */
	void adjustActionButtonToText(View awmc_layout, String actionButtonTextString) {

		TextView actionButtonTextShadow = (TextView) awmc_layout.findViewById(R.id.newsfeed_action_button_text_shadow);
		actionButtonTextShadow.setText(actionButtonTextString);
		
		TextView actionButtonText = (TextView) awmc_layout.findViewById(R.id.newsfeed_action_button_text);
		actionButtonText.setText(actionButtonTextString);

		
		Boolean isPortrait = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		
		ImageView actionButtonContentModule = (ImageView) awmc_layout.findViewById(R.id.newsfeed_button_get_it_now_img_m);
		int originalContentWidth = (int) awmc_layout.getResources().getDimension(R.dimen.nf_action_button_middle_section_width);
		// 45 density-independent units of padding, converted to pixels.
		final float addWidthWithSidePadding = displayDensity * 45;
		
		// Worked example with a popup width of 1048, side buttons of 80, borders of 10, margins of
		// 30 and 90 of padding: addWidth is 160+20+60+90 = 330, so maxWidth is 718.
		float addWidth = awmc_layout.getResources().getDimension(R.dimen.nf_bottom_side_buttons_width)*2 + awmc_layout.getResources().getDimension(R.dimen.nf_bg_border_component_size)*2;
		addWidth += isPortrait ? 
					awmc_layout.getResources().getDimension(R.dimen.nf_action_button_margin_sides_portrait)*2 :
					awmc_layout.getResources().getDimension(R.dimen.nf_action_button_margin_sides)*2 ;
		addWidth += addWidthWithSidePadding;
		int popupWitdh = popup.getWidth();
		int maxWidth = popupWitdh - (int) addWidth;
		// Keeps the default middle width within the free space on narrow popups.
		if (originalContentWidth > maxWidth) {
			originalContentWidth = maxWidth;
		}
		
		Paint paint = actionButtonText.getPaint();
		float compareTextInPixelsSize = paint.measureText(actionButtonTextString,0,actionButtonTextString.length());
		
		// With the example's default width of 200, text measuring 150 gives a width of 200; text
		// measuring 800 is over 718, so the text is shrunk and the width is set to 718.
		int newContentWidth = compareTextInPixelsSize < originalContentWidth ? originalContentWidth : (int) compareTextInPixelsSize;
		
		if (compareTextInPixelsSize > maxWidth) {
			adjustActionButtonTextSizeToFit(awmc_layout, (int) (maxWidth + awmc_layout.getResources().getDimension(R.dimen.nf_action_button_side_section_width)));
			newContentWidth = maxWidth;
		}
		
		actionButtonContentModule.getLayoutParams().width = newContentWidth;
		
		// The whole button spans the content plus both side sections
		RelativeLayout actionButton = (RelativeLayout) awmc_layout.findViewById(R.id.newsfeed_button_get_it_now);
		actionButton.getLayoutParams().width =  actionButtonContentModule.getLayoutParams().width + (int) awmc_layout.getResources().getDimension(R.dimen.nf_action_button_side_section_width)*2; 
		
		// Also readjust its margins
		RelativeLayout.LayoutParams actionButtonMarginParams = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
		// The margins use the same portrait or landscape values as the width budget above, so the
		// button fits the space computed there.
		int leftMargin = isPortrait ? (int) awmc_layout.getResources().getDimension(R.dimen.nf_action_button_margin_sides_portrait) :
									   (int) awmc_layout.getResources().getDimension(R.dimen.nf_action_button_margin_sides);
		int rigthMargin = leftMargin;
		int topMargin = 0, bottomMargin = 0;
		actionButtonMarginParams.setMargins(leftMargin, topMargin, rigthMargin, bottomMargin);
	}
	
	/**
	 * The action button is a RelativeLayout built from three images, so a press tints all three
	 * images together.
	 */
	void setupGetItNowButton(View awmc_layout, final PopupWindow popup) {
		
		final RelativeLayout actionButton = (RelativeLayout) awmc_layout.findViewById(R.id.newsfeed_button_get_it_now);
		final ImageView buttonImageLeft  = (ImageView) awmc_layout.findViewById(R.id.newsfeed_button_get_it_now_img_l);
		final ImageView buttonImageMiddle = (ImageView) awmc_layout.findViewById(R.id.newsfeed_button_get_it_now_img_m);
		final ImageView buttonImageRight = (ImageView) awmc_layout.findViewById(R.id.newsfeed_button_get_it_now_img_r);
		
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View btn) {
				onClickedGetItNowButton();
			}
		});
		actionButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					buttonImageLeft.setColorFilter(bottomButtonHighlightColor);
					buttonImageMiddle.setColorFilter(bottomButtonHighlightColor);
					buttonImageRight.setColorFilter(bottomButtonHighlightColor);
					break;
				case MotionEvent.ACTION_UP:
					buttonImageLeft.clearColorFilter();
					buttonImageMiddle.clearColorFilter();
					buttonImageRight.clearColorFilter();
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Reports the message now shown; messageIndex is always kept within sortedMessages by the
	 * paging code.
	 */
	void onClickedGetItNowButton() {
		Integer messageID = sortedMessages.get(messageIndex);
		Newsfeed.instance().newsfeedMessageGetItPressed(messageID);
	}
	
	/**
	 * Tapping the image acts like the action button, even when that button is hidden for a message
	 * with no upsell link.
	 */
	void setupImageButton(View awmc_layout, final PopupWindow popup) {
		
		final ImageButton imgbtn = (ImageButton) awmc_layout.findViewById(R.id.newsfeed_imageview_content);
		imgbtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View btn) {
				onClickedGetItNowButton();
			}
		});
		imgbtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imgbtn.setColorFilter(Color.argb(100, 0, 0, 0));
					break;
				case MotionEvent.ACTION_UP:
					imgbtn.clearColorFilter();
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Shows the message at messageIndex: the portrait bitmap in portrait when it exists, and
	 * otherwise the landscape bitmap, which may still be null.
	 */
	void displayMessage(View awmc_layout) {
		
		if (sortedMessages.isEmpty()) {
			Log.e("NewsfeedGUI", "List of sorted messages is empty");
			return;
		}
		// Guards against an index left over from a longer list; it resets to the first message.
		if (messageIndex >= sortedMessages.size()) {
			Log.e("NewsfeedGUI", "Messages index out of bounds -- going back to 0");
			messageIndex = 0;
		}
		int messageID = sortedMessages.get(messageIndex);
		if (!loadedMessages.containsKey(messageID)) {
			Log.e("NewsfeedGUI", "Message '" + messageID + "' not found!");
			return;
		}
		
		NewsfeedMessageView messageView = loadedMessages.get(messageID);
		Bitmap bmp = messageView.messageBitmapLandscape;
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && messageView.messageBitmapPortrait != null) {
			bmp = messageView.messageBitmapPortrait;
		}
		ImageButton imgbtn = (ImageButton) awmc_layout.findViewById(R.id.newsfeed_imageview_content);
		if (imgbtn != null) {
			imgbtn.setImageBitmap(bmp);
			// The displayed event fires only when the image view was found and the bitmap was set.
			Newsfeed.instance().newsfeedMessageDisplayed(messageID);
		}
		else Log.e("NewsfeedGUI", "image view for news_content was Null :((((");
	
		// This call resizes only the text; the button width set when the board opened stays.
		setActionButtonText(awmc_layout, messageView.actionButtonText);
		
		RelativeLayout actionButton = (RelativeLayout) awmc_layout.findViewById(R.id.newsfeed_button_get_it_now);
		if (!messageView.hasUpsellLink) {
			actionButton.setVisibility(View.INVISIBLE);
		} else {
			actionButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The dismissal is queued to the UI context, while the fields are cleared at once, so the
	 * board counts as closed right away. The did-disappear event follows later, from the dismiss
	 * listener.
	 */
	public void dismissBoard() {
        if ( popup != null ) {
            Newsfeed.instance().newsfeedBoardWillDisappear();
            // Captures the popup locally because the field is set to null below, before the queued
            // runnable runs.
            final PopupWindow finalPopup = popup;
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            	public void run() {
	                finalPopup.dismiss();
            	}
            });
        }
        popup = null;
        layout = null;
        showingNews = false;
	}
	
	/**
	 * The board is closed whenever the activity stops, through the listener registered in the
	 * constructor.
	 */
	@Override
	public void onStop() {
		dismissBoard();
	}
	boolean isShowingNewsfeed() {
		return showingNews;
	}
	
	/**
	 * A message with both URLs needs both bitmaps to count. A message missing a URL needs only the
	 * bitmap for the URL it has: portrait if the portrait URL is set, and landscape otherwise.
	 * Returns true at the first ready message.
	 */
	boolean hasAnyMessageReady() {
		for (NewsfeedMessageView message : loadedMessages.values()) {
			if (message.messageURLPortrait == null || message.messageURLPortrait.isEmpty() ||
				message.messageURLLandscape == null || message.messageURLLandscape.isEmpty())
			{
				if (message.messageURLPortrait != null && !message.messageURLPortrait.isEmpty()) {
					if (message.messageBitmapPortrait != null) return true;
				} else {
					if (message.messageBitmapLandscape != null) return true;
				}
				continue;
			}
			if (message.messageBitmapPortrait == null || message.messageBitmapLandscape == null) continue;
			return true;
		}
		return false;
	}
	
	/**
	 * Counts the messages whose image for the current orientation has arrived, skipping those
	 * without a URL for it. Returns -1 without an activity. Any other orientation value counts
	 * nothing.
	 */
	int numberLoadedMesssages() {
		activity = Velsavio.getActivity();
		if (activity == null) {
			Log.e("NewsfeedGUI", "Number of loaded messages requested but Newsfeed can't find the Velsavio activity.");
			return -1;
		}
		int count = 0;
		for (NewsfeedMessageView message : loadedMessages.values()) {
			switch (activity.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				if (message.messageURLLandscape == null || message.messageURLLandscape.isEmpty()) continue;
				if (message.messageBitmapLandscape != null) count++;
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				if (message.messageURLPortrait == null || message.messageURLPortrait.isEmpty()) continue;
				if (message.messageBitmapPortrait != null) count++;
				break;
			}
		}
		return count;
	}
	
	/**
	 * Uses the same filter as numberLoadedMesssages but returns the IDs. They come in HashMap
	 * iteration order, not in the order they were added.
	 */
	int[] loadedMessages() {
		activity = Velsavio.getActivity();
		if (activity == null) {
			Log.e("NewsfeedGUI", "Number of loaded messages requested but Newsfeed can't find the Velsavio activity.");
			return new int[0];
		}
		ArrayList<Integer> loadedMesssageList = new ArrayList<Integer>();
		for (NewsfeedMessageView message : loadedMessages.values()) {
			switch (activity.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				if (message.messageURLLandscape == null || message.messageURLLandscape.isEmpty()) continue;
				if (message.messageBitmapLandscape != null) loadedMesssageList.add(message.messageID);
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				if (message.messageURLPortrait == null || message.messageURLPortrait.isEmpty()) continue;
				if (message.messageBitmapPortrait != null) loadedMesssageList.add(message.messageID);
				break;
			}
		}
		int[] messageList = new int[loadedMesssageList.size()];
		for (int i = 0; i < loadedMesssageList.size(); i++) {
			messageList[i] = loadedMesssageList.get(i);
		}
		return messageList;
	}
	
	/**
	 * The second parameter is the landscape URL. Registering an existing ID replaces its entry and
	 * starts new downloads.
	 */
	void addMessage(Integer messageID, String messageURL, String messageURLPortrait, boolean hasUpsellLink, String actionButtonText) {
		
		NewsfeedMessageView messageView = new NewsfeedMessageView(messageID, messageURL, messageURLPortrait, hasUpsellLink, actionButtonText);
		loadedMessages.put(messageID, messageView);
		messageView.preload();
	}
	
	/**
	 * Closes any open board before removing the entry.
	 */
	void removeMessage(Integer messageID) {
		dismissBoard();
		loadedMessages.remove(messageID);
	}
	
	/**
	 * Replaces the map rather than clearing it, after closing the board.
	 */
	void clearAllMessages() {
		dismissBoard();
		loadedMessages = new HashMap<Integer, NewsfeedMessageView>();
	}
	
	/**
	 * Posts the show to the main looper and returns true at once, so the caller does not learn
	 * whether showBoardInternal succeeded.
	 */
	static boolean showBoard(final int[] messages) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            public void run() {
            	Newsfeed.instance().gui.showBoardInternal(messages);
            }
        });
		return true;
	}

	/**
	 * The static methods below each forward one call to the gui instance held by
	 * Newsfeed.instance().
	 */
	private static void preloadMessage(int messageID, String messageURL, String messageURLPortrait, boolean hasUpsellLink, String actionButtonText) {
		Newsfeed.instance().gui.addMessage(messageID, messageURL, messageURLPortrait, hasUpsellLink, actionButtonText);
	}
	
	private static void dismissNewsfeedBoard() {
		Newsfeed.instance().gui.dismissBoard();
	}
	
	private static void removeNewsfeedMessage(int messageID) {
		Newsfeed.instance().gui.removeMessage(messageID);
	}
	
	private static void clearNewsfeedMessages() {
		Newsfeed.instance().gui.clearAllMessages();
	}
	
	private static boolean isShowingNews() {
		return Newsfeed.instance().gui.isShowingNewsfeed();
	}

	private static boolean hasReadyMessages() {
		return Newsfeed.instance().gui.hasAnyMessageReady();
	}

	private static int loadedMessagesCount() {
		return Newsfeed.instance().gui.numberLoadedMesssages();
	}
	
	private static int[] getLoadedMessages() {
		return Newsfeed.instance().gui.loadedMessages();
	}
}
