/*
 * Enables or disables a single component of a package. It runs pm enable or pm disable on
 * "package/component" through a StaticShell, then reads pm's reply. Root is requested according to
 * the context's RootInfo. On ART the command goes through the RootInfo command wrapper with the
 * system_app context string; on other runtimes it is prefixed with a library path variable.
 * Success is judged only from the collected lines, never from an exit code.
 */
package eu.lorvebex.sdm.appcontrol;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.ArtChecker;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.root.CommandWrapper;
import eu.lorvebex.sdm.tools.root.RootInfo;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ComponentDisabler {
	/**
	 * Prefixed to pm only when ArtChecker reports a runtime other than ART.
	 */
	private final String libraryPathEnv = "LD_LIBRARY_PATH=/vendor/lib:/system/lib";
	private SDMContext environment;

	public ComponentDisabler(SDMContext environment) {
		this.environment = environment;
	}

	/**
	 * Returns true only when pm's output or error lines confirm the requested state. Any other
	 * outcome, including an IOException or a timeout, returns false.
	 */
	public final boolean setComponentEnabled(AppControlObject appObject, String componentName, boolean enable) {
		List<String> errorLines = new ArrayList<>();
		RootInfo rootInfo = environment.getRootInfo();
		StaticShellBuilder staticShellBuilder = new StaticShellBuilder();
		staticShellBuilder.setRoot(rootInfo.isRooted());
		staticShellBuilder.setOutputLines(errorLines);
		staticShellBuilder.setErrorLines(errorLines);
		staticShellBuilder.setTimeout(30000L);
		// Package and component are joined with a slash: package com.example and component
		// .Receiver give com.example/.Receiver. The result is passed through ShellUtils.escape
		// before it goes into the command.
		String fullName = appObject.packageName + "/" + componentName;
		CommandWrapper wrapper = rootInfo.commandWrapper;
		if (enable) {
			if (ArtChecker.isArt()) {
				staticShellBuilder.addCommand(wrapper.wrap("u:r:system_app:s0", "pm enable " + ShellUtils.escape(fullName)));
			} else {
				staticShellBuilder.addCommand(libraryPathEnv + " pm enable " + ShellUtils.escape(fullName));
			}
			Logger.debug("SDM:AppControl:ComponentDisabler", "Enabling " + fullName);
		} else {
			if (ArtChecker.isArt()) {
				staticShellBuilder.addCommand(wrapper.wrap("u:r:system_app:s0", "pm disable " + ShellUtils.escape(fullName)));
			} else {
				staticShellBuilder.addCommand(libraryPathEnv + " pm disable " + ShellUtils.escape(fullName));
			}
			Logger.debug("SDM:AppControl:ComponentDisabler", "Disabling " + fullName);
		}
		StaticShell staticShell = staticShellBuilder.build();
		try {
			// After a printed exception, the loop below still scans whatever lines were collected
			// before the failure.
			staticShell.execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// pm reports the new state on standard output, which goes to errorLines as well. Matching uses
		// substrings, so "disabled" is also found inside longer words.
		for (String errorLine : errorLines) {
			Logger.debug("SDM:AppControl:ComponentDisabler", errorLine);
			// The first line matching the requested direction returns true. Lines reporting the
			// opposite state are skipped rather than treated as failure.
			if (errorLine.contains("disabled") && !enable) {
				return true;
			} else if (errorLine.contains("enabled") && enable) {
				return true;
			}
		}
		return false;
	}
}
