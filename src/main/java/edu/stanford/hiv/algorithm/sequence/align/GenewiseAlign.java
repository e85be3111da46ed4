/*
 * Aligns a gene's nucleotide sequence to its consensus protein by running the external genewise
 * program, then turns the pretty-printed alignment into a list of per-codon entries. The
 * constructor writes both sequences to temporary FASTA files and runs the binary as a child
 * process, collecting its standard output through gobbler threads. makeBuffers then slices fixed
 * rows of that text into column strings. formAminoAcid builds one plain, insertion, deletion or
 * frame-shift entry per column, cleanAminoAcids folds '-' columns into their neighbours, and
 * determineMutations records every entry whose wild type differs from its translation. remapPos69
 * can later move insertions and rebuild those differences.
 */
package edu.stanford.hiv.algorithm.sequence.align;

import edu.stanford.hiv.algorithm.sequence.AminoAcid_TLIU;
import edu.stanford.hiv.algorithm.sequence.Deletion;
import edu.stanford.hiv.algorithm.sequence.Difference;
import edu.stanford.hiv.algorithm.sequence.FrameShift;
import edu.stanford.hiv.algorithm.sequence.Gene_TLIU;
import edu.stanford.hiv.algorithm.sequence.Insertion;
import edu.stanford.hiv.algorithm.sequence.SequenceException;
import edu.stanford.hiv.utilities.Constants;
import edu.stanford.hiv.utilities.FileUtils;
import edu.stanford.hiv.utilities.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class GenewiseAlign {

	static {
		// Runs once, when the class is first initialized; System.load needs an absolute path,
		// hence the join with the project root.
		String libFile = Location.joinFileNames( Location.projectRootDirectory(), Constants.genewiseLibrary );
		System.load( libFile );
	}

	private native String genewiseNative( String path_to_genewise,
																					String query,
																					String subject,
																					String arguments );

	/**
	 * These names serve both as FASTA headers and as the row prefixes that makeBuffers and
	 * getAlignmentFirstPosition look for in the genewise output, so they must stay in step.
	 */
	private static final String fasta_name_na = "na";
	private static final String fasta_name_aa = "aa";

	private static final String fasta_descriptor_na = ">" + fasta_name_na + "\n";
	private static final String fasta_descriptor_aa = ">" + fasta_name_aa + "\n";

	//raw input sequences and the text output of genewise
	private String raw_nucleicAcid;
	private String raw_protein;
	private String raw_alignText;

	//buffer values parsed from genewise text output
	//only index-marked positions have amino acids in the AminoAcids list
	//insertions are represented by "-" symbols
	//deletions are represented by the nucleic acid values showing a gap
	//frameshifts are represented by a unique character "!" - function only handles a single
	//alignment for now.
	private String buffer_strProtein;
	private String buffer_strTranslatedNucleicAcid;
	/**
	 * Each row holds one codon base per column: the first, second and third base. At a frame-shift
	 * column the first row holds a single digit instead, giving how many bases genewise used
	 * there.
	 */
	private String buffer_strNucleicAcid_firstPos;
	private String buffer_strNucleicAcid_secondPos;
	private String buffer_strNucleicAcid_thirdPos;

	/**
	 * Position of the first aligned residue, read from the protein row. Column i maps to this
	 * value plus i, so with 5 and column 3 an entry gets position 8.
	 */
	public Integer alignment_firstAAposition;
	/**
	 * Position of the first aligned base in raw_nucleicAcid, counted from 1; every lookup
	 * subtracts 1 to get a string index.
	 */
	public Integer alignment_firstNAposition;
	/**
	 * The same entry objects also sit in insertions, deletions and frameShifts, so any removal or
	 * replacement has to touch every list that holds it.
	 */
	public ArrayList<AminoAcid_TLIU> aminoAcids;
	private ArrayList<Insertion> insertions;
	private ArrayList<Deletion> deletions;
	private ArrayList<FrameShift> frameShifts;
	private ArrayList<AminoAcid_TLIU> mutations;
	/**
	 * Keyed by the Difference's own position; a second difference at the same position replaces
	 * the first.
	 */
	private HashMap<Integer,Difference> diffs;

	/**
	 * This is the constructor for GenewiseAlign.
	 * It runs genewise on the gene's sequence against its consensus
	 * and formats the results so that they can be easily accessed.
	 *
	 * @param gene Gene_TLIU whose nucleic acid sequence is aligned to its consensus protein
	 * @throws AlignmentException
	 *
	 */
	public GenewiseAlign( Gene_TLIU gene ) throws AlignmentException {
		// The lists must exist before parsing, because parseRawAlign fills them and the count
		// getters read them.
		aminoAcids = new ArrayList<AminoAcid_TLIU>();
		insertions = new ArrayList<Insertion>();
		deletions = new ArrayList<Deletion>();
		frameShifts = new ArrayList<FrameShift>();
		mutations = new ArrayList<AminoAcid_TLIU>();
		diffs = new HashMap<Integer,Difference>();

		raw_nucleicAcid = gene.getSequence().getData().toUpperCase();
		raw_protein = gene.getConsensusString().toUpperCase();
		raw_alignText = doRawAlign();
		System.out.println( raw_alignText );
		// Needs raw_alignText set just above; everything after it is derived from that text.
		parseRawAlign();
	}

	private String doRawAlign() throws AlignmentException {

		String results = null;
		File naFile = null;
		File aaFile = null;

		String genewise = Location.joinFileNames(
				Location.projectRootDirectory(),
				Constants.genewiseBinary );
		try {

			// create a temp file of a nucleic acid
			naFile = FileUtils.createTmpFastaFile( fasta_descriptor_na + raw_nucleicAcid + "\n" );

			// create a temp file of the protein
			aaFile = FileUtils.createTmpFastaFile( fasta_descriptor_aa + raw_protein + "\n" );

			// The protein file is passed before the nucleotide file. -pretty with -block 900 gives
			// the row layout makeBuffers reads, and makeBuffers reads only the first block's rows,
			// so the whole alignment has to fit within one block.
			Process p = new ProcessBuilder( genewise, aaFile.getPath(), naFile.getPath(), "-pretty","-block","900","-quiet","-alg","333" ).start();
			// Both pipes are drained on their own threads, so the child cannot stall on a full
			// output buffer while waitFor blocks.
			StreamGobbler errorGobbler = new StreamGobbler( p.getErrorStream(), "ERROR" );
			StreamGobbler outputGobbler = new StreamGobbler( p.getInputStream(), "OUTPUT" );
			errorGobbler.start();
			outputGobbler.start();
			p.waitFor();
			// The joins come after waitFor so that every line has been read before getOutput is
			// used.
			outputGobbler.join();
			errorGobbler.join();

			results = outputGobbler.getOutput().toString();
		} catch( Exception exc ) {
			// Any failure, including an interrupted wait, is rethrown as an AlignmentException
			// carrying the original exception's text.
			throw new AlignmentException( "genewise failed: " + exc );
		} finally {
			// delete the fasta temp files, also when genewise failed
			if( naFile != null ) {
				naFile.delete();
			}
			if( aaFile != null ) {
				aaFile.delete();
			}
		}

		return results;
	}

	private void parseRawAlign() throws AlignmentException
	{

		// The order is fixed: makeBuffers sets the buffers and start positions that formAminoAcid
		// reads, and cleaning must end before mutations are computed from the final entries.
		makeBuffers();

		try
		{
			formAminoAcid();
		}
		catch( SequenceException se )
		{
			throw new AlignmentException( "Sequence Exception while forming AA" );
		}

		cleanAminoAcids();
		determineMutations();

	}

	private void cleanAminoAcids()
	{

		Boolean somethingChanged =  true;

		// Each merge changes the list, so the scan restarts from the front after every merge. For
		// a plain K followed by two '-' insertion columns, the first pass folds K into the first
		// insertion, and the second pass appends the second insertion to it, leaving one Insertion
		// entry.
		while( somethingChanged )
		{
			somethingChanged = false;

			// Only the following entry's wild type is tested, so a '-' entry at index 0 is never
			// absorbed. Lists with fewer than two entries skip the loop.
			for( int i = 0; i < aminoAcids.size() - 1; i++ )
			{

				AminoAcid_TLIU aa = aminoAcids.get( i );
				AminoAcid_TLIU aa_next = aminoAcids.get( i + 1 );

				if( aa_next.wildType.compareTo("-") == 0 )
				{
					mergeTwoAAs( aa, aa_next );

					somethingChanged = true;

					break;
				}

			}

		}

	}

	private void mergeTwoAAs( AminoAcid_TLIU aa, AminoAcid_TLIU aa_next )
	{

		// Two entries of the same class join as one. A plain amino acid, a deletion or an
		// insertion followed by an insertion or frameshift is absorbed into the later, more
		// specific entry so that its class is kept. Any other pairing is left unmerged, which
		// would make the loop in cleanAminoAcids repeat forever.
		if( aa.getClass() == aa_next.getClass() )
		{
			aa.suffixAminoAcid( aa_next );
			// Removing the merged object from all four lists keeps the count getters in step with
			// aminoAcids. A removal from a list that does not hold the object changes nothing.
			aminoAcids.remove( aa_next );
			deletions.remove( aa_next );
			insertions.remove( aa_next );
			frameShifts.remove( aa_next );
		}
		else if( ( aa.getClass() == AminoAcid_TLIU.class || aa.getClass() == Deletion.class ) &&
				( aa_next.getClass() == Insertion.class ||
				aa_next.getClass() == FrameShift.class ) )
		{
			// Here the earlier entry is the one discarded, so the later entry's class and position
			// survive.
			aa_next.prefixAminoAcid( aa );
			aminoAcids.remove( aa );
			deletions.remove( aa );
			insertions.remove( aa );
			frameShifts.remove( aa );
		}
		else if( aa.getClass() == Insertion.class &&
				aa_next.getClass() == FrameShift.class )
		{
			aa_next.prefixAminoAcid( aa );
			aminoAcids.remove( aa );
			deletions.remove( aa );
			insertions.remove( aa );
			frameShifts.remove( aa );
		}
		else if( aa.getClass() == FrameShift.class &&
				aa_next.getClass() == Insertion.class )
		{
			aa.suffixAminoAcid( aa_next );
			aminoAcids.remove( aa_next );
			deletions.remove( aa_next );
			insertions.remove( aa_next );
			frameShifts.remove( aa_next );
		}
		else
		{
			System.out.println( "ERROR: unexpected case: " + aa.getClass() + " followed by " + aa_next.getClass() );
		}

	}

	private void formAminoAcid() throws SequenceException
	{
		// Columns are handled strictly left to right. getNucleicAcid_firstCodonPosition sums the
		// bases of the entries already added, so the entries for every earlier column must exist.
		for( int i = 0; i < buffer_strProtein.length(); i++ ) {

			// The '!' test comes first, so a frame-shift column counts as a FrameShift even if its
			// protein is '-'. The insertion test precedes the deletion test, so a column with '-'
			// in both rows becomes an Insertion.
			if( buffer_strTranslatedNucleicAcid.charAt( i ) == '!' )
			{
				FrameShift fs = createFrameShift( i );
				frameShifts.add( fs );
				aminoAcids.add( fs );
			}
			else if( buffer_strProtein.charAt( i ) == '-' )
			{
				Insertion ins = createInsertion( i );
				insertions.add( ins );
				aminoAcids.add( ins );
			}
			else if( buffer_strTranslatedNucleicAcid.charAt( i ) == '-' )
			{
				Deletion del = createDeletion( i );
				deletions.add( del );
				aminoAcids.add( del );
			}
			else
			{
				aminoAcids.add( createAminoAcid( i ) );
			}

		}

		// Before cleaning, there should be exactly one entry per column. A mismatch is only
		// reported on standard output.
		if( aminoAcids.size() != buffer_strTranslatedNucleicAcid.length() )
		{
			System.out.println( "did not handle an alignment position; amino acids:" +
					aminoAcids.size() + " alignment buffer length:" + buffer_strTranslatedNucleicAcid.length() );
		}
	}

	private Deletion createDeletion( int i ) throws SequenceException
	{
		// A deleted codon keeps whatever gap characters the three base rows show at this column.
		String na = new String( new char[] { getNuc( i, 1 ), getNuc( i, 2 ), getNuc( i, 3 ) } );
		String aa = new String( new char[] { buffer_strProtein.charAt( i ) } );
		return new Deletion( i, alignment_firstAAposition.intValue() + i, na, aa );
	}

	/**
	 * codonPos must be 1, 2 or 3, selecting the first, second or third base row.
	 */
	private char getNuc( int aaPos, int codonPos ) throws SequenceException
	{
		char na;

		if( codonPos == 1 )
		{
			na = buffer_strNucleicAcid_firstPos.charAt( aaPos );
		} else if( codonPos == 2 ) {
			na = buffer_strNucleicAcid_secondPos.charAt( aaPos );
		} else if( codonPos == 3 ) {
			na = buffer_strNucleicAcid_thirdPos.charAt( aaPos );
		} else {
			throw new SequenceException( "Unexpected codon position was given" );
		}

		// if N, we don't know the nucleotide. the cached array will store an N. go back to the original sequence
		if( na == 'N' || na == 'n' ) {
			// An N in a row is resolved from the raw sequence. For example, with a first NA
			// position of 10, two earlier entries of three bases each, and codonPos 2, the index
			// is 9 + 6 + 1 = 16. A definite base found there throws, since only an ambiguous code
			// is expected.
			int nucleicAcid_firstCodonPosition = getNucleicAcid_firstCodonPosition( aaPos );
			na = raw_nucleicAcid.charAt( this.alignment_firstNAposition - 1 + nucleicAcid_firstCodonPosition + codonPos - 1 );
			if( na == 'A' || na == 'a' || na == 'C' || na == 'c'
			|| na == 'G' || na == 'g' || na == 'T' || na == 't' )
			{
				throw new SequenceException( "Unhandled exception: expected an ambiguious base" );
			}
		}

		return na;
	}

	/**
	 * Sums the trimmed base lengths of entries 0 through aaPos-1, so it is only valid once those
	 * entries exist.
	 */
	private int getNucleicAcid_firstCodonPosition( int aaPos ) {
		int raw_nucleicAcid_firstCodonPosition = 0;
		for( int i=0; i<aaPos; i++ )
		{
			AminoAcid_TLIU aa = aminoAcids.get( i );
			raw_nucleicAcid_firstCodonPosition += aa.getNucleicAcid().trim().length();
		}
		return raw_nucleicAcid_firstCodonPosition;
	}

	private Insertion createInsertion( int i ) throws SequenceException
	{
		String na = null;
		if( buffer_strTranslatedNucleicAcid.charAt( i ) == '!' )
		{
			// A non-digit here makes Integer.valueOf throw NumberFormatException, which is
			// unchecked and leaves the constructor unwrapped.
			int numberOfNA = Integer.valueOf( buffer_strNucleicAcid_firstPos.substring( i, i + 1 ) ).intValue();
			int startIndex = this.alignment_firstNAposition - 1 + getNucleicAcid_firstCodonPosition( i );
			na = raw_nucleicAcid.substring( startIndex, startIndex + numberOfNA );
		}
		else
		{
			na = new String( new char[] { getNuc( i, 1 ), getNuc( i, 2 ), getNuc( i, 3 ) } );
		}
		String aa = new String( new char[] { buffer_strProtein.charAt( i ) } );
		return new Insertion( na, aa );
	}

	private FrameShift createFrameShift( int i ) throws SequenceException
	{
		String na = null;
		// Frame-shift bases come from the raw sequence rather than the rows. For example, with a
		// digit of 4, a first NA position of 1 and 30 earlier bases, this takes substring(30, 34).
		int numberOfNA = Integer.valueOf( buffer_strNucleicAcid_firstPos.substring( i, i + 1 ) ).intValue();
		int startIndex = this.alignment_firstNAposition - 1 + getNucleicAcid_firstCodonPosition( i );
		na = raw_nucleicAcid.substring( startIndex, startIndex + numberOfNA );

		String aa = new String( new char[] { buffer_strProtein.charAt( i ) } );
		return new FrameShift( i, alignment_firstAAposition.intValue() + i, na, aa );
	}

	private AminoAcid_TLIU createAminoAcid( int i ) throws SequenceException
	{
		String na = new String( new char[] { getNuc( i, 1 ), getNuc( i, 2 ), getNuc( i, 3 ) } );
		String aa = new String( new char[] { buffer_strProtein.charAt( i ) } );
		return new AminoAcid_TLIU( na, aa );
	}

	private void determineMutations() throws AlignmentException
	{

		// Clearing first lets remapPos69 call this again without duplicating entries.
		diffs.clear();
		mutations.clear();

		for( AminoAcid_TLIU aa : aminoAcids )
		{
			if( aa.getWildType().compareTo( aa.getTranslatedNucleicAcid() ) != 0 )
			{
				mutations.add( aa );

				try {
					// The text is the wild type, then the position, then the translation, for
					// example K65R, and is parsed back into a Difference.
					Difference diff = new Difference( aa.getWildType() + aa.getPosition( this ) + aa.getTranslatedNucleicAcid() );
					diffs.put( diff.getPosition(), diff );
				} catch (SequenceException e) {
					throw new AlignmentException( "Some error parsing an alignment difference." );
				}

			}
		}

	}

	/**
	 * Returns the live map, so a later remapPos69 run changes what a caller holding it sees.
	 */
	public HashMap<Integer,Difference> getDifferences() {
		return diffs;
	}

	private void makeBuffers() throws AlignmentException
	{
		// Rows are picked by fixed index: 8 is the protein, 10 the translation, and 11 to 13 the
		// three codon bases. Output with fewer than 14 lines makes the array access throw. A row
		// that fails its prefix check leaves its buffer null, and the length check below then
		// throws.
		String [] lines = this.raw_alignText.split( "\\n" );

		if( lines[ 8 ].startsWith( GenewiseAlign.fasta_name_aa ) )
		{
			alignment_firstAAposition = getAlignmentFirstPosition( lines[ 8 ], GenewiseAlign.fasta_name_aa );
			buffer_strProtein = getBufferSequence( lines[ 8 ] );
		}

		if( lines[ 10 ].startsWith( " " ) )
		{
			buffer_strTranslatedNucleicAcid = getBufferSequence( lines[ 10 ] );
		}

		if( lines[ 11 ].startsWith( GenewiseAlign.fasta_name_na ) )
		{
			alignment_firstNAposition = getAlignmentFirstPosition( lines[ 11 ], GenewiseAlign.fasta_name_na );
			buffer_strNucleicAcid_firstPos = getBufferSequence( lines[ 11 ] ).toUpperCase();
		}

		if( lines[ 12 ].startsWith( " " ) )
		{
			buffer_strNucleicAcid_secondPos = getBufferSequence( lines[ 12 ] ).toUpperCase();
		}

		if( lines[ 13 ].startsWith( " " ) )
		{
			buffer_strNucleicAcid_thirdPos = getBufferSequence( lines[ 13 ] ).toUpperCase();
		}

		if( buffer_strProtein.length() != buffer_strTranslatedNucleicAcid.length() ||
			buffer_strTranslatedNucleicAcid.length() != buffer_strNucleicAcid_firstPos.length() ||
			buffer_strNucleicAcid_firstPos.length() != buffer_strNucleicAcid_secondPos.length() ||
			buffer_strNucleicAcid_secondPos.length() != buffer_strNucleicAcid_thirdPos.length() )
		{
			System.out.println( "buffer lengths don't match" );
		}

	}

	private String getBufferSequence( String inputString )
	{
		// Sequence text starts at column 21 of every pretty-printed row, and trim drops the
		// surrounding spaces.
		Integer format_seq_beginIndex = new Integer( 21 );
		return inputString.substring( format_seq_beginIndex.intValue() ).trim();
	}

	private Integer getAlignmentFirstPosition( String inputString, String fasta_name )
	{
		Integer format_seq_beginIndex = new Integer( 21 );
		// The start number lies between the name and column 20. For the row "aa 12 ..." the name
		// ends at index 2, so substring(3, 20) trims to 12.
		Integer format_name_endIndex = inputString.indexOf( fasta_name ) + fasta_name.length();

		return Integer.valueOf(
				inputString.substring( format_name_endIndex.intValue() + 1, format_seq_beginIndex.intValue() - 1 ).trim() );
	}

	public int getDeletionCount()
	{
		return deletions.size();
	}

	public int getFrameShiftCount()
	{
		return frameShifts.size();
	}

	public int getInsertionCount()
	{
		return insertions.size();
	}

	/**
	 * Any entry whose wild type and translation differ is counted, including merged insertions,
	 * deletions and frame shifts.
	 */
	public int getMutationCount()
	{
		return mutations.size();
	}

	public String getTranslatedNA()
	{
		// One amino acid per entry, in list order; merged columns are single entries.
		StringBuilder buffer_aa = new StringBuilder( new String( new char[ aminoAcids.size() ] ) );

		for( AminoAcid_TLIU aa : aminoAcids )
		{
			buffer_aa.setCharAt( aminoAcids.indexOf( aa ), aa.getOneLetterAA() );
		}

		return buffer_aa.toString();
	}

	public void remapPos69( int lowRange, int highRange ) throws SequenceException
	{
		// The range is given counting from 1 and is converted to list indices; both ends are
		// inclusive and must lie within aminoAcids.
		int low = lowRange - 1;
		int hi = highRange - 1;
		int pos69 = 69 - 1;

		for( int i = low; i <= hi; i++ )
		{
			// Each insertion in the range other than the one at position 69 is moved to position
			// 69, and the differences are rebuilt after every move.
			if( i != pos69 && aminoAcids.get( i ).getClass() == Insertion.class )
			{
				if( i < pos69 )
				{
					shiftRight( i, pos69 );
				}
				else
				{
					shiftLeft( pos69, i );
				}

				determineMutations();
			}
		}

	}

	private void shiftLeft( int i, int j ) throws SequenceException {

		for( int x = j; x > i; x-- )
		{
			// Walks from j down to i. The entry at x keeps only its last three bases as a plain
			// codon, and its leading bases join the entry before it as an insertion. For example,
			// with AAA/K before GGGCCC/T, the result is an Insertion AAAGGG/K followed by CCC/T.
			String na1 = aminoAcids.get( x - 1 ).getNucleicAcid();
			String na2 = aminoAcids.get( x ).getNucleicAcid();

			Insertion ins = new Insertion( na1 + na2.substring( 0, na2.length() - 3 ), aminoAcids.get( x - 1 ).getWildType() );
			AminoAcid_TLIU aa = new AminoAcid_TLIU( na2.substring( na2.length() - 3 ), aminoAcids.get( x ).getWildType() );
			// indexOf runs before aminoAcids.set, while the list still holds the old insertion
			// object that is being replaced.
			insertions.set( insertions.indexOf( aminoAcids.get( x ) ), ins );
			aminoAcids.set( x - 1, ins );
			aminoAcids.set( x, aa );
		}

	}

	private void shiftRight( int i, int j ) throws SequenceException
	{

		for( int x = i; x < j; x++ )
		{
			// Walks from i up to j. The entry at x keeps its first three bases as a plain codon,
			// and the rest are prepended to the next entry, making it an insertion. For example,
			// AAAGGG/K before CCC/T becomes AAA/K followed by an Insertion GGGCCC/T.
			String na1 = aminoAcids.get( x ).getNucleicAcid();
			String na2 = aminoAcids.get( x + 1 ).getNucleicAcid();

			AminoAcid_TLIU aa = new AminoAcid_TLIU( na1.substring( 0, 3 ), aminoAcids.get( x ).getWildType() );
			Insertion ins = new Insertion( na1.substring( 3 ) + na2, aminoAcids.get( x + 1 ).getWildType() );

			insertions.set( insertions.indexOf( aminoAcids.get( x ) ), ins );
			aminoAcids.set( x, aa );
			aminoAcids.set( x + 1, ins );
		}

	}

	public Integer getFirstAAposition() {
		return alignment_firstAAposition;
	}

	public Integer getAlignment_firstAAposition() {
		return alignment_firstAAposition;
	}

	public void setAlignment_firstAAposition(Integer alignment_firstAAposition) {
		this.alignment_firstAAposition = alignment_firstAAposition;
	}

	public Integer getAlignment_firstNAposition() {
		return alignment_firstNAposition;
	}

	public void setAlignment_firstNAposition(Integer alignment_firstNAposition) {
		this.alignment_firstNAposition = alignment_firstNAposition;
	}

	/**
	 * Reads one process stream to its end, keeping every line with a newline appended. An
	 * IOException is printed, and whatever was read before it is kept.
	 */
	class StreamGobbler extends Thread
	{
		InputStream is;
		String type;
		StringBuilder sb;

		StreamGobbler( InputStream is, String type )
		{
			this.is = is;
			this.type = type;
			this.sb = new StringBuilder();
		}

		StringBuilder getOutput() {
			return this.sb;
		}

		public void run()
		{
			try
			{
				// No charset is given, so the platform default decodes the program's output.
				InputStreamReader isr = new InputStreamReader( is );
				BufferedReader br = new BufferedReader( isr );
				String line=null;
				while( ( line = br.readLine() ) != null )
				{
					sb.append( line ).append( "\n" );
				}
			} catch( IOException ioe )
			{
				ioe.printStackTrace();
			}
		}
	}

}
