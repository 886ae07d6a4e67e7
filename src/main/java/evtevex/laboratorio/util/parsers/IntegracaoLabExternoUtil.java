/*
 * Maps each external-lab protocol number to a table and its column lists, and uses those lists to
 * build insert, update and delete writes through SalvaDados. The protocol value is a row index
 * shared by the parallel arrays TABELAS, CAMPOS_PROTOCOLO, CAMPOS_TIPO, CAMPOS_CHAVE and
 * CAMPOS_TIPO_CHAVE. Callers pass column values by position, in the order that row lists its
 * columns. Every write goes through DBUtil.gravaAutoCopia with the filial, the column "fil_codigo"
 * and the ParametrosGerais copy flag. The class also checks whether a row exists, clears or sets
 * the XML on examematcoletalabexterno, stamps the last import date and rewrites the lote tag in an
 * XML string.
 */
package evtevex.laboratorio.util.parsers;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.model.bean.cadastro.exame.LabExternoBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.exame.LabExternoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.sql.SalvaDados;
import evtevex.util.sql.SalvaDadosException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * All members are static, so callers supply the Statement or connection, and no state is kept
 * between calls.
 */
public class IntegracaoLabExternoUtil {

	/**
	 * Each value is a row index, so protocol 10 selects TABELAS[10], CAMPOS_PROTOCOLO[10] and
	 * CAMPOS_TIPO[10].
	 */
	public static final int PROTOCOLO_PARDINI = 0;
	public static final int PROTOCOLO_ALVARO = 1;
	public static final int PROTOCOLO_MATRIX = 2;
	public static final int PROTOCOLO_SFRANCO = 3;
	public static final int PROTOCOLO_BALAGUE = 4;
	public static final int PROTOCOLO_REACAO = 5;
	public static final int PROTOCOLO_REDE = 6;
	public static final int PROTOCOLO_ATITUDE = 7;
	public static final int PROTOCOLO_DB = 8;
	public static final int PROTOCOLO_SOLUCAO = 9;
	public static final int PROTOCOLO_UNILAB = 10;
	public static final int PROTOCOLO_SYSLAB = 11;
	public static final int PROTOCOLO_SAOMARCOS = 12;
	public static final int PROTOCOLO_REDE_WS = 13;
	public static final int PROTOCOLO_INDLAB = 14;
	public static final int PROTOCOLO_MERCOLAB_WS = 15;
	public static final int PROTOCOLO_SHIFT = 16;
	public static final int PROTOCOLO_SOFTLAB = 17;

	/**
	 * These two reuse index 1, so they select the same row of every array as protocol 1.
	 */
	public static final int PROTOCOLO_CONCENT = 1;
	public static final int PROTOCOLO_JALISWS = 1;
	/**
	 * Index 18 is the last row of TABELAS, CAMPOS_PROTOCOLO and CAMPOS_TIPO, and it names the same
	 * table as protocol 2.
	 */
	public static final int PROTOCOLO_MARICONDI = 18;
	
