/*
 * Stand-in for the outside ASI interpreter library (org.fstrf.stanfordAsiInterpreter), which no
 * registry serves. Written for this project from its callers only (StanfordAlgorithm_usingFSTRF
 * and AbstractReport.setAlgorithm); it is not the published interpreter.
 */
package org.fstrf.stanfordAsiInterpreter.resistance.definition;

/**
 * What a rule hands out when its condition applies: a {@link LevelDefinition} or a
 * {@link CommentDefinition}.
 */
public interface Definition {
}
