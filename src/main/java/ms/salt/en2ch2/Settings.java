/*
 * Loads user preferences from the default SharedPreferences into static fields that other code
 * reads directly. List-type preferences are stored as strings, parsed to an index and mapped to
 * pixel or threshold values. A flag makes the load happen once per process, so the first read()
 * call fixes the values.
 */
package ms.salt.en2ch2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Settings
{
	public static boolean		rl_mbShowImages;
	public static int			rl_mnImageSize;
	public static boolean		rl_mbAddArrow;
	public static int			cm_mnScrollAmount;
	public static boolean		rl_bUseScrollButton;
	public static int			rl_nFlickSensitivity;
	
	/**
	 * Set true at the end of read(); while it is true, read() returns without touching the fields,
	 * so preference edits made afterwards do not show up until something clears it.
	 */
	public static boolean		bInitialized;
	
	
	
	/**
	 * Precondition: context must resolve the pref_key string resources. A stored value that is not
	 * a number makes Integer.parseInt throw NumberFormatException, which leaves bInitialized false
	 * so the next call tries again.
	 */
	public static final void read(Context context)
	{
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        if (!bInitialized)
        {
			rl_mbShowImages = prefs.getBoolean(context.getString(R.string.pref_key_show_images), true);
			
			// Maps a list index to a pixel size, 16 px apart from 48 up to 160, then 192 and 16 px
			// apart again up to 320 (176 never occurs). For example, a stored "3" gives 96.
			int nImageSize = Integer.parseInt(prefs.getString(context.getString(R.string.pref_key_image_size), "2"));
			switch(nImageSize)
			{
				case 0:
					rl_mnImageSize = 48;
					break;
				
                case 1:
                    rl_mnImageSize = 64;
                    break;
				
				// default shares the case 2 branch, so an index outside 0..16 falls back to 80,
				// the same as the default "2".
				default:
				case 2:
					rl_mnImageSize = 80;
					break;
					
				case 3:
					rl_mnImageSize = 96;
					break;
					
				case 4:
					rl_mnImageSize = 112;
					break;
					
				case 5:
					rl_mnImageSize = 128;
					break;

                case 6:
                    rl_mnImageSize = 144;
                    break;

                case 7:
                    rl_mnImageSize = 160;
                    break;

                case 8:
                    rl_mnImageSize = 192;
                    break;

                case 9:
                    rl_mnImageSize = 208;
                    break;

                case 10:
                    rl_mnImageSize = 224;
                    break;

                case 11:
                    rl_mnImageSize = 240;
                    break;

                case 12:
                    rl_mnImageSize = 256;
                    break;

                case 13:
                    rl_mnImageSize = 272;
                    break;

                case 14:
                    rl_mnImageSize = 288;
                    break;

                case 15:
                    rl_mnImageSize = 304;
                    break;

                case 16:
                    rl_mnImageSize = 320;
                    break;
			}
			
			rl_mbAddArrow = prefs.getBoolean(context.getString(R.string.pref_key_add_arrow), true);
			
			// Used as the raw parsed number with no range check; the default is 95.
			cm_mnScrollAmount = Integer.parseInt(prefs.getString(context.getString(R.string.pref_key_scroll_amount), "95"));
			
			rl_bUseScrollButton = prefs.getBoolean(context.getString(R.string.pref_key_use_scroll_button), true);
			
			// Index 0..3 maps to 0, 100, 170 or 240. Any other index takes the empty default,
			// which leaves the field at its previous value (0 on the first load, since static ints
			// start at 0).
			int n = Integer.parseInt(prefs.getString(context.getString(R.string.pref_key_flick_sensitivity), "2"));
			switch(n)
			{
				case 0:
					rl_nFlickSensitivity = 0;
					break;
					
				case 1:
					rl_nFlickSensitivity = 100;
					break;
				
				case 2:
					rl_nFlickSensitivity = 170;
					break;
				
				case 3:
					rl_nFlickSensitivity = 240;
					break;
				
				default:
					break;
			}

			bInitialized = true;
		}
	}
}
