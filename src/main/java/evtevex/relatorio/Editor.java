/*
 * Builds a modal Swing report editor and wires its parts around one shared Pagina. The page's tree
 * model feeds the JTree, the page's selection component drives both the tree and a
 * TabelaPropriedades table, and the toolbar buttons tell the page which item type the next click
 * should create. Callers configure the editor through setCamposDoBanco, setVariaveis and
 * setAtributos, show it, then check ok() and read the result back as XML through getAtributos. The
 * same XML format is read and written by the Importar and Exportar buttons, so an exported file
 * can be imported again.
 */
package evtevex.relatorio;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.relatorio.editor.ArvoreRenderer;
import evtevex.relatorio.editor.EditorXMLFactory;
import evtevex.relatorio.editor.LinhaGuia;
import evtevex.relatorio.editor.Pagina;
import evtevex.relatorio.editor.item.AbstractItemModelo;
import evtevex.relatorio.editor.item.Banda;
import evtevex.relatorio.editor.item.CampoBanco;
import evtevex.relatorio.editor.item.CodigoBarras;
import evtevex.relatorio.editor.item.CodigoQRCode;
import evtevex.relatorio.editor.item.Expressao;
import evtevex.relatorio.editor.item.Forma;
import evtevex.relatorio.editor.item.Imagem;
import evtevex.relatorio.editor.item.Rotulo;
import evtevex.relatorio.editor.item.Texto;
import evtevex.relatorio.editor.propriedade.TabelaPropriedades;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Listens to its own buttons and zoom combo through actionPerformed. When the owner is a
 * Laboratorio, it also registers itself with that frame as a DisposeListener.
 */
public class Editor extends JDialog implements ActionListener, DisposeListener {

	/**
	 * Declared before the tree, scroll panes and splits, because their initializers call
	 * pagina.getModeloArvore() and wrap pagina, and field initializers run in declaration order.
	 */
	Pagina pagina =  new Pagina();

	// Paineis.
	JPanel panelItens = new JPanel();
	JPanel panelBarra = new JPanel();
	JPanel panelBarBotoesEsq = new JPanel();
	JPanel panelBarBotoesDir = new JPanel();

	// Componentes.
	JTree treeArvore = new JTree(pagina.getModeloArvore());
	JScrollPane scrollArvore = new JScrollPane(treeArvore);
	JScrollPane scrollPropriedades = new JScrollPane();
	JScrollPane scrollRelatorio = new JScrollPane(pagina);

