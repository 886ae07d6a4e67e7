/*
 * Holds one history entry in the examerequisicaohistoricolaudo table, linking a branch-scoped code
 * to an exam, collection material, requisition and user. Only the branch and the code are marked
 * primary key and not null; every other reference is an optional foreign key. Getters and setters
 * copy references straight in and out.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

@DataBaseTable("examerequisicaohistoricolaudo")
public class ExameRequisicaoHistoricoLaudoVO extends AbstractThreadVO {
	
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private FilialVO filial;
	
	/**
	 * Together with filial this forms the whole key, so the code needs to be unique only within
	 * one branch.
	 */
	@DataBaseField("ehl_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	/**
	 * The exam, material, requisition and user carry no not-null mark, so an entry can be stored
	 * with any of them left null.
	 */
	@DataBaseField("exa_codigo")
	@DataBaseForeignKey
	private ExameVO exame;
	
	@DataBaseField("mco_codigo")
	@DataBaseForeignKey
	private MaterialColetaVO matColeta;
	
	@DataBaseField("req_codigo")
	@DataBaseForeignKey
	private RequisicaoVO requisicao;
	
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
	}

	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}

	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}
	
}
