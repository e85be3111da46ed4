/*
 * Renders drug-resistance interpretation results as XML text assembled in StringBuilders. A
 * complete document is resultHeader, which opens the DrugResistance_Interpretation root and writes
 * algorithm metadata, then result blocks, then resultFooter, which closes the root; the caller
 * must join them in that order for the root to enclose the results, while errorReport builds a
 * whole failure document on its own. Sequence input goes through getSequenceResult, which reads
 * per-gene alignment data from the algorithm and calls the summary, mutation, quality, drug-score
 * and comment writers in a fixed order. Mutation-list input goes through getMutationsResult, which
 * reuses the mutation, drug-score and comment writers. Content flags, names and the submitted
 * sequence list come from inherited fields.
 */
package edu.stanford.hiv.algorithm.reports;

import edu.stanford.hiv.algorithm.Comment;
import edu.stanford.hiv.algorithm.Drug;
import edu.stanford.hiv.algorithm.DrugScore;
import edu.stanford.hiv.algorithm.IAlgorithm;
import edu.stanford.hiv.algorithm.inputs.InputFactory;
import edu.stanford.hiv.algorithm.inputs.TextVariationsFile;
import edu.stanford.hiv.algorithm.sequence.Difference;
import edu.stanford.hiv.algorithm.sequence.Gene;
import edu.stanford.hiv.algorithm.sequence.IN;
import edu.stanford.hiv.algorithm.sequence.PR;
import edu.stanford.hiv.algorithm.sequence.RT;
import edu.stanford.hiv.algorithm.sequence.Sequence;
import edu.stanford.hiv.algorithm.sequence.SequenceQA;
import edu.stanford.hiv.algorithm.sequence.align.AlignmentException;
import edu.stanford.hiv.utilities.ArrayListSorter;
import edu.stanford.hiv.utilities.Constants;
import edu.stanford.hiv.utilities.StringUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This creates an XML report from the results of an interpretation or mutations request
 */
public class TrueXmlReport extends AbstractReport
{
    /**
     * Orders differences by position; differences at the same position are equal, so they keep
     * their order
     */
    public static class DifferenceComparator implements Comparator<Difference>
    {
        /**
         * Returns 0 for the same object or equal positions, otherwise the sign of the position
         * difference: positions 30 and 46 give -1, 46 and 30 give 1. Arrays.sort with a comparator
         * is a stable sort, which is why equal positions stay in input order.
         */
        @Override
        public int compare(Difference d1, Difference d2)
        {
            // Identity shortcut only; the position tests below would also return 0 for the same
            // object.
            if (d1 == d2)
            {
                return 0;
            }
            else if (d1.getPosition() == d2.getPosition())
            {
                return 0;
            }
            else if (d1.getPosition() < d2.getPosition())
            {
                return -1;
            }
            else
            {
                return 1;
            }
        }
    }

    /**
     * One shared instance serves every sort in this class; the comparator holds no state, so
     * sharing it between calls needs no synchronisation.
     */
    private static DifferenceComparator differenceComparator = new DifferenceComparator();

    /**
     * Construct an XML report based on original input sequences produced for a
     * request
     *
     * @param key Key for processing request
     * @param sequenceList Array of sequences submitted for the report
     */
    public TrueXmlReport(String key, String... sequenceList)
    {
        super(key, sequenceList);
    }

    /**
     * Construct an XML report based on mutation lists
     *
     * @param key         String representation of the ID assigned to the submission request
     *
     * @param mutationsList Array of mutations submitted for the report
     */
    public TrueXmlReport(String key, String[][][] mutationsList)
    {
        super(key, mutationsList);
    }
    
