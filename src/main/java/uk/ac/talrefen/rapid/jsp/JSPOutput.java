package uk.ac.talrefen.rapid.jsp;

import java.util.List;

import uk.ac.talrefen.rapid.util.StringUtil;

public class JSPOutput
{
	//Do Not call `getVariable' directly in the `insertVariables' function -> Always use $name
	// I.e., only user should call `getVariable'
	
	/**
	 * Code to output at start of every jsp file
	 * NOTE: Do not change, or Rapid will not work
	 */
	public static String startPage(String name)
	{
		String result = "";
		result+="<%@ page import='javax.portlet.*'%>\n";
		result+="<%@ page import='uk.ac.talrefen.rapid.data.*'%>\n";
		result+="<%@ page import='uk.ac.talrefen.rapid.data.browser.*'%>\n";
		result+="<%@ page import='uk.ac.talrefen.rapid.data.filesystem.*'%>\n";
		result+="<%@ page import='uk.ac.talrefen.rapid.exception.*'%>\n";
		result+="<%@ page import='uk.ac.talrefen.rapid.job.*'%>\n";
		result+="<%@ page import='uk.ac.talrefen.rapid.jobdata.*'%>\n";
		result+="<%@ page import='uk.ac.talrefen.rapid.jobsubmission.*'%>\n";
		result+="<%@ page import='uk.ac.talrefen.rapid.jobsubmission.jobmanager.*'%>\n";
		result+="<%@ page import='uk.ac.talrefen.rapid.jsp.*'%>\n";
		result+="<%@ page import='uk.ac.talrefen.rapid.symbol.*'%>\n";
		result+="<%@ page import='uk.ac.talrefen.rapid.util.*'%>\n";
		result+="<%@ page import='uk.ac.talrefen.rapid.value.*'%>\n";
		result+="<%@ page import='uk.ac.talrefen.rapid.value.impl.*'%>\n";
		result+="<%@ page import='uk.ac.talrefen.rapid.xml.*'%>\n";
		result+="<%@ page import='uk.ac.talrefen.rapid.portlets.*'%>\n";
		result+="<%@ page import='uk.ac.talrefen.rapid.vfs.*'%>\n";
		result+="<%@ page import='java.util.*'%>\n";
		result+="<%@ taglib uri='http://java.sun.com/portlet' prefix='portlet' %>\n";
		result+="<portlet:defineObjects/>\n";
		result+="<%\n";
		result+="  RapidData rapidData = null;\n";
		result+="  PortletSession psession = renderRequest.getPortletSession();\n";
		result+="  try\n";
		result+="  {\n";
		result+="    rapidData = SessionManager.getRapidData(psession, RapidPortlet.getUserName(renderRequest));\n";
		result+="    if (rapidData==null)\n{%>\nERROR IN SESSION<%\nreturn;\n}\n";
		result+="  }\n";
		result+="  catch (Exception ex)\n";
		result+="  {\n";
		result+="     %><%=ex.getMessage()%><%\n";
		result+="     return;\n";
		result+="  }\n";
		// This should always work
		// NOTE: DO NOT copy these into a `try` block
		result+="  SymbolTable symbolTable= rapidData.getSymbolTable();\n";
		result+="  JobDataTable jobDataTable= rapidData.getJobDataTable();\n";
		result+="  String jobID = rapidData.getJobID();\n";
		result+="  JobData jobData = rapidData.getJobData();\n";
		result+="  Job job = rapidData.getJob();\n";
		result+="  JobQueueTable jobQueueTable = rapidData.getJobQueueTable();\n";
		result+="  FileBrowserTable fileBrowserTable= rapidData.getFileBrowserTable();\n";
		result+="  FileSystemTable fileSystemTable= rapidData.getFileSystemTable();\n";
		//Output Vars --- These are always legal variables for this code
		result+="  String subJobID = null;\n";
		result+="  ValuePrinter printer = null;\n";
		result+="  int subJobIndex = 0;\n";
		result+="  JobManager jobManager = null;\n";
		result+="  VariableAnalysis analysis = null;\n";
		result+="  Value tempValue = null;\n";
		result+="  String tempString = null;\n";
		result+="  try\n";
		result+="  {\n";
		result+="%>\n";
		result+="<form action='<portlet:actionURL/>' name='"+name+"'  method='post' enctype='multipart/form-data'>\n";
		return result;
	}
	
