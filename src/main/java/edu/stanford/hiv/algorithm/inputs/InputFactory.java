/*
 * Builds and caches the reader objects for the algorithm's input data behind one shared instance
 * from getInstance. Each object getter loads on its first call and returns that same object
 * afterwards. Most of them pick the source by one rule: a bare file name when
 * Registrar.hasTextFiles() is true, otherwise a Registrar property, and if that lookup or load
 * throws, a notice is printed and a path under the project root is used instead. Variations
 * getters first call the matching consensus getter, and several getters read one master comment
 * file into separate objects. getSubtypeFile, getKeyFile and getAlgorithm_ASIxmlFile return path
 * strings and cache nothing.
 */
package edu.stanford.hiv.algorithm.inputs;

import edu.stanford.hiv.algorithm.AlgorithmException;
import edu.stanford.hiv.utilities.Constants.Algorithm;
import edu.stanford.hiv.utilities.Constants.DrugType;
import edu.stanford.hiv.utilities.Constants.GeneName;
import edu.stanford.hiv.utilities.Constants.MutationCategory;
import edu.stanford.hiv.utilities.Location;
import edu.stanford.hiv.utilities.Registrar;

import java.io.IOException;

/**
 * Final with a private constructor, so instances come only from getInstance; every cached field
 * below starts null and is filled by its own getter.
 */
public final class InputFactory {
	
	// Singleton pattern
	public static InputFactory instance = null;
	/**
	 * Resolved once when the instance is created, and every default path below is joined onto this
	 * root.
	 */
	private String projectRoot = Location.projectRootDirectory();
	
	/**
	 * Each field from here caches one loaded object; null means not yet loaded, and the matching
	 * getter fills it on first use and never clears it, except the PI and RTI comment fields on a
	 * failed load.
	 */
	private IScoreFile scoreFileNRTI = null;
	private IScoreFile scoreFileNNRTI = null;
	private IScoreFile scoreFilePI = null;
	private IScoreFile scoreFileINI = null;
	/**
	 * The PI major and minor fields, and likewise the INI pair, read the same master comment file
	 * under a different MutationCategory, so each holds its own parsed copy.
	 */
	private IMutationClassificationFile classificationFilePIMAJOR = null;
	private IMutationClassificationFile classificationFilePIMINOR = null;
	private IMutationClassificationFile classificationFileNRTI = null;
	private IMutationClassificationFile classificationFileNNRTI = null;
	private IMutationClassificationFile classificationFileINIMAJOR = null;
	private IMutationClassificationFile classificationFileINIMINOR = null;
	private IAtypicalCommentMutationFile atypicalCommentFilePI = null;
	private IAtypicalCommentMutationFile atypicalCommentFileRTI = null;
	private IAtypicalCommentMutationFile atypicalCommentFileINI = null;
	private ITripletsFile_TLIU tripletsFile = null;
	private IDrugNamesFile drugNamesFile = null;
	private IConsensusFile consFileIN = null;
	private IConsensusFile consFileRT = null;
	private IConsensusFile consFilePR = null;
	/**
	 * Each variations object is built around the cached consensus object of the same gene.
	 */
	private TextVariationsFile varsFileIN = null;
	private TextVariationsFile varsFileRT = null;
	private TextVariationsFile varsFilePR = null;
	/**
	 * For PI and RTI these hold master comments with the additional comments merged in; for INI
	 * only the master comments.
	 */
	private ICommentFile commentFileINI = null;
	private ICommentFile commentFileRTI = null;
	private ICommentFile commentFilePI = null;
	
	
	// Singleton pattern
	private InputFactory() {}
	
	
	/**
	 * Creates the instance on the first call; later calls return that same object, so all callers
	 * share one set of caches.
	 */
	public static InputFactory getInstance() {
		if(instance == null)
			instance = new InputFactory();
		return instance;
	}

	
	/**
	 * Loads the NRTI score table once. With text files registered the bare name is passed on;
	 * otherwise the scoreFileNRTI property names the path, and an exception from either the lookup
	 * or reading that path leads to Scores_NRTI.txt in the scores directory.
	 */
	public IScoreFile getScoreFileNRTI() throws IOException, AlgorithmException {
		if(scoreFileNRTI == null) {
			// This branch has no catch, so a failure to read the bare name goes straight to the
			// caller.
			if(Registrar.hasTextFiles()) 
				scoreFileNRTI = new TextScoreFile("Scores_NRTI.txt");
			else	
				try {
					scoreFileNRTI = new TextScoreFile(Registrar.getProperty("scoreFileNRTI"));
				} catch(Exception ee) {
					// Only a notice is printed; the caught exception itself is dropped.
					System.out.println("*** Could not obtain scoreFileNRTI property");
					// An exception from this default load is not caught and reaches the caller.
					scoreFileNRTI = new TextScoreFile(getAbsoluteScoreFile("Scores_NRTI.txt"));
				}
		}
		
		return scoreFileNRTI;
	}
	