    /**
     * Retrieve subsection of result node for a specific sequence
     *
     * @param clean Cleaned input sequence
     * @param alg Algorithm object used to create the report
     *
     * @return Sub-section of result report containing info on a single sequence
     */
    @Override
    protected String getSequenceResult(Sequence clean, IAlgorithm alg)
    {
        StringBuilder report = new StringBuilder();
        
        report.append("\n");

        // The result element opened here is closed at the end of the method; every branch in
        // between appends only nested nodes.
        report.append(indentLine(1, "<result>"));

        report.append(indentLine(2, "<success>true</success>"));

        report.append(indentLine(2, "<inputSequence>"));

        // The checksum is taken over the same cleaned data that is written in the sequence node
        // below, so the two always describe one string.
        report.append(indentLine(3, "<md5sum>" + StringUtils.getMD5sum(clean.getData()) + "</md5sum>"));

        // A leading FASTA marker is stripped, so a name of ">S1" is written as "S1"; a null or
        // empty name leaves the name node out entirely.
        String holdName = clean.getName();

        if (holdName != null && holdName.length() > 0)
        {
            if (holdName.startsWith(">"))
            {
                holdName = holdName.substring( 1 );
            }

            report.append(indentLine(3, "<name>" + escapeXml(holdName) + "</name>"));
        }

        report.append(indentLine(3, "<sequence>" + escapeXml(clean.getData()) + "</sequence>"));

        report.append(indentLine(2, "</inputSequence>"));

        // getGene may return null; a null gene is treated exactly like a gene that is not present
        // in the sequence. The same pattern repeats for RT and IN.
        Gene pr = alg.getGene( Constants.GeneName.PR );

        boolean prPresent = false;

        if (pr != null)
        {
            prPresent = pr.getGenePresentInSequence();
        }

        Gene rt = alg.getGene( Constants.GeneName.RT );

        boolean rtPresent = false;

        if (rt != null)
        {
            rtPresent = rt.getGenePresentInSequence();
        }

        Gene in = alg.getGene( Constants.GeneName.IN );

        boolean inPresent = false;

        if (in != null)
        {
            inPresent = in.getGenePresentInSequence();
        }

        // A geneData block is written for each of the three genes even when absent, so a
        // successful result always carries three blocks, each with gene and present nodes;
        // mutations and quality data are added only for present genes.
        report.append(indentLine(2, "<geneData>"));

        // dumpSummaryNode tolerates a null gene, which is why it runs before the presence test
        // while the other two writers run only inside it.
        dumpSummaryNode( pr, Constants.GeneName.PR, report );

        if (prPresent)
        {
            dumpMutations( pr, report );
            dumpSequenceQA_helper( pr, Constants.GeneName.PR, report );
        }

        report.append(indentLine(2, "</geneData>"));

        report.append(indentLine(2, "<geneData>"));

        dumpSummaryNode( rt, Constants.GeneName.RT, report );

        if (rtPresent)
        {
            dumpMutations( rt, report );
            dumpSequenceQA_helper( rt, Constants.GeneName.RT, report);
        }

        report.append(indentLine(2, "</geneData>"));
        report.append(indentLine(2, "<geneData>"));

        dumpSummaryNode( in, Constants.GeneName.IN, report );

        if( inPresent ) {
            dumpMutations( in, report );
            dumpSequenceQA_helper( in, Constants.GeneName.IN, report );
        }

        report.append(indentLine(2, "</geneData>"));

        // add the sequenceQualityCounts node
        if (prPresent || rtPresent || inPresent)
        {
            // Only present genes are collected, so the totals below sum over at most three genes
            // and absent genes add nothing.
            ArrayList<Gene> geneAL = new ArrayList<Gene>(3);

            int insertionCt = 0;

            int deletionCt = 0;

            int ambiguousCt = 0;

            int stopCt = 0;

            int frameshiftCt = 0;

            if (prPresent)
            {
                geneAL.add( pr );
            }

            if (rtPresent)
            {
                geneAL.add( rt );
            }

            if( inPresent ) {
                geneAL.add( in );
            }

            for( int ii = 0; ii < geneAL.size(); ii++ ) {
                Gene holdGene = geneAL.get( ii );

                // One try covers the whole gene: if a getter throws AlignmentException, counts
                // already added for that gene stay in the totals and the remaining counts for that
                // gene are skipped, then the loop moves on to the next gene.
                try {
                    if (holdGene.getSequenceQA() != null)
                    {
                        if (holdGene.getSequenceQA().getRFShifts() != null)
                        {
                            frameshiftCt += holdGene.getSequenceQA().getRFShifts().size();
                        }
                    }

                    if (holdGene.getAmbiguousCodons() != null)
                    {
                        ambiguousCt += holdGene.getAmbiguousCodons().size();
                    }

                    if (holdGene.getStopCodons() != null)
                    {
                        stopCt += holdGene.getStopCodons().size();
                    }

                    // Insertions and deletions are counted from the difference types; a gene with
                    // two insertions and one deletion adds 2 and 1. Any other difference type is
                    // counted in neither total.
                    Difference[] diffs = holdGene.getDifferenceList();

                    for (int jj = 0; jj < diffs.length; jj++)
                    {
                        // The type is compared through its string form, so only a type whose
                        // toString is exactly "INSERTION" or "DELETION" is counted.
                        if (diffs[jj].getType().toString().equals( "INSERTION" ))
                        {
                            insertionCt++;
                        }
                        else if (diffs[jj].getType().toString().equals( "DELETION" ))
                        {
                            deletionCt++;
                        }
                    }
                }
                catch( AlignmentException e ) {
                // this catch does not need to do anything - it just 'keeps on truckin'
                }
            }

            // now generate node
            report.append(indentLine(2, "<sequenceQualityCounts>"));

            // All five count nodes are written, including zero counts, whenever at least one gene
            // is present; with no present gene the whole node is left out.
            report.append(indentLine(3, "<insertions>" + insertionCt + "</insertions>"));

            report.append(indentLine(3, "<deletions>" + deletionCt + "</deletions>"));

            report.append(indentLine(3, "<ambiguous>" + ambiguousCt + "</ambiguous>"));

            report.append(indentLine(3, "<stops>" + stopCt + "</stops>"));

            report.append(indentLine(3, "<frameshifts>" + frameshiftCt + "</frameshifts>"));

            report.append(indentLine(2, "</sequenceQualityCounts>"));
        }

        // add the drug score nodes to the report
        dumpDrugScores(alg, report, prPresent, rtPresent);

        ArrayList<Comment> commentAL;

        // The assignment inside the condition runs only when comment output is enabled, and
        // short-circuiting means getComments is never called when the flag is off; a null or empty
        // list writes nothing.
        if ( reportContent_MutationComments &&
                ( commentAL = alg.getComments() ) != null &&
                commentAL.size() > 0 )
        {
            report.append("\n");

            int mutationCommentCnt = 0;

            int drugCommentCnt = 0;

            // count mutation and drug comments
            for (int i = 0; i < commentAL.size(); i++)
            {
                if (commentAL.get(i).getDrug() != null && commentAL.get(i).getDrug().length() > 0)
                {
                    drugCommentCnt++;
                }
                else
                {
                    mutationCommentCnt++;
                }
            }

            // mutation comments
            for (int i = 0; i < commentAL.size(); i++)
            {
                if ( (commentAL.get(i).getDrug() == null) || (commentAL.get(i).getDrug().length() == 0) )
                {
                    report.append(indentLine(2, "<comment id=\"" + commentAL.get(i).getID() + "\">"));

                    // The gene is the first two characters of the comment ID, so an ID beginning
                    // with "RT" yields RT; an ID shorter than two characters makes substring
                    // throw.
                    report.append(indentLine(3, "<gene>" + commentAL.get(i).getID().substring(0, 2) + "</gene>"));

                    if ((commentAL.get(i).getGrouping() != null) && (commentAL.get(i).getGrouping().length() > 0))
                    {
                        report.append(indentLine(3, "<grouping>" + commentAL.get(i).getGrouping() + "</grouping>"));
                    }

                    // Every non-digit is removed, so "M184V" gives position "184". Here the
                    // mutation string is dereferenced without a null test, so plain comments must
                    // carry one.
                    report.append(indentLine(3, "<position>" + commentAL.get(i).getMutationString().replaceAll("[^\\d]", "") + "</position>"));

                    // Only the comment text passes through escapeXml; the ID, grouping and
                    // mutation string are written as they are.
                    report.append(indentLine(3, "<commentString>" + escapeXml(commentAL.get(i).getText()) + "</commentString>"));

                    report.append(indentLine(3, "<mutationString>" + commentAL.get(i).getMutationString() + "</mutationString>"));

                    report.append(indentLine(2, "</comment>"));
                }
            }

            // drug comments
            for (int i = 0; i < commentAL.size(); i++)
            {
                if (commentAL.get(i).getDrug() != null && commentAL.get(i).getDrug().length() > 0)
                {
                    report.append(indentLine(2, "<drugComment id=\"" + commentAL.get(i).getID() + "\">"));

                    report.append(indentLine(3, "<gene>" + commentAL.get(i).getID().substring(0, 2) + "</gene>"));

                    if (commentAL.get(i).getGrouping() != null && commentAL.get(i).getGrouping().length() > 0)
                    {
                        report.append(indentLine(3, "<grouping>" + commentAL.get(i).getGrouping() + "</grouping>"));
                    }

                    // Drug comments tolerate a null mutation string: both position and
                    // mutationString are then left out. An empty string still writes an empty
                    // position node but no mutationString node.
                    if (commentAL.get(i).getMutationString() != null)
                    {
                        report.append(indentLine(3, "<position>" + (commentAL.get(i).getMutationString().replaceAll("[^\\d]", "")) + "</position>"));
                    }

                    report.append(indentLine(3, "<commentString>" + escapeXml(commentAL.get(i).getText()) + "</commentString>"));

                    report.append(indentLine(3, "<drug>" + commentAL.get(i).getDrug() + "</drug>"));

                    if (commentAL.get(i).getMutationString() != null && commentAL.get(i).getMutationString().length() > 0)
                    {
                        report.append(indentLine(3, "<mutationString>" + commentAL.get(i).getMutationString() + "</mutationString>"));
                    }

                    report.append(indentLine(2, "</drugComment>"));
                }
            }
        }

        // Closing tag at level 1 matches the opening result tag, keeping each result block
        // balanced on its own.
        report.append(indentLine(1, "</result>"));

        return report.toString();
    }

