/*
 * Provides a Metal color and font theme plus a static installer that adjusts Swing defaults for
 * the whole application. installUISpecials switches to the system look and feel, patches a few
 * UIManager entries, and enlarges every look-and-feel font by 2 points once per JVM when the
 * default locale is Japanese. It also registers a key post-processor that selects all text in the
 * text component that Tab or Shift-Tab moves to. A theme instance returns six fixed colors and
 * reads six fonts lazily from its bundle, then from the shared "javautils" fallback, then from
 * DefaultMetalTheme. Nothing in the installer creates or installs a theme instance, so the two
 * parts are used independently.
 */
package com.norridex.common.utils.ui.swing.theme;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.SwingMemoryLeakCleaner;
import com.norridex.cumulus.utils.Str;

import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.text.JTextComponent;

/**
 * Metal theme for Canto applications, based on DefaultMetalTheme.<br>
 * The fonts can be set by keys in the resource bundle; if a key is missing the fallback bundle
 * "javautils" is used.
 * 
 * @see java.util.ResourceBundle
 * @see com.norridex.common.utils.ui.swing.helper.BundleHelper
 */
public final class CantoTheme extends DefaultMetalTheme {
    /**
     * Client property key for a javax.swing.text.JTextComponent.<br>
     * If set to Boolean.TRUE, the text of the component is not selected when it is reached by tabbing.<br>
     * javax.swing.text.JTextComponent.putClientProperty(CLIENT_KEY_SKIP_TEXTPANE_SELECT_ALL, Boolean.TRUE)
     */
    public final static Object CLIENT_KEY_SKIP_TEXTPANE_SELECT_ALL = new Object();
    
    /**
     * Set only after the Japanese enlargement has run, so a second call to installUISpecials does
     * not add another 2 points (12 becomes 14, not 16).
     */
    private static boolean fontCorrectionApplied = false;
    
    /**
     * Install own specials to JVMs LookAndFeel<br>
     * <ul>
     * <li>set system L&F as default</li>
     * <li>change some UIManager colors and text fonts</li>
     * <li>enlarge fonts for Japanese locale</li>
     * <li>initialize SwingMemoryLeakCleaner</li>
     * <li>select text of text components when tabbing into them</li>
     * </ul>
     **/
    public static void installUISpecials() {
        try {
            // A failure is ignored and the current look and feel stays active; every later step
            // reads its defaults from whichever look and feel is then installed.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
        }
        
        //* -- Set some fonts as UIManager defaults
        try {
            
            //* -- change main bg-colors
            UIManager.put("Viewport.background", Color.white);
            UIManager.put("Table.gridColor", Color.gray);
            
            //* Change some fonts
            Font fieldFont = ((Font) UIManager.get("TextField.font"));
            // TextArea takes the text field font object whole, while the next three keys keep
            // their own family and style and take only its size.
            UIManager.put("TextArea.font", fieldFont);
            applyFontSizeToAnotherFont(fieldFont, "FormattedTextField.font");
            applyFontSizeToAnotherFont(fieldFont, "PasswordField.font");
            applyFontSizeToAnotherFont(fieldFont, "TextPane.font");
            
        } catch (Exception ex) {
        }
            
        //------ correct fonts for Japanese locale (+2 size)
        try {
            // Compares language codes only, so every Japanese locale qualifies regardless of
            // country.
            if ((Locale.getDefault().getLanguage()).equals(Locale.JAPANESE.getLanguage()) && (!fontCorrectionApplied)) {
                
                UIDefaults defs = UIManager.getLookAndFeelDefaults();
                for (Object key : defs.keySet()) {
                    // getFont yields null for entries whose value is not a Font, so colors,
                    // borders and other entries are left untouched.
                    Font font = defs.getFont(key);
                    if (font != null) {
                        // deriveFont keeps family and style; a size-12 font becomes 14.
                        Font largerFont = font.deriveFont((float) (font.getSize() + 2));
                        defs.put(key, largerFont);
                    }
                }
                fontCorrectionApplied = true;
            }
        } catch (Exception ignore0) {
        }
        
        //---------- initialize SwingMemoryLeakCleaner
        try {
            // Throwable is caught so that even an Error from the cleaner does not prevent the key
            // post-processor from being registered below.
            SwingMemoryLeakCleaner.init();
        } catch (Throwable ignored) {
        }
        
        //---- Add AWT key event post processor
        // Set the instance to globally receive key events after dispatching.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().
                addKeyEventPostProcessor(new SelectAllTextOnTabbingKeyPostProcessor());
    }
    
