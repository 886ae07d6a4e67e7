package evtevex.laboratorio.util.parsers;

/**
 * Modelo de layout disponível na web do laboratório de apoio. O texto no combo é a descrição.
 */
public class NomeModeloWeb {

    private int codigo;

    private String descricao;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
