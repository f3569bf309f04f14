/*
 * Builds an HTML page holding one Highcharts spline chart of the anomalous metrics recorded across
 * a set of incidents. For each incident it reads the metric map from the probableRootCause JSON.
 * For each distinct group:graph:transaction it then gets samples from the in-memory cache, else a
 * compressed cache file, else the check-graph API. Samples become log2-scaled points, with the
 * anomaly sample given a marked point. They are gathered into shared x-category and series
 * collections that are written into the page at the end. The two instance fields outlive a call,
 * so reusing an instance carries its state forward.
 */
package renveRix;

import Cav.ML.Utility.Compress;
import Cav.ML.Utility.Utils;
import Cav.ML.Utility.fetch.resJson.SampleData;

import Schema.CheckGraphSamples;
import Schema.HighchartData;
import Schema.Marker;
import Schema.MetricInfo;
import Schema.Outlier;
import Schema.Testrun;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import db.schema.Incident;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Pattern;

import obviRel.DataCollect;
import obviRel.HelperMail;
import obviRel.TriggerMail;

public class IncidentRCAnomalous {
	
	/**
	 * Replaced whole for each incident that has a probableRootCause. Otherwise the map left by the
	 * previous incident, or by an earlier call, stays in effect.
	 */
	HashMap<String,MetricInfo> metricsObjMap = new HashMap<String,MetricInfo>();
	/**
	 * Holds group:graph:transaction keys already charted. It is never cleared, so later incidents
	 * and later calls on the same instance skip those keys.
	 */
	HashSet<String> UniqueEntry = new HashSet<String>();
	
