/*
 * Maps one row of exameagrupasituacao, where all five columns (branch, agreement, situation, exam
 * and collection material) are not-null foreign keys that together form the primary key. Each
 * setter assigns and then passes the Java field name to addCampoAlterado, so the name given for
 * the material is matColeta, not mco_codigo. toVO copies all five fields into an
 * ExameAgrupaSituacaoVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameAgrupaSituacaoVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.SituacaoVO;

/**
 * The first three key columns have the same names as the key of AgrupaSituacaoBean's table, and
 * exa_codigo and mco_codigo extend them.
 */
@DataBaseTable(value = "exameagrupasituacao")
public class ExameAgrupaSituacaoBean extends AbstractThreadBean {

	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	@DataBaseField(value = "con_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ConvenioVO convenio;
	
	@DataBaseField(value = "sit_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private SituacaoVO situacao;
	
	@DataBaseField(value = "exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame;
	
	@DataBaseField(value = "mco_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
		addCampoAlterado("convenio");
	}

	public SituacaoVO getSituacao() {
		return situacao;
	}

	public void setSituacao(SituacaoVO situacao) {
		this.situacao = situacao;
		addCampoAlterado("situacao");
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
		addCampoAlterado("exame");
	}

	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}

	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
		addCampoAlterado("matColeta");
	}

	/**
	 * There are no other fields to copy, so the VO holds the full key.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ExameAgrupaSituacaoVO eas = new ExameAgrupaSituacaoVO();
		eas.setConvenio(convenio);
		eas.setExame(exame);
		eas.setFilial(filial);
		eas.setMatColeta(matColeta);
		eas.setSituacao(situacao);
		return eas;
	}
	
}