	/**
	 * Same scheme as getScoreFileNRTI, with the scoreFileNNRTI property and Scores_NNRTI.txt.
	 */
	public IScoreFile getScoreFileNNRTI() throws IOException, AlgorithmException {
		if(scoreFileNNRTI == null) {
			if(Registrar.hasTextFiles()) 
				scoreFileNNRTI = new TextScoreFile("Scores_NNRTI.txt");
			else	
				try {
					scoreFileNNRTI = new TextScoreFile(Registrar.getProperty("scoreFileNNRTI"));
				} catch(Exception ee) {
					System.out.println("*** Could not obtain scoreFileNNRTI property");
					scoreFileNNRTI = new TextScoreFile(getAbsoluteScoreFile("Scores_NNRTI.txt"));
				}
		}
		
		return scoreFileNNRTI;
	}
	

	/**
	 * Same scheme as getScoreFileNRTI, with the scoreFilePI property and Scores_PI.txt.
	 */
	public IScoreFile getScoreFilePI() throws IOException, AlgorithmException {
		if(scoreFilePI == null) {
			if(Registrar.hasTextFiles())
				scoreFilePI = new TextScoreFile("Scores_PI.txt");
			else
				try {
					scoreFilePI = new TextScoreFile(Registrar.getProperty("scoreFilePI"));
				} catch(Exception ee) {
					System.out.println("*** Could not obtain scoreFilePI property");
					scoreFilePI = new TextScoreFile( getAbsoluteScoreFile("Scores_PI.txt") );
				}
		}
		
		return scoreFilePI;
	}
	
	
	/**
	 * Same scheme as getScoreFileNRTI, with the scoreFileINI property and Scores_INI.txt.
	 */
	public IScoreFile getScoreFileINI() throws IOException, AlgorithmException {
		if(scoreFileINI == null) {
			if(Registrar.hasTextFiles()) 
				scoreFileINI = new TextScoreFile("Scores_INI.txt");
			else	
				try {
					scoreFileINI = new TextScoreFile(Registrar.getProperty("scoreFileINI"));
				} catch(Exception ee) {
					System.out.println("*** Could not obtain scoreFileINI property");
					scoreFileINI = new TextScoreFile(getAbsoluteScoreFile("Scores_INI.txt"));
				}
		}
		
		return scoreFileINI;
	}
	
	
	/**
	 * Never checks Registrar.hasTextFiles(): it always tries the tripletsTableFile property first
	 * and falls back to triplets-table.txt in the misc input directory when the lookup or load
	 * throws.
	 */
	public ITripletsFile_TLIU getTripletsFile() throws IOException {
		if(tripletsFile == null) {
			try {
				tripletsFile = new TextTripletsFile_TLIU(Registrar.getProperty("tripletsTableFile"));
			} catch(Exception ee) {
				System.out.println("*** Could not obtain tripletsTableFile property");
				tripletsFile = new TextTripletsFile_TLIU(Location.joinFileNames(projectRoot, "04_Implementation/development/input/misc/triplets-table.txt"));
			}
		}
		
		return tripletsFile;
	}
	
	
	/**
	 * Like getTripletsFile, it skips the text-files check, using the tdfDrugNamesFile property or,
	 * on any exception, drugNames.txt in the misc directory.
	 */
	public IDrugNamesFile getTDFDrugNamesFile() throws IOException {
		if(drugNamesFile == null) {
			try {
				drugNamesFile = new TDFDrugNamesFile(Registrar.getProperty("tdfDrugNamesFile"));
			} catch(Exception ee) {
				System.out.println("*** Could not obtain tdfDrugNamesFile property");
				drugNamesFile = new TDFDrugNamesFile(Location.joinFileNames(projectRoot, "04_Implementation/development/input/misc/drugNames.txt"));
			}
		}
		
		return drugNamesFile;
	}
	
	
	/**
	 * Follows the score-file scheme with defaults in the consensus directory; getVariationsFileRT
	 * depends on the object returned here.
	 */
	public IConsensusFile getConsensusFileRT() throws IOException {
		if(consFileRT == null) {
			if(Registrar.hasTextFiles()) 
				consFileRT = new TextConsensusFile("rt-cons.txt");
			else	
				try {
					consFileRT = new TextConsensusFile(Registrar.getProperty("consensusFileRT"));
				} catch(Exception ee) {
					System.out.println("*** Could not obtain consensusFileRT property");
					consFileRT = new TextConsensusFile(getAbsoluteConsensusFile("rt-cons.txt"));
				}
		}
		
		return consFileRT;
	}

