/*
 * Stand-in for the outside utility library's MachineConfig: the credentials of one monitored machine.
 */
package Cav.ML.Utility;

public class MachineConfig {
	String name, chkgraphApiAccessToken, chkgraphApiSID, nvip, nvTestrun, nvChkgraphApiAccessToken, nvChkgraphApiSID;
	String ndTestrun = "";

	public MachineConfig(String name, String chkgraphApiAccessToken, String chkgraphApiSID, String nvip, String nvTestrun, String nvChkgraphApiAccessToken, String nvChkgraphApiSID) {
		this.name = name;
		this.chkgraphApiAccessToken = chkgraphApiAccessToken;
		this.chkgraphApiSID = chkgraphApiSID;
		this.nvip = nvip;
		this.nvTestrun = nvTestrun;
		this.nvChkgraphApiAccessToken = nvChkgraphApiAccessToken;
		this.nvChkgraphApiSID = nvChkgraphApiSID;
	}

	public void setNdTestrun(String ndTestrun) {
		this.ndTestrun = ndTestrun;
	}

	public String getNdTestrun() {
		return ndTestrun;
	}

	public String getChkgraphApiSID() {
		return chkgraphApiSID;
	}

	public String getChkgraphApiAccessToken() {
		return chkgraphApiAccessToken;
	}
}
