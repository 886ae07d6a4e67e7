package evtevex.laboratorio.util.parsers.softlab.dto;

/**
 * Dado adicional pedido na coleta de um tipo de exame do SoftLab, com a máscara de digitação e a
 * unidade. Igualdade pelo código, como na classe pai.
 */
public class CampoDeColetaDTO extends IdentificacaoSoftLabDTO {
	private String mascara;
	private String unidade;

	public CampoDeColetaDTO() {
	}

	/**
	 * Cópia de outro campo; um campo nulo dá um campo vazio.
	 */
	public CampoDeColetaDTO(CampoDeColetaDTO outro) {
		super(outro);
		if (outro != null) {
			this.mascara = outro.getMascara();
			this.unidade = outro.getUnidade();
		}
	}

	public String getMascara() {
		return mascara;
	}

	public void setMascara(String mascara) {
		this.mascara = mascara;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}
}
