/*
 * Builds XML export documents from laboratory exam data using EscreverXML. exportaExames writes a
 * cadastros document: all materials first, then one exam per row, whose result lines come from the
 * componente blocks in that row's elm_formato layout text; it also fills the caller's map with the
 * patient data each exam requires. geraRegistro reads requested exams into a tree of Registro
 * objects (solicitacoes, pacientes, materiais, exames), and the escreve* methods write such a tree
 * out. Every abreTag needs a matching fechaTag; when the escreveTag flag is false, the caller
 * closes that element itself later.
 */
package evtevex.laboratorio.exportacao.externo;

import evtevex.comum.Conexao;
import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Expressao;
import evtevex.laboratorio.configurador.componente.Rotulo;
import evtevex.laboratorio.configurador.componente.Texto;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JProgressBar;

/**
 * Every member is static and no state is kept between calls; each export builds its own
 * EscreverXML and its own record maps.
 */
public class ParserExportacaoAlvaro {
	private static final String TAG_DADOSOBRIGATORIOS = "dadosobrigatorios";
	/**
	 * Composite exam key built from the exam code and the material code, for example exam 120 with
	 * material 3 gives "120|3"; exportaExames and geraRegistro both key exams this way.
	 */
	public static final String MASCARA_EXAME = "%s|%s";
	/**
	 * Same pattern as the literal that exportaExames and geraRegistroExame pass to
	 * Funcoes.formataData.
	 */
	public static final String MASCARA_DATA = "dd/MM/yyyy HH:mm:ss";
	private static final String TAG_VERSAO = "versao";

	private static final String TAG_DATAHORA = "datahora";

	public static final String TAG_MATERIAL_PADRAO = "materialpadrao";

	private static final String TAG_NORMAL = "normal";

	private static final String TAG_OBSERVACAO = "observacao";

	private static final String TAG_METODO = "metodo";

	private static final String TAG_DATARESULTADO = "dataresultado";

	private static final String TAG_PONTOS = "pontos";

	private static final String TAG_ID = "id";

	private static final String TAG_RESISTENCIA = "resistencia";

	private static final String TAG_HALO = "halo";

	private static final String TAG_ANTIBIOTICO = "antibiotico";

	private static final String TAG_LINHA_RESULTADO = "linharesultado";

	private static final String TAG_ID_LIS = "id_lis";

	private static final String TAG_IDENTIFICACAO = "identificacao";

	private static final String TAG_SEXO = "sexo";

	private static final String TAG_NOME = "nome";

	private static final String TAG_DATANASC = "datanasc";

	private static final String TAG_CODIGO_AOL = "codigo_aol";

	private static final String TAG_CODIGO_LIS = "codigo_lis";

	private static final String TAG_LISTALAUDO = "listalaudo";

	private static final String TAG_LABEL = "label";

	public static final String TAG_UNIDADE = "unidade";

	public static final String TAG_DATA_ALTERACAO = "dataalteracao";

	public static final String TAG_DESCRICAO = "descricao";

	public static final String TAG_CODIGO = "codigo";

	private static final String TAG_CURVA = "curva";

	private static final String TAG_CURVAS = "curvas";

	private static final String TAG_ANTIBIOGRAMA = "antibiograma";

	private static final String TAG_LINHA = "linha";

	private static final String TAG_CADASTROS = "cadastros";

	private static final String TAG_RESULTADOS = "resultados";

	private static final String TAG_RESULTADO = "resultado";

	private static final String TAG_VALOR_REFERENCIA = "valorreferencia";

	private static final String TAG_LINHAS_RESULTADO = "linhasresultado";

	private static final String TAG_CAMPO_COMPLEMENTAR = "campocomplementar";

	private static final String TAG_CAMPOS_COMPLEMENTARES = "camposcomplementares";

	private static final String TAG_MATERIAL = "material";

	/**
	 * Returns the SQL whose rows exportaExames takes as examesParaEnviar. It joins exam-material
	 * pairs to their layout on exam, material and method, and returns only pairs that have a
	 * non-empty layout. It selects every column that exportaExames and obtemDadosObrigatorios read
	 * by name.
	 */
	public static String getSelectApoioDesktop() {

		StringBuilder sql = new StringBuilder();
		sql.append("select b.exa_codigo ");
		sql.append(" ,b.exa_descricao ");
		sql.append(" ,a.mco_codigo ");
		sql.append(" ,a.emc_obrigaaltura ");
		sql.append(" ,a.emc_obrigapeso ");
		sql.append(" ,a.emc_obrigavolume ");
		sql.append(" ,a.emc_obrigatempodiurese ");
		sql.append(" ,a.emc_solicitarjejum ");
		sql.append(" ,a.emc_obrigadum");
		sql.append(" ,e.met_descricao ");
		sql.append(" ,d.elm_formato ");
		sql.append(" ,d.met_codigo ");
		sql.append(" ,d.lay_codigo ");
		sql.append(" ,a.emc_default ");
		sql.append(" ,d.elm_exportatexto ");
		sql.append(" from examematcoleta a ");
		sql.append(" join exames b on a.exa_codigo = b.exa_codigo");
		sql.append(" join materialcoleta c on a.mco_codigo = c.mco_codigo");
		sql.append(
				" join examelayoutmetodo d on a.exa_codigo = d.exa_codigo and c.mco_codigo = d.mco_codigo and a.met_codigo = d.met_codigo ");
		sql.append(" join metodologia e on d.met_codigo = e.met_codigo");
		// The single positional parameter filters on exa_proibido, and the caller must bind it
		// before running the query.
		sql.append(" where d.elm_formato is not null  and d.elm_formato <> '' and b.exa_proibido <> ?");
		sql.append(" order by a.exa_codigo ");

		return sql.toString();
	}

