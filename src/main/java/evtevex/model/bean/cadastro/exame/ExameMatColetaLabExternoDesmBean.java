/*
 * Maps a row of examematcoletalabextdesm with a six-part key: a branch, an external laboratory,
 * two exam references (exa_kodigo and exa_codigo) and two material references (mco_kodigo and
 * mco_codigo). The row also has one optional condicaoAmostra column. Its setters only assign and
 * make no addCampoAlterado call. toVO copies all seven fields into an
 * ExameMatColetaLabExternoDesmVo.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaLabExternoDesmVo;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

@DataBaseTable("examematcoletalabextdesm")
public class ExameMatColetaLabExternoDesmBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	/**
	 * Both exam fields share the ExameVO type and differ only in column, so code setting them must
	 * not swap exame_kodigo and exame_codigo. The same holds for the two material fields below.
	 */
	@DataBaseField("exa_kodigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame_kodigo;

	@DataBaseField("exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame_codigo;

	@DataBaseField("mco_kodigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO mat_kodigo;

	@DataBaseField("mco_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO mat_codigo;

	@DataBaseField("lae_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private LabExternoVO laboratorioExterno;

	/**
	 * The only column outside the key, with no not-null marker, so it may be null.
	 */
	@DataBaseField("eed_condicao")
	private String condicaoAmostra;

	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * These setters only assign and, unlike those of the sibling beans, make no addCampoAlterado
	 * call.
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public ExameVO getExame_kodigo() {
		return exame_kodigo;
	}

	public void setExame_kodigo(ExameVO exame_kodigo) {
		this.exame_kodigo = exame_kodigo;
	}

	public ExameVO getExame_codigo() {
		return exame_codigo;
	}

	public void setExame_codigo(ExameVO exame_codigo) {
		this.exame_codigo = exame_codigo;
	}

	public MaterialColetaVO getMat_kodigo() {
		return mat_kodigo;
	}

	public void setMat_kodigo(MaterialColetaVO mat_kodigo) {
		this.mat_kodigo = mat_kodigo;
	}

	public MaterialColetaVO getMat_codigo() {
		return mat_codigo;
	}

	public void setMat_codigo(MaterialColetaVO mat_codigo) {
		this.mat_codigo = mat_codigo;
	}

	public LabExternoVO getLaboratorioExterno() {
		return laboratorioExterno;
	}

	public void setLaboratorioExterno(LabExternoVO laboratorioExterno) {
		this.laboratorioExterno = laboratorioExterno;
	}

	public String getCondicaoAmostra() {
		return condicaoAmostra;
	}

	public void setCondicaoAmostra(String condicaoAmostra) {
		this.condicaoAmostra = condicaoAmostra;
	}

	/**
	 * Reads every field through its getter and passes it to the VO setter of the same name. Unlike
	 * in the sibling beans, the non-key column is copied too. The result is returned as
	 * AbstractThreadBean.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ExameMatColetaLabExternoDesmVo bean = new ExameMatColetaLabExternoDesmVo();
		bean.setExame_codigo(this.getExame_codigo());
		bean.setExame_kodigo(this.getExame_kodigo());
		bean.setFilial(this.getFilial());
		bean.setLaboratorioExterno(this.getLaboratorioExterno());
		bean.setMat_codigo(this.getMat_codigo());
		bean.setMat_kodigo(this.getMat_kodigo());
		bean.setCondicaoAmostra(this.getCondicaoAmostra());

		return bean;
	}

}
