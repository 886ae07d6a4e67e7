package evtevex.laboratorio.util.parsers.alvaro;

import java.util.ArrayList;
import java.util.List;

/**
 * Linha de resultado de um exame do laboratório externo, com os tempos (curvas) configurados.
 */
public class LinhaResultado {

    private String codigo;
    private String descricao;
    private String unidade;
    private List<String> tempos = new ArrayList<String>();

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    /**
     * Devolve a própria lista, não uma cópia.
     */
    public List<String> getTempos() {
        return tempos;
    }

    public void addTempo(String tempo) {
        tempos.add(tempo);
    }
}
