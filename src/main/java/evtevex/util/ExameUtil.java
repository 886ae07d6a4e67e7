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

public class ExameUtil{
	private static final String DATA_HORA_MAXIMA = "datahoramax";
	private static final String DATA_HORA_MINIMA = "datahoramin";
	private static final int CASAS_CH = 4;

	public final static int EXAME_LIBERADO = 0;
	public final static int PROIBIDO_SEXO = 2;
	public final static int PROIBIDO_IDADE = 3;

	public final static int LAYOUT_METODO_PADRAO = -1;

	private static final String SEXO_AMBOS = "A";
	private static final String SEXO_MASCULINO = "M";
	private static final String SEXO_FEMININO = "F";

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

	public final static String CAMPO_FORMATO = "elm_formato";
	public final static String CAMPO_MAPA = "elm_mapa";
	public final static String CAMPO_NORMAL = "elm_normal";
	public final static String CAMPO_EXPORTAR_TEXTO = "elm_exportartexto";

	public final static String HISTORICO_POR_CODIGO = "historicoporcodigo";
	public final static String HISTORICO_POR_MNEMONICO = "historicopormnemonico";

	/**
	 * The flags for each delivery-term type are, in order: starts routine, adds the term, and
	 * delivery. For example, R sets all three and S sets none.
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
		 * An unknown type char yields false, the same as a type with the flag off.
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

		public static boolean getSomaPrazo(char tipo) {
			TipoPrazoEntrega[] tipos = values();
			for (TipoPrazoEntrega tipoAux : tipos) {
				if (tipoAux.tipo == tipo) {
					return tipoAux.somaPrazo;
				}
			}
			return false;
		}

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
	 * Opens its own statement and always closes it, even when the lookup throws.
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
	 * Uses the caller's statement and leaves it open; the caller keeps ownership.
	 */
	public static String getCodigoLayout(String filial, String convenio, String destino, Statement st) {
		return getCodigoLayout(filial, convenio, destino, st, ParametrosGerais.getLayCodigo());
	}

	/**
	 * Returns the text "null", not a Java null, when convenio or destino is empty, st is null or a
	 * query fails. Otherwise it tries the layout for the destination, then the agreement's layout,
	 * then layoutPadrao.
	 */
	public static String getCodigoLayout(String filial, String convenio, String destino, Statement st, int layoutPadrao) {
		ResultSet res;
		String retorno = "null";

		if (!Funcoes.textoVazio(convenio) && !Funcoes.textoVazio(destino) && st != null) {
			try {
				StringBuilder str = new StringBuilder("select lay_codigo from destinoconvlayout where fil_codigo = ");

				str.append(literalCodigo(filial)).append(" and con_codigo = ").append(literalCodigo(convenio));
				// Only des_codigo is upper-cased here, so destino matches only when it is already
				// in upper case.
				str.append(" and upper(des_codigo) = (").append(StringUtil.textoDBEscape(destino)).append(")");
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
						// A null lay_codigo on the agreement counts as no layout, so the default
						// is used.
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
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameUtil: 126");
			}
		}

		return retorno;
	}

	/**
	 * Returns "" when no layout row exists or the query fails. The statement is closed in every
	 * case.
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

	public static void carregarMateriaisColeta(String exame, String filial, JComboBox combo) throws SQLException {
		carregarMateriaisColeta(exame, filial, combo, null, false);
	}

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
				// Forbidden materials are listed only on the grouping screen.
				if (!isTelaAgrupamentos) {
					tmp.append(" and b.emc_proibido = false ");
				}
				// Rows are ordered by description only when the default branch type is "A";
				// otherwise they keep database order.
				if (Variaveis.tipoFilialPadrao.equals("A")) {
					tmp.append(" order by a.mco_descricao ");
				}
				ResultSet rs = Conexao.executeQuery(st, tmp.toString());
				while (rs.next()) {
					DadosMaterial d = new DadosMaterial(rs.getInt("mco_codigo"), rs.getString("mco_descricao"), rs.getBoolean("mco_solicitarmat"), rs.getBoolean("mco_solicitararea"));
					d.setAbreviatura(rs.getString("mco_abreviatura"));
					combo.addItem(d);

					// With no material given, the last row flagged as default wins. With a
					// material given, only a matching code counts and the default flag is ignored.
					// If nothing matches, posCombo stays 0 and the first item is selected.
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

	public static void carregarMateriaisColetaSemConvenioProibido(String exame, String filial, String codigoConvenio, JComboBox combo) throws SQLException {
		carregarMateriaisColetaSemConvenioProibido(exame, filial, codigoConvenio, combo, null);
	}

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
				// Only agreement rows with eco_prazo = -1 for this agreement are joined. The left
				// join keeps materials that have no such row.
				tmp.append(" left join examesmatconvenio eco on b.fil_codigo = eco.fil_codigo and b.exa_codigo = eco.exa_codigo and b.mco_codigo = eco.mco_codigo and eco.eco_prazo = -1 and eco.con_codigo = ").append(literalCodigo(codigoConvenio));
				tmp.append(" where b.fil_codigo =" + literalCodigo(filial) + " and upper(b.exa_codigo) = upper('");
				tmp.append(StringUtil.textoDB(exame));
				tmp.append("')");
				// Drops materials the agreement marks with type 'P'. COALESCE keeps rows with no
				// agreement entry, since a NULL would fail the comparison.
				tmp.append(" and COALESCE(eco.eco_tipo, '') <> '").append("P").append("' ");
				if (Variaveis.tipoFilialPadrao.equals("A")) {
					tmp.append(" order by a.mco_descricao ");
				}
				ResultSet rs = Conexao.executeQuery(st, tmp.toString());
				while (rs.next()) {
					DadosMaterial d = new DadosMaterial(rs.getInt("mco_codigo"), rs.getString("mco_descricao"), rs.getBoolean("mco_solicitarmat"), rs.getBoolean("mco_solicitararea"));
					d.setAbreviatura(rs.getString("mco_abreviatura"));
					// The exam-level forbidden flag is not filtered here; it is passed on to the
					// item instead.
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
	 * Returns the index of the first row whose exam matches ignoring case and whose material code
	 * is equal, or -1. It also returns -1 when exame or material is null. Empty exam cells are
	 * skipped, but the material cell must hold a DadosMaterial.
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

	public static int localizaExame(String exame, DadosMaterial material, ModeloGridTable modelo) {
		// Column 0 holds the exam and column 2 the material.
		return ExameUtil.localizaExame(exame, material, modelo, 0, 2);
	}

	/**
	 * Opens its own statement and closes it after the lookup, even when it throws.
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
	 * Turns a code into an SQL literal: numbers and the word null go in bare, anything else is
	 * escaped as text. A null argument becomes "null" through String.valueOf, so " 12 " gives 12
	 * and null gives the SQL NULL literal.
	 */
	private static String literalCodigo(String valor) {
		String texto = String.valueOf(valor).trim();
		if (texto.matches("-?\\d+") || texto.equalsIgnoreCase("null")) {
			return texto;
		}
		return StringUtil.textoDBEscape(texto);
	}

	public static DadosExames getDadosExameSimples(String filial, String exame, DadosMaterial material) throws SQLException{
		Statement st = Conexao.getStatement();

		try{
			return getDadosExameSimples(filial, exame, material, st);
		}finally{
			Conexao.fecharStatement(st);
		}
	}

}
