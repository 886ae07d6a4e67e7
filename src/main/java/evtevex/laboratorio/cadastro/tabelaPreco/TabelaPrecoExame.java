/*
 * Holds one exam's price-table row as plain mutable fields with getters and setters. Each current
 * value (Atual) is paired with a proposed one (Novo) for percentage, size class, cost, total and
 * CH value. The import dialog returns its updated exams as a list of this type. No method computes
 * anything: totals and rates hold whatever a caller sets.
 */
package evtevex.laboratorio.cadastro.tabelaPreco;

public class TabelaPrecoExame {
    private String codigoExame;
    /**
     * This field is primitive, so an unset material code reads as 0 rather than null.
     */
    private int codigoMaterial;
    private String abreviacaoMaterial;
    private String descricaoExame;
    private String codigoAmb;
    private double percentualAtual;
    private double percentualNovo;
    /**
     * Size classes start as empty strings, so their getters return an empty string, not null,
     * until a caller sets them.
     */
    private String porteAtual = "";
    private String porteNovo = "";
    private double custoAtual;
    private double custoNovo;
    /**
     * Totals are stored, not derived. Changing the percentage, cost or size values does not update
     * them.
     */
    private double totalAtual;
    private double totalNovo;
    /**
     * CH values start at an explicit 0.0, the same value the other unset double fields get by
     * default.
     */
    private double valorCHAtual = 0.0;
    private double valorCHNovo = 0.0;
    /**
     * valorPorte has no Atual/Novo naming of its own. The new value is kept separately in
     * valorPorteNovo.
     */
    private double valorPorte;
    private double valorUCO;
    private double valorPorteNovo;
    /**
     * Defaults to false until setProibido is called.
     */
    private boolean proibido;
    /**
     * The methodology code is an Integer, so null marks a row with no methodology, unlike the
     * primitive material code.
     */
    private Integer codigoMetodologia = null;
    private String descricaoMetodologia = null;

    /**
     * Every field starts at its declared or default value. A row is filled only through the
     * setters.
     */
    public TabelaPrecoExame() {
    }

    public Integer getCodigoMetodologia() {
        return codigoMetodologia;
    }

    public String getDescricaoMetodologia() {
        return descricaoMetodologia;
    }

    public boolean getProibido() {            
        return proibido;
    }

    public void setCodigoMetodologia(Integer codigoMetodologia) {
        this.codigoMetodologia = codigoMetodologia;
    }

    public void setDescricaoMetodologia(String descricaoMetodologia) {
        this.descricaoMetodologia = descricaoMetodologia;
    }

    public void setProibido(boolean proibido) {
        this.proibido = proibido;
    }
    
    public double getValorPorteNovo() {
        return valorPorteNovo;
    }

    public void setValorPorteNovo(final double valorPorteNovo) {
        this.valorPorteNovo = valorPorteNovo;
    }

    public double getValorUCO() {
        return valorUCO;
    }
    
    public void setValorUCO(final double valorUCO) {
        this.valorUCO = valorUCO;
    }
    
    public double getValorPorte() {
        return valorPorte;
    }
    
    public void setValorPorte(final double valorPorte) {
        this.valorPorte = valorPorte;
    }

    public String getCodigoExame() {
        return codigoExame;
    }

    public void setCodigoExame(final String codigoExame) {
        this.codigoExame = codigoExame;
    }

    public int getCodigoMaterial() {
        return codigoMaterial;
    }

    public void setCodigoMaterial(final int codigoMaterial) {
        this.codigoMaterial = codigoMaterial;
    }

    public String getAbreviacaoMaterial() {
        return abreviacaoMaterial;
    }

    public void setAbreviacaoMaterial(final String abreviacaoMaterial) {
        this.abreviacaoMaterial = abreviacaoMaterial;
    }

    public String getDescricaoExame() {
        return descricaoExame;
    }

    public void setDescricaoExame(final String descricaoExame) {
        this.descricaoExame = descricaoExame;
    }

    public String getCodigoAmb() {
        return codigoAmb;
    }

    public void setCodigoAmb(final String codigoAmb) {
        this.codigoAmb = codigoAmb;
    }

    public double getPercentualAtual() {
        return percentualAtual;
    }

    public void setPercentualAtual(final double percentualAtual) {
        this.percentualAtual = percentualAtual;
    }

    public double getPercentualNovo() {
        return percentualNovo;
    }

    public void setPercentualNovo(final double percentualNovo) {
        this.percentualNovo = percentualNovo;
    }

    public String getPorteAtual() {
        return porteAtual;
    }

    public void setPorteAtual(final String porteAtual) {
        this.porteAtual = porteAtual;
    }

    public String getPorteNovo() {
        return porteNovo;
    }

    public void setPorteNovo(final String porteNovo) {
        this.porteNovo = porteNovo;
    }

    public double getCustoAtual() {
        return custoAtual;
    }

    public void setCustoAtual(final double custoAtual) {
        this.custoAtual = custoAtual;
    }

    public double getCustoNovo() {
        return custoNovo;
    }

    public void setCustoNovo(final double custoNovo) {
        this.custoNovo = custoNovo;
    }

    public double getTotalAtual() {
        return totalAtual;
    }

    public void setTotalAtual(final double totalAtual) {
        this.totalAtual = totalAtual;
    }

    public double getTotalNovo() {
        return totalNovo;
    }

    public void setTotalNovo(final double totalNovo) {
        this.totalNovo = totalNovo;
    }

    public double getValorCHAtual() {
        return valorCHAtual;
    }

    public void setValorCHAtual(final double valorCHAtual) {
        this.valorCHAtual = valorCHAtual;
    }

    public double getValorCHNovo() {
        return valorCHNovo;
    }

    public void setValorCHNovo(final double valorCHNovo) {
        this.valorCHNovo = valorCHNovo;
    }
}
