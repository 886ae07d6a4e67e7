/*
 * Maps a row of tabeladescricaologtabela that attaches one table name to a tabeladescricaolog
 * group. The key is the parent AuditoriaTabelaDescricaoLogVO plus codigo, so the same codigo may
 * repeat under different parents. All three fields are marked @DataBaseFieldNotNull.
 */
package evtevex.model.vo.log;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;

/**
 * Tabela ligada a uma descricao de log; mesmas colunas do AuditoriaTabelaDescricaoLogTabelaBean.
 */
@DataBaseTable("tabeladescricaologtabela")
public class AuditoriaTabelaDescricaoLogTabelaVO extends AbstractThreadVO {

	/**
	 * Uses the column name tdl_codigo, the same name as the key field of the parent
	 * AuditoriaTabelaDescricaoLogVO.
	 */
	@DataBaseField("tdl_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private AuditoriaTabelaDescricaoLogVO auditoriaTabelaDescricaoLog;

	@DataBaseField("tll_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;

	/**
	 * The table name is kept as plain text and is not checked here against any real table.
	 */
	@DataBaseField("tll_tabela")
	@DataBaseFieldNotNull
	private String tabela;

	public AuditoriaTabelaDescricaoLogVO getAuditoriaTabelaDescricaoLog() {
		return auditoriaTabelaDescricaoLog;
	}

	public void setAuditoriaTabelaDescricaoLog(AuditoriaTabelaDescricaoLogVO auditoriaTabelaDescricaoLog) {
		// As in every setter here, the value is assigned first and then the field name is
		// reported.
		this.auditoriaTabelaDescricaoLog = auditoriaTabelaDescricaoLog;
		this.addCampoAlterado("auditoriaTabelaDescricaoLog");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public String getTabela() {
		return tabela;
	}

	public void setTabela(String tabela) {
		this.tabela = tabela;
		this.addCampoAlterado("tabela");
	}

}
