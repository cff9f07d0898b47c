/*
 * Auto-play mode that scrolls the current page bitmap upward with the next page stacked directly
 * below it, moving mSpeed pixels per tick with a 100 ms sleep. doAutoPlay fetches a new page
 * whenever the offset is 0. drawAnimation resets the offset once it reaches exactly minus the view
 * height.
 */
package reader.framework.control;

import android.content.Context;
import android.graphics.Canvas;

import reader.framework.view.ContentPlayView;

public class ScollerPlayer extends AutoPlayer
{

	public ScollerPlayer(Context context, ContentPlayView pageview)
	{
		super(context, pageview);
	}
	
	private float scrollOffset;

	@Override
	public void initPosition()
	{
		scrollOffset = 0;
		
		mSpeed = 2;
		
		mMaxSpeed = 8.99f;
		mMinSpeed = 1;
	}

	@Override
	public void drawAnimation(Canvas canvas)
	{
		canvas.drawBitmap(mContentView.getCurPageBitmap(), 0, scrollOffset, null);
		canvas.drawBitmap(mContentView.getNextPageBitmap(), 0, scrollOffset + mContentView.getHeight(), null);
		
		if(scrollOffset == -mContentView.getHeight())
		{
			scrollOffset = 0;
		}
	}

	@Override
	protected void doAutoPlay()
	{
		if(scrollOffset == 0)
		{
			getNextPage();
		}
		
		scrollOffset -= mSpeed;
		// The clamp makes the offset land exactly on minus the height, which the equality test in
		// drawAnimation needs.
		if(scrollOffset < -mContentView.getHeight())
		{
			scrollOffset = -mContentView.getHeight();

		}
		invalidateView();

		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	
	
}
