/*
 * Runs a one-off root-cause mail for a single hard-coded incident id. The incident and its alerts
 * come from the database, and the recipient lists and per-machine credentials come from files. All
 * of it is passed to TriggerMail.sendMail. The Constants constructor runs before the alerts are
 * fetched, and the machine map is fully built before the send, so the mail call sees every
 * configured machine. The metric cache handed over is always empty.
 */
package obviRel;

import Cav.ML.Utility.MachineConfig;
import Cav.ML.Utility.Utils;
import Cav.ML.Utility.fetch.resJson.SampleData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import db.Constants;
import db.schema.Alert;
import db.schema.Incident;

import dbData.getAlerts;
import dbData.getIncidentObjById;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class MainLinux {
	/**
	 * Loads key/value pairs from the file at the given path. On an IOException the stack trace is
	 * printed and whatever was loaded so far, possibly nothing, is returned, so callers never get
	 * null.
	 */
	public static Properties readProp(String propFilePath) {
		Properties properties = new Properties();
      	try {
	      	File conf = new File(propFilePath);
	      	InputStream ins = new FileInputStream(conf);
	      	properties.load(ins);
      	} catch (IOException ex) {
	      	ex.printStackTrace();
      	}
      	return properties;
	}
	public static void main(String[] args) {
		
			TriggerMail tm = new TriggerMail("/home/appuser/config/");
			
			String id = "T37953401611296234000";
			
			getIncidentObjById incidentData = new getIncidentObjById("aiopsdb", "postgres", "postgres");
			ArrayList<Incident> incList = incidentData.incidentById(id);
			
			// A blank Incident stands in when the lookup finds nothing, so sendMail always
			// receives a non-null incident, even for an unknown id.
			Incident inc = new Incident();
			if (incList.size() > 0) {
				inc = incList.get(0);
			}
			
			// The new instance is not kept, so only what its constructor does matters here; it
			// runs before the alert lookup.
			new Constants("aiopsdb", "postgres", "postgres");
			
			getAlerts al = new getAlerts("aiopsdb", "postgres", "postgres");
			
			ArrayList<Alert> alList = al.getAlert(id);
			
			ArrayList<String> TO = MailGraph.getDataFromFile("/home/appuser/mlAutoRca/config/to.conf");
			ArrayList<String> CC = MailGraph.getDataFromFile("/home/appuser/mlAutoRca/config/cc.conf");
			// Copying the file lines into sets drops duplicate addresses.
			HashSet<String> to = new HashSet<String>();
			HashSet<String> cc = new HashSet<String>();
			
			to.addAll(TO);
			cc.addAll(CC);
			
			ConcurrentHashMap<String,MachineConfig> machineConfigMap = new ConcurrentHashMap<>();
				
				/* MachineCredentials file read */
				 String machineConfig = Utils.ReadFromfile("/home/appuser/config/rcaConfig/MachineCredentials.json", "");
				 
				 JsonParser jp = new JsonParser();
				 JsonObject jObj = jp.parse(machineConfig).getAsJsonObject();
				 
				 JsonObject config = jObj.get("machineSpecificConfig").getAsJsonObject();
				 
				 // Each key under machineSpecificConfig becomes one MachineConfig stored under
				 // that same key. Every field read here must be present, because Gson's get
				 // returns null for a missing member and the following getAsString call then
				 // throws, ending the run.
				 for(Map.Entry<String, JsonElement> kVp : config.entrySet()) {
					 JsonObject entryObject = kVp.getValue().getAsJsonObject();
					 MachineConfig obj = new  MachineConfig(kVp.getKey(), entryObject.get("chkgraphApiAccessToken").getAsString(),
							 				entryObject.get("chkgraphApiSID").getAsString(),
							 				entryObject.get("nvip").getAsString(),entryObject.get("nvTestrun").getAsString(),
			        						entryObject.get("nvChkgraphApiAccessToken").getAsString(),entryObject.get("nvChkgraphApiSID").getAsString());
					 
					 obj.setNdTestrun(entryObject.get("ndTestrun").getAsString());
					 machineConfigMap.put(kVp.getKey(), obj);
				 }
				 
			 HashMap<String, HashMap<String, HashMap<String, ArrayList<SampleData>>>> metricMapCache = new HashMap<String, HashMap<String, HashMap<String, ArrayList<SampleData>>>>();
			 Logger logger = Logger.getRootLogger();
			 
			// The server-level flag is fixed to false here, and the trailing null and 1 are
			// forwarded unchanged.
			tm.sendMail(inc, alList, false, to, cc, metricMapCache, logger, machineConfigMap, null, 1);
		
	}
	
}
