/*
 * Maps the table feriados, one row per day per branch, with dia and filial together forming the
 * primary key. Each setter records its field name through addCampoAlterado, and toVO copies all
 * five fields into a FeriadoVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.cadastro.FeriadoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.Date;

@DataBaseTable("feriados")
public class FeriadoBean extends AbstractThreadBean {

	/**
	 * Because the branch is the other key part, the same day may appear once for each branch.
	 */
	@DataBaseField("fer_dia")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@FieldDate
	private Date dia;
	
	@DataBaseField("fer_motivo")
	private String motivo;
	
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
		addCampoAlterado("dia");
	}
	public String getMotivo() {
		return motivo;
	}
	public void setMotivo(String motivo) {
		this.motivo = motivo;
		addCampoAlterado("motivo");
	}
	/**
	 * Uses the is prefix while returning the Boolean wrapper, so it returns null when fixo was
	 * never set.
	 */
	public Boolean isFixo() {
		return fixo;
	}
	public void setFixo(Boolean fixo) {
		this.fixo = fixo;
		addCampoAlterado("fixo");
	}
	public Boolean getPermitirAgendamento() {
		return permitirAgendamento;
	}
	public void setPermitirAgendamento(Boolean permitirAgendamento) {
		this.permitirAgendamento = permitirAgendamento;
		addCampoAlterado("permitirAgendamento");
	}
	public FilialVO getFilial() {
		return filial;
	}
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	@Override
	public AbstractThreadBean toVO() {
		// All five persisted fields are copied, including the key parts dia and filial.
		FeriadoVO fer = new FeriadoVO();
		fer.setDia(dia);
		fer.setFilial(filial);
		fer.setFixo(fixo);
		fer.setMotivo(motivo);
		fer.setPermitirAgendamento(permitirAgendamento);
		
		return fer;
	}
	
}
