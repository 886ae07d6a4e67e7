/*
 * Loads, for one requisition, the exam/material rows whose external lab uses the
 * Protocolo.HPardini protocol and turns them into a ListaExameMaterial for label printing or
 * automatic sending. buscarExameHPDirect runs the query built by sqlExameHPDirect on the caller's
 * Statement, fills the list header from the first row, then rewinds and adds one ExameMaterial per
 * qualifying row; the label count for each row comes from getQtdeEtiquetas on a second statement.
 * The static isEnvioHpDirect and localizaLabExternoPardini find the filial's external lab whose
 * configuration has enviarEtiquetaHpDirect set to true. atualizarDadosCondicaoAmostra writes the
 * sample condition of a split exam in an external batch, then runs a callback.
 */
package evtevex.laboratorio.util.impressao.exame.externo.pardini;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.InterfaceDesmembrar;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ListaExameMaterial;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Callable;

/**
 * Holds no instance state, so one instance can serve any number of calls; every query goes through
 * a Statement supplied by the caller.
 */
public class ExamePardiniDao {

	/**
	 * The label-type codes only matter in getQtdeEtiquetas: 1 and 3 read quantities from
	 * recipcoleta, and any other value, including 2 and 4, reads them from reciptriagem.
	 */
	public static final int TIPO_COLETA = 1;
	public static final int TIPO_TRIAGEM = 2;
	public static final int TIPO_COLETA_SELECIONADA = 3;
	public static final int TIPO_TRIAGEM_SELECIONADA = 4;

	/**
	 * agruparInterface 0 fills the recipient array from recipcoleta, any other value from
	 * reciptriagem, while tipoEtiqueta picks the quantity table on its own. The Statement must
	 * yield a scrollable ResultSet, because the rows are read twice through beforeFirst. When the
	 * query returns no rows, the list made with the no-argument constructor is returned.
	 */
	public ListaExameMaterial<ExameMaterial> buscarExameHPDirect(String codigoFilial, String codigoRequisicao, String[] codigosExames, int[] codigosMateriais, int tipoEtiqueta, boolean isAgendamento, Statement st, int agruparInterface, boolean isApoioWeb) throws SQLException {
		ResultSet rs = st.executeQuery(sqlExameHPDirect(codigoFilial, codigoRequisicao, codigosExames, codigosMateriais, isAgendamento, agruparInterface,isApoioWeb));
		ListaExameMaterial<ExameMaterial> exames = new ListaExameMaterial<ExameMaterial>();
		if (rs.next()) {
			String xmlConfiguracao = rs.getString("xmlConfiguracao");
			// The header fields and the list-level automatic-send flag come from the first row
			// only.
			boolean isEnviarRequisicaoWebService = StringUtil.getBoolean(xmlConfiguracao, "envioAutomatico");
			exames = criarListaExameMaterial(rs, isEnviarRequisicaoWebService);
			// Rewinding puts the first row back into the loop, so it is also added as an exam and
			// not only used for the header.
			rs.beforeFirst();
			while (rs.next()) {
				xmlConfiguracao = rs.getString("xmlConfiguracao");
				String tagHPardini = StringUtil.getValor(xmlConfiguracao, "hpardini");
				String tagTipoImpressao = StringUtil.getValor(tagHPardini, "tipoImpressao");
				String tagModelo = StringUtil.getValor(tagHPardini, "modelo");
				String tagModeloGrafico = StringUtil.getValor(tagModelo, "modeloGrafico");
				String tagModeloDireto = StringUtil.getValor(tagModelo, "modeloTermico");
				String tagCodigoProtocolo = StringUtil.getValor(tagHPardini, "codigoProtocolo");
				// Read again for each row, because rows can belong to different external labs with
				// different configurations.
				isEnviarRequisicaoWebService = StringUtil.getBoolean(xmlConfiguracao, "envioAutomatico");
				// With automatic sending on, the row is added whether or not isGerarHPDirect
				// matched or a print type is set.
				if (isEnviarRequisicaoWebService) {
					exames.add(criarExameMaterial(rs,  tagModelo, tagCodigoProtocolo));
				} else if (rs.getBoolean("isGerarHPDirect") && !Funcoes.textoVazio(tagTipoImpressao)) {
					// At least one of the two models must be present; a row that has a print type
					// but no model is dropped.
					if (!Funcoes.textoVazio(tagModeloDireto) || !Funcoes.textoVazio(tagModeloGrafico)) {
						/* busca as quantidades dos recipientes para imprimir o mesmo número de etiquetas do tubo */
						Array recipientes = rs.getArray("recipiente");
						// One label when the row has no recipient or the array is empty.
						int qtdeEtiquetas = 1;
						if ((recipientes != null) && (recipientes.getArray() != null) && (recipientes.getArray() instanceof Object[]) && (((Object[])recipientes.getArray()).length > 0)){
							// A separate statement is needed because running a new query on st
							// would close rs while it is still being walked; finally closes it
							// even when the lookup fails.
							Statement stQtde = st.getConnection().createStatement();
							try {
								// Only the first recipient code in the array is used for the
								// quantity lookup.
								qtdeEtiquetas = getQtdeEtiquetas(codigoFilial,rs.getString("codigoExame"),rs.getString("codigoMaterial"),((Object[]) recipientes.getArray())[0].toString(),tipoEtiqueta,stQtde);
							} finally {
								stQtde.close();
							}
						}
						exames.add(criarExameMaterial(rs, tagTipoImpressao,  tagModeloGrafico,  tagModeloDireto, tagCodigoProtocolo, recipientes, qtdeEtiquetas));
					}
				}

			}
		}
		rs.close();
		return exames;
	}

