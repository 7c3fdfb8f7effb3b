/*
 * Empty marker type that lets a query tree hold both SimpleQuery and ComplexQuery nodes.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils;

public interface IQuery
{
}
