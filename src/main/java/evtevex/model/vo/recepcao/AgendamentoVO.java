/*
 * A scheduling header mapped to the agendamento table: branch and schedule code as the key, plus a
 * scheduled timestamp and a status string.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.Date;

@DataBaseTable("agendamento")
public class AgendamentoVO extends AbstractThreadVO{
	
	/**
	 * fil_codigo together with agd_codigo below forms the key. AgendamentoExameRequisicaoVO
	 * carries the same two columns as its key.
	 */
	@DataBaseField(value="fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField(value="agd_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	@DataBaseField(value="agd_datahoraagenda")
	@FieldTimeStamp
	private Date dataHoraAgendamento;
	
	/**
	 * A free String with no not-null marker, so any text, or null, is accepted.
	 */
	@DataBaseField(value="agd_situacao")
	private String situacao;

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

	public Date getDataHoraAgendamento() {
		return dataHoraAgendamento;
	}

	public void setDataHoraAgendamento(Date dataHoraAgendamento) {
		this.dataHoraAgendamento = dataHoraAgendamento;
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	
}
