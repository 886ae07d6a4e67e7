/*
 * Keeps an exam's three web-restriction flags and converts between them and a single int sum.
 */
package evtevex.laboratorio.cadastro;

/**
 * Exame com as proibições de acesso web por paciente, médico e convênio.
 */
class ObjetoMedicoExame {
	
	/**
	 * The weights 1, 3 and 5 give a distinct sum for each combination: 4 for paciente and medico,
	 * 6 for paciente and convenio, 8 for medico and convenio, and 9 for all three.
	 */
	private final int PACIENTE = 1,
					  MEDICO   = 3,
					  CONVENIO = 5; 
	
	public String codigoExame;
	public String descricaoExame;
	
	public Boolean paciente = new Boolean(false);
	public Boolean convenio = new Boolean(false);
	public Boolean medico   = new Boolean(false);
	
	public ObjetoMedicoExame(String codigoExame, String descricaoExame, int proibidoWeb) {
		this.codigoExame    = codigoExame;
		this.descricaoExame = descricaoExame;
		// Only those sums are decoded; any other value, such as 2, leaves all three flags false.
		this.paciente       = proibidoWeb == 1 || proibidoWeb == 4 || proibidoWeb == 6 || proibidoWeb == 9;
		this.medico         = proibidoWeb == 3 || proibidoWeb == 4 || proibidoWeb == 8 || proibidoWeb == 9;
		this.convenio       = proibidoWeb == 5 || proibidoWeb == 6 || proibidoWeb == 8 || proibidoWeb == 9;
	}

	public ObjetoMedicoExame(String codigoExame, String descricaoExame, boolean paciente, boolean medico, boolean convenio) {
		this.codigoExame    = codigoExame;
		this.descricaoExame = descricaoExame;
		this.paciente       = paciente;
		this.medico         = medico;
		this.convenio       = convenio;
	}
	
	/**
	 * Reverses the int constructor; for example, medico and convenio set gives 3 + 5 = 8.
	 */
	public int getProibidoWeb() {
		int proibidoWeb = 0;
		if (paciente) {
			proibidoWeb += PACIENTE;
		}
		if (medico){
			proibidoWeb += MEDICO;
		}
		if (convenio) {
			proibidoWeb += CONVENIO;
		}
		return proibidoWeb;
	}
}
