/*
 * Builds and sends an incident notification email. sendMail first swaps in this incident's
 * exception and hotspot summaries from the database and runs checkMailVailidations. It then reads
 * the RCA, host, mail and testrun config files and writes HTML and line-chart files for the
 * incident. Those files are rendered to images with phantomjs, and the assembled body goes to
 * MailGraph.Mail. The static fields are shared by every instance and call, so concurrent sendMail
 * calls overwrite each other's logger, paths, summaries and file lists.
 */
package obviRel;

import Cav.ML.Utility.MachineConfig;
import Cav.ML.Utility.Utils;
import Cav.ML.Utility.fetch.resJson.SampleData;
import Cav.ML.Utility.plugin.exception.groupExceptionDataApiResJson.SampleExceptionData;
import Cav.ML.Utility.plugin.hotspot.hotspotDataEXApiResJson.SampleHotspotdata;

import ConsolidatedRCAGraph.ConsolidatedGraph;

import Schema.MetricInfo;
import Schema.StatsExceptionSummary;
import Schema.StatsHotspotSummary;
import Schema.Testrun;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import db.psql.ExecuteQuery;
import db.schema.Alert;
import db.schema.Incident;

import java.io.File;
import java.lang.reflect.Type;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import elneVan.MakeHTML;

import renveRix.IncidentRCAnomalous;
import renveRix.TierAnamolous;
import renveRix.TierRCAMainJSON;

/**
 * Holds per-send state in static fields that sendMail resets or overwrites on each call and that
 * getTierColor and checkMailVailidations read.
 */
public class TriggerMail{
	
	/**
	 * Base directory for all config and output paths. Subdirectory names are appended directly, so
	 * it must end with a separator.
	 */
	String mailConfigPath;
	
	/**
	 * Testrun per key, filled by sendMail from hostRCAMon.conf and then from machineMap. sendMail
	 * adds to it without clearing, so keys persist across calls.
	 */
	public static HashMap<String, Testrun> testConf =  new HashMap <String, Testrun>();
	/**
	 * Paths of the HTML files written for the current incident; cleared near the start of each
	 * sendMail.
	 */
	public static HashSet<String> fileLocationInfo = new HashSet<String>();
	public static HashSet<String> fileLocationInfoImage = new HashSet<String>();
	/**
	 * Replaced by the caller's map on every sendMail; it supplies a testrun for keys that
	 * hostRCAMon.conf lacks.
	 */
	public static ConcurrentHashMap<String, MachineConfig> machineMap =  new ConcurrentHashMap<String, MachineConfig>();
	/**
	 * Set, together with metricId, from the GroupGraphName and GroupGraphId of the probable root
	 * cause on the tier-level paths.
	 */
	public static String metricName = "";
	public static String metricId = "";
	/**
	 * Assigned from sendMail's argument; checkMailVailidations logs through it, so it must be set
	 * before that method runs.
	 */
	public static Logger logger;
	public static int metricDataInterval;
	/**
	 * Set by sendMail to workDir/logs/IncidentData/ with platform separators.
	 */
	public static String cacheLoc="";
	/**
	 * Replaced only on the server-level v2 path and handed to MailGraph. On other paths it keeps
	 * its previous content.
	 */
	HashMap <String,MetricInfo> metricMap = new HashMap<String,MetricInfo>();
	/**
	 * Whole lines of TierColor.conf, reloaded on each sendMail and searched by getTierColor.
	 */
	static ArrayList<String> colorstier = new ArrayList<String>();
	/**
	 * Value of CheckGraphAPI from APIFile.conf. It is null if the key is absent or the file can't
	 * be read.
	 */
	static String checkGraphTemplate = "";
	public static String protocol = "http://";
	public static Proxy systemProxy;
	public static int connectionTimeoutinmillis;
	/**
	 * Replaced by sendMail for each incident, then passed to makeExceptionTable. hotspot_details
	 * below follows the same pattern for makeHotspotTable.
	 */
	public static HashMap<String, HashMap<String , ArrayList<SampleExceptionData>>> exception_details= new HashMap<String, HashMap<String , ArrayList<SampleExceptionData>>>() ;
	public static HashMap<String, HashMap<String , ArrayList<SampleHotspotdata>>> hotspot_details= new HashMap<String, HashMap<String , ArrayList<SampleHotspotdata>>>() ;
	public static ArrayList<Cav.ML.Utility.plugin.hotspot.asstackTraceDataApiResJson.SampleHotspotdata> individual_hotspot_details =new ArrayList<>();
	
