/*
 * Sends a single root-cause mail for one hard-coded incident id, reading its configuration from
 * Windows-style paths. The incident and its alerts are loaded from the database, recipients and
 * machine credentials from files, and everything goes to TriggerMail.sendMail. The server-level
 * flag is derived from the id's prefix, and logging goes through a named logger rather than the
 * root logger. The metric cache passed along starts empty, and the machine map is complete before
 * the send.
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

public class MainTwo {
	/**
	 * Returns the properties read from the file. On an IOException it prints the trace and returns
	 * what was loaded so far, possibly nothing, never null.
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
		
			
			TriggerMail tm = new TriggerMail("D:\\aiops\\mlAutoRca\\config\\");
			
			
			String id = "14528191617280319000";
			
			getIncidentObjById incidentData = new getIncidentObjById("aiopsdb", "postgres", "postgres");
			ArrayList<Incident> incList = incidentData.incidentById(id);
			
			// Keeps a blank Incident when no row matches the id, so sendMail never receives null.
			Incident inc = new Incident();
			if (incList.size() > 0) {
				inc = incList.get(0);
			}
			
			// The instance is discarded; only its constructor's effects matter, and they happen
			// before the alerts are queried.
			new Constants("aiopsdb", "postgres", "postgres");
			
			getAlerts al = new getAlerts("aiopsdb", "postgres", "postgres");
			
			ArrayList<Alert> alList = al.getAlert(id);
			
			
			ArrayList<String> TO = MailGraph.getDataFromFile("D:\\aiops\\mlAutoRca\\config\\to.conf");
			ArrayList<String> CC = MailGraph.getDataFromFile("D:\\aiops\\mlAutoRca\\config\\cc.conf");
			// Sets remove duplicate addresses listed in the recipient files.
			HashSet<String> to = new HashSet<String>();
			HashSet<String> cc = new HashSet<String>();
			
			to.addAll(TO);
			cc.addAll(CC);
			
			
			HashMap<String, HashMap<String, HashMap<String, ArrayList<SampleData>>>> metricMapCache = new HashMap<String, HashMap<String, HashMap<String, ArrayList<SampleData>>>>();
			Logger logger = Logger.getLogger("MailLogger");
			
			
			ConcurrentHashMap<String,MachineConfig> machineConfigMap = new ConcurrentHashMap<>();
			
			/* MachineCredentials file read */
			 String machineConfig = Utils.ReadFromfile("D:\\aiops\\mlAutoRca\\config\\rcaConfig\\MachineCredentials.json", "");
			 
			 JsonParser jp = new JsonParser();
			 JsonObject jObj = jp.parse(machineConfig).getAsJsonObject();
			 
			 JsonObject config = jObj.get("machineSpecificConfig").getAsJsonObject();
			 
			 // One MachineConfig is built per key of machineSpecificConfig. A missing field makes
			 // get return null, and the getAsString call on it then throws and stops the run.
			 for(Map.Entry<String, JsonElement> kVp : config.entrySet()) {
				 JsonObject entryObject = kVp.getValue().getAsJsonObject();
				 MachineConfig obj = new  MachineConfig(kVp.getKey(), entryObject.get("chkgraphApiAccessToken").getAsString(),
						 				entryObject.get("chkgraphApiSID").getAsString(),
						 				entryObject.get("nvip").getAsString(),entryObject.get("nvTestrun").getAsString(),
		        						entryObject.get("nvChkgraphApiAccessToken").getAsString(),entryObject.get("nvChkgraphApiSID").getAsString());
				 
				 obj.setNdTestrun(entryObject.get("ndTestrun").getAsString());
				 machineConfigMap.put(kVp.getKey(), obj);
			 }
			 // Ids starting with "T" are treated as not server-level. Any other id, such as the
			 // one above, keeps serverLevel true.
			 boolean serverLevel = true;
			 if(id.startsWith("T")) {
				 serverLevel = false;
			 }
			 tm.sendMail(inc,alList,serverLevel,to,cc,metricMapCache,logger,machineConfigMap,null,1);
			
		}
	}
