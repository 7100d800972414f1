/*
 * Gives the four texture coordinate pairs for a quad that shows the picture turned by a Rotation
 * and optionally mirrored. There is one fixed table per quarter turn. The rotation picks a table
 * through a lazily built ordinal table, and each requested flip copies it with s or t inverted.
 */
package com.galmeto.engine.live.lib;

public final class TextureUtils
{
  public static final float[] TEXTURE_NORMAL;
  private static int[] rotationIndex;
  /**
   * Each table holds four (s, t) pairs whose values are only 0 or 1. flipCoordinate relies on
   * that.
   */
  private static float[] TEXTURE_ROTATED_90 = {
	    1.0F, 1.0F,
	    1.0F, 0.0F,
	    0.0F, 1.0F,
	    0.0F, 0.0F
	  };
  private static float[] TEXTURE_ROTATED_180;
  private static float[] TEXTURE_ROTATED_270;
  
  static
  {
    TEXTURE_NORMAL = new float[] { 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F };
    // ROTATED_180 is NORMAL with s and t inverted in every pair, and ROTATED_270 is ROTATED_90
    // inverted the same way.
    TEXTURE_ROTATED_180 = new float[] { 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F };
    TEXTURE_ROTATED_270 = new float[] { 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F };
  }
  
  // Lazily built table mapping Rotation ordinals to switch case numbers
  private static int[] rotationSwitchTable()
  {
    // Entries left at 0 fall to the default case in getTextureCoords and give TEXTURE_NORMAL. That
    // includes constants missing at run time, which the NoSuchFieldError catches skip.
    int[] table = rotationIndex;
    
    if (table == null)
    {
    	// Indexed by ordinal, so its length follows the enum.
    	table = new int[Rotation.values().length];

      try
      {
    	  table[Rotation.NORMAL.ordinal()] = 1;
      }
      catch(NoSuchFieldError e)
      {
      }

      try
      {
    	  table[Rotation.ROTATION_180.ordinal()] = 3;
      }
      catch(NoSuchFieldError e)
      {
      }

      try
      {
    	  table[Rotation.ROTATION_270.ordinal()] = 4;
      }
      catch(NoSuchFieldError e)
      {
      }
      try
      {
    	  table[Rotation.ROTATION_90.ordinal()] = 2;
      }
      catch(NoSuchFieldError e)
      {
      }

      // Stored only after every entry has been filled.
      rotationIndex = table;
    }
    
    return table;
  }
  
  private TextureUtils()
  {
  }
  
  /**
   * With no flip the shared static array itself is returned, so callers must not write to it. A
   * null rotation throws NullPointerException.
   */
  public static float[] getTextureCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical)
  {
    float[] coords;
    // For example, ROTATION_180 has ordinal 2, the table holds 3 there, and case 3 picks
    // TEXTURE_ROTATED_180.
    switch (rotationSwitchTable()[rotation.ordinal()])
    {
    	default:
    		coords = TEXTURE_NORMAL;
    		break;
		case 2:
			coords = TEXTURE_ROTATED_90;
			break;
		case 3:
			coords = TEXTURE_ROTATED_180;
			break;
		case 4:
			coords = TEXTURE_ROTATED_270;
			break;
    }
  
    float[] flipped;
    // A horizontal flip inverts the even (s) indices and a vertical flip the odd (t) ones. For
    // example, TEXTURE_NORMAL flipped horizontally gives {1,1, 0,1, 1,0, 0,0}.
    if (flipHorizontal)
    	flipped = new float[] { flipCoordinate(coords[0]),
              coords[1],
              flipCoordinate(coords[2]),
              coords[3],
              flipCoordinate(coords[4]),
              coords[5],
              flipCoordinate(coords[6]),
              coords[7] };
    else
    	flipped = coords;
    // Each flip writes a new array, so the static tables never change; both flips applied to
    // NORMAL give the ROTATED_180 values.
    if (flipVertical)
    	coords = new float[] { flipped[0],
              flipCoordinate(flipped[1]),
              flipped[2],
              flipCoordinate(flipped[3]),
              flipped[4],
              flipCoordinate(flipped[5]),
              flipped[6],
              flipCoordinate(flipped[7]) };
    else
    	coords = flipped;
    return coords;
  }
  
  private static float flipCoordinate(float value)
  {
    // Any value other than exactly 0 maps to 0.
    return value == 0.0F ? 1.0F : 0.0F;
  }
}
