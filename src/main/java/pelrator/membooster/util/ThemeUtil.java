/*
 * Maps the user's stored appearance choice to resources. A string preference named THEME_KEY holds
 * one of DEFAULT_KEY, WHITE_KEY or GREEN_KEY, and each getter reads it afresh and returns the
 * matching drawable, color, style, visibility or ClockControlView.Theme. Many getters first check
 * RamBoosterApplication.hasPro and return the default-theme resource when it is false, while
 * getImage, getBackGroupMain and getBackGroupTitleBar read the preference regardless. A second
 * preference named KEY_NOTIFICATION holds the notification style the same way. Choice dialogs are
 * built with getAdapter and getAdapterNotificaton, the clicked position goes to setItemTheme or
 * setItemThemeNotification to be stored as a key, and getItemTheme, getItemThemeNotification,
 * getEntry and getEntryNotifi turn a stored key back into a position or label.
 */
package pelrator.membooster.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mivavan.common.pref.MCStringPreference;

import pelrator.membooster.R;
import pelrator.membooster.RamBoosterApplication;
import pelrator.membooster.db.Item;
import pelrator.membooster.service.SystemViewService;
import pelrator.membooster.view.ClockControlView;

public class ThemeUtil {
	/**
	 * Name of the preference that holds the main theme; the three keys below are the only values
	 * setItemTheme ever writes to it.
	 */
	public static final String THEME_KEY = "pelrator.membooster.theme.key";
	public static final String DEFAULT_KEY = "pelrator.membooster.theme.default";
	public static final String WHITE_KEY = "pelrator.membooster.theme.white";
	public static final String GREEN_KEY = "pelrator.membooster.theme.green";

	/**
	 * Values stored under the KEY_NOTIFICATION preference, written through
	 * setItemThemeNotification and read back by getImageSmartNotifi.
	 */
	public static final String KEY_NOTIFICATION_DEFAULT = "com.rambooster.theme.default.notification";
	public static final String KEY_NOTIFICATION_COLOR = "com.rambooster.theme.default.notification.color";
	public static final String KEY_NOTIFICATION_TRANSPARENT = "com.rambooster.theme.default.notification.transparency";
	public static final String KEY_NOTIFICATION = "com.rambooster.theme.key.notification";

	/**
	 * These values are the dialog positions used by setItemTheme and returned by getItemTheme. They
	 * must keep the same order as the items built in getAdapter.
	 */
	public static final int DEFAULT = 0;
	public static final int WHITE = 1;
	public static final int GREEN = 2;

	/**
	 * BACKGROUND to RUNNING span 0 to 3, the four positions in each image_main array returned by
	 * getImageMain.
	 */
	public static final int BACKGROUND = 0;
	public static final int HELP = 1;
	public static final int CACHE = 2;
	public static final int RUNNING = 3;
	public static final int SETTING = 0;
	public static final int UERS_BG = 1;
	public static final int USER_TEXT = 2;
	public static final int FREE_BG = 3;
	public static final int FREE_TEXT = 4;
	public static final int TEXT_SUM_RAM = 5;
	/**
	 * Positions in the notification choice; setItemThemeNotification and getItemThemeNotification
	 * translate between these and the KEY_NOTIFICATION_* strings.
	 */
	private static final int NOTIFICATION_DEFAULT = 0;
	private static final int NOTIFICATION_COLOR = 1;
	private static final int NOTIFICATION_TRANSPARENT = 2;
	/**
	 * Shared gauge themes returned by getThemeBooster, one per stored theme key, each built from
	 * the resource IDs and font file name that theme uses.
	 */
	private static final ClockControlView.Theme theme = new ClockControlView.Theme(R.drawable.memory_board_bg,
			R.drawable.memory_board_kim, R.drawable.btn_boost_normal, R.drawable.btn_boost_pressed,
			R.dimen.boost_bt_bottom, "font.ttf", R.color.text_ram_avail, R.dimen.textsize);

	private static final ClockControlView.Theme theme_white = new ClockControlView.Theme(R.drawable.memory_board_bg_white,
			R.drawable.memory_board_kim_white, R.drawable.btn_boost_normal_white, R.drawable.btn_boost_pressed_white,
			R.dimen.boost_bt_bottom_white, "font_white.ttf", R.color.text_ram_avail_white, R.dimen.textsize);

