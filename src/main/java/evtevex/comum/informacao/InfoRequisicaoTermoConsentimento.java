/*
 * Shows a read-only table of the consent-term prints recorded in the database, either for one
 * request within a filial or for every request of a patient. The constructor's buscaPorPaciente
 * flag drives everything that follows: the column set, the dialog width, which column holds the
 * PDF button, the SQL that carregaTermo builds and the parameters it binds. montaTela loads the
 * rows once and fills the model. A selection listener then passes the filial and code to the
 * ButtonVisualizarPDF editor of the last column, so that clicking a row's button can open that
 * term.
 */
package evtevex.comum.informacao;

import evtevex.comum.Conexao;
import evtevex.comum.informacao.util.ButtonVisualizarPDF;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.estoque.util.ButtonRenderer;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class InfoRequisicaoTermoConsentimento extends AbstractDialogoOKCancelar {
	/**
	 * Index of the button column: 5 in patient mode, where there are six columns, and 3 otherwise,
	 * where there are four. montaTela sets it before the table exists, and the table's overrides
	 * read it to send only that column to the button renderer and editor.
	 */
	private static int COLUNA_PDF;
	private ModeloGridTable modeloTermo;
	private JTable tableTermo = null;
	private JScrollPane scrollTermo = null;
	ButtonVisualizarPDF buttonEditor = null;
	private JButton buttonTC = ComponenteFactory.novoJButton(new ActionListener() {
		public void actionPerformed(ActionEvent e) {}
	}, new Dimension(20, 20), new Dimension(20, 20), true);

	
	private boolean ok = false;
	private String codigoFilial;
	/**
	 * Must be set before montaTela runs, as both constructors do, because montaTela and
	 * carregaTermo branch on it. When it is true, the code passed in is matched against the
	 * patient column, and each row also shows its filial and request codes.
	 */
	private boolean buscaPorPaciente;

	public InfoRequisicaoTermoConsentimento(JDialog owner, String filial, String codigoRequisicao, boolean buscaPorPaciente) {
		super(owner, "Termo de consentimento");
		this.buscaPorPaciente = buscaPorPaciente;
		montaTela(filial, codigoRequisicao);
	}

	public InfoRequisicaoTermoConsentimento(JFrame owner, String filial, String codigoRequisicao, boolean buscaPorPaciente) {
		super(owner, "Termo de consentimento");
		this.buscaPorPaciente = buscaPorPaciente;
		montaTela(filial, codigoRequisicao);
	}

	private void montaTela(String filial, String codigo) {
		getBotaoOK().setVisible(false);
		// The patient layout is 200 pixels wider to fit the two extra Filial and Código columns.
		setSize(buscaPorPaciente ? new Dimension(720, 400) : new Dimension(520, 400));
		COLUNA_PDF = buscaPorPaciente ? 5: 3;
		modeloTermo = buscaPorPaciente
				? new ModeloGridTable(new String[] { "Data/hora Impress\u00e3o", "Usu\u00e1rio", "Filial", "C\u00f3digo", "Modelo", "TC" })
				: new ModeloGridTable(new String[] { "Data/hora Impress\u00e3o", "Usu\u00e1rio", "Modelo", "TC" });
		setResizable(false);
		setLocationRelativeTo(getParent());
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
		getBotaoCancelar().setText("Fechar");
		getBotaoCancelar().setMnemonic('F');

		ButtonRenderer buttonRenderer = new ButtonRenderer();
		// The editor receives the model, the dialog and the starting filial and code; the
		// selection listener below updates the filial and code later.
		buttonEditor = new ButtonVisualizarPDF(modeloTermo, this, filial, codigo, buscaPorPaciente);

		tableTermo = new JTable(modeloTermo) {
			// Reporting Set.class only for the button column makes the renderer and editor
			// registered for Set.class apply to that column alone; every other column falls back
			// to plain String handling.
			public Class<?> getColumnClass(int column) {
				if (column == COLUNA_PDF)
					return Set.class;
				return String.class;
			}
			public boolean isCellEditable(int row, int column) {
				// Only the button column is editable, so that a click on it reaches the editor;
				// all other cells stay read-only.
				if (column == COLUNA_PDF)
					return true;
				return false;
			}
		};
		tableTermo.getTableHeader().addMouseListener(modeloTermo);
		tableTermo.setDefaultRenderer(Set.class, buttonRenderer);
		tableTermo.setDefaultEditor(Set.class, buttonEditor);
		// Keeps the editor in step with the selected row. In patient mode the filial is read from
		// column 2 of that row, and otherwise the dialog's own filial is used. In both modes the
		// code given to the dialog is passed on unchanged. A selected row of -1 means nothing is
		// selected and is ignored.
		tableTermo.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent event) {
					if (tableTermo.getSelectedRow() > -1) {
						buttonEditor.setCodigoFilial(buscaPorPaciente ? 
								(String) modeloTermo.getValueAt(tableTermo.getSelectedRow(), 2) : filial);
						buttonEditor.setCodigo(codigo);
					}
				}
			});

		// The button column gets width 0. Example for request mode: 140 + 120 + 200 pixels for the
		// date, user and model columns.
		modeloTermo.setColumnSize(buscaPorPaciente ? new int[] { 140, 120, 50, 50, 300, 0 } : new int[] { 140, 120, 200, 0 }, tableTermo);

		Statement st = Conexao.getStatement();
		try {
			// Rows arrive newest first. The date is formatted as dd/MM/yyyy HH:mm, and the last
			// cell is an empty string because the button column carries no data of its own.
			Registro[] registros = carregaTermo(st, codigo, filial);
			for (Registro reg : registros) {
				if (!buscaPorPaciente)
					modeloTermo.addLine(new Object[] { Funcoes.formataData("dd/MM/yyyy HH:mm", reg.getDate("rtc_datahoraimpressao") ),
							reg.getString("usr_codigo"), reg.getString("mtc_descricao"), "" });
				else
					modeloTermo.addLine(new Object[] { Funcoes.formataData("dd/MM/yyyy HH:mm", reg.getDate("rtc_datahoraimpressao") ),
							reg.getString("usr_codigo"), reg.getString("fil_codigo"), reg.getString("req_codigo"),
							reg.getString("mtc_descricao"), "" });
			}
		} catch (Exception e) {
			// On any failure the error is shown and the dialog is still assembled, holding
			// whatever rows were added before the exception.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "InfoRequisicaoTermoConsentimento (45)");
		}

		scrollTermo = new JScrollPane(tableTermo);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(scrollTermo);
		getPanelCentral().setLayout(new BorderLayout());
		setLayout(new BorderLayout());
		add(getPanelCentral().add(panel), BorderLayout.CENTER);
		add(getPanelBotoesDireita(), BorderLayout.SOUTH);
	}

	// MÉTODOS PRIVADOS
	private Registro[] carregaTermo(Statement st, String requisicao, String codigoFilial) throws Exception {
		// The SQL takes one of two shapes. In request mode it filters on filial and request and
		// also selects rtc_codigo; in patient mode it filters on the patient and returns
		// fil_codigo and req_codigo, which fill the extra columns.
		StringBuilder buf = new StringBuilder();
		if (!buscaPorPaciente)
			buf.append("select r.rtc_codigo, r.rtc_datahoraimpressao, r.usr_codigo, t.mtc_descricao ");
		else
			buf.append("select r.rtc_datahoraimpressao, r.usr_codigo, t.mtc_descricao, r.fil_codigo, r.req_codigo ");
		buf.append(" from requisicaotermoconsentimento r ");
		// The left join keeps prints whose filial and model pair has no matching term; for those
		// rows the model description comes back null.
		buf.append("  left join termoconsentimento t on t.fil_codigo = r.fil_codigo and t.mtc_codigo = r.mtc_codigo ");
		if (!buscaPorPaciente) {
			buf.append(" where r.fil_codigo = ?");
			buf.append(" and r.req_codigo = ?");
		} else
			buf.append(" where r.pac_codigo = ?");
		// Sorted descending, so the most recent print is the first row.
		buf.append(" order by r.rtc_datahoraimpressao desc");
		PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
		try {
			// The bindings match the placeholders: filial then request in request mode. In patient
			// mode there is a single placeholder, and the requisicao parameter carries the patient
			// code.
			if (!buscaPorPaciente) {
				ps.setString(1, codigoFilial);
				ps.setString(2, requisicao);
			} else
				ps.setString(1, requisicao);
			ResultSet rs = ps.executeQuery();
			try {
				return Registro.getRegistros(rs);
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}




}