	/**
	 * Code to output at end of every jsp file
	 * NOTE: Do not change, or Rapid will not work
	 */
	public static String endPage()
	{
		String result = "";		
		result+="  <input type='hidden' name='button' value=''/>\n";
		result+="     </form>\n";
		// Insert any error message (popup)
		result+="     <%String errorMessage = renderRequest.getParameter(\"errormessage\");\n";
		result+="      if (errorMessage!=null)\n";
		result+="      {\n";
		result+="           StringBuilder escapedMessage = new StringBuilder();\n";
		result+="           for (char messageChar : errorMessage.toCharArray())\n";
		result+="           {\n";
		result+="              if (Character.isLetterOrDigit(messageChar) || messageChar==' ')\n";
		result+="              {\n";
		result+="                 escapedMessage.append(messageChar);\n";
		result+="              }\n";
		result+="              else\n";
		result+="              {\n";
		result+="                 escapedMessage.append(\"\\\\u\").append(String.format(\"%04x\", (int) messageChar));\n";
		result+="              }\n";
		result+="           }%>\n";
		result+="           <script type=\"text/javascript\">\n";
		result+="           alert(\"<%=escapedMessage%>\");\n";
		result+="          </script>\n";
		result+="    <%}\n";
		// Handle errors in the try block of `startPage` above
		result+="    }\n";
		result+="    catch(RapidException ex)\n";
		result+="    {\n%>";
		result+="         </form>\n";
		result+="         <H1>ERROR: <%=ex.getMessage()%></H1>\n";
		result+="  <%}%>\n";
		return result;
	}

	/**
	 * Output file to browser, or a file upload input
	 */
	public static String startFileUpload(String symbol, String size, String action)
	{
		String result = "";
		if ("output".equalsIgnoreCase(action))
		{
			result = "<%=symbolTable.getSymbol(\""+symbol+"\").get(jobData).get()%>\n";
		}
		else
		{
			result = "<input type='file' name='"+symbol+"'";
			if (size!=null)
			{
				result+="size='"+size+"'";
			}
			result+=">\n";
		}
		return result;
	}

	/**
	 * Get a variable which is in the job xml file
	 * NOTE: Do not call this directly -> use `$'
	 */
	public static String getVariable(String name)
	{
		return "<%=job.getVariable("+name+").resolve(jobData).get(subJobIndex)%>";
	}
	
	/**
	 * Start a text box (possibly multi-line)
	 */
	public static String startText(String symbol, String rows, String cols, String index, String isPassword)
	{
		return newPrinter("JSPTextPrinter", symbol, rows, cols, index, isPassword) + 
			   callPrinter(symbol);
	}
	
	/**
	 * Output values of a symbol using a JSPValuePrinter
	 */
	public static String endOutput(String symbol, String pre, String post, List<String> replace)
	{
		// Outputting some values (variables, or arrays), but want to filter in some special way
		String result = "<%printer = new JSPValuePrinter(";
		// The text prepended to string (can be used to mark beginning of line)
		result+="\""+StringUtil.removeCR(pre)+"\", ";
		// The text appended to string (can be used to mark end of line)
		result+="\""+StringUtil.removeCR(post)+"\", ";
		// The text to replace elements of list
		if (replace!=null)
		{
			result+="new String [] {";
			for (int i=0;i<replace.size();i++)
			{
				result+="\"" +StringUtil.removeCR(replace.get(i))+"\"";
				if (i<replace.size()-1)
				{
					result+=", ";
				}
			}
			result+="}";
		}
		else
		{
			result+="null";
		}
		result+=");%>\n";
		return result + callPrinter(symbol);
	}
	
	/**
	 * End element
	 */
	public static String endItem(String symbol, String element, String page, String value, boolean refresh, String itemContents, String index)
	{
		String result = "";
		if ("list".equals(element))
		{
			result = newPrinter("JSPListItemPrinter", page, value, itemContents, Boolean.toString(refresh)) +
					 callPrinter(symbol);
		}
		else if ("radio".equals(element))
		{
			result = newPrinter("JSPRadioItemPrinter", page, symbol, Boolean.toString(refresh), value, index) + 
					 callPrinter(symbol);
		}
		else if ("checkbox".equals(element))
		{
			result = newPrinter("JSPCheckBoxItemPrinter", symbol, value) + 
			         callPrinter(symbol);
		}
		else
		{
			result = "Unknown Element: "+element;
		}
		return result;
		
	}
	
	
	/**
	 * Start list of (items etc).
	 */
	public static String startList(String symbol, String size, String page, String refresh)
	{
		String result = "";
		result+=newPrinter("JSPListPrinter", symbol, size, page, refresh);
		result+=callPrinter(symbol);
		return result;
	}
	/**
	 * End list of items
	 */
	public static String endList()
	{
		return "</select>\n";
	}
	
