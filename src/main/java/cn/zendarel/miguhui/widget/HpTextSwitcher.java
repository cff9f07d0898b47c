/*
 * Rotates a few search words through a TextSwitcher one at a time, with a 400ms slide-and-fade
 * between them. setScrollWords picks up to five words in random order and shows the first without
 * animation. A main-looper Handler then fires setNextWord, and the end of each out animation
 * schedules the next tick, so words change about 4 seconds after each transition finishes.
 * Scrolling starts on attach and stops on detach.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.zendarel.miguhui.R;

import java.util.Random;

import elmero.util.ReflectHelper;

public class HpTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory,
    Animation.AnimationListener {

  private LayoutInflater mLayoutInflater;
  private String[] mScrollWords;
  private static final int MAX_WORDS = 5;

  private int mCurIndex = 0;
  private Animation mAnimIn = null;
  private Animation mAnimOut = null;

  private MyHandler mHandler;
  private final Random mRandom = new Random();

  /**
   * Set while a tick is scheduled; it is not cleared when the message is handled, only by
   * stopScroll.
   */
  private boolean isScrolling = false;

  public HpTextSwitcher(Context context) {
    super(context);
    init(context);
  }

  public HpTextSwitcher(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    if (context instanceof Activity) {
      mLayoutInflater = ((Activity) context).getLayoutInflater();
    } else {
      mLayoutInflater = LayoutInflater.from(context);
    }

    // Bound to the main looper, so setNextWord and the switcher updates run on the UI thread
    // whichever thread calls in.
    mHandler = new MyHandler(context.getMainLooper());

    mAnimIn = buildAnimation(true);
    mAnimOut = buildAnimation(false);
    mAnimIn.setAnimationListener(this);
    mAnimOut.setAnimationListener(this);

    setInAnimation(mAnimIn);
    setOutAnimation(mAnimOut);
    // ViewSwitcher.setFactory calls makeView for both child views, so the inflater and animations
    // must be ready before this.
    setFactory(this);
    smoothAnim(this);
  }

  @Override
  protected void onAttachedToWindow() {
    // With no words, setNextWord just clears the text; with one word nothing is scheduled, so it
    // stays still.
    if (isScrollWordEmpty()) {
      setNextWord();
    } else if (mScrollWords.length > 1) {
      startScroll(4800);
    }
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    if (!isScrollWordEmpty()) {
      stopScroll();
    }
    super.onDetachedFromWindow();
  }

  // Hardware layer for smoother animation, called reflectively for old SDKs
  private void smoothAnim(View v) {
    if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
      ReflectHelper.callDeclaredMethod(v, "setLayerType",
          new Class[] { int.class, Paint.class }, new Object[] {
              Integer.valueOf(View.LAYER_TYPE_HARDWARE), null });
    }
  }

  @Override
  public View makeView() {
    // attachToRoot is false because ViewSwitcher adds the returned view itself.
    View view = mLayoutInflater.inflate(R.layout.hpv5_search_text, this, false);
    smoothAnim(view);
    return view;
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // Rescheduling here keeps the rotation going: stopScroll clears the flag left set since the
    // last tick, so startScroll can post the next one 4000ms later.
    if (mAnimOut.equals(animation)) {
      stopScroll();
      startScroll(4000);
    }

    // Removes the finished animation from its view, dropping the fill-after state so it does not
    // linger on that child.
    for (int index = 0; index < getChildCount(); index++) {
      View view = getChildAt(index);
      if (animation.equals(view.getAnimation())) {
        view.clearAnimation();
        break;
      }
    }
  }

  private boolean isScrollWordEmpty() {
    return mScrollWords == null || mScrollWords.length < 1;
  }

  public void setScrollWords(String[] words) {
    mScrollWords = ranWords(words);
    mCurIndex = 0;

    stopScroll();
    if (!isScrollWordEmpty()) {
      Runnable showFirst = new Runnable() {
        @Override
        public void run() {
          HpTextSwitcher.this.setCurrentText(mScrollWords[mCurIndex]);
        }
      };
      // setCurrentText swaps the text without animation; off the main thread it is posted to the
      // handler instead of run directly.
      if (Looper.myLooper() == Looper.getMainLooper()) {
        showFirst.run();
      } else {
        mHandler.post(showFirst);
      }

      if (mScrollWords.length > 1)
        startScroll(4800);
    } else {
      setCurrentText("");
    }
  }

  public CharSequence getText() {
    // Relies on the inflated item layout being a TextView.
    return isScrollWordEmpty() ? "" : ((TextView) getCurrentView()).getText();
  }

  private boolean exists(int[] values, int len, int value) {
    boolean exists = false;
    for (int index = 0; index < len; index++) {
      if (values[index] == value) {
        exists = true;
        break;
      }
    }
    return exists;
  }

  // Picks count distinct random indices in [0, range)
  private int[] ranArray(int count, int range) {
    int[] array = new int[count];
    for (int index = 0, num; index < array.length; ) {
      num = mRandom.nextInt(range);
      // Rejection sampling of distinct indices: it only ends when count is at most range, which
      // ranWords guarantees by using min.
      if (index == 0 || !exists(array, index, num)) {
        array[index++] = num;
      }
    }
    return array;
  }

  private String[] ranWords(String[] words) {
    if (words == null || words.length <= 1) {
      return words;
    }

    // Example: 8 words give 5 distinct random picks from indices 0..7, and 3 words give all 3 in
    // random order. Zero or one word is returned unchanged.
    String[] nWords = new String[Math.min(words.length, MAX_WORDS)];
    int[] nArray = ranArray(nWords.length, words.length);
    for (int i = 0; i < nWords.length; i++) {
      nWords[i] = words[nArray[i]];
    }
    return nWords;
  }

  private void setNextWord() {
    if (!isScrollWordEmpty()) {
      // Example with 3 words: index 2 advances to 3, which reaches the limit and wraps to 0.
      if (++mCurIndex >= Math.min(mScrollWords.length, MAX_WORDS)) {
        mCurIndex = 0;
      }
      // TextSwitcher.setText shows the next child with the in and out animations, unlike
      // setCurrentText.
      super.setText(mScrollWords[mCurIndex]);
      // The tick that led here left isScrolling set, so this call schedules nothing; the next tick
      // comes from onAnimationEnd.
      if (mScrollWords.length > 1)
        startScroll(4800);
    } else {
      super.setText("");
    }
  }

  public synchronized void startScroll(int delay) {
    if (!isScrolling) {
      isScrolling = true;
      mHandler.sendMessageDelayed(
          mHandler.obtainMessage(MyHandler.MSG), delay);
    }
  }

  public synchronized void stopScroll() {
    isScrolling = false;
    mHandler.removeMessages(MyHandler.MSG);
  }

  private Animation buildAnimation(boolean in) {
    AnimationSet set = new AnimationSet(true);

    Interpolator inter;
    if (in) {
      inter = new LinearInterpolator();
    } else {
      inter = new LinearInterpolator();
    }

    // In: fades from 0.1 to full while sliding down from one own height above. Out: fades to 0.1
    // while sliding down one height.
    Animation alpha = new AlphaAnimation(in ? 0.1f : 1f, in ? 1f : 0.1f);
    Animation translate = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
        0f, Animation.RELATIVE_TO_SELF, in ? -1f : 0f,
        Animation.RELATIVE_TO_SELF, in ? 0f : 1f);

    alpha.setDuration(400);
    alpha.setFillEnabled(true);
    alpha.setFillBefore(true);
    alpha.setFillAfter(true);
    alpha.setInterpolator(inter);

    translate.setDuration(400);
    translate.setFillEnabled(true);
    translate.setFillBefore(true);
    translate.setFillAfter(true);
    translate.setInterpolator(inter);

    set.addAnimation(alpha);
    set.addAnimation(translate);

    set.setDuration(400);
    set.setInterpolator(inter);
    set.setFillEnabled(true);
    set.setFillBefore(true);
    set.setFillAfter(true);
    return set;
  }

  private class MyHandler extends Handler {

    /**
     * Only a message tag, checked in handleMessage and removed by stopScroll.
     */
    static final int MSG = 777777;

    public MyHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      if (msg == null || msg.what != MyHandler.MSG) {
        return;
      }
      setNextWord();
    }
  };
}
