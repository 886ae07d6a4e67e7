package evtevex.laboratorio.triagem.soroteca.util;

import evtevex.laboratorio.triagem.soroteca.jtabuleiro.JTabuleiro;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;

/**
 * classe usada para mostrar os Tubos do Numerador em um tabuleiro.
 * 
 */
public class TuboContainerJTabuleiro implements TuboContainer {

	/** JTabuleiro */
	private JTabuleiro<Tubo> tabuleiro;
	/** Componente que apresenta informacoes sobre o Tubo */
	protected Informacoes panelInformacoes;
	/**
	 * Variavel para controlar a atualizacao de vencimento dos tubos a cada hora.
	 */
	private Timer timer = new Timer("TIMER_VALIDADE_TUBOS", true);

	/**
	 * Retorna a lista de posicoes selecionadas do tabuleiro
	 * 
	 * @return Lista de posicoes selecionadas
	 */
	public List<Posicao> getPosicoesSelecionadas() {

		return tabuleiro.getPosicoesSelecionadas();
	}

	/**
	 * Atualiza o diametro dos Tubos para qualquer que seja o tamanho da tela.
	 * 
	 * @param pai
	 */
	public void atualizaDiametroTubos(JComponent pai) {

		tabuleiro.atualizaDiametroTubos(pai);
	}

	/**
	 * 
	 * @param linhas
	 *            numero de linhas da tabela
	 * @param colunas
	 *            numero de colunas da tabela
	 * @param container
	 *            Container usado como pai do tabuleiro
	 * @param podeSelecionar
	 *            define se pode selecionar (colocar em destaque) tubos no tabuleiro
	 * @param podeMarcar
	 *            define se pode marcar tubos no tabuleiro
	 */
	public TuboContainerJTabuleiro(int linhas, int colunas, JComponent container, boolean podeSelecionar, boolean podeMarcar) {

		// The board receives this container while the constructor is still running. The timer
		// starts only after the board exists, because its task repaints it.
		tabuleiro = new JTabuleiro<Tubo>(linhas, colunas, this, container, podeSelecionar, podeMarcar);

		timer.scheduleAtFixedRate(new TimerTask() {
			/**
			 * @see java.util.TimerTask#run()
			 */
			@Override
			public void run() {

				// This runs hourly on a daemon thread, first after one hour. listaTodosTubos is
				// the TuboContainer field shared by every container, so tubes of other containers
				// are recalculated too.
				for (int i = 0; i < listaTodosTubos.size(); i++) {
					listaTodosTubos.get(i).calculaSeVencido(listaTodosTubos.get(i).getSetor().getCodigo());
				}
				tabuleiro.repaint();
			}
		}, 1000 * 60 * 60, 1000 * 60 * 60);
	}

	/**
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#getNumeroPosicoesOcupadas()
	 */
	@Override
	public int getNumeroPosicoesOcupadas() {

		return tabuleiro.getNumeroPosicoesOcupadas();
	}

	/**
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#getNumeroPosicoesVazias()
	 */
	@Override
	public int getNumeroPosicoesVazias() {

		return tabuleiro.getNumeroPosicoesVazias();
	}

	/**
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#getTubos()
	 */
	@Override
	public List<Tubo> getTubos() {

		return tabuleiro.getValores();
	}

	/**
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#getTubosSelecionados()
	 */
	@Override
	public List<Tubo> getTubosSelecionados() {

		return tabuleiro.getValoresSelecionados();
	}

	/**
	 * @param tubo
	 * @return
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#isTuboAdicionado(evtevex.laboratorio.triagem.soroteca.util.Tubo)
	 */
	@Override
	public boolean isTuboAdicionado(Tubo tubo) {

		return tabuleiro.contem(tubo);
	}

	/**
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#isNumeroPosicoesLimitado()
	 */
	@Override
	public boolean isNumeroPosicoesLimitado() {

		// Unlike the list container, this container reports its positions as limited.
		return true;
	}

	/**
	 * Remove um Tubo do tabuleiro; da lista de todos os Tubos sai somente o de mesmo setor e codigo de soroteca.
	 * 
	 * @param tubo
	 */
	@Override
	public void removerTubo(Tubo tubo) {

		// Inserted tubes are matched with compararComSetor plus the same soroteca code, not with
		// equals. Only the first match leaves listaTodosTubos.
		if (tubo.inserido) {
			// Tubos inseridos saem da lista que mantem todos os Tubos; os demais sao marcados como removidos
			for (int i = 0; i < listaTodosTubos.size(); i++) {
				Tubo aux = listaTodosTubos.get(i);
				if (aux.compararComSetor(tubo) && aux.getCodigoSoroteca().intValue() == tubo.getCodigoSoroteca().intValue()) {
					listaTodosTubos.remove(i);
					tubo.removido = true;
					break;
				}
			}
		} else {
			tubo.removido = true;
		}
		// The board value is removed in every case, inserted or not.
		tabuleiro.removeValor(tubo);
		tabuleiro.repaint();
	}

	/**
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#getUI()
	 */
	@Override
	public JComponent getUI() {

		return tabuleiro;
	}

	/**
	 * Seta o componente que apresenta informacoes sobre o Tubo
	 * 
	 * @param panelInformacoes
	 */
	@Override
	public void addPanelInformacoes(Informacoes panelInformacoes) {

		this.panelInformacoes = panelInformacoes;
		panelInformacoes.setTuboContainer(this);
	}

	/**
	 * Apresenta informacoes sobre o Tubo selecionado
	 * 
	 * @param tubo
	 */
	@Override
	public void mostrarInformacoesTubo(Tubo tubo) {

		// chama o painel de informacoes
		if (panelInformacoes != null) {
			panelInformacoes.preencheInformacoes(tubo, false);
		}
	}

