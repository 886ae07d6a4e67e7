package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DocumentoMascara;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Exibido quando algum valor absurdo for digitado em algum campo numerico.
 * Solicita a redigitacao do valor ou a digitacao de uma senha.
 */
class DialogoAbsurdo extends JDialog
implements
ActionListener,
DisposeListener
{
	/** Deve redigitar o campo. */
	public static final int REDIGITAR = 0;

	/** Deve digitar a senha para continuar. */
	public static final int SENHA     = 1;

	private JTextField textCampo;
	private JButton    buttonOk        = new JButton("OK");
	private JButton    buttonCancelar  = new JButton("Cancelar");
	private int        tipo;
	private String     masc;
	private String     senha;
	private boolean    ok              = false;

	/**
	 * Cria uma nova instancia de dialogo absurdo.
	 * 
	 * @param pai
	 *            componente que deve ser o pai do dialogo. pode ser uma janela
	 *            ou um dialogo.
	 * @param tipo
	 *            tipo de dialogo. Valores absurdos sao diferentes das senhas de
	 *            liberacao.
	 * @param masc
	 *            mascara para os valor digitado.
	 * @return o dialogo criado, ou null se o pai nao for janela nem dialogo.
	 */
	public static DialogoAbsurdo novaInstancia(Object pai, int tipo,
			String masc) {
		if (pai instanceof Frame) {
			return new DialogoAbsurdo((Frame) pai, tipo, masc);
		} else if (pai instanceof Dialog) {
			return new DialogoAbsurdo((Dialog) pai, tipo, masc);
		}
		// Callers must handle null when the owner is neither a Frame nor a Dialog.
		return null;
	}

	// Construtores

	/**
	 * Cria um novo dialogo modal para valores absurdos ou senhas.
	 * Este dialogo tera como proprietario o frame informado. Se o frame
	 *            for um Laboratorio, o dialogo sera registrado como
	 *            DisposeListener dele.
	 * 
	 * @param pai
	 *            proprietario do dialogo.
	 * @param tipo
	 *            valor absurdo ou senha. Veja as constantes dessa classe.
	 * @param masc
	 *            mascara para o valor que sera digitado.
	 */
	public DialogoAbsurdo(Frame pai, int tipo, String masc) {
		super(pai, "Valor absurdo", true);
		// Only owners that are a Laboratorio get this registration; the Dialog constructor
		// registers nothing.
		if (pai instanceof Laboratorio) {
			((Laboratorio)pai).addDisposeListener(this);
		}
		// iniciar sets the 300x100 size, so it must run before centralizar centers the dialog by
		// that size.
		iniciar(tipo, masc);
		ScreenUtil.centralizar(this);
	}

	/**
	 * Cria um novo dialogo modal para valores absurdos ou senhas.
	 * @param pai
	 *            proprietario do dialogo.
	 * @param tipo
	 *            valor absurdo ou senha. Veja as constantes dessa classe.
	 * @param masc
	 *            mascara para o valor que sera digitado.
	 */
	public DialogoAbsurdo(Dialog pai, int tipo, String masc) {
		super(pai, "Valor absurdo", true);
		iniciar(tipo, masc);
		ScreenUtil.centralizar(this);
	}

	// Interface ActionListener

	/**
	 * Interface ActionListener. 
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == buttonOk || o == buttonCancelar) {
			// ok is true only for the OK button. Closing the dialog any other way leaves the
			// previous value, which starts as false.
			ok = o == buttonOk;
			dispose();
		}
	}

	// Outros metodos.

	/**
	 * Define se a janela deve estar visivel. Emite um bip ao exibir.
	 */
	public void setVisible(boolean b) {
		if (b) {
			Toolkit.getDefaultToolkit().beep();
		}
		super.setVisible(b);
	}

	/**
	 * Configura o campo de texto do dialogo com a mascara e a aparencia do
	 * campo informado.
	 * 
	 * @param campo
	 *            campo de referencia.
	 */
	public void setCampo(CampoDigitacao campo) {
		// Does nothing when campo is null. textCampo is always set by iniciar in the constructor,
		// so only campo decides.
		if (campo != null && textCampo != null) {
			textCampo.setDocument(new DocumentoMascara(textCampo, masc));
			textCampo
					.setHorizontalAlignment(campo.getHorizontalAlignment());
			textCampo.setForeground(campo.getForeground());
			textCampo.setBackground(campo.getBackground());
			textCampo.setPreferredSize(campo.getSize());
			// The width follows the reference field. A 100-pixel field gives 300, the same as the
			// initial size set in iniciar.
			setSize(new Dimension(campo.getWidth() + 200, getHeight()));
		}
	}

	/**
	 * Define a senha a ser digitada.
	 */
	public void setSenha(String senha) {
		this.senha = senha;
	}

	/**
	 * Captura o valor digitado.
	 * 
	 * @return valor digitado.
	 */
	public String getValor() {
		// Until setCampo installs a DocumentoMascara, the field keeps its default document and
		// this returns null.
		if (textCampo.getDocument() instanceof DocumentoMascara) {
			return ((DocumentoMascara) textCampo.getDocument())
					.getValor();
		}
		return null;
	}

	/**
	 * Verifica se o usuario clicou no botao ok.
	 * 
	 * @return verdadeiro se clicou em ok, senao falso.
	 */
	public boolean ok() {
		return ok;
	}

	// Metodos privados

	private void iniciar(int tipo, String masc) {
		this.tipo = tipo;
		this.masc = masc;

		// Ao exibir o dialogo, passa o foco para o campo de texto.

		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				// Focus is requested when the dialog is shown, since the field cannot take focus
				// before it is displayed.
				ScreenUtil.requisitarFoco(textCampo);
			}
		});

		// Montar componentes.

		Container c = getContentPane();
		JPanel painel;
		c.setLayout(new BorderLayout());
		c.add(painel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)),
				BorderLayout.SOUTH);
		painel.setPreferredSize(new Dimension(10, 35));
		painel.setBorder(BorderFactory.createEtchedBorder());
		painel.add(buttonOk);
		painel.add(buttonCancelar);
		c.add(painel = new JPanel(new BorderLayout()), BorderLayout.CENTER);
		// From here on, components go into the center panel: 3-pixel spacers above and below, the
		// label on the left, the field on the right.
		c = painel;
		c.add(painel = new JPanel(), BorderLayout.NORTH);
		painel.setPreferredSize(new Dimension(3, 3));
		c.add(painel = new JPanel(), BorderLayout.SOUTH);
		painel.setPreferredSize(new Dimension(3, 3));
		c.add(new JLabel(tipo == REDIGITAR ? "Redigite o valor:"
							 : "Digite a senha:"), BorderLayout.CENTER);
		// Any tipo other than REDIGITAR gets a JPasswordField, so SENHA input is masked and the
		// label below reads "Digite a senha:".
		c.add(textCampo = tipo == REDIGITAR ? new JTextField()
					: new JPasswordField(), BorderLayout.EAST);

		// Eventos.

		buttonOk.addActionListener(this);
		buttonOk.setMnemonic('O');
		buttonCancelar.addActionListener(this);
		buttonCancelar.setMnemonic('C');
		setSize(new Dimension(300, 100));
		definirTeclas();
	}

	private void definirTeclas() {
		if (getContentPane() instanceof JComponent) {
			JComponent c = (JComponent) getContentPane();
			ScreenUtil.addActionMap(c, KeyStroke.getKeyStroke(
					KeyEvent.VK_ENTER, 0, false), "enter",
					new AbstractAction() {
						public void actionPerformed(ActionEvent e) {
							// doClick goes through actionPerformed, so Enter sets ok and disposes
							// exactly like clicking OK.
							buttonOk.doClick();
						}
					});
			ScreenUtil.addActionMap(c, KeyStroke.getKeyStroke(
					KeyEvent.VK_ESCAPE, 0, false), "esc",
					new AbstractAction() {
						public void actionPerformed(ActionEvent e) {
							buttonCancelar.doClick();
						}
					});
		}
	}
}
