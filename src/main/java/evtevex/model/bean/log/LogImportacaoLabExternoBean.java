/*
 * Maps a row of the logimportacaolabexterno table, which holds a text log and its timestamp, and
 * copies every mapped field into a LogImportacaoLabExternoVo. The key is lae_codigo together with
 * lil_codigo. fil_codigo is required and is a foreign key, but it is not part of the key. toString
 * gives only the formatted date, not the log text.
 */
package evtevex.model.bean.log;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseFieldSerial;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.log.LogImportacaoLabExternoVo;
import evtevex.util.Funcoes;

import java.util.Date;

@DataBaseTable("logimportacaolabexterno")
public class LogImportacaoLabExternoBean extends AbstractThreadBean {
	
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private Integer fil_codigo;

	@DataBaseField("lae_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer lae_codigo;
	
	/**
	 * Unlike lae_codigo, this second key column is also marked serial, so it is the only field
	 * here with that annotation.
	 */
	@DataBaseField("lil_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseFieldSerial
	private Integer lil_codigo;
	
	@DataBaseField("lil_datahora")
	@FieldTimeStamp
	private Date lil_datahora;
	
	@DataBaseField("lil_log")	
	private String lil_log;

	public Integer getFil_codigo() {
		return fil_codigo;
	}

	public void setFil_codigo(Integer fil_codigo) {
		this.fil_codigo = fil_codigo;
	}

	public Integer getLae_codigo() {
		return lae_codigo;
	}

	public void setLae_codigo(Integer lae_codigo) {
		this.lae_codigo = lae_codigo;
	}

	public Integer getLil_codigo() {
		return lil_codigo;
	}

	public void setLil_codigo(Integer lil_codigo) {
		this.lil_codigo = lil_codigo;
	}

	public Date getLil_datahora() {
		return lil_datahora;
	}

	public void setLil_datahora(Date lil_datahora) {
		this.lil_datahora = lil_datahora;
	}

	public String getLil_log() {
		return lil_log;
	}

	public void setLil_log(String lil_log) {
		this.lil_log = lil_log;
	}
	
	@Override
	public AbstractThreadBean toVO() {
		// Copies all five fields, so the VO is a full copy of the bean's mapped state at the
		// moment of the call.
		LogImportacaoLabExternoVo logImportacaoLabExternoVo = new LogImportacaoLabExternoVo();
		logImportacaoLabExternoVo.setFil_codigo(fil_codigo);
		logImportacaoLabExternoVo.setLae_codigo(lae_codigo);
		logImportacaoLabExternoVo.setLil_codigo(lil_codigo);
		logImportacaoLabExternoVo.setLil_datahora(lil_datahora);
		logImportacaoLabExternoVo.setLil_log(lil_log);
		
		return logImportacaoLabExternoVo;
	}
	
	@Override
	public String toString() {
		// Uses the day/month/year pattern, for example two-digit day, two-digit month, then
		// four-digit year, so any time of day is dropped and two logs from the same day print the
		// same.
		return Funcoes.formataData("dd/MM/yyyy", getLil_datahora());
	}

}
