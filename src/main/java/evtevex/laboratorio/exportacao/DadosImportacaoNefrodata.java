/*
 * Holds one patient read from an import: personal and address fields, one Grupo2 with the request
 * number and date, and a list of Grupo3 entries, one per exam. Each part keeps the group code and
 * line it was read from. String fields start empty, so their getters return "" until set, except
 * that setTipoLogradouro maps its code through LogradouroAns and may store null.
 */
package evtevex.laboratorio.exportacao;

import java.util.ArrayList;
import java.util.List;

public class DadosImportacaoNefrodata {
	
	/**
	 * Group code and line of the patient record itself; Grupo2 and each Grupo3 carry their own
	 * pair.
	 */
	private int codigoGrupo;
	private int linha;
	private String codigoPaciente = "";
	private String prontuarioPaciente = "";
	private String nomePaciente = "";
	private String sexoPaciente = "";
	private String cpfPaciente = "";
	private String dataNacimento = "";
	private String enderecoPaciente = "";
	private String tipoLogradouro = "";
	private String numeroLogradouro = "";
	private String complemento = "";
	private String bairroPaciente = "";
	private String telefonePaciente = "";
	private String cidadePaciente = "";
	private String estadoPaciente = "";
	private String cepPaciente = "";
	private String identidadePaciente = "";
	private String estadoCivilPaciente = "";
	private String grupoSanguineoPaciente = "";
	private String fatorRhPaciente = "";
	/**
	 * Created up front so addGrupo2 can fill it without a null check; if setGrupo2 stores null,
	 * addGrupo2 throws.
	 */
	private Grupo2 grupo2 = new Grupo2();
	/**
	 * Starts empty and grows through addExame; setExames swaps in the caller's list, which
	 * addExame then appends to.
	 */
	private List<Grupo3> exames = new ArrayList<Grupo3>();
	
	public String getCodigoPaciente() {
		return codigoPaciente;
	}


	public void setCodigoPaciente(String codigoPaciente) {
		this.codigoPaciente = codigoPaciente;
	}


