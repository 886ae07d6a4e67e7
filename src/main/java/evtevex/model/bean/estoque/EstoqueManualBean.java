/*
 * Holds a manual stock entry header from the estoquemanual table, keyed by filial and codigo, with
 * a timestamp, a note, a user and a reference to a stock requisition. A list of
 * EstoqueManualMaterialBean lines rides along in memory without a column. Setters for the
 * persisted fields pass their name to addCampoAlterado, and toVO reduces the bean to its key.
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
import evtevex.model.vo.estoque.EstoqueManualVO;
import evtevex.model.vo.estoque.RequisicaoEstoqueVO;

import java.util.ArrayList;
import java.util.Date;

@DataBaseTable("estoquemanual")
public class EstoqueManualBean extends AbstractThreadBean {

	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBaseField("fil_codigo")
	private FilialVO filial;
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseField("etm_codigo")
	private Integer codigo;
	@DataBaseField("etm_datahora")
	@FieldTimeStamp
	private Date dataHora;
	@DataBaseField("etm_observacao")
	private String observacao;
	@DataBaseForeignKey
	@DataBaseField("usr_codigo")
	private UsuarioVO usuario;

	@DataBaseForeignKey
	@DataBaseField(value = "ree_codigo")
	private RequisicaoEstoqueVO requisicaoEstoque;
	
	/**
	 * Marked FieldTransient and given no column, so the lines are held only in memory; the field
	 * is package-private, so classes in this package can reach it directly.
	 */
	@FieldTransient
	ArrayList<EstoqueManualMaterialBean> materiais;
	
	
	
	/**
	 * @return the requisicaoEstoque
	 */
	public RequisicaoEstoqueVO getRequisicaoEstoque() {
		return requisicaoEstoque;
	}

	/**
	 * @param requisicaoEstoque the requisicaoEstoque to set
	 */
	public void setRequisicaoEstoque(RequisicaoEstoqueVO requisicaoEstoque) {
		this.requisicaoEstoque = requisicaoEstoque;
		addCampoAlterado("requisicaoEstoque");
	}

	/**
	 * Returns the list object itself, not a copy, so callers that add or remove lines change this
	 * bean's list; it is null until setMateriais is called.
	 */
	public ArrayList<EstoqueManualMaterialBean> getMateriais() {
		return materiais;
	}

	/**
	 * Unlike the other setters, this one does not call addCampoAlterado, matching the list having
	 * no column.
	 */
	public void setMateriais(ArrayList<EstoqueManualMaterialBean> materiais) {
		this.materiais = materiais;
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
	
	/**
	 * Copies only codigo and filial, the two key fields; dataHora, observacao, usuario,
	 * requisicaoEstoque and materiais are not set on the returned EstoqueManualVO.
	 */
	@Override
	public AbstractThreadBean toVO() {
		EstoqueManualVO estoque = new EstoqueManualVO();
		estoque.setCodigo(codigo);
		estoque.setFilial(filial);
		return estoque;
	}
}
