/*
 * Builds and sends an HTML alert mail with chart images attached. Mail picks recipients and a
 * subject from the alert list and two static redirect flags in TierRCAMainJSON and MakeHTML. It
 * then waits for the images listed in TriggerMail.fileLocationInfoImage and attaches each expected
 * image file that exists. Both flags are reset to false after each message is built, so a redirect
 * affects only one mail. Every candidate image path is added to TriggerMail.fileLocationInfo,
 * whether or not the file exists.
 */
package obviRel;

import Schema.MetricInfo;

import db.schema.Alert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import elneVan.MakeHTML;

import renveRix.TierRCAMainJSON;

public class MailGraph {
  /**
   * Maps arrKey entries to MetricInfo. It is read only for v2 server-level subjects.
   */
  HashMap<String, MetricInfo> metricMap = new HashMap<String, MetricInfo>();
  /**
   * When this equals "v2", server-level subjects are built from metricMap group and graph pairs;
   * any other value looks arrKey up directly in the alert map.
   */
  String incidentversion = ""; 
  public MailGraph() {
  }

  public MailGraph(HashMap<String, MetricInfo> metricMap, String version) {
    this.metricMap = metricMap;
    this.incidentversion = version;
  }

  /**
   * Returns the trimmed lines of the file. If opening or reading fails, the stack trace is printed
   * and the lines read so far are returned, so a missing file yields an empty list.
   */
  public static ArrayList<String> getDataFromFile(String path) {
    BufferedReader br = null;
    ArrayList result = new ArrayList();
    try {
      br = new BufferedReader(new FileReader(path));
      String line = "";
      while ((line = br.readLine()) != null) {
        result.add(line.trim());
      }
      br.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * Returns "success" or "failed". It returns "failed" when a required image is still missing
   * after the wait, or when a MessagingException occurs. The `br1` HTML becomes the first body
   * part of a related multipart, and images follow with Content-ID headers. When the redirect flag
   * for the current level is set, only alternateList receives the mail.
   */
  String Mail(ArrayList<String> TO, ArrayList<String> CC, String id, final String username, final String password, StringBuilder br1, String imgPath, ArrayList<Alert> alertData, String host, String port, List<String> arrKey, boolean serverLevel, int JSONsize, ArrayList<String> alternateList, String subjectText) {
    String br = br1.toString();
    boolean changeTierAddressStatus = TierRCAMainJSON.changeAddress;
    boolean changeServerAddressStatus = MakeHTML.changeAddressServer;

    Properties props = new Properties();
    props.setProperty("mail.smtp.host", host);
    props.setProperty("mail.smtp.port", port);
    // The socket factory properties switch this one host to SSL on port 465; every other host uses
    // the given port as is.
    if (host.equals("smtp.gmail.com")) {
      props.put("mail.smtp.socketFactory.port", "465");
      props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
    }

    props.put("mail.smtp.auth", "true");
    props.put("mail.store.protocol", "pop3");
    props.put("mail.transport.protocol", "smtp");
    Session session = Session.getInstance(props, new Authenticator() {

      protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
      }
    });
    try {
      Message message = new MimeMessage(session);
      message.setFrom(new InternetAddress(username));

      int j;

       if (!serverLevel) {
         TriggerMail.logger.debug("\nIs this mail FalseMail Tier --->"+changeTierAddressStatus);
        if (!changeTierAddressStatus) {
          for (j = 0; j < TO.size(); j++) {
            message.addRecipients(Message.RecipientType.TO, InternetAddress.parse(TO.get(j).trim()));
          }
          
          for (j = 0; j < CC.size(); j++) {
            message.addRecipients(Message.RecipientType.CC, InternetAddress.parse(CC.get(j).trim()));
          }
        } else {
          // TO is reassigned so that the final size check before sending counts the alternate
          // recipients.
          TO = alternateList;
          for (j = 0; j < alternateList.size(); ++j) {
            message.addRecipients(Message.RecipientType.TO, InternetAddress.parse(alternateList.get(j).trim()));
          }
        }
      } else {
        TriggerMail.logger.debug("\nIs this mail FalseMail Server --->"+changeServerAddressStatus);
        if (!changeServerAddressStatus) {
          for (j = 0; j < TO.size(); j++) {
            message.addRecipients(Message.RecipientType.TO, InternetAddress.parse(TO.get(j).trim()));
          }
          
          for (j = 0; j < CC.size(); j++) {
            message.addRecipients(Message.RecipientType.CC, InternetAddress.parse(CC.get(j).trim()));
          }
        } else {
          TO = alternateList;
          for (j = 0; j < alternateList.size(); ++j) {
            message.addRecipients(Message.RecipientType.TO, InternetAddress.parse(alternateList.get(j).trim()));
          }
        }
      }

      String sub = "";
      HashMap<String, String> alertforSub = new HashMap<String, String>();
      
      Alert alt = new Alert();
      // Keys use the part before the first underscore of each ID. Group "5_x" with graph "7_y"
      // gives key "5:7" and value "5 7". Alerts with the same pair collapse into one entry.
      for (Iterator alertIterator = alertData.iterator(); (alertIterator.hasNext()); ) {
        alt = (Alert) alertIterator.next();
        String[] groupNam = alt.getGroupId().split("_");
        String[] graphNam = alt.getGraphId().split("_");
        String tempKey = groupNam[0] + ":" + graphNam[0];
        sub = groupNam[0] + " " + graphNam[0];
        alertforSub.put(tempKey, sub);
      }
      String txnNames = "", tierSubject = "";
      String tempsub = "";
      if (serverLevel) {
        // Add condition for v1/v2
        if (this.incidentversion.equals("v2")) {
            HashSet<String> subjectSet = new HashSet<String>();
            for (int i = 0; i < arrKey.size(); i++) {
              // Each arrKey entry must exist in metricMap, or get returns null and getGroup
              // throws. Only pairs that also appear among the alerts enter the set.
              if (alertforSub.containsKey(this.metricMap.get(arrKey.get(i)).getGroup() + ":" + this.metricMap.get(arrKey.get(i)).getGraph())) {
                subjectSet.add(this.metricMap.get(arrKey.get(i)).getGroup() + ":" + this.metricMap.get(arrKey.get(i)).getGraph());
              }
            }
            int z = 0;
            for (String metric : subjectSet) {
                // The last element gets no trailing comma. The set {"5:7","6:8"} yields " 5:7,
                // 6:8" or " 6:8, 5:7", because HashSet order is not fixed.
                if(z==subjectSet.size()-1) tempsub += " " + metric;
                else tempsub += " " + metric + ",";
                z++;
            }
          }
        else {
          for (int i = 0; i < arrKey.size(); i++) {
            if (alertforSub.containsKey(arrKey.get(i))) {
              // Every match keeps a trailing comma, so ["5:7"] yields " 5 7,".
              tempsub += " " + alertforSub.get(arrKey.get(i)) + ",";
              
            }
          }
        } 
      } else {

        for (Map.Entry me : alertforSub.entrySet()) {
          // Keys are joined with no separator, so "5:7" and "6:8" become "5:76:8" in map iteration
          // order.
          tempsub += me.getKey();
        }
        
        // The transaction list is comma-joined: ["a","b"] gives "a, b". Without transactions, the
        // subject uses "on" and no list.
        if (arrKey.size() > 0) {
          txnNames += arrKey.get(0);
          for (int counter = 1; counter < arrKey.size(); counter++)
            txnNames += ", " + arrKey.get(counter);
          tierSubject = subjectText + " " + id + " : " + tempsub + " increased for transactions (" + txnNames + ")";
        } else {
            tierSubject = subjectText + " " + id + " on " +  tempsub;
        }
      }
    
      // Redirected mails get " (For Analysis)" added to the same subject the normal recipients
      // would see.
      if (!serverLevel) {
        if (!changeTierAddressStatus) {
          message.setSubject(tierSubject);
        } else {
          message.setSubject(tierSubject + " (For Analysis)");
        }
      } else {
        if (!changeServerAddressStatus) {
              message.setSubject(subjectText + " " + id + " on " +  tempsub);
        } else {
          message.setSubject(subjectText + " " + id + " on " +  tempsub + " (For Analysis)");
        }
      }

      MimeMultipart multipart = new MimeMultipart("related");
      MimeBodyPart messageBodyPart = new MimeBodyPart();
      messageBodyPart.setContent(br, "text/html");

      multipart.addBodyPart(messageBodyPart);

      long imgtime = System.currentTimeMillis();
      TriggerMail.logger.info(TriggerMail.fileLocationInfoImage);
      // wait up to 30 seconds for the expected images to appear
      while (!imagecheck() && (System.currentTimeMillis() - imgtime) <= 30000) {
        try {
          Thread.sleep(10000);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      
      TriggerMail.logger.info("Following images not present:");
      for(String s: TriggerMail.fileLocationInfoImage){
        File f=new File(s);
        if(!f.exists() || f==null){
          TriggerMail.logger.info(s);
        }
      }
      
      // A single missing required image aborts the whole mail before any attachment is built; the
      // redirect flags stay unchanged in that case.
      for(String s: TriggerMail.fileLocationInfoImage){
        File f=new File(s);
        if(!f.exists() || f==null){
          TriggerMail.logger.info("Mail not sent");
          System.out.println("Mail not sent");
          return "failed";
        }
      }

      // Server-level mails try four fixed file names derived from `id`, each with its own constant
      // Content-ID.
      if (serverLevel) {
        File f1 = new File(imgPath + "" + id + ".jpg");
        TriggerMail.fileLocationInfo.add(f1.toString());
        if (f1.exists()) {
          messageBodyPart = new MimeBodyPart();
          DataSource fds = new FileDataSource(imgPath + "" + id + ".jpg");
          messageBodyPart.setDataHandler(new DataHandler(fds));
          messageBodyPart.addHeader("Content-ID", "<10012121>");
          multipart.addBodyPart(messageBodyPart);
        }

        File f2 = new File(imgPath + id + "ConsolidSer.jpg");
        TriggerMail.fileLocationInfo.add(f2.toString());
        if (f2.exists()) {
          messageBodyPart = new MimeBodyPart();
          FileDataSource fdsnew = new FileDataSource(imgPath + id + "ConsolidSer.jpg");
          messageBodyPart.setDataHandler(new DataHandler(fdsnew));
          messageBodyPart.addHeader("Content-ID", "<10454>");
          multipart.addBodyPart(messageBodyPart);
        }

        File f3 = new File(imgPath + id + "serverCons.jpg");
        TriggerMail.fileLocationInfo.add(f3.toString());
        if (f3.exists()) {
          messageBodyPart = new MimeBodyPart();
          FileDataSource fdsnew = new FileDataSource(imgPath + id + "serverCons.jpg");
          messageBodyPart.setDataHandler(new DataHandler(fdsnew));
          messageBodyPart.addHeader("Content-ID", "<10>");
          multipart.addBodyPart(messageBodyPart);
        }

        File f4 = new File(imgPath + id + "DummyLine.jpg");
        TriggerMail.fileLocationInfo.add(f4.toString());
        if (f4.exists()) {
          messageBodyPart = new MimeBodyPart();
          FileDataSource fdsnew = new FileDataSource(imgPath + id + "DummyLine.jpg");
          messageBodyPart.setDataHandler(new DataHandler(fdsnew));
          messageBodyPart.addHeader("Content-ID", "<80>");
          multipart.addBodyPart(messageBodyPart);
        }
      } 
      else {
        /**Check graph image */
        for (int i = 1; i <= JSONsize; i++) {
          // Tier-level mails repeat this set of images for each index from 1 to JSONsize. With i =
          // 3, the graph image is "<id>GraphTier3.jpg" with Content-ID "<20193>". If JSONsize is
          // zero or less, none are attached.
          File fTier = new File(imgPath + "" + id + "GraphTier"+ i +".jpg");
          TriggerMail.fileLocationInfo.add(fTier.toString());
          if (fTier.exists()) {
            messageBodyPart = new MimeBodyPart();
            FileDataSource fdsnew = new FileDataSource(imgPath + "" + id + "GraphTier"+ i +".jpg");
            messageBodyPart.setDataHandler(new DataHandler(fdsnew));
            messageBodyPart.addHeader("Content-ID", "<2019"+i+">");
            multipart.addBodyPart(messageBodyPart);
          }

          File fnew = new File(imgPath + id + "Consolid"+i+".jpg");
          TriggerMail.fileLocationInfo.add(fnew.toString());
          if (fnew.exists()) {
            messageBodyPart = new MimeBodyPart();
            DataSource fds1 = new FileDataSource(imgPath + "" + id + "Consolid"+i+".jpg");
            messageBodyPart.setDataHandler(new DataHandler(fds1));
            // For i = 2, this gives "<104542>".
            messageBodyPart.addHeader("Content-ID", "<10454"+i+">");
            multipart.addBodyPart(messageBodyPart);
          }

          // Each tier index checks a fixed four sub-images; i = 2, z = 1 gives "<10421>".
          for (int z = 1; z <= 4; z++) {
            File fn = new File(imgPath + "" + id + "ConsolidTierTxn"+i+"i" + z + ".jpg");
            TriggerMail.fileLocationInfo.add(fn.toString());
            if (fn.exists()) {
              messageBodyPart = new MimeBodyPart();
              DataSource fdsnew1 = new FileDataSource(imgPath + "" + id + "ConsolidTierTxn"+i+"i" + z + ".jpg");
              messageBodyPart.setDataHandler(new DataHandler(fdsnew1));
              messageBodyPart.addHeader("Content-ID", "<104" + i + z + ">");
              multipart.addBodyPart(messageBodyPart);
            }

            File fn1 = new File(imgPath + "" + id + "serverCons"+i+"i" + z + ".jpg");
            TriggerMail.fileLocationInfo.add(fn1.toString());
            if (fn1.exists()) {
              messageBodyPart = new MimeBodyPart();
              DataSource fdsnew1 = new FileDataSource(imgPath + "" + id + "serverCons"+i+"i" + z + ".jpg");
              messageBodyPart.setDataHandler(new DataHandler(fdsnew1));
              // For i = 2 and z = 3, this gives "<30423>"; the next image would get "<9023>".
              messageBodyPart.addHeader("Content-ID", "<304" + i + z + ">");
              multipart.addBodyPart(messageBodyPart);
            }

            File fn3 = new File(imgPath + "" + id + "DummyLine"+i+"i" + z + ".jpg");
            TriggerMail.fileLocationInfo.add(fn3.toString());
            if (fn3.exists()) {
              messageBodyPart = new MimeBodyPart();
              DataSource fdsnew1 = new FileDataSource(imgPath + "" + id + "DummyLine"+i+"i" + z + ".jpg");
              messageBodyPart.setDataHandler(new DataHandler(fdsnew1));
              messageBodyPart.addHeader("Content-ID", "<90" + i + z + ">");
              multipart.addBodyPart(messageBodyPart);
            }
          }

          File fSer = new File(imgPath + "" + id + "serverCons" +i+ ".jpg");
          TriggerMail.fileLocationInfo.add(fSer.toString());
          if (fSer.exists()) {
            messageBodyPart = new MimeBodyPart();
            FileDataSource fdsnew = new FileDataSource(imgPath + "" + id + "serverCons"+i+".jpg");
            messageBodyPart.setDataHandler(new DataHandler(fdsnew));
            // For i = 1, this gives "<201>" and the image below "<501>".
            messageBodyPart.addHeader("Content-ID", "<20" +i+ ">");
            multipart.addBodyPart(messageBodyPart);
          }

          File fSerLC = new File(imgPath + "" + id + "DummyLine" +i+ ".jpg");
          TriggerMail.fileLocationInfo.add(fSerLC.toString());
          if (fSerLC.exists()) {
            messageBodyPart = new MimeBodyPart();
            FileDataSource fdsnew = new FileDataSource(imgPath + "" + id + "DummyLine" +i+ ".jpg");
            messageBodyPart.setDataHandler(new DataHandler(fdsnew));
            messageBodyPart.addHeader("Content-ID", "<50" +i+ ">");
            multipart.addBodyPart(messageBodyPart);
          }
        }
      }
      // The LC, exception and hotspot images are tried at both levels.
      File fn = new File(imgPath + id + "LC.jpg");
      TriggerMail.fileLocationInfo.add(fn.toString());
      if (fn.exists()) {
        messageBodyPart = new MimeBodyPart();
        FileDataSource fdsnew = new FileDataSource(imgPath + id + "LC.jpg");
        messageBodyPart.setDataHandler(new DataHandler(fdsnew));
        messageBodyPart.addHeader("Content-ID", "<1001>");
        multipart.addBodyPart(messageBodyPart);
      }
      
      //check whether this file exist or not.
      for(int i=1;i<=JSONsize;i++){
        
      // Any GraphTier image found here is attached a second time as a named file, with no
      // Content-ID, in addition to its inline part above.
      File fncheck = new File(imgPath + "" + id + "GraphTier"+i+".jpg");
      if (fncheck.exists()) {
        messageBodyPart = new MimeBodyPart();
        String filename = imgPath + "" + id + "GraphTier"+i+".jpg";
        String fileN = id+"" + "GraphTier"+i+".jpg";
        DataSource source = new FileDataSource(filename);

        messageBodyPart.setDataHandler(new DataHandler(source));
        messageBodyPart.setFileName(fileN);
        multipart.addBodyPart(messageBodyPart);
      }
      }
      
      File excpChart = new File(imgPath + "" + id + "excpChart.jpg");
      TriggerMail.fileLocationInfo.add(excpChart.toString());
      if(excpChart.exists()){
        messageBodyPart = new MimeBodyPart();
        DataSource fds1 = new FileDataSource(imgPath+""+id+"excpChart.jpg");
        messageBodyPart.setDataHandler(new DataHandler(fds1));
        messageBodyPart.addHeader("Content-ID", "<1760>");
        multipart.addBodyPart(messageBodyPart);
      }
      
      File hotspotChart = new File(imgPath + "" + id + "hotspotChart.jpg");
      TriggerMail.fileLocationInfo.add(hotspotChart.toString());
      if(hotspotChart.exists()){
        messageBodyPart = new MimeBodyPart();
        DataSource fds1 = new FileDataSource(imgPath+""+id+"hotspotChart.jpg");
        messageBodyPart.setDataHandler(new DataHandler(fds1));
        messageBodyPart.addHeader("Content-ID", "<1761>");
        multipart.addBodyPart(messageBodyPart);
      }
      message.setContent(multipart);
      // Resetting both flags here means a later mail goes to the normal recipients unless the
      // flags are set again.
      MakeHTML.changeAddressServer = false;
      TierRCAMainJSON.changeAddress = false;
      System.out.println("Sending");
      // With no recipients, nothing is sent, yet the method still returns "success".
      if(TO.size()>0 || CC.size()>0)
        Transport.send(message);
      System.out.println("Done");
      return "success";
    } catch (MessagingException mex) {
      mex.printStackTrace();
      return "failed";
    }
  }
  
  /**
   * Returns true only if every path in TriggerMail.fileLocationInfoImage exists; an empty list
   * gives true.
   */
  public boolean imagecheck()
  {
    boolean status = true;
    for(String s: TriggerMail.fileLocationInfoImage){
      File f= new File(s);
      if(!f.exists() || f==null){
        status = false;
        break;
      }
    }
    return status;
  }

}
