/*
 * Builds and previews a triage report of requisitions and their exams. getSql joins requisitions,
 * exams, patients, exam catalog, material, sector, tube and branch tables, filtered by a caller's
 * where clause. imprimirPressionado copies each row into a grid model in the column order of
 * campos, turning coded values into display text through Tipos. If any rows come back, it loads
 * the report layout XML stored under the access module code and hands layout and model to Gerador
 * for a preview. The one statement from Conexao serves both queries and is closed once the preview
 * or the empty-data warning is done.
 */
package evtevex.laboratorio.triagem;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Report form whose real printing entry is the four-argument imprimirPressionado, since the
 * inherited no-argument version is overridden to do nothing.
 */
class RelatorioTriagem extends FrmRelPadrao {
	/**
	 * Column names for the grid model and result-set labels, with the branch names from
	 * Constantes.CAMPOS_FILIAL first; each one must match an alias in getSql's select list, or the
	 * lookup by name fails with an SQLException, while selected aliases absent here are simply not
	 * copied.
	 */
	protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] { "codigoRequisicao",
			"dataRequisicao", "urgenteRequisicao", "gestanteRequisicao", "dumRequisicao", "anomesIdadeRequisicao",
			"observacaoRequisicao", "idadeRequisicao", "avisarPacienteRequisicao", "alturaRequisicao", "pesoRequisicao",
			"dataAberturaRequisicao", "neonatoRequisicao", "situacaoExameRequisicao", "dataColetaExameRequisicao",
			"dataInsercaoExameRequisicao", "observacaoExameRequisicao", "tempoJejumExameRequisicao", "codigoPaciente",
			"descricaoMaterialInformadoExameRequisicao", "urgenteExameRequisicao", "dataTriagemExameRequisicao",
			"tempoDiureseExameRequisicao", "dataMaterialSetorExameRequisicao", "dataEtqColetaExameRequisicao",
			"nomePaciente",  "dataNascimentoPaciente", 
			"sexoPaciente", "grupoSanguineoPaciente", "fatorrhPaciente", 
			"fatorduPaciente", "corPaciente", "observacaoPaciente", "dadosClinicosPaciente", 
			"pesoPaciente", "alturaPaciente", "fumantePaciente", "diabeticoPaciente", "dumPaciente", "anomesIdadePaciente",
			"idadePaciente", "codigoSetor", "descricaoSetor", "codigoExame", "descricaoExame", "codigoAMBExame",
			"codigoMaterialColetado", "descricaoMaterialColetado", "abreviaturaMaterialColetado", "codigoTubo"});
	

/**
 * The where text is placed verbatim after " where ", so it must be a valid SQL condition over the
 * aliases a, b, c, d, e, setor, coletado, err, filial, cidadefilial, bairrofilial and paciente;
 * acaoFechar may be null.
 */