	/**
	 * Writes the page to f, replacing its contents. The time window always comes from
	 * mainIncident's start time, while the ip used to find the testrun comes from each incident.
	 */
	public void makeConsolidatedAnomalous(HashSet<Incident> allIncidents,  File f, HashMap<String,HashMap<String,HashMap<String,ArrayList<SampleData>>>> cacheMetricMap, Incident mainIncident,String mailConfigPath) throws IOException, ClassNotFoundException, InterruptedException, ParseException {
		
			// One category per sample time, shared by all the series.
			ArrayList<String> xValues = new ArrayList<String>();
			
			ArrayList<String> checkGraphExecutedVectors = new ArrayList<String>();

			ArrayList<Outlier> outlrArr = new ArrayList<Outlier>();
			// Because this is a HashSet, the series order in the written JSON does not follow the
			// order in which series were added.
			HashSet<HighchartData> actualData = new HashSet<HighchartData>();
			
			FileWriter outLine = new FileWriter(f);
			
			for (Incident inc : allIncidents) {
				JsonParser jsonParser = new JsonParser();
				
				if(inc.getProbableRootCause()!=null) {
					JsonObject probableObj =  jsonParser.parse(inc.getProbableRootCause()).getAsJsonObject();
					JsonObject probableData = probableObj.get("data").getAsJsonObject();
					metricsObjMap = new Gson().fromJson(probableData, new TypeToken<HashMap<String, MetricInfo>>(){}.getType());
				}
				String tierIp = inc.getIp();
				// Every incident is charted over mainIncident's window, not its own start time.
				String incidentTime = mainIncident.getStartTime();
				
				// Sample window: 10 minutes before to 2 minutes after the incident start
				Date incTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(incidentTime);
				double timeMillis = incTime.getTime();
				timeMillis = timeMillis - (10*60*1000);
				
				String startTime = HelperMail.convertLongtoDateString(timeMillis);
				// The 12 minutes are added to the already shifted value, ending 2 minutes after
				// the start. For example, a 12:00:00 start gives 11:50:00 to 12:02:00.
				timeMillis = timeMillis + (12*60*1000);
				String endTime = HelperMail.convertLongtoDateString(timeMillis);
				
				// This pattern must match what convertLongtoDateString produces; otherwise
				// ParseException escapes this method.
				Date fromdate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(startTime);
				Date todate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(endTime);
				
				HashMap<String,String> vectorMap = new HashMap<String,String>();
				String groupName = "";
				String graphName = "";
				String groupId = "";
				String graphId = "";
				String anomalyTime = "" ;
				String anomalyValue = "";
				String vector = "";
				for (Map.Entry<String,MetricInfo> metricEntry : metricsObjMap.entrySet()) {
					String legend = "";
					vector = metricEntry.getValue().getVector();
					groupId = metricEntry.getValue().getGroupId();
					graphId = metricEntry.getValue().getGraphId();
					groupName = metricEntry.getValue().getGroup();
					graphName = metricEntry.getValue().getGraph();
					anomalyTime = metricEntry.getValue().getTimeStamp();
					anomalyValue = metricEntry.getValue().getValue();
					// A vector with 2 segments adds nothing to the graph name in the legend. With
					// 3 or 4 segments, the third and fourth segments are appended. Other lengths
					// leave legend empty. For example, g>h>x yields "graphName x [value @ HH:mm]".
					String[] vectorDetails = vector.split(">");
					// Takes HH:mm from the time part. anomalyTime must therefore contain a space
					// followed by at least five characters; for example, "... 10:42:17" gives
					// "10:42".
					String time = anomalyTime.split(" ")[1].substring(0, 5);
					
					double anomalyVal = Double.parseDouble(anomalyValue);
					anomalyValue = HelperMail.decimalPlaces(anomalyVal);
					if(vectorDetails.length == 2) {
						legend = graphName + " [" + anomalyValue + " @ " + time + "]";
						vectorMap.put(groupName+":"+graphName, time+" ["+anomalyValue+"]");
					}else if(vectorDetails.length == 3) {
						legend = graphName + " " + vectorDetails[2] + " [" + anomalyValue + " @ " + time + "]";
						vectorMap.put(groupName+":"+graphName,vectorDetails[2]+"--"+time+" ["+anomalyValue+"]");
					}else if(vectorDetails.length == 4) {
						legend = graphName + " " + vectorDetails[2] + " " + vectorDetails[3] + " [" + anomalyValue + " @ " + time + "]";
						vectorMap.put(groupName+":"+graphName,vectorDetails[2]+" "+vectorDetails[3]+"--"+time+" ["+anomalyValue+"]");
					}
					
					if((groupName+":"+graphName).startsWith("GB")) {
						vectorMap.put(groupName+":"+graphName,"--"+time+" ["+anomalyValue+"]");
					}
					
					fromdate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(startTime);
					todate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(endTime);
					DataCollect dc = new DataCollect();
					JsonArray jsonSampples = new JsonArray();
					
					String mainFullIP  = "";
					String port  =  ""; 
					String testrun = "";
					// Picks the entry whose key ends with the incident's ip. If several keys
					// match, the last one iterated wins. With no match, mainFullIP and testrun
					// stay empty.
					HashMap<String,Testrun> tr = TriggerMail.testConf;
					for(Map.Entry<String, Testrun> entry : tr.entrySet()) {
						if(entry.getKey().endsWith(tierIp)) {
							mainFullIP = entry.getKey();
							testrun = entry.getValue().getTestrun();
						}
					}
					
					String lineGraph = "";
					String transaction = "";
					// The transaction is the third segment, or the third and fourth joined by ">".
					// Vectors with 2 segments, or 5 or more, get an empty transaction.
					if(vectorDetails.length >= 3) {
						if( vectorDetails.length < 4) {
							transaction = vectorDetails[2];
						} else if(vectorDetails.length < 5){
							transaction  = vectorDetails[2] + ">" + vectorDetails[3];
						}
					}
					// Only the first metric seen for each group:graph:transaction becomes a
					// series; repeats are skipped, even when they come from other incidents.
					if(!UniqueEntry.contains(groupName+":"+graphName+":"+transaction)) {
						UniqueEntry.add(groupName+":"+graphName+":"+transaction);
					ArrayList<SampleData> sampledataArr = new ArrayList<SampleData>();
					ArrayList<CheckGraphSamples> checkGrphArr = new ArrayList<CheckGraphSamples>();
					// The file is named after the current incident's id, whereas the in-memory
					// cache is keyed by mainIncident's id.
					File cacheFile = new File(TriggerMail.cacheLoc+inc.getId()+".txt");
					// A non-empty in-memory cache is used exclusively. If it lacks this incident,
					// metric or vector, checkGrphArr stays empty and the series gets no points.
					// The file, and then the API, are tried only when the map is empty.
					if(cacheMetricMap.size() > 0) {
						TriggerMail.logger.debug("--IncidentRCAnomalous--");	
						TriggerMail.logger.debug("Read cacheMap");	
						if (cacheMetricMap.containsKey(mainIncident.getId())) {
							HashMap<String,ArrayList<SampleData>> allVectors = new HashMap<String, ArrayList<SampleData>>();
							HashMap<String,HashMap<String,ArrayList<SampleData>>> metricMapcacheById = cacheMetricMap.get(mainIncident.getId());
							
							// Inner keys are group:graph followed directly by the full ip, with no
							// separator.
							if(metricMapcacheById.containsKey(groupName+":"+graphName+mainFullIP)) {
								allVectors = metricMapcacheById.get(groupName+":"+graphName+mainFullIP);
							
								if(allVectors.containsKey(vector)) {
									sampledataArr = allVectors.get(vector);
								}

								for(SampleData samp:sampledataArr) {
									CheckGraphSamples chck = new CheckGraphSamples();
									chck.setGraphVal(samp.getGraphVal());
									chck.setPacketTime(samp.getTimeStampStr());
									// The quoted copy becomes a JavaScript string literal once
									// xValues is printed into the page.
									String addTimeStampStr = "\"" + samp.getTimeStampStr() + "\"";
									chck.setPacketTimeforX(addTimeStampStr);
									checkGrphArr.add(chck);
								}
								
							}
						}
						
					}else if(cacheFile.exists()) {
						
						// The result is not used here; samples arrive by being appended to
						// checkGrphArr in place.
						readCacheFromFile(cacheFile,groupName,graphName,vector,lineGraph,fromdate,todate,groupId,graphId,mainFullIP,port,testrun,dc,jsonSampples,checkGrphArr,checkGraphExecutedVectors);
						
					}else {
						hitCheckGraphApi(lineGraph,fromdate,todate,vector,groupId,graphId,mainFullIP,port,testrun,dc,jsonSampples,checkGraphExecutedVectors,checkGrphArr);
					}
					
					TriggerMail.logger.debug("\nCheckGraphdata Server Anomalous -->");
					TriggerMail.logger.debug("\n"+lineGraph);
					
				
					
					// Any failure while building this series is printed and the series is dropped;
					// the remaining metrics still run.
					try {
						
						ArrayList<Outlier> yValues = new ArrayList<Outlier>();
						
						for(int j = 0; j < checkGrphArr.size(); j++) {
							String pTForX = checkGrphArr.get(j).getPacketTimeforX();
							String pT = checkGrphArr.get(j).getPacketTime();
							Double gV = checkGrphArr.get(j).getGraphVal();
							// Align the anomaly timestamp's year format with the sample's (yyyy or yy)
							String packetTimeYear = pT.split(" ")[0].split("/")[2];
							// When the sample year has four characters, a two-character anomaly
							// year yy becomes 20yy. anomalyTime is reassigned, so the rewrite
							// carries over to later samples of this series.
							if(packetTimeYear.length() == 4) {
								
								String[] anomalyArr = anomalyTime.split(" ");
								String[] anomalyDateArr = anomalyArr[0].split("/");
								if(anomalyDateArr[2].length() < 4) {
									anomalyDateArr[2] = "20" + anomalyDateArr[2];
								}
								anomalyTime = anomalyDateArr[0] + "/" + anomalyDateArr[1] + "/" + anomalyDateArr[2] + " " + anomalyArr[1];
							}
							// When the sample year has two characters, a longer anomaly year keeps
							// only its text after the first two characters, so 20yy becomes yy.
							if(packetTimeYear.length() == 2) {
								
								String[] anomalyArr = anomalyTime.split(" ");
								String[] anomalyDateArr = anomalyArr[0].split("/");
								if(anomalyDateArr[2].length() > 2) {
									anomalyDateArr[2] = anomalyDateArr[2].substring(2);
								}
								anomalyTime = anomalyDateArr[0] + "/" + anomalyDateArr[1] + "/" + anomalyDateArr[2] + " " + anomalyArr[1];
							}
							// This is an exact string comparison, so the marked point appears only
							// if a sample's timestamp, seconds included, equals the anomaly time.
							if(pT.equals(anomalyTime)) {
								
								Marker mark = new Marker();
								mark.setFillColor("#ffffff");
								mark.setLineColor("#000000");
								mark.setLineWidth(1.5);
								Outlier outLr = new Outlier();
								outLr.setMarker(mark);
								// Values are plotted as log2(v+2): 0 maps to 1 and 6 maps to 3. A
								// value of -2 gives negative infinity, and anything below it gives
								// NaN.
								Double YLog2 = Math.log(gV+2)/Math.log(2);
								outLr.setY(YLog2);
								yValues.add(outLr);
								
							}
							else {
								
								Marker mk = new Marker();
								Outlier out = new Outlier();
								Double YLog2 = Math.log(gV+2)/Math.log(2);
								out.setY(YLog2);
								out.setMarker(mk);
								yValues.add(out);
							}
							
							if(j >= xValues.size())
								xValues.add(pTForX);
						}
						
						
						HighchartData highcData = new HighchartData();
						highcData.setName(legend);
						highcData.setData(yValues);
						
						actualData.add(highcData);
						
					}catch(Exception e) {
						
						e.printStackTrace();
					}
					
					}}
			}
			
			
			// xValues prints through ArrayList.toString as [a, b, ...]. Since each entry is
			// already quoted, this forms a JavaScript array of strings. The label formatter slices
			// HH:mm by length: a 17-character "MM/dd/yy HH:mm:ss" uses characters 9 to 14, and a
			// four-digit year uses 11 to 16.
			outLine.write("<html><head><style>\n</style>\n" +
					"<script src=" + "\"" + mailConfigPath + "jquery.js\"" + "></script>\n" +
					"<script src=" + "\"" + mailConfigPath + "highcharts.js\"" + "></script>\n" +
					"<script>" +
					"\n$(document).ready(function() {\n" +
					"Highcharts.chart('container', {\n" +
					"chart: { plotAreaWidth: 300,\n plotAreaHeight: 200, type: 'spline'},\n" +
					"credits: {enabled:false},\n" +
					"title: {text: ''},\n" +
					"yAxis: {title: {text: ''},labels:{enabled:false}},\n" +
					"legend: { enabled:true,\n" +
					"layout: 'horizontal',\n" +
					"align: 'left',\n" +
					"itemStyle: { fontSize: '16px' },},\n" +
					"xAxis: {" +"categories: " + xValues + ", labels: {\n"+
					"formatter: function () {\n" +
					"if(this.value.toString().length == 17) {\n" +
					"return this.value.toString().substring(9, 14);\n" +
					"} else {\n" +
					"return this.value.toString().substring(11, 16);\n" +
					"}\n" +
					"},\n style: {\"color\": \"black\", \"fontSize\": \"13px\"}\n" +
					"},\n" + 
					"},\n" +
					"plotOptions: {\n" +
					"spline: {\n" +
					"animation: false\n" +
					"}\n" +
					"},\n" +
					
					"series: " + new Gson().toJson(actualData)+",\n" +
					"" +
					"})\n" +
	                "});\n" +
	                "</script>\n" +
	                "</head>\n" +
	                "<body bgcolor=\"white\">\n" + "<h3>Anomalous Metrics observed on " + mainIncident.getServer() + "</h3>\n"+
	                "<div id=\"container\"></div>" +
	                "</body>\n" +
	                "</html>");	
				
		
			outLine.close();

}
    
/**
 * Decompresses the cache file through Compress into JSON text and parses it as group:graph+ip,
 * then vector, then samples. Matching samples are appended to checkGrphArr. A missing key falls
 * back to the API. Any exception is printed and the list is returned as filled so far, without
 * trying the API.
 */
public ArrayList<CheckGraphSamples> readCacheFromFile(File cacheFile,String groupName,String graphName,String vector,String lineGraph,Date fromdate,Date todate,String groupId,String graphId,String mainFullIP,String port,String testrun,DataCollect dc,JsonArray jsonSampples, ArrayList<CheckGraphSamples> checkGrphArr,ArrayList<String> checkGraphExecutedVectors) {
	try {
		TriggerMail.logger.debug("--IncidentRCAnomalous--");	
		TriggerMail.logger.debug("Read cacheFile:: "+cacheFile.getAbsolutePath());
		ArrayList<SampleData> sampledataArr = new ArrayList<SampleData>();
		String compressedData = Utils.ReadFromfile(cacheFile.getAbsolutePath(),"\n");
		// A null deserialised object becomes the text "null". That parses to a JSON null, and
		// getAsJsonObject then throws, which lands in the catch below.
		String checkgraphdata = String.valueOf((Object) Compress.deserializeObjectFromString(compressedData));
		JsonParser jsonParser1 = new JsonParser();
		JsonObject jsonObject = jsonParser1.parse(checkgraphdata).getAsJsonObject();
		
		Type type = new TypeToken< HashMap<String,HashMap<String,ArrayList<SampleData>>>>(){}.getType();
		Gson gson = new Gson();
		HashMap<String,ArrayList<SampleData>> allVectors = new HashMap<String, ArrayList<SampleData>>();
		HashMap<String,HashMap<String,ArrayList<SampleData>>> checkGraph = gson.fromJson(jsonObject, type);
		
     // The key joins group:graph and the full ip with no separator, matching the in-memory cache
     // layout.
     if(checkGraph.containsKey(groupName+":"+graphName+mainFullIP)) {
    	 allVectors = checkGraph.get(groupName+":"+graphName+mainFullIP);  		
			
    	
		if(allVectors.containsKey(vector)) {
			sampledataArr = allVectors.get(vector);
			for(SampleData samp:sampledataArr) {
				CheckGraphSamples chck = new CheckGraphSamples();
				chck.setGraphVal(samp.getGraphVal());
				chck.setPacketTime(samp.getTimeStampStr());
				String addTimeStampStr = "\"" + samp.getTimeStampStr() + "\"";
				chck.setPacketTimeforX(addTimeStampStr);
				checkGrphArr.add(chck);
			}
			
		} else {
			hitCheckGraphApi(lineGraph,fromdate,todate,vector,groupId,graphId,mainFullIP,port,testrun,dc,jsonSampples,checkGraphExecutedVectors,checkGrphArr);
		}
     }else {
    	 hitCheckGraphApi(lineGraph,fromdate,todate,vector,groupId,graphId,mainFullIP,port,testrun,dc,jsonSampples,checkGraphExecutedVectors,checkGrphArr);
     }
	} catch (Exception e) {
		e.printStackTrace();
	}
	return checkGrphArr;
}
	
/**
 * Calls DataCollect.runApi for one vector over the window. It takes the Samples array of the last
 * element in the response's data array and appends each sample to checkGrphArr. That array is
 * returned, or the passed-in jsonSampples when the response is empty.
 */
public JsonArray hitCheckGraphApi(String lineGraph,Date fromdate,Date todate,String vector,String groupId,String graphId,String mainFullIP,String port,String testrun,DataCollect dc,JsonArray jsonSampples,ArrayList<String> checkGraphExecutedVectors,ArrayList<CheckGraphSamples> checkGrphArr) throws InterruptedException {
	int count = 0;
	TriggerMail.logger.debug("--IncidentRCAnomalous--");	
	TriggerMail.logger.debug("Hit CheckGraphApi");	
	// Retry up to 3 times while the API reports a "Maximum" error
	do {
		try {
		lineGraph = DataCollect.runApi(fromdate, todate,vector,groupId+"_"+graphId,mainFullIP,port,testrun);
		// Recorded after every call that does not throw, so a vector that is retried may be added
		// more than once.
		checkGraphExecutedVectors.add(vector);
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Waits 10 seconds between attempts, so three consecutive "Maximum" errors cost about 30
		// seconds. If runApi throws, lineGraph keeps its previous value for this check.
		if(Pattern.matches(".*ERROR: Maximum.*", lineGraph)) {
			Thread.sleep(10000);
			count = count +1;
			if (count >= 3) {
				break;
			}
			
		} else {
			break;
		}
		
	}while(count<3);
	JsonParser jsonParser12 = new JsonParser();
	// An empty response leaves the caller's jsonSampples unchanged, so nothing is appended.
	if(!lineGraph.equals("")) {
	JsonObject lineGraphDataAsJSON = jsonParser12.parse(lineGraph).getAsJsonObject();
	JsonArray jsonSampplesData = lineGraphDataAsJSON.get("data").getAsJsonArray();
	// Each pass overwrites jsonSampples, so only the last data element's samples are kept.
	for(int i = 0; i < jsonSampplesData.size(); i++) {	
		 jsonSampples = jsonSampplesData.get(i).getAsJsonObject().get("Samples").getAsJsonArray();
	}
	}
	
	for(int j = 0; j < jsonSampples.size(); j++) {
		CheckGraphSamples checkObj = new CheckGraphSamples();
		// PacketTime is stored unquoted for matching against the anomaly time, and with its JSON
		// quotes for the x-axis categories.
		checkObj.setPacketTime(jsonSampples.get(j).getAsJsonObject().get("PacketTime").toString().replace("\"", ""));
		checkObj.setGraphVal(jsonSampples.get(j).getAsJsonObject().get("graphValue").getAsDouble());
		checkObj.setPacketTimeforX(jsonSampples.get(j).getAsJsonObject().get("PacketTime").toString());
		checkGrphArr.add(checkObj);
	}
return jsonSampples;
}
}
