package evtevex.model.vo.financeiro;

import evtevex.comum.Tipos;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.util.Funcoes;

import java.util.Date;

/**
 * Table "lanctocaixa". The key is filial, codigo and estacao. The link tables in this package
 * refer to a lancamento through these same three columns.
 */
@DataBaseTable("lanctocaixa")
public class LancamentoVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * Not a foreign key. The same codigo may exist under another filial or estacao, so it alone
     * does not identify a row.
     */
    @DataBaseField("lcx_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField("est_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private EstacaoVO estacao;
    /**
     * Required, and the only non-key field marked NotNull.
     */
    @DataBaseField("cco_reduzido")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ContaCorrenteVO contaCorrente;
    @DataBaseField("lcx_documento")
    private String documento;
    @FieldDate
    @DataBaseField("lcx_vencimento")
    private Date dataVencimento;
    /**
     * valor and valorTotal are separate columns, and nothing here derives one from the other.
     * toString shows only valorTotal.
     */
    @DataBaseField("lcx_valor")
    private Double valor;
    @DataBaseField("lcx_valortotal")
    private Double valorTotal;
    @FieldDate
    @DataBaseField("lcx_conciliacao")
    private Date dataConciliacao;
    /**
     * Free strings. tipoPagamento is only interpreted in toString, through Tipos.tipoPagamento.
     */
    @DataBaseField("lcx_tipo")
    private String tipo;
    @DataBaseField("lcx_tipopagamento")
    private String tipoPagamento;
    /**
     * A second FilialVO foreign key in its own column. It is optional and separate from the key
     * filial.
     */
    @DataBaseField("fil_codentrefilial")
    @DataBaseForeignKey
    private FilialVO filialTransferencia;
    /**
     * The three *DescFolha fields are plain optional strings with no cross-check between them.
     */
    @DataBaseField("lcx_nomedescfolha")
    private String nomeDescFolha;
    @DataBaseField("lcx_setordescfolha")
    private String setorDescFolha;
    @DataBaseField("lcx_autorizadodescfolha")
    private String autorizadoDescFolha;

    /**
     * @return the nomeDescFolha
     */
    public String getNomeDescFolha() {
        return nomeDescFolha;
    }

    /**
     * @param nomeDescFolha the nomeDescFolha to set
     */
    public void setNomeDescFolha(String nomeDescFolha) {
        this.nomeDescFolha = nomeDescFolha;
    }

    /**
     * @return the setorDescFolha
     */
    public String getSetorDescFolha() {
        return setorDescFolha;
    }

    /**
     * @param setorDescFolha the setorDescFolha to set
     */
    public void setSetorDescFolha(String setorDescFolha) {
        this.setorDescFolha = setorDescFolha;
    }

    /**
     * @return the autorizadoDescFolha
     */
    public String getAutorizadoDescFolha() {
        return autorizadoDescFolha;
    }

    /**
     * @param autorizadoDescFolha the autorizadoDescFolha to set
     */
    public void setAutorizadoDescFolha(String autorizadoDescFolha) {
        this.autorizadoDescFolha = autorizadoDescFolha;
    }

    /**
     * @return the filialTransferencia
     */
    public FilialVO getFilialTransferencia() {
        return filialTransferencia;
    }

    /**
     * @param filialTransferencia the filialTransferencia to set
     */
    public void setFilialTransferencia(FilialVO filialTransferencia) {
        this.filialTransferencia = filialTransferencia;
    }

    
    /**
     * @return the tipoPagamento
     */
    public String getTipoPagamento() {
        return tipoPagamento;
    }

    /**
     * @param tipoPagamento the tipoPagamento to set
     */
    public void setTipoPagamento(String tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
    }

    /**
     * @return the estacao
     */
    public EstacaoVO getEstacao() {
        return estacao;
    }

    /**
     * @param estacao the estacao to set
     */
    public void setEstacao(EstacaoVO estacao) {
        this.estacao = estacao;
    }

    /**
     * @param tipo the tipo to set
     */
    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    /**
     * @return the tipo
     */
    public String getTipo() {
        return tipo;
    }

    /**
     * @return the contaCorrente
     */
    public ContaCorrenteVO getContaCorrente() {
        return contaCorrente;
    }

    /**
     * @param contaCorrente the contaCorrente to set
     */
    public void setContaCorrente(ContaCorrenteVO contaCorrente) {
        this.contaCorrente = contaCorrente;
    }

    /**
     * @return the dataVencimento
     */
    public Date getDataVencimento() {
        return dataVencimento;
    }

    /**
     * @param dataVencimento the dataVencimento to set
     */
    public void setDataVencimento(Date dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    /**
     * @return the dataConciliacao
     */
    public Date getDataConciliacao() {
        return dataConciliacao;
    }

    /**
     * @param dataConciliacao the dataConciliacao to set
     */
    public void setDataConciliacao(Date dataConciliacao) {
        this.dataConciliacao = dataConciliacao;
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
     * @return the valor
     */
    public Double getValor() {
        return valor;
    }

    /**
     * @param valor the valor to set
     */
    public void setValor(Double valor) {
        this.valor = valor;
    }

    /**
     * @return the valorTotal
     */
    public Double getValorTotal() {
        return valorTotal;
    }

    /**
     * @param valorTotal the valorTotal to set
     */
    public void setValorTotal(Double valorTotal) {
        this.valorTotal = valorTotal;
    }

    /**
     * @return the documento
     */
    public String getDocumento() {
        return documento;
    }

    /**
     * @param documento the documento to set
     */
    public void setDocumento(String documento) {
        this.documento = documento;
    }

    /**
     * Builds "conta - tipo - valorTotal", leaving out each part whose source is null. With all
     * three null the result is empty.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Each part other than the last brings its own " - ". If valorTotal is null, the text ends
        // with " - ".
        if (this.getContaCorrente() != null) {
            buf.append(this.getContaCorrente().getConta()).append(" - ");
        }
        if (getTipoPagamento()!= null) {
            // The stored code is shown through Tipos.tipoPagamento, not printed raw.
            buf.append(Tipos.tipoPagamento(this.getTipoPagamento())).append(" - ");
        }
        if (getValorTotal() != null) {
            // Formats valorTotal, not valor.
            buf.append(Funcoes.formataDecimal(this.getValorTotal().doubleValue()));
        }
        return buf.toString();
    }
}
