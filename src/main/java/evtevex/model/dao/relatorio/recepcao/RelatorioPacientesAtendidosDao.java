/*
 * Produces the data rows of the attended-patients report. geraRelatorio asks montaSQL for one
 * query text, runs it through Conexao and copies each result row into an Object[] laid out by
 * RelatorioPacientesAtendidosService.getCampos(). montaSQL joins requisitions to exams, sectors,
 * patient, city, physician, breed, species, gender identity and branch data, then appends one
 * WHERE fragment per optional filter; each such helper returns either an empty string or a
 * fragment beginning with AND, so they chain after the fixed branch condition. The exam-situation
 * filter is read from the filtroSituacaoExame field rather than passed in, so
 * setFiltroSituacaoExame has to be called before geraRelatorio for it to apply. getModeloRealtorio
 * separately loads the stored report layout.
 */
package evtevex.model.dao.relatorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.recepcao.RelatorioPacientesAtendidos;
import evtevex.relatorio.bean.RetornoFiltroIdade;
import evtevex.service.relatorio.recepcao.RelatorioPacientesAtendidosService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps per-instance state: the fixed ordering table and the exam-situation filter, which persists
 * across report runs until changed through the setter.
 */
public class RelatorioPacientesAtendidosDao {

	/**
	 * Maps each ordering label to the ORDER BY fragment placed after req.fil_codigo; getValorOrdem
	 * looks up the exact key, so labels must match character for character, accents included.
	 */
	private HashMap<String, String> ordem;
	/**
	 * Display label of the exam situation to filter on, compared with the entries of situacao;
	 * null leaves the situation condition out of the query.
	 */
	private String filtroSituacaoExame;

	public RelatorioPacientesAtendidosDao() {
		this.ordem = new HashMap<String, String>();
		this.ordem.put("Código", "pac.pac_codigo asc");
		this.ordem.put("Nome", "UPPER(pac.pac_nome) asc");
		this.ordem.put("Cidade", "UPPER(cid.cid_nome) asc");
		this.ordem.put("Estado", "cid.cid_uf asc");
		this.ordem.put("Cidade/Estado", "UPPER(cid.cid_nome) asc, cid.cid_uf asc");
		this.ordem.put("Endereço", "UPPER(pac.pac_endereco) asc");
		this.ordem.put("E-mail", "UPPER(pac.pac_email) asc");
		this.ordem.put("Data Nascimento", "pac.pac_datanasc asc");
		// These two keys order by the aggregated last attendance date, which works because the
		// query groups per patient; pac_codigo breaks ties between patients with the same date.
		this.ordem.put("Últ. atendimento crescente", "MAX(req.req_data), pac.pac_codigo ");
		this.ordem.put("Últ. atendimento decrescente", "MAX(req.req_data) desc, pac.pac_codigo ");
	}

	public List<Object> geraRelatorio(String[] filtroFilial, String[] filtroCidade,
			String[] filtroEmpresa, String[] filtroConvenio, String[] filtroExame,
			String[] filtroDestino, Object[] filtroMedico, String[] filtroColeta,
			Object[] filtroPaciente, String[] filtroSetor, String filtroDataInicial,
			String filtroDataFinal, RetornoFiltroIdade filtroIdadeInicial, RetornoFiltroIdade filtroIdadeFinal,
			String filtroEstado, String filtroSexo, String filtroFumante, String filtroDiabetico,
			String ordemRelatorio, boolean filtroComEmail, boolean filtroVIP, boolean filtroIdadeAtual) throws SQLException {

		// The whole query text, filter values included, is built up front; nothing is bound as a
		// JDBC parameter.
		final String sql = montaSQL(filtroFilial, filtroCidade, filtroEmpresa,
				filtroConvenio, filtroExame, filtroDestino,
				filtroMedico, filtroColeta, filtroPaciente,
				filtroSetor, filtroDataInicial, filtroDataFinal,
				filtroIdadeInicial, filtroIdadeFinal,
				filtroEstado, filtroSexo, 
				filtroFumante, filtroDiabetico, ordemRelatorio,
				filtroComEmail, filtroVIP, filtroIdadeAtual);

		List<Object> listDados = new ArrayList<>();

		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, sql);

