/*
 * Maps a row of the "grupo" table onto fields through annotations: the branch reference and the
 * code form the key, and the description is required. Each setter stores its value and then passes
 * the Java field name to the inherited change tracking. toVO moves the key and description into a
 * GrupoVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.GrupoVO;

@DataBaseTable("grupo")
public class GrupoBean extends AbstractThreadBean {
	
	/**
	 * Together with codigo, this forms the composite primary key.
	 */
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	@DataBaseField("grp_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private String codigo;
	
	@DataBaseField("grp_descricao")
	@DataBaseFieldNotNull
	private String descricao;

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
		// The name passed is the field name, not the column name fil_codigo, so it must follow any
		// renaming of the field.
		this.addCampoAlterado("filial");
	}

	/**
	 * @return the codigo
	 */
	public String getCodigo() {
		return codigo;
	}

	/**
	 * @param codigo
	 *            the codigo to set
	 */
	public void setCodigo(String codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	/**
	 * @return the descricao
	 */
	public String getDescricao() {
		return descricao;
	}

	/**
	 * @param descricao
	 *            the descricao to set
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
		this.addCampoAlterado("descricao");
	}

	/* (non-Javadoc)
	 * @see evtevex.model.AbstractThreadBean#toVO()
	 */
	@Override
	public AbstractThreadBean toVO() {
		// All three mapped fields are carried over.
		GrupoVO grp = new GrupoVO();
		grp.setCodigo(this.codigo);
		grp.setDescricao(this.descricao);
		grp.setFilial(this.filial);
		return grp;
	}

}
