// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do NT_WSCLIFOR do Protheus; sem WSDL nem jar publicado.
package localhost;

/**
 * Carries the supplier record as 30 string fields with plain get/set pairs and no checks, so null
 * or a value of any length passes through unchanged, and a2_CODMUN and a2_COD_MUN are kept apart;
 * unlike WSDL2Java beans it has no all-fields constructor, no field-wise equals/hashCode (equal
 * values do not make two instances equal) and no type metadata for serialization.
 */
public class STRUCADFORNECE {

	private String a2_AGENCIA;
	private String a2_BAIRRO;
	private String a2_BANCO;
	private String a2_CEP;
	private String a2_CGC;
	private String a2_COD;
	private String a2_CODMUN;
	private String a2_COD_MUN;
	private String a2_COND;
	private String a2_CONTATO;
	private String a2_CX_POST;
	private String a2_DDD;
	private String a2_EMAIL;
	private String a2_END;
	private String a2_EST;
	private String a2_ESTADO;
	private String a2_FAX;
	private String a2_INSCR;
	private String a2_INSCRM;
	private String a2_LOJA;
	private String a2_MUN;
	private String a2_NOME;
	private String a2_NREDUZ;
	private String a2_NR_END;
	private String a2_NUMCON;
	private String a2_N_CODJ;
	private String a2_N_FILJ;
	private String a2_PAIS;
	private String a2_TEL;
	private String a2_TIPO;

	public STRUCADFORNECE() {
	}

	public String getA2_AGENCIA() {
		return a2_AGENCIA;
	}

	public void setA2_AGENCIA(String a2_AGENCIA) {
		this.a2_AGENCIA = a2_AGENCIA;
	}

	public String getA2_BAIRRO() {
		return a2_BAIRRO;
	}

	public void setA2_BAIRRO(String a2_BAIRRO) {
		this.a2_BAIRRO = a2_BAIRRO;
	}

	public String getA2_BANCO() {
		return a2_BANCO;
	}

	public void setA2_BANCO(String a2_BANCO) {
		this.a2_BANCO = a2_BANCO;
	}

	public String getA2_CEP() {
		return a2_CEP;
	}

	public void setA2_CEP(String a2_CEP) {
		this.a2_CEP = a2_CEP;
	}

	public String getA2_CGC() {
		return a2_CGC;
	}

	public void setA2_CGC(String a2_CGC) {
		this.a2_CGC = a2_CGC;
	}

	public String getA2_COD() {
		return a2_COD;
	}

	public void setA2_COD(String a2_COD) {
		this.a2_COD = a2_COD;
	}

	public String getA2_CODMUN() {
		return a2_CODMUN;
	}

	public void setA2_CODMUN(String a2_CODMUN) {
		this.a2_CODMUN = a2_CODMUN;
	}

	public String getA2_COD_MUN() {
		return a2_COD_MUN;
	}

	public void setA2_COD_MUN(String a2_COD_MUN) {
		this.a2_COD_MUN = a2_COD_MUN;
	}

	public String getA2_COND() {
		return a2_COND;
	}

	public void setA2_COND(String a2_COND) {
		this.a2_COND = a2_COND;
	}

	public String getA2_CONTATO() {
		return a2_CONTATO;
	}

	public void setA2_CONTATO(String a2_CONTATO) {
		this.a2_CONTATO = a2_CONTATO;
	}

	public String getA2_CX_POST() {
		return a2_CX_POST;
	}

	public void setA2_CX_POST(String a2_CX_POST) {
		this.a2_CX_POST = a2_CX_POST;
	}

	public String getA2_DDD() {
		return a2_DDD;
	}

	public void setA2_DDD(String a2_DDD) {
		this.a2_DDD = a2_DDD;
	}

	public String getA2_EMAIL() {
		return a2_EMAIL;
	}

	public void setA2_EMAIL(String a2_EMAIL) {
		this.a2_EMAIL = a2_EMAIL;
	}

	public String getA2_END() {
		return a2_END;
	}

	public void setA2_END(String a2_END) {
		this.a2_END = a2_END;
	}

	public String getA2_EST() {
		return a2_EST;
	}

	public void setA2_EST(String a2_EST) {
		this.a2_EST = a2_EST;
	}

	public String getA2_ESTADO() {
		return a2_ESTADO;
	}

	public void setA2_ESTADO(String a2_ESTADO) {
		this.a2_ESTADO = a2_ESTADO;
	}

	public String getA2_FAX() {
		return a2_FAX;
	}

	public void setA2_FAX(String a2_FAX) {
		this.a2_FAX = a2_FAX;
	}

	public String getA2_INSCR() {
		return a2_INSCR;
	}

	public void setA2_INSCR(String a2_INSCR) {
		this.a2_INSCR = a2_INSCR;
	}

	public String getA2_INSCRM() {
		return a2_INSCRM;
	}

	public void setA2_INSCRM(String a2_INSCRM) {
		this.a2_INSCRM = a2_INSCRM;
	}

	public String getA2_LOJA() {
		return a2_LOJA;
	}

	public void setA2_LOJA(String a2_LOJA) {
		this.a2_LOJA = a2_LOJA;
	}

	public String getA2_MUN() {
		return a2_MUN;
	}

	public void setA2_MUN(String a2_MUN) {
		this.a2_MUN = a2_MUN;
	}

	public String getA2_NOME() {
		return a2_NOME;
	}

	public void setA2_NOME(String a2_NOME) {
		this.a2_NOME = a2_NOME;
	}

	public String getA2_NREDUZ() {
		return a2_NREDUZ;
	}

	public void setA2_NREDUZ(String a2_NREDUZ) {
		this.a2_NREDUZ = a2_NREDUZ;
	}

	public String getA2_NR_END() {
		return a2_NR_END;
	}

	public void setA2_NR_END(String a2_NR_END) {
		this.a2_NR_END = a2_NR_END;
	}

	public String getA2_NUMCON() {
		return a2_NUMCON;
	}

	public void setA2_NUMCON(String a2_NUMCON) {
		this.a2_NUMCON = a2_NUMCON;
	}

	public String getA2_N_CODJ() {
		return a2_N_CODJ;
	}

	public void setA2_N_CODJ(String a2_N_CODJ) {
		this.a2_N_CODJ = a2_N_CODJ;
	}

	public String getA2_N_FILJ() {
		return a2_N_FILJ;
	}

	public void setA2_N_FILJ(String a2_N_FILJ) {
		this.a2_N_FILJ = a2_N_FILJ;
	}

	public String getA2_PAIS() {
		return a2_PAIS;
	}

	public void setA2_PAIS(String a2_PAIS) {
		this.a2_PAIS = a2_PAIS;
	}

	public String getA2_TEL() {
		return a2_TEL;
	}

	public void setA2_TEL(String a2_TEL) {
		this.a2_TEL = a2_TEL;
	}

	public String getA2_TIPO() {
		return a2_TIPO;
	}

	public void setA2_TIPO(String a2_TIPO) {
		this.a2_TIPO = a2_TIPO;
	}
}
