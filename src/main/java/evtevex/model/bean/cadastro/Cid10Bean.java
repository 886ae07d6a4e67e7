/*
 * Maps table cid10, one row per String code with its description. The code alone forms the primary
 * key, with no branch column. Setters record changes through addCampoAlterado, and toVO copies
 * both fields into a Cid10VO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.Cid10VO;

@DataBaseTable("cid10")
public class Cid10Bean extends AbstractThreadBean  {

	/**
	 * Since no filial field exists, a code can appear only once in this mapping, not once per
	 * branch.
	 */
	@DataBaseField("c10_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private String codigo;
	
	@DataBaseField("c10_descricao")
	private String descricao;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
		this.addCampoAlterado("descricao");
	}


	@Override
	public AbstractThreadBean toVO() {
		Cid10VO cid = new Cid10VO();
		cid.setCodigo(this.codigo);
		cid.setDescricao(this.descricao);
		return cid;
	}
	
	
}
