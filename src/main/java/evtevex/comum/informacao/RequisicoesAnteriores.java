/*
 * A modal dialog lists a patient's other requisitions by filial, code and date, and shows the
 * non-excluded exams of the selected one. setCodigoPesquisa runs one query for the requisitions
 * and, for each row, a second query whose Registro array is stored as a fourth value in that row.
 * The selection listener copies the stored array into the exam table, so changing the selection
 * runs no further database work. Visualizar and Cancelar both hide the dialog, and the caller then
 * reads getOK, getRequisicao and getFilial.
 */
package evtevex.comum.informacao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RequisicoesAnteriores extends JDialog implements ActionListener {
	/**
	 * Index past the three visible columns, where each requisition row keeps the Registro array of
	 * its exams.
	 */
	private final int COLUNA_EXAMES = 3;

	/**
	 * Both buttons use this dialog as their listener, so actionPerformed tells them apart by event
	 * source.
	 */
	private JButton buttonVisualizar = ComponenteFactory.novoJButton("Visualizar", 'V', this, null, null);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);

	private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[] { "Filial", "Código", "Data" });
	private ModeloGridTable modeloExames = new ModeloGridTable(new String[] { "Código", "Mat.", "Exame" });
	private JTable tableRequisicoes = new JTable(modeloRequisicoes);
	private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);
	private JTable tableExames = new JTable(modeloExames);
	private JScrollPane scrollExames = new JScrollPane(tableExames);

	private boolean ok = false;
	private String codigoFilial;

	/**
	 * Construtor.
	 * 
	 * @param owner
	 */
	public RequisicoesAnteriores(JDialog owner, String filial) {
		super(owner, "Anteriores");
		this.setModal(true);
		this.setSize(new Dimension(520, 350));
		this.setLocationRelativeTo(owner);
		((JPanel) this.getContentPane()).setBorder(ScreenUtil.criarBordaVazia());

		codigoFilial = filial;

		modeloRequisicoes.setColumnSize(new int[] { 0, 65, 75 }, tableRequisicoes);
		modeloExames.setColumnSize(new int[] { 70, 50, 0 }, tableExames);

		// adiciona um listener na tabela de requisicoes anteriores para
		// exibicao dos exames da requisicao
		// participante da linha selecionada da mesma
		tableRequisicoes.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Rows without an exam array leave the exam table unchanged; otherwise it is
				// cleared first so it shows only the selected requisition's exams.
				if (modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) != null) {
					modeloExames.clear();

					Registro[] registros = (Registro[]) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES);
					for (Registro r : registros) {
						// Values go in header order: exam code, material abbreviation, exam
						// description.
						modeloExames.addLine(new String[] { r.getString("exa_codigo"), //
								r.getString("mco_abreviatura"), //
								r.getString("exa_descricao") });
					}
				}
			}
		});

		// The requisitions table sits on the left and the exams table on the right with vertical
		// weight, and the button row spans both columns beneath them.
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 0;
		this.add(scrollRequisicoes, c);
		c.gridx = 1;
		c.weighty = 1;
		this.add(scrollExames, c);
		c.gridy = 1;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p.add(buttonVisualizar);
		p.add(buttonCancelar);
		this.add(p, c);
	}

	public boolean getOK() {
		return this.ok;
	}

	public String getRequisicao() {
		// Column 1 holds the requisition code; with no selected row the result is an empty string.
		if (tableRequisicoes.getSelectedRow() > -1) {
			return modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), 1).toString();
		} else {
			return "";
		}
	}

	public String getFilial() {
		if (tableRequisicoes.getSelectedRow() > -1) {
			// Column 0 holds the filial code of the selected requisition, or an empty string with
			// no selection.
			return modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), 0).toString();
		} else {
			return "";
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// ok is true only for Visualizar; Cancelar or any other source sets it to false.
		this.ok = (e.getSource() == buttonVisualizar);
		this.setVisible(false);
	}

	/**
	 * Adds matching requisitions to the table. The method does not clear rows that are already
	 * there.
	 */
	public void setCodigoPesquisa(String paciente, String requisicao) {

		// verifica se o codigo do paciente esta sendo enviado
		// caso nao esteja, saindo do metodo
		if (Funcoes.textoVazio(paciente)) {
			// With an empty patient code no query runs and the table is left as it is.
			return;
		}

		// With this access, the search covers the filiais listed under "filiais" in the
		// copy-patient parameter; otherwise it covers only the dialog's own filial.
		boolean requisicoesAnteriores = Acesso.getAcesso(InfoRequisicao.ACESSO_REQUISICOES_ANTERIORES_FILIAIS);
		Statement st = Conexao.getStatement();
		// A separate statement is needed for the exam queries, because running another query on st
		// would close the ResultSet still being read in the loop.
		Statement st2 = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.append("select fil_codigo, req_codigo, req_data from requisicao where ");
		if (requisicoesAnteriores) {
			String filiais = StringUtil.getValor(ParametrosGerais.getCopiaPaciente(), "filiais");
			buf.append(" fil_codigo in (").append(filiais).append(") ");
		} else {
			buf.append("fil_codigo = ").append(codigoFilial);
		}
		buf.append(" and pac_codigo = ").append(paciente);
		// A null req_excluida counts as not excluded through coalesce.
		buf.append(" and coalesce(req_excluida, false) = false ");
		buf.append(" order by req_codigo ");
		try {
			ResultSet rs = Conexao.executeQuery(st, buf);
			while (rs.next()) {
				// nao deve ser exibida a requisicao pesquisada
				if (!rs.getString("req_codigo").equalsIgnoreCase(requisicao)) {
					modeloRequisicoes.addLine(new Object[] { rs.getString("fil_codigo"), //
							rs.getString("req_codigo"), //
							Funcoes.formataData("dd/MM/yyyy", rs.getDate("req_data")), //
							pegaExamesRequisicao(st2, rs.getString("fil_codigo"), rs.getString("req_codigo")) });
				}
			}
		} catch (Exception e) {
			// Any failure, including one from an exam query, ends the loop; rows added before it
			// stay in the table.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "RequisicoesAnteriores (1992)");
		} finally {
			// Both statements are closed whether or not the loading succeeded.
			Conexao.fecharStatement(st);
			Conexao.fecharStatement(st2);
		}
	}

	/**
	 * pega os exames que estao <b>nao</b> excluidos de uma dada requisição
	 * 
	 * @param st
	 * @param filial
	 * @param requisicao
	 * @return
	 */
	private Registro[] pegaExamesRequisicao(Statement st, String filial, String requisicao) throws Exception {
		// The left joins keep exam rows that have no matching exam or material entry, leaving
		// their description or abbreviation null. The test exr_excluido = false also drops rows
		// where that column is null, unlike the coalesce used for requisitions.
		StringBuilder buf = new StringBuilder("select a.exa_codigo, b.exa_descricao, a.mco_codigo, c.mco_abreviatura ");
		buf.append("from examerequisicao a ");
		buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		buf.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
		buf.append("where a.fil_codigo = ").append(filial).append(" ");
		buf.append("and a.req_codigo = ").append(requisicao).append(" ");
		buf.append("and a.exr_excluido = false ");
		ResultSet rs = Conexao.executeQuery(st, buf);
		return Registro.getRegistros(rs);
	}
}
