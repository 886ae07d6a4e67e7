/*
 * Lists, in a modal dialog, the exams a patient had in one branch, with code, description,
 * material, insurer, date and time. buscaDados builds one SQL query from the two codes, runs it on
 * a Conexao statement, appends one grid row per result and closes the statement at the end. The
 * model is never cleared, so each call to buscaDados adds its rows after any rows already shown.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class VisualizaHistoricoExamesRealizados extends AbstractDialogoOKCancelar {

	private static final String TITULO = "Histórico de Exames realizados";

	// TABELA DE HISTORICO DE EXAMES
	ModeloGridTable modeloExames = new ModeloGridTable(new String[] { "Código", "Exame", "Mat.", "Convênio", "Data", "Hora" });
	JTable tableHistoricoExames = new JTable(modeloExames);
	JScrollPane scrollHistoricoExames = new JScrollPane(tableHistoricoExames);

	public static VisualizaHistoricoExamesRealizados novaInstancia(Object parent) {
		if (parent instanceof Dialog) {
			return new VisualizaHistoricoExamesRealizados((Dialog) parent, TITULO);
		} else if (parent instanceof Frame) {
			return new VisualizaHistoricoExamesRealizados((Frame) parent, TITULO);
		} else {
			return null;
		}
	}

	public VisualizaHistoricoExamesRealizados(Dialog parent, String titulo) {
		super(parent, titulo);
		montaTela();
		setLocationRelativeTo(parent);
	}

	public VisualizaHistoricoExamesRealizados(Frame parent, String titulo) {
		super(parent, titulo);
		montaTela();
		setLocationRelativeTo(parent);
	}

	private void montaTela() {
		JPanel panel = getPanelCentral();
		panel.setLayout(new BorderLayout());

		this.setResizable(false);
		this.setSize(new Dimension(750, 350));

		this.setModal(true);

		modeloExames.setColumnSize(new int[] { 70, 0, 40, 100, 80, 50 }, tableHistoricoExames);

		// OK is hidden and cancel becomes "Fechar", so the dialog only closes.
		this.getBotaoOK().setVisible(false);
		this.getBotaoCancelar().setText("Fechar");

		// HISTÓRICO DE EXAMES ANTERIORES
		panel.add(scrollHistoricoExames, BorderLayout.CENTER);
	}

	public void buscaDados(String filial, String codPaciente) {
		Statement st = Conexao.getStatement();
		try {
			// When no statement is available, nothing is queried and the table stays as it was.
			if (st != null) {
				// Os códigos entram direto no SQL, então só são aceitos valores numéricos
				if (!ehNumero(filial) || !ehNumero(codPaciente)) {
					// Returning here still runs the finally block, so the statement is closed.
					return;
				}
				StringBuilder buf = new StringBuilder();
				buf.append("select a.exa_codigo, a.exc_hora, a.exc_data, a.req_codigo, b.exa_descricao, ");
				buf.append("e.mco_abreviatura, d.con_fantasia from examescontrole a ");
				// Exam codes are matched without regard to case on both sides of the join.
				buf.append("left join exames b on a.fil_codigo=b.fil_codigo and upper(a.exa_codigo)=upper(b.exa_codigo) ");
				buf.append("left join requisicao c on a.fil_codigo=c.fil_codigo and a.req_codigo=c.req_codigo ");
				buf.append("left join convenios d on a.fil_codigo=d.fil_codigo and c.con_codigo=d.con_codigo ");
				buf.append("left join materialcoleta e on a.fil_codigo = e.fil_codigo and a.mco_codigo = e.mco_codigo ");
				buf.append("where a.fil_codigo=");
				buf.append(filial.trim());
				buf.append(" and a.pac_codigo=");
				buf.append(codPaciente.trim());
				// Because this condition is in the WHERE clause, exams with no matching requisicao
				// row have a NULL req_excluida and are left out.
				buf.append(" and c.req_excluida = false ");
				buf.append(" order by a.exa_codigo, a.mco_codigo");

				ResultSet rsAnt = Conexao.executeQuery(st, buf.toString());
				if (rsAnt != null) {
					while (rsAnt.next()) {
						modeloExames.addLine(new String[] {
								// codigo
								rsAnt.getString("exa_codigo"),
								// exame
								rsAnt.getString("exa_descricao"),
								// material
								rsAnt.getString("mco_abreviatura"),
								// convenio
								rsAnt.getString("con_fantasia"),
								// data
								Funcoes.formataData(rsAnt.getDate("exc_data")),
								// hora
								Funcoes.formataHora(rsAnt.getTime("exc_hora"), false) });
					}
				}
			}
		} catch (Exception sqlex) {
			ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "VisualizaHistoricoExamesRealizados");
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Accepts an optional minus sign followed by one or more digits, ignoring surrounding spaces.
	 * For example, " 12 " and "-3" pass, while "1a", "" and null fail.
	 */
	private static boolean ehNumero(String valor) {
		return valor != null && valor.trim().matches("-?\\d+");
	}
}

//  @jve:decl-index=0:visual-constraint="231,43"
