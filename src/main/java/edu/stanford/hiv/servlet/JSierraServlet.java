/*
 * Turns HIV sequences or mutation lists posted from a web form into an XML drug-resistance report,
 * and either returns that XML as it is or runs it through a compiled XSLT stylesheet. GET requests
 * are handed to the POST handler, which does one-time setup on the first successful request and
 * then branches on the "action" parameter. ANALYZE reads sequences from a multipart form, ANALYZEM
 * reads mutations from plain request parameters, and testfile compares an uploaded file byte by
 * byte with one on disk. When transforming, the report writes its XML into a pipe whose reading
 * end feeds the transformer, which writes to the response. Every failure is reported through
 * sendErrorPage as an HTML error page.
 */
package edu.stanford.hiv.servlet;

import edu.stanford.hiv.algorithm.reports.TrueXmlReport;
import edu.stanford.hiv.algorithm.sequence.Sequence;
import edu.stanford.hiv.servlet.util.HttpReader;
import edu.stanford.hiv.servlet.util.Utilities;
import edu.stanford.hiv.utilities.Constants;
import edu.stanford.hiv.utilities.Registrar;
import edu.stanford.hiv.utilities.ReportStreamer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class JSierraServlet extends HttpServlet {
  /**
   * Static gate for the setup block in doPost; it is set true only after every setup step
   * succeeds, so a failed setup is tried again on the next request.
   */
  private static boolean   isInitialized = false;
  /**
   * Stylesheet source, built from the configured file or from the bundled resource stream.
   */
  private StreamSource     stylesource;
  private TransformerFactory factory;
  /**
   * Compiled stylesheet built once during setup; each ANALYZE or ANALYZEM request makes its own
   * Transformer from it.
   */
  private Templates        templates;
  /**
   * Path from the JSierraXmlOutputFile property; when non-null, each transforming request opens a
   * FileWriter on it for the report streamer.
   */
  private String           xmlFile;
  /**
   * Value of the JSierraHttpSubmitFile property, passed to HttpReader when a multipart body is
   * parsed.
   */
  private String           httpSubmitFile;
  /**
   * Set when the JSierraNoTransform property exists; the report is then generated as a string and
   * printed without XSLT.
   */
  private boolean          dontTransform = false;

  public void doGet(HttpServletRequest req, HttpServletResponse res) 
         throws IOException
  {
    // GET and POST share one handler, so form fields may come from either the query string or the
    // body.
    doPost(req, res);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res) 
         throws IOException
  {
    HttpReader       httpFormData = null;
    File             transformFile = null;
    InputStream      transformInputStream = null;
    PrintWriter out = res.getWriter();
    String name = null;
    String date = null;
    String  userSubmittedAlgorithm = "";
    // algorithm stays at 1 and userSubmittedAlgorithm stays empty, because no code in this handler
    // changes them.
    int algorithmInterface = Constants.STANFORD_ALGORITHM_INTERFACE;
    int algorithm = 1;
    boolean qa = false;
    boolean scoring = false;
    boolean comments = false;
    // Setup reads its configuration once; later requests reuse the compiled templates and the
    // saved property values.
    if (!isInitialized) {
      // Get the property that determines whether we intend to do the XSLT
      // transform; 
      // Get the name of the file where we intend to save the XML
        try {
          xmlFile = Registrar.getProperty("JSierraXmlOutputFile");
          httpSubmitFile = Registrar.getProperty("JSierraHttpSubmitFile");
          // With bundled text files the stylesheet is a classpath resource and transformFile stays
          // null; otherwise the path must name an existing regular file.
          if (Registrar.hasTextFiles()){
            System.out.println("... hasTextFiles");
            transformInputStream = Registrar.class.getResourceAsStream("/textfiles/hivTransform2.xsl");
          } else {
            // Get property value for the XSLT transform; return error message if missing,
            // or if file doesn't exist in specified directory
            String transformFileName;
            if ((transformFileName = Registrar.getProperty("JSierraTransformFile")) == null) {
              sendErrorPage("JSierraTransform property not set", out);
              return;
            }

            transformFile = new File(transformFileName);
            if (!transformFile.exists()) {
              sendErrorPage("File: " + transformFileName + " does not exist",
                out);
              return;
            }
            if (transformFile.isDirectory()) {
              sendErrorPage(transformFileName + " is a directory, expected a file name",
                out);
              return;
            }
            System.out.println("... transformFile: " + transformFile.getAbsolutePath());
          }
          try {
           

            // transformFile is non-null only on the file-system branch, which is how the two
            // stylesheet sources are told apart here.
            if (transformFile != null){
              stylesource = new StreamSource(transformFile);
            } else {
              stylesource = new StreamSource(transformInputStream);
            }
            // Create the transformer factory
            // First, change system properties to get factory from Xalan
              String key = "javax.xml.transform.TransformerFactory";
              String value = 
                    "org.apache.xalan.processor.TransformerFactoryImpl";
              Properties props = System.getProperties();
              props.put(key, value);
              System.setProperties(props);
              factory = TransformerFactory.newInstance();
              System.out.println("... factory: " + factory.getClass().toString());
              // Asks Xalan to build its input tree incrementally as the transform proceeds.
              factory.setAttribute("http://xml.apache.org/xalan/features/incremental", Boolean.TRUE);
              templates = factory.newTemplates(stylesource);
          } catch (Exception e) {
            sendErrorPage("Exception in trying to to get tranformer factory: " +
              e.getMessage(), out);
            return;
          }

          if (Registrar.getProperty("JSierraNoTransform") != null) {
            dontTransform = true;
          }
        } catch (Exception e) {
          sendErrorPage("Exception thrown in trying to get property from Registrar",
            out);
          System.out.println("*** Message: " + e.getMessage());
          e.printStackTrace();
          return;
        }
        // Reached only when the earlier steps passed. It stops setup when transforming is on but
        // no stylesheet source was found, for example when the bundled resource lookup returned
        // null.
        if ((dontTransform == false) &&
          ((transformFile == null) && (transformInputStream == null))) {
          sendErrorPage("XSL Transform file has not been specified", out);
          return;
        }
      isInitialized = true;
    }
    String action;
    // Multipart bodies are parsed by HttpReader, since getParameter does not read multipart
    // fields. The ANALYZE branch reads its fields through httpFormData.
    if ((req.getContentType() != null) && req.getContentType().startsWith("multipart")) {
      try {
        httpFormData = new HttpReader(req.getInputStream(),
            req.getContentLength(), httpSubmitFile);
      } catch (Exception e) {
        e.printStackTrace();
        sendErrorPage("Exception thrown in trying to get data from HTTP input",
          out);
        return;
      }
      action = httpFormData.getStringValue("action");
    } else {
      action = req.getParameter("action");
    }

    if ("ANALYZE".equals(action)) {
      ReportStreamer myReportStreamer = null;
      PipedInputStream pis = null;
      // Get the transformer
      Transformer transformer=null;
      try {
        // A new Transformer is made for each request, because JAXP Transformer objects must not be
        // shared between threads, unlike the Templates they come from.
        transformer = templates.newTransformer();
      } catch (TransformerConfigurationException tce) {
        sendErrorPage("Exception in trying to to get tranformer: " +
          tce.getMessage(), out);
        return;
      }
      // Get the name and date of the report
      name = httpFormData.getStringValue("Name");
      // Empty Name and Date fields become null before they reach setIdentifierAndDate.
      if ((name != null) && (name.length() == 0)) {
        name = null;
      }
      date = httpFormData.getStringValue("Date");
      if ((date != null) && (date.length() == 0)) {
        date = null;
      }
      // Get the sequences that the user typed in
      try {
        // Make two attempts to get the sequences
        String holdSeqData = httpFormData.getStringValue("sequence_data");
        // The typed-in sequence_data field takes priority. The uploaded_file contents are used
        // only when that field is missing or empty.
        if ((holdSeqData == null) || (holdSeqData.length() == 0)) {
          holdSeqData = httpFormData.getStringValue("uploaded_file");
          if ((holdSeqData == null) || (holdSeqData.length() == 0)) {
            sendErrorPage("Sequence(s) not entered", out);
            return;
          }
          // If we found uploaded data and no name was given, use the
          // uploaded file's name as the report name
          if (name == null) {
            // An uploaded file gives the report its name only when the Name field was empty.
            HttpReader.HttpElement myHttpElement =
              httpFormData.getHttpElements("uploaded_file")[0];
            name = myHttpElement.filename;
            if ((name != null) && (name.length() == 0)) {
              name = null;
            }
          }
        }
        // Calculate the options
          StringBuilder optionSB = new StringBuilder(100);
          optionSB.append("XMLVER1");  // Always create XML
          String[] options = httpFormData.getStringValues("OutputAnalysis");
          if (options != null) {
            for (int ii=0; ii<options.length; ii++) {
              if (options[ii].equals("QAAnalysis")) {
                qa = true;
              } else
              if (options[ii].equals("MutationScores")) {
                scoring = true;
              } else
              if (options[ii].equals("Mutation Comments")) {
                comments = true;
              }
            }
          }
        // The ReportStreamer writes into pos, and pis is later wrapped as the transformer's
        // StreamSource. The streamer must be attached before generateFromSequenceList runs.
        if (dontTransform == false) {
          // Attach the pipe streams to the report streamer
          PipedOutputStream pos = new PipedOutputStream();
          pis = new PipedInputStream(pos);
          myReportStreamer = new ReportStreamer();
          myReportStreamer.setOutputStream(pos);

          // A failure to open the configured XML file ends the request with an error page, not a
          // report that skips the file.
          if (xmlFile != null) {
            try {
              FileWriter myFileWriter = new FileWriter(xmlFile);
              myReportStreamer.setFileWriter(myFileWriter);
            } catch (java.io.IOException ioe) {
              System.out.println("*** IOException: " + ioe.getMessage());
              sendErrorPage("Exception in trying to open the XML output file: " + ioe.getMessage(), out);
              return;
            }
          }
        }
        String[] sequenceStringList;
        // Input starting with ">" is FASTA. Input containing "<Grf" is converted to FASTA first.
        // Anything else is passed on as a single sequence.
        if (holdSeqData.startsWith(">")) {
          // User has submitted FASTA file
          // Parse the FASTA file and create an array of actual sequence *strings*
          Sequence[] sequenceList = Sequence.parseFASTA(holdSeqData);
          sequenceStringList = new String[sequenceList.length];
          for (int i=0; i<sequenceList.length; i++) {
            // Each parsed record is rebuilt as its own one-record FASTA string. If parseFASTA
            // yields records "a" with ACG and "b" with TTT, the array holds ">a\nACG" and
            // ">b\nTTT".
            sequenceStringList[i] =  ">" + sequenceList[i].getName() + "\n" +
              sequenceList[i].getData();
          }
        } else if (holdSeqData.indexOf("<Grf") >= 0){
          // GRF file; convert it to FASTA and parse that
          String fastaSequenceString = Sequence.getFastaSequenceFromGRFString(holdSeqData);
          Sequence[] sequenceList = Sequence.parseFASTA(fastaSequenceString);
          sequenceStringList = new String[sequenceList.length];
          for (int i=0; i<sequenceList.length; i++) {
            sequenceStringList[i] =  ">" + sequenceList[i].getName() + "\n" +
              sequenceList[i].getData();
          }
        } else {
          sequenceStringList = new String[1];
          sequenceStringList[0] = holdSeqData;
        }
        
        TrueXmlReport report = new TrueXmlReport("XXXX-XXXX-XXXX-XXXX",sequenceStringList);
        Constants.Algorithm algorithmName = Constants.getAlgorithmFromInt(algorithm);
        // setAlgorithm is skipped when the chosen algorithm is HIVDB.
        if(!algorithmName.equals(Constants.Algorithm.HIVDB)) report.setAlgorithm(algorithmName,userSubmittedAlgorithm);
        
        report.setReportContent(optionSB.toString());
        if(!qa) report.setReportContent_QAanalysis(false);
        if(!scoring) report.setReportContent_MutationScores(false);
        if(!comments) report.setReportContent_MutationComments(false);
        report.setIdentifierAndDate(name,date);
        // The streaming path writes XML into the pipe and then transforms what the pipe yields
        // into the response writer. The non-transforming path builds the whole XML string with
        // generate and prints it.
        if (dontTransform == false) {
          report.setReportStreamer(myReportStreamer);
          report.generateFromSequenceList();
          StreamSource source = new StreamSource(pis);
          // Transform the output and send it to output stream
          StreamResult result = new StreamResult(out);

          transformer.transform(source, result);
          return;
        } else {
          String xmlReport = report.generate();
          out.print(xmlReport);
          out.flush();
          return;
        }
      } catch (Exception e) {
        // Any failure while parsing, generating or transforming is reported as an error page
        // carrying the exception message.
        sendErrorPage("Exception: " + e.getMessage(), out);
        e.printStackTrace();
        return;
      }
    } else
    if ("ANALYZEM".equals(action)) {
      // Get the transformer
      ReportStreamer myReportStreamer = null;
      PipedInputStream pis = null;
      Transformer transformer;
      ArrayList<String> rtMutAL = null;
      ArrayList<String> prMutAL = null;
      try {
        transformer = templates.newTransformer();
      } catch (TransformerConfigurationException tce) {
        sendErrorPage("Exception in trying to to get tranformer: " +
          tce.getMessage(), out);
        return;
      }
      // This branch reads every field through getParameter, so it expects a non-multipart form.
      name = req.getParameter("Name");
      if ((name != null) && (name.length() == 0)) {
        name = null;
      }
      date = req.getParameter("Date");
      if ((date != null) && (date.length() == 0)) {
        date = null;
      }
      // Get a list of the mutations, if any
      String rtList = req.getParameter("RT_mutation_text");
      System.out.println("... rtList: " + rtList);
      String prList = req.getParameter("PR_mutation_text");
      System.out.println("... prList: " + prList);
      // "ins" and "del" are shortened to "i" and "d". Entries are then split on commas, and an
      // entry with an inner space is split again on single spaces. For example, "M41L, T215Y
      // K103N" gives "M41L", "T215Y" and "K103N", and "69ins" becomes "69i".
      if ((rtList != null) && (rtList.length() > 0)) {
        rtList = rtList.replace("ins","i");
        rtList = rtList.replace("del","d");
        rtMutAL = new ArrayList<>(100);
        String[] parsedMut = rtList.split(",");
        for (int ii=0; ii<parsedMut.length; ii++) {
          if (parsedMut[ii].trim().indexOf(' ') > 0) {
            // Entry holds several space-separated mutations
            String[] parsedMut2 = parsedMut[ii].trim().split(" ");
            for (int jj=0; jj<parsedMut2.length; jj++) {
              rtMutAL.add(parsedMut2[jj]);
            }
          } else {
            rtMutAL.add(parsedMut[ii].trim());
          }
        }
      }
      // PR text is parsed by the same rules as the RT text above.
      if ((prList != null) && (prList.length() > 0)) {
        prList = prList.replace("ins","i");
        prList = prList.replace("del","d");
        prMutAL = new ArrayList<>(100);
        String[] parsedMut = prList.split(",");
        for (int ii=0; ii<parsedMut.length; ii++) {
          if (parsedMut[ii].trim().indexOf(' ') > 0) {
            // Entry holds several space-separated mutations
            String[] parsedMut2 = parsedMut[ii].trim().split(" ");
            for (int jj=0; jj<parsedMut2.length; jj++) {
              prMutAL.add(parsedMut2[jj]);
            }
          } else {
            prMutAL.add(parsedMut[ii].trim());
          }
        }
      }
      String[][][] mutationList = new String[1][2][];  // mutation list ordered as if there
                                                     // were multiple mutations
                                                     // per sequence; here there is only one
      // Get the mutations from the form fields; look for parameters with 'pos_RT' and 'pos_PR'
      Enumeration<String> parmNameEnum = req.getParameterNames();
      // Drop-down fields are named pos_RT<position> or pos_PR<position>, and "---" means nothing
      // was chosen. A field pos_RT184 with value V adds "184V" after any mutations typed in the
      // text box.
      while (parmNameEnum.hasMoreElements()) {
        String holdParmName = parmNameEnum.nextElement();
        if (holdParmName.startsWith("pos_RT")) {
          String holdParmValue = req.getParameter(holdParmName);
          if (holdParmValue.equals("---")) {
            // OK, do nothing
          } else {
            if (rtMutAL == null) {
              rtMutAL = new ArrayList<>(100);
            }
            rtMutAL.add(holdParmName.substring(6) + holdParmValue); // 6 characters in header
          }
        } else if (holdParmName.startsWith("pos_PR")) {
          String holdParmValue = req.getParameter(holdParmName);
          if (holdParmValue.equals("---")) {
            // OK, do nothing
          } else {
            if (prMutAL == null) {
              prMutAL = new ArrayList<>(40);
            }
            prMutAL.add(holdParmName.substring(6) + holdParmValue); // 6 characters in header
          }
        }
      }
      
      // Each list is copied into its slot and echoed to standard output one mutation per line.
      if (prMutAL != null) {
        mutationList[0][0] = makeStringArray(prMutAL);
        System.out.println("... pr mutations:");
        for (int xx=0; xx<mutationList[0][0].length; xx++) {
          System.out.println(mutationList[0][0][xx]);
        }
      } else {
        mutationList[0][0] = null;
      }
      if (rtMutAL != null) {
        mutationList[0][1] = makeStringArray(rtMutAL);
        System.out.println("... rt mutations:");
        for (int xx=0; xx<mutationList[0][1].length; xx++) {
          System.out.println(mutationList[0][1][xx]);
        }
      } else {
        mutationList[0][1] = null;
      }
      
        // Calculate the options
        StringBuilder optionSB = new StringBuilder(100);
        optionSB.append("XMLVER1");  // Always create XML
        // The option checkboxes follow the same rules as in ANALYZE, but are read with
        // getParameterValues.
        String[] options = req.getParameterValues("OutputAnalysis");
        if (options != null) {
          for (int ii=0; ii<options.length; ii++) {
            if (options[ii].equals("QAAnalysis")) {
              qa = true;
            } else
            if (options[ii].equals("MutationScores")) {
              scoring = true;
            } else
            if (options[ii].equals("Mutation Comments")) {
              comments = true;
            }
          }
        }
      
      // Pipe and optional XML file are set up as in ANALYZE, before the report is built.
      if (dontTransform == false) {
        // Attach the pipe streams to the report streamer
        PipedOutputStream pos = new PipedOutputStream();
        pis = new PipedInputStream(pos);
        myReportStreamer = new ReportStreamer();
        myReportStreamer.setOutputStream(pos);

        if (xmlFile != null) {
          try {
            FileWriter myFileWriter = new FileWriter(xmlFile);
            myReportStreamer.setFileWriter(myFileWriter);
          } catch (java.io.IOException ioe) {
            System.out.println("*** IOException: " + ioe.getMessage());
            sendErrorPage("Exception in trying to open the XML output file: " + ioe.getMessage(), out);
            return;
          }
        }
      }
      try {
        TrueXmlReport report = new TrueXmlReport("XXXX-XXXX-XXXX-XXXX",mutationList);
        Constants.Algorithm algorithmName = Constants.getAlgorithmFromInt(algorithm);
        if(!algorithmName.equals(Constants.Algorithm.HIVDB)) report.setAlgorithm(algorithmName,userSubmittedAlgorithm);
        report.setReportContent(optionSB.toString());
        if(!qa) report.setReportContent_QAanalysis(false);
        if(!scoring) report.setReportContent_MutationScores(false);
        if(!comments) report.setReportContent_MutationComments(false);
        report.setIdentifierAndDate(name,date);
        if (dontTransform == false) {
          report.setReportStreamer(myReportStreamer);
          // generateFromMutationsList is used because this report was built from the mutation
          // array, not from sequences.
          report.generateFromMutationsList();
          StreamSource source = new StreamSource(pis);
          // Transform the output and send it to output stream
          StreamResult result = new StreamResult(out);

          transformer.transform(source, result);
          return;
        } else {
          String xmlReport = report.generate();
          out.print(xmlReport);
          out.flush();
          return;
        }
      } catch (Exception e) {
        sendErrorPage("Exception: " + e.getMessage(), out);
        e.printStackTrace();
        return;
      }
    } else
    if ("testfile".equals(action)) { 
      // Get the file
      HttpReader.HttpElement myHttpElement =
        httpFormData.getHttpElements("uploaded_file")[0];
      File baseDir = new File("/home/user1/lap/seqfiles_c/");
      File myFile = new File(baseDir, myHttpElement.filename);
      // The base path gets a trailing separator so the prefix test needs a full directory match. A
      // name such as "../x", whose canonical path falls outside the base directory, is rejected.
      String basePath = baseDir.getCanonicalPath();
      if (!basePath.endsWith(File.separator)) {
        basePath = basePath + File.separator;
      }
      if (!myFile.getCanonicalPath().startsWith(basePath)) {
        sendErrorPage("File: " + myHttpElement.filename + " is not a valid file name",
          out);
        return;
      }
      System.out.println("... filename: " + myFile.getAbsolutePath());
      FileInputStream myFIS = new FileInputStream(myFile);
      // The buffer is sized to the file length and filled by a single read call.
      byte[] myBytes = new byte[(int)myFile.length()];
      try {
        myFIS.read(myBytes);
      } catch (java.io.IOException ioe) {
        System.out.println("*** IOException: " + ioe.getMessage());
        return;
      } finally {
        myFIS.close();
      }
      // Now compare bytes
      for (int ii = 0 ; ii < myBytes.length; ii++) {
        if (myBytes[ii] !=
          myHttpElement.byteArray[myHttpElement.startPoint + ii]) {
          System.out.println("*** Found difference at point: " + ii);
          return;
        }
      }
      out.print("File compared OK (" + myBytes.length + " bytes)");
      out.flush();
      return;
    }
  }
  /**
   * Copies the list into an array in the same order. A null list gives null, which the mutation
   * branch stores as an empty gene slot.
   */
  private static String[] makeStringArray(ArrayList<String> inAL) {
    if (inAL == null) {
      return null;
    }
    String[] retArray = new String[inAL.size()];
    for (int ii =0; ii< inAL.size(); ii++) {
      retArray[ii] = inAL.get(ii);
    }
    return retArray;
  }
  /**
   * Puts the message between the error prologue and epilogue from Utilities, then flushes the
   * writer so the page is sent before the caller returns.
   */
  private static void sendErrorPage(String inError, PrintWriter inPW) {
    StringBuilder outSB = new StringBuilder(5000);
    outSB.append(Utilities.getErrorPrologue());
    outSB.append("<h2 class=\"submain\">Error</h2><br>\n");
    outSB.append("Error message: ");
    outSB.append(inError);
    outSB.append(Utilities.getErrorEpilogue());
    inPW.write(outSB.toString());
    inPW.flush();
    return;
  }
}
