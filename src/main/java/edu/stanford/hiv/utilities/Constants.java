package edu.stanford.hiv.utilities;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Some constants used throughout the code base.
 */
public class Constants {

  /**
   * getAlgorithmFromInt maps 1, 2 and 0 to the first three values. Every other number maps to
   * USER.
   */
  public enum Algorithm {
    HIVDB,
    REGA,
    ANRS,
    USER
  };

  /**
   * The HIV genes that are of interest:
   * <li>PR (Protease)</li>
   * <li>RT (Reverse Transcriptase)</li>
   * <li>IN (Integrase)</li>
   */
  public enum GeneName {
    /**
     * getGeneName(String) matches these constant names exactly, so renaming a constant changes
     * which input text is accepted.
     */
    PR,
    RT,
    IN
  };

  /**
   * The amino acid identifier can be either the canonical 20 amino acids
   * <li>alanine: 'A'</li>
   * <li>arginine: 'R'</li>
   * <li>asparagine: 'N'</li>
   * <li>aspartic acid: 'D'</li>
   * <li>cysteine: 'C'</li>
   * <li>glutamine: 'Q'</li>
   * <li>glutamic acid: 'E'</li>
   * <li>glycine: 'G'</li>
   * <li>histidine: 'H'</li>
   * <li>isoleucine: 'I'</li>
   * <li>leucine: 'L'</li>
   * <li>lysine: 'K'</li>
   * <li>methionine: 'M'</li>
   * <li>phenylalanine: 'F'</li>
   * <li>proline: 'P'</li>
   * <li>serine: 'S'</li>
   * <li>threonine: 'T'</li>
   * <li>tryptophan: 'W'</li>
   * <li>tyrosine: 'Y'</li>
   * <li>valine: 'V'</li>
   * Or 'i' for insertion or 'd' for deletion.
   */
  public static String[] allAminoAcidsArray =
    new String[] {
      "A",
      "R",
      "N",
      "D",
      "C",
      "Q",
      "E",
      "G",
      "H",
      "I",
      "L",
      "K",
      "M",
      "F",
      "P",
      "S",
      "T",
      "W",
      "Y",
      "V",
      "i",
      "d" };

  /**
   * Static fields initialize in textual order, so this set must stay below the array. It is a
   * snapshot of the array: reassigning allAminoAcidsArray later does not change it. Lookups are
   * case sensitive, so 'i' and 'd' do not clash with 'I' and 'D'.
   */
  public static Set<String> allAminoAcidsSet =
    new HashSet<String>(Arrays.asList(allAminoAcidsArray));

  /**
   * getDrugClass accepts these names exactly, plus "II" as another name for INI.
   */
  public enum DrugClass {
    PI,
    NRTI,
    NNRTI,
    INI
  };

  /**
   * There is one drug type per gene, so RTI covers both NRTI and NNRTI.
   */
  public enum DrugType {
    PI,
    RTI,
    INI
  };

  public enum MutationCategory {
    PIMajor,
    PIMinor,
    NRTI,
    NNRTI,
    INIMajor,
    INIMinor
  };
  
  /**
   * Mutation Types.
   * 
   * This represents the categorical drug resistance mutation types :
   * <li> PI Major </li>
   * <li> PI Minor </li>
   * <li> NRTI </li>
   * <li> NNRTI </li>
   * <li> INI_MAJOR </li>
   * <li> INI_MINOR </li>
   * <li> OTHER </li>
   * <li> ATYPICAL </li>
   */
  public enum MutationType {
    /**
     * ordinal() and compareTo follow this declaration order, which puts OTHER before the INI
     * values.
     */
    PI_MAJOR,
    PI_MINOR,
    NRTI,
    NNRTI,
    OTHER,
    INI_MAJOR,
    INI_MINOR,
    ATYPICAL
  };

  /**
   * Gets the {@link Algorithm}.
   * 
   * @param intValue
   *          integer value
   * @return {@link Algorithm}
   */
  public static Algorithm getAlgorithmFromInt(Integer intValue) {
    // A null intValue throws NullPointerException on unboxing.
    switch (intValue.intValue()) {
      case 1:
        return Algorithm.HIVDB;
      case 2:
        return Algorithm.REGA;
      case 0:
        return Algorithm.ANRS;
      default:
        return Algorithm.USER;

    }
  }

