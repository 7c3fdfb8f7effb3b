/*
 * Wraps one pack of display settings and gives each setting a typed getter and, for most of them,
 * a setter under a fixed key built from a four-character code. Every getter passes a default that
 * is returned when the pack holds nothing under that key, so an empty pack yields a full set of
 * defaults. Booleans, ints, strings and nested packs are passed to setOption as they are. The two
 * transparency grid colors become java.awt.Color on read and an int on write. Keys that have only
 * a getter are public and are written through setPlainOption.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.awt.Color;

/**
 * Typed view of the application's display settings, the display pack of the application's
 * ModulePreferences. Values are read from and written to that pack directly. Colors are stored as
 * RGB ints; the public keys are the ones setPlainOption takes.
 */
public class CumulusApplicationDisplayPrefs extends BaseManager
{
	/**
	 * Each key is an int that JPack.buildKey makes from a four-character code; keeping the codes
	 * distinct keeps each setting in its own slot of the pack.
	 */
	private static final int KEY_ENLARGE_SMALLER_FIT_IMAGE = JPack.buildKey("EFIm");
	private static final int KEY_ENLARGE_SMALLER_FIT_IMAGE_PREVIEW_VIEW = JPack.buildKey("EFIv");
	private static final int KEY_REDUCE_BIGGER_FIT_IMAGE = JPack.buildKey("RFIm");
	private static final int KEY_REDUCE_BIGGER_FIT_IMAGE_PREVIEW_VIEW = JPack.buildKey("RFIv");
	private static final int KEY_ENLARGE_SMALLER_FIT_WIDTH = JPack.buildKey("EFWi");
	private static final int KEY_ENLARGE_SMALLER_FIT_WIDTH_PREVIEW_VIEW = JPack.buildKey("EFWv");
	private static final int KEY_REDUCE_BIGGER_FIT_WIDTH = JPack.buildKey("RFWi");
	private static final int KEY_REDUCE_BIGGER_FIT_WIDTH_PREVIEW_VIEW = JPack.buildKey("RFWv");
	private static final int KEY_ENLARGE_SMALLER_FIT_HEIGHT = JPack.buildKey("EFHe");
	private static final int KEY_ENLARGE_SMALLER_FIT_HEIGHT_PREVIEW_VIEW = JPack.buildKey("EFHv");
	private static final int KEY_REDUCE_BIGGER_FIT_HEIGHT = JPack.buildKey("RFHe");
	private static final int KEY_REDUCE_BIGGER_FIT_HEIGHT_PREVIEW_VIEW = JPack.buildKey("RFHv");
	private static final int KEY_CATEGORY_AUTO_PLAY_FIRST_AUDIO = JPack.buildKey("CaAP");
	private static final int KEY_RECORD_WINDOW_AUTO_PLAY_FIRST_AUDIO = JPack.buildKey("RWAP");
	private static final int KEY_RECORD_VIEW_AUTO_PLAY_FIRST_AUDIO = JPack.buildKey("RVAP");
	private static final int KEY_PREVIEW_WINDOW_AUTO_PLAY_FIRST_AUDIO = JPack.buildKey("PWAP");
	private static final int KEY_PREVIEW_VIEW_AUTO_PLAY_FIRST_AUDIO = JPack.buildKey("PVAP");
	private static final int KEY_CATEGORY_AUDIO_SETTINGS = JPack.buildKey("CaAS");
	private static final int KEY_RECORD_WINDOW_AUDIO_SETTINGS = JPack.buildKey("RWAS");
	private static final int KEY_RECORD_VIEW_AUDIO_SETTINGS = JPack.buildKey("RVAS");
	private static final int KEY_CATEGORY_WINDOW_MERGE_SELECTION = JPack.buildKey("CWMS");
	private static final int KEY_CATEGORY_WINDOW_ON_TOP = JPack.buildKey("CWOT");
	private static final int KEY_CATEGORY_WINDOW_SYNCHRONIZE = JPack.buildKey("CWSy");
	private static final int KEY_CATEGORY_WINDOW_SHOWS_ONE_OR_ALL_ASSETS = JPack.buildKey("CWOA");
	private static final int KEY_RECORD_WINDOW_MERGE_SELECTION = JPack.buildKey("RWMS");
	private static final int KEY_RECORD_WINDOW_ON_TOP = JPack.buildKey("RWOT");
	private static final int KEY_RECORD_WINDOW_SYNCHRONIZE = JPack.buildKey("RWSy");
	private static final int KEY_RECORD_WINDOW_SHOWS_ONE_OR_ALL_ASSETS = JPack.buildKey("RWOA");
	private static final int KEY_LINK_VIEW_SETS = JPack.buildKey("LiVS");
	private static final int KEY_PREVIEW_WINDOW_STAY_ON_TOP = JPack.buildKey("PWOT");
	private static final int KEY_SHOW_ACTIVE_SUBVIEW = JPack.buildKey("ShAS");
	private static final int KEY_USE_PREVIEW_TRANSPARENCY_GRID = JPack.buildKey("UPTG");
	private static final int KEY_USE_THUMBNAIL_TRANSPARENCY_GRID = JPack.buildKey("UTTG");
	private static final int KEY_HIDE_TOOLBAR_IN_FULLSCREEN = JPack.buildKey("HTFS");
	private static final int KEY_SHOW_ERROR_MESSAGE_PREVIEW_VIEW = JPack.buildKey("SEPV");
	private static final int KEY_SHOW_ERROR_MESSAGE_PREVIEW_WINDOW = JPack.buildKey("SEPW");
	private static final int KEY_ACTIVE_SUBVIEW_BACKGROUND_COLOR = JPack.buildKey("ASBC");
	private static final int KEY_ALARM_COLOR = JPack.buildKey("AlCo");
	private static final int KEY_PREDEFINED_IMAGE_SIZE = JPack.buildKey("PrIS");
	private static final int KEY_PREVIEW_DISPLAY = JPack.buildKey("PrDi");
	private static final int KEY_PREVIEW_IMAGE_SIZE = JPack.buildKey("PWIS");
	private static final int KEY_PREVIEW_VIEW_IMAGE_SIZE = JPack.buildKey("PVIS");
	/**
	 * Public, unlike most keys, because this value has no setter; callers write it with
	 * setPlainOption(PREVIEW_IMAGE_SIZE_OTHER, n).
	 */
	public static final int PREVIEW_IMAGE_SIZE_OTHER = JPack.buildKey("PWSO");
	public static final int PREVIEW_IMAGE_SIZE_OTHER_PREVIEW_VIEW = JPack.buildKey("PVSO");
	private static final int KEY_PREVIEW_TRANSPARENCY_GRID_SIZE = JPack.buildKey("PTGS");
	private static final int KEY_THUMBNAIL_TRANSPARENCY_GRID_SIZE = JPack.buildKey("TTGS");
	/**
	 * The six size keys below are public for the same reason: their getters have no setter, so
	 * setPlainOption is the only way this class offers to change them.
	 */
	public static final int PREVIEW_SIZE_SMALL = JPack.buildKey("PVSS");
	public static final int PREVIEW_SIZE_MEDIUM = JPack.buildKey("PVSM");
	public static final int PREVIEW_SIZE_LARGE = JPack.buildKey("PVSL");
	public static final int THUMBNAIL_SIZE_SMALL = JPack.buildKey("ThSS");
	public static final int THUMBNAIL_SIZE_MEDIUM = JPack.buildKey("ThSM");
	public static final int THUMBNAIL_SIZE_LARGE = JPack.buildKey("ThSL");
	private static final int KEY_PREVIEW_WINDOW_NAVIGATION_MODE = JPack.buildKey("PWNM");
	private static final int KEY_PREVIEW_VIEW_NAVIGATION_MODE = JPack.buildKey("PVNM");
	private static final int KEY_PREVIEW_WINDOW_SIZE = JPack.buildKey("PWSi");
	private static final int KEY_PRINTER_PROFILE = JPack.buildKey("PrPr");
	private static final int KEY_TRANSPARENCY_GRID_LIGHT_COLOR = JPack.buildKey("TGLC");
	private static final int KEY_TRANSPARENCY_GRID_DARK_COLOR = JPack.buildKey("TGDC");

