/*
 * Record of an exam in a requisition: the exam code, the material code, and six flags. Each flag
 * marks one web recipient for whom the exam is forbidden: patient, doctor, health plan,
 * destination, fiscal or responsible party. All values are set only in the constructor, and there
 * are no setters.
 */
package evtevex.laboratorio.exportacao.thread;

/**
 * Exame pronto da requisição com os destinatários da web para os quais o exame é proibido.
 */
public class ExameWeb {

	private String codigoExame;
	/**
	 * The material code is an Integer and may be null; its getter returns it exactly as it was
	 * passed.
	 */
	private Integer codigoMaterial;
	private boolean proibidoPaciente;
	private boolean proibidoMedico;
	private boolean proibidoConvenio;
	private boolean proibidoDestino;
	private boolean proibidoFiscal;
	private boolean proibidoResponsavel;

	/**
	 * The six booleans follow a fixed order, and passing them in another order still compiles, so
	 * callers must keep this order.
	 */
	public ExameWeb(String codigoExame, Integer codigoMaterial, boolean proibidoPaciente, boolean proibidoMedico, boolean proibidoConvenio,
			boolean proibidoDestino, boolean proibidoFiscal, boolean proibidoResponsavel) {
		this.codigoExame = codigoExame;
		this.codigoMaterial = codigoMaterial;
		this.proibidoPaciente = proibidoPaciente;
		this.proibidoMedico = proibidoMedico;
		this.proibidoConvenio = proibidoConvenio;
		this.proibidoDestino = proibidoDestino;
		this.proibidoFiscal = proibidoFiscal;
		this.proibidoResponsavel = proibidoResponsavel;
	}

	public String getCodigoExame() {
		return codigoExame;
	}

	public Integer getCodigoMaterial() {
		return codigoMaterial;
	}

	public boolean isProibidoPaciente() {
		return proibidoPaciente;
	}

	public boolean isProibidoMedico() {
		return proibidoMedico;
	}

	public boolean isProibidoConvenio() {
		return proibidoConvenio;
	}

	public boolean isProibidoDestino() {
		return proibidoDestino;
	}

	public boolean isProibidoFiscal() {
		return proibidoFiscal;
	}

	public boolean isProibidoResponsavel() {
		return proibidoResponsavel;
	}
}