    /**
     * Create a report for a mutations request
     */
    @Override
    public String getMutationsResult(Difference[] prDiffs,
                                    Difference[] rtDiffs,
                                    Difference[] inDiffs,
                                    IAlgorithm alg)
    {
        // Unlike getSequenceResult, there is no input sequence or quality data here, and a gene
        // gets a geneData block only when its difference array is non-null.
        StringBuilder report = new StringBuilder();

        boolean prPresent = false;

        boolean rtPresent = false;
        
        boolean inPresent = false;

        report.append("\n");

        report.append(indentLine(1, "<result>"));

        report.append(indentLine(2, "<success>true</success>"));

        // A non-null but empty array still marks the gene present and writes its geneData block;
        // dumpMutations then adds no mutation nodes because it returns early on length 0.
        if (prDiffs != null)
        {
            prPresent = true;

            report.append(indentLine(2, "<geneData>"));

            report.append(indentLine(3, "<gene>PR</gene>"));

            report.append(indentLine(3, "<present>true</present>"));

            // Passing a null gene makes dumpMutations take the gene name from the second argument
            // and look up atypical mutations in the variations file instead of the gene.
            dumpMutations(null, Constants.GeneName.PR, prDiffs, report);

            report.append(indentLine(2, "</geneData>"));
        }

        if (rtDiffs != null)
        {
            rtPresent = true;

            report.append(indentLine(2, "<geneData>"));

            report.append(indentLine(3, "<gene>RT</gene>"));

            report.append(indentLine(3, "<present>true</present>"));

            dumpMutations(null, Constants.GeneName.RT, rtDiffs, report);

            report.append(indentLine(2, "</geneData>"));
        }

        if( inDiffs != null ) {
            inPresent = true;

            report.append(indentLine(2, "<geneData>"));

            report.append(indentLine(3, "<gene>IN</gene>"));

            report.append(indentLine(3, "<present>true</present>"));

            dumpMutations(null, Constants.GeneName.IN, inDiffs, report);

            report.append(indentLine(2, "</geneData>"));
        }

        // add the drug score nodes to the report
        dumpDrugScores(alg, report, prPresent, rtPresent);

        ArrayList<Comment> commentAL;

        // Comment output follows the same rules as in getSequenceResult: flag and non-empty list
        // required, plain comments first, then drug comments.
        if ( reportContent_MutationComments &&
                (commentAL = alg.getComments()) != null &&
                commentAL.size() > 0 )
        {
            report.append("\n");

            int mutationCommentCnt = 0;

            int drugCommentCnt = 0;

            // count mutation and drug comments
            for (int i = 0; i < commentAL.size(); i++)
            {
                if (commentAL.get(i).getDrug() != null && commentAL.get(i).getDrug().length() > 0)
                {
                    drugCommentCnt++;
                }
                else
                {
                    mutationCommentCnt++;
                }
            }

            for (int i = 0; i < commentAL.size(); i++)
            {
                if ( (commentAL.get(i).getDrug() == null) || (commentAL.get(i).getDrug().length() == 0) )
                {
                    report.append(indentLine(2, "<comment id=\"" + commentAL.get(i).getID() + "\">"));

                    // The gene comes from the first two characters of the comment ID, so IDs must
                    // have at least two characters.
                    report.append(indentLine(3, "<gene>" + commentAL.get(i).getID().substring(0, 2) + "</gene>"));

                    if ((commentAL.get(i).getGrouping() != null) && (commentAL.get(i).getGrouping().length() > 0))
                    {
                        report.append(indentLine(3, "<grouping>" + (commentAL.get(i).getGrouping()) + "</grouping>"));
                    }

                    report.append(indentLine(3, "<position>" + (commentAL.get(i).getMutationString().replaceAll("[^\\d]", "")) + "</position>"));

                    report.append(indentLine(3, "<commentString>" + escapeXml(commentAL.get(i).getText()) + "</commentString>"));

                    report.append(indentLine(3, "<mutationString>" + (commentAL.get(i).getMutationString()) + "</mutationString>"));

                    report.append(indentLine(2, "</comment>"));
                }
            }

            for (int i = 0; i < commentAL.size(); i++)
            {
                if ( (commentAL.get(i).getDrug() != null) && (commentAL.get(i).getDrug().length() > 0))
                {
                    report.append(indentLine(2, "<drugComment id=\"" + commentAL.get(i).getID() + "\">"));

                    report.append(indentLine(3, "<gene>" + (commentAL.get(i).getID().substring(0, 2)) + "</gene>"));

                    if ( (commentAL.get(i).getGrouping() != null) && (commentAL.get(i).getGrouping().length() > 0) )
                    {
                        report.append(indentLine(3, "<grouping>" + (commentAL.get(i).getGrouping()) + "</grouping>"));

                    }

                    // A null mutation string drops the position node, and an empty one drops only
                    // the mutationString node, as in the sequence report.
                    if (commentAL.get(i).getMutationString() != null)
                    {
                        report.append(indentLine(3, "<position>" + (commentAL.get(i).getMutationString().replaceAll("[^\\d]", "")) + "</position>"));
                    }

                    report.append(indentLine(3, "<commentString>" + escapeXml(commentAL.get(i).getText()) + "</commentString>"));

                    report.append(indentLine(3, "<drug>" + (commentAL.get(i).getDrug()) + "</drug>"));

                    if ( (commentAL.get(i).getMutationString() != null) && (commentAL.get(i).getMutationString().length() > 0) )
                    {
                        report.append(indentLine(3, "<mutationString>" + (commentAL.get(i).getMutationString()) + "</mutationString>"));
                    }

                    report.append(indentLine(2, "</drugComment>"));
                }
            }
        }

        // Closes the result block opened at the top of this method.
        report.append(indentLine(1, "</result>"));

        return report.toString();
    }