public void imprimirPressionado(String where, JPanel panel, JDialog dialogo, Runnable acaoFechar) {
		Statement st = Conexao.getStatement();
		// The same builder is cleared and reused later for the layout query.
		StringBuilder buf = getSql(where);
		try {
			ResultSet rs = 	Conexao.executeQuery(st, buf);

			// Testing the first row up front tells the empty case apart, and the do-while then
			// processes that row without skipping it.
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(campos);
				do {
					// One array per row, index-aligned with campos, so the model columns line up
					// with the names given to its constructor.
					Object[] valores = new Object[campos.length];
					for (int i = 0; i < campos.length; i++) {
						// The chain is checked in order and the first matching name decides the
						// conversion; names not listed fall through to the raw object.
						if (campos[i].equals("sexoPaciente") || campos[i].equals("sexoExame")) {
							valores[i] = Tipos.tipoSexo(rs.getString(campos[i]));
						} else if (campos[i].equals("situacaoExameRequisicao")) {
							valores[i] = Tipos.tipoSituacaoExame(rs.getString(campos[i]));
						} else if (campos[i].equals("corPaciente")) {
							valores[i] = Tipos.tipoCor(rs.getString(campos[i]));
						} else if (campos[i].equalsIgnoreCase("fumantePaciente")) {
							valores[i] = Tipos.tipoFumanteDiabetico(rs.getString("fumantePaciente"));
						} else if (campos[i].equalsIgnoreCase("diabeticoPaciente")) {
							valores[i] = Tipos.tipoFumanteDiabetico(rs.getString("diabeticoPaciente"));
						} else if (campos[i].equalsIgnoreCase("urgenteRequisicao")) {
							// getBoolean yields false for SQL NULL, so a missing urgency flag
							// prints as "Não".
							valores[i] = rs.getBoolean("urgenteRequisicao") ? "Sim" : "Não";
						} else if (campos[i].equalsIgnoreCase("urgenteExameRequisicao")) {
							valores[i] = rs.getBoolean("urgenteExameRequisicao") ? "Sim" : "Não";
						} else if (campos[i].equals("anomesIdadeRequisicao") || campos[i].equals("anomesIdadePaciente")) {
							// Both requisition and patient age-unit codes go through the same
							// conversion.
							valores[i] = Tipos.tipoIdade(rs.getString(campos[i]));
						} else if (campos[i].equalsIgnoreCase("tempoDiureseExameRequisicao")){
							// Read as text rather than as the driver's native type.
							valores[i] = rs.getString("tempoDiureseExameRequisicao");
						} else {
							// Dates, numbers and other columns keep the Java type the JDBC driver
							// returns.
							valores[i] = rs.getObject(campos[i]);
						}
					}
					modelo.addLine(valores);
				} while (rs.next());
				// Rows are all copied into the model by now, so the builder can be emptied for the
				// second query.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				// getModuloAcesso parses "0300300106" to 300300106, appended unquoted as a numeric
				// code.
				buf.append(getModuloAcesso());
				// Running a new query on the same statement closes the previous ResultSet under
				// JDBC rules, which is harmless because its rows are already in the model.
				rs = Conexao.executeQuery(st, buf.toString());
				// If no layout row exists for that code, nothing is shown and no message is given.
				if (rs.next()) {
					// The target printer comes from the local parameter "impressoraRelatorio".
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panel);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					if (acaoFechar != null) {
						gerador.setAcaoFechar(acaoFechar);
					}
					// The map stays empty, so the report draws every value from the model.
					Map<String, Object> parametros = new HashMap<String, Object>();
					gerador.executar(rs.getString("rel_xml"), modelo, parametros);
					// Recomputes the panel layout once generation has finished.
					panel.revalidate();
				}
			} else {
				// A null parent leaves placement of the warning to Funcoes.mensagem.
				Funcoes.mensagem(null, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
			}
			Conexao.fecharStatement(st);
			// The cursor is restored only when no exception was raised.
			setCursor(Cursor.getDefaultCursor());
		} catch (Exception ex) {
			// Any failure in either query, a conversion or report generation ends here and is
			// shown with its stack trace.
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
		}

	}

	/**
	 * Assembles select list, joins, the caller's filter and the ordering into one statement.
	 */
	private StringBuilder getSql(String where) {
		StringBuilder buf = new StringBuilder();

		// Every column is aliased so rows can be read by the names in campos.
		buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao," +
				"	");
		buf.append("a.req_urgente as urgenteRequisicao, ");
		buf.append("a.req_obs as observacaoRequisicao, ");
		buf.append("a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, ");
		buf.append("a.req_anomes as anomesIdadeRequisicao, a.req_idade as idadeRequisicao, ");
		buf.append("a.req_avisarpaciente as avisarPacienteRequisicao, ");
		buf.append("a.req_altura as alturaRequisicao, a.req_peso as pesoRequisicao, ");
		buf.append("a.req_neonato as neonatoRequisicao,  ");
		buf.append("a.req_datarequisicao as dataAberturaRequisicao, ");
		buf.append("b.exr_situacao as situacaoExameRequisicao,");
		buf.append("b.exr_datamaterial as dataColetaExameRequisicao,	");
		buf.append("b.exr_motivorecoleta as motivoRecoletaExameRequisicao, ");
		buf.append("b.exr_datatriagem as dataTriagemExameRequisicao, ");
		buf.append("b.exr_dataetqcoleta as dataEtqColetaExameRequisicao, ");
		buf.append("b.exr_tempodiurese as tempoDiureseExameRequisicao, ");
		buf.append("b.exr_datamaterialsetor as dataMaterialSetorExameRequisicao,	");
		buf.append("b.exr_descricaomaterial as descricaoMaterialInformadoExameRequisicao, ");
		buf
				.append("coalesce(b.exr_urgente, false) as urgenteExameRequisicao, ");
		buf
				.append("b.exr_data as dataInsercaoExameRequisicao, b.exr_obs as observacaoExameRequisicao, ");
		buf.append("b.exr_intervalojejum as tempoJejumExameRequisicao, ");
		buf.append("paciente.pac_codigo as codigoPaciente, paciente.pac_nome as nomePaciente, ");
		buf.append("paciente.pac_datanasc as dataNascimentoPaciente, paciente.pac_sexo as sexoPaciente, ");
		buf.append("paciente.pac_grpsangue as grupoSanguineoPaciente, ");
		buf.append("paciente.pac_fatorrh as fatorrhPaciente, paciente.pac_fatordu as fatorduPaciente, ");
		buf.append("paciente.pac_cor as corPaciente, paciente.pac_observ as observacaoPaciente, ");
		buf
				.append("paciente.pac_dadoclinico as dadosClinicosPaciente, paciente.pac_peso as pesoPaciente, ");
		buf
				.append("paciente.pac_altura as alturaPaciente, paciente.pac_matricconv as matriculaConvenioPaciente, ");
		buf
				.append("paciente.pac_titularconv as titularConvenioPaciente, paciente.pac_profissao as profissaoPaciente, ");
		buf
				.append("paciente.pac_fumante as fumantePaciente, paciente.pac_diabetico as diabeticoPaciente, ");
		buf
				.append("paciente.pac_dum as dumPaciente, ");
		buf
				.append("paciente.pac_anomes as anomesIdadePaciente, paciente.pac_idade as idadePaciente, ");
		buf.append("c.exa_codigo as codigoExame, c.exa_descricao as descricaoExame, c.exa_sexo as sexoExame,  ");
		buf
				.append("c.exa_horaentrada as horaEntradaExame, c.exa_horasaida as horaSaidaExame, ");
		buf
				.append("c.exa_filtro as textoFiltroExame, c.exa_proibido as proibidoExame, ");
		buf
				.append("c.exa_idademax as idadeMaximaExame, c.exa_idademin as idadeMinimaExame, ");
		buf
				.append("c.exa_idademaxtipo as tipoIdadeMaximaExame, c.exa_idademintipo as tipoIdadeMinimaExame, ");
		buf
				.append("c.exa_proibidoweb as proibidoWebExame, c.exa_qtdeamostras as quantidadeAmostrasExame, ");
		buf.append("d.emc_codigocbhpm as codigoCBHPMExame, ");
		buf.append("d.emc_codigoamb as codigoAMBExame, ");
		buf.append("err.rec_codigo as codigoTubo, ");
		buf.append("setor.set_codigo as codigoSetor, setor.set_descricao as descricaoSetor, ");
		buf.append("coletado.mco_codigo as codigoMaterialColetado, coletado.mco_descricao as descricaoMaterialColetado, ");
		buf.append("coletado.mco_abreviatura as abreviaturaMaterialColetado, ");
		// Campos da filial
		buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, ");
		buf.append("filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, ");
		buf.append("filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, ");
		// The last select item has no trailing comma because the FROM clause follows directly.
		buf.append("filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

		// FROM e JOIN
		buf.append("from requisicao a ");
		// Inner joins keep only requisitions that have at least one exam and a matching patient;
		// every join also matches fil_codigo so rows never mix branches.
		buf
				.append("join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
		buf
				.append("join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
		// Left joins keep the exam row even when catalog, material, sector or tube data is
		// missing; those columns then come back null.
		buf
				.append("left join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
		buf
				.append("left join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
		// Only the exam's default sector is joined, so each exam contributes at most its default
		// sector rather than one row per sector.
		buf.append("left join examesetor e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and e.ese_default = true ");
		buf.append("left join setores setor on e.fil_codigo = setor.fil_codigo and e.set_codigo = setor.set_codigo ");
		buf.append("left join materialcoleta coletado on d.fil_codigo = coletado.fil_codigo and d.mco_codigo = coletado.mco_codigo ");
		// One row per recipient: an exam with two tubes appears twice, once per codigoTubo.
		buf.append("left join examerequisicaorecipiente err on b.fil_codigo = err.fil_codigo and b.req_codigo = err.req_codigo and b.exa_codigo = err.exa_codigo ");
		// Branch, its city and neighbourhood are joined on the requisition's branch for the header
		// fields.
		buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

		// Where
		buf.append(" where ").append(where);

		// Rows come grouped by sector, then requisition, exam and tube, which is the order they
		// enter the model.
		buf.append(" order by setor.set_codigo, a.req_codigo, c.exa_codigo, err.rec_codigo ");
		return buf;
	}

	/**
	 * @return o campo modulo
	 */
	public static long getModuloAcesso() {
		// Parses to 300300106, the rel_codigo under which the layout XML is looked up.
		return Long.parseLong("0300300106");
	}

	/**
	 * @return o campo modulo
	 */
	public static long getModuloConfigurar() {
		// Parses to 300300107.
		return Long.parseLong("0300300107");
	}
	/**
	 * A no-argument call prints nothing; callers must use the overload that takes a where clause.
	 */
	@Override
	public void imprimirPressionado() {

	}
}
