/*
 * Parses a received frame by fixed positions. The first character is skipped, followed by mt, the
 * one-letter type id, the data up to the last two characters, the LRC and a closing character.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens;

import evtevex.laboratorio.interfaceamento.util.Checksum;

public class BaseRecebimento
{
    private Tipos tipo;
    private char mt;
    private String data;
    private boolean lrcValido;

    public BaseRecebimento(String mensagem)
    {
        mt = mensagem.substring(1, 2).charAt(0);
        tipo = Tipos.getTipoById(mensagem.substring(2, 3));
        data = mensagem.substring(3, mensagem.length() - 2);

        char lrc = mensagem.substring(mensagem.length() - 2, mensagem.length() - 1).charAt(0);
        // The LRC is recomputed over mt, type id and data, the same span BaseEnvio sums. lrcValido
        // stays false on a mismatch, an unknown id leaves tipo null, and input shorter than five
        // characters makes substring throw.
        char lrcAlvo = Checksum.getLRC(mensagem.substring(1, mensagem.length() - 2));
        if (lrc == lrcAlvo)
        {
            lrcValido = true;
        }
    }

    public boolean isLrcValido()
    {
        return lrcValido;
    }
    
    public Tipos getTipo()
    {
        return tipo;
    }
    
    public char getMt()
    {
        return mt;
    }
    
    public String getData()
    {
        return data;
    }
}
