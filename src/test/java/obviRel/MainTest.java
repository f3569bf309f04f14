/*
 * Runs Main.main end to end with "config/" and an incident id and checks what GreenMail received.
 * Before that it writes to.conf and cc.conf into a fixed directory under /home/appuser.
 */
package obviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The start obviRel.Main, with the to/cc files where it reads them. */
public class MainTest {

	@BeforeClass
	public static void setUp() throws Exception {
		MailFixture.start();
		// A fixed absolute path: the test creates it and needs write access there.
		Path dir = Paths.get("/home/appuser/work/TestMail4.5.0");
		Files.createDirectories(dir);
		Files.write(dir.resolve("to.conf"), "ops@localhost\n".getBytes());
		Files.write(dir.resolve("cc.conf"), "lead@localhost\n".getBytes());
	}

	@Before
	public void purge() throws Exception {
		// Main does not go through MailFixture.send, so nothing else purges the mailboxes between
		// these tests.
		MailFixture.greenMail.purgeEmailFromAllMailboxes();
	}

	@Test
	public void mainSendsTheServerMail() throws Exception {
		Main.main(new String[] { "config/", "1001" });
		MailFixture.Mail mail = MailFixture.mail();
		assertEquals(1, mail.count);
		assertEquals("[ops@localhost]", mail.to);
		assertEquals("[lead@localhost]", mail.cc);
		assertTrue(mail.subject, mail.subject.startsWith("RCA Incident 1001"));
		assertTrue(mail.cids.toString(), mail.cids.contains("10012121") && mail.cids.contains("1001"));
		// The first sample time must appear once in 1001's chart page.
		assertEquals(1, MailFixture.firstSampleTimes("1001LC.html"));
	}

	@Test
	public void mainSendsNothingForRootCauseNaOrUnknownId() throws Exception {
		Main.main(new String[] { "config/", "1009" });
		Main.main(new String[] { "config/", "no-such-incident" });
		// Both runs together must leave no mail at all.
		assertEquals(0, MailFixture.mail().count);
	}
}