	/**
	 * The saver argument is null, so this manager is built without a Saver; the values live in the
	 * pack handed in.
	 */
	public CumulusApplicationDisplayPrefs(JPack coreData)
	{
		super(coreData, null);
	}

	/**
	 * Stores an int under one of the public keys of this class.
	 */
	public void setPlainOption(int key, int value)
	{
		// No check is made that the key is one of the public ones, so any int key is accepted. For
		// example, setPlainOption(THUMBNAIL_SIZE_SMALL, 96) makes getThumbnailSizeSmall return 96
		// instead of its default 64.
		setOption(key, value);
	}

	/**
	 * With an empty pack, the enlarge getters return false and the reduce getters return true;
	 * this holds for the image, width and height groups alike.
	 */
	public boolean enlargeSmallerFitImage()
	{
		return getOption(KEY_ENLARGE_SMALLER_FIT_IMAGE, false);
	}

	public void setEnlargeSmallerFitImage(boolean value)
	{
		setOption(KEY_ENLARGE_SMALLER_FIT_IMAGE, value);
	}

	/**
	 * The PreviewView variant has its own key, so changing one never changes the other, and each
	 * of the pair must be set separately.
	 */
	public boolean enlargeSmallerFitImagePreviewView()
	{
		return getOption(KEY_ENLARGE_SMALLER_FIT_IMAGE_PREVIEW_VIEW, false);
	}