	/**
	 * desmarca todas as celulas selecionadas da lista.
	 */
	@Override
	public void limparSelecao() {

		tabuleiro.limparSelecao();
	}

	/**
	 * seleciona a celula da grade que contem o Tubo.
	 * 
	 * @param tubo
	 * @param limpar
	 */
	@Override
	public void selecionarTubo(Tubo tubo, boolean limpar) {

		tabuleiro.selecionarTubo(tubo, limpar);
	}

	/**
	 * localiza a posicao de um Tubo com uma etiqueta pre-definida.
	 * 
	 * @param etiquetaParcial
	 * @return
	 * 
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#localizarTubo(java.lang.String)
	 */
	@Override
	public Tubo localizarTubo(String etiquetaParcial) {

		return tabuleiro.localizarTubo(etiquetaParcial);
	}

	/**
	 * localiza todos os Tubos com uma etiqueta pre-definida.
	 * 
	 * @param etiquetaParcial
	 * @return
	 * 
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#localizarTubos(java.lang.String)
	 */
	@Override
	public ArrayList<Tubo> localizarTubos(String etiquetaParcial) {

		return tabuleiro.localizarTubos(etiquetaParcial);
	}

	/**
	 * Marca a proxima celula vazia de um JTabuleiro.
	 * 
	 * @return
	 */
	public Posicao selecionarProximaPosicaoVazia() {

		return tabuleiro.selecionarProximaPosicaoVazia();
	}

	/**
	 * Adiciona um Tubo ao JTabuleiro.
	 * 
	 * @param tubo
	 *            : Tubo a ser adicionado
	 * @param isAdicionando
	 *            indica se esta adicionando Tubo atraves de digitacao
	 */
	@Override
	public void addTubo(Tubo tubo, boolean isAdicionando) {
		if (tubo == null) {
			return;
		}

		// The code is computed for every tube but stored only when the tube is being typed in.
		Integer codigoSoroteca = tubo.getCodigoSoroteca() == null ? 0 : tubo.getCodigoSoroteca();

		if (isAdicionando) {
			// The code is raised past every equal tube it collides with or that has a higher code.
			// Example: equal tubes with codes 0 then 2, and a new code of 0. 0 == 0 gives 1, then
			// 2 > 1 gives 3.
			for (int i = 0; i < listaTodosTubos.size(); i++) {
				Tubo aux = listaTodosTubos.get(i);
				if (aux.equals(tubo)) {
					if (aux.getCodigoSoroteca().intValue() == codigoSoroteca.intValue()) {
						codigoSoroteca++;
					} else if (aux.getCodigoSoroteca() > codigoSoroteca) {
						codigoSoroteca = aux.getCodigoSoroteca() + 1;
					}
				}
			}
			tubo.setCodigoSoroteca(codigoSoroteca);

			if (tubo.getDataHoraSoroteca() == null) {
				tubo.setDataHoraSoroteca(new Date());
			} else {
				tubo.calculaSeVencido(tubo.getSetor().getCodigo());
			}
		}
		// The tube goes to its own getPosicaoSoroteca.
		tabuleiro.setValor(tubo, tubo.getPosicaoSoroteca());

		// listaTodosTubos is appended on every call, even when isAdicionando is false.
		listaTodosTubos.add(tubo);

		tabuleiro.repaint();
	}

	/**
	 * Apresenta/mostra o tabuleiro de detalhes.
	 * 
	 * @param isVisivel
	 */
	public void setBarraDetalhesVisivel(boolean isVisivel) {

		tabuleiro.setBarraDetalhesVisivel(isVisivel);
	}

	/**
	 * Retorna se esta visivel o tabuleiro de detalhes.
	 */
	public boolean isBarraDetalhesVisivel() {

		return tabuleiro.isBarraDetalhesVisivel();
	}

	/**
	 *
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#removerTodosTubos()
	 */
	@Override
	public void removerTodosTubos() {

		if (listaTodosTubos != null) {
			// remove(i--) keeps the index on the element that shifted into slot i. Inserted tubes
			// leave listaTodosTubos, and the others stay there flagged removido.
			for (int i = 0; i < listaTodosTubos.size(); i++) {
				Tubo tubo = listaTodosTubos.get(i);
				if (!tubo.inserido) {
					tubo.removido = true;
				} else {
					listaTodosTubos.remove(i--);
				}
			}
		}

		// The board is emptied after the list pass, whatever the flags.
		tabuleiro.removeTodosValores();
		tabuleiro.repaint();
	}

	/**
	 * 
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#cancelarTimer()
	 */
	@Override
	public void cancelarTimer() {

		// A cancelled Timer cannot be scheduled again, so the hourly refresh stops for good for
		// this container.
		this.timer.cancel();
	}

	/**
	 * atualiza se o Tubo esta vencido ou nao.
	 * 
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#atualizarValidadeTubos()
	 */
	@Override
	public void atualizarValidadeTubos() {

		// This is the same pass as the hourly timer, run on demand on the calling thread.
		for (int i = 0; i < listaTodosTubos.size(); i++) {
			listaTodosTubos.get(i).calculaSeVencido(listaTodosTubos.get(i).getSetor().getCodigo());
		}
		tabuleiro.repaint();
	}

	/**
	 * A etiqueta repetida já existe na soroteca. Selecionar o Tubo.
	 * 
	 * @param tubo
	 * 
	 * @see evtevex.laboratorio.triagem.soroteca.util.TuboContainer#selecionarTuboEtiquetaRepetida(evtevex.laboratorio.triagem.soroteca.util.Tubo)
	 */
	@Override
	public void selecionarTuboEtiquetaRepetida(Tubo tubo) {

		tabuleiro.selecionarTuboEtiquetaRepetida(tubo);
	}
}
