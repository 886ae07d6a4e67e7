/*
 * Maps a row of the tabeladescricaologtabela table to a bean and turns it into an
 * AuditoriaTabelaDescricaoLogTabelaVO through toVO. The row is keyed by two columns together:
 * tdl_codigo, held as a reference to a description-log VO, and tll_codigo. The setters only assign
 * the value and record no change, unlike the setters in AgendamentoBean.
 */
package evtevex.model.bean.log;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.log.AuditoriaTabelaDescricaoLogTabelaVO;
import evtevex.model.vo.log.AuditoriaTabelaDescricaoLogVO;

@DataBaseTable("tabeladescricaologtabela")
public class AuditoriaTabelaDescricaoLogTabelaBean extends AbstractThreadBean {

	/**
	 * This reference is part of a two-column key with codigo below, so a row is found only by the
	 * pair; both parts are marked not null.
	 */
	@DataBaseField("tdl_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private AuditoriaTabelaDescricaoLogVO auditoriaTabelaDescricaoLog;

	public AuditoriaTabelaDescricaoLogVO getAuditoriaTabelaDescricaoLog() {
		return auditoriaTabelaDescricaoLog;
	}

	public void setAuditoriaTabelaDescricaoLog(
			AuditoriaTabelaDescricaoLogVO auditoriaTabelaDescricaoLog) {
		this.auditoriaTabelaDescricaoLog = auditoriaTabelaDescricaoLog;
	}

	@DataBaseField("tll_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;

	@DataBaseField("tll_tabela")
	@DataBaseFieldNotNull
	private String tabela;

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public String getTabela() {
		return tabela;
	}

	public void setTabela(String tabela) {
		this.tabela = tabela;
	}

	@Override
	public AbstractThreadBean toVO() {

		// Each getter's value goes to the matching VO setter with no checks, so a null field here
		// stays null in the VO.
		AuditoriaTabelaDescricaoLogTabelaVO auditoriaTabelaDescricaoLogTabelaVO = new AuditoriaTabelaDescricaoLogTabelaVO();

		auditoriaTabelaDescricaoLogTabelaVO
				.setAuditoriaTabelaDescricaoLog(getAuditoriaTabelaDescricaoLog());
		auditoriaTabelaDescricaoLogTabelaVO.setCodigo(getCodigo());
		auditoriaTabelaDescricaoLogTabelaVO.setTabela(getTabela());

		return auditoriaTabelaDescricaoLogTabelaVO;
	}
}