	/**
	 * Same as getConsensusFileRT for PR, using consensusFilePR and pr-cons.txt.
	 */
	public IConsensusFile getConsensusFilePR() throws IOException {
		if(consFilePR == null) {
			if(Registrar.hasTextFiles()) 
				consFilePR = new TextConsensusFile("pr-cons.txt");
			else	
				try {
					consFilePR = new TextConsensusFile(Registrar.getProperty("consensusFilePR"));
				} catch(Exception ee) {
					System.out.println("*** Could not obtain consensusFilePR property");
					consFilePR = new TextConsensusFile(getAbsoluteConsensusFile("pr-cons.txt"));
				}
		}
		
		return consFilePR;
	}
	
	
	/**
	 * Same as getConsensusFileRT for IN, using consensusFileIN and in-cons.txt.
	 */
	public IConsensusFile getConsensusFileIN() throws IOException {
		if(consFileIN == null) {
			if(Registrar.hasTextFiles()) 
				consFileIN = new TextConsensusFile("in-cons.txt");
			else	
				try {
					consFileIN = new TextConsensusFile(Registrar.getProperty("consensusFileIN"));
				} catch(Exception ee) {
					System.out.println("*** Could not obtain consensusFileIN property");
					consFileIN = new TextConsensusFile(getAbsoluteConsensusFile("in-cons.txt"));
				}
		}
		
		return consFileIN;
	}
	
	
	/**
	 * Returns the cached comment file for PI, RTI or INI and null for any other DrugType; equals
	 * is called on type, so it must not be null. For PI and RTI the master and additional files
	 * are loaded, each with its own property-or-default fallback, and the additions are merged
	 * into the master object, which alone is cached. Any failure, including one in a fallback load
	 * or in the merge, surfaces as an InputException with a fixed message.
	 */
	public ICommentFile getTDFCommentFile(DrugType type) 
	throws InputException
	{
		if(type.equals(DrugType.PI)) {
			// Local only: after the merge its comments are reached through commentFilePI, and this
			// object is not stored.
			ICommentFile additionalCommentFilePI = null;
			if(commentFilePI == null) {
				try {
					// With text files registered, a failure of either bare-name load goes straight
					// to the outer catch.
					if(Registrar.hasTextFiles()) {
						commentFilePI = new TDFCommentFile(type, "masterComments_PI.txt");
						additionalCommentFilePI = new TDFCommentFile(type, "AdditionalComments_PI.txt");
					} else {
						// Master and additional files fall back independently, so one may come
						// from a property and the other from the default path.
						try {
							commentFilePI = new TDFCommentFile(type, Registrar.getProperty("tdfMasterCommentFilePI"));
						} catch(Exception ee) {
							System.out.println("*** Could not obtain tdfMasterCommentFilePI property");
							commentFilePI = new TDFCommentFile(type, this.getAbsoluteMasterCommentFile("masterComments_PI.txt"));
						}
						try {
							additionalCommentFilePI = new TDFCommentFile(type, Registrar.getProperty("tdfAdditionalCommentFilePI"));
						} catch(Exception ee) {
							System.out.println("*** Could not obtain tdfAdditionalCommentFilePI property");
							additionalCommentFilePI = new TDFCommentFile(type, this.getAbsoluteMasterCommentFile("AdditionalComments_PI.txt"));
						}
					} 
					// Runs only on the load that fills commentFilePI; later calls return the
					// merged object without reading either file again.
					commentFilePI.addComments(additionalCommentFilePI);
				} catch(Exception e) {
					// no master file without its additions is kept, so the next call loads both again
					commentFilePI = null;
					// The cause is not attached, so the caller learns only which drug type failed.
					throw new InputException("Could not load PI comment file.");
				}
			}
			return commentFilePI;
		} else if(type.equals(DrugType.RTI)) {
			// Same load-and-merge sequence as the PI branch, with the RTI file names and
			// properties.
			ICommentFile additionalCommentFileRTI = null;
			if(commentFileRTI == null) {
				try {
					if(Registrar.hasTextFiles()) {
						commentFileRTI = new TDFCommentFile(type, "masterComments_RTI.txt");
						additionalCommentFileRTI = new TDFCommentFile(type, "AdditionalComments_RTI.txt");
					} else {
						try {
							commentFileRTI = new TDFCommentFile(type, Registrar.getProperty("tdfMasterCommentFileRTI"));
						} catch(Exception ee) {
							System.out.println("*** Could not obtain tdfMasterCommentFileRTI property");
							commentFileRTI = new TDFCommentFile(type, this.getAbsoluteMasterCommentFile("masterComments_RTI.txt"));
						}
						try {
							additionalCommentFileRTI = new TDFCommentFile(type, Registrar.getProperty("tdfAdditionalCommentFileRTI"));
						} catch(Exception ee) {
							System.out.println("*** Could not obtain tdfAdditionalCommentFileRTI property");
							additionalCommentFileRTI = new TDFCommentFile(type, this.getAbsoluteMasterCommentFile("AdditionalComments_RTI.txt"));
						}
					} 
					commentFileRTI.addComments(additionalCommentFileRTI);
				} catch(Exception e) {
					// no master file without its additions is kept, so the next call loads both again
					commentFileRTI = null;
					throw new InputException("Could not load RTI comment file.");
				}
			}
			return commentFileRTI;
		} else if(type.equals(DrugType.INI)) {
			// INI has no additional comments file, so only the master comments are loaded and
			// nothing is merged.
			if(commentFileINI == null) {
				try {
					if(Registrar.hasTextFiles()) 
						commentFileINI = new TDFCommentFile(type, "masterComments_INI.txt");
					else	
						try {
							commentFileINI = new TDFCommentFile(type, Registrar.getProperty("tdfMasterCommentFileINI"));
						} catch(Exception ee) {
							System.out.println("*** Could not obtain tdfMasterCommentFileINI property");
							commentFileINI = new TDFCommentFile(type, this.getAbsoluteMasterCommentFile("masterComments_INI.txt"));
						}
				} catch(Exception e) {
					throw new InputException("Could not load INI comment file.");
				}
			}
			return commentFileINI;
		}
		// Reached for a DrugType other than PI, RTI or INI; the caller gets null rather than an
		// exception.
		return null;
	}
	
	
	/**
	 * Reads the RTI master comment file, also used by the RTI comment and atypical getters, as a
	 * classification for the NRTI category; the object is separate from theirs and cached on its
	 * own.
	 */
	public IMutationClassificationFile getClassificationFileNRTI() throws IOException {
		if(classificationFileNRTI == null) {
			if(Registrar.hasTextFiles()) 
				classificationFileNRTI = new TextMutationClassificationFile(MutationCategory.NRTI, "masterComments_RTI.txt");
			else	
				try {
					classificationFileNRTI = new TextMutationClassificationFile(MutationCategory.NRTI, Registrar.getProperty("tdfMasterCommentFileRTI"));
				} catch(Exception ee) {
					System.out.println("*** Could not obtain tdfMasterCommentFileRTI property");
					classificationFileNRTI = new TextMutationClassificationFile(MutationCategory.NRTI, this.getAbsoluteMasterCommentFile("masterComments_RTI.txt"));
				}
		}
		
		return classificationFileNRTI;
	}
	