    @Override
    public String errorNode(String msg, String seq)
    {
        // Failure result for a raw sequence string: the checksum is computed from the string as
        // given and the sequence is escaped before output; no name node is written.
        StringBuilder report = new StringBuilder(1000);

        report.append(indentLine(1, "<result>"));

        report.append(indentLine(2,"<success>false</success>"));

        report.append(indentLine(2, "<inputSequence>"));

        report.append(indentLine(3,"<md5sum>"+StringUtils.getMD5sum(seq)+"</md5sum>"));

        report.append(indentLine(3,"<sequence>"+escapeXml(seq)+"</sequence>"));

        report.append(indentLine(2, "</inputSequence>"));

        report.append(indentLine(2, "<errorMessage>"+escapeXml(msg)+"</errorMessage>"));

        report.append(indentLine(1, "</result>"));

        return report.toString();
    }

    @Override
    public String errorNode(String msg, String seq, String seqTags)
    {
        // Produces the same failure structure as the two-argument form: success false, input
        // checksum and escaped sequence, then the escaped message.
        StringBuilder report = new StringBuilder(1000);

        report.append(indentLine(1, "<result>"));

        report.append(indentLine(2,"<success>false</success>"));

        report.append(indentLine(2, "<inputSequence>"));

        report.append(indentLine(3,"<md5sum>"+StringUtils.getMD5sum(seq)+"</md5sum>"));

        report.append(indentLine(3,"<sequence>"+escapeXml(seq)+"</sequence>"));

        report.append(indentLine(2, "</inputSequence>"));

        report.append(indentLine(2, "<errorMessage>"+escapeXml(msg)+"</errorMessage>"));

        report.append(indentLine(1, "</result>"));

        return report.toString();
    }

    @Override
    public String errorNode(String msg, Sequence inSequence, String md5sum)
    {
        // Here the checksum comes from the caller rather than being computed, and it is escaped
        // like any other text. inSequence must be non-null; its name is written when non-empty
        // and, unlike getSequenceResult, keeps any leading marker.
        StringBuilder report = new StringBuilder(1000);

        report.append(indentLine(1, "<result>"));

        report.append(indentLine(2,"<success>false</success>"));

        report.append(indentLine(2, "<inputSequence>"));

        report.append(indentLine(3,"<md5sum>"+escapeXml(md5sum)+"</md5sum>"));

        if( inSequence.getName() != null && inSequence.getName().length() > 0 ) {
          report.append(indentLine(3,"<name>"+escapeXml(inSequence.getName())+"</name>"));
        }

        report.append(indentLine(3,"<sequence>"+escapeXml(inSequence.getData())+"</sequence>"));

        report.append(indentLine(2, "</inputSequence>"));

        report.append(indentLine(2, "<errorMessage>"+escapeXml(msg)+"</errorMessage>"));

        report.append(indentLine(1, "</result>"));

        return report.toString();
    }

    @Override
    public String errorNode(String msg, String[][] muts)
    {
        // The smallest failure block: only the escaped message inside result, with no success or
        // input nodes.
        StringBuilder report = new StringBuilder(1000);

        report.append(indentLine(1, "<result>"));

        report.append(indentLine(2, "<errorMessage>"+escapeXml(msg)+"</errorMessage>"));

        report.append(indentLine(1, "</result>"));

        return report.toString();
    }

    /**
     * Create the sub-node for a gene
     */
    private void dumpSummaryNode( Gene gene, Constants.GeneName tag, StringBuilder report )
    {
        // The gene and present nodes are always written, even for a null gene, which is reported
        // as present false.
        report.append(indentLine(3, "<gene>" + tag.toString() + "</gene>"));

        boolean isPresent = false;

        if( gene != null ) {
            isPresent = gene.getGenePresentInSequence();
        }

        if( isPresent ) {
            report.append(indentLine(3, "<present>true</present>"));
        }
        else {
            report.append(indentLine(3, "<present>false</present>"));
        }

        // Two independent try blocks: an exception in the alignment block is printed to standard
        // error and ends that block, leaving the lines already appended in the report, while the
        // subtype block is still attempted.
        if( isPresent )
        {
            try {
                // consensus sequence

                String consensus = null;

                // The consensus comes from the static getter of the class matching the tag, not
                // from the gene instance.
                if (tag.equals(Constants.GeneName.PR)) {
                    consensus = PR.getConsensus();
                } 
                else if (tag.equals(Constants.GeneName.RT)) {
                    consensus = RT.getConsensus();
                } 
                else if (tag.equals(Constants.GeneName.IN)) {
                    consensus = IN.getConsensus();
                }
                
                report.append( indentLine(3, "<consensus>" + consensus + "</consensus>"));
                report.append( indentLine(3, "<alignedNASequence>" + gene.getAlignedNASequence() + "</alignedNASequence>"));
                report.append( indentLine(3, "<alignedAASequence>" + gene.getAlignedAASequence() + "</alignedAASequence>"));
                report.append( indentLine(3, "<firstAA>" + gene.getFirstAAPosition() + "</firstAA>"));
                report.append( indentLine(3, "<lastAA>" + gene.getLastAAPosition() + "</lastAA>"));
            }
            catch( Exception e ) {
                e.printStackTrace( System.err );
            }

            try {
                // subtype node

                report.append(indentLine(3, "<subtype>"));
                // Type and similarity come straight from the gene; no formatting is applied to the
                // similarity value.
                report.append(indentLine(4, "<type>" + gene.getSubtype() + "</type>"));
                report.append(indentLine(4, "<percentSimilarity>" + gene.getPercentSimilarity() + "</percentSimilarity>"));
                report.append(indentLine(3, "</subtype>"));
            }
            catch( Exception e ) {
                e.printStackTrace( System.err );
            }
        }
    }

