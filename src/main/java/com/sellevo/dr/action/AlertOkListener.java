/*
 * Listener for the confirm button; its onClick is empty, so the dialog's own dismissal is the only
 * effect.
 */
package com.sellevo.dr.action;

import android.content.DialogInterface;

final class AlertOkListener implements DialogInterface.OnClickListener {
	private AlertAction alertAction;

	public final void onClick(DialogInterface dialog, int which) {
	}
}