	/**
	 * Same file and property as getClassificationFileNRTI but with the NNRTI category, so the two
	 * categories never share a parsed object.
	 */
	public IMutationClassificationFile getClassificationFileNNRTI() throws IOException {
		if(classificationFileNNRTI == null) {
			if(Registrar.hasTextFiles()) 
				classificationFileNNRTI = new TextMutationClassificationFile(MutationCategory.NNRTI, "masterComments_RTI.txt");
			else	
				try {
					classificationFileNNRTI = new TextMutationClassificationFile(MutationCategory.NNRTI, Registrar.getProperty("tdfMasterCommentFileRTI"));
				} catch(Exception ee) {
					System.out.println("*** Could not obtain tdfMasterCommentFileRTI property");
					classificationFileNNRTI = new TextMutationClassificationFile(MutationCategory.NNRTI, this.getAbsoluteMasterCommentFile("masterComments_RTI.txt"));
				}
		}
		
		return classificationFileNNRTI;
	}
	
	
	/**
	 * Classifies the PI master comment file under PIMajor, with the score-file fallback scheme and
	 * the master comment directory as default.
	 */
	public IMutationClassificationFile getClassificationFilePIMAJOR() throws IOException {
		if(classificationFilePIMAJOR == null) {
			if(Registrar.hasTextFiles()) 
				classificationFilePIMAJOR = new TextMutationClassificationFile(MutationCategory.PIMajor, "masterComments_PI.txt");
			else	
				try {
					classificationFilePIMAJOR = new TextMutationClassificationFile(MutationCategory.PIMajor, Registrar.getProperty("tdfMasterCommentFilePI"));
				} catch(Exception ee) {
					System.out.println("*** Could not obtain tdfMasterCommentFilePI property");
					classificationFilePIMAJOR = new TextMutationClassificationFile(MutationCategory.PIMajor, this.getAbsoluteMasterCommentFile("masterComments_PI.txt"));
				}
		}
		
		return classificationFilePIMAJOR;
	}
	
	
	/**
	 * Same source as getClassificationFilePIMAJOR, parsed under PIMinor into its own object.
	 */
	public IMutationClassificationFile getClassificationFilePIMINOR() throws IOException {
		if(classificationFilePIMINOR == null) {
			if(Registrar.hasTextFiles()) 
				classificationFilePIMINOR = new TextMutationClassificationFile(MutationCategory.PIMinor, "masterComments_PI.txt");
			else	
				try {
					classificationFilePIMINOR = new TextMutationClassificationFile(MutationCategory.PIMinor, Registrar.getProperty("tdfMasterCommentFilePI"));
				} catch(Exception ee) {
					System.out.println("*** Could not obtain tdfMasterCommentFilePI property");
					classificationFilePIMINOR = new TextMutationClassificationFile(MutationCategory.PIMinor, this.getAbsoluteMasterCommentFile("masterComments_PI.txt"));
				}
		}
		
		return classificationFilePIMINOR;
	}
	
	
	/**
	 * Classifies the INI master comment file under INIMajor, falling back as the other
	 * classification getters do.
	 */
	public IMutationClassificationFile getClassificationFileINIMAJOR() throws IOException {
		if(classificationFileINIMAJOR == null) {
			if(Registrar.hasTextFiles()) 
				classificationFileINIMAJOR = new TextMutationClassificationFile(MutationCategory.INIMajor, "masterComments_INI.txt");
			else	
				try {
					classificationFileINIMAJOR = new TextMutationClassificationFile(MutationCategory.INIMajor, Registrar.getProperty("tdfMasterCommentFileINI"));
				} catch(Exception ee) {
					System.out.println("*** Could not obtain tdfMasterCommentFileINI property");
					classificationFileINIMAJOR = new TextMutationClassificationFile(MutationCategory.INIMajor, this.getAbsoluteMasterCommentFile("masterComments_INI.txt"));
				}
		}
		
		return classificationFileINIMAJOR;
	}
	
	
	/**
	 * Same source as getClassificationFileINIMAJOR, parsed under INIMinor into its own object.
	 */
	public IMutationClassificationFile getClassificationFileINIMINOR() throws IOException {
		if(classificationFileINIMINOR == null) {
			if(Registrar.hasTextFiles()) 
				classificationFileINIMINOR = new TextMutationClassificationFile(MutationCategory.INIMinor, "masterComments_INI.txt");
			else	
				try {
					classificationFileINIMINOR = new TextMutationClassificationFile(MutationCategory.INIMinor, Registrar.getProperty("tdfMasterCommentFileINI"));
				} catch(Exception ee) {
					System.out.println("*** Could not obtain tdfMasterCommentFileINI property");
					classificationFileINIMINOR = new TextMutationClassificationFile(MutationCategory.INIMinor, this.getAbsoluteMasterCommentFile("masterComments_INI.txt"));
				}
		}
		
		return classificationFileINIMINOR;
	}
	
	
	/**
	 * Builds an atypical-mutation view of the RTI master comment file for DrugType.RTI, with the
	 * same property and default as the RTI comment getter.
	 */
	public IAtypicalCommentMutationFile getAtypicalCommentFileRTI() 
	throws IOException
	{
		if(atypicalCommentFileRTI == null) {
			
			if(Registrar.hasTextFiles()) 
				atypicalCommentFileRTI = new TextAtypicalCommentMutationFile(DrugType.RTI, "masterComments_RTI.txt");
			else	
				try {
					atypicalCommentFileRTI = new TextAtypicalCommentMutationFile(DrugType.RTI, Registrar.getProperty("tdfMasterCommentFileRTI"));
				} catch(Exception ee) {
					System.out.println("*** Could not obtain tdfMasterCommentFileRTI property");
					atypicalCommentFileRTI = new TextAtypicalCommentMutationFile(DrugType.RTI, this.getAbsoluteMasterCommentFile("masterComments_RTI.txt"));
				}
		}
		
		return atypicalCommentFileRTI;
	}
	
	
	/**
	 * Same as getAtypicalCommentFileRTI for PI, reading the PI master comment file.
	 */
	public IAtypicalCommentMutationFile getAtypicalCommentFilePI() 
	throws IOException
	{
		if(atypicalCommentFilePI == null) {
			
			if(Registrar.hasTextFiles()) 
				atypicalCommentFilePI = new TextAtypicalCommentMutationFile(DrugType.PI, "masterComments_PI.txt");
			else	
				try {
					atypicalCommentFilePI = new TextAtypicalCommentMutationFile(DrugType.PI, Registrar.getProperty("tdfMasterCommentFilePI"));
				} catch(Exception ee) {
					System.out.println("*** Could not obtain tdfMasterCommentFilePI property");
					atypicalCommentFilePI = new TextAtypicalCommentMutationFile(DrugType.PI, this.getAbsoluteMasterCommentFile("masterComments_PI.txt"));
				}
		}
		
		return atypicalCommentFilePI;
	}
	
	
	/**
	 * Same as getAtypicalCommentFileRTI for INI, reading the INI master comment file.
	 */
	public IAtypicalCommentMutationFile getAtypicalCommentFileINI() 
	throws IOException
	{
		if(atypicalCommentFileINI == null) {
			
			if(Registrar.hasTextFiles()) 
				atypicalCommentFileINI = new TextAtypicalCommentMutationFile(DrugType.INI, "masterComments_INI.txt");
			else	
				try {
					atypicalCommentFileINI = new TextAtypicalCommentMutationFile(DrugType.INI, Registrar.getProperty("tdfMasterCommentFileINI"));
				} catch(Exception ee) {
					System.out.println("*** Could not obtain tdfMasterCommentFileINI property");
					atypicalCommentFileINI = new TextAtypicalCommentMutationFile(DrugType.INI, this.getAbsoluteMasterCommentFile("masterComments_INI.txt"));
				}
		}
		
		return atypicalCommentFileINI;
	}
	
	
	/**
	 * Calls getConsensusFilePR on every path, so the PR consensus is loaded and cached before the
	 * variations file is read against it. In the property branch an exception from that consensus
	 * call is caught with the lookup, and the fallback then calls it again.
	 */
	public TextVariationsFile getVariationsFilePR() throws IOException {
		if(varsFilePR == null) {
			if(Registrar.hasTextFiles()) 
				varsFilePR = new TextVariationsFile("PRVariation.txt", this.getConsensusFilePR());
			else
				try {
					varsFilePR = new TextVariationsFile(Registrar.getProperty("variationsFilePR"), this.getConsensusFilePR());
				} catch(Exception ee) {
					System.out.println("*** Could not obtain variationsFilePR property");
					varsFilePR = new TextVariationsFile(getAbsoluteVariationsFile("PRVariation.txt"), this.getConsensusFilePR());
				}
		}

		return varsFilePR;
	}
	
	
	/**
	 * Same as getVariationsFilePR for RT, paired with getConsensusFileRT.
	 */
	public TextVariationsFile getVariationsFileRT() throws IOException {
		if(varsFileRT == null) {
			if(Registrar.hasTextFiles()) 
				varsFileRT = new TextVariationsFile("RTVariation.txt", this.getConsensusFileRT());
			else
				try {
					varsFileRT = new TextVariationsFile(Registrar.getProperty("variationsFileRT"), this.getConsensusFileRT());
				} catch(Exception ee) {
					System.out.println("*** Could not obtain variationsFileRT property");
					varsFileRT = new TextVariationsFile(getAbsoluteVariationsFile("RTVariation.txt"), this.getConsensusFileRT());
				}
		}

		return varsFileRT;
	}


