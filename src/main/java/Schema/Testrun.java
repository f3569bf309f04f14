package Schema;

/** The test run of one monitored machine. */
public class Testrun {
	String testrun = "";

	public String getTestrun() { return testrun; }
	public void setTestrun(String testrun) { this.testrun = testrun; }
}
