/*
 * Maps one row of agrupasituacao, keyed by branch, agreement and situation, with an optional
 * ignore-agreement flag. Each setter for a persisted field passes the Java field name to
 * addCampoAlterado after assigning. The exameAgrupaSituacao list is FieldTransient, and its setter
 * makes no such call. toVO copies all four persisted fields into an AgrupaSituacaoVO and leaves
 * the list behind.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.AgrupaSituacaoVO;
import evtevex.model.vo.cadastro.exame.ExameAgrupaSituacaoVO;
import evtevex.model.vo.cadastro.exame.SituacaoVO;

import java.util.List;

/**
 * The composite key is fil_codigo, con_codigo and sit_codigo, and each is a not-null foreign key
 * held as a VO.
 */
@DataBaseTable("agrupasituacao")
public class AgrupaSituacaoBean extends AbstractThreadBean {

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
	
	@DataBaseField(value = "asi_ignorarconvenio")
	private Boolean ignorarConvenio;
	
	@FieldTransient
	private List<ExameAgrupaSituacaoVO> exameAgrupaSituacao;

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

	/**
	 * Returns the wrapper type, so callers see null when the flag was never set or loaded.
	 */
	public Boolean isIgnorarConvenio() {
		return ignorarConvenio;
	}

	public void setIgnorarConvenio(Boolean ignorarConvenio) {
		this.ignorarConvenio = ignorarConvenio;
		addCampoAlterado("ignorarConvenio");
	}

	public List<ExameAgrupaSituacaoVO> getExameAgrupaSituacao() {
		return exameAgrupaSituacao;
	}

	/**
	 * Assigns the list without calling addCampoAlterado, in line with its FieldTransient mark.
	 */
	public void setExameAgrupaSituacao(
			List<ExameAgrupaSituacaoVO> exameAgrupaSituacao) {
		this.exameAgrupaSituacao = exameAgrupaSituacao;
	}

	@Override
	public AbstractThreadBean toVO() {
		AgrupaSituacaoVO asi = new AgrupaSituacaoVO();
		asi.setConvenio(convenio);
		asi.setFilial(filial);
		asi.setIgnorarConvenio(ignorarConvenio);
		asi.setSituacao(situacao);
		return asi;
	}
	
}