	/**
	 * Builds the entry for automatic sending: the whole modelo element goes in as the model, the
	 * print type is fixed to "T" and the label count to 1, and the material date, supported-lab
	 * code and diuresis data are copied from the row.
	 */
	private ExameMaterial criarExameMaterial(ResultSet rs, String tagModelo, String tagCodigoProtocolo) throws SQLException {
		ExameMaterial exameMaterial = new ExameMaterial(rs.getString("codigoExame"), rs.getInt("codigoMaterial"), tagModelo,
				rs.getString("xmlExamePardini"), rs.getString("descricaoExame"), rs.getString("descricaoMaterial"), tagCodigoProtocolo, "T",
				rs.getString("codigoEtiquetaArmazenada"), rs.getInt("codigoLaboratorioExterno"), 1, rs.getArray("recipiente"),rs.getTimestamp("dataMaterial"),rs.getString("codigoApoiado"),rs.getString("tempoDiurese"),rs.getString("volumeDiurese"),
				rs.getString("codigoLabExterno"), rs.getString("materialInformado"));
		exameMaterial.setXmlConfiguracao(rs.getString("xmlConfiguracao"));
		return exameMaterial;
	}

	/**
	 * Builds the entry for direct printing. The model follows the print type: "C", in any case,
	 * picks modeloGrafico, and any other value picks modeloTermico, so "c" gives the graphic model
	 * and "T" the thermal one. Material date, supported-lab code and diuresis fields are passed as
	 * null.
	 */
	private ExameMaterial criarExameMaterial(ResultSet rs, String tagTipoImpressao, String tagModeloGrafico, String tagModeloDireto,
			String tagCodigoProtocolo, Array recipientes, int qtdeEtiquetas) throws SQLException {
		return new ExameMaterial(rs.getString("codigoExame"), rs.getInt("codigoMaterial"), tagTipoImpressao.equalsIgnoreCase("C") ? tagModeloGrafico : tagModeloDireto,
                rs.getString("xmlExamePardini"), rs.getString("descricaoExame"), rs.getString("descricaoMaterial"),
                tagCodigoProtocolo, tagTipoImpressao, rs.getString("codigoEtiquetaArmazenada"),
                rs.getInt("codigoLaboratorioExterno"), qtdeEtiquetas, recipientes, null, null, null, null, rs.getString("codigoLabExterno"), rs.getString("materialInformado"));
	}

