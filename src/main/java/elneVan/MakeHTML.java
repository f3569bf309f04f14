/*
 * Builds the HTML parts of an incident root-cause report: an SVG dependency graph with a legend,
 * Highcharts line charts of the anomalous metrics, and tables of alerts, hotspots and exceptions.
 * graphData parses a JSON map from each node id to the ids it points at, counts edges, picks node
 * colours and calls CalculateNodePosition, which orders the nodes, gives them levels and x/y
 * positions and builds the links. graphPlot or graphPlotV2 then writes these to a file, so
 * graphData must run first on the same instance. The two-argument graphData also fills
 * metricInfoHashMap, which graphPlotV2, makeLineChartV2 and the v2 conclusion read.
 * makeMasterTable replaces globalBr with a new builder, and the plot, table and conclusion methods
 * then append images and summaries to it.
 */
package elneVan;

import Cav.ML.Utility.Compress;
import Cav.ML.Utility.TimeMorpher;
import Cav.ML.Utility.Utils;
import Cav.ML.Utility.fetch.resJson.SampleData;
import Cav.ML.Utility.plugin.exception.exceptionReportApiResJson.SampleExceptionData;
import Cav.ML.Utility.plugin.hotspot.hotspotDataEXApiResJson.SampleHotspotdata;

import ConsolidatedRCAGraph.ConsolidatedGraph;

import Schema.CheckGraphSamples;
import Schema.HighchartData;
import Schema.Marker;
import Schema.MetricInfo;
import Schema.Outlier;
import Schema.RcaLegendObj;
import Schema.SecondExceptionAPISummary;
import Schema.Testrun;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import db.psql.ExecuteQuery;
import db.schema.Alert;
import db.schema.Incident;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import obviRel.DataCollect;
import obviRel.HTMLtoPNGPhantom;
import obviRel.HelperMail;
import obviRel.ImageHTMLAppend;
import obviRel.TriggerMail;

import sorter.SortOnLabel;
import sorter.SortOnWeightage;

/**
 * Holds the graph being built (nodes, links, colours, size) and the report builder for one
 * incident, so one instance serves one graph: graphData fills the graph fields and the plot
 * methods read them.
 */
public class MakeHTML {

	/**
	 * Largest placed x rounded plus 20, raised while nodes are positioned; the plot methods raise
	 * it to at least 900 before writing the SVG.
	 */
	int width; 
	/**
	 * Drawing height from CalculateNodePosition, sized so that both the node rows and the legend
	 * rows (45 apart) fit; the plot methods raise it to at least 350.
	 */
	int height=0;
	/**
	 * Every graph node after layout, sorted by label, so index order is drawing and legend order.
	 */
	ArrayList<NodeObj> nodes = new ArrayList<NodeObj>();
	/**
	 * One arrow per entry in a node's target list, built at the end of CalculateNodePosition.
	 */
	ArrayList<LinkObj> links = new ArrayList<LinkObj>();
	/**
	 * Value used for the green and blue channels of each node that has at least one edge; nodes
	 * without edges go to isolateNode instead.
	 */
	Map<String,Double> colorCode = new HashMap<String,Double>();
	/**
	 * Ids with no incoming and no outgoing edge; they are drawn grey and have no colorCode entry.
	 */
	List<String> isolateNode = new ArrayList<String>();
	/**
	 * Static id-to-node lookup used by the recursive traversals; it is shared by every instance,
	 * and a later graphData call overwrites entries with the same ids.
	 */
	static Map<String,NodeObj> NodeNameMap = new HashMap<String,NodeObj>();
	/**
	 * Legend names that start with "GB", gathered while the legend is drawn; when not empty at
	 * server level they trigger the dummy conclusion and the consolidated integration images.
	 */
	ArrayList<String> integrationNodes = new ArrayList<String>();
	String dbName="",user="",password="",htmlPath="",id="";
	/**
	 * Static count of integration nodes from the last makeConsolidated call that handled a known
	 * mode.
	 */
	public static int dummyNodeSize=0;
	/**
	 * Ids whose node colour rounds to pure red, i.e. nodes with outgoing edges and no incoming
	 * ones; reset at the start of each plot and read by makeConclusionNoDummy.
	 */
	ArrayList<String> RedNodes = new ArrayList();
	/**
	 * Graph keys in the order the JSON object lists them; makeConclusionNoDummy walks them in this
	 * order to build its text.
	 */
	List<String> arrkey = new ArrayList();
	String dashboardIP="";
	Incident inc = new Incident();
	ArrayList<Alert> alertdata = new ArrayList();
	/**
	 * Report builder shared with the image helpers; the plot, table and conclusion methods
	 * reassign it with what those helpers return and the plot methods return it.
	 */
	StringBuilder globalBr;
	/**
	 * True for a server-level report; it decides both whether the in-graph summary is written and
	 * which conclusion is appended after plotting.
	 */
	boolean serverlevel;
	String mailconfigpath="";
	/**
	 * Static flag set to true when a plotted graph has no links; nothing in this class clears it.
	 */
	public static boolean changeAddressServer=false;
	/**
	 * Metric details keyed by node id, parsed from the "data" object of the probable-root-cause
	 * JSON; empty until the two-argument graphData runs.
	 */
	HashMap<String,MetricInfo> metricInfoHashMap = new HashMap<String,MetricInfo>();
	String incidentVersion= "";
	/**
	 * Sample cache: incident id, then group:graph name joined directly to the tier IP, then
	 * vector, then the samples; makeLineChartV2 reads it before any cache file or API call.
	 */
	HashMap<String,HashMap<String,HashMap<String,ArrayList<SampleData>>>> metricMapCache =new HashMap<String,HashMap<String,HashMap<String,ArrayList<SampleData>>>>();

	/**
	 * Static holder of the detail rows for the exception currently being tabled;
	 * makeExceptionTable replaces or clears it for each exception.
	 */
	public static ArrayList<SampleExceptionData> individual_exception_details = new ArrayList<SampleExceptionData> ();
	
	public MakeHTML()
	{
		
	}
	

	/**
	 * Constructor for report building without database access; dbName, user, password, htmlPath,
	 * id and dashboardIP stay empty.
	 */
	public MakeHTML(StringBuilder br,Incident incidentTemp,boolean serLevel,String path,String version,HashMap<String,HashMap<String,HashMap<String,ArrayList<SampleData>>>> metricMapCache)
	{
		this.globalBr= br;
		this.inc=incidentTemp;
		this.serverlevel=serLevel;
		this.mailconfigpath= path;
		this.incidentVersion=version;
		this.metricMapCache= metricMapCache;
		
	}

	/**
	 * Full constructor: database details and paths for makeConsolidated, plus incident, alerts and
	 * report builder for the conclusions.
	 */
	public MakeHTML(String dbName, String user, String password, String htmlPath, String id,Incident inc,StringBuilder br,String dashIp,ArrayList<Alert> alert,boolean serverLevel,String path,String version,HashMap<String,HashMap<String,HashMap<String,ArrayList<SampleData>>>> metricMapCache) {
		this.dbName = dbName;
		this.user=user;
		this.password=password;
		this.htmlPath=htmlPath;
		this.id=id;
		this.dashboardIP=dashIp;
		this.inc=inc;
		this.globalBr=br;
		this.alertdata=alert;
		this.serverlevel=serverLevel;
		this.mailconfigpath=path;
		this.incidentVersion=version;
		this.metricMapCache= metricMapCache;
	}
	

	/**
	 * Constructor with database and path details only; inc stays an empty Incident, globalBr stays
	 * null and metricMapCache stays an empty map.
	 */
	public MakeHTML(String dbName, String user, String password, String htmlPath, String id) {
		this.dbName = dbName;
		this.user=user;
		this.password=password;
		this.htmlPath=htmlPath;
		this.id=id;
	}
	
	public MakeHTML(String dbName, String user, String password, String htmlPath, String id,String path,String version) {
		this.dbName = dbName;
		this.user=user;
		this.password=password;
		this.htmlPath=htmlPath;
		this.id=id;
		this.mailconfigpath=path;
		this.incidentVersion=version;
	}
	
