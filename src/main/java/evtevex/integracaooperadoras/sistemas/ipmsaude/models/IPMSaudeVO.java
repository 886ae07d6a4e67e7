/*
 * Holds the settings for one IPM Saúde integration: the CNES code, the integration key and the
 * service URL, the data of the professional to report (name, CPF, CNS, council type, number and
 * state, CBOS, sex), and four report-sending flags. Each field is read and written through its own
 * getter and setter. The one conversion is the header flag, whose setter takes text and stores a
 * Boolean.
 */
package evtevex.integracaooperadoras.sistemas.ipmsaude.models;

public class IPMSaudeVO {
	
	private String cnes;
	
	private String chaveIntegracao;
	
	private String url;
	
	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int codigoProfissional;
	
	private String nomeProfissional;
	
	private String cpfProfissional;
	
	private String cnsProfissional;
	
	private String conselhoTipoProfissional;
	
	private String conselhoNumeroProfissional;
	
	private String conselhoEstadoProfisisonal;
	
	private String cbosProfissional;
	
	private String sexoProfissional;

	/**
	 * Boxed Boolean, but it starts false and its setter always stores a non-null value, so
	 * getEnviarCabecalhoLaudo never returns null.
	 */
	private Boolean enviarCabecalhoLaudo = false;
	
	/**
	 * This flag and the next two are primitives that default to false and are set directly as
	 * booleans.
	 */
	private boolean enviarLaudoEmImagem = false;
	
	private boolean enviarLaudoVersao2 = false;
	
	private boolean enviarRodapeLaudo = false;

	public String getCnes() {
		return cnes;
	}

	public void setCnes(String cnes) {
		this.cnes = cnes;
	}

	public String getChaveIntegracao() {
		return chaveIntegracao;
	}

	public void setChaveIntegracao(String chaveIntegracao) {
		this.chaveIntegracao = chaveIntegracao;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Boolean getEnviarCabecalhoLaudo() {
		return enviarCabecalhoLaudo;
	}

	/**
	 * Converts text to the flag, and only the exact, case-sensitive "True" enables it. For
	 * example, "True" gives true, while "true", "1" and "" give false. The argument must not be
	 * null, because isEmpty is called on it before any other check.
	 */
	public void setEnviarCabecalhoLaudo(String enviarCabecalhoLaudo) {
		boolean habilitado = false;
		
		if(!enviarCabecalhoLaudo.isEmpty()) {
			habilitado = enviarCabecalhoLaudo.equals("True");
		}
		
		this.enviarCabecalhoLaudo = habilitado;
	}

	public int getCodigoProfissional() {
		return codigoProfissional;
	}

	public void setCodigoProfissional(int codigoProfissional) {
		this.codigoProfissional = codigoProfissional;
	}

	public String getNomeProfissional() {
		return nomeProfissional;
	}

	public void setNomeProfissional(String nomeProfissional) {
		this.nomeProfissional = nomeProfissional;
	}

	public String getCpfProfissional() {
		return cpfProfissional;
	}

	public void setCpfProfissional(String cpfProfissional) {
		this.cpfProfissional = cpfProfissional;
	}

	public String getCnsProfissional() {
		return cnsProfissional;
	}

	public void setCnsProfissional(String cnsProfissional) {
		this.cnsProfissional = cnsProfissional;
	}

	public String getConselhoTipoProfissional() {
		return conselhoTipoProfissional;
	}

	public void setConselhoTipoProfissional(String conselhoTipoProfissional) {
		this.conselhoTipoProfissional = conselhoTipoProfissional;
	}

	public String getConselhoNumeroProfissional() {
		return conselhoNumeroProfissional;
	}

	public void setConselhoNumeroProfissional(String conselhoNumeroProfissional) {
		this.conselhoNumeroProfissional = conselhoNumeroProfissional;
	}

	public String getConselhoEstadoProfisisonal() {
		return conselhoEstadoProfisisonal;
	}

	public void setConselhoEstadoProfisisonal(String conselhoEstadoProfisisonal) {
		this.conselhoEstadoProfisisonal = conselhoEstadoProfisisonal;
	}

	public String getCbosProfissional() {
		return cbosProfissional;
	}

	public void setCbosProfissional(String cbosProfissional) {
		this.cbosProfissional = cbosProfissional;
	}

	public String getSexoProfissional() {
		return sexoProfissional;
	}

	public void setSexoProfissional(String sexoProfissional) {
		this.sexoProfissional = sexoProfissional;
	}

	public boolean isEnviarLaudoEmImagem() {
		return enviarLaudoEmImagem;
	}

	public void setEnviarLaudoEmImagem(boolean enviarLaudoEmImagem) {
		this.enviarLaudoEmImagem = enviarLaudoEmImagem;
	}

	public boolean isEnviarLaudoVersao2() {
		return enviarLaudoVersao2;
	}

	public void setEnviarLaudoVersao2(boolean enviarLaudoVersao2) {
		this.enviarLaudoVersao2 = enviarLaudoVersao2;
	}

	public boolean isEnviarRodapeLaudo() {
		return enviarRodapeLaudo;
	}

	public void setEnviarRodapeLaudo(boolean enviarRodapeLaudo) {
		this.enviarRodapeLaudo = enviarRodapeLaudo;
	}
}
