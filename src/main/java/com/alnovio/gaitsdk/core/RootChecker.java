/*
 * Decides whether the device looks rooted by trying three tests in order: test-keys in the build
 * tags, a known superuser app file, and whether a "which su" process can start. The || chain stops
 * at the first true test, so the command runs only when the first two tests fail.
 */
package com.alnovio.gaitsdk.core;

import android.os.Build;

import java.io.File;
import java.util.ArrayList;

public class RootChecker {
	private static String TAG = RootChecker.class.getName();

	/**
	 * Checks if a device is rooted.
	 * 
	 * @return boolean
	 */
	public static boolean isRooted() {
		boolean rooted = test_keys()
				|| test_su_apk()
				|| test_su_binary();

		return rooted;
	}

	private static boolean test_keys(){
		String buildTags = android.os.Build.TAGS;
		// Null tags count as not rooted.
		return (buildTags != null && buildTags.contains("test-keys"));
	}

	private static boolean test_su_apk(){
		boolean rootBinaryFound = false;

		try {
			String path = "/system/app/Superuser.apk";
			File rootFile = new File(path);
			if (rootFile.exists()) {
				rootBinaryFound =  true;
			}
		} catch (Exception e) {
			rootBinaryFound =  false;
		}

		return rootBinaryFound;
	}

	/**
	 * Runs 'which su'.
	 *
	 * @return true if the command could be started
	 */
	private static boolean test_su_binary() {
		CommandRunner commandRunner = new CommandRunner();
		ArrayList<String> response = commandRunner.runCommand(RootCommand.check_su_binary);

		// Only whether the process started counts; its output is not read, so even an empty output
		// makes this test true.
		return (response != null);
	}

}
