/*
 * Splits one fixed-width text line into patient and exam fields by character position and trims
 * each one. It also rewrites the birth date from dd/MM/yyyy into yyyy-MM-dd.
 */
package evtevex.laboratorio.exportacao;

import evtevex.util.Funcoes;

/**
 * Classe representando uma linha de dados do arquivo
 */
public class ObjetoDados {

	private String prontuario = null;
	private String nomePaciente = null;
	private String dataColeta = null;
	private String codigoExame = null;
	private String cpfPaciente = null;
	private String dataNascimento = null;
	private String sexoPaciente = null;
	private String linha = null;
	private int numeroLinha = -1;

	/**
	 * The columns are prontuario 0–10, nomePaciente 10–50, dataColeta 50–60, codigoExame 60–80,
	 * cpfPaciente 80–91, dataNascimento 91–101 and sexoPaciente 101. A line shorter than 102
	 * characters throws StringIndexOutOfBoundsException at the first substring that runs past its
	 * end.
	 */
	public ObjetoDados(String linha, int numeroLinha) {
		this.linha = linha;
		prontuario = linha.substring(0, 10).trim();
		nomePaciente = linha.substring(10, 50).trim();
		dataColeta = linha.substring(50, 60).trim();
		codigoExame = linha.substring(60, 80).trim();
		cpfPaciente = linha.substring(80, 91).trim();
		dataNascimento = linha.substring(91, 101).trim();
		sexoPaciente = linha.substring(101, 102).trim();
		this.numeroLinha = numeroLinha;
		
		//converter data de dd/MM/yyyy para yyyy-MM-dd
		if(!Funcoes.textoVazio(dataNascimento)) {
			// Needs a full ten-character date after trimming: the day is read from 0–2, the month
			// from 3–5 and the year from 6–10. A shorter non-empty value throws.
			String ano = dataNascimento.substring(6,10);			
			String mes = dataNascimento.substring(3, 5);
			String dia = dataNascimento.substring(0, 2);
			this.dataNascimento = ano+"-"+mes+"-"+dia; 
		}
	}

	public int getTamanhoLinha() {
		// Gives 0 when Funcoes.textoVazio reports the line as empty, instead of calling length.
		return Funcoes.textoVazio(linha) ? 0 : linha.length();
	}

	public String getProntuario() {
		return prontuario;
	}

	public String getNomePaciente() {
		return nomePaciente;
	}

	public String getDataColeta() {
		return dataColeta;
	}

	public String getCodigoExame() {
		return codigoExame;
	}

	public String getCpfPaciente() {
		return cpfPaciente;
	}

	public String getDataNascimento() {
		return dataNascimento;
	}

	public String getSexoPaciente() {
		return sexoPaciente;
	}
}
