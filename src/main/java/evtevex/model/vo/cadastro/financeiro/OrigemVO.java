/*
 * Holds an origemplanocusto row keyed by FilialVO plus a text codigo, with a description annotated
 * not null and a Boolean padrao; toString exposes the code.
 */
package evtevex.model.vo.cadastro.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela origemplanocusto (mesmas colunas de OrigemBean).
 */
@DataBaseTable(value = "origemplanocusto")
public class OrigemVO extends AbstractThreadVO {

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Text, unlike the Integer codes of the other classes here, so comparing origins means String
	 * equality rather than ==.
	 */
	@DataBaseField(value = "opc_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private String codigo;

	/**
	 * Annotated not null even though it is not part of the key.
	 */
	@DataBaseField(value = "opc_descricao")
	@DataBaseFieldNotNull
	private String descricao;

	@DataBaseField(value = "opc_padrao")
	private Boolean padrao;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Boolean getPadrao() {
		return padrao;
	}

	public void setPadrao(Boolean padrao) {
		this.padrao = padrao;
	}

	/**
	 * O codigo da origem; as telas o comparam com getCodigo().toString().
	 */
	@Override
	public String toString() {
		// Returns the raw field, so a null codigo prints as null, and getCodigo().toString() then
		// throws.
		return codigo;
	}

}
