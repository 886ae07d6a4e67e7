/*
 * Maps a row of tiponaoconformidade keyed by codigo plus filial, with a descricao column. Each
 * setter assigns first and then calls addCampoAlterado with the Java field name, the reverse of
 * the order used in TaxaBean. toVO builds a TipoNaoConformidadeVO from all three fields.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.TipoNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("tiponaoconformidade")
public class TipoNaoConformidadeBean extends AbstractThreadBean {

	@DataBaseField("tcf_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseMostImportantKey
	private Integer codigo;

	@DataBaseField("tcf_descricao")
	private String descricao;
	
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FilialVO filial;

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

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	/**
	 * Reads the three fields directly instead of through their getters and copies each one into
	 * the new VO.
	 */
	@Override
	public AbstractThreadBean toVO() {		
		TipoNaoConformidadeVO tipoNaoConformidade = new TipoNaoConformidadeVO();
		tipoNaoConformidade.setCodigo(codigo);
		tipoNaoConformidade.setFilial(filial);
		tipoNaoConformidade.setDescricao(descricao);
		return tipoNaoConformidade;
	}
}