	private static final ClockControlView.Theme theme_green = new ClockControlView.Theme(R.drawable.memory_board_bg_green,
			R.drawable.memory_board_kim_green, R.drawable.btn_boost_normal_green, R.drawable.btn_boost_pressed_green,
			R.dimen.boost_bt_bottom_green, "", R.color.text_ram_avail_green, R.dimen.textsize_green);

	/**
	 * Gauge images picked by getImage; getOverlayIndicatorId reads indices 0 to 6, so each of
	 * these arrays needs at least seven entries.
	 */
	private static final int[] image_Default = {R.drawable.memory_10, R.drawable.memory_20, R.drawable.memory_30,
			R.drawable.memory_40, R.drawable.memory_50, R.drawable.memory_60, R.drawable.memory_70,};

	private static final int[] image_white = {R.drawable.memory_white_10, R.drawable.memory_white_20,
			R.drawable.memory_white_30, R.drawable.memory_white_40, R.drawable.memory_white_50,
			R.drawable.memory_white_60, R.drawable.memory_white_70,};

	private static final int[] image_green = {R.drawable.memory_green_10, R.drawable.memory_green_20,
			R.drawable.memory_green_30, R.drawable.memory_green_40, R.drawable.memory_green_50,
			R.drawable.memory_green_60, R.drawable.memory_green_70,};

	private static final int[] image_color_notification = new int[0];

	private static final int[] image_main_default = {R.drawable.ic_menu_settings, R.drawable.ic_menu_help,
			R.drawable.button_clear_cache, R.drawable.button_running_app,};

	private static final int[] image_main_white = {R.drawable.ic_menu_settings_white, R.drawable.ic_menu_help_white,
			R.drawable.button_clear_cache_white, R.drawable.button_running_app_white,};

	/**
	 * The green set reuses the white settings and help icons and has only its own cache and
	 * running buttons.
	 */
	private static final int[] image_main_green = {R.drawable.ic_menu_settings_white, R.drawable.ic_menu_help_white,
			R.drawable.button_clear_cache_green, R.drawable.button_running_app_green,};

	/**
	 * Returns the four main-screen icons for the stored theme. When hasPro is false the stored key
	 * is ignored and the default set comes back; a stored value that matches none of the three
	 * keys also gives the default set.
	 */
	public static int[] getImageMain(Context context) {
		if (!RamBoosterApplication.hasPro(context)) {
			return image_main_default;
		} else {
			MCStringPreference sp = new MCStringPreference(context, THEME_KEY);
			String key_theme = sp.getValue(DEFAULT_KEY);

			if (key_theme.equals(DEFAULT_KEY)) {
				return image_main_default;
			} else if (key_theme.equals(WHITE_KEY)) {
				return image_main_white;
			} else if (key_theme.equals(GREEN_KEY)) {
				return image_main_green;
			}
			return image_main_default;
		}
	}

	/**
	 * Maps the free share of memory to one of seven images. For avail 350 and total 1000, 3500 /
	 * 1000.0 is 3.5, truncated to index 3, which selects imgEngine[2]. Indices 0 and 1 share the
	 * first image, so anything below 20% free looks the same.
	 */
	public static int getOverlayIndicatorId(long avail, long total, Context context) {
		int indicatorId;

		// free memory in tenths of the total
		int index = (int) ((double) (avail * 10) / total);
		// Goes through getImage, which does not check hasPro, so the gauge follows the stored key
		// for every user.
		int[] imgEngine = getImage(context);
		switch (index) {
		case 0:
		case 1:
			indicatorId = imgEngine[0];
			break;
		case 2:
			indicatorId = imgEngine[1];
			break;
		case 3:
			indicatorId = imgEngine[2];
			break;
		case 4:
			indicatorId = imgEngine[3];
			break;
		case 5:
			indicatorId = imgEngine[4];
			break;
		case 6:
			indicatorId = imgEngine[5];
			break;
		case 7:
			indicatorId = imgEngine[6];
			break;
		// Index 8 or more, such as avail 900 of total 1000 giving 9, and any negative index from a
		// negative avail all use the last image.
		default:
			indicatorId = imgEngine[6];
			break;
		}
		return indicatorId;
	}

