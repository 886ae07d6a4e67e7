package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Rows live in table "fatura", keyed by filial plus codigo. Only dataConferencia and
 * dataCancelamento register changes through addCampoAlterado; the other setters just assign.
 */
@DataBaseTable("fatura")
public class FaturaVO extends AbstractThreadVO {

    /**
     * Part of the composite key and also a foreign key. The column holds the FilialVO's code, not
     * the object.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * Second half of the key. The same codigo may repeat under a different filial.
     */
    @DataBaseField("fat_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;
    @DataBaseField("con_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ConvenioVO convenio;
    @DataBaseField("fat_dtvenc")
    @DataBaseFieldNotNull
    @FieldDate
    private Date vencimento;
    /**
     * The four value fields have no initializer and no NotNull mark, so they start null.
     * getValorTotal unboxes all of them.
     */
    @DataBaseField("fat_totalexames")
    private Double valorTotalExames;
    @DataBaseField("fat_totalmateriais")
    private Double valorTotalMateriais;
    @DataBaseField("fat_adicional")
    private Double valorAdicional;
    @DataBaseField("fat_despcobranca")
    private Double valorDespesaCobranca;
    @DataBaseField("fat_dtemis")
    private Date dataEmissao;
    @DataBaseField("fat_dataarquivo")
    private Date dataArquivo;
    @DataBaseField("fat_percacrescimo")
    private Double percentualAcrescimo;
    @DataBaseField("fat_percdesconto")
    private Double percentualDesconto;
    @DataBaseField("fat_dtconferencia")
    private Date dataConferencia;
    @DataBaseField("fat_datacancelamento")
    @FieldTimeStamp
    private Date dataCancelamento;
    /**
     * Not persisted. It starts at BigDecimal.ZERO, so the getter is non-null until someone sets
     * null.
     */
    @FieldTransient
    private BigDecimal valorRestanteFaturar = BigDecimal.ZERO;

    /**
     * The percentages apply only to exames + materiais; adicional and despesa are added flat.
     * Example: exames 100, materiais 50, adicional 10, despesa 5, acréscimo 10, desconto 4 gives
     * 150 + 10 + 5 + 15 − 6 = 174. Any null among these six fields throws NullPointerException on
     * unboxing.
     */
    public Double getValorTotal() {
        Double valorExamesMateriais = valorTotalExames + valorTotalMateriais;
        return valorExamesMateriais
                + valorAdicional
                + valorDespesaCobranca
                + ((valorExamesMateriais * percentualAcrescimo) / 100)
                - ((valorExamesMateriais * percentualDesconto) / 100);
    }

    /**
     * @param percentualDesconto the percentualDesconto to set
     */
    public void setPercentualDesconto(Double percentualDesconto) {
        this.percentualDesconto = percentualDesconto;
    }

    /**
     * @return the percentualDesconto
     */
    public Double getPercentualDesconto() {
        return percentualDesconto;
    }

    /**
     * @param percentualAcrescimo the percentualAcrescimo to set
     */
    public void setPercentualAcrescimo(Double percentualAcrescimo) {
        this.percentualAcrescimo = percentualAcrescimo;
    }

    /**
     * @return the percentualAcrescimo
     */
    public Double getPercentualAcrescimo() {
        return percentualAcrescimo;
    }

    /**
     * @param valorDespesaCobranca the valorDespesaCobranca to set
     */
    public void setValorDespesaCobranca(Double valorDespesaCobranca) {
        this.valorDespesaCobranca = valorDespesaCobranca;
    }

    /**
     * @return the valorDespesaCobranca
     */
    public Double getValorDespesaCobranca() {
        return valorDespesaCobranca;
    }

    /**
     * @return the valorAdicional
     */
    public Double getValorAdicional() {
        return valorAdicional;
    }

    /**
     * @param valorAdicional the valorAdicional to set
     */
    public void setValorAdicional(Double valorAdicional) {
        this.valorAdicional = valorAdicional;
    }

    /**
     * @return the valorRestanteFaturar
     */
    public BigDecimal getValorRestanteFaturar() {
        return valorRestanteFaturar;
    }

    /**
     * @param valorRestanteFaturar the valorRestanteFaturar to set
     */
    public void setValorRestanteFaturar(BigDecimal valorRestanteFaturar) {
        this.valorRestanteFaturar = valorRestanteFaturar;
    }

    /**
     * @return the valorTotalMateriais
     */
    public Double getValorTotalMateriais() {
        return valorTotalMateriais;
    }

    /**
     * @param valorTotalMateriais the valorTotalMateriais to set
     */
    public void setValorTotalMateriais(Double valorTotalMateriais) {
        this.valorTotalMateriais = valorTotalMateriais;
    }

    /**
     * @return the filial
     */
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * @param filial the filial to set
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    /**
     * @return the codigo
     */
    public Integer getCodigo() {
        return codigo;
    }

    /**
     * @param codigo the codigo to set
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    /**
     * @return the convenio
     */
    public evtevex.model.vo.cadastro.ConvenioVO getConvenio() {
        return convenio;
    }

    /**
     * @param convenio the convenio to set
     */
    public void setConvenio(evtevex.model.vo.cadastro.ConvenioVO convenio) {
        this.convenio = convenio;
    }

    /**
     * @return the vencimento
     */
    public Date getVencimento() {
        return vencimento;
    }

    /**
     * @return the dataEmissao
     */
    public Date getDataEmissao() {
        return dataEmissao;
    }

    /**
     * @param dataEmissao the dataEmissao to set
     */
    public void setDataEmissao(Date dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    /**
     * @return the dataArquivo
     */
    public Date getDataArquivo() {
        return dataArquivo;
    }

    /**
     * @param dataArquivo the dataArquivo to set
     */
    public void setDataArquivo(Date dataArquivo) {
        this.dataArquivo = dataArquivo;
    }

    /**
     * @param vencimento the vencimento to set
     */
    public void setVencimento(Date vencimento) {
        this.vencimento = vencimento;
    }

    /**
     * @return the valorTotalExames
     */
    public Double getValorTotalExames() {
        return valorTotalExames;
    }

    /**
     * @param valorTotalExames the valorTotalExames to set
     */
    public void setValorTotalExames(Double valorTotalExames) {
        this.valorTotalExames = valorTotalExames;
    }

    /**
     * Retorna a data em que a fatura foi conferida.
     *
     * @return Data da conferencia.
     */
    public Date getDataConferencia() {
        return dataConferencia;
    }

    /**
     * Seta a data da conferencia da fatura.
     *
     * @param dataConferencia Data da conferencia.
     */
    public void setDataConferencia(Date dataConferencia) {
        // The literal passed to addCampoAlterado equals the field name. Keep the two in step if
        // the field is renamed.
        this.dataConferencia = dataConferencia;
        this.addCampoAlterado("dataConferencia");
    }

    /**
     * Retorna a data de cancelamento da fatura.
     *
     * @return Data de cancelamento.
     */
    public Date getDataCancelamento() {
        return dataCancelamento;
    }

    /**
     * Seta a data de cancelamento da fatura.
     *
     * @param dataCancelamento Data do cancelamento
     */
    public void setDataCancelamento(Date dataCancelamento) {
        // Same as setDataConferencia: the literal must stay equal to the field name.
        this.dataCancelamento = dataCancelamento;
        this.addCampoAlterado("dataCancelamento");
    }
}
