/*
 * A modal dialog that lists a patient's earlier results for one exam and material, newest first,
 * in a table, and plots the numeric ones over time in a chart. The constructor builds the table,
 * buttons and listeners through jbInit. setPaciente then queries examescontrole, fills the table
 * and adds the chart to the centre. setRequisicao stores the patient and request that the detail
 * button passes to DialogoResultadosAnteriores, so it must run before that button is used. Whether
 * a Filial column appears is read from ParametrosGerais in both jbInit and setPaciente, and row
 * width must match the columns.
 */
package evtevex.comum.informacao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.resultados.DialogoResultadosAnteriores;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * Formulario com os resultados anteriores de um exame do paciente, em tabela
 * e em gráfico.
 */
class ExamesAnteriores extends JDialog {

	private JTable tabela = new JTable();
	private JScrollPane scroll = new JScrollPane(tabela);
	/**
	 * Created in jbInit with four or five columns; it is null until then.
	 */
	private ModeloGridTable modelo = null;
	private JButton buttonFechar = new JButton("Fechar");
	private JButton buttonMostrarDetalhe = new JButton("Detalhar resultados");
	private JPanel panelBotao = new JPanel();
	private JPanel panelBotaoB = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JFreeChart chart;
	private ChartPanel panelChart;
	private String codigoFilial;
	/**
	 * Read by getCodigoFilial as a possible replacement for codigoFilial.
	 */
	private JTextField textFilial = new TTextField(8, TTextField.INTEIRO);
	/**
	 * Set by setRequisicao and passed, with the filial, to DialogoResultadosAnteriores.
	 */
	private String codigoRequisicoes;
	private String codigoPacientes;
	private String nomePacientes;

	/**
	 * Retorna o código da filial para pesquisar.
	 */
	private String getCodigoFilial() {
		// The typed filial is used only when filial entry is shown or the integration type is not
		// "N". It must also be an integer, with an optional minus sign. For example, " 12 " gives
		// "12", while "A1" falls back to the dialog's filial.
		if (ParametrosGerais.getMostrarFilialDigitacao()
				|| !ParametrosGerais.getTipoIntegracao().equals("N")) {
			String tmp = textFilial.getText().trim();

			if (tmp.matches("\\-?\\d+")) {
				return tmp;
			}
		}

		return codigoFilial;
	}

	public void setRequisicao(String paciente, String nomePaciente,
			String requisicaoAtual) {
		codigoRequisicoes = requisicaoAtual;
		codigoPacientes = paciente;
		nomePacientes = nomePaciente;
	}

	private void visualizarResultadosAnteriores() {
		DialogoResultadosAnteriores dialogo = DialogoResultadosAnteriores
				.novaInstancia(this);

		// The detail dialog opens only when novaInstancia returns one and its setPaciente accepts
		// the data.
		if (dialogo != null
				&& dialogo.setPaciente(this, getCodigoFilial(), codigoPacientes,
						nomePacientes, codigoRequisicoes)) {
			dialogo.setVisible(true);
		}
	}

