/*
 * Declares an empty package-private class that has no fields, methods or behavior.
 */
package com.norridex.cumulus.ejp.languageselector;

class LanguageSelector$1 {}
