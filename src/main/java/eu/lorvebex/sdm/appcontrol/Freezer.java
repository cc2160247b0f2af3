/*
 * Freezes or unfreezes a whole package by running pm through a StaticShell and reading back the
 * state pm reports. toggleFreeze is the entry point: it calls runPackageStateCommand, maps the
 * returned state constant to OK, REBOOT or ERROR, and passes the observed state to the
 * FreezeTarget. When pm leaves the package in the opposite state, toggleFreeze falls back to
 * forceFrost. forceFrost rewrites the package's enabled attribute in packages.xml and swaps the
 * file in with busybox, which is why the caller is told to reboot.
 */
package eu.lorvebex.sdm.appcontrol;

import android.os.Build;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.ArtChecker;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.root.RootInfo;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Freezer {
	/**
	 * Prefixed to every pm command on runtimes other than ART, so pm starts with these library
	 * search paths.
	 */
	private final String LD_LIBRARY_PATH = "LD_LIBRARY_PATH=/vendor/lib:/system/lib";
	/**
	 * State values returned by runPackageStateCommand. toggleFreeze compares against string
	 * literals with the same text, so changing a value here breaks that matching.
	 */
	private final String DISABLED_USER = "DISABLED_USER";
	private final String DISABLED = "DISABLED";
	private final String ENABLED = "ENABLED";
	private final String DEFAULT = "DEFAULT";
	private final String UNKNOWN_STATE = "UNKNOWN_STATE";

	/**
	 * Supplies root info, the data and cache directories, the busybox path and the rooted flag.
	 */
	private SDMContext environment;

	public Freezer(SDMContext environment) {
		this.environment = environment;
	}

	/**
	 * Returns one of the state constants, taken from the first output or error line that mentions
	 * disabled, enabled or default. It returns UNKNOWN_STATE when no line matches, including after an
	 * IOException.
	 */
	private String runPackageStateCommand(String packageName, boolean freeze) {
		// Output and error lines go into the same list, so the state scan below sees both.
		List<String> log = new ArrayList<>();
		RootInfo rootInfo = environment.getRootInfo();
		StaticShellBuilder staticShellBuilder = new StaticShellBuilder();
		staticShellBuilder.setRoot(rootInfo.isRooted());
		staticShellBuilder.setOutputLines(log);
		staticShellBuilder.setErrorLines(log);
		staticShellBuilder.setTimeout(30000L);
		// Freezing on ART wraps pm disable-user with the command wrapper and the system_app
		// context string. Elsewhere it uses pm disable-user on ICS and later, and plain pm disable
		// below ICS. Unfreezing uses pm enable, wrapped on ART.
		if (freeze) {
			if (ArtChecker.isArt()) {
				staticShellBuilder.addCommand(rootInfo.commandWrapper.wrap("u:r:system_app:s0", "pm disable-user " + ShellUtils.escape(packageName)));
				Logger.debug("SDM:AppControl:Freezer", "Trying to freeze " + packageName + " , Lollipop-Style");
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					staticShellBuilder.addCommand(LD_LIBRARY_PATH + " pm disable-user " + ShellUtils.escape(packageName));
					Logger.debug("SDM:AppControl:Freezer", "Trying to freeze " + packageName + " , ICS-Style");
				} else {
					staticShellBuilder.addCommand(LD_LIBRARY_PATH + " pm disable " + ShellUtils.escape(packageName));
					Logger.debug("SDM:AppControl:Freezer", "Trying to freeze " + packageName);
				}
			}
		} else if (ArtChecker.isArt()) {
			staticShellBuilder.addCommand(rootInfo.commandWrapper.wrap("u:r:system_app:s0", "pm enable " + ShellUtils.escape(packageName)));
			Logger.debug("SDM:AppControl:Freezer", "Trying to unfreeze " + packageName + " , Lollipop-Style");
		} else {
			staticShellBuilder.addCommand(LD_LIBRARY_PATH + " pm enable " + ShellUtils.escape(packageName));
			Logger.debug("SDM:AppControl:Freezer", "Trying to unfreeze " + packageName);
		}
		StaticShell staticShell = staticShellBuilder.build();
		// An IOException is only printed; the scan then runs on whatever lines were collected, and
		// an empty list yields UNKNOWN_STATE.
		try {
			staticShell.execute();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The first line mentioning any keyword decides the result. "disabled" is tested before
		// "enabled", and "disabled-user" is checked inside that branch, so a line such as "new
		// state: disabled-user" yields DISABLED_USER rather than DISABLED.
		for (String line : log) {
			Logger.debug("SDM:AppControl:Freezer", line);
			if (line.contains("disabled"))
				return line.contains("disabled-user") ? DISABLED_USER : DISABLED;
			else if (line.contains("enabled"))
				return ENABLED;
			else if (line.contains("default"))
				return DEFAULT;
		}
		return UNKNOWN_STATE;
	}

	/**
	 * Returns true only when the package entry was found and rewritten and the busybox exchange
	 * exited with 0. Returns false when the file or the package is missing or the exchange fails.
	 * Parser, transformer and shell I/O exceptions propagate to the caller.
	 */
	private boolean forceFrost(String packageName, boolean freeze) throws Exception {
		Logger.debug("SDM:AppControl:Freezer", "Trying forceFrost");
		File packagesXML;
		// The /dbdata/system copy is used when it exists. Otherwise the path under the context's
		// data directory is chosen, and its existence is checked just below.
		if ((new File("/dbdata/system/packages.xml")).exists()) {
			packagesXML = new File("/dbdata/system/packages.xml");
			if (SDMContext.isDebugMode())
				Logger.debug("SDM:AppControl:Freezer", "Package file found in Samsung /dbdata/ location");
		} else {
			packagesXML = new File(environment.getDataDirectory() + "/system/packages.xml");
			Logger.debug("SDM:AppControl:Freezer", "Package file found in usual /data/ location");
		}

		// loadPermissions runs only when the file cannot be read by this process.
		// restorePermissions runs after the scan and before the edited copy is written.
		FilePermissions permissions = new FilePermissions(environment, packagesXML);
		if (packagesXML.exists()) {
			if (!packagesXML.canRead())
				permissions.loadPermissions();

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Refuse DOCTYPE declarations where the parser supports it
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(packagesXML);
			Element root = doc.getDocumentElement();
			// Only direct children of the root element are examined. The first "package" element
			// whose name attribute equals packageName is taken.
			NodeList listOfPackages = root.getChildNodes();

			int i = 0;
			Element packageToToggle = null;
			while (i < listOfPackages.getLength()) {
				// A null child ends the search and returns false.
				if(listOfPackages.item(i) == null)
					return  false;

				if (listOfPackages.item(i).getNodeName().equals("package")) {
					Element infoContainer = (Element) listOfPackages.item(i);
					String currentPackageName = infoContainer.getAttribute("name");
					if (currentPackageName.equals(packageName)) {
						Logger.debug("SDM:AppControl:Freezer", "Found pkg: " + packageName);
						packageToToggle = infoContainer;
						break;
					}
				}
				i++;
			}
			permissions.restorePermissions();
			if (packageToToggle != null) {
				Logger.debug("SDM:AppControl:Freezer", "Current enabled state: " + packageToToggle.getAttribute("enabled"));
				// The value written depends on the platform level: 3 to freeze and 1 to unfreeze
				// on ICS and later; false and true below ICS.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if (freeze)
						packageToToggle.setAttribute("enabled", "3");
					else
						packageToToggle.setAttribute("enabled", "1");
				} else {
					if (freeze)
						packageToToggle.setAttribute("enabled", "false");
					else
						packageToToggle.setAttribute("enabled", "true");
				}
				Logger.debug("SDM:AppControl:Freezer", "New enabled state: " + packageToToggle.getAttribute("enabled"));
				// The whole document is first serialized to packages.xml.temp in the cache
				// directory; the shell then moves that file over the original.
				String tempPath = environment.getCacheDir().getAbsolutePath() + "/packages.xml.temp";

				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				StreamResult result = new StreamResult(new File(tempPath));
				DOMSource source = new DOMSource(doc);
				transformer.transform(source, result);

				Logger.debug("SDM:AppControl:Freezer", "New packages.xml written, exchanging now...");
				// mv, chmod 660 and chown 1000.1000 run in one shell with BUSYBOX set to the
				// context's busybox path. Only that shell's exit code decides success, and a
				// failed exchange falls through to false after a warning.
				StaticShellBuilder staticShellBuilder = new StaticShellBuilder();
				staticShellBuilder.setRoot(environment.isRooted());
				staticShellBuilder.addEnvironment("BUSYBOX", environment.getBusyboxPath());
				staticShellBuilder.addCommand("$BUSYBOX mv " + ShellUtils.escape(tempPath) + " " + ShellUtils.escape(packagesXML.getAbsolutePath()));
				staticShellBuilder.addCommand("$BUSYBOX chmod 660 " + ShellUtils.escape(packagesXML.getAbsolutePath()));
				staticShellBuilder.addCommand("$BUSYBOX chown 1000.1000 " + ShellUtils.escape(packagesXML.getAbsolutePath()));
				StaticShell staticShell = staticShellBuilder.build();
				staticShell.execute();
				if (staticShell.executor.exitCode == 0) {
					if (SDMContext.isDebugMode())
						Logger.debug("SDM:AppControl:Freezer", "Exchange succesfull");
					return true;
				}
				Logger.warn("SDM:AppControl:Freezer", "Error during packages.xml exchange");
			} else {
				Logger.warn("SDM:AppControl:Freezer", "Package to forceFrost not found");
			}
		} else {
			Logger.warn("SDM:AppControl:Freezer", "ABORT, packagefile not found");
		}
		return false;
	}

	/**
	 * Returns OK when pm left the package in the requested state. Returns REBOOT after a
	 * packages.xml fallback that did not throw, whatever boolean forceFrost returned. Returns
	 * ERROR when the fallback throws or the state is DEFAULT or UNKNOWN_STATE. target.setEnabled
	 * receives the state pm reported, not the one requested, so after a failed freeze it receives
	 * true.
	 */
	public final String toggleFreeze(FreezeTarget target, boolean freeze) {
		String packageName = target.getPackageName();
		String state = runPackageStateCommand(packageName, freeze);
		if ((state.equals("DISABLED") || state.equals("DISABLED_USER")) && freeze) { // Now we have the expected state
			target.setEnabled(false);
			Logger.debug("SDM:AppControl:Freezer", "Successfully frozen " + target.getLabel());
			return "OK";
		} else if (state.equals("ENABLED") && freeze) {
			target.setEnabled(true);
			Logger.warn("SDM:AppControl:Freezer", "Could not freeze " + target.getLabel());
			// Fall back to editing packages.xml directly
			try {
				forceFrost(packageName, freeze);
				Logger.debug("SDM:AppControl:Freezer", "Tried forcing freeze, please reboot");
				return "REBOOT";
			} catch (Exception e) {
				e.printStackTrace();
				return "ERROR";
			}
		} else if ((state.equals("DISABLED") || state.equals("DISABLED_USER")) && !freeze) {
			target.setEnabled(false);
			Logger.warn("SDM:AppControl:Freezer", "Could not DEfreeze " + target.getLabel());
			// Fall back to editing packages.xml directly
			try {
				forceFrost(packageName, freeze);
				Logger.debug("SDM:AppControl:Freezer", "Tried forcing DEfreeze, please reboot");
				return "REBOOT";
			} catch (Exception e) {
				e.printStackTrace();
				return "ERROR";
			}
		} else if (state.equals("ENABLED") && !freeze) {
			target.setEnabled(true);
			Logger.debug("SDM:AppControl:Freezer", "Successfully DEfrosted " + target.getLabel());
			return "OK";
		} else {
			return "ERROR";
		}
	}
}
