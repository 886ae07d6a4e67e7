/*
 * Holds one stock entry from the lanctoestoque table, keyed by filial and lce_codigo. It ties the
 * entry to a required user, estoque cell and material, and carries optional cancellation,
 * conciliation and automatic-baixa data. Each setter assigns its field and then reports the
 * property name to addCampoAlterado, building up the set of changed properties the inherited base
 * keeps. toVO copies only a subset of the fields into a new LancamentoEstoqueVO.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;

import java.util.Date;

/**
 * filial and codigo together form the primary key, and neither may be null. Every other column is
 * an ordinary attribute of the entry.
 */
@DataBaseTable("lanctoestoque")
public class LancamentoEstoqueBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("lce_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("lce_datahora")
	@FieldTimeStamp
	private Date dataHora;

	@DataBaseField("lce_tipo")
	private String tipo;

	@DataBaseField("lce_datahoracancelamento")
	@FieldTimeStamp
	private Date dataHoraCancelamento;

	@DataBaseField("lce_tipoorigem")
	private String tipoOrigem;

	@DataBaseField("lce_quantidade")
	private Double quantidade;

	@DataBaseField("lce_situacao")
	private String situacao;

	@DataBaseField("lce_conciliacao")
	@FieldTimeStamp
	private Date dataConciliacao;

	/**
	 * usuario is marked not-null. usuarioConciliacao and usuarioCancelamento carry no not-null
	 * marker and may stay null.
	 */
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private UsuarioVO usuario;

	@DataBaseField("usr_codconciliacao")
	@DataBaseForeignKey
	private UsuarioVO usuarioConciliacao;

	@DataBaseField("usr_codcancelamento")
	@DataBaseForeignKey
	private UsuarioVO usuarioCancelamento;

	@DataBaseField("cel_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private CelulaEstoqueVO celulaEstoque;

	@DataBaseField("mat_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private MaterialVO material;

	/**
	 * valorUnitario and valorTotal are stored independently. No code here derives one from the
	 * other or from quantidade, so changing any one of them leaves the other two as they were.
	 */
	@DataBaseField("lce_valorunitario")
	private Double valorUnitario;

	@DataBaseField("lce_valortotal")
	private Double valorTotal;

	/**
	 * Points to another lancamento in the same table through the column lce_kodigo. That column is
	 * distinct from lce_codigo, which holds this entry's own code.
	 */
	@DataBaseField("lce_kodigo")
	@DataBaseForeignKey
	private LancamentoEstoqueVO lancamentoBaixaAutomatica;
	
	@DataBaseField("lce_analisecritica")
	private String analiseCritica;

	public LancamentoEstoqueVO getLancamentoBaixaAutomatica() {
		return lancamentoBaixaAutomatica;
	}
	
	public void setAnaliseCritica(String analiseCritica) {
		this.analiseCritica = analiseCritica;
		addCampoAlterado("analiseCritica");
	}

	public String getAnaliseCritica() {
		return analiseCritica;
	}

	public void setLancamentoBaixaAutomatica(LancamentoEstoqueVO lancamentoBaixaAutomatica) {
		this.lancamentoBaixaAutomatica = lancamentoBaixaAutomatica;
		addCampoAlterado("lancamentoBaixaAutomatica");
	}

	public Double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(Double valorUnitario) {
		this.valorUnitario = valorUnitario;
		addCampoAlterado("valorUnitario");
	}

	public Double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
		addCampoAlterado("valorTotal");
	}

	/**
	 * Builds a new LancamentoEstoqueVO holding codigo, filial, celulaEstoque (passed as celula),
	 * dataHora, lancamentoBaixaAutomatica, material, quantidade, tipo and tipoOrigem. situacao,
	 * the cancellation and conciliation dates, the three users, valorUnitario, valorTotal and
	 * analiseCritica are not copied, so the result lacks them. Only the VO's setters are called,
	 * so this bean's changed-property record is left as it was.
	 */
	@Override
	public AbstractThreadBean toVO() {
		LancamentoEstoqueVO lanctoVO = new LancamentoEstoqueVO();
		lanctoVO.setCodigo(codigo);
		lanctoVO.setFilial(filial);
		lanctoVO.setCelula(celulaEstoque);
		lanctoVO.setDataHora(dataHora);
		lanctoVO.setLancamentoBaixaAutomatica(lancamentoBaixaAutomatica);
		lanctoVO.setMaterial(material);
		lanctoVO.setQuantidade(quantidade);
		lanctoVO.setTipo(tipo);
		lanctoVO.setTipoOrigem(tipoOrigem);
		return lanctoVO;
	}

	public LancamentoEstoqueBean() {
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

	public String getTipo() {
		return tipo;
	}

	/**
	 * tipo and tipoOrigem are plain strings, and this bean checks them against no list of allowed
	 * values.
	 */
	public void setTipo(String tipo) {
		this.tipo = tipo;
		addCampoAlterado("tipo");
	}

	public Date getDataHoraCancelamento() {
		return dataHoraCancelamento;
	}

	public void setDataHoraCancelamento(Date dataHoraCancelamento) {
		this.dataHoraCancelamento = dataHoraCancelamento;
		addCampoAlterado("dataHoraCancelamento");
	}

	public String getTipoOrigem() {
		return tipoOrigem;
	}

	public void setTipoOrigem(String tipoOrigem) {
		this.tipoOrigem = tipoOrigem;
		addCampoAlterado("tipoOrigem");
	}

	public Double getQuantidade() {
		return quantidade;
	}

	/**
	 * null is accepted here, since quantidade is a boxed Double with no not-null marker.
	 */
	public void setQuantidade(Double quantidade) {
		this.quantidade = quantidade;
		addCampoAlterado("quantidade");
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
		addCampoAlterado("situacao");
	}

	public Date getDataConciliacao() {
		return dataConciliacao;
	}

	public void setDataConciliacao(Date dataConciliacao) {
		this.dataConciliacao = dataConciliacao;
		addCampoAlterado("dataConciliacao");
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		addCampoAlterado("usuario");
	}

	public UsuarioVO getUsuarioConciliacao() {
		return usuarioConciliacao;
	}

	public void setUsuarioConciliacao(UsuarioVO usuarioConciliacao) {
		this.usuarioConciliacao = usuarioConciliacao;
		addCampoAlterado("usuarioConciliacao");
	}

	public UsuarioVO getUsuarioCancelamento() {
		return usuarioCancelamento;
	}

	public void setUsuarioCancelamento(UsuarioVO usuarioCancelamento) {
		this.usuarioCancelamento = usuarioCancelamento;
		addCampoAlterado("usuarioCancelamento");
	}

	public CelulaEstoqueVO getCelulaEstoque() {
		return celulaEstoque;
	}

	public void setCelulaEstoque(CelulaEstoqueVO celulaEstoque) {
		this.celulaEstoque = celulaEstoque;
		addCampoAlterado("celulaEstoque");
	}

	public MaterialVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialVO material) {
		this.material = material;
		addCampoAlterado("material");
	}

}
