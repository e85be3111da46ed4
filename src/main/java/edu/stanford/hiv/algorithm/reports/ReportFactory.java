/*
 * Turns a report kind into a live IReport by reflection. Each ReportType constant's toString
 * returns a fully qualified class name. getReport loads that class, finds its public constructor
 * taking a String and the runtime array class of the second argument, and invokes it with both
 * arguments. Any failure along the way is printed to standard error and null is returned, so
 * callers must check the result.
 */
package edu.stanford.hiv.algorithm.reports;

import java.lang.reflect.Constructor;

/**
 * Report factory provides shortcut for various methods to call Stanford Algorithm
 *
 * @see IReport
 *
 */
public final class ReportFactory {

    /**
     * toString is overridden on each constant, so it yields the class name to load rather than the
     * constant name.
     */
    public static enum ReportType {
        SIMPLE {
            @Override
            public String toString() {
                return ("edu.stanford.hiv.algorithm.reports.SimpleReport");
            }
        },
        DETAIL {
            @Override
            public String toString() {
                return ("edu.stanford.hiv.algorithm.reports.DetailReport");
            }
        },
        TRUEXML {
            @Override
            public String toString() {
                return ("edu.stanford.hiv.algorithm.reports.TrueXmlReport");
            }
        };

        /**
         * Any value other than 1 or 2, including negatives, falls back to SIMPLE; for example 7
         * gives SIMPLE.
         */
        public static final ReportType getTypeFromInt(int intValue) {
            switch (intValue) {
                case 0:
                    return SIMPLE;
                case 1:
                    return DETAIL;
                case 2:
                    return TRUEXML;
                default:
                    return SIMPLE;
            }
        }
    };

    /*
     * Instantiates the report class named by reportType reflectively;
     * returns null if that fails.
     */
    public static final IReport getReport(ReportType reportType, String key, String... sequenceList) {
        IReport report = null;
        try {
            Class cls = Class.forName(reportType.toString());
            Class partypes[] = new Class[2];
            partypes[0] = String.class;
            // A varargs argument arrives as String[], so the target class needs a public (String,
            // String...) constructor.
            partypes[1] = sequenceList.getClass();

            Constructor ct = cls.getConstructor(partypes);

            Object arglist[] = new Object[2];
            arglist[0] = key;
            arglist[1] = sequenceList;

            report = (IReport) ct.newInstance(arglist);

        } catch (Throwable e) {
            System.err.println(e);
        }

        return (report);
    }

    /*
     * Version of getReport() using pre-generated mutations
     */
    public static final IReport getReport(ReportType reportType, String key, String[][][] mutationsList) {
        IReport report = null;
        try {
            Class cls = Class.forName(reportType.toString());
            Class partypes[] = new Class[2];
            partypes[0] = String.class;
            // This is String[][][].class, so only a class declaring a public (String,
            // String[][][]) constructor can be built here; any other ends in null.
            partypes[1] = mutationsList.getClass();

            Constructor ct = cls.getConstructor(partypes);

            Object arglist[] = new Object[2];
            arglist[0] = key;
            arglist[1] = mutationsList;

            report = (IReport) ct.newInstance(arglist);

        } catch (Throwable e) {
            System.err.println(e);
        }

        return (report);
    }
}
