package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {


	/**
	 * Lists the other installed packages that are signed like this application.
	 * @param context
	 * @return the matching package names
	 */
	public static List<String> getOtherInstalledPackages(Context context) {
		String myPackage = context.getPackageName();
		PackageManager pm = context.getPackageManager();

		List<PackageInfo> pkgAppsList = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
		List<String > res = new ArrayList<>();

		for ( PackageInfo curr : pkgAppsList){
			// This app's own package is skipped; the name comparison ignores case.
			if (myPackage.equalsIgnoreCase(curr.packageName)){
				continue;
			}

			// Only an exact signature match counts; any other checkSignatures result excludes the
			// package.
			if (pm.checkSignatures(myPackage, curr.packageName) ==
					PackageManager.SIGNATURE_MATCH) {
				res.add(curr.packageName);
			}
		}
		return res;
	  }

	/**
	 * Determine if the package is already installed on the device.
	 * @param context
	 * @param packageName
	 * @return true if the package is already installed, otherwise false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Any package the package manager can resolve counts as installed; a failed lookup
			// means false.
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

}