	public ExamesAnteriores(Dialog owner, String filial) {
		super(owner, true);

		codigoFilial = filial;

		// A failure in jbInit is reported against the owner, and construction still finishes with
		// whatever was built.
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(),
					ex.getStackTrace(), "InfoRequisicao");
		}
	}

	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		// The size is set before setLocationRelativeTo, so centring uses 500 by 430.
		setSize(new Dimension(500, 430));
		setResizable(false);
		setLocationRelativeTo(getParent());

		// The detail button is shown only when Acesso grants the permission with this code.
		buttonMostrarDetalhe.setVisible(Acesso.getAcesso(Long
				.parseLong("0000200007")));

		add(panelBotao, BorderLayout.SOUTH);
		// The table goes north and the buttons south; the centre is left for the chart that
		// setPaciente adds.
		add(scroll, BorderLayout.NORTH);

		Border border = scroll.getBorder();
		scroll.setBorder(new CompoundBorder(ScreenUtil.criarBordaVazia(),
				border));
		panelBotaoB.setPreferredSize(new Dimension(480, 30));
		panelBotaoB.add(buttonMostrarDetalhe);

		panelBotao.add(panelBotaoB);

		scroll.setPreferredSize(new Dimension(200, 200));

		if (ParametrosGerais.isPesquisarAnterioresAutocopiaPaciente()) {
			modelo = new ModeloGridTable(new String[] { "Data", "Hora",
					"Filial", "Requisição", "Resultado" });
		} else {
			modelo = new ModeloGridTable(new String[] { "Data", "Hora",
					"Requisição", "Resultado" });
		}

		tabela.setModel(modelo);
		buttonFechar.setMnemonic('F');

		buttonMostrarDetalhe.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				visualizarResultadosAnteriores();
			}
		});
		buttonFechar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		// When the dialog is shown, focus goes to the table if it has rows and otherwise to the
		// close button.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				if (tabela.getRowCount() > 0) {
					tabela.grabFocus();
				} else {
					buttonFechar.grabFocus();
				}
			}
		});
	}

	public void setPaciente(int paciente, String exame, int material) {
		// Rows from an earlier call are removed before new ones are added.
		modelo.clear();

		String[] filiais = { codigoFilial };

		// Example: a filiais value of "1,3" with current filial "3" queries both filials, while
		// with current filial "2" only "2" is queried.
		if (ParametrosGerais.isPesquisarAnterioresAutocopiaPaciente()) {
			//Obtendo os códigos das filiais através do XML de configuração.
			filiais = !Funcoes.textoVazio(ParametrosGerais.getCopiaPaciente()) ? StringUtil
					.getValor(ParametrosGerais.getCopiaPaciente(), "filiais")
					.split(",") : new String[] { codigoFilial };

			//Se não obteve nada ou a filial atual não está na lista, usa apenas a filial atual.
			if (filiais == null || filiais.length == 0
					|| ArraysUtil.indice(filiais, codigoFilial) < 0) {
				filiais = new String[] { codigoFilial };
			}
		}

		Statement st = Conexao.getStatement();
		// The left joins keep result rows that have no matching patient or request; getBoolean
		// reads a NULL req_excluida as false, so such rows are kept.
		StringBuffer buf = new StringBuffer(
				"select  a.fil_codigo, a.exc_data, a.exc_hora, a.req_codigo, "
						+ "a.exc_resultado, b.pac_nome, c.req_excluida ");
		buf.append("from examescontrole a ");
		buf.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
		buf.append("left join requisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo ");
		buf.append("where a.fil_codigo in (");

		// Joins the codes with commas, so {"1","3"} gives in (1, 3).
		for (int i = 0; i < filiais.length; i++) {
			if (i > 0) {
				buf.append(", ");
			}

			buf.append(filiais[i]);
		}

		buf.append(") and a.pac_codigo = ");
		buf.append(String.valueOf(paciente));
		buf.append(" and a.exa_codigo = '");
		buf.append(StringUtil.textoDB(exame));
		buf.append("' and mco_codigo = ");
		buf.append(String.valueOf(material));
		// Newest first; this sets the table order and decides which row the title's name comes
		// from.
		buf.append(" order by a.exc_data desc, a.exc_hora desc");

		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// Points are keyed by minute, so addOrUpdate keeps only the last row read within any
			// one minute.
			TimeSeries serie = new TimeSeries("Data", Minute.class);
			String nomePaciente = "";

			while (rs.next()) {
				if (rs.getBoolean("req_excluida")) {
					continue;
				}

				// Overwritten for each kept row; with descending order the title ends up with the
				// name from the oldest row, or stays empty when no row is kept.
				nomePaciente = rs.getString("pac_nome");

				String resultado = pegaResultado(rs.getString("exc_resultado"));

				// Only numeric results go on the chart, while the table gets every kept row.
				if (Funcoes.isNumeric(resultado)) {
					serie.addOrUpdate(
							new Minute(Funcoes.timestampToDate(Funcoes
									.formataData("yyyy/MM/dd",
											rs.getDate("exc_data"))
									+ " "
									+ Funcoes.formataHora(rs.getTime("exc_hora"),
											true))),
							Double.parseDouble(Funcoes.limpaDecimal(resultado)));
				}

				// Row width must match the columns chosen in jbInit under the same setting.
				if (ParametrosGerais.isPesquisarAnterioresAutocopiaPaciente()) {
					modelo.addLine(new String[] {
							Funcoes.formataData(rs.getDate("exc_data")),
							Funcoes.formataHora(rs.getTime("exc_hora"), false),
							rs.getString("fil_codigo"),
							rs.getString("req_codigo"), resultado });
				} else {
					modelo.addLine(new String[] {
							Funcoes.formataData(rs.getDate("exc_data")),
							Funcoes.formataHora(rs.getTime("exc_hora"), false),
							rs.getString("req_codigo"), resultado });
				}
			}

			rs.close();
			st.close();

			XYDataset dataset = new TimeSeriesCollection(serie);
			// No title, no axis labels and no legend; tooltips on and URLs off.
			chart = ChartFactory.createTimeSeriesChart("", "", "", dataset,
					false, true, false);

			XYPlot plot = chart.getXYPlot();
			XYItemRenderer r = plot.getRenderer();

			if (r instanceof XYLineAndShapeRenderer) {
				XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) r;
				// Shapes mark each point, so a single result is still visible.
				renderer.setDefaultShapesVisible(true);
			}

			// createTimeSeriesChart gives a DateAxis domain and a NumberAxis range, so these casts
			// hold.
			DateAxis axis = (DateAxis) plot.getDomainAxis();
			axis.setDateFormatOverride(new SimpleDateFormat("dd/MMM/yyyy"));

			NumberAxis axisN = (NumberAxis) plot.getRangeAxis();
			// Shows up to two decimals without trailing zeros, so 7.50 shows as 7.5 and 7.00 as 7.
			axisN.setNumberFormatOverride(new DecimalFormat("#######0.##"));

			panelChart = new ChartPanel(chart);
			add(panelChart, BorderLayout.CENTER);
			setTitle(nomePaciente);
		} catch (SQLException ex) {
			// An SQL error is shown to the user; the chart is not added, and rows read before the
			// error stay in the table.
			ErrorLogger.mostraMensagem(this, ex.getMessage(),
					ex.getStackTrace(), "InfoRequisicao");
		}
	}

	/**
	 * Removes the dataResultado element, then takes the text between the first '>' and the first
	 * '</'. For example, "<r><dataResultado>x</dataResultado>12,5</r>" becomes "<r>12,5</r>",
	 * which gives "12,5". Without tags it returns an empty string.
	 */
	private String pegaResultado(String resultado) {
		StringBuffer xml = new StringBuffer(resultado);

		//Retirando a informação da Data do resultado do XML.
		int start = xml.indexOf("<dataResultado>");
		int end = xml.indexOf("</dataResultado>");

		if ((start > -1) && (end > -1)) {
			xml.delete(start, end + "</dataResultado>".length());
		}

		start = xml.indexOf(">");
		end = xml.indexOf("</");

		if ((start > -1) && (end > -1)) {
			return xml.substring(start + 1, end);
		}

		return "";
	}
}
