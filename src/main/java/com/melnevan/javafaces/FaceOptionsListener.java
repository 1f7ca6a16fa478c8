package com.melnevan.javafaces;

import java.util.EventListener;

/**  Handler for the Options Event. */

public interface FaceOptionsListener extends EventListener
{
  /**
   * Single callback for an options change. The event passed in is the only data given.
   */
  public void optionsChanged(FaceOptionsEvent event);
}
