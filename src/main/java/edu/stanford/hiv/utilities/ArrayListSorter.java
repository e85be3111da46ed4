package edu.stanford.hiv.utilities;

import java.util.ArrayList;

/**
 * Sorts an ArrayList of similar objects in place, either ascending or
 * descending. Small ranges are sorted with an insertion sort, larger ones with
 * a quick sort.<br>
 * <br>
 * <b>Note:</b> The sort uses the ArrayList get and set methods to move the
 * objects inside the given list instead of copying them into a new array.
 * <br><br>
 * <b>Note:</b> In general the data types should implement the Java Comparable
 * interface.
 */
public class ArrayListSorter {

  /**
   * Sorts the whole list. Lists that are null or have fewer than two elements
   * are left untouched.
   * 
   * @param inArrayList
   *          ArrayList to be sorted
   * @param descendingSort
   *          <i>true</i> to sort from highest to lowest or <i>false</i> to sort
   *          from lowest to highest.
   * @param useUpperSort
   *          <i>true</i> to compare two Strings ignoring case (by comparing
   *          their upper case forms).
   * @throws Exception
   *           Thrown when at least one of the objects cannot be cast to
   *           Comparable
   */
  public static void sort(
    ArrayList inArrayList,
    boolean descendingSort,
    boolean useUpperSort) throws Exception {

    /**
     * Return if there is not more than one object in the input <i>inArrayList</i>.
     */
    if ((inArrayList == null) || (inArrayList.size() <= 1)) {
      // A null list, an empty list and a one-element list are all returned unchanged, so the range
      // sort below always gets at least two elements.
      return;
    }

    /**
     * Call the private sort over the whole range from 0 to
     * <i>inArrayList.size()</i>.
     */
    ArrayListSorter.sort(
      inArrayList,
      0,
      inArrayList.size(),
      descendingSort,
      -1,
      useUpperSort,
      false);

  }

  /**
   * Recursive sort of a range of the list. If the <i>_numberElements</i> is
   * below a cutoff of 8, calls the insert sort method, otherwise partitions the
   * range into two subsets around the middle element <i>pPart</i>. Each portion
   * is then recursively sorted.
   *
   * @param inArrayList
   *          ArrayList containing the Objects to be sorted.
   * @param startPoint
   *          int which sets the point to start sorting from in the
   *          <i>inArrayList</i>
   * @param numToSort
   *          int that sets the number of objects to sort.
   * @param descSort
   *          <i>true</i> to sort from highest to lowest or <i>false</i> to sort
   *          from lowest to highest.
   * @param ordinal
   *          int passed on unchanged to the recursive calls.
   * @param upperSort
   *          <i>true</i> to compare two Strings ignoring case.
   * @param useBof
   *          boolean passed on unchanged to the recursive calls.
   * @throws Exception
   *           Thrown when at least one of the objects cannot be cast to
   *           Comparable
   */
  private static void sort(
    ArrayList inArrayList,
    int startPoint,
    int numToSort,
    boolean descSort,
    int ordinal,
    boolean upperSort,
    boolean useBof) throws Exception {

    /**
     * Initialize the local variables
     */
    int _numberElements = numToSort;
    int _theStartPoint = startPoint;

    /**
     * If there are less than 8 elements then do an insert sort and return
     * otherwise do a quick sort.
     */
    if (_numberElements < 8) {
      // Ranges under 8 elements, including the empty or one-element ranges the partition can
      // produce, go to the insertion sort. This is also what ends the recursion.
      ArrayListSorter.insert(
        inArrayList,
        _theStartPoint,
        _numberElements,
        descSort,
        upperSort);
      return;
    }

    /**
     * Determine the partition elements of the quick sort.
     */
    Object pPart = inArrayList.get(_theStartPoint + (_numberElements / 2));
    // Both indexes start one step outside the range because each do-while moves its index before
    // the first compare. In the first pass the pivot element itself stops both scans, and after
    // that the swapped elements do, so neither index leaves the range.
    int ii = _theStartPoint - 1;
    int jj = _numberElements + _theStartPoint;

    /**
     * Loop to compare all the elements to the determined partition.
     */
    while (true) {
      // Ascending: ii stops at the first element not below the pivot and jj at the first element
      // not above it. Elements equal to the pivot stop both scans and get swapped.
      if (!descSort) {
        do {
          ii++;
        } while (ArrayListSorter.compareObjects(
          inArrayList.get(ii),
          pPart,
          upperSort) < 0);
        do {
          jj--;
        } while (ArrayListSorter.compareObjects(
          inArrayList.get(jj),
          pPart,
          upperSort) > 0);
      }

      /**
       * Otherwise sort from Descending
       */
      else {
        // Descending mirrors the ascending scans: ii stops at the first element not above the
        // pivot, jj at the first not below it.
        do {
          ii++;
        } while (ArrayListSorter.compareObjects(inArrayList.get(ii), pPart, upperSort) > 0);
        do {
          jj--;
        } while (ArrayListSorter.compareObjects(inArrayList.get(jj), pPart, upperSort) < 0);
      }

      /**
       * If they have gone out of range of the partition then exit the loop
       */
      if (ii >= jj) {
        // Once the scans meet or cross, every element before ii is on the pivot's left side of the
        // order and every element from ii on is on its right side.
        break;
      }

      /**
       * Switch the items into the correct location
       */
      Object pTemp = inArrayList.get(ii);
      inArrayList.set(ii, inArrayList.get(jj));
      inArrayList.set(jj, pTemp);
    }

    /**
     * Sort both partitions, the smaller one first
     */
    int nr = _theStartPoint + _numberElements - ii;
    // If ii lies left of the middle, the left part is the smaller one. Only the order of the two
    // calls changes; both parts are always sorted.
    if (ii < (_theStartPoint + (_numberElements / 2))) {
      ArrayListSorter.sort(
        inArrayList,
        _theStartPoint,
        ii - _theStartPoint,
        descSort,
        ordinal,
        upperSort,
        useBof);
      ArrayListSorter.sort(
        inArrayList,
        ii,
        nr,
        descSort,
        ordinal,
        upperSort,
        useBof);
    }
    else {
      ArrayListSorter.sort(
        inArrayList,
        ii,
        nr,
        descSort,
        ordinal,
        upperSort,
        useBof);
      ArrayListSorter.sort(
        inArrayList,
        _theStartPoint,
        ii - _theStartPoint,
        descSort,
        ordinal,
        upperSort,
        useBof);
    }

  }

