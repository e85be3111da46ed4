/*
 * Command-line tool that reads a FASTA file, passes it to processSequences of the webservices
 * StanfordAlgorithm, and writes the returned report to a file. The static block builds the option
 * set once at class load. main parses the arguments against that set, maps the algorithm name to a
 * number, loads the input files into strings, and prints the result to the report file. A parse
 * failure prints the help text; any other exception prints its message and stack trace, and main
 * returns normally in both cases.
 */
package edu.stanford.hiv.utilities;

import edu.stanford.hiv.webservices.StanfordAlgorithm;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * A command-line app that creates an interpretation report from the sequences in a FASTA file.
 * 
 * An invalid argument list prints the usage.
 * 
 */
public class createReport {

    private static Option FASTA_FILE_OPTION;
    private static Option REPORT_FILE_OPTION;
    private static Option KEY_OPTION;
    private static Option ALGORITHM_OPTION;
    private static Option USER_ALGORITHM_FILE_OPTION;
    private static Option REPORT_PARAMETERS_OPTION;
    private static Option REPORT_NAME_OPTION;
    private static Option REPORT_DATE_OPTION;
    
    private static Options OPTIONS = new Options();

    static {
        // The required options (key, FASTA file, report file) make parsing throw a ParseException
        // when they are absent, and main answers that with the help text.
        KEY_OPTION = new Option("k", "key", true, "key provided by Stanford Sierra team");

        KEY_OPTION.setArgName("key_string");
        KEY_OPTION.setRequired(true);
        OPTIONS.addOption(KEY_OPTION);
        
        ALGORITHM_OPTION = new Option("an", "algorithm", true, "algorithm to use (ANRS/HIVDB/REGA/USER); default HIVDB");
        ALGORITHM_OPTION.setArgName("algorithm_string");
        ALGORITHM_OPTION.setRequired(false);
        OPTIONS.addOption(ALGORITHM_OPTION);

        // The value is read only when the algorithm option is USER and is ignored otherwise.
        USER_ALGORITHM_FILE_OPTION= new Option("af", "user-algorithm-file", true, "user-submitted-algorithm filename; only applicable when algorithm option is \"USER\"");
        USER_ALGORITHM_FILE_OPTION.setArgName("user_algorithm_file");
        USER_ALGORITHM_FILE_OPTION.setRequired(false);
        OPTIONS.addOption(USER_ALGORITHM_FILE_OPTION);

        FASTA_FILE_OPTION = new Option("f", "fasta-file-file", true, "FASTA-file containing the nucleic acid sequences to interpret");
        FASTA_FILE_OPTION.setArgName("fasta_file");
        FASTA_FILE_OPTION.setRequired(true);
        OPTIONS.addOption(FASTA_FILE_OPTION);
        
        REPORT_FILE_OPTION = new Option("rf", "report-xml-file", true, "report-xml filename for interpretation results");
        REPORT_FILE_OPTION .setArgName("report_file");
        REPORT_FILE_OPTION .setRequired(true);
        OPTIONS.addOption(REPORT_FILE_OPTION);
        
        // When this option is absent, its value reaches processSequences as null; no default is
        // supplied here.
        REPORT_PARAMETERS_OPTION  = new Option("o", "report-options", true, "report-options (QA ANALYSIS/MUTATION SCORES/MUTATION COMMENTS/XMLVER1/SIMPLREREPORT); default XMLVER1");
        REPORT_PARAMETERS_OPTION  .setArgName("report_options");
        REPORT_PARAMETERS_OPTION  .setRequired(false);
        OPTIONS.addOption(REPORT_PARAMETERS_OPTION );
   
        REPORT_NAME_OPTION = new Option("n", "report-name", true, "report-name");
        REPORT_NAME_OPTION.setArgName("report_name");
        REPORT_NAME_OPTION.setRequired(false);
        OPTIONS.addOption(REPORT_NAME_OPTION);

        REPORT_DATE_OPTION = new Option("d", "report-date", true, "report-date");
        REPORT_DATE_OPTION.setArgName("report_date");
        REPORT_DATE_OPTION.setRequired(false);
        OPTIONS.addOption(REPORT_DATE_OPTION);
    }
    
