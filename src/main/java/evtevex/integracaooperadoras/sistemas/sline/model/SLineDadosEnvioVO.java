/*
 * Holds one exam row gathered for sending a result: patient name, birth date and registration,
 * guide number, AMB code, signing time, exam situation, description, exam code and material code.
 * SLineDao.getDadosPorRequisicao fills one instance per query row through the setters. It leaves
 * the two date fields null when the database column is null.
 */
package evtevex.integracaooperadoras.sistemas.sline.model;

import java.time.LocalDate;
import java.time.LocalDateTime;

public class SLineDadosEnvioVO {
	private String nomePaciente;
	/**
	 * Birth date only; the DAO drops the time part of the stored timestamp.
	 */
	private LocalDate dataNasciemntoPaciente;
	private String matriculaPaciente;
	/**
	 * The exam's own guide when it is set, otherwise the requisition's guide, as the DAO query
	 * chooses.
	 */
	private String numeroGuia;
	/**
	 * Read from the method-based price table or the plain one, depending on
	 * ParametrosGerais.getPrecoMetodologia.
	 */
	private String codigoAMB;
	/**
	 * Stays null when exr_dataassina is null.
	 */
	private LocalDateTime dataAssina;
	private String situacaoExame;
	private String descricaoExame;
	private String codigoExame;
	private String codigoMaterial;

	public String getNomePaciente() {
		return nomePaciente;
	}

	public void setNomePaciente(String nomePaciente) {
		this.nomePaciente = nomePaciente;
	}

	public LocalDate getDataNasciemntoPaciente() {
		return dataNasciemntoPaciente;
	}

	public void setDataNasciemntoPaciente(LocalDate dataNasciemntoPaciente) {
		this.dataNasciemntoPaciente = dataNasciemntoPaciente;
	}

	public String getMatriculaPaciente() {
		return matriculaPaciente;
	}

	public void setMatriculaPaciente(String matriculaPaciente) {
		this.matriculaPaciente = matriculaPaciente;
	}

	public String getNumeroGuia() {
		return numeroGuia;
	}

	public void setNumeroGuia(String numeroGuia) {
		this.numeroGuia = numeroGuia;
	}

	public String getCodigoAMB() {
		return codigoAMB;
	}

	public void setCodigoAMB(String codigoAMB) {
		this.codigoAMB = codigoAMB;
	}

	public LocalDateTime getDataAssina() {
		return dataAssina;
	}

	public void setDataAssina(LocalDateTime dataAssina) {
		this.dataAssina = dataAssina;
	}

	public String getSituacaoExame() {
		return situacaoExame;
	}

	public void setSituacaoExame(String situacaoExame) {
		this.situacaoExame = situacaoExame;
	}

	public String getDescricaoExame() {
		return descricaoExame;
	}

	public void setDescricaoExame(String descricaoExame) {
		this.descricaoExame = descricaoExame;
	}

	public String getCodigoExame() {
		return codigoExame;
	}

	public void setCodigoExame(String codigoExame) {
		this.codigoExame = codigoExame;
	}

	public String getCodigoMaterial() {
		return codigoMaterial;
	}

	public void setCodigoMaterial(String codigoMaterial) {
		this.codigoMaterial = codigoMaterial;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Identifies the row by exam and material code, e.g. exam HEM with material 3 gives "HEM -
		// 3"; a null field prints as "null".
		sb.append(codigoExame).append(" - ").append(codigoMaterial);
		return sb.toString();
	}

}
