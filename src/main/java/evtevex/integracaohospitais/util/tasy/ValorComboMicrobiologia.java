package evtevex.integracaohospitais.util.tasy;

/**
 * Valores do combo "Microbiologia" da configuração de exames do Tasy.
 */
public enum ValorComboMicrobiologia {

	NAO("Não", false),
	SIM("Sim", true);

	private String descricao;
	private boolean valor;

	ValorComboMicrobiologia(String descricao, boolean valor) {
		this.descricao = descricao;
		this.valor = valor;
	}

	public boolean getValor() {
		return valor;
	}

	@Override
	public String toString() {
		return descricao;
	}
}
