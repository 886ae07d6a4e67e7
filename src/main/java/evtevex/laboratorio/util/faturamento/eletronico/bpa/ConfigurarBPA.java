/*
 * Shows a settings dialog for BPA: production year and month, destination and origin names,
 * responsible CNPJ, professional CNS, default CBO and CID10, care type, destination body, and a
 * flag to ignore the physician's CBOS. The constructor first loads the service classifications and
 * the distinct service codes, then lays out labels and inputs on a grid. The classifications come
 * either from the caller's array or from the ambbpa table for the default branch. setXML fills the
 * inputs from a stored string, the services button opens ServicosClassificacao to edit the loaded
 * lists, and OK hides the dialog only after validarCampos passes. Callers then read the result
 * through ok(), the text getters and getArrayServicosClassificacao.
 */
package evtevex.laboratorio.util.faturamento.eletronico.bpa;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.cadastro.ServicosClassificacao;
import evtevex.laboratorio.cadastro.ServicosClassificacaoModel;
import evtevex.laboratorio.util.faturamento.eletronico.BPA;
import evtevex.util.ComponenteUtils;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ValidaDoc;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ConfigurarBPA extends AbstractDialogoOKCancelar implements ActionListener {
	TTextField textAnoProducao = new TTextField(4, TTextField.INTEIRO);
	TTextField textMesProducao = new TTextField(2, TTextField.INTEIRO);
	TTextField textNomeDestino = new TTextField(30, TTextField.TEXTO);
	TTextField textCNPJResponsavel = new TTextField(18, TTextField.CNPJ);
	TTextField textNomeOrgaoOrigem = new TTextField(30);
	TTextField textSiglaOrgaoOrigem = new TTextField(6);
	TTextField textCnsProfissional = new TTextField(15, TTextField.INTEIRO);
	TTextField textCBOPadrao = new TTextField(7);
	TTextField textCID10Padrao = new TTextField(5);
	/**
	 * Care-type choices come from BPA.CARATER_ATENDIMENTO, and setXML selects them by position, so
	 * the stored value is an index into that array.
	 */
	JComboBox comboCaraterAtendimento = ComponenteFactory.novoJcomboBoxPopup(BPA.CARATER_ATENDIMENTO, 100, 0);
	/**
	 * Items are the toString text of the two OrgaoDestino constants, and setXML selects by that
	 * same text.
	 */
	JComboBox comboOrgaoDestino = ComponenteFactory.novoJcomboBoxPopup(new String[] { OrgaoDestino.ESTADUAL.toString(), OrgaoDestino.MUNICIPAL.toString() }, 100, 0);
	/**
	 * Working list of classification rows, filled by carregaServicosClassificacao and handed to
	 * the services dialog as the data it edits.
	 */
	ArrayList<ServicosClassificacaoModel> arrayServicos = new ArrayList<>();
	/**
	 * Distinct numeric service codes for the default branch, in the ascending order the query
	 * returns, passed to ServicosClassificacao.novaInstancia.
	 */
	ArrayList<Integer> arrayCodigoServicos = new ArrayList<>();
	/**
	 * List returned to callers; after a database load it is the same list object as arrayServicos,
	 * and it is replaced when the services dialog closes.
	 */
	ArrayList<ServicosClassificacaoModel> arrayServicosClassificacao = new ArrayList<>();
	/**
	 * When non-null, supplies the classification rows instead of the database; every element must
	 * be a ServicosClassificacaoModel or the cast in carregaServicosClassificacao throws.
	 */
	Object[] arrayListaDadosAdicionais;

	private JLabel labelNomeDestino = new JLabel("Nome Destino:");
	private JLabel labelAno = new JLabel("Ano Produção:");
	private JLabel labelMes = new JLabel("Mês Produção:");
	private JLabel labelCnpj = new JLabel("CNPJ Responsável:");
	private JLabel labelNomeOrgaoOrigem = new JLabel("Nome Orgão Origem:");
	private JLabel labelSiglaOrgaoOrigem = new JLabel("Sigla Orgão Origem:");
	private JLabel labelCns = new JLabel("CNS Profissional:");
	private JLabel labelCaraterAtendimento = new JLabel("Caráter Atendimento");

	/**
	 * Field initializers run before the constructor body, so this button is already wired to
	 * actionPerformed when montaBotaoServicosClassificacao adds it.
	 */
	private JButton buttonServicosClassificacao = ComponenteFactory.novoJButton("Serviços de Classificação", 'L', this);
	private JCheckBox checkIgnorarCBOSMedico = new JCheckBox("Ignorar CBOS do Médico e enviar CBO Executante");

	private JFrame teste;

	/**
	 * Stays false until OK is pressed and validation passes; a click on any other button sets it
	 * back to false.
	 */
	private boolean ok = false;

	public ConfigurarBPA(final JFrame owner, final Object[] arrayListaDadosAdicionais) {
		super(owner, "Configurando BPA");
		// Clears the CBO field on focus loss when Funcoes.temNumero finds no digit in it, so
		// validarCampos can then treat the field as empty.
		this.textCBOPadrao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				if (!Funcoes.temNumero(ConfigurarBPA.this.textCBOPadrao.getText())) {
					ConfigurarBPA.this.textCBOPadrao.clear();
				}
			}
		});

		this.teste = owner;
		// Must be assigned before carregaServicosClassificacao below, which chooses between this
		// array and the database by whether it is null.
		this.arrayListaDadosAdicionais = arrayListaDadosAdicionais;
		this.setSize(new Dimension(420, 330));
		this.setResizable(false);
		ScreenUtil.centralizar(this);
		ComponenteUtils.maskCBO("####.##", new TTextField[] { this.textCBOPadrao });

		this.getPanelCentral().setLayout(new GridBagLayout());
		// Closing the window only hides it, so the caller can still read ok() and the field values
		// afterwards; ok keeps whatever value it last had.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				ConfigurarBPA.this.setVisible(false);
			}
		});

		carregaServicosClassificacao();
		carregaCodigosServicosClassificacao();

		// Column 0 holds the labels in rows 0 to 10, with the checkbox in row 11 spanning two
		// columns; column 1 holds the matching inputs, each spanning three columns.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 1);
		c.weightx = 0.0;
		c.weighty = 0.0;

		this.getPanelCentral().add(this.labelNomeDestino, c);
		c.gridy++;
		this.getPanelCentral().add(this.labelAno, c);
		c.gridy++;
		this.getPanelCentral().add(this.labelMes, c);
		c.gridy++;
		this.getPanelCentral().add(this.labelCnpj, c);
		c.gridy++;
		this.getPanelCentral().add(this.labelNomeOrgaoOrigem, c);
		c.gridy++;
		this.getPanelCentral().add(this.labelSiglaOrgaoOrigem, c);
		c.gridy++;
		this.getPanelCentral().add(this.labelCns, c);
		c.gridy++;
		this.getPanelCentral().add(this.labelCaraterAtendimento, c);
		c.gridy++;
		this.getPanelCentral().add(new JLabel("CBO Executante:"), c);
		c.gridy++;
		this.getPanelCentral().add(new JLabel("CID10 Padrão:"), c);
		c.gridy++;
		this.getPanelCentral().add(new JLabel("Orgão Destino:"), c);
		c.gridy++;
		c.gridwidth = 2;
		this.getPanelCentral().add(this.checkIgnorarCBOSMedico, c);

		c.gridy = 0;
		c.gridx = 1;
		c.weightx = 0.0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.textNomeDestino.setPreferredSize(new Dimension(180, 20));
		this.textNomeDestino.setMinimumSize(new Dimension(180, 20));
		this.getPanelCentral().add(this.textNomeDestino, c);
		c.gridy++;

		// From here weightx is 1.0, so the input column absorbs extra width; only the name field
		// above was added with weight 0.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.textAnoProducao.setPreferredSize(new Dimension(20, 20));
		this.textAnoProducao.setMinimumSize(new Dimension(20, 20));
		this.getPanelCentral().add(this.textAnoProducao, c);
		c.gridy++;

		this.textMesProducao.setPreferredSize(new Dimension(20, 20));
		this.textMesProducao.setMinimumSize(new Dimension(20, 20));
		this.getPanelCentral().add(this.textMesProducao, c);
		c.gridy++;

		this.textCNPJResponsavel.setPreferredSize(new Dimension(180, 20));
		this.textCNPJResponsavel.setMinimumSize(new Dimension(180, 20));
		this.getPanelCentral().add(this.textCNPJResponsavel, c);
		c.gridy++;

		this.textNomeOrgaoOrigem.setPreferredSize(new Dimension(180, 20));
		this.textNomeOrgaoOrigem.setMinimumSize(new Dimension(180, 20));
		this.getPanelCentral().add(this.textNomeOrgaoOrigem, c);
		c.gridy++;

		this.textSiglaOrgaoOrigem.setPreferredSize(new Dimension(20, 20));
		this.textSiglaOrgaoOrigem.setMinimumSize(new Dimension(20, 20));
		this.getPanelCentral().add(this.textSiglaOrgaoOrigem, c);
		c.gridy++;

		this.textCnsProfissional.setPreferredSize(new Dimension(180, 20));
		this.textCnsProfissional.setMinimumSize(new Dimension(180, 20));
		this.getPanelCentral().add(this.textCnsProfissional, c);
		c.gridy++;

		this.comboCaraterAtendimento.setPreferredSize(new Dimension(180, 25));
		this.comboCaraterAtendimento.setMinimumSize(new Dimension(180, 25));
		this.getPanelCentral().add(this.comboCaraterAtendimento, c);
		c.gridy++;

		this.textCBOPadrao.setPreferredSize(new Dimension(180, 20));
		this.textCBOPadrao.setMinimumSize(new Dimension(180, 20));
		this.getPanelCentral().add(this.textCBOPadrao, c);
		c.gridy++;

		this.textCID10Padrao.setPreferredSize(new Dimension(180, 20));
		this.textCID10Padrao.setMinimumSize(new Dimension(180, 20));
		this.getPanelCentral().add(this.textCID10Padrao, c);
		c.gridy++;

		this.comboOrgaoDestino.setPreferredSize(new Dimension(180, 20));
		this.comboOrgaoDestino.setMinimumSize(new Dimension(180, 20));
		this.getPanelCentral().add(this.comboOrgaoDestino, c);

		// The last input sits in row 10, so this empty label lands in column 2, row 11; its
		// weighty of 1.0 takes the spare vertical space and keeps the rows packed at the top.
		c.gridx++;
		c.anchor = GridBagConstraints.EAST;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		this.getPanelCentral().add(new JLabel(), c);

		this.montaBotaoServicosClassificacao();
	}

	/**
	 * Empties the right-hand button panel and re-adds the buttons so the services button comes
	 * before OK and Cancel.
	 */
	private void montaBotaoServicosClassificacao() {
		JPanel panelBotoes = this.getPanelBotoesDireita();
		panelBotoes.removeAll();
		panelBotoes.add(this.buttonServicosClassificacao);
		panelBotoes.add(this.buttonOK);
		panelBotoes.add(this.buttonCancelar);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Computed for every event, so a click on the services button also leaves ok false.
		this.ok = e.getSource() == this.buttonOK;
		Object o = e.getSource();
		if (this.ok) {
			if (!validarCampos()) {
				this.ok = false;
				return;
			}
			this.setVisible(false);
		} else if (o == this.buttonServicosClassificacao) {
			configurarServicosClassificacao();
		} else if (o == this.buttonCancelar) {
			this.setVisible(false);
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows a warning and focuses
	 * that field; CID10, the care type and the destination combo are not checked.
	 */
	private boolean validarCampos() {
		// CBO Executante is required only when the ignore-CBOS checkbox is selected.
		if (cboPadraoObrigatorio()) {
			Funcoes.mensagem(this, "É necessário informar o campo CBO Executante.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(this.textCBOPadrao);
			return false;
		}

		if (Funcoes.textoVazio(this.textAnoProducao.getText()) || Funcoes.textoVazio(this.textMesProducao)) {
			Funcoes.mensagem(this, "Mês/Ano Produção devem ser informados.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(this.textAnoProducao);
			return false;
		}

		if (Funcoes.textoVazio(this.textNomeDestino)) {
			Funcoes.mensagem(this, "Campo 'Nome Destino' é obrigatório.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(this.textNomeDestino);
			return false;
		}

		if (cnpjValido()) {
			Funcoes.mensagem(this, "Campo CNPJ do Responsável inválido", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(this.textCNPJResponsavel);
			return false;
		}

		if (Funcoes.textoVazio(this.textNomeOrgaoOrigem)) {
			Funcoes.mensagem(this, "Campo 'Nome Orgão Origem' é obrigatório.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(this.textNomeOrgaoOrigem);
			return false;
		}

		if (Funcoes.textoVazio(this.textSiglaOrgaoOrigem)) {
			Funcoes.mensagem(this, "Campo 'Sigla Orgão Origem' é obrigatório.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(this.textSiglaOrgaoOrigem);
			return false;
		}

		if (Funcoes.textoVazio(this.textCnsProfissional)) {
			Funcoes.mensagem(this, "Campo 'CNS Profissional' é obrigatório.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(this.textCnsProfissional);
			return false;
		}

		return true;
	}

	/**
	 * novaInstancia may return null, and in that case neither list changes.
	 */
	private void configurarServicosClassificacao() {
		ServicosClassificacao modalServicos = ServicosClassificacao.novaInstancia(this, this.arrayCodigoServicos);
		if (modalServicos != null) {

			modalServicos.setServicosClassificacao(this.arrayServicos);
			modalServicos.setVisible(true);

			// On confirm only the returned classification list is kept; on cancel both lists are
			// replaced by the dialog's original list, so the edits made in it are dropped.
			if (modalServicos.getOK()) {
				this.arrayServicosClassificacao = modalServicos.getArrayServicosClassificacao();
			} else {
				this.arrayServicos = modalServicos.getArrayServicosClassificacaoOriginal();
				this.arrayServicosClassificacao = modalServicos.getArrayServicosClassificacaoOriginal();
			}
		}
	}

	/**
	 * Returns the field's list itself, so changes made by the caller are seen by this dialog too.
	 */
	public ArrayList<ServicosClassificacaoModel> getArrayServicosClassificacao() {
		return arrayServicosClassificacao;
	}

	/**
	 * Rows are appended without clearing the list first, so a second call adds them again.
	 */
	public void carregaServicosClassificacao() {

		// An empty array adds nothing; in this branch arrayServicosClassificacao is not assigned,
		// so it keeps its previous contents.
		if (arrayListaDadosAdicionais != null) {
			if (arrayListaDadosAdicionais.length > 0) {
				for (int i = 0; i < arrayListaDadosAdicionais.length; i++) {
					arrayServicos.add((ServicosClassificacaoModel) arrayListaDadosAdicionais[i]);
				}
			}
		} else {
			StringBuilder buf = new StringBuilder();
			buf.append("SELECT fil_codigo, abp_codigoamb, abp_classificacao, abp_servico FROM ambbpa WHERE fil_codigo = ");
			buf.append(Variaveis.filialPadrao);

			// Obtained outside the try so the finally block can close it whether the query
			// succeeds or fails.
			Statement st = Conexao.getStatement();

			try {
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				while (rs.next()) {

					arrayServicos.add(new ServicosClassificacaoModel(rs.getInt("fil_codigo"), rs.getString("abp_codigoamb"), rs.getString("abp_classificacao"),
							rs.getString("abp_servico")));
				}
				// Both fields now refer to the same list object, so later changes made through one
				// are seen through the other.
				arrayServicosClassificacao = arrayServicos;
			} catch (SQLException ex) {
				// Any failure of anulaSQL is ignored so the original SQL error is still reported
				// to the user.
				try {
					Conexao.anulaSQL();
				} catch (Exception ex2) {
				}
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "BPA");
			} finally {
				Conexao.fecharStatement(st);
			}
		}
	}

	/**
	 * DISTINCT and ORDER BY give each code once in ascending order; blank values are skipped, and
	 * each remaining value must parse as an Integer.
	 */
	private void carregaCodigosServicosClassificacao() {
		StringBuilder buf = new StringBuilder();
		buf.append("SELECT DISTINCT abp_servico FROM ambbpa WHERE fil_codigo = ");
		buf.append(Variaveis.filialPadrao);
		buf.append(" ORDER BY abp_servico ASC");
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while (rs.next()) {
				if (!Funcoes.textoVazio(rs.getString("abp_servico")))
					arrayCodigoServicos.add(Integer.valueOf(rs.getString("abp_servico")));
			}
		} catch (SQLException ex) {
			try {
				Conexao.anulaSQL();
			} catch (Exception ex2) {
			}
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "BPA");
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Reports whether the dialog was last closed through a validated OK.
	 */
	public boolean ok() {
		return this.ok;
	}

	/**
	 * When Funcoes.textoVazio reports the string as empty, every field is left as it was;
	 * otherwise each input is read by its key through StringUtil, and "ConsideraCBOExecutante"
	 * drives the ignore-CBOS checkbox.
	 */
	public void setXML(final String xml) {
		if (!Funcoes.textoVazio(xml)) {
			this.textAnoProducao.setText(StringUtil.getValor(xml, "AnoProducao"));
			this.textMesProducao.setText(StringUtil.getValor(xml, "MesProducao"));
			this.textNomeDestino.setText(StringUtil.getValor(xml, "NomeDestino"));
			this.textCNPJResponsavel.clear();
			this.textCNPJResponsavel.setText(StringUtil.getValor(xml, "CnpjResponsavel"));
			this.textNomeOrgaoOrigem.setText(StringUtil.getValor(xml, "NomeOrgaoOrigem"));
			this.textSiglaOrgaoOrigem.setText(StringUtil.getValor(xml, "SiglaOrgaoOrigem"));
			this.textCnsProfissional.setText(StringUtil.getValor(xml, "CnsProfissional"));
			this.textCBOPadrao.setText(StringUtil.getValor(xml, "CBOPadrao"));
			this.textCID10Padrao.setText(StringUtil.getValor(xml, "CID10Padrao"));
			// The care type is stored as an index, and Swing throws IllegalArgumentException for
			// an index below -1 or past the end of the list.
			this.comboCaraterAtendimento.setSelectedIndex(StringUtil.getInt(xml, "CaraterAtendimento"));
			// If the combo is not editable, Swing leaves the selection unchanged when the text
			// matches neither OrgaoDestino item.
			this.comboOrgaoDestino.setSelectedItem(StringUtil.getValor(xml, "OrgaoDestino"));
			this.checkIgnorarCBOSMedico.setSelected(StringUtil.getBoolean(xml, "ConsideraCBOExecutante"));
		}
	}

	/**
	 * Reads the field's text at call time, so it reflects what was typed or loaded before the
	 * dialog was hidden.
	 */
	public String getTextAnoProducao() {
		return textAnoProducao.getText();
	}

	/**
	 * This setter and the others like it replace only the field reference; the component added to
	 * the panel in the constructor stays on screen, while the getters read the new one.
	 */
	public void setTextAnoProducao(final TTextField textAnoProducao) {
		this.textAnoProducao = textAnoProducao;
	}

	public String getTextMesProducao() {
		return textMesProducao.getText();
	}

	public void setTextMesProducao(final TTextField textMesProducao) {
		this.textMesProducao = textMesProducao;
	}

	public String getTextNomeDestino() {
		return textNomeDestino.getText();
	}

	public void setTextNomeDestino(final TTextField textNomeDestino) {
		this.textNomeDestino = textNomeDestino;
	}

	public String getTextCNPJResponsavel() {
		return textCNPJResponsavel.getText();
	}

	public void setTextCNPJResponsavel(final TTextField textCNPJResponsavel) {
		this.textCNPJResponsavel = textCNPJResponsavel;
	}

	public String getTextNomeOrgaoOrigem() {
		return textNomeOrgaoOrigem.getText();
	}

	public void setTextNomeOrgaoOrigem(final TTextField textNomeOrgaoOrigem) {
		this.textNomeOrgaoOrigem = textNomeOrgaoOrigem;
	}

	public String getTextSiglaOrgaoOrigem() {
		return textSiglaOrgaoOrigem.getText();
	}

	public void setTextSiglaOrgaoOrigem(final TTextField textSiglaOrgaoOrigem) {
		this.textSiglaOrgaoOrigem = textSiglaOrgaoOrigem;
	}

	public String getTextCnsProfissional() {
		return textCnsProfissional.getText();
	}

	public void setTextCnsProfissional(final TTextField textCnsProfissional) {
		this.textCnsProfissional = textCnsProfissional;
	}

	public String getTextCBOPadrao() {
		return textCBOPadrao.getText();
	}

	public void setTextCBOPadrao(final TTextField textCBOPadrao) {
		this.textCBOPadrao = textCBOPadrao;
	}

	public String getTextCID10Padrao() {
		return textCID10Padrao.getText();
	}

	public void setTextCID10Padrao(final TTextField textCID10Padrao) {
		this.textCID10Padrao = textCID10Padrao;
	}

	public JComboBox getComboCaraterAtendimento() {
		return comboCaraterAtendimento;
	}

	public void setComboCaraterAtendimento(final JComboBox comboCaraterAtendimento) {
		this.comboCaraterAtendimento = comboCaraterAtendimento;
	}

	public JComboBox getComboOrgaoDestino() {
		return comboOrgaoDestino;
	}

	public void setComboOrgaoDestino(final JComboBox comboOrgaoDestino) {
		this.comboOrgaoDestino = comboOrgaoDestino;
	}

	public JCheckBox getCheckIgnorarCBOSMedico() {
		return this.checkIgnorarCBOSMedico;
	}

	public void setCheckIgnorarCBOSMedico(final JCheckBox checkIgnorarCBOSMedico) {
		this.checkIgnorarCBOSMedico = checkIgnorarCBOSMedico;
	}

	// Retorna true quando o CNPJ está vazio ou é inválido
	private boolean cnpjValido() {
		// validarCampos rejects the input when this returns true, so a blank CNPJ is treated the
		// same as a malformed one.
		return Funcoes.textoVazio(this.textCNPJResponsavel.getText()) || !ValidaDoc.checkDoc(this.textCNPJResponsavel.getText(), 7);
	}

	/**
	 * True means the value is missing although the checkbox makes it required, which is the case
	 * validarCampos rejects.
	 */
	private boolean cboPadraoObrigatorio() {
		return this.checkIgnorarCBOSMedico.isSelected() && Funcoes.textoVazio(this.textCBOPadrao);
	}
}