	/**
	 * Reads the current row, so the caller must already have moved the cursor onto a row.
	 */
	private ListaExameMaterial<ExameMaterial> criarListaExameMaterial(ResultSet rs, boolean isEnviarRequisicaoWebService) throws SQLException {
		ListaExameMaterial<ExameMaterial> listaExameMaterial = new ListaExameMaterial<>(rs.getString("nomePaciente"),
				rs.getInt("codigoConvenio"), rs.getString("fantasiaConvenio"), rs.getInt("codigoPaciente"), isEnviarRequisicaoWebService,
				rs.getString("dataNascimentoPaciente"), rs.getDate("dataColeta"), rs.getString("horaColeta"), rs.getString("dumPaciente"),
				rs.getString("sexoPaciente"), rs.getString("idade"), rs.getString("observacao"), rs.getString("peso"), rs.getString("alturaPaciente"),
				rs.getString("nomeMedico"), rs.getString("crmMedico"), rs.getString("ufMedico"), rs.getString("conselhoMedico"));
		listaExameMaterial.setPeriodoGestacional(rs.getString("req_periodogestacional"));
		return listaExameMaterial;
	}

	/**
	 * Every value is spliced into the SQL text. Filial and requisition go through
	 * StringUtil.textoDBEscape, and the material codes are appended as plain numbers.
	 */
	private String sqlExameHPDirect(String codigoFilial, String codigoRequisicao, String[] codigosExames, int[] codigosMateriais, boolean isAgendamento, int agruparInterface, boolean isApoioWeb) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select exr.exa_codigo as codigoExame ");
		buf.append("       ,exr.mco_codigo as codigoMaterial ");
		buf.append("       ,con.con_codigo as codigoConvenio ");
		buf.append("       ,con.con_fantasia as fantasiaConvenio ");
		buf.append("       ,pac.pac_nome as nomePaciente ");
		buf.append("       ,pac.pac_nomesocial as nomeSocialPaciente ");
		buf.append("       ,pac.pac_datanasc as dataNascimentoPaciente ");
		buf.append("       ,pac.pac_codigo as codigoPaciente ");
		buf.append("       ,pac.pac_sexo as sexoPaciente ");
		buf.append("       ,lae.lae_configuracao as xmlConfiguracao ");
		buf.append("       ,lae.lae_codigo as codigoLabExterno ");
		buf.append("       ,ele.ele_xmllabexterno as xmlExamePardini ");
		buf.append("       ,lae.lae_codigo as codigoLaboratorioExterno ");
		buf.append("       ,exa.exa_descricao as descricaoExame ");
		buf.append("       ,mco.mco_descricao as descricaoMaterial ");
		buf.append("       ,req.req_data as dataColeta ");
		buf.append("       ,req.req_hora as horaColeta ");
		buf.append("       ,req.req_dum as dumPaciente ");
		buf.append("       ,req.req_idade as idade ");
		buf.append("       ,req.req_obs as observacao");
		buf.append("       ,req.req_peso as peso ");
		buf.append("       ,req.req_altura as alturaPaciente ");
		buf.append("       ,exr.exr_datamaterial as dataMaterial");
		buf.append("       ,exr.exr_codigoapoiado as codigoApoiado ");
		buf.append("       ,exr.exr_tempodiurese as tempoDiurese ");
		buf.append("       ,exr.exr_volumediurese as volumeDiurese ");
		buf.append("       ,exr.exr_descricaomaterial as materialInformado ");
		buf.append("       ,m.med_nome AS nomeMedico ");
		buf.append("       ,m.med_crm AS crmMedico ");
		buf.append("       ,m.med_uf AS ufMedico ");
		buf.append("       ,m.med_conselho AS conselhoMedico ");
		// Uses the recipient-level supported-lab code when its trimmed value is non-empty, and the
		// exam-level code otherwise. A value of "  " trims to '' and falls to ELSE, and so does a
		// null, because the comparison yields null rather than true.
		buf.append("       ,(CASE WHEN (trim(exrc.ere_codigoapoiado) != '') THEN cast(trim(exrc.ere_codigoapoiado) AS varchar) ELSE cast(trim(exr.exr_codigoapoiado) AS varchar) END)	AS codigoEtiquetaArmazenada ");
		// isGerarHPDirect is true when the whole configuration text contains the
		// enviarEtiquetaHpDirect tag with true as its content, compared without regard to case.
		buf.append("       ,lae.lae_configuracao ilike ").append(retornaTagHpDirectSQL()).append(" as isGerarHPDirect");
		// The recipient array holds every rec_codigo for the row's filial, exam and material, cast
		// to varchar[].
		if (agrupaPorEtiquetaColeta(agruparInterface)) {
			buf.append("    ,(select array (select rcp.rec_codigo from recipcoleta rcp where req.fil_codigo = rcp.fil_codigo ");
			buf.append("		 and exa.exa_codigo = rcp.exa_codigo ");
			buf.append("		 and emc.mco_codigo = rcp.mco_codigo))::varchar[]  as recipiente ");
		} else {
			buf.append("    ,(select array (select rcp.rec_codigo from reciptriagem rcp where req.fil_codigo = rcp.fil_codigo ");
			buf.append("		 and exa.exa_codigo = rcp.exa_codigo ");
			buf.append("		 and emc.mco_codigo = rcp.mco_codigo))::varchar[]  as recipiente ");
		}
		buf.append("       ,req.req_periodogestacional ");
		buf.append("   from requisicao req ");
		buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
		buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		buf.append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
		buf.append("	 join examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
		buf.append("   join exames exa on emc.fil_codigo = exa.fil_codigo and emc.exa_codigo = exa.exa_codigo ");
		buf.append("   join materialcoleta mco on emc.fil_codigo = mco.fil_codigo and emc.mco_codigo = mco.mco_codigo ");
		buf.append("   join examematcoletalabexterno ele on emc.fil_codigo = ele.fil_codigo and emc.exa_codigo = ele.exa_codigo and emc.mco_codigo = ele.mco_codigo");
		buf.append("   join labexterno lae on ele.fil_codigo = lae.fil_codigo and ele.lae_codigo = lae.lae_codigo ");
		// Limits rows to external labs registered under the HPardini protocol code.
		buf.append("                       and lae.lae_protocolo = ").append(StringUtil.textoDBEscape(Protocolo.HPardini.getCodigo()));
		// The joins below are left joins, so a missing recipient, batch or collection-point row
		// does not drop the exam. The medico join is inner, so a requisition without a matching
		// doctor returns nothing.
		buf.append("   left join examerequisicaorecipiente exrc on exr.fil_codigo = exrc.fil_codigo and req.req_codigo = exrc.req_codigo and exa.exa_codigo = exrc.exa_codigo and emc.mco_codigo = exrc.mco_codigo ");
		buf.append("   LEFT JOIN loteexternorequisicao lr ON req.fil_codigo = lr.fil_kodigo AND req.req_codigo = lr.req_codigo AND lr.lae_codigo = lae.lae_codigo  ");
		buf.append("   LEFT JOIN loteexternoexamerequisicao ler ON exr.fil_codigo = ler.fil_kodigo AND exr.exa_codigo = ler.exa_codigo AND exr.mco_codigo = ler.mco_codigo AND exr.req_codigo = ler.req_codigo ");
		buf.append("   LEFT JOIN filiais_postocoleta fil ON (req.fil_codigo = fil.fil_codigo)");
		buf.append("   JOIN medico m on req.fil_codigo = m.fil_codigo and req.med_crm = m.med_crm and req.med_uf = m.med_uf and req.med_conselho = m.med_conselho");
		buf.append("  where exr.fil_codigo = ").append(StringUtil.textoDBEscape(codigoFilial));
		buf.append("    and exr.req_codigo = ").append(StringUtil.textoDBEscape(codigoRequisicao));
		buf.append("    and not exr.exr_excluido ");
		// Rows with any of these six status letters are excluded.
		buf.append("    and exr.exr_situacao  != '").append("F").append("'");
		buf.append("    and exr.exr_situacao  != '").append("A").append("'");
		buf.append("    and exr.exr_situacao  != '").append("C").append("'");
		buf.append("    and exr.exr_situacao  != '").append("I").append("'");
		buf.append("    and exr.exr_situacao  != '").append("L").append("'");
		buf.append("    and exr.exr_situacao  != '").append("E").append("'");
		// Keeps the exam when the requisition's batch has no web-service return recorded, or when
		// the exam is in no external batch.
		buf.append("    and (lr.leq_retornows is null or ler.lex_codigo is null)");
		// The link to the lab must be the exam's default, or the lab set for the collection point,
		// or the lab set for the convenio.
		buf.append("    and (ele.ele_padrao or ele.lae_codigo = fil.lae_codigo or ele.lae_codigo = con.lae_codigo)");
		// Outside scheduling and web support, only exams that already have a material date are
		// returned.
		if(!(isAgendamento || isApoioWeb)) {
			buf.append("    and exr.exr_datamaterial IS NOT NULL");
		}
		// The loop runs over codigosExames, so codigosMateriais needs at least as many entries.
		// Example: {"A","B"} with {1,2} gives IN ((A,1),(B,2)), with each exam code escaped by
		// textoDBEscape.
		if (exameMaterialInformado(codigosExames, codigosMateriais)) {
			buf.append("  and (exr.exa_codigo, exr.mco_codigo) IN (");
			for (int i = 0; i < codigosExames.length; i++) {
				if (possuiMultiplosExames(i)) {
					buf.append(",");
				}
				buf.append("(").append(StringUtil.textoDBEscape(codigosExames[i]));
				buf.append(",").append(codigosMateriais[i]).append(")");
			}
			buf.append(" ) ");
		}
		return buf.toString();
	}

