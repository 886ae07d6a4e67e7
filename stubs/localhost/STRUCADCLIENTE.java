// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do NT_WSCLIFOR do Protheus; sem WSDL nem jar publicado.
package localhost;

/**
 * Carries the customer record as 29 string fields with plain get/set pairs and no checks, so null
 * or a value of any length passes through unchanged; unlike WSDL2Java beans it has no all-fields
 * constructor, no field-wise equals/hashCode (two instances holding equal values are not equal)
 * and no type metadata for serialization.
 */
public class STRUCADCLIENTE {

	private String a1_BAIRRO;
	private String a1_CEINSS;
	private String a1_CEP;
	private String a1_CGC;
	private String a1_COD;
	private String a1_COD_MUN;
	private String a1_DDD;
	private String a1_DTNASC;
	private String a1_EMAIL;
	private String a1_END;
	private String a1_ENDCOB;
	private String a1_EST;
	private String a1_ESTADO;
	private String a1_FAX;
	private String a1_INSCR;
	private String a1_INSCRM;
	private String a1_LOJA;
	private String a1_MUN;
	private String a1_NATUREZ;
	private String a1_NOME;
	private String a1_NREDUZ;
	private String a1_N_CODJ;
	private String a1_N_FILJ;
	private String a1_PAIS;
	private String a1_PESSOA;
	private String a1_SATIV1;
	private String a1_TEL;
	private String a1_TIPO;
	private String a1_VEND;

	public STRUCADCLIENTE() {
	}

	public String getA1_BAIRRO() {
		return a1_BAIRRO;
	}

	public void setA1_BAIRRO(String a1_BAIRRO) {
		this.a1_BAIRRO = a1_BAIRRO;
	}

	public String getA1_CEINSS() {
		return a1_CEINSS;
	}

	public void setA1_CEINSS(String a1_CEINSS) {
		this.a1_CEINSS = a1_CEINSS;
	}

	public String getA1_CEP() {
		return a1_CEP;
	}

	public void setA1_CEP(String a1_CEP) {
		this.a1_CEP = a1_CEP;
	}

	public String getA1_CGC() {
		return a1_CGC;
	}

	public void setA1_CGC(String a1_CGC) {
		this.a1_CGC = a1_CGC;
	}

	public String getA1_COD() {
		return a1_COD;
	}

	public void setA1_COD(String a1_COD) {
		this.a1_COD = a1_COD;
	}

	public String getA1_COD_MUN() {
		return a1_COD_MUN;
	}

	public void setA1_COD_MUN(String a1_COD_MUN) {
		this.a1_COD_MUN = a1_COD_MUN;
	}

	public String getA1_DDD() {
		return a1_DDD;
	}

	public void setA1_DDD(String a1_DDD) {
		this.a1_DDD = a1_DDD;
	}

	public String getA1_DTNASC() {
		return a1_DTNASC;
	}

	public void setA1_DTNASC(String a1_DTNASC) {
		this.a1_DTNASC = a1_DTNASC;
	}

	public String getA1_EMAIL() {
		return a1_EMAIL;
	}

	public void setA1_EMAIL(String a1_EMAIL) {
		this.a1_EMAIL = a1_EMAIL;
	}

	public String getA1_END() {
		return a1_END;
	}

	public void setA1_END(String a1_END) {
		this.a1_END = a1_END;
	}

	public String getA1_ENDCOB() {
		return a1_ENDCOB;
	}

	public void setA1_ENDCOB(String a1_ENDCOB) {
		this.a1_ENDCOB = a1_ENDCOB;
	}

	public String getA1_EST() {
		return a1_EST;
	}

	public void setA1_EST(String a1_EST) {
		this.a1_EST = a1_EST;
	}

	public String getA1_ESTADO() {
		return a1_ESTADO;
	}

	public void setA1_ESTADO(String a1_ESTADO) {
		this.a1_ESTADO = a1_ESTADO;
	}

	public String getA1_FAX() {
		return a1_FAX;
	}

	public void setA1_FAX(String a1_FAX) {
		this.a1_FAX = a1_FAX;
	}

	public String getA1_INSCR() {
		return a1_INSCR;
	}

	public void setA1_INSCR(String a1_INSCR) {
		this.a1_INSCR = a1_INSCR;
	}

	public String getA1_INSCRM() {
		return a1_INSCRM;
	}

	public void setA1_INSCRM(String a1_INSCRM) {
		this.a1_INSCRM = a1_INSCRM;
	}

	public String getA1_LOJA() {
		return a1_LOJA;
	}

	public void setA1_LOJA(String a1_LOJA) {
		this.a1_LOJA = a1_LOJA;
	}

	public String getA1_MUN() {
		return a1_MUN;
	}

	public void setA1_MUN(String a1_MUN) {
		this.a1_MUN = a1_MUN;
	}

	public String getA1_NATUREZ() {
		return a1_NATUREZ;
	}

	public void setA1_NATUREZ(String a1_NATUREZ) {
		this.a1_NATUREZ = a1_NATUREZ;
	}

	public String getA1_NOME() {
		return a1_NOME;
	}

	public void setA1_NOME(String a1_NOME) {
		this.a1_NOME = a1_NOME;
	}

	public String getA1_NREDUZ() {
		return a1_NREDUZ;
	}

	public void setA1_NREDUZ(String a1_NREDUZ) {
		this.a1_NREDUZ = a1_NREDUZ;
	}

	public String getA1_N_CODJ() {
		return a1_N_CODJ;
	}

	public void setA1_N_CODJ(String a1_N_CODJ) {
		this.a1_N_CODJ = a1_N_CODJ;
	}

	public String getA1_N_FILJ() {
		return a1_N_FILJ;
	}

	public void setA1_N_FILJ(String a1_N_FILJ) {
		this.a1_N_FILJ = a1_N_FILJ;
	}

	public String getA1_PAIS() {
		return a1_PAIS;
	}

	public void setA1_PAIS(String a1_PAIS) {
		this.a1_PAIS = a1_PAIS;
	}

	public String getA1_PESSOA() {
		return a1_PESSOA;
	}

	public void setA1_PESSOA(String a1_PESSOA) {
		this.a1_PESSOA = a1_PESSOA;
	}

	public String getA1_SATIV1() {
		return a1_SATIV1;
	}

	public void setA1_SATIV1(String a1_SATIV1) {
		this.a1_SATIV1 = a1_SATIV1;
	}

	public String getA1_TEL() {
		return a1_TEL;
	}

	public void setA1_TEL(String a1_TEL) {
		this.a1_TEL = a1_TEL;
	}

	public String getA1_TIPO() {
		return a1_TIPO;
	}

	public void setA1_TIPO(String a1_TIPO) {
		this.a1_TIPO = a1_TIPO;
	}

	public String getA1_VEND() {
		return a1_VEND;
	}

	public void setA1_VEND(String a1_VEND) {
		this.a1_VEND = a1_VEND;
	}
}
