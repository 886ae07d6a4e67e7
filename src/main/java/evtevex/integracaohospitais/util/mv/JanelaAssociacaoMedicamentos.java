/*
 * Lets the user edit a table that pairs a medicine description with an integer MV code, persisted
 * as integration records of type "A". Each constructor first builds the layout and listeners, then
 * loads the stored records, reading each record's XML configuration into one table row. In the two
 * fields, the small OK button either appends a row or overwrites the row picked with Space. Delete
 * removes the selected row, and typing in the search field jumps to a matching row. Save replaces
 * every type "A" record: it removes them, inserts one per table row, and commits. The linhaEdicao
 * field ties together the key handlers, header clicks and adicionaAssociacao.
 */
package evtevex.integracaohospitais.util.mv;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class JanelaAssociacaoMedicamentos extends AbstractDialogoOKCancelar
{
	/**
	 * Column indexes into modeloAssoaciacao, used by the Space handler; adicionaAssociacao and
	 * salvar use the literals 0 and 1 for the same two columns.
	 */
	private static final int COLUNA_MEDICAMENTO = 0;
	private static final int COLUNA_CODIGO_MV = 1;
	
	private JLabel labelMedicamento = new JLabel("Descrição medicamento");
	private JLabel labelCodigoMV = new JLabel("Código MV");
	private JLabel labelLocalizar = new JLabel("Localizar:");
	
	private TTextField textMedicamentoDescricao = new TTextField(50, TTextField.TEXTO);
	private TTextField textMedicamentoCodigoMV = new TTextField(4, TTextField.INTEIRO);
	private TTextField textLocalizar = new TTextField(50, TTextField.TEXTO);
	
	private JButton buttonOkAssociacao = new JButton("OK");
	
	/**
	 * Table model that holds every association row; between loading and saving it is the only
	 * working copy the dialog edits.
	 */
	private ModeloGridTable modeloAssoaciacao = new ModeloGridTable(new String[] { "Descrição Medicamento", "Código MV" });
	private JTable tableAssociacao = new JTable(modeloAssoaciacao);
	private JScrollPane scrollAssociacao = new JScrollPane(tableAssociacao);
	
	private JPanel panelPesquisa = new JPanel(new BorderLayout());
	
	/**
	 * Index of the table row loaded into the fields for editing with Space, or -1 when the fields
	 * add a new row. The duplicate check skips this row, and the index goes back to -1 once the
	 * edit is applied or when rows are deleted or re-sorted.
	 */
	private int linhaEdicao = -1;
	
	/**
	 * Chooses the constructor that matches the parent's runtime type; for any other Window, such
	 * as a plain JWindow, it returns null, so callers must check the result.
	 */
	public static JanelaAssociacaoMedicamentos novaInstancia(Window pai)
	{
		if (pai instanceof Dialog)
		{
			return new JanelaAssociacaoMedicamentos((Dialog) pai);
		}
		else if (pai instanceof Frame)
		{
			return new JanelaAssociacaoMedicamentos((Frame) pai);
		}
		
		return null;
	}
	
	public JanelaAssociacaoMedicamentos(Dialog pai)
	{
		super(pai, "Associando medicamentos");
		// Layout runs before loading because carregarDados re-sorts by the model's sort column,
		// which montaTela sets.
		montaTela();
		carregarDados();
	}

	public JanelaAssociacaoMedicamentos(Frame pai)
	{
		super(pai, "Associando medicamentos");
		montaTela();
		carregarDados();
	}

	/**
	 * Places labels on grid row 0 and the stretching description field, fixed-width code field and
	 * add button on row 1. The table spans three columns on row 2 and takes the extra height, and
	 * the search row sits on row 3.
	 */
	private void montaTela()
	{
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
		
		labelMedicamento.setLabelFor(textMedicamentoDescricao);
		labelMedicamento.setDisplayedMnemonic('D');
		
		panelCentral.add(labelMedicamento, c);
		
		c.gridx++;
		
		labelCodigoMV.setLabelFor(textMedicamentoCodigoMV);
		labelCodigoMV.setDisplayedMnemonic('M');
		
		panelCentral.add(labelCodigoMV, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx =1;
		c.fill = GridBagConstraints.HORIZONTAL;

		textMedicamentoDescricao.setPreferredSize(d = new Dimension(20, 20));
		textMedicamentoDescricao.setMinimumSize(d);
		
		panelCentral.add(textMedicamentoDescricao, c);
		
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		
		textMedicamentoCodigoMV.setPreferredSize(d = new Dimension(80, 20));
		textMedicamentoCodigoMV.setMinimumSize(d = new Dimension(80, 20));
		
		panelCentral.add(textMedicamentoCodigoMV, c);
		
		c.gridx++;
		
		buttonOkAssociacao.setMinimumSize(d = new Dimension(40, 20));
		buttonOkAssociacao.setPreferredSize(d);
		buttonOkAssociacao.setMargin(new Insets(1, 1, 1, 1));
		buttonOkAssociacao.addActionListener(this);
		buttonOkAssociacao.setMnemonic('K');
		
		panelCentral.add(buttonOkAssociacao, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		
		modeloAssoaciacao.setColumnSize(new int[] { 0, 80 }, tableAssociacao);
		
		scrollAssociacao.setMinimumSize(d = new Dimension(20, 120));
		scrollAssociacao.setPreferredSize(d = new Dimension(20, 120));
		
		tableAssociacao.getTableHeader().addMouseListener(modeloAssoaciacao);
		// A header click can reorder rows, so a stored edit index would then point at a different
		// medicine; resetting it makes the next add append.
		tableAssociacao.getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{
				linhaEdicao = -1;
			}
		});

		// Sorting by description at build time gives getColunaOrdenacao a column for the later
		// re-sorts in carregarDados and adicionaAssociacao.
		modeloAssoaciacao.ordenarColuna(COLUNA_MEDICAMENTO);
		
		panelCentral.add(scrollAssociacao, c);
		
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		
		panelCentral.add(panelPesquisa, c);
		
		panelPesquisa.add(labelLocalizar, BorderLayout.WEST);
		
		textLocalizar.setMinimumSize(d = new Dimension(20, 20));
		textLocalizar.setPreferredSize(d);
		panelPesquisa.add(textLocalizar, BorderLayout.CENTER);
		
		setSize(350, 350);

		setResizable(false);
		
		ScreenUtil.centralizar(this);
		
		montaListeners();
		
		// The inherited OK button becomes Save; actionPerformed tells it apart from
		// buttonOkAssociacao by the event source.
		getBotaoOK().setText("Salvar");
		getBotaoOK().setMnemonic('S');
		
		((JComponent) getContentPane()).getActionMap().remove("escape");
		ScreenUtil.requisitarFoco(textMedicamentoDescricao);
		
		Funcoes.montaEnter(panelCentral);
	}

	private void montaListeners()
	{
		tableAssociacao.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// The condition short-circuits, so the confirmation question appears only when
				// Delete is pressed with a row selected. The edit index is cleared because
				// removing a row shifts the indexes of the rows after it.
				if (e.getKeyCode() == KeyEvent.VK_DELETE &&
					tableAssociacao.getSelectedRow() > -1 &&
					Funcoes.mensagem(JanelaAssociacaoMedicamentos.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
				{
					modeloAssoaciacao.removeLine(tableAssociacao.getSelectedRow());
					linhaEdicao = -1;
				}
				else if (e.getKeyCode() == KeyEvent.VK_SPACE &&
						 tableAssociacao.getSelectedRow() > -1)
				{
					// Space puts the selected row into the fields; the next press of the add
					// button overwrites this row instead of appending a new one.
					linhaEdicao = tableAssociacao.getSelectedRow();

					textMedicamentoDescricao.setText(modeloAssoaciacao.getValueAt(linhaEdicao, COLUNA_MEDICAMENTO).toString());
					textMedicamentoCodigoMV.setText(modeloAssoaciacao.getValueAt(linhaEdicao, COLUNA_CODIGO_MV).toString());
					
					ScreenUtil.requisitarFoco(textMedicamentoDescricao);
				}
			}
		});
		
		textLocalizar.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				// The search matches against whichever column the table is currently sorted by, so
				// it finds rows by description or by code. It selects and scrolls to the row
				// localizarParcial returns; on -1 the selection is left as it was.
				int linha = modeloAssoaciacao.localizarParcial(modeloAssoaciacao.getColunaOrdenacao(), textLocalizar.getText());

				if (linha != -1)
				{
					tableAssociacao.getSelectionModel().setSelectionInterval(linha, linha);
					tableAssociacao.scrollRectToVisible(tableAssociacao.getCellRect(linha, 0, false));
				}
			}
		});
	}

	/**
	 * Reads every type "A" record; if loading fails, Save is disabled so the empty table cannot be
	 * written back over the stored records.
	 */
	private void carregarDados()
	{
		ArrayList<DadosIntegracaoHospitalBean> listaDados = null;
		
		try
		{
			listaDados = new DadosIntegracaoHospitalService().getBeans("A");
		}
		catch (ThreadDaoException e)
		{
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados das associações.\n" + e.getMessage(), e.getStackTrace());
			getBotaoOK().setEnabled(false);
		}
		
		if (listaDados != null)
		{
			for (DadosIntegracaoHospitalBean dados : listaDados)
			{
				String xml = dados.getConfiguracao();
				
				// Records with an empty configuration are skipped; any other record yields one row
				// from its assocnomemed and assocmedmv values.
				if (!Funcoes.textoVazio(xml))
				{
					String medicamento = StringUtil.getValor(xml, "assocnomemed", true);
					String codigoMV = StringUtil.getValor(xml, "assocmedmv", true);
					
					modeloAssoaciacao.addLine(new Object[] { medicamento, codigoMV });
				}
			}
		}

		modeloAssoaciacao.ordenarColunaSemTrocarSentido(modeloAssoaciacao.getColunaOrdenacao());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Save calls salvar and then disposes the dialog, whatever salvar's outcome; salvar shows
		// its own error messages.
		if (e.getSource() == getBotaoOK())
		{
			salvar();
			dispose();
		}
		else if (e.getSource() == buttonOkAssociacao)
		{
			adicionaAssociacao();
		}
		else
		{
			// Any other source, such as the base dialog's own buttons, is handled by the
			// superclass.
			super.actionPerformed(e);
		}
	}

	/**
	 * The checks run in a fixed order (description present, code present, no duplicate), and the
	 * first failure shows a warning and returns with the fields untouched.
	 */
	private void adicionaAssociacao()
	{
		String medicamento = textMedicamentoDescricao.getText();
		String codigoMV = textMedicamentoCodigoMV.getText();
		
		if (Funcoes.textoVazio(medicamento))
		{
			Funcoes.mensagem(this, "A descrição do medicamento deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textMedicamentoDescricao);
			return;
		}
		
		if (Funcoes.textoVazio(codigoMV))
		{
			Funcoes.mensagem(this, "O código do MV do medicamento deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textMedicamentoCodigoMV);
			return;
		}
		
		/*
		 * Verificar se o medicamento está repetido.
		 */
		for (int i = 0; i < modeloAssoaciacao.getRowCount(); i++)
		{
			// The duplicate check compares descriptions only and ignores case. For example, an
			// existing "Dipirona" blocks adding "DIPIRONA", but editing that same row to
			// "dipirona" passes because i equals linhaEdicao. Codes may repeat.
			if (i != linhaEdicao && modeloAssoaciacao.getValueAt(i, 0).toString().equalsIgnoreCase(medicamento))
			{
				Funcoes.mensagem(this, "O medicamento já foi associado.", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		
		// In edit mode the row is rewritten in place and the index reset; otherwise the pair is
		// appended. The table is then re-sorted so either result falls into order.
		if (linhaEdicao > -1)
		{
			modeloAssoaciacao.setValueAt(textMedicamentoDescricao.getText(), linhaEdicao, 0);
			modeloAssoaciacao.setValueAt(textMedicamentoCodigoMV.getText(), linhaEdicao, 1);
			linhaEdicao = -1;
		}
		else
		{
			modeloAssoaciacao.addLine(new Object[] { medicamento, codigoMV });
		}
		
		textMedicamentoDescricao.clear();
		textMedicamentoCodigoMV.clear();

		modeloAssoaciacao.ordenarColunaSemTrocarSentido(modeloAssoaciacao.getColunaOrdenacao());
		
		ScreenUtil.requisitarFoco(textMedicamentoDescricao);
	}

	/**
	 * Does a replace-all save: deletes all type "A" associations, then inserts one record per
	 * table row. Each record has a null code, the description as its own description, and XML that
	 * wraps assocnomemed and assocmedmv inside assocmed, the same tags carregarDados reads back.
	 */
	private void salvar()
	{
		DadosIntegracaoHospitalService service = new DadosIntegracaoHospitalService();
		
		try
		{
			service.removerAssociacoes("A");
		}
		catch (SQLException e)
		{
			ErrorLogger.mostraMensagem(this, "Não foi possível remover as associações antigas.\n" + e.getMessage(), e.getStackTrace());
			return;
		}
		
		for (int i = 0; i < modeloAssoaciacao.getRowCount(); i++)
		{
			String nomeMedicamento = modeloAssoaciacao.getValueAt(i, 0).toString();
			
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("assocmed");
			xml.escrever("assocnomemed", nomeMedicamento);
			xml.escrever("assocmedmv", modeloAssoaciacao.getValueAt(i, 1).toString());
			try
			{
				xml.fechar("assocmed");
			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(this, "Não foi possível gerar xml de associação de medicamentos.\n" + e.getMessage(), e.getStackTrace());
			}
			
			DadosIntegracaoHospitalBean bean = new DadosIntegracaoHospitalBean();
			bean.setCodigo(null);
			bean.setTipo("A");
			bean.setDescricao(nomeMedicamento);
			bean.setConfiguracao(xml.getXML());
			
			try
			{
				service.insert(bean, null, Variaveis.filialPadrao, null);
			}
			catch (Exception e)
			{
				// After a failed insert the remaining rows are not attempted, and any rollback
				// error is discarded so that the insert error is the one the user sees.
				try
				{
					Conexao.anulaSQL();
				}
				catch (SQLException e1)
				{
				}
				
				ErrorLogger.mostraMensagem(this, "Não foi possível inserir associação.\n" + e.getMessage(), e.getStackTrace());
				return;
			}
		}
		
		try
		{
			// Inserts are committed only here, after the loop. A failed insert rolls everything
			// back, the removal included, and returns before this. On a commit failure, a
			// rollback is tried and any error from it is dropped.
			Conexao.arquivaSQL();
		}
		catch (SQLException e)
		{
			try
			{
				Conexao.anulaSQL();
			}
			catch (SQLException e1)
			{
			}
			
			ErrorLogger.mostraMensagem(this, "Não foi possível gravar associações.\n"+e.getMessage(), e.getStackTrace());
		}
	}
}
