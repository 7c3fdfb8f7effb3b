package com.norridex.cumulus.common.printprocessor;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Will provide Placeholders in the form of "%key". Or "%a_key"
 *
 */
public class PercentSignsPlaceHolderProvider implements PlaceHolderProvider {

   private static final BundleHelper bundleHelper =
      BundleHelper.getInstance(PercentSignsPlaceHolderProvider.class.getClassLoader(), "printprocessor");

   /**
    * Matches "%" plus the following word characters of any script, so "%name," leaves out the
    * comma and a lone "%" is not a placeholder.
    */
   private static Pattern pattern = Pattern.compile("%\\w+", Pattern.UNICODE_CHARACTER_CLASS);

   private Map<String, String> filledPlaceHolder = new HashMap<String, String>();

   public Set<String> getPlaceHolders(String s) {
      Matcher matcher = pattern.matcher(s);
      Set<String> result = new HashSet<String>();
      while (matcher.find())
         result.add(matcher.group());
      return result;
   }

   public String getPlaceHolderValue(String key) {
      String s = filledPlaceHolder.get(key);
      // Cancelling the dialog stores and returns null, so the same key is asked for again on the
      // next call.
      if (s == null) {
         // Expects keys starting with "%"; substring(1) drops it.
         s = JOptionPane.showInputDialog(null, bundleHelper.getStringFromBundle(
            "printprocessor.pdf.headerfooter.userplaceholder.askforvalue.label", new Object[]{key.substring(1)}));
         filledPlaceHolder.put(key, s);
      }
      return s;
   }
}
