/*
 * A modal dialog that re-queues one request for offline integration. The user picks a destination
 * branch and types the request's branch and code. On Export, getComandos reads the patient,
 * request and exam rows and turns each into an insert statement. exportar stores each statement as
 * a command log for the destination, then calls Conexao.arquivaSQL, or Conexao.anulaSQL if an SQL
 * error occurs.
 */
package evtevex.laboratorio.exportacao.util;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.integracao.DadosIntegracaoFilial;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Gera de novo, na integração offline, os logs de uma requisição (paciente, requisição e exames)
 * para a filial de destino escolhida.
 */
public class JanelaExportaRequisicaoIntegracao extends JDialog implements ActionListener {

	private JComboBox<DadosIntegracaoFilial> comboFilialDestino = new JComboBox<DadosIntegracaoFilial>();
	private JTextField textFilial = new JTextField(5);
	private JTextField textRequisicao = new JTextField(10);
	private JButton buttonExportar = new JButton("Exportar");
	private JButton buttonFechar = new JButton("Fechar");

	public JanelaExportaRequisicaoIntegracao(Dialog pai) {
		// The true flag makes the dialog modal, so the parent dialog is blocked until this one is
		// hidden.
		super(pai, "Exportar requisição para integração", true);
		montaTela();
		carregaFiliais();
		setSize(400, 180);
		setLocationRelativeTo(pai);
	}

