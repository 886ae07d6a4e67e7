/*
 * Static helpers for a laboratory system's exams. Each method builds SQL for tables keyed by
 * branch (fil_codigo), runs it through java.sql and turns the rows into domain objects, Swing
 * combo contents, report maps, or computed values such as prices and delivery dates. Many public
 * methods come as overload chains: the shorter form opens a statement through Conexao, passes it
 * down and closes it in finally, while the longest form works on a Statement the caller owns.
 * Pricing runs from getDadosMaterial, ConvenioUtil.getDadosConvenios and getDadosExame into
 * calculaPrecoExame, which writes its values into the DadosExames it is given and returns one of
 * the situation constants declared below. Report data come from getDadosCabecalhoRequisicao merged
 * with per-exam data in getDadosExameRequisicao2. Automatic conference compares typed results with
 * averages of previous results and appends its log to interfaceexamerequisicao.
 */
package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.util.logger.ErrorLogger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JComboBox;
import evtevex.comum.dados.DadosMaterialUtilizado;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import evtevex.comum.dados.DadosConvenios;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import evtevex.comum.dados.DadosTabelaPreco;
import evtevex.comum.dados.faturamento.DadosMaterialFaturamento;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;
import java.util.Map;
import evtevex.comum.Tipos;
import evtevex.laboratorio.util.impressao.Impressao;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.List;
import org.postgresql.util.PGInterval;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.ComponenteEditor;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.resultados.DadosConferenciaAutomatica;
import evtevex.laboratorio.resultados.ResultadoAnterior;
import evtevex.laboratorio.util.RecepcaoUtil;
import java.math.MathContext;
import java.util.Collections;
import java.util.LinkedHashMap;
import evtevex.laboratorio.configurador.componente.AbstractComponente;
import evtevex.laboratorio.configurador.componente.Expressao;
import evtevex.laboratorio.digitacao.componente.CampoDigitacao;
import evtevex.laboratorio.digitacao.componente.DadosDigitacao;
import evtevex.laboratorio.digitacao.componente.ExpressaoDigitacao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.service.cadastro.exame.MetodologiaService;
import java.awt.Component;
import evtevex.laboratorio.configurador.componente.Dados;
import evtevex.laboratorio.configurador.componente.Externo;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.triagem.RecipienteColetaVO;
import evtevex.model.vo.triagem.RecipienteTriagemVO;
import evtevex.model.vo.triagem.RecipienteVO;
import evtevex.util.sql.ConstrutorInsert;
import java.text.DateFormat;
import java.text.ParseException;

public class ExameUtil{
	/**
	 * Keys under which Impressao.pegaDataHistoricoSituacoes returns the earliest and latest
	 * timestamp of a situation. getDadosExameRequisicao2 reads the same keys through the literals
	 * datahoramin and datahoramax.
	 */
	private static final String DATA_HORA_MAXIMA = "datahoramax";
	private static final String DATA_HORA_MINIMA = "datahoramin";
	private static final int CASAS_CH = 4;

	/**
	 * Results of verificaIdadeSexo. 0 means the patient may take the exam. 2 means the sex rule
	 * blocks it, and is also returned for a null exam. 3 means the patient's age, converted to
	 * days, falls outside the exam's range.
	 */
	public final static int EXAME_LIBERADO = 0;
	public final static int PROIBIDO_SEXO = 2;
	public final static int PROIBIDO_IDADE = 3;

	/**
	 * Passing -1 as the method code makes sqlPegaLayoutIdade compare against the exam/material's
	 * own default method column (a.met_codigo) instead of a given method.
	 */
	public final static int LAYOUT_METODO_PADRAO = -1;

	/**
	 * Sex codes of the exams table. An exam marked A accepts any patient, and verificaIdadeSexo
	 * also lets through a patient whose sex starts with I.
	 */
	private static final String SEXO_AMBOS = "A";
	private static final String SEXO_MASCULINO = "M";
	private static final String SEXO_FEMININO = "F";

	/**
	 * Situation codes shared by proibidoConvenio and calculaPrecoExame. proibidoConvenio yields 6,
	 * 4, 5, 9, 10 or 11 from the convenio lists kept in DadosExames, or 0. calculaPrecoExame adds
	 * 1 for a prohibited exam, 7 for a prohibited material, and 8 when there is no price table row
	 * or the table prohibits the exam. calculaPrecoExameConvenio treats only 0, 4 and 5 as
	 * priceable and returns zero for anything else.
	 */
	public final static int LIBERADO = 0;
	public final static int PROIBIDO = 1;
	public final static int AUTORIZAR = 4;
	public final static int PRAZO = 5;
	public final static int PROIBIDO_CONVENIO = 6;
	public final static int PROIBIDO_MATERIAL = 7;
	public final static int PROIBIDO_TABELA = 8;
	public final static int NAO_FATURAR = 9;
	public final static int CONTRASSENHA = 10;
	public final static int APENAS_FATURAMENTO = 11;

	/**
	 * Column names of examelayoutmetodo. They are passed as campoRetorno to pegaLayoutIdade and
	 * carregaXmlModelo, which splice the name straight into the SQL text as column and alias, so
	 * only real column names may be given.
	 */
	public final static String CAMPO_FORMATO = "elm_formato";
	public final static String CAMPO_MAPA = "elm_mapa";
	public final static String CAMPO_NORMAL = "elm_normal";
	public final static String CAMPO_EXPORTAR_TEXTO = "elm_exportartexto";

	/**
	 * Keys of the two maps built by getHistoricos: historic code to description, and mnemonic to
	 * description.
	 */
	public final static String HISTORICO_POR_CODIGO = "historicoporcodigo";
	public final static String HISTORICO_POR_MNEMONICO = "historicopormnemonico";

	/**
	 * Behaviour of each character of a delivery pattern (prz_prazo), which holds one character per
	 * weekday starting with Sunday. The three flags say, in order, whether the day may start the
	 * counting, whether leaving it consumes one day of the deadline, and whether delivery may
	 * happen on it. N only delivers; R does all three; E only counts; S does nothing; G starts and
	 * counts but never delivers; C counts and delivers.
	 */
	private enum TipoPrazoEntrega {
		N('N', false, false, true), R('R', true, true, true), E('E', false, true, false), S('S', false, false, false), G('G', true, true, false), C('C', false, true, true);

		private char tipo = 0;
		private boolean iniciaRotina = false;
		private boolean somaPrazo = false;
		private boolean entrega = false;

		TipoPrazoEntrega(char tipo, boolean iniciaRotina, boolean somaPrazo, boolean entrega) {
			this.tipo = tipo;
			this.iniciaRotina = iniciaRotina;
			this.somaPrazo = somaPrazo;
			this.entrega = entrega;
		}
		
		/**
		 * Linear lookup over the six constants. A character that matches none of them, such as any
		 * other letter or an unset array slot, yields false, so such a day never starts the
		 * counting.
		 */
		public static boolean getIniciaRotina(char tipo) {
			TipoPrazoEntrega[] tipos = values();
			for (TipoPrazoEntrega tipoAux : tipos) {
				if (tipoAux.tipo == tipo) {
					return tipoAux.iniciaRotina;
				}
			}
			return false;
		}

		/**
		 * Same lookup for the counting flag. An unknown character does not consume deadline days.
		 */
		public static boolean getSomaPrazo(char tipo) {
			TipoPrazoEntrega[] tipos = values();
			for (TipoPrazoEntrega tipoAux : tipos) {
				if (tipoAux.tipo == tipo) {
					return tipoAux.somaPrazo;
				}
			}
			return false;
		}

		/**
		 * Same lookup for the delivery flag. An unknown character never ends the search for a
		 * delivery day, so a pattern needs at least one N, R or C day.
		 */
		public static boolean getEntrega(char tipo) {
			TipoPrazoEntrega[] tipos = values();
			for (TipoPrazoEntrega tipoAux : tipos) {
				if (tipoAux.tipo == tipo) {
					return tipoAux.entrega;
				}
			}
			return false;
		}
	}

	/**
	 * Opens its own statement, resolves the layout with the general default from
	 * ParametrosGerais.getLayCodigo, and closes the statement in finally, also when the lookup
	 * fails.
	 */
	public static String getCodigoLayout(String filial, String convenio, String destino) {
		Statement st = Conexao.getStatement();
		try {
			return getCodigoLayout(filial, convenio, destino, st, ParametrosGerais.getLayCodigo());
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Uses the caller's statement, which stays open, together with the general default layout.
	 */
	public static String getCodigoLayout(String filial, String convenio, String destino, Statement st) {
		return getCodigoLayout(filial, convenio, destino, st, ParametrosGerais.getLayCodigo());
	}

	/**
	 * Resolves the layout code in three steps. First it looks for a destinoconvlayout row for
	 * branch, convenio and destination. Failing that, it uses the convenio's own lay_codigo when
	 * not null. Failing that, it uses layoutPadrao. For a convenio with no destination row, a null
	 * convenio layout and layoutPadrao 3, the result is "3". The text "null" comes back when
	 * convenio or destino is empty, when st is null, or when a query throws before a value is
	 * found.
	 */
	public static String getCodigoLayout(String filial, String convenio, String destino, Statement st, int layoutPadrao) {
		ResultSet res;
		String retorno = "null";

		if (!Funcoes.textoVazio(convenio) && !Funcoes.textoVazio(destino) && st != null) {
			try {
				StringBuilder str = new StringBuilder("select lay_codigo from destinoconvlayout where fil_codigo = ");

				str.append(literalCodigo(filial)).append(" and con_codigo = ").append(literalCodigo(convenio));
				// Only the stored destination code is upper-cased; the argument is compared as
				// given. A caller must therefore pass the destination already in upper case for it
				// to match.
				str.append(" and upper(des_codigo) = (").append(StringUtil.textoDBEscape(destino)).append(")");
				// The convenio fallback below runs on the same statement, which closes this first
				// result when it executes.
				res = st.executeQuery(str.toString());
				if (res.next()) {
					retorno = res.getString("lay_codigo");
				} else {
					// sem layout por destino: usa o do convenio ou o padrao
					str.delete(0, str.length());
					str.append("select lay_codigo from convenios where fil_codigo = ").append(literalCodigo(filial));
					str.append(" and con_codigo = ").append(literalCodigo(convenio));
					try {
						res = st.executeQuery(str.toString());
						// A convenio row whose lay_codigo is null counts the same as no row, so
						// the default layout is used.
						if (res.next() && res.getString("lay_codigo") != null) {
							retorno = res.getString("lay_codigo");
						} else {
							retorno = String.valueOf(layoutPadrao);
						}
					} finally {
						if(res != null){
							res.close();
						}
					}
				}
			} catch (Exception e) {
				// Errors are shown to the user and swallowed. The method then returns whatever
				// value it already held, normally the text "null".
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameUtil: 126");
			}
		}

		return retorno;
	}

	/**
	 * Returns the lay_cabec text of the given layout, which may itself be null. It returns an
	 * empty string when the layout row is missing, when no statement could be obtained, or when
	 * the query fails. The statement it opens is closed in finally whenever it exists.
	 */
	public static String getCabecalhoRodape(String filial, String codigoLayout) {
		Statement st = Conexao.getStatement();

		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder("select lay_cabec from layout where fil_codigo = ").append(literalCodigo(filial));
				bui.append(" and lay_codigo = ").append(literalCodigo(codigoLayout));
				ResultSet rs = Conexao.executeQuery(st, bui.toString());
				if (!rs.next()) {
					return "";
				}
				return rs.getString("lay_cabec");
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameUtil: 162");
			} finally {
				Conexao.fecharStatement(st);
			}
		}
		return "";
	}

	/**
	 * Fills combo with the permitted materials of the exam and preselects the exam's default
	 * material.
	 */
	public static void carregarMateriaisColeta(String exame, String filial, JComboBox combo) throws SQLException {
		carregarMateriaisColeta(exame, filial, combo, null, false);
	}

	/**
	 * Clears combo and refills it with one DadosMaterial per examematcoleta row of the exam,
	 * matched without regard to case. With material null, the last row flagged emc_default becomes
	 * the selection. With material given, the row with the same code does, and the default flags
	 * are ignored. When neither matches, index 0 is selected. Nothing happens when st, exame,
	 * filial or combo is null.
	 */
	public static void carregarMateriaisColeta(String exame, String filial, JComboBox combo, DadosMaterial material, boolean isTelaAgrupamentos) throws SQLException {
		Statement st = Conexao.getStatement();
		int posCombo = 0;

		if (st != null && exame != null && filial != null && combo != null) {
			try {
				combo.removeAllItems();
				StringBuilder tmp = new StringBuilder("select a.mco_codigo, a.mco_descricao, a.mco_solicitarmat, b.emc_default, ");
				tmp.append("a.mco_solicitararea, a.mco_abreviatura ");
				tmp.append("from examematcoleta b ");
				tmp.append("left join materialcoleta a on a.fil_codigo = b.fil_codigo and b.mco_codigo = a.mco_codigo ");
				tmp.append("where b.fil_codigo =" + literalCodigo(filial) + " and upper(b.exa_codigo) = upper(");
				tmp.append(StringUtil.textoDBEscape(exame)).append(") ");
				// The grouping screen also lists materials marked emc_proibido; every other caller
				// sees only permitted ones.
				if (!isTelaAgrupamentos) {
					tmp.append(" and b.emc_proibido = false ");
				}
				// Alphabetical order applies only to branches of type A. Otherwise rows come back
				// in whatever order the database returns.
				if (Variaveis.tipoFilialPadrao.equals("A")) {
					tmp.append(" order by a.mco_descricao ");
				}
				// The result is read on st and released when st is closed below.
				ResultSet rs = Conexao.executeQuery(st, tmp.toString());
				while (rs.next()) {
					DadosMaterial d = new DadosMaterial(rs.getInt("mco_codigo"), rs.getString("mco_descricao"), rs.getBoolean("mco_solicitarmat"), rs.getBoolean("mco_solicitararea"));
					d.setAbreviatura(rs.getString("mco_abreviatura"));
					combo.addItem(d);

					// Both branches record the position just added, so a later matching row
					// overrides an earlier one.
					if (rs.getBoolean("emc_default") && material == null) {
						posCombo = combo.getItemCount() - 1;
					} else if (material != null && d.getCodigo() == material.getCodigo()) {
						posCombo = combo.getItemCount() - 1;
					}
				}
				// setSelectedIndex on an empty combo would fail, hence the guard for an exam that
				// has no material rows.
				if(combo.getItemCount() > 0){
					combo.setSelectedIndex(posCombo);
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameUtil: 205");
			}
			// Closed after the catch, so the statement is also released when the query failed and
			// the error was only displayed.
			st.close();
		}
	}

	/**
	 * Variant that leaves out materials the convenio prohibits and preselects the exam's default
	 * material.
	 */
	public static void carregarMateriaisColetaSemConvenioProibido(String exame, String filial, String codigoConvenio, JComboBox combo) throws SQLException {
		carregarMateriaisColetaSemConvenioProibido(exame, filial, codigoConvenio, combo, null);
	}

	/**
	 * Same filling and selection rules as carregarMateriaisColeta, with two differences. Every
	 * material row is kept regardless of emc_proibido; that flag is copied into
	 * DadosMaterial.setProibido instead. A material for which the convenio has an
	 * examesmatconvenio row of type P with eco_prazo -1 is left out.
	 */
	public static void carregarMateriaisColetaSemConvenioProibido(String exame, String filial, String codigoConvenio, JComboBox combo, DadosMaterial material) throws SQLException {
		Statement st = Conexao.getStatement();
		int posCombo = 0;

		if (st != null && exame != null && filial != null && combo != null) {
			try {
				combo.removeAllItems();
				StringBuilder tmp = new StringBuilder("select a.mco_codigo, a.mco_descricao, a.mco_solicitarmat, b.emc_default, ");
				tmp.append(" a.mco_solicitararea, a.mco_abreviatura, b.emc_proibido ");
				tmp.append(" from examematcoleta b ");
				tmp.append(" left join materialcoleta a on a.fil_codigo = b.fil_codigo and b.mco_codigo = a.mco_codigo ");
				// The convenio condition sits in the join. An exam material without such a row
				// therefore still appears with eco_tipo null, which the COALESCE below turns into
				// an empty string and keeps.
				tmp.append(" left join examesmatconvenio eco on b.fil_codigo = eco.fil_codigo and b.exa_codigo = eco.exa_codigo and b.mco_codigo = eco.mco_codigo and eco.eco_prazo = -1 and eco.con_codigo = ").append(literalCodigo(codigoConvenio));
				tmp.append(" where b.fil_codigo =" + literalCodigo(filial) + " and upper(b.exa_codigo) = upper('");
				// Here the exam code is escaped with StringUtil.textoDB and wrapped in quotes by
				// hand, so the quotes come from the surrounding SQL text.
				tmp.append(StringUtil.textoDB(exame));
				tmp.append("')");
				tmp.append(" and COALESCE(eco.eco_tipo, '') <> '").append("P").append("' ");
				if (Variaveis.tipoFilialPadrao.equals("A")) {
					tmp.append(" order by a.mco_descricao ");
				}
				ResultSet rs = Conexao.executeQuery(st, tmp.toString());
				while (rs.next()) {
					DadosMaterial d = new DadosMaterial(rs.getInt("mco_codigo"), rs.getString("mco_descricao"), rs.getBoolean("mco_solicitarmat"), rs.getBoolean("mco_solicitararea"));
					d.setAbreviatura(rs.getString("mco_abreviatura"));
					d.setProibido(rs.getBoolean("emc_proibido"));
					combo.addItem(d);

					if (rs.getBoolean("emc_default") && material == null) {
						posCombo = combo.getItemCount() - 1;
					} else if (material != null && d.getCodigo() == material.getCodigo()) {
						posCombo = combo.getItemCount() - 1;
					}
				}
				if(combo.getItemCount() > 0){
					combo.setSelectedIndex(posCombo);
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameUtil: 205");
			}
			st.close();
		}
	}

	/**
	 * Returns the first row whose exam column equals exame, ignoring case, and whose material
	 * column holds a DadosMaterial with the same code. Returns -1 when no row matches or when
	 * exame or material is null. A row with an empty exam cell is skipped. The material cell of a
	 * row whose exam matches is cast without a check, so it must hold a DadosMaterial.
	 */
	public static int localizaExame(String exame, DadosMaterial material, ModeloGridTable modelo, int colunaExame, int colunaMaterial) {
		int retorno = -1;

		if (exame != null && material != null) {
			for (int i = 0; i < modelo.getRowCount(); i++) {
				if (modelo.getValueAt(i, colunaExame) != null && !Funcoes.textoVazio((String) modelo.getValueAt(i, colunaExame)) && ((String) modelo.getValueAt(i, colunaExame)).equalsIgnoreCase(exame)
						&& ((DadosMaterial) modelo.getValueAt(i, colunaMaterial)).getCodigo() == material.getCodigo()) {
					retorno = i;
					break;
				}
			}
		}
		return retorno;
	}

	/**
	 * Default grid layout: exam code in column 0 and material in column 2.
	 */
	public static int localizaExame(String exame, DadosMaterial material, ModeloGridTable modelo) {
		return ExameUtil.localizaExame(exame, material, modelo, 0, 2);
	}

	/**
	 * Opens a statement for getDadosExame and closes it afterwards, also when the lookup throws.
	 */
	public static DadosExames getDadosExame(String filial, String exame, DadosMaterial material) throws SQLException{
		Statement st = Conexao.getStatement();

		try{
			return getDadosExame(filial, exame, material, st);
		}finally{
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Turns a code into SQL text. An optionally negative integer, or the word null, is emitted
	 * bare; anything else becomes an escaped string literal through StringUtil.textoDBEscape. The
	 * input is trimmed first, and a Java null becomes the bare word null. So " 12 " gives 12 and a
	 * null code gives SQL NULL.
	 */
	private static String literalCodigo(String valor) {
		String texto = String.valueOf(valor).trim();
		if (texto.matches("-?\\d+") || texto.equalsIgnoreCase("null")) {
			return texto;
		}
		return StringUtil.textoDBEscape(texto);
	}

	/**
	 * Opens a statement for getDadosExameSimples and closes it afterwards.
	 */
	public static DadosExames getDadosExameSimples(String filial, String exame, DadosMaterial material) throws SQLException{
		Statement st = Conexao.getStatement();

		try{
			return getDadosExameSimples(filial, exame, material, st);
		}finally{
			Conexao.fecharStatement(st);
		}
	}



    /**
     * Builds the full DadosExames of one exam/material through four queries on the same statement:
     * convenio rules, billable materials, default destination per collection point, and the
     * examematcoleta row with its joins. Each ResultSet is closed before the next query because a
     * JDBC Statement holds only one open result at a time. Returns null when st is null or the
     * exam has no row for that material. dadosMaterial must not be null, since its code is
     * appended directly.
     */
    public static DadosExames getDadosExame(
            String fil_codigo, String exa_codigo, DadosMaterial dadosMaterial, Statement st
            ) throws SQLException
    {
        DadosExames retorno = null;
        ArrayList<DadosMaterialUtilizado> matUtilizado = new ArrayList<DadosMaterialUtilizado>();
        ArrayList<String> conveniosP = new ArrayList<String>();
        ArrayList<String> conveniosAutorizacao = new ArrayList<String>();
        ArrayList<String> conveniosPrazo = new ArrayList<String>();
        ArrayList<String> conveniosNaoFaturar = new ArrayList<String>();
        ArrayList<String> conveniosContrassenha = new ArrayList<String>();
        ArrayList<String> conveniosApenasFaturamento = new ArrayList<String>();
        ArrayList<String> conveniosUrgente = new ArrayList<String>();
        HashMap<String, String> destinosPadrao = null;

        if (st !=null)
        {
            StringBuilder buffer = new StringBuilder("");
            ResultSet rsConvenios = null, rsMatUtilizado=null, rsColeta=null, rsDestinoPadrao=null;
            // eco_tipo sorts each convenio into one list: A authorization, N not billed, Z
            // deadline, C countersign, F billing only, U urgent. Any other type, P included, goes
            // to conveniosP, which proibidoConvenio treats as prohibited.
            buffer.append("select con_codigo, eco_tipo, eco_prazo from examesmatconvenio ");
            buffer.append("where fil_codigo = ").append(StringUtil.textoDBEscape(fil_codigo));
            buffer.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exa_codigo));
            // The material code is appended as a bare number; branch and exam go in as escaped
            // text literals.
            buffer.append(" and mco_codigo= ").append(dadosMaterial.getCodigo());
            try {
                rsConvenios = st.executeQuery(buffer.toString());
                conveniosP.clear();
                if (rsConvenios != null) {
                    while (rsConvenios.next()) {
                        if (rsConvenios.getString("eco_tipo").equalsIgnoreCase("A")) {
                            conveniosAutorizacao.add(rsConvenios.getString("con_codigo"));
                        } else if (rsConvenios.getString("eco_tipo").equalsIgnoreCase("N")) {
                            conveniosNaoFaturar.add(rsConvenios.getString("con_codigo"));
                        } else if (rsConvenios.getString("eco_tipo").equalsIgnoreCase("Z")) {
                            conveniosPrazo.add(rsConvenios.getString("con_codigo"));
                        } else if (rsConvenios.getString("eco_tipo").equalsIgnoreCase("C")) {
                            conveniosContrassenha.add(rsConvenios.getString("con_codigo"));
                        } else if (rsConvenios.getString("eco_tipo").equalsIgnoreCase("F")) {
                            conveniosApenasFaturamento.add(rsConvenios.getString("con_codigo"));
                        } else if (rsConvenios.getString("eco_tipo").equalsIgnoreCase("U")) {
                            conveniosUrgente.add(rsConvenios.getString("con_codigo"));
                        } else {
                            conveniosP.add(rsConvenios.getString("con_codigo"));
                        }
                    }
                }
            } finally {
                if (rsConvenios != null) {
                    rsConvenios.close();
                }
            }
            buffer.delete(0, buffer.length());
            // Quantity and unit price are read as BigDecimal and may be null. calculaPrecoExame
            // later treats a null price or quantity as zero.
            buffer.append("select a.mat_codigo, a.mex_qtde, a.mex_utilizado, b.mat_valorunit, b.mat_descricao, a.mex_cobrarbalcao, a.mex_perguntarquantidade, b.unm_codigo ");
            buffer.append("from materialexame a ");
            buffer.append("left join material b on a.fil_codigo = b.fil_codigo and a.mat_codigo = b.mat_codigo ");
            buffer.append("where a.fil_codigo = ").append(StringUtil.textoDBEscape(fil_codigo));
            buffer.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(exa_codigo));
            buffer.append(" and a.mco_codigo = ").append(dadosMaterial.getCodigo());
            try {
                rsMatUtilizado = st.executeQuery(buffer.toString());
                matUtilizado.clear();
                while (rsMatUtilizado.next()) {
                    matUtilizado.add(new DadosMaterialUtilizado(
                        rsMatUtilizado.getInt("mat_codigo"), rsMatUtilizado.getString("mat_descricao"),
                        rsMatUtilizado.getBigDecimal("mat_valorunit"), rsMatUtilizado.getBigDecimal("mex_qtde"),
                        rsMatUtilizado.getString("mex_utilizado"), rsMatUtilizado.getBoolean("mex_cobrarbalcao"),
                        rsMatUtilizado.getBoolean("mex_perguntarquantidade"), rsMatUtilizado.getString("unm_codigo")));
                }
            } finally {
                if (rsMatUtilizado != null) {
                    rsMatUtilizado.close();
                }
            }
            // Default destination per collection point. With two rows for the same col_codigo, the
            // last one read wins, and an empty result is stored as null rather than as an empty
            // map.
            buffer.setLength(0);
            buffer.append(" select col_codigo ");
            buffer.append("       ,des_codigo ");
            buffer.append("  from examecoletadestino ");
            buffer.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(fil_codigo));
            buffer.append("   and exa_codigo = ").append(StringUtil.textoDBEscape(exa_codigo));
            try {
                rsDestinoPadrao = st.executeQuery(buffer.toString());
                if (rsDestinoPadrao != null) {
                    destinosPadrao = new HashMap<String, String>() ;
                    while (rsDestinoPadrao.next()) {
                        destinosPadrao.put(rsDestinoPadrao.getString("col_codigo"), rsDestinoPadrao.getString("des_codigo"));
                    }
                    if (destinosPadrao.size() == 0) {
                        destinosPadrao = null;
                    }
                }
            } finally {
                if (rsDestinoPadrao != null) {
                    rsDestinoPadrao.close();
                }
            }
            
            buffer.delete(0, buffer.length());
            buffer.append(" select a.emc_instrcoleta, a.emc_preparo, a.emc_prepamostra, a.emc_inadequada, b.prz_descricao, c.exa_descricao, a.emc_referencia, a.emc_procedimento, ");
            buffer.append(" c.exa_sexo, c.exa_idademax, c.exa_idademin, c.exa_idademaxtipo, c.exa_idademintipo, a.emc_conservacao, a.emc_diasconserva, a.emc_instrucaocoleta, ");
            buffer.append(" a.emc_solicitarjejum, a.emc_temperaturainicial, a.emc_temperaturafinal, a.prz_codigo, c.exa_autorizacao, a.emc_mensagem, ");
            buffer.append(" c.exa_proibido, a.emc_pergunta, a.met_codigo, e.met_descricao, a.emc_obrigamedicamento, a.emc_marcarexterno, ");
            buffer.append(" a.emc_obrigadum, c.exa_salvaparcial, a.emc_codigoamb, a.emc_codigocbhpm, set.set_descricao, ");
            buffer.append(" a.emc_obrigapeso, a.emc_referencia, a.emc_obrigaaltura, a.emc_obrigavolume, a.emc_proibido, a.emc_obrigatempodiurese, a.emc_obrigafotopaciente, a.emc_obrigabiometriapaciente, ");
            buffer.append(" grp.grp_codigo, grp.grp_descricao, mco.mco_descricao, mco.mco_abreviatura, a.exa_codigo, a.mco_codigo, ");
            // terceirizado becomes 'Terceirizado' when at least one external lab row for the same
            // exam, material and method is not blocked. A null ele_bloqueado counts as not
            // blocked.
            buffer.append(" case when (select count(exa_codigo) from  examematcoletalabexterno where fil_codigo = a.fil_codigo ");
            buffer.append(" and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and met_codigo = a.met_codigo ");
            buffer.append(" and (ele_bloqueado is null or ele_bloqueado = false)) > 0 then 'Terceirizado' else '' end as terceirizado, ");
            buffer.append(" exa_coa as coa, exa_soa as soa, a.emc_limitequantificacao as limiteQuantificacao, ");
            buffer.append(" set.set_codigo as codigoSetor, a.emc_pagina as pagina, a.emc_ordem as ordem, a.emc_exigirprocedencia, c.exa_inmetro, a.emc_obrigaperiodogestacional ");
            buffer.append(" ,c.exa_corponotificacao as corponotificacao, c.exa_cabecalhonotificacao as cabecalhonotificacao  ");
            buffer.append(" from examematcoleta a ");
            // The exams join ignores case on the exam code, while the other joins compare codes
            // exactly.
            buffer.append(" left join exames c on a.fil_codigo=c.fil_codigo and upper(a.exa_codigo)=upper(c.exa_codigo) ");
            buffer.append(" left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo=b.prz_codigo ");
            buffer.append(" left join metodologia e on a.fil_codigo = e.fil_codigo and a.met_codigo=e.met_codigo ");
            buffer.append(" left join examesetor ese on c.fil_codigo = ese.fil_codigo and c.exa_codigo = ese.exa_codigo and ese.ese_default = true ");
            buffer.append(" left join setores set on ese.fil_codigo = set.fil_codigo and ese.set_codigo = set.set_codigo ");
            buffer.append(" left join examematgrupo emg on a.fil_codigo = emg.fil_codigo and a.exa_codigo = emg.exa_codigo and a.mco_codigo = emg.mco_codigo ");
            buffer.append(" left join grupo grp on emg.fil_codigo = grp.fil_codigo and emg.grp_codigo = grp.grp_codigo ");
            buffer.append(" left join materialcoleta mco on a.fil_codigo = mco.fil_codigo and a.mco_codigo = mco.mco_codigo ");
            buffer.append(" where a.fil_codigo = ").append(StringUtil.textoDBEscape(fil_codigo));
            buffer.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(exa_codigo));
            buffer.append(" and a.mco_codigo =");
            buffer.append(dadosMaterial.getCodigo());
            try {
                rsColeta = st.executeQuery(buffer.toString());
                // Only the first row is read. When the group join returns several rows for the
                // exam/material, the one the database returns first supplies grp_codigo and
                // grp_descricao.
                if (rsColeta != null && rsColeta.next()) {
                    // Missing ages are passed as -1, and missing age units, methods and
                    // conservation days as empty strings. Empty convenio lists become null. The
                    // exam value starts at zero until calculaPrecoExame fills it.
                    retorno = new DadosExames(
                            exa_codigo, rsColeta.getString("exa_descricao"),
                            rsColeta.getString("emc_instrcoleta"),
                            rsColeta.getString("emc_preparo"),
                            rsColeta.getString("emc_prepamostra"),
                            rsColeta.getString("emc_inadequada"),
                            rsColeta.getString("emc_referencia"),
                            rsColeta.getString("emc_procedimento"),
                            rsColeta.getString("emc_mensagem"), null,
                            conveniosP.size() > 0 ? conveniosP : null,
                            conveniosAutorizacao.size() > 0 ? conveniosAutorizacao : null,
                            conveniosPrazo.size() > 0 ? conveniosPrazo : null,
                            conveniosNaoFaturar.size() > 0 ? conveniosNaoFaturar : null,
                            conveniosApenasFaturamento.size() > 0 ? conveniosApenasFaturamento : null,
                            conveniosUrgente.size() > 0 ? conveniosUrgente : null,
                            rsColeta.getString("prz_codigo"),
                            rsColeta.getString("prz_descricao"),
                            rsColeta.getBoolean("exa_proibido"),
                            rsColeta.getString("emc_pergunta"),
                            rsColeta.getString("emc_instrucaocoleta"),
                            DBUtil.campoNull(rsColeta.getString("met_codigo")) ? "" : rsColeta.getString("met_codigo"),
                            DBUtil.campoNull(rsColeta.getString("met_descricao")) ? "" : rsColeta.getString("met_descricao"),
                            matUtilizado,
                            rsColeta.getString("exa_sexo"),
                            DBUtil.campoNull(rsColeta.getString("exa_idademin")) ? -1 : rsColeta.getInt("exa_idademin"),
                            DBUtil.campoNull(rsColeta.getString("exa_idademintipo")) ? "" : rsColeta.getString("exa_idademintipo"),
                            DBUtil.campoNull(rsColeta.getString("exa_idademax")) ? -1 : rsColeta.getInt("exa_idademax"),
                            DBUtil.campoNull(rsColeta.getString("exa_idademaxtipo")) ? "" : rsColeta.getString("exa_idademaxtipo"),
                            rsColeta.getString("emc_conservacao"),
                            DBUtil.campoNull(rsColeta.getString("emc_diasconserva")) ? "" : rsColeta.getString("emc_diasconserva"),
                            rsColeta.getString("emc_temperaturainicial"),
                            rsColeta.getString("emc_temperaturafinal"),
                            rsColeta.getBoolean("emc_solicitarjejum"),
                            rsColeta.getString("exa_autorizacao"),
                            rsColeta.getBoolean("emc_obrigamedicamento"),
                            rsColeta.getBoolean("emc_obrigadum"),
                            rsColeta.getBoolean("emc_marcarexterno"),
                            rsColeta.getBoolean("exa_salvaparcial"),
                            rsColeta.getBoolean("emc_obrigapeso"),
                            rsColeta.getBoolean("emc_obrigaaltura"),
                            rsColeta.getBoolean("emc_obrigavolume"),
                            rsColeta.getBoolean("emc_obrigatempodiurese"),
                            rsColeta.getBoolean("emc_proibido"),
                            rsColeta.getBoolean("emc_obrigafotopaciente"),
                            rsColeta.getBoolean("emc_obrigabiometriapaciente"),
                            rsColeta.getBoolean("emc_exigirprocedencia"),
                            rsColeta.getString("emc_codigoamb"),
                            rsColeta.getString("emc_codigocbhpm"),
                            rsColeta.getString("set_descricao"),
                            conveniosContrassenha.size() > 0 ? conveniosContrassenha : null,
                            BigDecimal.ZERO,
                            destinosPadrao,
                            rsColeta.getString("grp_codigo"),
                            rsColeta.getString("grp_descricao"),
                            rsColeta.getString("mco_descricao"),
                            rsColeta.getString("mco_abreviatura"),
                            rsColeta.getString("terceirizado"),
                            rsColeta.getInt("mco_codigo"),
                            rsColeta.getString("coa"),
                            rsColeta.getString("soa"),
                            rsColeta.getString("limiteQuantificacao"),
                            rsColeta.getString("codigoSetor"),
                            rsColeta.getInt("pagina"),
                            rsColeta.getInt("ordem"),
                            null,
                            null,
                            null,
                            null,
                            rsColeta.getString("emc_referencia"),
                            rsColeta.getBoolean("exa_inmetro"),
                            rsColeta.getBoolean("emc_obrigaperiodogestacional"));
                    // The notification texts are not constructor arguments and are set on the
                    // built object afterwards.
                    retorno.setNotificacaoCorpo(rsColeta.getString("corponotificacao"));
                    retorno.setNotificacaoCabecalho(rsColeta.getString("cabecalhonotificacao"));
                }
            } finally {
                if (rsColeta != null) {
                    rsColeta.close();
                }
            }
        }
        return retorno;
    }


    /**
     * Light lookup that returns only code, description and the partial-save flag. The exam code is
     * upper-cased before an exact comparison, so only stored codes in upper case match. st is used
     * without a null check, and the result is null when no row exists.
     */
    public static DadosExames getDadosExameSimples(String fil_codigo, String exa_codigo, DadosMaterial dadosMaterial, Statement st) throws SQLException
    {
        DadosExames retorno = null;
        StringBuffer buffer;
        ResultSet rsColeta=null;

            buffer = new StringBuffer();
            buffer.append(" select c.exa_salvaparcial, c.exa_descricao, a.exa_codigo ");
            buffer.append(" from examematcoleta a ");
            buffer.append(" left join exames c on a.fil_codigo=c.fil_codigo and a.exa_codigo = c.exa_codigo ");
            buffer.append(" where a.fil_codigo=");
            buffer.append(StringUtil.textoDBEscape(fil_codigo));
            buffer.append(" and a.exa_codigo = ");
            buffer.append(StringUtil.textoDBEscape(exa_codigo.toUpperCase()));
            buffer.append(" and a.mco_codigo=");
            buffer.append(dadosMaterial.getCodigo());
            try
            {
                rsColeta = st.executeQuery(buffer.toString());
                if (rsColeta != null && rsColeta.next())
                {
                    retorno = new DadosExames(rsColeta.getString("exa_codigo"), rsColeta.getString("exa_descricao"), rsColeta.getBoolean("exa_salvaparcial"));
                }
            }
            finally
            {
                if (rsColeta != null)
                {
                    rsColeta.close();
                }
            }

        return retorno;
    }


    /**
     * Uses the current moment both as the base date and as the fallback delivery time. The
     * delegate opens and closes the statement.
     */
    public static Date calculaDataEntrega(String filial, String prazo, String codExame, String codMaterial,
            String codConvenio, String destino) throws SQLException
    {
        return calculaDataEntrega(filial, prazo, codExame, codMaterial, codConvenio, new Date(), destino, new Date());
    }


    /**
     * Uses the caller's statement, no destination override, and the current moment as base and
     * fallback time.
     */
    public static Date calculaDataEntrega(String filial, String prazo, String codExame, String codMaterial,
            String codConvenio, Statement st) throws SQLException
    {
        return calculaDataEntrega(filial, prazo, codExame, codMaterial, codConvenio, new Date(), st, null, new Date());
    }


    // Opens its own statement and closes it after the calculation
    public static Date calculaDataEntrega(String filial, String prazo, String codExame, String codMaterial,
            String codConvenio, Date dataBase, String destino, Date dataPadrao) throws SQLException
    {
        Statement st = Conexao.getStatement();
        try
        {
            return calculaDataEntrega(filial, prazo, codExame, codMaterial, codConvenio, dataBase, st, destino,
                    dataPadrao);
        }
        finally
        {
            Conexao.fecharStatement(st);
        }
    }


    /**
     * Esta função serve para determinar a data de entrega do exame.
     * Como parâmetros temos a filial, o prazo, o código do exame, código do material, código
     * do convênio, data base e statement, ou seja, toda a informação necessária para que a função
     * possa determinar a data de entrega do exame.
     * O statement informado é fechado ao final.
     */
    public static Date antigo_calculaDataEntrega(String filial, String prazo, String codExame, String codMaterial, String codConvenio, Date dataBase, Statement st) throws SQLException {
        final char REALIZA = 'R';
        final char CONTA = 'C';
        final char NAO = 'N';
        final char NAO_ENTREGA = 'E';
        final char NAO_ENTREGA_NAO_SOMA = 'S';
        StringBuilder tmp = new StringBuilder();
        String prz = prazo;
        // A convenio-specific deadline code from examematconvenioprazo, when present, replaces the
        // one given. Branch, material and convenio are spliced in as raw text and must be numeric.
        tmp.append("select prz_codigo from examematconvenioprazo ");
        tmp.append("where fil_codigo = ").append(filial);
        tmp.append(" and "); //$NON-NLS-1$
        tmp.append("exa_codigo = ?"); //$NON-NLS-1$
        tmp.append(" and "); //$NON-NLS-1$
        tmp.append("mco_codigo = "); //$NON-NLS-1$
        tmp.append(codMaterial);
        tmp.append(" and "); //$NON-NLS-1$
        tmp.append("con_codigo = "); //$NON-NLS-1$
        tmp.append(codConvenio);
        ResultSet rs;
        PreparedStatement ps = st.getConnection().prepareStatement(tmp.toString());
        try {
            ps.setString(1, codExame);
            rs = ps.executeQuery();
            if (rs.next()) {
                prz = rs.getString("prz_codigo");
            }
        } finally {
            ps.close();
        }
        tmp.delete(0, tmp.length());
        tmp.append("select prz_prazo, prz_dias, prz_horaentrada, prz_horasaida, prz_horasaidasabado from prazoentrega where fil_codigo = ");
        tmp.append(filial);
        tmp.append(" and "); //$NON-NLS-1$
        tmp.append("prz_codigo = "); //$NON-NLS-1$
        tmp.append(prz);
        String realiza = "";
        char dia[] = new char[7];
        int dias = 0;
        String horaEntrada = "";
        String horaSaida = "";
        String horaSaidaSabado = "";
        Date data = dataBase;
        boolean rotinaIniciada = false;
        // dia keeps one pattern letter per weekday, indexed from Sunday. When no prazoentrega row
        // exists, the array keeps its unset characters and dias stays 0.
        rs = Conexao.executeQuery(st, tmp.toString());
        if (rs.next()) {
            realiza = rs.getString("prz_prazo").toUpperCase();
            dia = realiza.toCharArray();
            dias = rs.getInt("prz_dias");
            horaEntrada = rs.getString("prz_horaentrada");
            horaSaida = rs.getString("prz_horasaida");
            horaSaidaSabado = rs.getString("prz_horasaidasabado");
        }
        rs.close();
        // An invalid entry cutoff or delivery time falls back to the current clock time.
        if (!Funcoes.verificaHora(horaEntrada)) {
            horaEntrada = Funcoes.formataHora(new Date(), false);
        }
        if (!Funcoes.verificaHora(horaSaida)) {
            horaSaida = Funcoes.formataHora(new Date(), false);
        }
        if (!Funcoes.verificaHora(horaSaidaSabado)) {
            horaSaidaSabado = Funcoes.formataHora(new Date(), false);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        int diaSemana = calendar.get(Calendar.DAY_OF_WEEK);
        // i is the pattern index of the base date, 0 for Sunday through 6 for Saturday, and it is
        // moved modulo 7 alongside the calendar.
        int i = diaSemana - 1;
        do {
            // dia[i] != REALIZA can never hold after the first conjunct succeeded. The test
            // therefore means: the day is an R day, and either the date is not today or today's
            // entry cutoff has not passed yet.
            if (dia[i] == REALIZA && (dia[i] != REALIZA || !Funcoes.hoje(Funcoes.formataData(calendar.getTime())) || Funcoes.comparaHora(horaEntrada, Funcoes.formataHora(new Date(), false)) >= 0)) {
                if (dia[i] == REALIZA) {
                    boolean feriado = DBUtil.feriado(filial, Funcoes.formataData(calendar.getTime()), st);
                    if (!feriado) {
                        rotinaIniciada = true;
                    }
                    if (dias != 0 || !rotinaIniciada) {
                        if (dias == 0) {
                            if (feriado) {
                                dias++;
                            }
                        }
                        // Steps one non-holiday day at a time with checkFeriado and decrements
                        // dias for each day whose letter is not S. Before the routine has started,
                        // reaching a non-R day or a holiday stops the count.
                        while (dias > 0) {
                            if (dia[i] != NAO) {
                                checkFeriado(filial, calendar, 1, st);
                                i = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                                if (dia[i] != NAO_ENTREGA_NAO_SOMA) {
                                    if (!rotinaIniciada) {
                                        if (dia[i] != REALIZA || DBUtil.feriado(filial, Funcoes.formataData(calendar.getTime()), st)) {
                                            break;
                                        }
                                        rotinaIniciada = true;
                                        dias--;
                                    } else {
                                        dias--;
                                    }
                                }
                            }
                            i = (i + 1) % 7;
                        }
                    }
                    break;
                }
            } else {
                // E and S days advance the calendar plainly; other days advance through
                // checkFeriado, so holidays are skipped.
                if (dia[i] == NAO_ENTREGA_NAO_SOMA || dia[i] == NAO_ENTREGA) {
                    calendar.add(Calendar.DATE, 1);
                } else {
                    checkFeriado(filial, calendar, 1, st);
                }
                // Here only a C day after the routine started, or an R day that is today but
                // already past the cutoff, consumes a deadline day.
                if (dia[i] == CONTA && rotinaIniciada || dia[i] == REALIZA && Funcoes.hoje(Funcoes.formataData(calendar.getTime())) && Funcoes.comparaHora(horaEntrada, Funcoes.formataHora(new Date(), false)) < 0) {
                    dias--;
                }
                if (dias == 0) {
                    break;
                }
            }
            i = (i + 1) % 7;
        } while (true);
        int contaPassada = 1;
        i = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // A result landing on an E or S day is pushed forward, by at most five days, until a
        // letter that permits delivery appears.
        if (dia[i] == NAO_ENTREGA || dia[i] == NAO_ENTREGA_NAO_SOMA) {
            checkFeriado(filial, calendar, 1, st);
            for (char d = dia[calendar.get(Calendar.DAY_OF_WEEK) - 1]; (d == NAO_ENTREGA || d == NAO_ENTREGA_NAO_SOMA) && contaPassada < 5;
                d = dia[calendar.get(Calendar.DAY_OF_WEEK) - 1]) {
                contaPassada++;
                checkFeriado(filial, calendar, 1, st);
            }
        }
        // The caller's statement is closed here, as the Javadoc states, before the delivery time
        // is parsed.
        st.close();
        try {
            int diaUtil = calendar.get(Calendar.DAY_OF_WEEK);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            // Saturdays and Sundays take the Saturday delivery time. A date or time that
            // SimpleDateFormat cannot parse yields null.
            return sdf.parse(Funcoes.formataData(calendar.getTime()) + " " + (diaUtil != Calendar.SATURDAY && diaUtil != Calendar.SUNDAY ? horaSaida : horaSaidaSabado));
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Computes an exam's delivery date-time. The deadline may be replaced per convenio; pattern,
     * day count and times come from prazoentrega, and a destination may override delivery times.
     * Starting at dataBase, holidays are skipped and counting begins on the first R or G day (the
     * base day only before its entry cutoff). Each day left behind with a counting letter consumes
     * one deadline day. The result is the first non-holiday delivery day, at the weekday or
     * Saturday time. null means the deadline is to be warned about rather than computed.
     */
    public static Date calculaDataEntrega(String filial, String prazo, String codExame, String codMaterial,
            String codConvenio, Date dataBase, Statement st, String destino, Date dataPadrao) throws SQLException {
        StringBuilder tmp = new StringBuilder();

        // A convenio-specific row replaces the prazo argument for the rest of the method. Branch,
        // material and convenio are raw SQL text and must be numeric; only the exam code is bound.
        tmp.append(" select prz_codigo from examematconvenioprazo ");
        tmp.append("  where fil_codigo = ").append(filial);
        tmp.append("    and exa_codigo = ? ");
        tmp.append("    and mco_codigo = ").append(codMaterial);
        tmp.append("    and con_codigo = ").append(codConvenio);

        ResultSet rs = null;
        PreparedStatement ps = st.getConnection().prepareStatement(tmp.toString());
        try {
            ps.setString(1, codExame);
            rs = ps.executeQuery();
            if (rs.next()) {
                prazo = rs.getString("prz_codigo");
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            ps.close();
        }

        tmp.setLength(0);
        tmp.append(" select prz_prazo ");
        tmp.append("       ,prz_dias ");
        tmp.append("       ,prz_horaentrada ");
        tmp.append("       ,prz_horasaida ");
        tmp.append("       ,prz_horasaidasabado ");
        tmp.append("       ,COALESCE(prz_avisar, false) as avisar ");
        tmp.append("   from prazoentrega ");
        tmp.append("  where fil_codigo = ").append(filial);
        tmp.append("    and prz_codigo = ").append(prazo);
        char dia[] = new char[7];
        int dias = 0;
        String horaEntrada = "";
        String horaSaida = "";
        String horaSaidaSabado = "";

        try {
            rs = st.executeQuery(tmp.toString());
            if (rs.next()) {
                // Returns null when prz_avisar is set, when the pattern lacks a starting letter (R
                // or G), or when it lacks a delivery letter (N, R or C); either gap would leave no
                // day to start or to end the count. SGGGGGS therefore yields null, while SRRRRRS
                // is computed.
                if (rs.getBoolean("avisar")
                        || (rs.getString("prz_prazo").toUpperCase().indexOf(String.valueOf(TipoPrazoEntrega.R.tipo)) < 0
                        && rs.getString("prz_prazo").toUpperCase().indexOf(String.valueOf(TipoPrazoEntrega.G.tipo)) < 0)
                        || (rs.getString("prz_prazo").toUpperCase().indexOf(String.valueOf(TipoPrazoEntrega.N.tipo)) < 0
                        && rs.getString("prz_prazo").toUpperCase().indexOf(String.valueOf(TipoPrazoEntrega.R.tipo)) < 0
                        && rs.getString("prz_prazo").toUpperCase().indexOf(String.valueOf(TipoPrazoEntrega.C.tipo)) < 0)) {
                    return null;
                }
                // The pattern is upper-cased. The loops index it by DAY_OF_WEEK - 1, so it needs
                // seven characters, Sunday first.
                dia = rs.getString("prz_prazo").toUpperCase().toCharArray();
                dias = rs.getInt("prz_dias");
                horaEntrada = rs.getString("prz_horaentrada");
                horaSaida = rs.getString("prz_horasaida");
                horaSaidaSabado = rs.getString("prz_horasaidasabado");
            } else {
                // sem prazo cadastrado não há dia que inicie a contagem: avisar, como em prz_avisar
                return null;
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        // A destination's non-empty delivery times override the deadline's. The destination code
        // is bound as a parameter, unlike the numeric codes.
        if (!Funcoes.textoVazio(destino)) {
            tmp.setLength(0);
            tmp.append(" select des_horasaida ");
            tmp.append("       ,des_horasaidasabado ");
            tmp.append("   from destino ");
            tmp.append("  where fil_codigo = ").append(filial);
            tmp.append("\t\tand\tdes_codigo = ? ");
            PreparedStatement psDestino = st.getConnection().prepareStatement(tmp.toString());
            try {
                psDestino.setString(1, destino);
                rs = psDestino.executeQuery();
                if (rs.next()) {
                    if (!Funcoes.textoVazio(rs.getString("des_horasaida"))) {
                        horaSaida = rs.getString("des_horasaida");
                    }
                    if (!Funcoes.textoVazio(rs.getString("des_horasaidasabado"))) {
                        horaSaidaSabado = rs.getString("des_horasaidasabado");
                    }
                }
                rs.close();
            } finally {
                psDestino.close();
            }
        }

        // An invalid or missing delivery time becomes the clock time of dataPadrao. The entry
        // cutoff has no such fallback: a null cutoff simply allows counting to start on the base
        // day.
        if (!Funcoes.verificaHora(horaSaida)) {
            horaSaida = Funcoes.formataHora(dataPadrao, false);
        }
        if (!Funcoes.verificaHora(horaSaidaSabado)) {
            horaSaidaSabado = Funcoes.formataHora(dataPadrao, false);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dataBase);

        char tipoPrazo;
        int diaSemana;

        boolean feriado;
        // Only the base day is subject to the entry cutoff. With a cutoff of 10:00 and dataBase at
        // 11:30, the base day cannot start the count; horaPermitida becomes true for every later
        // day at the end of the first pass.
        boolean horaPermitida = (horaEntrada == null ? true : Funcoes.comparaHora(horaEntrada, Funcoes.formataHora(dataBase, false)) > 0);
        do {

            // A holiday, or a day that cannot start the routine, moves the calendar to the next
            // date and the loop tests again.
            feriado = DBUtil.feriado(filial, Funcoes.formataData(calendar.getTime()), st);

            if (feriado == false) {
                diaSemana = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                tipoPrazo = dia[diaSemana];

                // Example with pattern SRRRRRS, two days, base Monday before the cutoff. Monday
                // starts the count, leaving Monday and Tuesday consumes both days, and Wednesday
                // is an R delivery day, so Wednesday is returned. Had the order come in after the
                // cutoff, Tuesday would start the count and Thursday would be returned.
                if (TipoPrazoEntrega.getIniciaRotina(tipoPrazo)
                        && horaPermitida) {
                    // The letter is read before the calendar moves, so the day being left decides
                    // whether a deadline day is consumed. Holidays are skipped without consuming
                    // anything. With dias 0, the start day itself may be the delivery day.
                    while (dias > 0) {
                        feriado = DBUtil.feriado(filial, Funcoes.formataData(calendar.getTime()), st);
                        if (feriado == true) {
                            calendar.add(Calendar.DATE, 1);
                            continue;
                        }

                        diaSemana = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                        tipoPrazo = dia[diaSemana];

                        if (dias > 0) {
                            calendar.add(Calendar.DATE, 1);
                        }

                        if (TipoPrazoEntrega.getSomaPrazo(tipoPrazo)) {
                            dias--;
                        }
                    }
                    // From the date where the count ended, walks forward to the first non-holiday
                    // day whose letter permits delivery. From a Friday with two S days following,
                    // that is the next Monday of an R or C pattern.
                    while (true) {
                        feriado = DBUtil.feriado(filial, Funcoes.formataData(calendar.getTime()), st);
                        if (feriado == true) {
                            calendar.add(Calendar.DATE, 1);
                            continue;
                        }

                        diaSemana = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                        tipoPrazo = dia[diaSemana];

                        if (TipoPrazoEntrega.getEntrega(tipoPrazo)) {
                            try {
                                // Saturday and Sunday use the Saturday delivery time, other days
                                // the weekday one. The result is parsed back with minute
                                // precision, and a parse failure yields null.
                                int diaUtil = calendar.get(Calendar.DAY_OF_WEEK);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                return sdf.parse(Funcoes.formataData(calendar.getTime()) + " "
                                        + (diaUtil != Calendar.SATURDAY && diaUtil != Calendar.SUNDAY ? horaSaida : horaSaidaSabado));
                            } catch (Exception e) {
                                return null;
                            }
                        } else {
                            calendar.add(Calendar.DATE, 1);
                        }
                    }
                } else {
                    calendar.add(Calendar.DATE, 1);
                }
            } else {
                calendar.add(Calendar.DATE, 1);
            }

            horaPermitida = true;
        } while (true);
    }


    /**
     * Advances calendario by dias days, stepping over holidays of the default branch, using a
     * freshly obtained statement.
     */
    private static void checkFeriado(Calendar calendario, int dias) {
        checkFeriado(calendario, dias, Conexao.getStatement());
    }


    /**
     * Same as above for the default branch, with the caller's statement.
     */
    private static void checkFeriado(Calendar calendario, int dias, Statement st) {
        checkFeriado(Variaveis.filialPadrao, calendario, dias, st);
    }


    /**
     * Avança o calendário o número de dias informado, pulando os feriados da filial.
     */
    private static void checkFeriado(String filial, Calendar calendario, int dias, Statement st) {
        // Moves the calendar forward one day at a time, dias times. Whenever it lands on a
        // holiday, the recursive call moves one more day, so a run of consecutive holidays is
        // skipped entirely. From a Friday with Saturday a holiday, one day ends on Sunday.
        for (int i = 1; i <= dias; i++) {
            calendario.add(Calendar.DATE, 1);
            if (DBUtil.feriado(filial, Funcoes.formataData(calendario.getTime()), st)) {
                checkFeriado(filial, calendario, 1, st);
            }
        }
    }


    /**
     * @return BigDecimal
     * @see #calculaPrecoExameConvenio(java.sql.Statement, java.lang.String, java.lang.String, int, int, java.lang.Integer, java.lang.Double, java.lang.Integer)
     */
    public static BigDecimal calculaPrecoExameConvenio(String filial, String exame, int material, int convenio, Integer codigoRequisicao,
            Double percentualBalcaoExames, Integer codigoMetodologia) throws SQLException {
        // Convenience form that obtains a statement through Conexao.getStatement and hands it to
        // the Statement overload.
        return calculaPrecoExameConvenio(Conexao.getStatement(), filial, exame, material, convenio, codigoRequisicao, percentualBalcaoExames, codigoMetodologia);
    }


    /**
     * Calcula o preço de um exame de acordo com o convênio, utilizando a função calculaPrecoExame
     * com os dados do material, do convênio e do exame devidamente preenchidos.
     * Retorna zero quando a situação do cálculo não for 0, 4 ou 5.
     *
     * @return BigDecimal
     * @throws SQLException
     */
    public static BigDecimal calculaPrecoExameConvenio(Statement st, String filial,
            String exame, int material, int convenio, Integer codigoRequisicao, Double percentualBalcaoExames, Integer codigoMetodologia) throws SQLException {

        // Material, convenio and exam data are all read on the same statement before pricing. The
        // DadosExames built here is the object calculaPrecoExame fills with the value returned
        // below.
        DadosMaterial m = getDadosMaterial(filial, material, st);
        DadosConvenios c = ConvenioUtil.getDadosConvenios(filial, convenio, st);
        DadosExames e = ExameUtil.getDadosExame(filial, exame, m, st);
        // Called as a non-adding, non-billing calculation, so prohibition comes from
        // isExameProibidoConvenio. An exam found prohibited is only flagged, and its price is
        // still computed and returned.
        int situacao = ExameUtil.calculaPrecoExame(filial, e, m, c, true, false, false, codigoRequisicao, percentualBalcaoExames, codigoMetodologia, st);
        if (situacao != 0 && situacao != 4 && situacao != 5) {
            return BigDecimal.ZERO;
        }
        return e.getValorExame();
    }


    /**
     * Same as above, except that the methodology pricing flag, rounding mode and decimal places
     * come from the caller instead of ParametrosGerais. The quantity is 1.
     */
    public static BigDecimal calculaPrecoExameConvenio(Statement st, String filial,
            String exame, int material, int convenio, Integer codigoRequisicao, Double percentualBalcaoExames, Integer codigoMetodologia,
            boolean precoMetodologia, RoundingMode arredondamentoPrecoExame, int parametrosCasasPrecoExame) throws SQLException {

        DadosMaterial m = getDadosMaterial(filial, material, st);
        DadosConvenios c = ConvenioUtil.getDadosConvenios(filial, convenio, st);
        DadosExames e = ExameUtil.getDadosExame(filial, exame, m, st);
        int situacao = ExameUtil.calculaPrecoExame(filial, e, m, c, true, false, false, codigoRequisicao, percentualBalcaoExames, codigoMetodologia, st,
                Integer.valueOf(1), precoMetodologia, parametrosCasasPrecoExame, arredondamentoPrecoExame, true, true);
        if (situacao != 0 && situacao != 4 && situacao != 5) {
            return BigDecimal.ZERO;
        }
        return e.getValorExame();
    }


    /**
     * Este método verificar se o exame possui restrição para o convênio informado.
     *
     * @param filial
     * @param codigoExame
     * @param codigoMaterial
     * @param codigoConvenio
     * @param st
     * @return true   Se o exame é proibido
     *         false  Se o exame não é proibido
     */
    public static boolean isExameProibidoConvenio(String filial, String codigoExame, Integer codigoMaterial, Integer codigoConvenio, Statement st) throws SQLException {
        final String PROIBIDO = "P";

        StringBuilder buf = new StringBuilder();
        buf.append(" select eco_tipo ");
        buf.append("   from examesmatconvenio ");
        // Branch, material and convenio are raw SQL text; only the exam code is bound. Only the
        // first matching row is examined, and a null eco_tipo counts as not prohibited.
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and exa_codigo = ? ");
        buf.append("    and mco_codigo = ").append(codigoMaterial);
        buf.append("    and con_codigo = ").append(codigoConvenio);

        PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
        try {
            ps.setString(1, codigoExame);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                String situacao = rs.getString("eco_tipo");

                if (situacao != null && situacao.equalsIgnoreCase(PROIBIDO)) {
                    return true;
                }
                return false;
            }
            return false;
        } finally {
            // Closing the PreparedStatement also closes the ResultSet opened from it.
            ps.close();
        }
    }


    /**
     * Opens and closes its own statement; the quantity comes from the caller.
     */
    public static int calculaPrecoExame(String filial, DadosExames exame, DadosMaterial material,
            DadosConvenios convenio, boolean calcularValorConvenio, boolean isFaturamento, boolean isAdicionandoExame, Integer codigoRequisicao, Double percentualBalcaoExames, Integer codigoMetodologia, Integer quantidade) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            return calculaPrecoExame(filial, exame, material, convenio, calcularValorConvenio, isFaturamento, isAdicionandoExame, codigoRequisicao, percentualBalcaoExames, codigoMetodologia, st, quantidade);
        } finally {
            Conexao.fecharStatement(st);
        }
    }


    /**
     * Opens and closes its own statement, with quantity 1.
     */
    public static int calculaPrecoExame(String filial, DadosExames exame, DadosMaterial material,
            DadosConvenios convenio, boolean calcularValorConvenio, boolean isFaturamento, boolean isAdicionandoExame, Integer codigoRequisicao, Double percentualBalcaoExames, Integer codigoMetodologia) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            return calculaPrecoExame(filial, exame, material, convenio, calcularValorConvenio, isFaturamento, isAdicionandoExame, codigoRequisicao, percentualBalcaoExames, codigoMetodologia, st, Integer.valueOf(1));
        } finally {
            Conexao.fecharStatement(st);
        }
    }


    /**
     * Uses the caller's statement, with quantity 1.
     */
    public static int calculaPrecoExame(String filial, DadosExames exame, DadosMaterial material,
            DadosConvenios convenio, boolean calcularValorConvenio, boolean isFaturamento, boolean isAdicionandoExame, Integer codigoRequisicao, Double percentualBalcaoExames, Integer codigoMetodologia, Statement st) throws SQLException {
        return calculaPrecoExame(filial, exame, material, convenio, calcularValorConvenio, isFaturamento, isAdicionandoExame, codigoRequisicao, percentualBalcaoExames, codigoMetodologia, st, Integer.valueOf(1));
    }


    /**
     * Takes methodology pricing, decimal places and rounding mode from ParametrosGerais.
     */
    public static int calculaPrecoExame(String filial, DadosExames exame, DadosMaterial material,
            DadosConvenios convenio, boolean calcularValorConvenio, boolean isFaturamento, boolean isAdicionandoExame, Integer codigoRequisicao, Double percentualBalcaoExames, Integer codigoMetodologia, Statement st,
            Integer quantidadeExame) throws SQLException {
        return calculaPrecoExame(filial, exame, material, convenio, calcularValorConvenio, isFaturamento, isAdicionandoExame, codigoRequisicao, percentualBalcaoExames, codigoMetodologia, st, quantidadeExame,
                ParametrosGerais.getPrecoMetodologia(), ParametrosGerais.getCasasPrecoExame(),
                ParametrosGerais.getArredondamentoPrecoExame(), true, true);
    }


	/**
	 * Prices one exam for a convenio and writes the results into exame: table, CH value, AMB code,
	 * billing materials, unit value, total, material values and, for CBHPM tables, cost, UCO and
	 * porte. Steps in order: convenio-specific price, price table row, prohibition check,
	 * per-requisition not-billed flag, readjustment indexes, materials, CBHPM or CH formula,
	 * surcharge and bonus, counter percentage split, quantity, materials added. Returns a
	 * situation code (see LIBERADO); a prohibited exam returns early only while it is being added.
	 */
	public static int calculaPrecoExame(String filial, DadosExames exame, DadosMaterial material, DadosConvenios convenio, boolean calcularValorConvenio, boolean isFaturamento,
										boolean isAdicionandoExame, Integer codigoRequisicao, Double percentualBalcaoExames, Integer codigoMetodologia, Statement st, Integer quantidadeExame,
										boolean utilizarPrecoMetodologia, int casasPrecoExame, RoundingMode roundPrecoExame, boolean reconectarStatement,
										boolean apresentarMensagem) throws SQLException {
		StringBuilder buf = new StringBuilder("");
		DadosTabelaPreco tabela = null;
		BigDecimal valorTemp = BigDecimal.ZERO, percentualTemp = BigDecimal.ZERO, valorPorteTemp = BigDecimal.ZERO;
		String porteTemp = "";
		boolean exameNaoLocalizado = true;
		// Without a convenio nothing is priced and exame is left untouched.
		if (convenio == null) {
			return 0;
		} // if
		// tabela de preço diferenciada por exame e material
		if (convenio.isUtilizarPrecoDiferenciado()) {
			// A conveniospreco row, when found, supplies value, percentage, porte and porte value.
			// It also marks the exam as located, so the table values read below do not replace
			// them.
			buf.setLength(0);
			// coalesce turns a missing percentage or porte value into zero; a null cpr_valor stays
			// null.
			buf.append(" select a.cpr_valor ");
			buf.append("       ,coalesce(a.cpr_percentual, 0) as cpr_percentual ");
			buf.append("       ,coalesce(c.tpp_valor, 0) as tpp_Valor ");
			buf.append("       ,c.tpp_porte ");
			buf.append("   from conveniospreco a ");
			buf.append("   left join tabelaprecoexamesporte c on a.fil_codigo = c.fil_codigo and a.tpe_codigo = c.tpe_codigo and a.tpp_porte = c.tpp_porte ");
			buf.append("  where a.fil_codigo = ").append(filial);
			buf.append("    and a.exa_codigo = ").append(StringUtil.textoDBEscape(exame.getCodigo()));
			buf.append("    and a.mco_codigo = ").append(material.getCodigo());
			buf.append("    and a.con_codigo = ").append(convenio.getCodigo());
			ResultSet r = null;
			try {
				r = st.executeQuery(buf.toString());
				if (r.next()) {
					valorTemp = r.getBigDecimal("cpr_valor");
					percentualTemp = r.getBigDecimal("cpr_percentual");
					valorPorteTemp = r.getBigDecimal("tpp_valor");
					porteTemp = r.getString("tpp_porte");
					exameNaoLocalizado = false;
				}
			} finally {
				if (r != null) {
					r.close();
				}
			}
		}

		buf.setLength(0);
		buf.append(" select tpe.tpe_codigo ");
		// With methodology pricing and a method code, each detail column prefers the methodology
		// row and falls back to the general detail row through COALESCE.
		if (utilizarPrecoMetodologia && codigoMetodologia != null) {
			buf.append("       ,COALESCE(dtm.dtm_codamb, dtp.dtp_codamb) as dtp_codamb ");
			buf.append("       ,COALESCE(dtm.dtm_proibido, dtp.dtp_proibido) as dtp_proibido ");
			buf.append("       ,COALESCE(dtm.dtm_valor, dtp.dtp_valor) as dtp_valor ");
			buf.append("       ,COALESCE(dtm.dtm_percentual, dtp.dtp_percentual) as dtp_percentual ");
		} else {
			buf.append("       ,dtp.dtp_codamb ");
			buf.append("       ,dtp.dtp_proibido ");
			buf.append("       ,dtp.dtp_valor ");
			buf.append("       ,dtp.dtp_percentual ");
		}
		buf.append("       ,tpe.tpe_tipocbhpm ");
		buf.append("       ,tpp.tpp_valor ");
		buf.append("       ,tpe.tpe_uco ");
		buf.append("       ,tpp.tpp_porte ");
		buf.append("   from tabelaprecoexames tpe ");
		// Exam codes compare without regard to case here. The left joins keep the table row even
		// when the exam has no detail row, leaving those columns null.
		buf.append("   left join detalhetabelapreco dtp on tpe.fil_codigo = dtp.fil_codigo and tpe.tpe_codigo = dtp.tpe_codigo and upper(dtp.exa_codigo) = upper(").append(StringUtil.textoDBEscape(exame.getCodigo())).append(") and dtp.mco_codigo = ").append(material.getCodigo());
		if (utilizarPrecoMetodologia && codigoMetodologia != null) {
			buf.append("   left join detalhetabelaprecometodologia dtm on tpe.fil_codigo = dtm.fil_codigo and tpe.tpe_codigo = dtm.tpe_codigo and upper(dtm.exa_codigo) = upper(").append(StringUtil.textoDBEscape(exame.getCodigo())).append(") and dtm.mco_codigo = ").append(material.getCodigo())
					.append(" and dtm.met_codigo = ").append(codigoMetodologia);
		}
		buf.append("   left join tabelaprecoexamesporte tpp on tpe.fil_codigo = tpp.fil_codigo and tpe.tpe_codigo = tpp.tpe_codigo and dtp.tpp_porte = tpp.tpp_porte");
		buf.append("  where tpe.fil_codigo = ").append(filial);
		buf.append("    and tpe.tpe_codigo = ").append(convenio.getTabela());
		ResultSet rsTabelas = st.executeQuery(buf.toString());
		// Only the first row is read. A CBHPM table stores percentage, porte and porte value in
		// DadosTabelaPreco as well as the value. When no table row exists, tabela stays null and
		// the exam is treated as prohibited below.
		if (rsTabelas.next()) {
			if (rsTabelas.getBoolean("tpe_tipocbhpm")) {
				if (!convenio.isUtilizarPrecoDiferenciado() || exameNaoLocalizado) {
					valorTemp = rsTabelas.getBigDecimal("dtp_valor");
					percentualTemp = rsTabelas.getBigDecimal("dtp_percentual");
					valorPorteTemp = rsTabelas.getBigDecimal("tpp_valor");
					porteTemp = rsTabelas.getString("tpp_porte");
				}
				tabela = new DadosTabelaPreco(rsTabelas.getInt("tpe_codigo"), rsTabelas.getString("dtp_codamb"), rsTabelas.getBoolean("dtp_proibido"), percentualTemp, valorTemp, porteTemp, valorPorteTemp,
						rsTabelas.getBigDecimal("tpe_uco")); // CBHPM
			} else {
				if (!convenio.isUtilizarPrecoDiferenciado() || exameNaoLocalizado) {
					valorTemp = rsTabelas.getBigDecimal("dtp_valor");
				}
				// For CH tables only the value is stored; the convenio-specific percentage and
				// porte read above are not used.
				tabela = new DadosTabelaPreco(rsTabelas.getInt("tpe_codigo"), rsTabelas.getString("dtp_codamb"), rsTabelas.getBoolean("dtp_proibido"), valorTemp); // CH
			}
		} // if
		rsTabelas.close();
		// The table, possibly null, is stored on the exam before the prohibition check reads it.
		exame.setTabelaPreco(tabela);
		int proibido = 0;
		int autorizacaoConvenio = 0;
		try {
			// verifica exames proibidos do convenio
			proibido = isAdicionandoExame ? proibidoConvenio(exame, convenio) : isExameProibidoConvenio(filial, exame.getCodigo(), material.getCodigo(), convenio.getCodigo(), st) ? 6 : 0;
			if (isAdicionandoExame) {
				// Billing only (11) is recorded on the exam as a flag and does not block adding.
				exame.setApenasFaturamento(proibido == 11);
			}
			// When adding, the first failing rule decides the code: 8 without a table or with a
			// prohibiting table, then 1 for a prohibited exam, 7 for a prohibited material, and
			// otherwise the convenio code 6. When not adding, the exam is only flagged and pricing
			// continues.
			if (tabela == null || tabela.getProibido() || exame.getProibido() || exame.getMaterialProibido() || proibido == 6) {
				if (isAdicionandoExame) {
					return tabela != null && !tabela.getProibido() ? exame.getProibido() ? 1 : exame.getMaterialProibido() ? 7 : proibido : 8;
				}
				exame.setProibido(true);
			} else if (proibido != 0 && proibido != 9 && proibido != 11 && isAdicionandoExame) {// autoriza
				// Authorization, deadline and countersign codes are reported only while adding.
				// Authorization (4) is dropped when the convenio value itself is being calculated.
				if (calcularValorConvenio && proibido == 4) {
					autorizacaoConvenio = 0;
				} else {
					autorizacaoConvenio = proibido;
				}
			} else if (proibido == 9) {
				// Not billed (9): while adding, the exam is flagged and pricing continues.
				if (!isAdicionandoExame) {
					return proibido;
				}
				exame.setNaoFaturar(true);
			}
		} catch (Exception e) {
			// A failure of the situation check is shown, and pricing continues with the codes
			// found so far.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar situação do exame.\n" + e.getMessage(), e.getStackTrace());
		}

		// informa o não faturar em cada exame
		if (codigoRequisicao != null) {
			// An existing, non-deleted exam line of the requisition overrides the not-billed flag
			// in either direction.
			buf.setLength(0);
			buf.append(" select COALESCE(exr_naofaturar, false) as naofaturar ");
			buf.append("   from examerequisicao ");
			buf.append("  where fil_codigo = ").append(filial);
			buf.append("    and req_codigo = ").append(codigoRequisicao);
			buf.append("    and exa_codigo = ").append(StringUtil.textoDBEscape(exame.getCodigo())).append(" ");
			buf.append("    and mco_codigo = ").append(material.getCodigo());
			buf.append("    and exr_excluido = false ");
			ResultSet rsAux = null;
			try {
				rsAux = st.executeQuery(buf.toString());
				if (rsAux.next()) {
					exame.setNaoFaturar(rsAux.getBoolean("naofaturar"));
				}
			} finally {
				if (rsAux != null) {
					rsAux.close();
				}
			}
		}

		// Materials always use four decimal places. A convenio with its own decimal setting
		// replaces the caller's decimal places and rounding mode for the exam value.
		int casasMaterial = 4;
		if (!Funcoes.objectIsNull(convenio) && convenio.getConvenioUtilizarCasasDecimais()) {
			casasPrecoExame = convenio.getConvenioCasasPrecoExame();
			roundPrecoExame = convenio.getConvenioTipoArredondamentoPrecoRoundingMode();
		}

		// calcula o valor da CH aplicando a porcentagem de reajuste
		BigDecimal valorTabela = (tabela != null && tabela.getValor() != null ? tabela.getValor() : BigDecimal.ZERO).setScale(3, roundPrecoExame);
		BigDecimal valorFinal = BigDecimal.ZERO.setScale(3, roundPrecoExame);
		if (!Funcoes.textoVazio(convenio.getIndiceReajuste())) {
			String[] indices = convenio.getIndiceReajuste().split("\\+");
			for (String indice : indices) {
				if (Funcoes.isNumeric(indice)) {
					BigDecimal percIndice = new BigDecimal(Funcoes.limpaDecimal(indice));
					valorTabela = valorTabela.add(valorTabela.multiply(percIndice).divide(new BigDecimal("100").setScale(3, roundPrecoExame))).setScale(3, roundPrecoExame);
				}
			}
		}

		exame.setValorCH(valorTabela);
		if (tabela != null) {
			exame.setAMB(tabela.getAMB());
		}
		// The billing material list is rebuilt on every call, so earlier entries are discarded.
		exame.setMateriaisFaturamento(new ArrayList<>());

		BigDecimal auxMaterial = BigDecimal.ZERO.setScale(casasMaterial, roundPrecoExame);
		BigDecimal auxMaterialBalcao = BigDecimal.ZERO.setScale(casasMaterial, roundPrecoExame);
		for (int i = 0; i < exame.getMatUtilizado().size(); i++) {
			DadosMaterialUtilizado m = (DadosMaterialUtilizado) exame.getMatUtilizado().get(i);
			DadosMaterialFaturamento mat = new DadosMaterialFaturamento();
			mat.setCodigo(m.getCodigo());
			mat.setDescricao(m.getDescricao());
			mat.setQuantidade(m.getQtde());
			mat.setValor(BigDecimal.ZERO);
			BigDecimal valor = m.getValor() == null ? BigDecimal.ZERO : m.getValor();
			BigDecimal qtde = m.getQtde() == null ? BigDecimal.ZERO : m.getQtde();
			// aux is unit price times quantity at four decimals; a missing price or quantity
			// counts as zero.
			BigDecimal aux = valor.multiply(qtde).setScale(casasMaterial, roundPrecoExame);
			// no faturamento o material entra na lista; só recebe valor se o convenio cobra material
			if (isFaturamento) {
				// Billing: each material is listed. When the convenio charges materials, the
				// counter share (percentualBalcaoMaterial) of materials flagged cobrarBalcao is
				// taken out of the convenio part. For 10.00 x 2 with a 30% share, the counter gets
				// 6.0000, the convenio 14.0000, and the listed unit value is 7.0000. A convenio
				// that does not charge materials lists them at zero.
				if (convenio.getCobraMaterial()) {
					if (m.getCobrarBalcao()) {
						BigDecimal perc = new BigDecimal(String.valueOf(convenio.getPercentualBalcaoMaterial()));
						BigDecimal auxBalcao = aux.multiply(perc).divide(new BigDecimal("100"), casasMaterial, roundPrecoExame);
						auxMaterialBalcao = auxMaterialBalcao.add(auxBalcao);
						aux = aux.subtract(auxBalcao);
					}

					auxMaterial = auxMaterial.add(aux).setScale(casasMaterial, roundPrecoExame);
					// The unit value is the convenio part divided by the quantity, rounded with
					// the exam rounding mode; a zero quantity would throw ArithmeticException.
					mat.setValor(aux.divide(mat.getQuantidade(), roundPrecoExame).setScale(casasMaterial, roundPrecoExame));
				}
				exame.addMaterialFaturamento(mat);
			} else {
				// Outside billing, the full amount goes to the convenio total only if the convenio
				// charges materials, and the counter share is accumulated without being
				// subtracted. The convenio total is discarded further down, so only the counter
				// share reaches the price.
				if (convenio.getCobraMaterial()) {
					auxMaterial = auxMaterial.add(aux).setScale(casasMaterial, roundPrecoExame);
				} // se tiver percentual balcão do convenio
				if (m.getCobrarBalcao()) {
					BigDecimal perc = new BigDecimal(String.valueOf(convenio.getPercentualBalcaoMaterial()));
					auxMaterialBalcao = auxMaterialBalcao.add(aux.multiply(perc).divide(new BigDecimal("100"), casasMaterial, roundPrecoExame));
				}
			}
		}
		BigDecimal valorPorte;
		BigDecimal valorUCO;
		// The porte value is always rounded HALF_DOWN at three decimals, whatever rounding the
		// convenio uses; UCO follows roundPrecoExame.
		valorPorte = tabela == null || tabela.getValorPorte() == null ? BigDecimal.ZERO : tabela.getValorPorte().setScale(3, RoundingMode.HALF_DOWN);
		valorUCO = tabela == null || tabela.getUco() == null ? BigDecimal.ZERO : tabela.getUco().setScale(3, roundPrecoExame);

		// CBHPM: porte and UCO each get the convenio's percentage surcharge, then its percentage
		// discount. The price is CH times porte plus cost times UCO, so CH 1.000, porte 50.000,
		// cost 2 and UCO 10.000 give 70.
		if (tabela != null && tabela.isTipoCBHPM()) {
			// (CH * porte) + (custo * UCO)
			if (convenio.getAcrescimoPorte() > 0) { // %acrescimo
				valorPorte = valorPorte.add((valorPorte.multiply(new BigDecimal(String.valueOf(convenio.getAcrescimoPorte()))).setScale(3, roundPrecoExame)).divide(new BigDecimal("100").setScale(3, roundPrecoExame), roundPrecoExame));
				valorPorte = valorPorte.setScale(3, roundPrecoExame);
			}
			if (convenio.getAcrescimoUCO() > 0) {
				valorUCO = valorUCO.add((valorUCO.multiply(new BigDecimal(String.valueOf(convenio.getAcrescimoUCO()))).setScale(3, roundPrecoExame)).divide(new BigDecimal("100").setScale(3, roundPrecoExame), roundPrecoExame));
				valorUCO = valorUCO.setScale(3, roundPrecoExame);
			}
			if (convenio.getDescontoPorte() > 0) {
				valorPorte = valorPorte.subtract(valorPorte.multiply(new BigDecimal(String.valueOf(convenio.getDescontoPorte())).divide(new BigDecimal("100").setScale(3, roundPrecoExame))));
				valorPorte = valorPorte.setScale(3, roundPrecoExame);
			}
			if (convenio.getDescontoUCO() > 0) {
				valorUCO = valorUCO.subtract(valorUCO.multiply(new BigDecimal(String.valueOf(convenio.getDescontoUCO())).setScale(3, roundPrecoExame).divide(new BigDecimal("100").setScale(3, roundPrecoExame))));
				valorUCO = valorUCO.setScale(3, roundPrecoExame);
			}
			valorFinal = valorTabela.multiply(valorPorte).add(tabela.getCusto().multiply(valorUCO)).setScale(casasPrecoExame, roundPrecoExame);
		} else {
			// CH tables: tipoCalculo M multiplies the table value by the convenio's CH, and any
			// other type divides by it, with a zero CH dividing by one. A value of 50 with CH 0.5
			// gives 25 under M and 100 otherwise.
			if (convenio.getTipoCalculo().equalsIgnoreCase("M")) {
				valorFinal = valorTabela.setScale(casasPrecoExame, roundPrecoExame).multiply(convenio.getCH().setScale(4, roundPrecoExame));
			} else {
				valorFinal = valorTabela.setScale(casasPrecoExame, roundPrecoExame).divide(convenio.getCH().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : convenio.getCH().setScale(4, roundPrecoExame), roundPrecoExame);
			}
		}
		valorFinal = valorFinal.setScale(casasPrecoExame, roundPrecoExame);

		// no faturamento descarta o material de balcão; fora dele, o material do convenio
		if (isFaturamento) {
			// Billing keeps the convenio material amount and drops the counter share; the patient
			// side keeps only the counter share.
			auxMaterialBalcao = BigDecimal.ZERO;
		} else {
			auxMaterial = BigDecimal.ZERO;
		}

		// acrescimo do convenio? soma o acrescimo ao valor do exame
		BigDecimal vlAdd = BigDecimal.ZERO;
		// Surcharge and bonus are both percentages of the same pre-adjustment price, so they do
		// not compound: 100 with a 10% surcharge and a 5% bonus becomes 105.
		if (convenio.getAcrescimo() > 0) {
			vlAdd = valorFinal.multiply(new BigDecimal(String.valueOf(convenio.getAcrescimo()))).divide(new BigDecimal("100"));
		}
		// bônus do convenio? subtrai o bônus ao valor do exame
		BigDecimal vlSub = BigDecimal.ZERO;
		if (convenio.getBonus() > 0) {
			vlSub = valorFinal.multiply(new BigDecimal(String.valueOf(convenio.getBonus()))).divide(new BigDecimal("100"));
		}

		valorFinal = valorFinal.add(vlAdd).setScale(casasPrecoExame, roundPrecoExame);
		valorFinal = valorFinal.subtract(vlSub).setScale(casasPrecoExame, roundPrecoExame);
		// verificar calculo do valor a ser cobrado do convenio e valor a ser cobrado do paciente na tabela de preco
		BigDecimal percentualBalcaoExamesAux = percentualBalcaoExames == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(percentualBalcaoExames));
		if (convenio.isPerguntarPercentualBalcaoExames() && codigoRequisicao != null && percentualBalcaoExames == null) {
			buf.setLength(0);
			buf.append(" select exr_vlrbalcaoconvenio ");
			buf.append("   from examerequisicao ");
			buf.append("  where fil_codigo =  ").append(filial);
			buf.append("    and req_codigo = ").append(codigoRequisicao);
			buf.append("    and mco_codigo = ").append(material.getCodigo());
			buf.append("    and upper(exa_codigo) = upper(").append(StringUtil.textoDBEscape(exame.getCodigo())).append(") ");
			ResultSet rsPercentual = st.executeQuery(buf.toString());
			if (rsPercentual.next()) {
				percentualBalcaoExamesAux = rsPercentual.getBigDecimal("exr_vlrbalcaoconvenio");
				if (rsPercentual != null) {
					rsPercentual.close();
				}
			} else {
				buf.setLength(0);
				buf.append(" select exr.exr_vlrbalcaoconvenio ");
				buf.append("   from requisicao req ");
				buf.append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
				buf.append("   join exameagrupaexameconvenio eac on exr.fil_codigo = eac.fil_codigo and exr.exa_codigo = eac.exa_codigo and exr.mco_codigo = eac.mco_codigo and req.con_codigo = eac.con_codigo ");
				buf.append("  where req.fil_codigo = ").append(filial);
				buf.append("    and req.req_codigo = ").append(codigoRequisicao);
				// The grouped lookup matches the exam through exa_kodigo, the code the grouping
				// points to, restricted to type F.
				buf.append("    and upper(eac.exa_kodigo) = upper(").append(StringUtil.textoDBEscape(exame.getCodigo())).append(") ");
				buf.append("    and exr.mco_codigo = ").append(material.getCodigo());
				buf.append("    and eac.aec_tipo   = '").append("F").append("' ");
				if (rsPercentual != null) {
					rsPercentual.close();
				}

				rsPercentual = st.executeQuery(buf.toString());
				if (rsPercentual.next()) {
					percentualBalcaoExamesAux = rsPercentual.getBigDecimal("exr_vlrbalcaoconvenio");
					if (rsPercentual != null) {
						rsPercentual.close();
					}
				} else {
					buf.setLength(0);
					buf.append(" select exr.exr_vlrbalcaoconvenio ");
					buf.append("   from agrupaexameconvenio      a ");
					buf.append("   join exameagrupaexameconvenio eae on a.fil_codigo = eae.fil_codigo and a.exa_codigo = eae.exa_codigo and a.mco_codigo = eae.mco_codigo and eae.aec_tipo = '").append("F").append("' and a.con_codigo = eae.con_codigo ");
					buf.append("   join examerequisicao          exr on eae.fil_codigo = exr.fil_codigo and eae.exa_codigo = exr.exa_codigo and eae.mco_codigo = exr.mco_codigo ");
					buf.append("  where exr.fil_codigo = ").append(filial);
					buf.append("    and eae.exa_kodigo = ").append(StringUtil.textoDBEscape(exame.getCodigo())).append(" ");
					buf.append("    and eae.mco_kodigo = ").append(material.getCodigo());
					buf.append("    and exr.req_codigo = ").append(codigoRequisicao);
					// The last fallback accepts only groupings flagged to ignore the convenio.
					buf.append("    and a.aec_ignorarconvenio ");

					if (rsPercentual != null) {
						rsPercentual.close();
					}
					try {
						rsPercentual = st.executeQuery(buf.toString());
						if (rsPercentual.next()) {
							percentualBalcaoExamesAux = rsPercentual.getBigDecimal("exr_vlrbalcaoconvenio");
						}
					} finally {
						if (rsPercentual != null) {
							rsPercentual.close();
						}
					}
				}
			}
		}
		if (percentualBalcaoExamesAux == null) {
			percentualBalcaoExamesAux = BigDecimal.ZERO;
		}

		// calcularValorConvenio false: billing keeps the convenio share, 100 minus the counter
		// percentage; outside billing the patient (cash) share is kept.
		if (!calcularValorConvenio) {
			if (isFaturamento) {
				if (convenio.isPerguntarPercentualBalcaoExames()) {
					BigDecimal perc = new BigDecimal("100").subtract(percentualBalcaoExamesAux.setScale(casasPrecoExame, roundPrecoExame));
					valorFinal = valorFinal.multiply(perc).divide(new BigDecimal("100").setScale(casasPrecoExame, roundPrecoExame), roundPrecoExame);
				} else {
					BigDecimal perc = new BigDecimal("100").subtract(new BigDecimal(String.valueOf(convenio.getPercentualBalcao())));
					valorFinal = valorFinal.multiply(perc).divide(new BigDecimal("100").setScale(casasPrecoExame, roundPrecoExame), roundPrecoExame);
				}
			} else {
				BigDecimal perc = BigDecimal.ZERO;
				BigDecimal percCompl = BigDecimal.ZERO;

				if (convenio.isPerguntarPercentualBalcaoExames()) {
					perc = percentualBalcaoExamesAux;
				} else {
					perc = new BigDecimal(convenio.getPercentualBalcao());
				}
				percCompl = new BigDecimal(100).subtract(perc);
				// Cash and billed shares are rounded separately, and the cash share absorbs the
				// rounding difference, so the two always add up to the price. 10.01 split 50% with
				// HALF_UP at two decimals gives 5.01 and 5.01, a difference of -0.01, and a cash
				// value of 5.00.
				BigDecimal valorCaixa = valorFinal.multiply(perc).divide(new BigDecimal("100").setScale(casasPrecoExame, roundPrecoExame), roundPrecoExame);
				BigDecimal valorFaturado = valorFinal.multiply(percCompl).divide(new BigDecimal("100").setScale(casasPrecoExame, roundPrecoExame), roundPrecoExame);

				BigDecimal diferenca = valorFinal.subtract(valorCaixa.add(valorFaturado));

				valorFinal = valorCaixa.add(diferenca);
			}
		}
		if (tabela != null && tabela.isTipoCBHPM()) {
			exame.setCusto(tabela.getCusto());
			exame.setPercentual(tabela.getValor());
			exame.setUco(valorUCO);
			exame.setValorPorte(valorPorte);
			exame.setPorte(tabela.getCodigoPorte());
		}
		// The unit value is stored before the quantity is applied.
		exame.setValorUnitarioExame(valorFinal.setScale(casasPrecoExame, roundPrecoExame));
		// Multiplica pela quantidade do exame.
		valorFinal = valorFinal.multiply(new BigDecimal(quantidadeExame.toString()));
		exame.setValorExame(valorFinal.setScale(casasPrecoExame, roundPrecoExame));
		// Soma o valor dos materiais.
		valorFinal = valorFinal.add(auxMaterial).add(auxMaterialBalcao);
		valorFinal = valorFinal.setScale(casasPrecoExame, roundPrecoExame);

		exame.setValor(valorFinal);
		exame.setValorMaterial(auxMaterial);
		exame.setValorMaterialBalcao(auxMaterialBalcao);
		// 0, or an authorization, deadline or countersign code from the adding flow.
		return autorizacaoConvenio;
	}

   /**
    * Prepares sql with the same result-set type and concurrency as st, so a scrollable caller
    * statement yields a scrollable PreparedStatement. pegaLayoutIdade's rs.absolute depends on
    * that.
    */
   private static PreparedStatement preparar(Statement st, String sql)
                   throws SQLException
   {
      return st.getConnection().prepareStatement(sql, st.getResultSetType(), st.getResultSetConcurrency());
   }


   // Retorna o código da restrição do convênio para o exame, ou 0 se não houver restrição.
   public static int proibidoConvenio(DadosExames exame, DadosConvenios convenio)
   {
      int i = -1;

      if ((exame.getConvenios() != null) && (exame.getConvenios().size() > 0))
         i = exame.getConvenios().indexOf(String.valueOf(convenio.getCodigo()));

      if (i > -1)
         return 6;

      if ((exame.getConveniosAutorizacao() != null) && (exame.getConveniosAutorizacao().size() > 0))
         i = exame.getConveniosAutorizacao().indexOf(String.valueOf(convenio.getCodigo()));

      if (i > -1)
         return 4;

      if ((exame.getConveniosPrazo() != null) && (exame.getConveniosPrazo().size() > 0))
         i = exame.getConveniosPrazo().indexOf(String.valueOf(convenio.getCodigo()));

      if (i > -1)
         return 5;

      if ((exame.getConveniosNaoFaturar() != null) && (exame.getConveniosNaoFaturar().size() > 0))
         i = exame.getConveniosNaoFaturar().indexOf(String.valueOf(convenio.getCodigo()));

      if (i > -1)
         return 9;

      if ((exame.getConveniosContrassenha() != null) && (exame.getConveniosContrassenha().size() > 0))
         i = exame.getConveniosContrassenha().indexOf(String.valueOf(convenio.getCodigo()));

      if (i > -1)
         return 10;
      
      if ((exame.getConveniosApenasFaturamento() != null) && (exame.getConveniosApenasFaturamento().size() > 0))
         i = exame.getConveniosApenasFaturamento().indexOf(String.valueOf(convenio.getCodigo()));

      if (i > -1)
         return 11;

      return 0;
   }


   /**
    * Checks sex first, then age. Sex blocks only when the patient's sex is given, the exam is not
    * A, and the patient's first letter differs from the exam's and is not I. Age is checked when
    * the exam has a maximum, or a minimum together with a given age. Ages become days, with years
    * as 365 and months as 30, so 5 A (1825) against a minimum of 6 A (2190) returns 3. A maximum
    * of 0 means no upper limit.
    */
   public static int verificaIdadeSexo(DadosExames exame, String sexo, String idade)
   {
      if (exame == null)
         return 2;

      if ((sexo != null) &&
          (!sexo.isEmpty()) &&
          (!exame.getSexo().equalsIgnoreCase("A")) &&
          (!sexo.substring(0,1).equalsIgnoreCase(exame.getSexo())) &&
          (!sexo.substring(0,1).equalsIgnoreCase("I")))
         return 2;

      if (((idade != null) && (exame.getIdadeMin() > 0)) ||
          (exame.getIdadeMax() > 0))
      {
         // With no age given and only a maximum set, pegaAnoIdade yields 0 A, so the patient
         // counts as zero days old.
         String am = pegaAnoIdade(idade, true);
         int idadePac = (Integer.parseInt(pegaAnoIdade(idade, false)) * (am.equalsIgnoreCase("A")?365:am.equalsIgnoreCase("M")?30:1));
         am = exame.getTipoIdadeMin();
         int idadeMin =  (exame.getIdadeMin() * (am.equalsIgnoreCase("A")?365:am.equalsIgnoreCase("M")?30:1));
         am = exame.getTipoIdadeMax();
         int idadeMax =  (exame.getIdadeMax() * (am.equalsIgnoreCase("A")?365:am.equalsIgnoreCase("M")?30:1));

         if ((idadePac < idadeMin) ||
             ((exame.getIdadeMax() > 0) && (idadePac > idadeMax)))
            return 3;
      } // if ((idade != null) && (exame.getIdadeMin() > 0)) ...

      return 0;
   }

   
   /**
    * Splits an age text such as "12 A" into its number ("12", anomes false) or its unit letter
    * ("A", anomes true). The unit is the two characters starting at the first space, trimmed, so
    * "3 meses" gives "M". Text without a space comes back whole and upper-cased for both requests.
    * Empty text gives "0" or "A".
    */
   public static String pegaAnoIdade(String idade, boolean anomes)
   {
      String s = idade;
      
      if (Funcoes.textoVazio(s))
      {
         if (!anomes)
            return "0";
         
         return "A";
      }
      
      if (s.indexOf(" ") > -1)
      {
         if (!anomes)
            s = s.substring(0, s.indexOf(" "));
         else
            s = s.substring(s.indexOf(" "), s.indexOf(" ")+2);
      }
      
      return s.trim().toUpperCase();
   }

   
   /**
    * Opens a statement for the lookup and closes it afterwards.
    */
   public static DadosMaterial getDadosMaterial(String filial, int codigo)
                   throws SQLException
   {
      Statement st = Conexao.getStatement();
      
      try
      {
         return (getDadosMaterial(filial, codigo, st));
      }
      finally
      {
         Conexao.fecharStatement(st);
      }
   }


   /**
    * Reads one collection material, or returns null when the code does not exist. The branch is
    * raw SQL text, and the result set stays with st until st is reused or closed.
    */
   public static DadosMaterial getDadosMaterial(String filial, int codigo, Statement st)
                   throws SQLException
   {
      StringBuilder buf = new StringBuilder();
      
      buf.append("select mco_codigo, mco_descricao, mco_solicitarmat, mco_abreviatura, mco_solicitararea ");
      buf.append("from materialcoleta ");
      buf.append("where fil_codigo = ");
      buf.append(filial);
      buf.append(" and mco_codigo = ");
      buf.append(String.valueOf(codigo));

      ResultSet rs = st.executeQuery(buf.toString());

      if (rs.next())
      {
         DadosMaterial mat = new DadosMaterial(rs.getInt("mco_codigo"),
                                               rs.getString("mco_descricao"),
                                               rs.getBoolean("mco_solicitarmat"),
                                               rs.getBoolean("mco_solicitararea"));
         mat.setAbreviatura(rs.getString("mco_abreviatura"));
         return mat;
      }

      return null;
   }

   
   /**
    * Delegates without a Registro, so the XML text itself is returned.
    */
   public static String pegaLayoutIdade(String filial, int idade, String tipoIdade, String layout,
           String exame, int codigoMaterial, int codigoMetodo, String campoRetorno)
   {
      return pegaLayoutIdade(filial, idade, tipoIdade, layout, exame, codigoMaterial, codigoMetodo,
              campoRetorno, null);
   }


   /**
    * Delegates with validarVazio false.
    */
   public static String pegaLayoutIdade(String filial, int idade, String tipoIdade, String layout,
           String exame, int codigoMaterial, int codigoMetodo, String campoRetorno, Registro reg)
   {
      return pegaLayoutIdade(filial, idade, tipoIdade, layout, exame, codigoMaterial, codigoMetodo,
              campoRetorno, reg, false);
   }

   
   /**
    * Runs the lookup on a statement it opens and closes.
    */
   public static String pegaLayoutIdade(String filial, int idade, String tipoIdade, String layout,
           String exame, int codigoMaterial, int codigoMetodo, String campoRetorno, Registro reg, boolean validarVazio)
   {
      Statement st = Conexao.getStatement();
      String retorno = pegaLayoutIdade(filial, idade, tipoIdade, layout, exame, codigoMaterial,
              codigoMetodo, campoRetorno, reg, validarVazio, st);

      Conexao.fecharStatement(st);
      return retorno;
   }

   
   /**
    * Chooses the age-specific exam layout and returns the XML of campoRetorno for it. Rows arrive
    * default-first, and the first default row is the fallback. A row of the requested layout whose
    * range is 0-0, or contains the patient's age according to the database function
    * intervalo_valido, replaces it. A containing range ends the search, while a 0-0 row lets it
    * continue. Returns "" when st is null, nothing matches, or an error occurs.
    */
   public static String pegaLayoutIdade(String filial, int idade, String tipoIdade, String layout,
           String exame, int codigoMaterial, int codigoMetodo, String campoRetorno, Registro reg,
           boolean validarVazio, Statement st)
   {
      if (st == null)
         return "";

      PreparedStatement ps = null;

      try
      {
         int linha = 0;
         int codLay = StringUtil.validaInteiro(layout)?Integer.parseInt(layout):-1;
         // Parameter 1 feeds the patient's age unit to intervalo_valido and parameter 2 is the
         // exam code. Everything else is spliced in by sqlPegaLayoutIdade.
         ps = preparar(st, sqlPegaLayoutIdade(filial, exame, codigoMaterial, codigoMetodo, campoRetorno, tipoIdade, idade));
         ps.setString(1, tipoIdade);
         ps.setString(2, exame);
         ResultSet rs = ps.executeQuery();
         boolean continuar = rs.next();

         while (continuar)
         {
            boolean interValido = rs.getBoolean("intervaloValido");
            boolean idadeZero = rs.getBoolean("idadeZero");
            // Only the first default row is remembered as the fallback.
            if ((linha == 0) &&                          // Não pegou o registro ainda.
                (rs.getBoolean("ela_padrao")))           // É padrão
               linha = rs.getRow();
            
            // The column named campoRetorno holds the boolean computed in SQL, not the XML. This
            // test therefore only requires that a method row was joined; carregaXmlModelo fetches
            // the XML itself.
            if ((codLay == rs.getInt("lay_codigo")) &&   // é o mesmo layout
                ((idadeZero ||                           // a idade é zero
                  interValido)) &&                       // está nos intervalos
                (!Funcoes.textoVazio(rs.getString(campoRetorno)))) // e não está vazio.
               {
                  linha = rs.getRow();

                  // A 0-0 match is kept, but the scan continues so that a later containing range
                  // can replace it.
                  if (interValido)
                  {
                     continuar = false;
                     break;
                  }
               }

            if (continuar) // ainda não apontou para o registro.
               continuar = rs.next();
         } // while (continuar) ...

         if (linha > 0)
         {
            // Returning to the chosen row needs a scrollable result, which preparar provides when
            // st is scrollable.
            rs.absolute(linha);
            // An explicit method code (above -1) wins over the method of the chosen row.
            int metCodigo = (codigoMetodo>-1?codigoMetodo:rs.getInt("met_codigo"));
            
            // With validarVazio, the SQL boolean text of the chosen row is returned instead of the
            // XML.
            if (validarVazio)
               return rs.getString(campoRetorno);
            
            // With a Registro, the row is loaded into it and campoRetorno is replaced by the XML.
            // formatoPadrao keeps a copy, metodoSelecionado records the method, and metodos lists
            // the methods for the same layout and age range. carregaRegistroMetodosIdade reads the
            // age columns loaded here, so carregar must come first.
            if (reg != null)
            {
               reg.carregar(rs);
                
               /*
                * Pegar o XML do método escolhido.
                */
               reg.setValor(campoRetorno, carregaXmlModelo(campoRetorno, filial, exame,
                            codigoMaterial, rs.getString("lay_codigo"),
                            metCodigo, rs.getString("ela_idadeini"),
                            rs.getString("ela_idadefim"),
                            rs.getString("ela_idadeinitipo"),
                            rs.getString("ela_idadefimtipo")));

               reg.setValor("formatoPadrao", reg.getString(campoRetorno));
               reg.setValor("metodoSelecionado", (codigoMetodo>-1?codigoMetodo:rs.getInt("met_codigo")));
               carregaRegistroMetodosIdade(filial, exame, codigoMaterial, rs.getString("lay_codigo"), reg, codigoMetodo);
 
               return reg.getString(campoRetorno);
            }

            String layoutCarregado = rs.getString("lay_codigo");
            String idadeInicial = rs.getString("ela_idadeini");
            String idadeFinal = rs.getString("ela_idadefim");
            String tipoIdadeInicial = rs.getString("ela_idadeinitipo");
            String tipoIdadeFinal = rs.getString("ela_idadefimtipo");

            return carregaXmlModelo(campoRetorno, filial, exame, codigoMaterial, layoutCarregado,
                                    metCodigo, idadeInicial, idadeFinal, tipoIdadeInicial, tipoIdadeFinal);
         } // if (linha > 0) ...
         
         // On the no-match path the caller's statement is closed as well as the result.
         rs.close();
         st.close();
         return "";
      }
      catch (Exception e)
      {
         ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameUtil: 860");
         return "";
      }
      finally
      {
         // The PreparedStatement is released whether or not a row matched.
         if (ps != null)
            Conexao.fecharStatement(ps);
      }
   }

   
   /**
    * Builds the candidate query. campoRetorno is inserted as both column and alias, so it must be
    * a real examelayoutmetodo column such as CAMPO_FORMATO. Branch and material are raw numbers,
    * and codigoMetodo -1 compares against the exam's default method column. Two placeholders
    * remain: the age unit inside intervalo_valido and the exam code.
    */
   private static String sqlPegaLayoutIdade(String filial, String exame, int codigoMaterial,
           int codigoMetodo, String campoRetorno, String tipoIdade, int idade)
   {
      StringBuilder buf = new StringBuilder();
      buf.append(" select b.lay_codigo, b.ela_idadeini, b.ela_idadefim, b.ela_idadeinitipo, b.ela_idadefimtipo, b.ela_padrao, c.met_codigo, ");
      buf.append(" length(trim(c." + campoRetorno + ")) = 0 as " + campoRetorno);
      // The patient's age is appended as a number, after the age-unit placeholder.
      buf.append(" ,intervalo_valido(b.ela_idadeini, b.ela_idadefim, b.ela_idadeinitipo, b.ela_idadefimtipo, ?, ").append(idade).append(") as intervaloValido, ");
      buf.append(" (b.ela_idadeini = 0 and B.ela_idadefim = 0) as idadeZero ");
      buf.append(" from examematcoleta a ");
      buf.append(" join examelayout b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
      buf.append(" left join examelayoutmetodo c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo and " );
      buf.append(" b.mco_codigo = c.mco_codigo and b.ela_idadeini = c.ela_idadeini and b.ela_idadefim = c.ela_idadefim and " );
      buf.append(" b.ela_idadeinitipo = c.ela_idadeinitipo and b.ela_idadefimtipo = c.ela_idadefimtipo and b.lay_codigo = c.lay_codigo " );
      buf.append(" where a.fil_codigo = ").append(filial);
      buf.append(" and a.exa_codigo = ? ");
      buf.append(" and a.mco_codigo = ").append(codigoMaterial);                                                                   
      buf.append(" and c.met_codigo = ").append((codigoMetodo==-1?" a.met_codigo ":String.valueOf(codigoMetodo)));
      buf.append(" order by b.ela_padrao desc ");
      
      return buf.toString();
   }

   
   /**
    * Fetches the text of campoRetorno for one exact layout, method and age range, on a statement
    * of its own that is closed with everything else. Layout, method and age bounds are raw SQL
    * text; exam and both age units are bound. Returns "" when no row exists or the query fails,
    * and null when the stored value is null.
    */
   public static String carregaXmlModelo(String campoRetorno, String filial, String exame, int material,
                       String layout, Integer codigoMetodo, String idadeInicial, String idadeFinal,
                       String tipoIdadeInicial, String tipoIdadeFinal)
   {
      Statement st = Conexao.getStatement();
      ResultSet rs = null;
      StringBuilder bui = new StringBuilder();
      bui.append("select " + campoRetorno + " from examelayoutmetodo a ");
      bui.append("left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo ");
      bui.append("where a.fil_codigo = ").append(filial);
      bui.append(" and a.exa_codigo = ?");
      bui.append(" and a.mco_codigo = ").append(material);
      bui.append(" and a.lay_codigo = ").append(layout);
      bui.append(" and a.met_codigo = ").append(codigoMetodo);
      bui.append(" and a.ela_idadeini = ").append(idadeInicial);
      bui.append(" and a.ela_idadefim = ").append(idadeFinal);
      bui.append(" and a.ela_idadefimtipo = ? ");
      bui.append(" and a.ela_idadeinitipo = ?");
      PreparedStatement ps = null;

      try
      {
          ps = preparar(st, bui.toString());
          ps.setString(1, exame);
          ps.setString(2, tipoIdadeFinal);
          ps.setString(3, tipoIdadeInicial);
          rs = ps.executeQuery();
          if (rs.next())
              return rs.getString(campoRetorno);
      }
      catch (SQLException e)
      {
          ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameUtil: ");
      }
      finally
      {
          Conexao.fecharResultSet(rs);
          if (ps != null)
             Conexao.fecharStatement(ps);
          Conexao.fecharStatement(st);
      }
      return "";
      
   }

   
   /**
    * Stores in reg, under "metodos", the methods configured for the layout and age range already
    * loaded in reg, each with code and description. A codigoMetodo above -1 narrows the list to
    * that method. SQL errors are only printed, leaving "metodos" unset.
    */
   public static void carregaRegistroMetodosIdade(String filial, String exame, int material,
                       String layout, Registro reg, Integer codigoMetodo)
   {
       Statement st = Conexao.getStatement();
       StringBuilder bui = new StringBuilder();
       bui.append("select a.elm_formato, b.met_codigo, b.met_descricao from examelayoutmetodo a ");
       bui.append("left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo ");
       bui.append("where a.fil_codigo = ").append(filial);
       bui.append(" and a.exa_codigo = ?");
       bui.append(" and a.mco_codigo = ").append(material);
       bui.append(" and a.lay_codigo = ").append(layout);
       if (codigoMetodo > -1)
          bui.append(" and a.met_codigo = ").append(codigoMetodo);
       bui.append(" and a.ela_idadeini = ").append(reg.getString("ela_idadeini"));
       bui.append(" and a.ela_idadefim = ").append(reg.getString("ela_idadefim"));
       bui.append(" and a.ela_idadefimtipo = ? ");
       bui.append(" and a.ela_idadeinitipo = ?");
       PreparedStatement ps = null;

       try
       {
           ps = preparar(st, bui.toString());
           ps.setString(1, exame);
           ps.setString(2, reg.getString("ela_idadefimtipo"));
           ps.setString(3, reg.getString("ela_idadeinitipo"));
           ResultSet rs = ps.executeQuery();
           // ModeloResultSet labels the two columns Código and Descrição for display.
           reg.setValor("metodos", new ModeloResultSet(rs, "Código", "met_codigo", "Descrição", "met_descricao"));
       }
       catch (SQLException e)
       {
           e.printStackTrace();
       }
       finally
       {
           if (ps != null)
              Conexao.fecharStatement(ps);
           Conexao.fecharStatement(st);
       }
   }

   
   /**
    * Tells whether the patient's age lies within the range, both ends inclusive, after turning
    * each value into days. Years count as 365 days, months as 31, and any other unit as days. For
    * 2 A (730) and a range of 1 A to 24 M (365 to 744), the answer is true. A null patient unit
    * gives false.
    */
   public static boolean intervaloValido(int idadeInicial, int idadeFinal, String tipoIni, String tipoFin, String tipoIdade, int idadePaciente)
   {
       if (tipoIdade == null)
           return false;

       int idPac, idIni, idFin;
       if (tipoIdade.equalsIgnoreCase("A"))
            idPac = (idadePaciente*365);
       else if (tipoIdade.equalsIgnoreCase("M"))
            idPac = (idadePaciente*31);
       else
           idPac = idadePaciente;

       if (tipoIni.equalsIgnoreCase("A"))
            idIni = (idadeInicial*365);
       else if (tipoIni.equalsIgnoreCase("M"))
            idIni = (idadeInicial*31);
       else
           idIni = idadeInicial;

       if (tipoFin.equalsIgnoreCase("A"))
            idFin = (idadeFinal*365);
       else if (tipoFin.equalsIgnoreCase("M"))
            idFin = (idadeFinal*31);
       else
           idFin = idadeFinal;

       return ((idIni <= idPac) && (idPac <= idFin));
   }

   
   /**
    * Opens a statement, uses the methodology pricing parameter, and closes the statement
    * afterwards.
    */
   public static String getCodigoAMB(String filial, String exame, int material, int convenio, Integer codigoMetodologia)
                   throws SQLException
   {
      Statement st = Conexao.getStatement();
      String retorno = getCodigoAMB(filial, exame, material, convenio, codigoMetodologia, st, ParametrosGerais.getPrecoMetodologia());
      Conexao.fecharStatement(st);

      return retorno;
   }


   /**
    * Returns the AMB code of the convenio's price table for exam and material, or "" when no row
    * matches. With methodology pricing and a method code, a non-empty methodology code wins over
    * the general detail code; NULLIF turns an empty one into null for the COALESCE. In that form
    * the convenio row alone is enough for a row to come back, possibly with a null code. Without
    * methodology, a detail row is required.
    */
   public static String getCodigoAMB(String filial, String exame, int material, int convenio, Integer codigoMetodologia, Statement st, boolean precoMetodologia)
                   throws SQLException
   {
      String retorno = "";
      StringBuilder buf = new StringBuilder();
      
      if (precoMetodologia && codigoMetodologia!=null)
      {
         buf.append(" select COALESCE(NULLIF(a.dtm_codamb, ''), dtp.dtp_codamb) as dtp_codamb ");
         buf.append("   from convenios b ");
         buf.append("   left join detalhetabelaprecometodologia a on b.fil_codigo = a.fil_codigo and b.tpe_codigo = a.tpe_codigo and a.met_codigo = ").append(codigoMetodologia).append(" and a.exa_codigo = ? and a.mco_codigo = ").append(material);
         buf.append("   left join detalhetabelapreco dtp on b.fil_codigo = dtp.fil_codigo and b.tpe_codigo = dtp.tpe_codigo and dtp.exa_codigo = ? and dtp.mco_codigo = ").append(material);
         buf.append("  where b.fil_codigo = ").append(filial);
         buf.append("    and b.con_codigo = ").append(String.valueOf(convenio));}
      else
      {
         buf.append(" select a.dtp_codamb ");
         buf.append("   from convenios b ");
         buf.append("   join detalhetabelapreco a on b.fil_codigo = a.fil_codigo and b.tpe_codigo = a.tpe_codigo ");
         buf.append("  where b.fil_codigo = ").append(filial);
         buf.append("    and b.con_codigo = ").append(String.valueOf(convenio));
         buf.append("    and a.exa_codigo = ? ");
         buf.append("    and a.mco_codigo = ").append(String.valueOf(material));
      }

      PreparedStatement ps = preparar(st, buf.toString());

      try
      {
         ps.setString(1, exame);
         // The methodology query has two exam placeholders, one per joined detail table.
         if (precoMetodologia && codigoMetodologia!=null)
            ps.setString(2, exame);

         ResultSet rs = ps.executeQuery();

         if (rs.next())
            retorno = rs.getString("dtp_codamb");

         rs.close();
      }
      finally
      {
         ps.close();
      }
      return retorno;
   }

   
   /**
    * Returns the eco_prazo of the convenio's rule for exam and material, or -1 when no rule
    * exists. It uses a statement of its own and closes it.
    */
   public static int getPrazoConvenio(String filial, String exame, int material,
                                      int convenio)
                   throws SQLException
   {
      int retorno = -1;
      StringBuilder buf = new StringBuilder("select eco_prazo ");

      buf.append("from examesmatconvenio ");
      buf.append("where fil_codigo = ");
      buf.append(filial);
      buf.append(" and exa_codigo = ?");
      buf.append(" and mco_codigo = ");
      buf.append(material);
      buf.append(" and con_codigo = ");
      buf.append(String.valueOf(convenio));

      java.sql.Statement st = Conexao.getStatement();
      PreparedStatement ps = preparar(st, buf.toString());
      ps.setString(1, exame);
      ResultSet rs = ps.executeQuery();

      if (rs.next())
         retorno = rs.getInt("eco_prazo");
      
      rs.close();
      Conexao.fecharStatement(ps);
      Conexao.fecharStatement(st);
      return retorno;
   }

   
   /**
    * Delegates to the form that opens and closes its own statement.
    */
   public static Map<String, Map<String, String>> getHistoricos(String codigoExame, String filial)
   {
      return getHistoricosPerformance(codigoExame, filial);
   }

   
   /**
    * Errors are shown and an empty map is returned; the statement is closed either way.
    */
   public static Map<String, Map<String, String>> getHistoricosPerformance(String codigoExame, String filial)
   {
      Map<String, Map<String, String>> retorno = new HashMap<>();
      Statement st = Conexao.getStatement();
      
      try
      {
         retorno = getHistoricos(st, codigoExame, filial);
      }
      catch (Exception e)
      {
         ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameUtil: 1004");
         return retorno;
      }
      finally
      {
         Conexao.fecharStatement(st);
      }

      return retorno;
   }

   
   /**
    * Builds two maps, historic code to description and mnemonic to description, under the keys of
    * HISTORICO_POR_CODIGO and HISTORICO_POR_MNEMONICO. Without an exam, all historics of the
    * branch are read; otherwise only those linked to the exam. Null or empty mnemonics are left
    * out, and a repeated mnemonic keeps the last description. With st null, both maps come back
    * empty.
    */
   public static Map<String, Map<String, String>> getHistoricos(Statement st, String codigoExame,
                                                                String filial)
                   throws SQLException
   {
      Map<String, String> his = new HashMap<>();
      Map<String, String> mne = new HashMap<>();
      
      if (st != null)
      {
         StringBuilder bui = new StringBuilder();
         if (codigoExame == null)
            bui.append("select his_codigo, his_descricao, his_mnemonico from historicos where fil_codigo = ");
         else
         {
            bui.append("select a.his_codigo, b.his_descricao, b.his_mnemonico from examehistorico a ");
            bui.append("left join historicos b on a.fil_codigo  = b.fil_codigo and a.his_codigo = b.his_codigo where a.exa_codigo = ?");
            bui.append(" and a.fil_codigo = ");
         }
         bui.append(filial);

         PreparedStatement ps = preparar(st, bui.toString());

         try
         {
            if (codigoExame != null)
               ps.setString(1, codigoExame);

            ResultSet rs = ps.executeQuery();

            while (rs.next())
            {
               his.put(rs.getString("his_codigo"), rs.getString("his_descricao"));
               if (!DBUtil.campoNull(rs.getString("his_mnemonico")) && !Funcoes.textoVazio(rs.getString("his_mnemonico")))
                  mne.put(rs.getString("his_mnemonico"), rs.getString("his_descricao"));
            }
         }
         finally
         {
            ps.close();
         }
      }

      Map<String, Map<String, String>> retorno = new HashMap<>();
      retorno.put("historicoporcodigo", his);
      retorno.put("historicopormnemonico", mne);
      return retorno;
   }


    /**
     * Uses the login and branch type held in Variaveis and shows errors in a dialog.
     */
    public static Map<String, Object> getDadosCabecalhoRequisicao(Statement st, Statement stTemp, String filial, String codigoRequisicao, boolean fecharStatement, boolean bloqueiNomePaciente, HashMap<Object, Object> mapPerformance){
        return getDadosCabecalhoRequisicao(st, stTemp, filial, codigoRequisicao, fecharStatement, bloqueiNomePaciente, mapPerformance, false, Variaveis.tipoFilialPadrao, Variaveis.login);
    }

  /**
   * Collects the print header fields of a requisition into a map keyed by column name. Three
   * queries run in order: branch, patient, requisition header. A later query overwrites keys of an
   * earlier one, so the header's nomePaciente, masked when bloqueiNomePaciente is set, replaces
   * the unmasked name read with the patient data. Returns an empty map for a null st or an empty
   * requisition; errors leave the map partly filled.
   */
  public static Map<String, Object> getDadosCabecalhoRequisicao(Statement st, Statement stTemp, String filial, String codigoRequisicao,
      boolean fecharStatement, boolean bloqueiNomePaciente, HashMap<Object, Object> mapPerformance, boolean enviarErrosConsole,
      String filialPadrao, String variaveisLogin) {
    Map<String, Object> tabela = new HashMap<String, Object>();
    if ((st == null) || codigoRequisicao == null || (Funcoes.textoVazio(codigoRequisicao))) {
      return tabela;
    }
    StringBuilder buf = new StringBuilder();
    try {
      // Placeholder values are collected in the order their marks appear in the header SQL. First
      // come the hash subquery's requisition and branch (type A only), then the logged-in user,
      // then branch and requisition of the where clause.
      List<Object> parametrosCabecalho = new ArrayList<Object>();
      buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
      buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_obs as obsRequisicao, a.req_totpago as totalPagoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, a.req_total as totalRequisicao,");
      buf.append("a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, a.req_idade as idadeRequisicao, a.req_anomes as anoMesRequisicao,");
      buf.append("a.req_matricula as matriculaRequisicao, a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao,");
      buf.append("a.req_altura as alturaRequisicao, a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao,");
      buf.append("a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, ");
      buf.append("a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, ");
      buf.append("a.req_guia as guiaRequisicao, a.req_complementodestino as complementoDestinoRequisicao, ");
      buf.append("a.req_descricaoproduto as descricaoProdutoRequisicao, a.req_datafabricacao as dataFabricacaoProdutoRequisicao,");
      buf.append("a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao, a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao,");
      buf.append("a.req_numeroloteproduto as numeroLoteProdutoRequisicao, a.req_datavalidade as dataValidadeProdutoRequisicao,");
      buf.append("a.req_marcaproduto as marcaProdutoRequisicao, a.req_lacreproduto as lacreProdutoRequisicao,");
      buf.append("a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao, a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao,");
      buf.append("a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao, a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao,");
      buf.append("a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao, a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao,");
      buf.append("a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao, a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao,");
      buf.append("a.req_programa as programaRequisicao, ");
      buf.append("a.req_partidaproduto as partidaProdutoRequisicao,  ");
      buf.append("a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao, a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao, ");
      buf.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, unm.unm_descricao as descricaoUnidadeProdutoRequisicao, ");

      buf.append("a.req_datacoletaproduto as dataColetaProdutoRequisicao, ");
      buf.append("a.req_horacoletaproduto as horaColetaProdutoRequisicao, ");
      buf.append("a.req_datarecebimentoproduto as dataRecebimentoProdutoRequisicao, ");
      buf.append("a.req_horarecebimentoproduto as horaRecebimentoProdutoRequisicao, ");
      buf.append("a.req_localcoletaproduto as localColetaProdutoRequisicao, ");
      buf.append("a.req_fornecedorproduto as fornecedorProdutoRequisicao, ");
      buf.append("a.req_nrsolicitacaoproduto as numeroSolicitacaoProdutoRequisicao, ");
      buf.append("a.req_cartaosus as cartaoSUSRequisicao, ");

      // Food branches (type A) add product, responsible entity, country, certificate and hash
      // columns. Other branches get only empty product columns, so report templates still find
      // those keys.
      if (filialPadrao.equals("A")) {
        buf.append("pal.pal_codigo as codigoProdutoAlimento, ");
        buf.append("pal.pal_descricao as descricaoProdutoAlimento, ");
        buf.append("cpl.cpl_codigo as codigoCategoriaProdutoAlimento, ");
        buf.append("cpl.cpl_descricao as descricaoCategoriaProdutoAlimento, ");
        buf.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
        buf.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");
        buf.append("ent.ent_fantasia as nomeResponsavelRequisicao, ent.ent_fone as foneResponsavelRequisicao,");
        buf.append("ent.ent_cargo as cargoResponsavelRequisicao, ent.ent_email as emailResponsavelRequisicao, ");
        buf.append("a.pai_codigo as codigoPaisProdutoRequisicao, pais.pai_nome as descricaoPaisProdutoRequisicao, ");
        buf.append("a.req_datacertificadoalimentos as dataCertificadoProdutoRequisicao, ");
        buf.append("a.req_numerocertificadoalimentos as numeroCertificadoProdutoRequisicao, ");
        buf.append("a.req_tcaalimentos as termoColetaAmostraProdutoRequisicao, ");
        // The supplement number becomes "s" followed by the number, or an empty string when it is
        // 0.
        buf.append("CASE WHEN a.req_nrsuplemento = 0 THEN '' ELSE 's' || a.req_nrsuplemento END  as suplementoRequisicao, ");
        buf.append("(select rhs_hash from requisicaohash where req_codigo = ? and fil_codigo = ");
        buf.append("? order by rhs_dataimpressao desc limit 1)as hashRequisicao, ");
        parametrosCabecalho.add(codigoRequisicao);
        parametrosCabecalho.add(filial);
      }
      else {
        buf.append("'' as codigoProdutoAlimento, ");
        buf.append("'' as descricaoProdutoAlimento, ");
        buf.append("'' as codigoCategoriaProdutoAlimento, ");
        buf.append("'' as descricaoCategoriaProdutoAlimento, ");
      }
      buf.append("a.req_anoprpproduto as anoPRPProdutoRequisicao, a.req_cicloprpproduto as cicloPRPProdutoRequisicao, ");
      buf.append("a.req_amostraprpproduto as amostraPRPProdutoRequisicao, a.req_amostrasupprpproduto as amostraSupervisaoPRPProdutoRequisicao, ");
      buf.append("a.req_horainicioturnoprpproduto as horaInicioTurnoPRPProdutoRequisicao, a.req_linhaprpproduto as linhaPRPProdutoRequisicao, ");
      buf.append("a.req_volumeabateprpproduto as volumeAbatePRPProdutoRequisicao, a.req_turnoprpproduto as turnoPRPProdutoRequisicao, ");
      buf.append("a.req_areaproduto as areaProdutoRequisicao, ");

      buf.append("a.sit_codigo as codigoSituacao, g.sit_descricao as descricaoSituacao, ");
      buf.append("a.usr_codigo as codigoUsuario, h.usr_nome as nomeUsuario, h.usr_assinatura as assinaturaUsuario, ");
      buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, a.req_prontuario as prontuarioRequisicao,  ");
      buf.append("a.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");
      buf.append("a.req_dataentregaprev as dataEntregaPrevistaRequisicao, a.req_horaentregaprev as horaEntregaPrevistaRequisicao, ");
      buf.append("a.req_datarequisicao as dataRequisicao, ");
      buf.append("k.cid_codigo as codigoCidadeConvenio, k.cid_nome as descricaoCidadeConvenio, k.cid_uf as estadoCidadeConvenio, ");
      buf.append("l.cid_codigo as codigoCidadeMedico, l.cid_nome as descricaoCidadeMedico, l.cid_uf as estadoCidadeMedico, ");
      buf.append("m.cid_codigo as codigoCidadeDestino, m.cid_nome as descricaoCidadeDestino, m.cid_uf as estadoCidadeDestino, ");
      buf.append("n.cid_codigo as codigoCidadeColeta, n.cid_nome as descricaoCidadeColeta, n.cid_uf as estadoCidadeColeta, ");
      buf.append("p.bai_codigo as codigoBairroConvenio, p.bai_descricao as descricaoBairroConvenio, ");
      buf.append("q.bai_codigo as codigoBairroMedico, q.bai_descricao as descricaoBairroMedico, ");
      buf.append("r.bai_codigo as codigoBairroDestino, r.bai_descricao as descricaoBairroDestino, ");
      buf.append("s.bai_codigo as codigoBairroColeta, s.bai_descricao as descricaoBairroColeta, ");
      buf.append("a.des_codigo as codigoDestino, e.des_descricao as descricaoDestino, e.des_endereco as enderecoDestino, e.des_complemento as complementoDestino,e.des_cep as cepDestino, e.des_fone as foneDestino, ");
      buf.append("a.col_codigo as codigoColeta, f.col_descricao as descricaoColeta, f.col_endereco as enderecoColeta, f.col_complemento as complementoColeta, f.col_cep as cepColeta, f.col_fone as foneColeta, ");
      buf.append("uns.uns_codigo as codigoUnidadeSaude, uns.uns_descricao as descricaoUnidadeSaude, uns.uns_endereco as enderecoUnidadeSaude, uns.uns_complemento as complementoUnidadeSaude, uns.uns_cep as cepUnidadeSaude, uns.uns_fone as foneUnidadeSaude, ");
      buf.append("d.med_conselho as conselhoMedico, d.med_crm as crmMedico, d.med_uf as estadoCrmMedico, d.med_nome as nomeMedico, d.med_abrev as tratamentoMedico, d.med_endereco as enderecoMedico,d.med_numeroendereco as numeroEnderecoMedico, d.med_tipologradouroendereco as tipoLogradouroMedico, d.med_numeroendereco as numeroEnderecoMedico, d.med_complemento as complementoMedico, d.med_cep as cepMedico, d.med_fone as foneMedico, d.med_celular as celularMedico, d.med_fax as faxMedico, d.med_email as emailMedico, d.med_site as siteMedico, ");
      buf.append("c.con_codigo as codigoConvenio, c.con_fantasia as fantasiaConvenio, c.con_razao as razaoSocialConvenio, c.con_endereco as enderecoConvenio, c.con_numeroendereco as numeroEnderecoConvenio, c.con_tipologradouroendereco as tipoLogradouroConvenio, c.con_complemento as complementoConvenio, c.con_cep as cepConvenio, c.con_fone as foneConvenio, c.con_email1 as email1Convenio, c.con_email2 as email2Convenio, c.con_site as siteConvenio, ");
      buf.append("g.sit_descricao as descricaoSituacaoExame, ");
      // Zero and empty placeholder columns are replaced after the query by the alteration counts
      // and last alteration records fetched separately.
      buf.append("0 as quantidadeAlteracoesRequisicao, 0 as quantidadeAlteracoesComConferenciaRequisicao, ");
      buf.append("null as codigoUltimoMotivoAlteracao, '' as descricaoUltimoMotivoAlteracao, null as dataUltimoMotivoAlteracao, '' as motivoUltimoMotivoAlteracao, ");
      buf.append("null as codigoUltimoMotivoAlteracaoComConferenciaRequisicao, '' as descricaoUltimoMotivoAlteracaoComConferenciaRequisicao, null as dataUltimoMotivoAlteracaoComConferenciaRequisicao, '' as motivoUltimoMotivoAlteracaoComConferenciaRequisicao, ");
      buf.append("false as examesIncompletosRequisicao, ");
      buf.append("usulog.usr_codigo as codigoUsuarioLogado, usulog.usr_nome as nomeUsuarioLogado, usulog.usr_assinatura as assinaturaUsuarioLogado, ");
      // When the name is blocked, the patient and social names are replaced by a fixed text inside
      // the SQL itself, so no real name reaches the map from this query.
      buf.append("j.pac_codigo as codigoPaciente, ").append(bloqueiNomePaciente ? "'Visualização não permitida' as nomePaciente, 'Visualização não permitida' as nomeSocialPaciente, " : "j.pac_nome as nomePaciente, j.pac_nomesocial as nomeSocialPaciente, ");
      buf.append("j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_senhaweb as senhaWebPaciente, ");
      buf.append("le.lae_descricao as descricaoLaboratorioExternoExame, ");
      buf.append("agd.agd_datahoraagenda as dataHoraAgenda ");
      buf.append("from requisicao a ");
      buf.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and a.med_crm = d.med_crm and a.med_uf = d.med_uf ");
      buf.append("left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
      buf.append("left join loteexternoexamerequisicao as lr on a.fil_codigo = lr.fil_codigo and a.req_codigo = lr.req_codigo ");
      buf.append("left join labexterno le on le.lae_codigo = lr.lae_codigo and le.fil_codigo = lr.fil_codigo ");
      buf.append("left join destino e on a.fil_codigo = e.fil_codigo and a.des_codigo = e.des_codigo ");
      buf.append("left join coletas f on a.fil_codigo = f.fil_codigo and a.col_codigo = f.col_codigo ");
      buf.append("left join situacao g on a.fil_codigo = g.fil_codigo and a.sit_codigo = g.sit_codigo ");
      // The requisition's user code is upper-cased before it is matched against usr_codigo.
      buf.append("left join usuario h on upper(a.usr_codigo) = h.usr_codigo ");
      // O login é informado como parâmetro da consulta
      buf.append("left join usuario usulog on usulog.usr_codigo = ? ");
      parametrosCabecalho.add(String.valueOf(variaveisLogin));
      buf.append("left join cidades k on c.fil_codigo = k.fil_codigo and c.cid_codigo = k.cid_codigo ");
      buf.append("left join cidades l on d.fil_codigo = l.fil_codigo and d.cid_codigo = l.cid_codigo ");
      buf.append("left join cidades m on e.fil_codigo = m.fil_codigo and e.cid_codigo = m.cid_codigo ");
      buf.append("left join cidades n on f.fil_codigo = n.fil_codigo and f.cid_codigo = n.cid_codigo ");
      buf.append("left join bairro p on c.fil_codigo = p.fil_codigo and c.bai_codigo = p.bai_codigo ");
      buf.append("left join bairro q on d.fil_codigo = q.fil_codigo and d.bai_codigo = q.bai_codigo ");
      buf.append("left join bairro r on e.fil_codigo = r.fil_codigo and e.bai_codigo = r.bai_codigo ");
      buf.append("left join bairro s on f.fil_codigo = s.fil_codigo and f.bai_codigo = s.bai_codigo ");
      buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
      buf.append("left join unidademedida unm on a.fil_codigo = unm.fil_codigo and a.unm_codigo = unm.unm_codigo ");
      buf.append("left join unidadesaude uns on a.fil_codigo = uns.fil_codigo and a.uns_codigo = uns.uns_codigo ");
      // The patient join is inner, so a requisition without a matching patient yields no header
      // row.
      buf.append("join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
      if (filialPadrao.equals("A")) {
        buf.append("left join categoriaprodutoalimentos cpl on a.fil_codigo = cpl.fil_codigo and a.cpl_codigo = cpl.cpl_codigo ");
        buf.append("left join produtoalimentos pal on a.fil_codigo = pal.fil_codigo and pal.pal_codigo = a.pal_codigo and cpl.cpl_codigo = pal.cpl_codigo ");
        buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
        buf.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
        buf.append("left join pais pais on a.fil_codigo = pais.fil_codigo and a.pai_codigo = pais.pai_codigo ");
      }
      // Only an active schedule (situation A) supplies dataHoraAgenda.
      buf.append("left join agendamento agd on a.fil_codigo = agd.fil_codigo and a.req_codigo = agd.req_codigo and agd.agd_situacao = '" + "A" + "' ");
      buf.append("where a.fil_codigo = ?");
      buf.append(" and a.req_codigo = ?");
      parametrosCabecalho.add(filial);
      parametrosCabecalho.add(codigoRequisicao);
      Registro alteracoes = null;
      Registro alteracoesComConferencia = null;
      int quantidadeAlteracoesRequisicao = 0;
      int quantidadeAlteracoesComConferenciaRequisicao = 0;
      int maiorQuantidadeRetificacaoLaudo = 0;
      // Usa os valores já calculados pelo chamador quando informados
      if (mapPerformance != null && !mapPerformance.isEmpty()) {
        // A caller that already fetched the alteration data (getDadosExameRequisicao2) passes it
        // in mapPerformance, so those queries are not repeated. Otherwise they run here, on stTemp
        // or st.
        alteracoes = mapPerformance.get("alteracoes") != null ? (Registro)mapPerformance.get("alteracoes") : null;
        alteracoesComConferencia = mapPerformance.get("alteracoesComConferencia") != null ? (Registro)mapPerformance.get("alteracoesComConferencia") : null;
        quantidadeAlteracoesRequisicao = mapPerformance.get("quantidadeAlteracoesRequisicao") != null ? (Integer)mapPerformance.get("quantidadeAlteracoesRequisicao") : 0;
        quantidadeAlteracoesComConferenciaRequisicao = mapPerformance.get("quantidadeAlteracoesComConferenciaRequisicao") != null ? (Integer)mapPerformance.get("quantidadeAlteracoesComConferenciaRequisicao") : 0;
        maiorQuantidadeRetificacaoLaudo = mapPerformance.get("maiorQuantidadeRetificacaoLaudo") != null ? (Integer)mapPerformance.get("maiorQuantidadeRetificacaoLaudo") : 0;
      }
      else {
        alteracoes = Impressao.getDadosAlteracoesRequisicao(stTemp, filial, codigoRequisicao);
        alteracoesComConferencia = Impressao.getDadosAlteracoesRequisicaoComConferencia(stTemp, filial, codigoRequisicao);
        quantidadeAlteracoesRequisicao = Impressao.getQuantidadeAlteracoesRequisicao(st, filial, codigoRequisicao);
        quantidadeAlteracoesComConferenciaRequisicao = Impressao.getQuantidadeAlteracoesRequisicaoComConferencia(st, filial, codigoRequisicao);
        maiorQuantidadeRetificacaoLaudo = Impressao.getMaiorQuantidadeRetificacoesLaudo(stTemp, filial, codigoRequisicao);
      }

      StringBuilder bui = new StringBuilder();
      bui.append("select filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, ");
      bui.append("filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, ");
      bui.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial, ");
      bui.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial ");
      bui.append("from filiais_postocoleta filial ");
      bui.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
      bui.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
      bui.append("where filial.fil_codigo = ?");
      ResultSet rs = null;
      PreparedStatement psFilial = null;
      try {
        // prepararConsulta binds every parameter as Types.OTHER, so PostgreSQL infers the type
        // from the text and the branch code can be passed as a string.
        psFilial = prepararConsulta(st, bui.toString(), filial);
        rs = psFilial.executeQuery();
        // Each column is stored under its name; a second row would overwrite the first.
        while (rs.next()) {
          ResultSetMetaData meta = rs.getMetaData();
          for (int i = 1; i <= meta.getColumnCount(); i++) {
            String campo = meta.getColumnName(i);
            tabela.put(campo, rs.getObject(campo));
          }
        }
      }
      finally {
        if (rs != null) {
          rs.close();
        }
        if (psFilial != null) {
          psFilial.close();
        }
      }
      bui.setLength(0);
      bui.append("select j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, j.pac_nomesocial as nomeSocialPaciente, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, ");
      bui.append("j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente, ");
      bui.append("j.pac_idade as idadePaciente, j.pac_anomes as anoMesPaciente, j.pac_diabetico as diabeticoPaciente, j.pac_fumante as fumantePaciente, ");
      bui.append("j.pac_profissao as profissaoPaciente, j.pac_rg as rgPaciente, j.pac_cpf as cpfPaciente,  j.pac_passaporte as passaportePaciente, j.pac_estcivil as estadoCivilPaciente, j.pac_dum as dumPaciente, j.pac_fone as fonePaciente, ");
      bui.append("j.pac_celular as celularPaciente, j.pac_fax as faxPaciente, j.pac_fonecomercial as foneComercialPaciente, j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_tipologradouroendereco as tipoEnderecoPaciente, j.pac_cartaosus as cartaoSUSPaciente, ");
      bui.append("j.pac_endereco as enderecoPaciente,j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_tipologradouroendereco as tipoLogradouroPaciente, j.pac_complemento as complementoPaciente, j.pac_cep as cepPaciente, j.pac_email as emailPaciente, j.pac_fonecontato as foneContatoPaciente, j.pac_nomecontato as contatoPaciente, ");
      bui.append("j.pac_mae as maePaciente, j.pac_pai as paiPaciente, ");
      bui.append("j.bai_codigocobranca as codigoBairroCobrancaPaciente, t2.bai_descricao as descricaoBairroCobrancaPaciente,");
      bui.append("j.cid_codigocobranca as codigoCidadeCobrancaPaciente, o2.cid_nome as descricaoCidadeCobrancaPaciente, o2.cid_uf as estadoCidadeCobrancaPaciente,");
      bui.append("j.pac_razaosocial as razaoSocialPaciente, j.pac_cnpj as cnpjPaciente, j.pac_ie as inscricaoEstadualPaciente,");
      bui.append("j.pac_proprietario as proprietarioPaciente, j.pac_sif as sifPaciente, j.pac_enderecocobranca as enderecoCobrancaPaciente, j.pac_tipologradouroendcobranca as tipoLogradouroCobrancaPaciente, j.pac_numeroenderecocobranca as numeroEnderecoCobrancaPaciente, ");
      bui.append("j.pac_complementocobranca as complementoCobrancaPaciente, j.pac_cepcobranca as cepCobrancaPaciente, j.pac_fonecobranca as foneCobrancaPaciente,");
      bui.append("j.pac_responsavelcobranca as responsavelCobrancaPaciente, j.pac_codigoapoiado as codigoApoiadoPaciente, ");
      bui.append("o.cid_codigo as codigoCidadePaciente, o.cid_nome as descricaoCidadePaciente, o.cid_uf as estadoCidadePaciente, ");
      bui.append("t.bai_codigo as codigoBairroPaciente, t.bai_descricao as descricaoBairroPaciente, ");
      // Food branches add the requisition's contact person, and veterinary branches (type V) add
      // species and breed.
      if (filialPadrao.equals("A")) {
        bui.append("pco.pco_nome as nomeResponsavelRequisicao_, pco.pco_fone as foneResponsavelRequisicao_,");
        bui.append("pco.pco_cargo as cargoResponsavelRequisicao_, pco.pco_email as emailResponsavelRequisicao_, ");
      }
      if (filialPadrao.equals("V")) {
        bui.append("especie.epc_codigo as codigoEspecie, especie.epc_descricao as descricaoEspecie, especie.epc_cientifico as cientificoEspecie, ");
        bui.append("raca.rac_codigo as codigoRaca, raca.rac_descricao as descricaoRaca, raca.rac_cientifico as cientificoRaca, ");
      }
      bui.append("j.pac_pelagem as pelagemPaciente, ");
      bui.append("entempresapaciente.ent_codigo as codigoEmpresaPaciente, entempresapaciente.ent_fantasia as fantasiaEmpresaPaciente, ");
      bui.append("entempresapaciente.ent_razaosocial as razaoSocialEmpresaPaciente, entempresapaciente.ent_fone as foneEmpresaPaciente, a.req_procedencia as procedenciaRequisicao ");
      // age() gives the PostgreSQL interval between birth date and requisition date, read as a
      // PGInterval below.
      bui.append(", age(a.req_data, j.pac_datanasc) as idadeRequisicaoPaciente ");
      bui.append(", '' as idadeExtensoRequisicao, a.req_periodogestacional as periodoGestacionalRequisicao, a.req_data as dataRequisicao ");
      bui.append("from requisicao a ");
      bui.append("join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
      if (filialPadrao.equals("A")) {
        bui.append("left join pacientescontatos pco on a.fil_codigo = pco.fil_codigo and a.pac_codigo = pco.pac_codigo and a.pco_codigo = pco.pco_codigo ");
      }
      if (filialPadrao.equals("V")) {
        bui.append("left join especie on j.fil_codigo = especie.fil_codigo and j.epc_codigo = especie.epc_codigo ");
        bui.append("left join raca on especie.fil_codigo = raca.fil_codigo and especie.epc_codigo = raca.epc_codigo and j.rac_codigo = raca.rac_codigo ");
      }
      bui.append("left join entidade entempresapaciente on j.fil_codigo = entempresapaciente.fil_codigo and j.ent_codempresa = entempresapaciente.ent_codigo ");
      bui.append("left join cidades o on j.fil_codigo = o.fil_codigo and j.cid_codigo = o.cid_codigo ");
      bui.append("left join cidades o2 on j.fil_codigo = o2.fil_codigo and j.cid_codigocobranca = o2.cid_codigo ");
      bui.append("left join bairro t on j.fil_codigo = t.fil_codigo and j.bai_codigo = t.bai_codigo ");
      bui.append("left join bairro t2 on j.fil_codigo = t2.fil_codigo and j.bai_codigocobranca = t2.bai_codigo ");
      bui.append("where a.fil_codigo = ?");
      bui.append(" and a.req_codigo = ?");
      ResultSet rs2 = null;
      PreparedStatement psPaciente = null;
      try {
        // Patient data are read through the requisition, so the same two placeholders, branch and
        // requisition, apply.
        psPaciente = prepararConsulta(st, bui.toString(), filial, codigoRequisicao);
        rs2 = psPaciente.executeQuery();
        while (rs2.next()) {
          ResultSetMetaData meta = rs2.getMetaData();
          for (int i = 1; i <= meta.getColumnCount(); i++) {
            String campo = meta.getColumnName(i);
            Object valor = rs2.getObject(campo);
            // Patient columns that need conversion: the address type code becomes its description,
            // and the interval age at the requisition date becomes text. The spelled-out age is
            // computed only when a birth date exists.
            if (campo.equalsIgnoreCase("tipoEnderecoPaciente")) {
              valor = valor == null ? null : Tipos.tipoLogradouroDescricao(valor.toString());
            }
            else if (campo.equalsIgnoreCase("idadeRequisicaoPaciente")) {
              valor = Funcoes.getIntervaloParaString((PGInterval)rs2.getObject("idadeRequisicaoPaciente"), null);
            }
            else if (campo.equalsIgnoreCase("idadeExtensoRequisicao")) {
              if (!Funcoes.textoVazio(Funcoes.formataData(rs2.getDate("dataNascimentoPaciente")))) {
                valor = Funcoes.getIdadePorExtenso(Funcoes.formataData(rs2.getDate("dataNascimentoPaciente")), Funcoes.formataData(rs2.getDate("dataRequisicao")));
              }
            }
            tabela.put(campo, valor);
          }
        }
      }
      finally {
        if (rs2 != null) {
          rs2.close();
        }
        if (psPaciente != null) {
          psPaciente.close();
        }
      }
      ResultSet res = null;
      PreparedStatement psCabecalho = null;
      try {
        // The header runs last, so its values override keys of the same name from the patient
        // query.
        psCabecalho = prepararConsulta(st, buf.toString(), parametrosCabecalho.toArray());
        res = psCabecalho.executeQuery();
        while (res.next()) {
          ResultSetMetaData meta = res.getMetaData();
          for (int i = 1; i <= meta.getColumnCount(); i++) {
            String campo = meta.getColumnName(i);
            res.getObject(campo);
            // Age and age unit are recomputed from the birth date when one exists, and smoker and
            // diabetic codes become descriptions.
            if (campo.equalsIgnoreCase("idadePaciente") && res.getDate("dataNascimentoPaciente") != null) {
              tabela.put(campo, Funcoes.calculaIdade(Funcoes.formataData(res.getDate("dataNascimentoPaciente")), false));
            }
            else if (campo.equalsIgnoreCase("anoMesPaciente") && res.getDate("dataNascimentoPaciente") != null) {
              tabela.put(campo, Funcoes.calculaAnoMes(Funcoes.formataData(res.getDate("dataNascimentoPaciente"))));
            }
            else if (campo.equalsIgnoreCase("fumantePaciente")) {
              tabela.put(campo, Tipos.tipoFumanteDiabetico(res.getString("fumantePaciente")));
            }
            else if (campo.equalsIgnoreCase("diabeticoPaciente")) {
              tabela.put(campo, Tipos.tipoFumanteDiabetico(res.getString("diabeticoPaciente")));
            }
            else if (campo.equalsIgnoreCase("quantidadeAlteracoesRequisicao")) {
              // Placeholder columns receive the separately fetched counts and the fields of the
              // last alteration records, or null when no record exists.
              tabela.put(campo, quantidadeAlteracoesRequisicao);
            }
            else if (campo.equalsIgnoreCase("quantidadeAlteracoesComConferenciaRequisicao")) {
              tabela.put(campo, quantidadeAlteracoesComConferenciaRequisicao);
            }
            else if (campo.equalsIgnoreCase("maiorQuantidadeRetificacoesLaudo")) {
              tabela.put(campo, maiorQuantidadeRetificacaoLaudo);
            }
            else if (campo.equalsIgnoreCase("codigoUltimoMotivoAlteracao")) {
              tabela.put(campo, alteracoes != null ? alteracoes.getValor("mva_codigo") : null);
            }
            else if (campo.equalsIgnoreCase("descricaoUltimoMotivoAlteracao")) {
              tabela.put(campo, alteracoes != null ? alteracoes.getValor("mva_descricao") : null);
            }
            else if (campo.equalsIgnoreCase("dataUltimoMotivoAlteracao")) {
              tabela.put(campo, alteracoes != null ? alteracoes.getValor("rlo_datahora") : null);
            }
            else if (campo.equalsIgnoreCase("motivoUltimoMotivoAlteracao")) {
              tabela.put(campo, alteracoes != null ? alteracoes.getValor("rlo_descricaomotivo") : null);
            }
            else if (campo.equalsIgnoreCase("codigoUltimoMotivoAlteracaoComConferenciaRequisicao")) {
              tabela.put(campo, alteracoesComConferencia != null ? alteracoesComConferencia.getValor("mva_codigo") : null);
            }
            else if (campo.equalsIgnoreCase("descricaoUltimoMotivoAlteracaoComConferenciaRequisicao")) {
              tabela.put(campo, alteracoesComConferencia != null ? alteracoesComConferencia.getValor("mva_descricao") : null);
            }
            else if (campo.equalsIgnoreCase("dataUltimoMotivoAlteracaoComConferenciaRequisicao")) {
              tabela.put(campo, alteracoesComConferencia != null ? alteracoesComConferencia.getValor("rlo_datahora") : null);
            }
            else if (campo.equalsIgnoreCase("motivoUltimoMotivoAlteracaoComConferenciaRequisicao")) {
              tabela.put(campo, alteracoesComConferencia != null ? alteracoesComConferencia.getValor("rlo_descricaomotivo") : null);
            }
            else if (campo.equalsIgnoreCase("nomePaciente")) {
              // nomePaciente comes before nomeSocialPaciente in the column list, so the social
              // branch below sets primeiroNomeSocialPaciente last. The fallback here only fills it
              // while no value is present yet.
              tabela.put(campo, res.getObject(campo));
              tabela.put("primeiroNomePaciente", getPrimeiroNome(res.getString(campo)));
              if (!tabela.containsKey("primeiroNomeSocialPaciente") || tabela.get("primeiroNomeSocialPaciente") == null || Funcoes.textoVazio(tabela.get("primeiroNomeSocialPaciente").toString())) {
                tabela.put("primeiroNomeSocialPaciente", getPrimeiroNome(res.getString(campo)));
              }
            }
            else if (campo.equalsIgnoreCase("nomeSocialPaciente")) {
              tabela.put(campo, res.getObject(campo));
              tabela.put("primeiroNomeSocialPaciente", getPrimeiroNome(res.getString(campo)));
            }
            else if (campo.equalsIgnoreCase("dataRequisicao")) {
              // Dates become dd/MM/yyyy text, and the expected delivery time is formatted through
              // Funcoes.formataHora.
              tabela.put(campo, Funcoes.formataData("dd/MM/yyyy", res.getDate(campo)));
            }
            else if (campo.equalsIgnoreCase("dataEntregaPrevistaRequisicao")) {
              tabela.put(campo, Funcoes.formataData("dd/MM/yyyy", res.getDate(campo)));
            }
            else if (campo.equalsIgnoreCase("horaEntregaPrevistaRequisicao")) {
              tabela.put(campo, Funcoes.formataHora(res.getTime(campo), true));
            }
            else if (campo.equalsIgnoreCase("dataHoraAgenda")) {
              tabela.put(campo, Funcoes.formataDataEHora(res.getString(campo)));
            }
            else {
              tabela.put(campo, res.getObject(campo));
            }
          }
        }
      }
      finally {
        if (res != null) {
          res.close();
        }
        if (psCabecalho != null) {
          psCabecalho.close();
        }
      }
    }
    catch (Exception ex) {
      // Errors go to the console when requested, otherwise to a dialog that includes the header
      // SQL.
      if (!enviarErrosConsole) {
        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ExameUtil: 1864 \n" + buf.toString());
      }
      else {
        ex.printStackTrace();
      }
    }
    finally {
      // Both statements are closed only on request; the call from getDadosExameRequisicao2 passes
      // false.
      if (fecharStatement) {
        Conexao.fecharStatement(st, stTemp);
      }
    }
    return tabela;
  }

  
  /**
   * Método que calcula o hash de uma requisição a partir dos textos de hash dos seus exames
   * @param st - Statement a ser utilizado
   * @param filial - Filial a ser pesquisada
   * @param requisicao - Número da requisição
   * @return hash 
   * @throws SQLException 
   * @throws NoSuchAlgorithmException 
   */
  public static String getHashRequisicao(Statement st, String filial, String requisicao) throws SQLException, NoSuchAlgorithmException {
    // Builds the requisition hash from the hash texts of its exams, in exam order, each appended
    // after a semicolon to a seed made of the current time down to the millisecond. The seed makes
    // two calls differ even for unchanged exams. The combined text goes to
    // StringUtil.calcularCodigoHash.
    String hashCamposExames = Funcoes.formataData("ddMMyyyyHHmmssSSS", new Date());
    
    StringBuilder sql = new StringBuilder();
    sql.append("select h.exh_textohash as texto ");
    sql.append("\tfrom examerequisicaohash h ");
    sql.append("\tinner join examerequisicao e on e.fil_codigo = h.fil_codigo and e.req_codigo = h.req_codigo and e.exa_codigo = h.exa_codigo and e.mco_codigo = h.mco_codigo ");
    sql.append("\twhere h.fil_codigo = ?").append(" and h.req_codigo = ?");
    sql.append("\torder by e.exr_ordem");
    
    PreparedStatement ps = prepararConsulta(st, sql.toString(), filial, requisicao);
    try {
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        hashCamposExames = hashCamposExames.isEmpty() ? rs.getString("texto") : hashCamposExames.concat(";").concat(rs.getString("texto"));
      }
    }
    finally {
      ps.close();
    }
    
    return StringUtil.calcularCodigoHash(hashCamposExames);
  }

  
  /**
   * Creates a PreparedStatement on st's connection and binds the values in order from index 1,
   * each as Types.OTHER. The caller closes it.
   */
  private static PreparedStatement prepararConsulta(Statement st, String sql, Object... parametros) throws SQLException {
    PreparedStatement ps = st.getConnection().prepareStatement(sql);
    for (int i = 0; i < parametros.length; i++) {
      ps.setObject(i + 1, parametros[i], Types.OTHER);
    }
    return ps;
  }

  
  /**
   * Delegates without ready header data.
   */
  public static Map<String, Object> getDadosExameRequisicao2(Statement st, Statement stTemp, String codigoRequisicao, String codigoExame,
      String codigoMaterial, String filial, boolean fecharStatement, boolean bloquearNome, boolean impressao) {
    return getDadosExameRequisicao2(st, stTemp, codigoRequisicao, codigoExame, codigoMaterial, filial, fecharStatement, bloquearNome, null, impressao);
  }

  
  /**
   * Takes conference, methodology pricing, branch type and login from ParametrosGerais and
   * Variaveis; errors go to a dialog.
   */
  public static Map<String, Object> getDadosExameRequisicao2(Statement st, Statement stTemp, String codigoRequisicao, String codigoExame, String codigoMaterial,
      String filial, boolean fecharStatement, boolean bloquearNome, Map<String, Object> dadosCabecalho, boolean impressao) {
    return getDadosExameRequisicao2(st, stTemp, codigoRequisicao, codigoExame, codigoMaterial, filial, fecharStatement, bloquearNome, dadosCabecalho,
        impressao, ParametrosGerais.getConferencia(), false, ParametrosGerais.getPrecoMetodologia(), Variaveis.tipoFilialPadrao, Variaveis.login);
  }


    /**
     * Assembles the report data for one exam of a requisition, or for its first exam when no
     * exam/material is given. Requisition-wide data go into mapPerformance first: retification
     * count and last retification, first and last digitation, conference, collection and printing
     * dates, incomplete and Inmetro flags, collection dates, last alterations and counts. Header
     * data are merged next, fetched with that map unless supplied. The exam row's placeholder
     * columns then receive those values, and up to ten medications are added.
     */
    public static Map<String, Object> getDadosExameRequisicao2(Statement st, Statement stTemp, String codigoRequisicao, String codigoExame,
                                                              String codigoMaterial, String filial, boolean fecharStatement,
                                                              boolean bloquearNome, Map<String, Object> dadosCabecalho, boolean impressao,
                                                              boolean considerarConferencia, boolean enviarErrosConsole, boolean pesquisarPrecoPorMetodologia,
                                                              String filialPadrao, String variaveisLogin) {
        ResultSet res = null;
        Map<String, Object> tabela = new HashMap<>();
        HashMap<Object, Object> mapPerformance = new HashMap<>();
        StringBuilder sqlTemp = new StringBuilder();
        if (st != null && codigoRequisicao != null && !Funcoes.textoVazio(codigoRequisicao)) {
            try {
                String getWhere = getCodicaoFilialExameMaterialRequisicao(filial, codigoRequisicao, codigoExame, codigoMaterial);
                // sqlTemp starts empty and receives the count query; the count is stored as text
                // under resultadoRetificadoExame.
                executaConsultaSeparadaPerformance(stTemp, mapPerformance, sqlTemp, "resultadoRetificadoExame", getWhere);
                // Last retification data are fetched only for a single exam/material.
                if (!Funcoes.textoVazio(codigoExame) && !Funcoes.textoVazio(codigoMaterial)) {
                    consultaDadosUltimaRetificacaoPerformance(stTemp, mapPerformance, sqlTemp, getWhere);
                }

                Date[] datas = Impressao.pegaUltimaDataExameRequisicao(st, filial, codigoRequisicao);
                Date dataUltimaDigitacao = null;
                Date dataUltimaConferencia = null;
                Date dataUltimaColeta = null;
                // Index 0 holds the last digitation, 1 the last conference and 2 the last
                // collection. Any other array leaves all three null.
                if (datas != null && datas.length == 3) {
                    dataUltimaDigitacao = datas[0];
                    dataUltimaConferencia = datas[1];
                    dataUltimaColeta = datas[2];
                }
                mapPerformance.put("dataUltimaDigitacao", dataUltimaDigitacao);
                mapPerformance.put("dataUltimaConferencia", dataUltimaConferencia);
                mapPerformance.put("dataUltimaColeta", dataUltimaColeta);
                
                HashMap<String, Registro> mapDatas = Impressao.pegaDataHistoricoSituacoes(stTemp, filial, codigoRequisicao, "", "", false, "I", "L", "C");
                Date dataPrimeiraColeta = Impressao.pegaPrimeiraDataExameRequisicao(st, filial, codigoRequisicao);
                mapPerformance.put("dataPrimeiraColeta", dataPrimeiraColeta);
                Date dataPrimeiraImpressao = mapDatas.get("I") == null ? null : mapDatas.get("I").getDate("datahoramin");
                mapPerformance.put("dataPrimeiraImpressao", dataPrimeiraImpressao == null ? "" : dataPrimeiraImpressao);
                Date dataPrimeiraDigitacao = mapDatas.get("L") == null ? null : mapDatas.get("L").getDate("datahoramin");
                mapPerformance.put("dataPrimeiraDigitacao", dataPrimeiraDigitacao == null ? "" : dataPrimeiraDigitacao);
                Date dataPrimeiraConferencia = mapDatas.get("C") == null ? null : mapDatas.get("C").getDate("datahoramin");
                mapPerformance.put("dataPrimeiraConferencia", dataPrimeiraConferencia == null ? null : dataPrimeiraConferencia);
                
                boolean temExamesIncompletos = Impressao.verificaExamesEmAndamento(st, filial, codigoRequisicao, considerarConferencia);
                mapPerformance.put("temExamesIncompletos", temExamesIncompletos);
                boolean temExamesCertificadosInmetro = false;
                // The Inmetro check runs only for food branches (type A).
                if (Variaveis.tipoFilialPadrao.equals("A")) {
                    temExamesCertificadosInmetro = Impressao.verificaExamesCertificadosInmetro(st, filial, codigoRequisicao);
                }
                mapPerformance.put("temExamesCertificadosInmetro", temExamesCertificadosInmetro);
                String datasColeta = Impressao.pegaDatasColetaExames(st, filial, codigoRequisicao);
                mapPerformance.put("datasColeta", datasColeta);
                Registro alteracoes = null;
                Registro alteracoesComConferencia = null;
                Registro alteracoesOficiais = null;
                Registro alteracoesComConferenciaOficiais = null;
                mapPerformance.put("alteracoes", alteracoes);
                mapPerformance.put("alteracoesComConferencia", alteracoesComConferencia);
                mapPerformance.put("alteracoesOficiais", alteracoesOficiais);
                mapPerformance.put("alteracoesComConferenciaOficiais", alteracoesComConferenciaOficiais);
                // The union returns at most the latest type A row and the latest type C row, type
                // C first; each lands in its own record.
                String sqlAlteracoes = getSQLAlteracoes(filial, codigoRequisicao, "C");
                ResultSet resultSet = stTemp.executeQuery(sqlAlteracoes);
                if (resultSet.next()) {
                    do {
                        if (resultSet.getString("rlo_tipo").equalsIgnoreCase("C")) {
                            alteracoesComConferencia = new Registro(resultSet);
                            mapPerformance.put("alteracoesComConferencia", alteracoesComConferencia);
                        } else {
                            alteracoes = new Registro(resultSet);
                            mapPerformance.put("alteracoes", alteracoes);
                        }
                    } while (resultSet.next());
                }
                // Same union with type D. The descending type order brings D before A, so an A row
                // is taken as the official alteration only after a D row was seen.
                String sqlAlteracoesOficiais = getSQLAlteracoes(filial, codigoRequisicao, "D");
                ResultSet rs = stTemp.executeQuery(sqlAlteracoesOficiais);
                if (rs.next()) {
                    do {
                        if (rs.getString("rlo_tipo").equalsIgnoreCase("D")) {
                            alteracoesComConferenciaOficiais = new Registro(rs);
                            mapPerformance.put("alteracoesComConferenciaOficiais", alteracoesComConferenciaOficiais);
                        } else if (null != alteracoesComConferenciaOficiais) {
                            alteracoesOficiais = new Registro(rs);
                            mapPerformance.put("alteracoesOficiais", alteracoesOficiais);
                        }
                    } while (rs.next());
                }
                int maiorQuantidadeRetificacaoLaudo = Impressao.getMaiorQuantidadeRetificacoesLaudo(stTemp, filial, codigoRequisicao);
                mapPerformance.put("maiorQuantidadeRetificacaoLaudo", maiorQuantidadeRetificacaoLaudo);
                
                int quantidadeAlteracoesRequisicao = 0;
                int quantidadeAlteracoesComConferenciaRequisicao = 0;
                mapPerformance.put("quantidadeAlteracoesRequisicao", quantidadeAlteracoesRequisicao);
                mapPerformance.put("quantidadeAlteracoesComConferenciaRequisicao", quantidadeAlteracoesComConferenciaRequisicao);
                try {
                    // Counts per log type, with column 2 holding the count. A rows go to plain
                    // alterations and C rows to alterations with conference; a type with no rows
                    // keeps zero.
                    resultSet = stTemp.executeQuery(getSqlQuantidadeAlteracao(codigoRequisicao, filial));
                    if (resultSet.next()) {
                        do {
                            if (resultSet.getString("rlo_tipo").equalsIgnoreCase("A")) {
                                quantidadeAlteracoesRequisicao = resultSet.getInt(2);
                                mapPerformance.put("quantidadeAlteracoesRequisicao", quantidadeAlteracoesRequisicao);
                            } else {
                                quantidadeAlteracoesComConferenciaRequisicao = resultSet.getInt(2);
                                mapPerformance.put("quantidadeAlteracoesComConferenciaRequisicao", quantidadeAlteracoesComConferenciaRequisicao);
                            }
                        } while (resultSet.next());
                    }
                } finally {
                    if (resultSet != null) {
                        resultSet.close();
                    }
                }
                // Caller-supplied header data skip the header queries; otherwise they run with the
                // prefetched alteration data.
                if (dadosCabecalho == null || dadosCabecalho.size() == 0) {
                    dadosCabecalho = getDadosCabecalhoRequisicao(st, stTemp, filial, codigoRequisicao, false, bloquearNome, mapPerformance, enviarErrosConsole, filialPadrao, variaveisLogin);
                }
                // Header entries go in first, so exam columns of the same name overwrite them.
                tabela.putAll(dadosCabecalho);
                try {
                    res = st.executeQuery(getSqlDadosExameRequisicao(codigoRequisicao, codigoExame, codigoMaterial, filial));
                    // Only the first exam row is used.
                    if (res.next()) {
                        ResultSetMetaData meta = res.getMetaData();
                        
                        // stTemp is used here because res, still open on st, is being read. These
                        // are recipient descriptions and volumes for collection (true) and triage
                        // (false): index 0 is the description, index 1 the volume.
                        ResultSet rs2 = stTemp.executeQuery(Impressao.getSqlDescricaoVolumeRecipientesColetaTriagemExameRequisicao(filial, res.getString("codigoExame"), res.getString("codigoMaterial"), true));
                        String[] recepienteVolumeColeta = Impressao.pegaDescricaoRecipientesColetaTriagemExameRequisicao(rs2);
                        rs2 = stTemp.executeQuery(Impressao.getSqlDescricaoVolumeRecipientesColetaTriagemExameRequisicao(filial, res.getString("codigoExame"), res.getString("codigoMaterial"), false));
                        String[] recepienteVolumeTriagem = Impressao.pegaDescricaoRecipientesColetaTriagemExameRequisicao(rs2);

                        // Label printing dates exist only for food branches; elsewhere they are
                        // null.
                        Date dataImpressaoEtqTriagemInicial = !Variaveis.tipoFilialPadrao.equals("A") ? null : Impressao.getDataImpressaoEtqTriagemInicial(stTemp, filial, codigoRequisicao);
                        Date dataImpressaoEtqTriagemFinal = !Variaveis.tipoFilialPadrao.equals("A") ? null : Impressao.getDataImpressaoEtqTriagemFinal(stTemp, filial, codigoRequisicao);
                        Date dataImpressaoEtqColetaInicial = !Variaveis.tipoFilialPadrao.equals("A") ? null : Impressao.getDataImpressaoEtqColetaInicial(stTemp, filial, codigoRequisicao);
                        Date dataImpressaoEtqColetaFinal = !Variaveis.tipoFilialPadrao.equals("A") ? null : Impressao.getDataImpressaoEtqColetaFinal(stTemp, filial, codigoRequisicao);
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                            String campo = meta.getColumnName(i);
                            Object valor = res.getObject(campo);
                            // Columns of getSqlDadosExameRequisicao that are empty or null in SQL
                            // act as placeholders and receive the prefetched or computed values
                            // here.
                            if (campo.equalsIgnoreCase("dataUltimoExameDigitadoRequisicao")) {
                                tabela.put(campo, dataUltimaDigitacao);
                            } else if (campo.equalsIgnoreCase("resultadoRetificadoExame")) {
                                tabela.put(campo, mapPerformance.get("resultadoRetificadoExame"));
                            } else if (campo.equalsIgnoreCase("dataUltimoExameConferidoRequisicao")) {
                                tabela.put(campo, dataUltimaConferencia);
                            } else if (campo.equalsIgnoreCase("dataImpressaoEtqTriagemInicial")) {
                                tabela.put(campo, dataImpressaoEtqTriagemInicial);
                            } else if (campo.equalsIgnoreCase("dataImpressaoEtqTriagemFinal")) {
                                tabela.put(campo, dataImpressaoEtqTriagemFinal);
                            } else if (campo.equalsIgnoreCase("dataImpressaoEtqColetaInicial")) {
                                tabela.put(campo, dataImpressaoEtqColetaInicial);
                            } else if (campo.equalsIgnoreCase("dataImpressaoEtqColetaFinal")) {
                                tabela.put(campo, dataImpressaoEtqColetaFinal);
                            } else if (campo.equalsIgnoreCase("dataPrimeiraColetaRequisicao")) {
                                tabela.put(campo, dataPrimeiraColeta);
                            } else if (campo.equalsIgnoreCase("dataUltimaColetaRequisicao")) {
                                tabela.put(campo, dataUltimaColeta);
                            } else if (campo.equalsIgnoreCase("datasColetaRequisicao")) {
                                tabela.put(campo, datasColeta);
                            } else if (campo.equalsIgnoreCase("dataPrimeiraDigitacaoRequisicao")) {
                                tabela.put(campo, dataPrimeiraDigitacao);
                            } else if (campo.equalsIgnoreCase("dataPrimeiraConferenciaRequisicao")) {
                                tabela.put(campo, dataPrimeiraConferencia);
                            } else if (campo.equalsIgnoreCase("examesIncompletosRequisicao")) {
                                tabela.put(campo, temExamesIncompletos);
                            } else if (campo.equalsIgnoreCase("dataPrimeiraImpressaoRequisicao")) {
                                tabela.put(campo, dataPrimeiraImpressao);
                            } else if (campo.equalsIgnoreCase("dataHoraUltimaImpressaoExame")) {
                                // Latest printing of this exam, or an empty string when it was
                                // never printed.
                                HashMap<String, Registro> mapData = Impressao.pegaDataHistoricoSituacoes(stTemp, filial, codigoRequisicao, res.getString("codigoExame"), res.getString("codigoMaterial"), true, "I");
                                Date dataHoraUltimaImpressaoExame = mapData.get("I") == null ? null : mapData.get("I").getDate("datahoramax");
                                tabela.put(campo, dataHoraUltimaImpressaoExame == null ? "" : dataHoraUltimaImpressaoExame);
                            } else if (campo.equalsIgnoreCase("possuiExameCertificadoInmetro")) {
                                tabela.put(campo, temExamesCertificadosInmetro);
                            } else if (campo.equalsIgnoreCase("tempoDiureseExame")) {
                                tabela.put(campo, res.getString("tempoDiureseExame"));
                            } else if (campo.equalsIgnoreCase("maiorQuantidadeRetificacoesLaudo")) {
                                tabela.put(campo, maiorQuantidadeRetificacaoLaudo);
                            } else if (campo.equalsIgnoreCase("quantidadeAlteracoesRequisicao")) {
                                tabela.put(campo, quantidadeAlteracoesRequisicao);
                            } else if (campo.equalsIgnoreCase("quantidadeAlteracoesComConferenciaRequisicao")) {
                                tabela.put(campo, quantidadeAlteracoesComConferenciaRequisicao);
                            } else if (campo.equalsIgnoreCase("hashResultado")) {
                                // The hash of this exam's result is read on stTemp while res stays
                                // open on st.
                                String hashResultado = Impressao.pegaHashExameRequisicao(stTemp, filial, codigoRequisicao, res.getString("codigoExame"), res.getString("codigoMaterial"));
                                tabela.put(campo, hashResultado);
                            } else if (campo.equalsIgnoreCase("idadePaciente") && res.getDate("dataNascimentoPaciente") != null) {
                                tabela.put(campo, Funcoes.calculaIdade(Funcoes.formataData(res.getDate("dataNascimentoPaciente")), false));
                            } else if (campo.equalsIgnoreCase("anoMesPaciente") && res.getDate("dataNascimentoPaciente") != null) {
                                tabela.put(campo, Funcoes.calculaAnoMes(Funcoes.formataData(res.getDate("dataNascimentoPaciente"))));
                            } else if (campo.equalsIgnoreCase("fumantePaciente")) {
                                tabela.put(campo, Tipos.tipoFumanteDiabetico(res.getString("fumantePaciente")));
                            } else if (campo.equalsIgnoreCase("codigoAMBExame")) {
                                // The AMB code needs the requisition's convenio, looked up on
                                // stTemp; without a convenio it is empty. The clean form below
                                // drops dots and hyphens, so 12.34.567-8 becomes 12345678.
                                String codigoConvenio = buscaCodigoConvenio(stTemp, codigoRequisicao, filial);
                                String codigoAMB = !Funcoes.textoVazio(codigoConvenio) ? Impressao.pegaAMB(stTemp, filial, res.getString("codigoExame"), res.getString("codigoMaterial"), codigoConvenio, res.getString("codigoMetodo"), pesquisarPrecoPorMetodologia) : "";
                                tabela.put(campo, codigoAMB);
                            } else if (campo.equalsIgnoreCase("codigoAMBExameLimpo")) {
                                String codigoConvenio = buscaCodigoConvenio(stTemp, codigoRequisicao, filial);
                                String codigoAMB = !Funcoes.textoVazio(codigoConvenio) ? Impressao.pegaAMB(stTemp, filial, res.getString("codigoExame"), res.getString("codigoMaterial"), codigoConvenio, res.getString("codigoMetodo"), pesquisarPrecoPorMetodologia) : "";
                                tabela.put(campo, codigoAMB.replace(".", "").replace("-", ""));
                            } else if (campo.equalsIgnoreCase("diabeticoPaciente")) {
                                tabela.put(campo, Tipos.tipoFumanteDiabetico(res.getString("diabeticoPaciente")));
                            } else if (campo.equalsIgnoreCase("codigoUltimoMotivoAlteracao")) {
                                tabela.put(campo, alteracoes != null ? alteracoes.getValor("mva_codigo") : null);
                            } else if (campo.equalsIgnoreCase("descricaoUltimoMotivoAlteracao")) {
                                tabela.put(campo, alteracoes != null ? alteracoes.getValor("mva_descricao") : null);
                            } else if (campo.equalsIgnoreCase("dataUltimoMotivoAlteracao")) {
                                tabela.put(campo, alteracoes != null ? alteracoes.getValor("rlo_datahora") : null);
                            } else if (campo.equalsIgnoreCase("motivoUltimoMotivoAlteracao")) {
                                tabela.put(campo, alteracoes != null ? alteracoes.getValor("rlo_descricaomotivo") : null);
                            } else if (campo.equalsIgnoreCase("codigoUltimoMotivoAlteracaoComConferenciaRequisicao")) {
                                tabela.put(campo, alteracoesComConferencia != null ? alteracoesComConferencia.getValor("mva_codigo") : null);
                            } else if (campo.equalsIgnoreCase("descricaoUltimoMotivoAlteracaoComConferenciaRequisicao")) {
                                tabela.put(campo, alteracoesComConferencia != null ? alteracoesComConferencia.getValor("mva_descricao") : null);
                            } else if (campo.equalsIgnoreCase("dataUltimoMotivoAlteracaoComConferenciaRequisicao")) {
                                tabela.put(campo, alteracoesComConferencia != null ? alteracoesComConferencia.getValor("rlo_datahora") : null);
                            } else if (campo.equalsIgnoreCase("motivoUltimoMotivoAlteracaoComConferenciaRequisicao")) {
                                tabela.put(campo, alteracoesComConferencia != null ? alteracoesComConferencia.getValor("rlo_descricaomotivo") : null);
                            } else if (campo.equalsIgnoreCase("codigoUltimoMotivoAlteracaoOficial")) {
                                tabela.put(campo, alteracoesOficiais != null ? alteracoesOficiais.getValor("mva_codigo") : null);
                            } else if (campo.equalsIgnoreCase("descricaoUltimoMotivoAlteracaoOficial")) {
                                tabela.put(campo, alteracoesOficiais != null ? alteracoesOficiais.getValor("mva_descricao") : null);
                            } else if (campo.equalsIgnoreCase("dataUltimoMotivoAlteracaoOficial")) {
                                tabela.put(campo, alteracoesOficiais != null ? alteracoesOficiais.getValor("rlo_datahora") : null);
                            } else if (campo.equalsIgnoreCase("motivoUltimoMotivoAlteracaoOficial")) {
                                tabela.put(campo, alteracoesOficiais != null ? alteracoesOficiais.getValor("rlo_descricaomotivo") : null);
                            } else if (campo.equalsIgnoreCase("codigoUltimoMotivoAlteracaoComConferenciaRequisicaoOficial")) {
                                tabela.put(campo, alteracoesComConferenciaOficiais != null ? alteracoesComConferenciaOficiais.getValor("mva_codigo") : null);
                            } else if (campo.equalsIgnoreCase("descricaoUltimoMotivoAlteracaoComConferenciaRequisicaoOficial")) {
                                tabela.put(campo, alteracoesComConferenciaOficiais != null ? alteracoesComConferenciaOficiais.getValor("mva_descricao") : null);
                            } else if (campo.equalsIgnoreCase("dataUltimoMotivoAlteracaoComConferenciaRequisicaoOficial")) {
                                tabela.put(campo, alteracoesComConferenciaOficiais != null ? alteracoesComConferenciaOficiais.getValor("rlo_datahora") : null);
                            } else if (campo.equalsIgnoreCase("motivoUltimoMotivoAlteracaoComConferenciaRequisicaoOficial")) {
                                tabela.put(campo, alteracoesComConferenciaOficiais != null ? alteracoesComConferenciaOficiais.getValor("rlo_descricaomotivo") : null);
                            } else if (campo.equalsIgnoreCase("descricaoRecipientesColetaExame")) {
                                tabela.put(campo, recepienteVolumeColeta[0]);
                            } else if (campo.equalsIgnoreCase("descricaoRecipientesTriagemExame")) {
                                tabela.put(campo, recepienteVolumeTriagem[0]);
                            } else if (campo.equalsIgnoreCase("volumeRecipientesColetaExame")) {
                                tabela.put(campo, recepienteVolumeColeta[1]);
                            } else if (campo.equalsIgnoreCase("volumeRecipientesTriagemExame")) {
                                tabela.put(campo, recepienteVolumeTriagem[1]);
                            } else if (campo.equalsIgnoreCase("exa_salvaparcial")) {
                                tabela.put(campo, valor);
                            } else if (campo.equalsIgnoreCase("codigoExame")) {
                                tabela.put(campo, valor);
                            } else if (campo.equalsIgnoreCase("descricaoExame")) {
                                tabela.put(campo, valor);
                            } else if (campo.equalsIgnoreCase("assinaturausuariodigitacao") && valor != null) {
                                // Signature columns are copied only when not null, which leaves
                                // any header value under the same key in place otherwise.
                                tabela.put(campo, valor);
                            } else if (campo.equalsIgnoreCase("assinaturausuarioconferencia") && valor != null) {
                                tabela.put(campo, valor);
                            } else if (campo.equalsIgnoreCase("assinaturaUsuario") && valor != null) {
                                tabela.put(campo, valor);
                            } else if (campo.equalsIgnoreCase("razaoAssinatura") && impressao) {
                                // razaoAssinatura is filled only when printing.
                                tabela.put(campo, ImpressaoResultados.getRazaoAssinatura());
                            } else if (campo.equalsIgnoreCase("motivoUltimaRetificacao")) {
                                tabela.put(campo, mapPerformance.get("motivoUltimaRetificacao"));
                            } else if (campo.equalsIgnoreCase("usuarioUltimaRetificacao")) {
                                tabela.put(campo, mapPerformance.get("usuarioUltimaRetificacao"));
                            } else if (campo.equalsIgnoreCase("dataHoraUltimaRetificacao")) {
                                tabela.put(campo, mapPerformance.get("dataHoraUltimaRetificacao"));
                            } else if (campo.equalsIgnoreCase("descricaoLaboratorioExternoExame")) {
                                // The external lab description is copied only for a single
                                // exam/material; otherwise the header's value stays.
                                if (!Funcoes.textoVazio(codigoExame) && !Funcoes.textoVazio(codigoMaterial)) {
                                    tabela.put(campo, valor);
                                }
                            }else if (campo.equalsIgnoreCase("exr_cneslabexternoexecutante")) {
                                // The column holds XML with one "responsavelExecucao" entry per executing lab
                                if (valor != null && !Funcoes.textoVazio(valor.toString())) {
                                    String xml = valor.toString();
                                    List<String> listaCnesLabExternoExecutante = new ArrayList<>();
                                    List<String> listaNomeLabExternoExecutante = new ArrayList<>();
                                    List<String> listaCnesLabExternoExecutanteTerceirizado = new ArrayList<>();
                                    List<String> listaNomeLabExternoExecutanteTerceirizado = new ArrayList<>();
                                     // Each responsavelExecucao entry adds its CNES codes and lab
                                     // names, own and outsourced, to four lists. With more than
                                     // one entry, each value is prefixed with the entry's exam and
                                     // a colon. Empty values are skipped, and each list is joined
                                     // with a comma and a space.
                                     String[] responsavelExecucao = StringUtil.getValores(xml,"responsavelExecucao");
                                        for (String resp : responsavelExecucao) {
                                        String exameDesm = "";
                                        if (responsavelExecucao.length > 1) {
                                            exameDesm = StringUtil.getValor(resp,"exame") + ": ";
                                        }
                                        
                                        String cnesLabExecutante = StringUtil.getValor(resp,"CNESLabExecutante");
                                        if(!Funcoes.textoVazio(cnesLabExecutante)){
                                            listaCnesLabExternoExecutante.add(exameDesm + cnesLabExecutante);
                                        }    
                                        String nomeLabExecutante = StringUtil.getValor(resp,"nomeLabExecutante");    
                                        if(!Funcoes.textoVazio(nomeLabExecutante)){
                                            listaNomeLabExternoExecutante.add(exameDesm + nomeLabExecutante);
                                        }    
                                        String cnesLabExecutanteTerceirizado = StringUtil.getValor(resp,"CNESLabExecutanteTerceirizado");

                                        if (!Funcoes.textoVazio(cnesLabExecutanteTerceirizado)) {
                                            listaCnesLabExternoExecutanteTerceirizado.add(exameDesm + cnesLabExecutanteTerceirizado);
                                        }
                                        String nomeLabExecutanteTerceirizado = StringUtil.getValor(resp,"nomeLabExecutanteTerceirizado");

                                        if (!Funcoes.textoVazio(nomeLabExecutanteTerceirizado)) {
                                            listaNomeLabExternoExecutanteTerceirizado.add(exameDesm + nomeLabExecutanteTerceirizado);
                                        }
                                    }
                                    tabela.put("nomeLabExternoExecutante", StringUtil.implode(listaNomeLabExternoExecutante, ", "));
                                    tabela.put("cnesLabExternoExecutante", StringUtil.implode(listaCnesLabExternoExecutante, ", "));
                                    tabela.put("cnesLabExternoExecutanteTerceirizado", StringUtil.implode(listaCnesLabExternoExecutanteTerceirizado, ", "));
                                    tabela.put("nomeLabExternoExecutanteTerceirizado", StringUtil.implode(listaNomeLabExternoExecutanteTerceirizado, ", "));
                                    
                                } 
                            } else {
                                // Every column not handled by a branch above resets the four
                                // external lab keys to empty text. exr_cneslabexternoexecutante is
                                // the last column of the exam query, so its values are written
                                // after the last reset.
                                tabela.put("nomeLabExternoExecutante", "");
                                tabela.put("cnesLabExternoExecutante", "");
                                tabela.put("cnesLabExternoExecutanteTerceirizado", "");
                                tabela.put("nomeLabExternoExecutanteTerceirizado", "");
                                tabela.put(campo, res.getObject(campo));
                            }
                        }
                    }
                } finally {
                    if (res != null) {
                        res.close();
                    }
                }
                try {
                    res = st.executeQuery(getSqlMedicamento(codigoRequisicao, filial));
                    int n = 1;
                    // At most ten medications, keyed with a two-digit suffix
                    while (res.next() && n <= 10) {
                        // Suffixes run from 01 to 10, formatted with two digits.
                        String codigo = Funcoes.formataDecimal("00", n++);
                        tabela.put("codigoMedicamento" + codigo, res.getObject("codigoMedicamento"));
                        tabela.put("descricaoMedicamento" + codigo, res.getObject("descricaoMedicamento"));
                        tabela.put("dosagemMedicamento" + codigo, res.getObject("dosagemMedicamento"));
                        tabela.put("horaDosagemMedicamento" + codigo, res.getObject("horaDosagemMedicamento"));
                        tabela.put("dataDosagemMedicamento" + codigo, res.getObject("dataDosagemMedicamento"));
                    }
                } finally {
                    if (res != null) {
                        res.close();
                    }
                }
                // dataAtual is the moment the map was built.
                tabela.put("dataAtual", new Date());
            } catch (Exception e) {
                // Errors go to the console or a dialog, and the map is returned as far as it was
                // filled.
                if (!enviarErrosConsole) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameUtil: 1157");
                } else {
                    e.printStackTrace();
                }
            } finally {
                if (fecharStatement) {
                    Conexao.fecharStatement(st, stTemp);
                }
            }
        }
        return tabela;
    }


	/**
	 * Medication rows of the requisition, with branch and requisition as escaped text literals.
	 */
	private static String getSqlMedicamento(String codigoRequisicao, String filial){
		StringBuilder buf = new StringBuilder();
		buf.append("select a.mto_codigo as codigoMedicamento, ");
		buf.append("b.mto_descricao as descricaoMedicamento, ");
		buf.append("a.rem_dosagem as dosagemMedicamento, ");
		buf.append("a.rem_horadose as horaDosagemMedicamento, ");
		buf.append("a.rem_datadose as dataDosagemMedicamento from ");
		buf.append("requisicaoMedicamento a ");
		buf.append("left join medicamentos b ");
		buf.append("on a.fil_codigo = b.fil_codigo ");
		buf.append("and a.mto_codigo = b.mto_codigo "); 
		buf.append("where a.fil_codigo = ");
		buf.append(StringUtil.textoDBEscape(filial));
		buf.append(" and a.req_codigo = ");
		buf.append(StringUtil.textoDBEscape(codigoRequisicao));

		return buf.toString();
	}

	
/**
 * Appends the retification count query and the where clause to sqlTemp, runs it on stTemp, and
 * stores the count as text under atributo. The SQL alias is fixed, so atributo must be
 * resultadoRetificadoExame. sqlTemp must start empty because it is appended to, not reset.
 */
private static void executaConsultaSeparadaPerformance(Statement stTemp,HashMap<Object, Object> mapPerformance, StringBuilder  sqlTemp, String atributo, String where) throws SQLException{
		
		ResultSet rsTemp = null;
		
		sqlTemp.append(" select count(ehl_codigo) as resultadoRetificadoExame from examerequisicaohistoricolaudo ");
		rsTemp = stTemp.executeQuery(sqlTemp.append(where).toString());
		
		if(rsTemp.next()){
			mapPerformance.put(atributo, rsTemp.getString(atributo));
		}
		
	}

	
	/**
	 * Stores motive, user and date of the exam's latest retification, by ehl_datahora, in
	 * mapPerformance. Nothing is stored when there is none.
	 */
	private static void consultaDadosUltimaRetificacaoPerformance(Statement stTemp,HashMap<Object, Object> mapPerformance, StringBuilder  sqlTemp, String where) throws SQLException{
		
		ResultSet rsTemp = null;
		
		StringBuilder b  = new StringBuilder();
		b.append(" select ehl_motivo as motivoUltimaRetificacao, ");
		b.append(" usr_codigo as usuarioUltimaRetificacao, ");
		b.append(" ehl_datahora as dataHoraUltimaRetificacao ");
		b.append(" from examerequisicaohistoricolaudo ");
		b.append(where);
		b.append(" order by ehl_datahora desc limit 1 ");
		
		rsTemp = stTemp.executeQuery(b.toString());
		
		if(rsTemp.next()){
			mapPerformance.put("dataHoraUltimaRetificacao", rsTemp.getDate("dataHoraUltimaRetificacao"));
			mapPerformance.put("motivoUltimaRetificacao", rsTemp.getString("motivoUltimaRetificacao"));
			mapPerformance.put("usuarioUltimaRetificacao", rsTemp.getString("usuarioUltimaRetificacao"));
		}
		
	}

	
	/**
	 * Where clause on branch, requisition, exam and material, each as an escaped text literal.
	 * Both retification queries use it.
	 */
	private static String getCodicaoFilialExameMaterialRequisicao(String filial, String codigoRequisicao, String codigoExame, String codigoMaterial){
		StringBuilder sql = new StringBuilder(" where fil_codigo = ").append(StringUtil.textoDBEscape(filial));
		sql.append(" and req_codigo = ").append(StringUtil.textoDBEscape(codigoRequisicao)).append(" and exa_codigo = ").append(StringUtil.textoDBEscape(codigoExame)).append(" and mco_codigo = ").append(StringUtil.textoDBEscape(codigoMaterial)); 
		return sql.toString();
	}

	
	/**
	 * Union of the latest type A log row and the latest row of tipoAlteracao, each limited to one
	 * row. C and D sort after A, so the descending order puts that row first.
	 */
	private static String getSQLAlteracoes(String filial, String codigoRequisicao, String tipoAlteracao){
		StringBuilder sql = new StringBuilder();
		sql.append(" (select a.rlo_tipo, a.mva_codigo, a.rlo_descricaomotivo, a.rlo_datahora, b.mva_descricao ");
		sql.append(" from requisicaolog a left join motivoalteracao b on a.fil_codigo = b.fil_codigo and a.mva_codigo = b.mva_codigo ");
		sql.append(" where a.fil_codigo = ").append(StringUtil.textoDBEscape(filial));
		sql.append(" and a.req_codigo = ").append(StringUtil.textoDBEscape(codigoRequisicao));
		sql.append(" and a.rlo_tipo = ").append(StringUtil.textoDBEscape("A"));
		sql.append(" order by a.rlo_codigo desc limit 1 )");
		
		sql.append(" union ");
		
		sql.append(" (select a.rlo_tipo, a.mva_codigo, a.rlo_descricaomotivo, a.rlo_datahora, b.mva_descricao      ");
		sql.append(" from requisicaolog a left join motivoalteracao b on a.fil_codigo = b.fil_codigo and a.mva_codigo = b.mva_codigo ");
		sql.append(" where a.fil_codigo = ").append(StringUtil.textoDBEscape(filial));
		sql.append(" and a.req_codigo = ").append(StringUtil.textoDBEscape(codigoRequisicao));
		sql.append(" and a.rlo_tipo = ").append(StringUtil.textoDBEscape(tipoAlteracao));
		sql.append(" order by a.rlo_codigo desc limit 1 )");
		
		sql.append(" order by rlo_tipo desc "); 
		
		
		return sql.toString();
	}

	
	/**
	 * Opens two statements, gathers the data without letting the delegate close them, and closes
	 * both afterwards.
	 */
	public static Map<String, Object> getDadosExameRequisicao(String codigoRequisicao, String codigoExame, String codigoMaterial, String filial, boolean bloqueiaNomePaciente, boolean impressao) {
		Statement st = Conexao.getStatement();
		Statement stTemp = Conexao.getStatement();
		Map<String, Object> retorno = getDadosExameRequisicao2(st, stTemp, codigoRequisicao, codigoExame, codigoMaterial, filial, false, bloqueiaNomePaciente, impressao);
		DBUtil.fecharStatement(st, stTemp);
		return retorno;
	}

	
	public static Map<String, Object> getDadosExameRequisicao(Statement st, Statement stTemp, String codigoRequisicao, String codigoExame, String codigoMaterial, String filial, boolean fecharStatement, boolean bloqueiaNomePaciente, boolean impressao) {
		return getDadosExameRequisicao2(st, stTemp, codigoRequisicao, codigoExame, codigoMaterial, filial, fecharStatement, bloqueiaNomePaciente, true);
	}


	/**
	 * Uses the supplied header data and the global parameters, and never masks the patient's name.
	 */
	public static Map<String, Object> getDadosExameRequisicao(Statement st, Statement stTemp, String codigoRequisicao, String codigoExame, String codigoMaterial, String filial, boolean fecharStatement, Map<String, Object> dadosCabecalho, boolean impressao) {
		return getDadosExameRequisicao2(st, stTemp, codigoRequisicao, codigoExame, codigoMaterial, filial, fecharStatement, false, dadosCabecalho, true, ParametrosGerais.getConferencia(), false, ParametrosGerais.getPrecoMetodologia(), Variaveis.tipoFilialPadrao, Variaveis.login);
	}

	
	/**
	 * The caller decides name masking, the conference requirement and methodology pricing; branch
	 * type and login come from Variaveis.
	 */
	public static Map<String, Object> getDadosExameRequisicao(Statement st, Statement stTemp, String codigoRequisicao, String codigoExame, String codigoMaterial, String filial, boolean fecharStatement, Map<String, Object> dadosCabecalho, boolean bloquearNomePaciente, boolean exigirConferencia, boolean pesquisarPrecoPorMetodologia) {
		return getDadosExameRequisicao2(st, stTemp, codigoRequisicao, codigoExame, codigoMaterial, filial, fecharStatement, bloquearNomePaciente, dadosCabecalho, true, exigirConferencia, false, pesquisarPrecoPorMetodologia, Variaveis.tipoFilialPadrao, Variaveis.login);
	}

    /**
     * Older single-query form. One select joins requisition, exams, patient, branch and lookup
     * tables; prefetched values replace placeholder columns of the first row; and columns that are
     * null are left out of the map.
     */
    @Deprecated
    // Pegar os dados de um exame da requisição de vários exames de uma vez
    public static Map<String, Object> getDadosExameRequisicao_antigo(Statement st, Statement stTemp, String codigoRequisicao, String codigoExame, String codigoMaterial, String filial, boolean fecharStatement, boolean bloqueiaNomePaciente)
    {
        /** Dados de retorno */
        Map<String, Object> tabela = new HashMap<String, Object>();

        /** Se não tem um statement ou uma requisição */
        if ((st == null) || (codigoRequisicao == null) || (Funcoes.textoVazio(codigoRequisicao)))
            return tabela;

        /** Montador do comando SQL */
        StringBuffer buf = new StringBuffer();

        try
        {
            /** Montagem da consulta */
            buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
            buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_obs as obsRequisicao, a.req_totpago as totalPagoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, a.req_total as totalRequisicao,");
            buf.append("a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, a.req_idade as idadeRequisicao, a.req_anomes as anoMesRequisicao,");
            buf.append("a.req_matricula as matriculaRequisicao, a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao,");
            buf.append("a.req_altura as alturaRequisicao, a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao,");
            buf.append("a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, ");

            buf.append("a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, ");

            buf.append("a.req_guia as guiaRequisicao, a.req_complementodestino as complementoDestinoRequisicao, ");
            buf.append("null as dataPrimeiraColetaRequisicao, null as dataUltimaColetaRequisicao, null as datasColetaRequisicao, ");

            buf.append("a.req_descricaoproduto as descricaoProdutoRequisicao, a.req_datafabricacao as dataFabricacaoProdutoRequisicao,");
            buf.append("a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao, a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao,");
            buf.append("a.req_numeroloteproduto as numeroLoteProdutoRequisicao, a.req_datavalidade as dataValidadeProdutoRequisicao,");
            buf.append("a.req_marcaproduto as marcaProdutoRequisicao, a.req_lacreproduto as lacreProdutoRequisicao,");
            buf.append("a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao, a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao,");
            buf.append("a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao, a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao,");
            buf.append("a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao, a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao,");
            buf.append("a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao, a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao,");
            buf.append("a.req_partidaproduto as partidaProdutoRequisicao, '' as hashResultado, ");
            buf.append("a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao, a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao, ");
            buf.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, unm.unm_descricao as descricaoUnidadeProdutoRequisicao, ");
            buf.append("tmc.tmc_descricao as descricaoTipoMaterialColeta, tmc.tmc_codigo as codigoTipoMaterialColeta, ");
            buf.append("tmc.tmc_valorincerteza as valorIncertezaTipoMaterialColeta, ");

            buf.append("a.req_datacoletaproduto as dataColetaProdutoRequisicao, ");
            buf.append("a.req_horacoletaproduto as horaColetaProdutoRequisicao, ");
            buf.append("a.req_datarecebimentoproduto as dataRecebimentoProdutoRequisicao, ");
            buf.append("a.req_horarecebimentoproduto as horaRecebimentoProdutoRequisicao, ");
            buf.append("a.req_localcoletaproduto as localColetaProdutoRequisicao, ");

            buf.append("a.req_nrsolicitacaoproduto as numeroSolicitacaoProdutoRequisicao, ");

            /** Preenchidos depois da consulta */
            buf.append("'' as dataUltimoExameDigitadoRequisicao, '' as dataUltimoExameConferidoRequisicao, ");

            /** Quantidade de retificações do resultado do exame */
            buf.append(" (select count(ehl_codigo) from examerequisicaohistoricolaudo where fil_codigo = b.fil_codigo and req_codigo = b.req_codigo and exa_codigo = b.exa_codigo and mco_codigo = b.mco_codigo) as resultadoRetificadoExame, ");

            if (Variaveis.tipoFilialPadrao.equals("A"))
            {
                /** Os responsáveis da empresa */
                buf.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
                buf.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");
                buf.append("pco.pco_nome as nomeResponsavelRequisicao_, pco.pco_fone as foneResponsavelRequisicao_,");
                buf.append("pco.pco_cargo as cargoResponsavelRequisicao_, pco.pco_email as emailResponsavelRequisicao_, ");
                buf.append("ent.ent_fantasia as nomeResponsavelRequisicao, ent.ent_fone as foneResponsavelRequisicao,");
                buf.append("ent.ent_cargo as cargoResponsavelRequisicao, ent.ent_email as emailResponsavelRequisicao, ");
            }

            buf.append("a.req_anoprpproduto as anoPRPProdutoRequisicao, a.req_cicloprpproduto as cicloPRPProdutoRequisicao, ");
            buf.append("a.req_amostraprpproduto as amostraPRPProdutoRequisicao, a.req_amostrasupprpproduto as amostraSupervisaoPRPProdutoRequisicao, ");
            buf.append("a.req_horainicioturnoprpproduto as horaInicioTurnoPRPProdutoRequisicao, a.req_linhaprpproduto as linhaPRPProdutoRequisicao, ");
            buf.append("a.req_volumeabateprpproduto as volumeAbatePRPProdutoRequisicao, a.req_turnoprpproduto as turnoPRPProdutoRequisicao, ");
            buf.append("a.req_areaproduto as areaProdutoRequisicao, ");

            buf.append("j.bai_codigocobranca as codigoBairroCobrancaPaciente, t2.bai_descricao as descricaoBairroCobrancaPaciente,");
            buf.append("j.cid_codigocobranca as codigoCidadeCobrancaPaciente, o2.cid_nome as descricaoCidadeCobrancaPaciente, o2.cid_uf as estadoCidadeCobrancaPaciente,");
            buf.append("j.pac_razaosocial as razaoSocialPaciente, j.pac_cnpj as cnpjPaciente, j.pac_ie as inscricaoEstadualPaciente,");
            buf.append("j.pac_proprietario as proprietarioPaciente, j.pac_sif as sifPaciente, j.pac_enderecocobranca as enderecoCobrancaPaciente, j.pac_tipologradouroendcobranca as tipoLogradouroCobrancaPaciente, j.pac_numeroenderecocobranca as numeroEnderecoCobrancaPaciente, ");
            buf.append("j.pac_complementocobranca as complementoCobrancaPaciente, j.pac_cepcobranca as cepCobrancaPaciente, j.pac_fonecobranca as foneCobrancaPaciente,");
            buf.append("j.pac_responsavelcobranca as responsavelCobrancaPaciente, ");

            /** Exclusivo para o paciente Animal */
            buf.append("j.pac_pelagem as pelagemPaciente, ");
            if (Variaveis.tipoFilialPadrao.equals("V"))
            {
                buf.append("especie.epc_codigo as codigoEspecie, especie.epc_descricao as descricaoEspecie, especie.epc_cientifico as cientificoEspecie, ");
                buf.append("raca.rac_codigo as codigoRaca, raca.rac_descricao as descricaoRaca, raca.rac_cientifico as cientificoRaca, ");
            }

            buf.append("a.sit_codigo as codigoSituacao, g.sit_descricao as descricaoSituacao, ");
            buf.append("a.usr_codigo as codigoUsuario, h.usr_nome as nomeUsuario, h.usr_assinatura as assinaturaUsuario, ");
            buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, ");
            buf.append("a.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");
            buf.append("k.cid_codigo as codigoCidadeConvenio, k.cid_nome as descricaoCidadeConvenio, k.cid_uf as estadoCidadeConvenio, ");
            buf.append("l.cid_codigo as codigoCidadeMedico, l.cid_nome as descricaoCidadeMedico, l.cid_uf as estadoCidadeMedico, ");
            buf.append("m.cid_codigo as codigoCidadeDestino, m.cid_nome as descricaoCidadeDestino, m.cid_uf as estadoCidadeDestino, ");
            buf.append("n.cid_codigo as codigoCidadeColeta, n.cid_nome as descricaoCidadeColeta, n.cid_uf as estadoCidadeColeta, ");
            buf.append("o.cid_codigo as codigoCidadePaciente, o.cid_nome as descricaoCidadePaciente, o.cid_uf as estadoCidadePaciente, ");
            buf.append("p.bai_codigo as codigoBairroConvenio, p.bai_descricao as descricaoBairroConvenio, ");
            buf.append("q.bai_codigo as codigoBairroMedico, q.bai_descricao as descricaoBairroMedico, ");
            buf.append("r.bai_codigo as codigoBairroDestino, r.bai_descricao as descricaoBairroDestino, ");
            buf.append("s.bai_codigo as codigoBairroColeta, s.bai_descricao as descricaoBairroColeta, ");
            buf.append("t.bai_codigo as codigoBairroPaciente, t.bai_descricao as descricaoBairroPaciente, ");
            buf.append("a.des_codigo as codigoDestino, e.des_descricao as descricaoDestino, e.des_endereco as enderecoDestino, e.des_complemento as complementoDestino,e.des_cep as cepDestino, e.des_fone as foneDestino, ");
            buf.append("a.col_codigo as codigoColeta, f.col_descricao as descricaoColeta, f.col_endereco as enderecoColeta, f.col_complemento as complementoColeta, f.col_cep as cepColeta, f.col_fone as foneColeta, ");
            buf.append("uns.uns_codigo as codigoUnidadeSaude, uns.uns_descricao as descricaoUnidadeSaude, uns.uns_endereco as enderecoUnidadeSaude, uns.uns_complemento as complementoUnidadeSaude, uns.uns_cep as cepUnidadeSaude, uns.uns_fone as foneUnidadeSaude, ");
            buf.append("a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, ");
            buf.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial, ");
            buf.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial, ");
            buf.append("d.med_conselho as conselhoMedico, d.med_crm as crmMedico, d.med_uf as estadoCrmMedico, d.med_nome as nomeMedico, d.med_abrev as tratamentoMedico, d.med_endereco as enderecoMedico,d.med_tipologradouroendereco as tipoLogradouroMedico, d.med_numeroendereco as numeroCadastroMedico, d.med_complemento as complementoMedico, d.med_cep as cepMedico, d.med_fone as foneMedico, d.med_celular as celularMedico, d.med_fax as faxMedico, d.med_email as emailMedico, d.med_site as siteMedico, ");
            buf.append("c.con_codigo as codigoConvenio, c.con_fantasia as fantasiaConvenio, c.con_razao as razaoSocialConvenio, c.con_endereco as enderecoConvenio, c.con_numeroendereco as numeroEnderecoConvenio, c.con_tipologradouroendereco as tipoLogradouroConvenio, c.con_complemento as complementoConvenio, c.con_cep as cepConvenio, c.con_fone as foneConvenio, c.con_email1 as email1Convenio, c.con_email2 as email2Convenio, c.con_site as siteConvenio, ");
            if (bloqueiaNomePaciente)
                buf.append("j.pac_codigo as codigoPaciente, 'Visualização não permitida' as nomePaciente, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente, ");
            else
                buf.append("j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente, ");
            buf.append("j.pac_idade as idadePaciente, j.pac_anomes as anoMesPaciente, j.pac_diabetico as diabeticoPaciente, j.pac_fumante as fumantePaciente, ");
            buf.append("j.pac_profissao as profissaoPaciente, j.pac_rg as rgPaciente, j.pac_cpf as cpfPaciente, j.pac_estcivil as estadoCivilPaciente, j.pac_dum as dumPaciente, j.pac_fone as fonePaciente, j.pac_celular as celularPaciente, j.pac_fax as faxPaciente, j.pac_fonecomercial as foneComercialPaciente, ");
            buf.append("pac_tipologradouroendereco as tipoLogradouroEndereco, j.pac_endereco as enderecoPaciente, j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_complemento as complementoPaciente, j.pac_cep as cepPaciente, j.pac_email as emailPaciente, j.pac_fonecontato as foneContatoPaciente, j.pac_nomecontato as contatoPaciente, b.exr_vlrch as valorCH, ");
            buf.append("j.pac_mae as maePaciente, j.pac_pai as paiPaciente, ");

            /** Tempo de jejum: o intervalo, se informado; senão, o tempo de jejum */
            buf.append("CASE WHEN b.exr_intervaloJejum is null then TO_CHAR(b.exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(b.exr_intervaloJejum,'HH24:MI:SS') end as tempoJejumExame, ");

            buf.append("b.exr_tempodiurese as tempoDiureseExame, b.exr_volumediurese as volumeDiureseExame, b.exr_matexterno as materialExternoExame, ");
            buf.append("b.exa_codigo as codigoExame, w.exa_descricao as descricaoExame, b.exr_vlrchexame as ambExame, b.exr_vlrchexame as chExame, b.exr_vlrexame as valorExame, b.exr_vlrmaterial as valorMateriaisExame, b.exr_situacao as situacaoExame, g.sit_descricao as descricaoSituacaoExame, ");
            buf.append("v.mco_descricao as descricaoMaterial, v.mco_codigo as codigoMaterial, v.mco_abreviatura as abreviaturaMaterial, b.exr_datamaterial as dataColetaExame, b.exr_datamaterial as horaColetaExame, ");
            buf.append("u.emc_referencia as valorReferenciaExame, ");
            buf.append("b.usr_codmaterial as usuarioColetaExame, prazo.prz_descricao as descricaoPrazo, prazo.prz_codigo as codigoPrazo, ");
            buf.append("metodo.met_codigo as codigoMetodo, metodo.met_referencia as referenciaMetodo, ");
            buf.append("w.exa_soa as codigoSOAExame, w.exa_coa as codigoCOAExame, null as dataPrimeiraImpressaoRequisicao, ");
            buf.append("w.exa_inmetro as certificadoInmetroExame, false as possuiExameCertificadoInmetro, ");

            buf.append("0 as quantidadeAlteracoesRequisicao, 0 as quantidadeAlteracoesComConferenciaRequisicao, ");
            buf.append("null as codigoUltimoMotivoAlteracao, '' as descricaoUltimoMotivoAlteracao, null as dataUltimoMotivoAlteracao, '' as motivoUltimoMotivoAlteracao, ");
            buf.append("null as codigoUltimoMotivoAlteracaoComConferenciaRequisicao, '' as descricaoUltimoMotivoAlteracaoComConferenciaRequisicao, null as dataUltimoMotivoAlteracaoComConferenciaRequisicao, '' as motivoUltimoMotivoAlteracaoComConferenciaRequisicao, ");

            buf.append("false as examesIncompletosRequisicao, ");
            buf.append("coalesce(b.exr_urgente, false) as urgenteExame, ");
            buf.append("metodo.met_descricao as descricaoMetodo, b.exr_descricaomaterial as materialInformadoExame, b.exr_dataentregaprev as dataEntregaExame, b.exr_dataentregaprev as horaEntregaExame, b.exr_datadigita as dataDigitacaoExame, b.exr_dataassina as dataConferenciaExame, ");

            /** Quem digitou o exame */
            buf.append("usudig.usr_codigo as codigoUsuarioDigitacao, usudig.usr_nome as nomeUsuarioDigitacao, usudig.usr_assinatura as assinaturaUsuarioDigitacao, ");

            /** Quem assinou o exame */
            buf.append("usuass.usr_codigo as codigoUsuarioConferencia, usuass.usr_nome as nomeUsuarioConferencia, usuass.usr_assinatura as assinaturaUsuarioConferencia, b.exr_codautorizacao as autorizacaoExame, ");

            /** O usuário logado */
            buf.append("usulog.usr_codigo as codigoUsuarioLogado, usulog.usr_nome as nomeUsuarioLogado, usulog.usr_assinatura as assinaturaUsuarioLogado, ");

            /** Dados do setor */
            buf.append("setores.set_codigo as codigoSetorExamePadrao, setores.set_descricao as descricaoSetorExamePadrao, setores.set_responsavel as responsavelSetorExamePadrao, setores.set_sigla as siglaSetorExamePadrao ");

            buf.append("from requisicao a ");
            buf.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("left join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
            if (Variaveis.tipoFilialPadrao.equals("A"))
                buf.append("left join pacientescontatos pco on a.fil_codigo = pco.fil_codigo and a.pac_codigo = pco.pac_codigo and a.pco_codigo = pco.pco_codigo ");
            buf.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and a.med_crm = d.med_crm and a.med_uf = d.med_uf ");
            buf.append("left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
            buf.append("left join examematcoleta u on b.fil_codigo = u.fil_codigo and b.exa_codigo = u.exa_codigo and b.mco_codigo = u.mco_codigo ");
            buf.append("left join materialcoleta v on u.fil_codigo = v.fil_codigo and u.mco_codigo = v.mco_codigo ");
            buf.append("left join tipomaterialcoleta tmc on v.fil_codigo = tmc.fil_codigo and v.tmc_codigo = tmc.tmc_codigo ");
            buf.append("left join exames w on b.fil_codigo = w.fil_codigo and b.exa_codigo = w.exa_codigo ");
            buf.append("left join examesetor examesetor on w.fil_codigo = examesetor.fil_codigo and w.exa_codigo = examesetor.exa_codigo and examesetor.ese_default = true ");
            buf.append("left join prazoentrega prazo on u.fil_codigo = prazo.fil_codigo and u.prz_codigo = prazo.prz_codigo ");
            buf.append("left join metodologia metodo on u.fil_codigo = metodo.fil_codigo and u.met_codigo = metodo.met_codigo ");
            buf.append("left join destino e on a.fil_codigo = e.fil_codigo and a.des_codigo = e.des_codigo ");
            buf.append("left join coletas f on a.fil_codigo = f.fil_codigo and a.col_codigo = f.col_codigo ");
            buf.append("left join situacao g on a.fil_codigo = g.fil_codigo and a.sit_codigo = g.sit_codigo ");
            buf.append("left join usuario h on upper(a.usr_codigo) = h.usr_codigo ");
            buf.append("left join usuario usudig on usudig.usr_codigo = b.usr_coddigitador ");
            buf.append("left join usuario usuass on usuass.usr_codigo = b.usr_codassina ");
            // The login is quoted, with its single quotes doubled, before it is spliced in.
            buf.append("left join usuario usulog on usulog.usr_codigo = '").append(String.valueOf(Variaveis.login).replace("'", "''")).append("'");
            
            buf.append("left join cidades k on c.fil_codigo = k.fil_codigo and c.cid_codigo = k.cid_codigo ");
            buf.append("left join cidades l on d.fil_codigo = l.fil_codigo and d.cid_codigo = l.cid_codigo ");
            buf.append("left join cidades m on e.fil_codigo = m.fil_codigo and e.cid_codigo = m.cid_codigo ");
            buf.append("left join cidades n on f.fil_codigo = n.fil_codigo and f.cid_codigo = n.cid_codigo ");
            buf.append("left join cidades o on j.fil_codigo = o.fil_codigo and j.cid_codigo = o.cid_codigo ");
            buf.append("left join cidades o2 on j.fil_codigo = o2.fil_codigo and j.cid_codigocobranca = o2.cid_codigo ");
            buf.append("left join bairro p on c.fil_codigo = p.fil_codigo and c.bai_codigo = p.bai_codigo ");
            buf.append("left join bairro q on d.fil_codigo = q.fil_codigo and d.bai_codigo = q.bai_codigo ");
            buf.append("left join bairro r on e.fil_codigo = r.fil_codigo and e.bai_codigo = r.bai_codigo ");
            buf.append("left join bairro s on f.fil_codigo = s.fil_codigo and f.bai_codigo = s.bai_codigo ");
            buf.append("left join bairro t on j.fil_codigo = t.fil_codigo and j.bai_codigo = t.bai_codigo ");
            buf.append("left join bairro t2 on j.fil_codigo = t2.fil_codigo and j.bai_codigocobranca = t2.bai_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
            buf.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
            buf.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
            buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
            buf.append("left join setores setores on examesetor.fil_codigo = setores.fil_codigo and examesetor.set_codigo = setores.set_codigo ");
            buf.append("left join unidademedida unm on a.fil_codigo = unm.fil_codigo and a.unm_codigo = unm.unm_codigo ");
            buf.append("left join unidadesaude uns on a.fil_codigo = uns.fil_codigo and a.uns_codigo = uns.uns_codigo ");

            if (Variaveis.tipoFilialPadrao.equals("A"))
            {
                buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
                buf.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
            }

            /** Se for requisição de exame veterinário */
            if (Variaveis.tipoFilialPadrao.equals("V"))
            {
                buf.append("left join especie on j.fil_codigo = especie.fil_codigo and j.epc_codigo = especie.epc_codigo ");
                buf.append("left join raca on especie.fil_codigo = raca.fil_codigo and especie.epc_codigo = raca.epc_codigo and j.rac_codigo = raca.rac_codigo ");
            }

            // literal quotes both values, so they compare as text.
            buf.append("where a.fil_codigo = ").append(literal(filial)).append(" and a.req_codigo = ").append(literal(codigoRequisicao));

            /** Se foi informado um exame e um material */
            if ((codigoExame != null) && (codigoMaterial != null) && (codigoExame.length() > 0) && (codigoMaterial.length() > 0))
                buf.append(" and b.exa_codigo = '").append(codigoExame.replace("'", "''")).append("' and b.mco_codigo = ").append(literal(codigoMaterial));

            /** Data do último exame digitado */
            Date dataUltimaDigitacao = Impressao.pegaUltimaDataExameRequisicao(st, filial, codigoRequisicao, "exr_datadigita");

            /** Data do último exame conferido */
            Date dataUltimaConferencia = Impressao.pegaUltimaDataExameRequisicao(st, filial, codigoRequisicao, "exr_dataassina");

            /** Data da última coleta */
            Date dataUltimaColeta = Impressao.pegaUltimaDataExameRequisicao(st, filial, codigoRequisicao, "exr_datamaterial");

            /** Data da primeira coleta */
            Date dataPrimeiraColeta = Impressao.pegaPrimeiraDataExameRequisicao(st, filial, codigoRequisicao);

            /** Data da primeira impressão */
            Date dataPrimeiraImpressao = Impressao.pegaPrimeiraDataHistoricoSituacoes(stTemp, filial, codigoRequisicao, "I");

            /** Flag: se a requisição possui exames incompletos */
            boolean temExamesIncompletos = Impressao.verificaExamesEmAndamento(st, filial, codigoRequisicao);

            /** Flag: se os exames da requisição possuem certificação de qualidade Inmetro */
            boolean temExamesCertificadosInmetro = Impressao.verificaExamesCertificadosInmetro(st, filial, codigoRequisicao);

            /** Quantidade de vezes que a requisição foi alterada */
            int quantidadeAlteracoesRequisicao = Impressao.getQuantidadeAlteracoesRequisicao(st, filial, codigoRequisicao);

            /** Quantidade de vezes que a requisição foi alterada (com conferência) */
            int quantidadeAlteracoesComConferenciaRequisicao = Impressao.getQuantidadeAlteracoesRequisicaoComConferencia(st, filial, codigoRequisicao);

            /** As datas de coleta dos exames */
            String datasColeta = Impressao.pegaDatasColetaExames(st, filial, codigoRequisicao);

            /** Último registro de alteração */
            Registro alteracoes = Impressao.getDadosAlteracoesRequisicao(stTemp, filial, codigoRequisicao);

            /** Último registro de alteração (com conferência) */
            Registro alteracoesComConferencia = Impressao.getDadosAlteracoesRequisicaoComConferencia(stTemp, filial, codigoRequisicao);

            // Only the first row is used, and the hash is read for that row's exam and material.
            ResultSet res = st.executeQuery(buf.toString());
            if (res.next())
            {
                /** Os metadados do comando SQL */
                ResultSetMetaData meta = res.getMetaData();

                /** Hash do resultado do exame da primeira linha */
                String hashResultado = Impressao.pegaHashExameRequisicao(stTemp, filial, codigoRequisicao, res.getString("codigoExame"), res.getString("codigoMaterial"));

                for (int i = 1; i <= meta.getColumnCount(); i++)
                {
                    /** Nome do parâmetro */
                    String campo = meta.getColumnName(i);

                    /** Valor do parâmetro */
                    Object valor = res.getObject(campo);

                    if (campo.equalsIgnoreCase("idadePaciente") && (res.getDate("dataNascimentoPaciente") != null))
                        tabela.put(campo, Funcoes.calculaIdade(Funcoes.formataData(res.getDate("dataNascimentoPaciente")), false));
                    else if (campo.equalsIgnoreCase("anoMesPaciente") && (res.getDate("dataNascimentoPaciente") != null))
                        tabela.put(campo, Funcoes.calculaAnoMes(Funcoes.formataData(res.getDate("dataNascimentoPaciente"))));
                    else if (campo.equalsIgnoreCase("fumantePaciente"))
                        tabela.put(campo, Tipos.tipoFumanteDiabetico(res.getString("fumantePaciente")));
                    else if (campo.equalsIgnoreCase("diabeticoPaciente"))
                        tabela.put(campo, Tipos.tipoFumanteDiabetico(res.getString("diabeticoPaciente")));
                    else if (campo.equalsIgnoreCase("dataUltimoExameDigitadoRequisicao"))
                        tabela.put(campo, dataUltimaDigitacao);
                    else if (campo.equalsIgnoreCase("dataUltimoExameConferidoRequisicao"))
                        tabela.put(campo, dataUltimaConferencia);
                    else if (campo.equalsIgnoreCase("dataPrimeiraColetaRequisicao"))
                        tabela.put(campo, dataPrimeiraColeta);
                    else if (campo.equalsIgnoreCase("dataUltimaColetaRequisicao"))
                        tabela.put(campo, dataUltimaColeta);
                    else if (campo.equalsIgnoreCase("datasColetaRequisicao"))
                        tabela.put(campo, datasColeta);
                    else if (campo.equalsIgnoreCase("examesIncompletosRequisicao"))
                        tabela.put(campo, temExamesIncompletos);
                    else if (campo.equalsIgnoreCase("dataPrimeiraImpressaoRequisicao"))
                        tabela.put(campo, dataPrimeiraImpressao);
                    else if (campo.equalsIgnoreCase("possuiExameCertificadoInmetro"))
                        tabela.put(campo, temExamesCertificadosInmetro);
                    else if (campo.equalsIgnoreCase("quantidadeAlteracoesRequisicao"))
                        tabela.put(campo, quantidadeAlteracoesRequisicao);
                    else if (campo.equalsIgnoreCase("quantidadeAlteracoesComConferenciaRequisicao"))
                        tabela.put(campo, quantidadeAlteracoesComConferenciaRequisicao);
                    else if (campo.equalsIgnoreCase("codigoUltimoMotivoAlteracao"))
                        tabela.put(campo, (alteracoes != null ? alteracoes.getValor("mva_codigo") : null));
                    else if (campo.equalsIgnoreCase("descricaoUltimoMotivoAlteracao"))
                        tabela.put(campo, (alteracoes != null ? alteracoes.getValor("mva_descricao") : null));
                    else if (campo.equalsIgnoreCase("dataUltimoMotivoAlteracao"))
                        tabela.put(campo, (alteracoes != null ? alteracoes.getValor("rlo_datahora") : null));
                    else if (campo.equalsIgnoreCase("motivoUltimoMotivoAlteracao"))
                        tabela.put(campo, (alteracoes != null ? alteracoes.getValor("rlo_descricaomotivo") : null));
                    else if (campo.equalsIgnoreCase("codigoUltimoMotivoAlteracaoComConferenciaRequisicao"))
                        tabela.put(campo, (alteracoesComConferencia != null ? alteracoesComConferencia.getValor("mva_codigo") : null));
                    else if (campo.equalsIgnoreCase("descricaoUltimoMotivoAlteracaoComConferenciaRequisicao"))
                        tabela.put(campo, (alteracoesComConferencia != null ? alteracoesComConferencia.getValor("mva_descricao") : null));
                    else if (campo.equalsIgnoreCase("dataUltimoMotivoAlteracaoComConferenciaRequisicao"))
                        tabela.put(campo, (alteracoesComConferencia != null ? alteracoesComConferencia.getValor("rlo_datahora") : null));
                    else if (campo.equalsIgnoreCase("motivoUltimoMotivoAlteracaoComConferenciaRequisicao"))
                        tabela.put(campo, (alteracoesComConferencia != null ? alteracoesComConferencia.getValor("rlo_descricaomotivo") : null));
                    else if (campo.equalsIgnoreCase("tempoDiureseExame"))
                        tabela.put(campo, res.getString("tempoDiureseExame"));
                    else if (campo.equalsIgnoreCase("hashResultado"))
                        tabela.put(campo, hashResultado);
                    else if (campo.equalsIgnoreCase("descricaoSetorExamePadrao"))
                        tabela.put(campo, res.getString("descricaoSetorExamePadrao"));
                    else if (valor != null)
                        tabela.put(campo, res.getObject(campo));
                }
            }

            /** Medicamentos da requisição */
            buf.delete(0, buf.length());
            buf.append("select a.mto_codigo as codigoMedicamento, b.mto_descricao as descricaoMedicamento, ");
            buf.append("a.rem_dosagem as dosagemMedicamento, a.rem_horadose as horaDosagemMedicamento, ");
            buf.append("a.rem_datadose as dataDosagemMedicamento from requisicaoMedicamento a ");
            buf.append("left join medicamentos b on a.fil_codigo = b.fil_codigo and a.mto_codigo = b.mto_codigo ");
            buf.append("where a.fil_codigo = ").append(literal(filial)).append(" and a.req_codigo = ").append(literal(codigoRequisicao));

            try
            {
                res = st.executeQuery(buf.toString());

                /** Contador */
                int n = 1;

                // At most ten medications, suffixed 01 to 10.
                while (res.next() && (n <= 10))
                {
                    /** O código do campo */
                    String codigo = Funcoes.formataDecimal("00", n++);

                    tabela.put("codigoMedicamento" + codigo, res.getObject("codigoMedicamento"));
                    tabela.put("descricaoMedicamento" + codigo, res.getObject("descricaoMedicamento"));
                    tabela.put("dosagemMedicamento" + codigo, res.getObject("dosagemMedicamento"));
                    tabela.put("horaDosagemMedicamento" + codigo, res.getObject("horaDosagemMedicamento"));
                    tabela.put("dataDosagemMedicamento" + codigo, res.getObject("dataDosagemMedicamento"));
                }

                /** Data atual */
                tabela.put("dataAtual", new Date());
            }
            finally
            {
                if (res != null)
                    res.close();
            }
        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameUtil: 1157 \n" + buf.toString());
        }
        finally
        {
            if (fecharStatement)
                Conexao.fecharStatement(st, stTemp);
        }

        return tabela;
    }


    // Literal SQL de um valor, entre aspas e com as aspas internas duplicadas
    private static String literal(String valor)
    {
        // Example: d'agua becomes 'd''agua'. A null value becomes the bare word null, not a quoted
        // string.
        if (valor == null)
            return "null";
        return "'" + valor.replace("'", "''") + "'";
    }


    /**
     * Obtains a statement and passes the global parameters; the delegate closes that statement
     * when it finishes.
     */
    public static List<ResultadoAnterior> getResultadosAnterioresExame(final String filial, String codigoRequisicao, String codPaciente, String codExame, String codMaterial, String codMetodo) {
        Statement st = Conexao.getStatement();

        return getResultadosAnterioresExame(st, filial, codigoRequisicao, codPaciente, codExame, codMaterial, codMetodo,
                ParametrosGerais.isPesquisarAnterioresAutocopiaPaciente(), ParametrosGerais.getCopiaPaciente(), ParametrosGerais.isUtilizaMetodoParaBuscarResultadoAnterior(),
                ParametrosGerais.getOrdenarExamesAnteriores(), Variaveis.filialPadrao, Variaveis.tipoFilialPadrao);
    }


    /**
     * Lists previous results of the same exam and material for the patient, within the branches
     * verificaFilial allows. The current requisition is excluded, and other methods too when
     * configured. Rows of one multi-guide group are reduced to the lowest requisition, and each
     * result XML gets a requisicao element appended. Errors are shown and leave the list as
     * filled; the prepared statement and st are closed at the end.
     */
    public static List<ResultadoAnterior> getResultadosAnterioresExame(Statement st, String filial, String codigoRequisicao, String codPaciente, String codExame, String codMaterial, String codMetodo,
            boolean pesquisarAnterioresAutocopiaPaciente, String dadosAutocopiaPaciente, boolean pesquisarMetodoResultadoAnterior, String ordemResultadosAnteriores, String filialPadrao,
            String tipoFilialPadrao) {
        List<ResultadoAnterior> resAnt = new ArrayList<>();

        if (codExame != null) {
            StringBuilder bui = new StringBuilder();
            PreparedStatement ps = null;

            if (st != null) {
                try {
                    ArrayList<String> filiais = new ArrayList<>();
                    filiais = ExameUtil.verificaFilial(filial, filialPadrao, pesquisarAnterioresAutocopiaPaciente, dadosAutocopiaPaciente);

                    bui.append("select a.exc_resultado, a.req_codigo, true as utilizar, b.met_codigo, a.met_codigo as met_kodigo, a.fil_codigo, a.exa_codigo, a.mco_codigo, a.pac_codigo from examescontrole a ");
                    bui.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
                    bui.append(" where a.fil_codigo in (");
                    for (int i = 0; i < filiais.size(); i++) {
                        if (i > 0) {
                            bui.append(", ");
                        }
                        // Branch codes from verificaFilial are spliced into the IN list as they
                        // are.
                        bui.append(filiais.get(i));
                    }
                    // Patient, material, requisition and method are bound through setCodigo as
                    // BIGINT, so they must be numeric text; a null binds SQL NULL.
                    List<String> parametros = new ArrayList<>();
                    bui.append(") and a.pac_codigo = ?");
                    parametros.add(codPaciente);

                    // The exam code is quoted, with inner quotes doubled.
                    bui.append(" and a.exa_codigo = '").append(codExame.replace("'", "''")).append("' ");
                    bui.append(" and a.mco_codigo = ?");
                    parametros.add(codMaterial);

                    if (!Funcoes.textoVazio(codigoRequisicao)) {
                        bui.append(" and b.req_codigo != ?");
                        parametros.add(codigoRequisicao);
                    }
                    if (pesquisarMetodoResultadoAnterior) {
                        bui.append(" and coalesce(a.met_codigo, b.met_codigo) =  ?");
                        parametros.add(codMetodo);
                    }
                    // C orders oldest first; anything else orders newest first. Food branches cap
                    // the list at fifty rows.
                    if (ordemResultadosAnteriores.equals("C")) {
                        bui.append(" order by a.exc_data, a.exc_hora ");
                    } else {
                        bui.append(" order by a.exc_data desc, a.exc_hora desc");
                    }
                    if (tipoFilialPadrao.equals("A")) {
                        bui.append(" limit 50 ");
                    }

                    ps = st.getConnection().prepareStatement(bui.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    for (int p = 0; p < parametros.size(); p++) {
                        setCodigo(ps, p + 1, parametros.get(p));
                    }
                    ResultSet rs = ps.executeQuery();
                    ModeloResultSet mrs = new ModeloResultSet(rs);

                    if (mrs.getRowCount() > 0) {
                        // LACO PARA VERIFICAR SE OS EXAMES ANTERIORES PERTENCEM A MESMA MULTI GUIA 
                        for (int i = 0; i < mrs.getRowCount(); i++) {
                            // For each row, the multi-guide requisitions of its requisition are
                            // gathered over all allowed branches. If one of them is the current
                            // requisition, the row is dropped. Otherwise every still-used row
                            // whose requisition is in the group and is higher than this row's is
                            // dropped. Rows 10 and 11 of one group therefore keep only 10.
                            Registro r = mrs.getRegistro(i);
                            if (Funcoes.textoVazio(r.getString("met_kodigo"))) {
                                atualizaMetodoExamesControle(st, r);
                            }
                            Integer multiguias[] = null;
                            for (String f : filiais) {
                                Integer[] tmp = RecepcaoUtil.verificaMultiGuias(st, f, r.getString("req_codigo"), false, false);
                                if (tmp != null) {
                                    if (multiguias == null) {
                                        multiguias = tmp.clone();
                                    } else {
                                        multiguias = ArraysUtil.concatenar(multiguias, tmp);
                                    }
                                }
                            }
                            if (multiguias != null && multiguias.length > 0) {
                                int requisicaoAtual = r.getInt("req_codigo");
                                for (Integer reqMulti : multiguias) {
                                    for (int k = 0; k < mrs.getRowCount(); k++) {
                                        if (Funcoes.isNumeric(codigoRequisicao) && reqMulti == Integer.parseInt(codigoRequisicao)) {
                                            r.setValor("utilizar", false);
                                        } else if (mrs.getRegistro(k).getBoolean("utilizar") && mrs.getRegistro(k).getInt("req_codigo") == reqMulti
                                                && mrs.getRegistro(k).getInt("req_codigo") > requisicaoAtual) {
                                            mrs.getRegistro(k).setValor("utilizar", false);
                                        }
                                    }
                                }
                            }
                        }

                        // The appended requisicao element lets calculaMediaResultadoAnteriores
                        // read the requisition back from the XML; date and time come from
                        // dataResultado and horaResultado.
                        Integer ordem = 1;
                        for (int i = 0; i < mrs.getRowCount(); i++) {
                            if (mrs.getRegistro(i).getBoolean("utilizar")) {
                                String xmlResultado = mrs.getRegistro(i).getString("exc_resultado");
                                StringBuilder res = new StringBuilder(xmlResultado);
                                res.append("<").append("requisicao").append(">");
                                res.append(mrs.getRegistro(i).getString("req_codigo"));
                                res.append("</").append("requisicao").append(">");
                                // ResultadoAnterior keeps the requisition number, the augmented
                                // XML and the result's date and time.
                                resAnt.add(new ResultadoAnterior(mrs.getRegistro(i).getInt("req_codigo"), res.toString(),getDataHoraExame(xmlResultado)));
                                ordem++;
                            }
                        }
                    }
                } catch (Exception e) {
                	ErrorLogger.mostraMensagem(null,e.getMessage(), e.getStackTrace(),"ExameUtil: 1198 \n" + bui.toString());
                } finally {
                    fecharPreparedStatement(ps);
                    Conexao.fecharStatement(st);
                }
            }
        }
        return resAnt;
    }


    
    /**
     * Combines the date of dataResultado with the hour and minute of horaResultado; seconds and
     * milliseconds come from the parsed date.
     */
    private static Date getDataHoraExame(String xmlResultado) {
    	Date data = StringUtil.getDataDeString(StringUtil.getValor(xmlResultado, "dataResultado"));
		Date hora = StringUtil.getHoraMinuto(xmlResultado, "horaResultado");
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		c.set(Calendar.HOUR_OF_DAY,hora.getHours());
		c.set(Calendar.MINUTE,hora.getMinutes());
		return c.getTime(); 
    }


    /**
     * Binds a numeric code as a long after trimming, or SQL NULL for null. Non-numeric text throws
     * NumberFormatException, which the callers' catch turns into an error message.
     */
    private static void setCodigo(PreparedStatement ps, int indice, String codigo) throws SQLException {
        if (codigo == null) {
            ps.setNull(indice, Types.BIGINT);
        } else {
            ps.setLong(indice, Long.parseLong(codigo.trim()));
        }
    }


    /**
     * Closes quietly; a failure on close is ignored.
     */
    private static void fecharPreparedStatement(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                // nada a fazer ao fechar
            }
        }
    }

    
    /**
     * Obtains a statement and passes the global parameters; branch type A caps the list at fifty.
     */
    public static Map<Integer, String> getResultadosAnteriores(String filial, String codigoRequisicao, String codPaciente, String codExame, String codMaterial, String codMetodo) {
        return getResultadosAnteriores(
                filial, codigoRequisicao,codPaciente, codExame, codMaterial, codMetodo,
                Conexao.getStatement(), ParametrosGerais.isUtilizaMetodoParaBuscarResultadoAnterior(), ParametrosGerais.getOrdenarExamesAnteriores(),
                Variaveis.tipoFilialPadrao.equals("A"), ParametrosGerais.isPesquisarAnterioresAutocopiaPaciente(),
                ParametrosGerais.getCopiaPaciente(), Variaveis.filialPadrao);
    }


    /**
     * Same selection and multi-guide filtering as getResultadosAnterioresExame, except that each
     * row's multi-guide group is read for that row's own branch. Returns the result XML keyed 1,
     * 2, 3 and so on, in query order (LinkedHashMap). Only the PreparedStatement is closed here;
     * st stays with the caller.
     */
    public static Map<Integer, String> getResultadosAnteriores(String filial, String codigoRequisicao, String codPaciente, String codExame, String codMaterial, String codMetodo,
            Statement st, boolean utilizaMetodoParaBuscarResultadoAnterior, String ordenarExamesAnteriores,
            boolean isAlimentos, boolean pesquisarAnterioresAutocopiaPaciente, String copiaPaciente, String filialPadrao) {
        Map<Integer, String> resAnt = new LinkedHashMap<>();

        if (codExame != null) {
            StringBuilder bui = new StringBuilder();
            PreparedStatement ps = null;

            if (st != null) {
                try {
                    ArrayList<String> filiais = new ArrayList<>();
                    filiais = ExameUtil.verificaFilial(filial, filialPadrao, pesquisarAnterioresAutocopiaPaciente, copiaPaciente);

                    bui.append("select a.exc_resultado, a.req_codigo, true as utilizar, b.met_codigo, a.met_codigo as met_kodigo, a.fil_codigo, a.exa_codigo, a.mco_codigo, a.pac_codigo from examescontrole a ");
                    bui.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
                    bui.append(" where a.fil_codigo in (");
                    for (int i = 0; i < filiais.size(); i++) {
                        if (i > 0) {
                            bui.append(", ");
                        }
                        bui.append(filiais.get(i));
                    }
                    List<String> parametros = new ArrayList<>();
                    bui.append(") and a.pac_codigo = ?");
                    parametros.add(codPaciente);

                    bui.append(" and a.exa_codigo = '").append(codExame.replace("'", "''")).append("' ");
                    bui.append(" and a.mco_codigo = ?");
                    parametros.add(codMaterial);
                    if (!Funcoes.textoVazio(codigoRequisicao)) {
                        bui.append(" and b.req_codigo != ?");
                        parametros.add(codigoRequisicao);
                    }
                    if (utilizaMetodoParaBuscarResultadoAnterior) {
                        bui.append(" and coalesce(a.met_codigo, b.met_codigo) =  ?");
                        parametros.add(codMetodo);
                    }

                    if (ordenarExamesAnteriores.equals("C")) {
                        bui.append(" order by a.exc_data, a.exc_hora ");
                    } else {
                        bui.append(" order by a.exc_data desc, a.exc_hora desc");
                    }
                    if (isAlimentos) {
                        bui.append(" limit 50 ");
                    }

                    // setPoolable is only a hint to the driver and does not change the query.
                    st.setPoolable(true);
                    ps = st.getConnection().prepareStatement(bui.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    for (int p = 0; p < parametros.size(); p++) {
                        setCodigo(ps, p + 1, parametros.get(p));
                    }
                    ResultSet rs = ps.executeQuery();

                    ModeloResultSet mrs = new ModeloResultSet(rs);

                    if (mrs.getRowCount() > 0) {

                        // LACO PARA VERIFICAR SE OS EXAMES ANTERIORES PERTENCEM A MESMA MULTI GUIA 
                        for (int i = 0; i < mrs.getRowCount(); i++) {
                            Registro r = mrs.getRegistro(i);
                            if (Funcoes.textoVazio(r.getString("met_kodigo"))) {
                                atualizaMetodoExamesControle(st, r);
                            }
                            Integer multiguias[] = RecepcaoUtil.verificaMultiGuias(st, r.getString("fil_codigo"), r.getString("req_codigo"), false, false);
                            if (multiguias != null && multiguias.length > 0) {
                                int requisicaoAtual = r.getInt("req_codigo");
                                for (Integer reqMulti : multiguias) {
                                    for (int k = 0; k < mrs.getRowCount(); k++) {
                                        if (Funcoes.isNumeric(codigoRequisicao) && reqMulti == Integer.parseInt(codigoRequisicao)) {
                                            r.setValor("utilizar", false);
                                        } else if (mrs.getRegistro(k).getBoolean("utilizar") && mrs.getRegistro(k).getInt("req_codigo") == reqMulti
                                                && mrs.getRegistro(k).getInt("req_codigo") > requisicaoAtual) {
                                            mrs.getRegistro(k).setValor("utilizar", false);
                                        }
                                    }
                                }
                            }
                        }

                        Integer ordem = 1;
                        for (int i = 0; i < mrs.getRowCount(); i++) {
                            if (mrs.getRegistro(i).getBoolean("utilizar")) {
                                StringBuilder res = new StringBuilder(mrs.getRegistro(i).getString("exc_resultado"));
                                res.append("<").append("requisicao").append(">");
                                res.append(mrs.getRegistro(i).getString("req_codigo"));
                                res.append("</").append("requisicao").append(">");
                                resAnt.put(ordem, res.toString());
                                ordem++;
                            }
                        }
                    }
                } catch (Exception e) {
                	ErrorLogger.mostraMensagem(null,e.getMessage(), e.getStackTrace(),"ExameUtil: 1198 \n" + bui.toString());
                } finally {
                    fecharPreparedStatement(ps);
                }
            }
        }
        return resAnt;
    }


    /**
     * Averages previous results per field for automatic conference. qtdeMinResultados is both the
     * minimum needed and how many of the newest results are averaged; it defaults to all results
     * found. A field qualifies when its component is a ComponenteEditor marked for previous
     * results, and gets a DadosConferenciaAutomatica with mean, band and values used. Returns
     * null, with a motive in dadosMedia, when there are no previous results, too few, or no
     * previous-result field in the layout.
     */
    public static HashMap<String, DadosConferenciaAutomatica> calculaMediaResultadoAnteriores(String filial, String codigoRequisicao, String codPaciente, String codExame, String codMaterial,
            String codMetodo, String formato, DadosConferenciaAutomatica dadosMedia) {

        List<ResultadoAnterior> anteriores = getResultadosAnterioresExame(filial, codigoRequisicao, codPaciente, codExame, codMaterial, codMetodo);
        if (anteriores != null && !anteriores.isEmpty()) {
            // camposNoLaudo lists the previous-result fields of the current layout, componentes
            // holds its field definitions, and parametros carries the conferenciaAutomatica
            // settings with calculation type and minimum count.
            Map<String, String> camposNoLaudo = Resultado.getCamposResultadoAnterior(formato);
            Map<String, Componente> componentes = ExameUtil.getComponents(formato);
            String parametros = ExameUtil.getParametrosLayoutExame(formato);
            String conferenciaAutomatica = StringUtil.getValor(parametros, "conferenciaAutomatica");
            String tipoCalculo = StringUtil.limpaCdata(StringUtil.getValor(conferenciaAutomatica, "tipoCalculo"));
            // The minimum is read from the conferenciaAutomatica parameters after CDATA is
            // stripped. When absent, every previous result found is used.
            Integer qtdeResultadoAnterior = StringUtil.getInt(StringUtil.limpaCdata(conferenciaAutomatica), "qtdeMinResultados");
            if (qtdeResultadoAnterior == null) {
                qtdeResultadoAnterior = anteriores.size();
            }
            HashMap<String, DadosConferenciaAutomatica> listaCamposProcessados = new HashMap<>();

            // The shortage check runs only while dadosMedia has no motive yet.
            if (qtdeResultadoAnterior != null && Funcoes.textoVazio(dadosMedia.getMotivo())) {
                if (anteriores.size() < qtdeResultadoAnterior) {
                    dadosMedia.setMotivo("Não foi possível conferir, pois a quantidade de resultados anteriores não atinge o limite informado.");
                    return null;
                }
            }

            if (camposNoLaudo.isEmpty()) {
                dadosMedia.setMotivo("Não foi possível conferir, pois nenhum campo de resultado anterior foi encontrado no resultado.");
                return null;
            }
            int scale = 0;

            for (Map.Entry<String, String> campoNoLaudo : camposNoLaudo.entrySet()) {
                // Field names are compared in lower case, and dataResultado and fields already
                // handled are skipped.
                String campo = campoNoLaudo.getValue().toLowerCase();
                if (campo.equalsIgnoreCase("dataResultado") || listaCamposProcessados.containsKey(campo)) {
                    continue;
                }
                ComponenteEditor editor = null;
                if (componentes.containsKey(campo)) {
                    Componente c = componentes.get(campo);
                    if (!c.getResultadoAnterior()) {
                        continue;
                    }
                    if (c instanceof ComponenteEditor) {
                        editor = (ComponenteEditor) c;
                    }
                }
                if (editor == null) {
                    continue;
                }

                BigDecimal valorResAnterior = new BigDecimal(0);
                int contaResultadoAnterior = 0;
                List<ResultadoAnterior> resultadosAnterior = new ArrayList<>();

                // Sorted newest first, so the loop below takes the qtde newest results.
                Collections.sort(anteriores, (ResultadoAnterior a1, ResultadoAnterior a2) -> a2.getDataHora().compareTo(a1.getDataHora()));

                if (anteriores != null) {
                    int contadorIndex = anteriores.size() - qtdeResultadoAnterior;
                    for (int i = 0; i < qtdeResultadoAnterior; i++) {
                        contaResultadoAnterior++;
                        if (anteriores.size() > contadorIndex) {
                            ResultadoAnterior resAnterior = anteriores.get(i);
                            String valor = null;
                            // A tagResultado set on the editor locates the value through that
                            // attribute. Otherwise, or when nothing is found that way, the element
                            // named after the field is read.
                            if (!Funcoes.textoVazio(editor.getTagResultado()) && !editor.getTagResultado().equalsIgnoreCase("null")) {
                                valor = StringUtil.getValorAtributoTagCampo("tagResultado".toLowerCase(), editor.getTagResultado().toLowerCase(), resAnterior.getResultado());
                            }
                            if (Funcoes.textoVazio(valor)) {
                                valor = StringUtil.getValor(resAnterior.getResultado(), campo);
                            }

                            DadosConferenciaAutomatica conferencia = new DadosConferenciaAutomatica();
                            conferencia.setCampo(campo);
                            conferencia.setTipoCalculo(tipoCalculo);
                            conferencia.setTagResultado(editor.getTagResultado());
                            conferencia.setQtdeResultadoAnterior(qtdeResultadoAnterior);

                            // A non-numeric previous value ends the field with a motive and no
                            // average.
                            if (!Funcoes.isNumeric(valor)) {
                                conferencia.setMotivo("A média não pode ser calculada pois o valor não é numérico");
                                listaCamposProcessados.put(campo.toLowerCase(), conferencia);
                                break;
                            }
                            valor = Funcoes.limpaDecimal(valor);
                            valorResAnterior = valorResAnterior.add(new BigDecimal(valor));
                            String dataResAnt = StringUtil.getValor(resAnterior.getResultado(), "dataResultado");
                            String horaResAnt = StringUtil.getValor(resAnterior.getResultado(), "horaResultado");
                            String reqResAnt = StringUtil.getValor(resAnterior.getResultado(), "requisicao");
                            // Each value used is kept with its requisition and date-time for the
                            // log.
                            resultadosAnterior.add(new ResultadoAnterior(Integer.parseInt(reqResAnt), valor, Funcoes.stringToDate("dd/MM/yyyy HH:mm", String.format("%s %s", dataResAnt, horaResAnt))));

                            // After the last value, the mean is computed with DECIMAL64 precision,
                            // and the band is mean plus or minus mean times p/100. Values 10, 12
                            // and 14 with 10% give a mean of 12 and a band of 10.8 to 13.2.
                            if (!listaCamposProcessados.containsKey(campo) && (contaResultadoAnterior == qtdeResultadoAnterior)) {

                                scale = calcularScalePelaMascara(componentes, campo);
                                valorResAnterior = valorResAnterior.divide(new BigDecimal(qtdeResultadoAnterior), MathContext.DECIMAL64);
                                // The variation percentage comes from the editor's configuration,
                                // with a decimal comma normalized.
                                String percVariacao = Funcoes.limpaDecimal(editor.getPercentualDeVariacao().getPercentualVariacao());
                                BigDecimal valorPercVariacao = valorResAnterior.divide(new BigDecimal(100)).multiply(new BigDecimal(percVariacao));
                                BigDecimal acresPercVariacao = valorResAnterior.add(valorPercVariacao);
                                BigDecimal subtPercVariacao = valorResAnterior.subtract(valorPercVariacao);

                                conferencia.setMedia((valorResAnterior));
                                conferencia.setMediaAcrescimoPercentualVariacao(acresPercVariacao);
                                conferencia.setMediaSubtracaoPercentualVariacao(subtPercVariacao);
                                conferencia.setPercentualVariacao(editor.getPercentualDeVariacao().getPercentualVariacao());
                                conferencia.addAnteriores(resultadosAnterior);

                                listaCamposProcessados.put(campo.toLowerCase(), conferencia);
                            }
                        }
                    }
                }
            }

            // Nothing was processed and there is no earlier motive: the layout's fields matched
            // none of the previous results.
            if (Funcoes.textoVazio(dadosMedia.getMotivo()) && listaCamposProcessados.size() == 0) {
                dadosMedia.setMotivo("Não foi possível conferir, pois não há campos no resultado anterior que satisfaçam os campos do layout atual.");
            }

            return listaCamposProcessados;
        } else {
            dadosMedia.setMotivo("Não foi possível conferir, pois nenhum resultado anterior foi encontrado.");
            return null;
        }
       
    }


    /**
     * Scale taken from the field's mask; see the overload below.
     */
    private static int calcularScalePelaMascara(Map<String, Componente> componentes, String nomeCampo) {
        return calcularScalePelaMascara(componentes.get(nomeCampo));
    }


    /**
     * Number of characters after the last comma of a Campo's mask, so "999,99" gives 2. A mask
     * without a comma, or a component that is not a Campo, gives 0.
     */
    private static int calcularScalePelaMascara(Componente componente) {
        int scale = 0;
        if (componente instanceof Campo) {
            Campo campo = (Campo) componente;
            String mascara = campo.getMascara();
            if (mascara.contains(",")) {
                String[] separados = campo.getMascara().split(",");
                scale = separados[separados.length - 1].length();
            }

        }
        return scale;
    }


    /**
     * Decides whether a typed result passes automatic conference and records a log block per
     * field. For average-based calculation types, the averages come from
     * calculaMediaResultadoAnteriores. Each field is then checked against the average band and/or
     * normal values through validaResultadoTipoCalculo. The result is true only when at least one
     * checked field was recorded and none failed; log and outcome are appended to
     * interfaceexamerequisicao.
     */
    public static boolean validarResultadoDeConferenciaAutomatica(String fil_codigo, String req_codigo, String pac_codigo, String exa_codigo, String mco_codigo, String mco_codigoReal, String int_codigo, Resultado valores) {
        String parametros = StringUtil.getValor(valores.getResultado(), "parametros");
        String xml = StringUtil.getValor(parametros, "conferenciaAutomatica");
        String tipoCalculo = StringUtil.limpaCdata(StringUtil.getValor(xml, "tipoCalculo"));
        DadosConferenciaAutomatica media = new DadosConferenciaAutomatica();
        try {
            // mco_codigoReal is used as the method code for the description. If the lookup fails,
            // the description stays empty and is later replaced by that code alone.
            MetodologiaVO met = (MetodologiaVO) new MetodologiaService().getVO(fil_codigo, mco_codigoReal);
            media.setMetodo(met.getCodigo() + " - " + met.getDescricao());
        } catch (Exception e) {
        }
        HashMap<String, DadosConferenciaAutomatica> dadosConferencia = null;
        boolean isCalculouMedia = false;
        // isCalculouMedia records whether the type needs averages: Média, Valores normais e média,
        // or Valores normais ou média.
        if (isCalculouMedia = (tipoCalculo.equalsIgnoreCase("Média")
                || tipoCalculo.equalsIgnoreCase("Valores normais e média")
                || tipoCalculo.equalsIgnoreCase("Valores normais ou média"))) {
            dadosConferencia = calculaMediaResultadoAnteriores(fil_codigo, req_codigo, pac_codigo, exa_codigo, mco_codigo, mco_codigoReal, valores.getResultado(), media);
        }
        Map<String, Componente> comps = getComponents(valores.getResultado());
        List<Component> componentes = valores.getComponentes();
        StringBuilder log = new StringBuilder();
        ArrayList<Boolean> camposValidados = new ArrayList<Boolean>();
        boolean isCampoValidado;
        BigDecimal valorResultado;
        // Components are visited in HashMap order, which is not fixed.
        for (String key : comps.keySet()) {
            valorResultado = new BigDecimal(0);
            isCampoValidado = false;
            Componente comp = comps.get(key);
            // A field is examined when no averages are involved, when it uses previous results, or
            // when it is an expression configured for automatic conference.
            if (!isCalculouMedia
                    || (comp.getResultadoAnterior())
                    || (comp instanceof Expressao && ((Expressao) comp).getConferenciaAutomatica().equalsIgnoreCase("Sim"))) {

                media.setCampo(comp.getNome());
                media.setTipoCalculo(tipoCalculo);
                if (Funcoes.textoVazio(media.getMetodo())) {
                    media.setMetodo(mco_codigoReal);
                }
                // confAutomatica means the field or expression is itself configured with Sim for
                // automatic conference.
                boolean confAutomatica = (comp instanceof Campo && ((Campo) comp).getConferenciaAutomatica().equalsIgnoreCase("Sim")
                        || (comp instanceof Expressao && ((Expressao) comp).getConferenciaAutomatica().equalsIgnoreCase("Sim")));
                // Sem média calculada para o campo: registra no log como não conferido
                if (!tipoCalculo.equalsIgnoreCase("Valores normais ou média")
                        && ((dadosConferencia == null && isCalculouMedia)
                        || (dadosConferencia != null && !dadosConferencia.containsKey(comp.getNome().toLowerCase()) && confAutomatica))) {
                    montaLogConferenciaAutomatica(isCampoValidado, media, log, (!Funcoes.textoVazio(comp.getValorResultado()) ? comp.getValorResultado() : "0"), comp);
                    // Only fields configured for automatic conference count as a failure; the
                    // others are merely logged.
                    if (confAutomatica) {
                        camposValidados.add(isCampoValidado);
                    }
                    continue;
                }
                if (dadosConferencia != null) {
                    // From here on, media is the field's own result from the averages, or a fresh
                    // object when the field had none.
                    media = dadosConferencia.get(comp.getNome().toLowerCase());
                    if (media == null) {
                        media = new DadosConferenciaAutomatica();
                        media.setCampo(comp.getNome());
                        media.setTipoCalculo(tipoCalculo);
                    }
                }

                valorResultado = getValorResultadoExpressao(valorResultado, comp);

                Component c = null;
                boolean isValidaCampo = confAutomatica;
                // Finds the on-screen component with the same name. For normal-value types, its
                // owner's configuration decides whether the field is checked and supplies the
                // normal values.
                for (Component com : componentes) {
                    if (com.getName().toLowerCase().equalsIgnoreCase(comp.getNome())) {
                        CampoDigitacao campo;
                        ExpressaoDigitacao expressao;
                        c = com;
                        if (tipoCalculo.equalsIgnoreCase("Valores normais ou média")
                                || tipoCalculo.equalsIgnoreCase("Valores normais")
                                || tipoCalculo.equalsIgnoreCase("Valores normais e média")) {
                        	 if (com instanceof CampoDigitacao
                                     && (campo = (CampoDigitacao) com) != null
                                     && campo.getDono() instanceof Campo) {
                                 isValidaCampo = ((Campo) campo.getDono()).getConferenciaAutomatica().equalsIgnoreCase("sim");
                                 media.setValoresNormais(campo.getValoresNormais());
                             }

                             if (com instanceof ExpressaoDigitacao
                                     && (expressao = (ExpressaoDigitacao) com) != null
                                     && expressao.getDono() instanceof Componente) {
                                 isValidaCampo = ((Expressao) expressao.getDono()).getConferenciaAutomatica().equalsIgnoreCase("sim");
                                 media.setValoresNormais(expressao.getValoresNormais());
                             }

                            if (com instanceof TextoEstatico) {
                                isValidaCampo = false;
                            }

                            if (isValidaCampo && !tipoCalculo.equalsIgnoreCase("Média")) {
                                if (Funcoes.textoVazio(media.getValoresNormais())) {
                                    media.setMotivo("Não foi possível conferir automaticamente, pois não existe valores normais configurados.");
                                }
                            } else {
                                media.setMotivo("Campo não configurado para conferência automática.");
                            }
                        }
                        break;
                    }
                }

                // A field that is not to be checked counts as passed, but it is added to the list
                // only when checked. Such fields therefore never make the result true on their
                // own.
                if (!isValidaCampo) {
                    isCampoValidado = true;
                } else if (isValidaCampo && valorResultado != null) {
                    // Checked fields are validated and then logged, whatever the outcome.
                    isCampoValidado = validaResultadoTipoCalculo(c, valorResultado, media, comp);
                    montaLogConferenciaAutomatica(isCampoValidado, media, log, (!Funcoes.textoVazio(comp.getValorResultado()) ? comp.getValorResultado() : "0"), comp);
                }

                if (media != null && isValidaCampo) {
                    camposValidados.add(isCampoValidado);
                }
            }
        }
        // An empty list, meaning no checked field, also yields false.
        boolean isValidado = !camposValidados.isEmpty() && !camposValidados.contains(false);

        // The outcome is written even when it is false.
        gravaLogConferenciaAutomatica(fil_codigo, req_codigo, exa_codigo, mco_codigo, int_codigo, log.toString(), isValidado);
        return isValidado;
    }


    /**
     * Reads the component's typed value as a number, with a comma taken as the decimal point, so
     * "12,5" becomes 12.5. This applies to plain components and to expressions that use previous
     * results. Otherwise, or for non-numeric text, valorResultado comes back unchanged.
     */
    private static BigDecimal getValorResultadoExpressao(BigDecimal valorResultado, Componente comp) {
        if ((comp instanceof AbstractComponente
                && !(comp instanceof Expressao))
                || (comp instanceof Expressao && ((Expressao) comp).getResultadoAnterior())) {
            if (!Funcoes.textoVazio(comp.getValorResultado())) {
                String valor = comp.getValorResultado().replace(',', '.');
                if (Funcoes.isNumeric(valor)) {
                    valorResultado = new BigDecimal(valor);
                }
            }
        }
        return valorResultado;
    }


    /**
     * Decides for one component, under normal-value calculation types, whether it is checked. The
     * owner's conference setting decides; static texts and data components are never checked. A
     * motive is set when no normal values exist or when the field is not configured.
     */
    private static boolean validaCamposValoresNormais(String tipoCalculo, DadosConferenciaAutomatica media, boolean isValidaCampo, Component com) {
        if (tipoCalculo.equalsIgnoreCase("Valores normais")
                || tipoCalculo.equalsIgnoreCase("Valores normais")
                || tipoCalculo.equalsIgnoreCase("Valores normais e média")) {
            ExpressaoDigitacao expressao;
            CampoDigitacao campo;
            if (com instanceof CampoDigitacao
                    && (campo = (CampoDigitacao) com) != null
                    && campo.getDono() instanceof Campo) {
                isValidaCampo = ((Campo) campo.getDono()).getConferenciaAutomatica().equalsIgnoreCase("sim");
                media.setValoresNormais(campo.getValoresNormais());
            }

            if (com instanceof ExpressaoDigitacao
                    && (expressao = (ExpressaoDigitacao) com) != null
                    && expressao.getDono() instanceof Componente) {
                isValidaCampo = ((Expressao) expressao.getDono()).getConferenciaAutomatica().equalsIgnoreCase("sim");
                media.setValoresNormais(expressao.getValoresNormais());
            }

            if (com instanceof TextoEstatico || com instanceof DadosDigitacao) {
                isValidaCampo = false;
            }

            if (isValidaCampo && !tipoCalculo.equalsIgnoreCase("Média")) {
                if (Funcoes.textoVazio(media.getValoresNormais())) {
                    media.setMotivo("Não foi possível conferir automaticamente, pois não existe valores normais configurados.");
                }
            } else {
                media.setMotivo("Campo não configurado para conferência automática.");
            }
        }
        return isValidaCampo;
    }


    /**
     *
     * @param filCodigo Código da filial
     * @param reqCodigo Código da requisição
     * @param exaCodigo Código do exame
     * @param mcoCodigo Código da metodologia do exame
     * @param int_codigo Código do sequencial para identificar a interface
     * @param logExtra Texto extra para o log de validação do exame.
     */
    public static void removeConferenciaAutomatica(String filCodigo, String reqCodigo, String exaCodigo, String mcoCodigo, String int_codigo, String logExtra) {
        // Appends a removal line with the current time and user to the log and marks the exam as
        // not conferred automatically.
        StringBuilder log = new StringBuilder(logExtra);
        log.append("Data/Hora: ").append(Funcoes.formataData("dd/MM/yyyy HH:mm", Funcoes.getDataHoraAtual()));
        log.append(".\nRemovido validação do exame pelo usuário ").append(Variaveis.login).append("\n=================\n");
        gravaLogConferenciaAutomatica(filCodigo, reqCodigo, exaCodigo, mcoCodigo, int_codigo, log.toString(), false);
    }


    /**
     * Appends log to the interface row's existing text, treated as empty when null, and stores the
     * outcome. It uses a statement of its own, closed in finally; errors are shown.
     */
    public static void gravaLogConferenciaAutomatica(String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo, String int_codigo, String log, boolean isValidado) {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        StringBuilder where = new StringBuilder();
        where.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(fil_codigo));
        where.append("   and req_codigo = ").append(StringUtil.textoDBEscape(req_codigo));
        where.append("   and exa_codigo = ").append(StringUtil.textoDBEscape(exa_codigo)).append(" ");
        where.append("   and mco_codigo = ").append(StringUtil.textoDBEscape(mco_codigo));
        where.append("   and int_codigo = ").append(StringUtil.textoDBEscape(int_codigo));
        try {
            buf.append("update interfaceexamerequisicao set ier_logconfautomatica = coalesce(ier_logconfautomatica, '')||");
            buf.append(StringUtil.textoDBEscape(log));
            // The boolean is appended as the SQL literal true or false.
            buf.append(" , ier_confautomatica = ").append(isValidado);
            buf.append(where);
            Conexao.executeUpdate(fil_codigo, st, buf.toString());
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar o log de conferência automática.\n" + e.getMessage(), e.getStackTrace());
            return;
        } finally {
            Conexao.fecharStatement(st);
        }
    }


    /**
     * Delegates to the performance variant.
     */
    public static void atualizaDadosConferenciaAutomatica(String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo, String int_codigo) {
        atualizaDadosConferenciaAutomaticaPerformance(fil_codigo, req_codigo, exa_codigo, mco_codigo, int_codigo);
    }


    /**
     * Copies log and outcome of the interface row into the exam result and the exam line. Both
     * values are read before the first update runs, because running an update on the same
     * statement closes the open result. The updates match branch, requisition, exam and material
     * only, without the interface code.
     */
    public static void atualizaDadosConferenciaAutomaticaPerformance(String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo, String int_codigo) {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder("select coalesce(ier_confautomatica, false) as ier_confautomatica, ier_logconfautomatica from interfaceexamerequisicao");
        StringBuilder where = new StringBuilder();
        where.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(fil_codigo));
        where.append("   and req_codigo = ").append(StringUtil.textoDBEscape(req_codigo));
        where.append("   and exa_codigo = ").append(StringUtil.textoDBEscape(exa_codigo)).append(" ");
        where.append("   and mco_codigo = ").append(StringUtil.textoDBEscape(mco_codigo));
        buf.append(where).append("   and int_codigo = ").append(StringUtil.textoDBEscape(int_codigo));
        try {
            ResultSet rs = Conexao.executeQueryPerformance(st, buf);
            if (rs.next()) {
                boolean conferidoAutomaticamente = rs.getBoolean("ier_confautomatica");
                buf.setLength(0);
                buf.append("update examerequisicaoresultado set ert_logconfautomatica = ").append(StringUtil.textoDBEscape(rs.getString("ier_logconfautomatica")));
                buf.append(where);
                Conexao.executeUpdatePerformance(fil_codigo, st, buf.toString());
                buf.setLength(0);
                buf.append("update examerequisicao set exr_confautomatica = ").append(conferidoAutomaticamente);
                buf.append(where);
                Conexao.executeUpdatePerformance(fil_codigo, st, buf.toString());
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar o log de conferência automática.\n" + e.getMessage(), e.getStackTrace());
        }
    }


    /**
     * Appends one field's block: field, result tag, time, calculation type, method parameter,
     * method, and normal values (except for Média). Then come the average data, typed value and
     * outcome, plus the motive when the field was not conferred. A separator line ends the block.
     */
    private static void montaLogConferenciaAutomatica(boolean isValidado, DadosConferenciaAutomatica calculo, StringBuilder log, String valorResultado, Componente comp) {
        log.append("Campo: ").append(calculo.getCampo());
        log.append(".\nTag de resultado: ").append(Funcoes.textoVazio(calculo.getTagResultado()) ? "Não configurada" : calculo.getTagResultado());
        log.append(".\nData/Hora: ").append(Funcoes.formataData("dd/MM/yyyy HH:mm", Funcoes.getDataHoraAtual()));
        log.append(".\nTipo cálculo: ").append(calculo.getTipoCalculo());
        log.append(".\nParâm. Utiliza metodologia ao buscar resultados anteriores: ").append(ParametrosGerais.isUtilizaMetodoParaBuscarResultadoAnterior() ? "Sim" : "Não");
        if (!Funcoes.textoVazio(calculo.getMetodo())) {
            log.append(".\nMétodo: ").append(calculo.getMetodo());
        }
        if (!calculo.getTipoCalculo().equalsIgnoreCase("Média")) {
            log.append(".\nValores normais: ").append(Funcoes.textoVazio(calculo.getValoresNormais()) ? "Não configurados" : calculo.getValoresNormais());
        }
        adicionarNoLogValoresDeCalculoNaoNormais(calculo, log, comp);
        log.append(".\nValor digitado: ").append(valorResultado);
        log.append(".\nConferido: ").append(isValidado ? "SIM" : "NÃO");
        if (!isValidado && !Funcoes.textoVazio(calculo.getMotivo())) {
            log.append(".\nMotivo: ").append(calculo.getMotivo());
        }
        log.append("\n=================\n");
    }


    /**
     * For every type except Valores normais: the previous results used, the mean and band
     * truncated to the mask's decimals, and the number of previous results.
     */
    private static void adicionarNoLogValoresDeCalculoNaoNormais(DadosConferenciaAutomatica calculo, StringBuilder log, Componente comp) {
        if (!calculo.getTipoCalculo().equalsIgnoreCase("Valores normais")) {
            int decimaisMascara = calcularCasasDecimaisMascara(comp);
            if (!calculo.getAnteriores().isEmpty()) {
                log.append(".\nResultados utilizado para o cálculo:");
                for (ResultadoAnterior resAnt : calculo.getAnteriores()) {
                    log.append(".\n").append(resAnt.toString());
                }
            }
            if (calculo.getMedia() != null) {
                // ROUND_DOWN truncates the mean for display, so 12.349 with two decimals shows as
                // 12.34.
                log.append(".\nMédia: ").append(Funcoes.formataDecimal(calculo.getMedia().setScale(decimaisMascara, BigDecimal.ROUND_DOWN).doubleValue(), decimaisMascara));
            }
            if (calculo.getMediaAcrescimoPercentualVariacao() != null
                    && calculo.getMediaSubtracaoPercentualVariacao() != null) {
                log.append(".\nVariação: ").append(calculo.getPercentualVariacao()).append("% - ");
                log.append(Funcoes.formataDecimal(calculo.getMediaSubtracaoPercentualVariacao().setScale(decimaisMascara, BigDecimal.ROUND_DOWN).doubleValue(), decimaisMascara)).append(" a ");
                log.append(Funcoes.formataDecimal(calculo.getMediaAcrescimoPercentualVariacao().setScale(decimaisMascara, BigDecimal.ROUND_DOWN).doubleValue(), decimaisMascara));
            }
            if (calculo.getQtdeResultadoAnterior() > 0) {
                log.append(".\nQtde. Resultados Anteriores: ").append(calculo.getQtdeResultadoAnterior());
            }
        }
    }


    /**
     * Decimals after the last comma of the mask, as in calcularScalePelaMascara, but also for
     * CampoDigitacao; 0 without a mask or a comma.
     */
    private static int calcularCasasDecimaisMascara(Componente comp) {
        String mascara = "";
        if (comp instanceof CampoDigitacao) {
            mascara = ((CampoDigitacao) comp).getMascara();
        } else if (comp instanceof Campo) {
            mascara = ((Campo) comp).getMascara();
        }

        int decimaisMascara = 0;
        if (!Funcoes.textoVazio(mascara) && mascara.contains(",")) {
            String[] mascaraSeparada = mascara.split(",");
            decimaisMascara = mascaraSeparada[mascaraSeparada.length - 1].length();
        }
        return decimaisMascara;
    }

  /**
   * Checks one value. A field whose owner is not configured passes with a motive. With a full
   * average and an average-based type, the band is mean minus to mean plus variation, truncated to
   * the mask's decimals and inclusive. "e média" needs band and normal values, "ou média" either,
   * and Média only the band. Valores normais, or "ou média" without an average, uses the
   * component's own normal-value check. A missing average otherwise, or type Desativada, fails.
   */
  private static boolean validaResultadoTipoCalculo(Component comp, BigDecimal valorResultado, DadosConferenciaAutomatica media, Componente componente) {
    String motivo = "";
    String valores = "";
    boolean isValidado = false;
    // isNull is true when media itself or any of its average values is missing.
    boolean isNull = media == null || media.getMediaSubtracaoPercentualVariacao() == null || media.getMediaAcrescimoPercentualVariacao() == null || media.getMedia() == null;
    if (comp instanceof CampoDigitacao && ((CampoDigitacao)comp).getDono() instanceof Campo && !((Campo)((CampoDigitacao)comp).getDono()).getConferenciaAutomatica().equalsIgnoreCase("sim")) {
      motivo = "Campo não configurado para validação automática.";
      isValidado = true;
    } else if (comp instanceof ExpressaoDigitacao && ((ExpressaoDigitacao)comp).getDono() instanceof Expressao && !((Expressao)((ExpressaoDigitacao)comp).getDono()).getConferenciaAutomatica().equalsIgnoreCase("sim")) {
      motivo = "Campo não configurado para validação automática.";
      isValidado = true;
    } else if (!isNull && (media.getTipoCalculo().equalsIgnoreCase("Média") || media.getTipoCalculo().equalsIgnoreCase("Valores normais ou média") || media.getTipoCalculo().equalsIgnoreCase("Valores normais e média")))
    {
      int scale = calcularScalePelaMascara(componente);

      // Example: a band of 10.8 to 13.2 with scale 1 accepts 13.2 and rejects 13.25.
      boolean isMedia = valorResultado.doubleValue() >= media.getMediaSubtracaoPercentualVariacao().setScale(scale, BigDecimal.ROUND_DOWN).doubleValue() && valorResultado.doubleValue() <= media.getMediaAcrescimoPercentualVariacao().setScale(scale, BigDecimal.ROUND_DOWN).doubleValue();
      boolean isValoresNormais = false; 
      if (!isMedia) {
        if (!Funcoes.textoVazio(media.getValoresNormais())){
          // Normal values are read as "min a max", split at the first letter a, with exclusive
          // bounds: "3,5 a 7,0" accepts 5 but not 3.5.
          int index = media.getValoresNormais().indexOf("a");
          String minAbsurdo = media.getValoresNormais().substring(0, index).trim().replace(",", ".");
          String maxAbsurdo = media.getValoresNormais().substring(index + 1).trim().replace(",", ".");
          
          if (valorResultado.doubleValue() > Double.parseDouble(minAbsurdo) && valorResultado.doubleValue() < Double.parseDouble(maxAbsurdo)) {
            isValoresNormais = true;
          }
        }
      }
      
      // When the component is a CampoDigitacao or ExpressaoDigitacao with a matching owner, its
      // own validarValoresConferenciaAutomatica result replaces the range parsed above.
      if (comp instanceof CampoDigitacao && ((CampoDigitacao)comp).getDono() instanceof Campo) {
        CampoDigitacao campo = (CampoDigitacao)comp;
        isValoresNormais = campo.validarValoresConferenciaAutomatica();
      } else if (comp instanceof ExpressaoDigitacao && ((ExpressaoDigitacao)comp).getDono() instanceof Expressao) {
        ExpressaoDigitacao expressao = (ExpressaoDigitacao)comp;
        isValoresNormais = expressao.validarValoresConferenciaAutomatica();
      }
      
      if (isValoresNormais) {
        if (comp instanceof CampoDigitacao && ((CampoDigitacao)comp).getDono() instanceof Campo) {
          CampoDigitacao campo = (CampoDigitacao)comp;
          valores = campo.getValoresNormais();
          media.setValoresNormais(valores);
          media.setCampo(campo.getNome());          
        } else if (comp instanceof ExpressaoDigitacao && ((ExpressaoDigitacao)comp).getDono() instanceof Expressao) {
          ExpressaoDigitacao expressao = (ExpressaoDigitacao)comp;
          valores = expressao.getValoresNormais();
          media.setValoresNormais(valores);
          media.setCampo(expressao.getNome());                  
        }
      }
      if (!isMedia && !media.getTipoCalculo().equalsIgnoreCase("Média") && Funcoes.textoVazio(media.getValoresNormais())) {
        motivo = "Não foi possível conferir automaticamente, pois não existe valores normais configurados.\n";
      }

      // Combining rule per calculation type; other types leave the result false.
      if (media.getTipoCalculo().equalsIgnoreCase("Valores normais e média")) {
        isValidado = isMedia && isValoresNormais;
      } else if (media.getTipoCalculo().equalsIgnoreCase("Valores normais ou média")) {
        isValidado = isMedia || isValoresNormais;
      } else if (media.getTipoCalculo().equalsIgnoreCase("Média")) {
        isValidado = isMedia;
      }      

      // Motives accumulate: band failure first, then normal-value failure, each only when relevant
      // to the type.
      if (!isMedia && !isValidado && !media.getTipoCalculo().equals("Valores normais")) {
        motivo = motivo.concat("Não foi possível conferir automaticamente, pois o valor digitado está fora da variação permitida.\n");
      }
      if (!isValoresNormais && !isValidado && !media.getTipoCalculo().equals("Média")) {
        motivo = motivo.concat("Não foi possível conferir automaticamente, pois o valor digitado está fora da faixa de valores normais.");
      }
    } else {
      if (media.getTipoCalculo().equalsIgnoreCase("Valores normais") || media.getMedia() == null && media.getTipoCalculo().equalsIgnoreCase("Valores normais ou média")) {
        isValidado = false;
        if (comp instanceof CampoDigitacao && ((CampoDigitacao)comp).getDono() instanceof Campo) {
          CampoDigitacao campo = (CampoDigitacao)comp;
          isValidado = campo.validarValoresConferenciaAutomatica();
        } else if (comp instanceof ExpressaoDigitacao && ((ExpressaoDigitacao)comp).getDono() instanceof Expressao) {
          ExpressaoDigitacao expressao = (ExpressaoDigitacao)comp;
          isValidado = expressao.validarValoresConferenciaAutomatica();
        }        
        if (isValidado) {
          if (comp instanceof CampoDigitacao && ((CampoDigitacao)comp).getDono() instanceof Campo) {
            CampoDigitacao campo = (CampoDigitacao)comp;
            valores = campo.getValoresNormais();
            media.setValoresNormais(valores);
            media.setCampo(campo.getNome());          
          } else if (comp instanceof ExpressaoDigitacao && ((ExpressaoDigitacao)comp).getDono() instanceof Expressao) {
            ExpressaoDigitacao expressao = (ExpressaoDigitacao)comp;
            valores = expressao.getValoresNormais();
            media.setValoresNormais(valores);
            media.setCampo(expressao.getNome());                  
          }
        }

        if (Funcoes.textoVazio(media.getValoresNormais())) {
          motivo = "Não foi possível conferir automaticamente, pois não existe valores normais configurados.\n";
        }
        if (!isValidado && !Funcoes.textoVazio(media.getValoresNormais())) {
          motivo = motivo.concat("Não foi possível conferir automaticamente, pois o valor digitado está fora da faixa de valores normais.");
        }
      } else {
        if (isNull || media.getTipoCalculo().equalsIgnoreCase("Desativada"))
        {
          return false;
        }
      }
    } 
    
    // media keeps the motive for the log.
    if (!Funcoes.textoVazio(motivo)) {
      media.setMotivo(motivo);
    }
      
    return isValidado;
  }


  /**
   * Parses the componente entries of a result XML, instantiating each from the class name in its
   * tipo element and handing it its atributos. Campo, Dados, Expressao and Externo instances are
   * kept under their lower-case names, and a repeated name keeps the last one. Other kinds are
   * ignored. Any failure discards everything and returns an empty map.
   */
  public static Map<String, Componente> getComponents(String xmlResultado) {
    Map<String, Componente> campos = new HashMap<>();
    String atributos = StringUtil.getValor(xmlResultado, "exame");
    StringUtil.getValor(atributos, "tipo");
    StringUtil.getValor(xmlResultado, "parametros");
    try {
      for (String item : StringUtil.getListValores(xmlResultado, "componente")) {
        // A class that cannot be loaded or instantiated ends the parse through the catch below.
        Componente c = (Componente)Class.forName(StringUtil.getValor(item, "tipo")).newInstance();
        c.setAtributos(StringUtil.getValor(item, "atributos"));
        if (c instanceof Campo) {
          Campo compVlr = (Campo)c;
          campos.put(compVlr.getNome().toLowerCase(), compVlr);
        } else if (c instanceof Dados) {
          Dados compVlr = (Dados)c;
          campos.put(compVlr.getNome().toLowerCase(), compVlr);
        } else if (c instanceof Expressao) {
          Expressao compVlr = (Expressao)c;
          campos.put(compVlr.getNome().toLowerCase(), compVlr);
        } else if (c instanceof Externo) {
          Externo compVlr = (Externo)c;
          campos.put(compVlr.getNome().toLowerCase(), compVlr);
        } 
      } 
    } catch (Exception e) {
      campos.clear();
    }  
    return campos;
  }

  
  /**
   * True when any displayed static text, field or expression belongs to an owner whose value is
   * flagged as altered.
   */
  public static boolean possuiCamposForaDaReferencia(Resultado resultado) {
    if (resultado != null) {
      for (Component c : resultado.getComponentes()) {
        if ((c instanceof TextoEstatico && ((TextoEstatico)c).getDono() instanceof Campo && ((Campo)((TextoEstatico)c).getDono()).valorAlterado()) || (c instanceof CampoDigitacao && ((CampoDigitacao)c).getDono() instanceof Campo && ((Campo)((CampoDigitacao)c).getDono()).valorAlterado()) || (c instanceof ExpressaoDigitacao && ((ExpressaoDigitacao)c).getDono() instanceof Expressao && ((Expressao)((ExpressaoDigitacao)c).getDono()).valorAlterado())) {
          return true;
        }
      } 
    }
    return false;
  }

  
  /**
   * The parametros element of the result XML, or null when it is empty.
   */
  public static String getParametrosLayoutExame(String xmlResultado) {
    StringUtil.getValor(xmlResultado, "exame");
    String parametros = StringUtil.getValor(xmlResultado, "parametros");
    return !Funcoes.textoVazio(parametros) ? parametros : null;
  }

  
  /**
   * Normalizes a numeric code through Long.parseLong, so " 007 " becomes 7. null becomes the word
   * null, and other text throws NumberFormatException.
   */
  private static String numeroDB(String valor) {
    return valor == null ? "null" : String.valueOf(Long.parseLong(valor.trim()));
  }


  private static void atualizaMetodoExamesControle(Statement st, Registro r) throws SQLException {
    if (Funcoes.textoVazio(r.getString("met_codigo"))) {
      return;
    }
    StringBuilder buf = new StringBuilder();
    buf.append("update examescontrole set met_codigo = ").append(r.getString("met_codigo"));
    buf.append(" where fil_codigo = ").append(r.getString("fil_codigo"));
    buf.append(" and req_codigo = ").append(r.getString("req_codigo"));
    buf.append(" and pac_codigo = ").append(r.getString("pac_codigo"));
    buf.append(" and exa_codigo = '").append(StringUtil.textoDB(r.getString("exa_codigo"))).append("'");
    buf.append(" and mco_codigo = ").append(r.getString("mco_codigo"));
    buf.append(" and met_codigo is null ");
  }

  
  /**
   * True when some row has req_codigo equal to requisicaoPai and a null codigoguiapai. Rows
   * without a requisition are skipped, and null arguments give false.
   */
  private static boolean temResultadoGuiaPai(Integer requisicaoPai, ModeloResultSet rs) {
    if (rs != null && requisicaoPai != null) {
      for (int i = 0; i < rs.getRowCount(); i++) {
        Registro r = rs.getRegistro(i);
        if (!r.nulo("req_codigo") && 
          r.getInt("req_codigo") == requisicaoPai.intValue() && 
          r.nulo("codigoguiapai")) {
          return true;
        }
      } 
    }
    return false;
  }


  /**
   * Replaces exam and material in a requisition's invoice lines, both where the exam is the billed
   * exam and where it is the child of a grouped exam. The updates are collected and run only after
   * both reads, because executing an update on st would close the result still being read. Only
   * lines whose invoice is not cancelled are touched; a missing invoice row also passes the
   * left-join test. Branch, requisition and materials must be numeric.
   */
  public static void trocarExameFaturamento(Statement st, String filial, String requisicao, String exame, String material, String novoExame, String novoMaterial) throws Exception {    
    StringBuilder buf = new StringBuilder();
    ArrayList<String> comandosParaExecutar = new ArrayList<String>();
    //-- Pegar os dados do exame da requisicao que foi solicitado
    buf.append("select a.fat_codigo, a.fil_kodigo, a.exa_codigo, a.mco_codigo from faturaexamerequisicao a ");
    buf.append("left join fatura b on a.fil_codigo = b.fil_codigo and a.fat_codigo = b.fat_codigo ");
    buf.append(" where a.fil_codigo = ").append(numeroDB(filial));
    buf.append(" and a.req_codigo = ").append(numeroDB(requisicao));
    buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(exame)).append("'");
    buf.append(" and a.mco_codigo = ").append(numeroDB(material));
    buf.append(" and b.fat_datacancelamento is null ");
    ResultSet rs = Conexao.executeQuery(st, buf);
    while (rs.next()) {
      buf.setLength(0);
      buf.append("update faturaexamerequisicao set ");
      buf.append("exa_codigo = '").append(StringUtil.textoDB(novoExame)).append("', ");
      buf.append("mco_codigo = ").append(numeroDB(novoMaterial));
      buf.append(" where fil_codigo = ").append(numeroDB(filial));
      buf.append(" and fil_kodigo = ").append(StringUtil.textoDB(rs.getString("fil_kodigo")));
      buf.append(" and fat_codigo = ").append(StringUtil.textoDB(rs.getString("fat_codigo")));
      buf.append(" and req_codigo = ").append(numeroDB(requisicao));
      buf.append(" and exa_codigo = '").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("'");
      buf.append(" and mco_codigo = ").append(rs.getString("mco_codigo"));
      comandosParaExecutar.add(buf.toString());
    }
    
    //-- Pegar os dados do exame da requisicao que o exame solicitado e o filho
    buf.setLength(0);
    buf.append("select a.fat_codigo, a.fil_kodigo, a.exa_codigo, a.mco_codigo from faturaexamerequisicao a ");
    buf.append("left join fatura b on a.fil_codigo = b.fil_codigo and a.fat_codigo = b.fat_codigo ");
    buf.append(" where a.fil_codigo = ").append(numeroDB(filial));
    buf.append(" and a.req_codigo = ").append(numeroDB(requisicao));
    buf.append(" and a.exa_codfilho = '").append(StringUtil.textoDB(exame)).append("'");
    buf.append(" and a.mco_codfilho = ").append(numeroDB(material));
    buf.append(" and b.fat_datacancelamento is null ");
    rs = Conexao.executeQuery(st, buf);
    while (rs.next()) {
      buf.setLength(0);
      buf.append("update faturaexamerequisicao set ");
      buf.append("exa_codfilho = '").append(StringUtil.textoDB(novoExame)).append("', ");
      buf.append("mco_codfilho = ").append(numeroDB(novoMaterial));
      buf.append(" where fil_codigo = ").append(numeroDB(filial));
      buf.append(" and fil_kodigo = ").append(StringUtil.textoDB(rs.getString("fil_kodigo")));
      buf.append(" and fat_codigo = ").append(StringUtil.textoDB(rs.getString("fat_codigo")));
      buf.append(" and req_codigo = ").append(numeroDB(requisicao));
      buf.append(" and exa_codfilho = '").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("'");
      buf.append(" and mco_codfilho = ").append(rs.getString("mco_codigo"));
      comandosParaExecutar.add(buf.toString());
    }

    // Each collected update runs on st after both selects are done.
    if (comandosParaExecutar.size() > 0) {
      for (String s : comandosParaExecutar) {
        Conexao.executeUpdate(StringUtil.textoDB(filial), st, s);
      }
    }
  }


  /**
   * Metodo responsavel por retornar o codigo da fatura do exame/material especifico
   * caso o mesmo nao exista retorna -1
   */
  public static int getCodigoFatura(String filial, String requisicao, String exame, String material) throws Exception {
    Statement st = Conexao.getStatement();
    StringBuilder buf = new StringBuilder();
    int retorno = -1;
    try {
      buf.append("select a.fat_codigo from faturaexamerequisicao a ");
      buf.append("left join fatura b on a.fil_codigo = b.fil_codigo and a.fat_codigo = b.fat_codigo ");
      buf.append("where a.fil_codigo = ");
      buf.append(numeroDB(filial));
      buf.append(" and a.req_codigo = ");
      buf.append(numeroDB(requisicao));
      buf.append(" and a.exa_codigo = '");
      buf.append(StringUtil.textoDB(exame));
      buf.append("' and a.mco_codigo = ");
      buf.append(numeroDB(material));
      buf.append(" and b.fat_datacancelamento is null ");
      ResultSet rs = Conexao.executeQuery(st, buf);
      // The first query matches the exam as the billed exam through fil_codigo. The second runs
      // only when nothing was found and matches the exam as a child through fil_kodigo.
      boolean faturaLocalizada = rs.next();

      //-- Procurar como filho somente se nao for localizado como pai
      if (!faturaLocalizada) {
        buf.delete(0, buf.length());
        buf.append("select a.fat_codigo, a.exa_codigo from faturaexamerequisicao a ");
        buf.append("left join fatura b on a.fil_codigo = b.fil_codigo and a.fat_codigo = b.fat_codigo ");
        buf.append("where a.fil_kodigo = ");
        buf.append(numeroDB(filial));
        buf.append(" and a.req_codigo = ");
        buf.append(numeroDB(requisicao));
        buf.append(" and a.exa_codfilho = '");
        buf.append(StringUtil.textoDB(exame));
        buf.append("' and a.mco_codfilho = ");
        buf.append(numeroDB(material));
        buf.append(" and b.fat_datacancelamento is null ");
        rs = Conexao.executeQuery(st, buf);
        faturaLocalizada = rs.next();
      }
      // Invoice of the first matching line.
      if (faturaLocalizada) {
        retorno = rs.getInt("fat_codigo");
      }
    } catch (Exception e) {
      // On failure, pending SQL is discarded through Conexao.anulaSQL, the error is shown, and -1
      // comes back.
      try {
        Conexao.anulaSQL();
      } catch (Exception ee) {
      }
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "getCodigoFatura (1384)");
    }
    Conexao.fecharStatement(st);
    return retorno;
  }


  /**
   * Metodo responsavel por pegar o modelo para exportar o resultado em TEXTO no relacionamento EXAME/MATERIAL que estiver de acordo com o range de idade e tipo
   * 
   * @param filial codigo da filial
   * @param idade idade do paciente
   * @param tipoIdade tipo da idade do paciente
   * @param layout codigo do layout
   * @param exame codigo do exame
   * @param codigoMaterial codigo do material
   * @param codigoMetodo codigo do metodo
   * 
   * @return String com o modelo de exportacao , no caso do mesmo nao existir , retorna uma String vazia 
   */
  public static String pegaRelacionamentoExportaTextoIdade(String filial, int idade, String tipoIdade, String layout, String exame, int codigoMaterial, String codigoMetodo) {
    // Opens a statement and closes it after the lookup.
    Statement st = Conexao.getStatement();
    String modelo = "";
    try {
      modelo = pegaRelacionamentoExportaTextoIdade(filial, idade, tipoIdade, layout, exame, codigoMaterial, codigoMetodo, st);
    } finally {
      Conexao.fecharStatement(st);
    }    
    return modelo;
  }

  
  /**
   * Metodo responsavel por pegar o modelo para exportar o resultado em TEXTO no relacionamento EXAME/MATERIAL que estiver de acordo com o range de idade e tipo
   * 
   * @param filial codigo da filial
   * @param idade idade do paciente
   * @param tipoIdade tipo da idade do paciente
   * @param layout codigo do layout
   * @param exame codigo do exame
   * @param codigoMaterial codigo do material
   * @param codigoMetodo codigo do metodo
   * @param st statement que sera utilizado para a pesquisa
   * 
   * @return String com o modelo de exportacao , no caso do mesmo nao existir , retorna uma String vazia 
   */
  public static String pegaRelacionamentoExportaTextoIdade(String filial, int idade, String tipoIdade, String layout, String exame, int codigoMaterial, String codigoMetodo, Statement st) {
    String retorno = "";
    // Runs only with a statement and a null or integer branch; otherwise "" comes back.
    if (st != null && (filial == null || StringUtil.validaInteiro(filial))) {
      int linha = 0;
      int codLay = StringUtil.validaInteiro(layout)?Integer.parseInt(layout):-1;
      StringBuilder buf = new StringBuilder("select b.lay_codigo, b.ela_idadeini, b.ela_idadefim, b.ela_idadeinitipo, b.ela_idadefimtipo, b.ela_padrao, ");
      buf.append("c.elm_exportartexto ");
      buf.append("from examematcoleta a ");
      buf.append("join examelayout b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
      buf.append("left join examelayoutmetodo c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo and ");
      buf.append(" b.mco_codigo = c.mco_codigo and b.ela_idadeini = c.ela_idadeini and b.ela_idadefim = c.ela_idadefim and ");
      buf.append(" b.ela_idadeinitipo = c.ela_idadeinitipo and b.ela_idadefimtipo = c.ela_idadefimtipo and ");
      buf.append(" b.lay_codigo = c.lay_codigo ");
      buf.append("where a.fil_codigo = ");
      buf.append(numeroDB(filial));
      buf.append(" and upper(a.exa_codigo) = upper('");
      buf.append(StringUtil.textoDB(exame));
      buf.append("') and a.mco_codigo = ");
      buf.append(codigoMaterial);
      // The method filter applies only when the code is numeric.
      if (Funcoes.isNumeric(codigoMetodo)) {
        buf.append(" and c.met_codigo = ").append(codigoMetodo); 
      }
      buf.append(" order by b.ela_padrao desc ");
      ResultSet rs = null;
      try {
        rs = st.executeQuery(buf.toString());
        boolean continuar = rs.next();
        while (continuar) {
          /**
           * verificando o registro padrao
           * verificando se tem algum perfil que se enquadra na idade do paciente
           */
          boolean padrao = rs.getBoolean("ela_padrao");
          int idIni = rs.getInt("ela_idadeini");
          int idFin = rs.getInt("ela_idadefim");
          String tpIni = rs.getString("ela_idadeinitipo");
          String tpFin = rs.getString("ela_idadefimtipo");
          // Same choice as pegaLayoutIdade, but using the Java intervaloValido. The first default
          // row is the fallback; a 0-0 range or a containing range of the requested layout
          // replaces it; and a containing range stops the scan.
          boolean interValido = codLay == rs.getInt("lay_codigo") && intervaloValido(idIni, idFin, tpIni, tpFin, tipoIdade, idade);
          boolean idadeZero = codLay == rs.getInt("lay_codigo") && idIni == 0 && idFin == 0;
          if ((padrao && linha == 0) || idadeZero || interValido) {
            linha = rs.getRow();
            if (interValido) {
              continuar = false;
              break;
            }
          }
          continuar = continuar?rs.next():continuar;
        }
        if (linha > 0) {
          // Returning to the chosen row needs a scrollable statement from the caller.
          rs.absolute(linha);
          retorno = rs.getString("elm_exportartexto");
        }          
      } catch (Exception ee) {
        ee.printStackTrace();
      } finally {
        DBUtil.fecharResultSet(rs);
      }
    }
    return retorno;
  }

	
	/** 
	 * Verifica se o exame que está sendo lançado contém agrupamento e retorna o agrupamento se houver
	 */
	public static ResultSet verificaAgrupamentoExame(Statement st,
			Integer codigoFilial,String codigoExame,Integer codigoMaterial, Integer codigoConvenio) throws SQLException{
		
		// Returns the result positioned on its first row, so callers read it with do/while, or
		// returns null. Grouping rules of type F for the convenio are tried first, then type F
		// groupings flagged to ignore the convenio. The result belongs to st, which must stay open
		// and unused while it is read.
		if (st != null && codigoFilial != null && codigoExame != null && codigoMaterial != null && codigoConvenio != null) {
			ResultSet rs = null;
			
			StringBuilder buf = new StringBuilder();
			buf.append(" select a.exa_kodigo " +
					"       ,a.mco_kodigo " +
					"       ,b.exa_descricao ");
			buf.append("   from exameagrupaexameconvenio a " +
					"   left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
			buf.append("  where a.fil_codigo = ").append(codigoFilial);
			buf.append("    and a.exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("' ");
			buf.append("    and a.mco_codigo = ").append(codigoMaterial);
			buf.append("    and a.con_codigo = ").append(codigoConvenio);
			buf.append("    and a.aec_tipo = '").append("F").append("' ");
			// Conexao.executeQuery runs on st, and the result returned is st's current result.
			rs = Conexao.executeQuery(st, buf.toString());
			
			if(rs.next()){
				return rs;
			}
			
			buf.setLength(0);
			buf.append(" select a.exa_kodigo " +
					"       ,a.mco_kodigo " +
					"       ,b.exa_descricao ");
			buf.append("   from exameagrupaexameconvenio a " +
					"   left join agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo " +
					"and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.aec_tipo = c.aec_tipo ");
			buf.append("   left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
			buf.append("  where a.fil_codigo = ").append(codigoFilial);
			buf.append("    and a.exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("' ");
			buf.append("    and a.mco_codigo = ").append(codigoMaterial);
			buf.append("    and c.aec_ignorarconvenio = true ");
			buf.append("    and a.aec_tipo = '").append("F").append("' ");
			rs = Conexao.executeQuery(st,buf.toString());
				
			if(rs.next()){
				return rs;
			}
			
		}
		
		return null;
	}

	
	/** 
	 * Retorna o agrupamento de exames já existente nessa requisição
	 */
	
	public static ResultSet getAgrupamentoExameRequisicao(Statement st,
			Integer codigoFilial,Integer codigoRequisicao, String codigoExame,Integer codigoMaterial) throws SQLException{
		
		// Returns the requisition's existing grouped children of the exam, positioned on the first
		// row, or null. codigoRequisicao is not part of the null check and is spliced in as it is.
		if (st != null && codigoFilial != null && codigoExame != null && codigoMaterial != null) {
			
			ResultSet rs = null;
			
			StringBuilder buf = new StringBuilder();
			buf.append(" select exa_codfilho " +
					"       ,mco_codfilho ");
			buf.append("   from examerequisicaoguiaagrupada ");
			buf.append("  where fil_codigo = ").append(codigoFilial);
			buf.append("    and req_codigo = ").append(codigoRequisicao);
			buf.append("    and exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("' ");
			buf.append("    and mco_codigo = ").append(codigoMaterial);
			rs = Conexao.executeQuery(st, buf.toString());

			if(rs.next()){
				return rs;
			}
			
		}
		return null;
	}

	
	/** 
	 * Valida o exame que está sendo lançado para saber se o caso tem agrupamento e verifica se esse agrupamento já existe nessa requisição
	 */
	
	public static boolean corrigeAgrupamentoExame(Integer codigoFilial,Integer codigoRequisicao, String codigoExame,Integer codigoMaterial, Integer codigoConvenio) throws SQLException
    {
        boolean existeAgrupamento = false;

        Statement stAtual = Conexao.getStatement();
        Statement stRequisicao = Conexao.getStatement();
        Statement stInsert = Conexao.getStatement();
        // The groups result is obtained before the try and stays open on stAtual while the loop
        // queries and inserts on the other statements.
        ResultSet rsAtual = ExameUtil.verificaAgrupamentoExame(stAtual,codigoFilial, codigoExame, codigoMaterial, codigoConvenio);
        ResultSet rsRequisicao = null;

        try
        {
            if (rsAtual != null)
            {
                do{

                    String codigoExameAtual = rsAtual.getString("exa_kodigo");
                    Integer codigoMaterialAtual = rsAtual.getInt("mco_kodigo");

                    boolean temExame = false;

                    rsRequisicao = ExameUtil.getAgrupamentoExameRequisicao(stRequisicao, codigoFilial, codigoRequisicao, codigoExame, codigoMaterial);

                    if (rsRequisicao != null)
                    {
                        // The helper already moved to the first row, so beforeFirst rewinds it for
                        // the while loop; this requires a scrollable result.
                        rsRequisicao.beforeFirst();
                        while (rsRequisicao.next()) {

                            String codigoExameRequisicao = rsRequisicao.getString("exa_codfilho");
                            Integer codigoMaterialRequisicao = rsRequisicao.getInt("mco_codfilho");

                            if(codigoExameAtual.equalsIgnoreCase(codigoExameRequisicao) && codigoMaterialAtual == codigoMaterialRequisicao.intValue()){
                                temExame = true;
                                break;
                            }
                        }
                    }

                    if (!temExame){

                        StringBuilder buf = new StringBuilder();

                        // The new child gets an empty guide number, no validity date or guide
                        // date, and deveguia true.
                        buf.append(" insert into examerequisicaoguiaagrupada (");
                        buf.append("             fil_codigo ");
                        buf.append("            ,exa_codigo ");
                        buf.append("            ,exa_codfilho ");
                        buf.append("            ,mco_codigo ");
                        buf.append("            ,mco_codfilho ");
                        buf.append("            ,req_codigo ");
                        buf.append("            ,exg_guia ");
                        buf.append("            ,exg_validadeguia ");
                        buf.append("            ,exg_deveguia ");
                        buf.append("            ,exg_dataguia) ");
                        buf.append("      values (");
                        buf.append("             ").append(codigoFilial);
                        buf.append("            ,'").append(StringUtil.textoDB(codigoExame)).append("' ");
                        buf.append("            ,'").append(StringUtil.textoDB(codigoExameAtual)).append("' ");
                        buf.append("            ,").append(codigoMaterial);
                        buf.append("            ,").append(codigoMaterialAtual);
                        buf.append("            ,").append(codigoRequisicao);
                        buf.append("            ,'' ");
                        buf.append("            ,null ");
                        buf.append("            ,true ");
                        buf.append("            ,null) ");

                        // executeUpdate receives the branch code as text along with the insert.
                        Conexao.executeUpdate(codigoFilial.toString(), stInsert, buf.toString());

                        existeAgrupamento = true;
                    }
                }
                while (rsAtual.next());
            }
        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e3o foi poss\u00edvel buscar agrupamento.\n"+e.getMessage(), e.getStackTrace());
            return false;
        } finally {
            Conexao.fecharStatement(stAtual, stRequisicao, stInsert);
        }
        
        return ( ( existeAgrupamento ) || ( rsAtual == null && rsRequisicao != null ) );
    }

    
    /**
     * Stores the control date as MM/dd/yyyy text under exc_data and the time as HH:mm:ss.SSS text
     * under exc_hora.
     */
    public static void obterDataHoraExamesControle(Map<String, Object> params, 
                                                   boolean dataAnterioresUsandoColeta, Date dataMaterial
                                                  )
    {
        Date data = ExameUtil.obterDataHoraExamesControle( dataAnterioresUsandoColeta, dataMaterial );
        
        params.put("exc_data", Funcoes.formataData( "MM/dd/yyyy", data )); // data
        
        params.put("exc_hora", Funcoes.formataData( "HH:mm:ss.SSS", data )); // hora
    }

    
    /**
     * Returns the collection date when the parameter asks for it and one exists; otherwise the
     * current moment.
     */
    public static Date obterDataHoraExamesControle(boolean dataAnterioresUsandoColeta, Date dataMaterial)
    {
        if ( dataAnterioresUsandoColeta && dataMaterial != null ) {
            return dataMaterial;
        }
        return new Date();
    }


	public static void deletaExamesControle(Map<String, Object> params, Statement st) 
	{
		ExameUtil.deletaExamesControlePerformance(params, st);
	}


	/**
	 * Deletes the control row of patient, exam, material and requisition. Values come from params
	 * as they are; only the exam is quoted and escaped. Errors are shown.
	 */
	public static void deletaExamesControlePerformance(Map<String, Object> params, Statement st) 
	{
		try
		{
			StringBuilder  bui = new StringBuilder("delete from examescontrole where ");
			
			bui.append("fil_codigo = ").append(params.get("fil_codigo"));
			bui.append(" and pac_codigo = ").append(params.get("pac_codigo"));
			// exa_codigo must be present in params, since toString is called on it; the other
			// values are appended even when missing, as the text null.
			bui.append(" and exa_codigo = '").append(StringUtil.textoDB(params.get("exa_codigo").toString())).append("'");
			bui.append(" and mco_codigo = ").append(params.get("mco_codigo"));
			bui.append(" and req_codigo = ").append(params.get("req_codigo"));
			
			Conexao.executePerformance(String.valueOf(params.get("fil_codigo")), st, bui.toString(), false);
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),e.getMessage(),e.getStackTrace());
		}
	}


	public static void insereExameControle(Map<String, Object> params, Statement st, boolean insertComBdText)
	{
		ExameUtil.insereExameControlePerformance(params, st, insertComBdText);
	}


	/**
	 * Inserts a previous-result control row, either as hand-built SQL with DBUtil.bdText literals
	 * or through ConstrutorInsert. The time is first moved forward by getDataHoraExameControle
	 * until no row with the same key, date and time exists. Missing map entries become the text
	 * null, which lands as SQL NULL in the unquoted numeric positions.
	 */
	public static void insereExameControlePerformance(Map<String, Object> params, Statement st, boolean insertComBdText) 
	{
		try
		{
			String filial = String.valueOf(params.get("fil_codigo"));
			String paciente = String.valueOf(params.get("pac_codigo"));
			String exame = String.valueOf(params.get("exa_codigo"));
			String material = String.valueOf(params.get("mco_codigo"));
			String metodo = String.valueOf(params.get("met_codigo"));
			String requisicao = String.valueOf(params.get("req_codigo"));
			String data = String.valueOf(params.get("exc_data"));
			String hora = String.valueOf(params.get("exc_hora"));
			
			
			if (insertComBdText)
			{
				StringBuilder query = new StringBuilder();
				query.append("insert into examescontrole(");
				query.append("fil_codigo, ");
				query.append("pac_codigo, ");
				query.append("exa_codigo, ");
				query.append("mco_codigo, ");
				query.append("met_codigo, ");
				query.append("exc_data, ");
				query.append("exc_hora, ");
				query.append("req_codigo, ");
				query.append("exc_resultado");
				query.append(") ");
				query.append("values");
				query.append("(");
				query.append(filial).append(", ");
				query.append(paciente).append(", ");
				query.append(DBUtil.bdText(exame)).append(", ");
				query.append(material).append(", ");
				query.append(metodo).append(", ");
				query.append(DBUtil.bdText(String.valueOf(params.get("exc_data")))).append(", ");
				// getDataHoraExameControle receives the raw date and time, and its result replaces
				// the time.
				query.append(DBUtil.bdText(ExameUtil.getDataHoraExameControle(st, filial, paciente, exame, material, data, hora))).append(", ");
				query.append(requisicao).append(", ");
				query.append(DBUtil.bdText(String.valueOf(params.get("exc_resultado")))).append(") ");
				
				Conexao.executeUpdatePerformance(String.valueOf(params.get("fil_codigo")), st, query.toString(), false);
			}
			else
			{
				ConstrutorInsert insert = new ConstrutorInsert("examescontrole");
				insert.addCampoValor("fil_codigo"		,filial);
				insert.addCampoValor("pac_codigo"		,paciente);
				insert.addCampoValor("exa_codigo"		,StringUtil.textoDB(exame),true);
				insert.addCampoValor("mco_codigo"		,material);
				insert.addCampoValor("met_codigo"		,metodo);
				insert.addCampoValor("exc_data"			,String.valueOf(params.get("exc_data")),true);
				insert.addCampoValor("exc_hora"			,ExameUtil.getDataHoraExameControle(st, filial, paciente, exame, material, data, hora),true);
				insert.addCampoValor("req_codigo"		,requisicao);
				insert.addCampoValor("exc_resultado"	,StringUtil.textoDB(String.valueOf(params.get("exc_resultado"))),true);
				Conexao.executePerformance(String.valueOf(params.get("fil_codigo")), st, insert.getSQL(), false);
			}
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
	}


	/**
	 * Finds a free time for a control row. The aggregate always returns one row, and max is null
	 * when no row has that exact time; then hora is returned. Otherwise the time is advanced by
	 * one millisecond and checked again recursively. If 10:00:00.000 is taken and 10:00:00.001 is
	 * free, the result is 10:00:00.001.
	 */
	public static String getDataHoraExameControle(Statement st, String filial,
			String paciente, String exame, String material, String data,
			String hora) throws ParseException, SQLException 
	{
			String resultado = "";
			StringBuilder sql = new StringBuilder();
			DateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
			Calendar cal = Calendar.getInstance();
			sql.append(" select to_char(COALESCE(max(exc_hora), null), 'HH24:MI:SS.MS' ) as exc_hora from examescontrole ");
			sql.append(" where fil_codigo = '").append(StringUtil.textoDB(filial)).append("'");
			sql.append(" and pac_codigo = '").append(StringUtil.textoDB(paciente)).append("'");
			sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame));
			sql.append(" and mco_codigo = '").append(StringUtil.textoDB(material)).append("'");
			sql.append(" and exc_data = '").append(StringUtil.textoDB(data)).append("' ");
			sql.append(" and exc_hora = '").append(StringUtil.textoDB(hora)).append("' limit 1");
			ResultSet rs = st.executeQuery(sql.toString());
			if(rs.next())
			{
				resultado = rs.getString("exc_hora");
			}
			else
			{
				resultado = hora;
			}
			rs.close();
			
			// Enquanto o horário já existir, avança 1 milissegundo até achar um livre
			if(!Funcoes.textoVazio(resultado))
			{
				cal.setTime(df.parse(resultado));
				cal.add(Calendar.MILLISECOND, 1);
				resultado = Funcoes.formataData("HH:mm:ss.SSS", cal.getTime());
				resultado = getDataHoraExameControle(st, filial, paciente, exame, material, data, resultado);
			}
			else
				resultado = hora;
			
		
		return resultado;
	}

	/**
	 * Retorno os recipientes do exame/material
	 * @param codigoFilial
	 * @param exaCodigo
	 * @param codigoMaterialColetado
	 * @return List<RecipienteColetaVO>
	 * @throws SQLException
	 */
	public static List<RecipienteColetaVO> getRecipientesColeta(String codigoFilial, String exaCodigo, int codigoMaterialColetado) throws SQLException
	{
		StringBuilder buf = new StringBuilder();
		buf.delete(0,buf.length());
		buf.append("select a.rec_codigo, a.rco_qtde, b.rec_descricao, a.rco_volume, b.unm_codigo, a.rco_interface ");
		buf.append("from recipcoleta a ");
		buf.append("left join recipientes b on a.fil_codigo = b.fil_codigo and a.rec_codigo=b.rec_codigo ");
		// Only recipients of type C are read, with the exam compared without regard to case. The
		// exam and material of each VO are the arguments, not values read from the row.
		buf.append("where a.fil_codigo='").append(StringUtil.textoDB(codigoFilial)).append("' and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exaCodigo)).append(") and a.mco_codigo=").append(codigoMaterialColetado).append(" and b.rec_tipo='").append("C").append("'");
		ResultSet rs= Conexao.executeQuery(Conexao.getStatement(),buf.toString());
		List<RecipienteColetaVO> listaRecipiente = new ArrayList<RecipienteColetaVO>();
		while(rs.next())
		{
			RecipienteColetaVO recipiente = new RecipienteColetaVO();
			ExameVO exame = new ExameVO();
			exame.setCodigo(exaCodigo);
			recipiente.setExame(exame);
			RecipienteVO rec = new RecipienteVO();
			rec.setCodigo(rs.getInt("rec_codigo"));
			rec.setDescricao(rs.getString("rec_descricao"));
			recipiente.setRecipiente(rec);
			MaterialColetaVO materialColeta = new MaterialColetaVO();
			materialColeta.setCodigo(codigoMaterialColetado);
			recipiente.setMatColeta(materialColeta);
			recipiente.setQuantidade(rs.getInt("rco_qtde"));
			recipiente.setVolume(rs.getBigDecimal("rco_volume"));
			recipiente.setRco_interface(rs.getBoolean("rco_interface"));
			recipiente.setUnidade(rs.getString("unm_codigo"));
			listaRecipiente.add(recipiente);
		}
		return listaRecipiente;
	}

	/**
	 * Retorno os recipientes do exame/material
	 * @param codigoFilial
	 * @param exaCodigo
	 * @param codigoMaterialColetado
	 * @return List<RecipienteTriagemVO>
	 * @throws SQLException
	 */
	public static List<RecipienteTriagemVO> getRecipientesTriagem(String codigoFilial, String exaCodigo, int codigoMaterialColetado) throws SQLException
	{
		StringBuilder buf = new StringBuilder();
		buf.delete(0,buf.length());
		buf.append("select a.rec_codigo, a.rtr_qtde, b.rec_descricao, a.rtr_volume, b.unm_codigo, a.rtr_interface ");
		buf.append("from reciptriagem a ");
		buf.append("left join recipientes b on a.fil_codigo = b.fil_codigo and a.rec_codigo=b.rec_codigo ");
		// Triage recipients (type T) from reciptriagem, filled into the same setters as the
		// collection ones.
		buf.append("where a.fil_codigo='").append(StringUtil.textoDB(codigoFilial)).append("' and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exaCodigo)).append(") and a.mco_codigo=").append(codigoMaterialColetado).append(" and b.rec_tipo='").append("T").append("'");
		ResultSet rs= Conexao.executeQuery(Conexao.getStatement(),buf.toString());
		List<RecipienteTriagemVO> listaRecipiente = new ArrayList<RecipienteTriagemVO>();
		while(rs.next())
		{
			RecipienteTriagemVO recipiente = new RecipienteTriagemVO();
			ExameVO exame = new ExameVO();
			exame.setCodigo(exaCodigo);
			recipiente.setExame(exame);
			RecipienteVO rec = new RecipienteVO();
			rec.setCodigo(rs.getInt("rec_codigo"));
			rec.setDescricao(rs.getString("rec_descricao"));
			recipiente.setRecipiente(rec);
			MaterialColetaVO materialColeta = new MaterialColetaVO();
			materialColeta.setCodigo(codigoMaterialColetado);
			recipiente.setMatColeta(materialColeta);
			recipiente.setQuantidade(rs.getInt("rtr_qtde"));
			recipiente.setVolume(rs.getBigDecimal("rtr_volume"));
			recipiente.setRco_interface(rs.getBoolean("rtr_interface"));
			recipiente.setUnidade(rs.getString("unm_codigo"));
			listaRecipiente.add(recipiente);
		}
		return listaRecipiente;
	}


	/**
	 * Stores a result PDF for an exam. With text, the PDF is saved and the exam line becomes
	 * situation L, with the current time as digitation time and the logged-in user as digitizer.
	 * Without text, the stored PDF is cleared and only the PDF flag is updated. Conexao.arquivaSQL
	 * runs after both updates.
	 */
	public static void atualizaRequisicaoResultadoPDF(String retorno,
			String codigoExame, String codigoMaterial, String codigoFilial,
			String codigoRequisicao, boolean isPdf)
	{
		Statement st = null;
		try 
		{
			st = Conexao.getStatement();
			
			StringBuilder buf = new StringBuilder();
			String resultado = "''";
			String situacao = "";
			
			if(!Funcoes.textoVazio(retorno))
			{
				// The PDF text becomes an escaped literal; without text an empty literal is
				// written.
				resultado = StringUtil.textoDBEscape(retorno);
				situacao = "L";
			}
			
			buf.append("update examerequisicaoresultado set ert_resultadopdf = ");
			buf.append(resultado);
			buf.append(" where fil_codigo = '").append(StringUtil.textoDB(codigoFilial)).append("'");
			buf.append(" and req_codigo = '").append(StringUtil.textoDB(codigoRequisicao)).append("'");
			buf.append(" and exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("'");
			buf.append(" and mco_codigo = '").append(StringUtil.textoDB(codigoMaterial)).append("'");
			Conexao.executeUpdate(codigoFilial, Conexao.getStatement(), buf.toString());
			
			buf = new StringBuilder();
			
			// The PDF flag is written as quoted true or false text.
			buf.append("update examerequisicao set exr_resultadoempdf = '").append(isPdf).append("'");
			
			if(situacao.equalsIgnoreCase("L"))
			{
				buf.append(" ,exr_situacao = '").append("L").append("',");
				// The digitation time is formatted as yyyy-MM-dd HH:mm:ss from the current moment.
				buf.append(" exr_datadigita = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("',");
				buf.append(" usr_coddigitador = '").append(Variaveis.login).append("'");
			}

			buf.append(" where fil_codigo = '").append(StringUtil.textoDB(codigoFilial)).append("'");
			buf.append(" and req_codigo = '").append(StringUtil.textoDB(codigoRequisicao)).append("'");
			buf.append(" and exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("'");
			buf.append(" and mco_codigo = '").append(StringUtil.textoDB(codigoMaterial)).append("'");
			Conexao.executeUpdate(codigoFilial, st, buf.toString());
			Conexao.arquivaSQL();
		}
		catch (SQLException e) 
		{
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e3o foi poss\u00edvel atualizar o log de confer\u00eancia autom\u00e1tica.\n"+e.getMessage(), e.getStackTrace());
		} 
		finally
		{
			Conexao.fecharStatement(st);
		}
	}

	
	/**
	 * Uses the default branch and the auto-copy parameters.
	 */
	public static ArrayList<String> verificaFilial(String filial)
	{
	    return verificaFilial(filial, Variaveis.filialPadrao, ParametrosGerais.isPesquisarAnterioresAutocopiaPaciente(), ParametrosGerais.getCopiaPaciente());
	}

    
    /**
     * Lists the branches whose previous results may be searched. When auto-copy search is on and
     * the current branch appears in the configured filiais, the other listed branches are
     * included; otherwise only the current one is. The current branch always comes last, so
     * filiais 1,2,3 with branch 02 give [1, 3, 2]. Entries are compared as exact text, so spaces
     * in the list matter.
     */
    public static ArrayList<String> verificaFilial(String filial, String filialPadrao, boolean pesquisarAnterioresAutocopiaPaciente, String copiaPaciente)
	{
		ArrayList<String> filiaisValidas = new ArrayList<String>();
		boolean filialAutoCopia = false;
		
		filial = Funcoes.textoVazio(filial) ? filialPadrao : filial;
		
		if(filial.startsWith("0"))
		{
			// ^0+(?!$) removes leading zeros but keeps the last character: "007" becomes 7 and "0"
			// stays 0.
			String regex = "^0+(?!$)";
			filial = filial.replaceFirst(regex, "");
		}
		
		if(pesquisarAnterioresAutocopiaPaciente && !Funcoes.textoVazio(copiaPaciente))
		{
			// filiais is read from the auto-copy XML parameter and split on commas.
			String[] filiaisCopia = StringUtil.getValor(copiaPaciente, "filiais").split(",");
			for (int i = 0; i < filiaisCopia.length; i++) 
			{
				if(!filial.equals(filiaisCopia[i]))
				{
					filiaisValidas.add(filiaisCopia[i]);
				}
				else
				{
					filialAutoCopia = true;
				}
			}
		}
		
		// Só considera as filiais de auto cópia quando a filial atual faz parte delas
		if(!filialAutoCopia)
			filiaisValidas = new ArrayList<String>();
	
		filiaisValidas.add(filial);
		
		return filiaisValidas;
	}

	
	private static String getSqlDadosExameRequisicao(String codigoRequisicao, String codigoExame, String codigoMaterial, String filial) {
		StringBuilder buf = new StringBuilder();       
        buf.append("select b.req_codigo as codigoRequisicao, usulog.usr_assinatura as assinaturaUsuario, ");
        buf.append("req.req_responsavel as responsavelPacienteRequisicao, req.req_cpfresponsavel as cpfResponsavelPacienteRequisicao, COALESCE(req.req_incapacitado, FALSE) as incapacitadoPacienteRequisicao, ");
        buf.append("null as dataPrimeiraColetaRequisicao, null as dataUltimaColetaRequisicao, null as datasColetaRequisicao, ");
        buf.append("'' as hashResultado, '' as resultadoRetificadoExame, ");
        buf.append("case when le.lex_dataestorno is null then labe.lae_descricao else '' end as descricaoLaboratorioExternoExame, ");
        buf.append("tmc.tmc_descricao as descricaoTipoMaterialColeta, tmc.tmc_codigo as codigoTipoMaterialColeta, ");
        buf.append("tmc.tmc_valorincerteza as valorIncertezaTipoMaterialColeta, ");
        buf.append("'' as dataUltimoExameDigitadoRequisicao, '' as dataUltimoExameConferidoRequisicao, '' as razaoAssinatura, '' as chaveAcessoRequisicao, ");
        buf.append("CASE WHEN b.exr_intervaloJejum is null then TO_CHAR(b.exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(b.exr_intervaloJejum,'HH24:MI:SS') end as tempoJejumExame, b.exr_vlrch as valorCH, w.exa_salvaparcial,");
        buf.append("b.exr_tempodiurese as tempoDiureseExame, b.exr_volumediurese as volumeDiureseExame, b.exr_matexterno as materialExternoExame, ");
        buf.append("b.exa_codigo as codigoExame, w.exa_descricao as descricaoExame, b.exr_vlrchexame as ambExame, b.exr_vlrchexame as chExame, b.exr_vlrexame as valorExame, b.exr_vlrmaterial as valorMateriaisExame, b.exr_situacao as situacaoExame, ");
        buf.append("v.mco_descricao as descricaoMaterial, v.mco_codigo as codigoMaterial, v.mco_abreviatura as abreviaturaMaterial, b.exr_datamaterial as dataColetaExame, b.exr_datamaterial as horaColetaExame, ");
        buf.append("u.emc_referencia as valorReferenciaExame, ");
        buf.append("b.met_codigo as codigoMetodoExame, ");
        buf.append("prazo.prz_descricao as descricaoPrazo, prazo.prz_codigo as codigoPrazo, ");
        buf.append("metodo.met_codigo as codigoMetodo, metodo.met_referencia as referenciaMetodo, ");
        buf.append("w.exa_soa as codigoSOAExame, w.exa_coa as codigoCOAExame, null as dataPrimeiraImpressaoRequisicao, null as dataHoraUltimaImpressaoExame, ");
        buf.append("null as dataPrimeiraConferenciaRequisicao , null as dataPrimeiraDigitacaoRequisicao, ");
        buf.append("w.exa_inmetro as certificadoInmetroExame, false as possuiExameCertificadoInmetro, " );
        buf.append("0 as quantidadeAlteracoesRequisicao, 0 as quantidadeAlteracoesComConferenciaRequisicao, 0 as maiorQuantidadeRetificacoesLaudo, " );
        buf.append("null as codigoUltimoMotivoAlteracao, '' as descricaoUltimoMotivoAlteracao, null as dataUltimoMotivoAlteracao, '' as motivoUltimoMotivoAlteracao, " );
        buf.append("null as codigoUltimoMotivoAlteracaoComConferenciaRequisicao, '' as descricaoUltimoMotivoAlteracaoComConferenciaRequisicao, null as dataUltimoMotivoAlteracaoComConferenciaRequisicao, '' as motivoUltimoMotivoAlteracaoComConferenciaRequisicao, " );
        buf.append("null as codigoUltimoMotivoAlteracaoOficial, '' as descricaoUltimoMotivoAlteracaoOficial, null as dataUltimoMotivoAlteracaoOficial, '' as motivoUltimoMotivoAlteracaoOficial, " );
		buf.append("null as codigoUltimoMotivoAlteracaoComConferenciaRequisicaoOficial, '' as descricaoUltimoMotivoAlteracaoComConferenciaRequisicaoOficial, " );
		buf.append("null as dataUltimoMotivoAlteracaoComConferenciaRequisicaoOficial, '' as motivoUltimoMotivoAlteracaoComConferenciaRequisicaoOficial,");
		buf.append("false as examesIncompletosRequisicao, '' as codigoAMBExame, '' as codigoAMBExameLimpo,");
		buf.append(" '' as dataImpressaoEtqTriagemInicial, '' as dataImpressaoEtqTriagemFinal, ");
		buf.append(" '' as dataImpressaoEtqColetaInicial, '' as dataImpressaoEtqColetaFinal, ");
		buf.append("coalesce(b.exr_urgente, false) as urgenteExame, ");
		buf.append("metodo.met_descricao as descricaoMetodo, b.exr_descricaomaterial as materialInformadoExame, b.exr_dataentregaprev as dataEntregaExame, b.exr_dataentregaprev as horaEntregaExame, b.exr_datadigita as dataDigitacaoExame, b.exr_dataassina as dataConferenciaExame, ");
		buf.append("coalesce(b.exr_coletaincorreta, false) as preparoIncorretoExame, b.exr_motivocoletaincorreta as motivoPreparoIncorretoExame, ");
		buf.append("usudig.usr_codigo as codigoUsuarioDigitacao, usudig.usr_nome as nomeUsuarioDigitacao, usudig.usr_assinatura as assinaturaUsuarioDigitacao, ");
		buf.append("usuass.usr_codigo as codigoUsuarioConferencia, usuass.usr_nome as nomeUsuarioConferencia, usuass.usr_assinatura as assinaturaUsuarioConferencia, b.exr_codautorizacao as autorizacaoExame, ");
		buf.append("b.usr_codmaterial as usuarioColetaExame, usucoleta.usr_nome as nomeUsuarioColetaExame, ");
		buf.append("setores.set_codigo as codigoSetorExamePadrao, setores.set_descricao as descricaoSetorExamePadrao, setores.set_responsavel as responsavelSetorExamePadrao, setores.set_sigla as siglaSetorExamePadrao, ");
		buf.append("'' as descricaoRecipientesColetaExame, '' as volumeRecipientesColetaExame, '' as descricaoRecipientesTriagemExame, '' as volumeRecipientesTriagemExame, ");
		buf.append("u.emc_conservacao as conservacaoExame, u.emc_diasconserva as diasConservacaoExame, u.emc_temperaturainicial as temperaturaInicialConservacaoExame, u.emc_temperaturafinal as temperaturaFinalConservacaoExame, ");
		buf.append("'' as motivoUltimaRetificacao, null as dataHoraUltimaRetificacao, '' as usuarioUltimaRetificacao, b.exr_cneslabexternoexecutante ") ;       
		buf.append("from examerequisicao b ");
		buf.append("join requisicao req on b.FIL_CODIGO = req.fil_codigo AND b.req_codigo = req.req_codigo ");
		buf.append("left join loteexternoexamerequisicao as ler on ler.fil_codigo = b.fil_codigo and ler.req_codigo = b.req_codigo and ler.exa_codigo = b.exa_codigo and ler.mco_codigo = b.mco_codigo ");
		buf.append("left join loteexterno as le on le.fil_codigo = ler.fil_codigo and le.lex_codigo = ler.lex_codigo and le.lae_codigo = ler.lae_codigo ");
		buf.append("left join labexterno as labe on labe.fil_codigo = ler.fil_codigo and labe.lae_codigo = ler.lae_codigo ");
		buf.append("left join examematcoleta u on b.fil_codigo = u.fil_codigo and b.exa_codigo = u.exa_codigo and b.mco_codigo = u.mco_codigo ");
		buf.append("left join materialcoleta v on u.fil_codigo = v.fil_codigo and u.mco_codigo = v.mco_codigo ");	
		buf.append("left join tipomaterialcoleta tmc on v.fil_codigo = tmc.fil_codigo and v.tmc_codigo = tmc.tmc_codigo ");
		buf.append("left join exames w on b.fil_codigo = w.fil_codigo and b.exa_codigo = w.exa_codigo ");
		buf.append("left join examesetor examesetor on w.fil_codigo = examesetor.fil_codigo and w.exa_codigo = examesetor.exa_codigo and examesetor.ese_default = true ");
		buf.append("left join setores setores on examesetor.fil_codigo = setores.fil_codigo and examesetor.set_codigo = setores.set_codigo ");
		buf.append("left join prazoentrega prazo on u.fil_codigo = prazo.fil_codigo and u.prz_codigo = prazo.prz_codigo ");
		buf.append("left join metodologia metodo on u.fil_codigo = metodo.fil_codigo and u.met_codigo = metodo.met_codigo ");
		buf.append("left join usuario usudig on usudig.usr_codigo = b.usr_coddigitador ");
		buf.append("left join usuario usuass on usuass.usr_codigo = b.usr_codassina ");
		buf.append("left join usuario usucoleta on usucoleta.usr_codigo = b.usr_codmaterial ");
		buf.append("left join usuario usulog on usulog.usr_codigo = '").append(Variaveis.login).append("'");		
		buf.append("where b.fil_codigo = ");
		buf.append(literalCodigo(filial));
		buf.append(" and b.req_codigo = ");
		buf.append(literalCodigo(codigoRequisicao));
	
		if ((codigoExame != null) && (codigoMaterial != null)) {
			if ((codigoExame.length() > 0) && (codigoMaterial.length() > 0)) {
				buf.append(" and b.exa_codigo = ");
				buf.append(StringUtil.textoDBEscape(codigoExame));
				buf.append(" and b.mco_codigo = ");
				buf.append(literalCodigo(codigoMaterial));
			} 
		} 
		return buf.toString();
	}


	/*
	 * Faz uma consulta sql para trazer o codigo do convenio da requisicao.
	 */
	@SuppressWarnings("static-access")
	private static String buscaCodigoConvenio(Statement st, String codigoRequisicao, String filial) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("select con_codigo from requisicao ");
		buf.append("where fil_codigo = ").append(filial);
		buf.append("  and req_codigo = ").append(codigoRequisicao);
		ResultSet resC = null;
		String codigoConvenio = "";
		
		try {
			resC = st.executeQuery(buf.toString());
			if (resC.next()) {				
				codigoConvenio = resC.getString("con_codigo");
			}
		} finally {
			if (resC != null) {
				resC.close();
			}
		}
		
		return codigoConvenio;
	}

	
	
	private static String getSqlQuantidadeAlteracao(String codigoRequisicao, String filial) {
		StringBuilder sql = new StringBuilder();

		sql.append(" (select rlo_tipo, count(req_codigo) from requisicaolog "
				+ "where fil_codigo = " + filial + " and req_codigo = " + codigoRequisicao
				+ " and rlo_tipo = '" + "A"
				+ "' group by rlo_tipo)");

		sql.append(" union ");

		sql.append(" (select rlo_tipo, count(req_codigo) from requisicaolog "
				+ "where fil_codigo = " + filial + " and req_codigo = " + codigoRequisicao
				+ " and rlo_tipo = '" + "C"
				+ "' group by rlo_tipo) ");

		return sql.toString();
	}

	
	public static int getQtdeExamesImportados(String codigoLabExterno, String tabela) {
		Statement st = Conexao.getStatement();
		String sql = "";

		if (st != null) {

			try {
				StringBuilder bui = new StringBuilder();
				bui.append(" SELECT count(*) as quantidadeExames ");
				bui.append(" FROM ").append(tabela);
				bui.append(" WHERE fil_codigo = ").append(Variaveis.filialPadrao).append(" AND \n");
				bui.append(" lae_codigo = ").append(codigoLabExterno).append(" \n");

				sql = bui.toString();

				ResultSet res = Conexao.executeQuery(st, sql);
				if(res.next()) {
					return res.getInt("quantidadeExames");
				} else {
					return 0;
				}
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage() + "\n" + "SQL: " + sql, e.getStackTrace());
				return 0;
			}
		} else {
			return 0;
		}
	}

	
	public static Integer getMaterialPadrao(String filial, String exame) throws SQLException {
		Statement st = Conexao.getStatement();
		StringBuilder bui = new StringBuilder();

		if (st != null) {

			try {
				bui.append(" select a.mco_codigo as materialPadrao ");
				bui.append(" from examematcoleta a ");
				bui.append(" left join exames c on a.fil_codigo=c.fil_codigo and a.exa_codigo = c.exa_codigo ");
				bui.append(" where a.fil_codigo=");
				bui.append(literalCodigo(filial));
				bui.append(" and a.exa_codigo = ");
				bui.append(StringUtil.textoDBEscape(exame.toUpperCase()));
				bui.append(" and a.emc_default=");
				bui.append(true);

				ResultSet res = Conexao.executeQuery(st, bui.toString());

				if (res.next()) {
					return res.getInt("materialPadrao");
				} else {
					return null;
				}
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage() + "\n" + "SQL: " + bui.toString(), e.getStackTrace());
			} finally {
				Conexao.fecharStatement(st);
			}
		}

		return null;
	}

	
	public static String getPrimeiroNome(String nomeCompleto) {
		String primeiroNome = nomeCompleto;
		
		if(!Funcoes.textoVazio(nomeCompleto) && nomeCompleto.contains(" ")) {
			primeiroNome = nomeCompleto.trim().split(" ")[0];
		}

		return !Funcoes.textoVazio(primeiroNome) ? primeiroNome.trim() : primeiroNome;
	}
}
