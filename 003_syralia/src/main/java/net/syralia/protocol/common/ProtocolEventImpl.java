/*
 * Names an event and stamps it with the wall-clock milliseconds at construction. toString(prev)
 * reports the milliseconds elapsed since prev, padded on the left to eight characters, or prints a
 * dashed header when prev is null.
 */
package net.syralia.protocol.common;

/**
 * This class represents a timestamped protocol event used for
 * performance tracking.
 *
 */

public class ProtocolEventImpl implements ProtocolEvent
{
  private String name;
  private long   millis;

  public ProtocolEventImpl(String name)
  {
    this.name = name;
    this.millis = System.currentTimeMillis();
  }


  public long getMillis()
  {
    return millis;
  }


  public String toString(ProtocolEvent prev)
  {
    if (prev != null)
    {
      // For example, stamps of 1500 and 1200 give "300", which pad widens to five spaces followed
      // by 300.
      StringBuffer s = new StringBuffer("" + (this.millis - prev.getMillis()));
      pad(s);

      return (millis + " - " + s + " [msec] " + name);
    }
    else
    {
      return "------------------------------- " + name;
    }
  }


  public String toString()
  {
    return name;
  }


  private void pad(StringBuffer s)
  {
    while (s.length() < 8)
    {
      s.insert(0, " ");
    }
  }
}