	/**
	 * Leaves mailConfigPath null, so sendMail fails when it calls replace on it; use the path
	 * constructor for sending.
	 */
	public TriggerMail()
	{
	}
	
	public TriggerMail(String mailConfigPath)
	{
		this.mailConfigPath = mailConfigPath;
	}
	/**
	 * send Email
	 * @param incidentmail Incident Object
	 * @param alertmail Alert Object Array
	 * @param serverLevel boolean int value representing true or false for alert level or other
	 * @param to TO address of Mail as Set
	 * @param cc CC address of Mail as Set
	 * @param metricMapCache metricMap for metricName
	 * @param loggerMail Logger object for Logging
	 * @param machineConfigMap map having machineConfig
	 * @return result as success or failed
	 */
	public String sendMail(Incident incidentmail,ArrayList<Alert> alertmail,boolean serverLevel,HashSet<String> to,HashSet<String> cc,HashMap<String, HashMap<String , HashMap<String,ArrayList<SampleData>>>> metricMapCache,Logger loggerMail,ConcurrentHashMap<String, MachineConfig> machineConfigMap,Proxy systemProxy, int connectionTimeoutinmillis){
		// Start time for the elapsed-seconds print at the end. Integer division truncates, so 2500
		// ms prints 2.
		long mailStartTime = System.currentTimeMillis();
		// Emptied first, so that an incident without a summary shows none of an earlier call's.
		exception_details = new HashMap<String, HashMap<String , ArrayList<SampleExceptionData>>>();
		hotspot_details = new HashMap<String, HashMap<String , ArrayList<SampleHotspotdata>>>();
		// The flag picks the summary type: true for exceptions here, false for hotspots below. An
		// empty string means there is nothing to show.
		String aggregateExceptions=ExecuteQuery.fetchAggregateDetails(incidentmail.getId(),incidentmail.getTier(),true);
		
		System.out.println(aggregateExceptions);
		if(!aggregateExceptions.equals("")){
		Gson gson = new Gson();
        Type type1 = new TypeToken<StatsExceptionSummary>() {}.getType();
        StatsExceptionSummary exceptionDetails =  gson.fromJson(aggregateExceptions, type1);
		
		exception_details=exceptionDetails.getException_details() ;
		}
		
		String aggregateHotspots=ExecuteQuery.fetchAggregateDetails(incidentmail.getId(),incidentmail.getTier(),false);
		if(!aggregateHotspots.equals("")){
			Gson gson1=new Gson();
			Type Hotspottype=new TypeToken<StatsHotspotSummary>() {}.getType();
			StatsHotspotSummary Hotspotdetails = gson1.fromJson(aggregateHotspots, Hotspottype);
			
			hotspot_details=Hotspotdetails.getHotspot_details() ;
			
		}
		// Clears the file lists of an earlier incident before any of this incident's files are
		// recorded.
		fileLocationInfoImage.clear();
		fileLocationInfo.clear();
		machineMap=machineConfigMap;
		logger=loggerMail;
		String rcaConfigPath = mailConfigPath+"rcaConfig"+File.separator;
		logger.debug("\nMail IncidentID: "+incidentmail.getId());
		System.out.println("Mail IncidentID: "+incidentmail.getId());
		// Failed : on validation failure | Success : Vaidation passsed
		String resu = checkMailVailidations(incidentmail,alertmail);
		if(resu.equals("failed")){
			logger.debug("Mail not sent reason -> Validations failed");
			return resu;	
		}
		logger.debug("Validations Passed");
	
		HashMap<String, String> constantsCredAPIConf = new HashMap<String, String>();
		try {
			// On a read failure the map stays empty and the lookup below yields null.
			constantsCredAPIConf = Utils.extractProperties(rcaConfigPath + "APIFile.conf", "=");
		} catch (Exception e) {
			e.printStackTrace();
		}
		checkGraphTemplate = constantsCredAPIConf.get("CheckGraphAPI");
		/*** mailGraph start here ***/
		
		/*make mailingFiles directory irrespective of OS type*/
		String htmlFilePath = mailConfigPath+"mailConfig"+File.separator+"mailingfiles"+File.separator;
		// File.mkdir creates only the last directory. If the mailConfig parent is missing, it
		// returns false and nothing is created.
		File fDirHtml = new File(htmlFilePath);
	    if (!fDirHtml.exists()) {
	    	fDirHtml.mkdir();
	    }
		/*make mailingScript directory irrespective of OS type*/
		String scriptPath = mailConfigPath+"mailConfig"+File.separator+"PhantomScript"+File.separator;
		File fScript = new File(scriptPath);
	    if (!fScript.exists()) {
	    	fScript.mkdir();
	    }
	    // Forward slashes on every OS, because this path is also handed to the phantomjs
	    // conversion.
	    String imgPath = mailConfigPath.replace("\\", "/")+"mailConfig/Graphimg/";
		File fImg = new File (imgPath);
		if(!fImg.exists()) {
			fImg.mkdir();
		}
		//var to set phantomjs location based on OS type
		String systemConf = System.getProperty("os.name");
		String phantomPath = "";
		// The phantomjs binary folder is chosen by the os.name prefix; anything not starting with
		// Windows gets the linux build.
		if(systemConf.startsWith("Windows")) {
			phantomPath = mailConfigPath+"mailConfig"+File.separator+"phantomjs-windows"+File.separator+"bin"+File.separator;
		}else {
			phantomPath = mailConfigPath+"mailConfig"+File.separator+"phantomjs-linux"+File.separator+"bin"+File.separator;
		}
		String htmlPathPhantom = "";
		if(systemConf.startsWith("Windows")) {
			htmlPathPhantom = "file:///"+mailConfigPath.replace("\\", "/")+"mailConfig/mailingfiles/";
		}else {
			htmlPathPhantom = mailConfigPath+"mailConfig"+File.separator+"mailingfiles"+File.separator;
		}
		ArrayList<String> specMailConf = MailGraph.getDataFromFile(mailConfigPath+"sysConfig"+File.separator+"hostMail.conf");
		HashMap<String, String> constantsCredMailConf = new HashMap<String, String>();
		// Each line is split on every '=' and only the first two pieces are kept. "port=25" stores
		// port→25, and a line without '=' throws. This runs before the try, so such errors leave
		// sendMail as exceptions rather than returning "failed".
		for (String line : specMailConf) {
			String[] str = line.split("=");
			constantsCredMailConf.put(str[0], str[1]);
		}
		// email settings
		String fromUser = constantsCredMailConf.get("fromUser").trim();
		String fromPasswd = constantsCredMailConf.get("fromPassword").trim();
		String mailHost = constantsCredMailConf.get("host").trim();
		String mailPort = constantsCredMailConf.get("port").trim();
		String subject = constantsCredMailConf.get("subject").trim();
		// Row limit passed to both the exception and hotspot tables. A non-numeric value throws
		// here, outside the try.
		int table_limit=Integer.parseInt(constantsCredMailConf.get("table_limit").trim());
		
		ArrayList<String> specHostDetails = MailGraph.getDataFromFile(mailConfigPath+"sysConfig"+File.separator+"hostDetails.conf");
		HashMap<String, String> constantsCredHostDetails = new HashMap<String, String>();
		for (String line : specHostDetails) {
			String[] str = line.split("=");
			constantsCredHostDetails.put(str[0], str[1]);
		}
		String dashboardIP = constantsCredHostDetails.get("hostName").trim();
		String dbName = constantsCredHostDetails.get("dbName").trim();
		String user = constantsCredHostDetails.get("dbUserName").trim();
		String passwd = constantsCredHostDetails.get("dbPassWord").trim();
		String workDir = constantsCredHostDetails.get("workDir").trim();
		metricDataInterval =Integer.parseInt( constantsCredHostDetails.get("metricDataInterval").trim());
		// A tomcatPort of "-" means no port. Host "dash" with port "8080" gives "dash:8080".
		if (!constantsCredHostDetails.get("tomcatPort").trim().equals("-")) {
			dashboardIP = dashboardIP + ":" + constantsCredHostDetails.get("tomcatPort");
		}
		HashMap<String, String> masterConfig = new HashMap<>();
		try {
			// masterdcinf.conf, when readable, replaces the host from hostDetails.conf with
			// masterName and its port. If the file can't be read, the exception is caught and the
			// hostDetails value remains.
			masterConfig.putAll(Utils.extractProperties(mailConfigPath + "fpgConfig" + File.separator + "masterdcinf.conf", "="));
			dashboardIP = masterConfig.get("masterName");
			if (!masterConfig.get("masterTomcatPort").trim().equals("-")) {
				dashboardIP = dashboardIP + ":" + masterConfig.get("masterTomcatPort").trim();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		protocol = constantsCredHostDetails.get("protocol").trim()+"://";
		dashboardIP = constantsCredHostDetails.get("protocol").trim()+"://"+dashboardIP;
		cacheLoc = workDir + File.separator + "logs" + File.separator + "IncidentData" + File.separator;
		// Testrun Configuration
		ArrayList<String> testSpec = MailGraph.getDataFromFile(mailConfigPath+"sysConfig"+File.separator+"hostRCAMon.conf");
		// mailTemplate Path, a local: the field keeps the base path for the next sendMail
		String mailConfigPath = this.mailConfigPath+"mailConfig"+File.separator+"config"+File.separator;
		File fConfig = new File (mailConfigPath);
		if(!fConfig.exists()) {
			fConfig.mkdir();
		}
		// Static flags of MakeHTML and TierRCAMainJSON are reset per send. The consolidated branch
		// may set changeAddress to true again.
		MakeHTML.changeAddressServer = false;
		TierRCAMainJSON.changeAddress =false;
		fileLocationInfo.clear();
		if(alertmail.size()==0){
			return resu;
		}
		// Returns the "success" from validation without sending when the first alert is a custom
		// alert. Validation only rejects a list whose single alert is custom, so [custom, other]
		// ends here.
		if(alertmail.get(0).getAlert_Message().equals("CA : Custom Generated Alert")){
			return resu;
		}
		HelperMail utility= new HelperMail(mailConfigPath);
		// Removes files left from an earlier run of the same incident id in both the HTML and
		// image folders.
		utility.deletefile(htmlFilePath,incidentmail.getId());
		// delete files from Graphimg folder
		utility.deletefile(imgPath,incidentmail.getId());
				
		HashMap<String, String> constantsCred = new HashMap<String, String>();

		ArrayList<String> spec = MailGraph.getDataFromFile(mailConfigPath+"hostcred.conf");
		ArrayList<String> tierColor = MailGraph.getDataFromFile(rcaConfigPath+"TierColor.conf");
		colorstier = tierColor;
		// Each line is "key|testrun", split on a literal pipe (escaped because split takes a
		// regex). "T1|1234" stores testConf["T1"] with testrun 1234 and overwrites an older entry.
		for (String s : testSpec) 
	    {
			String[] conf = s.split("\\|");    
			Testrun testcreate = new Testrun();
			testcreate.setTestrun(conf[1]);
	        testConf.put(conf[0], testcreate);
	    }
		// Machines not named in hostRCAMon.conf fall back to their own NdTestrun; existing keys
		// are left alone.
		for (Map.Entry<String, MachineConfig> entry : machineMap.entrySet()) {
			if(!testConf.containsKey(entry.getKey())){
				Testrun testcreate = new Testrun();
				testcreate.setTestrun(entry.getValue().getNdTestrun());
				testConf.put(entry.getKey(), testcreate);	
			}
		}
		for (String line : spec) {
			String[] str = line.split("=");
			constantsCred.put(str[0], str[1]);
		}
		MakeHTML.dummyNodeSize = 0;
		String incidentGraph=incidentmail.getGraph();
	
		// From here any exception turns the result into "failed" instead of propagating.
		try {
			
			// The main HTML path is always recorded, but the file is recreated only for
			// server-level mail, which plots into it below.
			File f = new File(htmlFilePath+""+incidentmail.getId()+".html");
			fileLocationInfo.add(f.toString());
			if(serverLevel){
				if (f.exists()){
					f.delete();
				}
				f.createNewFile();
			}
			// The line-chart file is recreated for every level, because each branch below writes
			// its chart into it.
			File Linechart = new File(htmlFilePath+incidentmail.getId()+"LC.html");
			fileLocationInfo.add(Linechart.toString());
			
			if(Linechart.exists()){
				Linechart.delete();
			}
			Linechart.createNewFile();
			
			StringBuilder br = new StringBuilder();
			MakeHTML mk = new MakeHTML(dbName, user, passwd, htmlFilePath,incidentmail.getId(),incidentmail,br,dashboardIP,alertmail,serverLevel,mailConfigPath,incidentmail.getVersion(),metricMapCache);
			List<String> keyarr= new ArrayList<String>();
			// br is replaced by the builder makeMasterTable returns; later steps keep appending to
			// it.
			br=mk.makeMasterTable(incidentmail,alertmail);
			HashMap<File , String> params= new HashMap<File , String>();
			int JSONsize = 0;
			HTMLtoPNGPhantom html = new HTMLtoPNGPhantom();
			String alternateToList = constantsCred.get("alternateTolist");
			ArrayList<String> falseMailToList = new ArrayList<String>();
			// A comma-separated list becomes several recipients: "a,b" gives [a, b], and a value
			// without a comma becomes a one-element list. A missing key throws and ends in
			// "failed".
			if(alternateToList.contains(",")){
				String[] alternateList=alternateToList.split(",");
				for(String alt : alternateList){
					falseMailToList.add(alt);
				}
			}
			else{
				falseMailToList.add(alternateToList);
			}
			
			// Tier level has three v2 cases, chosen from flags in the graph JSON (response time,
			// overall metrics, per-incident consolidation), plus a v1 case. Server level is the
			// else branch.
			if(!serverLevel){/*Tier Level*/
				if(incidentmail.getVersion().equals("v2")){
					JsonParser jsonParser = new JsonParser();
					JsonObject jsonObject = jsonParser.parse(incidentGraph).getAsJsonObject();
					/*extract response Time Incident ,overAllMetrics and incident rca from graph*/
					Boolean responsetimeIncident = jsonObject.get("responsetimeIncident").getAsBoolean();
					JsonObject rcaresult = null;
					if(responsetimeIncident){
						//responsetime based
						Gson gsonResponse = new Gson();
						Type typeResponse = new TypeToken<HashMap<String, String>>() {}.getType();
						HashMap<String, String> probableRootCauseResponseTime = gsonResponse.fromJson(incidentmail.getProbableRootCause(),typeResponse);
						
						metricName=probableRootCauseResponseTime.get("GroupGraphName");
						metricId=probableRootCauseResponseTime.get("GroupGraphId");
						JsonObject responseRca = jsonObject.get("responseRca").getAsJsonObject();
						// The tier color comes from getTierColor, so colorstier must already be
						// loaded above. The first alert's time is used.
						TierRCAMainJSON tierJSON = new TierRCAMainJSON(getTierColor(incidentmail.getTier()),dbName,user,passwd,serverLevel,alertmail.get(0).getAlertTime(),incidentmail.getVersion(),metricMapCache);
						// The returned JSONsize also goes to the phantomjs conversion,
						// makeImageTier and Mail, so all three receive the same value.
						JSONsize = tierJSON.getTierJSON(responseRca,htmlFilePath,incidentmail.getId(),br, mailConfigPath);
						/*fetch affected servers*/
						HashMap<String,HashSet<String>> serverAffect = tierJSON.getAffectedServers();
						br = tierJSON.impactedTxns(br);
						keyarr=tierJSON.impactedTxnsval();
						// The cid: URL points at an inline message part with content id 1001.
						br.append("<br><img src= cid:1001 height=350 width=900 style=\"min-height:350px; min-width:900px;\"><br>");
						br = mk.makeList(br, serverAffect);	
						HashMap<String, JsonArray> checkData = tierJSON.getAnomalousData();
						TierAnamolous anam= new TierAnamolous(); 
						anam.lineChart(checkData,Linechart,mailConfigPath);
						// Conversion runs after getTierJSON and lineChart have written the HTML
						// files it renders from htmlPathPhantom.
						html.convertByPhantomTier(scriptPath,phantomPath,imgPath,htmlPathPhantom,incidentmail.getId(),JSONsize,htmlFilePath);
						params = tierJSON.GraphAttr();
						br=ImageHTMLAppend.makeImageTier(incidentmail,serverLevel,br,dashboardIP,params,JSONsize,htmlFilePath,incidentmail.getId(),incidentmail);
					}else{
						if(jsonObject.get("overallMetrics").getAsBoolean()){
							/*overall metrics true*/
							
							JsonObject incidentRca = jsonObject.get("incidentRca").getAsJsonObject();
							
							Gson gson12 = new Gson();
							Type type12= new TypeToken<HashMap<String, Incident>>(){}.getType();
							HashMap<String, Incident> result = gson12.fromJson(incidentRca, type12);
							Incident processIncident = new Incident();
							// Only the value seen last is kept. With several entries, HashMap
							// iteration order decides which one it is.
							for (Map.Entry<String, Incident> entry : result.entrySet()) {
								processIncident = entry.getValue();
							}
							processIncident.setId(incidentmail.getId());
							JsonParser jsonParserTbased = new JsonParser();
							// The selected sub-incident carries its own graph JSON, and
							// responseRca is read from it rather than from the outer graph.
							JsonObject jsonObjectTbasedOverAll = jsonParserTbased.parse(processIncident.getGraph()).getAsJsonObject();
							
							Gson gsonResponseRCAOverall = new Gson();
							Type typeResponseRCAOverAll = new TypeToken<HashMap<String, String>>() {}.getType();
							// The root cause still comes from the outer incident, not from the
							// selected sub-incident.
							HashMap<String, String> probableRootCauseResponseTime = gsonResponseRCAOverall.fromJson(incidentmail.getProbableRootCause(),typeResponseRCAOverAll);
							
							metricName=probableRootCauseResponseTime.get("GroupGraphName");
							metricId=probableRootCauseResponseTime.get("GroupGraphId");
							JsonObject responseRca = jsonObjectTbasedOverAll.get("responseRca").getAsJsonObject();
							
							TierRCAMainJSON tierJSON = new TierRCAMainJSON(getTierColor(incidentmail.getTier()),dbName,user,passwd,serverLevel,alertmail.get(0).getAlertTime(),incidentmail.getVersion(),metricMapCache);
							JSONsize = tierJSON.getTierJSON(responseRca,htmlFilePath,incidentmail.getId(),br, mailConfigPath);
							/*fetch affected servers*/
							HashMap<String,HashSet<String>> serverAffect = tierJSON.getAffectedServers();
							br = tierJSON.impactedTxns(br);	
							br.append("<br><img src= cid:1001 height=350 width=900 style=\"min-height:350px; min-width:900px;\"><br>");
							br = mk.makeList(br, serverAffect);	
							HashMap<String, JsonArray> checkData = tierJSON.getAnomalousData();
							TierAnamolous anam= new TierAnamolous(); 
							anam.lineChart(checkData,Linechart,mailConfigPath);
							html.convertByPhantomTier(scriptPath,phantomPath,imgPath,htmlPathPhantom,incidentmail.getId(),JSONsize,htmlFilePath);
							params = tierJSON.GraphAttr();
							br=ImageHTMLAppend.makeImageTier(incidentmail,serverLevel,br,dashboardIP,params,JSONsize,htmlFilePath,incidentmail.getId(),incidentmail);
						}else{
							JsonObject incidentRca = jsonObject.get("incidentRca").getAsJsonObject();
							Gson gson12 = new Gson();
							Type type12= new TypeToken<HashMap<String, Incident>>(){}.getType();
							HashMap<String, Incident> result = gson12.fromJson(incidentRca, type12);
							HashSet<Incident> incidents = new HashSet<Incident>();
							// Each sub-incident gets the outer id plus its key, so id "42" with
							// key "A" gives "42A". Putting to an existing key during iteration is
							// not a structural change, so the loop does not throw
							// ConcurrentModificationException.
							for (Map.Entry<String, Incident> entry : result.entrySet()) {
								Incident processIncident = entry.getValue();
								processIncident.setId(incidentmail.getId()+entry.getKey());
								result.put(entry.getKey(), processIncident);
								incidents.add(entry.getValue());
							}
							File f1 = new File(htmlFilePath+""+incidentmail.getId()+"Consolid1.html");
						
							ConsolidatedGraph consolidate =new ConsolidatedGraph(dbName,user,passwd,f1, htmlFilePath,incidentmail.getId(),serverLevel,mailConfigPath,incidentmail.getVersion());
							consolidate.TBasedConsolidated(incidents, "integrationfromTier",br,1);
							// changeAddress is only ever raised here, never lowered; the reset
							// above clears it for the next send.
							if (consolidate.mailStatus()) {
								TierRCAMainJSON.changeAddress = consolidate.mailStatus();
							}
							IncidentRCAnomalous anom= new IncidentRCAnomalous(); 
							anom.makeConsolidatedAnomalous(incidents,Linechart,metricMapCache,incidentmail,mailConfigPath);
							// A size of 1 is passed because the consolidated graph is one image.
							// params stays the empty map created above.
							html.convertByPhantomTier(scriptPath,phantomPath,imgPath,htmlPathPhantom,incidentmail.getId(),1,htmlFilePath);
							br=ImageHTMLAppend.makeImageTier(incidentmail,serverLevel,br,dashboardIP,params,1,htmlFilePath,incidentmail.getId(),incidentmail);
						}
					}
				}else{
					// v1 has no flags: the raw graph string goes straight to getTierJSON.
					HashMap<String, String> probableRootCauseV1 = new Gson().fromJson(incidentmail.getProbableRootCause(),new TypeToken<HashMap<String, String>>() {}.getType());
					metricName=probableRootCauseV1.get("GroupGraphName");
					metricId=probableRootCauseV1.get("GroupGraphId");
					TierRCAMainJSON tierJSON = new TierRCAMainJSON(getTierColor(incidentmail.getTier()),dbName,user,passwd,serverLevel,alertmail.get(0).getAlertTime(),incidentmail.getVersion(),metricMapCache);
					JSONsize = tierJSON.getTierJSON(incidentGraph,htmlFilePath,incidentmail.getId(),br, mailConfigPath);
					/*fetch affected servers*/
					HashMap<String,HashSet<String>> serverAffect = tierJSON.getAffectedServers();
					br = tierJSON.impactedTxns(br);
					br.append("<br><img src= cid:1001 height=350 width=900 style=\"min-height:350px; min-width:900px;\"><br>");
					br = mk.makeList(br, serverAffect);	
					HashMap<String, JsonArray> checkData = tierJSON.getAnomalousData();
					TierAnamolous anam= new TierAnamolous(); 
					anam.lineChart(checkData,Linechart,mailConfigPath);
					html.convertByPhantomTier(scriptPath,phantomPath,imgPath,htmlPathPhantom,incidentmail.getId(),JSONsize,htmlFilePath);
					params = tierJSON.GraphAttr();
					br=ImageHTMLAppend.makeImageTier(incidentmail,serverLevel,br,dashboardIP,params,JSONsize,htmlFilePath,incidentmail.getId(),incidentmail);
				}
				
			}
			else{
				if(incidentmail.getVersion().equals("v2")){
					
					 // Server-level v2 passes the root cause along with the graph, and the metric
					 // map built by MakeHTML is picked up for MailGraph.
					 keyarr= mk.graphData(incidentmail.getGraph(),incidentmail.getProbableRootCause());
					 mk.makeLineChartV2(Linechart,incidentmail,mailConfigPath,incidentmail.getProbableRootCause(),incidentmail.getIp());
					 mk.graphPlotV2(f);
					 html.convertByPhantomServer(scriptPath,phantomPath,imgPath,htmlPathPhantom,incidentmail.getId(),htmlFilePath);
					 metricMap = mk.getMetricMap();
				}else{
					 // Server-level v1 plots from the vector returned by makeLineChart; metricMap
					 // is not refreshed on this path.
					 keyarr= mk.graphData(incidentGraph);
					 HashMap<String,String> vector=mk.makeLineChart(Linechart,incidentmail,mailConfigPath);
					 mk.graphPlot(f, vector);
					 html.convertByPhantomServer(scriptPath,phantomPath,imgPath,htmlPathPhantom,incidentmail.getId(),htmlFilePath);
				}
			}
			
			
			  // display exception details in mail
				
			br=br.append(mk.makeExceptionTable(incidentmail,exception_details,table_limit,scriptPath,phantomPath,imgPath,htmlPathPhantom,incidentmail.getId(),htmlFilePath,mailConfigPath));
			  
			  // display hotspot details in mail as a table
			  br=br.append(mk.makeHotspotTable(incidentmail, hotspot_details, table_limit, scriptPath,phantomPath,imgPath,htmlPathPhantom,incidentmail.getId(),htmlFilePath,mailConfigPath)); 
			
			// The dashboard link is appended last, after both tables.
			br = ImageHTMLAppend.makeLink( br, dashboardIP, incidentmail);
			ArrayList<String> TO=new ArrayList<String>();
			ArrayList<String> CC=new ArrayList<String>();
			
			// A null recipient set gives an empty list rather than a null one.
			if (to != null)
				TO = new ArrayList<String>(to);
			if (cc != null)
				CC = new ArrayList<String>(cc);
			
			MailGraph mg=new MailGraph(metricMap,incidentmail.getVersion());
			// The tier v2 flags are parsed again so the count given to Mail matches the image
			// conversion: 1 for the consolidated case, JSONsize otherwise. At server level
			// JSONsize stays 0.
			if(!serverLevel && incidentmail.getVersion().equals("v2")){
				JsonParser jsonParser = new JsonParser();
				JsonObject jsonObject = jsonParser.parse(incidentGraph).getAsJsonObject();
				Boolean responsetimeIncident = jsonObject.get("responsetimeIncident").getAsBoolean();
				if(!responsetimeIncident){
					if(jsonObject.get("overallMetrics").getAsBoolean()){
						resu=mg.Mail(TO, CC, incidentmail.getId(), fromUser, fromPasswd, br, imgPath,alertmail,mailHost,mailPort,keyarr, serverLevel,JSONsize,falseMailToList,subject);
					}else{
						resu=mg.Mail(TO, CC, incidentmail.getId(), fromUser, fromPasswd, br, imgPath,alertmail,mailHost,mailPort,keyarr, serverLevel,1,falseMailToList,subject);
					}
				}else{
					resu=mg.Mail(TO, CC, incidentmail.getId(), fromUser, fromPasswd, br, imgPath,alertmail,mailHost,mailPort,keyarr, serverLevel, JSONsize,falseMailToList,subject);
					
				}
			}else{
				resu=mg.Mail(TO, CC, incidentmail.getId(), fromUser, fromPasswd, br, imgPath,alertmail,mailHost,mailPort,keyarr, serverLevel, JSONsize, falseMailToList,subject);
				
			}
	 		
			
		} catch (Exception e) {
			// A failure anywhere in building or sending makes the whole call "failed".
			resu="failed";
			e.printStackTrace();
		}
		System.out.println("Time taken by Mail thread = "+(System.currentTimeMillis()-mailStartTime)/1000+" seconds");
		return resu;
		
	}
	
	/**
	 * getTierColor
	 * @param tier String with Tier name
	 * @return color of the tier
	 */
	public static String getTierColor(String tier){
		String color ="";
		for(String TierColor : colorstier){
			if(tier.contains(TierColor)){
				color = TierColor;
			}
		}
		return color;
		
	}
	
	/**
	 * to check the validations for mail like rootcause is na or empty, only 1 custom alert is present or group & graph Id in alerts are correct
	 * @param incident Incident Object with Rootcause
	 * @param alertArr Alert Object arrayList 
	 * @return result as success or failed
	 */
	public static String checkMailVailidations(Incident incident,ArrayList<Alert> alertArr){
		logger.debug("Checking Data Validations");
		String result = "success";
		if(incident.getRoot().equals("NA") || incident.getRoot().equals("")){
			logger.debug("RootCause NA or Empty");
			result ="failed";
			return result;
		}
		if(!(alertArr.size()>0)){
			logger.debug("No Alerts present");
			result ="failed";
			return result;
		}
		if(alertArr.size()==1 && (alertArr.get(0).getAlert_Message().equals("CA : Custom Generated Alert"))){
			logger.debug("Only 1 Custom Alert Present");
			result ="failed";
			return result;
		}
		for(Alert alert : alertArr){
			if(alert.getGraphId() == null || alert.getGroupId() == null){
				logger.debug("GroupId and GraphId are NULL in alerts");
				result ="failed";
				return result;
			}
			if(alert.getGraphId().contains("NA") || alert.getGroupId().contains("NA")){
				logger.debug("GroupId and GraphId contains NA in alerts");
				result ="failed";
				return result;
			}
		}
		return result;
	}
}
