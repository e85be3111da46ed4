package edu.stanford.hiv.utilities;

import edu.stanford.hiv.algorithm.reports.XMLValidator;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * An utility to compare two interpretation report xml files These two xml files
 * should be a reference report which is a benchmark or standard of the report
 * format and content and a validation test report.
 * <p>
 * Once successfully run, a comparison report will be displayed.
 *
 */
public class ReportComparator {

  /**
   * The command line options
   */
  private static Options OPTIONS = new Options();

  /**
   * The reference report xml option
   */
  private static Option REFERENCE_REPORT_FILE_OPTION = new Option("rf",
      "reference-report-xml-file", true,
      "reference report xml file containing the interpreation result");
  static {
    // Static initializers run in textual order, so OPTIONS must be declared above this block.
    REFERENCE_REPORT_FILE_OPTION.setArgName("reference_report_file");
    // Both options are required. A missing -rf or -tf makes parse throw ParseException, which
    // prints the help.
    REFERENCE_REPORT_FILE_OPTION.setRequired(true);
    OPTIONS.addOption(REFERENCE_REPORT_FILE_OPTION);
  }

  /**
   * The test report xml option
   */
  private static Option TEST_REPORT_FILE_OPTION = new Option("tf",
      "test-report-xml-file", true,
      "test report xml file containing the interpreation result");
  static {
    TEST_REPORT_FILE_OPTION.setArgName("test_report_file");
    TEST_REPORT_FILE_OPTION.setRequired(true);
    OPTIONS.addOption(TEST_REPORT_FILE_OPTION);
  }

  /**
   * Prints the help message
   */
  private static void printHelp(Options options) {
    HelpFormatter formatter = new HelpFormatter();
    // The usage line shows the name "XMLValidator".
    formatter.printHelp("XMLValidator", options, true);
  }

  /**
   * The main method..
   *
   * @param args
   *          the command line arguments
   */
  public static void main(String[] args) {
    // This value is passed to XMLValidator.validate unchanged.
    int reportType = 1;
    try {
      // create the command line parser
      CommandLineParser parser = new GnuParser();
      // parse the command line arguments
      CommandLine commands = parser.parse(OPTIONS, args);

      StringBuilder diff = XMLValidator.validate(commands
          .getOptionValue(REFERENCE_REPORT_FILE_OPTION.getOpt()), commands
          .getOptionValue(TEST_REPORT_FILE_OPTION.getOpt()), reportType);

      // Prints the StringBuilder of differences that validate returns.
      System.out.println(diff);
    } catch (ParseException pe) {
      System.err.println("Invalid parameter list.");
      printHelp(OPTIONS);
    } catch (Exception e) {
      // Other failures print a message and a stack trace. There is no System.exit call, so the
      // program still ends normally.
      System.err.println(e.getMessage());
      e.printStackTrace(System.err);
    }

  }
}
