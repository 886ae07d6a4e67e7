/*
 * Fills a Swing table with the exam rows of one requisition, or of every requisition in a
 * multi-guide group, for an interfaced instrument, and paints them with a nested cell renderer.
 * configTabela must run first: it takes the table from the equipment's Prontos tab, installs the
 * renderer and tells it which column indexes hold status, forecast date and urgency.
 * loadExamesAgrupados then queries the interface exam rows and expands each desmembrado exam into
 * sub-exam rows from a second query. It builds every row as an Object array whose slots are found
 * by column name through getColIndice, so the visible and hidden column lists define both the row
 * width and the slot layout.
 */
package evtevex.laboratorio.interfaceamento.componentes;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.renderer.TabelaExamesRenderer;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.TabelaModelada;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class PanelExamesAgrupados extends JPanel {

	TabelaModelada tabela;
	/**
	 * Created with the panel so configTabela can push column indexes into it; the same instance
	 * becomes the table's default Object renderer.
	 */
	TabelaExamesAgrupadosRenderer renderer = new TabelaExamesAgrupadosRenderer();
	JScrollPane scrollPanel;

	/**
	 * Column names in slot order: visible names take indexes 0 to n-1 and hidden names follow
	 * them, as getColIndice computes.
	 */
	ArrayList<String> colunasVisiveis, colunasOcultas;
	/**
	 * Extra columns filled from the XML values map, each giving a display column name and the XML
	 * field to read.
	 */
	ArrayList<PanelAbaAbstrata.Coluna> colunas;

	AbstractInterfaceamento equipamento;

	public PanelExamesAgrupados(AbstractInterfaceamento equipamento, ArrayList<String> colunasVisiveis, ArrayList<String> colunasOcultas, ArrayList<PanelAbaAbstrata.Coluna> colunas) {
		this.equipamento = equipamento;
		this.colunasVisiveis = colunasVisiveis;
		this.colunasOcultas = colunasOcultas;
		this.colunas = colunas;

		setLayout(new BorderLayout());
	}

	/**
	 * Must run before loadExamesAgrupados, which writes into tabela while it is still null
	 * otherwise. Renderer column indexes are resolved here once, so the column lists must already
	 * hold their final names; a name in neither list passes -1 to the renderer.
	 */
	public void configTabela() {

		tabela = equipamento.getAbaProntos().getTabela();

		tabela.setDefaultRenderer(Object.class, renderer);

		renderer.addColunasCentralizadas(new Integer[] { getColIndice("Código"), getColIndice("S"), getColIndice("Ide"),	getColIndice("Mat.") });
		renderer.setColunaValidacao(getColIndice("Sit"));
		renderer.setColunaDataPrevisao(getColIndice("Previsão"));
		renderer.setColunaUrgente(getColIndice("Urgente"));

		scrollPanel = new JScrollPane(tabela);

		add(scrollPanel, BorderLayout.CENTER);
	}

	/**
	 * Wraps the given table in a new scroll pane and adds it; the tabela field keeps what
	 * configTabela assigned, so getTabela and loadExamesAgrupados still use that table.
	 */
	public void setTabela(TabelaModelada tabela) {
		this.scrollPanel = new JScrollPane(tabela);

		this.setLayout(new BorderLayout());
		this.add(scrollPanel, BorderLayout.CENTER);
	}

	public TabelaModelada getTabela() {
		return this.tabela;
	}

	/**
	 * Queries interfaceexamerequisicao joined to requisition, patient, material, exam and
	 * interface mapping data, converts each result into table rows and replaces the table data at
	 * the end. Any exception, including a column name missing from both lists (slot -1 on the row
	 * array), stops the load, is shown through ErrorLogger and leaves the previous table data in
	 * place.
	 */
	@SuppressWarnings("unchecked")
	public void loadExamesAgrupados(String fil_codigo, String req_codigo) {
		try {

			// Tabela exames
			ArrayList dados_temp = new ArrayList();
			Statement st = Conexao.getStatement();

			// QUERY para carregar os exames
			StringBuilder query = new StringBuilder();

			// A null result makes the query filter by the single req_codigo instead of an IN list.
			Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(fil_codigo, req_codigo, true);

			query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
			query.append("a.ier_situacao, a.ier_xmlvalores, b.req_anomes, b.req_idade, ");
			// Urgency is true when either the requisition or the exam is flagged; a missing exam
			// flag counts as false through coalesce.
			query.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, e.exr_dataentregaprev, a.ier_rackpos, (b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
			query.append("a.int_codigo, f.emi_alternativo ");
			query.append("from interfaceexamerequisicao a ");
			query.append("left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
			query.append("left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
			query.append("left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
			query.append("left join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo ");
			query.append(" and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
			query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
			query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
			query.append(" and a.fil_codigo = ?");

			// Grouping needs both a multi-guide result and the general parameter; the same flag
			// decides below whether the second placeholder exists and is bound.
			boolean agruparGuias = multiguias != null && ParametrosGerais.isAgruparGuiasInterface();
			if (agruparGuias) {
				adicionarReqsMultiguia(query, multiguias);
			} else {
				query.append(" and a.req_codigo = ?");
			}
			query.append(" order by a.req_codigo, a.rec_codigo, a.exa_codigo");

			PreparedStatement ps = st.getConnection().prepareStatement(query.toString());
			ps.setObject(1, fil_codigo, java.sql.Types.OTHER);
			if (!agruparGuias) {
				// Only the single-requisition branch has this placeholder; multi-guide codes are
				// written into the SQL text.
				ps.setObject(2, req_codigo, java.sql.Types.OTHER);
			}
			ResultSet rs = ps.executeQuery();

			while (rs != null && rs.next()) {

				// Exams that BDUtil reports as desmembrado are replaced by their sub-exam rows;
				// all others produce exactly one table row.
				if (BDUtil.isExameDesmembrado(rs.getString("fil_codigo"), rs.getString("int_codigo"), rs.getString("exa_codigo"), rs.getString("mco_codigo"))) {

					// The main query is already prepared, so the builder can be cleared and reused
					// for the sub-exam query.
					query.setLength(0);
					query.append("select a.fil_codigo, a.req_codigo, a.exa_kodigo, a.mco_kodigo, a.rec_codigo, ");
					query.append("a.erd_situacao, b.req_anomes, b.req_idade, ");
					query.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, e.exr_dataentregaprev, (b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
					query.append("a.int_codigo, f.emi_alternativo, a.exa_codigo ");
					query.append("from interfaceexamerequisicaodesm a ");
					query.append("left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
					query.append("left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
					query.append("left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
					query.append("left join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo ");
					query.append(" and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
					query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
					query.append("where a.fil_codigo = ?");
					query.append(" and a.int_codigo = ?");
					query.append(" and a.req_codigo = ?");
					query.append(" and a.exa_codigo = ?");
					query.append(" order by a.req_codigo, a.rec_codigo, a.exa_codigo");

					Statement sta = Conexao.getStatement();
					PreparedStatement psd = sta.getConnection().prepareStatement(query.toString());
					// All four parameters come from the current main row, so sub-exams are fetched
					// for that exact filial, interface, requisition and exam.
					psd.setObject(1, rs.getObject("fil_codigo"));
					psd.setObject(2, rs.getObject("int_codigo"));
					psd.setInt(3, rs.getInt("req_codigo"));
					psd.setString(4, rs.getString("exa_codigo"));
					ResultSet rst = psd.executeQuery();

					while (rst != null && rst.next()) {
						Object[] linha = new Object[getColCount()];

						String idade;
						// req_codigo is overwritten with a tube-style code: the filial number
						// formatted by preencheZero to the configured filial digits, followed by
						// the requisition number formatted to the requisition digits.
						req_codigo = Funcoes.preencheZero(rst.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
						req_codigo += Funcoes.preencheZero(rst.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
						idade = rst.getInt("req_idade") + " " + Tipos.tipoIdade(rst.getString("req_anomes"));

						linha[getColIndice("Código")] = req_codigo;
						linha[getColIndice("Paciente")] = rst.getString("pac_nome");
						linha[getColIndice("S")] = rst.getString("pac_sexo");
						linha[getColIndice("Ide")] = idade;
						// The sub-exam code is shown first, with the parent exam code in
						// parentheses.
						linha[getColIndice("Exame")] = rst.getString("exa_kodigo") + " (" + rst.getString("exa_codigo") + ")";
						// A blank situation becomes "0" because the renderer parses the Sit cell
						// as an integer.
						linha[getColIndice("Sit")] = (Funcoes.textoVazio(rst.getString("erd_situacao"))) ? "0" : rst.getString("erd_situacao");
						linha[getColIndice("Mat.")] = rst.getString("mco_abreviatura");
						linha[getColIndice("Cód. Mat.")] = rst.getString("mco_kodigo");
						linha[getColIndice("Tubo")] = rst.getString("rec_codigo");

						// The XML comes from the parent row, so every sub-exam row of one exam
						// reads the same XML.
						String xml = rs.getString("ier_xmlvalores");

						linha[getColIndice("Valores")] = xml;

						linha[getColIndice("Previsão")] = rst.getTimestamp("exr_dataentregaprev");
						linha[getColIndice("Urgente")] = rst.getBoolean("req_urgente");
						linha[getColIndice("Interface")] = rst.getString("int_codigo");
						linha[getColIndice("Alternativo")] = rst.getString("emi_alternativo");

						// Sub-exam keys are qualified: field resultado of sub-exam HB on material
						// 01 is read from key resultado@HB#01; an absent key or the literal "null"
						// becomes an empty string.
						if (xml != null) {
							Map<String, Object> dados = StringUtil.getMapDeXML(xml);
							for (PanelAbaAbstrata.Coluna c : colunas) {
								int index = getColIndice(c.getNomeColuna());
								String campo = c.getNomeCampo() + "@" + rst.getString("exa_kodigo") + "#" + rst.getString("mco_kodigo");
								String valor = notNull((String) dados.get(campo));
								linha[index] = valor;
							}
						}

						dados_temp.add(linha);
					}

				} else {
					Object[] linha = new Object[getColCount()];

					String idade;
					req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
					req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
					idade = rs.getInt("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes"));

					linha[getColIndice("Código")] = req_codigo;
					linha[getColIndice("Paciente")] = rs.getString("pac_nome");
					linha[getColIndice("S")] = rs.getString("pac_sexo");
					linha[getColIndice("Ide")] = idade;
					linha[getColIndice("Exame")] = rs.getString("exa_codigo");
					linha[getColIndice("Sit")] = rs.getString("ier_situacao");
					linha[getColIndice("Mat.")] = rs.getString("mco_abreviatura");
					linha[getColIndice("Cód. Mat.")] = rs.getString("mco_codigo");
					linha[getColIndice("Tubo")] = rs.getString("rec_codigo");

					String xml = rs.getString("ier_xmlvalores");

					linha[getColIndice("Valores")] = xml;

					linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
					// Contador and Rack both show ier_rackpos; sub-exam rows fill neither.
					linha[getColIndice("Contador")] = rs.getString("ier_rackpos");
					linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
					linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
					linha[getColIndice("Interface")] = rs.getString("int_codigo");
					linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");

					if (xml != null) {
						Map<String, Object> dados = StringUtil.getMapDeXML(xml);
						for (PanelAbaAbstrata.Coluna c : colunas) {
							int index = getColIndice(c.getNomeColuna());
							// Unlike sub-exam rows, the XML key here is the bare field name.
							String campo = c.getNomeCampo();
							String valor = notNull((String) dados.get(campo));
							linha[index] = valor;
						}
					}

					dados_temp.add(linha);

				}
			}

			// Replaces the table contents and sorts them by the Código column.
			tabela.setSortedData(dados_temp, getColIndice("Código"));
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Inlines the codes as an IN list, e.g. [10, 11, 12] appends " and a.req_codigo in (10, 11,
	 * 12) ".
	 */
	private void adicionarReqsMultiguia(StringBuilder query, Integer[] multiguias) {
		query.append(" and a.req_codigo in (");
		for (int i = 0; i < multiguias.length; i++) {
			query.append(multiguias[i]);
			if (i < multiguias.length - 1)
				query.append(", ");
		}
		query.append(") ");
	}

	public int getColCount() {
		return colunasVisiveis.size() + colunasOcultas.size();
	}

	/**
	 * Visible names win; a hidden name is offset by the visible count, e.g. visible [Código,
	 * Paciente] and hidden [Valores] give Valores index 2; an unknown name gives -1.
	 */
	public int getColIndice(String nome_coluna) {
		int c = colunasVisiveis.indexOf(nome_coluna);
		if (c >= 0)
			return c;
		c = colunasOcultas.indexOf(nome_coluna);
		if (c >= 0)
			return colunasVisiveis.size() + c;
		return -1;
	}

	/**
	 * Maps null and the literal text "null" to an empty string.
	 */
	public String notNull(String text) {
		return (text != null && !text.equals("null")) ? text : "";
	}

	/**
	 * Replaces the Sit code with a status label, shows label_flag or label_vazio in the flag
	 * column, and colours every cell of a row by its forecast date and urgency.
	 */
	class TabelaExamesAgrupadosRenderer extends TabelaExamesRenderer {
		JLabel labelPronto, labelRepetindo, labelRepetido, labelValidado, labelAguardando;

		/**
		 * Labels are opaque so the backgrounds set below are painted.
		 */
		public TabelaExamesAgrupadosRenderer() {
			labelPronto = new JLabel("Pronto");
			labelRepetindo = new JLabel("Repetindo");
			labelRepetido = new JLabel("Repetido");
			labelValidado = new JLabel("Validado");
			labelAguardando = new JLabel("Aguardando");

			labelPronto.setOpaque(true);
			labelRepetindo.setOpaque(true);
			labelRepetido.setOpaque(true);
			labelValidado.setOpaque(true);
			labelAguardando.setOpaque(true);
		}

		@Override
		public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
			Component c = this;
			if (column == coluna_validacao) {
				// The Sit cell must hold a numeric string; 2, 3, 4 and 7 map to Pronto, Repetindo,
				// Repetido and Validado, and any other code keeps the renderer component itself.
				switch (Integer.parseInt((String) value)) {
				case 2:
					c = labelPronto;
					break;
				case 3:
					c = labelRepetindo;
					break;
				case 4:
					c = labelRepetido;
					break;
				case 7:
					c = labelValidado;
					break;
				}
			} else if (column == coluna_flag) {
				c = label_vazio;
				// The flag cell is read as a Boolean; null or false keeps the empty label.
				if (coluna_flag >= 0) {
					Boolean temFlag = (Boolean) table.getValueAt(row, coluna_flag);
					if (temFlag != null && temFlag) {
						c = label_flag;
					}
				}
			} else {
				setValue(value);
				if (c instanceof JLabel) {
					((JLabel) c).setHorizontalAlignment(centralizadas.contains(column) ? JLabel.CENTER : JLabel.LEADING);
				}
			}

			if (selected) {
				c.setForeground(table.getSelectionForeground());
				c.setBackground(table.getSelectionBackground());
			} else {
				c.setBackground(table.getBackground());
			}

			// A forecast before now turns the row red and a later one due today blue, otherwise
			// the table foreground is used; a null date or a non-Boolean urgency throws here and
			// is ignored, keeping the colours already set.
			try {
				if (coluna_dataPrevisao >= 0) {
					Date dt = (Date) table.getValueAt(row, coluna_dataPrevisao);
					Date dtAtual = new Date();
					if (dt.before(dtAtual)) {
						c.setForeground(Color.RED);
					} else if (Funcoes.hoje(Funcoes.formataData(dt))) {
						c.setForeground(Color.BLUE);
					} else {
						c.setForeground(table.getForeground());
					}
				}

				// Skipped for selected rows so the selection background stays visible.
				if (coluna_urgente >= 0 && !selected) {
					boolean bol = (Boolean) table.getValueAt(row, coluna_urgente);
					if (bol) {
						c.setBackground(ScreenUtil.clarearCor(Color.RED, 200));
					}
				}
			} catch (Exception e) {
			}

			c.setFont(table.getFont());

			// Focused cells take the look-and-feel focus border; editable unselected cells also
			// take its focus colours when defined.
			if (focused) {
				Border border = null;
				if (selected) {
					border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
				} else {
					border = UIManager.getBorder("Table.focusCellHighlightBorder");
				}
				((JComponent) c).setBorder(border);

				if (!selected && table.isCellEditable(row, column)) {
					Color col;
					col = UIManager.getColor("Table.focusCellForeground");
					if (col != null) {
						c.setForeground(col);
					}
					col = UIManager.getColor("Table.focusCellBackground");
					if (col != null) {
						c.setBackground(col);
					}
				}
			} else {
				((JComponent) c).setBorder(noFocusBorder);
			}

			return c;
		}
	}

}
