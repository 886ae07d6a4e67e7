/*
 * Maps one row of the interfaceexmreqhistorico table to a bean keyed by six object references plus
 * the integer codigo from column ieh_campo, with descricao as the only non-key column. Each setter
 * assigns its field and hands the Java field name to addCampoAlterado from AbstractThreadBean, and
 * toVO copies the seven key values into an InterfaceExmReqHistoricoVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.InterfaceExmReqHistoricoVO;
import evtevex.model.vo.cadastro.exame.InterfaceVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.RecipienteVO;

/** Implementação Bean para InterfaceExmReqHistorico
 */
@DataBaseTable("interfaceexmreqhistorico")
public class InterfaceExmReqHistoricoBean extends AbstractThreadBean {
	
	/**
	 * Starts with every field null; all seven key fields are annotated not null, so each needs its
	 * setter called.
	 */
	public InterfaceExmReqHistoricoBean() {}

	@DataBaseField(value="fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	public FilialVO getFilial() {
		return filial;
	}
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}
	
	@DataBaseField(value="int_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private InterfaceVO interfaceamento;
	
	public InterfaceVO getInterfaceamento() {
		return interfaceamento;
	}
	public void setInterfaceamento(InterfaceVO interfaceamento) {
		this.interfaceamento = interfaceamento;
		addCampoAlterado("interfaceamento");
	}
	
	@DataBaseField(value="exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame;
	
	public ExameVO getExame() {
		return exame;
	}
	public void setExame(ExameVO exame) {
		this.exame = exame;
		addCampoAlterado("exame");
	}
	
	@DataBaseField(value="mco_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;
	
	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}
	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
		addCampoAlterado("matColeta");
	}
	
	@DataBaseField(value="req_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private RequisicaoVO requisicao;
	
	public RequisicaoVO getRequisicao() {
		return requisicao;
	}
	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
		addCampoAlterado("requisicao");
	}
	
	@DataBaseField(value="rec_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private RecipienteVO recipiente;
	
	public RecipienteVO getRecipiente() {
		return recipiente;
	}
	public void setRecipiente(RecipienteVO recipiente) {
		this.recipiente = recipiente;
		addCampoAlterado("recipiente");
	}
	
	/**
	 * Unlike the six references above, this key column has no foreign-key mark. It is a plain
	 * integer that lets one combination of filial, interfaceamento, exame, matColeta, requisicao
	 * and recipiente own several rows, for example ieh_campo 1 and 2 for the same six references.
	 */
	@DataBaseField(value="ieh_campo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;
	
	public Integer getCodigo() {
		return codigo;
	}
	public void setCodigo(Integer codigo) {
		// Field codigo maps to column ieh_campo, but the name recorded as changed is codigo.
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}
	
	/**
	 * Free text that is neither part of the key nor marked not null, so it may be null.
	 */
	@DataBaseField(value="ieh_descricao")
	private String descricao;
	
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
		addCampoAlterado("descricao");
	}

	@Override
	public AbstractThreadBean toVO() {
		// Sets codigo and the six references on a new VO; descricao is not set here, and the
		// result is returned typed as AbstractThreadBean.
		InterfaceExmReqHistoricoVO ieh = new InterfaceExmReqHistoricoVO();
		ieh.setCodigo(this.codigo);
		ieh.setExame(this.exame);
		ieh.setFilial(this.filial);
		ieh.setInterfaceamento(this.interfaceamento);
		ieh.setMatColeta(this.matColeta);
		ieh.setRecipiente(this.recipiente);
		ieh.setRequisicao(this.requisicao);
		
		return ieh;
	}
	
}