	/**
	 * Same as getVariationsFilePR for IN, paired with getConsensusFileIN.
	 */
	public TextVariationsFile getVariationsFileIN() throws IOException {
		if(varsFileIN == null) {
			if(Registrar.hasTextFiles()) 
				varsFileIN = new TextVariationsFile("INVariation.txt", this.getConsensusFileIN());
			else
				try {
					varsFileIN = new TextVariationsFile(Registrar.getProperty("variationsFileIN"), this.getConsensusFileIN());
				} catch(Exception ee) {
					System.out.println("*** Could not obtain variationsFileIN property");
					varsFileIN = new TextVariationsFile(getAbsoluteVariationsFile("INVariation.txt"), this.getConsensusFileIN());
				}
		}

		return varsFileIN;
	}
	
	
	/**
	 * Joins the consensus directory under the project root with the given name; for rt-cons.txt
	 * the result ends in input/consensus/rt-cons.txt, with separators placed by
	 * Location.joinFileNames.
	 */
	private String getAbsoluteConsensusFile(String fileName) { // relative path
		String consensusDir = Location.joinFileNames(projectRoot, "04_Implementation/development/input/consensus");
				
		return Location.joinFileNames(consensusDir, fileName);
	}
	

	/**
	 * Default directory for the variations files is the profiles input directory.
	 */
	private String getAbsoluteVariationsFile(String fileName) { // relative path
		String variationsDir = Location.joinFileNames(projectRoot, "04_Implementation/development/input/profiles");
				
		return Location.joinFileNames(variationsDir, fileName);
	}
	
	

