/*
 * Scores one sequence's protease, reverse-transcriptase and integrase mutations against an ASI
 * resistance-rule XML and keeps the resulting drug scores and comments. The constructor does all
 * the work: it accepts either Gene subclasses or Difference arrays, builds a
 * position-to-Difference map per gene, loads the rule XML, and evaluates each gene named in the
 * XML that is also present in the input. Evaluation walks drug classes, drugs and their
 * conditions, turning level definitions into PartialScores and comment definitions into Comment
 * objects. The getters then read only the state the constructor filled in, so they are meant to be
 * called after construction.
 */
package edu.stanford.hiv.algorithm;

import edu.stanford.hiv.algorithm.inputs.InputFactory;
import edu.stanford.hiv.algorithm.sequence.Difference;
import edu.stanford.hiv.algorithm.sequence.Gene;
import edu.stanford.hiv.algorithm.sequence.IN;
import edu.stanford.hiv.algorithm.sequence.PR;
import edu.stanford.hiv.algorithm.sequence.RT;
import edu.stanford.hiv.algorithm.sequence.Sequence;
import edu.stanford.hiv.algorithm.sequence.SequenceException;
import edu.stanford.hiv.algorithm.sequence.align.AlignmentException;
import edu.stanford.hiv.utilities.Constants;
import edu.stanford.hiv.utilities.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fstrf.stanfordAsiInterpreter.resistance.AsiTransformer;
import org.fstrf.stanfordAsiInterpreter.resistance.definition.CommentDefinition;
import org.fstrf.stanfordAsiInterpreter.resistance.definition.Definition;
import org.fstrf.stanfordAsiInterpreter.resistance.definition.LevelDefinition;
import org.fstrf.stanfordAsiInterpreter.resistance.evaluate.EvaluatedCondition;
import org.fstrf.stanfordAsiInterpreter.resistance.evaluate.EvaluatedDrug;
import org.fstrf.stanfordAsiInterpreter.resistance.evaluate.EvaluatedDrugClass;
import org.fstrf.stanfordAsiInterpreter.resistance.evaluate.EvaluatedGene;
import org.fstrf.stanfordAsiInterpreter.resistance.grammar.AsiGrammarAdapter;
import org.fstrf.stanfordAsiInterpreter.resistance.grammar.StringMutationComparator;
import org.fstrf.stanfordAsiInterpreter.resistance.xml.XmlAsiTransformer;

/**
 * Holds per-sequence results, so one instance is built for each sequence evaluated.
 */
public class StanfordAlgorithm_usingFSTRF implements IAlgorithm {
    private String name;
    /**
     * Records which input form the constructor received; it picks the evaluation branch and the
     * CommentRules constructor used.
     */
    private boolean useGeneObjects=false;
    /**
     * Filled only when Gene objects are passed; getGene and dump read from it, so both see nothing
     * in Difference-array mode.
     */
    private HashMap<String ,Gene> genes = new HashMap<String ,Gene>();
    private HashMap<String, Difference[]> diffs = new HashMap<String, Difference[]> (); // pojo versions of input sequences
    private CommentRules commentRules;
    /**
     * Keyed by Drug; a later LevelDefinition for the same drug replaces the earlier PartialScores.
     */
    private HashMap<Drug,PartialScores> drugPartialScores = new HashMap<Drug,PartialScores>();
    /**
     * Gets an entry only for drugs that have both stored partial scores and a highest level
     * definition (see populateDrugScores).
     */
    private HashMap<Drug,DrugScore> drugDrugScores = new HashMap<Drug,DrugScore>();
    private HashMap<String, HashMap<Integer, Difference>> diffMap; // list of mutations indexed by gene, position
    /**
     * Finds the first run of digits in a mutation string, e.g. "M184V" or "184V" both give 184,
     * which is used as the position key into diffMap.
     */
    private static final Pattern mutNumPattern = Pattern.compile("(\\d+)");


