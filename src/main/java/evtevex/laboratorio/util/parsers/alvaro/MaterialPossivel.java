package evtevex.laboratorio.util.parsers.alvaro;

/**
 * Material alternativo em que o laboratório externo aceita o exame.
 */
public class MaterialPossivel {

    private String codigo;
    private String descricao;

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
}