	// Divisores.
	JSplitPane splitDivisor1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollRelatorio, scrollPropriedades);
	JSplitPane splitDivisor2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollArvore, splitDivisor1);

	/**
	 * These buttons are created during field initialization, before the constructor body runs.
	 * criarBotaoComponente already gives each one an icon, the size 50x40, a tooltip and this as
	 * listener.
	 */
	JButton buttonSeta = criarBotaoComponente("seta", "Seta");
	JButton buttonBanda = criarBotaoComponente("banda", "Banda");
	JButton buttonRotulo = criarBotaoComponente("rotulo", "Rótulo");
	JButton buttonTexto = criarBotaoComponente("texto", "Texto");
	JButton buttonCampoBanco = criarBotaoComponente("campo_banco", "Dados");
	JButton buttonExpressao = criarBotaoComponente("expressao", "Expressão");
	JButton buttonImagem = criarBotaoComponente("imagem", "Imagem");
	JButton buttonCodigoBarras = criarBotaoComponente("cod_bar", "Código de Barras");
	JButton buttonForma = criarBotaoComponente("forma", "Forma");
	JButton buttonCodigoQRCode = criarBotaoComponente("qrcode_32x32", "Código QRCode");

	JButton buttonSalvar = new JButton("Salvar");
	JButton buttonCancelar = new JButton("Cancelar");
	JButton buttonImportar = new JButton("Importar");
	JButton buttonExportar = new JButton("Exportar");

	JButton buttonOcultarLinhas = new JButton("Ocultar linhas");
	/**
	 * The position of each entry sets the zoom factor in actionPerformed, so entries must stay in
	 * steps of 25% starting at 25%.
	 */
	JComboBox comboZoom = new JComboBox(new String[]{"25%", "50%", "75%", "100%", "125%", "150%", "175%", "200%"});
	/**
	 * Holds only a non-null array; setComponentes ignores null.
	 */
	protected Componente[] componentes = new Componente[0];


	// Outros atributos.
	private boolean ok = false;

	/**
	 * Cria uma janela de editor de relatórios para o objeto de composição especificado, sendo Frame para uma
	 * JFrame e Dialog para uma JDialog. O componente deve obrigatoriamente ser um desses tipos descritos, sendo
	 * caso contrário um valor null será retornado.
	 * 
	 * @param pai
	 * @return
	 */
	public static Editor novaInstancia(Object pai) {
		// Chooses the JDialog constructor that matches the owner type. Any other object, including
		// null, yields null, so callers must check the result.
		if (pai instanceof Frame) {
			return new Editor((Frame)pai, "Editor de relatórios", true);
		} else if (pai instanceof Dialog) {
			return new Editor((Dialog)pai, "Editor de relatórios", true);
		}
		return null;
	}

	/**
	 * Construtor do componente.
	 */
	public Editor(Frame frame, String title, boolean modal) {
		// Only a Laboratorio owner gets this dialog added as a dispose listener; the Dialog
		// constructor does not do this.
		super(frame, title, modal);
		if (frame instanceof Laboratorio) {
			((Laboratorio)frame).addDisposeListener(this);
		}
		// A failure while building the layout is reported through ErrorLogger instead of being
		// thrown. The caller still gets an instance, which may be only partly laid out.
		try {
			iniciar();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(frame, e.getMessage(), e.getStackTrace(), "Editor: 83");
		}
	}
	/**
	 * Construtor do componente.
	 */
	public Editor(Dialog dialog, String title, boolean modal) {
		super(dialog, title, modal);
		try {
			iniciar();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(dialog, e.getMessage(), e.getStackTrace(), "Editor: 99");
		}
	}

	/**
	 * Inicia o componente.
	 */
	private void iniciar() {
		// The display mode is preferred for the screen size, then the toolkit size, and 800x600 is
		// the last fallback. For example, a 1920x1080 display gives a 1915x1055 window.
		DisplayMode display = getGraphicsConfiguration().getDevice().getDisplayMode();
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int larguraTela = display != null ? display.getWidth() : d != null ? d.width : 800;
		int alturaTela = display != null ? display.getHeight() : d != null ? d.height : 600;

		setSize(new Dimension(larguraTela - 5, alturaTela - 25));

		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(panelItens, BorderLayout.NORTH);
		c.add(panelBarra, BorderLayout.SOUTH);
		c.add(splitDivisor2, BorderLayout.CENTER);

		panelItens.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 3));
		panelItens.add(buttonSeta);
		panelItens.add(buttonBanda);
		panelItens.add(buttonRotulo);
		panelItens.add(buttonTexto);
		panelItens.add(buttonCampoBanco);
		panelItens.add(buttonExpressao);
		panelItens.add(buttonImagem);
		panelItens.add(buttonCodigoBarras);
		panelItens.add(buttonForma);
		panelItens.add(buttonCodigoQRCode);

		buttonSeta.addActionListener(this);
		// These calls repeat what criarBotaoComponente already set for each toolbar button, using
		// the same image paths.
		buttonSeta.setIcon(ImagemUtils.carregaImagemEvtevex("editor/seta.jpg"));
		buttonSeta.setBackground(Color.white);

		buttonBanda.addActionListener(this);
		buttonBanda.setIcon(ImagemUtils.carregaImagemEvtevex("editor/banda.jpg"));
		buttonBanda.setBackground(Color.white);
		buttonBanda.setToolTipText("Banda");

		buttonRotulo.addActionListener(this);
		buttonRotulo.setIcon(ImagemUtils.carregaImagemEvtevex("editor/rotulo.jpg"));
		buttonRotulo.setBackground(Color.white);
		buttonRotulo.setToolTipText("Rotulo");

		buttonTexto.setIcon(ImagemUtils.carregaImagemEvtevex("editor/texto.jpg"));
		buttonTexto.addActionListener(this);
		buttonTexto.setBackground(Color.white);
		buttonTexto.setToolTipText("Texto");

		buttonCampoBanco.addActionListener(this);
		buttonCampoBanco.setIcon(ImagemUtils.carregaImagemEvtevex("editor/campo_banco.jpg"));
		buttonCampoBanco.setBackground(Color.white);
		buttonCampoBanco.setToolTipText("Campo do Banco");

		buttonExpressao.addActionListener(this);
		buttonExpressao.setIcon(ImagemUtils.carregaImagemEvtevex("editor/expressao.jpg"));
		buttonExpressao.setBackground(Color.white);
		buttonExpressao.setToolTipText("Expressão");

		buttonImagem.addActionListener(this);
		buttonImagem.setIcon(ImagemUtils.carregaImagemEvtevex("editor/imagem.jpg"));
		buttonImagem.setBackground(Color.white);
		buttonImagem.setToolTipText("Imagem");

		buttonCodigoBarras.addActionListener(this);
		buttonCodigoBarras.setIcon(ImagemUtils.carregaImagemEvtevex("editor/cod_bar.jpg"));
		buttonCodigoBarras.setBackground(Color.white);
		buttonCodigoBarras.setToolTipText("Codigo de Barras");

		buttonForma.addActionListener(this);
		buttonForma.setIcon(ImagemUtils.carregaImagemEvtevex("editor/forma.jpg"));
		buttonForma.setBackground(Color.white);
		buttonForma.setToolTipText("Forma");

		buttonCodigoQRCode.addActionListener(this);
		buttonCodigoQRCode.setIcon(ImagemUtils.carregaImagemEvtevex("editor/qrcode_32x32.jpg"));
		buttonCodigoQRCode.setBackground(Color.white);
		buttonCodigoQRCode.setToolTipText("Codigo QRCode");

		scrollRelatorio.setBackground(Color.lightGray);
		// The rulers sit in the scroll pane headers so that they scroll together with the page;
		// the corner label shows the unit.
		scrollRelatorio.setCorner(JScrollPane.UPPER_LEFT_CORNER, new JLabel("cm", JLabel.CENTER));
		scrollRelatorio.setColumnHeaderView(pagina.getReguaHorizontal());
		scrollRelatorio.setRowHeaderView(pagina.getReguaVertical());

		panelBarra.setLayout(new BorderLayout());
		panelBarra.add(panelBarBotoesEsq, BorderLayout.WEST);
		panelBarra.add(panelBarBotoesDir, BorderLayout.CENTER);

		panelBarBotoesEsq.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 3));
		// The fixed preferred width of 380 reserves room in the WEST region for the import,
		// export, guide-line and zoom controls. BorderLayout ignores the preferred height here.
		panelBarBotoesEsq.setPreferredSize(new Dimension(380, 10));
		panelBarBotoesEsq.add(buttonImportar);
		panelBarBotoesEsq.add(buttonExportar);
		panelBarBotoesEsq.add(buttonOcultarLinhas);
		panelBarBotoesEsq.add(comboZoom);

		panelBarBotoesDir.setLayout(new FlowLayout(FlowLayout.RIGHT, 3, 3));
		panelBarBotoesDir.add(buttonSalvar);
		panelBarBotoesDir.add(buttonCancelar);

		buttonImportar.addActionListener(this);
		buttonExportar.addActionListener(this);
		buttonOcultarLinhas.addActionListener(this);
		comboZoom.setFocusable(false);
		// Index 3 is "100%". It is selected before the listener is added, so this initial
		// selection does not trigger setZoom.
		comboZoom.setSelectedIndex(3);
		comboZoom.addActionListener(this);
		buttonSalvar.addActionListener(this);
		buttonCancelar.addActionListener(this);
		buttonSalvar.setMnemonic('S');
		buttonCancelar.setMnemonic('C');

		splitDivisor1.setDividerSize(4);
		// The location is measured inside splitDivisor1, which begins after the 150-pixel tree.
		// With a 1920 width this gives 1490, which leaves about 280 pixels for the properties
		// table on the right.
		splitDivisor1.setDividerLocation(larguraTela - 150 - 280);

		splitDivisor2.setDividerSize(3);
		splitDivisor2.setDividerLocation(150);

		scrollArvore.setPreferredSize(new Dimension(150, 10));
		scrollArvore.setFocusable(false);

		treeArvore.setFocusable(false);
		treeArvore.setCellRenderer(new ArvoreRenderer());
		// Reuses the page selection's mouse listener, so clicking a node in the tree selects the
		// matching item on the page.
		treeArvore.addMouseListener(pagina.getComponenteSelecao().getMouseListener());

		TabelaPropriedades tabProp = new TabelaPropriedades();
		scrollPropriedades.setViewportView(tabProp.getTablePropriedade());
		scrollPropriedades.setPreferredSize(new Dimension(200, 20));

		// Connects the tree to both the model and the selection component, and subscribes the
		// property table to selection changes. The table then shows the attributes of whatever is
		// selected, whether it was picked on the page or in the tree.
		pagina.getModeloArvore().setArvore(treeArvore);
		pagina.getComponenteSelecao().addSelecaoListener(tabProp);
		pagina.getComponenteSelecao().setArvore(treeArvore);

		// The QRCode tool stays hidden until setHabilitarQRCode is called.
		buttonCodigoQRCode.setVisible(false);
	}

	/**
	 * Verifica se a janela foi fechada com o botão Salvar.
	 * 
	 * @return
	 */
	public boolean ok() {
		// This is meaningful only after the modal dialog has been closed: true after Salvar, false
		// after Cancelar or any other close.
		return ok;
	}
	/**
	 * Define quais os campos do banco estão disponíveis para inserção no relatório.
	 * 
	 * @param campos
	 */
	public void setCamposDoBanco(String[] campos) {
		// A null list becomes an empty array, so the page never receives null. Other lists are
		// ordered with StringUtil.ordenar before being handed over.
		if (campos == null) {
			pagina.setCamposDoBanco(new String[0]);
		} else {
			StringUtil.ordenar(campos);
			pagina.setCamposDoBanco(campos);
		}
	}

	/**
	 * Define a lista de variáveis para inserção em campos de expressões do relatório.
	 * 
	 * @param variaveis
	 */
	public void setVariaveis(String[] variaveis) {
		// This follows the same rule as setCamposDoBanco: null becomes an empty array, and any
		// other array is ordered first.
		if (variaveis == null) {
			pagina.setVariaveis(new String[0]);
		} else {
			StringUtil.ordenar(variaveis);
			pagina.setVariaveis(variaveis);
		}
	}

	/**
	 * Retorna um vetor com o nome dos componentes da página do relatório.
	 * 
	 * @return
	 */
	public String[] getCampos() {
		// Collects the names in the order pagina.getComponentes() returns them. An empty page
		// yields an empty array.
		ArrayList<String> campos = new ArrayList<String>();
		for (Componente c : pagina.getComponentes()) {
			campos.add(c.getNome());
		}
		return campos.toArray(new String[campos.size()]);
	}

	/**
	 * Método utilizado para ações dos botões da tela do editor.
	 * 
	 * @param e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();

		if (o == buttonSeta) {
			// A null type clears the pending item, so the next click on the page does not create
			// anything.
			pagina.setItemParaCriar(null);
		} else if (o == buttonBanda) {
			pagina.setItemParaCriar(Banda.class);
		} else if (o == buttonRotulo) {
			pagina.setItemParaCriar(Rotulo.class);
		} else if (o == buttonTexto) {
			pagina.setItemParaCriar(Texto.class);
		} else if (o == buttonCampoBanco) {
			pagina.setItemParaCriar(CampoBanco.class);
		} else if (o == buttonExpressao) {
			pagina.setItemParaCriar(Expressao.class);
		} else if (o == buttonImagem) {
			pagina.setItemParaCriar(Imagem.class);
		} else if (o == buttonCodigoBarras) {
			pagina.setItemParaCriar(CodigoBarras.class);
		} else if (o == buttonForma) {
			pagina.setItemParaCriar(Forma.class);
		} else if (o == buttonCodigoQRCode) {
			pagina.setItemParaCriar(CodigoQRCode.class);
		} else if (o == buttonImportar) {
			JFileChooser fc = ComponenteFactory.novoJFileChooser();
			fc.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de relatório", "xml"));
			// If the user cancels the chooser, nothing changes. Read or parse errors are shown as
			// an error message, and the current model is kept as far as setAtributos had not yet
			// changed it.
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				try {
					setAtributos(StringUtil.lerArquivoTexto(fc.getSelectedFile().getPath()));
				} catch (Exception e1) {
					Funcoes.mensagem(this, "Não foi possível importar o modelo.\nMensagem: " + e1.getMessage(), Funcoes.MENSAGEM_ERRO);
				}
			}
		} else if (o == buttonExportar) {
			JFileChooser fc = ComponenteFactory.novoJFileChooser();
			fc.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de relatório", "xml"));
			if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				try {
					// The file name is forced to end in ".xml" before the XML from getAtributos is
					// written.
					StringUtil.escreverArquivoTexto(addExtensao(fc.getSelectedFile().getPath()), getAtributos());
				} catch (Exception e1) {
					Funcoes.mensagem(this, "Não foi possível exportar o modelo do relatório.\nMensagem: " + e1.getMessage(), Funcoes.MENSAGEM_ERRO);
				}
			}
		} else if (o == buttonOcultarLinhas) {
			// Flips the flag, then labels the button with the action that the next click will
			// perform.
			pagina.setExibirLinhasGuias(!pagina.getExibirLinhasGuias());
			buttonOcultarLinhas.setText(pagina.getExibirLinhasGuias() ? "Ocultar linhas" : "Mostrar linhas");
		} else if (o == comboZoom) {
			// Maps the combo position to a factor. For example, index 0 gives (0+1)*0.25 = 0.25,
			// index 3 gives 1.0, and index 7 gives 2.0.
			pagina.setZoom((comboZoom.getSelectedIndex() + 1) * 0.25);
		} else if (o == buttonSalvar) {
			ok = true;
			// Setting ok before dispose() ensures the caller, which resumes once the modal dialog
			// closes, sees true.
			dispose();
		} else if (o == buttonCancelar) {
			dispose();
		}
	}

	/**
	 * Retorna uma string XML com os atributos da página do relatórios, que inclui a largura, altura, linhas guias e tamanho
	 * das margens, além dos componentes inseridos.
	 * 
	 * @return
	 */
	public String getAtributos() {
		// Produces the document that setAtributos and the Importar button read back, with all page
		// attributes wrapped in a "relatorio" tag.
		return StringUtil.getTag("relatorio", EditorXMLFactory.getAtributosPagina(pagina));
	}

	/**
	 * Define os atributos da página a partir do XML de atributos especificado.
	 * 
	 * @param xml
	 */
	public void setAtributos(String xml) {
		// A null or empty string leaves the page untouched.
		if (xml != null && xml.length() > 0) {
			float largura = StringUtil.getFloat(xml, "larguraPagina");
			float altura  = StringUtil.getFloat(xml, "alturaPagina");

			// The missing or non-positive size is checked before anything is cleared, so an
			// invalid document returns without changing the current model.
			if (largura <= 0 || altura <= 0) {
				return;
			}

			// Static item tables are cleared first so that bands loaded below start from empty
			// tables.
			AbstractItemModelo.limparTabelasEstaticas();

			pagina.setForcarRetrato(StringUtil.getBoolean(xml, "forcarRetrato"));
			
			pagina.setLargura(largura);
			pagina.setAltura(altura);
			
			// The four margins are read from inside the "margens" element rather than from the
			// whole document.
			String tmp = StringUtil.getValor(xml, "margens");
			pagina.setMargemEsquerda(StringUtil.getFloat(tmp, "esquerda"));
			pagina.setMargemDireita(StringUtil.getFloat(tmp, "direita"));
			pagina.setMargemSuperior(StringUtil.getFloat(tmp, "superior"));
			pagina.setMargemInferior(StringUtil.getFloat(tmp, "inferior"));

			// Each "linhaGuia" entry inside "linhasGuias" gives an orientation and a position that
			// are added as a new guide line.
			String[] linhas = StringUtil.getValores(StringUtil.getValor(xml, "linhasGuias"), "linhaGuia");
			for (int i = 0; i < linhas.length; i++) {
				int ori = StringUtil.getInt(linhas[i], "orientacao");
				int pos = StringUtil.getInt(linhas[i], "posicao");
				pagina.adicionarLinhaGuia(new LinhaGuia(pagina, ori, pos));
			}
			DefaultTreeModel modelo = pagina.getModeloArvore();
			DefaultMutableTreeNode raiz = (DefaultMutableTreeNode)modelo.getRoot();
			// The existing bands are removed from the tree root before the bands from the XML are
			// loaded into the same model. The tree and page are then repainted so that the new
			// content shows.
			raiz.removeAllChildren();

			EditorXMLFactory.carregarBandas(pagina.getModeloArvore(), raiz, StringUtil.getValores(StringUtil.getValor(xml, "bandas"), "banda"));
			treeArvore.validate();
			treeArvore.repaint();
			pagina.repaint();
		}
	}

	/**
	 * Indica se o modelo de relatório está vazio.
	 * 
	 * @return
	 */
	public boolean vazio() {
		// Delegates to the tree model, so emptiness is judged by the tree's contents.
		return pagina.getModeloArvore().vazio();
	}

	/**
	 * Adiciona a extensão xml à string especificada.
	 * 
	 * @param arquivo
	 * @return
	 */
	private String addExtensao(String arquivo) {
		String tmp = arquivo; 
		// The check is case-sensitive: "rel" becomes "rel.xml", "rel.xml" stays the same, and
		// "rel.XML" becomes "rel.XML.xml".
		if (!tmp.endsWith(".xml")) {
			tmp += ".xml";
		}
		return tmp;
	}

	/**
	 * Define a coleção de componentes do editor.
	 * 
	 * @param comp
	 */
	public void setComponentes(Componente[] comp) {
		// A null argument is ignored and the previous array is kept, which is initially empty.
		if (comp != null) {
			componentes = comp;
		}
	}
	
	/**
	 * Torna visível o botão para inserir campos com código QRCode.
	 */
	public void setHabilitarQRCode() {
		// Shows the tool that iniciar hid. It has no effect on items already placed on the page.
		buttonCodigoQRCode.setVisible(true);
	}
	
	/**
	 * Cria um botão da caixa de ferramentas de inserção dos componentes nos relatórios.
	 *  
	 * @param imagem
	 * @param toolTipText
	 * @return
	 */
	private JButton criarBotaoComponente(String imagem, String toolTipText) {
		// A null image name gives a button with an empty icon. Otherwise the icon is loaded from
		// "editor/<name>.jpg". The button is registered with this editor, so it must be one of the
		// buttons handled in actionPerformed.
		JButton button = new JButton(imagem == null ? new ImageIcon() : ImagemUtils.carregaImagemEvtevex("editor/" + imagem + ".jpg"));
		button.addActionListener(this);
		button.setBackground(Color.white);
		button.setPreferredSize(new Dimension(50, 40));
		button.setToolTipText(toolTipText);
		return button;
	}
}