	public void setEnlargeSmallerFitImagePreviewView(boolean value)
	{
		setOption(KEY_ENLARGE_SMALLER_FIT_IMAGE_PREVIEW_VIEW, value);
	}

	public boolean reduceBiggerFitImage()
	{
		return getOption(KEY_REDUCE_BIGGER_FIT_IMAGE, true);
	}

	public void setReduceBiggerFitImage(boolean value)
	{
		setOption(KEY_REDUCE_BIGGER_FIT_IMAGE, value);
	}

	public boolean reduceBiggerFitImagePreviewView()
	{
		return getOption(KEY_REDUCE_BIGGER_FIT_IMAGE_PREVIEW_VIEW, true);
	}

	public void setReduceBiggerFitImagePreviewView(boolean value)
	{
		setOption(KEY_REDUCE_BIGGER_FIT_IMAGE_PREVIEW_VIEW, value);
	}

	public boolean enlargeSmallerFitWidth()
	{
		return getOption(KEY_ENLARGE_SMALLER_FIT_WIDTH, false);
	}

	public void setEnlargeSmallerFitWidth(boolean value)
	{
		setOption(KEY_ENLARGE_SMALLER_FIT_WIDTH, value);
	}

	public boolean enlargeSmallerFitWidthPreviewView()
	{
		return getOption(KEY_ENLARGE_SMALLER_FIT_WIDTH_PREVIEW_VIEW, false);
	}

	public void setEnlargeSmallerFitWidthPreviewView(boolean value)
	{
		setOption(KEY_ENLARGE_SMALLER_FIT_WIDTH_PREVIEW_VIEW, value);
	}

	public boolean reduceBiggerFitWidth()
	{
		return getOption(KEY_REDUCE_BIGGER_FIT_WIDTH, true);
	}

	public void setReduceBiggerFitWidth(boolean value)
	{
		setOption(KEY_REDUCE_BIGGER_FIT_WIDTH, value);
	}

	public boolean reduceBiggerFitWidthPreviewView()
	{
		return getOption(KEY_REDUCE_BIGGER_FIT_WIDTH_PREVIEW_VIEW, true);
	}

	public void setReduceBiggerFitWidthPreviewView(boolean value)
	{
		setOption(KEY_REDUCE_BIGGER_FIT_WIDTH_PREVIEW_VIEW, value);
	}

	public boolean enlargeSmallerFitHeight()
	{
		return getOption(KEY_ENLARGE_SMALLER_FIT_HEIGHT, false);
	}

	public void setEnlargeSmallerFitHeight(boolean value)
	{
		setOption(KEY_ENLARGE_SMALLER_FIT_HEIGHT, value);
	}

	public boolean enlargeSmallerFitHeightPreviewView()
	{
		return getOption(KEY_ENLARGE_SMALLER_FIT_HEIGHT_PREVIEW_VIEW, false);
	}