	public String getComplemento() {
		return complemento;
	}


	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}


	public String getNumeroLogradouro() {
		return numeroLogradouro;
	}


	public void setNumeroLogradouro(String numeroLogradouro) {
		this.numeroLogradouro = numeroLogradouro;
	}


	public String getTipoLogradouro() {
		return tipoLogradouro;
	}


	/**
	 * Stores the mapped type, not the raw code: input matching no LogradouroAns code, ignoring
	 * case, stores null.
	 */
	public void setTipoLogradouro(String tipoLogradouro) {
		this.tipoLogradouro = getTipoLogradouroEvtevex(tipoLogradouro);
	}


	public int getCodigoGrupo() {
		return codigoGrupo;
	}


	public void setCodigoGrupo(int codigoGrupo) {
		this.codigoGrupo = codigoGrupo;
	}


	public int getLinha() {
		return linha;
	}


	public void setLinha(int linha) {
		this.linha = linha;
	}


	public String getProntuarioPaciente() {
		return prontuarioPaciente;
	}


	public void setProntuarioPaciente(String prontuarioPaciente) {
		this.prontuarioPaciente = prontuarioPaciente;
	}


	public String getNomePaciente() {
		return nomePaciente;
	}


	public void setNomePaciente(String nomePaciente) {
		this.nomePaciente = nomePaciente;
	}


	public String getSexoPaciente() {
		return sexoPaciente;
	}


	public void setSexoPaciente(String sexoPaciente) {
		this.sexoPaciente = sexoPaciente;
	}


	public String getCpfPaciente() {
		return cpfPaciente;
	}


	public void setCpfPaciente(String cpfPaciente) {
		this.cpfPaciente = cpfPaciente;
	}


	public String getDataNacimento() {
		return dataNacimento;
	}


	public void setDataNacimento(String dataNacimento) {
		this.dataNacimento = dataNacimento;
	}


	public String getEnderecoPaciente() {
		return enderecoPaciente;
	}


	public void setEnderecoPaciente(String enderecoPaciente) {
		this.enderecoPaciente = enderecoPaciente;
	}


	public String getBairroPaciente() {
		return bairroPaciente;
	}


	public void setBairroPaciente(String bairroPaciente) {
		this.bairroPaciente = bairroPaciente;
	}


	public String getTelefonePaciente() {
		return telefonePaciente;
	}


	public void setTelefonePaciente(String telefonePaciente) {
		this.telefonePaciente = telefonePaciente;
	}


	public String getCidadePaciente() {
		return cidadePaciente;
	}


	public void setCidadePaciente(String cidadePaciente) {
		this.cidadePaciente = cidadePaciente;
	}


	public String getEstadoPaciente() {
		return estadoPaciente;
	}


	public void setEstadoPaciente(String estadoPaciente) {
		this.estadoPaciente = estadoPaciente;
	}


	public String getCepPaciente() {
		return cepPaciente;
	}


	public void setCepPaciente(String cepPaciente) {
		this.cepPaciente = cepPaciente;
	}


	public String getIdentidadePaciente() {
		return identidadePaciente;
	}


	public void setIdentidadePaciente(String identidadePaciente) {
		this.identidadePaciente = identidadePaciente;
	}


	public String getEstadoCivilPaciente() {
		return estadoCivilPaciente;
	}


	public void setEstadoCivilPaciente(String estadoCivilPaciente) {
		this.estadoCivilPaciente = estadoCivilPaciente;
	}


	public String getGrupoSanguineoPaciente() {
		
		return grupoSanguineoPaciente;
	}


	public void setGrupoSanguineoPaciente(String grupoSanguineoPaciente) {
		this.grupoSanguineoPaciente = grupoSanguineoPaciente;
	}


	public String getFatorRhPaciente() {
		return fatorRhPaciente;
	}

	public void setFatorRhPaciente(String fatorRhPaciente) {
		this.fatorRhPaciente = fatorRhPaciente;
	}

	
	public Grupo2 getGrupo2() {
		return grupo2;
	}


	public void setGrupo2(Grupo2 grupo2) {
		this.grupo2 = grupo2;
	}


	/**
	 * Returns the list held here, so changes the caller makes appear in this object.
	 */
	public List<Grupo3> getExames() {
		return exames;
	}
	
	public void setExames(List<Grupo3> exames) {
		this.exames = exames;
	}

	/**
	 * Scans the LogradouroAns constants in declaration order and returns the type of the first
	 * whose code equals the input ignoring case; null input or no match returns null.
	 */
	private String getTipoLogradouroEvtevex(String codigo) {
		
		for(LogradouroAns cod : LogradouroAns.values())
		{
			if(cod.getCodigo().equalsIgnoreCase(codigo)) {
				return cod.getTipoEvtevex();
			}
		}
		return null;
		
	}


	/**
	 * Appends a new Grupo3 on every call, so duplicates are kept and exam order follows call
	 * order.
	 */
	public void addExame(int codigoGrupo, int linha, String exame) {
		
		Grupo3 grupo3 = new Grupo3();
		
		grupo3.setCodigoGrupo(codigoGrupo);
		grupo3.setLinha(linha);
		grupo3.setCodigoExame(exame);
		exames.add(grupo3);
	}


	/**
	 * Overwrites the single Grupo2 in place, so a second call replaces the earlier request data
	 * instead of adding another.
	 */
	public void addGrupo2(int grupo, int linha, int solicitacao, String dataSolicitacao) {
		
		grupo2.setCodigoGrupo(grupo);
		grupo2.setLinha(linha);
		grupo2.setSolicitacao(solicitacao);
		grupo2.setDataSolicitacao(dataSolicitacao);
		
	}


	@Override
	public String toString() {
		return "DadosImportacaoNefrodata [codigoGrupo=" + codigoGrupo + ", linha=" + linha + ", prontuarioPaciente="
				+ prontuarioPaciente + ", nomePaciente=" + nomePaciente + "]";
	}
	
	
}
