package evtevex.integracaooperadoras.sistemas.unimed.vtrp;

import evtevex.comum.dados.DadosMaterial;

/**
 * Holds one parent/child pair of exam code and material, with flCodigo and the pesquisarRequisicao
 * flag. descExameFilho is carried along but takes no part in equality.
 */
public class ConfiguradorAgrupamentoUnimedVTRPModel {

    private Integer flCodigo;
    private String codExamePai;
    private String codExameFilho;
    private DadosMaterial materialPai;
    private DadosMaterial materialFilho;
    private boolean pesquisarRequisicao;
    private String descExameFilho;

    /**
     * This constructor leaves descExameFilho null; it can only be filled afterwards through
     * setDescExame.
     */
    public ConfiguradorAgrupamentoUnimedVTRPModel(Integer flCodigo, String codExamePai, DadosMaterial codMateiralPai, String codExameFilho, DadosMaterial codMaterialFilho,
                                                  boolean pesquisarRequisicao) {
        setFlCodigo(flCodigo);
        this.codExamePai = codExamePai;
        this.materialPai = codMateiralPai;
        this.codExameFilho = codExameFilho;
        this.materialFilho = codMaterialFilho;
        this.pesquisarRequisicao = pesquisarRequisicao;
    }

    public ConfiguradorAgrupamentoUnimedVTRPModel() {
    }

    public Integer getFlCodigo() {
        return flCodigo;
    }

    public void setFlCodigo(Integer flCodigo) {
        this.flCodigo = flCodigo;
    }

    public String getCodExamePai() {
        return codExamePai;
    }

    public void setCodExamePai(String codExamePai) {
        this.codExamePai = codExamePai;
    }

    public String getCodExameFilho() {
        return codExameFilho;
    }

    public void setCodExameFilho(String codExameFilho) {
        this.codExameFilho = codExameFilho;
    }

    public DadosMaterial getMaterialPai() {
        return materialPai;
    }

    public void setMaterialPai(DadosMaterial codMateiralPai) {
        this.materialPai = codMateiralPai;
    }

    public DadosMaterial getMaterialFilho() {
        return materialFilho;
    }

    public void setMaterialFilho(DadosMaterial materialFilho) {
        this.materialFilho = materialFilho;
    }

    public boolean isPesquisarRequisicao() {
        return pesquisarRequisicao;
    }

    public void setPesquisarRequisicao(boolean pesquisarRequisicao) {
        this.pesquisarRequisicao = pesquisarRequisicao;
    }

    public String getDescExameFilho() {
        return descExameFilho;
    }

    /**
     * The setter name differs from the field: setDescExame writes descExameFilho, which is what
     * getDescExameFilho returns.
     */
    public void setDescExame(String descExame) {
        this.descExameFilho = descExame;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof ConfiguradorAgrupamentoUnimedVTRPModel) {
            // Exam codes match ignoring case, so "ab1" equals "AB1"; materials and flCodigo use
            // their own equals; the flag must match exactly. Rows differing only in descExameFilho
            // count as equal.
            result = ((ConfiguradorAgrupamentoUnimedVTRPModel) obj).codExamePai.equalsIgnoreCase(codExamePai) &&
                    ((ConfiguradorAgrupamentoUnimedVTRPModel) obj).materialPai.equals(materialPai) &&
                    ((ConfiguradorAgrupamentoUnimedVTRPModel) obj).codExameFilho.equalsIgnoreCase(codExameFilho) &&
                    ((ConfiguradorAgrupamentoUnimedVTRPModel) obj).materialFilho.equals(materialFilho) &&
                    ((ConfiguradorAgrupamentoUnimedVTRPModel) obj).flCodigo.equals(flCodigo) &&
                    ((ConfiguradorAgrupamentoUnimedVTRPModel) obj).pesquisarRequisicao == pesquisarRequisicao;
        }
        return result;
    }
}
