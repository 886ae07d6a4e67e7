/*
 * Maps table alahospital: each row is keyed by branch plus a text code ala_codigo and carries a
 * description. Setters record the changed field's name through addCampoAlterado, and toVO copies
 * branch, description and code into a new AlaVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.AlaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("alahospital")
public class AlaBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private FilialVO filial;

	@DataBaseField("ala_descricao")
	private String descricao;
	
	/**
	 * The ward code is a String, not a number, so values such as "01" and "1" count as different
	 * codes.
	 */
	@DataBaseField("ala_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private String codigo;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
		this.addCampoAlterado("descricao");
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}
	
	
	
	@Override
	public AbstractThreadBean toVO() {
		// Every field of the bean is copied, so the AlaVO holds the full key of the row.
		AlaVO ala = new AlaVO();
		ala.setFilial(filial);
		ala.setDescricao(descricao);
		ala.setCodigo(codigo);
		return ala;
	}

	
	
	
}