	private void montaTela() {
		JPanel panelCampos = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 4, 2, 4);
		c.gridx = 0;
		c.gridy = 0;
		panelCampos.add(new JLabel("Filial de destino:"), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelCampos.add(comboFilialDestino, c);
		// Row 0 lets the combo stretch (fill HORIZONTAL, weightx 1). The later rows reset fill and
		// weight, so the text fields keep their preferred column width.
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelCampos.add(new JLabel("Filial da requisição:"), c);
		c.gridx = 1;
		panelCampos.add(textFilial, c);
		c.gridx = 0;
		c.gridy++;
		panelCampos.add(new JLabel("Requisição:"), c);
		c.gridx = 1;
		panelCampos.add(textRequisicao, c);

		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonExportar.setMnemonic('E');
		buttonFechar.setMnemonic('F');
		panelBotoes.add(buttonExportar);
		panelBotoes.add(buttonFechar);
		buttonExportar.addActionListener(this);
		buttonFechar.addActionListener(this);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelCampos, BorderLayout.CENTER);
		getContentPane().add(panelBotoes, BorderLayout.SOUTH);
		// The request's branch starts as the station's default branch, and the user can still edit
		// it.
		textFilial.setText(Variaveis.filialPadrao);
	}

	/**
	 * A filial de integração da estação vem selecionada.
	 */
	private void carregaFiliais() {
		Statement st = Conexao.getStatement();
		try {
			for (DadosIntegracaoFilial filial : IntegracaoUtil.buscaFiliais(st)) {
				comboFilialDestino.addItem(filial);
				// If no branch matches the station's integration branch, the combo keeps the first
				// item added as its selection. If several match, the last one wins.
				if (filial.getCodigo() == Variaveis.estacaoFilialIntegracao) {
					comboFilialDestino.setSelectedItem(filial);
				}
			}
		} catch (SQLException e) {
			// On a query error the combo keeps whatever items were added before the failure.
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar as filiais de integração.\n" + e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonFechar) {
			// Close only hides the dialog and does not dispose it.
			setVisible(false);
		} else if (e.getSource() == buttonExportar) {
			exportar();
		}
	}

	private void exportar() {
		DadosIntegracaoFilial destino = (DadosIntegracaoFilial) comboFilialDestino.getSelectedItem();
		String filial = textFilial.getText().trim();
		String requisicao = textRequisicao.getText().trim();
		// The destination is null only when no integration branch was loaded.
		if (destino == null) {
			Funcoes.mensagem(this, "Informe a filial de destino.", Funcoes.MENSAGEM_AVISO);
			return;
		}
		// Both fields must pass isNumeric before getComandos parses them with Integer.parseInt and
		// Long.parseLong. For example, a request typed as "12a" stops here with a warning.
		if (!Funcoes.isNumeric(filial) || !Funcoes.isNumeric(requisicao)) {
			Funcoes.mensagem(this, "Informe a filial e o código da requisição.", Funcoes.MENSAGEM_AVISO);
			return;
		}
		Statement st = Conexao.getStatement();
		try {
			List<String> comandos = getComandos(st, filial, requisicao);
			// An empty list means the request row was not found, so no command log is written.
			if (comandos.isEmpty()) {
				Funcoes.mensagem(this, "Requisição não encontrada.", Funcoes.MENSAGEM_AVISO);
				return;
			}
			for (String sql : comandos) {
				// Each statement is queued with the typed request branch as its origin and the
				// destination's code as text, in the order getComandos returned them.
				IntegracaoUtil.insereComandoLog(st, filial, String.valueOf(destino.getCodigo()), sql);
			}
			Conexao.arquivaSQL();
			Funcoes.mensagem(this, "Requisição exportada para a integração (" + comandos.size() + " comandos).", Funcoes.MENSAGEM_INFORMACAO);
		} catch (SQLException e) {
			try {
				// A failure of the undo call is swallowed, so the message shows the original
				// error.
				Conexao.anulaSQL();
			} catch (SQLException e1) {
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível exportar a requisição.\n" + e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Inserts do paciente, da requisição e de cada exame, nesta ordem.
	 */
	private List<String> getComandos(Statement st, String filial, String requisicao) throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String codigoPaciente = null;
		List<String[]> exames = new ArrayList<String[]>();
		// If the request row is missing, the method returns before reading exams, and nothing is
		// exported.
		PreparedStatement ps = st.getConnection().prepareStatement("select pac_codigo from requisicao where fil_codigo = ? and req_codigo = ?");
		try {
			ps.setInt(1, Integer.parseInt(filial));
			ps.setLong(2, Long.parseLong(requisicao));
			ResultSet rs = ps.executeQuery();
			// Returning inside the try still runs the finally that closes ps. Under JDBC, closing
			// the statement also closes its ResultSet.
			if (!rs.next()) {
				return comandos;
			}
			codigoPaciente = rs.getString("pac_codigo");
			rs.close();
		} finally {
			ps.close();
		}
		// Exams are read ordered by exam and material, so the exam inserts follow that order.
		ps = st.getConnection().prepareStatement("select exa_codigo, mco_codigo from examerequisicao where fil_codigo = ? and req_codigo = ? order by exa_codigo, mco_codigo");
		try {
			ps.setInt(1, Integer.parseInt(filial));
			ps.setLong(2, Long.parseLong(requisicao));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				exames.add(new String[] {rs.getString("exa_codigo"), rs.getString("mco_codigo")});
			}
			rs.close();
		} finally {
			ps.close();
		}
		// The patient insert is skipped when the code is null or not numeric, but the request and
		// its exams are still exported.
		if (Funcoes.isNumeric(codigoPaciente)) {
			adiciona(comandos, DBUtil.getInsertDeSelect(st, "select * from paciente where fil_codigo = ? and pac_codigo = ?",
					Integer.parseInt(filial), Long.parseLong(codigoPaciente)));
		}
		adiciona(comandos, DBUtil.getInsertDeSelect(st, "select * from requisicao where fil_codigo = ? and req_codigo = ?",
				Integer.parseInt(filial), Long.parseLong(requisicao)));
		for (String[] exame : exames) {
			// The exam code is bound as text and the material code as an int, as read back from
			// examerequisicao.
			adiciona(comandos, DBUtil.getInsertDeSelect(st, "select * from examerequisicao where fil_codigo = ? and req_codigo = ? and exa_codigo = ? and mco_codigo = ?",
					Integer.parseInt(filial), Long.parseLong(requisicao), exame[0], Integer.parseInt(exame[1])));
		}
		return comandos;
	}

	private void adiciona(List<String> comandos, String sql) {
		// Empty or null statements are dropped, so the count shown after exporting counts only the
		// commands actually queued.
		if (!Funcoes.textoVazio(sql)) {
			comandos.add(sql);
		}
	}
}
