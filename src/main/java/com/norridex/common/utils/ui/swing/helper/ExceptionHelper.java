package com.norridex.common.utils.ui.swing.helper;

import com.norridex.cumulus.exceptions.CumulusExceptionDetails;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * helps with errors and exceptions.
 *
 */
public class ExceptionHelper {

	/**
	 * Shows a message dialog, with a basic format of exception details, based on i18n messages (but the descriptor is not).
	 *
	 * @param jFrame the parent frame of the dialog.
	 * @param bundleHelper the calling bundle from which the message is retrieved.
	 * @param messageLabel the i18n message id.
	 * @param title the msg id for the window title.
	 * @param e the exception.
	 *
	 */
	public static void showCumulusExceptionFromBundle(JFrame jFrame, BundleHelper bundleHelper, String messageLabel, String title, CumulusExceptionDetails e) {
		// Missing message and title keys are not ignored. Only the message receives the five
		// arguments; the title gets none.
		JOptionPane.showMessageDialog(jFrame, bundleHelper.getStringFromBundle(messageLabel, false, buildCumulsErrorDescriptor(e)),
				bundleHelper.getStringFromBundle(title, false),
				JOptionPane.ERROR_MESSAGE);
	}

	private static Object[] buildCumulsErrorDescriptor(CumulusExceptionDetails e) {
		// This order fixes the placeholders: %1$s format string, %2$s error number, %3$s module,
		// %4$s file, %5$s line.
		Object[] result = new Object[5];
		result[0] = e.getMessageFormatString();
		result[1] = String.valueOf(e.getErrorNumber());
		result[2] = e.getModuleName();
		result[3] = e.getFileName();
		result[4] = String.valueOf(e.getLineNumber());
		return result;
	}
	
	
}
