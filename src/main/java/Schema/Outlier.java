/*
 * Holds the y value and optional Marker of one chart point.
 */
package Schema;

/** One Highcharts point. */
public class Outlier {
	Double y;
	Marker marker;

	public void setY(Double y) { this.y = y; }
	public void setMarker(Marker marker) { this.marker = marker; }
}
