/*
 * Reads and writes the app's stored settings through one shared Config. Each method builds a fresh
 * preference wrapper for a fixed key string, then either reads that key with a default or writes a
 * new value. No value is cached in the object, so a setter's write is what the next getter call
 * returns, and the key strings below are the only link between the two. Only the Context given on
 * the first get call is kept; later calls return the same instance and ignore their argument.
 */
package pelrator.membooster.util;

import android.content.Context;

import com.mivavan.common.pref.MCBooleanPreference;
import com.mivavan.common.pref.MCLongPreference;
import com.mivavan.common.pref.MCStringPreference;

public class Config
{
    private static Config instance = null;

    private Context context;

    private Config(Context context)
    {
        this.context = context;
    }

    public static Config get(Context context)
    {
        if (instance == null) {
            instance = new Config(context);
        }
        return instance;
    }
    
    /**
     * The size is stored as text and parsed on each read. A stored "1.5" gives 1.5f, while text
     * that is not a number, such as "abc", falls into the catch and gives 1, the same value as the
     * default used when nothing is stored.
     */
    public float getOverlayWidgetSize()
    {
    	try {
    	String sizeText = new MCStringPreference(context,
			"size_notification").getValue("1");
    	return Float.parseFloat(sizeText);
    	}
    	catch (NumberFormatException e)
    	{
    		return 1;
    	}
    }

    public long getAverageUsedRAM()
    {
        return new MCLongPreference(context, AVERAGE_MEMORY_VALUE).getValue(0);
    }

    public void setAverageUsedRAM(long averageMemory)
    {
        new MCLongPreference(context, AVERAGE_MEMORY_VALUE).setValue(averageMemory);
    }

    public long getCacheSize()
    {
        // Defaults to -1, which no real size of zero or more can equal, so a caller can tell a
        // size that was never saved apart from an empty cache.
        return new MCLongPreference(context, CACHE_SIZE).getValue(-1);
    }

    public void setCacheSize(long cacheSize)
    {
        new MCLongPreference(context, CACHE_SIZE).setValue(cacheSize);
    }

    public boolean isClearCacheConfirm()
    {
    	// This flag is only read here; with nothing stored it returns true, so the confirmation is
    	// on by default.
    	return new MCBooleanPreference(context, CLEAR_CACHE_CONFIRM)
    			.getValue(true);
    }
    
    public void setListShowApp(String listApp)
    {
        new MCStringPreference(context, LIST_SHOW_APP).setValue(listApp);
    }

    public String getListShowApp()
    {
        return new MCStringPreference(context, LIST_SHOW_APP).getValue("b");
    }
    
    public void setShowAppForgroup(boolean isSelected)
    {
    	new MCBooleanPreference(context,SHOW_APP_FOREGROUP)
    		.setValue(isSelected);
    }
    
    /**
     * All the show-app toggles in this group default to true, so every category is shown until the
     * user turns it off.
     */
    public boolean getShowAppForgroup()
    {
    	return new MCBooleanPreference(context,SHOW_APP_FOREGROUP)
    			.getValue(true);
    }
    
    public void setShowAppPerce(boolean isSelected)
    {
    	new MCBooleanPreference(context,SHOW_APP_PERCE)
    		.setValue(isSelected);
    }
    
    public boolean getShowAppPerce()
    {
    	return new MCBooleanPreference(context,SHOW_APP_PERCE)
    			.getValue(true);
    }
    
    public void setShowAppVisiable(boolean isSelected)
    {
    	new MCBooleanPreference(context,SHOW_APP_VISIABLE)
    		.setValue(isSelected);
    }
    
    public boolean getShowAppVisiable()
    {
    	return new MCBooleanPreference(context,SHOW_APP_VISIABLE)
    			.getValue(true);
    }
    
    public void setShowAppService(boolean isSelected)
    {
    	new MCBooleanPreference(context,SHOW_APP_SERVICE)
    		.setValue(isSelected);
    }
    
    public boolean getShowAppService()
    {
    	return new MCBooleanPreference(context,SHOW_APP_SERVICE)
    			.getValue(true);
    }
    
    public void setShowAppBackgroup(boolean isSelected)
    {
    	new MCBooleanPreference(context,SHOW_APP_BACKGROUP)
    		.setValue(isSelected);
    }
    
    public boolean getShowAppBackgroup()
    {
    	return new MCBooleanPreference(context,SHOW_APP_BACKGROUP)
    			.getValue(true);
    }
    
    public void setShowAppEmpty(boolean isSelected)
    {
    	new MCBooleanPreference(context,SHOW_APP_EMPTY)
    		.setValue(isSelected);
    }
    
    public boolean getShowAppEmpty()
    {
    	return new MCBooleanPreference(context,SHOW_APP_EMPTY)
    			.getValue(true);
    }
    
    public void setVersion3OrOlder(boolean b)
    {
    	new MCBooleanPreference(context, VERSION_3_OLDER).setValue(b);
    }
    
    public boolean isVersion3OrOlder()
    {
        // Defaults to false when nothing has been stored.
        return new MCBooleanPreference(context, VERSION_3_OLDER).getValue(false);
    }
    
    /**
     * These strings are the stored keys. Renaming one leaves any value saved under the old key
     * unreachable, and its getter falls back to its default.
     */
    public final static String SHOW_APP_BACKGROUP = "show_app_backgroup";
    public final static String SHOW_APP_EMPTY = "show_app_empty";
    public final static String SHOW_APP_SERVICE = "show_app_service";
    public final static String SHOW_APP_VISIABLE = "show_app_visiable";
    public final static String SHOW_APP_FOREGROUP = "show_app_fore_group";
    public final static String SHOW_APP_PERCE = "show_app_perce";
    public final static String IS_FIRST_TIME = "is_first_time_save_day";
    public final static String IS_TIME = "is_time_first_install";
    public final static String LIST_KILL_SELECT = "list_name_app_select_kill";
    
    
    private final static String VERSION_3_OLDER= "ver3";
    public final static String AVERAGE_MEMORY_VALUE = "averager_memory_value";
    public final static String DEFAULT_BOOST_LEVEL = "75";
    private final static String CACHE_SIZE = "cache_size_key";
    private final static String CLEAR_CACHE_CONFIRM = "clear_cache_confirm";
    private final static String LIST_SHOW_APP = "list_show_app";
		
	
}
