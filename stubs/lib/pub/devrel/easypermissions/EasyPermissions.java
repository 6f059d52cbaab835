/*
 * Stand-in for EasyPermissions, the permission helper that the web screen calls (the one served, 3.0.0, is built
 * on AndroidX, not on the support library this app uses): it hands on to the support library.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class EasyPermissions
{
	/**
	 * Whether all the permissions are granted.
	 */
	public static boolean hasPermissions(Context context, String... permissions)
	{
		for (String permission : permissions)
		{
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks the user for the permissions.
	 */
	public static void requestPermissions(Activity activity, int requestCode, String... permissions)
	{
		// This always asks straight away, unlike EasyPermissions, which first shows a rationale
		// dialog when the system says one is due.
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}
}
