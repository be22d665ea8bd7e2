/*
 * Declares a class with no members and no explicit superclass.
 */
package com.evlazo.android.fragment;

public class HelpFragment {
}
