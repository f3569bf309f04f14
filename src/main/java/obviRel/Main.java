/*
 * Command-line entry point that sends one incident mail. args[0] is the base path given to
 * TriggerMail and used to find the machine credentials JSON. args[1] is the incident ID. The
 * incident and its alerts are loaded from the database, and recipients are read one per line from
 * two files. Each credentials entry becomes a MachineConfig keyed by machine name. All of this
 * goes to TriggerMail.sendMail.
 */
package obviRel;

import Cav.ML.Utility.MachineConfig;
import Cav.ML.Utility.Utils;
import Cav.ML.Utility.fetch.resJson.SampleData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

public class Main {
  /**
   * On an IOException, the stack trace is printed and the properties loaded so far are returned,
   * which may be an empty set.
   */
  public static Properties readProp(String propFilePath) {
    Properties properties = new Properties();
    try {
      InputStream ins;
      File conf = new File(propFilePath);
      ins = new FileInputStream(conf);
      properties.load(ins);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return properties;
  }
  public static void main(String[] args) {
    TriggerMail tm = new TriggerMail(args[0]);
    String id = args[1];
    
    getIncidentObjById incidentData= new getIncidentObjById("aiopsdb", "postgres","DB_PASSWORD_PLACEHOLDER");
     ArrayList<Incident> incList= incidentData.incidentById(id);
     Incident inc=new Incident();
     // When no incident matches the ID, a default-constructed Incident is passed on.
     if(incList.size()>0){
       inc=incList.get(0);
     }
    getAlerts al =new getAlerts("aiopsdb", "postgres","DB_PASSWORD_PLACEHOLDER");
    ArrayList<Alert> alList=al.getAlert(id);
    
    // TO
       ArrayList<String> TO=MailGraph.getDataFromFile("/home/appuser/work/TestMail4.5.0/to.conf");
          // CC
       ArrayList<String> CC= MailGraph.getDataFromFile("/home/appuser/work/TestMail4.5.0/cc.conf");
       // The sets drop duplicate addresses, and the order of the files is not kept.
       HashSet<String> to = new HashSet<String>(TO);
       HashSet<String> cc = new HashSet<String>(CC);
       
     HashMap<String, HashMap<String, HashMap<String, ArrayList<SampleData>>>> metricMapCache = new HashMap<>();
     //logger
     Logger logger  = Logger.getLogger("MailLogger");
     
     //Machine Config Map
     ConcurrentHashMap<String, MachineConfig> machineConfigMap = new ConcurrentHashMap<>();
     String machineConfig = Utils.ReadFromfile("" + args[0] + "rcaConfig/MachineCredentials.json", "");
      JsonParser jp = new JsonParser();
      JsonObject jObj = jp.parse(machineConfig).getAsJsonObject();
      JsonObject config =  jObj.get("machineSpecificConfig").getAsJsonObject();
      for(Map.Entry<String, JsonElement> kVp: config.entrySet())
      {
        
        JsonObject entryObject = kVp.getValue().getAsJsonObject();
        // Every entry under "machineSpecificConfig" must hold all eight string fields.
        // JsonObject.get returns null for an absent key, so a missing field throws
        // NullPointerException and stops startup.
        MachineConfig obj = new MachineConfig(kVp.getKey(), entryObject.get("chkgraphApiAccessToken").getAsString(), entryObject.get("chkgraphApiSID").getAsString(), entryObject.get("nvip").getAsString(), entryObject.get("nvTestrun").getAsString(), entryObject.get("nvChkgraphApiAccessToken").getAsString(), entryObject.get("nvChkgraphApiSID").getAsString());
        obj.setNdTestrun(entryObject.get("ndTestrun").getAsString());
        machineConfigMap.put(kVp.getKey(), obj);
        
      }
      
      boolean serverLevel =true;
      // IDs starting with "T" are sent as tier-level mails; all other IDs are sent at server
      // level.
      if(id.startsWith("T"))
        serverLevel = false;

      tm.sendMail(inc, alList, serverLevel, to, cc, metricMapCache, logger, machineConfigMap, null, 1);
  }
}
