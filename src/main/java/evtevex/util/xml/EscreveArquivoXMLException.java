/*
 * Checked exception EscreveArquivoXML throws for calls made in the wrong state, such as unbalanced
 * tags or a file not open, and for I/O failures.
 */
package evtevex.util.xml;

public class EscreveArquivoXMLException extends Exception
{
    public EscreveArquivoXMLException(String mensagem, Throwable causa)
    {
        super(mensagem, causa);
    }

    public EscreveArquivoXMLException(String mensagem)
    {
        super(mensagem);
    }

    public EscreveArquivoXMLException(Throwable causa)
    {
        super(causa);
    }
}
