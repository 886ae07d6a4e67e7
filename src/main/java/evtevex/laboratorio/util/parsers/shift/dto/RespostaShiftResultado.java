/*
 * Holds one result (alias) of an exam returned by Shift, with its complementary text fields and an
 * optional base64 file; it has only getters and setters, and every field stays null until set.
 */
package evtevex.laboratorio.util.parsers.shift.dto;

/**
 * Um resultado (apelido) de um exame devolvido pelo Shift, com os dados complementares e o
 * arquivo em base64, quando houver.
 */
public class RespostaShiftResultado {

	/**
	 * All values are stored exactly as given; nothing here parses, trims or validates them.
	 */
	private String apelido;
	private String valor;
	private String unidadeMedida;
	private String valorReferencia;
	private String metodologia;
	private String culturaPositiva;
	private String tsaRealizado;
	private String notaLaudo;
	/**
	 * The file content as base64 text; it is neither decoded nor checked here, and it is null when
	 * no file came with the result.
	 */
	private String base64;

	public String getApelido() {
		return apelido;
	}

	public void setApelido(String apelido) {
		this.apelido = apelido;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getUnidadeMedida() {
		return unidadeMedida;
	}

	public void setUnidadeMedida(String unidadeMedida) {
		this.unidadeMedida = unidadeMedida;
	}

	public String getValorReferencia() {
		return valorReferencia;
	}

	public void setValorReferencia(String valorReferencia) {
		this.valorReferencia = valorReferencia;
	}

	public String getMetodologia() {
		return metodologia;
	}

	public void setMetodologia(String metodologia) {
		this.metodologia = metodologia;
	}

	public String getCulturaPositiva() {
		return culturaPositiva;
	}

	public void setCulturaPositiva(String culturaPositiva) {
		this.culturaPositiva = culturaPositiva;
	}

	public String getTsaRealizado() {
		return tsaRealizado;
	}

	public void setTsaRealizado(String tsaRealizado) {
		this.tsaRealizado = tsaRealizado;
	}

	public String getNotaLaudo() {
		return notaLaudo;
	}

	public void setNotaLaudo(String notaLaudo) {
		this.notaLaudo = notaLaudo;
	}

	public String getBase64() {
		return base64;
	}

	public void setBase64(String base64) {
		this.base64 = base64;
	}
}
