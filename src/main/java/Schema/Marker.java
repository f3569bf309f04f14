package Schema;

/** The marker of one Highcharts point; unset fields are left out by Gson. */
public class Marker {
	String fillColor, lineColor;
	Double lineWidth;

	public void setFillColor(String fillColor) { this.fillColor = fillColor; }
	public void setLineColor(String lineColor) { this.lineColor = lineColor; }
	public void setLineWidth(Double lineWidth) { this.lineWidth = lineWidth; }
}
