/*
 * Runs a fixed command as a separate process and collects its standard output line by line.
 * Callers such as RootChecker treat a null result as a sign that the process could not be started.
 */
package com.alnovio.gaitsdk.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class CommandRunner {
	private static String TAG = CommandRunner.class.getName();

	public static ArrayList<String> runCommand(RootCommand command){
		ArrayList<String> output = new ArrayList<String>();
		Process p;

		try {
			p = Runtime.getRuntime().exec(command.command);
		} catch (Exception ex) {
			// Null, not an empty list, marks a failure to start; an empty list means the process
			// started but printed nothing.
			return null;
		}

		BufferedWriter inStream = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));

		// read what the process prints
		BufferedReader outStream = new BufferedReader(new InputStreamReader(p.getInputStream()));

		String line;

		try {
			// readLine returns null once the process closes its output, which ends the loop; a
			// read error keeps the lines gathered so far.
			while ((line = outStream.readLine()) != null) {
				output.add(line);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return output;
	}
}