	/**
	 * Column order here fixes what each vararg position means in salvaExame. Position 0 and,
	 * except for protocols 3 and 4, position 1 are marked as key fields. An empty row makes any
	 * non-null value fail with ArrayIndexOutOfBoundsException.
	 */
	private static final Object[][] CAMPOS_PROTOCOLO = new Object[][] {
		{"ehp_codexame", "ehp_codmaterial", "ehp_descricaoexame", "ehp_xml" }, //PARDINI
		{"alv_codexame","alv_codmaterial", "alv_descricaoexame", "alv_descricaomaterial", "alv_xml" }, //ALVARO
		{"mar_codexame","mar_codexamenumerico", "mar_descricaoexame", "mar_xml" }, //MATRIX
		{"sgf_codigo", "sgf_descricao", "sgf_xml" },	//SERGIO FRANCO
		{"bal_codexame", "bal_descricaoexame", "bal_descricaomaterial", "bal_xml" }, //BALAGUE
		{"rea_codexame", "rea_codmaterial", "rea_descricaoexame", "rea_descricaomaterial", "rea_xml" }, //REACAO
		{"red_codexame", "red_codmaterial", "red_descricaoexame", "red_descricaomaterial", "red_xml" }, //REDE
		{"ati_codexame", "ati_codmaterial", "ati_descricaoexame", "ati_descricaomaterial", "ati_xml" }, //ATITUDE
		{"edb_codexame", "edb_descricaoexame", "edb_descricaomaterial", "edb_xml" }, //DB
		{"eso_codexame", "eso_codmaterial", "eso_descricaoexame", "eso_xml" }, //SOLUCAO
		{"unl_codigoexame", "unl_codigomaterial", "unl_descricaoexame", "unl_xml", "unl_descricaomaterial",}, //UNILAB
		{"sys_codexame", "sys_descricaoexame", "sys_codmaterial", "sys_xml" }, //SYSLAB
		{"sma_codexame", "sma_descricaoexame", "sma_codmaterial", "sma_descricaomaterial", "sma_xml" }, //SAOMARCOS
		{"red_codexame", "red_codmaterial", "red_descricaoexame", "red_descricaomaterial", "red_xml" }, //REDE_WS
		{"inl_codigoexame", "inl_descricaoexame", "inl_xml" }, //INDLAB
		{"eml_codexame", "eml_descricaoexame", "eml_xml" }, //MERCOLAB_WS
		{"shi_codexame", "shi_descricaoexame", "shi_descricaomaterial", "shi_xml" }, //SHIFT
		new Object[0], //SOFTLAB
		{"mar_codexame", "mar_descricaoexame", "mar_xml" }, //MARICONDI
	};
	
	/**
	 * existeExame requires exactly as many key values as this row lists, so empty rows accept only
	 * zero keys. The array ends at index 13, and a higher protocol fails on the index before the
	 * length check.
	 */
	private static final Object[][] CAMPOS_CHAVE = new Object[][] {
		new Object[0], //PARDINI
		new Object[0], //ALVARO
		new Object[0], //MATRIX
		new Object[0], //SERGIO FRANCO
		new Object[0], //BALAGUE
		new Object[0], //REACAO
		new Object[0], //REDE
		new Object[0], //ATITUDE
		new Object[0], //DB
		new Object[0], //SOLUCAO
		{"unl_codigoexame", "unl_codigomaterial"}, //UNILAB
		{"sys_codexame"}, //SYSLAB
		{"inl_codigoexame"},
		new Object[0],
	};
	
	/**
	 * Parallel to CAMPOS_CHAVE, with one type per key column, where 0 means the value is bound as
	 * text.
	 */
	private static final int[][] CAMPOS_TIPO_CHAVE = new int[][] {
		new int[0], //PARDINI
		new int[0], //ALVARO
		new int[0], //MATRIX
		new int[0], //SERGIO FRANCO
		new int[0], //BALAGUE
		new int[0], //REACAO
		new int[0], //REDE
		new int[0], //ATITUDE
		new int[0], //DB
		new int[0], //SOLUCAO
		{0, 0}, //UNILAB //TIPO CHAVE 0 = texto
		{0}, //SYSLAB
		{0},
		new int[0],
	};
	
