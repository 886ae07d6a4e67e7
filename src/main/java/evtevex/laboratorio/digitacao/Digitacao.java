/*
 * A Swing panel that shows the data-entry form of one exam and routes its button bar to registered
 * DigitacaoListener objects. carregarCampos keeps its inputs, builds a Resultado from the
 * attribute text, reads the exam actions nested in that text, places the Resultado's components on
 * the null-layout panelArea and attaches mouse, absurdo and image listeners to them. Button clicks
 * pass through actionPerformed, which holds back Salvar, Salvar Parcial and Imprimir while a field
 * reports an absurd value, when a condition fails, or (for Salvar and Imprimir) while a required
 * value is missing. alterarZoom relies on the inputs stored by carregarCampos, so it must run
 * after it. Holding the right mouse button shows a Lupa that follows drags until the button is
 * released.
 */
package evtevex.laboratorio.digitacao;

import evtevex.laboratorio.configurador.acoes.AbstractAcoes;
import evtevex.laboratorio.configurador.acoes.FabricaAcoes;
import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.CodigoQRCode;
import evtevex.laboratorio.configurador.componente.Expressao;
import evtevex.laboratorio.configurador.componente.Forma;
import evtevex.laboratorio.configurador.componente.Grafico;
import evtevex.laboratorio.configurador.componente.Historico;
import evtevex.laboratorio.configurador.componente.Imagem;
import evtevex.laboratorio.configurador.componente.ReguaReferencial;
import evtevex.laboratorio.configurador.componente.ResultadoAnterior;
import evtevex.laboratorio.configurador.componente.Rotulo;
import evtevex.laboratorio.digitacao.componente.AbsurdoListener;
import evtevex.laboratorio.digitacao.componente.CampoDigitacao;
import evtevex.laboratorio.digitacao.componente.CampoListaDigitacao;
import evtevex.laboratorio.digitacao.componente.ComponenteDigitacao;
import evtevex.laboratorio.digitacao.componente.DadosDigitacao;
import evtevex.laboratorio.digitacao.componente.ExpressaoDigitacao;
import evtevex.laboratorio.digitacao.componente.ExternoDigitacao;
import evtevex.laboratorio.digitacao.componente.GraficoConfiguravelDigitacao;
import evtevex.laboratorio.digitacao.componente.GraficoQuadranteDigitacao;
import evtevex.laboratorio.digitacao.componente.GraficoReferenciaDigitacao;
import evtevex.laboratorio.digitacao.componente.GraficoResultadoAnteriorDigitacao;
import evtevex.laboratorio.digitacao.componente.HistoricoDigitacao;
import evtevex.laboratorio.digitacao.componente.ImagemDigitacao;
import evtevex.laboratorio.digitacao.componente.ReguaReferencialDigitacao;
import evtevex.laboratorio.digitacao.componente.ResultadoAnteriorDigitacao;
import evtevex.laboratorio.digitacao.componente.TextoDigitacao;
import evtevex.laboratorio.digitacao.evento.DigitacaoEvento;
import evtevex.laboratorio.digitacao.evento.DigitacaoListener;
import evtevex.laboratorio.digitacao.evento.ImagemDigitacaoListener;
import evtevex.laboratorio.impressao.componente.CodigoQRCodeImpressao;
import evtevex.laboratorio.impressao.componente.FormaImpressao;
import evtevex.laboratorio.impressao.componente.GraficoImpressao;
import evtevex.laboratorio.impressao.componente.ImagemImpressao;
import evtevex.laboratorio.impressao.componente.ReguaReferencialImpressao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Acts as ActionListener for its own bar buttons and as AbsurdoListener for the fields it loads,
 * so one instance both receives field warnings and decides whether save or print clicks go
 * through.
 */
@SuppressWarnings("serial")
public class Digitacao extends JPanel implements ActionListener, AbsurdoListener {
	
	/**
	 * Tells where the entry is being done; in the shown code only CONFERENCIA changes behaviour,
	 * by running the conference actions after the save listeners in fireAcaoSalvar.
	 */
	public enum TipoOrigemDigitacao {
		DIGITACAO(0),
		CONFERENCIA(1),
		OUTROS(2);
		
		private int tipo = -1;
		
		private TipoOrigemDigitacao(int tipo) {
			this.tipo = tipo;
		}
	}
	
