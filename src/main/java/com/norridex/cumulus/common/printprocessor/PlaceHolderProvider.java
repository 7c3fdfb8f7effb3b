package com.norridex.cumulus.common.printprocessor;

import java.util.Set;

/**
 * Finds the place holders in a header or footer text and supplies their values.
 */
public interface PlaceHolderProvider {

   /**
    * The place holders in the text, each as it is written there.
    */
   public Set<String> getPlaceHolders(String s);

   /**
    * The text that replaces the place holder; null leaves it empty.
    */
   public String getPlaceHolderValue(String key);
}