    /**
     * Dump sequence quality analysis data for a gene
     */
    private void dumpSequenceQA_helper(Gene gene,
                                       Constants.GeneName tag,
                                       StringBuilder report)
    {
        // The opening quality tag is written first and the closing tag after the catch, so the
        // element is closed even when an exception cuts the content short.
        report.append(indentLine(3, "<quality>"));

        try {
            ArrayList<SequenceQA.RFShift> rfShifts = gene.getSequenceQA().getRFShifts();

            // Frameshifts are listed whenever the gene is present, independent of the QA flag; the
            // remaining nodes depend on reportContent_QAanalysis.
            if (rfShifts.size() > 0)
            {
                for (SequenceQA.RFShift rfShift: rfShifts)
                {
                    report.append(indentLine(4, "<frameshift>"));
                    report.append(indentLine(5, "<position>" + rfShift.getAminoAcidPosition() + "</position>"));
                    report.append(indentLine(5, "<length>" + rfShift.getLength() + "</length>"));
                    report.append(indentLine(5, "<rawAlignBlock>" + rfShift.getRawAlignmentBlock() + "</rawAlignBlock>"));
                    report.append(indentLine(4, "</frameshift>"));
                }
            }

            if( reportContent_QAanalysis ) {
                // positions of any ambiguous amino acids
                ArrayList<Integer> ambiguousCodons = gene.getAmbiguousCodons();

                // Ambiguous positions are sorted with ArrayListSorter before output; stop codon
                // positions below are written in the order the gene returns them.
                ArrayListSorter.sort(ambiguousCodons, false, false);

                for (Iterator<Integer> iter = ambiguousCodons.iterator(); iter.hasNext();)
                {
                    Integer position = iter.next();

                    report.append(indentLine(4, "<ambiguous>" + position + "</ambiguous>"));
                }

                // positions of any gene stop codons
                ArrayList<Integer> stopCodons = gene.getStopCodons();

                for (Iterator<Integer> iter = stopCodons.iterator(); iter.hasNext(); )
                {
                    Integer position = iter.next();

                    report.append(indentLine(4, "<stop>" + position + "</stop>"));
                }

                int[] stopAndFS = null;

                // Stop and frameshift positions are merged into one array and sorted ascending:
                // stops at 120 and 45 with a frameshift at 88 give "45, 88, 120". A stop and a
                // frameshift at the same position both appear. When both lists are empty the node
                // is omitted.
                if( stopCodons.size() + gene.getSequenceQA().getRFShifts().size() > 0 ) {
                  stopAndFS = new int[ stopCodons.size() + gene.getSequenceQA().getRFShifts().size() ];

                  int arrayCtr = 0;

                  for( int ii = 0; ii < stopCodons.size(); ii++ ) {

                    stopAndFS[ arrayCtr ] = stopCodons.get(ii).intValue();
                    arrayCtr++;
                  }

                  for( int ii = 0; ii < gene.getSequenceQA().getRFShifts().size(); ii++ ) {
                    stopAndFS[ arrayCtr ] = gene.getSequenceQA().getRFShifts().get(ii).getAminoAcidPosition();
                    arrayCtr++;
                  }

                  Arrays.sort( stopAndFS );

                  report.append("                <stopAndFrameshiftPositions>" );

                  // The separator goes before every element except the first, so a single position
                  // is written with no comma.
                  for( int ii = 0; ii < stopAndFS.length; ii++ ) {
                    if( ii > 0 ) {
                      report.append(", " );
                    }

                    report.append( stopAndFS[ ii ] );
                  }

                  report.append("</stopAndFrameshiftPositions>\n");
                }

                // The href node is always written while QA output is on, empty when there is no
                // image link, so readers can rely on its presence.
                if (gene.getSequenceQA().getImageLink() != null)
                {
                    report.append(indentLine(4, "<href>" + gene.getSequenceQA().getImageLink() + "</href>"));
                }
                else
                {
                    report.append(indentLine(4, "<href></href>"));
                }
            }
        }
        catch( Exception e ) {
            // Any exception is printed to standard output and the stack trace to standard error;
            // the report keeps what was appended before the failure.
            System.out.println("*** Exception thrown");

            e.printStackTrace();
        }

        report.append(indentLine(3, "</quality>"));
    }