    /**
     * Print help.
     */
    private static void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        String header = "";
        String footer = "\nfor example, to create a report in the new XML format from the sequences in testSingleSequence.fa using all the defaults (FSTRF interface and HIVDB algorithm) and only show the QA-related fields you need to run:\njava -cp sierra.jar:asi_fstrf.jar:neededByFSTRFasi.jars edu.stanford.hiv.utilities.createReport -key XXXX-XXXX-XXXX-XXXX -f testSingleSequence.fa -rf testSingleSequence.xml -o \"XMLVER1|QA ANALYSIS\"";

        // The final true makes HelpFormatter generate the usage line from the options.
        formatter.printHelp("createReport", header, options, footer, true);
    }

    /**
    * Parses the arguments, creates the report and writes it to the report file.
    *
    */
    public static void main(String[] args) {
    	StanfordAlgorithm alg = new StanfordAlgorithm();
       	try {
 		   //... Parse the command line arguments
           CommandLine commands = new GnuParser().parse(OPTIONS, args);
           // Algorithm names map to numbers: ANRS 0, HIVDB 1, REGA 2, USER 3. The comparison is
           // case-sensitive, so a name such as "hivdb" only prints a warning and keeps 1.
           int algorithm = 1;  // default is HIVDB
           String userSubmittedAlgorithm = "";
           if (commands.getOptionValue(ALGORITHM_OPTION.getOpt()) != null) {
        	   String algorithmText = commands.getOptionValue(ALGORITHM_OPTION.getOpt());
        	   if (algorithmText.equals("ANRS")) {
        		   algorithm = 0;
        	   } else if (algorithmText.equals("HIVDB")) {  // default already set
        		   algorithm = 1;
        	   } else if (algorithmText.equals("REGA")) {
        		   algorithm = 2;
        	   } else if (algorithmText.equals("USER")) {
        		   // The parser does not require the user-algorithm-file option, so using it
        		   // together with USER is left to the caller.
        		   algorithm = 3;
        		   // get the user submitted algorithm file and load it into a string
        		   userSubmittedAlgorithm = FileUtils.inhaleTextFile(commands.getOptionValue(USER_ALGORITHM_FILE_OPTION.getOpt()));
        	   } else {
        		   System.out.println(new StringBuilder("WARNING: Unexpected algorithm name ").append(algorithmText).append(" continuing with default algorithm HIVDB.").toString());
        	   }
           }

           String key = commands.getOptionValue(KEY_OPTION.getOpt());

           // get the fasta file and load it into a string
           String fastaStr = FileUtils.inhaleTextFile(commands.getOptionValue(FASTA_FILE_OPTION.getOpt()));

           // process the sequences into a report
           String reportOptions = commands.getOptionValue(REPORT_PARAMETERS_OPTION.getOpt());
           String methodName = "processSequences";
           // The report name and date are optional, so either may be null here.
           String reportName = commands.getOptionValue(REPORT_NAME_OPTION.getOpt());
           String reportDate = commands.getOptionValue(REPORT_DATE_OPTION.getOpt());

           // The second argument is fixed at 0, and the key is passed as given; any checking of
           // the key happens inside processSequences.
           String result = alg.processSequences(key, 0, algorithm, userSubmittedAlgorithm, reportOptions, methodName, reportName, reportDate, fastaStr);
           
           // output the report in the file
           FileOutputStream out = new FileOutputStream(commands.getOptionValue(REPORT_FILE_OPTION.getOpt()));
           PrintStream p = new PrintStream( out );
           p.println(result);
           // Closing the PrintStream also closes the underlying FileOutputStream.
           p.close();

       } catch (ParseException pe) {
           System.err.println("Invalid parameter list.");
           printHelp(OPTIONS);
       } catch(Exception e) {
           System.err.println(e.getMessage());
           e.printStackTrace(System.err);
       }
 
    }
    
}
