package evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens;

import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.StringUtil;

/**
 * Classe base para todas as mensagens de envio da interface Opera.
 *
 */
public class BaseEnvio {

    /**
     * Define de que lado o valor será ajustado na coluna.
     */
    public static enum Orientacoes {

        ESQUERDA,
        DIREITA
    }

    /** O tipo da mensagem. */
    private Tipos tipo;
    /** Os campos de dados da mensagem, sem STX, LRC e ETX. */
    private StringBuilder data;

    /**
     * Construtor.
     *
     * @param tipo tipo da mensagem.
     */
    public BaseEnvio(final Tipos tipo) {
        this.tipo = tipo;
        this.data = new StringBuilder();
    }

    /**
     * Adiciona um campo à mensagem que será enviada.
     *
     * @param tamanho   tamanho total que o campo ocupará.
     * @param valor     valor o campo.
     * @param orientacao orientação do campo.
     * @see evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.BaseEnvio.Orientacoes
     */
    public void addDataItem(final int tamanho, final String valor, final Orientacoes orientacao) {

        final int ori = orientacao.equals(Orientacoes.DIREITA) ? 0 : 1;
        String val = valor == null ? "" : valor;
        
        if (val.length() > tamanho) {
            val = val.substring(0, tamanho); // trunca o valor ao tamanho do campo.
        }
        data.append(StringUtil.preencheString(val, tamanho, ' ', ori));
    }

    /**
     * Adiciona um campo à mensagem que será enviada, com a orientação direita.
     *
     * @param tamanho   tamanho total que o campo ocupará.
     * @param valor     valor o campo.
     */
    public void addDataItem(final int tamanho, final String valor) {

        addDataItem(tamanho, valor, Orientacoes.DIREITA);
    }

    /**
     * Atalho para a adição de espaços (<i>addDataItem(int, String, Orientacoes)(espaço composto de " ")</i>).
     *
     * @param tamanho tamanho do espaço a ser criado.
     */
    public void addDataEspaco(final int tamanho) {

        addDataItem(tamanho, "", Orientacoes.DIREITA);
    }

    /**
     * Gera a mensagem para envio, com os campos STX, LRC e ETX.
     *
     * @param mt número da mensagem de texto.
     * @return a mensagem de texto finalizada.
     */
    public String getTextoMensagem(final char mt) {

        final StringBuilder mensagem = new StringBuilder();
        final StringBuilder pacote = new StringBuilder();
        pacote.append(mt);
        pacote.append(tipo.getId());
        pacote.append(data);
        // STX
        mensagem.append('\u0002');
        mensagem.append(pacote);
        mensagem.append(Checksum.getLRC(pacote.toString())); // LRC é acrescentado ao final da mensagem enviada.
        // ETX
        mensagem.append('\u0003');

        return mensagem.toString();
    }
}
