/*
 * Maps a row of the feriados table: a holiday identified by day and branch, with a reason and two
 * optional Boolean flags. The accessors only store and return the fields.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.Date;

@DataBaseTable("feriados")
public class FeriadoVO extends AbstractThreadVO {

	/**
	 * Forms the key together with filial, so one day may hold a separate entry per branch. It is
	 * the only field here that carries the FieldDate marker.
	 */
	@DataBaseField("fer_dia")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@FieldDate
	private Date dia;

	@DataBaseField("fer_motivo")
	private String motivo;

	/**
	 * fixo and permitirAgendamento are boxed Booleans and stay null until set. Unboxing either one
	 * without a null check throws NullPointerException.
	 */
	@DataBaseField("fer_fixo")
	private Boolean fixo;

	@DataBaseField("fer_permitiragendamento")
	private Boolean permitirAgendamento;

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FilialVO filial;

	public Date getDia() {
		return dia;
	}

	public void setDia(Date dia) {
		this.dia = dia;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	public Boolean getFixo() {
		return fixo;
	}

	public void setFixo(Boolean fixo) {
		this.fixo = fixo;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public Boolean getPermitirAgendamento() {
		return permitirAgendamento;
	}

	public void setPermitirAgendamento(Boolean permitirAgendamento) {
		this.permitirAgendamento = permitirAgendamento;
	}

}