	public void setEnlargeSmallerFitHeightPreviewView(boolean value)
	{
		setOption(KEY_ENLARGE_SMALLER_FIT_HEIGHT_PREVIEW_VIEW, value);
	}

	public boolean reduceBiggerFitHeight()
	{
		return getOption(KEY_REDUCE_BIGGER_FIT_HEIGHT, true);
	}

	public void setReduceBiggerFitHeight(boolean value)
	{
		setOption(KEY_REDUCE_BIGGER_FIT_HEIGHT, value);
	}

	public boolean reduceBiggerFitHeightPreviewView()
	{
		return getOption(KEY_REDUCE_BIGGER_FIT_HEIGHT_PREVIEW_VIEW, true);
	}

	public void setReduceBiggerFitHeightPreviewView(boolean value)
	{
		setOption(KEY_REDUCE_BIGGER_FIT_HEIGHT_PREVIEW_VIEW, value);
	}

	/**
	 * Every auto-play flag defaults to false, with one key per place and no fallback from one to
	 * another.
	 */
	public boolean getCategoryAutoPlayFirstAudio()
	{
		return getOption(KEY_CATEGORY_AUTO_PLAY_FIRST_AUDIO, false);
	}

	public void setCategoryAutoPlayFirstAudio(boolean value)
	{
		setOption(KEY_CATEGORY_AUTO_PLAY_FIRST_AUDIO, value);
	}

	public boolean getRecordWindowAutoPlayFirstAudio()
	{
		return getOption(KEY_RECORD_WINDOW_AUTO_PLAY_FIRST_AUDIO, false);
	}

	public void setRecordWindowAutoPlayFirstAudio(boolean value)
	{
		setOption(KEY_RECORD_WINDOW_AUTO_PLAY_FIRST_AUDIO, value);
	}

	public boolean getRecordViewAutoPlayFirstAudio()
	{
		return getOption(KEY_RECORD_VIEW_AUTO_PLAY_FIRST_AUDIO, false);
	}

	public void setRecordViewAutoPlayFirstAudio(boolean value)
	{
		setOption(KEY_RECORD_VIEW_AUTO_PLAY_FIRST_AUDIO, value);
	}

	public boolean getPreviewWindowAutoPlayFirstAudio()
	{
		return getOption(KEY_PREVIEW_WINDOW_AUTO_PLAY_FIRST_AUDIO, false);
	}

	public void setPreviewWindowAutoPlayFirstAudio(boolean value)
	{
		setOption(KEY_PREVIEW_WINDOW_AUTO_PLAY_FIRST_AUDIO, value);
	}

	public boolean getPreviewViewAutoPlayFirstAudio()
	{
		return getOption(KEY_PREVIEW_VIEW_AUTO_PLAY_FIRST_AUDIO, false);
	}

	public void setPreviewViewAutoPlayFirstAudio(boolean value)
	{
		setOption(KEY_PREVIEW_VIEW_AUTO_PLAY_FIRST_AUDIO, value);
	}

	/**
	 * When nothing is stored, a new empty record pack is built as the default on every call; store
	 * changes by passing the pack to the matching setter.
	 */
	public JPack getCategoryAudioSettings()
	{
		return getOption(KEY_CATEGORY_AUDIO_SETTINGS, JPack.newRecordPack());
	}

	public void setCategoryAudioSettings(JPack value)
	{
		setOption(KEY_CATEGORY_AUDIO_SETTINGS, value);
	}

	public JPack getRecordWindowAudioSettings()
	{
		return getOption(KEY_RECORD_WINDOW_AUDIO_SETTINGS, JPack.newRecordPack());
	}

	public void setRecordWindowAudioSettings(JPack value)
	{
		setOption(KEY_RECORD_WINDOW_AUDIO_SETTINGS, value);
	}

	public JPack getRecordViewAudioSettings()
	{
		return getOption(KEY_RECORD_VIEW_AUDIO_SETTINGS, JPack.newRecordPack());
	}

	public void setRecordViewAudioSettings(JPack value)
	{
		setOption(KEY_RECORD_VIEW_AUDIO_SETTINGS, value);
	}