	/**
	 * Add a button
	 */
	public static String startButton(String display, String symbol, String currentpage)
	{
		return "<input type='submit' name='btn' value='"+display+"' onclick=\"document."+currentpage+".button.value='"+symbol+"'\" />\n";
	}
	
	/**
	 * Start for loop -- note jobID must be defined before this is called
	 */
	public static String startJobList()
	{
		String result = "";
		result+="<%for (String selectedJobID:JobTableUtil.getOrderedJobIDs(jobDataTable))\n";
		result+="{\n";
		result+="    jobID = selectedJobID;\n";
		result+="    jobData = jobDataTable.getJobData(jobID);\n";
		result+="    subJobID = jobData.getJobID().get(0);%>\n";
		return result;
	}
	
	/**
	 * End list of jobs
	 */ 
	public static String endJobList()
	{
		String result = "";
		result+="\n<%}%>\n";
		result+=resetJob();
		return result;
	}
	
	/**
	 * Start list of subjobs
	 */
	public static String startSubJobList(String selection)
	{
		String result = "<%";
		if (selection!= null)
		{
			result+="tempString = GlobalVariables.getGlobalVariable(\"" + selection + "\").get();\n";
			result+="if (!tempString.equals(\"\") && jobDataTable.exists(JobIDValue.getJobID(tempString)))\n";
			result+="{\n";
			result+="  jobID = JobIDValue.getJobID(tempString);\n";
			result+="  jobData = jobDataTable.getJobData(jobID);\n";
		}
		else
		{
			result+="for (String selectedJobID:JobTableUtil.getOrderedJobIDs(jobDataTable))\n";
			result+="{\n";
			result+="    jobID = selectedJobID;\n";
			result+="    jobData = jobDataTable.getJobData(jobID);\n";
		}
		result+="   for (subJobIndex=0; subJobIndex<jobData.getNumberOfSubJobs(); subJobIndex++)\n";
		result+="   {\n";
		result+="     subJobID = jobData.getJobID().get(subJobIndex);%>\n";
		return result;
	}
	
	/**
	 * End list of subjobs
	 */ 
	public static String endSubJobList(String selection)
	{
		String result = "\n<%\n";
		result+="  }\n";
		result+="}%>\n";
		result+=resetJob();
		return result;
	}
	

	/**
	 * Set the current jobID
	 */
	public static String startSetJob(String selection)
	{
		String result = "";
		result+="<%subJobID = GlobalVariables.getGlobalVariable(\""+selection+"\").get();\n";
		result+="if (!subJobID.equals(\"\") && jobDataTable.exists(JobIDValue.getJobID(subJobID)))\n";
		result+="{\n";
		result+="  jobID = JobIDValue.getJobID(subJobID);\n";
		result+="  jobData = jobDataTable.getJobData(jobID);\n";
		result+="  subJobIndex = JobIDValue.getSubJobIndex(subJobID);%>\n";
		return result;
	}
	
	/**
	 * End set job
	 */
	public static String endSetJob()
	{
		String result = "";
		result+="<%}%>\n";
		result+=resetJob();
		return result;
	}
	
	/**
	 * Reset the job variables back to the session's current job
	 */
	private static String resetJob()
	{
		String result = "";
		result+="<%jobID = rapidData.getJobID();\n";
		result+="jobData = rapidData.getJobData();\n";
		result+="subJobID = null;\n";
		result+="subJobIndex = 0;%>\n";
		return result;
	}
	
	/**
	 * Output status of selected job
	 */
	public static String startJobStatus()
	{
		String result = "";
		result+="<% jobManager = jobQueueTable.getJobManager(jobData);%>\n";
		result+="<%=jobManager.monitor().get(subJobIndex)%>\n";
		return result;
	}

	/**
	 * Output job id
	 */
	public static String startJobID()
	{
		return "<%if (subJobID==null)\n {%>\n<%=jobID%>\n<%}\n else\n {%>\n<%=subJobID%>\n<%}%>\n";
	}
	
	/**
	 * Output date
	 */
	public static String startDate()
	{
		return "<%=jobData.getDate()%>\n";
	}
	
	/**
	 * Output the value of a symbol for the current subjob
	 */
	public static String startSelectionOutput(String symbol)
	{
		return "<%=symbolTable.getSymbol(\""+symbol+"\").get(jobData).get(subJobIndex)%>\n";
	}
	
