/*
 * Holds one exam-grouping rule that pairs a parent exam code and material with a child exam code
 * and material, plus a numeric code and a request-search flag. The fields are edited through plain
 * getters and setters. Equality compares the two exam codes ignoring case and the other compared
 * fields exactly, and leaves the child description out. Two rules that differ only in code case or
 * description therefore count as equal in lists and hash-based collections, and hashCode folds
 * characters the same way so equal rules hash alike.
 */
package evtevex.integracaooperadoras.sistemas.unimed.vtrp;

import evtevex.comum.dados.DadosMaterial;

import java.util.Objects;

public class ConfiguradorAgrupamentoUnimedVTRPModel {

    private Integer flCodigo;
    private String codExamePai;
    private String codExameFilho;
    private DadosMaterial materialPai;
    private DadosMaterial materialFilho;
    private boolean pesquisarRequisicao;
    /**
     * Not set by the full constructor; only setDescExame fills it, and it takes no part in equals
     * or hashCode.
     */
    private String descExameFilho;

    /**
     * Leaves descExameFilho null; the material arguments are stored by reference as given.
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
     * Writes descExameFilho, the value later returned by getDescExameFilho.
     */
    public void setDescExame(String descExame) {
        this.descExameFilho = descExame;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof ConfiguradorAgrupamentoUnimedVTRPModel) {
            result = iguaisIgnorandoCaixa(((ConfiguradorAgrupamentoUnimedVTRPModel) obj).codExamePai, codExamePai) &&
                    Objects.equals(((ConfiguradorAgrupamentoUnimedVTRPModel) obj).materialPai, materialPai) &&
                    iguaisIgnorandoCaixa(((ConfiguradorAgrupamentoUnimedVTRPModel) obj).codExameFilho, codExameFilho) &&
                    Objects.equals(((ConfiguradorAgrupamentoUnimedVTRPModel) obj).materialFilho, materialFilho) &&
                    Objects.equals(((ConfiguradorAgrupamentoUnimedVTRPModel) obj).flCodigo, flCodigo) &&
                    ((ConfiguradorAgrupamentoUnimedVTRPModel) obj).pesquisarRequisicao == pesquisarRequisicao;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // The materials are left out of the hash; equal rules still hash alike because every
        // hashed field is also compared in equals.
        int result = hashIgnorandoCaixa(codExamePai);
        result = 31 * result + hashIgnorandoCaixa(codExameFilho);
        result = 31 * result + Objects.hashCode(flCodigo);
        result = 31 * result + (pesquisarRequisicao ? 1 : 0);
        return result;
    }

    /**
     * Two nulls are equal and a null never equals a non-null; otherwise case is ignored.
     */
    private static boolean iguaisIgnorandoCaixa(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Matches equalsIgnoreCase by mapping each char to upper case and then to lower case, so "Ab"
     * and "aB" both give 31*97+98 = 3105. A null string hashes to 0, in line with
     * iguaisIgnorandoCaixa, where null equals only null.
     */
    private static int hashIgnorandoCaixa(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }
}