	/**
	 * Picks the status-bar icon for the style stored under KEY_NOTIFICATION. NOTIFICATION_DEFAULT
	 * uses ic_notification, NOTIFICATION_COLOR bands current memory in tenths as
	 * getOverlayIndicatorId does, and NOTIFICATION_TRANSPARENT has no case of its own, so it also
	 * gets ic_notification.
	 */
	public static int getImageSmartNotifi(Context context) {
		int indicatorId;
		// An unrecognised stored value makes getItemThemeNotification return -1, which falls to the
		// default case and the plain notification icon.
		String theme = new MCStringPreference(context, KEY_NOTIFICATION).getValue(KEY_NOTIFICATION_DEFAULT);
		int item = getItemThemeNotification(theme);
		switch (item) {
		case NOTIFICATION_DEFAULT:
			indicatorId = R.drawable.ic_notification;
			break;
		case NOTIFICATION_COLOR:
			long avail = Util.getAvailMemory(context) / 1048576;
			long total = Util.readTotalRam(context);
			int index = (int) ((double) (avail * 10) / total);
			switch (index) {
			case 0:
				indicatorId = image_color_notification[0];
				break;
			case 1:
				indicatorId = image_color_notification[0];
				break;
			case 2:
				indicatorId = image_color_notification[1];
				break;
			case 3:
				indicatorId = image_color_notification[2];
				break;
			case 4:
				indicatorId = image_color_notification[3];
				break;
			case 5:
				indicatorId = image_color_notification[4];
				break;
			case 6:
				indicatorId = image_color_notification[5];
				break;
			case 7:
				indicatorId = image_color_notification[6];
				break;
			default:
				indicatorId = image_color_notification[6];
				break;
			}
			break;
		default:
			indicatorId = R.drawable.ic_notification;
			break;
		}

		return indicatorId;
	}

	/**
	 * Same key lookup as getImageMain but with no hasPro check, so a stored white or green key
	 * selects its images even when hasPro is false.
	 */
	public static int[] getImage(Context context) {

		MCStringPreference sp = new MCStringPreference(context, THEME_KEY);
		String key_theme = sp.getValue(DEFAULT_KEY);
		if (key_theme.equals(DEFAULT_KEY)) {
			return image_Default;
		} else if (key_theme.equals(WHITE_KEY)) {
			return image_white;
		} else if (key_theme.equals(GREEN_KEY)) {
			return image_green;
		}
		return image_Default;
	}

