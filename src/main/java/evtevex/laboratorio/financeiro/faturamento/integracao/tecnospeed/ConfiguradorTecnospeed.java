/*
 * Modal Swing dialog that edits a branch's Tecnospeed integration settings and converts them to
 * and from an XML string. A caller gets it from novaInstancia, fills the fields with setXML, shows
 * it with exibirTela, then checks isOK and reads the edited values back with getXML. The OK button
 * closes the dialog only after the observation limit passes validation, while Cancel closes it and
 * leaves isOK false. The static buscaConfiguracoes reads a branch's stored XML from the database
 * so it can be passed to setXML.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.integracao.ConfiguradorIntegracao;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConfiguradorTecnospeed extends JDialog implements ConfiguradorIntegracao {

	/**
	 * setXML and getXML share these tag names, so renaming one changes the stored format and stops
	 * setXML from finding values saved under the old name.
	 */
	public static final String TAG_PORTA = "porta";
	public static final String TAG_URL = "url";
	public static final String TAG_SENHA = "senha";
	public static final String TAG_USUARIO = "usuario";
	public static final String TAG_GRUPO = "grupo";
	public static final String TAG_OBSERVACAO = "campoObs";
	public static final String TAG_CONFIGURACAO_TECNOSPEED = "configuracaoTecnospeed";

	private JPanel panel = new JPanel(new GridBagLayout());
	private JButton botaoCancelar = new JButton("Cancelar");
	private JButton botaoOK = new JButton("OK");
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	private JLabel labelUrl = new JLabel("URL:");
	private JLabel labelPorta = new JLabel("Porta:");
	private JLabel labelGrupo = new JLabel("Grupo:");
	private JLabel labelUsuario = new JLabel("Usuário:");
	private JLabel labelSenha = new JLabel("Senha:");
	private JLabel labelObservacao = new JLabel("Campo Obs:");
	private JLabel labelCaracteres = new JLabel("caracteres");

	private TTextField textUrl = new TTextField(40, TTextField.TEXTO);
	private TTextField textPorta = new TTextField(4, TTextField.TEXTO);
	private TTextField textGrupo = new TTextField(10, TTextField.TEXTO);
	private TTextField textUsuario = new TTextField(10, TTextField.TEXTO);
	private TTextField textSenha = new TTextField(10, TTextField.TEXTO);
	/**
	 * Created with TTextField.INTEIRO; camposValidos parses its text as the observation character
	 * limit.
	 */
	private TTextField textObservacao = new TTextField(4, TTextField.INTEIRO);

	/**
	 * Set only when OK is pressed with valid fields, and read through isOK after the modal dialog
	 * returns.
	 */
	private boolean ok = false;

	/**
	 * Picks the constructor that matches the owner's type; any other Window, or null, gives null,
	 * so callers must check the result.
	 */
	public static ConfiguradorTecnospeed novaInstancia(Window owner) {
		if (owner instanceof JFrame) {
			return new ConfiguradorTecnospeed((JFrame) owner, "Configuração Tecnospeed");
		} else if (owner instanceof JDialog) {
			return new ConfiguradorTecnospeed((JDialog) owner, "Configuração Tecnospeed");
		}

		return null;
	}

	private ConfiguradorTecnospeed(JDialog pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	private ConfiguradorTecnospeed(JFrame pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	/**
	 * Lays out six label and field rows in a GridBag grid, with labels in column 0, fields in
	 * column 1 and the buttons below. Because the dialog is modal, setVisible(true) blocks the
	 * caller until the dialog is hidden.
	 */
	private void montaTela() {
		this.getContentPane().setLayout(new BorderLayout());
		this.setSize(410, 240);
		this.setModal(true);
		this.setResizable(false);
		this.setLocationRelativeTo(getOwner());

		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());

		botaoOK.setMnemonic('O');
		botaoCancelar.setMnemonic('C');

		botaoOK.addActionListener(this);
		botaoCancelar.addActionListener(this);

		panel.setBorder(new TitledBorder("Configurações"));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;

		panel.add(labelPorta, c);
		c.gridx = 1;
		textPorta.setPreferredSize(new Dimension(100, 20));
		textPorta.setMinimumSize(new Dimension(100, 20));
		panel.add(textPorta, c);

		c.gridy++;
		c.gridx = 0;
		panel.add(labelGrupo, c);
		c.gridx = 1;
		textGrupo.setPreferredSize(new Dimension(100, 20));
		textGrupo.setMinimumSize(new Dimension(100, 20));
		panel.add(textGrupo, c);

		c.gridy++;
		c.gridx = 0;
		labelUsuario.setPreferredSize(new Dimension(80, 20));
		panel.add(labelUsuario, c);
		c.gridx = 1;
		textUsuario.setPreferredSize(new Dimension(100, 20));
		textUsuario.setMinimumSize(new Dimension(100, 20));
		panel.add(textUsuario, c);

		c.gridy++;
		c.gridx = 0;
		labelSenha.setPreferredSize(new Dimension(80, 20));
		panel.add(labelSenha, c);
		c.gridx = 1;
		textSenha.setPreferredSize(new Dimension(100, 20));
		textSenha.setMinimumSize(new Dimension(100, 20));
		panel.add(textSenha, c);

		c.gridy++;
		c.gridx = 0;
		labelUrl.setPreferredSize(new Dimension(80, 20));
		panel.add(labelUrl, c);
		c.gridx = 1;
		textUrl.setPreferredSize(new Dimension(310, 20));
		textUrl.setMinimumSize(new Dimension(310, 20));
		panel.add(textUrl, c);

		c.gridy++;
		// The last row gets weightx 1.0 so any extra width goes to the field column. A third
		// column holds the "caracteres" unit label, which does not stretch because fill is NONE.
		c.gridx = 0;
		labelObservacao.setPreferredSize(new Dimension(100, 20));
		panel.add(labelObservacao, c);
		c.gridx = 1;
		c.weightx = 1.0;
		textObservacao.setPreferredSize(new Dimension(100, 20));
		textObservacao.setMinimumSize(new Dimension(100, 20));
		panel.add(textObservacao, c);
		c.gridx = 2;
		c.weightx = 0.0;
		labelCaracteres.setPreferredSize(new Dimension(50, 20));
		c.fill = GridBagConstraints.NONE;
		panel.add(labelCaracteres, c);

		// PAINEL
		panelBotoes.add(botaoOK);
		panelBotoes.add(botaoCancelar);

		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(ScreenUtil.criarBordaVazia());
		p.add(panel, BorderLayout.CENTER);

		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(panelBotoes, BorderLayout.SOUTH);

		Funcoes.montaEnter(panel);
		Funcoes.montaEnter(panelBotoes);

		// The uppercase setting is applied again now that every field is in the content pane.
		Funcoes.defineUpperCase(getContentPane(), ParametrosGerais.getUpperCase());
	}

	/**
	 * Loads each value found under its tag into the matching field. A missing or blank value
	 * leaves that field's current text unchanged rather than clearing it.
	 */
	public void setXML(String xml) {
		String grupo = StringUtil.getValor(xml, TAG_GRUPO);
		String usuario = StringUtil.getValor(xml, TAG_USUARIO);
		String senha = StringUtil.getValor(xml, TAG_SENHA);
		String url = StringUtil.getValor(xml, TAG_URL);
		String porta = StringUtil.getValor(xml, TAG_PORTA);
		String observacao = StringUtil.getValor(xml, TAG_OBSERVACAO);

		if (!Funcoes.textoVazio(grupo)) {
			textGrupo.setText(grupo);
		}

		if (!Funcoes.textoVazio(usuario)) {
			textUsuario.setText(usuario);
		}

		if (!Funcoes.textoVazio(senha)) {
			textSenha.setText(senha);
		}

		if (!Funcoes.textoVazio(url)) {
			textUrl.setText(url);
		}

		if (!Funcoes.textoVazio(porta)) {
			textPorta.setText(porta);
		}

		if (!Funcoes.textoVazio(observacao)) {
			textObservacao.setText(observacao);
		}
	}

	/**
	 * Builds the configuration element from the current field texts, including empty ones. If
	 * closing the element fails, an error message is shown and whatever the builder holds is still
	 * returned.
	 */
	public String getXML() {
		XMLStringBuilder xml = new XMLStringBuilder();
		xml.abrir(TAG_CONFIGURACAO_TECNOSPEED);
		xml.escrever(TAG_GRUPO, textGrupo.getText());
		xml.escrever(TAG_USUARIO, textUsuario.getText());
		xml.escrever(TAG_SENHA, textSenha.getText());
		xml.escrever(TAG_URL, textUrl.getText());
		xml.escrever(TAG_PORTA, textPorta.getText());
		xml.escrever(TAG_OBSERVACAO, textObservacao.getText());

		try {
			xml.fechar(TAG_CONFIGURACAO_TECNOSPEED);
		} catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível obter o xml de configuração da tecnospeed. \n"
					+ e.getMessage(), e.getStackTrace());
		}

		return xml.getXML();
	}

	public boolean isOK() {
		return ok;
	}

	public void exibirTela(boolean exibirTela) {
		setVisible(exibirTela);
	}

	/**
	 * Both buttons hide the dialog, which releases the modal caller; only OK, and only after
	 * camposValidos succeeds, sets ok.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == botaoCancelar) {
			setVisible(false);
		} else if (e.getSource() == botaoOK) {
			if (camposValidos()) {
				ok = true;
				setVisible(false);
			}
		}
	}

	/**
	 * An empty observation limit is accepted; otherwise the number must be at most 8000. For
	 * example, 8000 passes, while 8001 shows a warning, moves focus to the field and keeps the
	 * dialog open.
	 */
	private boolean camposValidos() {
		if (!Funcoes.textoVazio(textObservacao.getText())
				&& Integer.parseInt(textObservacao.getText()) > 8000) {
			Funcoes.mensagem(Laboratorio.getInstancia(),
					"A quantidade máxima permitida para o Campo Observação é de 8000 caracteres.",
					JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textObservacao);
			return false;
		}

		return true;
	}

	/**
	 * Returns the fil_confignfse text for the branch, or null when the code is not an integer, no
	 * row matches, or the query raises SQLException. For " 12 ", the trimmed code gives the
	 * condition fil_codigo = 12, and the statement is closed in every case.
	 */
	public static String buscaConfiguracoes(String filial) {
		// o código da filial vai direto no SQL, então só códigos numéricos são aceitos
		if (filial == null || !filial.trim().matches("-?\\d+")) {
			return null;
		}

		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.append("select fil_confignfse from filiais_postocoleta ");
		buf.append(" where fil_codigo = ").append(filial.trim());

		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());

			if (!rs.next()) {
				return null;
			}

			return rs.getString("fil_confignfse");
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			Conexao.fecharStatement(st);
		}
	}
}