	/**
	 * Parses the graph JSON (each key maps to an array of target ids), records colours and edge
	 * counts, builds one NodeObj per key and lays them out through CalculateNodePosition; returns
	 * the keys in JSON order.
	 */
	public List<String> graphData(String incidentGraph) throws JSONException
	{
		JsonParser jsonParser=new JsonParser();
		JsonObject graphObj=jsonParser.parse(incidentGraph).getAsJsonObject();
		// Reset per call, while colorCode and isolateNode are not reset, so calling this twice on
		// one instance keeps the earlier entries.
		arrkey = new ArrayList();
		for (Entry<String, JsonElement> entryset :graphObj.entrySet())
		{
			arrkey.add(entryset.getKey());
		}

		Map<String,int[]> countEdges=new HashMap<String,int[]>();
		// For each node, inCount is the number of target lists, its own included, that name it,
		// and outCount is the length of its own list; a list that names a node twice still adds
		// one to its inCount.
		for (Entry<String, JsonElement> entryset :graphObj.entrySet())
		{
			String checkKey = entryset.getKey();
			int inCount=0;
			int outCount=entryset.getValue().getAsJsonArray().size();
			for (Entry<String, JsonElement> entrysett :graphObj.entrySet())
			{
				if(entrysett.getValue().getAsJsonArray().contains(new JsonPrimitive(checkKey)))
					inCount=inCount+1;
			}
			// Stored as {in, in+out}: NodeObj later keeps in-edges and total edges, and out-edges
			// are recovered as total minus in.
			int[] arr={inCount,inCount+outCount}; 
			countEdges.put(checkKey,arr);
			// Worked colour values: in=0, out=2 gives 0 (pure red); in=1, out=1 gives 2/3*256 =
			// 170.7, shown as 171.
			if((inCount+outCount)==0)
				isolateNode.add(checkKey);
			else 
				// the more outgoing edges, the lower the green/blue share, so pure sources end up red
				colorCode.put(checkKey,((double)2*inCount/((2*inCount)+outCount))*256);
		}
	    List<NodeObj> allNodes = new ArrayList<>();
		// Every node starts unlabelled at level -1 and position (0,0); CalculateNodePosition
		// overwrites these.
		for (Entry<String, JsonElement> entryset :graphObj.entrySet()) 
		{
			String key = entryset.getKey();
			JSONArray values = new JSONArray(entryset.getValue().toString());
			NodeObj node = new NodeObj();
			node.setLabel(0);
			node.setId(key);
			node.setlinkTo(values);
			int[] arr = countEdges.get(key);
			node.setinEdges(arr[0]);
			node.settotalEdges(arr[1]);
			node.setreflexive(true);
			node.setx(0);
			node.sety(0);
			node.setTopo(0);
			node.setLevel(-1);
			node.setWeightage(0);
			allNodes.add(node);		
		}
		
		// Registration must finish before the parents map and the traversals, which look nodes up
		// by id in this static map.
		for(int i=0; i<allNodes.size();i++)
		{
			NodeObj n = allNodes.get(i);
			NodeNameMap.put(n.getId(),n);
		}

		// Inverts the edges: each target node maps to the list of nodes that point at it. Nodes
		// that nobody points at get no entry.
		Map<NodeObj,ArrayList<NodeObj>> parents=new HashMap<NodeObj,ArrayList<NodeObj>>();
		for(int i=0; i<allNodes.size();i++)
		{
			NodeObj n = allNodes.get(i);
			for(int j=0;j<n.getlinkTo().length();j++){
				if(parents.containsKey(NodeNameMap.get(n.getlinkTo().get(j)))){
					NodeObj key = NodeNameMap.get(n.getlinkTo().get(j));
					parents.get(key).add(n);
				}
				else
				{
					ArrayList<NodeObj> nod=new ArrayList<NodeObj>();
					nod.add(allNodes.get(i));
					NodeObj key = NodeNameMap.get(n.getlinkTo().get(j));
					parents.put(key, nod);
				}
			}
		}
		// A copy is passed, because CalculateNodePosition replaces its list with the sorted one
		// and stores that in the nodes field.
		CalculateNodePosition(new ArrayList<NodeObj>(allNodes), parents); 
		return arrkey;
	}
	/**
	 * Same layout as the one-argument overload, but first loads metricInfoHashMap from the
	 * probable-root-cause JSON, so graphPlotV2, makeLineChartV2 and the v2 conclusion can resolve
	 * node ids to metric details.
	 */
	public List<String> graphData(String incidentGraph, String probableRootCause) throws JSONException
	{
		JsonParser jsonParser=new JsonParser();
		JsonObject graphObj=jsonParser.parse(incidentGraph).getAsJsonObject();
		JsonObject probableObj=jsonParser.parse(probableRootCause).getAsJsonObject();


		// The "data" member is required; without it get returns null and getAsJsonObject throws
		// before any graph work is done.
		JsonObject probableData= probableObj.get("data").getAsJsonObject();
		// Replaces the whole map, so metric details from an earlier graph on this instance are
		// lost.
		metricInfoHashMap=  new Gson().fromJson(probableData,new TypeToken<HashMap<String,MetricInfo>>(){}.getType());



		arrkey = new ArrayList();
		for (Entry<String, JsonElement> entryset :graphObj.entrySet())
		{
			arrkey.add(entryset.getKey());
		}

		Map<String,int[]> countEdges=new HashMap<String,int[]>();
		for (Entry<String, JsonElement> entryset :graphObj.entrySet())
		{
			String checkKey = entryset.getKey();
			int inCount=0;
			int outCount=entryset.getValue().getAsJsonArray().size();
			for (Entry<String, JsonElement> entrysett :graphObj.entrySet())
			{
				if(entrysett.getValue().getAsJsonArray().contains(new JsonPrimitive(checkKey)))
					inCount=inCount+1;
			}
			int[] arr={inCount,inCount+outCount}; 
			countEdges.put(checkKey,arr);
			if((inCount+outCount)==0)
				isolateNode.add(checkKey);
			else 
				colorCode.put(checkKey,((double)2*inCount/((2*inCount)+outCount))*256);
		}
		System.out.println(countEdges);
	    List<NodeObj> allNodes = new ArrayList<>();
		for (Entry<String, JsonElement> entryset :graphObj.entrySet()) 
		{
			String key = entryset.getKey();
			JSONArray values = new JSONArray(entryset.getValue().toString());
			NodeObj node = new NodeObj();
			node.setLabel(0);
			node.setId(key);
			node.setlinkTo(values);
			int[] arr = countEdges.get(key);
			node.setinEdges(arr[0]);
			node.settotalEdges(arr[1]);
			node.setreflexive(true);
			node.setx(0);
			node.sety(0);
			node.setTopo(0);
			node.setLevel(-1);
			node.setWeightage(0);
			allNodes.add(node);		
		}
		
		for(int i=0; i<allNodes.size();i++)
		{
			NodeObj n = allNodes.get(i);
			NodeNameMap.put(n.getId(),n);
		}

		Map<NodeObj,ArrayList<NodeObj>> parents=new HashMap<NodeObj,ArrayList<NodeObj>>();
		for(int i=0; i<allNodes.size();i++)
		{
			NodeObj n = allNodes.get(i);
			for(int j=0;j<n.getlinkTo().length();j++){
				if(parents.containsKey(NodeNameMap.get(n.getlinkTo().get(j)))){
					NodeObj key = NodeNameMap.get(n.getlinkTo().get(j));
					parents.get(key).add(n);
				}
				else
				{
					ArrayList<NodeObj> nod=new ArrayList<NodeObj>();
					nod.add(allNodes.get(i));
					NodeObj key = NodeNameMap.get(n.getlinkTo().get(j));
					parents.put(key, nod);
				}
			}
		}

		// Edges are counted, coloured and linked exactly as in the one-argument overload above.
		CalculateNodePosition(new ArrayList<NodeObj>(allNodes),parents);
		
		return arrkey; 
	}
	
	
	/**
	 * Lays out the graph in rows: nodes are put in DFS post-order, given levels, grouped by level,
	 * and each row is placed left to right, with later rows ordered by the average position of
	 * their parents. It then sets height, stores the nodes sorted by label and builds one link per
	 * target entry.
	 */
	public void CalculateNodePosition(ArrayList<NodeObj> allNodes,Map<NodeObj,ArrayList<NodeObj>> parents) throws JSONException
	{
		// Horizontal step between neighbours in a row and vertical step between rows, in SVG
		// units.
		int X_Disp=80,Y_Disp=60;
		
		int nodeNumber=0;
		// TopoSort returns a post-order: every node comes after all nodes reachable from it, so
		// targets precede the nodes that point to them.
		allNodes=TopoSort(allNodes);
	
		int j=0;
		for(NodeObj n : allNodes){
			n.setTopo(j++);
		}
		
		// A traversal starts only from nodes that no earlier traversal has reached. Since leaves
		// come first in post-order they start first, and later parents push them deeper.
		HashSet<String> NonRoots = new HashSet();
	
		for(NodeObj n:allNodes){
			HashSet<String> visited = new HashSet<String>();
			if(!NonRoots.contains(n.getId())){
				assignLevels(n, visited, 0);
			}
			for(String visit:visited){
				NonRoots.add(visit);
			}
		}
		
		HashMap<Integer,ArrayList<NodeObj>> Levels = new HashMap<Integer,ArrayList<NodeObj>>();
		
		// low starts at 100 and high at -1 so the first level seen replaces both; levels are at
		// least 1 after assignLevels, so low is normally 1.
		int low=100;
		int high=-1;
		for(NodeObj n:allNodes){
			if(!Levels.containsKey(n.getLevel())){
				
				if(low>n.getLevel()){
					low=n.getLevel();
				}
				if(high<n.getLevel()){
					high=n.getLevel();
				}
				
				ArrayList<NodeObj> nod = new ArrayList<NodeObj>();
				nod.add(n);
				Levels.put(n.getLevel(), nod);
			}
			else
			{
				Levels.get(n.getLevel()).add(n);
			}
		}
		// The lowest level forms the first row; its nodes are not placed relative to any parent.
		ArrayList<NodeObj> rootNodes= Levels.get(low);
		
		for(NodeObj rootNode : rootNodes){
			// Weightage is minus the number of targets, so the sort orders first-row nodes by how
			// many nodes they point at.
			rootNode.setWeightage(0-rootNode.getlinkTo().length());	
		}
		
		Collections.sort(rootNodes,new SortOnWeightage());
		/*Positioning the root nodes*/	
		double currX=400,currY=20;
		int noOfNodes=1;
		
		// noOfNodes++ % 14 is 0 at the 14th, 28th... node, which moves to a new row 30 units lower
		// starting at x=450. Otherwise each node is 80 right of the last: 480, 560, 640...
		for(NodeObj n : rootNodes){
			if(noOfNodes++%14==0){
				currY+=(Y_Disp/2);
				currX=450;
			}
			n.setx(currX+X_Disp);
			currX=n.getx();
			if(n.getx()>width){
				width=(int) (Math.round(n.getx())+20);
			}
			n.sety(currY);
			nodeNumber++;
			n.setLabel(nodeNumber);
		}
		// Next level starts one full row step (60) below the last placed row.
		currY+=Y_Disp;
		
		HashMap<String, Double> position = new HashMap<String, Double>();
		
		// Levels with no nodes are skipped; rootNodes always holds the previous placed row.
		for(int i=low+1; i<=high; i++){
			if(Levels.containsKey(i)){
				Double z=0.0;
				// Before each level the previous row's nodes are given their index in that row (0,
				// 1, 2...) as position, replacing the weightage stored for them when that row was
				// placed.
				for(NodeObj n:rootNodes){
					String id=n.getId();
					position.put(id, z++);
				}
				ArrayList<NodeObj> curr=Levels.get(i);
				
				// Weightage of a node is the average position of its parents that already have
				// one. Example: parents at positions 0 and 2 give 1.0. Parents with no position
				// yet are ignored, and with none at all the weightage is 0.
				for(NodeObj c:curr){
					double weightage = 0.0;
					int count=0;
					for(NodeObj p:parents.get(c)){
						
						if(position.containsKey(p.getId())){
							weightage+=position.get(p.getId());	
							count++;
						}
					}
					if(count==0){
						count=1;
					}
					c.setWeightage(weightage/count);
				}
				
				/*Positioning the curr nodes*/
				currX=400+X_Disp*(curr.get(0).getWeightage());
				Collections.sort(curr,new SortOnWeightage());
				noOfNodes=1;
				for(NodeObj n : curr){
					position.put(n.getId(), n.getWeightage());
					if(noOfNodes++%14==0){
						currY+=(Y_Disp/2);
						// After a wrap the new row starts from the weightage of the first node
						// after sorting.
						currX=450+X_Disp*curr.get(0).getWeightage();
					}
					n.setx(currX+X_Disp);
					currX=n.getx();
					if(n.getx()>width){
						width=(int) (Math.round(n.getx())+20);
					}
					n.sety(currY);
					nodeNumber++;
					n.setLabel(nodeNumber);
				}
				rootNodes=curr;
				currY+=Y_Disp;
			}
		}
		
		// Height must fit both the legend (45 units per node) and the node rows (60 per level).
		// Example: 5 nodes on 3 levels give max(275, 230) + 30 = 305.
		height=Math.max(45*allNodes.size()+50,Y_Disp*Levels.size()+50);
		height += 30;
		this.nodes=allNodes;
		
		// Labels follow placement order, so sorting by label draws the nodes and lists the legend
		// in that order too.
		Collections.sort(nodes,new SortOnLabel());
		for(int i=0;i<nodes.size();i++)
		{
			NodeObj targ = nodes.get(i);
			JSONArray lp = targ.getlinkTo();
			if(lp!=null){
				ArrayList<String> listdata= new ArrayList<String>();
				for (int z=0;z<lp.length();z++){
					listdata.add(lp.get(z).toString());
				}
				for(int t=0;t<listdata.size();t++)
				{
					// A target id that is not a node of this graph leaves targChange as a new
					// NodeObj with default fields.
					NodeObj targChange = new NodeObj();
					for(int k=0;k<nodes.size();k++){
						NodeObj targ1=nodes.get(k);
						if(targ1.getId().equals(listdata.get(t))){
							targChange= targ1;
							break;
						}
					}
					LinkObj link = new LinkObj();
					link.setSource(targ);
					link.setTarget(targChange);
					// Left false and right true give 11 units of padding at both ends in the plot
					// methods.
					link.setLeft(false);
					link.setRight(true);
					links.add(link);
				}
			}
		}
	}
	
	/**
	 * Depth-first level assignment: a node's level is raised, never lowered, to the caller's level
	 * plus one, then its targets are visited in NodeObj's natural order. The visited set keeps
	 * each node to one visit per traversal, which also stops cycles.
	 */
	public static void assignLevels(NodeObj n,HashSet<String> visited,int level) throws JSONException
	{
		if(visited.contains(n.getId()))
			return;
		visited.add(n.getId());
		if(n.getLevel()< level+1)
			n.setLevel(level+1);
		JSONArray lp = n.getlinkTo();
		// Duplicate target ids in the list collapse into one map entry, so each target is visited
		// once.
		ArrayList<String> listdata1= new ArrayList<String>();
		for (int z=0;z<lp.length();z++){
			listdata1.add(lp.get(z).toString());
		}
		HashMap<String,NodeObj> linkHashmap= new HashMap<String,NodeObj>();
		for(String st : listdata1)
		{
			NodeObj nodee = NodeNameMap.get(st);
			linkHashmap.put(st, nodee);
		}
		HashMap<NodeObj,String> reverseLinkhash = new HashMap<NodeObj,String>();
		ArrayList<NodeObj> objList= new ArrayList();
		for(Entry<String, NodeObj> entryset :linkHashmap.entrySet())
		{
			reverseLinkhash.put(entryset.getValue(),entryset.getKey());
			objList.add(entryset.getValue());
		}
		// Sorting needs NodeObj to be Comparable; the reverse map turns the sorted nodes back into
		// their ids.
		Collections.sort(objList);
		ArrayList<String> sortedarr= new ArrayList();
		for(NodeObj no : objList)
			sortedarr.add(reverseLinkhash.get(no));
		// Passes the node's stored level, not level+1. Example: called with 0 on a node that
		// already has level 3, the node stays at 3 and its targets get at least 4.
		for(int i=0;i<sortedarr.size();i++)
			assignLevels(NodeNameMap.get(sortedarr.get(i)), visited, n.getLevel());		
	}
	
	/**
	 * Post-order DFS: a node is added to sorted only after all nodes reachable from it, and a node
	 * already visited is skipped, which also ends cycles.
	 */
	public static void traverse(NodeObj n,ArrayList<NodeObj> sorted, HashSet<String> visited) throws JSONException
	{
		if(visited.contains(n.getId()))
			return;
		visited.add(n.getId());
		JSONArray nde = n.getlinkTo();
		ArrayList<String> listdata1 = new ArrayList<String>();
		for(int z=0;z<nde.length();z++)
			listdata1.add(nde.get(z).toString());
		for(int i=0;i<listdata1.size();i++)
		{
			NodeObj nodetraverse = NodeNameMap.get(listdata1.get(i));
			traverse(nodetraverse,sorted,visited);
		}
		sorted.add(n);
	}
	
	/**
	 * Runs traverse from every node with one shared visited set, so each node appears once and
	 * unreached parts are still covered.
	 */
	public static ArrayList<NodeObj> TopoSort(ArrayList<NodeObj> nodes) throws JSONException
	{
		ArrayList<NodeObj> sorted = new ArrayList(); 
		HashSet<String> visited= new HashSet();
		for(NodeObj n:nodes)
			traverse(n,sorted,visited);
		return sorted;
	}