    /** helper for {@link #installUISpecials()}: gives the font of key the size of srcFont */
    private static void applyFontSizeToAnotherFont(final Font srcFont, final String key) {
        // A value that is not a Font throws ClassCastException here; the caller's catch swallows
        // it, and the remaining font steps in that block are skipped.
        Font f = (Font)UIManager.get(key);
        
        if (srcFont != null && f != null) {
            // Example: a size-13 TextField font and a size-11 PasswordField font give a size-13
            // PasswordField font in the PasswordField's own family.
            Font newFormattedFont = f.deriveFont((float)srcFont.getSize());
            UIManager.put(key, newFormattedFont);
        }
    }
    
    /**
     * Selects the whole text of a text component that gets the focus by tabbing (forward or backward),
     * unless the component has the client property {@link CantoTheme#CLIENT_KEY_SKIP_TEXTPANE_SELECT_ALL}
     * set to Boolean.TRUE.
     */
    static private class SelectAllTextOnTabbingKeyPostProcessor implements KeyEventPostProcessor {
        
        /**
         * Read once in the constructor from the manager's default traversal keys; keys set later,
         * or set on individual components, are not seen by this processor.
         */
        private Set<AWTKeyStroke> forwardKeys = null;
        private Set<AWTKeyStroke> backwardKeys = null;
        
