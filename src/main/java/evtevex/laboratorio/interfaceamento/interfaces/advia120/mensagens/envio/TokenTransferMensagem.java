/*
 * Builds the token transfer frame, which takes no parameters: its data is only blanks and the line
 * terminator. Each getTextoMensagem call uses a new BaseEnvio and keeps the given mt for getMt.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.envio;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.BaseEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.Tipos;

public class TokenTransferMensagem implements IMensagemEnvio
{
    private BaseEnvio base;
    private Tipos tipo;
    private char mt;
        
    /**
     * The base built here is replaced before any text is produced from it.
     */
    public TokenTransferMensagem()
    {
        tipo = Tipos.TOKEN_TRANSFER;
        base = new BaseEnvio(tipo);
    }

    /**
     * Data is 10 blank columns then the line terminator. Builds on a fresh base on every call.
     */
    @Override
    public String getTextoMensagem(char mt)
    {
        this.mt = mt;
        base = new BaseEnvio(tipo);
        base.addDataEspaco(10);
        base.addDataItem(2, AbstractInterfaceamento.LINE);
        return base.getTextoMensagem(mt);
    }

    /**
     * Returns the char default until getTextoMensagem has been called once.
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
        return getClass().getSimpleName();
    }
}
