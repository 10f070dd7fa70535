/*
 * Records whether a share target matched, its dialog slot, and its package.
 */
package tw.com.Drameza.Util;

class AppInfo {
	boolean isFound = false;
	int position = -1;
	String packageName;
}
