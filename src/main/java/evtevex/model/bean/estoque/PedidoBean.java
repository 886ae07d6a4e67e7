/*
 * Holds one row of the pedido table (a single order). The annotated fields give the column names,
 * and the key is the branch plus the order code. Each setter of a persisted field stores the value
 * and then passes the field's name to the inherited addCampoAlterado. The installment and item
 * lists are transient fields whose setters record nothing. toVO reduces the order to its two key
 * values.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.estoque.CotacaoVO;
import evtevex.model.vo.estoque.PedidoVO;

import java.util.ArrayList;
import java.util.Date;

@DataBaseTable(value = "pedido")
public class PedidoBean extends AbstractThreadBean {

	/**
	 * Branch part of the composite key. It is both a key and a foreign key, so it is held as a
	 * FilialVO reference, not a raw code.
	 */
	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Order number, the second key column. It is unique only together with filial, so different
	 * branches can use the same number.
	 */
	@DataBaseField(value = "ped_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField(value = "ped_datahora")
	@FieldTimeStamp
	private Date dataHora;

	@DataBaseField(value = "ped_observacao")
	private String observacao;

	/**
	 * Authorization and exclusion each pair a user with a timestamp. Nothing in the bean links the
	 * two halves, so setting one leaves the other as it was.
	 */
	@DataBaseField(value = "ped_dataautorizacao")
	@FieldTimeStamp
	private Date dataAutorizacao;

	/**
	 * Totals and discounts are plain stored numbers. No method here derives valorTotal from the
	 * items, the discounts or the freight, so the value changes only through its setter.
	 */
	@DataBaseField(value = "ped_total")
	private Double valorTotal;

	@DataBaseField(value = "ped_valorDesconto")
	private Double valorDesconto;

	@DataBaseField(value = "ped_percentualDesconto")
	private Double percentualDesconto;

	/**
	 * Payment method, quotation and customer entity are foreign keys without the not-null marker
	 * that filial and codigo carry.
	 */
	@DataBaseField(value = "fpg_codigo")
	@DataBaseForeignKey
	private FormaPagamentoVO formaPagto;

	@DataBaseField(value = "cot_codigo")
	@DataBaseForeignKey
	private CotacaoVO cotacao;

	/**
	 * Three separate UsuarioVO fields (author, authorizer, excluder) map to three different
	 * columns. Calling the wrong setter stores a user under the wrong role.
	 */
	@DataBaseField(value = "usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;

	@DataBaseField(value = "usr_codautorizacao")
	@DataBaseForeignKey
	private UsuarioVO usuarioAutorizacao;

	@DataBaseField(value = "ent_codigo")
	@DataBaseForeignKey
	private EntidadeVO entidade;

	@DataBaseField(value = "usr_codexclusao")
	@DataBaseForeignKey
	private UsuarioVO usuarioExclusao;

	@DataBaseField(value = "ped_dataexclusao")
	@FieldTimeStamp
	private Date dataExclusao;

	@DataBaseField(value = "ped_nomevendedor")
	private String nomeVendedor;
	
	/**
	 * Freight is stored apart from valorTotal and is not added into it by the bean.
	 */
	@DataBaseField(value = "ped_valorfrete")
	private Double valorFrete;
	
	public Double getValorFrete() {
		return valorFrete;
	}

	public void setValorFrete(Double valorFrete) {
		this.valorFrete = valorFrete;
		addCampoAlterado("valorFrete");
	}

	/** FIELD TRANSIENT **/
	@FieldTransient
	private ArrayList<PedidoParcelaBean> parcelas;

	@FieldTransient
	private ArrayList<PedidoMaterialBean> materiais;

	/**
	 * Items taken off the order are kept separately from materiais. The bean never moves entries
	 * between the two lists itself.
	 */
	@FieldTransient
	private ArrayList<PedidoMaterialBean> materiaisRemovidos;

	/**
	 * These list accessors only swap references and never call addCampoAlterado. Each list stays
	 * null until set, so callers must check for null before iterating.
	 */
	public ArrayList<PedidoParcelaBean> getParcelas() {
		return parcelas;
	}

	public void setParcelas(ArrayList<PedidoParcelaBean> parcelas) {
		this.parcelas = parcelas;
	}

	public ArrayList<PedidoMaterialBean> getMateriais() {
		return materiais;
	}

	public void setMateriais(ArrayList<PedidoMaterialBean> materiais) {
		this.materiais = materiais;
	}

	public ArrayList<PedidoMaterialBean> getMateriaisRemovidos() {
		return this.materiaisRemovidos;
	}

	public void setMateriaisRemovidos(ArrayList<PedidoMaterialBean> materiaisRemovidos) {
		this.materiaisRemovidos = materiaisRemovidos;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		addCampoAlterado("dataHora");
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
		addCampoAlterado("observacao");
	}

	public Date getDataAutorizacao() {
		return dataAutorizacao;
	}

	public void setDataAutorizacao(Date dataAutorizacao) {
		this.dataAutorizacao = dataAutorizacao;
		addCampoAlterado("dataAutorizacao");
	}

	public Double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
		addCampoAlterado("valorTotal");
	}

	public Double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
		addCampoAlterado("valorDesconto");
	}

	public Double getPercentualDesconto() {
		return percentualDesconto;
	}

	public void setPercentualDesconto(Double percentualDesconto) {
		this.percentualDesconto = percentualDesconto;
		addCampoAlterado("percentualDesconto");
	}

	public FormaPagamentoVO getFormaPagto() {
		return formaPagto;
	}

	public void setFormaPagto(FormaPagamentoVO formaPagto) {
		this.formaPagto = formaPagto;
		addCampoAlterado("formaPagto");
	}

	public CotacaoVO getCotacao() {
		return cotacao;
	}

	public void setCotacao(CotacaoVO cotacao) {
		this.cotacao = cotacao;
		addCampoAlterado("cotacao");
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		addCampoAlterado("usuario");
	}

	public UsuarioVO getUsuarioAutorizacao() {
		return usuarioAutorizacao;
	}

	public void setUsuarioAutorizacao(UsuarioVO usuarioAutorizacao) {
		this.usuarioAutorizacao = usuarioAutorizacao;
		addCampoAlterado("usuarioAutorizacao");
	}

	public EntidadeVO getEntidade() {
		return entidade;
	}

	public void setEntidade(EntidadeVO entidade) {
		this.entidade = entidade;
		addCampoAlterado("entidade");
	}

	public UsuarioVO getUsuarioExclusao() {
		return usuarioExclusao;
	}

	public void setUsuarioExclusao(UsuarioVO usuarioExclusao) {
		this.usuarioExclusao = usuarioExclusao;
		addCampoAlterado("usuarioExclusao");
	}

	public Date getDataExclusao() {
		return dataExclusao;
	}

	public void setDataExclusao(Date dataExclusao) {
		this.dataExclusao = dataExclusao;
		addCampoAlterado("dataExclusao");
	}

	public String getNomeVendedor() {
		return nomeVendedor;
	}

	public void setNomeVendedor(String nomeVendedor) {
		this.nomeVendedor = nomeVendedor;
		addCampoAlterado("nomeVendedor");
	}

	/**
	 * Returns a PedidoVO filled with only filial and codigo. Everything else, including totals and
	 * the lists, is left unset. For branch F and code 10 the result holds just F and 10.
	 */
	@Override
	public AbstractThreadBean toVO() {
		PedidoVO pedido = new PedidoVO();
		pedido.setFilial(this.filial);
		pedido.setCodigo(this.codigo);
		return pedido;
	}

}
