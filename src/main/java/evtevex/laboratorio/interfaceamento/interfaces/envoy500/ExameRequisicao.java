package evtevex.laboratorio.interfaceamento.interfaces.envoy500;

/**
 * One exam of one request ready for sending, with tube, material and rack position. curva is
 * stored as given.
 */
class ExameRequisicao {
	private String filialRequisicao;
	private String nomePaciente;
	private String exame;
	private String posicaoRack;
	private String tubo;
	private boolean curva;
	private String requisicaoEvtevex;
	private String material;
	private String codigoInterface;
	
	public ExameRequisicao (String filialRequisicao, String nomePaciente, String exame, String material, String codigoInterface, String posicaoRack, String tubo, 
			boolean curva, String requisicaoEvtevex) {
		this.filialRequisicao = filialRequisicao;
		this.nomePaciente = nomePaciente;
		this.exame = exame;
		this.posicaoRack = posicaoRack;
		this.tubo = tubo;
		this.curva = curva;
		this.requisicaoEvtevex = requisicaoEvtevex;
		this.material = material; 
		this.codigoInterface = codigoInterface;
	}

	public String getFilialRequisicao() {
		return filialRequisicao;
	}

	public void setFilialRequisicao(String filialRequisicao) {
		this.filialRequisicao = filialRequisicao;
	}

	public String getNomePaciente() {
		return nomePaciente;
	}

	public void setNomePaciente(String nomePaciente) {
		this.nomePaciente = nomePaciente;
	}

	public String getExame() {
		return exame;
	}

	public void setExame(String exame) {
		this.exame = exame;
	}

	public String getPosicaoRack() {
		return posicaoRack;
	}

	public void setPosicaoRack(String posicaoRack) {
		this.posicaoRack = posicaoRack;
	}

	public String getTubo() {
		return tubo;
	}

	public void setTubo(String tubo) {
		this.tubo = tubo;
	}

	public boolean isCurva() {
		return curva;
	}

	public void setCurva(boolean curva) {
		this.curva = curva;
	}

	public String getRequisicaoEvtevex() {
		return requisicaoEvtevex;
	}

	public void setRequisicaoEvtevex(String requisicaoEvtevex) {
		this.requisicaoEvtevex = requisicaoEvtevex;
	}

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public String getCodigoInterface() {
		return codigoInterface;
	}

	public void setCodigoInterface(String codigoInterface) {
		this.codigoInterface = codigoInterface;
	}
	
	/**
	 * The key joins branch+request and tube with no separator, then "|" and the exam. For example,
	 * "01123456", "03" and "GLI" give "0112345603|GLI". Items that share request, tube and exam
	 * share a key, and a null field shows as "null".
	 */
	public String getChave() { 
		return String.format ("%s%s|%s", this.filialRequisicao, this.tubo, this.exame);
	}
}
