/*
 * Contract for parsing one field out of text at a position, plus the longest text a field may
 * take.
 */
package unnamed;

public interface FieldParser
{

    public abstract int parse(ParseContext context, String text, int position);

    public abstract int getMaxLength();
}
