/*
 * Sends seeded incidents through MailFixture and checks the one mail that results: recipients,
 * subject, the Content-IDs of inline images, sections of the HTML and the chart pages written
 * under config/mailConfig/mailingfiles. All tests share MailFixture's TriggerMail, database and
 * GreenMail server. So each test reads the mail right after its own send, which purges the
 * mailboxes first.
 */
package obviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Cav.ML.Utility.fetch.resJson.SampleData;

import db.schema.Incident;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/** The mails of the seeded incidents, sent through TriggerMail.sendMail as Main calls it. */
public class MailJobsTest {

	/**
	 * Each listed cid must be among the mail's Content-IDs; extra ones are allowed, and a failure
	 * prints the ones found.
	 */
	static MailFixture.Mail sent(String id, String... cids) throws Exception {
		assertEquals("success", MailFixture.send(id));
		MailFixture.Mail mail = MailFixture.mail();
		assertEquals(1, mail.count);
		assertTrue(mail.cids.toString(), mail.cids.containsAll(Arrays.asList(cids)));
		return mail;
	}

	@Test
	public void serverV2WithExceptionsAndHotspots() throws Exception {
		String id = "14528191617280319000";
		MailFixture.Mail mail = sent(id, "10012121", "1001", "1760", "1761");
		// The aggregate section is cut from its heading to the Hotspot Summary heading, so this
		// needs that order in the HTML.
		String aggregate = mail.html.substring(mail.html.indexOf("Aggregate Exception(s)"), mail.html.indexOf("Hotspot Summary"));
		// (?s) lets . span newlines; 42 must appear as a cell value after the exception name.
		assertTrue(aggregate.matches("(?s).*java.lang.NullPointerException.*>42<.*"));
		// SQLException has aggregate rows but no individual ones, so it is left out.
		assertFalse(aggregate.contains("java.sql.SQLException"));
		// The row must have 101 directly followed by the thread-name cell.
		assertTrue(mail.html.substring(mail.html.indexOf("Hotspot Summary")).contains(">101</td><td style=\"padding:10px;\">http-nio-8080-exec-1<"));
		// The Response Time samples come from the cache file (peak 641), not the check-graph API (640),
		// plotted as log2(value + 2).
		assertTrue(MailFixture.page(id + "LC.html").contains("\"y\":" + Math.log(641 + 2) / Math.log(2) + ","));
		// The first sample time must appear once on the x axis, not repeated.
		assertEquals(1, MailFixture.firstSampleTimes(id + "LC.html"));
		// The next mail, through the same TriggerMail, is of an incident on the same server with no summaries.
		String next = sent("1004").html;
		// The HTML is the assert message, so a failure shows the whole mail.
		assertFalse(next, next.contains("Aggregate Exception(s)") || next.contains("Hotspot Summary"));
	}

	@Test
	public void tableLimitWithSpaceAfterTheEqualsSign() throws Exception {
		// Builds a config folder in a temp dir: rcaConfig and mailConfig link to the real ones,
		// and sysConfig holds copies with hostMail.conf changed to "table_limit= 5". The mail must
		// still carry the Hotspot Summary.
		Path dir = Files.createTempDirectory("rca");
		for (String d : new String[] { "rcaConfig", "mailConfig" })
			Files.createSymbolicLink(dir.resolve(d), Paths.get("config", d).toAbsolutePath());
		Files.createDirectory(dir.resolve("sysConfig"));
		for (String f : new String[] { "hostDetails.conf", "hostRCAMon.conf" })
			Files.copy(Paths.get("config/sysConfig", f), dir.resolve("sysConfig/" + f));
		String mailConf = new String(Files.readAllBytes(Paths.get("config/sysConfig/hostMail.conf")));
		Files.write(dir.resolve("sysConfig/hostMail.conf"), mailConf.replace("table_limit=5", "table_limit= 5").getBytes());
		String id = "14528191617280319000";
		// The folder is passed with a trailing slash, like "config/" elsewhere.
		assertEquals("success", MailFixture.send(new TriggerMail(dir + "/"), MailFixture.incident(id), MailFixture.alerts(id), new HashMap<>()));
		assertTrue(MailFixture.mail().html.contains("Hotspot Summary"));
	}