	private String getAbsoluteScoreFile(String fileName) { // relative path
		String scoreDir = Location.joinFileNames(projectRoot, "04_Implementation/development/input/scores");
		
		return Location.joinFileNames(scoreDir, fileName);
	}
	
	
	/**
	 * Master comment files are taken from the same scores directory as the score tables, so this
	 * yields the same path as getAbsoluteScoreFile for a given name.
	 */
	private String getAbsoluteMasterCommentFile(String fileName) { // relative path
		String classificationDir = Location.joinFileNames(projectRoot, "04_Implementation/development/input/scores");
		
		return Location.joinFileNames(classificationDir, fileName);
	}

	
	/**
	 * Used only by getSubtypeFile, resolving names in the misc input directory.
	 */
	private String getAbsoluteSubtypeFile(String fileName) { // relative path
		String subtypeDir = Location.joinFileNames(projectRoot, "04_Implementation/development/input/misc");
		
		return Location.joinFileNames(subtypeDir, fileName);
	}
	
	
	/**
	 * Ignores Registrar.hasTextFiles() and, unlike the object getters, falls back when the
	 * property lookup returns null rather than when it throws. If the lookup throws, the notice is
	 * printed and null is returned.
	 */
	public String getSubtypeFile(GeneName geneName) {
		String subtypeFileProperty = null;
		String subtypeFile = null;
		// Maps the gene to its property name; a gene other than PR, RT or IN leaves it null.
		if(geneName == GeneName.PR)
			subtypeFileProperty = "subtypesFilePR";
		else if(geneName == GeneName.RT)
			subtypeFileProperty = "subtypesFileRT";
		else if(geneName == GeneName.IN)
			subtypeFileProperty = "subtypesFileIN";

		try {
			subtypeFile = Registrar.getProperty(subtypeFileProperty);
			if(subtypeFile == null) {
				System.out.println("*** Could not obtain " + subtypeFileProperty + " property");
				String subtypeFileName = null;
				// The default name follows the same gene test; for RT it is RTsubtypes.txt in the
				// misc directory.
				if(geneName == GeneName.PR)
					subtypeFileName = "PRsubtypes.txt";
				else if(geneName == GeneName.RT)
					subtypeFileName = "RTsubtypes.txt";
				else if(geneName == GeneName.IN)
					subtypeFileName = "INsubtypes.txt";
				subtypeFile = getAbsoluteSubtypeFile(subtypeFileName);
			}
		} catch(Exception ee) {
			// subtypeFile is still null here, since the assignment that threw never completed, so
			// null is returned.
			System.out.println("*** Could not get subtypeFile");
		}
		return subtypeFile;
	}
	
	
	/**
	 * Returns null whenever Registrar.hasTextFiles() is true, without consulting any property;
	 * otherwise the keyFile property, or a default in the webservices environment directory when
	 * that property is null.
	 */
	public String getKeyFile() {
		String keyFile = null;
		if(!Registrar.hasTextFiles()) {
			try {
				keyFile = Registrar.getProperty("keyFile");
				if(keyFile == null) {
					System.out.println("*** Could not obtain keyFile property");
					keyFile = Location.joinFileNames(projectRoot, "08_Environment/webservices/authorized_keys.xml");
				}
			} catch(Exception ee) {
				// A throwing lookup leaves keyFile null, and that null is returned.
				System.out.println("*** Could not get keyFile");
			}
		}

		return keyFile;
	}


