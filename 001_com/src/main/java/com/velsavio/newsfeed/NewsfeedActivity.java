/*
 * Shows a list of news messages as a fullscreen translucent dialog over the current activity and
 * reports its lifecycle to native code. The constructor stores the list and posts view setup to
 * the UI thread. There the popup size is derived from the first bitmap found for the current
 * orientation, a NewsfeedView is built for the first message, and the dialog is shown.
 * Previous/next navigation wraps messageIndex around the list and asks the view to show the new
 * message. dismissBoard, also called from onStop, reports the shown message, stops any video and
 * dismisses the dialog on the UI thread, gated by the showingNews flag.
 */
package com.velsavio.newsfeed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.mcservices.R;

import java.util.ArrayList;
import java.util.List;

public class NewsfeedActivity extends AbstractActivityListener
{
	public native void showMoreGames();
	/**
	 * Implemented natively and sent in pairs: WillAppear then DidAppear around showing the dialog,
	 * WillDisappear then DidDisappear around dismissing it.
	 */
	private native void newsfeedBoardWillAppear();
	private native void newsfeedBoardDidAppear();
	private native void newsfeedBoardWillDisappear();
	private native void newsfeedBoardDidDisappear();

	/**
	 * Receives the messageID of the message at messageIndex when the get-it-now button is pressed.
	 */
	private native void newsfeedMessageGetItPressed(int messageID);

	private Activity activity;

	/**
	 * Created in setViews on the UI thread, so it is null until that runs and stays null if
	 * setViews returns early.
	 */
	NewsfeedView newsfeedView;
	/**
	 * True only between a successful nDialog.show() and the start of dismissal or the dialog's
	 * dismiss listener.
	 */
	protected boolean showingNews = false;
	/**
	 * Built by setupDialog and set back to null by its dismiss listener.
	 */
	private Dialog nDialog;

	private List<NewsfeedMessage> messages = new ArrayList();

	/**
	 * Index into messages of the message on screen; navigation keeps it within 0 to size-1.
	 */
	private int messageIndex = 0;

