/*
 * Holds a banco row: a FilialVO and an integer code that form the key, plus a description, with
 * plain accessors.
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
 * Mapeamento VO da tabela banco (mesmas colunas de BancoBean).
 */
@DataBaseTable(value = "banco")
public class BancoVO extends AbstractThreadVO {

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Part of the key like filial but, unlike filial, it has no not-null annotation.
	 */
	@DataBaseField(value = "bac_codigo")
	@DataBasePrimaryKey
	private Integer codigo;

	@DataBaseField(value = "bac_descricao")
	private String descricao;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

}
