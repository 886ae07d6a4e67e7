/*
 * Builds the result validation frame, which carries one of three flags. Each getTextoMensagem call
 * lays the fields out on a new BaseEnvio and keeps the given mt for getMt.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.envio;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.BaseEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.Tipos;

public class ResultValidation implements IMensagemEnvio
{
    /**
     * Each value is a blank followed by one digit, which exactly fills the two flag columns, so
     * addDataItem never cuts it.
     */
    public enum Flags
    {
        VALID_AND_SEND_NEXT(" 0"),
        NOT_ACCEPT_AND_HOST_IS_MASTER(" 1"),
        VALID_AND_HOST_IS_MASTER(" 2");

        public String valor;

        private Flags(String valor)
        {
            this.valor = valor;
        }
    };

    private BaseEnvio base;
    private Flags flag;
    private Tipos tipo;
    private char mt;

    /**
     * The base made here is replaced on every getTextoMensagem call before anything is added to
     * it.
     */
    public ResultValidation(Flags flag)
    {
        tipo = Tipos.RESULT_VALIDATION;
        base = new BaseEnvio(tipo);
        this.flag = flag;
    }

    /**
     * @return the flag
     */
    public Flags getFlag()
    {
        return flag;
    }

    /**
     * Data is 17 blank columns, the two-character flag, then the line terminator. Builds on a
     * fresh base on every call.
     */
    @Override
    public String getTextoMensagem(char mt)
    {
        this.mt = mt;
        base = new BaseEnvio(tipo);
        base.addDataEspaco(17);
        // A null flag throws here rather than in the constructor.
        base.addDataItem(2, flag.valor);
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
        return getClass().getSimpleName() + "[flag: " + flag + "]";
    }
}
