/*
 * Holds a branch code and description as given and renders them as "code - description", the text
 * a list displays.
 */
package evtevex.util.estacao;

/**
 * Filial mostrada na lista de filiais da estação: "código - descrição"
 */
public class ObjetoFilial {

    private String codigo;
    private String descricao;

    public ObjetoFilial(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    @Override
    public String toString() {
        // Null fields appear as "null" in the text.
        return codigo + " - " + descricao;
    }
}