	public NewsfeedActivity(NewsfeedStyleAndroid style,
							List<NewsfeedMessage> messageList,
							INewsfeedMediaManager mediaManager)
	{
		this.messages = messageList;

		// View creation touches windows and views, so it is posted to the UI thread; the
		// constructor returns before the board is shown, and setViews' boolean result is
		// discarded.
		Activity a = NewsfeedUtils.getActivity();
		a.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				NewsfeedActivity.this.setViews(style, mediaManager);
			}
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (newsfeedView != null)
		{
			newsfeedView.stopVideo();
		}
	}

	public void setStyle(NewsfeedStyleAndroid style)
	{
		if (newsfeedView != null)
		{
			newsfeedView.setStyle(style);
		}
	}

	/**
	 * Returns false without showing anything when there are no messages, no bitmap exists for the
	 * current orientation, or the view is invalid, and also when setting up or showing the dialog
	 * throws. It returns true only after the dialog is shown and DidAppear has been sent.
	 */
	private boolean setViews(NewsfeedStyleAndroid style, INewsfeedMediaManager mediaManager)
	{
		if ((messages == null) || (messages.isEmpty()))
		{
			return false;
		}

		activity = Velsavio.getActivity();

		showingNews = false;
		boolean orientationIsLandscape =
				Velsavio.getActivity().getResources().getConfiguration().orientation ==
				android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		Point popupDimensions = calculatePopupDimensions(orientationIsLandscape);
		if (popupDimensions == null)
		{
			return false;
		}
		float titleHeight = activity.getResources().getDimension(R.dimen.newsfeed_frame_title_height);
		float padding = activity.getResources().getDimension(R.dimen.newsfeed_frame_padding);

		// Half the vertical space left outside the popup, minus one pixel; e.g. screen height 1920
		// and popup height 1000 give (1920 - 1000) / 2 - 1 = 459, reduced by three paddings below.
		float maxButtonHeight = ((float) activity.getWindowManager().getDefaultDisplay().getHeight() - popupDimensions.y) / 2.0F - 1.0F;

		// popupDimensions.y / 2 is integer division done before adding the title height; e.g.
		// title 48 and popup height 1001 give 48 + 500 = 548.
		float arrowsCenterY = titleHeight + popupDimensions.y / 2;

		// The view opens on the first message, matching messageIndex's initial value of 0.
		NewsfeedMessage currentMessage = messages.get(0);
		newsfeedView = new NewsfeedView(activity,
				null,
				style,
				this,
				mediaManager,
				popupDimensions,
				currentMessage,
				messages.size(),
				orientationIsLandscape);

		// An invalid view aborts before any native appear callback is sent.
		if ((newsfeedView == null) || (!newsfeedView.isValid()))
		{
			Log.e("Newsfeed", "NewsfeedView couldn't be created/isn't valid. Newsfeed will not show");
			return false;
		}

		newsfeedView.setArrowsCenterY((int) arrowsCenterY);
		newsfeedView.setButtonMaxHeight((int) (maxButtonHeight - padding * 3));

		// WillAppear is sent before the dialog exists, so if setupDialog or show throws, native
		// code gets WillAppear without DidAppear.
		newsfeedBoardWillAppear();

		try
		{
			setupDialog();

			nDialog.show();

			newsfeedBoardDidAppear();
			showingNews = true;

			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	protected void onClickedGetItNowButton()
	{
		newsfeedMessageGetItPressed(this.messages.get(this.messageIndex).messageID);
	}

	public void dismissBoard()
	{
		// Returns early unless the board was shown successfully, which also means newsfeedView is
		// non-null below.
		if (!showingNews)
		{
			return;
		}

		if (newsfeedView.isPlayingVideo())
		{
			newsfeedView.stopVideo();
			newsfeedView.newsfeedBoardFinishedShowingVideo();
		}

		// The flag is cleared at once, so a repeated call, such as from onStop, returns early even
		// while the queued dismissal is still pending.
		showingNews = false;

		if ((this.messageIndex < this.messages.size()) && (this.messageIndex >= 0))
		{
			newsfeedView.newsfeedMessageDisplayed(this.messages.get(this.messageIndex).messageID);
		}

		if (nDialog != null)
		{
			newsfeedBoardWillDisappear();

			// Captures the current dialog so the queued Runnable dismisses this instance whatever
			// happens to the field later.
			final Dialog finalDialog = nDialog;
			Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
			{
				@Override
				public void run()
				{
					final Dialog nDialog = finalDialog;
					if (nDialog != null)
					{
						nDialog.dismiss();
					}
				}
			});
		}
	}

	protected void setupDialog()
	{
		nDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		nDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		nDialog.setContentView(newsfeedView);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		layoutParams.copyFrom(nDialog.getWindow().getAttributes());

		nDialog.getWindow().setAttributes(layoutParams);

		activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);


		// System UI flags build up by API level: 14 hides the navigation and status bars, 16 adds
		// a stable layout, and 19 adds sticky immersive mode so bars only appear briefly after a
		// swipe.
		if (Build.VERSION.SDK_INT >= 14)
		{
			int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
			if (Build.VERSION.SDK_INT >= 16)
			{
				flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

				if (Build.VERSION.SDK_INT >= 19)
				{
					flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				}
			}

			nDialog.getWindow().getDecorView().setSystemUiVisibility(flags);
		}

		// The listener runs after the dialog has actually closed, so DidDisappear is sent from
		// here. Nulling nDialog makes a later dismissBoard skip the disappear callbacks.
		nDialog.setOnDismissListener(new Dialog.OnDismissListener()
		{
			public void onDismiss(DialogInterface arg0)
			{
				showingNews = false;
				newsfeedBoardDidDisappear();
				nDialog = null;
			}
		});
	}

	/**
	 * The image size comes from the first message with a bitmap for the requested orientation. It
	 * is scaled to fill the screen along its longer side, then shrunk to the room left for the
	 * arrows, padding, title, dots and bottom button. Example: screen 1080x1920 and image 600x900
	 * scale by 1920/900 to 1280x1920. With limits 900x1500, the height step gives 1000x1500 and
	 * the width step gives 900x1350.
	 */
	protected Point calculatePopupDimensions(boolean landscape)
	{
		Display display = activity.getWindowManager().getDefaultDisplay();
		int maxScreenWidth = display.getWidth();
		int maxScreenHeight = display.getHeight();

		int imageWidth = 0;
		int imageHeight = 0;

		if (landscape == false)
		{
			// The loop stops at the first bitmap with a nonzero width.
			for (int i = 0; (imageWidth == 0) && (i < messages.size()); i++)
			{
				NewsfeedMessage message = messages.get(i);
				if (message.messageBitmapPortrait != null)
				{
					imageWidth = message.messageBitmapPortrait.getWidth();
					imageHeight = message.messageBitmapPortrait.getHeight();
				}
			}
		}
		else
		{
			for (int i = 0; (imageWidth == 0) && (i < messages.size()); i++)
			{
				NewsfeedMessage message = messages.get(i);
				if (message.messageBitmapLandscape != null)
				{
					imageWidth = message.messageBitmapLandscape.getWidth();
					imageHeight = message.messageBitmapLandscape.getHeight();
				}
			}
		}

		// A null result makes setViews abort without showing the board.
		if ((imageHeight == 0) || (imageWidth == 0))
		{
			return null;
		}

		float bestRatioToScreen = 1.0F;
		float imageRatio = (float) imageWidth / imageHeight;
		if (imageRatio > 1.0F)
		{
			bestRatioToScreen = maxScreenWidth / (float) imageWidth;
		}
		else
		{
			bestRatioToScreen = maxScreenHeight / (float) imageHeight;
		}

		float titleHeight = activity.getResources().getDimension(R.dimen.newsfeed_frame_title_height);
		float dotsHeight = NewsfeedUtils.DEFAULT_DOT_WIDTH + NewsfeedUtils.DEFAULT_DOT_MARGIN;
		float moreGamesButtonHeight = activity.getResources().getDimension(R.dimen.newsfeed_bottom_button_height) + NewsfeedUtils.DEFAULT_SMALL_DEVICES_MARGIN + activity.getResources().getDimension(R.dimen.newsfeed_frame_padding);
		float arrowButtonMarginAndSize = NewsfeedUtils.DEFAULT_ARROW_WIDTH + NewsfeedUtils.DEFAULT_ARROW_MARGIN * 3;
		float padding = activity.getResources().getDimension(R.dimen.newsfeed_frame_padding);

		// Subtracts, on each side, the arrow width, three arrow margins and one padding.
		int maxImageWidth = Math.round(maxScreenWidth - 2 * (arrowButtonMarginAndSize + padding));
		// Subtracts the bottom button block, the dots row, the title and six paddings.
		int maxImageHeight = Math.round(maxScreenHeight - (moreGamesButtonHeight + dotsHeight + titleHeight + padding * 6));

		float finalRatioToScreen = bestRatioToScreen;
		float finalWidth = imageWidth * finalRatioToScreen;
		float finalHeight = imageHeight * finalRatioToScreen;

		// Wide results are fitted to width first and then height, other results height first and
		// then width. Each step keeps the aspect ratio, so both limits hold after the second
		// check.
		if ((finalWidth / finalHeight) > 1.0F)
		{
			if (finalWidth > maxImageWidth)
			{
				finalRatioToScreen = maxImageWidth / finalWidth;
				finalWidth = finalRatioToScreen * finalWidth;
				finalHeight = finalRatioToScreen * finalHeight;
			}
			if (finalHeight > maxImageHeight)
			{
				finalRatioToScreen = maxImageHeight / finalHeight;
				finalWidth = finalRatioToScreen * finalWidth;
				finalHeight = finalRatioToScreen * finalHeight;
			}
		}
		else
		{
			if (finalHeight > maxImageHeight)
			{
				finalRatioToScreen = maxImageHeight / finalHeight;
				finalWidth = finalRatioToScreen * finalWidth;
				finalHeight = finalRatioToScreen * finalHeight;
			}
			if (finalWidth > maxImageWidth)
			{
				finalRatioToScreen = maxImageWidth / finalWidth;
				finalWidth = finalRatioToScreen * finalWidth;
				finalHeight = finalRatioToScreen * finalHeight;
			}
		}
		// The casts drop the fractional pixels.
		Point point = new Point((int) finalWidth, (int) finalHeight);
		return point;
	}

	@Override
	public void onStop()
	{
		dismissBoard();
	}

	/**
	 * Wraps from the first message to the last; e.g. with 3 messages, index 0 becomes -1 and then
	 * 2.
	 */
	protected void onClickedPreviousButton()
	{
		this.messageIndex -= 1;
		if (this.messageIndex < 0)
		{
			this.messageIndex = (this.messages.size() - 1);
		}
		displayMessage(false);
	}

	/**
	 * Wraps from the last message to the first; e.g. with 3 messages, index 2 becomes 3 and then
	 * 0. The true argument tells the view the direction of travel.
	 */
	protected void onClickedNextButton()
	{
		this.messageIndex += 1;
		if (this.messageIndex >= this.messages.size())
		{
			this.messageIndex = 0;
		}
		displayMessage(true);
	}

	/**
	 * Closes the board instead of showing a message when the view is missing or the list is empty,
	 * and resets an index past the end to 0.
	 */
	void displayMessage(boolean next)
	{
		if (newsfeedView == null)
		{
			Log.e("Newsfeed", "Can't display messages - newsfeedView is null!");
			dismissBoard();
			return;
		}
		if (this.messages.isEmpty())
		{
			Log.e("Newsfeed", "List of sorted messages is empty");
			dismissBoard();
			return;
		}

		if (this.messageIndex >= this.messages.size())
		{
			Log.e("Newsfeed", "Messages index out of bounds -- going back to 0");
			this.messageIndex = 0;
		}

		NewsfeedMessage message = this.messages.get(this.messageIndex);

		newsfeedView.displayMessage(message, next);
	}

	public boolean isShowingNewsfeed()
	{
		return showingNews;
	}

	/**
	 * Posts to the main looper, so this can be called from any thread while navigation still runs
	 * on the UI thread.
	 */
	public void showNext()
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				onClickedNextButton();
			}
		});
	}

	public void showPrevious()
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				onClickedPreviousButton();
			}
		});
	}
}
