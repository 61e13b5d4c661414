package com.draderio.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Lets callers customise the pull-to-refresh header: labels for each stage, the loading drawable
 * and the font, without depending on the concrete layout class.
 */
public interface ILoadingLayout {

  /**
   * 设置下拉阶段显示的标签.
   * 
   * @param pullLabel Label to set
   */
  public void setPullLabel(CharSequence pullLabel);

  /**
   * 设置释放阶段显示的标签.
   * 
   * @param releaseLabel Label to set
   */
  public void setReleaseLabel(CharSequence releaseLabel);

  /**
   * 设置刷新阶段显示的标签.
   * 
   * @param refreshingLabel Label to set
   */
  public void setRefreshingLabel(CharSequence refreshingLabel);

  /**
   * 设置最后更新时间的标签.
   * 
   * @param label Label to set
   */
  public void setLastUpdatedLabel(CharSequence label);

  /**
   * 设置加载的可绘制项.
   * 
   * @param drawable Drawable to set
   */
  public void setLoadingDrawable(Drawable drawable);
  
  /**
   * 设置文字的字体
   * 
   * @param tf Typeface to set
   */
  public void setTextTypeface(Typeface tf);

}
