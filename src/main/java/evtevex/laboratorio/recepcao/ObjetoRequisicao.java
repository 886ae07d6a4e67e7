package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;

import java.util.ArrayList;

class ObjetoRequisicao {
	/**
	 * Possible results of getSituacao.
	 */
	static final int REQUISICAO_OK = 0;
	static final int REQUISICAO_DEVEDORA = 1;
	static final int REQUISICAO_SEM_EXAMES = 2;
	
	int codigo;
	String nome;
	double total, totalPago;
	boolean deveGuia;
	String nomeMedico;
	ArrayList<ObjetoExame> exames = new ArrayList<>();

	public ObjetoRequisicao(int codigo, String nome, String nomeMedico, double total,
			double totalPago, boolean deveGuia) {

		this.codigo = codigo;
		this.nome = nome;
		this.total = total;
		this.totalPago = totalPago;
		this.deveGuia = deveGuia;
		this.nomeMedico = nomeMedico;
	}

	public void setExames(ArrayList<ObjetoExame> exames) {
		// The list is replaced, not copied. A null list makes getSituacao throw on exames.size().
		this.exames = exames;
	}

	public int getCodigo() {
		return codigo;
	}

	public boolean isDeveGuia() {
		return deveGuia;
	}

	public ArrayList<ObjetoExame> getExames() {
		return exames;
	}

	public String getNome() {
		return nome;
	}

	public double getTotal() {
		return total;
	}

	public double getTotalPago() {
		return totalPago;
	}

	public String getNomeMedico() {
		return nomeMedico;
	}
	
	/**
	 * Verifica a situação da requisição
	 * @return int
	 */
	public int getSituacao() {
		boolean devedor = false;
		boolean acessoDevedor = Acesso.getAcesso(EntregarResultadoLote.ACESSO_DEVEDOR);
		
		// Verifica se tem acesso para emitir requisições devedoras
		// Verifica se o paciente está devendo alguma coisa ou se ele deve as guias
		if (!acessoDevedor && (totalPago < total || deveGuia))
			devedor = true;
		
		// Verifica se o paciente está devendo alguma coisa ou se ele deve as guias
		if (devedor)
			return REQUISICAO_DEVEDORA;
		
		// Verifica se tem algum exame na requisição
		if (exames.size() == 0)
			return REQUISICAO_SEM_EXAMES;
		
		return REQUISICAO_OK;
	}
}
