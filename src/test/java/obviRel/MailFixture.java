/*
 * Shared set-up for the mail tests. start() is synchronized and guarded by the greenMail field, so
 * the seed, the two servers and the machine entry are set up once per JVM. The send overloads load
 * an incident and its alerts by id, call start(), empty every mailbox and only then call sendMail.
 * So mail() afterwards sees only that send's messages.
 */
package obviRel;

import Cav.ML.Utility.MachineConfig;
import Cav.ML.Utility.fetch.resJson.SampleData;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import db.schema.Alert;
import db.schema.Incident;

import dbData.getAlerts;
import dbData.getIncidentObjById;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Shared set-up of the tests: example/seed.sql reloaded into the local PostgreSQL (db-setup.sh loads the schema), a GreenMail
 * SMTP server on the port of config/sysConfig/hostMail.conf and the check-graph stand-in on the
 * port of MachineCredentials.json. send() goes through TriggerMail.sendMail as Main joins it.
 */
public class MailFixture {
	public static GreenMail greenMail;
	public static ConcurrentHashMap<String, MachineConfig> machines = new ConcurrentHashMap<>();
	/** Every mail of the tests but one goes through this one TriggerMail, which keeps nothing of the mail before. */
	static TriggerMail triggerMail = new TriggerMail("config/");

	public static synchronized void start() throws Exception {
		// greenMail is assigned only after the seed has run, so a failing seed leaves it null and
		// the next start() tries again.
		if (greenMail != null)
			return;
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/aiopsdb", "postgres", "postgres")) {
			// The whole seed file goes through one execute call, which relies on the PostgreSQL
			// driver running several statements from one string.
			c.createStatement().execute(new String(Files.readAllBytes(Paths.get("example/seed.sql"))));
		}
		greenMail = new GreenMail(new ServerSetup(2525, "127.0.0.1", "smtp"));
		greenMail.setUser("rca@localhost", "rca@localhost", "rca");
		greenMail.start();
		checkgraph.CheckGraphServer.start(18089, "stubs/checkgraph/samples.json");
		MachineConfig mc = new MachineConfig("127.0.0.1:18089", "local-token", "1", "127.0.0.1:18089", "1", "local-token", "1");
		mc.setNdTestrun("1");
		// The key is the same host:port the check-graph server listens on.
		machines.put("127.0.0.1:18089", mc);
	}

	public static Incident incident(String id) {
		ArrayList<Incident> list = new getIncidentObjById("aiopsdb", "postgres", "postgres").incidentById(id);
		// An unknown id yields a new, empty Incident rather than null or an exception.
		return list.isEmpty() ? new Incident() : list.get(0);
	}

	public static ArrayList<Alert> alerts(String id) {
		return new getAlerts("aiopsdb", "postgres", "postgres").getAlert(id);
	}

	public static String send(String id) throws Exception {
		return send(incident(id), alerts(id));
	}

	public static String send(Incident inc, ArrayList<Alert> alerts) throws Exception {
		return send(triggerMail, inc, alerts, new HashMap<>());
	}

	public static String send(TriggerMail tm, Incident inc, ArrayList<Alert> alerts, HashMap<String, HashMap<String, HashMap<String, ArrayList<SampleData>>>> cache) throws Exception {
		start();
		// Emptying the mailboxes before each send lets mail().count mean "mails of this send".
		greenMail.purgeEmailFromAllMailboxes();
		// The third argument is true for any id not starting with "T": 1001 passes true, T2001
		// passes false.
		return tm.sendMail(inc, alerts, !inc.getId().startsWith("T"), new HashSet<>(Arrays.asList("ops@localhost")),
				new HashSet<>(Arrays.asList("lead@localhost")), cache, Logger.getLogger("MailLogger"), machines, null, 1);
	}

	/** The one mail received: subject, recipients, HTML and Content-IDs. */
	public static class Mail {
		public String subject, to = "", cc = "", html = "";
		public List<String> cids = new ArrayList<>();
		public int count;
	}

	public static Mail mail() throws Exception {
		MimeMessage[] msgs = greenMail.getReceivedMessages();
		HashSet<String> ids = new HashSet<>();
		for (MimeMessage m : msgs)
			ids.add(m.getMessageID());
		Mail mail = new Mail();
		// count is the number of distinct Message-IDs, so copies of one message delivered to
		// several mailboxes count once.
		mail.count = ids.size();
		if (msgs.length == 0)
			return mail;
		// Only the first received message is read, and its content must be multipart or the cast
		// throws.
		MimeMessage m = msgs[0];
		mail.subject = m.getSubject();
		if (m.getRecipients(Message.RecipientType.TO) != null)
			mail.to = Arrays.toString(m.getRecipients(Message.RecipientType.TO));
		if (m.getRecipients(Message.RecipientType.CC) != null)
			mail.cc = Arrays.toString(m.getRecipients(Message.RecipientType.CC));
		Multipart mp = (Multipart) m.getContent();
		for (int i = 0; i < mp.getCount(); i++) {
			BodyPart part = mp.getBodyPart(i);
			// The HTML of every text/html part is appended in order.
			if (part.isMimeType("text/html"))
				mail.html += part.getContent();
			String[] cid = part.getHeader("Content-ID");
			// Angle brackets are stripped so the ids compare with the cid: references in the HTML.
			if (cid != null)
				mail.cids.add(cid[0].replaceAll("[<>]", ""));
		}
		return mail;
	}

	public static String page(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("config/mailConfig/mailingfiles/" + name)));
	}

	/** How often the line chart page's x axis holds the first sample time. */
	public static int firstSampleTimes(String page) throws Exception {
		// Counts 10:00:00 followed by a quote. Splitting with limit -1 keeps trailing empty
		// pieces, so n matches always give n + 1 pieces: a"10:00:00"b gives 2 pieces, count 1.
		return page(page).split("10:00:00\"", -1).length - 1;
	}
}
