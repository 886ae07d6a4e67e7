/*
 * A log row for imports from an external lab, mapped by annotations to the logimportacaolabexterno
 * table. Each field carries its column name, plus markers for not-null, key, foreign key, serial
 * and timestamp handling. The accessors read and write the fields directly.
 */
package evtevex.model.vo.log;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseFieldSerial;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;

import java.util.Date;

@DataBaseTable("logimportacaolabexterno")
public class LogImportacaoLabExternoVo extends AbstractThreadVO {
	
	/**
	 * Marked foreign key and not null but, unlike fil_codigo in the recepcao VOs, not marked as a
	 * key column here.
	 */
	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private Integer fil_codigo;
	
	@DataBaseField(value = "lae_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer lae_codigo;
	
	@DataBaseField(value = "lil_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseFieldSerial
	private Integer lil_codigo;
	
	@DataBaseField(value = "lil_datahora")
	@FieldTimeStamp
	private Date lil_datahora;
	
	/**
	 * Has no not-null marker, so null log text is allowed by the mapping annotations.
	 */
	@DataBaseField(value = "lil_log")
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
}
