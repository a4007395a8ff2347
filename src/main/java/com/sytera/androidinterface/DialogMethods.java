/*
 * Callbacks for the two answers of a yes-or-no dialog.
 */
package com.sytera.androidinterface;

/**
 * Answers of a dialog shown by GdxActivity.showDialog: "Ok" calls yes() and "Cancel" calls no().
 */
public interface DialogMethods {

	public void yes();

	public void no();

}