	@Test
	public void integrationPointV1AndV2() throws Exception {
		// Ids 1003 and 1004 must both produce the same integration-point sentence and the same
		// four cids.
		for (String id : new String[] { "1003", "1004" })
			assertTrue(id, sent(id, "10012121", "10454", "10", "80").html.contains("<li>Payment DB</li></ul>led to increase in"));
	}

	@Test
	public void samplesFromTheApiWhenTheCacheLacksTheIncidentAndNoCacheFileExists() throws Exception {
		HashMap<String, HashMap<String, HashMap<String, ArrayList<SampleData>>>> cache = new HashMap<>();
		// The cache holds only an unrelated key, so incident 1004 is not in it. The page only has
		// to contain some y value.
		cache.put("another incident", new HashMap<>());
		assertEquals("success", MailFixture.send(MailFixture.triggerMail, MailFixture.incident("1004"), MailFixture.alerts("1004"), cache));
		assertTrue(MailFixture.page("1004LC.html").contains("\"y\":"));
	}

	@Test
	public void graphWithoutLinkGoesToTheAlternateList() throws Exception {
		MailFixture.Mail mail = sent("1002", "10012121");
		// The mail goes only to analysis@localhost, with no cc, as a single message.
		assertEquals("[analysis@localhost]", mail.to);
		assertEquals("", mail.cc);
		assertEquals(1, MailFixture.greenMail.getReceivedMessages().length);
		assertTrue(mail.subject, mail.subject.endsWith("(For Analysis)"));
	}

	@Test
	public void tierMails() throws Exception {
		assertTrue(sent("T2001", "20191", "20192", "1001").html.contains("Impacted Transactions"));
		// The subject lists both transactions in parentheses after the metric.
		assertEquals("RCA Incident T37953401611296234000 : Business Transactions:Response Time increased for transactions (Login, Checkout)",
				sent("T37953401611296234000", "20191", "20192", "1001").subject);
		assertTrue(sent("T2002", "20191", "20192", "1001").html.contains("Login -> Server1"));
		assertTrue(sent("T2003", "104541", "1001").html.contains("T2003A -> Server1"));
		assertEquals(1, MailFixture.firstSampleTimes("T2003LC.html"));
		assertEquals(1, MailFixture.firstSampleTimes("T37953401611296234000LC.html"));
		// Each transaction's integration point gets its own images: transaction i, integration incident z.
		Incident t = MailFixture.incident("T37953401611296234000");
		// Replaces the NA value just before item "2" in the escaped graph JSON with
		// GB2002##Payment DB, giving one transaction an integration point.
		String graph = t.getGraph().replace("\\\"NA\\\"}, \\\"2\\\"", "\\\"GB2002##Payment DB\\\"}, \\\"2\\\"");
		Incident withIntegration = new Incident(t.getId(), t.getStatus(), t.getServer(), t.getTier(), t.getAlertCount(), t.getStartTime(), t.getEndTime(),
				t.getRootCause(), graph, t.getProbableRootCause(), t.getVersion(), t.getIp());
		assertEquals("success", MailFixture.send(withIntegration, MailFixture.alerts(t.getId())));
		MailFixture.Mail mail = MailFixture.mail();
		// The cids follow prefix + i + z with z = 1: 10411 and 10421, 30411 and 30421, 9011 and
		// 9021 for transactions 1 and 2.
		assertTrue(mail.cids.toString(), mail.cids.containsAll(Arrays.asList("10411", "10421", "30411", "30421", "9011", "9021")));
		// The trailing space checks that cid:10421 is the whole id and not the start of a longer
		// one.
		assertTrue(mail.html.contains("cid:10421 ") && mail.html.contains("cid:9021 "));
	}
}