    /**
     * XML-specific result header
     *
     * @return   The resultHeader value
     */
    @Override
    public String resultHeader()
    {
        StringBuilder header = new StringBuilder("");

        // Pattern is two-digit day, abbreviated month, four-digit year, 24-hour time and time
        // zone; it is used only when no reportDate was supplied.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss z");

        header.append( indentLine(0,"<?xml version=\"1.0\" standalone=\"yes\"?>") );

        // The root element opened here stays open; resultFooter closes it after the result blocks.
        header.append( indentLine(0,"<DrugResistance_Interpretation>") );

        header.append( indentLine(1, "<algorithmName>" + algorithmName + "</algorithmName>") );

        header.append( indentLine(1, "<algorithmVersion>" + algorithmVersion + "</algorithmVersion>") );

        header.append( indentLine(1, "<webServiceVersion>beta-1.0.1</webServiceVersion>") );

        header.append( indentLine(1, "<schemaVersion>1.0</schemaVersion>") );

        // The submission name is optional and escaped because it is free text.
        if (reportName != null)
        {
            header.append( indentLine(1, "<submissionName>" + escapeXml(reportName) + "</submissionName>") );
        }

        if (reportDate == null)
        {
            header.append( indentLine(1, "<dateTime>" + df.format( new Date() ) + "</dateTime>") );
        }
        else
        {
            // A supplied reportDate is written verbatim, with no reformatting to the pattern
            // above.
            header.append( indentLine(1, "<dateTime>" + reportDate + "</dateTime>") );
        }

        // These two flag nodes appear only when the matching content is switched off; their
        // absence means the content is included.
        if( ! reportContent_QAanalysis ) {
            header.append( indentLine(1, "<reportQualityAnalysis>false</reportQualityAnalysis>") );
        }

        if( ! reportContent_MutationScores ) {
            header.append( indentLine(1, "<reportScoring>false</reportScoring>") );
        }

        return header.toString();
    }

    @Override
    public String resultFooter()
    {
        // Closes the root element opened by resultHeader.
        return indentLine(0,"</DrugResistance_Interpretation>");
    }

    /**
     * Private method to insert a drug score node
     */
    private void dumpDrugScores(IAlgorithm inAlg, StringBuilder report,
                                boolean prPresent, boolean rtPresent) {
        // Works in two passes. The first gathers, for each drug class, the distinct differences
        // that any drug of that class has a partial score for, then sorts each class list by
        // position. The second writes one drugScore node per drug whose gene is present, listing
        // every difference of its class. Example: if one PI scores 46I and another scores 90M,
        // both PI nodes list 46I and 90M, each showing 0 for the one it does not score.
        Drug[] drugs = inAlg.getDrugs();

        HashMap<Drug, DrugScore> map = inAlg.getDrugScores();

        ArrayList<Difference> prDiffAL = null;

        ArrayList<Difference> nrtiDiffAL = null;

        ArrayList<Difference> nnrtiDiffAL = null;

        Difference[] prDiffArray = null;

        Difference[] nrtiDiffArray = null;

        Difference[] nnrtiDiffArray = null;

        Difference[] holdDiffArray = null;

        boolean firstDrug = true;

        // collect the differences scored for drugs of each class

        for( Drug d : drugs ) {

            // Every drug returned by getDrugs needs an entry in the score map; a missing entry
            // would make getPartialScores throw on null.
            DrugScore holdDrugScore = map.get( d );

            Iterator<Map.Entry<Difference, Double>> pdsIter = holdDrugScore.getPartialScores().getPartialScores().entrySet().iterator();

            while( pdsIter.hasNext() )
            {
                // Only the keys matter in this pass; the partial score values are read later per
                // drug in dumpPartialScores.
                Difference holdDiff = pdsIter.next().getKey();

                if( d.getType().equals(Constants.DrugClass.PI) )
                {
                    if (prDiffAL == null )
                    {
                        prDiffAL = new ArrayList<Difference>(15);
                    }

                    // contains relies on Difference equality, so the same difference scored by
                    // several drugs of one class is kept once; each check scans the list, which is
                    // linear per insertion.
                    if (!prDiffAL.contains(holdDiff))
                    {
                        prDiffAL.add( holdDiff );
                    }
                }
                else if( d.getType().equals(Constants.DrugClass.NRTI) )
                {
                    if (nrtiDiffAL == null)
                    {
                        nrtiDiffAL = new ArrayList<Difference>(15);
                    }

                    if (!nrtiDiffAL.contains( holdDiff ))
                    {
                        nrtiDiffAL.add( holdDiff );
                    }
                }
                else if( d.getType().equals(Constants.DrugClass.NNRTI))
                {
                    if (nnrtiDiffAL == null)
                    {
                        nnrtiDiffAL = new ArrayList<Difference>(15);
                    }

                    if (!nnrtiDiffAL.contains( holdDiff ))
                    {
                        nnrtiDiffAL.add( holdDiff );
                    }
                }
            }
        }

        // Lists are created lazily, so a class with no scored differences keeps a null array and
        // its drugs get no partialScore nodes.
        if( prDiffAL != null ) {
            prDiffArray = convertToDiffArray( prDiffAL );

            Arrays.sort( prDiffArray, differenceComparator );
        }

        if( nrtiDiffAL != null ) {
            nrtiDiffArray = convertToDiffArray( nrtiDiffAL );

            Arrays.sort( nrtiDiffArray, differenceComparator );
        }

        if( nnrtiDiffAL != null ) {
            nnrtiDiffArray = convertToDiffArray( nnrtiDiffAL );

            Arrays.sort( nnrtiDiffArray, differenceComparator );
        }

        // end building DifferenceArrays

        for( Drug d : drugs ) {
            // The first pass looked at all drugs, but output is limited to drugs whose gene is
            // present according to the two flags.
            if( d.genePresent( prPresent, rtPresent ) ) {

                DrugScore holdDrugScore = map.get( d );

                // A single blank line precedes the first drug node written; when no drug
                // qualifies, nothing at all is appended.
                if( firstDrug ) {
                    report.append("\n");

                    firstDrug = false;
                }

                report.append( indentLine(2, "<drugScore>") );

                report.append( indentLine(3, "<drugCode>" + d.getName() + "</drugCode>") );

                report.append( indentLine(3, "<genericName>" + d.getGenericName() + "</genericName>") );

                report.append( indentLine(3, "<type>" + d.getType() + "</type>") );

                // A raw score of negative infinity writes no score node. Whole values are written
                // without a fraction: 15.0 becomes "15" through Math.round, while 12.5 stays
                // "12.5".
                if (holdDrugScore.getRawScore() != Double.NEGATIVE_INFINITY)
                {
                    if (Math.rint(holdDrugScore.getRawScore()) == holdDrugScore.getRawScore())
                    {
                        report.append( indentLine(3,"<score>" + Math.round( holdDrugScore.getRawScore() ) + "</score>") );
                    }
                    else
                    {
                        report.append( indentLine(3, "<score>" + holdDrugScore.getRawScore() + "</score>") );
                    }
                }

                if( holdDrugScore.getResistanceLevelDefined() ) {
                    report.append( indentLine(3,"<resistanceLevel>" + holdDrugScore.getResistanceLevel() + "</resistanceLevel>") );
                }

                if( holdDrugScore.getResistanceLevelText() != null ) {
                    report.append( indentLine(3,"<resistanceLevelText>" + holdDrugScore.getResistanceLevelText() + "</resistanceLevelText>") );
                }

                // The three-step level is written for every qualifying drug, unlike the optional
                // resistance level and text above.
                report.append( indentLine(3,"<threeStepResistanceLevel>" + holdDrugScore.get3StepResistanceLevel() + "</threeStepResistanceLevel>") );

                // holdDiffArray is reassigned for every drug, including null for a class other
                // than these three, so one drug's list can never carry over to the next.
                if( d.getType().equals( Constants.DrugClass.PI ) ) {
                    holdDiffArray = prDiffArray;
                }
                else if( d.getType().equals( Constants.DrugClass.NNRTI ) ) {
                    holdDiffArray = nnrtiDiffArray;
                }
                else if( d.getType().equals( Constants.DrugClass.NRTI ) ) {
                    holdDiffArray = nrtiDiffArray;
                }
                else {
                    holdDiffArray = null;
                }

                dumpPartialScores( holdDrugScore, report, holdDiffArray );

                report.append( indentLine(2, "</drugScore>") );
            }
        }
    }

