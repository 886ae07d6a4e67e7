/*
 * Maps a row of examematcoletalabextdesm, which relates a branch and an external laboratory to two
 * exam references and two collection-material references, each pair split into a kodigo column and
 * a codigo column, plus a sample-condition text. All six references form the composite primary
 * key, so condicaoAmostra is the only non-key column. toVO hands the same values to an
 * ExameMatColetaLabExternoDesmBean.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.exame.ExameMatColetaLabExternoDesmBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("examematcoletalabextdesm")
public class ExameMatColetaLabExternoDesmVo extends AbstractThreadVO {

	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	@DataBaseField(value = "exa_kodigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame_kodigo;

	@DataBaseField(value = "exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame_codigo;

	@DataBaseField(value = "mco_kodigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO mat_kodigo;

	@DataBaseField(value = "mco_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO mat_codigo;

	@DataBaseField(value = "lae_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private LabExternoVO laboratorioExterno;
	
	/**
	 * The only column not marked as key or not null, so it may be left null.
	 */
	@DataBaseField(value="eed_condicao")
	private String condicaoAmostra;

	public FilialVO getFilial() {
		return filial;
	}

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
	 * Despite its name, builds and returns an ExameMatColetaLabExternoDesmBean, passing each of
	 * the seven fields to the matching bean setter. The bean receives the same object references,
	 * and nested VOs are not duplicated here. A field added to this class must also be added here,
	 * or it is missing from the bean.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ExameMatColetaLabExternoDesmBean bean = new ExameMatColetaLabExternoDesmBean();
		bean.setExame_codigo(getExame_codigo());
		bean.setExame_kodigo(getExame_kodigo());
		bean.setFilial(getFilial());
		bean.setLaboratorioExterno(getLaboratorioExterno());
		bean.setMat_codigo(getMat_codigo());
		bean.setMat_kodigo(getMat_kodigo());
		bean.setCondicaoAmostra(getCondicaoAmostra());
		return bean;
	}

}