	/**
	 * Writes materials, then exams, into one cadastros document and returns its text. progresso
	 * advances once per material and once per exam, so its maximum should be the sum of both array
	 * lengths. For each exam with at least one required-data flag, dadosObrigatorios receives an
	 * entry.
	 */
	public static String exportaExames(Registro[] materiaisParaEnviar, Registro[] examesParaEnviar, Statement st,
			JProgressBar progresso, Map<String, List<Registro>> dadosObrigatorios, boolean ignorarRotulo)
			throws SQLException {
		String retorno = "";

		EscreverXML xml = new EscreverXML();
		xml.abreTag(TAG_CADASTROS);

		geraMateriais(materiaisParaEnviar, xml, progresso);

		xml.abreTag("exames");
		// One timestamp is taken before the loop, so every exam without its own dataalteracao in
		// the layout gets the same value in one run.
		String dataAlteracao = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", Calendar.getInstance().getTime());
		for (Registro exame : examesParaEnviar) {

			// The caller's exam records are changed in place: the derived fields are added so that
			// escreveTag can select them by name.
			exame.setValor(TAG_CODIGO, String.format(MASCARA_EXAME, exame.getString("exa_codigo"),
					exame.getString("mco_codigo")));
			exame.setValor(TAG_DESCRICAO, exame.getString("exa_descricao"));
			// A dataalteracao tag inside the layout text wins; when it is empty, the run timestamp
			// is used instead.
			exame.setValor(TAG_DATA_ALTERACAO,
					Funcoes.textoVazio(StringUtil.getValor(exame.getString("elm_formato"), TAG_DATA_ALTERACAO))
							? dataAlteracao
							: StringUtil.getValor(exame.getString("elm_formato"), TAG_DATA_ALTERACAO));
			exame.setValor(TAG_MATERIAL_PADRAO, String.valueOf(exame.getInt("mco_codigo")));

			// The exam element is left open so that its linhasresultado child nests inside it; it
			// is closed after the required-data step.
			xml.escreveTag("exame", false, exame, TAG_CODIGO, TAG_DESCRICAO, TAG_DATA_ALTERACAO, TAG_MATERIAL_PADRAO);
			xml.abreTag("linhasresultado");

			// A layout that fails to parse is logged and skipped. That exam keeps an empty
			// linhasresultado element, and the loop goes on with the next exam.
			if (!Funcoes.textoVazio(exame.getString("elm_formato")))
				try {
					escreveLinhasResultado(xml, exame.getString("elm_formato"), ignorarRotulo);
				} catch (XMLStringBuilderException e) {
					ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "exportaExames");
				}
			xml.fechaTag("linhasresultado");
			// The entry is keyed by the record's code value, and it is added only when the list is
			// non-empty.
			List<Registro> dados = obtemDadosObrigatorios(exame);
			if (dados.size() > 0)
				dadosObrigatorios.put(exame.getValor(TAG_CODIGO.toUpperCase()).toString(), dados);
			xml.fechaTag("exame");
			if (progresso != null)
				progresso.setValue(progresso.getValue() + 1);

		}
		xml.fechaTag("exames");
		xml.fechaTag(TAG_CADASTROS);
		// fecharXML returns the finished document text, and that text is the method's result.
		retorno = xml.fecharXML();

