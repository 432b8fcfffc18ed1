/*
 * Declares a single boolean test that callers evaluate through check.
 */
package unnamed;

interface Condition
{

    public abstract boolean check();
}