        public SelectAllTextOnTabbingKeyPostProcessor() {
            KeyboardFocusManager mgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            forwardKeys = mgr.getDefaultFocusTraversalKeys(
                    KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
            backwardKeys = mgr.getDefaultFocusTraversalKeys(
                    KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
        }
        
        /**
         * keyEvent is a forward or backward traversal key: "select all" in the next JTextComponent if and
         * only-if its not prevented by ClientProperty {@link javax.swing.text.JTextComponent#getClientProperty(Object)}
         */
        public boolean postProcessKeyEvent(KeyEvent evt) {
            // Only KEY_PRESSED is examined, because the default traversal keystrokes are pressed
            // strokes; typed and released events of the same key pass through unchanged.
            if (evt.getID() == KeyEvent.KEY_PRESSED) {
                Component sourceComponent = evt.getComponent();
                if (sourceComponent != null) {
                    Container focusCycleRootAncestor =
                            sourceComponent.getFocusCycleRootAncestor();
                    // Without a focus cycle root there is no traversal policy to ask which
                    // component comes next.
                    if (focusCycleRootAncestor == null) {
                        return false;
                    }
                    
                    AWTKeyStroke awtKeyStroke = AWTKeyStroke.
                            getAWTKeyStrokeForEvent(evt);
                    FocusTraversalPolicy focusTraversalPolicy = focusCycleRootAncestor.getFocusTraversalPolicy();
                    
                    // The target is worked out from the event's source through the same policy
                    // that traversal uses, rather than from whichever component owns the focus
                    // now.
                    if (awtKeyStroke != null && focusTraversalPolicy != null) {
                        if (forwardKeys.contains(awtKeyStroke)) {
                            // Forward traversal
                            Component componentAfter = focusTraversalPolicy.
                                    getComponentAfter(focusCycleRootAncestor, sourceComponent);
                            if (componentAfter instanceof JTextComponent) {
                                
                                JTextComponent textComponent = (JTextComponent) componentAfter;
                                // An absent or null property, or any value other than
                                // Boolean.TRUE, lets the selection happen.
                                if (!Boolean.TRUE.equals(textComponent.getClientProperty(
                                        CLIENT_KEY_SKIP_TEXTPANE_SELECT_ALL))) {
                                    // Placing the caret at the end and then moving it to 0 selects
                                    // everything with the caret at the start; for "abc" the mark
                                    // is 3 and the dot is 0.
                                    textComponent.setCaretPosition(
                                            textComponent.getDocument().getLength());
                                    textComponent.moveCaretPosition(0);
                                }
                            }
                            
                        } else if (backwardKeys.contains(awtKeyStroke)) {
                            // Backward traversal
                            Component componentBefore = focusTraversalPolicy.
                                    getComponentBefore(focusCycleRootAncestor, sourceComponent);
                            if (componentBefore instanceof JTextComponent) {
                                
                                JTextComponent textComponent = (JTextComponent) componentBefore;
                                if (!Boolean.TRUE.equals(textComponent.getClientProperty(
                                        CLIENT_KEY_SKIP_TEXTPANE_SELECT_ALL))) {
                                    // Same selection as the forward case, applied to the component
                                    // before the source.
                                    textComponent.setCaretPosition(
                                            textComponent.getDocument().getLength());
                                    textComponent.moveCaretPosition(0);
                                }
                            }
                        }
                    }
                }
            }
            
            // event is not consumed here
            return false;
        }
    }
    
    /**
     * Metal derives its control, highlight and shadow colors from the six getters below, which
     * return these fixed values.
     */
    private final ColorUIResource primary1 = new ColorUIResource(0x00, 0x3d, 0x97);
    private final ColorUIResource primary2 = new ColorUIResource(0x00, 0x80, 0xb9);
    private final ColorUIResource primary3 = new ColorUIResource(0x88, 0xdb, 0xff);
    private final ColorUIResource secondary1 = new ColorUIResource(0x8C, 0x92, 0x89);
    private final ColorUIResource secondary2 = new ColorUIResource(0xBE, 0xC2, 0xBC);
    private final ColorUIResource secondary3 = new ColorUIResource(0xE6, 0xE6, 0xE6);
    
    
    /* Fonts */
    private FontUIResource controlFont;
    /**
     * Each font field stays null until its getter first runs; after that the cached value is
     * returned and the bundle is not read again.
     */
    private FontUIResource systemFont;
    private FontUIResource userFont;
    private FontUIResource menuTextFont;
    private FontUIResource windowTitleFont;
    private FontUIResource subTextFont;
    
    private static final String BUNDLE_CANTO_THEME_ROOT = "com.norridex.ui.cantotheme";
    /**
     * Key text is the root plus a suffix, for example
     * "com.norridex.ui.cantotheme.font.subTextFont".
     */
    public static final String BUNDLE_CANTO_THEME_FONT_SUBTEXT = BUNDLE_CANTO_THEME_ROOT + "." + "font.subTextFont";
    public static final String BUNDLE_CANTO_THEME_FONT_WINDOWTITLE = BUNDLE_CANTO_THEME_ROOT + "." + "font" +
            ".windowTitleFont";
    public static final String BUNDLE_CANTO_THEME_FONT_MENUTEXT = BUNDLE_CANTO_THEME_ROOT + "." + "font.menuTextFont";
    public static final String BUNDLE_CANTO_THEME_FONT_USERTEXT = BUNDLE_CANTO_THEME_ROOT + "." + "font.userTextFont";
    public static final String BUNDLE_CANTO_THEME_FONT_SYSTEMTEXT = BUNDLE_CANTO_THEME_ROOT + "." + "font" +
            ".systemTextFont";
    public static final String BUNDLE_CANTO_THEME_FONT_CONTROLTEXT = BUNDLE_CANTO_THEME_ROOT + "." + "font" +
            ".controlTextFont";
    
    private BundleHelper bundleHelper;
    
    /**
     * Loaded once at class initialization and shared by every theme instance; it is consulted only
     * for keys the instance bundle does not resolve.
     */
    static BundleHelper bundleHelperFallback = BundleHelper.getInstance(FieldTypesHelper.class.getClassLoader(), "javautils");
    
    /**
     * The helper is stored without a check; a null helper makes the first font getter throw
     * NullPointerException in getResource.
     */
    public CantoTheme(final BundleHelper bundleHelper) {
        this.bundleHelper = bundleHelper;
    }
    
    private String getResource(final String key) {
        String result = bundleHelper.getStringFromBundle(key, true);
        // Only a null result falls through to the fallback bundle; an empty string from the
        // primary bundle is returned as it is, and the getters then use the superclass font.
        if(result == null)
            result = bundleHelperFallback.getStringFromBundle(key);
        return result;
    }
    
    public String getName() {
        return "Canto Theme";
    }

    @Override
    protected ColorUIResource getPrimary1() {
        return primary1;
    }
    
    @Override
    protected ColorUIResource getPrimary2() {
        return primary2;
    }
    
    @Override
    protected ColorUIResource getPrimary3() {
        return primary3;
    }
    
    @Override
    protected ColorUIResource getSecondary1() {
        return secondary1;
    }
    
    @Override
    protected ColorUIResource getSecondary2() {
        return secondary2;
    }
    
    @Override
    protected ColorUIResource getSecondary3() {
        return secondary3;
    }
    
    /**
     * Parse the "string" of a resource key that holds font infos.<br>
     * Format: fontname,style,fontsize with style and size as numbers, e.g. "Tahoma,0,11".
     * Missing or invalid parts fall back to Tahoma, plain, 11.
     *
     * @param controlFontStr	String which holds font infos from bundle resources
     *
     * @return A UIDefaults Font object
     */
    private FontUIResource createFont(final String controlFontStr) {
        // Example: "Verdana,1,12" gives Verdana bold 12, "Verdana" gives Verdana plain 11, and
        // "Verdana,x,14" gives Verdana plain 14.
        int fontsize = 11;
        int fontstyle = Font.PLAIN;
        String fontName = "Tahoma";
        
        //tokenise string to get font name, style and size
        StringTokenizer st = new StringTokenizer(controlFontStr, ",");
        
        //get font name
        if (st.hasMoreTokens())
            fontName = st.nextToken();
        
        //get font style ...
        if (st.hasMoreTokens()) {
            // Tokens are not trimmed, so "Tahoma, 1, 12" fails both parses and yields Tahoma plain
            // 11.
            String fontStyle = st.nextToken();
            try {
                fontstyle = Integer.parseInt(fontStyle);
            } catch (NumberFormatException ignore) {
                fontstyle = Font.PLAIN;
            }
        }
        
        //get font size
        if (st.hasMoreTokens()) {
            // StringTokenizer skips empty tokens, so ",1,12" shifts left: the name becomes "1",
            // the style 12 and the size the default 11; tokens after the third are ignored.
            String fontSize = st.nextToken();
            try {
                fontsize = Integer.parseInt(fontSize);
            } catch (NumberFormatException ignore) {
                fontsize = 11;
            }
        }
        return new FontUIResource(fontName, fontstyle, fontsize);
    }
    
    @Override
    public FontUIResource getControlTextFont() {
        // Each of the six font getters follows this pattern: use the cache if set, otherwise
        // resolve the bundle key; use the DefaultMetalTheme font when Str.isEmpty holds, or parse
        // the string with createFont.
        if (controlFont == null) {
            final String controlFontStr = getResource(BUNDLE_CANTO_THEME_FONT_CONTROLTEXT);
            if (Str.isEmpty(controlFontStr)) {
                controlFont = super.getControlTextFont();
            } else {
                controlFont = createFont(controlFontStr);
            }
        }
        return controlFont;
    }
    
    @Override
    public FontUIResource getSystemTextFont() {
        if (systemFont == null) {
            final String controlFontStr = getResource(BUNDLE_CANTO_THEME_FONT_SYSTEMTEXT);
            // Although the variable is named after the control font, it holds the system text font
            // entry here.
            if (Str.isEmpty(controlFontStr)) {
                systemFont = super.getSystemTextFont();
            } else {
                systemFont = createFont(controlFontStr);
            }
        }
        return systemFont;
    }
    
    @Override
    public FontUIResource getUserTextFont() {
        if (userFont == null) {
            final String controlFontStr = getResource(BUNDLE_CANTO_THEME_FONT_USERTEXT);
            if (Str.isEmpty(controlFontStr)) {
                userFont = super.getUserTextFont();
            } else {
                userFont = createFont(controlFontStr);
            }
        }
        return userFont;
    }
    
    @Override
    public FontUIResource getMenuTextFont() {
        if (menuTextFont == null) {
            final String controlFontStr = getResource(BUNDLE_CANTO_THEME_FONT_MENUTEXT);
            // Menu fonts go through the same lookup chain under their own key, so a bundle can set
            // them separately from control text.
            if (Str.isEmpty(controlFontStr)) {
                menuTextFont = super.getMenuTextFont();
            } else {
                menuTextFont = createFont(controlFontStr);
            }
        }
        return menuTextFont;
    }
    
    @Override
    public FontUIResource getWindowTitleFont() {
        if (windowTitleFont == null) {
            final String controlFontStr = getResource(BUNDLE_CANTO_THEME_FONT_WINDOWTITLE);
            // The window title font is resolved independently of the others and is not derived
            // from any of them.
            if (Str.isEmpty(controlFontStr)) {
                windowTitleFont = super.getWindowTitleFont();
            } else {
                windowTitleFont = createFont(controlFontStr);
            }
        }
        return windowTitleFont;
    }
    
    @Override
    public FontUIResource getSubTextFont() {
        if (subTextFont == null) {
            final String controlFontStr = getResource(BUNDLE_CANTO_THEME_FONT_SUBTEXT);
            // Sub text falls back to DefaultMetalTheme's own sub text font when the key resolves
            // to an empty value.
            if (Str.isEmpty(controlFontStr)) {
                subTextFont = super.getSubTextFont();
            } else {
                subTextFont = createFont(controlFontStr);
            }
        }
        return subTextFont;
    }
    
    @Override
    public void addCustomEntriesToTable(final UIDefaults table) {
        // No entries are added beyond those of DefaultMetalTheme.
        super.addCustomEntriesToTable(table);
    }
}
