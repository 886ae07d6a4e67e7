/*
 * Builds the initialization frame, which carries a connection id and an image directory. The
 * constructor normalizes the directory. Each getTextoMensagem call lays the fields out on a new
 * BaseEnvio and keeps the given mt for getMt.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.envio;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.BaseEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.Tipos;
import evtevex.util.StringUtil;

public class InitializationMensagem implements IMensagemEnvio
{
    private BaseEnvio base;
    private Tipos tipo;
    private char mt;
    private int connectionId;
    private String imageDirectory;

    public InitializationMensagem(int connectionId, String imageDirectory)
    {
        tipo = Tipos.INITIALIZATION;
        base = new BaseEnvio(tipo);
        this.connectionId = connectionId;
        // Ensures a leading and a trailing slash, so "img" becomes "/img/" while "/" alone stays
        // "/". A null directory throws here.
        if(!imageDirectory.startsWith("/"))
        {
            imageDirectory = "/" + imageDirectory;
        }
        if(!imageDirectory.endsWith("/"))
        {
            imageDirectory = imageDirectory + "/";
        }
        this.imageDirectory = imageDirectory;
    }

    /**
     * Builds the text on a fresh base on every call.
     */
    @Override
    public String getTextoMensagem(char mt)
    {
        this.mt = mt;
        base = new BaseEnvio(tipo);
        base.addDataEspaco(1);
        base.addDataItem(1, "|");
        // The id gets three columns. If preencheString returns more than three characters,
        // addDataItem keeps only the first three.
        base.addDataItem(3, StringUtil.preencheString(String.valueOf(connectionId), 3, '0', 1));
        base.addDataItem(1, "|");
        // The directory has variable width, so the closing separator and the terminator follow
        // right after it, however long it is.
        base.addDataItemFlexible(imageDirectory);
        base.addDataItem(1, "|");
        base.addDataItem(2, AbstractInterfaceamento.LINE);
        return base.getTextoMensagem(mt);
    }

    /**
     * Holds the char default until getTextoMensagem has run once.
     */
    public char getMt()
    {
        return mt;
    }

    public Tipos getTipo()
    {
        return tipo;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[connectionId: " + connectionId + "]";
    }
}
