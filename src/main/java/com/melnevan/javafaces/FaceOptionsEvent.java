package com.melnevan.javafaces;

import java.util.EventObject;

/**  Event passed to a FaceOptionsListener when the options change. */

public class FaceOptionsEvent extends EventObject
{
  public FaceOptionsEvent(Object source)
  {
    super(source);
  }
}
