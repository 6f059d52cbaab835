/*
 * Stand-in for the permission helper that the web screen calls under this name (the one served is built on
 * AndroidX and has no such class): it hands on to the support library.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class b_2
{
	/**
	 * Whether all the permissions are granted.
	 */
	public static boolean a(Context context, String... permissions)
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
	public static void a(Activity activity, int requestCode, String... permissions)
	{
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}
}
