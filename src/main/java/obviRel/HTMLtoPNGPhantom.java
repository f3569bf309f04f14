/*
 * Renders an incident's HTML pages to JPEG images by running phantomjs once for each page, using a
 * generated rasterize.js. Each public method only picks a list of page suffixes: server, tier,
 * exception chart or hotspot chart. render writes the script, skips pages whose file is missing,
 * and adds each image path to TriggerMail.fileLocationInfoImage before rendering. It then waits
 * for each process before starting the next one.
 */
package obviRel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ConsolidatedRCAGraph.ConsolidatedGraph;

/**
 * Renders the pages of a mail from mailingfiles/ into JPEG images in Graphimg/ through phantomjs,
 * and records each image the mail waits for in TriggerMail.fileLocationInfoImage.
 */
public class HTMLtoPNGPhantom {

	/**
	 * Arguments 1 to 4 are the page to open, the output image, the width and the height; rendering
	 * waits 1000 ms after load so the page's charts can draw, and a failed load exits with status
	 * 1.
	 */
	static final String SCRIPT = "var page = require('webpage').create(), system = require('system');\n"
			+ "page.viewportSize = { width: parseInt(system.args[3]), height: parseInt(system.args[4]) };\n"
			+ "page.open(system.args[1], function (status) {\n"
			+ "  if (status !== 'success') { phantom.exit(1); }\n"
			+ "  window.setTimeout(function () { page.render(system.args[2], { format: 'jpeg', quality: '100' }); phantom.exit(); }, 1000);\n"
			+ "});\n";

	public void convertByPhantomServer(String scriptPath, String phantomPath, String imgPath, String htmlPathPhantom, String id, String htmlFilePath) throws IOException, InterruptedException {
		render(scriptPath, phantomPath, imgPath, htmlPathPhantom, id, htmlFilePath, Arrays.asList("", "LC", "ConsolidSer", "serverCons", "DummyLine"));
	}

	public void convertByPhantomTier(String scriptPath, String phantomPath, String imgPath, String htmlPathPhantom, String id, int JSONsize, String htmlFilePath) throws IOException, InterruptedException {
		List<String> pages = new ArrayList<String>();
		pages.add("LC");
		// Each index adds 4 pages plus 3 for each of 4 sub-pages, 16 in all, so JSONsize 2 gives 1
		// + 32 = 33 candidate pages.
		for (int i = 1; i <= JSONsize; i++) {
			pages.addAll(Arrays.asList("GraphTier" + i, "Consolid" + i, "serverCons" + i, "DummyLine" + i));
			for (int z = 1; z <= 4; z++)
				pages.addAll(Arrays.asList("ConsolidTierTxn" + i + "i" + z, "serverCons" + i + "i" + z, "DummyLine" + i + "i" + z));
		}
		render(scriptPath, phantomPath, imgPath, htmlPathPhantom, id, htmlFilePath, pages);
	}

	public void convertByPhantomExcpChart(String scriptPath, String phantomPath, String imgPath, String htmlPathPhantom, String id, String htmlFilePath) throws IOException, InterruptedException {
		render(scriptPath, phantomPath, imgPath, htmlPathPhantom, id, htmlFilePath, Arrays.asList("excpChart"));
	}

	public void convertByPhantomHotspotChart(String scriptPath, String phantomPath, String imgPath, String htmlPathPhantom, String id, String htmlFilePath) throws IOException, InterruptedException {
		render(scriptPath, phantomPath, imgPath, htmlPathPhantom, id, htmlFilePath, Arrays.asList("hotspotChart"));
	}

	/** Renders each page <id>X.html that exists, at the size Graphattr holds for it (900x350 when none). */
	void render(String scriptPath, String phantomPath, String imgPath, String htmlPathPhantom, String id, String htmlFilePath, List<String> pages) throws IOException, InterruptedException {
		// The script is rewritten on every call, so scriptPath must be a writable directory prefix
		// ending with a separator.
		String script = scriptPath + "rasterize.js";
		try (FileWriter out = new FileWriter(script)) {
			out.write(SCRIPT);
		}
		for (String page : pages) {
			// Existence is checked under htmlFilePath, but phantomjs opens the page under
			// htmlPathPhantom, so both prefixes must name the same files.
			File html = new File(htmlFilePath + id + page + ".html");
			if (!html.exists())
				continue;
			// Looked up by a File built from htmlFilePath; File equality compares path strings, so
			// a Graphattr key must use the same path. For example, "1200--500" gives width 1200
			// and height 500.
			String[] size = ConsolidatedGraph.Graphattr.getOrDefault(html, "900--350").split("--");
			String img = imgPath + id + page + ".jpg";
			// The path is recorded before phantomjs runs, so it is listed even if rendering later
			// fails.
			TriggerMail.fileLocationInfoImage.add(img);
			Process p = new ProcessBuilder(phantomPath + "phantomjs", script, htmlPathPhantom + id + page + ".html", img, size[0], size[1]).inheritIO().start();
			p.waitFor();
		}
	}
}