	/**
	 * Of the window flags, only synchronize defaults to true; merge selection and on top default
	 * to false, for the category and the record window alike.
	 */
	public boolean getCategoryWindowMergeSelection()
	{
		return getOption(KEY_CATEGORY_WINDOW_MERGE_SELECTION, false);
	}

	public void setCategoryWindowMergeSelection(boolean value)
	{
		setOption(KEY_CATEGORY_WINDOW_MERGE_SELECTION, value);
	}

	public boolean getCategoryWindowOnTop()
	{
		return getOption(KEY_CATEGORY_WINDOW_ON_TOP, false);
	}

	public void setCategoryWindowOnTop(boolean value)
	{
		setOption(KEY_CATEGORY_WINDOW_ON_TOP, value);
	}

	public boolean getCategoryWindowSynchronize()
	{
		return getOption(KEY_CATEGORY_WINDOW_SYNCHRONIZE, true);
	}

	public void setCategoryWindowSynchronize(boolean value)
	{
		setOption(KEY_CATEGORY_WINDOW_SYNCHRONIZE, value);
	}

	/**
	 * Stored as a plain int with no range check; the getter returns 0 when nothing is stored.
	 */
	public int getCategoryWindowShowsOneOrAllAssets()
	{
		return getOption(KEY_CATEGORY_WINDOW_SHOWS_ONE_OR_ALL_ASSETS, 0);
	}

	public void setCategoryWindowShowsOneOrAllAssets(int value)
	{
		setOption(KEY_CATEGORY_WINDOW_SHOWS_ONE_OR_ALL_ASSETS, value);
	}

	public boolean getRecordWindowMergeSelection()
	{
		return getOption(KEY_RECORD_WINDOW_MERGE_SELECTION, false);
	}

	public void setRecordWindowMergeSelection(boolean value)
	{
		setOption(KEY_RECORD_WINDOW_MERGE_SELECTION, value);
	}

	public boolean getRecordWindowOnTop()
	{
		return getOption(KEY_RECORD_WINDOW_ON_TOP, false);
	}

	public void setRecordWindowOnTop(boolean value)
	{
		setOption(KEY_RECORD_WINDOW_ON_TOP, value);
	}

	public boolean getRecordWindowSynchronize()
	{
		return getOption(KEY_RECORD_WINDOW_SYNCHRONIZE, true);
	}

	public void setRecordWindowSynchronize(boolean value)
	{
		setOption(KEY_RECORD_WINDOW_SYNCHRONIZE, value);
	}

	public int getRecordWindowShowsOneOrAllAssets()
	{
		return getOption(KEY_RECORD_WINDOW_SHOWS_ONE_OR_ALL_ASSETS, 0);
	}

	public void setRecordWindowShowsOneOrAllAssets(int value)
	{
		setOption(KEY_RECORD_WINDOW_SHOWS_ONE_OR_ALL_ASSETS, value);
	}

	public boolean getLinkViewSets()
	{
		return getOption(KEY_LINK_VIEW_SETS, false);
	}

	public void setLinkViewSets(boolean value)
	{
		setOption(KEY_LINK_VIEW_SETS, value);
	}

	public boolean getPreviewWindowStayOnTop()
	{
		return getOption(KEY_PREVIEW_WINDOW_STAY_ON_TOP, false);
	}

	public void setPreviewWindowStayOnTop(boolean value)
	{
		setOption(KEY_PREVIEW_WINDOW_STAY_ON_TOP, value);
	}

	public boolean getShowActiveSubview()
	{
		return getOption(KEY_SHOW_ACTIVE_SUBVIEW, false);
	}

	public void setShowActiveSubview(boolean value)
	{
		setOption(KEY_SHOW_ACTIVE_SUBVIEW, value);
	}

	/**
	 * Both transparency grids default to on, each with its own key and with its own grid size
	 * further below.
	 */
	public boolean getUsePreviewTransparencyGrid()
	{
		return getOption(KEY_USE_PREVIEW_TRANSPARENCY_GRID, true);
	}

	public void setUsePreviewTransparencyGrid(boolean value)
	{
		setOption(KEY_USE_PREVIEW_TRANSPARENCY_GRID, value);
	}

