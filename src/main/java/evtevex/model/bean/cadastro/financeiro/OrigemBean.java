/*
 * Maps a cost-plan origin keyed by filial and a text codigo, with a required descricao and an
 * optional padrao flag. Each setter records its field through addCampoAlterado. toVO returns a
 * SeriesVO rather than a VO of its own kind.
 */
package evtevex.model.bean.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;

@DataBaseTable("origemplanocusto")
public class OrigemBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * The key here is a String, so toVO can pass it straight to SeriesVO.setCodigo.
	 */
	@DataBaseField("opc_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private String codigo;

	@DataBaseField("opc_descricao")
	@DataBaseFieldNotNull
	private String descricao;

	@DataBaseField("opc_padrao")
	private Boolean padrao;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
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

	public AbstractThreadBean toVO() {
		// Fills a SeriesVO with filial, codigo and descricao; padrao is not carried over.
		SeriesVO serie = new SeriesVO();
		serie.setFilial(getFilial());
		serie.setCodigo(getCodigo());
		serie.setDescricao(getDescricao());
		return serie;
	}

	public Boolean getPadrao() {
		return padrao;
	}

	public void setPadrao(Boolean padrao) {
		this.padrao = padrao;
		addCampoAlterado("padrao");
	}

}
