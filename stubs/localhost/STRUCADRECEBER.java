// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do NT_WSCLIFOR do Protheus; sem WSDL nem jar publicado.
package localhost;

/**
 * As with any Axis WSDL2Java bean, the real class also has a constructor taking every field,
 * value-based equals and hashCode, and type metadata; this stub has none of these, so equals
 * compares identity.
 */
public class STRUCADRECEBER {

	private String a1_NOME;
	private String a1_N_CODJ;
	private String a1_N_FILJ;
	private String e1_CLIENTE;
	private String e1_EMISSAO;
	private String e1_LOJA;
	private String e1_NATUREZ;
	private String e1_NUM;
	private String e1_PARCELA;
	private String e1_PRFIXO;
	private String e1_SALDO;
	private String e1_TIPO;
	private String e1_VALOR;
	private String e1_VENCORI;
	private String e1_VENCREA;
	private String WS_RET;

	public STRUCADRECEBER() {
	}

	public String getA1_NOME() {
		return a1_NOME;
	}

	public void setA1_NOME(String a1_NOME) {
		this.a1_NOME = a1_NOME;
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

	public String getE1_CLIENTE() {
		return e1_CLIENTE;
	}

	public void setE1_CLIENTE(String e1_CLIENTE) {
		this.e1_CLIENTE = e1_CLIENTE;
	}

	public String getE1_EMISSAO() {
		return e1_EMISSAO;
	}

	public void setE1_EMISSAO(String e1_EMISSAO) {
		this.e1_EMISSAO = e1_EMISSAO;
	}

	public String getE1_LOJA() {
		return e1_LOJA;
	}

	public void setE1_LOJA(String e1_LOJA) {
		this.e1_LOJA = e1_LOJA;
	}

	public String getE1_NATUREZ() {
		return e1_NATUREZ;
	}

	public void setE1_NATUREZ(String e1_NATUREZ) {
		this.e1_NATUREZ = e1_NATUREZ;
	}

	public String getE1_NUM() {
		return e1_NUM;
	}

	public void setE1_NUM(String e1_NUM) {
		this.e1_NUM = e1_NUM;
	}

	public String getE1_PARCELA() {
		return e1_PARCELA;
	}

	public void setE1_PARCELA(String e1_PARCELA) {
		this.e1_PARCELA = e1_PARCELA;
	}

	public String getE1_PRFIXO() {
		return e1_PRFIXO;
	}

	public void setE1_PRFIXO(String e1_PRFIXO) {
		this.e1_PRFIXO = e1_PRFIXO;
	}

	public String getE1_SALDO() {
		return e1_SALDO;
	}

	public void setE1_SALDO(String e1_SALDO) {
		this.e1_SALDO = e1_SALDO;
	}

	public String getE1_TIPO() {
		return e1_TIPO;
	}

	public void setE1_TIPO(String e1_TIPO) {
		this.e1_TIPO = e1_TIPO;
	}

	public String getE1_VALOR() {
		return e1_VALOR;
	}

	public void setE1_VALOR(String e1_VALOR) {
		this.e1_VALOR = e1_VALOR;
	}

	public String getE1_VENCORI() {
		return e1_VENCORI;
	}

	public void setE1_VENCORI(String e1_VENCORI) {
		this.e1_VENCORI = e1_VENCORI;
	}

	public String getE1_VENCREA() {
		return e1_VENCREA;
	}

	public void setE1_VENCREA(String e1_VENCREA) {
		this.e1_VENCREA = e1_VENCREA;
	}

	public String getWS_RET() {
		return WS_RET;
	}

	public void setWS_RET(String WS_RET) {
		this.WS_RET = WS_RET;
	}
}
