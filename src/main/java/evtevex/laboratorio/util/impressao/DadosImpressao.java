/*
 * Mutable holder of print data: the branch, the requisition, its exams with their materials or as
 * ParametroSet entries, flags for updating the support code, sending the support-code label and
 * generating an interface, and up to three JDBC Statement objects. Each getter returns exactly
 * what its setter stored, so the arrays, the list and the statements are shared with the caller.
 * Fields that were never set stay null or false.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.apoio.servidorws.parametroset.ParametroSet;

import java.sql.Statement;
import java.util.List;

public class DadosImpressao {
	// <Filial/Laboratorio>
	private String filial;

	// </Filial/Laboratorio>
	// <Requisicao>
	private String requisicao;
	// </Requisicao>
	// <Exames>
	private String[] exames;
	/**
	 * Kept as a separate array from exames; nothing here ties their lengths or order together.
	 */
	private int[] materiais;
	private boolean atualizarCodigoApoiado;

	// </Exames>

	private List<ParametroSet> listExames;
	private boolean isEnviarEtiquetaCodigoApoio;

	private boolean isGerarInterface;
	/**
	 * The statements are stored as given; this class neither opens nor closes them, so whoever
	 * supplies them controls their lifetime.
	 */
	private Statement statament1;
	private Statement statament2;
	private Statement statament3;
	
	
	public boolean isGerarInterface() {

		return isGerarInterface;
	}

	public void setGerarInterface(boolean isGerarInterface) {
		this.isGerarInterface = isGerarInterface;
	}

	public Statement getStatament1() {
		return statament1;
	}

	public void setStatament1(Statement statament1) {
		this.statament1 = statament1;
	}

	public Statement getStatament2() {
		return statament2;
	}

	public void setStatament2(Statement statament2) {
		this.statament2 = statament2;
	}

	public Statement getStatament3() {
		return statament3;
	}

	public void setStatament3(Statement statament3) {
		this.statament3 = statament3;
	}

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

	public String[] getExames() {
		return exames;
	}

	public void setExames(String[] exames) {
		this.exames = exames;
	}

	public int[] getMateriais() {
		return materiais;
	}

	public void setMateriais(int[] materiais) {
		this.materiais = materiais;
	}

	public boolean isAtualizarCodigoApoiado() {
		return atualizarCodigoApoiado;
	}

	public void setAtualizarCodigoApoiado(boolean atualizarCodigoApoiado) {
		this.atualizarCodigoApoiado = atualizarCodigoApoiado;
	}

	public List<ParametroSet> getListExames() {
		return listExames;
	}

	public void setListExames(List<ParametroSet> listExames) {
		this.listExames = listExames;
	}

	public boolean isEnviarEtiquetaCodigoApoio() {
		return isEnviarEtiquetaCodigoApoio;
	}

	public void setEnviarEtiquetaCodigoApoio(boolean isEnviarEtiquetaCodigoApoio) {
		this.isEnviarEtiquetaCodigoApoio = isEnviarEtiquetaCodigoApoio;
	}
}
