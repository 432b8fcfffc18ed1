/*
 * Class with one constructor taking a string and two ints.
 */
package unnamed;

class Triple {

    public Triple(String left, int middle, int right) {
    }
}