	/**
	 * Every step of the evaluation runs here, so a failure in parsing the XML or evaluating a gene
	 * surfaces as an AlgorithmException from construction.
	 */
	public StanfordAlgorithm_usingFSTRF(String inName, Constants.Algorithm algorithmName, String algorithmXMLstring, 
            Object inPRobject, Object inRTobject, Object inINobject) throws AlgorithmException {
        name = inName; //the name of this sequence
        HashMap<String, HashMap<String, Comment>> comments = new HashMap<String, HashMap<String, Comment>>();  // <geneName, <commentId, comment>>
       
        //initialization...
        if ( (inPRobject != null && inPRobject.getClass().getSuperclass().equals(Gene.class)) ||
        		(inRTobject != null && inRTobject.getClass().getSuperclass().equals(Gene.class)) ||
        		(inINobject != null && inINobject.getClass().getSuperclass().equals(Gene.class)) ) {
            useGeneObjects=true;
            // Null arguments are skipped, so any subset of the three genes can be supplied.
            for (Gene gene : new Gene[]{(PR) inPRobject, (RT) inRTobject, (IN) inINobject}) {
                if (gene != null) {
                    comments.put(gene.getName(), new HashMap<String, Comment>());
                    genes.put(gene.getName(),gene);
                    // The map is created lazily, so it stays null if no gene is present.
                    if (diffMap == null){
                        diffMap = new HashMap<String, HashMap<Integer,Difference>> (3);
                    }
                    diffMap.put(gene.getName(), gene.getDifferenceMap());
                }
            }
        } else if ((inPRobject != null && inPRobject.getClass().equals(Difference[].class)) ||
				(inRTobject != null && inRTobject.getClass().equals(Difference[].class)) ||
				(inINobject != null && inINobject.getClass().equals(Difference[].class)) ) {
		        // Keys here are the fixed strings "PR", "RT" and "IN", which must match the gene
		        // names used in the rule XML for evaluation to find them.
		        useGeneObjects=false;
		        //step 1. save the differences to the hash
		        if (inPRobject != null) diffs.put("PR",(Difference[]) inPRobject); 
		        if (inRTobject != null) diffs.put("RT",(Difference[]) inRTobject); 
		        if (inINobject != null) diffs.put("IN",(Difference[]) inINobject); 
		        // prepare the comments list
		        for (String geneName : this.diffs.keySet()){
		            if (diffs.get(geneName) != null) {
		            		comments.put(geneName, new HashMap<String, Comment>());
		                if (diffMap == null){
		                    diffMap = new HashMap<String, HashMap<Integer,Difference>> (3);
		                }
    		             // getDifferenceMap returns null for an empty array, so an empty gene
    		             // still gets a comments entry but a null position map.
    		             diffMap.put(geneName, getDifferenceMap(diffs.get(geneName)));
		            } 
		        }
        }
        //Now we have 3 maps - diffs (sample input mutations), diffMap (hashmap pos->diff), 
        // comments(hashmap commentId -> comment) (empty comments)
        
        //Use ASIxmlFile to set up algorithm rules...////////////////////////////////////////
        try {
	        // The transformer parses the rule XML into rule Gene definitions keyed by gene name.
	        AsiTransformer transformer = new XmlAsiTransformer(true);
	        StringMutationComparator comparator = new StringMutationComparator(false);
        		        
	        Map<String, org.fstrf.stanfordAsiInterpreter.resistance.definition.Gene> geneMap = null;
	        
	        // A USER algorithm is read from the supplied XML string, decoded with the platform
	        // default charset by getBytes(); any other algorithm is read from the file
	        // InputFactory names for it.
	        if (algorithmName.equals(Constants.Algorithm.USER)) //a user provided algorithm...
	        	geneMap = transformer.transform(new ByteArrayInputStream(algorithmXMLstring.getBytes()));
	        else
		        // create genes and drugs contained in XML
	        try (FileInputStream algorithmStream = new FileInputStream(InputFactory.getInstance().getAlgorithm_ASIxmlFile(algorithmName))) {
	        	geneMap = transformer.transform(algorithmStream);
	        }
	        
	        // evaluate input genes with algorithm rules:
	        // iterate over genes defined in the XML
	        for (String geneName: geneMap.keySet()) {
	          
	          if (useGeneObjects) {
	        			Gene uGene = genes.get(geneName);
	    							if (uGene != null) {
				              	if (geneMap.get(geneName) != null) {
				              // Both branches produce mutation strings from the same input; this
				              // one delegates to the Gene object, the other uses
				              // getDifferenceAsStringList below.
				              List<String> mutations = uGene.getDifferenceAsStringList();
					                // evaluate matches the mutation strings against the gene's
					                // rules using the comparator and returns drug-class, drug and
					                // gene-level conditions.
					                EvaluatedGene evaluatedGene = geneMap.get(geneName).evaluate(mutations, comparator);
					                HashMap<String, Comment> geneComments = comments.get(geneName);
					                populateCommentsAndScores(evaluatedGene, geneComments, geneName); // do the actual evaluation
				              	}
	    							}
	          } else {
	        			Difference[] uGene = this.diffs.get(geneName);
	        			
	        			if (uGene != null) {
			              List<String> mutations = getDifferenceAsStringList(this.diffs.get(geneName));
				              	if (geneMap.get(geneName) != null) {
					                EvaluatedGene evaluatedGene = geneMap.get(geneName).evaluate(mutations, comparator);
					                
					                HashMap<String, Comment> geneComments = comments.get(geneName);
					                populateCommentsAndScores(evaluatedGene, geneComments, geneName); // do the actual evaluation
				              	}
    							}
	          }
	  
	        }
	        
	        //now we have: drugPartialScores (from evaluatedGene), drugDrugScores, comments(populated during evaluation)
		// This section sets up the commentRules
		if (this.useGeneObjects()){
		      commentRules = new CommentRules(diffMap.get("PR"),diffMap.get("RT"),diffMap.get("IN"),
		          comments.get("PR"),comments.get("RT"),comments.get("IN"));
	 	}else{
	    		commentRules = new CommentRules(diffMap.get("PR"),diffMap.get("RT"),diffMap.get("IN"));
	    }
		} catch (Exception e) {
			e.printStackTrace(System.err);
			throw new AlgorithmException("Some problem while computing algorithm scores: "+e.getMessage());
		}
    }
	 
