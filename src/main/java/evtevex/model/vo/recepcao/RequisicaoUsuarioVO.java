/*
 * Maps table requisicaousuario, which records which user touched a requisition in a given branch
 * and when. Branch, requisition and user together form the key, and the date is a fourth required
 * column.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

@DataBaseTable("requisicaousuario")
public class RequisicaoUsuarioVO extends AbstractThreadVO{

	public RequisicaoUsuarioVO() {
		super();
	}
	
	@DataBaseFieldNotNull
	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	@DataBaseFieldNotNull	
	@DataBaseField("req_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private RequisicaoVO requisicao;
	
	/**
	 * The user reference is the third key part, so one requisition and branch can hold one row per
	 * distinct user under this key.
	 */
	@DataBaseFieldNotNull	
	@DataBaseField("usr_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private UsuarioVO usuario;
	
	@DataBaseFieldNotNull	
	@DataBaseField("reu_data")
	@FieldTimeStamp
	private Date data;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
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

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}
	
}
