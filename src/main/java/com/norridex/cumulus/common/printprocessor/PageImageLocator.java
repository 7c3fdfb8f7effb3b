package com.norridex.cumulus.common.printprocessor;

/**
 * Where a record's image was drawn on a page, so a PDF link to the record can be put over it.
 * Coordinates are relative to the top left of the imageable area.
 */
class PageImageLocator {

   private double x;
   private double y;
   private double width;
   private double height;
   private String catalogName;
   private int recordID;

   PageImageLocator(double x, double y, double width, double height, String catalogName, int recordID) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.catalogName = catalogName;
      this.recordID = recordID;
   }

   public double getX() {
      return x;
   }

   public double getY() {
      return y;
   }

   public double getWidth() {
      return width;
   }

   public double getHeight() {
      return height;
   }

   public String getCatalogName() {
      return catalogName;
   }

   public int getRecordID() {
      return recordID;
   }
}
