package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Lets the user give either a guide number or a password, never both. Only the value for the
 * selected radio button is kept after OK.
 */
public class ConsultaStatusGuiaUnimedBaixaMogiana extends AbstractDialogoOKCancelar implements ActionListener {

	private JRadioButton radioGuia = new JRadioButton("Guia:");
	private JRadioButton radioSenha = new JRadioButton("Senha:");

	private TTextField textGuia = new TTextField(25, TTextField.TEXTO);
	private TTextField textSenha = new TTextField(25, TTextField.TEXTO);

	private String guia = "";
	private String senha = "";

	/**
	 * Returns null when the owner is neither a Frame nor a Dialog, so callers must check the
	 * result.
	 */
	public static ConsultaStatusGuiaUnimedBaixaMogiana novaInstancia(Object owner) {
		if (owner instanceof Frame) {
			return new ConsultaStatusGuiaUnimedBaixaMogiana((Frame) owner);
		} else if (owner instanceof Dialog) {
			return new ConsultaStatusGuiaUnimedBaixaMogiana((Dialog) owner);
		} else {
			return null;
		}
	}

	/**
	 * Construtor padrão. Apenas monta a tela chamando (this).
	 * 
	 * @see #montaTela()
	 * @param owner O frame ao qual esta janela pertence.
	 */
	public ConsultaStatusGuiaUnimedBaixaMogiana(Frame owner) {
		super(owner, "Consulta status guia");
		montaTela();
		setLocationRelativeTo(owner);
	}

	/**
	 * Construtor padrão. Apenas monta a tela chamando (this).
	 * 
	 * @see #montaTela()
	 * @param owner O dialog ao qual esta janela pertence.
	 */
	public ConsultaStatusGuiaUnimedBaixaMogiana(Dialog owner) {
		super(owner, "Consulta status guia");
		montaTela();
		setLocationRelativeTo(owner);
	}

	/** Montagem da tela. */
	private void montaTela() {

		setSize(new Dimension(300, 200));
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
		setResizable(false);

		JPanel panelCentral = getPanelCentral();
		panelCentral.setLayout(new GridBagLayout());
		panelCentral.setBorder(BorderFactory.createTitledBorder("Informe uma Guia ou Senha:"));
		panelCentral.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 0, 0);
		panelCentral.add(radioGuia, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(1, 5, 0, 5);
		c.weightx = 1;
		textGuia.setSize(new Dimension(20, 100));
		panelCentral.add(textGuia, c);
		
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 1, 0, 0);
		panelCentral.add(radioSenha, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.insets = new Insets(10, 5, 0, 5);
		textSenha.setSize(new Dimension(20, 100));
		panelCentral.add(textSenha, c);
		
		getBotaoOK().setText("Consultar");
		
		// Both fields start disabled. Each one is enabled only when its radio button is chosen, so
		// nothing can be typed until an option is picked.
		textGuia.setEnabled(false);
		textSenha.setEnabled(false);
		
		// The radio buttons are not in a ButtonGroup, so these listeners keep them exclusive by
		// hand and clear the other field. Clicking a selected button again unselects it without
		// changing the fields. validaCampos then rejects OK with the "neither selected" message.
		radioGuia.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (radioGuia.isSelected()) {
					radioSenha.setSelected(false);
					textSenha.setText("");
					textGuia.setEnabled(true);
					textSenha.setEnabled(false);
					ScreenUtil.requisitarFoco(textGuia);
				}
			}
			
		});
		
		radioSenha.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (radioSenha.isSelected()) {
					radioGuia.setSelected(false);
					textGuia.setText("");
					textGuia.setEnabled(false);
					textSenha.setEnabled(true);
					ScreenUtil.requisitarFoco(textSenha);
				}
			}
			
		});
	}

	/**
	 * Atende aos eventos de pressionamento dos botões OK e Cancelar. Caso o OK
	 * seja pressionado, validam os campos e seta sta de acordo uma <b>guia</b>,
	 * <b>senha</b> .
	 * 
	 * @see evtevex.comum.padroes.AbstractDialogoOKCancelar#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		Object o = e.getSource();
		if (o == buttonOK) {

			if (!validaCampos()) {
				return;
			}
			
			// Only the selected option is stored. The other getter keeps its earlier value, which
			// is empty on a new dialog.
			if (radioSenha.isSelected()){
				setSenha(textSenha.getText());
			} else if (radioGuia.isSelected()){
				setGuia(textGuia.getText());
			}
		}

		// Cancel always reaches super. OK reaches it only after validation passes, because a
		// failed check returns above.
		super.actionPerformed(e);
	}

	/**
	 * Valida campos da tela. Caso os dados não sejam válidos, é emita a
	 * mensagem de acordo.
	 * 
	 * @return <code>true</code> Se a validação dos campos aconteceu sem
	 *         problemas. <code>false</code> Se houve alguma inconsistência na
	 *         validação e a ação do usuário deve ser cancelada.
	 */
	public boolean validaCampos() {
		
		// The empty-field checks run first. The last check fires only when no radio button is
		// selected.
		if (radioGuia.isSelected() && Funcoes.textoVazio(textGuia.getText())) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "É obrigatório informar a Guia.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		if (radioSenha.isSelected() && Funcoes.textoVazio(textSenha.getText())) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "É obrigatório informar a Senha.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		
		if (!radioGuia.isSelected() && !radioSenha.isSelected()) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Informe a Guia ou Senha para consulta.", Funcoes.MENSAGEM_AVISO);
			return false;
		}

		return true;
	}

	public String getGuia() {
		return guia;
	}

	public void setGuia(String guia) {
		this.guia = guia;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}	
	
}
