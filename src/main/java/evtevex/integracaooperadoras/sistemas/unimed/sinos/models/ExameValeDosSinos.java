/*
 * Holds one exam entry as six plain String fields with a getter and setter each; nothing is
 * validated or converted, so values such as the quantity stay text and every field is null until
 * set.
 */
package evtevex.integracaooperadoras.sistemas.unimed.sinos.models;

/**
 * Mutable data holder with no constructor logic, so a caller builds an instance with the implicit
 * no-argument constructor and fills it through the setters.
 */
public class ExameValeDosSinos {

    private String codigoTabela;
    private String codigoExame;
    private String exaCodigo;
    private String codigoMaterial;
    /**
     * Kept as text, so any caller needing a number must parse it and handle null or non-numeric
     * content itself.
     */
    private String quantidade;
    private String sequencialExecucao;


    public String getCodigoTabela() {
        return codigoTabela;
    }

    public void setCodigoTabela(String codigoTabela) {
        this.codigoTabela = codigoTabela;
    }

    public String getCodigoExame() {
        return codigoExame;
    }

    public void setCodigoExame(String codigoExame) {
        this.codigoExame = codigoExame;
    }

    public String getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(String quantidade) {
        this.quantidade = quantidade;
    }

    public String getSequencialExecucao() {
        return sequencialExecucao;
    }

    public void setSequencialExecucao(String sequencialExecucao) {
        this.sequencialExecucao = sequencialExecucao;
    }

    public String getCodigoMaterial() {
        return codigoMaterial;
    }

    public void setCodigoMaterial(String codigoMaterial) {
        this.codigoMaterial = codigoMaterial;
    }

    public String getExaCodigo() {
        return exaCodigo;
    }

    public void setExaCodigo(String exaCodigo) {
        this.exaCodigo = exaCodigo;
    }
}