    /**
     * Prepare drug-scores partial diffs
     */
    private void dumpPartialScores( DrugScore ds, StringBuilder report, Difference[] inAllDiffs )
    {
         // With no class differences there is nothing to list, so no partialScore node is written.
         if( inAllDiffs == null || inAllDiffs.length == 0 ) { return; }

         HashMap<Difference,Double> partialScoreHash = ds.getPartialScores().getPartialScores();

         // report all differences of the drug class, scored or not
         for( int ii = 0; ii < inAllDiffs.length; ii++ ) {

             Difference diff = inAllDiffs[ ii ];

             report.append( indentLine(3, "<partialScore>") );

             report.append( indentLine( 4,"<mutation>" + diff + "</mutation>") );

             Double holdDouble;

             // A difference missing from this drug's map is written with score 0; a value of
             // negative infinity writes no score node at all; whole numbers print without a
             // fraction, as in dumpDrugScores.
             if( ( holdDouble = partialScoreHash.get( diff ) ) != null ) {
                if( holdDouble.doubleValue() != Double.NEGATIVE_INFINITY ) {
                  if( Math.rint( holdDouble.doubleValue() ) == holdDouble.doubleValue() ) {
                    report.append( indentLine(4, "<score>" + Math.round( holdDouble.doubleValue() ) + "</score>") );
                  }
                  else {
                     report.append( indentLine(4, "<score>" + holdDouble.doubleValue() + "</score>") );
                  }
                }
             }
             else {
                report.append( indentLine( 4, "<score>0</score>" ) );
             }

             // The full mutation string is added only when it differs from the short form already
             // written in the mutation node.
             if( ! diff.toString().equals( diff.getDiffString() ) )
             {
                 report.append( indentLine(4, "<fullMutationString>" + diff.getDiffString() + "</fullMutationString>") );
             }

             report.append( indentLine(3,"</partialScore>") );
         }
    }

