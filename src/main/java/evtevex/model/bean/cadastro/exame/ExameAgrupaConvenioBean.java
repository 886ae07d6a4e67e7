/*
 * Maps one row of exameagrupaexameconvenio, whose seven columns all form the primary key: branch,
 * agreement, tipo, and two exam/material pairs. One pair uses the codigo columns and the other
 * uses the kodigo columns. Each setter assigns and then passes its Java field name to
 * addCampoAlterado. toVO copies all seven fields into an ExameAgrupaConvenioVO.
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
import evtevex.model.vo.cadastro.exame.ExameAgrupaConvenioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

@DataBaseTable("exameagrupaexameconvenio")
public class ExameAgrupaConvenioBean extends AbstractThreadBean {

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private FilialVO filial;
	
	@DataBaseField(value = "exa_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private ExameVO exaCodigo;
	
	@DataBaseField(value = "mco_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private MaterialColetaVO matCodigo;
	
	@DataBaseField(value = "con_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private ConvenioVO convenio;
	
	/**
	 * exaKodigo and matKodigo use the same ExameVO and MaterialColetaVO types as exaCodigo and
	 * matCodigo but map to exa_kodigo and mco_kodigo. Swapping the two pairs would change which
	 * columns receive which values.
	 */
	@DataBaseField(value = "exa_kodigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private ExameVO exaKodigo;
	
	@DataBaseField(value = "mco_kodigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private MaterialColetaVO matKodigo;
	
	/**
	 * tipo uses the column name aec_tipo, the same as tipo in AgrupaExameConvenioBean, and it is
	 * the only key part without DataBaseForeignKey.
	 */
	@DataBaseField(value = "aec_tipo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private String tipo;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public ExameVO getExaCodigo() {
		return exaCodigo;
	}

	public void setExaCodigo(ExameVO exaCodigo) {
		this.exaCodigo = exaCodigo;
		addCampoAlterado("exaCodigo");
	}

	public MaterialColetaVO getMatCodigo() {
		return matCodigo;
	}

	public void setMatCodigo(MaterialColetaVO matCodigo) {
		this.matCodigo = matCodigo;
		addCampoAlterado("matCodigo");
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
		addCampoAlterado("convenio");
	}

	public ExameVO getExaKodigo() {
		return exaKodigo;
	}

	public void setExaKodigo(ExameVO exaKodigo) {
		this.exaKodigo = exaKodigo;
		addCampoAlterado("exaKodigo");
	}

	/**
	 * The getter is getMaterialKodigo, while the setter is setMatKodigo and the name passed to
	 * addCampoAlterado is matKodigo. Code that looks up these accessors by name must use these
	 * exact spellings.
	 */
	public MaterialColetaVO getMaterialKodigo() {
		return matKodigo;
	}

	public void setMatKodigo(MaterialColetaVO matKodigo) {
		this.matKodigo = matKodigo;
		addCampoAlterado("matKodigo");
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
		addCampoAlterado("tipo");
	}

	@Override
	public AbstractThreadBean toVO() {
		ExameAgrupaConvenioVO eac = new ExameAgrupaConvenioVO();
		eac.setMatKodigo(matKodigo);
		eac.setMatCodigo(matCodigo);
		eac.setConvenio(convenio);
		eac.setExaCodigo(exaCodigo);
		eac.setExaKodigo(exaKodigo);
		eac.setFilial(filial);
		eac.setTipo(tipo);
		return eac;
	}

}