		return retorno;
	}

	/**
	 * Adds one record per flag whose value is "Y" in any case, in the order altura, peso, volume,
	 * dum, tempodiurese. For example, with altura and dum flagged the list holds two records, with
	 * units "cm" and "Data dd/MM/yyyy". Codes are always empty, and any other flag value adds
	 * nothing.
	 */
	private static List<Registro> obtemDadosObrigatorios(Registro regExame) throws SQLException {
		List<Registro> dados = new LinkedList<Registro>();

		if (regExame.getString("emc_obrigaaltura").equalsIgnoreCase("Y")) {
			Registro reg = new Registro();
			reg.setValor(TAG_CODIGO, "");
			reg.setValor(TAG_DESCRICAO, "altura");
			reg.setValor(TAG_UNIDADE, "cm");
			dados.add(reg);
		}
		if (regExame.getString("emc_obrigapeso").equalsIgnoreCase("Y")) {
			Registro reg = new Registro();
			reg.setValor(TAG_CODIGO, "");
			reg.setValor(TAG_DESCRICAO, "peso");
			reg.setValor(TAG_UNIDADE, "kg");
			dados.add(reg);
		}
		if (regExame.getString("emc_obrigavolume").equalsIgnoreCase("Y")) {
			Registro reg = new Registro();
			reg.setValor(TAG_CODIGO, "");
			reg.setValor(TAG_DESCRICAO, "volume");
			reg.setValor(TAG_UNIDADE, "mL");
			dados.add(reg);
		}
		if (regExame.getString("emc_obrigadum").equalsIgnoreCase("Y")) {
			Registro reg = new Registro();
			reg.setValor(TAG_CODIGO, "");
			reg.setValor(TAG_DESCRICAO, "dum");
			reg.setValor(TAG_UNIDADE, "Data dd/MM/yyyy");
			dados.add(reg);
		}
		if (regExame.getString("emc_obrigatempodiurese").equalsIgnoreCase("Y")) {
			Registro reg = new Registro();
			reg.setValor(TAG_CODIGO, "");
			reg.setValor(TAG_DESCRICAO, "tempodiurese");
			reg.setValor(TAG_UNIDADE, "Horas");
			dados.add(reg);
		}

		return dados;
	}

	/**
	 * Each material record must carry codigo and descricao fields. Each one is written as a closed
	 * material element and advances progresso by one.
	 */
	private static void geraMateriais(Registro[] rs, EscreverXML xml, JProgressBar progresso) throws SQLException {
		xml.abreTag("materiais");

		for (Registro reg : rs) {
			xml.escreveTag(TAG_MATERIAL, true, reg, TAG_CODIGO, TAG_DESCRICAO);
			if (progresso != null)
				progresso.setValue(progresso.getValue() + 1);

		}
		xml.fechaTag("materiais");
	}

	/**
	 * Splits the layout into componente blocks and treats each block's tipo as a class name to
	 * instantiate. When instantiation fails, the block goes to the name-based fallback. Campo and
	 * Expressao blocks become lines keyed by their nome in its original case. Texto blocks with
	 * text become lines described by their CDATA contents. Rotulo blocks are dropped when
	 * ignorarRotulo is set, and any other component class writes nothing.
	 */
	private static void escreveLinhasResultado(EscreverXML xml, String xmlCampos, boolean ignorarRotulo)
			throws XMLStringBuilderException {
		String[] campos = StringUtil.getValores(xmlCampos, "componente");

		for (String campo : campos) {
			Componente c = null;
			try {
				// This needs a public no-argument constructor. Any failure leaves c null and
				// routes the block to escreveLinhaResultado: an unknown class name, a class that
				// is not a Componente (ClassCastException), or an exception thrown by the
				// constructor.
				c = (Componente) Class.forName(StringUtil.getValor(campo, "tipo")).newInstance();
			} catch (Exception e) {
				// tipo sem classe de componente: tratado pelo nome abaixo
			}

			if (c == null)
				escreveLinhaResultado(xml, campo, ignorarRotulo);
			else if (c instanceof Rotulo && ignorarRotulo)
				continue;
			else if (c instanceof Campo || c instanceof Expressao) {
				Registro reg = new Registro();
				reg.setValor(TAG_CODIGO, StringUtil.getValor(campo, "nome"));
				reg.setValor(TAG_DESCRICAO, StringUtil.getValor(campo, "nome"));
				reg.setValor(TAG_UNIDADE, StringUtil.getValor(campo, "unidade"));
				xml.escreveTag(TAG_LINHA, true, reg, TAG_CODIGO, TAG_DESCRICAO, TAG_UNIDADE);

			} else if (c instanceof Texto
					&& !Funcoes.textoVazio(StringUtil.getValor(campo, "texto"))) {

				String valor = StringUtil.getValor(campo, "texto");
				String texto = "";

				// The markers are searched for in a lower-cased copy, so their case does not
				// matter. The text starts 9 characters after "<![CDATA[" and ends at the first
				// "]]>". For example, "<![CDATA[Obs]]>" gives indexes 9 and 12, which yields
				// "Obs". Without both markers the description stays empty.
				if (valor.toLowerCase().indexOf("<![cdata[") >= 0 && valor.toLowerCase().indexOf("]]>") >= 0)
					texto = valor.substring(valor.toLowerCase().indexOf("<![cdata[") + 9, valor.toLowerCase().indexOf("]]>"));

				Registro reg = new Registro();
				reg.setValor(TAG_CODIGO, StringUtil.getValor(campo, "nome"));
				reg.setValor(TAG_DESCRICAO, texto);
				reg.setValor(TAG_UNIDADE, StringUtil.getValor(campo, TAG_UNIDADE));
				xml.escreveTag(TAG_LINHA, true, reg, TAG_CODIGO, TAG_DESCRICAO, TAG_UNIDADE);

			}

		}
	}

	/**
	 * Fallback for blocks whose tipo is not a loadable component class; it matches the tipo string
	 * in any case. CAMPO and EXPRESSAO lines lower-case the name, so "Glicose" becomes "glicose".
	 * Here ignorarRotulo suppresses TEXTO blocks, while in the reflective path it suppresses
	 * Rotulo instances.
	 */
	private static void escreveLinhaResultado(EscreverXML xml, String campo, boolean ignorarRotulo) {

		if (StringUtil.getValor(campo, "tipo").toUpperCase().equalsIgnoreCase("CAMPO")
				|| StringUtil.getValor(campo, "tipo").toUpperCase().equalsIgnoreCase("EXPRESSAO")) {
			Registro reg = new Registro();
			reg.setValor(TAG_CODIGO, StringUtil.getValor(campo, "nome").toLowerCase());
			reg.setValor(TAG_DESCRICAO, StringUtil.getValor(campo, "nome").toLowerCase());
			reg.setValor(TAG_UNIDADE, StringUtil.getValor(campo, "unidade"));
			xml.escreveTag("linha", true, reg, TAG_CODIGO, TAG_DESCRICAO, TAG_UNIDADE);

		} else if (StringUtil.getValor(campo, "tipo").equalsIgnoreCase("TEXTO")
				&& !Funcoes.textoVazio(StringUtil.getValor(campo, "texto"))) {

			if (!ignorarRotulo) {

				String valor = StringUtil.getValor(campo, "texto");
				String texto = "";

				if (valor.toLowerCase().indexOf("<![cdata[") >= 0 && valor.toLowerCase().indexOf("]]>") >= 0)
					texto = valor.substring(valor.toLowerCase().indexOf("<![cdata[") + 9, valor.toLowerCase().indexOf("]]>"));

				Registro reg = new Registro();
				reg.setValor(TAG_CODIGO, StringUtil.getValor(campo, "nome"));
				reg.setValor(TAG_DESCRICAO, texto);
				reg.setValor(TAG_UNIDADE, StringUtil.getValor(campo, TAG_UNIDADE));
				xml.escreveTag("linha", true, reg, TAG_CODIGO, TAG_DESCRICAO, TAG_UNIDADE);

			}
		}
	}

	/**
	 * Writes the solicitacoes list built by geraRegistro. Each solicitacao element stays open
	 * around its amostras and exame children and is closed after them. Exams follow the iteration
	 * order of their map, and the LinkedHashMap filled in geraRegistro keeps query-row order.
	 */
	private static void escrevesSolicitacoes(EscreverXML xml, List<Registro> solicitacoes) {

		for (Registro solicitacao : solicitacoes) {
			xml.escreveTag("solicitacao", false, solicitacao, TAG_CODIGO, TAG_CODIGO_AOL, TAG_CODIGO_LIS, "paciente");
			List<Registro> amostras = solicitacao.getValor("amostras", List.class);
			xml.abreTag("amostras");
			for (Registro amostra : amostras) {
				xml.escreveTag("amostra", true, amostra, "codigo", TAG_IDENTIFICACAO, "descricao", TAG_MATERIAL);

			}
			xml.fechaTag("amostras");
			Map<String, Registro> exames = solicitacao.getValor("exames", Map.class);

			for (String key : exames.keySet()) {
				Registro exame = exames.get(key);
				xml.escreveTag("exame", false, exame, TAG_CODIGO, TAG_DATARESULTADO, TAG_METODO, TAG_OBSERVACAO,
						TAG_NORMAL);
				List<Registro> resultados = exame.getValor(TAG_RESULTADOS, List.class);
				for (Registro resultado : resultados) {
					// A result is closed at once unless it has camposcomplementares. In that case
					// the element stays open for the children and is closed after them, so the
					// open flag and the later fechaTag must stay paired.
					xml.escreveTag(TAG_RESULTADO, !(resultado.possuiCampo(TAG_CAMPOS_COMPLEMENTARES)), resultado,
							"amostra", TAG_LINHA_RESULTADO, "resultado", TAG_ID_LIS);
					if (resultado.possuiCampo(TAG_CAMPOS_COMPLEMENTARES)) {
						List<Registro> camposcomplementares = resultado.getValor(TAG_CAMPOS_COMPLEMENTARES,
								List.class);
						xml.abreTag(TAG_CAMPOS_COMPLEMENTARES);

						for (Registro campo : camposcomplementares) {
							xml.escreveTag(TAG_CAMPO_COMPLEMENTAR, true, campo, TAG_CODIGO, "resultado");
						}

						xml.fechaTag(TAG_CAMPOS_COMPLEMENTARES);
						xml.fechaTag(TAG_RESULTADO);
					}

				}
				// The antibiograma and curvas sections are written only when the exam record
				// carries those fields. Their records must follow the shapes built by
				// geraRegistroAntibiograma and geraRegistroCurvas.
				if (exame.possuiCampo(TAG_ANTIBIOGRAMA)) {
					Registro antibiograma = exame.getValor(TAG_ANTIBIOGRAMA, Registro.class);
					xml.escreveTag("antibiograma", false, antibiograma, TAG_ID_LIS);

					List<Registro> resultadosAntiBiograma = antibiograma.getValor(TAG_RESULTADOS, List.class);
					for (Registro res : resultadosAntiBiograma) {
						xml.escreveTag(TAG_RESULTADO, true, res, TAG_ANTIBIOTICO, TAG_HALO, TAG_RESISTENCIA);
					}
					xml.fechaTag("antibiograma");
				}
				if (exame.possuiCampo(TAG_CURVAS)) {
					List<Registro> curvas = exame.getValor(TAG_CURVAS, List.class);
					xml.abreTag(TAG_CURVAS);
					for (Registro reg : curvas)
						xml.escreveTag(TAG_CURVA, true, reg, TAG_ID, TAG_PONTOS);
					xml.fechaTag(TAG_CURVAS);
				}

				xml.fechaTag("exame");
			}

			xml.fechaTag("solicitacao");
		}

	}

	/**
	 * The wrapper tag name comes from the caller. Patients come out in the map's iteration order,
	 * and geraRegistro fills a HashMap, so that order is not fixed.
	 */
	private static void escrevePacientes(EscreverXML xml, Map<String, Registro> map, String tag) {
		xml.abreTag(tag);
		for (String key : map.keySet())
			xml.escreveTag("paciente", true, map.get(key), TAG_CODIGO, TAG_CODIGO_LIS, TAG_CODIGO_AOL, TAG_DATANASC,
					TAG_NOME, TAG_SEXO);
		xml.fechaTag(tag);
	}

	/**
	 * Same pattern as escrevePacientes, but for material records with codigo and descricao fields.
	 */
	private static void escreveMateriais(EscreverXML xml, Map<String, Registro> map, String tag) {
		xml.abreTag(tag);
		for (String key : map.keySet())
			xml.escreveTag("material", true, map.get(key), TAG_CODIGO, TAG_DESCRICAO);
		xml.fechaTag(tag);
	}

	/**
	 * Runs one query over requested exams and returns a lote record. It groups consecutive rows of
	 * the same request into a solicitacao with its samples and per-exam results. Patients,
	 * materials and exam definitions are deduplicated across the whole batch, and the first row
	 * seen wins.
	 */
	@Deprecated
	private static Registro geraRegistro(List<String> requisicoes, boolean ignorarRotulo) throws SQLException {
		Statement st = Conexao.getStatement();
		StringBuilder resultados = new StringBuilder("Select ");
		resultados.append(" a.exa_codigo, ");
		resultados.append(" a.mco_codigo, ");
		resultados.append(" a.exr_obs, ");
		resultados.append(
				" pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, ");
		resultados.append(" a.exr_dataassina, ");
		resultados.append(" a.exr_codigoexterno, ");
		resultados.append(" b.req_codigo, ");
		resultados.append(" b.req_codigoexterno, ");
		resultados.append(" d.elm_formato, ");
		resultados.append(" e.mco_descricao, ");
		resultados.append(" f.met_codigo, ");
		resultados.append(" f.met_descricao, ");
		resultados.append(" g.pac_codigo, ");
		resultados.append(" g.pac_datanasc, ");
		resultados.append(" g.pac_nome, ");
		resultados.append(" g.pac_sexo, ");
		resultados.append(" g.pac_codigoexterno, ");
		resultados.append(" h.exa_codigo, ");
		resultados.append(" h.exa_descricao ");
		// exr_codigoapoiado is selected and sorted on only when the column exists. Every later
		// read of it is guarded by codigoapoiado, because reading a missing column from the
		// ResultSet would throw.
		boolean codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");
		if (codigoapoiado)
			resultados.append(", a.exr_codigoapoiado ");
		resultados.append(" from examerequisicao a ");
		resultados.append(" join requisicao b on a.req_codigo = b.req_codigo ");
		resultados
				.append(" join examematcoleta c on a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
		resultados.append(
				" join examelayoutmetodo d on a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo and a.met_codigo = d.met_codigo ");
		resultados.append(" join materialcoleta e on a.mco_codigo = e.mco_codigo ");
		resultados.append(" join metodologia f on a.met_codigo = f.met_codigo ");
		resultados.append(" join paciente g on b.pac_codigo = g.pac_codigo ");
		resultados.append(" join exames h on a.exa_codigo = h.exa_codigo ");

		// This order is required. The grouping below compares each row only with the current
		// solicitacao, so all rows of one request must be adjacent, and sorting by patient then
		// request keeps them together.
		resultados.append(" order by g.pac_codigo, b.req_codigo, ");
		if (codigoapoiado)
			resultados.append(" a.exr_codigoapoiado, ");

		resultados.append(" a.exa_codigo, a.mco_codigo ");

		ResultSet rs = Conexao.executeQuery(st, resultados.toString());
		Registro lote = new Registro();

		Registro solicitacao = null;
		List<Registro> amostras = new LinkedList<Registro>();
		Map<String, Registro> pacientes = new HashMap<String, Registro>();
		Map<String, String> amostrasId = new HashMap<String, String>();
		Map<String, Registro> exames = new HashMap<String, Registro>();
		Map<String, Registro> materiais = new HashMap<String, Registro>();
		Map<String, Registro> resultadoExame = new HashMap<String, Registro>();
		List<Registro> solicitacoes = new LinkedList<Registro>();

		while (rs.next()) {
			// Rows with a null or blank result are skipped entirely. An exam whose rows are all
			// empty therefore adds no patient, material, exam or solicitacao.
			if (rs.getString("exr_resultado") == null || Funcoes.textoVazio(rs.getString("exr_resultado")))
				continue;
			// A new request starts a new solicitacao, and resultadoExame and amostras are
			// re-pointed at its own collections. amostrasId is reset, so sample numbering restarts
			// at 0 for each request.
			if (solicitacao == null || !solicitacao.getString(TAG_CODIGO).equals(rs.getString("req_codigo"))) {
				solicitacao = ParserExportacaoAlvaro.geraRegistroSolicitacao(rs.getInt("req_codigo"), "",
						rs.getString("req_codigoexterno"), rs.getString("pac_codigo"));
				solicitacao.setValor("exames", new LinkedHashMap<String, Registro>());
				solicitacao.setValor("amostras", new LinkedList<Registro>());
				resultadoExame = solicitacao.getValor("exames", Map.class);
				amostras = solicitacao.getValor("amostras", List.class);
				solicitacoes.add(solicitacao);
				amostrasId = new HashMap<String, String>();
			}
			if (codigoapoiado) {
				if (!Funcoes.textoVazio(rs.getString("exr_codigoapoiado"))
						&& !amostrasId.containsKey(rs.getString("exr_codigoapoiado"))) {
					// The sample number is the map size before insertion. For example, the first
					// distinct supporting code gets "0" and the second gets "1". The amostra
					// record receives size minus one after the put, which is the same number.
					amostrasId.put(rs.getString("exr_codigoapoiado"), String.valueOf(amostrasId.size()));
					amostras.add(ParserExportacaoAlvaro.geraRegistroAmostra(amostrasId.size() - 1,
							rs.getString("exr_codigoapoiado"), "basal", rs.getString("mco_codigo")));
					solicitacao.setValor("amostras", amostras);
				}
			}

			// Patients and materials are keyed by their code columns, and only the first row for a
			// code builds the record.
			if (!pacientes.containsKey(rs.getString("pac_codigo")))
				pacientes.put(rs.getString("pac_codigo"),
						ParserExportacaoAlvaro.geraRegistroPaciente(rs.getInt("pac_codigo"),
								rs.getString("pac_codigoexterno"), "", rs.getDate("pac_datanasc"),
								rs.getString("pac_nome"), rs.getString("pac_sexo")));

			if (!materiais.containsKey(rs.getString("mco_codigo")))
				materiais.put(rs.getString("mco_codigo"),
						ParserExportacaoAlvaro.geraRegistroMaterial(rs.getInt("mco_codigo"), rs.getString("mco_descricao")));

			String codigoExame = String.format(MASCARA_EXAME, rs.getString("exa_codigo"), rs.getString("mco_codigo"));
			if (!exames.containsKey(codigoExame))
				exames.put(codigoExame, geraRegistroExame(codigoExame, rs, ignorarRotulo));

			// Within one request, only the first row for an exam|material key creates its result.
			// Later rows for that key are ignored, including rows with another supporting code.
			if (!resultadoExame.containsKey(codigoExame))
				resultadoExame.put(codigoExame, ParserExportacaoAlvaro.geraRegistroResultadoExame(codigoExame,
						rs.getDate("exr_dataassina"), rs.getString("met_descricao"), rs.getString("exr_obs"), "",
						rs, amostrasId, codigoapoiado, ignorarRotulo));
			// The same list reference is stored on every row. When every row is skipped, lote has
			// no solicitacoes entry, while pacientes, materiais and exames are always set.
			lote.setValor("solicitacoes", solicitacoes);
		}
		lote.setValor("pacientes", pacientes);
		lote.setValor("materiais", materiais);
		lote.setValor("exames", exames);
		return lote;
	}

	/**
	 * Builds only the header fields; geraRegistro attaches the exames map and amostras list
	 * afterwards.
	 */
	public static Registro geraRegistroSolicitacao(Integer codigo, String codigoAol, String codigoLis,
			String codigoPaciente) {
		Registro solicitacao = new Registro();
		solicitacao.setValor(TAG_CODIGO, codigo);
		solicitacao.setValor(TAG_CODIGO_AOL, codigoAol);
		solicitacao.setValor(TAG_CODIGO_LIS, codigoLis);
		solicitacao.setValor("paciente", codigoPaciente);

		return solicitacao;
	}

	/**
	 * The result lines are read from the ResultSet's current row, so rs must still be positioned
	 * on this exam's row. A null observation is stored as an empty string.
	 */
	public static Registro geraRegistroResultadoExame(String codigoExame, Date dataResultado, String metodo,
			String observacao, String normal, ResultSet rs, Map<String, String> amostrasId, boolean codigoapoiado,
			boolean ignorarRotulo) throws SQLException {

		Registro exame = new Registro();

		exame.setValor(TAG_CODIGO, codigoExame);
		exame.setValor(TAG_DATARESULTADO, dataResultado);
		exame.setValor(TAG_METODO, metodo);
		exame.setValor(TAG_OBSERVACAO, observacao != null ? observacao : "");
		exame.setValor(TAG_NORMAL, normal);
		exame.setValor(TAG_RESULTADOS,geraRegistroLinhasResultados(rs, amostrasId, codigoapoiado, ignorarRotulo));

		return exame;
	}



	/**
	 * Builds a list in the shape that escrevesSolicitacoes writes under curvas: records with id
	 * and pontos fields. Here it is a single curve with id 1 and a fixed point string.
	 */
	private static List<Registro> geraRegistroCurvas(ResultSet rs) {
		List<Registro> curvas = new LinkedList<Registro>();
		Registro reg = new Registro();
		reg.setValor(TAG_ID, 1);
		reg.setValor(TAG_PONTOS, "B00190;00012C;00012C;000064;000064;000064;000000");
		curvas.add(reg);

		return curvas;
	}

	/**
	 * Builds a record in the shape that escrevesSolicitacoes writes as antibiograma: an id_lis
	 * plus a resultados list whose records carry antibiotico, halo and resistencia.
	 */
	private static Registro geraRegistroAntibiograma(ResultSet rs) {
		Registro antibiograma = new Registro();

		antibiograma.setValor(TAG_ID_LIS, "");
		List<Registro> resultadosAntiBiograma = new LinkedList<Registro>();
		Registro res = new Registro();
		res.setValor(TAG_ANTIBIOTICO, "CIPROFLOXACINA");
		res.setValor(TAG_HALO, 26);
		res.setValor(TAG_RESISTENCIA, "R");
		resultadosAntiBiograma.add(res);
		resultadosAntiBiograma.add(res);
		antibiograma.setValor(TAG_RESULTADOS, resultadosAntiBiograma);
		return antibiograma;
	}

	/**
	 * Parses the row's exr_resultado into a field-to-value map with Resultado.getCamposResultado
	 * and makes one record per field. For example, field "glicose" = "98" on a row whose
	 * supporting code "A1" maps to "0" gives amostra "0", linharesultado "glicose", resultado
	 * "98", and the row's exr_codigoexterno as id_lis. An unknown or absent supporting code gives
	 * amostra 0.
	 */
	private static List<Registro> geraRegistroLinhasResultados(ResultSet rs, Map<String, String> amostrasId,
			boolean codigoapoiado, boolean ignorarRotulo) throws SQLException {
		List<Registro> resultados = new LinkedList<Registro>();
		Map<String, Object> campos = Resultado.getCamposResultado(rs.getString("exr_resultado"));
		for (String key : campos.keySet()) {
			Registro resultado = new Registro();
			if (codigoapoiado && !Funcoes.textoVazio(rs.getString("exr_codigoapoiado"))
					&& amostrasId.containsKey(rs.getString("exr_codigoapoiado")))
				resultado.setValor("amostra", amostrasId.get(rs.getString("exr_codigoapoiado")));
			else
				resultado.setValor("amostra", 0);
			// Keys that start with "rotulo", in any case, are dropped when ignorarRotulo is set.
			// The check runs before the record is added, so the partly filled record is just
			// discarded.
			if (key.toLowerCase().startsWith("rotulo") && ignorarRotulo)
				continue;

			resultado.setValor(TAG_LINHA_RESULTADO, key);

			resultado.setValor(TAG_RESULTADO, campos.get(key));
			resultado.setValor(TAG_ID_LIS, rs.getString("exr_codigoexterno"));
			resultados.add(resultado);
		}

		return resultados;
	}

	/**
	 * Sample record as written by escrevesSolicitacoes; codigo is the per-request number assigned
	 * in geraRegistro.
	 */
	private static Registro geraRegistroAmostra(Integer codigo, String identificacao, String descricao,
			String material) {
		Registro amostra = new Registro();
		amostra.setValor(TAG_CODIGO, codigo);
		amostra.setValor(TAG_IDENTIFICACAO, identificacao);
		amostra.setValor(TAG_DESCRICAO, descricao);
		amostra.setValor(TAG_MATERIAL, material);
		return amostra;
	}

	public static Registro geraRegistroMaterial(Integer codigo, String descricao) {
		Registro r = new Registro();

		r.setValor(TAG_CODIGO, codigo);
		r.setValor(TAG_DESCRICAO, descricao);

		return r;
	}

	/**
	 * A null birth date is stored as an empty string, so the datanasc field is always present.
	 */
	public static Registro geraRegistroPaciente(Integer codigo, String codigoLis, String codigoAol, Date datanasc,
			String nome, String sexo) {
		Registro r = new Registro();

		r.setValor(TAG_CODIGO, codigo);
		r.setValor(TAG_CODIGO_LIS, codigoLis);
		r.setValor(TAG_CODIGO_AOL, codigoAol);
		r.setValor(TAG_DATANASC, datanasc != null ? datanasc : "");
		r.setValor(TAG_NOME, nome);
		r.setValor(TAG_SEXO, sexo);

		return r;
	}

	/**
	 * Builds an exam definition from the current row's layout. dataalteracao comes from the layout
	 * when present and from the current time otherwise. Result lines are keyed by their original
	 * nome, so a repeated name keeps only its last block. Here ignorarRotulo drops blocks whose
	 * tipo is "texto" in any case. Complementary fields are keyed by their codigo text and store
	 * that codigo as an integer.
	 */
	public static Registro geraRegistroExame(String codigoExame, ResultSet rs, boolean ignorarRotulo)

			throws SQLException {
		Registro r = new Registro();

		String dataAlteracao = null;
		if (Funcoes.textoVazio(StringUtil.getValor(rs.getString("elm_formato"), TAG_DATA_ALTERACAO)))
			dataAlteracao = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", Calendar.getInstance().getTime());
		else
			dataAlteracao = Funcoes.formataData("dd/MM/yyyy HH:mm:ss",
					StringUtil.getValor(rs.getString("elm_formato"), TAG_DATA_ALTERACAO));

		r.setValor(TAG_CODIGO, codigoExame);

		r.setValor(TAG_DESCRICAO, rs.getString("exa_descricao"));
		r.setValor(TAG_DATA_ALTERACAO, dataAlteracao);
		String[] linhas = StringUtil.getValores(rs.getString("elm_formato"), "componente");
		Map<String, Registro> linhasResultado = new HashMap<String, Registro>();
		for (String linha : linhas)
			if (!ignorarRotulo || !StringUtil.getValor(linha, "tipo").equalsIgnoreCase("texto"))
				linhasResultado.put(StringUtil.getValor(linha, "nome"),
						geraLinhaResultado(StringUtil.getValor(linha, "nome"), StringUtil.getValor(linha, "nome"),

								StringUtil.getValor(linha, "unidade")));
		r.setValor(TAG_LINHAS_RESULTADO, linhasResultado);
		// valorreferencia is set only when the layout has a non-empty one, so exams without it
		// lack the field.
		if (!Funcoes.textoVazio(StringUtil.getValor(rs.getString("elm_formato"), TAG_VALOR_REFERENCIA)))
			r.setValor(TAG_VALOR_REFERENCIA, StringUtil.getValor(rs.getString("elm_formato"), TAG_VALOR_REFERENCIA));
		Map<String, Registro> camposComplementares = new HashMap<String, Registro>();
		String[] campos = StringUtil.getValores(rs.getString("elm_formato"), TAG_CAMPO_COMPLEMENTAR);
		for (String campo : campos)
			camposComplementares.put(StringUtil.getValor(campo, TAG_CODIGO),
					geraRegistroComplementar(StringUtil.getInt(campo, TAG_CODIGO), StringUtil.getValor(campo, TAG_LABEL),

							StringUtil.getValor(campo, TAG_LISTALAUDO)));

		r.setValor(TAG_CAMPOS_COMPLEMENTARES, camposComplementares);
		return r;
	}

	private static Registro geraRegistroComplementar(Integer codigo, String label, String listaLaudo) {
		Registro campoComplementar = new Registro();
		campoComplementar.setValor(TAG_CODIGO, codigo);
		campoComplementar.setValor(TAG_LABEL, label);
		campoComplementar.setValor(TAG_LISTALAUDO, listaLaudo);
		return campoComplementar;
	}

	/**
	 * Code and description are lower-cased, so "Glicose" becomes "glicose". A null codigo or
	 * descricao throws NullPointerException.
	 */
	private static Registro geraLinhaResultado(String codigo, String descricao, String unidade) {
		Registro linha = new Registro();
		linha.setValor(TAG_CODIGO, codigo.toLowerCase());
		linha.setValor(TAG_DESCRICAO, descricao.toLowerCase());
		linha.setValor(TAG_UNIDADE, unidade);
		return linha;
	}


	/**
	 * Writes the exames map that geraRegistro builds with geraRegistroExame. It reads
	 * linhasresultado and camposcomplementares as HashMap, matching how geraRegistroExame stores
	 * them. valorreferencia goes through escreveCDATA for each exam, whether or not the record
	 * holds one.
	 */
	private static void escreveExames(EscreverXML xml, Map<String, Registro> map) {
		for (String key : map.keySet()) {
			xml.escreveTag("exame", false, map.get(key), TAG_CODIGO, TAG_DESCRICAO,
					TAG_DATA_ALTERACAO);

			Map<String, Registro> linhasResultado = map.get(key).getValor(TAG_LINHAS_RESULTADO, HashMap.class);
			xml.abreTag(TAG_LINHAS_RESULTADO);
			for (String keyLinha : linhasResultado.keySet())
				xml.escreveTag(TAG_LINHA, true, linhasResultado.get(keyLinha), TAG_CODIGO, TAG_DESCRICAO, TAG_UNIDADE);
			xml.fechaTag(TAG_LINHAS_RESULTADO);
			xml.escreveCDATA(TAG_VALOR_REFERENCIA, map.get(key).getString(TAG_VALOR_REFERENCIA));
			xml.abreTag(TAG_CAMPOS_COMPLEMENTARES);
			Map<String, Registro> camposComplementares = map.get(key).getValor(TAG_CAMPOS_COMPLEMENTARES,
					HashMap.class);
			for (String keyComplementar : camposComplementares.keySet())
				xml.escreveTag(TAG_CAMPO_COMPLEMENTAR, true, camposComplementares.get(keyComplementar), TAG_CODIGO,
						TAG_LABEL, TAG_LISTALAUDO);

			xml.fechaTag(TAG_CAMPOS_COMPLEMENTARES);

			xml.fechaTag("exame");

		}

	}
}
