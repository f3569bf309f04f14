/*
 * Sends incident 1001 with broken alert lists through MailFixture and expects "failed" and no mail
 * for each one.
 */
package obviRel;

import static org.junit.Assert.assertEquals;

import db.schema.Alert;
import db.schema.Incident;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** checkMailVailidations through sendMail: each failure of the alerts sends nothing (MainTest has root cause NA and empty). */
public class ValidationTest {

	static Alert alert(String message, String groupId, String graphId) {
		// Every alert is the same apart from message, groupId and graphId, so each case varies
		// only those.
		return new Alert("12/23/2026 10:10:00", "3", "850.5", "Condition_1:> 500", message, groupId, graphId, 0);
	}

	static void assertFailed(Incident inc, Alert... alerts) throws Exception {
		assertEquals("failed", MailFixture.send(inc, new ArrayList<>(Arrays.asList(alerts))));
		assertEquals(0, MailFixture.mail().count);
	}

	@Test
	public void alertRulesFail() throws Exception {
		Incident inc = MailFixture.incident("1001");
		// The cases are an empty list, a "CA : Custom Generated Alert" message, graphId NA and a
		// null groupId.
		assertFailed(inc);
		assertFailed(inc, alert("CA : Custom Generated Alert", "Business Transactions_10", "Response Time_1"));
		assertFailed(inc, alert("Response time above threshold", "Business Transactions_10", "NA"));
		assertFailed(inc, alert("Response time above threshold", null, "Response Time_1"));
	}
}
