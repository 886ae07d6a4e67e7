package evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.envio;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.BaseEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.Tipos;

public class NoOrderMensagem implements IMensagemEnvio
{
    private BaseEnvio base;
    private Tipos tipo;
    private char mt;
    private String sid;

    /**
     * The sid is the sample id for which no order is being sent.
     */
    public NoOrderMensagem(String sid)
    {
        tipo = Tipos.NO_ORDER;
        base = new BaseEnvio(tipo);
        this.sid = sid;
    }

    /**
     * Data is a blank, "W", a blank, the sid in 14 columns (cut if longer, blank if null) and the
     * line terminator. Builds on a fresh base on every call.
     */
    @Override
    public String getTextoMensagem(char mt)
    {
        this.mt = mt;
        base = new BaseEnvio(tipo);
        base.addDataEspaco(1);
        base.addDataItem(1, "W");
        base.addDataEspaco(1);
        base.addDataItem(14, sid);
        base.addDataItem(2, AbstractInterfaceamento.LINE);
        return base.getTextoMensagem(mt);
    }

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
        return getClass().getSimpleName() + "[Sid: " + sid + "]";
    }
}
