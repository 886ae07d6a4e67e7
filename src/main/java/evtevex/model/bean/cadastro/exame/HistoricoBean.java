package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.HistoricoVO;

/**
 * Maps to historicos and is keyed by branch and an Integer code. Description and mnemonic are
 * optional.
 */
@DataBaseTable("historicos")
public class HistoricoBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	@DataBaseField("his_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;

	@DataBaseField("his_descricao")
	private String descricao;

	@DataBaseField("his_mnemonico")
	private String mnemonico;

	/**
	 * @return the filial
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * @param filial
	 *            the filial to set
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	/**
	 * @return the codigo
	 */
	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * @param codigo
	 *            the codigo to set
	 */
	public void setCodigo(Integer codigo) {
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

	/**
	 * @param mnemonico the mnemonico to set
	 */
	public void setMnemonico(String mnemonico) {
		// The change is recorded under the Java field name mnemonico.
		this.mnemonico = mnemonico;
		this.addCampoAlterado("mnemonico");
	}

	/**
	 * @return the mnemonico
	 */
	public String getMnemonico() {
		return mnemonico;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see evtevex.model.AbstractThreadBean#toVO()
	 */
	@Override
	public AbstractThreadBean toVO() {
		// Copies code, description and branch into the VO. The mnemonic is not passed on.
		HistoricoVO his = new HistoricoVO();
		his.setCodigo(codigo);
		his.setDescricao(descricao);
		his.setFilial(filial);
		return his;
	}
}