	/**
	 * Maps each of the three handled Algorithm values to its own property, falling back to an XML
	 * file in the xml directory when the property is null. Any other value prints a notice and
	 * returns null; a null algorithmName throws inside the try and also yields null.
	 */
	public String getAlgorithm_ASIxmlFile(Algorithm algorithmName) {
		String algorithm_ASIxmlFile = null;
		try {
			if(algorithmName.equals(Algorithm.HIVDB)) {
				algorithm_ASIxmlFile = Registrar.getProperty("HIVDB_FSTRF_ASIxmlFile");
				// Only a null lookup result triggers the default; a non-null path is returned as
				// given.
				if(algorithm_ASIxmlFile == null) {
					System.out.println("*** Could not obtain HIVDB_FSTRF_ASIxmlFile property");
					algorithm_ASIxmlFile = Location.joinFileNames(projectRoot, 
							"04_Implementation/xml/HIVDB_max.xml");
				}
			}
			else if(algorithmName.equals(Algorithm.ANRS)) {
				algorithm_ASIxmlFile = Registrar.getProperty("ANRS_ASIxmlFile");
				if(algorithm_ASIxmlFile == null) {
					System.out.println("*** Could not obtain ANRS_ASIxmlFile property");
					algorithm_ASIxmlFile = Location.joinFileNames(projectRoot, 
							"04_Implementation/xml/ANRS_max.xml");
				}
			}
			else if(algorithmName.equals(Algorithm.REGA)) {
				algorithm_ASIxmlFile = Registrar.getProperty("REGA_ASIxmlFile");
				if(algorithm_ASIxmlFile == null) {
					System.out.println("*** Could not obtain REGA_ASIxmlFile property");
					algorithm_ASIxmlFile = Location.joinFileNames(projectRoot, 
							"04_Implementation/xml/RegaInst_max.xml");
				}
			}
			else {
				// No path is set for an unhandled Algorithm, so null is returned after this
				// notice.
				System.out.println("*** Could not get algorithm_ASIxmlFile");
			}
		} catch(Exception ee) {
			System.out.println("*** Could not get algorithm_ASIxmlFile");
		}
		return algorithm_ASIxmlFile;
	}
	
	

}