	/**
	 * Builds rule-engine mutation strings as position plus difference string, e.g. position 184
	 * with "V" gives "184V"; empty strings, "X" and anything containing "*" are left out.
	 */
	private List<String> getDifferenceAsStringList(Difference[] inDiffs){
        List<String> mutations = new ArrayList<String>();
        for (Difference diff : inDiffs){
            if (diff.getDiffString().length() > 0 && ! diff.getDiffString().equals("X") && ! diff.getDiffString().contains("*")){
                mutations.add(diff.getPosition()+diff.getDiffString());
            }
        }
        return mutations;	 
	}
	 
	 /**
	  * Returns null, not an empty map, when the array is empty; with duplicate positions the later
	  * Difference replaces the earlier one.
	  */
	 private HashMap<Integer, Difference> getDifferenceMap(Difference[] diffs){
	        HashMap<Integer, Difference> diffMap = null;
	        if (diffs.length > 0){
	            diffMap = new HashMap<Integer, Difference> (diffs.length);
	            for (Difference diff : diffs){
	                diffMap.put(diff.getPosition(),diff);
	            }
	            return diffMap;
	        }else{
	            return diffMap;
	        }
	 } 	

  /**
   * Writes a text block: name, processing number, mutations for RT, PR and IN, comment IDs
   * separated by commas, then each drug and its total partial score in sorted drug order.
   */
  public void dump(int procNumber, PrintStream out) throws IOException, AlgorithmException, AlignmentException {
      final String spacer = "######################################################################";
      out.println(spacer+"\nSequence = "+name);
      out.println("Processing_number = "+procNumber); 
      out.print("RT_Mutations = ");
      dumpMutations(this.genes.get("RT"), out);
      out.print("PR_Mutations = ");
      dumpMutations(this.genes.get("PR"), out);
      out.print("IN_Mutations = ");
      dumpMutations(this.genes.get("IN"), out);
      out.print("Comment_IDs = ");
      
      // Reads comments through commentRules rather than the raw comments maps, so the IDs listed
      // are whatever CommentRules returns.
      Comment[] comments = this.getComments().toArray(new Comment[0]);
      for (int i=0; i < comments.length; i++) {
        out.print(comments[i].getID());
        if (i != (comments.length-1)) out.print(",");
      }
      out.print("\n");
      Drug[] drugs = this.drugPartialScores.keySet().toArray(new Drug[0]);
      // Sorting relies on Drug's natural ordering, giving stable output across runs.
      Arrays.sort(drugs);
      for (Drug d : drugs){
          out.println(d.getName()+" = "+this.drugPartialScores.get(d).getTotalScore());
      }
      out.println(spacer+"\n");
}

@Override
public ArrayList<Comment> getComments(){
    return this.commentRules.getComments();
}

@Override
public Drug[] getDrugs(){
  Drug[] drugs = this.drugPartialScores.keySet().toArray(new Drug[0]);
  Arrays.sort(drugs);
  return drugs;
}

@Override
public HashMap<Drug, DrugScore> getDrugScores(){
    return this.drugDrugScores;
}
/**
 * Prints each difference as wild type, position and original difference string, e.g. "M", 184, "V"
 * gives "M184V"; a null gene prints only the newline.
 */
private void dumpMutations(Gene gene, PrintStream out) throws AlignmentException{
    if (gene != null ) {
        Difference[] diffs = gene.getDifferenceList();
        for (int i=0; i < diffs.length; i++) {	
            out.print(diffs[i].getWildType()+diffs[i].getPosition()+diffs[i].getOriginalDifferenceString());
            if (i != (diffs.length - 1)) out.print (",");
        }
    }
    out.println("");
}
  
/**
 * Command-line entry point: reads a FASTA file named by the first argument, builds PR, RT and IN
 * from each sequence, evaluates with the HIVDB rule set and dumps each result numbered from 1.
 */
public static void main(String[] args){
    String inFile = args[0];
    try{ 
        String raw = FileUtils.inhaleTextFile(inFile);
        Sequence[] seqs = Sequence.parseFASTA(raw);
        
        for (int i =0 ; i < seqs.length; i++){
            PR pr = new PR(seqs[i]);
            RT rt = new RT(seqs[i]);
            IN in = new IN(seqs[i]);
            StanfordAlgorithm_usingFSTRF alg = new StanfordAlgorithm_usingFSTRF(seqs[i].getName(),Constants.Algorithm.HIVDB,"",pr,rt,in);
            alg.dump(i+1,System.out);
        }
    }catch ( Exception e){
        System.out.println("Failed!");
    }
}

/**
 * @param inEvaluatedGene - contains both the extracted Comments and the partial score...
 * @param inComments - will be populated with all comments in the input evaluated gene
 * @param inGeneName 
 * @throws SequenceException 
 */
private void populateCommentsAndScores(EvaluatedGene inEvaluatedGene, HashMap<String, Comment> inComments, String inGeneName) throws SequenceException{
 // Drug-level conditions come first, each handled with its drug so level definitions can be
 // scored, then gene-level conditions, which only yield comments.
 Iterator<EvaluatedDrugClass> iter = inEvaluatedGene.getEvaluatedDrugClasses().iterator();
   while (iter.hasNext()) {
    EvaluatedDrugClass evaluatedDrugClass = iter.next();
    
    Iterator<EvaluatedDrug> iter1 = evaluatedDrugClass.getEvaluatedDrugs().iterator();
    while (iter1.hasNext()) {
      EvaluatedDrug evaluatedDrug = iter1.next();
      // A new Drug is built for each evaluated drug; its use as a map key relies on Drug's equals
      // and hashCode matching equal class, name and full name.
      Drug drug = new Drug(evaluatedDrugClass.getDrugClass().getClassName(),evaluatedDrug.getDrug().getDrugName(), 
          evaluatedDrug.getDrug().getDrugFullName());
      
      Iterator<EvaluatedCondition> conditionIter = evaluatedDrug.getEvaluatedConditions().iterator();
      // conditions associated with a particular drug may be empty
      while (conditionIter.hasNext()){
        EvaluatedCondition evaluatedCondition = conditionIter.next();  //do populateCommentAndScores on this condition...
        populateCommentsAndScores(evaluatedCondition, inComments,evaluatedDrug, drug, inGeneName);
      }
      
      // Called after all of the drug's conditions so that drugPartialScores already holds the
      // PartialScores this drug's conditions stored.
      populateDrugScores(drug, evaluatedDrug);
    } //completed handling one drug
   } //completed handling one drug class 
 // handle all condition associated to this gene:
 Iterator<EvaluatedCondition> geneConditionIter = inEvaluatedGene.getGeneEvaluatedConditions().iterator();
 while (geneConditionIter.hasNext()){
    EvaluatedCondition evaluatedCondition = geneConditionIter.next();  //do populateComments on this condition...
    // no drug is applied to conditions associated with a gene
    populateComments(evaluatedCondition, inComments); 
  }
}

/**
 * Combines stored partial scores with the highest level definition's order, S/I/R string and
 * resistance text; if either is missing no DrugScore is stored for the drug.
 */
private void populateDrugScores(Drug drug, EvaluatedDrug inEvaluatedDrug) {
 if (this.drugPartialScores.get(drug) != null && inEvaluatedDrug.getHighestLevelDefinition() != null){
   int levelOrder = inEvaluatedDrug.getHighestLevelDefinition().getOrder();
   String levelSIR = inEvaluatedDrug.getHighestLevelDefinition().getSir();
   String levelOriginal = inEvaluatedDrug.getHighestLevelDefinition().getResistance();
   PartialScores pscores = this.drugPartialScores.get(drug);
   DrugScore drugScore = new DrugScore(pscores, levelOrder, levelSIR, levelOriginal);
   this.drugDrugScores.put(drug,drugScore);
 }
}

private void populateCommentsAndScores(EvaluatedCondition inEvaluatedCondition, HashMap<String, Comment> inComments, 
    EvaluatedDrug inEvaluatedDrug, Drug inDrug, String inGeneName) throws SequenceException {
    // got a condition evaluated against the sequence mutations
    HashMap<Integer, Difference> diffHash = diffMap.get(inGeneName);
    // get all rule definitions associated with this evaluated condition
    Iterator<Definition> iterator = inEvaluatedCondition.getDefinitions().iterator();
    while (iterator.hasNext()) {
      Definition definition =  iterator.next();
      if (definition instanceof LevelDefinition) { // partial score
        // A new PartialScores is made for each level definition and then stored, replacing any
        // earlier one for the same drug.
        PartialScores ps = new PartialScores();
        // The shares of the items scored by several mutations, added once the others are stored.
        HashMap<Difference, Double> combinationScores = new HashMap<Difference, Double>();
        // Scored items carry an explicit score and the mutations that earned it; conditions
        // without them fall through to the scored-mutations branch below.
        if (inEvaluatedCondition.getEvaluator().getScoredItems().size() > 0){
        Iterator<AsiGrammarAdapter.ScoredItem> iter = inEvaluatedCondition.getEvaluator().getScoredItems().iterator();
        while (iter.hasNext()) {  //iterate over mutations which contribute partial scores
          AsiGrammarAdapter.ScoredItem scoredItem =  iter.next();
          double score = scoredItem.getScore();
          // The score of an item carried by several mutations (a combination) is split evenly
          // across their differences and added to their own scores.
          int mutationCount = scoredItem.getMutations().size();
          Iterator<String> iter1 = scoredItem.getMutations().iterator();
          while (iter1.hasNext()) {
            String scoredMutation =  iter1.next();
            // ugly, but have to extract an int from the mutation string
            Matcher matcher = mutNumPattern.matcher(scoredMutation);
            // find() is called without checking its result, so each scored mutation string is
            // expected to contain a digit; a position absent from the input yields a null
            // Difference.
            matcher.find();
            int mutPosition = Integer.parseInt(matcher.group(1));
            Difference diff = diffHash.get(mutPosition);
            // Worked example: an item scored 10 for the pair 41L and 215Y puts 5 into each
            // difference's share, and shares from several combinations on one difference add up
            // through merge.
            if (mutationCount > 1) combinationScores.merge(diff, score / mutationCount, Double::sum);
            else ps.addPartialScoreMax(diff,  score);
          }
        }
        // Shares are applied only after every single-mutation score is stored, so each is added on
        // top of that difference's own score, e.g. own 15 plus share 5 is stored as 20; a
        // difference with no own score starts from 0.
        for (Map.Entry<Difference, Double> share : combinationScores.entrySet()) {
          Double own = ps.getPartialScores().get(share.getKey());
          ps.addPartialScore(share.getKey(), (own == null ? 0 : own) + share.getValue());
        }
        }else if (inEvaluatedCondition.getEvaluator().getScoredMutations().size() > 0 && 
            inEvaluatedCondition.getRuleCondition().getStatement().indexOf("SCORE FROM") == -1){
        Iterator<String> iter = inEvaluatedCondition.getEvaluator().getScoredMutations().iterator();
        while (iter.hasNext()) {
         String scoredMutation =  iter.next();
         // ugly, but have to extract an int from the mutation string
         Matcher matcher = mutNumPattern.matcher(scoredMutation);
         matcher.find();
         int mutPosition = Integer.parseInt(matcher.group(1));
         Difference diff = diffHash.get(mutPosition);
         ps.addPartialScoreMax(diff);
        }
        }
        this.drugPartialScores.put(inDrug,ps);
        
      }else if (definition instanceof CommentDefinition) {
        CommentDefinition commentDefinition = (CommentDefinition) definition;
        // id = geneName_mutation_DRUG/grouping_number
        String mutationString = getMutationString(commentDefinition);
        String drug = getDrugString(commentDefinition);
        String grouping = getGroupingString(commentDefinition);
        String geneName = getGeneName(commentDefinition);
        String notAA = "";
        Iterator<String> iter = inEvaluatedCondition.getEvaluator().getScoredMutations().iterator();
          while (iter.hasNext()) {
            String scoredMutation =  iter.next();
            // One Comment is built per scored mutation, but all share the definition's ID as key,
            // so the map keeps only the last one for each ID.
            Comment comment = new Comment(commentDefinition.getId(),scoredMutation, notAA, commentDefinition.getResistance(),
                false, geneName,mutationString,drug, grouping);
            inComments.put(commentDefinition.getId(),comment);
          }
      }
    }
  }

/**
 * Handles gene-level conditions the same way the drug-level method handles comment definitions;
 * level definitions here are ignored because no drug applies.
 */
private void populateComments(EvaluatedCondition inEvaluatedCondition, HashMap<String, Comment> inComments) throws SequenceException { 
  // got a condition evaluated against the sequence mutations
  // get all rule definitions associated with this evaluated condition
  Iterator<Definition> iterator = inEvaluatedCondition.getDefinitions().iterator();
  while (iterator.hasNext()) {
    Definition definition =  iterator.next();
    if (definition instanceof CommentDefinition) {
      CommentDefinition commentDefinition = (CommentDefinition) definition;  
      String mutationString = getMutationString(commentDefinition);
      String drug = getDrugString(commentDefinition);
      String grouping = getGroupingString(commentDefinition);
      String geneName = getGeneName(commentDefinition);
      String notAA = "";
        Iterator<String> iter = inEvaluatedCondition.getEvaluator().getScoredMutations().iterator();
        while (iter.hasNext()) {
          String scoredMutation =  iter.next();
          Comment comment = new Comment(commentDefinition.getId(),scoredMutation, notAA, commentDefinition.getResistance(),
              false, geneName,mutationString,drug, grouping);
          inComments.put(commentDefinition.getId(),comment);
        }
    }
  }
}

/**
 * Returns the third underscore field, or "Other" when the ID has two fields or fewer, e.g.
 * "RT_Mut184V" gives "Other" and "RT_NNRTI_Special" gives "Special".
 */
private String getGroupingString(CommentDefinition commentDefinition) {
  // a special comment is grouped by a "Special" field following the corresponding
  // mutation pattern in the comment id; we extract it here
  String[] fields = commentDefinition.getId().split("_");
  String grouping = "Other";
  if (fields.length > 2)
    grouping = fields[2];
  return grouping;
}

/**
 * For a non-"Special" grouping, returns the second field with its first three characters dropped,
 * e.g. "RT_Mut184V" gives "184V"; a "Special" comment gets null.
 */
private String getMutationString(CommentDefinition commentDefinition) {
  // a special comment is grouped by a "Special" field following the corresponding
  // mutation pattern in the comment id; we extract it here
  String[] fields = commentDefinition.getId().split("_");
  String grouping = "Other";
  if (fields.length > 2)
    grouping = fields[2];
  
  String mutationString = null;
  if (!grouping.equals("Special")) {
    // The ID needs at least two fields here, since fields[1] is read whenever the grouping is not
    // "Special".
    mutationString = fields[1].substring(3); // strip the Mut prefix
  }
  return mutationString;
}

/**
 * The inverse of getMutationString: only a "Special" comment gets a value, the raw second field,
 * e.g. "RT_NNRTI_Special" gives "NNRTI"; others get null.
 */
private String getDrugString(CommentDefinition commentDefinition) {
  // a special comment is grouped by a "Special" field following the corresponding
  // mutation pattern in the comment id; we extract it here
  String[] fields = commentDefinition.getId().split("_");
  String grouping = "Other";
  if (fields.length > 2)
    grouping = fields[2];
  
  String drugString = null;
  if (grouping.equals("Special")) {
    drugString = fields[1]; 
  }

  return drugString;
}

/**
 * Takes the text before the first underscore, or the whole ID when it has none.
 */
private String getGeneName(CommentDefinition commentDefinition) {
  // the gene name is the first field of the comment id
  String[] fields = commentDefinition.getId().split("_");
  String geneName = fields[0];
  return geneName;
}

@Override
public boolean useGeneObjects(){
	return this.useGeneObjects;
};
@Override
public String getName(){
	return this.name;
};
@Override
public Gene getGene(Constants.GeneName inGeneName){
	if (this.genes.get(inGeneName.toString()) != null ){
		return this.genes.get(inGeneName.toString());
	}else{
		return null;
	}
};
@Override
public String getVersion(){
	return _getVersion();
};
/**
 * Static so the version can be read without building an instance; getVersion simply delegates to
 * it.
 */
public static String _getVersion(){
	return "5.1.3 modified for FSTRF"	;
};

}
