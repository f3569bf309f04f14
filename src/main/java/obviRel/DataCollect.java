/*
 * Builds a metric-data query URL from a template and fetches it over HTTP. runApi takes the
 * template from TriggerMail.checkGraphTemplate and splits a root-cause key into group and graph
 * IDs. LoadData then fills each placeholder from the arguments and from the machine's entry in
 * TriggerMail.machineMap. Any response that reports an error gets one more attempt, unless it is
 * one of two known validation messages.
 */
package obviRel;

import Cav.ML.Utility.OkhttpConnection.OkhttpConnections;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class DataCollect
{
  static int count = 0;

  /**
   * Both dates are formatted as MM/dd/yyyy HH:mm:ss. Spaces become %20 and double quotes are
   * dropped only after every placeholder is filled, so substituted values are encoded too.
   * `machine` must be a key in TriggerMail.machineMap, because its SID and access token are read
   * from that entry.
   */
  public static String LoadData(String url, Date s_date, Date e_date, String group, String graph, String vector, String machine, String testrun) throws Exception
  {
    SimpleDateFormat dtos = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    
    String str_s_date = dtos.format(s_date);
    String str_e_date = dtos.format(e_date);
    String ip = TriggerMail.protocol + machine;

    url = url.replace("<IP>", ip);
    url = url.replace("<TestRun>", testrun);
    url = url.replace("<RangeStartTime>", str_s_date);
    url = url.replace("<RangeEndTime>", str_e_date);
    url = url.replace("<groupIdvalue>", group);
    url = url.replace("<graphIdvalue>", graph);
    url = url.replace("<vectorNamevalue>", vector);
    
    TriggerMail.logger.debug("--DataCollect--");
    TriggerMail.logger.debug(ip);
    TriggerMail.logger.debug(testrun);
    TriggerMail.logger.debug(str_s_date);
    TriggerMail.logger.debug(str_e_date);
    TriggerMail.logger.debug(group);
    TriggerMail.logger.debug(vector);
    
    TriggerMail.logger.debug(new Gson().toJson(TriggerMail.machineMap));
    url = url.replace("<SID>", TriggerMail.machineMap.get(machine).getChkgraphApiSID());
    TriggerMail.logger.debug(TriggerMail.machineMap.get(machine).getChkgraphApiSID());
    url = url.replace("<accesstoken>", TriggerMail.machineMap.get(machine).getChkgraphApiAccessToken());

    url = url.replace(" ", "%20").replace("\"","");
    // This copy with mode=0 is only printed and logged; the request itself uses `url`.
    String urlMode0 = url.replace("mode=2", "mode=0");

    System.out.println(urlMode0);
    TriggerMail.logger.debug(urlMode0);
    
    String json = OkhttpConnections.sendGetRequest(url, TriggerMail.connectionTimeoutinmillis, TriggerMail.connectionTimeoutinmillis, TriggerMail.connectionTimeoutinmillis, TriggerMail.systemProxy); 
    
    TriggerMail.logger.debug("\nURL : " + urlMode0);
    
    // Pattern.matches must match the whole response, and `.` does not match line terminators by
    // default, so these checks only fire on single-line responses.
    if (Pattern.matches(".*ERROR.*", json) || Pattern.matches(".*Error.*", json))
    {
      if (!Pattern.matches(".*Inputs are not valid.*", json) && !Pattern.matches(".*No matching graphs found based on vector pattern.*", json))
      {
        System.out.println(url);
        json = OkhttpConnections.sendGetRequest(url, TriggerMail.connectionTimeoutinmillis, TriggerMail.connectionTimeoutinmillis, TriggerMail.connectionTimeoutinmillis, TriggerMail.systemProxy);
      }
    }
    
    return json;
  }

  /**
   * `rootCause` must contain an underscore. For "12_34", group is "12" and graph is "34"; without
   * one, str[1] throws ArrayIndexOutOfBoundsException.
   */
  public static String runApi(Date s_date, Date e_date, String vector, String rootCause, String machine, String port, String testrun) throws Exception
  {
    String url = TriggerMail.checkGraphTemplate; 
   
    String str[] = rootCause.split("_"); 
    String grpId = str[0];
    String graphId = str[1];

    return LoadData(url, s_date, e_date, grpId, graphId, vector, machine, testrun);
  }
}
