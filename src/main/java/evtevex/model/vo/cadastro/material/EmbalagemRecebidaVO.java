/*
 * Holds an embalagemproduto row: a FilialVO plus an integer codigo as key, and a description. The
 * accessors only read and assign. The class name and the table name differ, so a search by table
 * must use embalagemproduto.
 */
package evtevex.model.vo.cadastro.material;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela embalagemproduto (mesmas colunas de EmbalagemRecebidaBean).
 */
@DataBaseTable(value = "embalagemproduto")
public class EmbalagemRecebidaVO extends AbstractThreadVO {

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField(value = "emb_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	/**
	 * The only non-key column, and it has no not-null annotation.
	 */
	@DataBaseField(value = "emb_descricao")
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
