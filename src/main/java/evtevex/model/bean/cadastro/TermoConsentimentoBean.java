/*
 * Maps a row of termoconsentimento keyed by filial plus codigo, with a descricao and an inativo
 * flag. The setters for filial, codigo and descricao call addCampoAlterado with the Java field
 * name before assigning. setInativo assigns without it. toVO copies all four fields into a
 * TermoConsentimentoVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.TermoConsentimentoVO;

@DataBaseTable ("termoconsentimento")
public class TermoConsentimentoBean extends AbstractThreadBean {
	
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("mtc_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;
	
	@DataBaseField("mtc_descricao")
	private String descricao;
	
	// Has no default, so getInativo returns null until setInativo runs. This differs from the
	// automatica flags of the taxa link beans, which start false.
	@DataBaseField("mtc_inativo")
	private Boolean inativo;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		addCampoAlterado("filial");
		this.filial = filial;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		addCampoAlterado("codigo");
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		addCampoAlterado("descricao");
		this.descricao = descricao;
	}

	public Boolean getInativo() {
		return inativo;
	}

	// Unlike the other three setters of this bean, this one does not call addCampoAlterado.
	public void setInativo(Boolean inativo) {
		this.inativo = inativo;
	}
	
	// Reads every field through its getter. A null inativo is passed on to the VO unchanged.
	@Override
	public AbstractThreadBean toVO() {
		TermoConsentimentoVO termoVO = new TermoConsentimentoVO();
		termoVO.setCodigo(getCodigo());
		termoVO.setDescricao(getDescricao());
		termoVO.setFilial(getFilial());
		termoVO.setInativo(getInativo());
		return termoVO;
	}

}
