package evtevex.util;

import evtevex.comum.ConstantesGerais;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;


/**
 * Modal message and question dialogs that return the chosen option code or the typed text. One
 * instance reuses the same panels, buttons and text field for every call, so calls on one instance
 * run one at a time.
 */
public class TDialog 
{
	private static final int SANGRIA_TEXTO = 80;
	private static final int SANGRIA_BOTOES = 10;
	private static final int MAX_TAMANHO = 700;
	
	
	private final String TITULO_ERRO = "Erro";
	private final String TITULO_ALERTA = "Alerta";
	private final String TITULO_PERGUNTA = "Pergunta";
	private final String TITULO_INFO = "Informa\u00e7\u00e3o";

	
	/**
	 * OK and Yes share 0, so a caller cannot tell them apart from the return value alone. -1 is
	 * the starting value of option.
	 */
	public final static int OPCAO_SIM 			= 0;
	public final static int OPCAO_OK  			= 0;
	public final static int OPCAO_NAO 			= 1;
	public final static int OPCAO_CANCEL		= 2;
	public final static int OPCAO_FECHOU		=-1;
	public final static int OPCAO_SUBSTITUIR    = 3;
	public final static int OPCAO_ATUALIZAR     = 4;
	
	/**
	 * Default-button codes for showMessage and showPerguntaSimNao; any value other than PADRAO_SIM
	 * makes No the focused button there.
	 */
	public final static int PADRAO_SIM 			= 0;
	public final static int PADRAO_NAO 			= 1;
        
        public final int PADRAO_CANCELAR        = 2;
	public final static int PADRAO_SUBSTITUIR  	= 3;
	private final static int PADRAO_ATUALIZAR  	= 4;

	
	/**
	 * Icons are loaded once, when the class loads, and are shared by all instances.
	 */
	static ImageIcon ICON_QUESTION= ImagemUtils.carregaImagemEvtevex("dialog_question.gif");
    static ImageIcon ICON_ERROR	= ImagemUtils.carregaImagemEvtevex("dialog_error.gif");
    static ImageIcon ICON_WARNING	= ImagemUtils.carregaImagemEvtevex("dialog_warning.gif");
    static ImageIcon ICON_INFO	= ImagemUtils.carregaImagemEvtevex("dialog_info.gif");

    
    JDialog dlg ;
    
    JButton 
    button_ok 				= new TDButton("OK"),
    button_sim 				= new TDButton("Sim"),
    button_nao 				= new TDButton("N\u00e3o"),
    button_cancel 			= new TDButton("Cancelar"),
    buttonSubstituir 	= new JButton("Substituir"),
    buttonAtualizar 		= new JButton("Atualizar");
    
    JLabel label_msg = new JLabel(),
           label_icon = new JLabel();
    
    JPanel panel_main   = new JPanel(new BorderLayout()),
		    panel_bottom = new JPanel(new FlowLayout(FlowLayout.CENTER)),
		    panel_left   = new JPanel(new BorderLayout()),
		    panel_right  = new JPanel(new BorderLayout()),
		    panel_msg = new JPanel(new BorderLayout()),
		    panel_input = new JPanel(null);

    TTextField text_field 	= ComponenteFactory.novoTTextField(100, 3);
    ArrayList<JButton> lista;
    int option = -1;
    JComponent toFocus ;
    Component parent;
	

   	protected <T extends Window> void novoDialog(T parent) {
   		if (parent != null) {
	    	if (parent instanceof Frame) {
	    		dlg = new JDialog((Frame)parent);
	    	} else if (parent instanceof Dialog) {
	    		dlg = new JDialog((Dialog)parent);
	    	}
    	} else {
    		// With no parent, the dialog gets a fresh, unshown JDialog as its owner.
    		dlg = new JDialog(new JDialog(parent));
    	}
    	init();
    }	
	
