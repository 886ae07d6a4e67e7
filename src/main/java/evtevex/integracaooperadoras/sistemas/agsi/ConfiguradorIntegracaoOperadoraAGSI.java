/*
 * A dialog with OK and Cancel for editing an agreement's AGSI settings: terminal number, login,
 * password and web-service address. setXML fills the fields from a stored configuration, but only
 * when its protocolo value names AGSI. getXML writes the fields back inside an integracaooperadora
 * element that carries that same protocolo. acaoOk refuses OK until all four fields are filled.
 * novaInstancia picks the constructor that matches the parent window type, and both constructors
 * build the layout through montaTela.
 */
package evtevex.integracaooperadoras.sistemas.agsi;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class ConfiguradorIntegracaoOperadoraAGSI extends AbstractDialogoOKCancelar {

	private static String TITULO = "Configurando AGSI Sistemas";

	private JLabel labelTerminal = new JLabel("Terminal:");
	private JLabel labelUsuario = new JLabel("Usuário (login):");
	private JLabel labelSenha = new JLabel("Senha (login):");
	private JLabel labelLinkWS = new JLabel("Web Service:");

	private TTextField txtTerminal = new TTextField(350, TTextField.INTEIRO);
	private TTextField txtUsuario = new TTextField(350);
	private TTextField txtSenha = new TTextField(350);
	private TTextField txtLinkWS = new TTextField(350);
	
	/**
	 * A parent that is not a Dialog is cast to Frame, so passing any other kind of Window fails
	 * with ClassCastException.
	 */
	public static ConfiguradorIntegracaoOperadoraAGSI novaInstancia(Window pai) {
		if (pai instanceof Dialog)
			return new ConfiguradorIntegracaoOperadoraAGSI((Dialog) pai);
		else
			return new ConfiguradorIntegracaoOperadoraAGSI((Frame) pai);
	}

	public ConfiguradorIntegracaoOperadoraAGSI(Dialog pai) {
		super(pai, TITULO);
		montaTela();
	}

	public ConfiguradorIntegracaoOperadoraAGSI(Frame pai) {
		super(pai, TITULO);
		montaTela();
	}

	private void montaTela() {
		setResizable(false);
		setSize(new Dimension(480, 175));
		ScreenUtil.centralizar(this);


		// The terminal field gets a fixed 355-pixel width. The other three fields get a 1-pixel
		// preferred width and stretch through horizontal fill and weightx 1.0.
		txtTerminal.setPreferredSize(new Dimension(355, 20));
		txtTerminal.setMinimumSize(txtTerminal.getPreferredSize());
		txtTerminal.setHorizontalAlignment(SwingConstants.LEFT);

		txtUsuario.setPreferredSize(new Dimension(1, 20));
		txtUsuario.setMinimumSize(txtUsuario.getPreferredSize());

		txtSenha.setPreferredSize(new Dimension(1, 20));
		txtSenha.setMinimumSize(txtSenha.getPreferredSize());

		txtLinkWS.setPreferredSize(new Dimension(1, 20));
		txtLinkWS.setMinimumSize(txtLinkWS.getPreferredSize());

		montaListeners();

		getPanelCentral().setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.gridheight = 1;

		c.gridx = 0; 
		c.gridy = 0; 
		c.insets = new Insets(1, 10, 0, 0);
		c.weightx = 0.0; 
		c.weighty = 0.0;
		getPanelCentral().add(labelTerminal, c);
		// Fill stays HORIZONTAL for every later component, labels included. Each row resets
		// gridwidth to 1 and weightx to 0.0 before adding its label, so the label column stays
		// narrow while the fields take the extra width.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx++;
		getPanelCentral().add(txtTerminal, c);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		getPanelCentral().add(labelUsuario, c);
		c.gridx++;
		c.gridwidth = 3;
		c.weightx = 1.0;
		getPanelCentral().add(txtUsuario, c);

		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.weightx = 0.0;
		getPanelCentral().add(labelSenha, c);
		c.gridx++;
		c.gridwidth = 3;
		c.weightx = 1.0;
		getPanelCentral().add(txtSenha, c);

		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.weightx = 0.0;
		getPanelCentral().add(labelLinkWS, c);
		c.gridx++;
		c.gridwidth = 3;
		c.weightx = 1.0;
		getPanelCentral().add(txtLinkWS, c);

		ScreenUtil.requisitarFoco(txtTerminal);
	}

	private void montaListeners() {
		KeyAdapter keyAdapter = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_F2:
				}
			}
		};

		txtTerminal.addKeyListener(keyAdapter);

		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				super.windowOpened(e);
				// Focus is requested again once the window opens, because a Swing component
				// generally cannot take focus before its window is displayed.
				ScreenUtil.requisitarFoco(txtTerminal);
			}
		});
	}

	/**
	 * Reads the protocolo value and compares it, with case significant, against the AGSI
	 * description "AGSI Sistemas". getXML writes that same text, so a configuration saved by this
	 * dialog is recognized.
	 */
	public static boolean isAGSI(String xml) {
		return StringUtil.getValor(xml, "protocolo").equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.AGSI.getDescricao());
	}

	/**
	 * Fields stay unchanged in three cases: empty input, another protocol, or an empty
	 * integracaooperadora element. Inside the element each field is set only when its value is
	 * non-empty, so a missing tag keeps whatever that field already holds.
	 */
	public void setXML(String xml) {
		if (Funcoes.textoVazio(xml))
			return;

		if (!isAGSI(xml))
			return;

		// From here on, xml holds only the content of the integracaooperadora element, and the
		// four values are read from it.
		xml = StringUtil.getValor(xml, "integracaooperadora");
		if (Funcoes.textoVazio(xml))
			return;

		String aux = StringUtil.getValor(xml, "terminal");
		if (!Funcoes.textoVazio(aux))
			txtTerminal.setText(aux);

		aux = StringUtil.getValor(xml, "login");
		if (!Funcoes.textoVazio(aux))
			txtUsuario.setText(aux);

		aux = StringUtil.getValor(xml, "senha");
		if (!Funcoes.textoVazio(aux))
			txtSenha.setText(aux);

		aux = StringUtil.getValor(xml, "enderecoWebService");
		if (!Funcoes.textoVazio(aux))
			txtLinkWS.setText(aux);
	}

	/**
	 * The terminal is written as typed, while the other three values are trimmed. If the builder
	 * fails, the error is shown to the user and null is returned instead of a partial XML.
	 */
	public String getXML() {
		XMLStringBuilder xml = new XMLStringBuilder();

		try {
			xml.abrir("integracaooperadora");
			xml.escrever("protocolo", FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.AGSI.getDescricao());
			xml.escrever("terminal", txtTerminal.getText());
			xml.escrever("login", txtUsuario.getText().trim());
			xml.escrever("senha", txtSenha.getText().trim());
			xml.escrever("enderecoWebService", txtLinkWS.getText().trim());
			xml.fechar("integracaooperadora");
		} catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível criar o XML de configuração", e.getStackTrace());
			return null;
		}

		return xml.getXML();
	}

	@Override
	protected boolean acaoOk() {
		// Checks run in field order and stop at the first problem, moving focus to that field. The
		// terminal is also rejected when its label text reads "Não cadastrado".
		if (Funcoes.textoVazio(txtTerminal) || labelTerminal.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this, "O Terminal deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(txtTerminal);
			return false;
		}

		if (Funcoes.textoVazio(txtUsuario)) {
			Funcoes.mensagem(this, "O login de acesso do laboratório deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(txtUsuario);
			return false;
		}

		if (Funcoes.textoVazio(txtSenha)) {
			Funcoes.mensagem(this, "A senha de acesso do laboratório deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(txtSenha);
			return false;
		}
		
		if (Funcoes.textoVazio(txtLinkWS)) {
			Funcoes.mensagem(this, "O endereço do Web Service para envio dos resultados deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(txtLinkWS);
			return false;
		}
		
		return true;
	}
}