		while (rs.next()) {

			// One array per row, sized to the service's field list, so that list decides which
			// columns are read and in what order; each name must be one of the AS aliases in
			// montaSQL, otherwise the ResultSet lookup by label throws SQLException.
			Object[] registro = new Object[RelatorioPacientesAtendidosService.getCampos().length];

			for (int posicao = 0; posicao < RelatorioPacientesAtendidosService.getCampos().length; posicao++) {

				// Sex is stored as a code and converted through Tipos.tipoSexo; the title is not a
				// query column and comes from the service; every other field is copied as the
				// driver returns it.
				if (RelatorioPacientesAtendidosService.getCampos()[posicao].equals("sexoPaciente")) {
					registro[posicao] = Tipos.tipoSexo(rs.getString(RelatorioPacientesAtendidosService.getCampos()[posicao]));
				} else if (RelatorioPacientesAtendidosService.getCampos()[posicao].equals("tituloRelatorio")) {
					registro[posicao] = RelatorioPacientesAtendidosService.getTitulo();
				} else {
					registro[posicao] = rs.getObject(RelatorioPacientesAtendidosService.getCampos()[posicao]);
				}
			}

			listDados.add(registro);
		}
		return listDados;
	}

	/**
	 * Reads the layout stored in relatoriosistema for this report's access module code; returns an
	 * empty string when no row matches and uses only the first row if several do.
	 */
	public String getModeloRealtorio() throws SQLException {

		String codigoRelatorio = "";

		final StringBuilder buf = new StringBuilder();
		buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
		buf.append(RelatorioPacientesAtendidos.getModuloAcesso());

		final ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		if (rs.next()) {
			codigoRelatorio = rs.getString("rel_xml");
		}
		return codigoRelatorio;
	}

	/**
	 * Assembles the complete SELECT. Each output row is one group of the GROUP BY columns, which
	 * include the branch, the requisition's age and age unit and every patient field, so a patient
	 * whose requisitions were recorded with different ages appears once per distinct age. Within a
	 * group ARRAY_AGG(DISTINCT) joins the requisition codes into one text such as "10, 12", and
	 * MAX gives the latest requisition date.
	 */
	private String montaSQL(String[] filtroFilial, String[] filtroCidade,
			String[] filtroEmpresa, String[] filtroConvenio, String[] filtroExame,
			String[] filtroDestino, Object[] filtroMedico, String[] filtroColeta,
			Object[] filtroPaciente, String[] filtroSetor, String filtroDataInicial,
			String filtroDataFinal, RetornoFiltroIdade filtroIdadeInicial, RetornoFiltroIdade filtroIdadeFinal,
			String filtroEstado, String filtroSexo, 
			String filtroFumante, String filtroDiabetico, String ordemRelatorio, boolean filtroComEmail, boolean filtroVIP,
			boolean filtroIdadeAtual) {

		StringBuilder buffer = new StringBuilder();
		buffer.append("SELECT ");
		buffer.append("ARRAY_TO_STRING(ARRAY_AGG(DISTINCT req.req_codigo), ', ') AS codigoRequisicao, ");
		buffer.append("req.req_anomes AS anoMesRequisicao,");
		buffer.append("req.req_idade AS idadeRequisicao,");
		buffer.append("MAX(req.req_data) AS dataUltimoAtendimento, ");
		buffer.append("pac.pac_codigo AS codigoPaciente, ");
		buffer.append("pac.pac_nome AS nomePaciente, ");
		buffer.append("pac.pac_nomesocial AS nomeSocialPaciente, ");
		buffer.append("pac.pac_sexo AS sexoPaciente, ");
		buffer.append("pac.pac_datanasc AS dataNascimentoPaciente, ");
		buffer.append("pac.pac_vip AS vipPaciente, ");
		buffer.append("pac.pac_grpsangue AS grupoSanguineoPaciente, ");
		buffer.append("pac.pac_fatorrh AS fatorRhPaciente, ");
		buffer.append("pac.pac_fatordu AS fatorDuPaciente, ");
		buffer.append("pac.pac_cor AS corPaciente, ");
		buffer.append("pac.pac_observ AS observacaoPaciente, ");
		buffer.append("pac.pac_dadoclinico AS dadoClinicoPaciente, ");
		buffer.append("pac.pac_peso AS pesoPaciente, ");
		buffer.append("pac.pac_altura AS alturaPaciente, ");
		buffer.append("pac.pac_titularconv AS titularConvenioPaciente, ");
		buffer.append("pac.pac_profissao AS profissaoPaciente, ");
		buffer.append("pac.pac_rg AS rgPaciente, ");
		buffer.append("pac.pac_cpf AS cpfPaciente, ");
		buffer.append("pac.pac_estcivil AS estadoCivilPaciente, ");
		buffer.append("pac.pac_numfilho AS numeroFilhosPaciente, ");
		buffer.append("pac.pac_dum AS dumPaciente, ");
		buffer.append("pac.pac_celular AS celularPaciente, ");
		buffer.append("pac.pac_fonecomercial AS foneComercialPaciente, ");
		buffer.append("pac.pac_fone AS fonePaciente, ");
		buffer.append("pac.pac_cep AS cepPaciente, ");
		buffer.append("pac.pac_complemento AS complementoPaciente, ");
		buffer.append("pac.pac_endereco AS enderecoPaciente, ");
		buffer.append("pac.cid_codigo AS codigoCidadePaciente, ");
		buffer.append("cid.cid_nome AS cidadePaciente, ");
		buffer.append("pac.pac_email AS emailPaciente, ");
		buffer.append("pac.pac_idade AS idadePaciente, ");
		buffer.append("pac.pac_anomes AS anoMesPaciente, ");
		buffer.append("pac.pac_mae AS maePaciente, ");
		buffer.append("pac.pac_pai AS paiPaciente, ");
		buffer.append("pac.pac_whatsapp AS whatsAppPaciente, ");
		buffer.append("pac.pac_cartaosus AS cartaoSUSPaciente, ");
		buffer.append("pac.pac_fumante AS fumantePaciente, ");
		buffer.append("pac.pac_diabetico AS diabeticoPaciente, ");
		buffer.append("pac.pac_maladireta AS malaDireta, ");
		buffer.append("pac.pac_proprietario AS proprietarioAnimal, ");
		buffer.append("pac.pac_pelagem AS pelagemAnimal, ");
		buffer.append("rac.rac_descricao AS descricaoRacaAnimal, ");
		buffer.append("epc.epc_descricao AS descricaoEspecieAnimal, ");
		buffer.append("idg.ige_descricao as generoPaciente, ");
		buffer.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
		buffer.append("FROM requisicao req ");
		// Excluded exams are dropped in the join condition rather than in WHERE, so a requisition
		// whose exams are all excluded still yields a row with NULL exam columns; it is kept
		// unless an exam, sector or situation filter is set, since those compare NULL and fail.
		buffer.append("LEFT JOIN examerequisicao exr ON req.fil_codigo = exr.fil_codigo AND req.req_codigo = exr.req_codigo AND NOT exr.exr_excluido ");
		buffer.append("LEFT JOIN examesetor est ON req.fil_codigo = est.fil_codigo AND exr.exa_codigo = est.exa_codigo ");
		buffer.append("LEFT JOIN paciente pac ON req.fil_codigo = pac.fil_codigo AND req.pac_codigo = pac.pac_codigo ");
		buffer.append("LEFT JOIN cidades cid ON req.fil_codigo = cid.fil_codigo AND pac.cid_codigo = cid.cid_codigo ");
		buffer.append("LEFT JOIN medico med ON req.fil_codigo = med.fil_codigo AND req.med_crm = med.med_crm AND req.med_uf = med.med_uf AND req.med_conselho = med.med_conselho ");
		buffer.append("LEFT JOIN raca rac ON req.fil_codigo = rac.fil_codigo AND pac.rac_codigo = rac.rac_codigo ");
		buffer.append("LEFT JOIN especie epc ON req.fil_codigo = epc.fil_codigo AND pac.epc_codigo = epc.epc_codigo ");
		// Patients without a gender code are matched to identity code 0 through coalesce.
		buffer.append("LEFT JOIN identidadegenero idg on coalesce(pac.pac_genero, 0) = idg.ige_codigo ");
		// The replace turns the join's a.fil_codigo into req.fil_codigo, so the branch, its city
		// and its neighbourhood are looked up from the requisition's branch; no other "a." occurs
		// in this text.
		buffer.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ".replace("a.", "req."));
		buffer.append("WHERE ");
		// The branch condition is always present, which lets every later fragment start with AND.
		buffer.append("req.fil_codigo IN ("+getValorFiltroFilial(filtroFilial)+") ");
		buffer.append(getValorFiltroCidade(filtroCidade));
		buffer.append(getValorFiltroEmpresa(filtroEmpresa));
		buffer.append(getValorFiltroConvenio(filtroConvenio));
		buffer.append(getValorFiltroExame(filtroExame));
		buffer.append(getValorFiltroDestino(filtroDestino));
		buffer.append(getValorFiltroMedico(filtroMedico));
		buffer.append(getValorFiltroColeta(filtroColeta));
		buffer.append(getValorFiltroPaciente(filtroPaciente));
		buffer.append(getValorFiltroSetor(filtroSetor));
		buffer.append(getValorFiltroDataInicial(filtroDataInicial));
		buffer.append(getValorFiltroDataFinal(filtroDataFinal));
		buffer.append(getValorFiltroIdade(filtroIdadeInicial, filtroIdadeFinal, filtroIdadeAtual));
		buffer.append(getValorFiltroEstado(filtroEstado));
		buffer.append(getValorFiltroSexo(filtroSexo));
		buffer.append(getValorFiltroFumante(filtroFumante));
		buffer.append(getValorFiltroDiabetico(filtroDiabetico));
		// Unlike the other filters this one reads the instance field, not a parameter.
		buffer.append(getValorFiltroSituacao());
		buffer.append(filtroComEmail ? "AND (pac.pac_email IS NOT NULL AND LENGTH(TRIM(pac.pac_email)) <> 0) " : "");
		buffer.append(filtroVIP ? "AND pac.pac_vip " : "");
		// Deleted requisitions are always excluded, whatever filters are chosen.
		buffer.append("AND NOT req.req_excluida ");
		// A column added to the SELECT list needs a matching entry here unless the database can
		// derive it from a grouped key; a column added here splits each patient into more rows.
		buffer.append("GROUP BY ");
		buffer.append("req.fil_codigo, ");
		buffer.append("req.req_anomes, ");
		buffer.append("req.req_idade, ");
		buffer.append("pac.pac_codigo, ");
		buffer.append("pac.pac_nome, ");
		buffer.append("pac.pac_nomesocial, ");
		buffer.append("pac.pac_sexo, ");
		buffer.append("pac.pac_datanasc, ");
		buffer.append("pac.pac_vip, ");
		buffer.append("pac.pac_grpsangue, ");
		buffer.append("pac.pac_fatorrh, ");
		buffer.append("pac.pac_fatordu, ");
		buffer.append("pac.pac_cor, ");
		buffer.append("pac.pac_observ, ");
		buffer.append("pac.pac_dadoclinico, ");
		buffer.append("pac.pac_peso, ");
		buffer.append("pac.pac_altura, ");
		buffer.append("pac.pac_titularconv, ");
		buffer.append("pac.pac_profissao, ");
		buffer.append("pac.pac_rg, ");
		buffer.append("pac.pac_cpf, ");
		buffer.append("pac.pac_estcivil, ");
		buffer.append("pac.pac_numfilho, ");
		buffer.append("pac.pac_dum, ");
		buffer.append("pac.pac_celular, ");
		buffer.append("pac.pac_fonecomercial, ");
		buffer.append("pac.pac_fone, ");
		buffer.append("pac.pac_cep, ");
		buffer.append("pac.pac_complemento, ");
		buffer.append("pac.pac_endereco, ");
		buffer.append("pac.cid_codigo, ");
		buffer.append("cid.cid_nome, ");
		buffer.append("pac.pac_email, ");
		buffer.append("pac.pac_idade, ");
		buffer.append("pac.pac_anomes, ");
		buffer.append("pac.med_crm, ");
		buffer.append("pac.med_conselho, ");
		buffer.append("pac.med_uf, ");
		buffer.append("pac.pac_mae, ");
		buffer.append("pac.pac_pai, ");
		buffer.append("pac.pac_whatsapp, ");
		buffer.append("pac.pac_cartaosus, ");
		buffer.append("pac.pac_fumante, ");
		buffer.append("pac.pac_diabetico, ");
		buffer.append("pac.pac_maladireta, ");
		buffer.append("pac.pac_proprietario, ");
		buffer.append("pac.pac_pelagem, ");
		buffer.append("rac.rac_descricao, ");
		buffer.append("epc.epc_descricao, ");
		buffer.append("cid.cid_uf, ");
		buffer.append("idg.ige_codigo, ");
		buffer.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
		buffer.append("ORDER BY ");
		// Ordering always starts with the branch code, followed by the fragment for the chosen
		// label.
		buffer.append(getValorOrdem(ordemRelatorio));

		return buffer.toString();
	}

	/**
	 * Builds the quoted, comma-separated branch list, e.g. {"1","2"} gives '1', '2'. When
	 * Funcoes.objectIsNull reports the array as absent, the default branch from Variaveis is used
	 * instead, without quotes.
	 */
	private String getValorFiltroFilial(String[] filtroFilial) {
		StringBuilder buf = new StringBuilder();
		if(!Funcoes.objectIsNull(filtroFilial)) {
			for (int i = 0; i < filtroFilial.length; i++) {
				buf.append(literal(filtroFilial[i]));
				if (i < filtroFilial.length - 1) {
					buf.append(", ");
				}
			}
		}else {
			buf.append(Variaveis.filialPadrao);
		}
		return buf.toString();
	}

	/**
	 * Turns a value into an SQL string literal by doubling single quotes, e.g. d'agua becomes
	 * 'd''agua'; null becomes the keyword NULL, which never makes an IN test true.
	 */
	private static String literal(Object valor) {
		if (valor == null) {
			return "NULL";
		}
		return "'" + String.valueOf(valor).replace("'", "''") + "'";
	}

	/**
	 * Translates the chosen label back into its code: the label at index n of situacao maps to the
	 * code it was built from, e.g. the label for "R" gives AND exr.exr_situacao IN ('R'), and
	 * index 1, built from an empty code, gives IN (''). Any label outside positions 1 to 12,
	 * including "Todas", falls through to filtrarTodasAsSituacoes. The quotes around the code are
	 * written here, so that helper must return codes joined by ',' without outer quotes.
	 */
	private String getValorFiltroSituacao() {
		final StringBuilder buf = new StringBuilder();
		if (!Funcoes.objectIsNull(filtroSituacaoExame)) {
			buf.append(" AND exr.exr_situacao IN ('");
			if (filtroSituacaoExame.equals(situacao[1])) {
				buf.append("");
			} else if (filtroSituacaoExame.equals(situacao[2])) {
				buf.append("T");
			} else if (filtroSituacaoExame.equals(situacao[3])) {
				buf.append("F");
			} else if (filtroSituacaoExame.equals(situacao[4])) {
				buf.append("R");
			} else if (filtroSituacaoExame.equals(situacao[5])) {
				buf.append("L");
			} else if (filtroSituacaoExame.equals(situacao[6])) {
				buf.append("C");
			} else if (filtroSituacaoExame.equals(situacao[7])) {
				buf.append("O");
			} else if (filtroSituacaoExame.equals(situacao[8])) {
				buf.append("I");
			} else if (filtroSituacaoExame.equals(situacao[9])) {
				buf.append("E");
			} else if (filtroSituacaoExame.equals(situacao[10])) {
				buf.append("A");
			} else if (filtroSituacaoExame.equals(situacao[11])) {
				buf.append("P");
			} else if (filtroSituacaoExame.equals(situacao[12])) {
				buf.append("N");
			} else {
				buf.append(filtrarTodasAsSituacoes());
			}
			buf.append("'");
			buf.append(") ");
		}
		return buf.toString();
	}

	/**
	 * Codes are joined by ',' and rely on the caller's outer quotes; since the last code is also
	 * followed by the separator, the caller's closing quote leaves an empty-string code at the
	 * end, giving IN ('T','R',…,'N',''). This set is fixed here and is not derived from the
	 * situacao array.
	 */
	private String filtrarTodasAsSituacoes() {
		final String separador = "','";
		final StringBuilder situacoes = new StringBuilder();
		situacoes.append("T").append(separador);
		situacoes.append("R").append(separador);
		situacoes.append("A").append(separador);
		situacoes.append("P").append(separador);
		situacoes.append("L").append(separador);
		situacoes.append("U").append(separador);
		situacoes.append("C").append(separador);
		situacoes.append("O").append(separador);
		situacoes.append("I").append(separador);
		situacoes.append("E").append(separador);
		situacoes.append("N").append(separador);
		situacoes.append("");
		return situacoes.toString();
	}

	/**
	 * Matches the patient's city, not the branch's; like the other list helpers it adds nothing
	 * when Funcoes.objectIsNull reports the array as absent.
	 */
	private String getValorFiltroCidade(String[] filtroCidade) {
		final StringBuilder buf = new StringBuilder();
		if (!Funcoes.objectIsNull(filtroCidade)) {
			buf.append(" AND pac.cid_codigo IN (");
			for (int i = 0; i < filtroCidade.length; i++) {
				buf.append(literal(filtroCidade[i]));
				if (i < filtroCidade.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(") ");
		}
		return buf.toString();
	}

	/**
	 * Matches the company recorded on the patient in pac.ent_codempresa.
	 */
	private String getValorFiltroEmpresa(String[] filtroEmpresa) {
		final StringBuilder buf = new StringBuilder();
		if (!Funcoes.objectIsNull(filtroEmpresa)) {
			buf.append(" AND pac.ent_codempresa IN (");
			for (int i = 0; i < filtroEmpresa.length; i++) {
				buf.append(literal(filtroEmpresa[i]));
				if (i < filtroEmpresa.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(") ");
		}
		return buf.toString();
	}

	/**
	 * Same list pattern applied to req.con_codigo; declared as Object, but it returns the built
	 * String, which montaSQL appends unchanged.
	 */
	private Object getValorFiltroConvenio(String[] filtroConvenio) {
		final StringBuilder buf = new StringBuilder();
		if (!Funcoes.objectIsNull(filtroConvenio)) {
			buf.append(" AND req.con_codigo IN (");
			for (int i = 0; i < filtroConvenio.length; i++) {
				buf.append(literal(filtroConvenio[i]));
				if (i < filtroConvenio.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(") ");
		}
		return buf.toString();
	}

	/**
	 * Exam codes pass through StringUtil.textoDBEscape instead of literal, so their quoting
	 * follows that helper; the test uses the exam join, so a requisition matches when any of its
	 * non-excluded exams is in the list.
	 */
	private Object getValorFiltroExame(String[] filtroExame) {
		final StringBuilder buf = new StringBuilder();
		if (!Funcoes.objectIsNull(filtroExame)) {
			buf.append(" AND exr.exa_codigo IN (");
			for (int i = 0; i < filtroExame.length; i++) {
				buf.append(StringUtil.textoDBEscape(filtroExame[i]));
				if (i < filtroExame.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(") ");
		}
		return buf.toString();
	}

	/**
	 * Applied to req.des_codigo with the same textoDBEscape treatment as the exam codes.
	 */
	private Object getValorFiltroDestino(String[] filtroDestino) {
		final StringBuilder buf = new StringBuilder();
		if (!Funcoes.objectIsNull(filtroDestino)) {
			buf.append(" AND req.des_codigo IN (");
			for (int i = 0; i < filtroDestino.length; i++) {
				buf.append(StringUtil.textoDBEscape(filtroDestino[i]));
				if (i < filtroDestino.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(") ");
		}
		return buf.toString();
	}

	/**
	 * Each element is an Object[] whose first three items are matched against req.med_conselho,
	 * req.med_crm and req.med_uf; the trios are ORed, e.g. two entries give AND ((…) OR (…)). When
	 * the array holds more entries than ParametrosGerais.getQuantidadeMaximoFiltroAvancado(), no
	 * physician condition is added and the report is not restricted by physician.
	 */
	private String getValorFiltroMedico(Object[] filtroMedico) {
		final StringBuilder buf = new StringBuilder();
		if (!Funcoes.objectIsNull(filtroMedico) && filtroMedico.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
			buf.append(" AND (");
			for (int i = 0; i < filtroMedico.length; i++) {
				final Object[] medico = (Object[]) filtroMedico[i];
				buf.append("(req.med_conselho = ");
				buf.append(literal(medico[0]));
				buf.append(" and req.med_crm = ");
				buf.append(literal(medico[1]));
				buf.append(" and req.med_uf = ");
				buf.append(literal(medico[2]));
				buf.append(")");
				if (adicionaMaisMedico(filtroMedico, i)) {
					buf.append(" OR ");
				}
			}
			buf.append(")");
		}
		return buf.toString();
	}

	/**
	 * True while entry i is not the last one, so OR is written only between entries.
	 */
	private boolean adicionaMaisMedico(Object[] crm, int i) {
		return i < crm.length - 1;
	}

	/**
	 * Filters on req.col_codigo; values go through textoDBEscape like the exam codes.
	 */
	private String getValorFiltroColeta(String[] filtroColeta) {
		final StringBuilder buf = new StringBuilder();
		if (!Funcoes.objectIsNull(filtroColeta)) {
			buf.append(" AND req.col_codigo IN (");
			for (int i = 0; i < filtroColeta.length; i++) {
				buf.append(StringUtil.textoDBEscape(filtroColeta[i]));
				if (i < filtroColeta.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(") ");
		}
		return buf.toString();
	}

	/**
	 * Each element is an Object[] whose first item is the patient code; its other items are not
	 * used.
	 */
	private String getValorFiltroPaciente(Object[] filtroPaciente) {
		final StringBuilder buf = new StringBuilder();
		if (!Funcoes.objectIsNull(filtroPaciente)) {
			buf.append(" AND pac.pac_codigo IN (");
			for (int i = 0; i < filtroPaciente.length; i++) {
				final Object[] paciente = (Object[]) filtroPaciente[i];
				buf.append(literal(paciente[0]));
				if (i < filtroPaciente.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(") ");
		}
		return buf.toString();
	}

	/**
	 * Sector is matched through the examesetor join of each exam, so only requisitions with a
	 * non-excluded exam in one of these sectors remain.
	 */
	private String getValorFiltroSetor(String[] filtroSetor) {
		final StringBuilder buf = new StringBuilder();
		if (!Funcoes.objectIsNull(filtroSetor)) {
			buf.append(" AND est.set_codigo IN (");
			for (int i = 0; i < filtroSetor.length; i++) {
				buf.append(literal(filtroSetor[i]));
				if (i < filtroSetor.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(") ");
		}
		return buf.toString();
	}

	/**
	 * The input is reformatted by Funcoes.formataData with the pattern yyyy/MM/dd and quoted; text
	 * that Funcoes.textoVazio reports as empty adds nothing. The bound is inclusive.
	 */
	private String getValorFiltroDataInicial(String filtroDataInicial) {
		final StringBuilder buf = new StringBuilder();
		if (!Funcoes.textoVazio(filtroDataInicial)) {
			buf.append(" AND req.req_data >= '").append(Funcoes.formataData("yyyy/MM/dd", filtroDataInicial)).append("' ");
		}
		return buf.toString();
	}

	/**
	 * Inclusive upper bound on req.req_data, built the same way as the initial date.
	 */
	private Object getValorFiltroDataFinal(String filtroDataFinal) {
		final StringBuilder buf = new StringBuilder();
		if (!Funcoes.textoVazio(filtroDataFinal)) {
			buf.append(" AND req.req_data <= '").append(Funcoes.formataData("yyyy/MM/dd", filtroDataFinal)).append("' ");
		}
		return buf.toString();
	}

	/**
	 * Both age objects must be non-null, since they are dereferenced; the filter is added only
	 * when at least one has an age. With filtroIdadeAtual the current age comes from the birth
	 * date: days since pac_datanasc, divided as getValorDivisao gives for each bound's unit,
	 * compared with getIdadePorTipoSelecionado(), and both bounds are always written. Otherwise
	 * the age stored on the requisition is converted to days and only non-empty bounds are
	 * compared.
	 */
	private String getValorFiltroIdade(RetornoFiltroIdade idadeInicial, RetornoFiltroIdade idadeFinal, boolean filtroIdadeAtual) {
		final StringBuilder buf = new StringBuilder();
		if (idadeInicial.getIdade() != null || idadeFinal.getIdade() != null) {

			// Patients without a birth date are excluded whenever an age filter is set, in either
			// mode.
			buf.append(" AND pac.pac_datanasc IS NOT NULL ");

			final StringBuilder condicoes = new StringBuilder();

			if(filtroIdadeAtual) {
				condicoes.append(" and extract (day from (now() - pac_datanasc) ").append(getValorDivisao(idadeInicial)).append(") ");
				condicoes.append(" >= ").append(idadeInicial.getIdadePorTipoSelecionado());
				condicoes.append(" and extract (day from (now() - pac_datanasc) ").append(getValorDivisao(idadeFinal)).append(") ");
				condicoes.append(" <= ").append(idadeFinal.getIdadePorTipoSelecionado());								
				buf.append(condicoes);

			} else {

				// idade da requisicao convertida em dias conforme a unidade (ano, mes, dia)
				condicoes.append(" AND CASE ");
				// Example: req_anomes 'M' with req_idade 6 gives 180 days, which is compared with
				// the getIdade() text as given; a requisition without a unit counts as 0 days.
				condicoes.append(" WHEN req.req_anomes = '").append("A").append("' THEN (req.req_idade * 365) ");
				condicoes.append(" WHEN req.req_anomes = '").append("M").append("' THEN (req.req_idade * 30) ");
				condicoes.append(" WHEN req.req_anomes = '").append("D").append("' THEN (req.req_idade) ");
				condicoes.append(" WHEN req.req_anomes IS NULL THEN 0 END ");

				// The CASE expression is repeated for each bound, so each comparison carries its
				// own left side.
				if (!Funcoes.textoVazio(idadeInicial.getIdade())) {
					buf.append(condicoes.toString()).append(" >= ").append(idadeInicial.getIdade()).append(" ");
				}
				if (!Funcoes.textoVazio(idadeFinal.getIdade())) {
					buf.append(condicoes.toString()).append(" <= ").append(idadeFinal.getIdade()).append(" ");
				}
			}
		}
		return buf.toString();
	}

	/**
	 * Returns the divisor for the unit code, ignoring case: "/ 365" for A, "/ 30" for M and an
	 * empty string for any other code, so days are then compared unconverted.
	 */
	private String getValorDivisao(RetornoFiltroIdade idade) {
		if(idade.getTipoIdadeIdentificador().equalsIgnoreCase("A")) {
			return "/ 365";
		} else if(idade.getTipoIdadeIdentificador().equalsIgnoreCase("M")) {
			return"/ 30";
		}
		return "";
	}

	private String getValorFiltroEstado(String filtroEstado) {
		final StringBuilder buf = new StringBuilder();
		if (!filtroEstado.equalsIgnoreCase("Todos")) {
			buf.append("  AND cid.cid_uf = ").append(literal(filtroEstado.toString())).append(" ");
		}
		return buf.toString();
	}

	/**
	 * Only the first character of the chosen label is compared with pac.pac_sexo, e.g. a label
	 * starting with F matches 'F'; the label must be non-empty or substring throws.
	 */
	private String getValorFiltroSexo(String filtroSexo) {
		final StringBuilder buf = new StringBuilder();
		if (!filtroSexo.equalsIgnoreCase("Todos")) {
			buf.append(" AND pac.pac_sexo = ").append(literal(filtroSexo.toString().substring(0, 1))).append(" ");
		}
		return buf.toString();
	}

	private String getValorFiltroFumante(String filtroFumante) {
		final StringBuilder buf = new StringBuilder();
		if (filtroFumante.equalsIgnoreCase("N\u00e3o Informado")) {
			buf.append(" AND pac.pac_fumante = '").append("I").append("' ");
		} else if (filtroFumante.equalsIgnoreCase("N\u00e3o")) {
			buf.append(" AND pac.pac_fumante = '").append("N").append("' ");
		} else if (filtroFumante.equalsIgnoreCase("Sim")) {
			buf.append(" AND pac.pac_fumante = '").append("S").append("' ");
		}
		return buf.toString();
	}

	/**
	 * Same mapping as the smoker filter, applied to pac.pac_diabetico.
	 */
	private String getValorFiltroDiabetico(String filtroDiabetico) {
		final StringBuilder buf = new StringBuilder();
		if (filtroDiabetico.equalsIgnoreCase("N\u00e3o Informado")) {
			buf.append("  AND pac.pac_diabetico = '").append("I").append("' ");
		} else if (filtroDiabetico.equalsIgnoreCase("Sim")) {
			buf.append("  AND pac.pac_diabetico = '").append("S").append("' ");
		} else if (filtroDiabetico.equalsIgnoreCase("N\u00e3o")) {
			buf.append("  AND pac.pac_diabetico = '").append("N").append("' ");
		}
		return buf.toString();
	}

	/**
	 * An ordemRelatorio that is not a key of ordem makes get return null, and concat then throws
	 * NullPointerException. Example: Nome gives req.fil_codigo, UPPER(pac.pac_nome) asc.
	 */
	private String getValorOrdem(String ordemRelatorio) {
		return "req.fil_codigo, ".concat(ordem.get(ordemRelatorio).concat(" "));
	}

	public String getFiltroSituacaoExame() {
		return filtroSituacaoExame;
	}

	/**
	 * Takes effect only on runs started after this call, and the value stays on the instance for
	 * later runs.
	 */
	public void setFiltroSituacaoExame(String filtroSituacaoExame) {
		this.filtroSituacaoExame = filtroSituacaoExame;
	}

	/**
	 * Index 0 is the all-situations label; indexes 1 to 12 hold the labels Tipos returns for the
	 * codes in the order getValorFiltroSituacao tests them, so reordering either side changes
	 * which code a label produces.
	 */
	private static final String situacao[] = { 
			"Todas", 
			Tipos.tipoSituacaoExame(""),
			Tipos.tipoSituacaoExame("T"), 
			Tipos.tipoSituacaoExame("F"), 
			Tipos.tipoSituacaoExame("R"),
			Tipos.tipoSituacaoExame("L"), 
			Tipos.tipoSituacaoExame("C"), 
			Tipos.tipoSituacaoExame("O"),
			Tipos.tipoSituacaoExame("I"), 
			Tipos.tipoSituacaoExame("E"),
			Tipos.tipoSituacaoExame("A"),
			Tipos.tipoSituacaoExame("P"),
			Tipos.tipoSituacaoExame("N")};
}
