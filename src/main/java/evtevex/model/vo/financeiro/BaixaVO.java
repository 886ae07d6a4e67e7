/*
 * Carries one row of the baixa table. It holds the composite key, the valorTotal amount beside the
 * juros, multas, acrescimo, descontos and taxas amounts, and a pair of amounts per tax: the value
 * and the retido value. It also records who created the baixa and who cancelled it. References to
 * filial, usuario and motivoCancelamento are held as whole VO objects, each tied to one column
 * through @DataBaseForeignKey. Every setter assigns its field and then hands its Java field name
 * to the inherited addCampoAlterado. All values are boxed, so any of them is null until set.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.MotivoCancelamentoVO;

import java.util.Date;

/**
 * Baixa financeira; mesmas colunas do BaixaBean.
 */
@DataBaseTable("baixa")
public class BaixaVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField("bxa_codigo")
    @DataBasePrimaryKey
    private Integer codigo;

    @DataBaseField("bxa_datahora")
    @FieldTimeStamp
    private Date dataHora;

    /**
     * A plain Integer count stored next to valorTotal; nothing in this class checks it against any
     * list of titulos.
     */
    @DataBaseField("bxa_quantidadetitulos")
    private Integer quantidadeTitulos;

    /**
     * Amounts are Double, so arithmetic on them is binary floating point: adding 0.1 and 0.2 gives
     * 0.30000000000000004, not 0.3.
     */
    @DataBaseField("bxa_valortotal")
    private Double valorTotal;

    @DataBaseField("bxa_valorjuros")
    private Double valorJuros;

    @DataBaseField("bxa_valormultas")
    private Double valorMultas;

    @DataBaseField("bxa_valoracrescimo")
    private Double valorAcrescimo;

    @DataBaseField("bxa_valordescontos")
    private Double valorDescontos;

    @DataBaseField("bxa_valortaxas")
    private Double valorTaxas;

    /**
     * The two UsuarioVO references share a type but use different columns: usr_codigo for this one
     * and usr_codcancelado for usuarioCancelado.
     */
    @DataBaseField("usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;

    @DataBaseField("usr_codcancelado")
    @DataBaseForeignKey
    private UsuarioVO usuarioCancelado;

    /**
     * A plain String; this class neither lists nor checks its allowed values, so any text the
     * caller sets is kept.
     */
    @DataBaseField("bxa_situacao")
    private String situacao;

    /**
     * Only a field: setting situacao does not fill it, so the caller sets it on its own.
     */
    @DataBaseField("bxa_datacancelado")
    @FieldTimeStamp
    private Date dataCancelado;

    /**
     * Each of irrf, iss, pis, csll, cofins and inss has a pair of Double columns, the value and
     * the value retido. The field names put Retido before Valor, while the column names end in
     * valorretido.
     */
    @DataBaseField("bxa_irrfvalor")
    private Double irrfValor;

    @DataBaseField("bxa_irrfvalorretido")
    private Double irrfRetidoValor;

    @DataBaseField("bxa_issvalor")
    private Double issValor;

    @DataBaseField("bxa_issvalorretido")
    private Double issRetidoValor;

    @DataBaseField("bxa_pisvalor")
    private Double pisValor;

    @DataBaseField("bxa_pisvalorretido")
    private Double pisRetidoValor;

    @DataBaseField("bxa_csllvalor")
    private Double csllValor;

    @DataBaseField("bxa_csllvalorretido")
    private Double csllRetidoValor;

    @DataBaseField("bxa_cofinsvalor")
    private Double cofinsValor;

    @DataBaseField("bxa_cofinsvalorretido")
    private Double cofinsRetidoValor;

    @DataBaseField("bxa_inssvalor")
    private Double inssValor;

    @DataBaseField("bxa_inssvalorretido")
    private Double inssRetidoValor;

    /**
     * Like situacao, tipo is free text here.
     */
    @DataBaseField("bxa_tipo")
    private String tipo;

    /**
     * Cancellation data is spread over usuarioCancelado, dataCancelado, descricaoCancelamento and
     * motivoCancelamento. No method here sets them together, so the caller fills each one.
     */
    @DataBaseField("bxa_descricaocancelamento")
    private String descricaoCancelamento;

    /**
     * The column mov_codigo links to MotivoCancelamentoVO from the cadastro.financeiro package.
     */
    @DataBaseField("mov_codigo")
    @DataBaseForeignKey
    private MotivoCancelamentoVO motivoCancelamento;

    public FilialVO getFilial() {
        return filial;
    }

    /**
     * Setters do no validation: a null argument is stored and still passed on to addCampoAlterado.
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public Integer getCodigo() {
        return codigo;
    }

    /**
     * Changing a key part goes through the same path as any other field; the setter gives key
     * fields no special treatment.
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
        this.addCampoAlterado("dataHora");
    }

    public Integer getQuantidadeTitulos() {
        return quantidadeTitulos;
    }

    public void setQuantidadeTitulos(Integer quantidadeTitulos) {
        this.quantidadeTitulos = quantidadeTitulos;
        this.addCampoAlterado("quantidadeTitulos");
    }

    public Double getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(Double valorTotal) {
        this.valorTotal = valorTotal;
        this.addCampoAlterado("valorTotal");
    }

    public Double getValorJuros() {
        return valorJuros;
    }

    public void setValorJuros(Double valorJuros) {
        this.valorJuros = valorJuros;
        this.addCampoAlterado("valorJuros");
    }

    public Double getValorMultas() {
        return valorMultas;
    }

    public void setValorMultas(Double valorMultas) {
        this.valorMultas = valorMultas;
        this.addCampoAlterado("valorMultas");
    }

    public Double getValorAcrescimo() {
        return valorAcrescimo;
    }

    public void setValorAcrescimo(Double valorAcrescimo) {
        this.valorAcrescimo = valorAcrescimo;
        this.addCampoAlterado("valorAcrescimo");
    }

    public Double getValorDescontos() {
        return valorDescontos;
    }

    public void setValorDescontos(Double valorDescontos) {
        this.valorDescontos = valorDescontos;
        this.addCampoAlterado("valorDescontos");
    }

    public Double getValorTaxas() {
        return valorTaxas;
    }

    public void setValorTaxas(Double valorTaxas) {
        this.valorTaxas = valorTaxas;
        this.addCampoAlterado("valorTaxas");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        this.addCampoAlterado("usuario");
    }

    public UsuarioVO getUsuarioCancelado() {
        return usuarioCancelado;
    }

    /**
     * The literal is the field name usuarioCancelado, not the column name usr_codcancelado.
     */
    public void setUsuarioCancelado(UsuarioVO usuarioCancelado) {
        this.usuarioCancelado = usuarioCancelado;
        this.addCampoAlterado("usuarioCancelado");
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
        this.addCampoAlterado("situacao");
    }

    public Date getDataCancelado() {
        return dataCancelado;
    }

    public void setDataCancelado(Date dataCancelado) {
        this.dataCancelado = dataCancelado;
        this.addCampoAlterado("dataCancelado");
    }

    public Double getIrrfValor() {
        return irrfValor;
    }

    public void setIrrfValor(Double irrfValor) {
        this.irrfValor = irrfValor;
        this.addCampoAlterado("irrfValor");
    }

    public Double getIrrfRetidoValor() {
        return irrfRetidoValor;
    }

    /**
     * The name reported is irrfRetidoValor, matching the field, while the column is
     * bxa_irrfvalorretido.
     */
    public void setIrrfRetidoValor(Double irrfRetidoValor) {
        this.irrfRetidoValor = irrfRetidoValor;
        this.addCampoAlterado("irrfRetidoValor");
    }

    public Double getIssValor() {
        return issValor;
    }

    public void setIssValor(Double issValor) {
        this.issValor = issValor;
        this.addCampoAlterado("issValor");
    }

    public Double getIssRetidoValor() {
        return issRetidoValor;
    }

    public void setIssRetidoValor(Double issRetidoValor) {
        this.issRetidoValor = issRetidoValor;
        this.addCampoAlterado("issRetidoValor");
    }

    public Double getPisValor() {
        return pisValor;
    }

    public void setPisValor(Double pisValor) {
        this.pisValor = pisValor;
        this.addCampoAlterado("pisValor");
    }

    public Double getPisRetidoValor() {
        return pisRetidoValor;
    }

    public void setPisRetidoValor(Double pisRetidoValor) {
        this.pisRetidoValor = pisRetidoValor;
        this.addCampoAlterado("pisRetidoValor");
    }

    public Double getCsllValor() {
        return csllValor;
    }

    public void setCsllValor(Double csllValor) {
        this.csllValor = csllValor;
        this.addCampoAlterado("csllValor");
    }

    public Double getCsllRetidoValor() {
        return csllRetidoValor;
    }

    public void setCsllRetidoValor(Double csllRetidoValor) {
        this.csllRetidoValor = csllRetidoValor;
        this.addCampoAlterado("csllRetidoValor");
    }

    public Double getCofinsValor() {
        return cofinsValor;
    }

    public void setCofinsValor(Double cofinsValor) {
        this.cofinsValor = cofinsValor;
        this.addCampoAlterado("cofinsValor");
    }

    public Double getCofinsRetidoValor() {
        return cofinsRetidoValor;
    }

    public void setCofinsRetidoValor(Double cofinsRetidoValor) {
        this.cofinsRetidoValor = cofinsRetidoValor;
        this.addCampoAlterado("cofinsRetidoValor");
    }

    public Double getInssValor() {
        return inssValor;
    }

    public void setInssValor(Double inssValor) {
        this.inssValor = inssValor;
        this.addCampoAlterado("inssValor");
    }

    public Double getInssRetidoValor() {
        return inssRetidoValor;
    }

    public void setInssRetidoValor(Double inssRetidoValor) {
        this.inssRetidoValor = inssRetidoValor;
        this.addCampoAlterado("inssRetidoValor");
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
        this.addCampoAlterado("tipo");
    }

    public String getDescricaoCancelamento() {
        return descricaoCancelamento;
    }

    public void setDescricaoCancelamento(String descricaoCancelamento) {
        this.descricaoCancelamento = descricaoCancelamento;
        this.addCampoAlterado("descricaoCancelamento");
    }

    public MotivoCancelamentoVO getMotivoCancelamento() {
        return motivoCancelamento;
    }

    /**
     * Like every setter here, it assigns before calling addCampoAlterado, so the field already
     * holds the new value when that call runs.
     */
    public void setMotivoCancelamento(MotivoCancelamentoVO motivoCancelamento) {
        this.motivoCancelamento = motivoCancelamento;
        this.addCampoAlterado("motivoCancelamento");
    }

}
