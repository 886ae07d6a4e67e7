/*
 * Maps a row of contrassenharequisicaoexame, a link table whose four columns all form the primary
 * key: branch, the ContrasSenhaRequisicaoVO it belongs to, exam and collection material. Each
 * setter stores its value and then passes the field's own name to addCampoAlterado, inherited from
 * AbstractThreadBean. toVO copies all four fields into a ContrasSenhaRequisicaoExameVO.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.ContrasSenhaRequisicaoExameVO;
import evtevex.model.vo.recepcao.ContrasSenhaRequisicaoVO;

@DataBaseTable("contrassenharequisicaoexame")
public class ContrasSenhaRequisicaoExameBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	/**
	 * Column cse_codigo holds a reference to the parent requisition object rather than a plain
	 * number. Because exame and matColeta are also in the key, one parent can own several rows;
	 * for example, two exams, each under one material, give two rows with the same fil_codigo and
	 * cse_codigo.
	 */
	@DataBaseField("cse_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private ContrasSenhaRequisicaoVO codigo;
	
	@DataBaseField("exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame;
	
	@DataBaseField("mco_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;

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
		addCampoAlterado("filial");
	}

	/**
	 * @return the codigo
	 */
	public ContrasSenhaRequisicaoVO getCodigo() {
		return codigo;
	}

	/**
	 * @param codigo the codigo to set
	 */
	public void setCodigo(ContrasSenhaRequisicaoVO codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	/**
	 * @return the exame
	 */
	public ExameVO getExame() {
		return exame;
	}

	/**
	 * @param exame the exame to set
	 */
	public void setExame(ExameVO exame) {
		this.exame = exame;
		addCampoAlterado("exame");
	}

	/**
	 * @return the matColeta
	 */
	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}

	/**
	 * @param matColeta the matColeta to set
	 */
	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
		addCampoAlterado("matColeta");
	}

	@Override
	public AbstractThreadBean toVO() {
		ContrasSenhaRequisicaoExameVO cse = new ContrasSenhaRequisicaoExameVO();
		
		cse.setCodigo(this.codigo);
		cse.setExame(this.exame);
		cse.setFilial(this.filial);
		cse.setMatColeta(this.matColeta);
		
		return cse;
	}
}
