/*
 * Swing dialog that lists billing exams so the user can untick the ones that should not be billed.
 * setExames fills the table: an exam without a parent gets its own row, while exams with a parent
 * are grouped into one row per parent code and material code. A hidden list column in each row
 * keeps every DadosExameFaturamento that row stands for. The Fat. checkbox is editable only when
 * the row's flag column is true, that is, when the situation was not "A". After the dialog closes,
 * isOK tells whether OK was pressed and getExamesDesmarcados collects the exams behind the
 * unticked rows.
 */
package evtevex.laboratorio.util.faturamento;

import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosExamePaiAgrupamento;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ExamesNaoFaturar extends AbstractDialogoOKCancelar {
	/**
	 * Indices into each row array. Only the first four are named in the header array; indices 4 to
	 * 6 hold the material code, the grouped exam list and the editability flag.
	 */
	private final int CODIGO_EXAME = 0;
	private final int ABREVIATURA_MATERIAL = 1;
	private final int DESCRICAO_EXAME = 2;
	private final int FATURAR_EXAME = 3;
	private final int CODIGO_MATERIAL = 4;
	private final int DADOS_EXAME_FATURAMENTO = 5;
	private final int EXAME_FATURAMENTO = 6;

	private ModeloGridTable modeloExames = new ModeloGridTable(new String[] {
			"Cód.", "Mat.", "Descrição", "Fat." }) {
		// Taking the class from row 0 lets the JTable render the Boolean Fat. column as a
		// checkbox.
		public Class getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}

		public boolean isCellEditable(int row, int col) {
			// Editing a locked Fat. cell shows this warning and then returns false, so the value
			// stays unchanged.
			if (col == FATURAR_EXAME && !(Boolean) getValueAt(row, EXAME_FATURAMENTO))
				Funcoes
						.mensagem(
								ExamesNaoFaturar.this,
								"O exame não pode ser marcado para não faturar devido à situação de faturamento.",
								JOptionPane.WARNING_MESSAGE);
			return (col == FATURAR_EXAME)
					&& (Boolean) getValueAt(row, EXAME_FATURAMENTO);
		}
	};

	private JTable tableExames = new JTable(modeloExames);
	private boolean ok = false;

	/**
	 * The owner must be a Frame or a Dialog; any other object makes the cast throw
	 * ClassCastException.
	 */
	public static ExamesNaoFaturar getNovaInstancia(Object owner) {
		if (owner instanceof Frame)
			return new ExamesNaoFaturar(((Frame) owner));
		else
			return new ExamesNaoFaturar(((Dialog) owner));
	}

	public ExamesNaoFaturar(Frame pai) {
		super(pai, "Exames para não faturar");
		montaTela(pai);
	}

	public ExamesNaoFaturar(Dialog pai) {
		super(pai, "Exames para não faturar");
		montaTela(pai);
	}

	private void montaTela(Component pai) {
		setSize(new Dimension(300, 400));
		
		JPanel panelCentral = getPanelCentral();
		panelCentral.setLayout(new BorderLayout());
		panelCentral.add(new JScrollPane(tableExames), BorderLayout.CENTER);
		tableExames.setDefaultRenderer(Object.class, new DefaultTableCellRenderer());
		modeloExames.setColumnSize(new int[] { 60, 40, 0, 30 }, tableExames);
		setLocationRelativeTo(pai);
	}

	public void setExames(String filial, ArrayList<DadosExameFaturamento> exames)
			throws SQLException {
		// Clearing first means a repeated call replaces the rows instead of appending to them.
		modeloExames.clear();

		for (DadosExameFaturamento exm : exames) {
			DadosExamePaiAgrupamento pai = exm.getExamePai();

			// Each new row's list starts with the current exam. A later exam with the same parent
			// is appended to the list already stored in the model.
			ArrayList<DadosExameFaturamento> lista = new ArrayList<DadosExameFaturamento>();
			lista.add(exm);

			if (pai == null)
				modeloExames.addLine(new Object[] { exm.getCodigoExame(),
						exm.getAbreviaturaMaterial(), exm.getNomeExame(),
						exm.getFaturar(), exm.getCodigoMaterial(), lista,
						!exm.getSituacaoExame().equalsIgnoreCase("A") });
			else {
				// Parent rows show the code, abbreviation and description looked up through
				// ExameUtil for the given filial. An SQLException from these lookups propagates to
				// the caller.
				DadosMaterial m = ExameUtil.getDadosMaterial(filial, pai
						.getMaterial());
				DadosExames e = ExameUtil.getDadosExame(filial,
						pai.getCodigo(), m);

				int pos = exameJaAdicionado(pai.getCodigo(), m.getCodigo());
				// For example, two exams sharing parent code and material yield one row whose list
				// holds both; that row's Fat. and flag values come from the first exam only.
				if (pos == -1)
					modeloExames.addLine(new Object[] { pai.getCodigo(),
							m.getAbreviatura(), e.getDescricao(),
							exm.getFaturar(), m.getCodigo(), lista,
							!exm.getSituacaoExame().equalsIgnoreCase("A") });
				else {
					lista = (ArrayList<DadosExameFaturamento>) modeloExames
							.getValueAt(pos, DADOS_EXAME_FATURAMENTO);
					lista.add(exm);
				}

			}
		}
	}

	/**
	 * A grouped row with Fat. false contributes every exam in its list, so one unticked row can
	 * return several exams.
	 */
	public ArrayList<DadosExameFaturamento> getExamesDesmarcados() {
		ArrayList<DadosExameFaturamento> retorno = new ArrayList<DadosExameFaturamento>();
		for (int i = 0; i < modeloExames.getRowCount(); i++) {
			boolean b = (Boolean) modeloExames.getValueAt(i, FATURAR_EXAME);
			if (!b)
				retorno.addAll((ArrayList<DadosExameFaturamento>) modeloExames
						.getValueAt(i, DADOS_EXAME_FATURAMENTO));
		}
		return retorno;
	}

	private int exameJaAdicionado(String exame, int material) {
		for (int i = 0; i < modeloExames.getRowCount(); i++) {
			// Exam codes match ignoring case, and the stored material column is parsed back to int
			// for comparison.
			if (modeloExames.getValueAt(i, CODIGO_EXAME).toString()
					.equalsIgnoreCase(exame)
					&& Integer.parseInt(modeloExames.getValueAt(i,
							CODIGO_MATERIAL).toString()) == material)
				return i;
		}
		return -1;
	}

	/**
	 * True when no row has Fat. ticked; an empty table also yields true.
	 */
	private boolean todosDesmarcados() {
		boolean retorno = true;
		for (int i = 0; i < modeloExames.getRowCount(); i++) {
			Object o = modeloExames.getValueAt(i, FATURAR_EXAME);
			if (o instanceof Boolean)
				if ((Boolean) o) {
					retorno = false;
					break;
				}
		}
		return retorno;
	}

	public boolean isOK() {
		return ok;
	}

	/**
	 * Records the OK press for isOK. ok is never set back to false, so a reused instance keeps
	 * reporting true.
	 */
	@Override
	public boolean acaoOk() {
		ok = true;
		return ok;
	}
}
