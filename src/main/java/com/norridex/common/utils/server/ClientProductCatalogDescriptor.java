/*
 * Declares one accessor that supplies a client product string.
 */
package com.norridex.common.utils.server;

public interface ClientProductCatalogDescriptor
{
  String getClientProduct();
}
