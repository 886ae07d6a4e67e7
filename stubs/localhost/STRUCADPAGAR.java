// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do NT_WSCLIFOR do Protheus; sem WSDL nem jar publicado.
package localhost;

/**
 * Unlike a bean from Axis WSDL2Java, which also has a constructor taking every field, value-based
 * equals and hashCode, and Axis type metadata for serializing, this stub has only the empty
 * constructor and accessors, so equals compares identity.
 */
public class STRUCADPAGAR {

	private String a2_NOME;
	private String a2_N_CODJ;
	private String a2_N_FILJ;
	private String e2_EMISSAO;
	private String e2_FORNECE;
	private String e2_LOJA;
	private String e2_NATUREZ;
	private String e2_NUM;
	private String e2_PARCELA;
	private String e2_PREFIXO;
	private String e2_SALDO;
	private String e2_TIPO;
	private String e2_VALOR;
	private String e2_VENCORI;
	private String e2_VENCREA;
	private String WS_RET;

	public STRUCADPAGAR() {
	}

	public String getA2_NOME() {
		return a2_NOME;
	}

	public void setA2_NOME(String a2_NOME) {
		this.a2_NOME = a2_NOME;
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

	public String getE2_EMISSAO() {
		return e2_EMISSAO;
	}

	public void setE2_EMISSAO(String e2_EMISSAO) {
		this.e2_EMISSAO = e2_EMISSAO;
	}

	public String getE2_FORNECE() {
		return e2_FORNECE;
	}

	public void setE2_FORNECE(String e2_FORNECE) {
		this.e2_FORNECE = e2_FORNECE;
	}

	public String getE2_LOJA() {
		return e2_LOJA;
	}

	public void setE2_LOJA(String e2_LOJA) {
		this.e2_LOJA = e2_LOJA;
	}

	public String getE2_NATUREZ() {
		return e2_NATUREZ;
	}

	public void setE2_NATUREZ(String e2_NATUREZ) {
		this.e2_NATUREZ = e2_NATUREZ;
	}

	public String getE2_NUM() {
		return e2_NUM;
	}

	public void setE2_NUM(String e2_NUM) {
		this.e2_NUM = e2_NUM;
	}

	public String getE2_PARCELA() {
		return e2_PARCELA;
	}

	public void setE2_PARCELA(String e2_PARCELA) {
		this.e2_PARCELA = e2_PARCELA;
	}

	public String getE2_PREFIXO() {
		return e2_PREFIXO;
	}

	public void setE2_PREFIXO(String e2_PREFIXO) {
		this.e2_PREFIXO = e2_PREFIXO;
	}

	public String getE2_SALDO() {
		return e2_SALDO;
	}

	public void setE2_SALDO(String e2_SALDO) {
		this.e2_SALDO = e2_SALDO;
	}

	public String getE2_TIPO() {
		return e2_TIPO;
	}

	public void setE2_TIPO(String e2_TIPO) {
		this.e2_TIPO = e2_TIPO;
	}

	public String getE2_VALOR() {
		return e2_VALOR;
	}

	public void setE2_VALOR(String e2_VALOR) {
		this.e2_VALOR = e2_VALOR;
	}

	public String getE2_VENCORI() {
		return e2_VENCORI;
	}

	public void setE2_VENCORI(String e2_VENCORI) {
		this.e2_VENCORI = e2_VENCORI;
	}

	public String getE2_VENCREA() {
		return e2_VENCREA;
	}

	public void setE2_VENCREA(String e2_VENCREA) {
		this.e2_VENCREA = e2_VENCREA;
	}

	public String getWS_RET() {
		return WS_RET;
	}

	public void setWS_RET(String WS_RET) {
		this.WS_RET = WS_RET;
	}
}
