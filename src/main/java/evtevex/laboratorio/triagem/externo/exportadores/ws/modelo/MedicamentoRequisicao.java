/*
 * Holds one medicine entry of a request. The medicine code and request code are fixed by the
 * constructor and have no setters, while dosage, dosage hour and dosage date stay null until set.
 */
package evtevex.laboratorio.triagem.externo.exportadores.ws.modelo;

import java.util.Date;

public class MedicamentoRequisicao {

	/**
	 * There is no equals or hashCode override, so two entries with the same codes are distinct
	 * objects in collections.
	 */
	private int codigoMedicamento;
	private Long codigoRequisicao;
	private String dosagem;
	private String horaDosagem;
	private Date dataDosagem;


	public MedicamentoRequisicao(int codigoMedicamento, Long codigoRequisicao) {
		this.codigoMedicamento = codigoMedicamento;
		this.codigoRequisicao = codigoRequisicao;
	}


	public String getDosagem() {
		return dosagem;
	}


	public void setDosagem(String dosagem) {
		this.dosagem = dosagem;
	}


	public String getHoraDosagem() {
		return horaDosagem;
	}


	public void setHoraDosagem(String horaDosagem) {
		this.horaDosagem = horaDosagem;
	}


	public Date getDataDosagem() {
		return dataDosagem;
	}


	public void setDataDosagem(Date dataDosagem) {
		this.dataDosagem = dataDosagem;
	}


	public int getCodigoMedicamento() {
		return codigoMedicamento;
	}


	public Long getCodigoRequisicao() {
		return codigoRequisicao;
	}
	
}
