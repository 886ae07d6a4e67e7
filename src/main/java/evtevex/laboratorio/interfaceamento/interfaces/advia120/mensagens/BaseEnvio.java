/*
 * Collects the positional data of one outgoing message in a buffer. Callers add fields in the
 * order they must appear, then getTextoMensagem frames it as 0x02, the mt character, the type id,
 * the data, an LRC character over those three, and 0x03. The buffer is not reset, so each message
 * text needs a new instance.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens;

import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.StringUtil;

public class BaseEnvio
{

    public enum Orientacoes
    {
        ESQUERDA, DIREITA
    }

    private Tipos tipo;
    private StringBuilder data;

    public BaseEnvio(Tipos tipo)
    {
        this.tipo = tipo;
        data = new StringBuilder();
    }

    /**
     * A null value becomes empty, and a value longer than tamanho keeps only its first tamanho
     * characters. The result goes to preencheString with a blank fill character and 0 for DIREITA
     * or 1 for ESQUERDA.
     */
    public void addDataItem(int tamanho, String valor, Orientacoes orientacao)
    {
        int ori = orientacao.equals(Orientacoes.DIREITA) ? 0 : 1;
        if (valor == null)
        {
            valor = "";
        }
        if (valor.length() > tamanho)
        {
            valor = valor.substring(0, tamanho);
        }
        data.append(StringUtil.preencheString(valor, tamanho, ' ', ori));
    }

    public void addDataItem(int tamanho, String valor)
    {
        addDataItem(tamanho, valor, Orientacoes.DIREITA);
    }

    /**
     * Appends the value as is, with no width limit or cut, so every later field shifts by its
     * length.
     */
    public void addDataItemFlexible(String valor)
    {
        data.append(valor);
    }

    public void addDataEspaco(int tamanho)
    {
        addDataItem(tamanho, "", Orientacoes.DIREITA);
    }

    public String getTextoMensagem(char mt)
    {
        StringBuilder mensagem = new StringBuilder();
        
        StringBuilder pacote = new StringBuilder();
        pacote.append(mt);
        pacote.append(tipo.getId());
        pacote.append(data);

        mensagem.append((char) 0x02);
        mensagem.append(pacote);
        mensagem.append(Checksum.getLRC(pacote.toString()));
        mensagem.append((char) 0x03);
        return mensagem.toString();
    }
}
