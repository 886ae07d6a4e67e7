/*
 * Screen that lists logids rows for a date range, joined to requisition, patient, exam and
 * collection material, and marks the selected rows to be sent again. Consultar validates the two
 * date fields, builds the query and refills the grid; each grid row keeps its ConsultarIDSDTO in a
 * hidden last column. Reenviar reads that object back for each selected row, updates its log row,
 * then calls consultar so the grid shows the new state.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Consulta dos logs da integração IDS Saúde (logids) por período, com a opção de reenviar os
 * logs selecionados.
 */
public class ConsultarIDSSaude extends FrmPadrao implements ActionListener {

	/**
	 * Model index of the hidden tenth column that holds the row's ConsultarIDSDTO; it must match
	 * the position of dto in the array given to addLine.
	 */
	private static final int COLUNA_OBJETO = 9;

	private JTextField textDataInicial = new JTextField(10);
	private JTextField textDataFinal = new JTextField(10);
	private JCheckBox checkSomenteFalhas = new JCheckBox("Somente com falha");
	private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null, true);
	private JButton buttonReenviar = ComponenteFactory.novoJButton("Reenviar", 'R', this, null, null, true);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null, true);
	private ModeloGridTable modelo = new ModeloGridTable(new String[] {"Filial", "Requisição", "Paciente", "Exame", "Material", "Data/hora",
			"Situação", "Exportado", "Mensagem", ""});
	private JTable table = ComponenteFactory.novoJTable(modelo);

	/**
	 * A failure while building the screen is shown through ErrorLogger and does not propagate, so
	 * the object is still created.
	 */
	public ConsultarIDSSaude() {
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
		}
	}

	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Consultar IDS Saúde", "Consulta e reenvia os logs da integração com o IDS Saúde", "integracao/export_result_ids.jpg");
		JPanel panelFiltro = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelFiltro.add(new JLabel("Data inicial:"));
		panelFiltro.add(textDataInicial);
		panelFiltro.add(new JLabel("Data final:"));
		panelFiltro.add(textDataFinal);
		panelFiltro.add(checkSomenteFalhas);
		panelFiltro.add(buttonConsultar);
		JPanel panelCentro = new JPanel(new BorderLayout());
		panelCentro.add(panelFiltro, BorderLayout.NORTH);
		panelCentro.add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelBotoes.add(buttonReenviar);
		panelBotoes.add(buttonFechar);
		add(panelCentro, BorderLayout.CENTER);
		add(panelBotoes, BorderLayout.SOUTH);
		// The last width is zero, which hides the DTO column from view while it stays in the
		// model.
		modelo.setColumnSize(new int[] {40, 70, 200, 60, 50, 110, 70, 60, 300, 0}, table);
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
		// The default period runs from seven days before today up to today, both written as
		// dd/MM/yyyy.
		textDataFinal.setText(formato.format(new Date()));
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -7);
		textDataInicial.setText(formato.format(cal.getTime()));
	}

	/**
	 * The value is parsed from a string because, as a Java literal, the leading zero would make it
	 * octal, and the digit 9 would not compile.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0910000900");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonFechar) {
			setVisible(false);
		} else if (e.getSource() == buttonConsultar) {
			consultar();
		} else if (e.getSource() == buttonReenviar) {
			reenviar();
		}
	}

	/**
	 * Returns null for blank or invalid text; with lenient parsing off, an impossible day of the
	 * month is rejected instead of rolling into the next month.
	 */
	private Date getData(JTextField campo) {
		try {
			SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
			formato.setLenient(false);
			return formato.parse(campo.getText().trim());
		} catch (Exception e) {
			return null;
		}
	}

	private void consultar() {
		Date inicio = getData(textDataInicial);
		Date fim = getData(textDataFinal);
		if (inicio == null || fim == null) {
			Funcoes.mensagem(this, "Informe as datas no formato dd/mm/aaaa.", Funcoes.MENSAGEM_AVISO);
			return;
		}
		// The upper bound is exclusive and one day past the final date, so every log time on the
		// final day D matches: the range is from the start date at midnight up to, but not
		// including, midnight of D+1.
		Calendar cal = Calendar.getInstance();
		cal.setTime(fim);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		StringBuilder sql = new StringBuilder();
		sql.append("select l.ids_codigo, l.fil_codigo, l.req_codigo, p.pac_nome, r.con_codigo, l.exa_codigo, l.mco_codigo, e.exa_descricao, ");
		sql.append("       m.mco_abreviatura, l.ids_datahora, l.usr_codigo, l.ids_mensagem, l.ids_exportado, l.ids_situacao ");
		sql.append("  from logids l ");
		// Left joins keep log rows whose requisition, patient, exam or material finds no match;
		// those columns then come back null.
		sql.append("  left join requisicao r on r.fil_codigo = l.fil_codigo and r.req_codigo = l.req_codigo ");
		sql.append("  left join paciente p on p.fil_codigo = r.fil_codigo and p.pac_codigo = r.pac_codigo ");
		sql.append("  left join exames e on e.fil_codigo = l.fil_codigo and e.exa_codigo = l.exa_codigo ");
		sql.append("  left join materialcoleta m on m.fil_codigo = l.fil_codigo and m.mco_codigo = l.mco_codigo ");
		sql.append(" where l.ids_datahora >= ? and l.ids_datahora < ? ");
		// With the checkbox marked, only rows whose ids_falha is true are listed.
		if (checkSomenteFalhas.isSelected()) {
			sql.append(" and l.ids_falha ");
		}
		sql.append(" order by l.ids_datahora, l.fil_codigo, l.req_codigo ");
		// The grid is cleared before the query runs, so a failed query leaves it empty.
		modelo.clear();
		PreparedStatement ps = null;
		try {
			ps = Conexao.getStatement().getConnection().prepareStatement(sql.toString());
			ps.setTimestamp(1, new Timestamp(inicio.getTime()));
			ps.setTimestamp(2, new Timestamp(cal.getTimeInMillis()));
			ResultSet rs = ps.executeQuery();
			SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			while (rs.next()) {
				ConsultarIDSDTO dto = ConsultarIDSDTO.getInstancia();
				dto.setCodigo(rs.getInt("ids_codigo"));
				dto.setCodFilial(rs.getString("fil_codigo"));
				dto.setCodRequisicao(rs.getString("req_codigo"));
				dto.setNomePaciente(rs.getString("pac_nome"));
				// getInt returns 0 when con_codigo is null, which happens when the requisition
				// join finds no row.
				dto.setCodConvenio(rs.getInt("con_codigo"));
				dto.setCodExame(rs.getString("exa_codigo"));
				dto.setCodMaterial(rs.getString("mco_codigo"));
				dto.setDescricaoExame(rs.getString("exa_descricao"));
				dto.setAbreviaturaMaterial(rs.getString("mco_abreviatura"));
				dto.setDatahora(rs.getTimestamp("ids_datahora") == null ? "" : formato.format(rs.getTimestamp("ids_datahora")));
				dto.setCodUSuario(rs.getString("usr_codigo"));
				dto.setMensagem(rs.getString("ids_mensagem"));
				dto.setExportado(rs.getBoolean("ids_exportado"));
				dto.setSituacao(rs.getString("ids_situacao"));
				// The column order here must match the header array, with the DTO itself placed
				// last at COLUNA_OBJETO.
				modelo.addLine(new Object[] {dto.getCodFilial(), dto.getCodRequisicao(), dto.getNomePaciente(), dto.getCodExame(),
						dto.getAbreviaturaMaterial(), dto.getDatahora(), dto.getSituacao(), dto.isExportado() ? "Sim" : "Não", dto.getMensagem(), dto});
			}
			rs.close();
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível consultar os logs do IDS Saúde.\n" + e.getMessage(), e.getStackTrace());
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	/**
	 * Os logs selecionados voltam a pendentes; a thread de exportação IDS os envia de novo.
	 */
	private void reenviar() {
		int[] linhas = table.getSelectedRows();
		// With no row selected, the user gets a warning and no update runs.
		if (linhas.length == 0) {
			Funcoes.mensagem(this, "Selecione os logs para reenviar.", Funcoes.MENSAGEM_AVISO);
			return;
		}
		PreparedStatement ps = null;
		try {
			// One prepared update is reused for every selected row. It clears ids_exportado and
			// ids_situacao and records the current user, matching on branch and log code.
			ps = Conexao.getStatement().getConnection().prepareStatement(
					"update logids set ids_exportado = false, ids_situacao = null, usr_codigo = ? where fil_codigo = ? and ids_codigo = ?");
			for (int linha : linhas) {
				// convertRowIndexToModel maps the view row to the model row, so the right DTO is
				// read even when the grid is sorted.
				ConsultarIDSDTO dto = (ConsultarIDSDTO) modelo.getValueAt(table.convertRowIndexToModel(linha), COLUNA_OBJETO);
				dto.setReenviar(true);
				// The login is stored as an integer only when it is numeric; otherwise usr_codigo
				// is set to SQL NULL.
				ps.setObject(1, Funcoes.isNumeric(Variaveis.login) ? Integer.valueOf(Variaveis.login.trim()) : null, java.sql.Types.INTEGER);
				// The branch code must be numeric text, since it is trimmed and then parsed with
				// Integer.parseInt.
				ps.setInt(2, Integer.parseInt(dto.getCodFilial().trim()));
				ps.setInt(3, dto.getCodigo());
				ps.executeUpdate();
			}
			// arquivaSQL runs once, after every row has been updated. On an SQLException, anulaSQL
			// runs instead; any failure of anulaSQL itself is ignored before the error is shown.
			Conexao.arquivaSQL();
			Funcoes.mensagem(this, "Os logs selecionados serão reenviados.", Funcoes.MENSAGEM_INFORMACAO);
			// Running the query again refreshes the grid, so the updated rows now show as not
			// exported.
			consultar();
		} catch (SQLException e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível marcar os logs para reenvio.\n" + e.getMessage(), e.getStackTrace());
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
		}
	}
}
