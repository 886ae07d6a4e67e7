/*
 * Builds and runs a dialog that resends requisition data to the hospital integration, using an
 * IntegracaoHospitalSigh built from the current station's configuration. The user picks an
 * operation in the combo, which enables the filial and requisition fields. For every code except C
 * and T, it also shows an exam table with a checkbox column. Filial and requisition are filled by
 * typing, which is checked on focus loss, or through F2 and the search buttons; both paths load
 * the requisition's exams, filtered by the SQL condition getCondicao gives for the chosen
 * operation. Pressing Reenviar runs validar and then reenviar, which calls the integration once
 * for the requisition or once per checked exam, and resets the form only when every call succeeds.
 */
package evtevex.integracaohospitais.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracaohospitais.sistemas.sigh.IntegracaoHospitalSigh;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.FilialService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SteppedComboBox;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class ReenviarInformacaoSigh extends AbstractDialogoOKCancelar
{
	private SteppedComboBox comboBoxOperacao = new SteppedComboBox();
	private JLabel labelFilial = new JLabel("Filial: ");
	private JLabel labelRequisicao = new JLabel("Requisição: ");
	private TTextField textFieldFilial = new TTextField(12, TTextField.INTEIRO);
	private TTextField textFieldRequisicao = new TTextField(12, TTextField.INTEIRO);
	private JLabel labelDescFilial = new JLabel();
	private JLabel labelDescRequisicao = new JLabel();
	/**
	 * Set at the end of the constructor to the newest dialog; listener callbacks use it, through
	 * getIntanciaTela, as the parent of their message boxes.
	 */
	private static ReenviarInformacaoSigh intanciaTela = null;
	private String xmlConfig = null;
	/**
	 * Built by processaConfiguracao. It stays null when the station row lacks the integration flag
	 * or XML, and reenviar calls it for every operation except T.
	 */
	private IntegracaoHospitalSigh integracaoSig;

	/**
	 * Rows hold five visible columns plus, at index 5, the ExameRequisicaoVO that reenviar reads
	 * back. Column 4 is the selection flag, declared as Boolean so it renders as a checkbox.
	 */
	private ModeloGridTable modExame = new ModeloGridTable(new String[]{"Código", "Descrição", "Cod. Mat.", "Material", "#"})
	{
		public Class<?> getColumnClass(int columnIndex)
		{
			if (columnIndex == 4)
				return Boolean.class;
			return super.getColumnClass(columnIndex);
		}
	};
	/**
	 * Only the selection column is editable, so the user can untick exams but not change their
	 * data.
	 */
	private JTable tableExame = new JTable()
	{
		public boolean isCellEditable(int row, int col)
		{
			return col == 4 ? true : false;
		}
	};
	private JButton buttonBuscaFilial = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonBuscaReq = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JPanel panelExames = new JPanel();
	private JScrollPane scrollExames = new JScrollPane();

	public ReenviarInformacaoSigh(ErrosIntegracaoHospital.JanelaErrosIntegracaoHospital janelaErrosIntegracaoHospital, String titulo)
	{
		super(janelaErrosIntegracaoHospital, titulo);
		getBotaoOK().setText("Reenviar");
		getBotaoOK().setMnemonic('R');
		setLocationRelativeTo(janelaErrosIntegracaoHospital);
		setResizable(false);

		int[] tamanhoColuna;
		scrollExames.setViewportView(tableExame);
		tableExame.setModel(modExame);
		tableExame.setDefaultRenderer(Object.class, new ExameRender());
		tableExame.setEnabled(true);
		tamanhoColuna = new int[]{100, 0, 100, 200, 20};
		modExame.setColumnSize(tamanhoColuna, tableExame);

		panelExames.setLayout(new GridBagLayout());
		panelExames.setBorder(new TitledBorder("Exames"));

		JPanel panelOperacao = new JPanel();
		panelOperacao.setLayout(new GridBagLayout());
		panelOperacao.setBorder(new TitledBorder("Operações"));
		GridBagConstraints cop = new GridBagConstraints();
		cop.gridx = 0;
		cop.gridy = 0;
		cop.anchor = GridBagConstraints.WEST;

		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;

		GridBagConstraints crequisicao = new GridBagConstraints();
		crequisicao.gridx = 0;
		crequisicao.gridy = 0;
		crequisicao.anchor = GridBagConstraints.WEST;

		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridx = 0;
		c3.gridy = 0;
		c3.anchor = GridBagConstraints.WEST;
		c3.fill = GridBagConstraints.BOTH;
		c3.weightx = 1;
		c3.weighty = 1;

		JPanel panelRequisicao = new JPanel();
		panelRequisicao.setLayout(new GridBagLayout());
		panelRequisicao.setBorder(new TitledBorder("Requisição"));

		comboBoxOperacao.setPreferredSize(new Dimension(170, 20));
		comboBoxOperacao.setMinimumSize(new Dimension(170, 20));
		// Each item pairs a one-letter code with its label. getCondicao, processaCampos,
		// addExamesModelo, validar and reenviar compare that code case-insensitively. Index 0 (C)
		// is the selection restored after a successful send.
		comboBoxOperacao.addItem(new ObjetoOperacaoSigh("C", "Cancelar requisição"));
		comboBoxOperacao.addItem(new ObjetoOperacaoSigh("I", "Inserir conta"));
		comboBoxOperacao.addItem(new ObjetoOperacaoSigh("R", "Remover conta"));
		comboBoxOperacao.addItem(new ObjetoOperacaoSigh("O", "Enviar resultado"));
		cop.fill = GridBagConstraints.EAST;
		cop.weightx = 0;
		cop.gridx = 0;
		panelOperacao.add(comboBoxOperacao, cop);
		cop.gridx += 1;
		cop.fill = GridBagConstraints.HORIZONTAL;
		cop.weightx = 1;
		panelOperacao.add(new JLabel(), cop);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridx = 0;
		panel.add(panelOperacao, c);
		c.gridx = 0;
		c.gridy += 1;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		panel.add(panelRequisicao, c);

		panelRequisicao.add(labelFilial, crequisicao);
		crequisicao.gridx += 1;
		textFieldFilial.setPreferredSize(new Dimension(100, 20));
		textFieldFilial.setMinimumSize(new Dimension(100, 20));
		panelRequisicao.add(textFieldFilial, crequisicao);
		crequisicao.gridx += 1;
		buttonBuscaFilial.setPreferredSize(new Dimension(20, 20));
		buttonBuscaFilial.setMinimumSize(new Dimension(20, 20));
		panelRequisicao.add(buttonBuscaFilial, crequisicao);
		crequisicao.gridx += 1;
		labelDescFilial.setBorder(new TitledBorder(""));
		labelDescFilial.setPreferredSize(new Dimension(700, 20));
		labelDescFilial.setMinimumSize(new Dimension(150, 20));
		crequisicao.fill = GridBagConstraints.HORIZONTAL;
		crequisicao.weightx = 1;
		crequisicao.insets = new Insets(0, 1, 0, 0);
		panelRequisicao.add(labelDescFilial, crequisicao);

		crequisicao.gridx = 0;
		crequisicao.gridy = 1;
		crequisicao.fill = GridBagConstraints.WEST;
		crequisicao.weightx = 0;
		crequisicao.insets = new Insets(0, 0, 0, 0);
		panelRequisicao.add(labelRequisicao, crequisicao);
		crequisicao.gridx += 1;
		textFieldRequisicao.setPreferredSize(new Dimension(100, 20));
		textFieldRequisicao.setMinimumSize(new Dimension(100, 20));
		panelRequisicao.add(textFieldRequisicao, crequisicao);
		crequisicao.gridx += 1;
		buttonBuscaReq.setPreferredSize(new Dimension(20, 20));
		buttonBuscaReq.setMinimumSize(new Dimension(20, 20));
		panelRequisicao.add(buttonBuscaReq, crequisicao);
		crequisicao.gridx += 1;
		labelDescRequisicao.setBorder(new TitledBorder(""));
		labelDescRequisicao.setPreferredSize(new Dimension(150, 20));
		labelDescRequisicao.setMinimumSize(new Dimension(150, 20));
		crequisicao.fill = GridBagConstraints.HORIZONTAL;
		crequisicao.weightx = 1;
		crequisicao.insets = new Insets(0, 1, 0, 0);
		panelRequisicao.add(labelDescRequisicao, crequisicao);
		panelExames.setPreferredSize(new Dimension(10, 200));
		panelExames.add(scrollExames, c3);
		crequisicao.gridy += 1;
		crequisicao.gridx = 0;
		crequisicao.weighty = 1;
		crequisicao.weightx = 1;
		crequisicao.gridwidth = 4;
		crequisicao.fill = GridBagConstraints.BOTH;
		panelRequisicao.add(panelExames, crequisicao);
		setUsuarioPodeCancelar(false);

		// desabilitar first resets every input, then processaCampos enables them again to match
		// the combo's initial item, so the form opens in the state that item needs.
		listener();
		desabilitar();
		processaCampos();
		ScreenUtil.requisitarFoco(comboBoxOperacao);
		pack();
		ScreenUtil.centralizar(this);
		// The static instance is set only after layout, and processaConfiguracao runs last, so a
		// failure building the integration shows its message over an already-built dialog.
		intanciaTela = this;
		processaConfiguracao();
	}

	/**
	 * Reads this station's row from estacoes and builds the SIGH integration only when
	 * est_integracaohospital is true and est_xmlhospital is non-empty; otherwise integracaoSig
	 * keeps its current value, null for a new dialog. Any exception, including a failed cast of
	 * the factory result, is shown to the user and the dialog stays open.
	 */
	private void processaConfiguracao()
	{
		StringBuilder buf = new StringBuilder();
		buf.append(" select est_integracaohospital ");
		buf.append("       ,est_xmlhospital ");
		buf.append("   from estacoes ");
		buf.append("  where est_codigo = ").append(Variaveis.codigoEstacao);
		try
		{
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
			if(rs.next())
			{
				if(rs.getBoolean("est_integracaohospital") && !Funcoes.textoVazio(rs.getString("est_xmlhospital")))
				{
					String configuracao = rs.getString("est_xmlhospital");
					integracaoSig = (IntegracaoHospitalSigh) FabricaIntegracaoHospital.novaIntegracaoHospital(ProtocoloIntegracaoHospital.SIGH, configuracao, ParametrosGerais.getFiliaisIntegracaoHospital());
				}
			}
		}
		catch(Exception e)
		{
			ErrorLogger.mostraMensagem(this, "Não foi possível iniciar a Integração com o hospital. " + e.getMessage(), e.getStackTrace());
        }
	}

	public static ReenviarInformacaoSigh getIntanciaTela()
    {
	    return intanciaTela;
    }

	public SteppedComboBox getComboBoxOperacao()
	{
		return comboBoxOperacao;
	}
	
	/**
	 * Disables every input and empties the exam table. Only processaCampos re-enables them, so
	 * code that clears the form must call it afterwards to make the fields usable again.
	 */
	private void desabilitar()
	{
		labelDescFilial.setEnabled(false);
		labelDescRequisicao.setEnabled(false);
		textFieldFilial.setEnabled(false);
		textFieldRequisicao.setEnabled(false);
		buttonBuscaFilial.setEnabled(false);
		buttonBuscaReq.setEnabled(false);
		modExame.clear();
		tableExame.setEnabled(false);
	}

	private void listener()
	{
		buttonBuscaReq.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				pesquisaRequisicao();
			}
		});
		buttonBuscaFilial.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				pesquisaFilial();
			}
		});

		// ItemListener fires twice per change, once with DESELECTED for the old item and once with
		// SELECTED for the new one. Both events reset the form, but fields are re-enabled only on
		// SELECTED, so every switch starts with an empty filial, requisition and table.
		comboBoxOperacao.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				limpar();
				desabilitar();
				if (e.getStateChange() == ItemEvent.SELECTED) {
					processaCampos();
				}
			}
		});

		// Any focus loss, even without an edit, drops the requisition and its exams, since they
		// belong to the previous filial. A found filial has its code rewritten from the bean, and
		// an unknown code clears both the field and its description.
		textFieldFilial.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				modExame.clear();
				textFieldRequisicao.setText("");
				labelDescRequisicao.setText("");
				if(!Funcoes.textoVazio(textFieldFilial.getText()))
				{
					FilialService filialService = new FilialService();
					try
					{
						FilialBean filialBean = (FilialBean) filialService.get(ReenviarInformacaoSigh.this.textFieldFilial.getText());
						if(filialBean != null)
						{
							labelDescFilial.setText(filialBean.getDescricao());
							textFieldFilial.setText(filialBean.getCodigo().toString());
						}
						else
						{
							textFieldFilial.setText("");
							labelDescFilial.setText("");
						}
					}
					catch(Exception e1)
					{
						ErrorLogger.mostraMensagem(getIntanciaTela(), "Filial não identificada", e1.getStackTrace());
					}
				}
				else
				{
					textFieldFilial.setText("");
					labelDescFilial.setText("");
				}
			}
		});

		// F2 in either field opens the matching search, the same as its button.
		textFieldFilial.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_F2)
				{
					pesquisaFilial();
				}
			}
		});

		textFieldRequisicao.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				// A requisition needs a filial first; otherwise the user is warned and focus goes
				// back to the filial field.
				if(Funcoes.textoVazio(textFieldFilial.getText()) && !Funcoes.textoVazio(textFieldRequisicao.getText()))
				{
					Funcoes.mensagem(getIntanciaTela(), "Informe a filial.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textFieldFilial);
				}
				else
				{
					// adiciona runs first and gates the load. A requisition that exists but fails
					// the operation's filter is treated like one not found: the field is cleared,
					// the message goes to the description label and the table is emptied.
					if(!Funcoes.textoVazio(textFieldRequisicao.getText()) && adiciona())
					{
						RequisicaoService requisicaoService = new RequisicaoService();
						Map<String, Object> chaves = new HashMap<String, Object>();
						chaves.put("fil_codigo", textFieldFilial.getText());
						chaves.put("req_codigo", textFieldRequisicao.getText());
						try
						{
							RequisicaoVO requisicaoVO = (RequisicaoVO) requisicaoService.getVO(chaves);
							if(requisicaoVO != null)
							{
								textFieldRequisicao.setText(requisicaoVO.getCodigo().toString());
								labelDescRequisicao.setText(requisicaoVO.getPaciente().getNome());
								addExamesModelo(requisicaoVO);
							}
							else
							{
								modExame.clear();
								textFieldRequisicao.setText("");
								labelDescRequisicao.setText("Requisição não localizada ou não relacionada ao Sigh");
							}
						}
						catch(ThreadDaoException e1)
						{
							ErrorLogger.mostraMensagem(getIntanciaTela(), "Requsição não identificada", e1.getStackTrace());
						}
					}
					else
					{
						if(Funcoes.textoVazio(textFieldRequisicao.getText()))
						{
							labelDescRequisicao.setText("");
						}
						else
						{
							labelDescRequisicao.setText("Requisição não localizada ou não relacionada ao Sigh");
						}
						textFieldRequisicao.setText("");
						modExame.clear();
					}
				}
			}
		});

		textFieldRequisicao.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_F2)
				{
					pesquisaRequisicao();
				}
			}
		});
	}

	/**
	 * Returns true only when the requisition exists for the typed filial and passes getCondicao.
	 * The condition text refers to aliases a (requisicao) and d (convenios), which this query
	 * defines. The selected value is (req_codigo > 0), so a matched row with code 0 or below
	 * yields false, as does no row at all.
	 */
	private boolean adiciona() {
		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(" select (a.req_codigo > 0) as adiciona from requisicao a inner join convenios d on d.fil_codigo = a.fil_codigo and d.con_codigo = a.con_codigo ");
			sql.append(" where a.fil_codigo = ? ");
			sql.append(" and a.req_codigo = ? ");
			sql.append(getCondicao());
			ps = st.getConnection().prepareStatement(sql.toString());
			// Non-numeric text makes parseLong throw; the catch below reports it and returns
			// false.
			ps.setLong(1, Long.parseLong(textFieldFilial.getText().trim()));
			ps.setLong(2, Long.parseLong(textFieldRequisicao.getText().trim()));
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getBoolean("adiciona");
			} else {
				return false;
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível consultar requisição para adicionar", e.getStackTrace());
			return false;
		} finally {
			// Closes the result set, the prepared statement and the Statement taken from Conexao.
			// Close errors are swallowed, so they never replace the value already returned.
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (st != null) {
					st.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Fills the table with one row per exam, each pre-selected, so by default every exam of the
	 * requisition is sent. For codes C and T the table is disabled, so the ticks can't be changed.
	 */
	private void addExamesModelo(RequisicaoVO requisicaoVO)
	{
		ObjetoOperacaoSigh operacao = (ObjetoOperacaoSigh) comboBoxOperacao.getSelectedItem();
		boolean liberaTable = operacao.getOperacao().equalsIgnoreCase("C") || operacao.getOperacao().equalsIgnoreCase("T");
		if (liberaTable)
		{
			tableExame.setEnabled(false);
		}
		else
		{
			tableExame.setEnabled(true);
		}
		modExame.clear();

		for (ExameRequisicaoVO exame : requisicaoVO.getExames())
		{
			// Example: a requisition with two exams gives two rows, both with true in column 4 and
			// their VO in slot 5.
			modExame.addLine(new Object[]{exame.getExame().getCodigo(), exame.getExame().getDescricao(), exame.getMaterial().getAbreviatura(), exame.getMaterial().getDescricao(), true, exame});
		}
	}

	/**
	 * Opens the filial search; a cancelled search returns null and clears the field and its
	 * description. On a pick, focus returns to the filial field, so its later focus loss re-checks
	 * the code and clears the requisition.
	 */
	private void pesquisaFilial()
	{
		modExame.clear();
		Hashtable filial = Pesquisas.filial(getIntanciaTela(), false);
		if (filial != null)
		{
			labelDescFilial.setText(filial.get("fil_descricao").toString());
			textFieldFilial.setText(filial.get("fil_codigo").toString());
			ScreenUtil.requisitarFoco(textFieldFilial);
		}
		else
		{
			labelDescFilial.setText("");
			textFieldFilial.setText("");
		}
	}

	/**
	 * Hands getCondicao to the search, so the listing follows the selected operation, then reloads
	 * the full VO by filial and requisition code to fill the exam table. This path doesn't call
	 * adiciona; the condition goes to the search instead.
	 */
	private void pesquisaRequisicao()
	{
		if (Funcoes.textoVazio(textFieldFilial.getText()))
		{
			Funcoes.mensagem(getIntanciaTela(), "Informe a filial.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textFieldFilial);
		}
		else
		{
			Hashtable requisicao = Pesquisas.requisicao(getIntanciaTela(), textFieldFilial.getText(), false, false, null, null, null, false, false, getCondicao());
			if(requisicao != null)
			{
				labelDescRequisicao.setText(requisicao.get("pac_nome").toString());
				textFieldRequisicao.setText(requisicao.get("req_codigo").toString());
				ScreenUtil.requisitarFoco(textFieldRequisicao);

				// Carrega exames
				RequisicaoService requisicaoService = new RequisicaoService();
				Map<String, Object> chaves = new HashMap<String, Object>();
				chaves.put("fil_codigo", textFieldFilial.getText());
				chaves.put("req_codigo", textFieldRequisicao.getText());
				try
				{
					RequisicaoVO requisicaoVO = (RequisicaoVO) requisicaoService.getVO(chaves);
					if(requisicaoVO != null)
					{
						textFieldRequisicao.setText(requisicaoVO.getCodigo().toString());
						labelDescRequisicao.setText(requisicaoVO.getPaciente().getNome());
						addExamesModelo(requisicaoVO);
					}
				}
				catch(ThreadDaoException e1)
				{
					ErrorLogger.mostraMensagem(getIntanciaTela(), "Não foi possível buscar requisição", e1.getStackTrace());
				}
			}
			else
			{
				labelDescRequisicao.setText("");
				textFieldRequisicao.setText("");
				modExame.clear();
			}
		}
	}

	private String getCondicao()
	{
		StringBuilder sql = new StringBuilder();
		ObjetoOperacaoSigh operacao = (ObjetoOperacaoSigh) comboBoxOperacao.getSelectedItem();
		if(operacao.getOperacao().equalsIgnoreCase("C"))
		{
			return "";
		}
		else if(operacao.getOperacao().equalsIgnoreCase("O"))
		{
			sql.append(" AND a.req_integracaohospital is not null and a.req_integracaohospital <> '' ");
		}
		else if(operacao.getOperacao().equalsIgnoreCase("R") || operacao.getOperacao().equalsIgnoreCase("I"))
		{
			sql.append(" AND upper(d.con_integracaohospital) like upper('%<cobranca>false</cobranca>%') ");
		}
		else if(operacao.getOperacao().equalsIgnoreCase("T"))
		{
		}
		return sql.toString();
	}
	/**
	 * Re-enables the fields and shows the exam panel for every code except C and T, where the
	 * panel is hidden. pack then resizes the dialog to the panel's visibility. With no selection
	 * the method returns at once.
	 */
	private void processaCampos()
	{
		if(comboBoxOperacao.getSelectedIndex() == -1)
		{
			return;
		}
		ObjetoOperacaoSigh operacao = (ObjetoOperacaoSigh) comboBoxOperacao.getSelectedItem();
		if(!operacao.getOperacao().equalsIgnoreCase("C") && !operacao.getOperacao().equalsIgnoreCase("T"))
		{
			labelDescFilial.setEnabled(true);
			labelDescRequisicao.setEnabled(true);
			textFieldFilial.setEnabled(true);
			textFieldRequisicao.setEnabled(true);
			buttonBuscaFilial.setEnabled(true);
			buttonBuscaReq.setEnabled(true);
			panelExames.setVisible(true);
			modExame.clear();
			tableExame.setEnabled(true);
		}
		else {
			labelDescFilial.setEnabled(true);
			labelDescRequisicao.setEnabled(true);
			textFieldFilial.setEnabled(true);
			textFieldRequisicao.setEnabled(true);
			buttonBuscaFilial.setEnabled(true);
			buttonBuscaReq.setEnabled(true);
			modExame.clear();
			panelExames.setVisible(false);
		}
		this.pack();
	}

	/**
	 * Empties every field and the table, then disables them through desabilitar; callers that need
	 * usable fields follow it with processaCampos, as reenviar does.
	 */
	private void limpar()
	{
		labelDescFilial.setText("");
		labelDescRequisicao.setText("");
		textFieldFilial.setText("");
		textFieldRequisicao.setText("");
		modExame.clear();
		desabilitar();
	}

	/**
	 * OK runs reenviar and then Conexao.arquivaSQL, on both the success and failure paths. A
	 * failure of the second arquivaSQL call is ignored, so the original error is the one shown.
	 * Cancel calls acaoCancelar and closes the dialog.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == buttonOK)
		{
			try {

				reenviar();
				Conexao.arquivaSQL();
			} catch (Exception ex) {

				try {
					Conexao.arquivaSQL();
				} catch (SQLException e1) {
				}
				ErrorLogger.mostraMensagem(this, "Não foi possível reenviar dados", ex.getStackTrace());
			}
		}
		else {
			Object o = e.getSource();            // Cancelar
		if (o == buttonCancelar) {
			acaoCancelar();
			dispose();
		}
		}
	}
	/**
	 * After validar passes, dispatches on the operation code. C cancels the whole requisition with
	 * one call, and T makes no call, so processado stays false. I, R and O call the integration
	 * once per checked row with filial, requisition, exam code and material code, collecting
	 * errors into errosEncontrados.
	 */
	private void reenviar() throws Exception
	{
		DadosErrosIntegracaoHospital errosEncontrados = new DadosErrosIntegracaoHospital();
		if(validar())
		{
			boolean processado = false;
			ObjetoOperacaoSigh operacao = (ObjetoOperacaoSigh) comboBoxOperacao.getSelectedItem();
			if(operacao.getOperacao().equalsIgnoreCase("C"))
			{
				processado = integracaoSig.cancelaRequisicao(textFieldFilial.getText(), textFieldRequisicao.getText());
			}
			else if(operacao.getOperacao().equalsIgnoreCase("T"))
			{
			}
			else
			{
				// Starts true so the loops can AND each result into it. The integration call sits
				// on the left of &&, so it still runs after an earlier failure. Example: three
				// rows checked and the second fails; the third is still sent, but the result is
				// false.
				processado = true;
				if(operacao.getOperacao().equalsIgnoreCase("I"))
				{
					for(int i = 0; i < modExame.getRowCount(); i++)
					{
						boolean inserirExame = (Boolean)modExame.getValueAt(i, 4);
						if(inserirExame)
						{
							ExameRequisicaoVO exame = (ExameRequisicaoVO) modExame.getValueAt(i, 5);
							// processado stays true only if every checked row is sent
							// successfully.
							processado = integracaoSig.insereExamePaciente(textFieldFilial.getText(), textFieldRequisicao.getText(), exame.getExame().getCodigo(), exame.getMaterial().getCodigo().toString(), errosEncontrados) && processado;
						}
					}
				}
				else if(operacao.getOperacao().equalsIgnoreCase("R"))
				{
					for(int i = 0; i < modExame.getRowCount(); i++)
					{
						boolean inserirExame = (Boolean)modExame.getValueAt(i, 4);
						if(inserirExame)
						{
							ExameRequisicaoVO exame = (ExameRequisicaoVO) modExame.getValueAt(i, 5);
							processado = integracaoSig.excluiExame(textFieldFilial.getText(), textFieldRequisicao.getText(), exame.getExame().getCodigo(), exame.getMaterial().getCodigo().toString(), errosEncontrados) && processado;
						}
					}
				}
				else if(operacao.getOperacao().equalsIgnoreCase("O"))
				{
					for(int i = 0; i < modExame.getRowCount(); i++)
					{
						boolean inserirExame = (Boolean)modExame.getValueAt(i, 4);
						if(inserirExame)
						{
							ExameRequisicaoVO exame = (ExameRequisicaoVO) modExame.getValueAt(i, 5);
							processado = integracaoSig.setResultadoExameRequisicao(textFieldFilial.getText(), textFieldRequisicao.getText(), exame.getExame().getCodigo(), exame.getMaterial().getCodigo().toString(), errosEncontrados) && processado;
						}
					}
				}
			}
			// Only full success resets the form to operation index 0 and re-enables the fields. On
			// failure the inputs and ticks stay in place, so the user can retry.
			if(processado)
			{
				limpar();
				comboBoxOperacao.setSelectedIndex(0);
				processaCampos();
				ScreenUtil.requisitarFoco(comboBoxOperacao);
				Funcoes.mensagem(this, "Envio processado corretamente.", Funcoes.MENSAGEM_AVISO);
			}
			else
			{
				Funcoes.mensagem(this, "Não foi possivel processar o envio.", Funcoes.MENSAGEM_ERRO);
			}
		}
	}

	/**
	 * Checks filial, then requisition, stopping at the first empty one with a warning and focus on
	 * that field. For codes other than C and T it also needs at least one ticked row;
	 * exameNaoSelecionado becomes true as soon as one is found. An empty table therefore fails
	 * validation for I, R and O.
	 */
	private boolean validar()
	{
		if (Funcoes.textoVazio(textFieldFilial.getText()))
		{
			Funcoes.mensagem(this, "Informe a filial", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textFieldFilial);
			return false;
		}
		else if (Funcoes.textoVazio(textFieldRequisicao.getText()))
		{
			Funcoes.mensagem(this, "Informe a requisição", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textFieldRequisicao);
			return false;
		}
		else
		{
			ObjetoOperacaoSigh operacao = (ObjetoOperacaoSigh) comboBoxOperacao.getSelectedItem();
			if(operacao.getOperacao().equalsIgnoreCase("C") || operacao.getOperacao().equalsIgnoreCase("T"))
			{
				return true;
			}
			else
			{
				boolean exameNaoSelecionado = false;
				for(int i = 0; i < modExame.getRowCount(); i++)
				{
					boolean select = (Boolean)modExame.getValueAt(i, 4);
					if(select)
					{
						exameNaoSelecionado = true;
						break;
					}
				}
				if (!exameNaoSelecionado)
				{
					Funcoes.mensagem(this, "Exames devem ser selecionados.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(tableExame);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the requisition text wrapped in single quotes, for example 123 becomes '123', and an
	 * empty field gives ''.
	 */
	public String obterExame()
	{
		return "'" + textFieldRequisicao.getText() + "'";
	}
}
