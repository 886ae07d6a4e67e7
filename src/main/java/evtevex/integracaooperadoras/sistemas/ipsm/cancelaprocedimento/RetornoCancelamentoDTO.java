/*
 * Result summary of a cancellation attempt: whether a reply was received, whether it reports an
 * error, a message and a guide identifier. Both flags start as false and the text fields as null
 * until set.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class RetornoCancelamentoDTO 
{
	/**
	 * Read through isExisteRetorno, since boolean accessors use the is prefix.
	 */
	private boolean existeRetorno;
	private boolean existeErro;
	private String mensagem;
	private String guia;
	
	public String getMensagem() {
		return mensagem;
	}
	public void setExisteErro(boolean existeErro) {
		this.existeErro = existeErro;
	}
	public void setExisteRetorno(boolean existeRetorno) {
		this.existeRetorno = existeRetorno;
	}
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	public boolean isExisteErro() {
		return existeErro;
	}
	public boolean isExisteRetorno() {
		return existeRetorno;
	}
	public String getGuia() {
		return guia;
	}
	public void setGuia(String guia) {
		this.guia = guia;
	}

	
}
