/*
 * Maps a row of examesmatconvenio keyed by branch, exam, collection material and a ConvenioVO
 * reference, carrying an optional prazo count and tipo text. Each setter stores its value and
 * reports the field name to the inherited addCampoAlterado. toVO reduces the bean to an
 * ExameMatConvenioVO holding the four keys.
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
import evtevex.model.vo.cadastro.exame.ExameMatConvenioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

/**
 * All four key references must be present together to identify a row; prazo and tipo have no
 * not-null marker.
 */
@DataBaseTable("examesmatconvenio")
public class ExameMatConvenioBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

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

	@DataBaseField("con_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ConvenioVO convenio;

	/**
	 * Integer wrapper, so an unset prazo stays null rather than zero.
	 */
	@DataBaseField("eco_prazo")
	private Integer prazo;

	@DataBaseField("eco_tipo")
	private String tipo;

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

	public Integer getPrazo() {
		return this.prazo;
	}

	public void setPrazo(Integer prazo) {
		this.prazo = prazo;
		this.addCampoAlterado("prazo");
	}

	public String getTipo() {
		return this.tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
		this.addCampoAlterado("tipo");
	}

	/**
	 * Copies only the four key references. prazo and tipo are not carried into the VO, so a caller
	 * that needs them must read this bean.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ExameMatConvenioVO eco = new ExameMatConvenioVO();
		eco.setConvenio(this.convenio);
		eco.setExame(this.exame);
		eco.setFilial(this.filial);
		eco.setMatColeta(this.matColeta);
		return eco;
	}

}
