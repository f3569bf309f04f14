/*
 * Appends <img> tags that refer to Content-IDs to a mail body, each sized from a "width--height"
 * string. Fixed images use fixed CIDs and 900x350, except the server image, which takes its size
 * from the caller. Page images are appended only when their HTML file exists, and their size comes
 * from params, then Graphattr, then 900x350. Each CID must match the one under which the image is
 * attached to the mail.
 */
package obviRel;

import java.io.File;
import java.util.HashMap;

import ConsolidatedRCAGraph.ConsolidatedGraph;
import db.schema.Incident;

/** Appends to the mail body the images that MailGraph attaches, each under its Content-ID. */
public class ImageHTMLAppend {

	/**
	 * size must contain "--", otherwise wh[1] throws; "900--350" gives width 900 and height 350 as
	 * both attributes and minimum CSS sizes.
	 */
	static StringBuilder image(StringBuilder br, String cid, String size) {
		String[] wh = size.split("--");
		return br.append("<br><img src= cid:" + cid + " height=" + wh[1] + " width=" + wh[0] + " style=\"min-height:" + wh[1] + "px; min-width:" + wh[0] + "px;\"><br>");
	}

	/** The image of page <id>X.html when it exists, sized from params, else from Graphattr. */
	static StringBuilder pageImage(StringBuilder br, HashMap<File, String> params, String htmlFilePath, String id, String page, String cid) {
		// The same htmlFilePath + id + page + ".html" path as the page file, so params and
		// Graphattr keys built that way match by File equality.
		File f = new File(htmlFilePath + id + page + ".html");
		if (f.exists())
			image(br, cid, params.getOrDefault(f, ConsolidatedGraph.Graphattr.getOrDefault(f, "900--350")));
		return br;
	}

	/**
	 * The parameters arrive as height then width but are joined width first, matching the order
	 * that image splits.
	 */
	public static StringBuilder makeServerImage(StringBuilder br, int height, int width) {
		return image(br, "10012121", width + "--" + height);
	}

	public static StringBuilder makeAnomalousImage(StringBuilder br) {
		return image(br, "1001", "900--350");
	}

	public static StringBuilder makeExcpChartImage(StringBuilder br) {
		return image(br, "1760", "900--350");
	}

	public static StringBuilder makeHotSpotChartImage(StringBuilder br) {
		return image(br, "1761", "900--350");
	}

	public static StringBuilder makeIntegraionPointConsolidatedImage(StringBuilder br, HashMap<File, String> params, String htmlPath, String id) {
		return pageImage(br, params, htmlPath, id, "ConsolidSer", "10454");
	}

	public static StringBuilder makeSingleServerOfConsolidated(StringBuilder br, HashMap<File, String> params, String htmlPath, String id) {
		return pageImage(br, params, htmlPath, id, "serverCons", "10");
	}

	public static StringBuilder makeSingleServerOfConsolidatedAnomalous(StringBuilder br, String htmlPath, String id) {
		return pageImage(br, new HashMap<File, String>(), htmlPath, id, "DummyLine", "80");
	}

	/** The pages of a tier mail and their sub-images, for each page index up to JSONsize. */
	public static StringBuilder makeImageTier(Incident incident, boolean serverLevel, StringBuilder br, String dashboardIP, HashMap<File, String> params, int JSONsize, String htmlFilePath, String id, Incident incidentmail) {
		// CIDs are joined as strings, e.g. i=2 and z=3 give "10423", "30423" and "9023" for the
		// three sub-images.
		for (int i = 1; i <= JSONsize; i++) {
			pageImage(br, params, htmlFilePath, id, "GraphTier" + i, "2019" + i);
			pageImage(br, params, htmlFilePath, id, "Consolid" + i, "10454" + i);
			pageImage(br, params, htmlFilePath, id, "serverCons" + i, "20" + i);
			pageImage(br, params, htmlFilePath, id, "DummyLine" + i, "50" + i);
			for (int z = 1; z <= 4; z++) {
				pageImage(br, params, htmlFilePath, id, "ConsolidTierTxn" + i + "i" + z, "104" + i + z);
				pageImage(br, params, htmlFilePath, id, "serverCons" + i + "i" + z, "304" + i + z);
				pageImage(br, params, htmlFilePath, id, "DummyLine" + i + "i" + z, "90" + i + z);
			}
		}
		return br;
	}

	/** The dashboard link of the incident, as makeMasterTable writes it, and the end of the page. */
	public static StringBuilder makeLink(StringBuilder br, String dashboardIP, Incident incident) {
		// Closes body and html, so it has to be the last thing appended to br.
		return br.append("<br><a href=\"" + dashboardIP + "/mldashboard/#/dashboard?id=" + incident.getId() + "\">Open incident " + incident.getId() + " in the dashboard</a><br></body></html>");
	}
}
