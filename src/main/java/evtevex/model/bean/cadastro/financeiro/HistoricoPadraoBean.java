/*
 * Maps a standard history entry, keyed by filial and codigo, with a description and a
 * permiteDescrever flag. Each setter records the field's name through addCampoAlterado after
 * assigning it. toVO hands all four values to a HistoricoPadraoVO.
 */
package evtevex.model.bean.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;

@DataBaseTable("historicopadrao")
public class HistoricoPadraoBean extends AbstractThreadBean {
	
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField("hpa_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	@DataBaseField("hpa_descricao")
	private String descricao;
	
	@DataBaseField("hpa_permitedescrever")
	private Boolean permiteDescrever;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// The string passed must match the field name exactly, or the change is recorded under a
		// name that matches no field.
		addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
		addCampoAlterado("descricao");
	}

	public Boolean getPermiteDescrever() {
		return permiteDescrever;
	}

	public void setPermiteDescrever(Boolean permiteDescrever) {
		this.permiteDescrever = permiteDescrever;
		addCampoAlterado("permiteDescrever");
	}
	
	@Override
	public AbstractThreadBean toVO() {
		// Each of the four mapped fields goes to the VO, so nothing of this bean is lost in the
		// conversion.
		HistoricoPadraoVO hpa = new HistoricoPadraoVO();
		hpa.setCodigo(codigo);
		hpa.setDescricao(descricao);
		hpa.setFilial(filial);
		hpa.setPermiteDescrever(permiteDescrever);
		return hpa;
	}
	
}
