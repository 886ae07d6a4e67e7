// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS, cópia usada com Ituverava; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas.ituverava;

/**
 * Unlike Axis WSDL2Java beans, this stub has no field-based equals or hashCode and no type
 * metadata.
 */
public class Ct_procedimentoAutorizado {

	private Ct_procedimentoDados procedimento;
	private java.math.BigInteger quantidadeAutorizada;
	private Ct_motivoGlosa[] motivosNegativa;

	public Ct_procedimentoAutorizado() {
	}

	public Ct_procedimentoDados getProcedimento() {
		return procedimento;
	}

	public void setProcedimento(Ct_procedimentoDados procedimento) {
		this.procedimento = procedimento;
	}

	public java.math.BigInteger getQuantidadeAutorizada() {
		return quantidadeAutorizada;
	}

	public void setQuantidadeAutorizada(java.math.BigInteger quantidadeAutorizada) {
		this.quantidadeAutorizada = quantidadeAutorizada;
	}

	public Ct_motivoGlosa[] getMotivosNegativa() {
		return motivosNegativa;
	}

	public void setMotivosNegativa(Ct_motivoGlosa[] motivosNegativa) {
		this.motivosNegativa = motivosNegativa;
	}

	public Ct_motivoGlosa getMotivosNegativa(int i) {
		return this.motivosNegativa[i];
	}

	public void setMotivosNegativa(int i, Ct_motivoGlosa valor) {
		this.motivosNegativa[i] = valor;
	}
}