  /**
   * Insertion sort of the <i>numToSort</i> objects starting at
   * <i>startPoint</i> in the input <i>inArrayList</i>.
   *
   * @param inArrayList
   *          ArrayList containing the Objects to be sorted.
   * @param startPoint
   *          int which sets the point to start sorting from in the
   *          <i>inArrayList</i>
   * @param numToSort
   *          int that sets the number of objects to sort.
   * @param descSort
   *          <i>true</i> to sort from highest to lowest or <i>false</i> to sort
   *          from lowest to highest.
   * @param upperSort
   *          <i>true</i> to compare two Strings ignoring case.
   * @throws Exception
   *           Thrown when at least one of the objects cannot be cast to
   *           Comparable
   */
  public static void insert(
    ArrayList inArrayList,
    int startPoint,
    int numToSort,
    boolean descSort,
    boolean upperSort) throws Exception {

    /**
     * Start at the Start Point +1 and compare through the Number of Elements;
     */
    for (int ii = startPoint + 1; ii < (startPoint + numToSort); ii++) {

      /**
       * Select the entry that is being examined, shift the preceding entries
       * that belong after it one place forward and insert it into its correct
       * location.
       */
      Object _compareObject1 = inArrayList.get(ii);
      // jj walks left from the element just before the one being inserted and stops at startPoint,
      // never below it.
      int jj = ii - 1;
      if (!descSort) {
        // Because the test is <= 0, equal elements are shifted too. The new element therefore
        // lands before its equals, so equal elements do not keep their original order.
        while ((jj >= startPoint)
          && (ArrayListSorter.compareObjects(
            _compareObject1,
            inArrayList.get(jj),
            upperSort) <= 0)) {
          inArrayList.set(jj + 1, inArrayList.get(jj));
          jj--;
        }
      }
      else {
        while ((jj >= startPoint)
          && (ArrayListSorter.compareObjects(
            _compareObject1,
            inArrayList.get(jj),
            upperSort) >= 0)) {
          inArrayList.set(jj + 1, inArrayList.get(jj));
          jj--;
        }
      }
      // jj + 1 is the slot left free by the last shift, or the element's own slot if nothing
      // moved.
      inArrayList.set(jj + 1, _compareObject1);
    }
  }

  /**
   * Casts the two input objects to the the class <i>Comparable</i> and then
   * makes a call to its method <i>compareTo</i> to really determine how the two
   * objects should compare to each other and return that value. A null object
   * sorts before any other object; two Strings are compared ignoring case when
   * <i>upperSort</i> is set.
   *
   * @param inObject1
   *          Object to compare
   * @param inObject2
   *          Object to compare
   * @param upperSort
   *          <i>true</i> to compare two Strings ignoring case.
   * @return int value less than, equal to or greater than 0 if
   *         <i>inObject1</i> less than, equal to or greater than
   *         <i>inObject2</i>
   * @throws Exception
   *           Thrown when at least one of the objects cannot be cast to
   *           Comparable
   */
  public static int compareObjects(
    Object inObject1,
    Object inObject2,
    boolean upperSort) throws Exception {

    /**
     * Return the predetermined values if one of the sides is null
     */
    if ((inObject1 == null) && (inObject2 != null)) {
      // A null sorts before any non-null object, which puts nulls first ascending and last
      // descending. Two nulls are equal.
      return -1;
    }
    else if ((inObject1 != null) && (inObject2 == null)) {
      return 1;
    }
    else if ((inObject1 == null) && (inObject2 == null)) {
      return 0;
    }

    // The exact class check matches only Strings, since String is final. Any other pair goes
    // through compareTo.
    if (upperSort
      && (inObject1.getClass() == String.class)
      && (inObject2.getClass() == String.class)) {
      return (((String) inObject1).toUpperCase()).compareTo(((String) inObject2).toUpperCase());
    }

    // compareTo throws ClassCastException for objects that are not Comparable or whose types do
    // not match. Only the message of the new Exception reaches the caller.
    try {

      /**
       * Cast the objects to the chosen Java Comparable class and then call its
       * method to compare them and return that value.
       */
      int comparisonValue = ((Comparable) inObject1).compareTo(inObject2);

      /**
       * Return the determined value
       */
      return comparisonValue;
    }
    catch (ClassCastException e) {

      /**
       * Passes on an exception indicating that it appears that one of the
       * objects can't be sorted
       */
      throw new Exception(
        "At least one of the objects being sorted cannot be cast to the 'Comparable' class.");

    }

  }

}