	protected void init() {
		try {
			Funcoes.montaEnter(panel_bottom);
			Funcoes.montaEnter(panel_main);
			Funcoes.montaEnter(panel_msg);
			Funcoes.montaEnter(panel_input);
			
			dlg.setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
			
			button_cancel.setDisplayedMnemonicIndex(0);
			button_cancel.setName("button_cancel");
			button_nao.setDisplayedMnemonicIndex(0);
			button_nao.setName("button_nao");
			button_sim.setDisplayedMnemonicIndex(0);
			button_sim.setName("button_sim");
			button_ok.setDisplayedMnemonicIndex(0);
			button_ok.setName("button_ok");
			
			buttonSubstituir.setName("button_substituir");
			buttonAtualizar.setName("button_atualizar");

			dlg.setPreferredSize(new Dimension(170, 100));
			dlg.setSize(new Dimension(170, 100));
			dlg.setModal(true);
			dlg.getContentPane().setLayout(new BorderLayout());
			dlg.add(panel_main, BorderLayout.CENTER);
			dlg.add(panel_bottom, BorderLayout.SOUTH);
			dlg.requestFocus();
			// The window close button does nothing, so the dialog ends only through a button or a
			// shortcut; showPerguntaSubstituirAtualizar changes this.
			dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

			panel_main.add(panel_left, BorderLayout.WEST);
			panel_main.add(panel_right, BorderLayout.CENTER);
			panel_left.add(label_icon, BorderLayout.CENTER);
			
			panel_right.add(panel_msg, BorderLayout.CENTER);
			panel_right.add(panel_input, BorderLayout.SOUTH);
			
			
			panel_msg.add(label_msg, BorderLayout.CENTER);
			
			panel_input.add(text_field, null);
			panel_input.setPreferredSize(new Dimension(10, 25));
			panel_input.setVisible(false);
			
			panel_bottom.setPreferredSize(new Dimension(10, 35));
			panel_bottom.add(button_ok);
			panel_bottom.add(button_sim);
			panel_bottom.add(button_nao);
			panel_bottom.add(button_cancel);
			panel_bottom.add(buttonSubstituir);
			panel_bottom.add(buttonAtualizar);
			button_ok.setVisible(false);
			button_sim.setVisible(false);
			button_nao.setVisible(false);
			button_cancel.setVisible(false);
			buttonSubstituir.setVisible(false);
			buttonAtualizar.setVisible(false);
			
			
			panel_left.setPreferredSize(new Dimension(60, 40));

			label_msg.setVerticalAlignment(0);
			
			label_icon.setHorizontalAlignment(0);
			label_icon.setVerticalAlignment(0);
			
			button_ok.addKeyListener(new AcaoBotao(OPCAO_OK));
			button_ok.addMouseListener(new AcaoBotao(OPCAO_OK));
			
			button_cancel.addKeyListener(new AcaoBotao(OPCAO_CANCEL));
			button_cancel.addMouseListener(new AcaoBotao(OPCAO_CANCEL));
			
			button_sim.addMouseListener(new AcaoBotao(OPCAO_SIM));
			button_sim.addKeyListener(new AcaoBotao(OPCAO_SIM));
			
			button_nao.addMouseListener(new AcaoBotao(OPCAO_NAO));
			button_nao.addKeyListener(new AcaoBotao(OPCAO_NAO));
			
			buttonSubstituir.addMouseListener(new AcaoBotao(OPCAO_SUBSTITUIR));
			buttonSubstituir.addKeyListener(new AcaoBotao(OPCAO_SUBSTITUIR));
			
			buttonAtualizar.addMouseListener(new AcaoBotao(OPCAO_ATUALIZAR));
			buttonAtualizar.addKeyListener(new AcaoBotao(OPCAO_ATUALIZAR));
			
			// Alt + first letter triggers the corresponding button
			button_cancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK, false), "ACAO" );
			// All four shortcuts share acaoPadrao, which tells the buttons apart by event source.
			// WHEN_IN_FOCUSED_WINDOW makes them fire wherever focus is inside the dialog.
			button_cancel.getActionMap().put("ACAO", acaoPadrao);
			
