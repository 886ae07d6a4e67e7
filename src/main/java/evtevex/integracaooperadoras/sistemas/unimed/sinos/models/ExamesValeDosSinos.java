/*
 * Mutable holder for one exam entry, with six text fields that callers fill and read through plain
 * getters and setters. No field is checked or converted, and every field stays null until its
 * setter is called.
 */
package evtevex.integracaooperadoras.sistemas.unimed.sinos.models;

public class ExamesValeDosSinos {
    private String codigoTabela;
    private String codigoExame;
    private String exaCodigo;
    private String codigoMaterial;
    /**
     * Kept as text like the other fields, so any numeric check or parsing is left to whoever reads
     * it.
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