	// tipos dos campos: 0 = texto, 2 = inteiro
	private static final int[][] CAMPOS_TIPO = new int[][] {
		new int[0],  //PARDINI
		new int[] { 0, 0, 0, 0, 0 }, //ALVARO
		new int[] { 0, 2, 0, 0 },  //MATRIX
		new int[0], //SERGIO FRANCO
		new int[] { 2, 0, 0, 0 },                         //BALAGUE
		new int[] { 0, 2, 0, 0, 0 },                      //REACAO
		new int[] { 0, 2, 0, 0, 0 },                      //REDE
		new int[] { 0, 0, 0, 0, 0 },                      //ATITUDE
		new int[] { 0, 0, 0, 0 },                         //DB
		new int[0],                         //SOLUCAO
		new int[] { 0, 0, 0, 0, 0 },                      //UNILAB
		new int[] { 0, 0, 0, 0 },                         //SYSLAB
		new int[] { 0, 0, 0, 0, 0 },                      //SAOMARCOS
		new int[] { 0, 0, 0, 0, 0 },                      //REDE_WS
		new int[] { 0, 0, 0 },                            //INDLAB
		new int[] { 0, 0, 0 },                            //MERCOLAB_WS
		new int[] { 0, 0, 0, 0 },			                  //SHIFT
		new int[] { 0, 0, 0 },                            //SOFTLAB
		new int[] { 0, 0, 0, 0 }, 							   //MARICONDI
	};
	
	/**
	 * Public, and indexed by protocol. Protocols 6 and 13 write the same table, and so do 2 and
	 * 18.
	 */
	public static final String[] TABELAS = new String[] {
		"examespardini",
		"examesalvaro",
		"examesmatrix",
		"examessergiofranco",
		"examesbalague",
		"examesreacao",
		"examesrede",
		"examesatitude",
		"examesdb",
		"examessolucao",
		"examesunilab",
		"examessyslab",
		"examessaomarcos",
		"examesrede",
		"examesindlab",
		"examesmercolab",
		"examesshift",
		"examessoftlab",
		"examesmatrix" 
	};
	
	private static final int CAMPOS = 0;
	private static final int TIPO = 1;
	
	/**
	 * Uses the same positional column mapping as insertExame and updateExame, with operation code
	 * 1.
	 */
	public static void deletaExame(Statement st, String filial, int codigoLabExterno, int protocolo, Object... valores) throws SQLException, SalvaDadosException {
		salvaExame(1, st, filial, codigoLabExterno, protocolo, valores); //1 = deletar
	}

	/**
	 * Removes a single protocol-0 row matched by filial, lab, exam code and material code. The two
	 * codes are escaped with textoDBEscape because automatic single quotes are switched off.
	 */
	public static void deletaExameUnicoPardini(Statement st, String filial, int codigoLabExterno, String codigoExame, String codigoMaterial) throws SQLException, SalvaDadosException {
		SalvaDados salvar = new SalvaDados(TABELAS[PROTOCOLO_PARDINI], SalvaDados.DELETE); 
		salvar.setAdicionarAspasSimplesString(false);
		salvar.adicionaCampo("fil_codigo", 2, false, true, filial);
		salvar.adicionaCampo("lae_codigo", 2, false, true, codigoLabExterno);
		salvar.adicionaCampo("ehp_codexame", 0, false, true, StringUtil.textoDBEscape(codigoExame)); 
		salvar.adicionaCampo("ehp_codmaterial", 0, false, true, StringUtil.textoDBEscape(codigoMaterial)); 
		DBUtil.gravaAutoCopia(filial, st, salvar, "fil_codigo", ParametrosGerais.getCopiaLabExterno());
	}
	
