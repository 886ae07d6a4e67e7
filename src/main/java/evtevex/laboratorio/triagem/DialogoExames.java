/*
 * Shows, in a dialog, the exams of one requisition that examerequisicaosetor records with
 * operation 'E', with sector, exam and material names joined in. The static factory picks the
 * Frame or Dialog constructor; both store filial, requisition and the code list, then call
 * montaTela. montaTela builds the table, runs buscaExames at once and selects the first row.
 * getSelecionado then returns the sector code of the selected row.
 */
package evtevex.laboratorio.triagem;

import evtevex.comum.Conexao;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class DialogoExames extends AbstractDialogoOKCancelar {
	private String requisicao;
	private String codigos;
	private String filial;
	private String setor;
	/**
	 * Each column reports the class of its value in row 0, so cells use renderers matching their
	 * real types.
	 */
	private ModeloGridTable modelo = new ModeloGridTable(new String[] { "Filial", "Material",
			"Código", "Exame", "Setor", "Local" }) {
		@Override
		public Class getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}
	};

	private JTable table = new JTable(modelo);
	
	/**
	 * Método estático que cria uma nova instância do formulário
	 */
	public static DialogoExames novaInstancia(Object pai, String requisicao, String codigos, String filial) {
		if (pai instanceof Frame) {
			return new DialogoExames((Frame) pai, "Exames encontrados em outro setor", requisicao,
					codigos, filial);
		} else if (pai instanceof Dialog) {
			return new DialogoExames((Dialog) pai, "Exames encontrados em outro setor", requisicao,
					codigos, filial);
		}
		return null;
	}

	/**
	 * Cria um novo DialogoExames
	 * 
	 * @param pai
	 *            Container que representa o dialog pai
	 * @param titulo
	 *            Titulo do dialog que será criado
	 */
	public DialogoExames(java.awt.Dialog pai, String titulo, String requisicao, String codigos,
			String filial) {
		super(pai, titulo);

		this.filial = filial;
		this.requisicao = requisicao;
		this.codigos = codigos;
		// The fields must be set before montaTela, because it queries the database through
		// buscaExames.
		montaTela();

	}

	/**
	 * Cria um novo DialogoExames
	 * 
	 * @param pai
	 *            Container que representa o frame pai
	 * @param titulo
	 *            Titulo do dialog que será criado
	 */
	public DialogoExames(java.awt.Frame pai, String titulo, String requisicao, String codigos,
			String filial) {
		super(pai, titulo);

		this.filial = filial;
		this.requisicao = requisicao;
		this.codigos = codigos;
		montaTela();
	}

	private void montaTela() {
		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(new JScrollPane(table), BorderLayout.CENTER);
		setSize(new Dimension(565, 300));
		ScreenUtil.centralizar(this);
		modelo.setColumnSize(new int[] { 30, 50, 50, 200, 35, 200 }, table);
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer());
		table.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				int row;
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					row = table.getSelectedRow();
					if (row > -1) {
						// seleciona a linha anterior; na primeira linha permanece nela
						if (row - 1 == -1) {
							// Setting row to 1 here makes row - 1 equal 0, so the selection stays
							// on the first row.
							row = 1;
						}
						table.setRowSelectionInterval(row - 1, row - 1);
					}
				}
			}
		});

		// The query runs while the dialog is being built, so it opens already filled.
		buscaExames();

		if (table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, 0);
		}
		ScreenUtil.requisitarFoco(table);

	}

	public String getSelecionado() {
		int row = table.getSelectedRow();
		if (row != -1) {
			// Column 4 holds codSetor, so the sector code is returned; an empty string means no
			// row is selected.
			return modelo.getValueAt(row, 4).toString();
		} else {
			return "";
		}
	}

	private void buscaExames() {

		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;

		try {

			StringBuilder buf = new StringBuilder(
					"select a.fil_codigo as filial, a.exa_codigo as exa_codigo, c.exa_descricao as descExame ,d.mco_descricao as descMaterial,  b.set_codigo as codSetor, b.set_descricao as descSetor ");

			buf.append("from examerequisicaosetor a ");

			buf.append("left join setores  b on a.fil_codigo = b.fil_codigo and a.set_codigo = b.set_codigo ");

			buf
					.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");

			buf
					.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");

			if (setor != null) {

				buf
						.append("left join examerequisicaosetor e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.fil_codigo and a.mco_codigo = e.mco_codigo and a.exa_codigo = e.exa_codigo and a.set_codigo = e.set_codigo and e.ert_operacao = '")
						.append("S");

			}

			// codigos must end in two characters to drop, as in "10, 20, ": that gives "10, 20"
			// and the parts "10" and " 20", which are trimmed when bound. A string shorter than
			// two characters throws, and the error message is shown.
			String[] listaCodigos = codigos.substring(0, codigos.length() - 2).split(",");

			// One ? placeholder per code keeps the values out of the SQL text.
			buf.append("where a.fil_codigo = ?").append(" and a.req_codigo = ?")
					.append(" and a.ert_codigo in (");
			for (int i = 0; i < listaCodigos.length; i++) {
				if (i > 0) {
					buf.append(", ");
				}
				buf.append("?");
			}
			buf.append(") ");

			buf.append(" and a.ert_operacao = '").append("E").append("' ");

			// Only when setor is set: adds one more placeholder, bound last, and keeps only rows
			// whose matching 'S' row is absent or has a lower ert_codigo.
			if (setor != null) {

				buf.append(" and a.set_codigo = ?");
				buf.append(" and (e.ert_codigo is null or e.ert_codigo < a.ert_codigo ) ");

			}

			ps = st.getConnection().prepareStatement(buf.toString());
			int indice = 1;
			// Binding order must match the placeholders: filial, requisition, each code, then
			// setor. Text that is not numeric fails in parseLong and goes to the catch.
			ps.setLong(indice++, Long.parseLong(filial.trim()));
			ps.setLong(indice++, Long.parseLong(requisicao.trim()));
			for (String codigo : listaCodigos) {
				ps.setLong(indice++, Long.parseLong(codigo.trim()));
			}
			if (setor != null) {
				ps.setLong(indice++, Long.parseLong(setor.trim()));
			}

			ResultSet rs = ps.executeQuery();
			// Cleared only after the query succeeds; on failure the earlier rows stay.
			modelo.clear();

			while (rs.next()) {
				modelo.addLine(new Object[] { rs.getInt("filial"), rs.getString("descMaterial"),
						rs.getString("exa_codigo"), rs.getString("descExame"), rs.getInt("codSetor"),
						rs.getString("descSetor") });
			}

		} catch (Exception e) {

			// Any failure, whether parsing, SQL or the substring, is shown with this dialog as
			// parent.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoExames");

		} finally {

			// Closing the PreparedStatement also closes its ResultSet; the Statement taken from
			// Conexao goes back through fecharStatement.
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoExames");
				}
			}
			Conexao.fecharStatement(st);

		}

	}

}
