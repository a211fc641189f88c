/*
 * Lists fixed commands for CommandRunner, each given as a program path followed by its arguments
 * and passed as an array to Runtime.exec.
 */
package com.alnovio.gaitsdk.core;

public enum RootCommand {
	// runs "which su"
	check_su_binary(new String[] {"/system/xbin/which","su"});

	String[] command;

	RootCommand(String[] command){
		this.command = command;
	}
}
