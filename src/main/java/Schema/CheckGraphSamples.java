package Schema;

/** One sample of a chart: its time bare and quoted for the x axis, and its value. */
public class CheckGraphSamples {
	Double graphVal;
	String packetTime, packetTimeforX;

	public Double getGraphVal() { return graphVal; }
	public void setGraphVal(Double graphVal) { this.graphVal = graphVal; }
	public String getPacketTime() { return packetTime; }
	public void setPacketTime(String packetTime) { this.packetTime = packetTime; }
	public String getPacketTimeforX() { return packetTimeforX; }
	public void setPacketTimeforX(String packetTimeforX) { this.packetTimeforX = packetTimeforX; }
}
