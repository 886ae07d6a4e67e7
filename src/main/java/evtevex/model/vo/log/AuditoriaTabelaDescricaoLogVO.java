/*
 * Maps a row of tabeladescricaolog: a single Integer key and a description. Each setter reports
 * its changed field to addCampoAlterado.
 */
package evtevex.model.vo.log;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;

/**
 * Descricao de um grupo de tabelas da auditoria (log), mostrada no combo de tabelas.
 */
@DataBaseTable("tabeladescricaolog")
public class AuditoriaTabelaDescricaoLogVO extends AbstractThreadVO {

	/**
	 * AuditoriaTabelaDescricaoLogTabelaVO uses this same column name, tdl_codigo, for its parent
	 * reference.
	 */
	@DataBaseField("tdl_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	/**
	 * Has no not-null mark, so it may stay null.
	 */
	@DataBaseField("tdl_descricao")
	private String descricao;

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
}
