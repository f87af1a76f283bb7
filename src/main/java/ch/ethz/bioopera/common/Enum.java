package ch.ethz.bioopera.common;

import java.io.Serializable;

/**
 * This is an abstract class for use with typed enum constants.
 * 
 * The whole reason for that class is that Integer constants are
 * sometimes misused as Enums:
 * 
 * Example:
 * class Color { public static final RED=1; public static final BLUE=2; }
 * 
 * public void setColor(int color) { ... }
 * 
 * [...]
 * setColor(Color.RED);							// works fine
 * [...]
 * setColor(ch.ethz.inf.bioopera.ProcessCtl.STARTED);   // !?!?
 * 
 * You can use this class to achieve tight Enum emulation by subclassing it:
 * 
 * class Color extends Enum 
 * {
 *   public Color(int k) { super(k); }
 *   
 *   public static final Color RED = new Color(1);
 *   public static final Color BLUE = new Color(2);
 * }
 * 
 * This way, compile checkers can flag setColor(ProcessCtl...) as
 * an error, since the parameter has to be of type Color (which 
 * ProcessCtl is not)...
 */
abstract public class Enum implements Serializable {
	
  /**
   * Only the int is kept. Since equals is not overridden here, constants compare by identity.
   */
  private final int value;
  
  /**
   * Protected so that only subclasses define the constants.
   */
  protected Enum(int val)
	{
    value=val; 
  }
  
  public String toString()
	{
    // Gives just the number, e.g. "1" for RED in the example above.
    return String.valueOf(value);
  }
  
  public int toInt()
	{
	  return value;
  }
}