	/**
	 * Plain array lookup; a KeyValue outside the bounds of theme throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getValueColor(int[] theme, int KeyValue) {
		return theme[KeyValue];
	}

	/**
	 * Each row shows a theme name with its preview image, and the items array is captured by the
	 * anonymous adapter so getView can find the icon for a position.
	 */
	public static ListAdapter getAdapter(Context mContext) {
		final Item[] items = {new Item(mContext.getString(R.string.theme_default), R.drawable.propotype_default),
				new Item(mContext.getString(R.string.theme_white), R.drawable.propotype_white),
				new Item(mContext.getString(R.string.theme_green), R.drawable.propotype_green),};

		ListAdapter adapter = new ArrayAdapter<Item>(mContext, android.R.layout.select_dialog_singlechoice,
				android.R.id.text1, items) {
			// ArrayAdapter fills text1 from Item.toString(), so the label depends on Item's
			// toString. Rows can come back through convertView, so the icon is set on every call;
			// setting it only on new rows would leave a reused row showing the previous item's
			// image.
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				// Zeros for top, right and bottom clear those sides, leaving only the left icon
				// with 20 pixels of gap before the text.
				tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
				tv.setCompoundDrawablePadding(20);
				return v;
			}
		};
		return adapter;
	}

	/**
	 * Offers only the default entry, so a click here can only give position 0, which
	 * setItemThemeNotification stores as KEY_NOTIFICATION_DEFAULT.
	 */
	public static ListAdapter getAdapterNotificaton(Context mContext) {
		final Item[] items = {new Item(mContext.getString(R.string.theme_default), R.drawable.ic_notification),};

		ListAdapter adapter = new ArrayAdapter<Item>(mContext, android.R.layout.select_dialog_singlechoice,
				android.R.id.text1, items) {
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
				tv.setCompoundDrawablePadding(20);
				return v;
			}
		};
		return adapter;
	}

	/**
	 * Stores the theme for a dialog position; any value other than 0, 1 or 2 matches no case, so
	 * nothing is written and the overlay is not refreshed.
	 */
	public static void setItemTheme(int which, Context mContext) {
		switch (which) {
		case DEFAULT:
			setTheme(ThemeUtil.DEFAULT_KEY, mContext);
			break;
		case WHITE:
			setTheme(ThemeUtil.WHITE_KEY, mContext);
			break;
		case GREEN:
			setTheme(ThemeUtil.GREEN_KEY, mContext);
			break;
		}
	}

	/**
	 * Writes the key first and calls SystemViewService.setOverlayIndicator after, so the overlay
	 * refresh happens only once the new value is stored.
	 */
	private static void setTheme(String string, Context mContext) {
		MCStringPreference sp = new MCStringPreference(mContext, THEME_KEY);
		sp.setValue(string);
		SystemViewService.setOverlayIndicator(mContext);
	}

	/**
	 * Positions outside 0 to 2 match no case and leave the stored notification style unchanged.
	 */
	public static void setItemThemeNotification(int which, Context mContext) {
		switch (which) {
		case NOTIFICATION_DEFAULT:
			setThemeNotificatiton(KEY_NOTIFICATION_DEFAULT, mContext);
			break;
		case NOTIFICATION_COLOR:
			setThemeNotificatiton(KEY_NOTIFICATION_COLOR, mContext);
			break;
		case NOTIFICATION_TRANSPARENT:
			setThemeNotificatiton(KEY_NOTIFICATION_TRANSPARENT, mContext);
			break;
		}
	}

	/**
	 * Unlike setTheme, this only stores the key and triggers no refresh; the new style takes
	 * effect the next time getImageSmartNotifi is called.
	 */
	private static void setThemeNotificatiton(String string, Context mContext) {
		MCStringPreference sp = new MCStringPreference(mContext, KEY_NOTIFICATION);
		sp.setValue(string);

	}

	/**
	 * Inverse of setItemTheme: maps a stored key back to its dialog position, or -1 for any other
	 * string. mTitle must not be null, since equals is called on it.
	 */
	public static int getItemTheme(String mTitle) {
		if (mTitle.equals(DEFAULT_KEY)) {
			return DEFAULT;
		} else if (mTitle.equals(WHITE_KEY)) {
			return WHITE;
		} else if (mTitle.equals(GREEN_KEY)) {
			return GREEN;
		}
		return -1;
	}

	/**
	 * Same mapping for the notification keys, with -1 for an unknown string and a
	 * NullPointerException for a null one.
	 */
	public static int getItemThemeNotification(String mTitle) {
		if (mTitle.equals(KEY_NOTIFICATION_DEFAULT)) {
			return NOTIFICATION_DEFAULT;
		} else if (mTitle.equals(KEY_NOTIFICATION_COLOR)) {
			return NOTIFICATION_COLOR;
		} else if (mTitle.equals(KEY_NOTIFICATION_TRANSPARENT)) {
			return NOTIFICATION_TRANSPARENT;
		}
		return -1;
	}

	/**
	 * Gives the display name for a theme key; unlike getItemTheme, an unknown key falls back to
	 * the default name rather than a marker value.
	 */
	public static String getEntry(String mTitle, Context mContext) {
		if (mTitle.equals(DEFAULT_KEY)) {
			return mContext.getString(R.string.theme_default);
		} else if (mTitle.equals(WHITE_KEY)) {
			return mContext.getString(R.string.theme_white);
		} else if (mTitle.equals(GREEN_KEY)) {
			return mContext.getString(R.string.theme_green);
		}
		return mContext.getString(R.string.theme_default);
	}

	/**
	 * Loads the main background as a Drawable through Resources, without a hasPro check; an
	 * unmatched key gets the default background.
	 */
	public static Drawable getBackGroupMain(Context mContext) {
		MCStringPreference sp = new MCStringPreference(mContext, THEME_KEY);
		String key_theme = sp.getValue(DEFAULT_KEY);
		if (key_theme.equals(DEFAULT_KEY)) {
			return mContext.getResources().getDrawable(R.drawable.app_background);
		} else if (key_theme.equals(WHITE_KEY)) {
			return mContext.getResources().getDrawable(R.drawable.app_background_white);
		} else if (key_theme.equals(GREEN_KEY)) {
			return mContext.getResources().getDrawable(R.drawable.app_background_green);
		}
		return mContext.getResources().getDrawable(R.drawable.app_background);
	}

	/**
	 * Returns a drawable resource ID rather than a Drawable, with the same key mapping as
	 * getBackGroupMain and likewise no hasPro check.
	 */
	public static int getBackGroupTitleBar(Context mContext) {
		MCStringPreference sp = new MCStringPreference(mContext, THEME_KEY);
		String key_theme = sp.getValue(DEFAULT_KEY);
		if (key_theme.equals(DEFAULT_KEY)) {
			return R.drawable.background_title_bar;
		} else if (key_theme.equals(WHITE_KEY)) {
			return R.drawable.background_title_bar_white;
		} else if (key_theme.equals(GREEN_KEY)) {
			return R.drawable.background_title_bar_green;
		}
		return R.drawable.background_title_bar;
	}

	/**
	 * Display name for a notification key; an unknown key gets the default theme's name.
	 */
	public static String getEntryNotifi(String mTitle, Context mContext) {
		if (mTitle.equals(KEY_NOTIFICATION_DEFAULT)) {
			return mContext.getString(R.string.theme_default);
		} else if (mTitle.equals(KEY_NOTIFICATION_COLOR)) {
			return mContext.getString(R.string.notification_color);
		} else if (mTitle.equals(KEY_NOTIFICATION_TRANSPARENT)) {
			return mContext.getString(R.string.notification_transparent);
		}
		return mContext.getString(R.string.theme_default);
	}

	/**
	 * Returns one of the static Theme instances, so every caller with the same stored key receives
	 * the same object.
	 */
	public static ClockControlView.Theme getThemeBooster(Context mContext) {
		if (!RamBoosterApplication.hasPro(mContext)) {
			return theme;
		} else {
			MCStringPreference sp = new MCStringPreference(mContext, THEME_KEY);
			String key_theme = sp.getValue(DEFAULT_KEY);
			if (key_theme.equals(DEFAULT_KEY)) {
				return theme;
			} else if (key_theme.equals(WHITE_KEY)) {
				return theme_white;
			} else if (key_theme.equals(GREEN_KEY)) {
				return theme_green;
			}
			return theme;
		}
	}

	/**
	 * Every branch returns R.style.DefaultTheme, so neither hasPro nor the stored key changes the
	 * result.
	 */
	public static int getThemeSherlock(Context mContext) {
		if (!RamBoosterApplication.hasPro(mContext)) {
			return R.style.DefaultTheme;
		} else {
			MCStringPreference sp = new MCStringPreference(mContext, THEME_KEY);
			String key_theme = sp.getValue(DEFAULT_KEY);
			if (key_theme.equals(DEFAULT_KEY)) {
				return R.style.DefaultTheme;
			} else if (key_theme.equals(WHITE_KEY)) {
				return R.style.DefaultTheme;
			} else if (key_theme.equals(GREEN_KEY)) {
				return R.style.DefaultTheme;
			}
			return R.style.DefaultTheme;
		}
	}

	/**
	 * Selector for the widget's boost button; when hasPro is false the default selector comes back
	 * whatever key is stored.
	 */
	public static int getSelecterBooster(Context mContext) {
		if (!RamBoosterApplication.hasPro(mContext)) {
			return R.drawable.button_selector_wg_booster_2x1;
		} else {
			MCStringPreference sp = new MCStringPreference(mContext, THEME_KEY);
			String key_theme = sp.getValue(DEFAULT_KEY);
			if (key_theme.equals(DEFAULT_KEY)) {
				return R.drawable.button_selector_wg_booster_2x1;
			} else if (key_theme.equals(WHITE_KEY)) {
				return R.drawable.button_selector_wg_booster_white_2x1;
			} else if (key_theme.equals(GREEN_KEY)) {
				return R.drawable.button_selector_wg_booster_green_2x1;
			}
			return R.drawable.button_selector_wg_booster_2x1;
		}
	}

	/**
	 * Selector for the widget's running button, chosen by the same hasPro check and key lookup as
	 * getSelecterBooster.
	 */
	public static int getSelecterRunning(Context mContext) {
		if (!RamBoosterApplication.hasPro(mContext)) {
			return R.drawable.button_selector_wg_running_2x1;
		} else {
			MCStringPreference sp = new MCStringPreference(mContext, THEME_KEY);
			String key_theme = sp.getValue(DEFAULT_KEY);
			if (key_theme.equals(DEFAULT_KEY)) {
				return R.drawable.button_selector_wg_running_2x1;
			} else if (key_theme.equals(WHITE_KEY)) {
				return R.drawable.button_selector_wg_running_white_2x1;
			} else if (key_theme.equals(GREEN_KEY)) {
				return R.drawable.button_selector_wg_running_green_2x1;
			}
			return R.drawable.button_selector_wg_running_2x1;
		}
	}

	/**
	 * Widget image for the stored theme, with the default image when hasPro is false or the key is
	 * unmatched.
	 */
	public static int getImageWidget(Context mContext) {
		if (!RamBoosterApplication.hasPro(mContext)) {
			return R.drawable.ic_widget;
		} else {
			MCStringPreference sp = new MCStringPreference(mContext, THEME_KEY);
			String key_theme = sp.getValue(DEFAULT_KEY);
			if (key_theme.equals(DEFAULT_KEY)) {
				return R.drawable.ic_widget;
			} else if (key_theme.equals(WHITE_KEY)) {
				return R.drawable.ic_widget_white;
			} else if (key_theme.equals(GREEN_KEY)) {
				return R.drawable.ic_widget_green;
			}
			return R.drawable.ic_widget;
		}
	}

	/**
	 * Returns a color resource ID, not a color value; the white and green themes both use
	 * android.R.color.white.
	 */
	public static int getColorTextWidget(Context mContext) {
		if (!RamBoosterApplication.hasPro(mContext)) {
			return R.color.text_color_widget;
		} else {
			MCStringPreference sp = new MCStringPreference(mContext, THEME_KEY);
			String key_theme = sp.getValue(DEFAULT_KEY);
			if (key_theme.equals(DEFAULT_KEY)) {
				return R.color.text_color_widget;
			} else if (key_theme.equals(WHITE_KEY)) {
				return android.R.color.white;
			} else if (key_theme.equals(GREEN_KEY)) {
				return android.R.color.white;
			}
			return R.color.text_color_widget;
		}
	}

	/**
	 * Color resource for the widget's RAM text, with one per theme and the default one when hasPro
	 * is false.
	 */
	public static int getColorTextRamWg(Context mContext) {
		if (!RamBoosterApplication.hasPro(mContext)) {
			return R.color.text_widget_ram;
		} else {
			MCStringPreference sp = new MCStringPreference(mContext, THEME_KEY);
			String key_theme = sp.getValue(DEFAULT_KEY);
			if (key_theme.equals(DEFAULT_KEY)) {
				return R.color.text_widget_ram;
			} else if (key_theme.equals(WHITE_KEY)) {
				return R.color.text_widget_ram_white;
			} else if (key_theme.equals(GREEN_KEY)) {
				return R.color.text_widget_ram_green;
			}
			return R.color.text_widget_ram;
		}
	}

	/**
	 * Color resource for the widget's running text, following the same mapping as
	 * getColorTextRamWg.
	 */
	public static int getColorTextRunningWg(Context mContext) {
		if (!RamBoosterApplication.hasPro(mContext)) {
			return R.color.text_widget_running;
		} else {
			MCStringPreference sp = new MCStringPreference(mContext, THEME_KEY);
			String key_theme = sp.getValue(DEFAULT_KEY);
			if (key_theme.equals(DEFAULT_KEY)) {
				return R.color.text_widget_running;
			} else if (key_theme.equals(WHITE_KEY)) {
				return R.color.text_widget_running_white;
			} else if (key_theme.equals(GREEN_KEY)) {
				return R.color.text_widget_running_green;
			}
			return R.color.text_widget_running;
		}
	}

	/**
	 * Returns View.VISIBLE for the default theme, for an unmatched key and whenever hasPro is
	 * false; white and green give View.GONE, which also removes the view from layout rather than
	 * just hiding it.
	 */
	public static int getVisiableLine(Context mContext) {
		if (!RamBoosterApplication.hasPro(mContext)) {
			return View.VISIBLE;
		} else {
			MCStringPreference sp = new MCStringPreference(mContext, THEME_KEY);
			String key_theme = sp.getValue(DEFAULT_KEY);
			if (key_theme.equals(DEFAULT_KEY)) {
				return View.VISIBLE;
			} else if (key_theme.equals(WHITE_KEY)) {
				return View.GONE;
			} else if (key_theme.equals(GREEN_KEY)) {
				return View.GONE;
			}
			return View.VISIBLE;
		}
	}

	public static class LoadDrable {

	}

}