	public boolean getUseThumbnailTransparencyGrid()
	{
		return getOption(KEY_USE_THUMBNAIL_TRANSPARENCY_GRID, true);
	}

	public void setUseThumbnailTransparencyGrid(boolean value)
	{
		setOption(KEY_USE_THUMBNAIL_TRANSPARENCY_GRID, value);
	}

	public boolean hideToolbarInFullscreen()
	{
		return getOption(KEY_HIDE_TOOLBAR_IN_FULLSCREEN, false);
	}

	/**
	 * Defaults to false, unlike the two error message flags that follow.
	 */
	public void setHideToolbarInFullscreen(boolean value)
	{
		setOption(KEY_HIDE_TOOLBAR_IN_FULLSCREEN, value);
	}

	/**
	 * Defaults to true, set separately for the preview view and for the preview window.
	 */
	public boolean showErrorMessagePreviewView()
	{
		return getOption(KEY_SHOW_ERROR_MESSAGE_PREVIEW_VIEW, true);
	}

	public void setShowErrorMessagePreviewView(boolean value)
	{
		setOption(KEY_SHOW_ERROR_MESSAGE_PREVIEW_VIEW, value);
	}

	public boolean showErrorMessagePreviewWindow()
	{
		return getOption(KEY_SHOW_ERROR_MESSAGE_PREVIEW_WINDOW, true);
	}

	public void setShowErrorMessagePreviewWindow(boolean value)
	{
		setOption(KEY_SHOW_ERROR_MESSAGE_PREVIEW_WINDOW, value);
	}

	public int getActiveSubviewBackgroundColor()
	{
		// Returned as a raw int, unlike the transparency grid colors, which are wrapped in Color.
		return getOption(KEY_ACTIVE_SUBVIEW_BACKGROUND_COLOR, 0xE0E8F8);
	}

	public void setActiveSubviewBackgroundColor(int value)
	{
		setOption(KEY_ACTIVE_SUBVIEW_BACKGROUND_COLOR, value);
	}

	public int getAlarmColor()
	{
		return getOption(KEY_ALARM_COLOR, 0x808080);
	}

	public void setAlarmColor(int value)
	{
		setOption(KEY_ALARM_COLOR, value);
	}

	/**
	 * Defaults to 0, like the two image size settings that follow; no range check is made on set.
	 */
	public int getPredefinedImageSize()
	{
		return getOption(KEY_PREDEFINED_IMAGE_SIZE, 0);
	}

	public void setPredefinedImageSize(int value)
	{
		setOption(KEY_PREDEFINED_IMAGE_SIZE, value);
	}

	/**
	 * Defaults to 1, while the image size, navigation mode and window size settings here default
	 * to 0.
	 */
	public int getPreviewDisplay()
	{
		return getOption(KEY_PREVIEW_DISPLAY, 1);
	}

	public void setPreviewDisplay(int value)
	{
		setOption(KEY_PREVIEW_DISPLAY, value);
	}

	public int getPreviewImageSize()
	{
		return getOption(KEY_PREVIEW_IMAGE_SIZE, 0);
	}

	public void setPreviewImageSize(int value)
	{
		setOption(KEY_PREVIEW_IMAGE_SIZE, value);
	}

	public int getPreviewViewImageSize()
	{
		return getOption(KEY_PREVIEW_VIEW_IMAGE_SIZE, 0);
	}

	public void setPreviewViewImageSize(int value)
	{
		setOption(KEY_PREVIEW_VIEW_IMAGE_SIZE, value);
	}

	/**
	 * Read-only in this class, with a default of 640; a stored value comes from setPlainOption
	 * with the public key.
	 */
	public int getPreviewImageSizeOther()
	{
		return getOption(PREVIEW_IMAGE_SIZE_OTHER, 640);
	}

	public int getPreviewImageSizeOtherPreviewView()
	{
		return getOption(PREVIEW_IMAGE_SIZE_OTHER_PREVIEW_VIEW, 640);
	}

	/**
	 * The default grid size is 8 for previews and 4 for thumbnails.
	 */
	public int getPreviewTransparencyGridSize()
	{
		return getOption(KEY_PREVIEW_TRANSPARENCY_GRID_SIZE, 8);
	}

