/*
 * Dialog that lists rows of the estacoes table so that one station's saved configuration backup
 * can be restored onto this machine. By default the list shows only rows whose est_enderecomac
 * equals this machine's MAC, and toggling the checkbox reloads it. After each load, the matching
 * row with the most recent access is pre-selected. Choosing Selecionar replaces the local
 * parameters with that row's est_backup XML, saves them and ends the process, so the system must
 * be started again.
 */
package evtevex.util.estacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import org.apache.commons.net.ntp.TimeStamp;

class RestaurarEstacao extends JDialog implements ActionListener {

	/**
	 * Each header is paired with the Registro key that fills its column, in column order 0 to 4,
	 * matching the COLUNA_ constants.
	 */
	private ModeloResultSet modelo = 
			new ModeloResultSet(
					"Código", "est_codigo",
					"Descrição", "est_descricao",
					"Usuário", "est_ultimousuario",
					"MAC", "est_enderecomac",
					"Atualização", "est_ultimoacesso"

					);

	private JTable tabela = new JTable(modelo);

	private static final int COLUNA_CODIGO = 0;
	private static final int COLUNA_DESCRICAO = 1;
	@SuppressWarnings("unused")
	private static final int COLUNA_USUARIO = 2;

	@SuppressWarnings("unused")
	private static final int COLUNA_MAC = 3;

	@SuppressWarnings("unused")
	private static final int COLUNA_ATUALIZACAO = 4;

