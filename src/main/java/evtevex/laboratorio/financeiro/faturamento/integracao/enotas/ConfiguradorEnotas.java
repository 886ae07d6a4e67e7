/*
 * Modal Swing dialog that edits the eNotas connection settings and converts them to and from an
 * XML fragment for the ConfiguradorIntegracao contract. A caller obtains it through novaInstancia,
 * loads saved values with setXML and shows it with exibirTela(true), which blocks because the
 * dialog is modal. Afterwards the caller checks isOK and reads getXML. The dialog is itself the
 * listener for both buttons: Cancel only hides it, while OK hides it only after validation passes.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas;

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
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConfiguradorEnotas extends JDialog implements ConfiguradorIntegracao {
	/**
	 * Element names shared by getXML and setXML; renaming one means values saved under the old
	 * name are no longer read back.
	 */
	public static final String TAG_CONFIGURACAO = "configuracaoEnotas";
	public static final String TAG_ENDERECO_API = "enderecoAPI";
	public static final String TAG_CODIGO_THREAD = "codigoThread";
	public static final String TAG_CHAVE = "chave";
	public static final String TAG_EMPRESA_ID = "empresaId";
	public static final String TAG_AMBIENTE_PRODUCAO = "ambienteProducao";
	public static final String TAG_OBSERVACAO = "campoObs";
	public static final String TAG_IGNORAR_TRIBUTACAO = "ignorarTributacao";
	public static final String TAG_IGNORAR_LISTA_SERVICO = "ignorarListaServico";
	public static final String TITULO = "Configuração ENotas";
	
	private JPanel panel = new JPanel(new GridBagLayout());
	private JButton botaoCancelar = new JButton("Cancelar");
	private JButton botaoOK = new JButton("OK");
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JLabel labelEnderecoAPI = new JLabel("Endereço API:");
	private JLabel labelCodigoThread = new JLabel("Código Thread:");
	private JLabel labelChave = new JLabel("Chave:");
	private JLabel labelEmpresaId = new JLabel("Empresa ID:");
	private JLabel labelObservacao = new JLabel("Campo Obs:");
	private JLabel labelCaracteres = new JLabel("caracteres");
	private TTextField textEnderecoAPI = new TTextField(200, TTextField.TEXTO);
	private TTextField textCodigoThread = new TTextField(10, TTextField.INTEIRO);
	private TTextField textChave = new TTextField(200, TTextField.TEXTO);
	private TTextField textEmpresaId = new TTextField(200, TTextField.TEXTO);
	/**
	 * Read by camposPreenchidos as an integer limit and rejected above 8000.
	 */
	private TTextField textObservacao = new TTextField(4, TTextField.INTEIRO);
	private JCheckBox checkAmbienteProducao = new JCheckBox("Emitir em ambiente de PRODUÇÂO");
	private JCheckBox checkIgnorarTributacao = new JCheckBox("<html>Ignorar formatação de <u>Cód. Tributação Municipal</u></html>");
	private JCheckBox checkIgnorarListaServico = new JCheckBox("<html>Ignorar formatação de <u>Item da Lista de Serviço</u></html>");
	
	/**
	 * Set only by a validated OK press and read through isOK; nothing here resets it, so it stays
	 * true for the life of the instance.
	 */
	private boolean ok = false;
	
	/**
	 * Any owner that is not a JFrame goes to the JDialog cast, so another Window subtype throws
	 * ClassCastException, while null passes the cast and reaches the dialog constructor.
	 */
	public static ConfiguradorEnotas novaInstancia(Window owner) {
		return (owner instanceof JFrame) 
									? new ConfiguradorEnotas((JFrame) owner, TITULO)
									: new ConfiguradorEnotas((JDialog) owner, TITULO);
	}
	
	private ConfiguradorEnotas(JDialog owner, String title) {
		super(owner, title);
		montaTela();
	}

	private ConfiguradorEnotas(JFrame owner, String title) {
		super(owner, title);
		montaTela();
	}
	
	/**
	 * Size is fixed before setLocationRelativeTo so centering uses the final 420 by 270 bounds.
	 * setModal(true) is what makes setVisible(true) block the caller until the dialog hides.
	 */
	private void montaTela() {
		getContentPane().setLayout(new BorderLayout());
		setSize(420, 270);
		setModal(true);
		setResizable(false);
		setLocationRelativeTo(getOwner());
		panel.setBorder(new TitledBorder("Configurações"));
		
		adicionarBotoes();
		organizarComponentes();
		
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(panelBotoes, BorderLayout.SOUTH);
		Funcoes.montaEnter(panel);
		Funcoes.montaEnter(panelBotoes);
	}
	
	/**
	 * Both buttons report to this dialog's actionPerformed, which tells them apart by event
	 * source; only OK gets a fixed 40 by 25 preferred size.
	 */
	private void adicionarBotoes() {
		botaoOK.setMargin(new Insets(2, 2, 2, 2));
		botaoOK.setPreferredSize(new Dimension(40, 25));
		botaoCancelar.setMargin(new Insets(2, 2, 2, 2));
		botaoOK.setMnemonic('O');
		botaoCancelar.setMnemonic('C');
		
		botaoOK.addActionListener(this);
		botaoCancelar.addActionListener(this);
		
		panelBotoes.add(botaoOK);
	    panelBotoes.add(botaoCancelar);
	}

	/**
	 * One GridBagConstraints object is reused for every add, so each setting carries over until it
	 * is changed. Rows 0 to 3 hold label and field pairs. Row 4 holds the observation field, whose
	 * weightx of 1 lets it take spare width, and the caracteres label in column 2. Rows 5 to 7
	 * hold the checkboxes.
	 */
	private void organizarComponentes() {
		Dimension dimensaoPadrao = new Dimension(300, 20);
		
		GridBagConstraints c = new GridBagConstraints();
		// This larger top inset applies only to row 0; uniform 1-pixel insets replace it from row
		// 1 on.
		c.insets = new Insets(3, 1, 1, 1);
		c.anchor = GridBagConstraints.WEST;
		
		c.gridx = 0;
		c.gridy = 0;
		panel.add(labelEnderecoAPI, c);
		
		c.gridx = 1;
		c.fill = GridBagConstraints.NONE;
		textEnderecoAPI.setPreferredSize(dimensaoPadrao);
		textEnderecoAPI.setMinimumSize(dimensaoPadrao);
		panel.add(textEnderecoAPI, c);
		
		c.insets = new Insets(1, 1, 1, 1);
		c.gridy++;
		c.gridx = 0;
		panel.add(labelCodigoThread, c);
		
		c.gridx = 1;
		textCodigoThread.setPreferredSize(dimensaoPadrao);
		textCodigoThread.setMinimumSize(dimensaoPadrao);
		panel.add(textCodigoThread, c);
		
		c.gridy++;
		c.gridx = 0;
		panel.add(labelChave, c);
		
		c.gridx = 1;
		textChave.setPreferredSize(dimensaoPadrao);
		textChave.setMinimumSize(dimensaoPadrao);
		panel.add(textChave, c);
		
		c.gridy++;
		c.gridx = 0;
		panel.add(labelEmpresaId, c);
		
		c.gridx = 1;
		textEmpresaId.setPreferredSize(dimensaoPadrao);
		textEmpresaId.setMinimumSize(dimensaoPadrao);
		panel.add(textEmpresaId, c);
		
		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(labelObservacao, c);
		
		c.gridx = 1;
		c.weightx = 1;
		textObservacao.setPreferredSize(new Dimension(100, 20));
		textObservacao.setMinimumSize(new Dimension(100, 20));
		panel.add(textObservacao, c);
		
		c.gridx = 2;
		c.weightx = 0.0;
		panel.add(labelCaracteres, c);
		
		// Resetting weightx and setting gridwidth to 2 makes each checkbox span the label and
		// field columns.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.gridwidth = 2;
		
		c.gridy++;
		c.gridx = 0;
		panel.add(checkAmbienteProducao, c);
		
		c.gridy++;
		panel.add(checkIgnorarTributacao, c);
		
		c.gridy++;
		panel.add(checkIgnorarListaServico, c);
	}
	
	@Override
	public void setXML(String xml) {
		// When Funcoes.textoVazio reports the XML as empty, every control keeps its current value.
		// Otherwise all fields and checkboxes are overwritten, and a tag whose value counts as
		// empty clears its text field.
		if(!Funcoes.textoVazio(xml)) {
			String enderecoAPI = StringUtil.getValor(xml, TAG_ENDERECO_API),
				   codigoThread = StringUtil.getValor(xml, TAG_CODIGO_THREAD),
				   chave = StringUtil.getValor(xml, TAG_CHAVE),
				   empresaId = StringUtil.getValor(xml, TAG_EMPRESA_ID),
				   observacao = StringUtil.getValor(xml, TAG_OBSERVACAO);
			
			boolean ambienteProducao = StringUtil.getBoolean(xml, TAG_AMBIENTE_PRODUCAO),
					ignorarTributacao = StringUtil.getBoolean(xml, TAG_IGNORAR_TRIBUTACAO),
					ignorarListaServico = StringUtil.getBoolean(xml, TAG_IGNORAR_LISTA_SERVICO);
					
			textEnderecoAPI.setText(!Funcoes.textoVazio(enderecoAPI) ? enderecoAPI : "");
			textCodigoThread.setText(!Funcoes.textoVazio(codigoThread) ? codigoThread : "");
			textChave.setText(!Funcoes.textoVazio(chave) ? chave : "");
			textEmpresaId.setText(!Funcoes.textoVazio(empresaId) ? empresaId : "");
			textObservacao.setText(!Funcoes.textoVazio(observacao) ? observacao : "");
			
			checkAmbienteProducao.setSelected(ambienteProducao);
			checkIgnorarListaServico.setSelected(ignorarListaServico);
			checkIgnorarTributacao.setSelected(ignorarTributacao);
		}
	}
	
	@Override
	public String getXML() {
		XMLStringBuilder xml = new XMLStringBuilder();
		
		xml.abrir(TAG_CONFIGURACAO);
		xml.escrever(TAG_ENDERECO_API, textEnderecoAPI.getText());
		xml.escrever(TAG_CODIGO_THREAD, textCodigoThread.getText());
		xml.escrever(TAG_CHAVE, textChave.getText());
		xml.escrever(TAG_EMPRESA_ID, textEmpresaId.getText());
		// Checkbox states are stored as the text true or false.
		xml.escrever(TAG_AMBIENTE_PRODUCAO, checkAmbienteProducao.isSelected() ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
		xml.escrever(TAG_IGNORAR_LISTA_SERVICO, checkIgnorarListaServico.isSelected() ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
		xml.escrever(TAG_IGNORAR_TRIBUTACAO, checkIgnorarTributacao.isSelected() ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
		xml.escrever(TAG_OBSERVACAO, textObservacao.getText());
		
		// If closing the root element fails, the error is shown to the user and the builder's
		// current content is still returned, so callers receive no exception.
		try {
			xml.fechar(TAG_CONFIGURACAO);
		} catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível obter o xml de configuração ENotas. \n" + e.getMessage(), e.getStackTrace());
		}
		
		return xml.getXML();
	}

	@Override
	public boolean isOK() {
		return ok;
	}
	
	@Override
	public void exibirTela(boolean exibirTela) {
		setVisible(exibirTela);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Cancel hides the dialog without touching ok; an OK press that fails validation leaves
		// the dialog open and ok unchanged.
		if(e.getSource() == botaoCancelar) {
			exibirTela(false);
		} else if(e.getSource() == botaoOK && camposPreenchidos()){
			ok = true;
			exibirTela(false);
		}
	}
	
	/**
	 * The endpoint, thread code, key and company id are required. The observation limit is
	 * optional, but if filled it must be at most 8000: for example, 8000 passes, while 8001 shows
	 * a warning and refocuses the field.
	 */
	private boolean camposPreenchidos() {
		boolean campoNaoPreenchido = Funcoes.textoVazio(textEnderecoAPI.getText())
							   || Funcoes.textoVazio(textCodigoThread.getText()) 
							   || Funcoes.textoVazio(textChave.getText())
							   || Funcoes.textoVazio(textEmpresaId.getText());
		
		if(campoNaoPreenchido) {
			Funcoes.mensagem(this, "Todos os campos precisam ser preenchidos", JOptionPane.WARNING_MESSAGE);
			// Focus goes to the first empty field, checked in the same order as above.
			TTextField naoPreenchido = getCampoNaoPreenchido();
			ScreenUtil.requisitarFoco(naoPreenchido);
			return false;
		} else if(!Funcoes.textoVazio(textObservacao.getText()) && Integer.parseInt(textObservacao.getText()) > 8000) {
			// This warning is parented to Laboratorio.getInstancia() rather than to this dialog.
			Funcoes.mensagem(Laboratorio.getInstancia(), "A quantidade máxima permitida para o Campo Observação é de 8000 caracteres.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textObservacao);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks the same four fields in the same order as camposPreenchidos and returns the first
	 * empty one. It returns null only when all four are filled, which cannot happen on that
	 * method's failure branch.
	 */
	private TTextField getCampoNaoPreenchido() {
		TTextField naoPreenchido = null;
		
		if(Funcoes.textoVazio(textEnderecoAPI.getText())) {
			naoPreenchido = textEnderecoAPI;
		} else if(Funcoes.textoVazio(textCodigoThread.getText())) {
			naoPreenchido = textCodigoThread ;
		} else  if(Funcoes.textoVazio(textChave.getText())) {
			naoPreenchido = textChave;
		} else if(Funcoes.textoVazio(textEmpresaId.getText())) {
			naoPreenchido = textEmpresaId;
		}
		
		return naoPreenchido;
	}
}