	public void setPreviewTransparencyGridSize(int value)
	{
		setOption(KEY_PREVIEW_TRANSPARENCY_GRID_SIZE, value);
	}

	public int getThumbnailTransparencyGridSize()
	{
		return getOption(KEY_THUMBNAIL_TRANSPARENCY_GRID_SIZE, 4);
	}

	public void setThumbnailTransparencyGridSize(int value)
	{
		setOption(KEY_THUMBNAIL_TRANSPARENCY_GRID_SIZE, value);
	}

	/**
	 * The preview defaults double from step to step, 128, 256 and 512, and the thumbnail defaults
	 * below follow the same pattern one step lower, 64, 128 and 256; a value set through
	 * setPlainOption replaces only its own step.
	 */
	public int getPreviewViewSizeSmall()
	{
		return getOption(PREVIEW_SIZE_SMALL, 128);
	}

	public int getPreviewViewSizeMedium()
	{
		return getOption(PREVIEW_SIZE_MEDIUM, 256);
	}

	public int getPreviewViewSizeLarge()
	{
		return getOption(PREVIEW_SIZE_LARGE, 512);
	}

	public int getThumbnailSizeSmall()
	{
		return getOption(THUMBNAIL_SIZE_SMALL, 64);
	}

	public int getThumbnailSizeMedium()
	{
		return getOption(THUMBNAIL_SIZE_MEDIUM, 128);
	}

	public int getThumbnailSizeLarge()
	{
		return getOption(THUMBNAIL_SIZE_LARGE, 256);
	}

	/**
	 * Both navigation modes default to 0 and are set independently of each other.
	 */
	public int getPreviewWindowNavigationMode()
	{
		return getOption(KEY_PREVIEW_WINDOW_NAVIGATION_MODE, 0);
	}

	public void setPreviewWindowNavigationMode(int value)
	{
		setOption(KEY_PREVIEW_WINDOW_NAVIGATION_MODE, value);
	}

	public int getPreviewViewNavigationMode()
	{
		return getOption(KEY_PREVIEW_VIEW_NAVIGATION_MODE, 0);
	}

	public void setPreviewViewNavigationMode(int value)
	{
		setOption(KEY_PREVIEW_VIEW_NAVIGATION_MODE, value);
	}

	/**
	 * Stored as a plain int, with 0 returned when nothing is set.
	 */
	public int getPreviewWindowSize()
	{
		return getOption(KEY_PREVIEW_WINDOW_SIZE, 0);
	}

	public void setPreviewWindowSize(int value)
	{
		setOption(KEY_PREVIEW_WINDOW_SIZE, value);
	}

	public String getPrinterProfile()
	{
		return getOption(KEY_PRINTER_PROFILE, "");
	}

	public void setPrinterProfile(String value)
	{
		setOption(KEY_PRINTER_PROFILE, value);
	}

	/**
	 * new Color(int) reads red, green and blue from the low 24 bits and makes the color opaque, so
	 * the default 0xFFFFFF gives opaque white, and any alpha in the top byte of a stored value is
	 * ignored on read.
	 */
	public Color getTransparencyGridLightColor()
	{
		return new Color(getOption(KEY_TRANSPARENCY_GRID_LIGHT_COLOR, 0xFFFFFF));
	}

	/**
	 * getRGB puts alpha in the top byte, so setting opaque white stores 0xFFFFFFFF, not the
	 * default 0xFFFFFF; both read back as the same Color, but a translucent color loses its alpha.
	 * A null color throws NullPointerException here.
	 */
	public void setTransparencyGridLightColor(Color color)
	{
		setOption(KEY_TRANSPARENCY_GRID_LIGHT_COLOR, color.getRGB());
	}

	public Color getTransparencyGridDarkColor()
	{
		// The default 0xCCCCCC reads as an opaque color with red, green and blue each 0xCC, that
		// is 204.
		return new Color(getOption(KEY_TRANSPARENCY_GRID_DARK_COLOR, 0xCCCCCC));
	}

	public void setTransparencyGridDarkColor(Color color)
	{
		setOption(KEY_TRANSPARENCY_GRID_DARK_COLOR, color.getRGB());
	}
}
