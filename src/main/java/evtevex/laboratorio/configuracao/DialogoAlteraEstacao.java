/*
 * Modal dialog that edits one station record in place. iniciar fills the form from the record's
 * fields and loads the branch combo through preencheFiliais, and actionPerformed switches
 * dependent controls on and off. On Salvar, validar runs first; if it passes, the form values are
 * written back into the same record and the salvar flag is set. Callers show the dialog, then
 * check salvar() and read getDados or the is... accessors, which all read that shared record.
 * Hospital integration settings are edited by an IntegracaoHospital built from global parameters,
 * and its XML is written into the record straight away, so it stays even if the dialog is then
 * cancelled.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.sistemas.IntegracaoHospital;
import evtevex.integracaohospitais.util.FabricaIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the station record passed by the caller; it gets no database row of its own except the
 * branch list.
 */
class DialogoAlteraEstacao extends JDialog implements ActionListener
{
	private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);

	private JCheckBox checkWeb = new JCheckBox("Exportar resultados para web");
	private JCheckBox checkFiliais = new JCheckBox("Exportar requisições entre filiais");
	private JCheckBox checkIntegrar = new JCheckBox("Exportar dados de integração");
	private TTextField textTimeoutIntegracao = new TTextField(7, TTextField.INTEIRO);
	private TTextField textTempoIntegracao = new TTextField(7, TTextField.INTEIRO);
	private TTextField textTamanhoMsgExportar = new TTextField(5, TTextField.INTEIRO);
	private JLabel lblTamMsgExp = new JLabel("Tamanho máximo da mensagem:");
	private JComboBox comboIntegracao = new JComboBox();
	private JCheckBox checkIntegracaoHospital = new JCheckBox("Integrar sistema hospitalar");
	private JButton buttonConfigurarIntegracaoHospital = ComponenteFactory.novoJButton("Configurar", this);

	private JTextField textDescricao = new JTextField();
	private JLabel lblTamMaxArquivo = new JLabel("Tam. máx:");
	private JLabel lblKb = new JLabel(" ");
	private TTextField textTamMaxArquivo = new TTextField(7, TTextField.INTEIRO);
	
	/**
	 * Record shared with the caller and changed in place: Salvar and the hospital configuration
	 * both write into it.
	 */
	private Registro reg;

	/**
	 * Becomes true only after a successful Salvar; Cancelar and closing the window leave it false.
	 */
	private boolean salvar;

	/**
	 * Returns null when the owner is neither a Frame nor a Dialog, so callers must check the
	 * result before showing it.
	 */
	public static DialogoAlteraEstacao novaInstancia(Object pai, Registro reg)
	{
		if(pai instanceof Frame)
			return new DialogoAlteraEstacao((Frame)pai, reg);
		else if(pai instanceof Dialog)
			return new DialogoAlteraEstacao((Dialog)pai, reg);
		return null;
	}

	public DialogoAlteraEstacao(Frame pai, Registro reg)
	{
		super(pai, "Alterando estação", true);
		this.reg = reg;
		iniciar();
	}

	public DialogoAlteraEstacao(Dialog pai, Registro reg)
	{
		super(pai, "Alterando estação", true);
		this.reg = reg;
		iniciar();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();
		// All four integration inputs follow the checkbox; iniciar sets the same starting state,
		// so both places must change together.
		if(o == checkIntegrar)
		{
			textTimeoutIntegracao.setEnabled(checkIntegrar.isSelected());
			textTempoIntegracao.setEnabled(checkIntegrar.isSelected());
			comboIntegracao.setEnabled(checkIntegrar.isSelected());
			textTamMaxArquivo.setEnabled(checkIntegrar.isSelected());
		}
		else if(o == buttonSalvar || o == buttonCancelar)
		{
			if(o == buttonSalvar)
			{
				// If validation fails, the dialog stays open and the record is left untouched.
				if(validar())
				{
					salvar = true;
					reg.setValor("est_descricao", textDescricao.getText());
					reg.setValor("est_web", checkWeb.isSelected() ? Boolean.TRUE : Boolean.FALSE);
					reg.setValor("est_expfiliais", checkFiliais.isSelected() ? Boolean.TRUE : Boolean.FALSE);
					reg.setValor("est_integrar", checkIntegrar.isSelected() ? Boolean.TRUE : Boolean.FALSE);
					// An empty field is stored as the Integer -1, otherwise as the field's String,
					// so this record key can hold either type.
					reg.setValor("est_pathintegracao", !Funcoes.textoVazio(textTimeoutIntegracao.getText()) ? textTimeoutIntegracao.getText() : -1);
					reg.setValor("est_tempointegrar", !Funcoes.textoVazio(textTempoIntegracao.getText()) ? textTempoIntegracao.getText() : -1);
					// With an empty combo, the record keeps its previous fil_codigo.
					if(comboIntegracao.getSelectedItem() != null)
						reg.setValor("fil_codigo", ((ObjetoFilial)comboIntegracao.getSelectedItem()).getCodigo());
					reg.setValor("est_integracaohospital", checkIntegracaoHospital.isSelected() ? Boolean.TRUE : Boolean.FALSE);
					// An empty size falls back to the global default in
					// Variaveis.tamanhoMensagemWeb instead of -1.
					reg.setValor("est_tamanhomensagemweb", !Funcoes.textoVazio(textTamanhoMsgExportar.getText()) ? textTamanhoMsgExportar.getText() : Variaveis.tamanhoMensagemWeb);
					reg.setValor("est_tamanhointegracao", !Funcoes.textoVazio(textTamMaxArquivo.getText()) ? textTamMaxArquivo.getText() : -1);
					dispose();
				}
			}
			else
				dispose();
		}
		else if(o == checkIntegracaoHospital)
		{
			// The configure button needs both the checkbox and a global hospital protocol other
			// than NENHUM.
			boolean enabled = checkIntegracaoHospital.isSelected() && ParametrosGerais.getProtocoloIntegracaoHospital() != ProtocoloIntegracaoHospital.NENHUM;
			buttonConfigurarIntegracaoHospital.setEnabled(enabled);
		}
		else if(o == buttonConfigurarIntegracaoHospital)
		{
			// The current XML from the record is handed to configurar, and whatever getXML returns
			// replaces it. If the factory returns null, nothing changes.
			IntegracaoHospital integracao = FabricaIntegracaoHospital.novaIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(), null, ParametrosGerais.getFiliaisIntegracaoHospital());
			if(integracao != null)
			{
				integracao.configurar(Laboratorio.getInstancia(), reg.getString("est_xmlhospital"), true);
				reg.setValor("est_xmlhospital", integracao.getXML());
			}
		}
	}

	/**
	 * Checks run in order, and only the first failure is reported before focus moves to the
	 * offending field. The file size is checked only while integration export is on and must lie
	 * between 0 and 300, so 301 is rejected. The message size is checked only while web export is
	 * on and the field is not empty, and must lie between 100 and 10240, so 50 is rejected.
	 */
	private boolean validar()
	{
		if(checkIntegrar.isSelected() && (Funcoes.textoVazio(textTamMaxArquivo.getText()) || Integer.valueOf(textTamMaxArquivo.getText()) < 0 || Integer.valueOf(textTamMaxArquivo.getText()) > 300))
		{
			Funcoes.mensagem(Laboratorio.getInstancia(), "O tamanho máximo deve ser maior ou igual a 1 e menor ou igual à 300", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textTamMaxArquivo);
			return false;
		}
		else if(!Funcoes.textoVazio(textTamanhoMsgExportar) && checkWeb.isSelected())
		{
			int tam = Integer.parseInt(textTamanhoMsgExportar.getText());
			if(tam < 100 || tam > 10240)
			{
				Funcoes.mensagem(this, "O tamanho da mensagem deve ser maior ou igual a 100 KB e menor ou igual a 10240 KB", Funcoes.MENSAGEM_ERRO);
				ScreenUtil.requisitarFoco(textTamanhoMsgExportar);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Builds a positional row of 15 values from the record, so reordering shifts every later
	 * index. An empty message size is replaced by the global default, and est_pathintegracao goes
	 * through retiraStringRepetida and textoDB. Every value is a String except
	 * est_integracaohospital, which is read with getBoolean.
	 */
	public Object[] getDados()
	{
		String tamanhoLogWeb = Funcoes.textoVazio(reg.getString("est_tamanhomensagemweb")) ? String.valueOf(Variaveis.tamanhoMensagemWeb) : reg.getString("est_tamanhomensagemweb");
		return new Object[] { reg.getString("est_codigo"), reg.getString("est_descricao"), reg.getString("est_web"), reg.getString("est_expfiliais"), reg.getString("est_integrar"), 
				StringUtil.textoDB(Funcoes.retiraStringRepetida(reg.getString("est_pathintegracao"))), reg.getString("est_tempointegrar"), reg.getString("fil_codigo"), 
				reg.getString("est_xmlhospital"), reg.getBoolean("est_integracaohospital"), reg.getString("est_sms"), reg.getString("est_exportaemail"), tamanhoLogWeb, reg.getString("est_tamanhointegracao"), reg.getString("est_aplicativo") };
	}

	public boolean isExportarParaWeb()
	{
		return reg.getBoolean("est_web");
	}

	public boolean isExportarSms()
	{
		return reg.getBoolean("est_sms");
	}

	public boolean isExportarEmail()
	{
		return reg.getBoolean("est_exportaemail");
	}

	public boolean isExportarParaFiliais()
	{
		return reg.getBoolean("est_expfiliais");
	}

	public boolean isExportarAplicativo()
	{
		return reg.getBoolean("est_aplicativo");
	}

	public boolean isExportarIntegracao()
	{
		return reg.getBoolean("est_integrar");
	}

	/**
	 * True only when the stored hospital XML is non-null and not empty.
	 */
	public boolean isServidorIntegracaoHospital()
	{
		return reg.getString("est_xmlhospital") != null && !Funcoes.textoVazio(reg.getString("est_xmlhospital"));
	}

	public boolean salvar()
	{
		return salvar;
	}

	/**
	 * Builds a GridBagLayout form whose rows are placed by bumping gridy, with Salvar and Cancelar
	 * right-aligned at the bottom. The station code is shown in a field that is switched off, so
	 * it cannot be edited.
	 */
	private void iniciar()
	{
		getContentPane().setLayout(new BorderLayout());
		JPanel panel;
		getContentPane().add(panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 5)), BorderLayout.SOUTH);
		panel.add(buttonSalvar);
		panel.add(buttonCancelar);

		getContentPane().add(panel = new JPanel(new GridBagLayout()), BorderLayout.CENTER);
		panel.setBorder(ScreenUtil.criarBordaVazia());
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.insets = new Insets(1, 1, 1, 1);
		cons.weightx = 0;
		cons.weighty = 0.5;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		panel.add(new JLabel("Código"), cons);
		cons.gridx = 1;
		cons.weightx = 0.5;
		panel.add(new JLabel("Descrição"), cons);

		cons.gridx = 0;
		cons.gridy = 1;
		cons.weightx = 0;
		JTextField text = new JTextField(reg.getString("est_codigo"));
		text.setHorizontalAlignment(JTextField.RIGHT);
		text.setEnabled(false);
		panel.add(text, cons);
		textDescricao.setBorder(BorderFactory.createTitledBorder(""));
		textDescricao.setText(reg.getString("est_descricao"));
		cons.gridx = 1;
		cons.weightx = 0.5;
		panel.add(textDescricao, cons);

		cons.gridx = 0;
		cons.gridy = 2;
		cons.gridwidth = 2;
		checkWeb.setSelected(reg.getBoolean("est_web"));
		panel.add(checkWeb, cons);
		JPanel pnlTamMsg = new JPanel();
		pnlTamMsg.add(lblTamMsgExp);
		textTamanhoMsgExportar.setPreferredSize(new Dimension(60, 20));
		pnlTamMsg.add(textTamanhoMsgExportar);
		// The left inset of 20 indents the message size row under the web checkbox; insets go back
		// to 1 before the next checkbox.
		cons.insets = new Insets(1, 20, 1, 1);
		cons.gridy++;
		cons.gridwidth = 2;
		cons.fill = GridBagConstraints.NONE;
		cons.anchor = GridBagConstraints.WEST;
		panel.add(pnlTamMsg, cons);
		cons.gridy++;
		cons.fill = GridBagConstraints.BOTH;
		cons.gridwidth = 2;
		cons.gridy++;
		cons.insets = new Insets(1, 1, 1, 1);
		checkFiliais.setSelected(reg.getBoolean("est_expfiliais"));
		panel.add(checkFiliais, cons);
		cons.gridy++;
		checkIntegrar.setSelected(reg.getBoolean("est_integrar"));
		panel.add(checkIntegrar, cons);
		cons.gridy++;
		JPanel panelTemp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 1));
		textTimeoutIntegracao.setPreferredSize(new Dimension(70, 20));
		textTempoIntegracao.setPreferredSize(new Dimension(70, 20));
		comboIntegracao.setPreferredSize(new Dimension(220, 20));
		panelTemp.add(new JLabel("Timeout:"));
		panelTemp.add(textTimeoutIntegracao);
		panelTemp.add(new JLabel(" segundos"));
		panel.add(panelTemp, cons);
		cons.gridy++;
		panelTemp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 1));
		textTamMaxArquivo.setPreferredSize(new Dimension(70, 20));
		panelTemp.add(new JLabel("Tempo:"));
		panelTemp.add(textTempoIntegracao);
		panelTemp.add(new JLabel(" segundos"));
		JPanel panelAux = new JPanel();
		panelAux.setPreferredSize(new Dimension(25, 20));
		panelTemp.add(panelAux);
		panelTemp.add(lblTamMaxArquivo);
		panelTemp.add(textTamMaxArquivo);
		panelTemp.add(lblKb);
		panel.add(panelTemp, cons);

		cons.gridx = 0;
		cons.gridy++;
		panelTemp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 1));
		panelTemp.add(new JLabel("Filial:"));
		panelTemp.add(comboIntegracao);
		panel.add(panelTemp, cons);
		cons.gridy++;
		panelTemp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 1));
		checkIntegracaoHospital.addActionListener(this);
		checkIntegracaoHospital.setSelected(reg.getBoolean("est_integracaohospital"));
		checkIntegracaoHospital.setEnabled(ParametrosGerais.getProtocoloIntegracaoHospital() != ProtocoloIntegracaoHospital.NENHUM);
		buttonConfigurarIntegracaoHospital.setEnabled(checkIntegracaoHospital.isSelected() && ParametrosGerais.getProtocoloIntegracaoHospital() != ProtocoloIntegracaoHospital.NENHUM);
		panelTemp.add(checkIntegracaoHospital);
		panelTemp.add(buttonConfigurarIntegracaoHospital);
		panel.add(panelTemp, cons);

		// Loads the branches and preselects the one whose code matches the record's fil_codigo.
		preencheFiliais(reg.getString("fil_codigo"));
		checkIntegrar.setSelected(reg.getBoolean("est_integrar"));
		textTimeoutIntegracao.setText(reg.getString("est_pathintegracao"));
		textTempoIntegracao.setText(reg.getString("est_tempointegrar"));
		textTamMaxArquivo.setText(reg.getString("est_tamanhointegracao"));

		// The enabled states are derived from the checkbox values just loaded, so this must come
		// after the values are set.
		textTamanhoMsgExportar.setEnabled(checkWeb.isSelected());
		textTamanhoMsgExportar.setText(reg.getString("est_tamanhomensagemweb"));
		textTimeoutIntegracao.setEnabled(checkIntegrar.isSelected());
		textTempoIntegracao.setEnabled(checkIntegrar.isSelected());
		comboIntegracao.setEnabled(checkIntegrar.isSelected());
		textTamMaxArquivo.setEnabled(checkIntegrar.isSelected());
		checkIntegrar.addActionListener(this);
		checkIntegracaoHospital.addActionListener(this);
		checkWeb.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				textTamanhoMsgExportar.setEnabled(checkWeb.isSelected());
			}
		});

		// Closing the window disposes the dialog without setting salvar, so it acts like Cancelar.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				dispose();
			}
		});

		// pack is followed by a fixed 370x335 size, which overrides the packed size.
		pack();
		setSize(new Dimension(370, 335));
		setResizable(false);
		ScreenUtil.centralizar(this);
	}

	/**
	 * Fills the combo with every branch, ordered by code, and remembers the index of the row whose
	 * numeric code equals filialSelecionada. For example, "7" or "007" both match code 7. A
	 * non-numeric or null value leaves no selection.
	 */
	private void preencheFiliais(String filialSelecionada)
	{
		Statement st = Conexao.getStatement();
		StringBuilder buf;
		int selecao = -1;
		try
		{
			buf = new StringBuilder("select fil_codigo, fil_descricao from filiais_postocoleta order by fil_codigo ");

			ResultSet rs = Conexao.executeQuery(st, buf);
			comboIntegracao.removeAllItems();
			while(rs.next())
			{
				comboIntegracao.addItem(new ObjetoFilial(rs.getString("fil_codigo"), rs.getString("fil_descricao")));
				if(Funcoes.isNumeric(filialSelecionada) && Integer.parseInt(filialSelecionada) == rs.getInt("fil_codigo"))
					selecao = comboIntegracao.getItemCount() - 1;
			}
		}
		catch(SQLException e)
		{
			// On a query error, the combo keeps whatever rows were added before the failure.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Estacoes (603)");
		}
		finally
		{
			Conexao.fecharStatement(st);
		}
		// The selection is applied after the loop because the matching index is only known once
		// that row has been added.
		if(selecao > -1)
			comboIntegracao.setSelectedIndex(selecao);
	}
}