    /**
     * XML method to print mutation node in a certain gene
     */
    private void dumpMutations(Gene inGene, Constants.GeneName inGeneName, Difference[] diffs, StringBuilder report)
    {
        // A null or empty array writes nothing and skips the variations file lookup below.
        if (diffs == null || diffs.length == 0)
        {
            return;
        }
        
        Constants.GeneName geneName = null;
        
        TextVariationsFile varFile = null;

        ArrayList<Integer> atypicalCodons = null;
        
        // With a gene object, the name comes from its exact runtime class, compared with ==, so a
        // subclass of PR, RT or IN matches none and leaves the name null; without one, the
        // caller's name is used.
        if( inGene != null )
        {
            if (inGene.getClass() == PR.class)
            {
                geneName = Constants.GeneName.PR;
            }
            else if (inGene.getClass() == RT.class)
            {
                geneName = Constants.GeneName.RT;
            }
            else if( inGene.getClass() == IN.class) {
                geneName = Constants.GeneName.IN;
            }
        }
        else {
            geneName = inGeneName;
        }

        // Atypical mutations come from one of two sources: the gene's atypical codon positions for
        // sequence input, or the gene's variations file for mutation-only input. If loading either
        // fails, both stay null and no mutation is marked atypical.
        if( inGene == null )
        {
            // no gene object, only the array of Differences (mutations only request),
            // so the variations file is needed here

            try {
                if (geneName.equals(Constants.GeneName.PR))
                {
                    varFile = InputFactory.getInstance().getVariationsFilePR();
                }
                else if (geneName.equals(Constants.GeneName.RT))
                {
                    varFile = InputFactory.getInstance().getVariationsFileRT();
                }
                else if( geneName.equals(Constants.GeneName.IN) ) {
                    varFile = InputFactory.getInstance().getVariationsFileIN();
                }
            }
            catch (IOException ioe)
            {
                System.out.println("*** IOException thrown in trying to get TextVariationsFile instance" );
            }
        }
        else
        {
            try {
                atypicalCodons = inGene.getAtypicalCodons();
            }
            catch (AlignmentException ae)
            {
                  atypicalCodons = null;
            }
        }

        // print mutation nodes here

        Arrays.sort(diffs, differenceComparator);

        for (int i = 0; i < diffs.length; i++)
        {
            report.append(indentLine(3, "<mutation>"));

            // Classification is looked up by gene name, position and cleaned difference string.
            report.append(indentLine(4, "<classification>" + Difference.getMutationClassification(geneName, diffs[i].getPosition(), diffs[i].getCleanDifferenceString()) + "</classification>"));

            String holdType = "";

            if (diffs[i].getType() != null)
            {
                holdType = diffs[i].getType().toString().toLowerCase();
            }

            report.append(indentLine(4, "<type>" + (holdType) + "</type>"));

            // Everything up to and including the first underscore is dropped, so "abc_K" becomes
            // "K"; a string without an underscore is kept whole.
            String transNA = diffs[i].getOriginalDifferenceString();

            if (transNA.indexOf('_') >= 0)
            {
                transNA = transNA.substring(transNA.indexOf("_")+1);
            }

            // The mutation string is wild type, position and difference with stops joined, so "M",
            // 184 and "V" give "M184V".
            report.append(indentLine(4, "<mutationString>" + (diffs[i].getWildType()) + (diffs[i].getPosition()) + (diffs[i].getDifferenceString_wStops()) + "</mutationString>"));

            report.append(indentLine(4, "<wildType>" + (diffs[i].getWildType()) + "</wildType>"));

            report.append(indentLine(4, "<position>" + (diffs[i].getPosition()) + "</position>"));

            // Insertions from sequence input get the full nucleic-acid and translated detail; from
            // mutation-only input they get just an empty translatedNA node.
            if (diffs[i].getType().toString().equals("INSERTION"))
            {
                if (sequenceList != null)
                {
                    report.append(indentLine(4, "<nucleicAcid>" + (diffs[i].getNucleicAcid()) + "</nucleicAcid>"));

                    report.append(indentLine(4, "<translatedNA>" + (diffs[i].getAminoAcidInsertionBase()) + "</translatedNA>"));

                    report.append(indentLine(4, "<insertionString>" + (diffs[i].getOriginalDifferenceString()) + "</insertionString>"));

                    report.append(indentLine(4, "<insertionNucleicAcid>" + (diffs[i].getInsertionNucleicAcid()) + "</insertionNucleicAcid>"));

                    report.append(indentLine(4, "<insertionTranslatedNA>" + (diffs[i].getInsertionAminoAcid()) + "</insertionTranslatedNA>"));
                }
                else
                {
                    report.append(indentLine(4, "<translatedNA></translatedNA>"));
                }

            }
            else
            {
                // The nucleicAcid node depends on the inherited sequenceList being non-null, which
                // separates sequence-based reports from mutation-list ones.
                if (sequenceList != null)
                {
                    report.append(indentLine(4, "<nucleicAcid>" + (diffs[i].getNucleicAcid()) + "</nucleicAcid>"));
                }

                report.append(indentLine(4, "<translatedNA>" + (transNA) + "</translatedNA>"));
            }

            // The variations file takes precedence when loaded; the gene's codon list is checked
            // only otherwise. The atypical node is written only when true, never as false.
            if( varFile != null ) {
                if (varFile.isAtypical(diffs[i].getPosition(),
                                       diffs[i].getDifferenceString_wStops()))
                {
                    report.append(indentLine(4, "<atypical>true</atypical>"));
                }
            }
            else if( atypicalCodons != null && atypicalCodons.contains( diffs[i].getPosition() ) ){
               report.append(indentLine( 4,"<atypical>true</atypical>"));
            }

            report.append(indentLine(3, "</mutation>"));
        }
    }

    /**
     * XML method to print mutation node in a certain gene
     *
     * Nothing is printed if the gene is null or its differences can't be retrieved
     */
    private void dumpMutations(Gene gene, StringBuilder report)
    {
        // Any failure to obtain the differences skips the mutation nodes silently; the gene name
        // is then derived from the gene's class, so null is passed for it.
        if( gene == null ) { return; }

        Difference[] diffs = null;

        try {
            diffs = gene.getDifferenceList();
        }
        catch( Exception e ) { return; }

        dumpMutations( gene, null, diffs, report );
    }

    /**
     * This method returns an error XML report when it's not possible to use
     * the TrueXmlReport object
     *
     */
    public static String errorReport(String msg,String inAlgVersion)
    {
        // Builds a complete standalone document, header, one failed result and closing root,
        // without instance state; unlike resultHeader it writes no schema version, date or content
        // flags.
        StringBuilder report = new StringBuilder("");

        report.append( indentLine(0,"<?xml version=\"1.0\" standalone=\"yes\"?>") );

        report.append( indentLine(0,"<DrugResistance_Interpretation>") );

        report.append( indentLine(1,"<algorithmName>BLAH</algorithmName>") );

        // The version is escaped, since it arrives as caller text, unlike the fixed name above.
        report.append( indentLine(1,"<algorithmVersion>" + escapeXml(inAlgVersion) + "</algorithmVersion>") );

        report.append( indentLine(1,"<webServiceVersion>beta-1.0.1</webServiceVersion>") );

        report.append( indentLine(1,"<result>") );

        report.append( indentLine(2,"<success>false</success>") );

        report.append( indentLine(2,"<errorMessage>"+escapeXml(msg)+"</errorMessage>") );

        report.append( indentLine(1,"</result>") );

        report.append( indentLine(0,"</DrugResistance_Interpretation>") );

        return report.toString();
    }
    
    private static Difference[] convertToDiffArray( ArrayList<Difference> inAL ) {

      // Copies elements in list order; a null list gives null, and an empty list gives an empty
      // array.
      if( inAL == null ) { return null; }

      Difference[] retDiffs = new Difference[ inAL.size() ];

      for( int ii = 0; ii < inAL.size(); ii++ ) {
        retDiffs[ ii ] = inAL.get( ii );
      }

      return retDiffs;
    }

    /**
     * Encode text for use as XML character data or attribute content
     */
    private static String escapeXml( String text ) {

      // Null passes through unchanged, so concatenating the result prints "null". The five
      // predefined XML entities are replaced: "a<b & 'c'" becomes "a&lt;b &amp; &apos;c&apos;".
      // Every other character, control characters included, is copied as it is.
      if( text == null ) { return null; }

      StringBuilder sb = new StringBuilder( text.length() );

      for( int ii = 0; ii < text.length(); ii++ ) {
        char c = text.charAt( ii );

        switch( c ) {
          case '&':  sb.append( "&amp;" );  break;
          case '<':  sb.append( "&lt;" );   break;
          case '>':  sb.append( "&gt;" );   break;
          case '"':  sb.append( "&quot;" ); break;
          case '\'': sb.append( "&apos;" ); break;
          default:   sb.append( c );
        }
      }

      return sb.toString();
    }
}