			button_nao.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.ALT_DOWN_MASK, false), "ACAO" );
			button_nao.getActionMap().put("ACAO", acaoPadrao);
			
			button_sim.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_DOWN_MASK, false), "ACAO" );
			button_sim.getActionMap().put("ACAO", acaoPadrao);
			
			button_ok.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.ALT_DOWN_MASK, false), "ACAO" );
			button_ok.getActionMap().put("ACAO", acaoPadrao);

			dlg.addComponentListener(new ComponentAdapter() {
				public void componentShown(ComponentEvent e) {
					
					dlg.getRootPane().revalidate();
					dlg.getRootPane().repaint();
					
					
					// Focus can only be requested once the dialog is showing, so the component
					// chosen in preparaDados receives it here.
					toFocus.requestFocus();
				}
				
			});
			
			panel_input.addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					int w = panel_input.getSize().width;
					// panel_input has no layout manager, so the text field is placed by hand: 3
					// pixels in from each side and 20 high inside the 25-pixel panel.
					text_field.setBounds(3, 3, w-6, 20);
					text_field.revalidate();
					text_field.repaint();
				};
			});
		} catch ( Exception ex ) {
			// A failure during setup is logged and shown, and the dialog is left as far as it got.
			ErrorLogger.mostraMensagem(this.dlg, ex.getMessage(), ex.getStackTrace(), "TDialog");
		}
	}


	int showMessage( Component c, String mensagem, int tipoMensagem ) {
		return showMessage(c, mensagem, tipoMensagem, 0);
	}

	int showMessage( Component c, String mensagem, int tipoMensagem, int botaoPadrao ) {
				

		// A dialog still showing from an earlier call is closed before the new one is built.
		if (dlg != null && dlg.isShowing()) {
			dlg.setVisible(false);
			dlg.dispose();
		}
		
		int retorno = 0;
		
		Window w;
		
		parent = c;
		
		// The owner is taken directly from a Frame or Dialog, or from a JPanel's top-level
		// ancestor. Anything else gives null, and the dialog centers on the screen.
		if (c instanceof Frame) {
			w = (Frame)c;
		} else if (c instanceof Dialog) {
			w = (Dialog)c;
		} else if 	(c instanceof JPanel 
					&& ((JPanel)c).getTopLevelAncestor() != null) {
			if (((JPanel)c).getTopLevelAncestor() instanceof Frame) {
				w = (Frame)((JPanel)c).getTopLevelAncestor();
			} else if (((JPanel)c).getTopLevelAncestor() instanceof Dialog) {
				w = (Dialog)((JPanel)c).getTopLevelAncestor();
			} else {
				w = null;
			}
		} else { 
			w = null;
		}
		
		switch( tipoMensagem ) {
	
			case JOptionPane.ERROR_MESSAGE: {
				retorno = showErro(w, mensagem);
				break;
			}
			case JOptionPane.INFORMATION_MESSAGE: {
				retorno = showInfo(w, mensagem);
				break;
			}
			case JOptionPane.WARNING_MESSAGE: {
				
				// Only a default button of 3 or 4 turns a warning into the replace/update choice;
				// any other value shows a plain OK alert.
				if ( botaoPadrao == PADRAO_SUBSTITUIR || botaoPadrao == PADRAO_ATUALIZAR ) {
					retorno = showPerguntaSubstituirAtualizar(w, TITULO_ALERTA, mensagem, botaoPadrao);
				}
				else {
					retorno = showAlertaOK(w, mensagem); 
				}					
				break;
			}
			case JOptionPane.QUESTION_MESSAGE: {
				
				retorno = showPerguntaSimNao(w, TITULO_PERGUNTA, mensagem, botaoPadrao);
				break;
			}
			default:
				retorno = showInfo(w, mensagem);
				break;
		}
		
		return retorno;
	}

	public <T extends Window> int showErro(T parent, String mensagem) {
		
		preparaDados(parent, "Erro", ICON_ERROR, mensagem, button_ok);
		addBotoes(new JButton[]{button_ok});
		resizeCenterAndShow();
		
		return option;
	}
	
	
	
	public <T extends Window> int showErro(T parent, String titulo, String mensagem) {
		
		preparaDados(parent, titulo, ICON_ERROR, mensagem, button_ok);
		addBotoes(new JButton[]{button_ok});
		resizeCenterAndShow();
		
		return option;
	}
	
	public <T extends Window> int showInfo(T parent, String mensagem) {
		
		preparaDados(parent, TITULO_INFO, ICON_INFO, mensagem, button_ok);
		addBotoes(new JButton[]{button_ok});
		resizeCenterAndShow();
		
		return option;
	}
	
	
	public <T extends Window> int showInfo(T parent, String titulo, String mensagem) {
		
		preparaDados(parent,titulo, ICON_INFO, mensagem, button_ok);
		addBotoes(new JButton[]{button_ok});
		resizeCenterAndShow();
		
		return option;
	}	
	
	public <T extends Window> int showAlertaOK(T parent, String mensagem) {
		preparaDados(parent, TITULO_ALERTA, ICON_WARNING, mensagem, button_ok);
		addBotoes(new JButton[]{button_ok});
		resizeCenterAndShow();
		
		return option;
	}
	
	
	public <T extends Window> int showAlertaOK(T parent, String titulo, String mensagem) {
		
		preparaDados(parent, titulo, ICON_WARNING, mensagem, button_ok);
		addBotoes(new JButton[]{button_ok});
		resizeCenterAndShow();
		
		return option;
	}
	
	
	public <T extends Window>  int showAlertaOKCancel(T parent, String mensagem) {
		
		preparaDados(parent, TITULO_ALERTA, ICON_WARNING, mensagem, button_ok);

		addBotoes(new JButton[]{button_ok, button_cancel});
		
		resizeCenterAndShow();
		
		return option;
		
	}
	
	public <T extends Window> int showAlertaOKCancel(T parent, String titulo, String mensagem) {		
		
		preparaDados(parent, titulo, ICON_WARNING, mensagem, button_ok);
		addBotoes(new JButton[]{button_ok, button_cancel});
		resizeCenterAndShow();
		
		return option;
	}
	
	public <T extends Window> int showAlertaSimNao(T parent, String mensagem) {
		
		preparaDados(parent, TITULO_ALERTA, ICON_WARNING, mensagem, button_sim);
		addBotoes(new JButton[]{button_sim, button_nao});
		resizeCenterAndShow();
		
		return option;
	}

	
	public <T extends Window> int showAlertaSimNao(T parent, String titulo, String mensagem) {		
		
		preparaDados(parent, titulo, ICON_WARNING, mensagem, button_sim);
		addBotoes(new JButton[]{button_sim, button_nao});
		resizeCenterAndShow();
		
		return option;
	}
	
	
	public <T extends Window> int showAlertaSimNaoCancel(T parent, String mensagem) {
		
		preparaDados(parent, TITULO_ALERTA, ICON_WARNING, mensagem, button_sim);
		
		addBotoes(new JButton[]{button_sim, button_nao, button_cancel});
		
		resizeCenterAndShow();

		return option;
	}
	
	
	public <T extends Window> int showAlertaSimNaoCancel(T parent, String titulo, String mensagem) {

		preparaDados(parent, titulo, ICON_WARNING, mensagem, button_sim);
		
		addBotoes(new JButton[]{button_sim, button_nao, button_cancel});
		
		resizeCenterAndShow();
		
		return option;
	}

	
	public <T extends Window> int showPerguntaOKCancel(T parent, String mensagem) {		
		
		preparaDados(parent, TITULO_PERGUNTA, ICON_QUESTION, mensagem, button_ok);
		addBotoes(new JButton[]{button_ok, button_cancel});
		resizeCenterAndShow();
		
		return option;
	}	
	
	
	public <T extends Window> int showPerguntaOKCancel(T parent, String titulo, String mensagem) {

		preparaDados(parent, titulo, ICON_QUESTION, mensagem, button_ok);
		addBotoes(new JButton[]{button_ok, button_cancel});
		resizeCenterAndShow();
		
		return option;
	}
	
	
	public <T extends Window> int showPerguntaSimNao(T parent, String mensagem) {
		return showPerguntaSimNao(parent, TITULO_PERGUNTA, mensagem, PADRAO_SIM);
	}
	
	
	public <T extends Window> int showPerguntaSimNao(T parent, String titulo, String mensagem) {
		return showPerguntaSimNao(parent, titulo, mensagem, PADRAO_SIM);
	} 
	
	
	public <T extends Window> int showPerguntaSimNao(T parent, String titulo, String mensagem, int botaoPadrao ) {
		preparaDados(parent, titulo, ICON_QUESTION, mensagem, botaoPadrao == PADRAO_SIM?button_sim:button_nao);
        addBotoes(new JButton[]{button_sim, button_nao});
        resizeCenterAndShow();
        return option;
	}

	
	public <T extends Window> int showPerguntaSimNaoCancel(T parent, String mensagem) {
		preparaDados(parent, TITULO_PERGUNTA, ICON_QUESTION, mensagem, button_sim);
		addBotoes(new JButton[]{button_sim, button_nao, button_cancel});
		resizeCenterAndShow();
		
		return option;
	}
	
	
	public  <T extends Window> int showPerguntaSimNaoCancel(T parent, String titulo, String mensagem) {
		preparaDados(parent, titulo, ICON_QUESTION, mensagem, button_sim);
		addBotoes(new JButton[]{button_sim, button_nao, button_cancel});
		resizeCenterAndShow();
		
		return option;
	}
	
	public <T extends Window> int showPerguntaSubstituirAtualizar(T parent, String titulo, 
																				   String mensagem, int botaoPadrao) {
		// Any value other than PADRAO_SUBSTITUIR focuses Atualizar.
		preparaDados(parent, titulo, ICON_WARNING, mensagem, botaoPadrao == PADRAO_SUBSTITUIR?buttonSubstituir:buttonAtualizar);
		addBotoes(new JButton[]{buttonSubstituir, buttonAtualizar});
		// Closing this dialog by its window button disposes it without touching option, so the
		// caller gets OPCAO_FECHOU.
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		option = OPCAO_FECHOU;
        resizeCenterAndShow();
        return option;
	}

	public <T extends Window> int showPerguntaOpcoes(T parent, String mensagem, String[] opcoes) {
		
		lista = new ArrayList<JButton>();
		for (int i = 0; i < opcoes.length; i++) { 
			JButton novo = new TDButton(opcoes[i]);
			novo.addMouseListener(new AcaoBotao(i));
			novo.addKeyListener(new AcaoBotao(i));
			panel_bottom.add(novo);
			lista.add(novo);
		}
		this.parent = parent;
		
		// opcoes must not be empty, since its first button takes the focus. The return value is
		// the index of the pressed option.
		preparaDados(parent, TITULO_PERGUNTA, ICON_QUESTION, mensagem, lista.get(0));
		
		resizeCenterAndShow();
		// The option buttons are removed after the modal dialog returns, so the next call's row
		// holds only the fixed buttons.
		while (!lista.isEmpty()) {
			panel_bottom.remove(lista.remove(0));
		}
		
		return option;
	}
	
	
	
	public <T extends Window> int showPerguntaOpcoes(T parent, String titulo, String mensagem, String[] opcoes) {
		lista = new ArrayList<JButton>();
		for (int i = 0; i < opcoes.length; i++) { 
			JButton novo = new TDButton(opcoes[i]);
			novo.addMouseListener(new AcaoBotao(i));
			novo.addKeyListener(new AcaoBotao(i));
			panel_bottom.add(novo);
			lista.add(novo);
		}
				
		preparaDados(parent, titulo, ICON_QUESTION, mensagem, lista.get(0));
		
		resizeCenterAndShow();
		while (!lista.isEmpty()) {
			panel_bottom.remove(lista.remove(0));
		}
		
		return option;
	}
	
	
	
	public <T extends Window> int showPerguntaOpcoes(T parent, String mensagem, String[] opcoes, char[] mnemonicos) {
		lista = new ArrayList<JButton>();
		for (int i = 0; i < opcoes.length; i++) {
			JButton novo = new TDButton(opcoes[i]);
			// A mnemonicos array shorter than opcoes leaves the remaining buttons without a
			// mnemonic.
			if (i < mnemonicos.length) {
				novo.setMnemonic(mnemonicos[i]);
			}
			novo.addKeyListener(new AcaoBotao(i));
			novo.addMouseListener(new AcaoBotao(i));
			panel_bottom.add(novo);
			lista.add(novo);
		}
		
		preparaDados(parent, TITULO_PERGUNTA, ICON_QUESTION, mensagem, lista.get(0));
		resizeCenterAndShow();
		while (!lista.isEmpty()) {
			panel_bottom.remove(lista.remove(0));
		}
		return option;
	}
	
	
	public <T extends Window> int showPerguntaOpcoes(T parent, String titulo, String mensagem, String[] opcoes, char[] mnemonicos) {
		lista = new ArrayList<JButton>();	
		for (int i = 0; i < opcoes.length; i++) {
			JButton novo = new TDButton(opcoes[i]);
			if (i < mnemonicos.length) {
				novo.setMnemonic(mnemonicos[i]);
			}
			novo.addKeyListener(new AcaoBotao(i));
			novo.addMouseListener(new AcaoBotao(i));
			panel_bottom.add(novo);
			lista.add(novo);
		}
		
		preparaDados(parent, titulo, ICON_QUESTION, mensagem, lista.get(0));
		
		resizeCenterAndShow();
		while (!lista.isEmpty()) {
			panel_bottom.remove(lista.remove(0));
		}

		return option;
	}
	

	public <T extends Window> int showPerguntaOpcoes(T parent, String titulo, String mensagem, final String[] opcoes, char[] mnemonicos, int icone) {
		lista = new ArrayList<JButton>();
		for (int i = 0; i < opcoes.length; i++) {
			JButton novo = new TDButton(opcoes[i]);
			if (i < mnemonicos.length) {
				novo.setMnemonic(mnemonicos[i]);
			}
			novo.addKeyListener(new AcaoBotao(i));
			novo.addMouseListener(new AcaoBotao(i));
			final int posicao = i; 
			final String[] opcoesAction = opcoes;
			novo.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					// This listener is attached only to the new option button, so the text match
					// sets option to that button's position in opcoes.
					if (e.getSource() == button_cancel) {
						option= OPCAO_CANCEL;
					} else if (e.getSource() == button_nao) {
						option = OPCAO_NAO;
					} else  if (e.getSource() == button_ok) {
						option = OPCAO_OK;
					} else if (e.getSource() == button_sim) {
						option = OPCAO_SIM;
					} else if ( ((TDButton)e.getSource()).
							getText().
							equals(opcoesAction[posicao]) )  {
						option = posicao; 
					}
					dlg.dispose();
				}
			});
			panel_bottom.add(novo);
			lista.add(novo);
		}
		
		ImageIcon imageIcon = null;
		// 0 to 3 select question, error, warning and info; any other value falls back to question.
		switch (icone) {
			case 0: {
				imageIcon = ICON_QUESTION;
				break;
			}
			case 1: {
				imageIcon = ICON_ERROR;
				break;
			}
			case 2: {
				imageIcon = ICON_WARNING;
				break;
			}
			case 3: {
				imageIcon = ICON_INFO;
				break;
			}
			default: {
				imageIcon = ICON_QUESTION;
				break;
			}
		}
		
		this.parent = parent;
		
		
		preparaDados(parent, titulo, imageIcon, mensagem, lista.get(0));
		
		resizeCenterAndShow();
		while (!lista.isEmpty()) {
			panel_bottom.remove(lista.remove(0));
		}
		return option;
	}
	
	
	
	public <T extends Window> String showDigitacao(T parent, String titulo, String mensagem) {		
		return showDigitacao(parent, titulo, mensagem, "");
	}
	
	
	public <T extends Window> String showDigitacao(T parent, String titulo, String mensagem, String valor_predefinido) {
		
		// The text field keeps its value between calls, so it is set every time.
		text_field.setText(valor_predefinido);
		
		preparaDados(parent, titulo, ICON_INFO, mensagem, text_field);

		addBotoes(new JButton[]{button_ok});
		// The input row is shown only while this call's dialog is open.
		panel_input.setVisible(true);
		resizeCenterAndShow();
		panel_input.setVisible(false);
		
		// Returns the trimmed text however the dialog was closed.
		return text_field.getText().trim();
	}
	
	
	
	<T extends Window> void preparaDados(T parent, String titulo, Icon icon, String mensagem, JComponent selecionado) {
		// Each call builds a new JDialog over the shared panels and buttons. toFocus decides which
		// component gets focus when the dialog shows.
		novoDialog(parent);
		init();
		dlg.setTitle(titulo);
		setIcon(icon);
		// A null message shows the title as the message text.
		setMessage(mensagem == null ? titulo : mensagem);
		toFocus = selecionado;
	}
	
	
	private void resizeCenterAndShow() {
			
		FontMetrics metrics = label_msg.getFontMetrics(label_msg.getFont());
		
		String text = this.label_msg.getText();
		
		int linhas = getNumLinhas(text);
		int largura = getMaxLargura(text, metrics) + SANGRIA_TEXTO;
		int botoes = getEspacoBotoes();
		int altura = linhas * metrics.getHeight();
		
		// Limit the width; lines wider than the limit wrap and add height
		largura = Math.max(botoes, largura);
		if (largura > MAX_TAMANHO) {
			largura = MAX_TAMANHO;
			// Each line at least MAX_TAMANHO wide adds one font height, to leave room for the
			// label's wrapping.
			altura += contaLinhasGigantes(text, metrics) * metrics.getHeight();
		}
		
		dlg.getSize();
		
		Dimension frmSize = null;
		
		// Center over the parent when it is on screen, otherwise over the default screen
		if (parent == null || !verificarPaiVisivel()) {
			GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
			frmSize = new Dimension(gd.getDisplayMode().getWidth(), gd.getDisplayMode().getHeight());
		} else {
			// This width is the parent's right edge plus its left offset, so halving it and
			// subtracting half the dialog width centers the dialog on the parent. A parent at
			// x=100 that is 800 wide gives 1000, and a 400-wide dialog lands at x=300.
			frmSize = new Dimension((int)(parent.getWidth() + parent.getLocationOnScreen().getX()*2), (int)(parent.getHeight() + parent.getLocationOnScreen().getY()));
		}
		
		int posX = (int) ((frmSize.getWidth() - largura) /2);
		int posY = (int) ((frmSize.getHeight() - altura)/2);

		// The height is the text height added to the dialog's current height, which is reset to
		// 100 after each close. For 3 lines with a font height of 16, the dialog becomes 100 + 48
		// = 148 pixels tall.
		dlg.setBounds(posX, posY, largura, dlg.getSize().height + altura);
		dlg.setAlwaysOnTop(true);
		dlg.paint(dlg.getGraphics());
		dlg.requestFocus();

		// The dialog is modal, so this call blocks until a listener disposes it; option is read
		// only after that.
		dlg.setVisible(true);
		
		// Runs after the dialog has closed. Hiding the shared buttons and restoring 170x100 makes
		// the next call start from the same base height and show only the buttons it turns on.
		button_ok.setVisible(false);
		button_sim.setVisible(false);
		button_nao.setVisible(false);
		button_cancel.setVisible(false);

		dlg.setPreferredSize(new Dimension(170, 100));
		dlg.setSize(new Dimension(170, 100));
	}
	
	private boolean verificarPaiVisivel() {
		try {
			// getLocationOnScreen throws when the parent is not showing; that reports it as not
			// visible, so the dialog centers on the screen.
			parent.getLocationOnScreen();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	private int contaLinhasGigantes(String html_text, FontMetrics metrics) {
		String[] linhas = html_text.replaceAll("\\<.*?\\>", "").split("<br>");
		int linhas_gigantes = 0;
		for (int i = 0; i < linhas.length; i++) {
			if (metrics.stringWidth(linhas[i]) >= MAX_TAMANHO) {
				linhas_gigantes++;
			}
		}
		return linhas_gigantes;
	}
	
	
	private int getEspacoBotoes() {
		// Every component in panel_bottom must be a JButton, or the casts below throw.
		Component[] botoes = panel_bottom.getComponents();
		int espaco = 0;
		for (int i = 0; i < botoes.length; i++) {
			if (((JButton)botoes[i]).isVisible()) {
				espaco += ((JButton)botoes[i]).getPreferredSize().width;
			}
		}
		// Gaps are counted for every component in the row, hidden ones included, plus one outer
		// gap. With the default gap of 5, two visible 70-pixel buttons among six components give
		// 140 + 35 + 10 = 185.
		espaco += ((FlowLayout)panel_bottom.getLayout()).getHgap() * (botoes.length + 1);
		espaco += SANGRIA_BOTOES;
		return espaco;

	}
	
	private int getMaxLargura(String html_text, FontMetrics metrics) {
	    
		String[] linhas = html_text.split("<br>");

		int max = 0; 
		for (int i = 0; i < linhas.length; i++) {
			String linha = linhas[i];
			// Drops short tags such as <html>, </html> and <b>, so only visible text is measured.
			linha = linha.replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", "");
			int tamanho = metrics.stringWidth(linha);
			if (tamanho > max) {
				max = tamanho;
			}
		}
		
		return max;
	}
	
	
	private int getNumLinhas(String html_text) {
	    
		String[] linhas = html_text.split("<br>");
		
		return linhas.length; 

	}
	
	
	private void setMessage(String msg) {
		// Wrapping in html lets the label render line breaks. Newlines become <br>, so
		// getNumLinhas and getMaxLargura can split on them: "a\nb" becomes "<html>a<br>b</html>",
		// which is two lines.
		msg = "<html>" + msg.replaceAll("\n", "<br>") + "</html>"; 
		this.label_msg.setText(msg);
		this.label_msg.getFontMetrics(this.label_msg.getFont()).getLineMetrics(msg, label_msg.getGraphics());
	}
	

	private void setIcon(Icon icon) {
		this.label_icon.setIcon(icon);
	}
	
	private void addBotoes(JButton... buttons) {
		
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setVisible(true);
		}
		
	}
	
	/**
	 * Binds a button to a fixed return code. A mouse press or Enter/Space stores the code in
	 * option and disposes the dialog, which releases the modal show.
	 */
	class AcaoBotao implements MouseListener, KeyListener {

		int opcao = 0;
		
		AcaoBotao(int option) {
			opcao = option; 
		}
		
		@Deprecated
		public void keyTyped(KeyEvent e) {
			
		}

		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
				option = opcao;
				dlg.dispose();
				// Clearing the key code keeps the same Enter or Space press from being handled
				// again by other listeners once the dialog is gone.
				e.setKeyCode(KeyEvent.VK_UNDEFINED);
			}
		}

		@Deprecated
		public void keyReleased(KeyEvent e) {
			
		}

		@Deprecated
		public void mouseClicked(MouseEvent e) {
			
		}

		/**
		 * The choice is taken on press, not on click, so releasing outside the button still
		 * selects it.
		 */
		public void mousePressed(MouseEvent e) {
			option = opcao;
			dlg.dispose();
		}

		@Deprecated
		public void mouseReleased(MouseEvent e) {
			
		}

		@Deprecated
		public void mouseEntered(MouseEvent e) {
			
		}

		@Deprecated
		public void mouseExited(MouseEvent e) {
			
		}
		
	}
	
	private final Action acaoPadrao = new AbstractAction() {
        public void actionPerformed( ActionEvent e )
        {
        	if (e.getSource() == button_cancel) {
				option= OPCAO_CANCEL;
			} else if (e.getSource() == button_nao) {
				option = OPCAO_NAO;
			} else  if (e.getSource() == button_ok) {
				option = OPCAO_OK;
			} else if ( e.getSource() == button_sim ) {
				option = OPCAO_SIM;
			} 
            dlg.dispose();
        }
    };
	
    class TDKeyListener implements KeyListener {

		@Override
		public void keyPressed(KeyEvent e) {
	        Component c = (Component) e.getSource();
			// Up always moves focus back, but Left does so only on a button, so Left and Right
			// still move the caret inside a text field.
			if (e.getKeyCode() == KeyEvent.VK_UP || ( c instanceof JButton && e.getKeyCode() == KeyEvent.VK_LEFT)) {
				focoAnterior(c);
			} if (e.getKeyCode() == KeyEvent.VK_DOWN || ( c instanceof JButton && e.getKeyCode() == KeyEvent.VK_RIGHT)) {
				focoPosterior(c);
			} 
		}

		@Override
		public void keyReleased(KeyEvent e) {
			
		}

		@Override
		public void keyTyped(KeyEvent e) {
			
		}
		
		public void focoPosterior(Component c) {
			( c.getFocusCycleRootAncestor().getFocusTraversalPolicy() ).getComponentAfter(c.getFocusCycleRootAncestor(), c).requestFocus();
		}
		
		public void focoAnterior (Component c) {
			c.getFocusCycleRootAncestor().getFocusTraversalPolicy().getComponentBefore(c.getFocusCycleRootAncestor(), c).requestFocus();
		}
	}
    
    class TDFocusListener implements FocusListener {
		@Override
		public void focusGained(FocusEvent e) {
			JTextField f = (JTextField)e.getSource();
			// A focused text field gets the highlight color and selects its content; focusLost
			// restores the look-and-feel background.
			f.setBackground(ConstantesGerais.COR_FUNDO);
			f.selectAll();
		}

		@Override
		public void focusLost(FocusEvent e) {
			JTextField f = (JTextField)e.getSource();
			f.setBackground(UIManager.getColor("TextField.background"));
		}
    	
    }
    
    class TDButton extends JButton {
    	
    	TDButton(String text, char mnemonic) {
    		addKeyListener(new TDKeyListener());
    		setText(text);
    		setMnemonic(mnemonic);
    	}
    	
    	
    	TDButton (String text) {
    		addKeyListener(new TDKeyListener());
    		setText(text);
    	}
    	
    }
    
    class TDTextField extends JTextField {
    	
    	TDTextField() {

    		addKeyListener(new TDKeyListener());
    		addFocusListener(new TDFocusListener());
    	}
    }
}
