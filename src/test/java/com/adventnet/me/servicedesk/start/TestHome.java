/*
 * Builds and removes the DC, UEM and conf folders of the test home that the code under test reads.
 * These are the per-server service script, plugin properties, persistence configs and the failover
 * processor file. Tests write them with install, persistence and fosMode, read the script's log
 * with serviceLog, and call clean around each test.
 */
package com.adventnet.me.servicedesk.start;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/** The server home the tests run in: the parent of their working directory. */
class TestHome {

	static final String DC = "DesktopCentral_Server";
	/**
	 * Shares the folder name with the main code, so the two cannot disagree.
	 */
	static final String UEM = SDPStartupUtil.UEMS_CENTRAL_SERVER_FOLDER_NAME;
	static final String INTERNAL_DB = "<configuration name=\"StartDBServer\" value=\"true\"/>";
	/**
	 * Follows the same rule as SDDataManager.getRootDir, so both point at one home.
	 */
	static final Path HOME = Paths.get(System.getProperty("user.dir")).getParent();

	/** Installs the DCService.bat stand-in, and plugin_properties.conf where pluginProperties is given. */
	static void install(String folder, String pluginProperties) throws IOException {
		Path bin = Files.createDirectories(HOME.resolve(folder).resolve("bin"));
		// Copied from basedir/stubs, replacing any copy left by an earlier install.
		Files.copy(Paths.get(System.getProperty("basedir"), "stubs", "DCService.bat"), bin.resolve("DCService.bat"), StandardCopyOption.REPLACE_EXISTING);
		if (pluginProperties != null) {
			write(folder + "/conf/plugin_properties.conf", pluginProperties);
		}
	}

	static void persistence(String folder, String configurations) throws IOException {
		// The configurations are wrapped in one element: INTERNAL_DB gives <persistence> around
		// that single configuration.
		write(folder + "/conf/persistence/persistence-configurations.xml", "<persistence>" + configurations + "</persistence>");
	}

	static void fosMode(String processorName) throws IOException {
		// Written to conf/Persistence with a capital P at the home root, unlike the per-server
		// conf/persistence folders.
		write("conf/Persistence/module-startstop-processors.xml", "<processors><ModuleStartStopProcessor PROCESSOR_NAME=\"" + processorName + "\"/></processors>");
	}

	/** The options DCService.bat recorded in the folder's bin. */
	static String serviceLog(String folder) {
		try {
			// Decoded with the default charset. A missing log, as before any start, reads as an
			// empty string.
			return new String(Files.readAllBytes(HOME.resolve(folder).resolve("bin/DCService.log")));
		} catch (IOException e) {
			return "";
		}
	}

	static void clean() throws IOException {
		for (String folder : new String[] {DC, UEM, "conf"}) {
			if (Files.exists(HOME.resolve(folder))) {
				try (Stream<Path> paths = Files.walk(HOME.resolve(folder))) {
					// Reverse order deletes children before their folders, since File.delete fails
					// on a non-empty directory; failed deletes are ignored.
					paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
		}
	}

	private static void write(String file, String text) throws IOException {
		Path path = HOME.resolve(file);
		// Creates missing parent folders, so writes work on a freshly cleaned home.
		Files.createDirectories(path.getParent());
		Files.write(path, text.getBytes());
	}
}
