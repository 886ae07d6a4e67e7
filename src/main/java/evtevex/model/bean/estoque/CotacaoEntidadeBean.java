/*
 * Holds the values for one entidade on a cotacao within a filial, keyed by filial, cotacao and
 * entidade. It carries totals, discount, freight, delivery term, a FieldDate validity, a forma de
 * pagamento and situacao, plus an in-memory list of CotacaoEntidadeParcelaBean. Setters of
 * annotated fields assign and then pass the Java field name to addCampoAlterado, while setParcelas
 * skips that call. toVO copies just the three key fields into a CotacaoEntidadeVO, and
 * buscaBeanPreenchido returns this same instance.
 */
package evtevex.model.bean.estoque;

import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.estoque.CotacaoEntidadeVO;
import evtevex.model.vo.estoque.CotacaoVO;

import java.util.ArrayList;
import java.util.Date;

@DataBaseTable("cotacaoentidade")
public class CotacaoEntidadeBean extends AbstractThreadBean implements BuscaBeanPreenchido{

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("cot_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private CotacaoVO cotacao;
    /**
     * Of the three primary-key fields, only entidade also carries DataBaseMostImportantKey.
     */
    @DataBaseField("ent_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseMostImportantKey
    private EntidadeVO entidade;
    /**
     * valorTotal, percentualDesconto, valorDesconto and valorFrete are stored independently, and
     * no setter recomputes one from another. Setting percentualDesconto to 10.0 on a valorTotal of
     * 200.0 leaves valorDesconto unchanged unless the caller also sets it, for example to 20.0.
     */
    @DataBaseField("cte_total")
    private Double valorTotal;
    @DataBaseField("cte_percentualdesconto")
    private Double percentualDesconto;
    @DataBaseField("cte_valordesconto")
    private Double valorDesconto;
    @DataBaseField("cte_vendedor")
    private String vendedor;
    @DataBaseField("cte_prazoentrega")
    private String prazoEntrega;
    @DataBaseField("cte_valorfrete")
    private Double valorFrete;
    /**
     * This field is marked FieldDate, whereas the three dates on CotacaoBean use FieldTimeStamp.
     */
    @DataBaseField("cte_validadecotacao")
    @FieldDate
    private Date validadeCotacao;
    @DataBaseField("fpg_codigo")
    @DataBaseForeignKey
    private FormaPagamentoVO formaPagamento;
    /**
     * tipoDesconto is a plain String, and this class does not tie it to percentualDesconto or
     * valorDesconto.
     */
    @DataBaseField("cte_tipodesconto")
    private String tipoDesconto;

    @DataBaseField("cte_situacao")
    private String situacao;

    /**
     * This FieldTransient list has a setter that does not call addCampoAlterado, and it is null
     * until setParcelas is called.
     */
    @FieldTransient
    private ArrayList<CotacaoEntidadeParcelaBean> parcelas;

    public ArrayList<CotacaoEntidadeParcelaBean> getParcelas() {
        return parcelas;
    }

    public void setParcelas(ArrayList<CotacaoEntidadeParcelaBean> parcelas) {
        this.parcelas = parcelas;
    }

    public String getTipoDesconto() {
        return tipoDesconto;
    }

    public void setTipoDesconto(String tipoDesconto) {
        this.tipoDesconto = tipoDesconto;
	this.addCampoAlterado( "tipoDesconto" );
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
	this.addCampoAlterado( "situacao" );
    }
    
    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
	this.addCampoAlterado( "filial" );
    }

    public CotacaoVO getCotacao() {
        return cotacao;
    }

    public void setCotacao(CotacaoVO cotacao) {
        this.cotacao = cotacao;
	this.addCampoAlterado( "cotacao" );
    }

    public EntidadeVO getEntidade() {
        return entidade;
    }

    public void setEntidade(EntidadeVO entidade) {
        this.entidade = entidade;
	this.addCampoAlterado( "entidade" );
    }

    public Double getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(Double valorTotal) {
        this.valorTotal = valorTotal;
	this.addCampoAlterado( "valorTotal" );
    }

    public Double getPercentualDesconto() {
        return percentualDesconto;
    }

    public void setPercentualDesconto(Double percentualDesconto) {
        this.percentualDesconto = percentualDesconto;
	this.addCampoAlterado( "percentualDesconto" );
    }

    public Double getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(Double valorDesconto) {
        this.valorDesconto = valorDesconto;
	this.addCampoAlterado( "valorDesconto" );
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
	this.addCampoAlterado( "vendedor" );
    }

    public String getPrazoEntrega() {
        return prazoEntrega;
    }

    public void setPrazoEntrega(String prazoEntrega) {
        this.prazoEntrega = prazoEntrega;
	this.addCampoAlterado( "prazoEntrega" );
    }

    public Double getValorFrete() {
        return valorFrete;
    }

    public void setValorFrete(Double valorFrete) {
        this.valorFrete = valorFrete;
	this.addCampoAlterado( "valorFrete" );
    }

    public Date getValidadeCotacao() {
        return validadeCotacao;
    }

    public void setValidadeCotacao(Date validadeCotacao) {
        this.validadeCotacao = validadeCotacao;
	this.addCampoAlterado( "validadeCotacao" );
    }

    public FormaPagamentoVO getFormaPagamento() {
        return formaPagamento;
    }

    public void setFormaPagamento(FormaPagamentoVO formaPagamento) {
        this.formaPagamento = formaPagamento;
	this.addCampoAlterado( "formaPagamento" );
    }

    /**
     * Only cotacao, entidade and filial, the three primary-key fields, are copied. The monetary,
     * date, payment and situacao fields stay behind in this bean.
     */
    @Override
    public AbstractThreadBean toVO() {
        CotacaoEntidadeVO cotEntidade = new CotacaoEntidadeVO();
        cotEntidade.setCotacao( this.cotacao );
        cotEntidade.setEntidade( this.entidade );
        cotEntidade.setFilial( this.filial );
        return cotEntidade;
    }

    /**
     * Returns this instance whatever panel is given, so no value is read from source.
     */
    @Override
    public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
	return this;
    }
}