	/**
	 * Nulls ele_xmllabexterno on the matching row. The third argument of adicionaCampo is true
	 * only for that column, and descricaoExame is written to mco_codigo as text type 0.
	 */
	public static void removeLigacaoExameLabExterno(Statement st, String filial, int codigoLabExterno, String codigoExame, String descricaoExame) throws SQLException, SalvaDadosException {
		SalvaDados salvar = new SalvaDados("examematcoletalabexterno", SalvaDados.UPDATE); //2 = alterar
		salvar.setAdicionarAspasSimplesString(false);
		salvar.adicionaCampo("fil_codigo", 2, false, true, filial);
		salvar.adicionaCampo("lae_codigo", 2, false, true, codigoLabExterno);
		salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigoExame)); 
		salvar.adicionaCampo("mco_codigo", 0, false, true, StringUtil.textoDBEscape(descricaoExame)); 
		salvar.adicionaCampo("ele_xmllabexterno", 0, true, false, null); //null
		DBUtil.gravaAutoCopia(filial, st, salvar, "fil_codigo", ParametrosGerais.getCopiaLabExterno());
	}
	
	public static void updateExame(Statement st, String filial, int codigoLabExterno, int protocolo, Object... valores) throws SQLException, SalvaDadosException {
		salvaExame(2, st, filial, codigoLabExterno, protocolo, valores); 
	}
	
	public static void insertExame(Statement st, String filial, int codigoLabExterno, int protocolo, Object... valores) throws SQLException, SalvaDadosException {
		salvaExame(0, st, filial, codigoLabExterno, protocolo, valores);
	}
	
	/**
	 * Builds "select 1 from <table> where fil_codigo = ? and lae_codigo = ? and <key> = ? and".
	 * For protocol 11 the key is sys_codexame. filial must parse as an int, or Integer.parseInt
	 * throws.
	 */
	public static boolean existeExame(Statement st, String filial, int codigoLabExterno, int protocolo, Object... camposChave) throws Exception {
		boolean retorno = false;
		StringBuilder query = new StringBuilder();
		query.append("select 1 from ").append(TABELAS[protocolo]);
		query.append(" where ");
		query.append(" fil_codigo =  ? and ");
		query.append(" lae_codigo =  ? and ");
		if ((CAMPOS_CHAVE[protocolo] == null) || (CAMPOS_CHAVE[protocolo].length != camposChave.length))
			throw new Exception("Protocolo inválido ou campos chave não atendem a necessidade para busca");
		for (Object campo : CAMPOS_CHAVE[protocolo])
			if (campo != null)
				query.append(campo.toString()).append(" =  ? and ");
		int i = 1;
		// The substring drops the final "and " (4 characters) left by the loop, so the text ends
		// at the last placeholder.
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString().substring(0, query.length() - 4));
		ps.setInt(i++, Integer.parseInt(filial));
		ps.setInt(i++, codigoLabExterno);
		for (int j = 0; j < camposChave.length; j++)
			if (camposChave[j] != null) {
				// Type 0 binds the key as a string. Any other type code reaches the exception
				// below.
				if (CAMPOS_TIPO_CHAVE[protocolo][j] == 0)
					ps.setString(i++, camposChave[j].toString());
				else if (CAMPOS_TIPO_CHAVE[protocolo][j] == 0)
					ps.setInt(i++, Integer.parseInt(camposChave[j].toString()));
				else {
					throw new Exception("Parâmetro do tipo não previsto campo" + CAMPOS_TIPO_CHAVE[protocolo][j] + " " + camposChave[j].toString());
				}
			}
		ResultSet rs = ps.executeQuery();
		// True as soon as one row matches, and only the first row is read.
		retorno = rs != null && rs.next();
		// Closing the PreparedStatement also closes its ResultSet under JDBC.
		ps.close();
		return retorno;
	}

	/**
	 * Each value is added as one column of the protocol's table. The operation code (0 insert, 1
	 * delete, 2 update) goes straight to SalvaDados, and filial and lab are always added first as
	 * integer fields.
	 */
	private static void salvaExame(int operacao, Statement st, String filial, int codigoLabExterno, int protocolo, Object... valores) throws SQLException, SalvaDadosException {
		SalvaDados salvar = new SalvaDados(TABELAS[protocolo], operacao); 
		salvar.setAdicionarAspasSimplesString(false);
		salvar.adicionaCampo("fil_codigo", 2, false, true, filial);
		salvar.adicionaCampo("lae_codigo", 2, false, true, codigoLabExterno);
		// i advances for every value, nulls included, so a null skips its column without shifting
		// later ones. For protocol 1 with ("A1", null, "d"), only alv_codexame and
		// alv_descricaoexame are added.
		int i = -1;
		for (Object obj : valores) {
			i++;
			if (obj != null) {
				Object campo = CAMPOS_PROTOCOLO[protocolo][i];
				// A protocol with an empty CAMPOS_TIPO row treats every column as text type 0.
				int tipo = CAMPOS_TIPO[protocolo].length > 0 ? CAMPOS_TIPO[protocolo][i] : 0;
				// Text values are escaped, and integer values (type 2) are passed as their
				// toString form without escaping.
				String valorCampo = tipo == 0 ? StringUtil.textoDBEscape(obj.toString()) : obj.toString();
				// The key cutoff is 2 for most protocols and 1 for protocols 3 and 4. For protocol
				// 4, bal_codexame is a key and bal_descricaoexame is not.
				salvar.adicionaCampo(campo.toString(), tipo, true, i < (protocolo != PROTOCOLO_SFRANCO && protocolo != PROTOCOLO_BALAGUE ? 2 : 1), valorCampo);
			}
		}
		DBUtil.gravaAutoCopia(filial, st, salvar, "fil_codigo", ParametrosGerais.getCopiaLabExterno());
	}
	
	/**
	 * Sets ele_xmllabexterno for filial and lab. Exam and material are added as key fields only
	 * when non-null, and material uses integer type 2. A null xml stays null, while other xml is
	 * escaped.
	 */
	public static void salvaExameMatColetaLabExterno(Statement st, String filial, int codigoLabExterno, String exame, Integer material, String xml) throws SQLException, SalvaDadosException {		
		SalvaDados salvar = new SalvaDados("examematcoletalabexterno", SalvaDados.UPDATE); //2 = alterar
		salvar.setAdicionarAspasSimplesString(false);
		salvar.adicionaCampo("fil_codigo", 2, false, true, filial);
		salvar.adicionaCampo("lae_codigo", 2, false, true, codigoLabExterno);
		if(exame != null)
			salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(exame)); 
		if(material != null)
			salvar.adicionaCampo("mco_codigo", 2, false, true, material); //inteiro
		salvar.adicionaCampo("ele_xmllabexterno", 0, true, false, xml != null ? StringUtil.textoDBEscape(xml) : null);
		DBUtil.gravaAutoCopia(filial, st, salvar, "fil_codigo", ParametrosGerais.getCopiaLabExterno());
	}

	/**
	 * The bean carries only code, filial and the server time from Funcoes.getDataHoraServidor
	 * before LabExternoService.update runs. filial must be numeric.
	 */
	public static void atualizaDataUltimaImportacaoExames(String filial, int codigoLabExterno) throws Exception {
		LabExternoBean bean = new LabExternoBean();
		bean.setCodigo(codigoLabExterno);
		FilialVO filialVO = new FilialVO();
		filialVO.setCodigo(Integer.parseInt(filial));
		bean.setFilial(filialVO);
		bean.setUltimaImportacaoExames(Funcoes.getDataHoraServidor());
		new LabExternoService().update(bean, null, filial, ParametrosGerais.getCopiaLabExterno());
	}

	/**
	 * Altera o número do lote informado no XML
	 */
	public static String atualizaNumeroLote(String xmlString, int novoLote){
		// The non-greedy pattern replaces the content of every lote element, so "<lote>7</lote>"
		// with novoLote 12 becomes "<lote>12</lote>". Because "." stops at line breaks, content
		// split across lines is left as is. When textoVazio reports the input empty, the result is
		// "" and not the input.
		if(!Funcoes.textoVazio(xmlString)){
			String tag = "lote";
			String padrao = "<" + tag + ">(.*?)</" + tag + ">";
			String substituicao = "<"+tag + ">" + novoLote + "</" + tag + ">";
			return xmlString.replaceAll(padrao, substituicao);
		}
		return "";
	}
}
