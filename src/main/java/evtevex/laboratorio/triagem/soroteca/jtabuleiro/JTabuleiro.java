package evtevex.laboratorio.triagem.soroteca.jtabuleiro;

import evtevex.laboratorio.triagem.soroteca.util.Posicao;
import evtevex.laboratorio.triagem.soroteca.util.Tubo;
import evtevex.laboratorio.triagem.soroteca.util.TuboContainer;
import evtevex.util.ScreenUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Componente tabuleiro para exibicao de soroteca, montado a partir de
 * componentes {@link JTabuleiroPeca} dispostos em linhas e colunas.
 * Cada peca guarda um valor (tubo) identificado por uma {@link Posicao}
 * e eh desenhada no formato definido pelo enum {@link JTabuleiro#formas},
 * com cores diferentes para pecas vazias, preenchidas e marcadas.
 * Abaixo das pecas uma barra exibe o total de posicoes, as ocupadas e as livres.
 * 
 * O tabuleiro tambem trata o click do mouse nas pecas para selecao ou
 * marcacao e altera o cursor quando o mouse passa sobre elas.
 */
public class JTabuleiro<K> extends JPanel implements MouseListener {
	// valores para definir a cor da peca
	public static final Color COR_VAZIA = new Color(220,220,220); // cor de peca vazia
	public static final Color COR_PREENCHIDA = new Color(60,125,175); // cor de peca preenchida
	public static final Color COR_PREENCHIDA_VENCIDO = new Color(100,120,80); // cor de peca preenchida com tubo vencido
	public static final Color COR_MARCADO = ScreenUtil.clarearCor(Color.RED,100); // cor de peca marcada
	public static final Color COR_PREENCHIDA_SEM_RESULTADO = Color.ORANGE;
	public enum formas {CIRCULO, QUADRADO};
	
	private static final long serialVersionUID = 1L;

	private final int linhas; // numero de linhas do tabuleiro
	private final int colunas; // numero de colunas do tabuleiro
	private final Map<Posicao,JTabuleiroPeca<K>> pecas; // pecas do tabuleiro
	
	private boolean multiplaSelecao = false;
	private boolean podeSelecionar = false;
	private boolean podeMarcar = false;
	private TuboContainer pai = null;
	private DetalhesTabuleiro detalhesTabuleiro = null;
	
	private static final int ERRO_BORDAS = 35;
	private static final int TAMANHO_DETALHES = 20;

	/**Remove todas as pecas do tabuleiro
	 */
	public void limpar() {
		// Only the map is cleared. The piece components stay added to the panel, and later lookups
		// by position find no piece.
		pecas.clear();
	}

	public void setBarraDetalhesVisivel(boolean isVisivel) {
		detalhesTabuleiro.setVisible(isVisivel);
	}

	public boolean isBarraDetalhesVisivel() {
		return detalhesTabuleiro.isVisible(); 
	}

	public ArrayList<Tubo> localizarTubos(String etiquetaParcial) {
		ArrayList<Tubo> lista = new ArrayList<Tubo>();

		// Pieces are looked up by row and column; positions with no piece or no value are skipped.
		// Matching is by label prefix, so an empty prefix matches every tube.
		for (int linha = 0; linha <= linhas; linha++) {
			for (int coluna = 0; coluna < colunas; coluna++) {
				JTabuleiro<K>.JTabuleiroPeca<K> peca = pecas.get(new Posicao(linha,coluna));

				if (peca != null && peca.getValor() != null) {
					Tubo tubo = (Tubo) peca.getValor();

					if (tubo.getEtiqueta().startsWith(etiquetaParcial)) {
						lista.add(tubo);
					}
				}
			}
		}

		return lista;
	}

	public Tubo localizarTubo(String etiquetaParcial) {
		// Returns the first prefix match in row-then-column order, or null when none matches.
		for (int linha = 0; linha <= linhas; linha++) {
			for (int coluna = 0; coluna < colunas; coluna++) {
				JTabuleiro<K>.JTabuleiroPeca<K> peca = pecas.get(new Posicao(linha,coluna));

				if (peca != null && peca.getValor() != null) {
					Tubo tubo = (Tubo) peca.getValor();

					if (tubo.getEtiqueta().startsWith(etiquetaParcial)) {
						return tubo;
					}
				}
			}
		}

		return null; 
	}

	public void limparSelecao() {
		Iterator<JTabuleiro<K>.JTabuleiroPeca<K>> itens = this.pecas.values().iterator();

		while (itens.hasNext()) {
			JTabuleiro<K>.JTabuleiroPeca<K> peca = itens.next();
			peca.setSelecionado(false);
		}
	}

	public void selecionarTubo(Tubo tubo, boolean limpar) {
		Iterator<JTabuleiro<K>.JTabuleiroPeca<K>> itens = this.pecas.values().iterator();

		while (itens.hasNext()) {
			JTabuleiro<K>.JTabuleiroPeca<K> peca = itens.next();

			// A null tubo never matches, so selecionarTubo(null, true) deselects every piece.
			if (peca.getValor() != null && tubo != null && peca.getValor().equals(tubo)) {
				peca.setSelecionado(true);
			} else {
				if (limpar) {
					peca.setSelecionado(false);
				}
			}
		}
	}

	public void selecionarTuboEtiquetaRepetida(Tubo tubo) {
		Iterator<JTabuleiro<K>.JTabuleiroPeca<K>> itens = this.pecas.values().iterator();

		while (itens.hasNext()) {
			JTabuleiro<K>.JTabuleiroPeca<K> peca = itens.next();

			if (peca.getValor() != null && tubo != null && peca.getValor().equals(tubo) 
					&& ((Tubo) peca.getValor()).getCodigoSoroteca().intValue() == tubo.getCodigoSoroteca().intValue()) {
				peca.setSelecionado(true);
			} else {
				peca.setSelecionado(false);
			}
		}
	}

	/**Redimensionar tamanho das pecas
	 */
	public void atualizaDiametroTubos(JComponent pai) {
		int diametroPecas = 0;
		int margem = 2;

		if (pai == null) {
			return;
		}

		pai.revalidate();

		// Space left after fixed border allowances and the insets. For a 600x400 container with no
		// insets: 600-105=495 wide and 400-70-20=310 high.
		int auxWidth = pai.getWidth() - (ERRO_BORDAS * 3) - (pai.getInsets().left + pai.getInsets().right);
		int auxHeight = pai.getHeight() - (ERRO_BORDAS * 2) - TAMANHO_DETALHES  - (pai.getInsets().top + pai.getInsets().bottom);

		// SE O ESPACO DISPONIVEL POR COLUNA FOR MENOR OU IGUAL AO ESPACO POR LINHA
		// DIMENSIONAR O DIAMETRO QUE EH EM PIXEIS PELA QUANTIDADE DE COLUNAS
		// SENAO DIMENSIONA PELO NUMERO DE LINHAS
		if (auxWidth / this.colunas <= auxHeight / this.linhas) {
			diametroPecas = auxWidth;
			diametroPecas -= 2 * margem;
			diametroPecas /= this.colunas;			
		} else {
			diametroPecas = auxHeight;
			diametroPecas -= 2 * margem;
			diametroPecas /= this.linhas;
		}

		for (int linha = 0; linha < this.linhas; linha ++) {
			for (int coluna = 0; coluna < this.colunas; coluna ++) {
				Posicao posicao = new Posicao(linha,coluna);
				// Expects a piece at every position from 0 to linhas-1 and 0 to colunas-1.
				this.pecas.get(posicao).setDiametro(diametroPecas);
			}
		}

		// DIMINUIR O TAMANHO DO FONT PARA LABELS SE FOR MUITO PEQUENO O DIAMETRO
		// AUXILIAR PARA CARACTERES FICAREM MAIS LEGIVEIS
		boolean diminuirTamanho = false;

		if (diametroPecas < 10) { 
			diminuirTamanho = true;
		}

		for (int i = 0; i < this.getComponentCount();i++) {
			if (this.getComponent(i) instanceof JLabel) {
				JLabel label = (JLabel) this.getComponent(i);
				// The font is always derived from a fresh JLabel's default, so repeated calls
				// never shrink it more than 2 points. Only the board's direct JLabel children
				// change; the details bar is a panel.
				label.setFont(new JLabel().getFont().deriveFont(new Float(
						new JLabel().getFont().getSize() - (diminuirTamanho ? 2 : 0)).floatValue()));
			}
		}

		this.revalidate();
		this.repaint();
	}

	/**Monta o tabuleiro com dimensao de linhas x colunas 
	 * @param linhas
	 * @param colunas
	 */
	public JTabuleiro(int linhas, int colunas, TuboContainer parent, JComponent container, boolean podeSelecionar, boolean podeMarcar) {
		// ajusta o layout do tabuleiro para usar o GridBag
		super(new GridBagLayout());

		// propriedades do tabuleiro
		this.podeSelecionar = podeSelecionar;
		this.podeMarcar = podeMarcar;
		this.pai = parent;

		this.linhas = linhas; // numero de linhas
		this.colunas = colunas; // numero de colunas
		this.pecas = new TreeMap<Posicao, JTabuleiro<K>.JTabuleiroPeca<K>>(); // mapa de pecas do tabuleiro

		// o diametro real eh ajustado em atualizaDiametroTubos
		int diametroPecas = 0;
		int margem = 2;

		// ajusta a cor de fundo como branco
		this.setBackground(Color.WHITE);

		// informacoes para o layout dos componentes do tabuleiro
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.gridx = 0;
		c.gridy = 0;

		// label inicial
		this.add(new JLabel(),c);

		// adiciona as pecas do tabuleiro
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;

		// Map row 0 (linhaAux) is placed at the bottom grid row (gridy = linhas) and map row
		// linhas-1 at gridy 1. Grid column 0, column colunas+1, row 0 and row linhas+1 are left
		// for the labels.
		for (int linha = linhas - 1, linhaAux = 0; linha >= 0; linha--, linhaAux++) {
			for (int coluna = 0; coluna < colunas; coluna++) {
				// cria uma peca com dimensoes e margem
				JTabuleiroPeca<K> peca = new JTabuleiroPeca<K>(diametroPecas, margem);

				// ajusta a posicao da peca no tabuleiro
				Posicao posicao = new Posicao(linhaAux,coluna);

				// instala listeners
				if (podeSelecionar || podeMarcar) {
					// Clicks and the hand cursor apply only to boards that can select or mark.
					this.instalaListenersPeca(posicao,peca);
				}
				
				// salva no mapa mantendo referencia ao componente
				this.pecas.put(posicao,peca);

				// formatacao do GridBag
				c.gridy = linha + 1; 
				c.gridx = coluna + 1; 

				// adiciona o componente
				this.add(peca,c);
			}
		}

		// label final
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.gridx = colunas + 1;
		c.gridy = linhas + 1;
		this.add(new JLabel(),c);

		// adiciona labels com as linhas
		for (int i = 0; i < linhas; i++) {
			char auxChar = 'A';

			// label esquerda
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 1;
			c.weighty = 0;
			c.gridx = 0;
			// Label 'A'+i goes on gridy linhas-i, the grid row of map row i, so 'A' marks map row
			// 0 at the bottom. With linhas=3, 'A' is at gridy 3 and 'C' at gridy 1.
			c.gridy = linhas - i; 
			this.add(new JLabel(""+(char) (auxChar + i)),c);

			// label direita
			c.anchor = GridBagConstraints.WEST;
			c.gridx = colunas + 1;
			this.add(new JLabel(""+(char) (auxChar + i)),c);
		}

		// adiciona labels com as colunas
		for (int i = 0; i < colunas; i++) {
			// label em cima
			c.anchor = GridBagConstraints.SOUTH;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			c.weighty = 1;
			c.gridx = i + 1;
			c.gridy = 0; 
			this.add(new JLabel(""+(i+1)),c);

			// label embaixo
			c.anchor = GridBagConstraints.NORTH;
			c.gridy = linhas + 1;
			this.add(new JLabel(""+(i+1)),c);
		}

		// adiciona barra de informações na parte inferior para exibir o 
		// total de quadros preenchidos e total de quadros livres
		int qtdeVazias = this.getPosicoesVazias().size();

		this.detalhesTabuleiro = new DetalhesTabuleiro(linhas*colunas,(linhas*colunas) - qtdeVazias);
		c.anchor = GridBagConstraints.SOUTH;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.weighty = 0;
		c.gridx = 0;
		c.gridy = linhas + 2;
		// The bar sits below the bottom column labels and spans the label columns on both sides as
		// well as the piece columns.
		c.gridwidth = colunas + 2;
		add(this.detalhesTabuleiro,c);		

		// força os componentes do tabuleiro se redimensionar
		atualizaDiametroTubos(container);
	}

	private void instalaListenersPeca(Posicao posicao, JTabuleiroPeca<K> peca) {
		peca.addMouseListener(this);
	}

	/**Verifica se a posicao eh valida no tabuleiro
	 * @param linha
	 * @param coluna
	 * @return
	 */
	public boolean isPosicaoValida(int linha, int coluna) {
		// Only upper bounds are checked. Callers must pass non-negative indices, because a missing
		// key makes pecas.get return null.
		return ((linha < this.linhas) && (coluna < this.colunas));
	}

	public boolean isPosicaoValida(Posicao posicao) {
		return ((posicao.getLinha() < this.linhas) && (posicao.getColuna() < this.colunas));
	}

	/**Retorna uma {@link List} de {@link Posicao} contendo as coordenadas
	 * de todos os componentes {@link JTabuleiroPeca} que estao selecionados.
	 * @return
	 */
	public List<Posicao> getPosicoesSelecionadas() {
		List<Posicao> selecionadas = new ArrayList<Posicao>();
		Posicao posicao = null;

		for (Iterator<Posicao> iterator = this.pecas.keySet().iterator(); iterator.hasNext();) {
			posicao = iterator.next();
			if (this.pecas.get(posicao).isSelecionado()) {
				selecionadas.add(posicao);
			}
		}

		return selecionadas;
	}

	/**Retorna uma {@link List} de {@link Posicao} contendo as coordenadas
	 * de todos os componentes {@link JTabuleiroPeca} que estao vazios.
	 * @return
	 */
	public List<Posicao> getPosicoesVazias() {
		List<Posicao> vazias = new ArrayList<Posicao>();
		Posicao posicao = null;

		for (Iterator<Posicao> iterator = this.pecas.keySet().iterator(); iterator.hasNext();) {
			posicao = iterator.next();
			if (this.pecas.get(posicao).isVazio()) {
				vazias.add(posicao);
			}
		}

		return vazias;
	}

	/**Adiciona o valor para o objeto na respectiva linha e coluna 
	 * passadas. Caso a posicao esteja ocupada o objeto anterior eh swapado 
	 * pelo objeto atual
	 * @param linha
	 * @param coluna
	 * @param valor
	 */
	public void setValor(int linha, int coluna, K valor) {
		// verifica se a coordenada eh valida
		if (this.isPosicaoValida(linha,coluna)) {
			this.pecas.get(new Posicao(linha,coluna)).setValor(valor);
		}

		// The total is the number of pieces in the map, so after limpar both the total and the
		// occupied count are zero.
		this.detalhesTabuleiro.setDados(this.pecas.size(),this.getNumeroPosicoesOcupadas());
		this.repaint();
	}

	/**Adiciona o valor para o objeto na posicao passada. Caso a posicao 
	 * esteja ocupada o objeto anterior eh swapado pelo objeto atual.
	 * @param posicao
	 * @param valor
	 */
	public void setValor(Posicao posicao, K valor) {
		// verifica se a coordenada eh valida
		if (this.isPosicaoValida(posicao)) {
			this.pecas.get(posicao).setValor(valor);
		}

		this.detalhesTabuleiro.setDados(this.pecas.size(),this.getNumeroPosicoesOcupadas());
		this.repaint();
	}

	/**Adiciona o valor na posicao passada ou, se ela nao for informada,
	 * na proxima posicao vazia do tabuleiro.
	 * @param valor
	 * @param posicao
	 * @return
	 */
	public Posicao setValor(K valor, Posicao posicao) {
		// verifica se ha espaco para ser adicionado
		if (this.getNumeroPosicoesVazias() > 0) {
			Posicao posicaoAux = null;

			// verifica se a posicao passada indica uma posicao valida
			if (posicao == null || posicao.getLinha() == -1 || posicao.getColuna() == -1) {
				// pega a prox posicao vazia
				posicaoAux = this.getProximaPosicaoVazia();
			} else {
				posicaoAux = posicao;
			}

			// se posicao nula deu erro
			if (posicaoAux != null) {
				this.pecas.get(posicaoAux).setValor(valor);

				// SE FOR TUBO GRAVAR NA ETIQUETA AS INFORMACOES DA LINHA E COLUNA DA SOROTECA
				if (valor instanceof Tubo) {
					((Tubo) valor).setLinhaSoroteca(posicaoAux.getLinha());
					((Tubo) valor).setColunaSoroteca(posicaoAux.getColuna());
				}

				this.detalhesTabuleiro.setDados(this.pecas.size(),this.getNumeroPosicoesOcupadas());
			}

			this.repaint();

			return posicaoAux;
		}

		this.repaint();
		return null;
	}

	/**Retorna a posicao seguinte a ultima posicao ocupada do tabuleiro,
	 * null se a ultima posicao ocupada for a ultima do tabuleiro ou
	 * (0,0) se o tabuleiro estiver vazio.
	 * @return
	 */
	public Posicao getProximaPosicaoVazia() {
		Posicao posicao = null;

		// Scans backwards from the last row and column for the last filled piece and returns the
		// position right after it. Gaps before that piece are never returned. With 3x4, last
		// filled (1,3) gives (2,0), last filled (2,3) gives null, and a board with no values gives
		// (0,0).
		for (int linha = this.linhas - 1; linha >= 0; linha--) {
			for (int coluna = this.colunas - 1; coluna >= 0; coluna--) {
				// cria uma posicao para a atual coluna e linha
				posicao = new Posicao(linha,coluna);

				// verifica se tem algum valor na posicao atual
				if (this.pecas.get(posicao).getValor() != null) {
					// avanca para a proxima posicao (coluna adjacente)
					if ((coluna + 1) >= this.colunas) {
						coluna = 0;
						linha = linha + 1;
					} else {
						coluna = coluna + 1;
					}

					if (linha >= this.linhas) {
						return null;
					}

					if (coluna >= this.colunas) {
						return null;
					}

					return new Posicao(linha,coluna);
				}
			}
		}

		return new Posicao(0,0);
	}

	public Posicao selecionarProximaPosicaoVazia() {
		Posicao posicaoVazia = getProximaPosicaoVazia();

		// Clears all selection, because a null tubo matches nothing, before selecting the empty
		// piece.
		selecionarTubo(null,true);

		if (posicaoVazia != null && posicaoVazia.getLinha() != -1 && posicaoVazia.getColuna() != -1) {
			this.pecas.get(posicaoVazia).setSelecionado(true);
			// Passing null lets the parent show an empty position instead of the previous tube's
			// details.
			mostrarInformacoesTubo(null);
		} else {
			return null;
		}

		return posicaoVazia;
	}

	/**Retorna o objeto representado pela peca passada como parametro.
	 * @param linha
	 * @param coluna
	 * @return
	 */
	public Object getValor(int linha, int coluna) {
		// verifica se a coordenada eh valida
		if (this.isPosicaoValida(linha,coluna)) {
			return this.pecas.get(new Posicao(linha,coluna)).getValor();
		}

		return null;
	}

	/**Retorna o objeto representado pela peca passada como parametro.
	 * @param posicao
	 * @return
	 */
	public Object getValor(Posicao posicao) {
		// verifica se a coordenada eh valida
		if (this.isPosicaoValida(posicao)) {
			return this.pecas.get(posicao).getValor();
		}

		return null;
	}

	/**Retorna todos os valores das pecas preenchidas do tabuleiro.
	 * @return
	 */
	public List<K> getValores() {
		List<K> valores = new ArrayList<K>();
		Iterator<JTabuleiro<K>.JTabuleiroPeca<K>> itens = this.pecas.values().iterator();

		while (itens.hasNext()) {
			JTabuleiroPeca<K> peca = itens.next();

			if (!peca.isVazio()) {
				valores.add(peca.getValor());
			}
		}

		return valores;
	}

	/**Retorna todos os valores das pecas preenchidas e selecionadas do tabuleiro.
	 * @return
	 */
	public List<K> getValoresSelecionados() {
		List<K> valores = new ArrayList<K>();
		Iterator<JTabuleiro<K>.JTabuleiroPeca<K>> itens = this.pecas.values().iterator();

		while (itens.hasNext()) {
			JTabuleiroPeca<K> peca = itens.next();

			// verifica se esta selecionado
			if (peca.isSelecionado()) {
				// verifica se eh vazio
				if (!peca.isVazio()) {
					// adiciona o valor
					valores.add(peca.getValor());
				}
			}
		}

		return valores;
	}

	/**Remove o objeto representado pela peca passada como parametro.
	 * @param linha
	 * @param coluna
	 */
	public void removeValor(int linha, int coluna) {
		// verifica se a coordenada eh valida
		if (this.isPosicaoValida(linha,coluna)) {
			this.pecas.get(new Posicao(linha,coluna)).removeValor();
		}
	}

	/**Remove os valores de todas as pecas do tabuleiro.
	 */
	public void removeTodosValores() {
		Iterator<JTabuleiro<K>.JTabuleiroPeca<K>> itens = this.pecas.values().iterator();

		while (itens.hasNext()) {
			JTabuleiroPeca<K> peca = itens.next();
			peca.removeValor();
		}
	}

	/**Remove da primeira peca que o contem o valor passado como parametro.
	 * @param valor
	 */
	public void removeValor(K valor) {
		Iterator<JTabuleiro<K>.JTabuleiroPeca<K>> itens = this.pecas.values().iterator();

		while (itens.hasNext()) {
			JTabuleiroPeca<K> peca = itens.next();

			if (!peca.isVazio()) {
				// A match needs both equals and the same codigoSoroteca, so values must be Tubo
				// with a non-null codigoSoroteca. Only the first match in map order is removed.
				if (peca.getValor().equals(valor) && ((Tubo) peca.getValor()).getCodigoSoroteca().intValue() == ((Tubo) valor).getCodigoSoroteca().intValue()) {
					peca.removeValor();
					break;
				}
			}
		}
	}

	/**Verifica se a posicao passada como parametro eh vazia.
	 * @param linha
	 * @param coluna
	 * @return
	 */
	public boolean isVazio(int linha, int coluna) {
		if (this.isPosicaoValida(linha,coluna)) {
			return this.pecas.get(new Posicao(linha,coluna)).isVazio();
		}

		return true;
	}

	/**Verifica se a posicao passada como parametro eh vazia.
	 * @param posicao
	 * @return
	 */
	public boolean isVazio(Posicao posicao) {
		if (this.isPosicaoValida(posicao)) {
			return this.pecas.get(posicao).isVazio();
		}

		return true;
	}

	/**Retorna o numero de posicoes livres.
	 * @return
	 */
	public int getNumeroPosicoesVazias() {
		return this.getPosicoesVazias().size();
	}

	/**Retorna o numero de posicoes ocupadas.
	 * @return
	 */
	public int getNumeroPosicoesOcupadas() {
		return this.pecas.size() - this.getPosicoesVazias().size();
	}

	/**Verifica se determinado valor esta inserido no tabuleiro.
	 * @param valor
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public boolean contem(K valor) {
		Iterator<JTabuleiro<K>.JTabuleiroPeca<K>> itens = this.pecas.values().iterator();

		while (itens.hasNext()) {
			// verifica se o valor em atual eh o mesmo
			K valorTemp = itens.next().getValor();

			if (valorTemp != null) {
				// Compares by toString, not equals. A null valor throws.
				if (valorTemp.toString().equals(valor.toString())) {
					return true;
				}
			}
		}

		return false;
	}

	/**Altera o formato das pecas para cada tipo do enum formas.
	 * @param forma
	 */
	public void setFormaPecas(formas forma) {
		Iterator<JTabuleiroPeca<K>> itens = this.pecas.values().iterator();

		while (itens.hasNext()) {
			itens.next().setForma(forma);
		}
	}

	/**Altera a cor de fundo do tabuleiro.
	 * @param cor
	 */
	public void setCorPanel(Color cor) {
		this.setBackground(cor);
	}

	/**Retorna a quantidade de linhas do tabuleiro.
	 * @return
	 */
	public int getLinhas() {
		return linhas;
	}

	/**Retorna a quantidade de colunas do tabuleiro.
	 * @return
	 */
	public int getColunas() {
		return colunas;
	}

	public boolean isMultiplaSelecao() {
		return multiplaSelecao;
	}

	public void setMultiplaSelecao(boolean multiplaSelecao) {
		this.multiplaSelecao = multiplaSelecao;

		// SE NAO FOR MÚLTIPLA SELEÇÃO LIMPA A SELEÇAO MÚLTIPLA ANTERIOR
		if (!multiplaSelecao) {
			// Turning off multiple selection drops every current selection, including a single
			// one.
			Iterator<JTabuleiro<K>.JTabuleiroPeca<K>> itens = this.pecas.values().iterator();

			while (itens.hasNext()) {
				itens.next().setSelecionado(false);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void mouseClicked(MouseEvent e) {
		JTabuleiroPeca<K> peca = null;

		if (e.getSource() instanceof JTabuleiro<?>.JTabuleiroPeca<?>) {
			peca = (JTabuleiroPeca<K>) e.getSource();

			if (this.podeSelecionar) {
				// Selection is cleared first unless multiple selection is on and Ctrl is held.
				if (!multiplaSelecao || !e.isControlDown()) {
					Iterator<JTabuleiro<K>.JTabuleiroPeca<K>> itens = this.pecas.values().iterator();

					while (itens.hasNext()) {
						itens.next().setSelecionado(false);
					}
				}

				// After the clear above, a plain click always selects the piece. A Ctrl-click
				// toggles it during multiple selection and otherwise leaves it unselected.
				peca.setSelecionado(!e.isControlDown() || (multiplaSelecao && !peca.isSelecionado()));
				// Also called for empty pieces, passing null. pai must have been given to the
				// constructor.
				mostrarInformacoesTubo((Tubo) peca.getValor());
			} else if (this.podeMarcar) {
				if (peca.getValor() != null) {
					peca.setMarcado(!peca.isMarcado());
				}
			}
		}
	}

	private void mostrarInformacoesTubo(Tubo tubo) {
		pai.mostrarInformacoesTubo(tubo);
	}

	public void mouseEntered(MouseEvent e) {
		// The cursor is set on the board, not on the piece. It is reset when the mouse leaves a
		// piece.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public void mouseExited(MouseEvent e) {
		this.setCursor(Cursor.getDefaultCursor());
	}

	@Deprecated
	public void mousePressed(MouseEvent e) {
	}

	@Deprecated
	public void mouseReleased(MouseEvent e) {
	}

	// componente peca para entrada de dados na tabela
	protected class JTabuleiroPeca<J> extends JComponent {
		private static final long serialVersionUID = 1L;
		
		private boolean selecionado = false; // indica se a peca foi selecionada
		private J valor; // valor
		private int diametro; // diametro do circulo para desenho
		private final int margem; // margem do componente em relacao ao circulo
		private formas forma = formas.CIRCULO; // formato da peca no tabuleiro

		/**Cria uma peca com determinado diametro e respectivas margens.
		 * @param diametro
		 * @param margem
		 */
		private JTabuleiroPeca(int diametro, int margem) {
			// gravas as propriedades
			this.diametro = diametro;
			this.margem = margem;

			// inicia as dimensoes do componente para ajustar o grid layout
			int diametroTotal = diametro + margem * 2;

			// propriedades do circulo
			this.setFocusable(true);
			this.setMinimumSize(new Dimension(diametroTotal,diametroTotal));
			this.setPreferredSize(new Dimension(diametroTotal,diametroTotal));
		}

		
		/**Retorna o diametro do circulo da peca.
		 * @return
		 */
		public int getDiametro() {
			return diametro;
		}

		/**Retorna a margem do circulo da peca.
		 * @return
		 */
		public int getMargem() {
			return margem;
		}

		/**Retorna o formato da peca.
		 * @return
		 */
		public formas getFormato() {
			return forma;
		}

		/**Seta o formato da peca para cada tipo do enum formas.
		 * @param forma
		 */
		public void setForma(formas forma) {
			this.forma = forma;
			repaint();
		}

		/**Retorna true se o tubo da peca está marcado, caso contrário retorna false.
		 * @return
		 */
		public boolean isMarcado() {
			// Marking lives in the Tubo, so an empty piece is never marked and the mark moves with
			// the tube.
			if (getValor() == null) {
				return false;
			}

			return ((Tubo) getValor()).isMarcado();
		}

		/**Retorna true se a peca está selecionada, caso contrário retorna false.
		 * @return
		 */
		public boolean isSelecionado() {
			return selecionado;
		}

		/**Define o estado de seleção da peça com true para selecionado e false 
		 * caso contrário.
		 * @param selecionado
		 */
		public void setSelecionado(boolean selecionado) {
			this.selecionado = selecionado;
			repaint();
		}

		public void setMarcado(boolean marcado) {
			if (getValor() != null) {
				((Tubo) getValor()).setMarcado(marcado);
			}

			repaint();
		}

		@Override
		public void paint(Graphics g) {
			super.paintComponent(g);

			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// Color precedence: empty, then marked, then state. The expired color is shown only on
			// boards that allow selection. Any filled piece must hold a Tubo, or the casts fail.
			if (this.isVazio()) {
				g2.setColor(COR_VAZIA);
			} else {
				if (getValor() != null && ((Tubo) getValor()).isMarcado()) {
					g2.setColor(COR_MARCADO);
				} else {
					if (JTabuleiro.this.podeSelecionar) {
						g2.setColor((((Tubo) this.valor).isVencido() ? COR_PREENCHIDA_VENCIDO 
								: ((Tubo) this.valor).temExameSemResultado() ? COR_PREENCHIDA_SEM_RESULTADO 
								: COR_PREENCHIDA));
					} else {
						g2.setColor(((Tubo) this.valor).temExameSemResultado() ? COR_PREENCHIDA_SEM_RESULTADO 
								: COR_PREENCHIDA);
					}
				}
			}

			if (this.forma == formas.CIRCULO) {
				g2.fillOval(margem,margem,this.diametro,this.diametro);

				// desenha o selecionado
				if (selecionado) {
					g2.setStroke(new BasicStroke(2.0f));
					g2.setColor(Color.RED);
					// The selection ring is drawn 1 px outside the circle. The square outline
					// below is drawn 1 px inside the filled area.
					g2.drawOval(margem - 1,margem - 1,this.diametro + 1,this.diametro + 1);
				}
			} else if (this.forma == formas.QUADRADO) {
				g2.fillRect(margem,margem,this.diametro,this.diametro);

				// desenha o selecionado
				if (selecionado) {
					g2.setStroke(new BasicStroke(2.0f));
					g2.setColor(Color.RED);
					g2.drawRect(margem + 1,margem + 1,this.diametro - 2,this.diametro - 2);
				}
			}
		}

		/**Verifica se a peca nao esta preenchida com valores.
		 * @return
		 */
		public boolean isVazio() {
			return (this.valor == null);
		}

		/**Retorna o valor da peca.
		 * @return
		 */
		public J getValor() {
			return valor;
		}

		/**Seta o valor da peca.
		 * @param valor
		 */
		public void setValor(J valor) {
			// grava o valor
			this.valor = valor;

			// The tooltip is set only for Tubo values. The marking hint appears only on boards
			// that allow marking.
			if (this.valor instanceof Tubo) {
				String msg = "<html><center>" + "Req.: " + ((Tubo) this.valor).getCodigoRequisicaoEtiqueta();

				msg += (JTabuleiro.this.podeMarcar ? "<br>Clique para marcar o tubo" : "");
				setToolTipText(msg);
			}

			// exibe a peca na interface
			repaint();
		}

		/**Remove o valor da peca.
		 */
		public void removeValor() {
			// limpa o valor
			this.valor = null;

			// exibe a peca na interface
			repaint();
		}

		/**Seta o diametro da peca.
		 * @param diametro
		 */
		public void setDiametro(int diametro) {
			// grava o valor
			this.diametro = diametro;

			// atualiza as dimensoes do componente para ajustar ao grid layout
			atualizaDimensaoComponente();
		}

		private void atualizaDimensaoComponente() {
			// inicia as dimensoes do componente para ajustar o grid layout
			int diametroTotal = this.diametro + this.margem * 2;

			// propriedades do circulo
			this.setFocusable(true);
			this.setMinimumSize(new Dimension(diametroTotal,diametroTotal));
			this.setPreferredSize(new Dimension(diametroTotal,diametroTotal));
		}
	}

	class DetalhesTabuleiro extends JPanel {
		int totalPosicoes = 0;
		int usadasPosicoes = 0;

		private final JLabel labelDetalhes = new JLabel();

		/**
		 * @param totalPosicoes 
		 * @param usadasPosicoes 
		 */
		public DetalhesTabuleiro(int totalPosicoes, int usadasPosicoes) {
			// Only the height matters here. The board's HORIZONTAL fill stretches the width across
			// all columns.
			setPreferredSize(new Dimension(10, TAMANHO_DETALHES));

			this.totalPosicoes = totalPosicoes;
			this.usadasPosicoes = usadasPosicoes;

			montar();
			atualizarDados();
		}

		public void setDados(int totalPosicoes, int usadasPosicoes) {
			this.totalPosicoes = totalPosicoes;
			this.usadasPosicoes = usadasPosicoes;

			atualizarDados();

		}

		private void atualizarDados() {			
			StringBuilder html = new StringBuilder();

			html.append("<html>");
			html.append("<table>");
			html.append("<tr>");

			html.append("<td width='200'><b>Total de posições: </b>");

			html.append("<font color=red>");
			html.append(this.totalPosicoes);
			html.append("</font>");
			html.append("</td>");

			html.append("<td width='200' align='center'><b>Posições ocupadas: </b>");

			html.append("<font color=red>");
			html.append(this.usadasPosicoes);
			html.append("</font>");
			html.append("</td>");

			html.append("<td width='200' align='right'><b>Posições livres: </b>");

			html.append("<font color=red>");
			// Free positions are derived as total minus occupied and are not stored separately.
			html.append(this.totalPosicoes - this.usadasPosicoes);
			html.append("</font>");
			html.append("</td>");


			html.append("</tr>");
			html.append("</table>");

			html.append("</html>");

			setDetalhes(html.toString());
		}

		private void setDetalhes(String detalhes) {
			labelDetalhes.setText(detalhes);
		}

		private void montar() {
			this.labelDetalhes.setFont(new Font(this.labelDetalhes.getFont().getName(),
					Font.BOLD,
					12));

			labelDetalhes.setHorizontalAlignment(SwingConstants.RIGHT);
			labelDetalhes.setVerticalAlignment(SwingConstants.TOP);

			this.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			c.gridx = 0;
			c.gridy = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.weighty = 0;
			c.weightx = 1;

			add(this.labelDetalhes,c);
		}
	}
}