  /**
   * Get the DrugClass which represents an expected drug class name
   * 
   * @param inDrugClassName
   *          String which represents the drug class
   * @return an indicator of drug class from the DrugClass enum options
   */
  public static DrugClass getDrugClass(String inDrugClassName) {

    /**
     * Initialize the reference and check that the drug class is valid for its
     * possible values
     */
    DrugClass outDrugClass = null;
    // Matching is exact and case sensitive, and a null name throws NullPointerException. An
    // unknown name prints an error and returns null.
    if (inDrugClassName.equals(DrugClass.PI.toString())) {
      outDrugClass = DrugClass.PI;
    }
    else if (inDrugClassName.equals(DrugClass.NNRTI.toString())) {
      outDrugClass = DrugClass.NNRTI;
    }
    else if (inDrugClassName.equals(DrugClass.NRTI.toString())) {
      outDrugClass = DrugClass.NRTI;
    }
    else if (inDrugClassName.equals(DrugClass.INI.toString())) {
      outDrugClass = DrugClass.INI;
    }
    else if (inDrugClassName.equals("II")) {
      outDrugClass = DrugClass.INI;
    }
    else {
      System.out.println("\tERROR: Unexpected Drug Class: " + inDrugClassName);
    }

    /**
     * Return the determined class
     */
    return outDrugClass;

  }

  /**
   * Get the DrugType which represents the input GeneName
   * 
   * @param inGeneName
   *          GeneName which represents the drug gene
   * @return an indicator of drug type from the DrugType enum options
   */
  public static DrugType getDrugtype(GeneName inGeneName) {

    /**
     * Initialize the reference and check that the drug type is valid for its
     * possible values
     */
    DrugType outDrugtype = null;
    // A null gene name throws NullPointerException. The else branch is reached only if GeneName
    // gains another value.
    if (inGeneName.equals(GeneName.PR)) {
      outDrugtype = DrugType.PI;
    }
    else if (inGeneName.equals(GeneName.RT)) {
      outDrugtype = DrugType.RTI;
    }
    else if (inGeneName.equals(GeneName.IN)) {
      outDrugtype = DrugType.INI;
    }
    else {
      System.out.println("\tERROR: Unexpected gene name: " + inGeneName);
    }

    /**
     * Return the determined type
     */
    return outDrugtype;

  }

  /**
   * Get the GeneName which represents an expected gene name
   * 
   * @param inGeneName
   *          String which represents the gene name
   * @return an indicator of drug gene from the GeneName enum options
   */
  public static GeneName getGeneName(String inGeneName) {
    /**
     * Initialize the reference and check that the gene name is valid for its
     * possible values
     */
    GeneName outGeneName = null;
    // Only "PR", "RT" and "IN" match. For example, "pr" prints an error and returns null.
    if (inGeneName.equals(GeneName.PR.toString())) {
      outGeneName = GeneName.PR;
    }
    else if (inGeneName.equals(GeneName.RT.toString())) {
      outGeneName = GeneName.RT;
    }
    else if (inGeneName.equals(GeneName.IN.toString())) {
      outGeneName = GeneName.IN;
    }
    else {
      System.out.println("\tERROR: Unexpected gene name: " + inGeneName);
    }

    /**
     * Return the determined type
     */
    return outGeneName;
  }

  /**
   * Get the GeneName based on the DrugType.
   * 
   * @param type
   *          The {@link DrugType}
   * @return The {@link GeneName}
   */
  public static GeneName getGeneName(DrugType type) {
    // The == tests let a null type return null instead of throwing.
    GeneName geneName = null;
    if (type == DrugType.PI) {
      geneName = GeneName.PR;
    } else if (type == DrugType.RTI) {
      geneName = GeneName.RT;
    } else if (type == DrugType.INI) {
      geneName = GeneName.IN;
    }
    return geneName;
  }

  /**
   * Get the GeneName based on the MutationCategory.
   * 
   * @param mutationCategory
   *          The {@link MutationCategory}
   * @return The {@link GeneName}
   */
  public static GeneName getGeneName(MutationCategory mutationCategory) {
    GeneName geneName = null;

    // A null category throws NullPointerException. NRTI and NNRTI both map to RT.
    if (mutationCategory.equals(MutationCategory.PIMajor) ||
        mutationCategory.equals(MutationCategory.PIMinor)) {
      geneName = GeneName.PR;
      
    } else if (mutationCategory.equals(MutationCategory.NNRTI) ||
               mutationCategory.equals(MutationCategory.NRTI)) {
      geneName = GeneName.RT;
      
    } else if (mutationCategory.equals(MutationCategory.INIMajor) ||
               mutationCategory.equals(MutationCategory.INIMinor)) {
      geneName = GeneName.IN;
    }
    
    return geneName;
  }