	/**
	 * A SQL ilike pattern in which % matches any text before and after the tag.
	 */
	private Object retornaTagHpDirectSQL() {
		return StringUtil.textoDBEscape("%<enviarEtiquetaHpDirect>true%");
	}

	/**
	 * 0 selects the collection recipient table; any other value selects triage.
	 */
	private boolean agrupaPorEtiquetaColeta(int agruparInterface) {
		return agruparInterface == 0;
	}

	/**
	 * Puts a comma before every pair except the first.
	 */
	private boolean possuiMultiplosExames(int i) {
		return i > 0;
	}

	/**
	 * Requires both arrays to be non-null and non-empty; their lengths are not compared.
	 */
	public boolean exameMaterialInformado(String[] codigosExames, int[] codigosMateriais) {
		return (codigosExames != null) && (codigosMateriais != null) && (codigosExames.length > 0) && (codigosMateriais.length > 0);
	}
	/* Método usado para encontrar o número de etiquetas a serem impressas pelo HP Direct para o tubo de cada exame/material 
	 * A etiqueta será impressa com o mesmo numero de recipientes do tubo do exame
	 */
	private static int getQtdeEtiquetas(String filial, String exame, String material, String recipiente, int tipoEtiqueta, Statement st) {
		// Stays at 1 when the query finds no row or fails.
		int retorno = 1; /* Por padrao imprime uma unica etiqueta */
		try {
			StringBuilder sql = new StringBuilder("select ");
			// Only types 1 and 3 use the collection table; every other value uses triage.
			if (tipoEtiqueta == TIPO_COLETA || tipoEtiqueta == TIPO_COLETA_SELECIONADA)
				sql.append("rco_qtde from recipcoleta ");
			else 
				sql.append("rtr_qtde from reciptriagem ");
			
			sql.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(filial));
			// The exam code is placed inside literal quotes after StringUtil.textoDB, while the
			// other values go through textoDBEscape.
			sql.append("   and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
			sql.append("   and mco_codigo = ").append(StringUtil.textoDBEscape(material));
			sql.append("   and rec_codigo = ").append(StringUtil.textoDBEscape(recipiente));
			// This ResultSet is not closed here; it belongs to the statement the caller closes.
			ResultSet rs = st.executeQuery(sql.toString());
			if (rs.next()) {
				// Reads only the first matching row; a null quantity comes back from getInt as 0.
				retorno = rs.getInt(1);
			}
		} catch (Exception e) {
			// Errors are logged and not thrown, so the caller always gets a number.
			ErrorLogger.mostraMensagem(null, "Não foi possível buscar a quantidade dos recipientes para o tubo do HP Direct", e.getStackTrace());
		}
		return retorno;
	}
	/**
	* Verificar se a configuração do HP Direct está habilitada e válida
	*/
	public static boolean isEnvioHpDirect(Statement st, String filial) {
		// A failed lookup is logged and treated as having no lab, so the method returns false.
		LaboratorioExterno labExterno = null;
		try {
			labExterno = localizaLabExternoPardini(filial, st);
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), 
					"Não foi possível localizar laboratório externo configurado.\n"+e.getMessage(), e.getStackTrace());
		}
		if (labExterno == null) {
			return false;
		}
		String enviarEtiquetaHpDirect = StringUtil.getValor(labExterno.configuracao, "enviarEtiquetaHpDirect");
		// True only when the tag is non-empty and Boolean.valueOf reads it as true; "TRUE" passes
		// and "yes" does not.
		return (!Funcoes.textoVazio(enviarEtiquetaHpDirect)) && Boolean.valueOf(enviarEtiquetaHpDirect);
	}
	
	/**
	 * Looks up every HPardini-protocol lab of the filial and, for each one whose configuration
	 * enables enviarEtiquetaHpDirect, takes the matching entry from
	 * LaboratorioExterno.getDescricoes by lab code. Returns null when none qualifies.
	 */
	public static LaboratorioExterno localizaLabExternoPardini(String filialPadrao, Statement st) throws SQLException {
		LaboratorioExterno labExterno = null;
		StringBuilder buf = new StringBuilder();
		// The descriptions are loaded before the lab query below is run on the same statement.
		LaboratorioExterno[] listas = LaboratorioExterno.getDescricoes(st, false, filialPadrao);
		buf.append("select lae_codigo, lae_configuracao from labexterno where fil_codigo = ");
		buf.append(StringUtil.textoDBEscape(filialPadrao));
		// The protocol is written into the SQL as its string form inside quotes.
		buf.append(" and lae_protocolo = '").append(Protocolo.HPardini).append("' ");
		st.setPoolable(true);
		ResultSet rs = st.executeQuery(buf.toString());
		while(rs.next()) {
			// False when the configuration is empty or lacks the tag; otherwise the tag text
			// decides.
			Boolean enviarHpDirect = (!Funcoes.textoVazio(rs.getString("lae_configuracao")) && 
					!Funcoes.textoVazio(StringUtil.getValor(rs.getString("lae_configuracao"), "enviarEtiquetaHpDirect"))) 
					? Boolean.valueOf(StringUtil.getValor(rs.getString("lae_configuracao"), "enviarEtiquetaHpDirect"))
					: Boolean.FALSE;
			if (enviarHpDirect) {
				for (LaboratorioExterno laboratorioExterno : listas) {
					// Later matching rows overwrite earlier ones, so the last qualifying lab found
					// is the one returned.
					if (laboratorioExterno.codigoLab.equals(rs.getString("lae_codigo"))) {
						labExterno = laboratorioExterno;
					}
				}
			}
		}
		if (labExterno != null) {
			return labExterno;
		}
		return null;
	}

	/**
	* Atualizar condicao da amostra do exame desmembrado no lote externo
	*/
	public void atualizarDadosCondicaoAmostra(String filial, InterfaceDesmembrar exa, int numeroLote, String codigoLab, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("UPDATE loteexternoexamerequisicaodesm SET led_condicao = ").append(StringUtil.textoDBEscape(exa.getCondicaoAmostra()));
		buf.append(" WHERE fil_codigo = ").append(StringUtil.textoDBEscape(filial));
		buf.append("   AND exa_codigo = ").append(StringUtil.textoDBEscape(exa.getCodigoPai()));
		buf.append("   AND exa_kodigo = ").append(StringUtil.textoDBEscape(exa.getCodigo()));
		// The material code is numeric and is appended without quoting.
		buf.append("   AND mco_kodigo = ").append(exa.getMaterial().getCodigo());
		buf.append("   AND lae_codigo = ").append(StringUtil.textoDBEscape(codigoLab));
		buf.append("   AND lex_codigo = ").append(numeroLote);
		if (isColetaWeb) {
			st.executeUpdate(buf.toString());
		} else {
			Conexao.executeUpdate(filial, st, buf.toString());
		}
		// The callback runs only after the update succeeded. Its returned value is ignored, and
		// its exceptions are printed and not rethrown.
		try {
			arquivar.call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
