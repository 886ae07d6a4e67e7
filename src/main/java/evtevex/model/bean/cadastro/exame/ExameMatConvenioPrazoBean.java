/*
 * Maps a row of examematconvenioprazo that links a branch, exam, collection material and
 * ConvenioVO reference to a PrazoEntregaVO reference, with all five forming the primary key.
 * Setters store the value and report the field name to the inherited addCampoAlterado. toVO passes
 * every field into an ExameMatConvenioPrazoVO.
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
import evtevex.model.vo.cadastro.exame.ExameMatConvenioPrazoVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.PrazoEntregaVO;

/**
 * With no column outside the key, a row is the link itself. The same exam, material and ConvenioVO
 * reference can hold several PrazoEntregaVO references, one per row.
 */
@DataBaseTable("examematconvenioprazo")
public class ExameMatConvenioPrazoBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private FilialVO filial;

	@DataBaseField("exa_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private ExameVO exame;

	@DataBaseField("mco_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;

	@DataBaseField("con_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private ConvenioVO convenio;

	/**
	 * Not-null and part of the key like the other four, so it must be set before the bean
	 * describes a complete row.
	 */
	@DataBaseField("prz_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private PrazoEntregaVO prazoEntrega;

	public FilialVO getFilial() {
		return this.filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public ExameVO getExame() {
		return this.exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
		this.addCampoAlterado("exame");
	}

	public MaterialColetaVO getMatColeta() {
		return this.matColeta;
	}

	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
		this.addCampoAlterado("matColeta");
	}

	public ConvenioVO getConvenio() {
		return this.convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
		this.addCampoAlterado("convenio");
	}

	public PrazoEntregaVO getPrazoEntrega() {
		return this.prazoEntrega;
	}

	public void setPrazoEntrega(PrazoEntregaVO prazoEntrega) {
		this.prazoEntrega = prazoEntrega;
		this.addCampoAlterado("prazoEntrega");
	}

	/**
	 * Since every column is a key, copying the five references gives the VO the full content of
	 * the row, unlike sibling beans that drop their data columns.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ExameMatConvenioPrazoVO ecp = new ExameMatConvenioPrazoVO();
		ecp.setConvenio(this.convenio);
		ecp.setFilial(this.filial);
		ecp.setMatColeta(this.matColeta);
		ecp.setPrazoEntrega(this.prazoEntrega);
		ecp.setExame(this.exame);
		return ecp;
	}

}
