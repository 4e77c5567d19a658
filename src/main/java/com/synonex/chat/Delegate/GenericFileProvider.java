/*
 * Subclasses the support library FileProvider with no added behaviour, so it acts as a content
 * provider under this package's class name.
 */
package com.synonex.chat.Delegate;

public class GenericFileProvider extends android.support.v4.content.FileProvider {}