	/**
	 * With no layout manager every component is placed by its own bounds, so ScreenUtil margins
	 * and tratarDimensoes decide positions, and redimensionar has to set this panel's size so the
	 * scroll pane knows how far to scroll.
	 */
	JPanel panelArea = new JPanel(null);
	JLabel labelMensagem = new JLabel();	
	private JPanel panelBarra = new JPanel(new BorderLayout());
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
	private JPanel panelBotoesEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
	/**
	 * Its selected state is copied into every DigitacaoEvento fired from the bar, whichever button
	 * was pressed.
	 */
	private JCheckBox checkImprimir = ComponenteFactory.novoJCheckBox("Imprimir", 'I', this);
	private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null);
	private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null);
	private JButton buttonSalvarParcial = ComponenteFactory.novoJButton("Salvar Parcial", 'r', this, null, null);
	private JButton buttonRemover = ComponenteFactory.novoJButton("Remover", 'R', this, null, null);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
	private Resultado resultado;
	/**
	 * Bar controls handed to each Resultado built here; the built-in buttons go in first, in
	 * constructor order, and addBotao appends later ones.
	 */
	private List<Component> componentesFoco = new ArrayList<Component>();
	/**
	 * Non-null only between a right-button press and the next release; the drag handler checks it
	 * before moving anything.
	 */
	private Lupa lupa;
	/**
	 * When false, resultadoNaoInformado skips its check, so Salvar and Imprimir proceed even with
	 * empty fields.
	 */
	private boolean verificarCompleto;
	/**
	 * Both listeners are kept in fields so carregarCampos can attach them to every child
	 * component; Swing delivers mouse events to the child under the pointer, so without this the
	 * magnifier would not open over fields.
	 */
	private MouseListener mouseListener;
	private MouseMotionListener mouseMotionListener;
	/**
	 * Vertical bar of the scroll pane around panelArea, moved directly by rolarParaBaixo and
	 * rolarParaCima.
	 */
	private JScrollBar scrollBar;
	/**
	 * Attached to ImagemDigitacao components only when carregarCampos or alterarZoom runs, so
	 * listeners must be registered before loading to reach those images.
	 */
	private ArrayList<ImagemDigitacaoListener> listenerImagemDigitacao = new ArrayList<ImagemDigitacaoListener>();
	private String codigoExame = null;
	private Integer codigoMaterialColeta = null;
	/**
	 * Stays -1 until setOrdem is called; getOrdem boxes it into an Integer.
	 */
	private int ordem = -1;
	private boolean isEditando = false;
	
	//variável utilizada para indicar se o campo onde houve o
	//absurdo está visível
	private boolean absurdoDisparado = false;
	
	private String situacao = "";
	
	/**
	 * Filled by instanciaAcoesExame; each call of carregarCampos appends the actions found in its
	 * attribute text.
	 */
	ArrayList<AbstractAcoes> acoesExame = new ArrayList<AbstractAcoes>();
	/**
	 * Map given to the exam actions; fireAcoesConferirExame does nothing while it is null, and
	 * carregarCampos overwrites whatever setDadosExame stored.
	 */
	Map<String, Object> dadosExame = null;
	private TipoOrigemDigitacao tipoOrigemDigitacao = TipoOrigemDigitacao.OUTROS;
	
	/**
	 * These fields keep the exact arguments of the last carregarCampos call.
	 */
	private String atributos;
	private Map<String, Object> dados;
    private Map<String, Object> externos;
    private Map<String, String> historicos;
    private Map<String, String> historicosPorMnemonico;
    private Map<Integer, String> resAnterior;
    private boolean edicao;
    private int ordemAnteriores;
    private String resultadoAtual;
    private AbsurdoListener tabbedPaneExame;
    
    /**
     * Unscaled copies of the current components, rebuilt by alterarZoom; tratarDimensoes reads
     * them by index, so their order and count must match resultado.getComponentes().
     */
    private List<Component> compsAux = new ArrayList<Component>();
    
    /**
     * Every ImagemDigitacao added by carregarCampos; read by getImagensPorOrdem and
     * atribuirImagem.
     */
    private ArrayList<ImagemDigitacao> imagens = new ArrayList<ImagemDigitacao>();

    /**
     * Builds the scrollable form area with the button bar below it, the focusable bar controls,
     * the F3 shortcut and the magnifier handlers; no fields exist until carregarCampos runs.
     */
    public Digitacao() {
		setLayout(new BorderLayout());
		JScrollPane scroll = new JScrollPane(panelArea);
		scrollBar = scroll.getVerticalScrollBar();
		add(scroll, BorderLayout.CENTER);
		add(panelBarra, BorderLayout.SOUTH);
		panelBarra.add(labelMensagem, BorderLayout.CENTER);
		panelBarra.add(panelBotoes, BorderLayout.EAST);
		panelBarra.add(panelBotoesEsquerda, BorderLayout.WEST);
		panelBotoes.add(checkImprimir);
		panelBotoes.add(buttonImprimir);
		panelBotoes.add(buttonSalvarParcial);
		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonFechar);
		panelBotoesEsquerda.add(buttonRemover);
		// Salvar Parcial and Fechar start hidden and appear only through exibirBotaoSalvarParcial
		// or exibirBotaoFechar.
		buttonSalvarParcial.setVisible(false);
		buttonFechar.setVisible(false);
		// The bar controls go into the focus list in this order, Remover first, before any button
		// given to addBotao.
		componentesFoco.add(buttonRemover);
		componentesFoco.add(checkImprimir);
		componentesFoco.add(buttonImprimir);
		componentesFoco.add(buttonSalvar);
		componentesFoco.add(buttonSalvarParcial);
		componentesFoco.add(buttonFechar);
		verificarCompleto = false;
		
		// Imprimir and Remover also start hidden; exibirBotaoRemover(false) leaves the bar's own
		// visibility as it is.
		exibirBotaoImprimir(false);
		exibirBotaoRemover(false);
		
		// F3 jumps to the first HistoricoDigitacao of the loaded form; with nothing loaded it does
		// nothing.
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke("F3"), "foco_historicos", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				setFocoPrimeiroComponenteDoTipo(HistoricoDigitacao.class);
			}
		});
		
		panelArea.addMouseListener(mouseListener = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Only the right button opens the magnifier; other buttons leave lupa untouched.
				if (e.getButton() == MouseEvent.BUTTON3) {
					int x = 0;
					int y = 0;
					// When the event comes from a child, its coordinates are relative to that
					// child, so the child's position is added to get panelArea coordinates; for
					// example a child at (50, 80) clicked at (10, 20) gives the pointer (60, 100).
					if (e.getSource() != panelArea) {
						Component comp = (Component) e.getSource();
						x = comp.getX();
						y = comp.getY();
					}
					// Index 0 puts the magnifier on top of the z-order so it paints over the form
					// components.
					panelArea.add(lupa = new Lupa(1.6), 0);
					// A 400 by 300 box centred on the pointer: with the pointer at (60, 100) the
					// bounds start at (-140, -50).
					lupa.setBounds(x + e.getX() - 200, y + e.getY() - 150, 400, 300);
				}
			}
			
			// Any button release removes the magnifier; the repaint clears the area it covered,
			// because removing a child does not repaint by itself.
			public void mouseReleased(MouseEvent e) {
				if (lupa != null) {
					panelArea.remove(lupa);
					panelArea.repaint();
					lupa = null;
				}
			}
		});
		
		panelArea.addMouseMotionListener(mouseMotionListener = new MouseMotionAdapter() {
			// Drags only move an open magnifier, keeping it centred on the pointer with the same
			// offset used when it opened.
			public void mouseDragged(MouseEvent e) {
				if (lupa != null) {
					int x = 0;
					int y = 0;
					if (e.getSource() != panelArea) {
						Component comp = (Component) e.getSource();
						x = comp.getX();
						y = comp.getY();
					}
					lupa.setLocation(x + e.getX() - 200, y + e.getY() - 150);
				}
			}
		});
	}
	
	/**
	 * Define o tipo de origem da digitação; se for CONFERENCIA, ao salvar são executadas
	 * as ações de conferência do exame.
	 * Como default vem OUTROS.
	 * @param tipo
	 */
	public void setTipoOrigemDigitacao(TipoOrigemDigitacao tipo) {
		this.tipoOrigemDigitacao = tipo;
	}
		
	/**
	 * Save and print clicks run three gates in order: the absurd-value flag, verificarCondicao
	 * and, for Salvar and Imprimir, resultadoNaoInformado; only then is the matching fire method
	 * called.
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (!this.absurdoDisparado && (o == buttonSalvar || o == buttonSalvarParcial || o == buttonImprimir)) {
			if (!verificarCondicao()) {
				// The error dialog is posted to the event queue, so getMensagemErro is read when
				// it runs and the click handler returns first.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Funcoes.mensagem(Digitacao.this.getTopLevelAncestor(), getMensagemErro(), Funcoes.MENSAGEM_ERRO);
					}
				});
			} else {
				// antes de disparar os eventos de acao (salvar, imprimir...)
				// deve-se verificar se algum resultado não foi informado
				if ((o == buttonSalvar || o == buttonImprimir) && resultadoNaoInformado()) {
					return;
				}
				
				if (o == buttonSalvar) {
					fireAcaoSalvar();
				} else if (o == buttonSalvarParcial) {
					fireAcaoSalvarParcial();
				} else {
					// Reached only for buttonImprimir, the last button the outer condition
					// accepts.
					fireAcaoImprimir();
				}
			}
		} else if (o == buttonRemover) {
			fireAcaoRemover();
		} else if (o == buttonFechar) {
			fireAcaoFechar();
		}
	}
	
	/**
	 * Verifica se ha algum resultado nao informado. Se houver, uma mensagem eh exibida
	 * para o usuario e retornado true. Senao, retornado false
	 * Ou seja, em outras palavras, se houver um resultado não informado, mostra
	 * uma mensagem e retorna true
	 * @return verdadeiro se o resultado do exame nao foi informado.
	 * */
	public boolean resultadoNaoInformado() {
		// Returns true only if a check is enabled, the form is not complete and Resultado can name
		// an empty field; an incomplete form with no empty field found still returns false.
		if (verificarCompleto) {
			if (!resultadoCompleto(false) && resultado != null) {
				Component tmp = resultado == null ? null : resultado.getPrimeiroCampoVazio();
				
				if (tmp != null) {
					// The field's component name is shown in the message and the field then gets
					// focus so the user can fill it.
					Funcoes.mensagem(this.getTopLevelAncestor(), "Valor de resultado não informado\n(Campo: " + tmp.getName() + ")", Funcoes.MENSAGEM_ERRO);
					ScreenUtil.requisitarFoco(tmp);
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Turns on the check in resultadoNaoInformado that blocks Salvar and Imprimir while a value is
	 * missing.
	 */
	public void setVerificarCompleto(boolean verificar) {
		verificarCompleto = verificar;
	}
	
	/**
	 * @return uma variável booleana que indica se o exame sendo tratado deve ou não
	 * realizar o tratamento de verificação de completo
	 * */
	public boolean verificaExameCompleto() {
		// Obtem-se o valor salvo na variável que é alimentada pelo método setVerificarCompleto(boolean)
		return this.verificarCompleto;
	}
	
	/**
	 * Used by the F3 shortcut; the focus request goes to whatever component Resultado returns for
	 * the type.
	 */
	public void setFocoPrimeiroComponenteDoTipo(Class<? extends ComponenteDigitacao> tipo) {
		if (resultado != null) {
			ScreenUtil.requisitarFoco(resultado.getPrimeiroComponenteDoTipo(tipo));
		}
	}
	
	/**
	 * Index 0 places the new button to the left of the built-in ones, since the panel uses a
	 * right-aligned FlowLayout; null is ignored.
	 */
	public void addBotao(JButton button) {
		if (button != null) {
			panelBotoes.add(button, 0);
			componentesFoco.add(button);
		}
	}
	
	/**
	 * Uses the listenerList inherited from JComponent, so these listeners are kept apart from
	 * other Swing listeners by their class key.
	 */
	public void addDigitacaoListener(DigitacaoListener l) {
		listenerList.add(DigitacaoListener.class, l);
	}
	
	public void removeDigitacaoListener(DigitacaoListener l) {
		listenerList.remove(DigitacaoListener.class, l);
	}
	
	public void addImagemDigitacaoListener(ImagemDigitacaoListener l) {
		this.listenerImagemDigitacao.add(l);
	}
	
	public void removeImagemDigitacaoListener(ImagemDigitacaoListener l) {
		this.listenerImagemDigitacao.remove(l);
	}
	
	/**
	 * These overloads fill the full carregarCampos with defaults: no data maps, edicao false,
	 * ordemAnteriores 1, no extra absurdo listener and no current result.
	 */
	public void carregarCampos(String atributos) {
		carregarCampos(atributos, null, null, null, null, null, false, 1, null, null);
	}
	
	public void carregarCampos(String atributos, AbsurdoListener tabbedPaneExame) {
		carregarCampos(atributos, null, null, null, null, null, false, 1, tabbedPaneExame, null);
	}
	
	public void carregarCampos(String atributos, boolean edicao) {
		carregarCampos(atributos, null, null, null, null, null, edicao, 1, null, null);
	}
	
	public void carregarCampos(String atributos, boolean edicao, AbsurdoListener tabbedPaneExame) {
		carregarCampos(atributos, null, null, null, null, null, edicao, 1, tabbedPaneExame, null);
	}
	
	public void carregarCampos(String atributos, Map<String, Object> dados) {
		carregarCampos(atributos, dados, null, null, null, null, false, 1, null, null);
	}
	
	public void carregarCampos(String atributos, Map<String, Object> dados, AbsurdoListener tabbedPaneExame) {
		carregarCampos(atributos, dados, null, null, null, null, false, 1, tabbedPaneExame, null);
	}
	
	public void carregarCampos(String atributos, Map<String, Object> dados, Map<String, Object> externos, Map<String, String> historicos, Map<String, String> historicosPorMnemonico, Map<Integer, String> resAnterior, int ordemAnteriores) {
		carregarCampos(atributos, dados, externos, historicos, historicosPorMnemonico, resAnterior, false, ordemAnteriores, null, null);
	}
	
	public void carregarCampos(String atributos, Map<String, Object> dados, Map<String, Object> externos, Map<String, String> historicos, Map<String, String> historicosPorMnemonico, Map<Integer, String> resAnterior, int ordemAnteriores, String resultadoAtual) {
		carregarCampos(atributos, dados, externos, historicos, historicosPorMnemonico, resAnterior, false, ordemAnteriores, null, resultadoAtual);
	}
	
	public void carregarCampos(String atributos, Map<String, Object> dados, Map<String, Object> externos, Map<String, String> historicos, Map<String, String> historicosPorMnemonico, Map<Integer, String> resAnterior, int ordemAnteriores, AbsurdoListener tabbedPaneExame, String resultadoAtual) {
		carregarCampos(atributos, dados, externos, historicos, historicosPorMnemonico, resAnterior, false, ordemAnteriores, tabbedPaneExame, resultadoAtual);
	}
	
	public void carregarCampos(String atributos, Map<String, Object> dados, Map<String, Object> externos, Map<String, String> historicos, Map<String, String> historicosPorMnemonico, Map<Integer, String> resAnterior, boolean edicao, int ordemAnteriores) {
		carregarCampos(atributos, dados, externos, historicos, historicosPorMnemonico, resAnterior, edicao, ordemAnteriores, null, null);
	}
	
	/**
	 * Método que realmente faz o carregamento dos campos do exame, nele
	 * Obtéma-se o resultado e instancia-se as ações do exame caso exista alguma 
	 * definida no parâmentro de exame, após isso, as ações são adicionadas na 
	 * lista de ações referente ao component Digitacao de preenchimento do 
	 * exame
	 */
	public void carregarCampos(String atributos, Map<String, Object> dados, Map<String, Object> externos, Map<String, String> historicos, Map<String, String> historicosPorMnemonico, Map<Integer, String> resAnterior, boolean edicao, int ordemAnteriores, AbsurdoListener tabbedPaneExame, String resultadoAtual) {
	    
	    // Atribui todos os parâmetros para objetos globais da classe Digitacao
	    
	    this.atributos = atributos;
	    // Inputs are kept so alterarZoom can build a second, unscaled Resultado from them. This
	    // field holds atributos as received, before the &apos; conversion below.
	    this.dados = dados;
	    this.externos = externos;
	    this.historicos = historicos;
	    this.historicosPorMnemonico = historicosPorMnemonico;
	    this.resAnterior = resAnterior;
	    this.edicao = edicao;
	    this.ordemAnteriores = ordemAnteriores;
	    this.resultadoAtual = resultadoAtual;
	    
	    // The conversion runs only on non-empty text, so a null or blank attribute string reaches
	    // Resultado unchanged.
	    if(!Funcoes.textoVazio(atributos)) {
            // converte a entidade &apos; de volta em aspas simples
            atributos = atributos.replace("&apos;", "'");
        }
	    
        // A new Resultado replaces the previous one, so any earlier entry in this panel is
        // dropped.
        resultado = new Resultado(this, atributos, dados, externos, historicos, historicosPorMnemonico, resAnterior, componentesFoco, edicao, ordemAnteriores, true, resultadoAtual);
		List<Component> comps = resultado.getComponentes();
		
		// Actions are read from the converted text, after the &apos; entities have been turned
		// into single quotes.
		instanciaAcoesExame(atributos);
		// This replaces any map given earlier through setDadosExame, including with null when no
		// dados were passed.
		this.dadosExame = dados;
		
		// Sizing is done from the new components before they are added, so the scroll area matches
		// the form.
		redimensionar(comps, false);
		// Clears the previous form's components so a second load does not stack two forms.
		panelArea.removeAll();
		
		for (Component comp : comps) {
			panelArea.add(comp);
			// Each child gets the magnifier listeners so a right-click over a field behaves like
			// one on the empty area.
			comp.addMouseListener(mouseListener);
			comp.addMouseMotionListener(mouseMotionListener);
			
			// Registering this panel lets each field set and clear absurdoDisparado, which gates
			// the save and print buttons.
			if (comp instanceof CampoDigitacao) {
				((CampoDigitacao) comp).addListenerAbsurdo(this);
				
				// Se houver um tabbedPane do exame, adiciona essa aba como absurdolistener
				if (tabbedPaneExame != null) {
					((CampoDigitacao) comp).addListenerAbsurdo(tabbedPaneExame);
				}
			}
			
			if (comp instanceof TextoEstatico) {
				// History text is forced to the left only when the attribute "versao" is 1.0 or
				// 2.0, case-insensitively; other or missing versions keep the component's own
				// alignment.
				if (((TextoEstatico) comp).getDono() instanceof Historico || ((TextoEstatico) comp).getDono() instanceof HistoricoDigitacao) {
					String versaoXML = StringUtil.getValor(atributos, "versao");
					
					if (!Funcoes.textoVazio(versaoXML) && (versaoXML.equalsIgnoreCase("1.0") || versaoXML.equalsIgnoreCase("2.0"))) {
						// para manter compatibilidade com o v1.0 e v2.0
						((TextoEstatico) comp).setHorizontalAlignment(JLabel.LEFT);
					}
				}
			}
			
			// Images receive the image listeners registered so far and are remembered for
			// getImagensPorOrdem and atribuirImagem.
			if (comp instanceof ImagemDigitacao) {
				for (ImagemDigitacaoListener l : listenerImagemDigitacao) {
					((ImagemDigitacao) comp).addImagemDigitacaoListener(l);
				}
				
				this.imagens.add(((ImagemDigitacao) comp));
			}
		}
		
		// The bar is hidden when the attribute "tipo" is "resultado" and edicao is false; for
		// example a result view not in edit mode shows no buttons. This overrides earlier calls to
		// exibirBotaoRemover.
		panelBarra.setVisible(!resultado.getAtributo("tipo").equals("resultado") || edicao);
		revalidate();
	}
	
	/**
	 * Método que percorre o atributo exame e instancia as ações (quando existir)
	 * definidas no paramêtro para cada uma das ações.
	 * @param atributos
	 * */
	private void instanciaAcoesExame(String atributos) {
		if (Funcoes.textoVazio(atributos)) {
			return;
		}
		
		// Verifica se foi definido o parâmetro de exame para que
		// sejam instanciadas as ações de exame definidas por parâmetro.
		String exame = StringUtil.getValor(atributos, "exame");
		
		if (Funcoes.textoVazio(exame)) {
			return;
		}
		
		String parametros = StringUtil.getValor(exame, "parametros");
		
		if (Funcoes.textoVazio(parametros)) {
			return;
		}
		
		String acoesExames = StringUtil.getValor(parametros, "acoesexame");
		
		if (!Funcoes.textoVazio(acoesExames)) {
			String acoes[] = StringUtil.getValores(acoesExames, "acao");
			
			for (String acao : acoes) {
				String nomeInterno = StringUtil.getValor(acao, "tipo");
				
				if (!Funcoes.textoVazio(nomeInterno)) {
					// instancia a ação
					AbstractAcoes instancia = FabricaAcoes.getAcaoNomeInterno(nomeInterno);
					// The action gets the whole acao text so it can read its own settings from it.
					instancia.setXML(acao);
					
					this.acoesExame.add(instancia);
				}
			}
		}
	}
	
	public void exibirBotaoSalvar(boolean exibir) {
		buttonSalvar.setVisible(exibir);
	}
	
	public void exibirBotaoImprimir(boolean exibir) {
		buttonImprimir.setVisible(exibir);
	}
	
	public void exibirBotaoRemover(boolean exibir) {
		// Showing Remover forces the whole bar visible; hiding it leaves the bar as it was, even
		// if Remover was the only visible control.
		panelBarra.setVisible(exibir ? true : panelBarra.isVisible());
		buttonRemover.setVisible(exibir);
	}
	
	public void exibirBotaoSalvarParcial(boolean exibir) {
		buttonSalvarParcial.setVisible(exibir);
	}
	
	public void exibirBotaoFechar(boolean exibir) {
		buttonFechar.setVisible(exibir);
	}
	
	public void alterarNomeBotaoFechar(String texto) {
		buttonFechar.setText(texto);
	}
	
	public void exibirCheckBoxImprimir(boolean imprimir) {
		checkImprimir.setVisible(imprimir);
	}
	
	public void setFocoPrimeiroCampo() {
		if (resultado != null) {
			resultado.setFocoPrimeiro();
		}
	}
	
	/**
	 * With nothing loaded, null is passed on to ScreenUtil.requisitarFoco.
	 */
	public void setFocoPrimeiroCampoVazio() {
		ScreenUtil.requisitarFoco(resultado == null ? null : resultado.getPrimeiroCampoVazio());
	}
	
	/**
	 * When Resultado reports there is no next field, focus moves on to the bar: Salvar Parcial if
	 * visible, else Salvar if visible, else Fechar.
	 */
	public void setFocoProximo() {
		if (resultado != null && !resultado.setFocoProximo()) {
			if (buttonSalvarParcial.isVisible()) {
				ScreenUtil.requisitarFoco(buttonSalvarParcial);
			} else {
				ScreenUtil.requisitarFoco(buttonSalvar.isVisible() ? buttonSalvar : buttonFechar);
			}
		}
	}
	
	public void setFocoAnterior() {
		if (resultado != null) {
			resultado.setFocoAnterior();
		}
	}

	public void rolarParaBaixo() {
		// Scrolls by 30 units per call; the scroll bar itself keeps the value within its range.
		scrollBar.setValue(scrollBar.getValue() + 30);
	}
	
	public void rolarParaCima() {
		scrollBar.setValue(scrollBar.getValue() - 30);
	}
	
	/**
	 * With nothing loaded the form counts as incomplete.
	 */
	public boolean resultadoCompleto(boolean verificarParcial) {
		if (resultado != null) {
			return resultado.resultadoCompleto(verificarParcial);
		}
		
		return false;
	}
	
	public String getResultadoAnterior(Date dataBase, Date horaBase) {
		if (resultado != null) {
			return resultado.getResultadoAnterior(dataBase, horaBase);
		}
		
		return "";
	}
	
	/**
	 * carregarCampos must have run first, since the loop reads resultado without a null check;
	 * returns true at the first CampoDigitacao that reports a change.
	 */
	public boolean isModificou() {
		for (Component comp : resultado.getComponentes()) {
			if (comp instanceof CampoDigitacao) {
				if (((CampoDigitacao) comp).isModificou()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public Resultado getResultadoObj() {
		return resultado;
	}
	
	/**
	 * Same as getResultado(true), so the result is reprocessed before it is returned.
	 */
	public String getResultado() {
		return getResultado(true);
	}
	
	public String getResultado(boolean reprocessar) {
		if (resultado != null) {
			return resultado.getResultado(reprocessar);
		}
		
		return "";
	}
	
	/**
	 * Only swaps the argument order of the overload below.
	 */
	public String getResultado(double zoom, boolean reprocessar) {
		return getResultado(reprocessar, zoom);
	}
	
	public String getResultado(boolean reprocessar, double zoom) {
		if (resultado != null) {
			// Builds the result under the name "resultado" with the given zoom, so positions
			// follow the scale passed in rather than the one on screen.
			return resultado.gerarResultado("resultado", true, reprocessar, zoom);
		}
		
		return "";
	}
	
	public String getResultadoPergunta() {
		if (resultado != null) {
			return resultado.getResultadoPergunta();
		}
		
		return "";
	}
	
	public String getResultadoParcial() {
		if (resultado != null) {
			return resultado.getResultadoParcial();
		}
		
		return "";
	}
	
	public String getResultadoParcial(double zoom) {
		if (resultado != null) {
			return resultado.getResultadoParcial(zoom);
		}
		
		return "";
	}
	
	public String getResultadoParcialValidandoCamposRemover() {
		if (resultado != null) {
			return resultado.getResultadoParcialValidandoCamposRemover();
		}
		
		return "";
	}
	
	public String getResultadoValidandoCamposRemover(boolean reprocessar) {
		if (resultado != null) {
			return resultado.getResultadoValidandoCamposRemover(reprocessar);
		}
		
		return "";
	}
	
	/**
	 * Retorna o objeto resultado
	 * @return
	 */
	public Resultado getResultadoDigitacao() {
		if (resultado != null) {
			return resultado;
		}
		
		return null;
	}
	
	/**
	 * With nothing loaded a new empty map is returned, so callers can iterate without a null
	 * check.
	 */
	public Map<String, Object> getCamposInterfaceamento() {
		if (resultado != null) {
			return resultado.getCamposInterfaceamento();
		}
		
		return new HashMap<String, Object>();
	}
	
	public void limpar() {
		if (resultado != null) {
			resultado.limpar();
		}
	}
	
	/**
	 * With nothing loaded the condition counts as met, so actionPerformed goes on to the next
	 * gate.
	 */
	public boolean verificarCondicao() {
		if (resultado != null) {
			return resultado.verificarCondicao();
		}
		
		return true;
	}
	
	public String getMensagemErro() {
		if (resultado != null) {
			return resultado.getMensagemErro();
		}
		
		return "";
	}
	
	/**
	 * These validation checks return 2 when nothing is loaded, and otherwise whatever Resultado
	 * reports.
	 */
	public int verificarValidacao() {
		if (resultado != null) {
			return resultado.verificarValidacao();
		}
		
		return 2;
	}
	
	public int verificarValidacaoCompulsoria() {
		if (resultado != null) {
			return resultado.verificarValidacaoCompulsoria();
		}
		
		return 2;
	}
	
	public int verificarValidacaoResuldoCritico() {
		if (resultado != null) {
			return resultado.verificarValidacaoResultadoCritico();
		}
		
		return 2;
	}
	
	public String getMensagemValidacao() {
		if (resultado != null) {
			return resultado.getMensagemValidacao();
		}
		
		return "";
	}
	
	public String getMensagemValidacaoCompulsoria() {
		if (resultado != null) {
			return resultado.getMensagemValidacaoCompulsoria();
		}
		
		return "";
	}
	
	/**
	 * Highlights the static text whose owning Campo reports a changed value; setOpaque(true) is
	 * needed for Swing to paint the background colour.
	 */
	public void marcarCamposAlterados() {
		if (resultado != null) {
			for (Component c : resultado.getComponentes()) {
				if (c instanceof TextoEstatico) {
					TextoEstatico texto = (TextoEstatico) c;
					if (texto.getDono() instanceof Campo && ((Campo) texto.getDono()).valorAlterado()) {
						texto.setOpaque(true);
						texto.setBackground(Campo.COR_ALTERADO);
					}
				}
			}
		}
	}
	
	public boolean possuiCamposForaDaReferencia() {
		if (resultado != null) {
			for (Component c : resultado.getComponentes()) {
				TextoEstatico texto;
				CampoDigitacao campo;
				// The assignments inside the condition give the cast component to the following
				// checks; a TextoEstatico or CampoDigitacao counts only when its owner is a Campo
				// whose value is flagged as changed.
				if ((c instanceof TextoEstatico) && (texto = (TextoEstatico) c).getDono() instanceof Campo && ((Campo) texto.getDono()).valorAlterado()
						|| (c instanceof CampoDigitacao && (campo = (CampoDigitacao) c).getDono() instanceof Campo && ((Campo) campo.getDono()).valorAlterado())) {
					return true;
				}
			}
		}
		
		return false;
	}
    
    /**
     * Each listener gets its own event carrying the print checkbox state; the conference actions
     * run only after all listeners have handled the save.
     */
    protected void fireAcaoSalvar() {
		for (DigitacaoListener ouvinte : listenerList.getListeners(DigitacaoListener.class)) {
			ouvinte.acaoSalvar(new DigitacaoEvento(this, checkImprimir.isSelected()));
		}
		
		if (this.tipoOrigemDigitacao == TipoOrigemDigitacao.CONFERENCIA) {
			fireAcoesConferirExame();
		}
	}
	
	/**
	 * Percorre toda a lista de ações do exame e quando encontra a que é do tipo
	 * {@link AbstractAcoes.TiposEventosAcoes#CONFERENCIA_RESULTADO}, chama o método que executa a 
	 * ação, implementado na classe correspondende a ação.
	 */
	public void fireAcoesConferirExame() {
		if (this.dadosExame == null) {
			return;
		}
		
		for (AbstractAcoes acao : this.acoesExame) {
			if (acao.getTipoEvento().equals(AbstractAcoes.TiposEventosAcoes.CONFERENCIA_RESULTADO)) {
				this.dadosExame.put("resultadoexame", this.resultado.getResultado());
				// The cast requires dadosExame to be a HashMap; a false return shows the action's
				// exception message and stack trace to the user.
				if (!acao.executarAcao((HashMap<String, Object>) this.dadosExame)) {
					Exception excecao = acao.getExcecaoAcao();
					ErrorLogger.mostraMensagem(this, "Não foi possível executar ação de conferência do exame.\n" + excecao.getMessage(), excecao.getStackTrace());
				}
				
				break;
			}
		}
	}
	
	protected void fireAcaoSalvarParcial() {
		for (DigitacaoListener ouvinte : listenerList.getListeners(DigitacaoListener.class)) {
			ouvinte.acaoSalvarParcial(new DigitacaoEvento(this, checkImprimir.isSelected()));
		}
	}
	
	protected void fireAcaoFechar() {
		for (DigitacaoListener ouvinte : listenerList.getListeners(DigitacaoListener.class)) {
			ouvinte.acaoFechar(new DigitacaoEvento(this, checkImprimir.isSelected()));
		}
	}
	
	protected void fireAcaoRemover() {
		for (DigitacaoListener ouvinte : listenerList.getListeners(DigitacaoListener.class)) {
			ouvinte.acaoRemover(new DigitacaoEvento(this, checkImprimir.isSelected()));
		}
	}
	
	protected void fireAcaoImprimir() {
		for (DigitacaoListener ouvinte : listenerList.getListeners(DigitacaoListener.class)) {
			ouvinte.acaoImprimir(new DigitacaoEvento(this, checkImprimir.isSelected()));
		}
	}

	/**
	 * The area grows 5 beyond what the components occupy in both directions; for example
	 * components reaching 600 by 400 give a panel of 605 by 405, and setSize applies it before the
	 * next layout pass.
	 */
	public void redimensionar(List<Component> comps, boolean ignorarMargens) {
	    if(!ignorarMargens) {
	        ScreenUtil.setMargem(comps, 5, 10);
	    }
		
		Dimension tam = ScreenUtil.getAreaOcupada(comps);
		tam = new Dimension(tam.width + 5, tam.height + 5);
		panelArea.setPreferredSize(tam);
		panelArea.setSize(tam);
	}
	
	/**
	 * Same as above but rescales the components first; tratarDimensoes needs compsAux filled,
	 * which alterarZoom does before calling this.
	 */
	public void redimensionar(List<Component> comps, boolean ignorarMargens, double zoom) {
	    if(!ignorarMargens) {
	        ScreenUtil.setMargem(comps, 5, 10);
	    }
	    
	    tratarDimensoes(comps,zoom);
	    
		Dimension tam = ScreenUtil.getAreaOcupada(comps);
		tam = new Dimension(tam.width + 5, tam.height + 5);
		panelArea.setPreferredSize(tam);
		panelArea.setSize(tam);
	}
	
	/**
	 * A null map is ignored, but a non-null one needs a loaded form because resultado is used
	 * without a check.
	 */
	public void atualizarCamposOutrosExames(Map<String, Object> campos) {
		if (campos != null) {
			resultado.atualizarCamposExamesExternos(campos);
		}
	}
	
	/**
	 * A null listener is ignored; otherwise a loaded form is required.
	 */
	public void adicionaListenerTabelaSimbolos(TabelaSimbolosListener l) {
		if (l != null) {
			resultado.adicionaListenerTabelaSimbolos(l);
		}
	}

	public void setCodigoExame(String codigoExame) {
		this.codigoExame = codigoExame;
	}
	
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
	
	public String getSituacao() {
		return this.situacao;
	}
	
	public void setCodigoMaterialColeta(Integer codigoMaterialColeta) {
		this.codigoMaterialColeta = codigoMaterialColeta;
	}
	
	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}
	
	public String getCodigoExame() {
		return this.codigoExame;
	}
	
	public Integer getCodigoMaterialColeta() {
		return this.codigoMaterialColeta;
	}

	public Integer getOrdem() {
		return this.ordem;
	}
	
	public boolean isEditando() {
		return isEditando;
	}

	public void setEditando(boolean isEditando) {
		this.isEditando = isEditando;
	}

	//implementacao da interface AbsurdoListener
	@Override
	public void absurdoDisparado() {
		this.absurdoDisparado = true;
	}
	
	@Override
	public void absurdoOcultado() {
		// Clears the flag so save and print clicks are accepted again.
		this.absurdoDisparado = false;
	}
    
    /**
     * Required by AbsurdoListener; this panel ignores selection changes.
     */
    @Override
    @Deprecated
    public void componenteSelecionado(CampoDigitacao selecionado) {
        // desnecessário para este caso
    }
    
    /**
	 * Seta os dados referentes ao exame
	 */
	public void setDadosExame(Map<String, Object> dadosExameRequisicao) {
		this.dadosExame = dadosExameRequisicao;
	}
	
	public JPanel getPanelArea() {
	    return this.panelArea;
	}
	
	/**
	 * Método que realiza o alterar do zoom, ao receber o parâmentro do valor do zoom
	 * ele percorre os todos os componentes do exame e refaz suas dimensões ao aplicar o valor 
	 * do zoom, exemplo: 
	 * 		- Zoom - 1,5 fica 50% maior
	 * 		- Zoom - 2 fica duas vezes mais ao tamanho original
	 * 		- Zoom - 3 fica três vezes ao tamanho original e por aí segue...
	 *
	 * @param zoom valor realcionado para o aumento ou diminuição do componente
	 */
	public void alterarZoom(double zoom) {
		// A second Resultado is built from the stored inputs only to get each component's unscaled
		// bounds and font; the components on screen are then rescaled in place, so values already
		// typed are kept.
		Resultado resultadoAux = new Resultado(this, atributos, dados, externos, historicos, historicosPorMnemonico, resAnterior, componentesFoco, edicao, ordemAnteriores, true, resultadoAtual);
		
		//cria uma lista auxiliar com os componentes originais para serem usados na hora de aumentar os dados.
		this.compsAux = resultadoAux.getComponentes();
		
		// Scales from the original geometry each time, so zooming to 1.5 and then to 2 leaves the
		// form at twice its original size, not three times.
		redimensionar(resultado.getComponentes(), false, zoom);//seta o novo tamanho / zoom.
		// The form is rebuilt from the same rescaled components, so the panel shows the new
		// bounds.
		panelArea.removeAll();
		
		for (Component comp : resultado.getComponentes()) {
			panelArea.add(comp);
			comp.addMouseMotionListener(mouseMotionListener);
			
			if (comp instanceof CampoDigitacao) {
				((CampoDigitacao) comp).addListenerAbsurdo(this);
				
				if (tabbedPaneExame != null) {
					((CampoDigitacao) comp).addListenerAbsurdo(tabbedPaneExame);
				}
			}
			
			if (comp instanceof TextoEstatico) {
				if (((TextoEstatico) comp).getDono() instanceof Historico || ((TextoEstatico) comp).getDono() instanceof HistoricoDigitacao) {
					String versaoXML = StringUtil.getValor(atributos, "versao");
					
					if (!Funcoes.textoVazio(versaoXML) && (versaoXML.equalsIgnoreCase("1.0") || versaoXML.equalsIgnoreCase("2.0"))) {
						((TextoEstatico) comp).setHorizontalAlignment(JLabel.LEFT);
					}
				}
			}
			
			// Labels are forced to the left after scaling.
			if(comp instanceof Rotulo){
				((Rotulo) comp).setAlinhamentoHorizontal(JLabel.LEFT);
			}
			
			if (comp instanceof ImagemDigitacao) {
				for (ImagemDigitacaoListener l : listenerImagemDigitacao) {
					((ImagemDigitacao) comp).addImagemDigitacaoListener(l);
				}
			}
		}
		
		revalidate();
	}
	
	/**Método Utilizado para redimensionar os componentes do exame ao percorrer a lista de componentes existentes do exame.
	 * @param comps representa todos os componentes existentes no exame a ser aberto.
	 * @param zoom representa a relação que será aplicado no componente para aumentar a escala dele.
	 */
	@SuppressWarnings("unused")
	private void tratarDimensoes(List<Component> comps, double zoom) {
		Graphics graphics = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
		for (int i = 0;i<comps.size();i++) {
			
			Component comp = comps.get(i);
			comp.setBounds(compsAux.get(i).getBounds());
			comp.setFont(compsAux.get(i).getFont());//seta o tamanho original para na hora de aplicar o zoom novamente tenha o valor padrão
												    //para aplicar o zoom em cima dele.
			
			Rectangle rec = compsAux.get(i).getBounds();
			// Text-like components get a scaled font and all four bounds scaled from the original;
			// for example bounds (10, 20, 100, 30) at zoom 1.5 become (15, 30, 150, 45).
			if (comp instanceof TextoEstatico) {
				TextoEstatico text = ((TextoEstatico) comp);
				text.setFont(redimensionarFonte(text.getFont(), zoom));
				FontMetrics fm = graphics.getFontMetrics(text.getFont());
			    int largura = fm.stringWidth(text.getText());
			    rec.width = retornaTamanho(compsAux.get(i).getBounds().width,zoom);
				rec.height =  retornaTamanho(compsAux.get(i).getBounds().height,zoom);
				rec.y = retornaTamanho(compsAux.get(i).getBounds().y,zoom);
				rec.x = retornaTamanho(compsAux.get(i).getBounds().x,zoom);
				text.setDimensoes(rec);
			}else if (comp instanceof CampoDigitacao) {
				CampoDigitacao text = ((CampoDigitacao) comp);
				text.setFont(redimensionarFonte(text.getFont(), zoom));
				FontMetrics fm = graphics.getFontMetrics(text.getFont());
			    @SuppressWarnings("unused")
				int largura = fm.stringWidth(text.getText());
				rec.width = retornaTamanho(compsAux.get(i).getBounds().width,zoom);
				rec.height =  retornaTamanho(compsAux.get(i).getBounds().height,zoom);
				rec.y = retornaTamanho(compsAux.get(i).getBounds().y,zoom);
				rec.x = retornaTamanho(compsAux.get(i).getBounds().x,zoom);
				text.setDimensoes(rec);
			}else if(comp instanceof ExpressaoDigitacao) {
				ExpressaoDigitacao text = ((ExpressaoDigitacao) comp);
				text.setFont(redimensionarFonte(text.getFont(), zoom));
				rec.width = retornaTamanho(compsAux.get(i).getBounds().width,zoom);
				rec.height =  retornaTamanho(compsAux.get(i).getBounds().height,zoom);
				rec.y = retornaTamanho(compsAux.get(i).getBounds().y,zoom);
				rec.x = retornaTamanho(compsAux.get(i).getBounds().x,zoom);
				text.setDimensoes(rec);
				
			}else if(comp instanceof Expressao) {
				Expressao text = ((Expressao) comp);
				text.setFont(redimensionarFonte(text.getFont(), zoom));
				rec.width = retornaTamanho(compsAux.get(i).getBounds().width,zoom);
				rec.height =  retornaTamanho(compsAux.get(i).getBounds().height,zoom);
				rec.y = retornaTamanho(compsAux.get(i).getBounds().y,zoom);
				rec.x = retornaTamanho(compsAux.get(i).getBounds().x,zoom);
				text.setDimensoes(rec);
				
			}else if(comp instanceof TextoDigitacao) {
				TextoDigitacao text = ((TextoDigitacao) comp);
				text.setFont(redimensionarFonte(text.getFont(), zoom));
				rec.width = retornaTamanho(compsAux.get(i).getBounds().width,zoom);
				rec.height =  retornaTamanho(compsAux.get(i).getBounds().height,zoom);
				rec.y = retornaTamanho(compsAux.get(i).getBounds().y,zoom);
				rec.x = retornaTamanho(compsAux.get(i).getBounds().x,zoom);
				text.setDimensoes(rec);
				
			}else if(comp instanceof ResultadoAnteriorDigitacao) {
				ResultadoAnteriorDigitacao text = ((ResultadoAnteriorDigitacao) comp);
				text.setFont(redimensionarFonte(text.getFont(), zoom));
				rec.width = retornaTamanho(compsAux.get(i).getBounds().width,zoom);
				rec.height =  retornaTamanho(compsAux.get(i).getBounds().height,zoom);
				rec.y = retornaTamanho(compsAux.get(i).getBounds().y,zoom);
				rec.x = retornaTamanho(compsAux.get(i).getBounds().x,zoom);
				text.setDimensoes(rec);
				
			}else if(comp instanceof HistoricoDigitacao) {
				HistoricoDigitacao his = ((HistoricoDigitacao) comp);
				his.setFont(redimensionarFonte(his.getFont(), zoom));
				rec.width = retornaTamanho(compsAux.get(i).getBounds().width,zoom);
				rec.height =  retornaTamanho(compsAux.get(i).getBounds().height,zoom);
				rec.y = retornaTamanho(compsAux.get(i).getBounds().y,zoom);
				rec.x = retornaTamanho(compsAux.get(i).getBounds().x,zoom);
				his.setDimensoes(rec);
				
			}else if(comp instanceof CampoListaDigitacao) {
				CampoListaDigitacao campoLista = ((CampoListaDigitacao) comp);
				campoLista.setFont(redimensionarFonte(campoLista.getFont(), zoom));
				rec.width = retornaTamanho(compsAux.get(i).getBounds().width,zoom);
				rec.height =  retornaTamanho(compsAux.get(i).getBounds().height,zoom);
				rec.y = retornaTamanho(compsAux.get(i).getBounds().y,zoom);
				rec.x = retornaTamanho(compsAux.get(i).getBounds().x,zoom);
				campoLista.setDimensoes(rec);
				
			}else if(comp instanceof FormaImpressao) {
				FormaImpressao campo = ((FormaImpressao) comp);
				campo.setFont(redimensionarFonte(campo.getFont(), zoom));
				rec.width = retornaTamanho(compsAux.get(i).getBounds().width,zoom);
				rec.height =  retornaTamanho(compsAux.get(i).getBounds().height,zoom);
				rec.y = retornaTamanho(compsAux.get(i).getBounds().y,zoom);
				rec.x = retornaTamanho(compsAux.get(i).getBounds().x,zoom);
				campo.setDimensoes(rec);
				
			}else if(comp instanceof CodigoQRCodeImpressao) {
				CodigoQRCodeImpressao qrCode = ((CodigoQRCodeImpressao) comp);
				qrCode.setFont(redimensionarFonte(qrCode.getFont(), zoom));
				rec.width = retornaTamanho(compsAux.get(i).getBounds().width,zoom);
				rec.height =  retornaTamanho(compsAux.get(i).getBounds().height,zoom);
				rec.y = retornaTamanho(compsAux.get(i).getBounds().y,zoom);
				rec.x = retornaTamanho(compsAux.get(i).getBounds().x,zoom);
				qrCode.setDimensoes(rec);
				
			}else if(comp instanceof Campo) {
				Campo campo = ((Campo) comp);
				campo.setFont(redimensionarFonte(campo.getFont(), zoom));
				rec.width = retornaTamanho(compsAux.get(i).getBounds().width,zoom);
				rec.height =  retornaTamanho(compsAux.get(i).getBounds().height,zoom);
				rec.y = retornaTamanho(compsAux.get(i).getBounds().y,zoom);
				rec.x = retornaTamanho(compsAux.get(i).getBounds().x,zoom);
				campo.setDimensoes(rec);
				
			}else if(comp instanceof Rotulo) {
				Rotulo rotulo = ((Rotulo) comp);
				rotulo.setFont(redimensionarFonte(rotulo.getFont(), zoom));
				// Reading the component's own bounds gives the original values too, because they
				// were reset from compsAux a few lines above.
				rec.width = retornaTamanho(rotulo.getBounds().width,zoom);
				rec.height =  retornaTamanho(rotulo.getBounds().height,zoom);
				rec.y = retornaTamanho(rotulo.getBounds().y,zoom);
				rec.x = retornaTamanho(rotulo.getBounds().x,zoom);
				rotulo.setDimensoes(rec);
				
			}else if(comp instanceof ImagemDigitacao) {
				// Images, charts, shapes and QR codes only have their position scaled; their width
				// and height stay as in the original.
				ImagemDigitacao imagem = ((ImagemDigitacao) comp);
				rec.y = retornaTamanho(imagem.getBounds().y,zoom);
				rec.x = retornaTamanho(imagem.getBounds().x,zoom);
				imagem.setDimensoes(rec);
				
			}else if(comp instanceof GraficoConfiguravelDigitacao) {
				GraficoConfiguravelDigitacao graficoConfiguravel = (GraficoConfiguravelDigitacao) comp;
				rec.y = retornaTamanho(graficoConfiguravel.getBounds().y,zoom);
				rec.x = retornaTamanho(graficoConfiguravel.getBounds().x,zoom);
				graficoConfiguravel.setDimensoes(rec);
			}else if(comp instanceof GraficoQuadranteDigitacao) {
				GraficoQuadranteDigitacao graficoQuadranteDigitacao = (GraficoQuadranteDigitacao) comp;
				rec.y = retornaTamanho(graficoQuadranteDigitacao.getBounds().y,zoom);
				rec.x = retornaTamanho(graficoQuadranteDigitacao.getBounds().x,zoom);
				graficoQuadranteDigitacao.setDimensoes(rec);
				
			}else if(comp instanceof GraficoResultadoAnteriorDigitacao) {
				GraficoResultadoAnteriorDigitacao graficoResultadoAnteriorDigitacao = (GraficoResultadoAnteriorDigitacao) comp;
				rec.y = retornaTamanho(graficoResultadoAnteriorDigitacao.getBounds().y,zoom);
				rec.x = retornaTamanho(graficoResultadoAnteriorDigitacao.getBounds().x,zoom);
				graficoResultadoAnteriorDigitacao.setDimensoes(rec);
				
			}else if(comp instanceof GraficoReferenciaDigitacao) {
				GraficoReferenciaDigitacao graficoReferenciaDigitacao = (GraficoReferenciaDigitacao) comp;
				rec.y = retornaTamanho(graficoReferenciaDigitacao.getBounds().y,zoom);
				rec.x = retornaTamanho(graficoReferenciaDigitacao.getBounds().x,zoom);
				graficoReferenciaDigitacao.setDimensoes(rec);
			}else if(comp instanceof Grafico) {
				Grafico grafico = (Grafico) comp;
				rec.y = retornaTamanho(grafico.getBounds().y,zoom);
				rec.x = retornaTamanho(grafico.getBounds().x,zoom);
				grafico.setDimensoes(rec);
				
			}else if(comp instanceof GraficoImpressao) {
				GraficoImpressao graficoImpressao = (GraficoImpressao) comp;
				rec.y = retornaTamanho(graficoImpressao.getBounds().y,zoom);
				rec.x = retornaTamanho(graficoImpressao.getBounds().x,zoom);
				graficoImpressao.setDimensoes(rec);
			}else if(comp instanceof ResultadoAnterior) {
				ResultadoAnterior resultadoAnterior = (ResultadoAnterior) comp;
				rec.y = retornaTamanho(resultadoAnterior.getBounds().y,zoom);
				rec.x = retornaTamanho(resultadoAnterior.getBounds().x,zoom);
				resultadoAnterior.setDimensoes(rec);
				
			}else if(comp instanceof ReguaReferencialDigitacao) {
				ReguaReferencialDigitacao reguaDigitacao = (ReguaReferencialDigitacao) comp;
				rec.width = retornaTamanho(reguaDigitacao.getBounds().width,zoom);
				rec.height =  retornaTamanho(reguaDigitacao.getBounds().height,zoom);
				rec.y = retornaTamanho(reguaDigitacao.getBounds().y,zoom);
				rec.x = retornaTamanho(reguaDigitacao.getBounds().x,zoom);
				reguaDigitacao.setDimensoes(rec);
		
			}else if(comp instanceof ReguaReferencial) {
				ReguaReferencial reguaReferencial = (ReguaReferencial) comp;
				rec.width = retornaTamanho(reguaReferencial.getBounds().width,zoom);
				rec.height =  retornaTamanho(reguaReferencial.getBounds().height,zoom);
				rec.y = retornaTamanho(reguaReferencial.getBounds().y,zoom);
				rec.x = retornaTamanho(reguaReferencial.getBounds().x,zoom);
				reguaReferencial.setDimensoes(rec);
		
			}else if(comp instanceof ReguaReferencialImpressao) {
				ReguaReferencialImpressao reguaReferencialImpressao = (ReguaReferencialImpressao) comp;
				rec.width = retornaTamanho(reguaReferencialImpressao.getBounds().width,zoom);
				rec.height =  retornaTamanho(reguaReferencialImpressao.getBounds().height,zoom);
				rec.y = retornaTamanho(reguaReferencialImpressao.getBounds().y,zoom);
				rec.x = retornaTamanho(reguaReferencialImpressao.getBounds().x,zoom);
				reguaReferencialImpressao.setDimensoes(rec);
		
			}else if(comp instanceof Imagem) {
				Imagem imagem = (Imagem) comp;
				rec.y = retornaTamanho(imagem.getBounds().y,zoom);
				rec.x = retornaTamanho(imagem.getBounds().x,zoom);
				imagem.setDimensoes(rec);

			}else if(comp instanceof ImagemImpressao) {
				ImagemImpressao imagem = (ImagemImpressao) comp;
				rec.y = retornaTamanho(imagem.getBounds().y,zoom);
				rec.x = retornaTamanho(imagem.getBounds().x,zoom);
				imagem.setDimensoes(rec);
		
			}else if(comp instanceof Forma) {
				Forma forma = (Forma) comp;
				rec.y = retornaTamanho(forma.getBounds().y,zoom);
				rec.x = retornaTamanho(forma.getBounds().x,zoom);
				forma.setDimensoes(rec);
		
			}else if(comp instanceof CodigoQRCode) {
				CodigoQRCode qrCode = (CodigoQRCode) comp;
				rec.y = retornaTamanho(qrCode.getBounds().y,zoom);
				rec.x = retornaTamanho(qrCode.getBounds().x,zoom);
				qrCode.setDimensoes(rec);
		
			} else if(comp instanceof DadosDigitacao) {
				DadosDigitacao dadosDigitacao = (DadosDigitacao) comp;
				dadosDigitacao.setFont(redimensionarFonte(dadosDigitacao.getFont(), zoom));
				rec.width = retornaTamanho(dadosDigitacao.getBounds().width,zoom);
				rec.height =  retornaTamanho(dadosDigitacao.getBounds().height,zoom);
				rec.y = retornaTamanho(dadosDigitacao.getBounds().y,zoom);
				rec.x = retornaTamanho(dadosDigitacao.getBounds().x,zoom);
				dadosDigitacao.setDimensoes(rec);
			} else if(comp instanceof ExternoDigitacao) {
				ExternoDigitacao externoDigitacao = (ExternoDigitacao) comp;
				externoDigitacao.setFont(redimensionarFonte(externoDigitacao.getFont(), zoom));
				rec.width = retornaTamanho(externoDigitacao.getBounds().width,zoom);
				rec.height =  retornaTamanho(externoDigitacao.getBounds().height,zoom);
				rec.y = retornaTamanho(externoDigitacao.getBounds().y,zoom);
				rec.x = retornaTamanho(externoDigitacao.getBounds().x,zoom);
				externoDigitacao.setDimensoes(rec);
			}
			// Applied to every component, so a type with no branch keeps its original bounds and
			// font from compsAux.
			comp.setBounds(rec);//faz a atualização das dimensões do componente.
		}
		
	}

	/**Método responsável por calcular o novo tamanho, baseado no tamanho que ele já estava.
	 * @param i tamanho do componente que será redimensionado, ex.: width de um componente de texto.
	 * @param zoom é o número que será utilizado para ser multiplicado pelo tamanho <i> para ajustar o novo tamanho.</i>
	 * @return Inteiro com o novo tamanho calculado.
	 */
	private int retornaTamanho(int i, double zoom) {
		// Decimal arithmetic from the text of both numbers keeps 100 times 1.1 at exactly 110
		// instead of a value just above it, and RoundingMode.UP rounds away from zero, so 101
		// times 1.5 = 151.5 gives 152 and -3 times 1.5 gives -5.
		BigDecimal calculo = new BigDecimal(String.valueOf(i)).multiply(new BigDecimal(String.valueOf(zoom))).setScale(0,RoundingMode.UP);
		return calculo.intValue();
	}
	
	/**Método responsável por redimencionar a fonte para conseguir ajustar ao novo zoom
	 * @param fonte Font que será ajustada ao novo tamanho
	 * @return Font já ajustada ao tamanho calculado.
	 */
	private Font redimensionarFonte(Font fonte, double zoom){
		// Only zooms above 1 change the font: the scaled size is truncated and then reduced by
		// one, so 12 at zoom 1.5 becomes 17; zoom 1 or less keeps the original size.
		int valor = fonte.getSize();
		if(zoomAplicado(zoom)){
			// diminui um ponto do tamanho calculado
			valor = (int) (fonte.getSize() * zoom) - 1;
		}
		return new Font(fonte.getName(), fonte.getStyle(), valor);
	}
	
	private boolean zoomAplicado(double zoom){
		return zoom > 1;
	}
	
	public ArrayList<ImagemDigitacao> getImagensPorOrdem(){
		// Sorts the stored list in place by getOrdem and returns that same list, so callers see
		// and share its new order; a null entry compares as equal to anything.
		this.imagens.sort(new Comparator<ImagemDigitacao>() {
			@Override
			public int compare(ImagemDigitacao o1, ImagemDigitacao o2) {
				return o1 != null && o2 != null ? new Integer(o1.getOrdem()).compareTo(new Integer(o2.getOrdem())) : 0;
			}
		});
		
		return this.imagens;
	}
	

	/**
	 * Matches images by getNome equal to campo and sets the icon only where none is set or the
	 * current one reports isEmpty(), repainting each image it changes.
	 */
	public void atribuirImagem(String campo, ImageIcon image) {
		// atribui a imagem somente aos componentes do campo que ainda não possuem imagem
		for (ImagemDigitacao img : this.imagens) {
			if (img.getNome().equals(campo)) {
				if(img.getImagem() == null || img.getImagem().isEmpty()) {					
					img.setImagem(image);
					img.repaint();
				}
			}
		}
	}
	
}
