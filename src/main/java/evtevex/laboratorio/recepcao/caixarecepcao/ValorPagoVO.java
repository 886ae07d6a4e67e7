/*
 * Holds the result of the paid-amount lookup: branch and requisition codes as given, the stored
 * total paid and the destination's web-send flag.
 */
package evtevex.laboratorio.recepcao.caixarecepcao;

public class ValorPagoVO {
	
	private String codigoFilial;
	
	private String codigoRequisicao;
	
	private double valorTotalPago;
	
	/**
	 * False both when the destination flag is false and when the requisition has no destination,
	 * since the lookup reads SQL null as false.
	 */
	private boolean codigoDestinoEnviarWeb;

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public String getCodigoRequisicao() {
		return codigoRequisicao;
	}

	public void setCodigoRequisicao(String codigoRequisicao) {
		this.codigoRequisicao = codigoRequisicao;
	}

	public double getValorTotalPago() {
		return valorTotalPago;
	}

	public void setValorTotalPago(double valorTotalPago) {
		this.valorTotalPago = valorTotalPago;
	}

	public boolean isCodigoDestinoEnviarWeb() {
		return codigoDestinoEnviarWeb;
	}

	public void setCodigoDestinoEnviarWeb(boolean codigoDestinoEnviarWeb) {
		this.codigoDestinoEnviarWeb = codigoDestinoEnviarWeb;
	}

}
