package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.util.StringUtil;

/**
 * Holder for convênio, filial, médico and beneficiário data, plus one hash string shared by the
 * whole class.
 */
public class DadosElegilibidade {
	
	/**
	 * Static, so it is shared by every instance and every caller. addHashPrincipal only appends to
	 * it, so it holds all cleaned pieces joined in call order.
	 */
	private static String hashPrincipal = new String();
	
	/**
	 * Angle brackets removed from each piece by addHashPrincipal.
	 */
	private static final String [] CARACTERES_INVALIDOS = {"<",">"};
	
	//
	//  Convênio e Conta.
	//
	
	private String codigoConvenio = "";
	
	/**
	 * codigoConvenio and codigoFilial start as empty strings, but most fields below start null.
	 * Getters return null for those until they are set.
	 */
	private String codigoFilial = "";
	
	//
	//Dados da Filial.
	//	
	private String	razaoSocialFilial 	= "";
	private String	cnpjFilial	 		= null;
	
	//
	//Dados do Médico.
	//
	private String 	cpfMedico 			= null;
	private String 	crmMedico 			= null;
	
	//
	//Dados do Paciente.
	//
	
	private String	numeroCarteirinha 	 		=  	null;
	private String 	nomeBeneficiario 			= 	null;
	private String 	numeroCNS 					= 	null;
	private String  identificadorBeneficiario 	=  	null;
	private String 	validadeCarteira 			= 	null;
	
	//
	//  Dados do Resultado a ser enviado.
	//
	private String numeroGuiaPrestador	= null;
	
	
	private String nomeContratado 	= null;
	
	/**
	 * Remove os caracteres inválidos do hash, troca '&' por 'e' e o acrescenta ao hash principal.
	 * 
	 * @return hash limpo.
	 */
	public static String addHashPrincipal(String hash){
		// Cleaning happens before the '&' swap, and the same result is both appended and returned.
		// With no brackets present, "A&B" becomes "AeB".
		hash=StringUtil.limpaString(hash, DadosElegilibidade.CARACTERES_INVALIDOS);
		hash = hash.replace('&', 'e');
		
		DadosElegilibidade.hashPrincipal += hash;
		
		return hash;
	}
	
	public static String getHashPrincipal(){
		return DadosElegilibidade.hashPrincipal;
	}
	
	
	
	/**
	 * @return the nomeContratado
	 */
	public String getNomeContratado() {
		return nomeContratado;
	}
	/**
	 * @param nomeContratado the nomeContratado to set
	 */
	public void setNomeContratado(String nomeContratado) {
		this.nomeContratado = nomeContratado;
	}
	/**
	 * @return the numeroGuiaPrestador
	 */
	public String getNumeroGuiaPrestador() {
		return numeroGuiaPrestador;
	}
	/**
	 * @param numeroGuiaPrestador the numeroGuiaPrestador to set
	 */
	public void setNumeroGuiaPrestador(String numeroGuiaPrestador) {
		this.numeroGuiaPrestador = numeroGuiaPrestador;
	}
	/**
	 * @return the nomeBeneficiario
	 */
	public String getNomeBeneficiario() {
		return nomeBeneficiario;
	}
	/**
	 * @param nomeBeneficiario the nomeBeneficiario to set
	 */
	public void setNomeBeneficiario(String nomeBeneficiario) {
		this.nomeBeneficiario = nomeBeneficiario;
	}
	/**
	 * @return the numeroCNS
	 */
	public String getNumeroCNS() {
		return numeroCNS;
	}
	/**
	 * @param numeroCNS the numeroCNS to set
	 */
	public void setNumeroCNS(String numeroCNS) {
		this.numeroCNS = numeroCNS;
	}
	/**
	 * @return the identificadorBeneficiario
	 */
	public String getIdentificadorBeneficiario() {
		return identificadorBeneficiario;
	}
	/**
	 * @param identificadorBeneficiario the identificadorBeneficiario to set
	 */
	public void setIdentificadorBeneficiario(String identificadorBeneficiario) {
		this.identificadorBeneficiario = identificadorBeneficiario;
	}
	/**
	 * @return the validadeCarteira
	 */
	public String getValidadeCarteira() {
		return validadeCarteira;
	}
	/**
	 * @param validadeCarteira the validadeCarteira to set
	 */
	public void setValidadeCarteira(String validadeCarteira) {
		this.validadeCarteira = validadeCarteira;
	}
	/**
	 * @return the numeroCarteirinha
	 */
	public String getNumeroCarteirinha() {
		return numeroCarteirinha;
	}
	/**
	 * @param numeroCarteirinha the numeroCarteirinha to set
	 */
	public void setNumeroCarteirinha(String numeroCarteirinha) {
		this.numeroCarteirinha = numeroCarteirinha;
	}
	/**
	 * @return the cnpjFilial
	 */
	public String getCnpjFilial() {
		return cnpjFilial;
	}
	/**
	 * @param cnpjFilial the cnpjFilial to set
	 */
	public void setCnpjFilial(String cnpjFilial) {
		this.cnpjFilial = cnpjFilial;
	}
	/**
	 * @return the razaoSocialFilial
	 */
	public String getRazaoSocialFilial() {
		return razaoSocialFilial;
	}
	/**
	 * @param razaoSocialFilial the razaoSocialFilial to set
	 */
	public void setRazaoSocialFilial(String razaoSocialFilial) {
		this.razaoSocialFilial = razaoSocialFilial;
	}
	/**
	 * @return the cpfMedico
	 */
	public String getCpfMedico() {
		return cpfMedico;
	}
	/**
	 * @param cpfMedico the cpfMedico to set
	 */
	public void setCpfMedico(String cpfMedico) {
		this.cpfMedico = cpfMedico;
	}
	/**
	 * @return the crmMedico
	 */
	public String getCrmMedico() {
		return crmMedico;
	}
	/**
	 * @param crmMedico the crmMedico to set
	 */
	public void setCrmMedico(String crmMedico) {
		this.crmMedico = crmMedico;
	}
	/**
	 * @return the codigoConvenio
	 */
	public String getCodigoConvenio() {
		return codigoConvenio;
	}
	/**
	 * @param codigoConvenio the codigoConvenio to set
	 */
	public void setCodigoConvenio(String codigoConvenio) {
		this.codigoConvenio = codigoConvenio;
	}
	/**
	 * @return the codigoFilial
	 */
	public String getCodigoFilial() {
		return codigoFilial;
	}
	/**
	 * @param codigoFilial the codigoFilial to set
	 */
	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}
	
}
