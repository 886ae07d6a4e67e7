/*
 * Represents a stock requisition within a branch, keyed by branch and requisition code. It records
 * who requested it and when, the storekeeper step and its time, the cancellation and its time, a
 * status string, an origin string and the stock cell involved. Setters of persisted fields record
 * the field name through addCampoAlterado. The material list is transient, and its setter records
 * nothing. toVO reduces the requisition to branch and code.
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
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.RequisicaoEstoqueVO;

import java.util.ArrayList;
import java.util.Date;

@DataBaseTable(value = "requisicaoestoque")
public class RequisicaoEstoqueBean extends AbstractThreadBean {

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField(value = "ree_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField(value = "ree_datahora")
	@FieldTimeStamp
	private Date dataHora;

	@DataBaseField(value = "ree_observacao")
	private String observacao;

	/**
	 * Requester, cancelling user and storekeeper are three distinct UsuarioVO references. Each
	 * maps to its own column and each is marked not-null.
	 */
	@DataBaseField(value = "usr_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private UsuarioVO usuario;

	@DataBaseField(value = "usr_codcancelamento")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private UsuarioVO usuarioCancelamento;

	@DataBaseField(value = "usr_codalmoxarife")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private UsuarioVO usuarioAlmoxarife;

	/**
	 * Each user role pairs with its own timestamp field: dataHora, dataHoraAlmoxarife and
	 * dataHoraCancelamento. The bean fills none of them automatically.
	 */
	@DataBaseField(value = "ree_datahoraalmoxarife")
	@FieldTimeStamp
	private Date dataHoraAlmoxarife;

	/**
	 * Status and origin are free strings. No value is checked here, so any text reaches its column
	 * unchanged.
	 */
	@DataBaseField(value = "ree_situacao")
	private String situacao;

	@DataBaseField(value = "ree_datahoracancelamento")
	@FieldTimeStamp
	private Date dataHoraCancelamento;
	
	@DataBaseField(value = "ree_origem")
	private String origem;
	
	/**
	 * Stock cell for the requisition, held as a CelulaEstoqueVO foreign key and marked not-null.
	 */
	@DataBaseField(value = "cel_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private CelulaEstoqueVO celulaEstoque;

	/**
	 * A plain Integer rather than a foreign-key reference. It holds a raw code, and the
	 * annotations enforce no link for it.
	 */
	@DataBaseField(value = "ree_kodigo")
	private Integer requisicaoOriginal;
	
	public void setRequisicaoOriginal(Integer requisicaoOriginal) {
		this.requisicaoOriginal = requisicaoOriginal;
		addCampoAlterado("requisicaoOriginal");
	}

	public Integer getRequisicaoOriginal() {
		return requisicaoOriginal;
	}
 
	public CelulaEstoqueVO getCelulaEstoque() {
		return celulaEstoque;
	}

	public void setCelulaEstoque(CelulaEstoqueVO celulaEstoque) {
		this.celulaEstoque = celulaEstoque;
		addCampoAlterado("celulaEstoque");
	}

	/**
	 * Requisition items, transient and null until set. setMateriais replaces the whole list
	 * without recording a change.
	 */
	@FieldTransient
	private ArrayList<RequisicaoEstoqueMaterialBean> materiais;
	
	

	public ArrayList<RequisicaoEstoqueMaterialBean> getMateriais() {
		return materiais;
	}

	public void setMateriais(ArrayList<RequisicaoEstoqueMaterialBean> materiais) {
		this.materiais = materiais;
	}

	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
		addCampoAlterado("origem");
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

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		addCampoAlterado("usuario");
	}

	public UsuarioVO getUsuarioCancelamento() {
		return usuarioCancelamento;
	}

	public void setUsuarioCancelamento(UsuarioVO usuarioCancelamento) {
		this.usuarioCancelamento = usuarioCancelamento;
		addCampoAlterado("usuarioCancelamento");
	}

	public UsuarioVO getUsuarioAlmoxarife() {
		return usuarioAlmoxarife;
	}

	public void setUsuarioAlmoxarife(UsuarioVO usuarioAlmoxarife) {
		this.usuarioAlmoxarife = usuarioAlmoxarife;
		addCampoAlterado("usuarioAlmoxarife");
	}

	public Date getDataHoraAlmoxarife() {
		return dataHoraAlmoxarife;
	}

	public void setDataHoraAlmoxarife(Date dataHoraAlmoxarife) {
		this.dataHoraAlmoxarife = dataHoraAlmoxarife;
		addCampoAlterado("dataHoraAlmoxarife");
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
		addCampoAlterado("situacao");
	}

	public Date getDataHoraCancelamento() {
		return dataHoraCancelamento;
	}

	public void setDataHoraCancelamento(Date dataHoraCancelamento) {
		this.dataHoraCancelamento = dataHoraCancelamento;
		addCampoAlterado("dataHoraCancelamento");
	}

	/**
	 * Builds a RequisicaoEstoqueVO with only filial and codigo. For branch F and code 7 the VO
	 * holds F and 7; status, users, cell and items are dropped.
	 */
	@Override
	public AbstractThreadBean toVO() {
		RequisicaoEstoqueVO reqEstoque = new RequisicaoEstoqueVO();
		reqEstoque.setFilial(this.filial);
		reqEstoque.setCodigo(this.codigo);
		return reqEstoque;
	}

}