	/**
	 * Start of a selection
	 */
	public static String startSelection(String page, String symbol, String type)
	{
		String result = "";
		if (type!=null && !type.equals("radio"))
		{
			result+="<%printer = new JSPCheckBoxItemPrinter(\""+symbol+"\", jobID);%>";
		}
		else
		{
			result+="<%printer = new JSPRadioItemPrinter(\""+page+"\", \""+symbol+"\", \"true\", jobID);%>";
		}
		result+=callPrinter(symbol);
		return result;
	}
	
	/**
	 * Start of selecting subjob
	 */
	public static String startSelectionSubJob(String page, String symbol)
	{
		String result = "";
		result+="<%printer = new JSPRadioItemPrinter(\""+page+"\", \""+symbol+"\", \"true\", subJobID, \"\"+subJobIndex);%>";
		result+=callPrinter(symbol);
		return result;
	}
	
	/**
	 * Print out file browser
	 * NOTE: Need to read jobData etc. again (as may have changed by the page being refreshed)
	 */
	public static String startBrowser(String page, String variableName, String symbol)
	{
		String result ="\n";
		//jobData from $VAR
		result+="<%{FileBrowser fb = fileBrowserTable.getFileBrowser(\""+variableName+"\");\n";
		// Error from FileBrowser
		result+="if (fb.getErrorMessage()!=null)\n";
		result+="{\n";
		result+="%><%=fb.getErrorMessage()%><%\n";
		result+="}\n";
		result+="else\n";
		result+="{\n%>";
		// Display filesystem if have not got error from FileBrowser
		result+=" <select name='"+symbol+"browser' size=10 style='width: 100%;' ondblclick=\"document."+page+"."+symbol+".value = document."+page+"."+symbol+"browser.value ; document."+page+".submit()\"/>\n";
		result+="  <%for (String directory : fb.getDirectories())\n";
		result+="   {\n";
		result+="      %><option style='font-weight:bold'  value='<%=directory%>'>/<%=directory%><%\n";
		result+="   }\n";
		result+="   for (String fileName : fb.getFiles())\n";
		result+="   {\n";
		result+="      %><option value='<%=fileName%>' <%\n";
		result+="         if (symbolTable.getSymbol(\""+symbol+"\").get(jobData).get().endsWith(fileName))\n";
		result+="         {\n";
		result+="            %>selected='selected'<%\n";
		result+="         }\n";
		result+="      %> > <%=fileName%> <%\n";
		result+="   }%>\n";
		result+=" </select>\n";
		result+=" <input type='hidden' name='"+symbol+"' value='<%=StringUtil.escapeHTML(symbolTable.getSymbol(\""+symbol+"\").get(jobData).get())%>' />\n\n";
		result+="<%}}%>\n";
		return result;
	}
	
	private static String newPrinter(String printer, String... args)
	{
		String result = "<%printer = new "+printer+"(";
		for (int i=0;i<args.length;i++)
		{
			result+="\"" +StringUtil.removeCR(args[i])+"\"";
			if (i<args.length-1)
			{
				result+=", ";
			}
		}
		result+=");%>\n";
		return result;
	}

	private static String callPrinter(String symbol)
	{
		return "<%=symbolTable.getSymbol(\""+symbol+"\").get(jobData).print(printer)%>\n";
	}
	
	/**
	 * Pretty print a string
	 */
	public static String prettyPrint(String input)
	{
		String result = "";
		String [] lines = input.split("\n");
		String indent = "";
		for (String line:lines)
		{
			String temp = line.trim();
			if (temp.matches("(<%)?(\\s)*\\}(\\s)*(%>)?") && indent.length()>2)
			{
				indent = indent.substring(0, indent.length()-3);
			}
			
			result+=indent+temp+"\n";
			if (temp.matches("(<%)?(\\s)*\\{(\\s)*(%>)?"))
			{
				indent = indent+"   ";
			}
		}
		return result;
	}
	
	/**
	 * Append a paragraph tag to every line
	 */
	public static String htmlify(String input)
	{
		String result = "";
		String [] lines = input.split("\n");
		for (String line:lines)
		{
			result+= line+"<p>\n";
		}
		return result;
	}

	/**
	 * Insert $value as an <%=...%>
	 */
	public static String insertVariables(String input)
	{
		if (!input.contains("$"))
		{
			return input;
		}
		String result = "<%analysis = new VariableAnalysis(jobData);%>\n";
		String[] lines = input.split("(\n|\r\n)");
		for (String line : lines)
		{
			if (line.contains("$"))
			{
				result += "<%analysis.setInput(\"" + StringUtil.removeCR(line) + "\");%>\n";
				result += "<%=analysis.getOutput(subJobIndex)%>";
				continue;
			}
			result += line + "\n";
		}
		return result;
	}
}
