/*
 * Shows a dialog for keeping a table of germ descriptions, each paired with a Tasy code. The table
 * is filled from the integration records of type "I", and on save it is written back to them as a
 * whole. The constructors build the layout and then load the rows. The entry fields and the small
 * OK button add a row, or replace the row chosen with Space; linhaEdicao, shared by the listeners
 * and adicionaAssociacao, remembers that row. Saving removes every type "I" association, inserts
 * one record per table row, and then calls Conexao.arquivaSQL once.
 */
package evtevex.integracaohospitais.util.tasy;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.integracaohospitais.DadosIntegracaoHospitalBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.service.integracaohospitais.DadosIntegracaoHospitalService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

public class JanelaAssociacaoGermes extends AbstractDialogoOKCancelar {

	/**
	 * Model column indices used with getValueAt and setValueAt: column 0 holds the germ
	 * description and column 1 the Tasy code.
	 */
	private static final int COLUNA_GERME = 0;
	private static final int COLUNA_CODIGO_TASY = 1;

	// Componentes Associação Germes
	private JLabel labelGermeDescricao = new JLabel("Descrição germe");
	private JLabel labelGermeCodigoTasy = new JLabel("Código Tasy");
	private JLabel labelLocalizar = new JLabel("Localizar:");
	private TTextField textGermeDescricao = new TTextField(50, TTextField.TEXTO);
	private TTextField textGermeCodigoTasy = new TTextField(10, TTextField.TEXTO);
	private TTextField textLocalizar = new TTextField(50, TTextField.TEXTO);
	private JButton buttonOkAssociacao = new JButton("OK");
	private ModeloGridTable modeloAssoaciacao = new ModeloGridTable(new String[] {"Descrição Germe", "Código Tasy"});
	private JTable tableAssociacao = new JTable(this.modeloAssoaciacao);
	private JScrollPane scrollAssociacao = new JScrollPane(this.tableAssociacao);
	private JPanel panelPesquisa = new JPanel(new BorderLayout());

	/**
	 * Model index of the row loaded for editing, or -1 when the next confirmation adds a new row.
	 * It is reset whenever sorting or deletion could move rows under it.
	 */
	private int linhaEdicao = -1;

	/**
	 * Picks the constructor that matches the owner's type. Any Window that is neither a Dialog nor
	 * a Frame gets null, so callers must check the result.
	 */
	public static JanelaAssociacaoGermes novaInstancia(Window pai) {
		if (pai instanceof Dialog) {
			return new JanelaAssociacaoGermes((Dialog) pai);
		} else if (pai instanceof Frame) {
			return new JanelaAssociacaoGermes((Frame) pai);
		} else {
			return null;
		}
	}

	/**
	 * Layout comes first because montaTela fixes the model's initial sort column, which
	 * carregarDados then reuses when it re-sorts the loaded rows.
	 */
	public JanelaAssociacaoGermes(Dialog pai) {
		super(pai, "Associando germes");
		montaTela();
		carregarDados();
	}

	public JanelaAssociacaoGermes(Frame pai) {
		super(pai, "Associando germes");
		montaTela();
		carregarDados();
	}

	/**
	 * Places the two entry fields and their labels on the first rows, the table below them, and
	 * the search panel at the bottom, all in a GridBagLayout.
	 */
	private void montaTela() {
		JPanel panelCentral = getPanelCentral();
		panelCentral.setLayout(new GridBagLayout());

		Dimension d = null;

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 0);
		c.weightx = 0;
		c.weighty = 0;
		this.labelGermeDescricao.setLabelFor(this.textGermeDescricao);
		this.labelGermeDescricao.setDisplayedMnemonic('D');
		panelCentral.add(this.labelGermeDescricao, c);

