package com.obvotra.bielefeld;

import android.content.ComponentName;
import android.content.pm.PackageManager;

/**
 * Decides whether a screen's parent can be reached.
 */
public class ParentChecker {

	/**
	 * True when one of the classes named by the activity's parent class names is another activity of
	 * this app.
	 */
	public boolean isReachable(AndromoActivity activity, String style) {
		for (String className : activity.getParentClassNamesArray()) {
			if (className.equals(activity.getClass().getName())) {
				continue;
			}
			try {
				activity.getPackageManager().getActivityInfo(new ComponentName(activity, className), 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// Not an activity of this app.
			}
		}
		return false;
	}
}