	private JButton buttonSelecionar = ComponenteFactory.novoJButton("Selecionar", 'S', this, null, null);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);

	private JCheckBox checkFiltrarMAC = new JCheckBox("Filtrar MAC da estação");
	@SuppressWarnings("unused")
	private Registro reg;

	private String macAtual = null;
	private boolean isRestaurado = false;

	public RestaurarEstacao(Frame pai, String titulo) {
		super(pai, titulo);

		// The MAC is read before montarTela because the first load, run at the end of montarTela,
		// filters on it.
		macAtual = Laboratorio.getEnderecoMac();

		montarTela();

	}

	public RestaurarEstacao(Dialog pai, String titulo) {
		super(pai, titulo);
		macAtual = Laboratorio.getEnderecoMac();

		montarTela();
	}

	private void montarTela() {

		JPanel panel = new JPanel(new BorderLayout());

		tabela.getTableHeader().setReorderingAllowed(false);
		panel.add(new JScrollPane(ajustarColunas(tabela)), BorderLayout.CENTER);

		JPanel panelBotoes = new JPanel(new BorderLayout());
		panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, checkFiltrarMAC), BorderLayout.WEST);
		panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] {buttonSelecionar, buttonCancelar}), BorderLayout.EAST);

		// The filter starts switched on, so the first carregarEstacoes call below lists only this
		// machine's rows.
		checkFiltrarMAC.setSelected(true);

		setSize(600, 500);

		panel.add(panelBotoes, BorderLayout.SOUTH);

		add(panel, BorderLayout.CENTER);

		buttonSelecionar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				restaurarConfiguracoesBackup();

			}
		});

		buttonCancelar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();

			}
		});

		checkFiltrarMAC.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				carregarEstacoes();

			}
		});

		carregarEstacoes();

	}

	private void carregarEstacoes(){
		Statement st = Conexao.getStatement();

		if (st != null) {
			try {
				StringBuilder buf = new StringBuilder();
				buf.append("select est_codigo, est_descricao, est_ultimoacesso, est_enderecomac, est_backup from estacoes ");

				// With the filter on, only rows whose est_enderecomac equals this machine's MAC
				// are fetched; with it off, every station is listed.
				if (checkFiltrarMAC.isSelected())
					buf.append(" where est_enderecomac = '").append(macAtual).append("' ");

				buf.append(" order by est_codigo ");

				ResultSet res = Conexao.executeQuery(st, buf.toString());

				modelo.limpar(true);

				while (res.next()) {

					Registro reg = new Registro();

					reg.setValor("est_codigo", res.getString("est_codigo"));
					reg.setValor("est_descricao", res.getString("est_descricao"));
					// The access time is stored twice. One copy is formatted as dd/MM/yyyy
					// HH:mm:ss for the Atualização column, and the other is a Date under
					// ultimoacesso for selecionarDataAutomatica. Both become "" when the column is
					// null.
					reg.setValor("est_ultimoacesso", !DBUtil.campoNull(res.getString("est_ultimoacesso")) ? 
							Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new TimeStamp(res.getTimestamp("est_ultimoacesso")).getDate()) : "");
					reg.setValor("est_enderecomac", res.getString("est_enderecomac"));
					reg.setValor("est_backup", !DBUtil.campoNull(res.getString("est_backup")) ? res.getString("est_backup") : "");
					reg.setValor("ultimoacesso", !DBUtil.campoNull(res.getString("est_ultimoacesso")) ? 
							new TimeStamp(res.getTimestamp("est_ultimoacesso")).getDate() : "");

					// The user shown comes from the backup text: the value under parametros, then
					// the value under ultimoUsuario inside it; an empty backup is stored
					// unchanged.
					String ultimoUsuario = res.getString("est_backup");
					if (!Funcoes.textoVazio(ultimoUsuario)) {
						ultimoUsuario = StringUtil.getValor(ultimoUsuario, "parametros");
						ultimoUsuario = StringUtil.getValor(ultimoUsuario, "ultimoUsuario");
					}

					reg.setValor("est_ultimousuario", ultimoUsuario); 

					modelo.addRegistro(reg);

				}

				// Pre-selection runs after every load, so toggling the filter also re-selects a
				// row.
				selecionarDataAutomatica();

			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			} finally {
				Conexao.fecharStatement(st);
			}

		}

	}

	/**
	 * Both buttons do their work in the listeners added in montarTela, so this method does
	 * nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

	}

	/**
	 * Considers rows that have an access date and whose MAC matches this machine, ignoring case.
	 * The first such row is always taken, and a later one replaces it when either its day count or
	 * its minute count since access is smaller. Example: rows with 2 days and then 0 days since
	 * access: the second wins. With no match, index stays 0, so the first row is selected whenever
	 * the table has rows.
	 */
	private void selecionarDataAutomatica() {
		Date dataAtual = new Date();

		try {

			int proximoDia = -1;
			int proximoHora = -1;
			int index = 0;

			for (int i = 0; i < modelo.getRowCount(); i++) {
				Registro reg = modelo.getRegistro(i);
				if (reg.getDate("ultimoacesso") != null) {

					if (reg.getString("est_enderecomac").equalsIgnoreCase(macAtual)) {
						int intervaloDia = Funcoes.daysBetween(reg.getDate("ultimoacesso"), dataAtual);
						int intervaloHora = Funcoes.minutesBetween(reg.getDate("ultimoacesso"), dataAtual);

						if (proximoDia == -1 || (intervaloDia < proximoDia || intervaloHora < proximoHora)) {
							proximoDia = intervaloDia;
							proximoHora = intervaloHora;
							index = i;
						}
					}
				}
			}
			if (tabela.getRowCount()>0) {
				// The chosen model index is converted to a view index before it is selected.
				tabela.getSelectionModel().addSelectionInterval(tabela.convertRowIndexToView(index), tabela.convertRowIndexToView(index));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void restaurarConfiguracoesBackup() {

		// The selected view row is converted to its model index before its Registro is looked up.
		Registro reg = modelo.getRegistro(tabela.convertRowIndexToModel(tabela.getSelectedRow()));

		if (reg != null) {
			String xml = reg.getString("est_backup");
			if (Funcoes.textoVazio(xml)) {
				Funcoes.mensagem(this, "A estação não possui backup de configurações", JOptionPane.INFORMATION_MESSAGE);
			} else {
				// Nothing is changed unless the user confirms; declining leaves the local
				// parameters as they were.
				if (Funcoes.mensagem(this, "A configuração será restaurada para a máquina atual.\n"
						+ "Confirma a restauração das configurações?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					ParametrosLocais.setXML(xml);
					// After the backup XML is loaded, chaveConexaoEstacao is dropped and
					// executandoSistema is set to 0 before saving, so those two values come from
					// here rather than from the backup.
					ParametrosLocais.removerParametro("chaveConexaoEstacao");
					ParametrosLocais.setParametro("executandoSistema", "0");

					ParametrosLocais.salvaParametros();
					Funcoes.mensagem(this, 
							"Configurações restauradas com sucesso!\n"
									+ "Reinicie a estação para que as configurações entrem em vigor", Funcoes.MENSAGEM_AVISO);
					// The process ends right after saving; the restored settings apply on the next
					// start.
					System.exit(0);
				}

			}
		}
	}


	/**
	 * Código is capped at 150 pixels wide, and the other columns get only minimum widths. The same
	 * table is returned so the call can be nested in the JScrollPane constructor.
	 */
	private JTable ajustarColunas(JTable table) {
		TableColumnModel cols = table.getColumnModel();

		cols.getColumn(COLUNA_CODIGO).setMaxWidth(150);

		cols.getColumn(COLUNA_DESCRICAO).setMinWidth(0);

		cols.getColumn(2).setMinWidth(40);

		cols.getColumn(3).setMinWidth(40);

		cols.getColumn(4).setMinWidth(20);

		return table;
	}

}
