/*
 * Checked exception XMLStringBuilder.fechar throws when the given tag is not the innermost open
 * one, or when no tag is open.
 */
package evtevex.util.xml;

public class XMLStringBuilderException extends Exception
{
    public XMLStringBuilderException()
    {
        super();
    }

    public XMLStringBuilderException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public XMLStringBuilderException(String message)
    {
        super(message);
    }

    public XMLStringBuilderException(Throwable cause)
    {
        super(cause);
    }
}