		c.gridx++;
		this.labelGermeCodigoTasy.setLabelFor(this.textGermeCodigoTasy);
		this.labelGermeCodigoTasy.setDisplayedMnemonic('M');
		panelCentral.add(this.labelGermeCodigoTasy, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Weight 1 lets the description field take the spare width, while the code field and
		// button keep their fixed 80 and 40 pixel widths.
		this.textGermeDescricao.setPreferredSize(d = new Dimension(20, 20));
		this.textGermeDescricao.setMinimumSize(d);
		panelCentral.add(this.textGermeDescricao, c);

		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		this.textGermeCodigoTasy.setPreferredSize(d = new Dimension(80, 20));
		this.textGermeCodigoTasy.setMinimumSize(d = new Dimension(80, 20));
		panelCentral.add(this.textGermeCodigoTasy, c);

		c.gridx++;
		this.buttonOkAssociacao.setMinimumSize(d = new Dimension(40, 20));
		this.buttonOkAssociacao.setPreferredSize(d);
		this.buttonOkAssociacao.setMargin(new Insets(1, 1, 1, 1));
		this.buttonOkAssociacao.addActionListener(this);
		this.buttonOkAssociacao.setMnemonic('K');
		panelCentral.add(this.buttonOkAssociacao, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		this.modeloAssoaciacao.setColumnSize(new int[]{0, 80}, this.tableAssociacao);
		this.scrollAssociacao.setMinimumSize(d = new Dimension(20, 120));
		this.scrollAssociacao.setPreferredSize(d = new Dimension(20, 120));
		// Header clicks are also passed to the model, and the initial order is by the germ column.
		this.tableAssociacao.getTableHeader().addMouseListener(this.modeloAssoaciacao);
		this.modeloAssoaciacao.ordenarColuna(0);
		panelCentral.add(this.scrollAssociacao, c);

		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		panelCentral.add(this.panelPesquisa, c);
		this.panelPesquisa.add(this.labelLocalizar, BorderLayout.WEST);
		this.textLocalizar.setMinimumSize(d = new Dimension(20, 20));
		this.textLocalizar.setPreferredSize(d);
		this.panelPesquisa.add(this.textLocalizar, BorderLayout.CENTER);

		// The size is set before ScreenUtil.centralizar is called, so centring uses the final 350
		// by 350 size.
		setSize(350, 350);
		setResizable(false);
		ScreenUtil.centralizar(this);
		montaListeners();

		// The base dialog's OK button becomes "Salvar" with Alt+S, and it is handled in
		// actionPerformed.
		getBotaoOK().setText("Salvar");
		getBotaoOK().setMnemonic(KeyEvent.VK_S);
		((JComponent) getContentPane()).getActionMap().remove("escape");

		ScreenUtil.requisitarFoco(this.textGermeDescricao);
		Funcoes.montaEnter(panelCentral);
	}

	private void montaListeners() {
		this.tableAssociacao.getTableHeader().addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// A header click can re-sort the rows, so the remembered edit index no longer applies.
				JanelaAssociacaoGermes.this.linhaEdicao = -1;
			}

		});
		// Delete removes the selected row only after the user confirms. Space copies the selected
		// row into the entry fields and marks it as the edit target, so the next confirmation
		// overwrites it in place.
		this.tableAssociacao.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE && JanelaAssociacaoGermes.this.tableAssociacao.getSelectedRow() > -1) {
					// The row is removed only when Funcoes.mensagem returns YES_OPTION.
					if (Funcoes.mensagem(JanelaAssociacaoGermes.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						JanelaAssociacaoGermes.this.modeloAssoaciacao.removeLine(JanelaAssociacaoGermes.this.tableAssociacao.getSelectedRow());
						JanelaAssociacaoGermes.this.linhaEdicao = -1;
					}
				} else if (e.getKeyCode() == KeyEvent.VK_SPACE && JanelaAssociacaoGermes.this.tableAssociacao.getSelectedRow() > -1) {
					JanelaAssociacaoGermes.this.linhaEdicao = JanelaAssociacaoGermes.this.tableAssociacao.getSelectedRow();
					JanelaAssociacaoGermes.this.textGermeDescricao.setText(JanelaAssociacaoGermes.this.modeloAssoaciacao.getValueAt(JanelaAssociacaoGermes.this.linhaEdicao, COLUNA_GERME).toString());
					JanelaAssociacaoGermes.this.textGermeCodigoTasy.setText(JanelaAssociacaoGermes.this.modeloAssoaciacao.getValueAt(JanelaAssociacaoGermes.this.linhaEdicao, COLUNA_CODIGO_TASY).toString());
					ScreenUtil.requisitarFoco(JanelaAssociacaoGermes.this.textGermeDescricao);
				}
			}

		});
		// Runs on key release, so the field's text already includes the typed character. The
		// search uses the model's current sort column, and the row it returns is selected and
		// scrolled into view.
		this.textLocalizar.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				int linha = JanelaAssociacaoGermes.this.modeloAssoaciacao.localizarParcial(JanelaAssociacaoGermes.this.modeloAssoaciacao.getColunaOrdenacao(), JanelaAssociacaoGermes.this.textLocalizar.getText());

				if (linha != -1) {
					JanelaAssociacaoGermes.this.tableAssociacao.getSelectionModel().setSelectionInterval(linha, linha);
					JanelaAssociacaoGermes.this.tableAssociacao.scrollRectToVisible(JanelaAssociacaoGermes.this.tableAssociacao.getCellRect(linha, 0, false));
				}
			}

		});
	}

	/**
	 * Reads the type "I" records and adds one table row per record that has a configuration. If
	 * loading fails, Salvar is disabled: saving an empty table would remove every stored
	 * association and insert none.
	 */
	private void carregarDados() {
		ArrayList<DadosIntegracaoHospitalBean> listaDados = null;

		try {
			listaDados = new DadosIntegracaoHospitalService().getBeans("I");
		} catch (ThreadDaoException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados das associações.\n" + e.getMessage(), e.getStackTrace());
			getBotaoOK().setEnabled(false);
		}

		if (listaDados != null) {
			for (DadosIntegracaoHospitalBean dados : listaDados) {
				String xml = dados.getConfiguracao();

				if (!Funcoes.textoVazio(xml)) {
					// Each field is read from the record's XML by tag name, the same tags salvar
					// writes.
					String germe = StringUtil.getValor(xml, "assocgerme", true);
					String codigoTasy = StringUtil.getValor(xml, "assoctasy", true);

					this.modeloAssoaciacao.addLine(new Object[] {germe, codigoTasy});
				}
			}
		}

		// Loaded rows arrive in service order, so they are sorted by the current column without
		// flipping its direction.
		this.modeloAssoaciacao.ordenarColunaSemTrocarSentido(this.modeloAssoaciacao.getColunaOrdenacao());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The dialog is disposed right after salvar returns, whether the save finished or stopped
		// at an error message.
		if (e.getSource() == getBotaoOK()) {
			salvar();
			dispose();
		} else if (e.getSource() == this.buttonOkAssociacao) {
			adicionaAssociacao();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Checks both fields, rejects a description already in the table, then either replaces the
	 * edited row or appends a new one. For example, typing "e. coli" when the table has "E. coli"
	 * is rejected, unless that row is the one being edited.
	 */
	private void adicionaAssociacao() {
		String germe = this.textGermeDescricao.getText();
		String codigoTasy = this.textGermeCodigoTasy.getText();

		if (Funcoes.textoVazio(germe)) {
			Funcoes.mensagem(this, "A descrição do germe deve ser informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textGermeDescricao);
			return;
		}

		if (Funcoes.textoVazio(codigoTasy)) {
			Funcoes.mensagem(this, "O código do Tasy do germe deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textGermeCodigoTasy);
			return;
		}

		for (int i = 0; i < this.modeloAssoaciacao.getRowCount(); i++) {
			// a linha em edição não conta como duplicada
			if (i != this.linhaEdicao && this.modeloAssoaciacao.getValueAt(i, COLUNA_GERME).toString().equalsIgnoreCase(germe)) {
				Funcoes.mensagem(this, "O germe já foi associado.", Funcoes.MENSAGEM_AVISO);
				return;
			}
		}

		// Editing writes into the remembered row and clears linhaEdicao, so the next entry is
		// treated as a new row.
		if (this.linhaEdicao > -1) {
			this.modeloAssoaciacao.setValueAt(this.textGermeDescricao.getText(), this.linhaEdicao, COLUNA_GERME);
			this.modeloAssoaciacao.setValueAt(this.textGermeCodigoTasy.getText(), this.linhaEdicao, COLUNA_CODIGO_TASY);
			this.linhaEdicao = -1;
		} else {
			this.modeloAssoaciacao.addLine(new Object[] {germe, codigoTasy});
		}

		this.textGermeDescricao.clear();
		this.textGermeCodigoTasy.clear();
		// An appended row sits at the end, so the table is re-sorted to keep the search and
		// display order consistent.
		this.modeloAssoaciacao.ordenarColunaSemTrocarSentido(this.modeloAssoaciacao.getColunaOrdenacao());

		ScreenUtil.requisitarFoco(this.textGermeDescricao);
	}

	/**
	 * Replaces all stored associations with the table's contents. If removing the old ones fails,
	 * it returns before anything is inserted.
	 */
	private void salvar() {
		DadosIntegracaoHospitalService service = new DadosIntegracaoHospitalService();

		try {
			service.removerAssociacoes("I");
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível remover as associações antigas.\n" + e.getMessage(), e.getStackTrace());
			return;
		}

		// Each row becomes its own record. The germ name serves as the description, and the
		// configuration XML is an assoc element holding the assocgerme and assoctasy tags.
		for (int i = 0; i < this.modeloAssoaciacao.getRowCount(); i++) {
			String nomeGerme = this.modeloAssoaciacao.getValueAt(i, COLUNA_GERME).toString();
			XMLStringBuilder xml = new XMLStringBuilder();

			xml.abrir("assoc");
			xml.escrever("assocgerme", nomeGerme);
			xml.escrever("assoctasy", this.modeloAssoaciacao.getValueAt(i, COLUNA_CODIGO_TASY).toString());

			// A failure to close the XML is only reported, and the row is still inserted with
			// whatever getXML returns.
			try {
				xml.fechar("assoc");
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível gerar xml de associação de germes.\n" + e.getMessage(), e.getStackTrace());
			}

			DadosIntegracaoHospitalBean bean = new DadosIntegracaoHospitalBean();
			bean.setCodigo(null);
			bean.setTipo("I");
			bean.setDescricao(nomeGerme);
			bean.setConfiguracao(xml.getXML());

			try {
				service.insert(bean, null, Variaveis.filialPadrao, null);
			} catch (Exception e) {
				// On an insert failure, Conexao.anulaSQL is called and its own exception ignored.
				// The return skips the remaining rows and the final Conexao.arquivaSQL.
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {}

				ErrorLogger.mostraMensagem(this, "Não foi possível inserir associação.\n" + e.getMessage(), e.getStackTrace());
				return;
			}
		}

		// Runs once, after every row. A failed insert rolls the transaction back and returns
		// before this call.
		try {
			Conexao.arquivaSQL();
		} catch (SQLException e) {
			// If arquivaSQL fails, anulaSQL is attempted and any exception it throws is ignored
			// before the error is shown.
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {}

			ErrorLogger.mostraMensagem(this, "Não foi possível gravar associações.\n" + e.getMessage(), e.getStackTrace());
		}
	}

}