  // Variables: Application Specific

  public static final String relativeConsensusDir =
    "04_Implementation/development/input/consensus";
  public static final String consensusFilePR = "pr-cons.txt";
  public static final String consensusFileRT = "rt-cons.txt";
  public static final String consensusFileIN = "in-cons.txt";

  public static final String tripletsFile =
    "04_Implementation/development/input/misc/triplets-table.txt";
  public static final String relativeSubtypeDir =
    "04_Implementation/development/input/misc";

  public static final String subtypeFilePR = "PRsubtypes.txt";
  public static final String subtypeFileRT = "RTsubtypes.txt";
  public static final String subtypeFileIN = "INsubtypes.txt";

  public static final String relativeScoresDir =
    "04_Implementation/development/input/scores";

  public static final String scoreFileNRTI = "Scores_NRTI.txt";
  public static final String scoreFileNNRTI = "Scores_NNRTI.txt";
  public static final String scoreFilePI = "Scores_PI.txt";
  public static final String scoreFileINI = "Scores_INI.txt";

  public static final String relativeVariationsDir =
    "04_Implementation/development/input/profiles";

  public static final String variationsFilePR = "PRVariation.txt";
  public static final String variationsFileRT = "RTVariation.txt";
  public static final String variationsFileIN = "INVariation.txt";

  public static String perlBinary;
  public static String genewiseLibrary;

  // Platform dependent paths to perl and the genewise library
  static {
    // This runs once, when the class loads. Any os.name without "Windows" gets the Unix values.
    // These two fields are not final, so other code can still replace them.
    if ( System.getProperty( "os.name" ).contains( "Windows" )){
      perlBinary = "c:\\cygwin\\bin\\perl";
      genewiseLibrary = "04_Implementation/development/binaries/genewise/genewiseJNI.dll"; //Windows
    }
    else {
      perlBinary = "/usr/bin/perl";
      genewiseLibrary = "04_Implementation/development/binaries/genewise/genewiseJNI.so";  //Unix
    }
  }

  public static final String genewiseBinary =
    "04_Implementation/development/binaries/genewise/wise2.2.0/src/bin/genewise";

  public static final String lapScript =
    "04_Implementation/development/binaries/lap/lapFromJava.pl";

  // ----------------------------------------------
  public static final String relativeMasterCommentDir =
    "04_Implementation/development/input/scores";

  /**
   * Master comment files are read from relativeMasterCommentDir, which holds the same path as
   * relativeScoresDir.
   */
  public static final String tdfMasterCommentFilePI = "masterComments_PI.txt";
  public static final String tdfMasterCommentFileRTI = "masterComments_RTI.txt";
  public static final String tdfMasterCommentFileINI = "masterComments_INI.txt";

  public static final String tdfAdditionalCommentFilePI =
    "AdditionalComments_PI.txt";
  public static final String tdfAdditionalCommentFileRTI =
    "AdditionalComments_RTI.txt";

  public static final String tdfDrugNamesFile =
    "04_Implementation/development/input/misc/drugNames.txt";

  public static final String keyFile =
    "08_Environment/webservices/authorized_keys.xml";

  // ----------------------------------------------

  public static final int STANFORD_ALGORITHM_INTERFACE = 1;
  public static final int FSTRF_ALGORITHM_INTERFACE = 2;

  /**
   * Static final booleans and Strings are compile-time constants that other classes inline, so
   * changing one means recompiling the classes that use it.
   */
  public static final boolean strictComparison = false;

  // Whether to validate the xml
  public static final boolean validateXml = true;

  public static final String algorithmName = "HIVDB";
  public static final String webServiceVersion = "beta-1.0.1";
  public static final String schemaVersion = "1.0";

  public static final String HIVDB_ASIxmlFile =
    "04_Implementation/xml/HIVDB.xml";
  public static final String HIVDB_FSTRF_ASIxmlFile =
    "04_Implementation/xml/HIVDB_max.xml";
  public static final String REGA_ASIxmlFile =
    "04_Implementation/xml/RegaInst_max.xml";
  public static final String ANRS_ASIxmlFile =
    "04_Implementation/xml/ANRS_max.xml";

  // Xml Transformation
  public static final String hivTransform_URL =
    "http://xsl.example/asi/deployed/xsl/hivTransform.xsl";

}
