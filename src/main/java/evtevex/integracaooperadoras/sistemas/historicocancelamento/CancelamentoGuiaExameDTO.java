package evtevex.integracaooperadoras.sistemas.historicocancelamento;

/**
 * Exame (código e material) cancelado junto com a guia.
 */
public class CancelamentoGuiaExameDTO {

	private String exame;
	private String material;

	public String getExame() {
		return exame;
	}

	public void setExame(String exame) {
		this.exame = exame;
	}

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

}
