package evtevex.laboratorio.util;

/**
 * Classe de encapsulamento para que o sistema identifique aclasse, e sem entrar nos detalhes da sua utilização como classe de banco de dados.
 * 
 *
 */
public class BandeirasCartoes {

    private String bandeira = "";
    private String tipoOperacao = "";
    private Integer prazoPagamento = 0;

    /**
     * Construtor da classe (não há campo código, o conteudo da bandeira é a pk)
     */
    public BandeirasCartoes(String bandeira, String tipoOperacao, Integer prazoPagamento) {
        this.bandeira = bandeira;
        this.tipoOperacao = tipoOperacao;
        this.prazoPagamento = prazoPagamento;
    }

    /**
     *
     * O toString da classe é a própria bandeira
     */
    @Override
    public String toString() {
        return this.bandeira;
    }

    public String getBandeira() {
        return bandeira;
    }

    public String getOperacao() {
        return tipoOperacao;
    }

    public Integer getPrazo() {
        return this.prazoPagamento;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            return o.toString().equals(this.bandeira);
        }
    }
}
