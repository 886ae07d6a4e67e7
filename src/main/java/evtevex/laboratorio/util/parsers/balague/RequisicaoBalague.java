/*
 * Holds one patient request read from the lab results XML: branch, request number, patient code
 * and its exams.
 */
package evtevex.laboratorio.util.parsers.balague;

import java.util.ArrayList;
import java.util.List;

public class RequisicaoBalague {
	private String filial;
	private String requisicao;
	private String paciente;
	/**
	 * Created up front, so getExames never returns null and the parser can add to the returned
	 * list directly.
	 */
	private List<ExameBalague> exames = new ArrayList<>();
	
	public String getFilial() {
		return filial;
	}

	public void setFilial(String filial) {
		this.filial = filial;
	}

	public String getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(String requisicao) {
		this.requisicao = requisicao;
	}

	public String getPaciente() {
		return paciente;
	}

	public void setPaciente(String paciente) {
		this.paciente = paciente;
	}

	public List<ExameBalague> getExames() {
		return exames;
	}

	public void addExame(ExameBalague exame) {
		this.exames.add(exame);
	}
}