	/**
	 * Writes the graph file: an SVG of arrows and coloured numbered circles, a legend of metric
	 * names with vector and anomaly text taken from the vector map, and, when allowed, an
	 * "Increase in ... led to increase in ..." summary. It then stores the image size and appends
	 * images and a conclusion to globalBr.
	 */
	public StringBuilder graphPlot(File f,HashMap<String, String>  vector) throws IOException, JSONException, InterruptedException, IllegalAccessException, ParseException, NoSuchFieldException{

		if(height <350){
			height = 350;
		}
		if(width < 900){
			width = 900;
		}
		// No links means no edges at all; the static flag is set and stays set.
		if (links.size()==0){
			changeAddressServer=true;
		}
		ArrayList<String> redNd= new ArrayList();
		ArrayList<String> leafNod= new ArrayList();
		try {
			FileWriter out =new FileWriter(f);
			out.write("<html><body bgcolor=\"white\">");
			String serverName= inc.getServer();
			// A server given as "tier>server" is shown by its second part only; a value without
			// ">" is shown as is.
			if(inc.getServer().contains(">"))
			{
				String[]  getSer =inc.getServer().split(">");
				if(getSer.length>=2)
					serverName=getSer[1];
			}
			out.write("<h4>RCA on server: "+escapeHtml(serverName)+"</h4>");
			out.write("<div>");
			out.write("<svg display=inline-block height="+height+" id=graphContainer overflow=hidden position=fixed vertical-align=top width="+width+">");
			out.write("<defs>");
			out.write("<marker id=\"end-arrow\" viewBox=\"0 -5 10 10\" refX=\"11\" markerWidth=\"3\" markerHeight=\"3\" orient=\"auto\"><path d=\"M0,-5L10,0L0,5\"></path></marker>");
			out.write("</defs>");
			out.write("<defs>");
			out.write("<marker id=\"start-arrow\" viewBox=\"0 -5 10 10\" refX=\"2\" markerWidth=\"3\" markerHeight=\"3\" orient=\"auto\">");
			out.write("<path d=\"M10,-5L0,0L10,5\" fill=\"#000\"></path>");
			out.write("</marker>");
			out.write("</defs>");
			out.write("<g>");
			// Each arrow runs along the line between the two centres, pulled in by the padding at
			// each end so it starts and ends near the 10-unit circles. Example: (480,20) to
			// (480,80) gives dist 60, direction (0,1) and a path from (480,31) to (480,69).
			for (int i=0;i<links.size();i++){
				LinkObj eachLink = links.get(i);
				NodeObj nodeSource = eachLink.getSource();
				NodeObj nodeTarget = eachLink.getTarget();
				double deltaX = nodeTarget.getx() - nodeSource.getx(),
						deltaY = nodeTarget.gety() - nodeSource.gety(),
						dist = Math.sqrt(deltaX * deltaX + deltaY * deltaY),
						normX = deltaX / dist,
						normY = deltaY / dist,
						sourcePadding = eachLink.getLeft() ? 25 : 11,
								targetPadding = eachLink.getRight() ? 11 : 12,
										sourceX = nodeSource.getx() + sourcePadding * normX,
										sourceY = nodeSource.gety() + sourcePadding * normY,
										targetX = nodeTarget.getx() - targetPadding * normX,
										targetY = nodeTarget.gety() - targetPadding * normY;
				out.write("<path class=\"link\" d=\"M"+sourceX+","+sourceY+"L"+targetX+","+targetY+"\" style=\"marker-end: url(&quot;#end-arrow&quot;); fill: none; stroke: #000; stroke-width: 3px; cursor: default; opacity: 0.3;\"></path>"); 
			}
			out.write("</g>");
			
			RedNodes = new ArrayList();
			
			out.write("<g>");
			for (int i=0;i<nodes.size();i++)
			{
			        NodeObj node = nodes.get(i);
		       // Out-edges are total minus in; a node with in-edges and no out-edges counts as a
		       // leaf of the summary.
		       int outEdge  =node.getTotalEdges()-node.getInEdges();
		       
		       if(outEdge==0&&node.getInEdges()!=0)
		       {
		    		 String leafName = node.getId();
		    		 // For "GB" ids the leaf list keeps the text before "##", while the red list
		    		 // below keeps the text after it.
		    		 if(leafName.startsWith("GB"))
		    		 leafNod.add(leafName.split("##")[0]);
		    		 else
		    			 leafNod.add(leafName);
		       }
			       
			        String colorcod="";
				if(isolateNode.contains(node.getId())==true)
					colorcod ="rgb(200, 200, 200)";
				else
				{
					// Both the green and blue channels take the rounded colour value, so nodes go
					// from red (value 0) toward white as incoming edges outweigh outgoing ones.
					colorcod ="rgb(255," + Math.round(colorCode.get(node.getId()))+"," + Math.round(colorCode.get(node.getId()))+")";
					if(colorcod.equals("rgb(255,0,0)"))
					{
						RedNodes.add(node.getId());
					}
				}
				if(colorcod.equals("rgb(255,0,0)"))
				{			
					String ndName= node.getId();
					if(ndName.startsWith("GB"))
					{
					redNd.add(ndName.split("##")[1]);
					}
					else
						redNd.add(ndName);
				}
				out.write("<g transform=translate("+node.getx()+","+node.gety()+") fill-opacity=\"1\" style=\"stroke-opacity: 1;\">");
				out.write("<circle class=\"node reflexive\" r=\"10\" opacity=\"0.8\" style=\"fill: "+colorcod+";stroke:black;stroke-width:1px;\"></circle>");
				out.write("<text x=\"0\" y=\"4\" class=\"id\" opacity=\"1\" text-anchor=\"middle\">"+node.getLabel()+"</text>");
				out.write("</g>");
			}
			out.write("</g>");
			// One legend row per node, 45 units apart in label order, showing the same colour and
			// label as the circle.
			for(int i=0;i<nodes.size();i++){
				NodeObj node = nodes.get(i);
				String colorCodeLegend="";
				if(isolateNode.contains(node.getId())==true)
					colorCodeLegend = "rgb(200, 200, 200)";
				else
					colorCodeLegend ="rgb(255, " + Math.round(colorCode.get(node.getId()))+"," + Math.round(colorCode.get(node.getId()))+")";
				String name = node.getId();
				String vectorToShow="";
				String anomalyParams = "";
				// Vector map values are either "vector--params" or just params; "GB" entries from
				// makeLineChart start with "--", so they split into an empty vector and the
				// params.
				if(vector.containsKey(name)){
					String getvector = vector.get(name);
					if(!getvector.equals("")){
						if(getvector.contains("--")){
							String[] vectorArr = getvector.split("--");
							vectorToShow = vectorArr[0];
							anomalyParams = vectorArr[1];
						}
						else{
							anomalyParams = getvector;
						}
					}
				}
				String[] legendName={};
				// Non-"GB" names are "group:graph" and show both parts on two lines; "GB" names
				// show the part after "##" and are recorded as integration nodes.
				if(name.startsWith("GB")==false)
				{
					legendName=name.split(":");
				}
				else
				{
					integrationNodes.add(name);
					legendName=name.split("##");
				}
				out.write("<g class=\"legend\" transform=\"translate(11," + ((i+1)*45) + ")\">");
				out.write("<circle class=\"node reflexive\" r=\"10\" opacity=\"0.8\" style=\"fill: "+colorCodeLegend+";stroke:black;stroke-width:1px;\"></circle>");
				out.write("<text x=\"4\" y=\"0\" dy=\"-1\" style=\"font-size: 11px;\">");
				out.write("<tspan x=\"25\" y=\"0\" dy=\"-1em\"></tspan>");
				if(name.startsWith("GB")==false)
				{
				out.write("<tspan x=\"25\" y=\"0\" dy=\"0em\">"+legendName[0]+"</tspan>");
				out.write("<tspan x=\"25\" y=\"0\" dy=\"1em\">"+legendName[1]+"</tspan>");
				}
				else
				{
					out.write("<tspan x=\"25\" y=\"0\" dy=\"0em\">"+legendName[1]+"</tspan>");
				}
				// The dy offsets put the anomaly text under the name lines: 1em after a one-line
				// "GB" name, 1.9em after two lines, or 2.9em when a vector line sits in between.
				if(vectorToShow.equals(""))
				{
					if(name.startsWith("GB"))
					{
						out.write("<tspan x=\"25\" y=\"0\" dy=\"1em\">"+anomalyParams+"</tspan></text>");
					}					
					else
					{
			            out.write("<tspan x=\"25\" y=\"0\" dy=\"1.9em\">"+anomalyParams+"</tspan></text>");
					}
				}
				else
				{
					out.write("<tspan x=\"25\" y=\"0\" dy=\"1.9em\">"+vectorToShow+"</tspan>");
		            out.write("<tspan x=\"25\" y=\"0\" dy=\"2.9em\">"+anomalyParams+"</tspan></text>");
				}
				out.write("<text x=\"0\" y=\"4\" style=\"text-anchor: middle; font-size: 11px;\">"+node.getLabel()+"</text>");
				out.write("</g>"); 
			}
			out.write("</svg>");
			out.write("</div>");

			StringBuilder redStr= new StringBuilder();
			if(redNd.size()>0)
			{
				redStr.append("<ul>");
				for(String redn: redNd)
					redStr.append("<li>"+redn+"</li>");
				redStr.append("</ul>");
			}
			StringBuilder leafStr= new StringBuilder();
			if(leafNod.size()>0){
				leafStr.append("<ul>");
				for(String leafn: leafNod)
				{
					leafStr.append("<li>"+leafn+"</li>");
					
				}
				leafStr.append("</ul>");
			}
			
			// The summary goes into the graph only for non-server-level reports or "GB" incidents,
			// and only when some node is pure red.
			if((serverlevel==false||inc.getId().startsWith("GB")==true)&&redStr.length()>0)
			{
				out.write("<h4>Increase in "+redStr+" led to increase in "+leafStr+"</h4>");
			}
			out.close();
			// The image size adds room for the header, the summary lists (18 per item) and a
			// margin of 200. Example: height 350, 1 red and 2 leaves give 350+66+18+36+200 = 670,
			// stored as "900--670".
			int heigh = height + 18 + 16+32 +(18*redNd.size()) + (18*leafNod.size()) + 200;
			int wid = width;
			if(width < 900)
				wid = 900;
			if(heigh < 350)
				heigh = 350;
			ConsolidatedGraph.Graphattr.put(f, wid+"--"+heigh);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		// Server-level reports with integration nodes get the dummy conclusion and the
		// consolidated integration images; without them, non-"GB" incidents get the simple
		// conclusion; otherwise globalBr is returned unchanged.
		if(integrationNodes.size()>0&&serverlevel==true){
			globalBr=ImageHTMLAppend.makeServerImage(globalBr,height,width);
			globalBr=ImageHTMLAppend.makeAnomalousImage(globalBr);
			globalBr=makeConclusionDummy(inc, globalBr, dashboardIP, alertdata,integrationNodes,redNd,leafNod);
			makeConsolidated(integrationNodes,"integration",0);
		}
		else if((integrationNodes.size()==0&&inc.getId().startsWith("GB")==false)&&serverlevel==true)
		{
			globalBr=ImageHTMLAppend.makeServerImage(globalBr,height,width);
			globalBr=ImageHTMLAppend.makeAnomalousImage(globalBr);
			globalBr=makeConclusionNoDummy(inc, globalBr, dashboardIP, alertdata);
		}
		
		return globalBr;
	}

	/**
	 * Same drawing as graphPlot, but legend and summary text come from metricInfoHashMap instead
	 * of a vector map, so the two-argument graphData must have run. Every node id must be a key of
	 * that map.
	 */
	public StringBuilder graphPlotV2(File f) throws IOException, JSONException, InterruptedException, IllegalAccessException, ParseException, NoSuchFieldException{
		if(height <350){
			height = 350;
		}
		if(width < 900){
			width = 900;
		}
		if (links.size()==0){

			changeAddressServer=true;
		}
		ArrayList<String> redNd= new ArrayList();
		ArrayList<String> leafNod= new ArrayList();
		try {
			FileWriter out =new FileWriter(f);
			out.write("<html><body bgcolor=\"white\">");
			String serverName= inc.getServer();
			if(inc.getServer().contains(">"))
			{
				String[]  getSer =inc.getServer().split(">");
				if(getSer.length>=2)
					serverName=getSer[1];
			}
			out.write("<h4>RCA on server: "+escapeHtml(serverName)+"</h4>");
			out.write("<div>");
			out.write("<svg display=inline-block height="+height+" id=graphContainer overflow=hidden position=fixed vertical-align=top width="+width+">");
			out.write("<defs>");
			out.write("<marker id=\"end-arrow\" viewBox=\"0 -5 10 10\" refX=\"11\" markerWidth=\"3\" markerHeight=\"3\" orient=\"auto\"><path d=\"M0,-5L10,0L0,5\"></path></marker>");
			out.write("</defs>");
			out.write("<defs>");
			out.write("<marker id=\"start-arrow\" viewBox=\"0 -5 10 10\" refX=\"2\" markerWidth=\"3\" markerHeight=\"3\" orient=\"auto\">");
			out.write("<path d=\"M10,-5L0,0L10,5\" fill=\"#000\"></path>");
			out.write("</marker>");
			out.write("</defs>");
			out.write("<g>");
			for (int i=0;i<links.size();i++){
				LinkObj eachLink = links.get(i);
				NodeObj nodeSource = eachLink.getSource();
				NodeObj nodeTarget = eachLink.getTarget();
				double deltaX = nodeTarget.getx() - nodeSource.getx(),
						deltaY = nodeTarget.gety() - nodeSource.gety(),
						dist = Math.sqrt(deltaX * deltaX + deltaY * deltaY),
						normX = deltaX / dist,
						normY = deltaY / dist,
						sourcePadding = eachLink.getLeft() ? 25 : 11,
								targetPadding = eachLink.getRight() ? 11 : 12,
										sourceX = nodeSource.getx() + sourcePadding * normX,
										sourceY = nodeSource.gety() + sourcePadding * normY,
										targetX = nodeTarget.getx() - targetPadding * normX,
										targetY = nodeTarget.gety() - targetPadding * normY;
				out.write("<path class=\"link\" d=\"M"+sourceX+","+sourceY+"L"+targetX+","+targetY+"\" style=\"marker-end: url(&quot;#end-arrow&quot;); fill: none; stroke: #000; stroke-width: 3px; cursor: default; opacity: 0.3;\"></path>"); 
			}
			out.write("</g>");
			
			RedNodes = new ArrayList();
			
			out.write("<g>");
			for (int i=0;i<nodes.size();i++)
			{
				NodeObj node = nodes.get(i);
				int outEdge  =node.getTotalEdges()-node.getInEdges();

				if(outEdge==0&&node.getInEdges()!=0)
				{
					String leafName = node.getId();
					if(leafName.startsWith("GB"))
						leafNod.add(leafName.split("##")[0]);
					else
						leafNod.add(leafName);
				}

				String colorcod="";
				if(isolateNode.contains(node.getId())==true)
					colorcod ="rgb(200, 200, 200)";
				else
				{
					colorcod ="rgb(255," + Math.round(colorCode.get(node.getId()))+"," + Math.round(colorCode.get(node.getId()))+")";
					if(colorcod.equals("rgb(255,0,0)"))
					{
						RedNodes.add(node.getId());
					}
				}
				if(colorcod.equals("rgb(255,0,0)"))
				{			
					String ndName= node.getId();
					if(ndName.startsWith("GB"))
					{
						redNd.add(ndName.split("##")[1]);
					}
					else
						redNd.add(ndName);
				}
				out.write("<g transform=translate("+node.getx()+","+node.gety()+") fill-opacity=\"1\" style=\"stroke-opacity: 1;\">");
				out.write("<circle class=\"node reflexive\" r=\"10\" opacity=\"0.8\" style=\"fill: "+colorcod+";stroke:black;stroke-width:1px;\"></circle>");
				out.write("<text x=\"0\" y=\"4\" class=\"id\" opacity=\"1\" text-anchor=\"middle\">"+node.getLabel()+"</text>");
				out.write("</g>");
			}
			out.write("</g>");
			for(int i=0;i<nodes.size();i++){
				NodeObj node = nodes.get(i);
				String colorCodeLegend="";
				if(isolateNode.contains(node.getId())==true)
					colorCodeLegend = "rgb(200, 200, 200)";
				else
					colorCodeLegend ="rgb(255, " + Math.round(colorCode.get(node.getId()))+"," + Math.round(colorCode.get(node.getId()))+")";
				String name = node.getId();
				String vectorToShow="";
				String anomalyParams = "";
				// "NA" marks a plain metric: it is shown as group:graph with the vector's third
				// (and fourth) part and "HH:MM [value]". Other nodes are shown by their
				// integration description.
				if(metricInfoHashMap.get(name).getIntegrationodeDesc().equals("NA"))
				{
					String[] metricVectorArr = metricInfoHashMap.get(name).getVector().split(">");
					if(metricVectorArr.length == 3) {
						vectorToShow = metricVectorArr[2];
					}else if(metricVectorArr.length == 4) {
						vectorToShow = metricVectorArr[2]+" "+metricVectorArr[3];
					}
					String[] metricAlerttime = metricInfoHashMap.get(name).getTimeStamp().split(" ");
					// The timestamp's second space-separated token is the time. Example:
					// "14:32:07" is cut to "14:32", giving "14:32 [value]" with the value
					// formatted by HelperMail.decimalPlaces.
					anomalyParams = metricAlerttime[1].substring(0, 5)+" ["+HelperMail.decimalPlaces(Double.parseDouble(metricInfoHashMap.get(name).getValue()))+"]";
					name = metricInfoHashMap.get(name).getGroup()+":"+metricInfoHashMap.get(name).getGraph();
				}
				else {
					name=metricInfoHashMap.get(name).getIntegrationodeDesc();
				}
				String[] legendName={};
				if(name.startsWith("GB")==false)
				{
					legendName=name.split(":");
				}
				else
				{
					integrationNodes.add(name);
					legendName=name.split("##");
				}
				out.write("<g class=\"legend\" transform=\"translate(11," + ((i+1)*45) + ")\">");
				out.write("<circle class=\"node reflexive\" r=\"10\" opacity=\"0.8\" style=\"fill: "+colorCodeLegend+";stroke:black;stroke-width:1px;\"></circle>");
				out.write("<text x=\"4\" y=\"0\" dy=\"-1\" style=\"font-size: 11px;\">");
				out.write("<tspan x=\"25\" y=\"0\" dy=\"-1em\"></tspan>");
				if(name.startsWith("GB")==false)
				{
					out.write("<tspan x=\"25\" y=\"0\" dy=\"0em\">"+legendName[0]+"</tspan>");
					out.write("<tspan x=\"25\" y=\"0\" dy=\"1em\">"+legendName[1]+"</tspan>");
				}
				else
				{
					out.write("<tspan x=\"25\" y=\"0\" dy=\"0em\">"+legendName[1]+"</tspan>");
				}
				if(vectorToShow.equals(""))
				{
					if(name.startsWith("GB"))
					{
						out.write("<tspan x=\"25\" y=\"0\" dy=\"1em\">"+anomalyParams+"</tspan></text>");
					}					
					else
					{
						out.write("<tspan x=\"25\" y=\"0\" dy=\"1.9em\">"+anomalyParams+"</tspan></text>");
					}
				}
				else
				{
					out.write("<tspan x=\"25\" y=\"0\" dy=\"1.9em\">"+vectorToShow+"</tspan>");
					out.write("<tspan x=\"25\" y=\"0\" dy=\"2.9em\">"+anomalyParams+"</tspan></text>");
				}
				out.write("<text x=\"0\" y=\"4\" style=\"text-anchor: middle; font-size: 11px;\">"+node.getLabel()+"</text>");
				out.write("</g>"); 
			}
			out.write("</svg>");
			out.write("</div>");

			StringBuilder redStr= new StringBuilder();
			if(redNd.size()>0)
			{
				redStr.append("<ul>");
				// Red ids are turned into display names in a set, so several nodes of one
				// group:graph give one list item; set order is not the graph order.
				HashSet<String> redNodSummarySet= new HashSet<String>();
				for(String redn: redNd)
				{
					if(metricInfoHashMap.containsKey(redn))
					{
						if(metricInfoHashMap.get(redn).getIntegrationodeDesc().equals("NA"))
							redNodSummarySet.add(metricInfoHashMap.get(redn).getGroup()+":"+metricInfoHashMap.get(redn).getGraph());
						else
							redNodSummarySet.add(metricInfoHashMap.get(redn).getIntegrationodeDesc());
					}
				}
				for(String redn: redNodSummarySet)
				{
					// "GB" descriptions are shown by the text after "##".
					if (redn.startsWith("GB")) {
						redn = redn.split("##")[1];
					}		
					redStr.append("<li>"+redn+"</li>");
				}
				redStr.append("</ul>");
			}
			StringBuilder leafStr= new StringBuilder();
			if(leafNod.size()>0){
				leafStr.append("<ul>");
				// The set holds each metric leaf's group:graph, so the loop below can list each
				// name once while keeping the order of the leaves.
				HashSet<String> leafNodSummarySet = new HashSet<String>();
				for(String leafn: leafNod)
				{
					if(metricInfoHashMap.containsKey(leafn))
					{
						leafNodSummarySet.add(metricInfoHashMap.get(leafn).getGroup()+":"+metricInfoHashMap.get(leafn).getGraph());
					}
				}
				for(String leafn: leafNod)
				{
					String node= metricInfoHashMap.containsKey(leafn) ? metricInfoHashMap.get(leafn).getGroup()+":"+metricInfoHashMap.get(leafn).getGraph():leafn;
					// each group:graph of the set once, in the leaves' order
					if(leafNodSummarySet.remove(node) || !metricInfoHashMap.containsKey(leafn))
						leafStr.append("<li>"+node+"</li>");

				}
				leafStr.append("</ul>");
			}

			if((serverlevel==false||inc.getId().startsWith("GB")==true)&&redStr.length()>0)
			{
				out.write("<h4>Increase in "+redStr+" led to increase in "+leafStr+"</h4>");
			}
			out.close();
			int heigh = height + 18 + 16+32 +(18*redNd.size()) + (18*leafNod.size()) + 200;
			int wid = width;
			if(width < 900)
				wid = 900;
			if(heigh < 350)
				heigh = 350;
			ConsolidatedGraph.Graphattr.put(f, wid+"--"+heigh);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		if(integrationNodes.size()>0&&serverlevel==true){
			globalBr=ImageHTMLAppend.makeServerImage(globalBr,height,width);
			globalBr=ImageHTMLAppend.makeAnomalousImage(globalBr);
			globalBr=makeConclusionDummy(inc, globalBr, dashboardIP, alertdata,integrationNodes,redNd,leafNod);
			makeConsolidated(integrationNodes,"integration",0);
		}
		else if((integrationNodes.size()==0&&inc.getId().startsWith("GB")==false)&&serverlevel==true)
		{
			globalBr=ImageHTMLAppend.makeServerImage(globalBr,height,width);
			globalBr=ImageHTMLAppend.makeAnomalousImage(globalBr);
			globalBr=makeConclusionNoDummy(inc, globalBr, dashboardIP, alertdata);
		}

		return globalBr;
	}

	
	/**
	 * Fetches integration-point RCA data through IPRcaDb. "integrationfromTier" only fetches;
	 * "integration" also appends the consolidated images to globalBr. Any other mode returns an
	 * empty map and changes nothing.
	 */
	public HashMap<File,String> makeConsolidated(ArrayList<String> integrationNodes,String integ,int j) throws IOException, JSONException, InterruptedException, NoSuchFieldException, ParseException, IllegalAccessException
	{
		HashMap<File,String> param = new HashMap<File,String>();
		if(integ.equals("integrationfromTier")){
			IPRcaDb iprca = new IPRcaDb(htmlPath,id,mailconfigpath,incidentVersion);
			param=iprca.getIPRCAData(integrationNodes,dbName,user,password,integ,j,globalBr,serverlevel);
			dummyNodeSize=integrationNodes.size();
		}
		else if(integ.equals("integration"))
		{
			IPRcaDb iprca = new IPRcaDb(htmlPath,id,mailconfigpath,incidentVersion);
			param=iprca.getIPRCAData(integrationNodes,dbName,user,password,integ,j,globalBr,serverlevel);
			dummyNodeSize = integrationNodes.size();
			// The three images use the returned file-to-size map and must follow the fetch that
			// fills it.
			globalBr=ImageHTMLAppend.makeIntegraionPointConsolidatedImage(globalBr,param,htmlPath,id);
			globalBr=ImageHTMLAppend.makeSingleServerOfConsolidated(globalBr,param,htmlPath,id);
			globalBr=ImageHTMLAppend.makeSingleServerOfConsolidatedAnomalous(globalBr,htmlPath,id);
		}
		
		return param;
	}
	
	public int getDummySize(){
		return dummyNodeSize;
	}
	/**
	 * Sorts the list in place by NodeObj's natural order and returns the same list.
	 */
	ArrayList<NodeObj> newsort(ArrayList<NodeObj> levels)
	{
		Collections.sort(levels);
		return levels;
	}
	

	/**
	 * Builds a Highcharts spline chart for the older '$'-separated root-cause text and returns a
	 * map from each metric's name to its legend text, which graphPlot then shows. The text is
	 * "start-end" followed by entries of "name<>groupId_graphId<>vector<>time<>value".
	 */
	public HashMap<String, String> makeLineChart(File Lc,Incident incidentData,String mailConfigPath) throws IOException, ParseException, InterruptedException
	{
		FileWriter outLine =new FileWriter(Lc);
		String lineData= incidentData.getProbableRootCause();
		ArrayList<String> xValues=new ArrayList<String>();
		HashMap<String,String> vectorMap = new HashMap();
		String[] temp=lineData.split("\\$");
		// Splitting on "-" means the start and end times themselves must contain no "-".
		String[] timeParam= temp[0].split("-");
		String startDate=timeParam[0];
		String endDate=timeParam[1];
		String groupName="",graphName="",groupId="",graphId="";
		String anomalyTime="";
		String anomalyValue="";
		String vector="";
		ArrayList<HighchartData> actualData= new ArrayList<HighchartData>();
		for(int i=1; i<temp.length; i++)
		{
			String legend="";
			String[] Params=temp[i].split("<>");

			String[] firstParam= Params[0].split(":");
			groupName= firstParam[0];
			if(firstParam.length>1)
				graphName= firstParam[1];
			// Group and graph ids are split on "_"; only the first two parts are used.
			String[] secondParam= Params[1].split("_");
			groupId=secondParam[0];
			if(secondParam.length>1)
				graphId=secondParam[1];
			anomalyTime=Params[3];
			anomalyValue=Params[4];
			vector = Params[2];
			String[] vectorDetails=vector.split(">");

			String[] arrangeTime=anomalyTime.split(" ");
			// The anomaly time's date part has three "/" fields, and its year is cut to the last
			// two digits when the time to match is built on the next line.
			String[] manageDate=arrangeTime[0].split("/");
			// sample times carry a two-digit year
			String timetomatch = manageDate[0]+"/"+manageDate[1]+"/"+manageDate[2].substring(2)+" "+arrangeTime[1];
			String time=anomalyTime.split(" ")[1].substring(0, 5);
			double anomalyVal=Double.parseDouble(anomalyValue);
			anomalyValue = HelperMail.decimalPlaces(anomalyVal);
			// The number of ">" parts in the vector decides how much of it goes into the legend
			// and the vector map: two parts show only the graph name, three or four add the third
			// (and fourth) part before "--".
			if(vectorDetails.length==2)
			{
				legend=graphName+ " ["+anomalyValue+" @ "+time+"]";				
				vectorMap.put(Params[0],time+" ["+anomalyValue+"]");
			}
			else if(vectorDetails.length==3)
			{
				legend=graphName+ " "+ vectorDetails[2]+" ["+anomalyValue+" @ "+time+"]";				
				vectorMap.put(Params[0],vectorDetails[2]+"--"+time+" ["+anomalyValue+"]");			
			}
			else if(vectorDetails.length==4)
			{
				legend=graphName+ " "+ vectorDetails[2]+" "+vectorDetails[3]+" ["+anomalyValue+" @ "+time+"]";
				vectorMap.put(Params[0],vectorDetails[2]+" "+vectorDetails[3]+"--"+time+" ["+anomalyValue+"]");
			}
			// "GB" entries are overwritten with an empty vector part, so the legend shows only the
			// time and value.
			if(Params[0].startsWith("GB")){
				vectorMap.put(Params[0],"--"+time+" ["+anomalyValue+"]");
			}
			
			Date fromdate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(startDate); 
			Date todate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(endDate);

			String lineGraph="";
			DataCollect dc=new DataCollect();
			// Tier text holds two parts separated by "|$"; the second is matched against the ends
			// of the configured test-run keys.
			String[] tierArr= incidentData.getTier().split("\\|\\$");
			JsonArray ja = new JsonArray();

			String tier = tierArr[1];
			String mainFullIP="",port="",testrun="";
			HashMap<String,Testrun> tr= TriggerMail.testConf;
			// When several keys end with the tier, the last one the map yields wins; the port
			// stays empty.
			for (Map.Entry<String,Testrun> entry : tr.entrySet())
			{
				if(entry.getKey().endsWith(tier))
				{
					mainFullIP=entry.getKey();
					testrun=entry.getValue().getTestrun();
				}
			}
			// retry up to three times while the API reports its request limit
			int count=0;
			do{
				try {
			  lineGraph = dc.runApi(fromdate, todate, vector, groupId+"_"+graphId, mainFullIP, port, testrun);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Pattern.matches must match the whole response, and "." does not cross line
				// breaks, so only a one-line response with that text is retried. If runApi throws,
				// lineGraph keeps its earlier value.
				if(!Pattern.matches(".*ERROR: Maximum.*", lineGraph))
					break;

				else
				{
					Thread.sleep((1000*10));
				}
			}while(++count <3);

			TriggerMail.logger.debug("\nCheckGraphdata Server Anomalous -->");
			TriggerMail.logger.debug("\n"+lineGraph);
			try {
				JsonParser jsonParser=new JsonParser();
				JsonObject lineGraphDataAsJSON=jsonParser.parse(lineGraph).getAsJsonObject();
				ja = lineGraphDataAsJSON.get("data").getAsJsonArray();
				JsonArray jsonSampples = new JsonArray();
				// Only the Samples of the last element of "data" are used.
				for(int k=0; k<ja.size();k++)
					jsonSampples= ja.get(k).getAsJsonObject().get("Samples").getAsJsonArray();
				ArrayList<Outlier> yValues=new ArrayList<Outlier>();

				for(int j=0;j<jsonSampples.size();j++)
				{
					String pTforX=jsonSampples.get(j).getAsJsonObject().get("PacketTime").toString();
					String pT=jsonSampples.get(j).getAsJsonObject().get("PacketTime").toString().replace("\"", "");
					Double gV=jsonSampples.get(j).getAsJsonObject().get("graphValue").getAsDouble();
					// The sample whose time equals the anomaly time gets a white marker with a
					// black outline.
					if(pT.equals(timetomatch))
					{
						Marker mark = new Marker();
						mark.setFillColor("#ffffff");
						mark.setLineColor("#000000");
						mark.setLineWidth(1.5);
						Outlier outLr= new Outlier();
						outLr.setMarker(mark);
						// Values are drawn as log2(v + 2): 0 becomes 1, 6 becomes 3. This keeps
						// zero on the chart and shrinks large peaks; the axis labels are hidden.
						Double YLog2=Math.log(gV+2)/Math.log(2);
						outLr.setY(YLog2);
						yValues.add(outLr);
					}
					else
					{
						Marker mk = new Marker();
						Outlier out= new Outlier();
						Double YLog2=Math.log(gV+2)/Math.log(2);
						out.setY(YLog2);
						out.setMarker(mk);
						yValues.add(out);
					}
					// one category per sample time, shared by all the metrics' series
					if(j>=xValues.size())
						xValues.add(pTforX);
				}
				HighchartData highcData= new HighchartData();
				highcData.setName(legend);
				highcData.setData(yValues);
				actualData.add(highcData);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// xValues holds quoted strings, so its toString ["..", ".."] is a JavaScript array
		// literal; the formatter shows characters 9–13 of "MM/dd/yy HH:mm:ss", i.e. HH:mm.
		outLine.write("<html><head><style>\n</style>\n<script src=\""+mailConfigPath+"jquery.js\"></script>\n"
				+ "<script src=\""+mailConfigPath+"highcharts.js\"></script>\n"
				+ "<script>\n"
				+ "$(document).ready(function() {\n"
				+ "Highcharts.chart('container', {\n"
				+ "chart: { plotAreaWidth: 300,\n plotAreaHeight: 200, type: 'spline'},\n"
				+ "credits: {enabled:false},\n"
				+ "title: {text: ''},\n"
				+ "yAxis: {title: {text: ''},labels:{enabled:false}},\n"
				+ "legend: { enabled:true,\n"
				+ "layout: 'horizontal',\n"
				+ "align: 'left',\n"
				+ "itemStyle: { fontSize: '16px' },},\n"
				+ "xAxis: {categories: "+xValues+", labels: {\n"
				+ "formatter: function () {\n"
				+ "return this.value.toString().substring(9, 14);\n"
				+ "},\n style: {\"color\": \"black\", \"fontSize\": \"13px\"}\n},\n},\n"
				+ "plotOptions: {\n"
				+ "spline: {\n"
				+ "animation: false\n"
				+ "}\n"
				+ "},\n"
				+ "series: "+ new Gson().toJson(actualData)+",\n"
						+ "})\n"
						+ "});\n"
						+ "</script>\n</head>\n<body bgcolor=\"white\">\n"
						+ "<h3>Anomalous Metrics observed on "+escapeHtml(inc.getServer()) + "</h3>\n"
						+ "<div id=\"container\"></div>"
						+ "</body>\n</html>");
		outLine.close();
		return vectorMap;
	}

	/**
	 * Charts every metric of metricInfoHashMap over the startTime–endTime range of the
	 * probable-data JSON. Samples come from the instance cache, a cache file or the API. The HTML
	 * is written only when Lc is not null, though multi-instance metrics are updated in the map
	 * either way.
	 */
	public void makeLineChartV2(File Lc,Incident incidentData,String mailConfigPath,String probableDataLine,String tierIp) throws IOException, ParseException, InterruptedException, ClassNotFoundException
	{
		 HashMap<String,ArrayList<String>> rcaLegendMap = new HashMap<>();
		JsonParser jsonParse = new JsonParser();
		JsonObject graphObj=jsonParse.parse(probableDataLine).getAsJsonObject();
		String startTime = graphObj.get("startTime").getAsString();
		String endTime = graphObj.get("endTime").getAsString();
		ArrayList<String> xValues=new ArrayList<String>();
		ArrayList<String> rcaLegendList=new ArrayList<String>();
		String groupName="",graphName="",groupId="",graphId="";
		String anomalyTime="";
		String anomalyValue="";
		String vector="";

		ArrayList<HighchartData> actualData= new ArrayList<HighchartData>();
		
		// Each metric is wrapped in its own try, so one failure drops only that series.
		for (Entry<String, MetricInfo> metricEntry : metricInfoHashMap.entrySet()) {
			try {				
				// multi-instance metrics take their values from the first listed instance
				if(metricEntry.getValue().getMultiInstanceKeyList().size()>0) {
					// The copied values replace the entry's own ids, timestamp, value and vector,
					// so everything below uses the first instance's data.
					try {
						ArrayList<String> multiInstanceKeys=metricEntry.getValue().getMultiInstanceKeyList();
						MetricInfo instance= metricInfoHashMap.get(multiInstanceKeys.get(0));
						MetricInfo newValues=  metricInfoHashMap.get(metricEntry.getKey());		
						newValues.setGroupId(instance.getGroupId());
						newValues.setGraphId(instance.getGraphId());
						newValues.setTimeStamp(instance.getTimeStamp());
						newValues.setValue(instance.getValue());
						newValues.setVector(instance.getVector());
						metricEntry.setValue(newValues);
						metricInfoHashMap.put(metricEntry.getKey(), newValues);
						}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				String legend="";
				String rcaLegend="";
				vector = metricEntry.getValue().getVector();
				groupId =metricEntry.getValue().getGroupId();
				graphId = metricEntry.getValue().getGraphId();
				groupName=metricEntry.getValue().getGroup();
				graphName=metricEntry.getValue().getGraph();
				anomalyTime=metricEntry.getValue().getTimeStamp();
				anomalyValue=metricEntry.getValue().getValue();
				String[] vectorDetails=vector.split(">");
				String time=anomalyTime.split(" ")[1].substring(0, 5);
				double anomalyVal=Double.parseDouble(anomalyValue);
				anomalyValue = HelperMail.decimalPlaces(anomalyVal);

				// The legend is the graph name plus the vector parts from the third onward joined
				// by ">". Example: vector "a>b>c>d", value 1.5 at 14:32 gives "G c>d [1.5 @
				// 14:32]".
				legend=graphName+ " ";
				rcaLegend=groupName+">"+graphName+">";
				for(int i=2;i<vectorDetails.length;i++) {
					if(i==vectorDetails.length-1) {
						legend=legend+ vectorDetails[i];
						rcaLegend= rcaLegend+ vectorDetails[i];
					}
					else {
						legend=legend+ vectorDetails[i]+">";
						rcaLegend=rcaLegend+ vectorDetails[i]+">";
					}				
				}
				legend=legend+" ["+anomalyValue+" @ "+time+"]";
				rcaLegend=rcaLegend+" ["+anomalyValue+" @ "+time+"]";
				Date fromdate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(startTime); 
				Date todate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(endTime);
				DataCollect dc=new DataCollect();
				JsonArray jsonSampples = new JsonArray();

				String mainFullIP="",port="",testrun="";
				HashMap<String,Testrun> tr= TriggerMail.testConf;
				for (Map.Entry<String,Testrun> entry : tr.entrySet())
				{
					// Here the key must equal tierIp exactly, unlike the suffix match of
					// makeLineChart.
					if(entry.getKey().equals(tierIp))
					{
						mainFullIP=entry.getKey();
						testrun=entry.getValue().getTestrun();
					}
				}
				
				String lineGraph="";
				ArrayList<SampleData> sampledataArr = new ArrayList<SampleData>();
				ArrayList<CheckGraphSamples> checkGrphArr =new ArrayList<>();
				File cacheFile =new File(TriggerMail.cacheLoc+incidentData.getId()+".txt");
				// samples come from the in-memory cache, then the cache file, then the API
				if(this.metricMapCache.size()>0) {
					TriggerMail.logger.debug("--MakeHTML-");
					TriggerMail.logger.debug("Reading cacheMap");
					if(this.metricMapCache.containsKey(incidentData.getId())) {
						HashMap<String,ArrayList<SampleData>> allVectors = new HashMap<String,ArrayList<SampleData>>();
						HashMap<String,HashMap<String,ArrayList<SampleData>>> metricMapcacheById= this.metricMapCache.get(incidentData.getId());
						// Cache keys join group:graph directly to the tier IP with no separator,
						// as readFromCacheFile does too.
						if(metricMapcacheById.containsKey(groupName+":"+graphName+mainFullIP))
						{
							allVectors=metricMapcacheById.get(groupName+":"+graphName+mainFullIP);
							if(allVectors.containsKey(vector))
							{
								sampledataArr=allVectors.get(vector);	
								for(SampleData samp:sampledataArr) {
									CheckGraphSamples chck = new CheckGraphSamples();
									chck.setGraphVal(samp.getGraphVal());
									chck.setPacketTime(samp.getTimeStampStr());
									String addTimeStampStr ="\""+samp.getTimeStampStr()+"\"";
									chck.setPacketTimeforX(addTimeStampStr);	
									checkGrphArr.add(chck);
								}
							}
							else {
								checkGrphArr= readFromCacheFile(cacheFile, groupName, graphName, vector, checkGrphArr,lineGraph,dc,fromdate,todate,groupId,graphId,mainFullIP,port,testrun,jsonSampples);
							}
						}				
						else
						{
							checkGrphArr= readFromCacheFile(cacheFile, groupName, graphName, vector, checkGrphArr,lineGraph,dc,fromdate,todate,groupId,graphId,mainFullIP,port,testrun,jsonSampples);
						}
					}
					else 
					{
						checkGrphArr= readFromCacheFile(cacheFile, groupName, graphName, vector, checkGrphArr,lineGraph,dc,fromdate,todate,groupId,graphId,mainFullIP,port,testrun,jsonSampples);
					}	
				}					
				else if(cacheFile.exists()){
					checkGrphArr= readFromCacheFile(cacheFile, groupName, graphName, vector, checkGrphArr,lineGraph,dc,fromdate,todate,groupId,graphId,mainFullIP,port,testrun,jsonSampples);	
				}
				else
				{
					checkGrphArr= hitCheckGraphApi(lineGraph, dc, fromdate, todate, vector, groupId, graphId, mainFullIP, port, testrun, jsonSampples, checkGrphArr);
				}
				TriggerMail.logger.debug("\nCheckGraphdata Server Anomalous -->");
				TriggerMail.logger.debug("\n"+lineGraph);
				try {				
					ArrayList<Outlier> yValues=new ArrayList<Outlier>();					
					for(int j=0;j<checkGrphArr.size();j++)
					{
						String pTForX=checkGrphArr.get(j).getPacketTimeforX();
						String pT=checkGrphArr.get(j).getPacketTime();
						Double gV=checkGrphArr.get(j).getGraphVal();
						// bring the anomaly time to the same year format as the sample time
						String packetTimeYear = pT.split(" ")[0].split("/")[2];
						// The anomaly time is rewritten in place to the sample's year format: two
						// digits get "20" in front when samples use four, four digits are cut to
						// the last two when samples use two. The rewrite has no effect on later
						// samples that are already in that format.
						if(packetTimeYear.length()==4) {
							String[] anomalyArr = anomalyTime.split(" ");
							String[] anomalyDateArr = anomalyArr[0].split("/");
							if(anomalyDateArr[2].length()<4)
								anomalyDateArr[2]="20"+anomalyDateArr[2];
							anomalyTime= anomalyDateArr[0]+"/"+anomalyDateArr[1]+"/"+anomalyDateArr[2]+" "+anomalyArr[1];
						}
						if(packetTimeYear.length()==2) {
							String[] anomalyArr = anomalyTime.split(" ");
							String[] anomalyDateArr = anomalyArr[0].split("/");
							if(anomalyDateArr[2].length()>2)
								anomalyDateArr[2]=anomalyDateArr[2].substring(2);
							anomalyTime= anomalyDateArr[0]+"/"+anomalyDateArr[1]+"/"+anomalyDateArr[2]+" "+anomalyArr[1];
						}
						if(pT.equals(anomalyTime))
						{
							Marker mark = new Marker();
							mark.setFillColor("#ffffff");
							mark.setLineColor("#000000");
							mark.setLineWidth(1.5);
							Outlier outLr= new Outlier();
							outLr.setMarker(mark);
							Double YLog2=Math.log(gV+2)/Math.log(2);
							outLr.setY(YLog2);
							yValues.add(outLr);
						}
						else
						{
							Marker mk = new Marker();
							Outlier out= new Outlier();
							Double YLog2=Math.log(gV+2)/Math.log(2);
							out.setY(YLog2);
							out.setMarker(mk);
							yValues.add(out);
						}
						// one category per sample time, shared by all the metrics' series
						if(j>=xValues.size())
							xValues.add(pTForX);
					}
					HighchartData highcData= new HighchartData();
					highcData.setName(legend);
					rcaLegendList.add(rcaLegend);
					highcData.setData(yValues);
					// A metric with no samples gets no series, but its RCA legend text is still
					// recorded.
					if(yValues.size()!=0)
						actualData.add(highcData);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		rcaLegendMap.put(incidentData.getId(), rcaLegendList);
		
		if(Lc!=null) {
			FileWriter outLine =new FileWriter(Lc);
			// The formatter handles both sample formats: a 17-character value has a two-digit year
			// and shows characters 9–13, and longer values show 11–15, both giving HH:mm.
			outLine.write("<html><head><style>\n</style>\n<script src=\""+mailConfigPath+"jquery.js\"></script>\n"
					+ "<script src=\""+mailConfigPath+"highcharts.js\"></script>\n"
					+ "<script>\n"
					+ "$(document).ready(function() {\n"
					+ "Highcharts.chart('container', {\n"
					+ "chart: { plotAreaWidth: 300,\n plotAreaHeight: 200, type: 'spline'},\n"
					+ "credits: {enabled:false},\n"
					+ "title: {text: ''},\n"
					+ "yAxis: {title: {text: ''},labels:{enabled:false}},\n"
					+ "legend: { enabled:true,\n"
					+ "layout: 'horizontal',\n"
					+ "align: 'left',\n"
					+ "itemStyle: { fontSize: '16px' },},\n"
					+ "xAxis: {categories: "+xValues+", labels: {\n"
					+ "formatter: function () {\n"
					+ "if(this.value.toString().length == 17) {\n"
					+ "return this.value.toString().substring(9, 14);\n"
					+ "} else {\n"
					+ "return this.value.toString().substring(11, 16);\n"
					+ "}\n"
					+ "},\n style: {\"color\": \"black\", \"fontSize\": \"13px\"}\n},\n},\n"
					+ "plotOptions: {\n"
					+ "spline: {\n"
					+ "animation: false\n"
					+ "}\n"
					+ "},\n"
					+ "series: "+ new Gson().toJson(actualData)+",\n"
							+ "})\n"
							+ "});\n"
							+ "</script>\n</head>\n<body bgcolor=\"white\">\n"
							+ "<h3>Anomalous Metrics observed on "+escapeHtml(inc.getServer()) + "</h3>\n"
							+ "<div id=\"container\"></div>"
							+ "</body>\n</html>");
			outLine.close();
		}

	}
	
	/**
	 * Builds one RcaLegendObj per metric of the given JSON without touching metricInfoHashMap,
	 * with the value rounded by HelperMail.rcaDecimalPlaces and the timestamp also given in
	 * milliseconds.
	 */
	public ArrayList<RcaLegendObj> rcaMakeLineChartV2(String probableDataLine) throws IOException, ParseException, InterruptedException, ClassNotFoundException
			{
			JsonParser jsonParse = new JsonParser();
			JsonObject graphObj=jsonParse.parse(probableDataLine).getAsJsonObject();
			String startTime = graphObj.get("startTime").getAsString();
			String endTime = graphObj.get("endTime").getAsString();
			JsonParser jsonParser=new JsonParser();
			JsonObject probableObj=jsonParser.parse(probableDataLine).getAsJsonObject();
			JsonObject probableData= probableObj.get("data").getAsJsonObject();
			HashMap<String,MetricInfo> tempMetricInfoMap=  new Gson().fromJson(probableData,new TypeToken<HashMap<String,MetricInfo>>(){}.getType());
			System.out.println(tempMetricInfoMap);
			ArrayList<RcaLegendObj> arr= new ArrayList<>();
			for (Entry<String, MetricInfo> metricEntry : tempMetricInfoMap.entrySet()) {
				RcaLegendObj rca= new RcaLegendObj();
				rca.setGroup(metricEntry.getValue().getGroup());
				rca.setGraph(metricEntry.getValue().getGraph());
				rca.setGroupId(metricEntry.getValue().getGroupId());
				rca.setGraphId(metricEntry.getValue().getGraphId());
				rca.setVector(metricEntry.getValue().getVector());
				rca.setValue(metricEntry.getValue().getValue());
				rca.setIntegrationodeDesc(metricEntry.getValue().getIntegrationodeDesc());
				// This overwrites the raw value set two lines earlier.
				rca.setValue(HelperMail.rcaDecimalPlaces(Double.parseDouble(metricEntry.getValue().getValue())));
				rca.setTimeStamp(metricEntry.getValue().getTimeStamp());
				rca.setTimeStampInMillis(TimeMorpher.dateToMillis(metricEntry.getValue().getTimeStamp(), null));
				arr.add(rca);
			}
			System.out.println(arr);
			return arr;
	}

	/**
	 * Calls the graph API for one vector and appends its samples to checkGrphArr, which is changed
	 * in place and also returned. Samples keep the time both bare and in quotes for the chart's
	 * category array.
	 */
	public ArrayList<CheckGraphSamples> hitCheckGraphApi(String lineGraph, DataCollect dc, Date fromdate, Date todate,
			String vector, String groupId, String graphId, String mainFullIP, String port, String testrun,
			JsonArray jsonSampples, ArrayList<CheckGraphSamples> checkGrphArr) throws InterruptedException {
		int count=0;
		TriggerMail.logger.debug("--MakeHTML-");
		TriggerMail.logger.debug("Hit CheckGraphApi");
		
		// retry up to three times while the API reports its request limit or no matching graph
		do{
			try {			
				lineGraph = dc.runApi(fromdate, todate, vector, groupId+"_"+graphId, mainFullIP, port, testrun);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Unlike makeLineChart, a "No matching graphs" reply is also retried, with ten seconds
			// between attempts.
			if(!Pattern.matches(".*ERROR: Maximum.*", lineGraph) && !Pattern.matches(".*ERROR: No matching graphs.*", lineGraph))
				break;
			else
			{
				Thread.sleep((1000*10));
			}
		}while(++count <3);
		try {
			JsonArray jsonSampplesData = new JsonArray();
			JsonParser jsonParser=new JsonParser();
			JsonObject lineGraphDataAsJSON=jsonParser.parse(lineGraph).getAsJsonObject();
			jsonSampplesData = lineGraphDataAsJSON.get("data").getAsJsonArray();
			// Only the last element of "data" supplies samples; when parsing fails, the samples
			// passed in by the caller are used instead.
			for(int i=0;i<jsonSampplesData.size();i++)
			{
				jsonSampples= jsonSampplesData.get(i).getAsJsonObject().get("Samples").getAsJsonArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		for(int j=0;j<jsonSampples.size();j++)
		{
			CheckGraphSamples checkObj = new CheckGraphSamples();
			checkObj.setPacketTime(jsonSampples.get(j).getAsJsonObject().get("PacketTime").toString().replace("\"", ""));
			checkObj.setGraphVal(jsonSampples.get(j).getAsJsonObject().get("graphValue").getAsDouble());
			checkObj.setPacketTimeforX(jsonSampples.get(j).getAsJsonObject().get("PacketTime").toString());
			checkGrphArr.add(checkObj);
		}
		return checkGrphArr;
	}

	/**
	 * Reads the cache file, unpacks it with Compress into the JSON sample map, and copies the
	 * samples for this group:graph+IP and vector into checkGrphArr. Any miss falls back to the
	 * API; any exception is printed and the list is returned as built so far.
	 */
	public ArrayList<CheckGraphSamples> readFromCacheFile(File cacheFile, String groupName, String graphName,String vector,
			ArrayList<CheckGraphSamples> checkGrphArr,String lineGraph,DataCollect dc,Date fromdate, Date todate,String groupId,String graphId,String mainFullIP,String port,String testrun,JsonArray jsonSampples)
	{	
		TriggerMail.logger.debug("--MakeHTML--");
		TriggerMail.logger.debug("Reading cacheFile from ::"+cacheFile.getAbsolutePath());
		 HashMap<String,ArrayList<SampleData>> allVectors = new HashMap<String,ArrayList<SampleData>>();
		 ArrayList<SampleData> sampledataArr=new ArrayList<SampleData>();
		 try {
		 // with no cache file the samples come from the API, and the file is not read
		 if(!cacheFile.exists())
			 return hitCheckGraphApi(lineGraph, dc, fromdate, todate, vector, groupId, graphId, mainFullIP, port, testrun, jsonSampples, checkGrphArr);
		 String compressedData = Utils.ReadFromfile(cacheFile.getAbsolutePath(),"\n");
		 // The cached text is a serialized object; String.valueOf turns it into the JSON parsed
		 // next.
		 String deserializedData= String.valueOf((Object) Compress.deserializeObjectFromString(compressedData));	 //Deserializing String	  
		 JsonParser jsonParser1 = new JsonParser();
		 JsonObject jsonObject = jsonParser1.parse(deserializedData).getAsJsonObject();
		 Type type = new TypeToken<HashMap<String,HashMap<String,ArrayList<SampleData>>>>() {}.getType();
		 Gson gson = new Gson();
		 HashMap<String,HashMap<String,ArrayList<SampleData>>> checkGraph = gson.fromJson(jsonObject, type);
		 if(checkGraph.containsKey(groupName+":"+graphName+mainFullIP))
		 {
			allVectors=checkGraph.get(groupName+":"+graphName+mainFullIP);
			if(allVectors.containsKey(vector))
			{
				sampledataArr=allVectors.get(vector);						
				 for(SampleData samp:sampledataArr) {
					 CheckGraphSamples chck = new CheckGraphSamples();
					 chck.setGraphVal(samp.getGraphVal());
					 chck.setPacketTime(samp.getTimeStampStr());
					 String addTimeStampStr ="\""+samp.getTimeStampStr()+"\"";
					 chck.setPacketTimeforX(addTimeStampStr);
					 checkGrphArr.add(chck);
				 }
			}
			else
			{				
				checkGrphArr= hitCheckGraphApi(lineGraph, dc, fromdate, todate, vector, groupId, graphId, mainFullIP, port, testrun, jsonSampples, checkGrphArr);
			}
		 }
		 else
		 {
			checkGrphArr= hitCheckGraphApi(lineGraph, dc, fromdate, todate, vector, groupId, graphId, mainFullIP, port, testrun, jsonSampples, checkGrphArr);

		 }
		 }
		 catch (Exception e) {
				e.printStackTrace();
			}
		 return checkGrphArr;
	}
	
	/**
	 * Starts a new report: an incident header with a dashboard link, a table of alerts and the
	 * formatted root-cause text. The builder becomes globalBr, so later methods append to this
	 * report.
	 */
	public StringBuilder makeMasterTable(Incident data,ArrayList<Alert> AlertData) throws IOException
	{
		StringBuilder br=new StringBuilder();
		br.append("<html>");
		br.append("<head>");
		br.append("<style>");
		br.append("#table1 tr:nth-child(even){background-color: #f2f2f2;}");
		br.append("#table1 th {background-color: #123456;color: white;}");
		br.append("td .subrow {border-bottom: 1px black solid;}");
		br.append("th .subrow2 {border-bottom: 1px white solid;}");
		br.append("tr:hover {background-color:#f5f5f5;}");
		br.append("a.button {color: green}");
		br.append("</style>");
		br.append("</head>");
		br.append("<body bgcolor=white><br>");
		br.append("<table border=\"1\" style=\"border-collapse:collapse;width:100%;\" id=\"table1\">");
		br.append("<tr style=\"font-size:14px;\">");
		br.append("<th colspan=\"6\"><div style=\"display:inline-flex\">Incident : &nbsp; <a href=\"" + dashboardIP +"/mldashboard/#/dashboard?id=" + data.getId() +"\" " + "style=\"background: #f7f7f7; border: 1px solid #f7f7f7; font-family: calibary;font-weight: bold; font-size: 13px;line-height: 12px; text-align: center; text-decoration: none; display: block; width: fit-content;color:black\">" + data.getId() + "</a></div></th>");
		br.append("</tr>");
		br.append("<tr style=\"font-size:14px;\">");
		br.append("<th >Level</th><th >Server</th><th >Tier</th><th >Alert Count</th><th >Start Time</th><th >End Time</th>");
		br.append("</tr>");
		br.append("<td style=\"padding:10px\">"+data.getStatus()+"</td>");
		// Only the part of the tier before "|$" is shown.
		String tier = data.getTier().contains("|$")?data.getTier().split("\\|\\$")[0]:data.getTier();
		br.append("<td style=\"padding:10px\">"+escapeHtml(data.getServer())+"</td>");
		br.append("<td style=\"padding:10px\">"+escapeHtml(tier)+"</td>");
		br.append("<td style=\"padding:10px\"> "+data.getAlertCount()+"</td>");
		br.append("<td style=\"padding:10px\">"+data.getStartTime()+"</td>");
		br.append("<td style=\"padding:10px\">"+data.getEndTime()+"</td>");
		br.append("</tr>");
		br.append("</table>");
		br.append("<br>");
		br.append("<table border=\"1\" style=\"border-collapse:collapse;width:100%;\" id=\"table1\">");
		br.append("<tr style=\"font-size:14px;\">");
		br.append("<th colspan=\"5\">Incident Alerts </th>");
		br.append("</tr>");
		br.append("<tr style=\"font-size:14px;\"><th>Alert Time</th><th>Severity</th><th>Metric Value</th><th>Threshold</th><th>Alert Message</th></tr>");
		for(Alert alt: AlertData)
		{
			// Alerts flagged -2 are left out of the table.
			if(alt.getRcaFlag()!=-2) {
				String threshold=escapeHtml(alt.getThreshold());
				String val =escapeHtml(alt.getAlertValue());
				// Counted on the escaped text; each "Condition_k:" marker below is removed for k=1
				// and replaced by a break after that. Example: "Condition_1: a Condition_2: b"
				// becomes " a <br> b".
				int count = getMatchCount(threshold,"Condition");

				// The replaced text is the two characters backslash and n, not a real line break.
				threshold=threshold.replace("\\n","<br>");
				val=val.replace("\\n","<br>");				
				for(int k=1;k<=count;k++) {
					if(k==1) {
						threshold = threshold.replace("Condition_"+k+":", "");
						val=val.replace("Condition_"+k+":","");
					}
					else {
						threshold = threshold.replace("Condition_"+k+":", "<br>");
						val = val.replace("Condition_"+k+":", "<br>");
					}
						
				}				

				String severity=alt.getSeverity();
				// Severity codes 0–3 become names; any other code is shown as it is.
				if(severity.equals("0")){
					severity="Normal";
				}
				else if(severity.equals("1")){
					severity="Minor";
				}
				else if(severity.equals("2")){
					severity="Major";
				}
				else if(severity.equals("3")){
					severity="Critical";
				}
				br.append("<tr><td style=\"width:117px; padding:10px\">"+escapeHtml(alt.getAlertTime())+""+"</td><td style=\"padding:10px; width:72px\">"+escapeHtml(severity)+""+"</td><td style=\"padding:10px\">"+val+""+"</td><td style=\"padding:10px; width: 40vw\">"+threshold+""+"</td><td style=\" word-break: break-word; width: 40vw; padding: 10px;\">"+escapeHtml(alt.getAlert_Message())+""+"</td></tr>");
			}
		}
		br.append("</table>");
		br.append("<br>");
		br.append("<table border=\"1\" style=\"border-collapse:collapse;width:100%;\" id=\"table1\">");
		br.append("<tr style=\"font-size:14px;\">");
		br.append("<th>Root Cause Metrics</th>");
		br.append("</tr>");
		br.append("<tr style=\"text-align: left;\">");
		String rootcause=data.getRootCause();
		String[] arr = rootcause.split("#\\$#");
		String designedRootCause = "";
		// odd parts are headings, shown bold under a separator line
		for(int i=0;i<arr.length;i++) {
			// Example: "a#$#Head#$#b" splits into three parts, and "Head" is the heading between
			// texts a and b.
			if(i%2 != 0) {
				designedRootCause +="<div style=\"background: #123456; font-size: 0.02em; line-height: 1px; mso-line-height-rule:exactly; margin: 1px 0px 1px 0px;\">&nbsp;</div><strong style='font-weight:600;'>&nbsp;&nbsp;&nbsp;&nbsp;"+arr[i]+"</strong>";
			}
			else {
			designedRootCause+=arr[i];
			}	
		}
		br.append("<td>"+designedRootCause+"</td>");
		br.append("</tr>");
		br.append("</table>");
		br.append("<br>");
		globalBr=br;
		return br;
	}
	
	/**
	 * Builds the hotspot table for the incident's servers and a pie chart of all their threads.
	 * The chart HTML is rendered to PNG and its image appended to globalBr, while the returned
	 * builder holds only the table. Any exception is logged and the partial table returned.
	 */
	public StringBuilder makeHotspotTable(Incident data,HashMap<String,HashMap<String,ArrayList<SampleHotspotdata>>> HotspotData,int table_limit,String scriptPath,String phantomPath,String imgPath,String htmlPathPhantom,String id,String htmlFilePath,String mailConfigPath) throws IOException, InterruptedException, ParseException, ClassNotFoundException
	{
		StringBuilder br=new StringBuilder();
		try{
		if(!HotspotData.isEmpty())
		{	
			HashMap dataForPieChart = new HashMap();
			int count_individual_hotspot_temp=0;
				br.append("<table border=\"1\" style=\"border-collapse:collapse;width:100%;\" id=\"table1\">");
				br.append("<tr style=\"font-size:14px;\">");
				br.append("<th colspan=\"11\">Hotspot Summary </th>");
				br.append("</tr>");		
				br.append("<tr style=\"font-size:14px;\"><th>Thread ID</th><th>Thread Name</th><th>Tier</th><th>Server</th><th>Indstance</th><th>Hotspot Entry Time</th><th>Hotspot Duration(sec)</th><th>Total Hotspot Duration(sec)</th><th>Thread state</th><th>Thread Priority</th><th>Stack Depth</th></tr>");

				List aList	= new ArrayList();
				// Server text may list several servers separated by commas; each becomes
				// "tier>server" to match the data's keys.
				for(int x=0; x<data.getServer().split(",").length;x++){
					aList.add(data.getTier()+">"+data.getServer().split(",")[x]);
				}
				

				for(Entry<String, HashMap<String, ArrayList<SampleHotspotdata>>> alt: HotspotData.entrySet())
				{
					// When the first listed server is "Overall", every entry is taken regardless
					// of its key.
					if((aList.contains(alt.getKey().toString())==true)||((aList.get(0).toString().split(">"))[1].equals("Overall")))
					{
						for(Entry<String, ArrayList<SampleHotspotdata>> val: alt.getValue().entrySet())
						{
						// Every thread goes into the pie-chart data, but only the first
						// table_limit threads get a table row.
						dataForPieChart.put(val.getKey(), val.getValue()) ;
						if(count_individual_hotspot_temp<table_limit) {
							br.append("<tr><td style=\"width:117px; padding:10px\">"+escapeHtml(val.getValue().get(0).getThreadid())+""+"</td><td style=\"padding:10px;\">"+escapeHtml(val.getKey())+""+"</td><td style=\"padding:10px\">"+escapeHtml(val.getValue().get(0).getTierName())+""+"</td><td style=\"padding:10px;\">"+escapeHtml(val.getValue().get(0).getServerName())+""+"</td><td style=\" word-break:\">"+escapeHtml(val.getValue().get(0).getAppName())+""+"</td><td style=\"padding:10px\">"+escapeHtml(val.getValue().get(0).getHotspotstarttimestamp())+""+"</td><td style=\"padding:10px\">"+val.getValue().get(0).getHotspotduration()+""+"</td><td style=\"padding:10px\">"+val.getValue().get(0).getHotspotduration()+""+"</td><td style=\"padding:10px\">"+escapeHtml(val.getValue().get(0).getThreadstate())+""+"</td><td style=\"padding:10px\">"+val.getValue().get(0).getThreadpriority()+""+"</td><td style=\"padding:10px\">"+val.getValue().get(0).getThreadstackdepth()+""+"</td></tr>");
							count_individual_hotspot_temp++;

						}
						}

					}
				}
			br.append("</table>");
			br.append("<br>");
			File ChartHtml = new File(htmlFilePath+id+"hotspotChart.html");
			ExceptionHotspotChart pieCh= new ExceptionHotspotChart();
			pieCh.makePieChart(ChartHtml, new ArrayList(), dataForPieChart, mailConfigPath,false);
			HTMLtoPNGPhantom html = new HTMLtoPNGPhantom();
			html.convertByPhantomHotspotChart(scriptPath, phantomPath, imgPath,htmlPathPhantom,id,htmlFilePath);
			globalBr=ImageHTMLAppend.makeHotSpotChartImage(globalBr);
		}
		} catch (Exception e) {
			TriggerMail.logger.debug("Error in Creating Hotspot Table"+e);
		}
		return br;
	}
	
	/**
	 * Builds an aggregate exception table, then a detail table per listed exception, and a pie
	 * chart that is rendered and appended to globalBr. Only exceptions that the database check
	 * reports as present (status 1) are listed.
	 */
	public StringBuilder makeExceptionTable(Incident data,HashMap<String,HashMap<String,ArrayList<Cav.ML.Utility.plugin.exception.groupExceptionDataApiResJson.SampleExceptionData>>> ExceptionData,int table_limit,String scriptPath,String phantomPath,String imgPath,String htmlPathPhantom,String id,String htmlFilePath,String mailConfigPath) throws IOException, ParseException, InterruptedException, ClassNotFoundException
	{
		StringBuilder br=new StringBuilder();
		try{
		if(!ExceptionData.isEmpty())
		{	
			int count_aggregate_exception=table_limit;
			int count_individual_exception=table_limit;
			List aList	= new ArrayList();
			for(int x=0; x<data.getServer().split(",").length;x++){
				aList.add(data.getTier()+">"+data.getServer().split(",")[x]);
			}
			List individual_aList	= new ArrayList();
			List dataForPieChart= new ArrayList(); 
			br.append("<table border=\"1\" style=\"border-collapse:collapse;width:100%;\" id=\"table1\">");
			br.append("<tr style=\"font-size:14px;\">");
			br.append("<th colspan=\"5\">Aggregate Exception(s)</th>");
			br.append("</tr>");		
			br.append("<tr style=\"font-size:14px;\"><th>Exception class</th><th>Throwing Class</th><th>Throwing Method</th><th>Server Name</th><th>Exception Count</th></tr>");

			// the table limit ends the rows of all servers, not only of the current one
			servers: for(Entry<String, HashMap<String, ArrayList<Cav.ML.Utility.plugin.exception.groupExceptionDataApiResJson.SampleExceptionData>>> alt: ExceptionData.entrySet())
			{
				if(aList.contains(alt.getKey().toString())==true)
				{
					for(Entry<String, ArrayList<Cav.ML.Utility.plugin.exception.groupExceptionDataApiResJson.SampleExceptionData>> val: alt.getValue().entrySet())
					{
						int data_present_status=ExecuteQuery.checkindividualResponsefromDB(data.getId(),data.getTier(),val.getValue().get(0).getServerName().toString(),val.getValue().get(0).getExceptionClassName(),"",true);

						if(data_present_status==1) {
							dataForPieChart.add(val.getValue().get(0));
							// Stored as "server>exceptionClass>throwingClass>throwingMethod"; the
							// detail loop splits it on ">" again to get these four parts.
							individual_aList.add(val.getValue().get(0).getServerName().toString()+">"+val.getValue().get(0).getExceptionClassName()+">"+val.getValue().get(0).getThrowingClassName()+">"+val.getValue().get(0).getThrowingMethodName());
							br.append("<tr><td style=\"width:117px; padding:10px\">"+escapeHtml(val.getValue().get(0).getExceptionClassName())+""+"</td><td style=\"padding:10px; width:72px\">"+escapeHtml(val.getValue().get(0).getThrowingClassName())+""+"</td><td style=\"padding:10px\">"+escapeHtml(val.getValue().get(0).getThrowingMethodName())+""+"</td><td style=\"padding:10px; width: 40vw\">"+escapeHtml(val.getValue().get(0).getServerName())+""+"</td><td style=\" word-break: break-word; width: 40vw; padding: 10px;\">"+escapeHtml(val.getValue().get(0).getExceptionCount())+""+"</td></tr>");

							if(individual_aList.size()>=count_aggregate_exception)
							{
								break servers;
							}
						}
					}
				}
				else if((aList.get(0).toString().split(">"))[1].equals("Overall"))
				{
					for(Entry<String, ArrayList<Cav.ML.Utility.plugin.exception.groupExceptionDataApiResJson.SampleExceptionData>> val: alt.getValue().entrySet())
					{
						int data_present_status=ExecuteQuery.checkindividualResponsefromDB(data.getId(),data.getTier(),val.getValue().get(0).getServerName().toString(),val.getValue().get(0).getExceptionClassName(),"",true);

						if(data_present_status==1) {
							dataForPieChart.add(val.getValue().get(0));
							individual_aList.add(val.getValue().get(0).getServerName().toString()+">"+val.getValue().get(0).getExceptionClassName()+">"+val.getValue().get(0).getThrowingClassName()+">"+val.getValue().get(0).getThrowingMethodName());
							br.append("<tr><td style=\"width:117px; padding:10px\">"+escapeHtml(val.getValue().get(0).getExceptionClassName())+""+"</td><td style=\"padding:10px; width:72px\">"+escapeHtml(val.getValue().get(0).getThrowingClassName())+""+"</td><td style=\"padding:10px\">"+escapeHtml(val.getValue().get(0).getThrowingMethodName())+""+"</td><td style=\"padding:10px; width: 40vw\">"+escapeHtml(val.getValue().get(0).getServerName())+""+"</td><td style=\" word-break: break-word; width: 40vw; padding: 10px;\">"+escapeHtml(val.getValue().get(0).getExceptionCount())+""+"</td></tr>");

							if(individual_aList.size()>=count_aggregate_exception)
							{
								break servers;
							}
						}
					}
				}
			}

			br.append("</table>");
			br.append("<br>");


			// Each listed exception gets at most table_limit detail rows; an empty database reply
			// clears the shared static list so no table is written for it.
			for (int counter1=0;counter1<individual_aList.size();counter1++)
			{
				String individualExceptions =  ExecuteQuery.fetchDetailedDetails(data.getId(),data.getTier(), individual_aList.get(counter1).toString().split(">")[0], individual_aList.get(counter1).toString().split(">")[1],"",true);
				if(!individualExceptions.equals("")){

					Gson gson = new Gson();
					Type exceptionsummarytype = new TypeToken<SecondExceptionAPISummary>(){}.getType();
					SecondExceptionAPISummary exceptionsummarydetails = gson.fromJson(individualExceptions,exceptionsummarytype);
					individual_exception_details = exceptionsummarydetails.getException_details();

				}
				else if(individualExceptions.equals(""))
				{
					individual_exception_details.clear();
				}
				if(!individual_exception_details.isEmpty()){ 
					br.append("<table border=\"1\" style=\"border-collapse:collapse;width:100%;\" id=\"table1\">");
					br.append("<tr style=\"font-size:14px;\">");
					br.append("<th colspan=\"9\">Exception(s):"+escapeHtml(individual_aList.get(counter1).toString().split(">")[1])+", Throwing Class:"+escapeHtml(individual_aList.get(counter1).toString().split(">")[2])+""+", Throwing Method:"+escapeHtml(individual_aList.get(counter1).toString().split(">")[3])+"</th>");
					br.append("</tr>");		
					br.append("<tr style=\"font-size:14px;\"><th>Tier</th><th>Server</th><th>Instance</th><th>Integration Point</th><th>Time</th><th>Exception Class</th><th>Message</th><th>Throwing Class</th><th>Throwing Method</th></tr>");
					int counter=0;
					for (int count_individual_exception_temp =0;(counter<individual_exception_details.size()) &&(count_individual_exception_temp<count_individual_exception);count_individual_exception_temp++,counter++)
					{
						br.append("<tr><td style=\" padding:10px\">"+escapeHtml(individual_exception_details.get(counter).getTierName())+"</td><td style=\"padding:10px; \">"+escapeHtml(individual_exception_details.get(counter).getServerName())+"</td><td style=\"padding:10px\">"+escapeHtml(individual_exception_details.get(counter).getAppName())+"</td><td style=\"padding:10px;\">"+escapeHtml(individual_exception_details.get(counter).getBackendId())+"</td><td style=\"padding:10px\">"+escapeHtml(individual_exception_details.get(counter).getTimeStamp())+"</td><td style=\"padding:10px\">"+escapeHtml(individual_exception_details.get(counter).getExceptionClassName())+"</td><td style=\"padding:10px\">"+escapeHtml(individual_exception_details.get(counter).getMessage())+"</td><td style=\"padding:10px\">"+escapeHtml(individual_exception_details.get(counter).getThrowingClassName())+"</td><td style=\"padding:10px\">"+escapeHtml(individual_exception_details.get(counter).getThrowingMethodName())+"</td>"); 
					}
					br.append("</table>");
					br.append("<br>");
				}

			}
			File ChartHtml = new File(htmlFilePath+id+"excpChart.html");
			ExceptionHotspotChart pieCh= new ExceptionHotspotChart();
			pieCh.makePieChart(ChartHtml, dataForPieChart,new HashMap<>(), mailConfigPath,true);
			HTMLtoPNGPhantom html = new HTMLtoPNGPhantom();
			html.convertByPhantomExcpChart(scriptPath, phantomPath,imgPath,htmlPathPhantom,id,htmlFilePath);
			
			globalBr=ImageHTMLAppend.makeExcpChartImage(globalBr);

		}
		} catch (Exception e) {
			TriggerMail.logger.debug("Error in Creating Exception Table"+e);
		}
		return br;
	}
	/**
	 * Counts literal matches, restarting one character after each match start, so overlaps count.
	 * Example: "aa" in "aaa" gives 2.
	 */
	public int  getMatchCount(String str,String toMatch) {

	    int count = 0;

	    Pattern p = Pattern.compile(toMatch,Pattern.LITERAL);

	    Matcher m = p.matcher(str);

	    for(int startIndex = 0; m.find(startIndex); startIndex = m.start() + 1, count++);

	    return count;
	}

	/**
	 * Escapes the five HTML-special characters; null gives null, which string concatenation then
	 * prints as "null".
	 */
	private static String escapeHtml(Object value) {
		if (value == null)
			return null;
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Appends "Increase in [red] led to increase in [leaves]" for graphs with integration nodes.
	 * Metric ids become group:graph, integration ones the text after "##", and unknown ids stay as
	 * they are. Sets remove duplicates but not list order, and nothing is appended without a red
	 * node.
	 */
	public StringBuilder makeConclusionDummy(Incident incident,StringBuilder br,String dashboardIP,ArrayList<Alert> alertData,ArrayList<String> dummyNodes,ArrayList<String> redN,ArrayList<String> leafs)
	{
		String dummytier="";
		HashSet<String> redNodeSet = new HashSet();
		for(String rednod: redN)
		{
			if(metricInfoHashMap.containsKey(rednod)) 
			{
				if(metricInfoHashMap.get(rednod).getIntegrationodeDesc().equals("NA"))
				{
					
					redNodeSet.add(metricInfoHashMap.get(rednod).getGroup()+":"+metricInfoHashMap.get(rednod).getGraph());
				}
				else
				{
					redNodeSet.add(metricInfoHashMap.get(rednod).getIntegrationodeDesc().split("##")[1]);
				}
			}
			else
				redNodeSet.add(rednod);
		}
		for(String redStr: redNodeSet)
		{
			dummytier +="<li>"+redStr+"</li>";
		}
		String subString="";
		HashSet<String> leafSet=new HashSet();
		for(String leaf : leafs)
		{
			if(metricInfoHashMap.containsKey(leaf)) 
			{
				if(metricInfoHashMap.get(leaf).getIntegrationodeDesc().equals("NA"))
				{
					
					leafSet.add(metricInfoHashMap.get(leaf).getGroup()+":"+metricInfoHashMap.get(leaf).getGraph());
				}
				else
				{
					leafSet.add(metricInfoHashMap.get(leaf).getIntegrationodeDesc().split("##")[1]);
				}
			}
			else
				leafSet.add(leaf);
		}
		for(String oneleaf: leafSet)
			subString +="<li>"+oneleaf+"</li>";
		if(!dummytier.equals(""))
		{
			br.append("Increase in "+"<ul>"+ dummytier+"</ul>"+"led to increase in "+"<ul>"+subString+"</ul>");
		}
		return br;
	}


	/**
	 * Appends the one-line summary for graphs without integration nodes. The red names come from
	 * RedNodes of the last plot, and the effect names are the alerted metrics among the graph's
	 * keys, in key order.
	 */
	public StringBuilder makeConclusionNoDummy(Incident incident,StringBuilder br,String dashboardIP,ArrayList<Alert> alertData)
	{
		String redString="";
		// In v2 every red node id must be a metric-map key; it is shown as group:graph.
		if(incidentVersion.equals("v2"))
		{	for(int i=0;i<RedNodes.size();i++)
		{
			if(i==0)
				redString =metricInfoHashMap.get(RedNodes.get(i)).getGroup()+":"+metricInfoHashMap.get(RedNodes.get(i)).getGraph();
			else
				redString =redString+", "+metricInfoHashMap.get(RedNodes.get(i)).getGroup()+":"+metricInfoHashMap.get(RedNodes.get(i)).getGraph();
		}
		}
		else {
		for(int i=0;i<RedNodes.size();i++)
		{
			if(i==0)
				redString =RedNodes.get(i);
			else
				redString =redString+", "+RedNodes.get(i);
		}
		}
		String subString="";
		HashMap<String,String> alertforSub = new HashMap();
		for(Alert alt: alertData)
		{
			// Alert ids are reduced to their part before "_". Example: "A_1" and "B_2" give the
			// key "A:B" and the text "A B".
			String[] groupNam=alt.getGroupId().split("_");
			String[] graphNam=alt.getGraphId().split("_");
			alertforSub.put(groupNam[0]+":"+graphNam[0],groupNam[0]+" "+graphNam[0]);
		}
		String tempsub="";
		if(incidentVersion.equals("v2"))
		{
			// A key is listed once for each graph node whose group:graph matches, so two nodes of
			// one metric list it twice.
			for(int i=0;i<arrkey.size();i++)
			{
				if(alertforSub.containsKey(metricInfoHashMap.get(arrkey.get(i)).getGroup()+":"+metricInfoHashMap.get(arrkey.get(i)).getGraph())==true)
				{
					if(tempsub.equals(""))
						tempsub=alertforSub.get(metricInfoHashMap.get(arrkey.get(i)).getGroup()+":"+metricInfoHashMap.get(arrkey.get(i)).getGraph());
					else
						tempsub =tempsub+", "+alertforSub.get(metricInfoHashMap.get(arrkey.get(i)).getGroup()+":"+metricInfoHashMap.get(arrkey.get(i)).getGraph())+"";
				}
			}
		}
		else {
		for(int i=0;i<arrkey.size();i++)
		{
			if(alertforSub.containsKey(arrkey.get(i))==true)
			{
				if(tempsub.equals(""))
					tempsub=alertforSub.get(arrkey.get(i));
				else
					tempsub =tempsub+", "+alertforSub.get(arrkey.get(i))+"";
			}
		}
		}
		subString=tempsub;
		// Nothing is appended unless some node was pure red.
		if(!redString.equals(""))
		{
			br.append("<br>Summary:"+"<br>"+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Increase in "+redString+" led to increase in "+subString+"");
		}
		return br;
	}
	
	/**
	 * Appends a numbered list of tiers and their servers; the set's brackets are removed, so "[a,
	 * b]" shows as "a, b". Map order is not fixed.
	 */
	public StringBuilder makeList(StringBuilder br,HashMap<String,HashSet<String>> serverList){
		int i=1;
		br.append("<p>");
		br.append("<b>Servers effected :</b><br>");
		for(Entry<String,HashSet<String>> entry: serverList.entrySet()){
			br.append(i+". ");
			br.append(escapeHtml(entry.getKey())+" -> ");
			br.append(escapeHtml(entry.getValue().toString().replace("[", "").replace("]", ""))+"<br>");
			i++;
		}
		br.append("</p>");
		return br;		
	}
	
	/**
	 * Returns the field itself, so callers see later changes such as makeLineChartV2's
	 * multi-instance copies.
	 */
	public HashMap<String,MetricInfo> getMetricMap() {
		return metricInfoHashMap;
	}
	
}
