package com.norridex.cumulus.common.printprocessor;

/**
 * Shows how printing goes and tells the PrintProcessor when the user cancels. The calls come on
 * the printing thread.
 */
public interface PrintProgress {

   public void printStarted();

   public void printFinished();

   public boolean isCanceled();

   /**
    * @param currentPage the page being printed, counted from 1
    * @param maxPages    the number of pages
    */
   public void printing(int currentPage, int maxPages);
}
