/*
 * Maps one row of table acaonaoconformidade to a bean keyed by the pair filial (fil_codigo) and
 * codigo (anc_codigo), with a description and a solicitarDescricao flag. Each setter stores its
 * value and then records the field's name through addCampoAlterado. toVO copies all four fields
 * into a new AcaoNaoConformidadeVO, which it returns as an AbstractThreadBean.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.AcaoNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("acaonaoconformidade")
public class AcaoNaoConformidadeBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	/**
	 * The key is the combination of branch and this integer code. Both columns carry
	 * DataBaseFieldNotNull, yet the Integer field is null until setCodigo runs.
	 */
	@DataBaseField("anc_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
    @DataBaseField("anc_descricao")
	private String descricao;
	
	@DataBaseField("anc_solicitardescricao")
	private Boolean solicitarDescricao;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// The string passed here is the field's own name. If the field is renamed, this string
		// must change with it, or the recorded name will match no field.
		this.addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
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

	public Boolean getSolicitarDescricao() {
		return solicitarDescricao;
	}

	/**
	 * The parameter is spelled solicitardescricao, but the recorded name is the field name
	 * solicitarDescricao.
	 */
	public void setSolicitarDescricao(Boolean solicitardescricao) {
		this.solicitarDescricao = solicitardescricao;
		this.addCampoAlterado("solicitarDescricao");
	}
	
	@Override
	public AbstractThreadBean toVO() {
		// Values go across field by field through the VO's setters, so a field added to this bean
		// needs its own line here to reach the VO.
		AcaoNaoConformidadeVO vo = new AcaoNaoConformidadeVO();
		vo.setFilial(filial);
		vo.setCodigo(codigo);
		vo.setDescricao(descricao);
		vo.setSolicitarDescricao(solicitarDescricao);
		return vo;
		
	}
	
}
