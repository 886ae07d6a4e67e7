package evtevex.integracaohospitais.sistemas.sigh;

import evtevex.apoio.util.Util;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;

public class IntegracaoHospitalSigh extends AbstractIntegracaoHospital {
	/**
	 * Status written back to each SIGH exam request once it has been integrated.
	 */
	private static final Integer SITUACAO_SIGH_EM_ANDAMENTO = 2;
	/**
	 * Checked once when the class loads. Creating or removing the file later has no effect until
	 * restart.
	 */
	protected static final boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + "/debug.evtevex");
	protected String xml;
	private String filialPadrao = Variaveis.filialPadrao;
	private RequisicaoService requisicaoService = new RequisicaoService();

	/**
	 * Integrates every row of rsRequisicoes (one exam of a SIGH prescription per row) into
	 * requisicao and examerequisicao, then marks it in SIGH. A failing row is recorded and the
	 * loop moves on. Returns the collected errors, or null when there were none (never an empty
	 * list).
	 */
	private ArrayList<IntegracaoHospitalException> insereExamesRequisicoes(ResultSet rsRequisicoes) {
		StringBuilder bufInsereRequisicao = null;
		StringBuilder bufInsereExame = null;
		HashSet<IntegracaoHospitalException> erros = new HashSet<IntegracaoHospitalException>();
		DadosErrosIntegracaoHospital errosEncontrados = new DadosErrosIntegracaoHospital();
		int qtdeRequisicoes = 1;
		Statement stPacienteSigh = ConexaoIntegracaoHospitalServidor.getStatement();
		Statement stRequisicao = ConexaoTemporaria.getStatement();
		Statement stExame = ConexaoTemporaria.getStatement();
		Statement stExportaWeb1 = ConexaoTemporaria.getStatement();
		Statement stExportaWeb2 = ConexaoTemporaria.getStatement();
		try {
			// The result set must be scrollable, because it is counted and then rewound. The first
			// next() already consumed row 1, which is why the count starts at 1. An empty or null
			// set skips everything and the method returns null.
			if (rsRequisicoes != null && rsRequisicoes.next()) {
				while (rsRequisicoes.next()) {
					qtdeRequisicoes++;
				}
				if (debug) {
					System.out.println("Qtde requisições = " + qtdeRequisicoes);
				}
				// Rewinding and stepping once puts the cursor back on the first row, so the
				// do-while below handles that row before its own next().
				rsRequisicoes.beforeFirst();
				rsRequisicoes.next();
				bufInsereRequisicao = new StringBuilder("");
				bufInsereRequisicao.append(" insert into requisicao(");
				bufInsereRequisicao.append("             fil_codigo ");
				bufInsereRequisicao.append("            ,req_codigo ");
				bufInsereRequisicao.append("            ,con_codigo ");
				bufInsereRequisicao.append("            ,med_crm ");
				bufInsereRequisicao.append("            ,med_conselho ");
				bufInsereRequisicao.append("            ,med_uf ");
				bufInsereRequisicao.append("            ,pac_codigo ");
				bufInsereRequisicao.append("            ,req_data ");
				bufInsereRequisicao.append("            ,req_urgente ");
				bufInsereRequisicao.append("            ,req_avisarpaciente ");
				bufInsereRequisicao.append("            ,req_imprimirseparado ");
				bufInsereRequisicao.append("            ,req_obs ");
				bufInsereRequisicao.append("            ,req_total ");
				bufInsereRequisicao.append("            ,req_vlrexames ");
				bufInsereRequisicao.append("            ,req_vlrmateriais ");
				bufInsereRequisicao.append("            ,req_hora ");
				bufInsereRequisicao.append("            ,req_gestante ");
				bufInsereRequisicao.append("            ,req_neonato ");
				bufInsereRequisicao.append("            ,req_idade ");
				bufInsereRequisicao.append("            ,req_anomes ");
				bufInsereRequisicao.append("            ,req_quarto ");
				bufInsereRequisicao.append("            ,req_leito ");
				bufInsereRequisicao.append("            ,req_desconto ");
				bufInsereRequisicao.append("            ,req_vlrdesconto ");
				bufInsereRequisicao.append("            ,req_acrescimo ");
				bufInsereRequisicao.append("            ,req_vlracrescimo ");
				bufInsereRequisicao.append("            ,req_telacoleta ");
				bufInsereRequisicao.append("            ,est_codigo ");
				bufInsereRequisicao.append("            ,usr_codigo ");
				bufInsereRequisicao.append("            ,req_datarequisicao ");
				bufInsereRequisicao.append("            ,usr_codabertura ");
				bufInsereRequisicao.append("            ,req_validadeguia ");
				bufInsereRequisicao.append("            ,req_deveguia ");
				bufInsereRequisicao.append("            ,req_excluida ");
				bufInsereRequisicao.append("            ,req_dtfatura ");
				bufInsereRequisicao.append("            ,req_horafatura ");
				bufInsereRequisicao.append("            ,col_codigo ");
				bufInsereRequisicao.append("            ,des_codigo ");
				bufInsereRequisicao.append("            ,req_integracaohospital ");
				bufInsereRequisicao.append("            ,req_guia ");
				bufInsereRequisicao.append("            ,req_matricula ");
				bufInsereRequisicao.append("            ,req_validadecarteira ");
				bufInsereRequisicao.append("            ,req_senhaweb ");
				bufInsereRequisicao.append(") ");
				bufInsereRequisicao.append("  values (?,?,?,?,?,?,?,?,?,?,");
				bufInsereRequisicao.append("          ?,?,?,?,?,?,?,?,?,?,");
				bufInsereRequisicao.append("          ?,?,?,?,?,?,?,?,?,?,");
				bufInsereRequisicao.append("          ?,?,?,?,?,?,?,?,?,?,");
				bufInsereRequisicao.append("          ?,?,?");
				bufInsereRequisicao.append("         ) ");

				bufInsereExame = new StringBuilder();
				bufInsereExame.append(" insert into examerequisicao( ");
				bufInsereExame.append("             fil_codigo ");
				bufInsereExame.append("            ,req_codigo ");
				bufInsereExame.append("            ,exa_codigo ");
				bufInsereExame.append("            ,mco_codigo ");
				bufInsereExame.append("            ,exr_dataetqcoleta ");
				bufInsereExame.append("            ,exr_situacao ");
				bufInsereExame.append("            ,exr_excluido ");
				bufInsereExame.append("            ,exr_obs ");
				bufInsereExame.append("            ,exr_integracaohospital ");
				bufInsereExame.append("            ,usr_codigo ");
				bufInsereExame.append("            ,exr_data ");
				bufInsereExame.append("            ,exr_vlrchexame ");
				bufInsereExame.append("            ,exr_vlrexame ");
				bufInsereExame.append("            ,exr_vlrmaterial ");
				bufInsereExame.append("            ,exr_valorporte ");
				bufInsereExame.append("            ,exr_valorcusto ");
				bufInsereExame.append("            ,exr_porte ");
				bufInsereExame.append("            ,exr_valoruco ");
				bufInsereExame.append("            ,exr_valorchexamerepasse ");
				bufInsereExame.append("            ,exr_valorchrepasse ");
				bufInsereExame.append("            ,exr_valorporterepasse ");
				bufInsereExame.append("            ,exr_valorcustorepasse ");
				bufInsereExame.append("            ,exr_porterepasse ");
				bufInsereExame.append("            ,exr_valorucorepasse ");
				bufInsereExame.append("            ,exr_custosimples ");
				bufInsereExame.append("            ,exr_datacoletar ");
				bufInsereExame.append("            ,usr_codcoletar) ");
				bufInsereExame.append("     values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");

				int reqAtual = 1;
				do {
					try {
						// reqAtual counts rows, and so exams, for the progress hint. It is
						// increased even when the row later fails.
						Laboratorio.setHintIntegracaoHospital("Integrando exame " + (reqAtual++) + " de " + qtdeRequisicoes + ".");

						// -- Pegando os dados do paciente no Sigh
						ResultSet rsDadosPacienteSigh = getInformacoesPacienteSigh(rsRequisicoes.getInt("registroPaciente"), rsRequisicoes.getString("tipoAtendimento"), rsRequisicoes.getString("numeroAtendimento"), stPacienteSigh, errosEncontrados);

						// -- Pega o convenio no Evtevex
						Integer codigoConvenioEvtevex = getCodigoConvenioEvtevex(rsDadosPacienteSigh.getString("codigoConvenioPaciente"), rsDadosPacienteSigh.getString("codigoCategoriaPaciente"));

						// -- Pegando o código do usuário
						String codigoUsuarioEvtevex = getCodigoUsuarioEvtevex();
						if (codigoUsuarioEvtevex != null) {
							codigoUsuarioEvtevex = substring(codigoUsuarioEvtevex, 20);
						}

						// ----- Pegando o código do paciente
						Integer codigoPacienteEvtevex = getCodigoPacienteEvtevex(rsDadosPacienteSigh, codigoConvenioEvtevex, codigoUsuarioEvtevex, rsRequisicoes.getBoolean("recemNascido"), rsRequisicoes.getString("nomeRecemNascido"));

						Integer codigoRequisicao = null;

						// --- Procurando a requisição da prescrição -----------------------------
						StringBuilder bufReq = new StringBuilder();
						bufReq.append(" select req_codigo ");
						bufReq.append("   from requisicao ");
						bufReq.append("  where fil_codigo = ").append(filialPadrao);
						// Finds an open requisition for this prescription by the <codigo> tag
						// written into req_integracaohospital below. It also accepts one with an
						// empty <codigo> and the same <idAten>. Renaming those tags would stop the
						// match and create duplicate requisitions.
						bufReq.append("    and (req_integracaohospital ilike ").append(getTextoSql("%<codigo>" + rsRequisicoes.getString("numeroPrescricaoInterno") + "</" + "codigo" + ">%"));

						// ou uma requisição sem prescrição do mesmo atendimento
						bufReq.append("    or req_integracaohospital ilike ").append(getTextoSql("%<codigo></codigo>%<idAten>" + rsDadosPacienteSigh.getString("idAtendimentoPaciente") + "</" + "idAten" + ">%")).append(" )");

						// This stays outside the parenthesised OR, so excluded requisitions are
						// skipped for both match forms.
						bufReq.append("    and req_excluida = false ");
						ResultSet rsReq = ConexaoTemporaria.executeQuery(stRequisicao, bufReq.toString());

						if (debug) {
							System.out.println("Validando requisicao da prescricao " + rsRequisicoes.getString("numeroPrescricaoInterno"));
						}

						// Se não tiver uma requisição com esta prescrição insiro uma no Evtevex
						if (!rsReq.next()) {

							// The new code comes from the requisicao sequence of the default
							// filial.
							codigoRequisicao = Integer.parseInt(DBUtil.getSequencia(stRequisicao, "requisicao", filialPadrao));

							if (debug) {
								System.out.println("Inserindo requisicao " + codigoRequisicao);
							}

							PreparedStatement prst = ConexaoTemporaria.getPreparedStatement(bufInsereRequisicao.toString());

							try {
								// Parameters are positional and must follow the 43 columns of
								// bufInsereRequisicao in order. Adding a column means adding both
								// a placeholder and a set call at the same position.
								int i = 1;
								prst.setInt(i++, Integer.parseInt(filialPadrao));
								prst.setInt(i++, codigoRequisicao);
								prst.setInt(i++, codigoConvenioEvtevex);
								String numMed = rsRequisicoes.getString("numeroConselhoMedicoSolicitante");
								if (numMed != null) {
									numMed = substring(numMed, 10);
								}
								String conMed = rsRequisicoes.getString("conselhoMedicoSolicitante");
								if (conMed != null) {
									conMed = substring(conMed, 7);
								}
								String ufMed = rsRequisicoes.getString("ufMedicoSolicitante");
								if (ufMed != null) {
									ufMed = substring(ufMed, 2);
								}
								// The SIGH doctor is used only when number, council and state are
								// all present and the doctor is already registered in Evtevex.
								// Otherwise the three values come from the NumeroMedico,
								// ConselhoMedico and UFMedico tags of this.xml.
								if (Funcoes.textoVazio(numMed) || Funcoes.textoVazio(conMed) || Funcoes.textoVazio(ufMed) || !isMedicoCadastradoEvtevex(conMed, ufMed, numMed)) {
									prst.setString(i++, StringUtil.getValor(this.xml, "NumeroMedico", true));
									prst.setString(i++, StringUtil.getValor(this.xml, "ConselhoMedico", true));
									prst.setString(i++, StringUtil.getValor(this.xml, "UFMedico", true));
								} else {
									prst.setString(i++, numMed);
									prst.setString(i++, conMed);
									prst.setString(i++, ufMed);
								}
								prst.setInt(i++, codigoPacienteEvtevex);
								prst.setDate(i++, rsRequisicoes.getDate("dataSolicitacao"));
								// Marked urgent only when tipoAtendimento is "INT", compared
								// case-insensitively.
								prst.setBoolean(i++, !rsRequisicoes.getString("tipoAtendimento").equalsIgnoreCase("INT") ? false : true);
								prst.setBoolean(i++, false); // Aviso paciente
								prst.setBoolean(i++, false); // imprime separado

								// Status note, exam note and transcriber are joined with line
								// breaks. Null parts are left out, and the whole text is limited
								// to 500 by substring.
								String obs = rsRequisicoes.getString("observacaoStatus") == null ? "" : StringUtil.tratarUnicode(rsRequisicoes.getString("observacaoStatus")) + "\n";
								obs += rsRequisicoes.getString("observacaoExame") == null ? "" : StringUtil.tratarUnicode(rsRequisicoes.getString("observacaoExame")) + "\n";
								obs += rsRequisicoes.getString("transcritor") == null ? "" : "Transcritor: " + StringUtil.tratarUnicode(rsRequisicoes.getString("transcritor")) + ".";
								prst.setString(i++, substring(obs, 500));
								prst.setDouble(i++, 0.0D); // total
								prst.setDouble(i++, 0.0D); // vlr exames
								prst.setDouble(i++, 0.0D); // vlr materiais
								prst.setTime(i++, rsRequisicoes.getTime("horaSolicitacao"));
								prst.setBoolean(i++, false); // gestante
								prst.setBoolean(i++, rsRequisicoes.getBoolean("recemNascido"));
								// Age and the year/month value are derived from the SIGH birth
								// date formatted as dd/MM/yyyy.
								prst.setInt(i++, Integer.parseInt(Funcoes.calculaIdade(Funcoes.formataData("dd/MM/yyyy", rsDadosPacienteSigh.getDate("dataNascimentoPaciente")), false)));
								prst.setString(i++, "" + Funcoes.calculaAnoMes(Funcoes.formataData("dd/MM/yyyy", rsDadosPacienteSigh.getDate("dataNascimentoPaciente"))) + "");

								if (rsDadosPacienteSigh.getString("quartoPaciente") != null) {
									String quarto = rsDadosPacienteSigh.getString("quartoPaciente");

									quarto = substring(quarto, 5);

									prst.setString(i++, quarto); // quarto
								} else {
									prst.setString(i++, null); // quarto
								}
								if (rsDadosPacienteSigh.getString("leitoPaciente") != null) {
									String leito = rsDadosPacienteSigh.getString("leitoPaciente");

									leito = substring(leito, 5);
									prst.setString(i++, leito); // leito
								} else {
									prst.setString(i++, null); // leito
								}
								prst.setDouble(i++, 0.0D); // desconto
								prst.setDouble(i++, 0.0D); // vlr desconto
								prst.setDouble(i++, 0.0D); // acrescimo
								prst.setDouble(i++, 0.0D); // vlr acrescimo
								prst.setBoolean(i++, false); // tela coleta
								prst.setInt(i++, Integer.parseInt(Variaveis.codigoEstacao));
								prst.setString(i++, codigoUsuarioEvtevex);
								prst.setDate(i++, rsRequisicoes.getDate("dataHoraCriacao"));
								prst.setString(i++, codigoUsuarioEvtevex);
								prst.setDate(i++, null); // Validade Guia
								prst.setBoolean(i++, false); // dev guia
								prst.setBoolean(i++, false); // excluida
								prst.setDate(i++, rsRequisicoes.getDate("dataSolicitacao"));
								prst.setTime(i++, rsRequisicoes.getTime("horaSolicitacao"));
								// When the care unit has no mapped collection point (null or
								// empty), the convênio's default for the filial is used. The
								// destination below follows the same rule.
								String coleta = getColetaEvtevex(rsRequisicoes.getString("unidadeAtendimento"));
								if (coleta == null || coleta.equals("")) {
									coleta = getColetaPadraoConvenio(codigoConvenioEvtevex, filialPadrao);
								}
								prst.setString(i++, coleta);

								String destino = getDestinoEvtevex(rsRequisicoes.getString("unidadeAtendimento"));
								if (destino == null || destino.equals("")) {
									destino = getDestinoPadraoConvenio(codigoConvenioEvtevex, filialPadrao);
								}
								prst.setString(i++, destino);

								// The tag names and order written here (codigo, then idAten) are
								// exactly what the lookup above searches for with ilike.
								XMLStringBuilder xml = new XMLStringBuilder();
								xml.abrir("xmlreqhosp");
								xml.escrever("protocolo", ProtocoloIntegracaoHospital.SIGH.getNome());
								xml.escrever("codigo", rsRequisicoes.getString("numeroPrescricaoInterno"));
								xml.escrever("categoria", rsDadosPacienteSigh.getString("codigoCategoriaPaciente"));
								xml.escrever("convenio", rsDadosPacienteSigh.getString("codigoConvenioPaciente"));
								xml.escrever("tipo", rsRequisicoes.getString("tipoAtendimento"));
								xml.escrever("idAten", rsDadosPacienteSigh.getString("idAtendimentoPaciente"));
								xml.escrever("setor", rsRequisicoes.getString("idSetorPosto"));
								xml.fechar("xmlreqhosp");
								prst.setString(i++, xml.getXML());
								prst.setString(i++, rsRequisicoes.getString("numeroGuia")); // Num Guia
								prst.setString(i++, rsRequisicoes.getString("matricula")); // Matricula
								prst.setDate(i++, rsRequisicoes.getDate("dataValidadeMatricula")); // vali. Carteira
								prst.setString(i++, Funcoes.gerarSenhaWeb());

								if (debug) {
									System.out.println(prst);
								}
								// Zero rows inserted is treated as an error so that the catch
								// discards this row's work.
								int qtde = prst.executeUpdate();
								if (qtde == 0) {
									throw new Exception("A requisição não foi criada.");
								}

								// Runs only after a successful insert, inside the same row's unit
								// of work.
								Util.exportaWebRequisicao(filialPadrao, codigoRequisicao.toString(), stExportaWeb1, stExportaWeb2, true);

							} finally {
								prst.close();
							}
						} else {
							codigoRequisicao = rsReq.getInt("req_codigo");
							if (debug) {
								System.out.println("Atualizando requisicao " + codigoRequisicao);
							}
						}
						StringBuilder bufExame = new StringBuilder();
						bufExame.append(" select exa_codigo ");
						bufExame.append("       ,mco_codigo ");
						bufExame.append("   from examerequisicao ");
						bufExame.append("  where fil_codigo = ").append(filialPadrao);
						bufExame.append("    and req_codigo = ").append(codigoRequisicao);
						// The exam is already in the requisition when its examerequisicao XML
						// holds the same <codigoExame>, the tag written further down.
						bufExame.append("    and exr_integracaohospital ilike ").append(getTextoSql("%<codigoExame>" + rsRequisicoes.getString("codigoExame") + "</" + "codigoExame" + ">%"));
						bufExame.append("    and exr_excluido = false ");
						ResultSet rsExame = ConexaoTemporaria.executeQuery(stExame, bufExame.toString());
						int qtde = 0;
						while (rsExame.next()) {
							qtde++;
						}
						// More than one match is rejected because it would not be clear which exam
						// and material the SIGH code refers to.
						if (qtde > 1) {
							throw new Exception("O código " + rsRequisicoes.getString("codigoExame") + " (SIGH) foi associado a mais de um exame x material no Evtevex.");
						}

						// Rewinds after counting. A missing row means the exam has not been sent
						// yet.
						rsExame.beforeFirst();
						if (!rsExame.next()) { // EXAME AINDA NÃO ENVIADO
							// *** Tratando o exame
							// --- Pegando o código do exame e do material ---
							bufExame.setLength(0);
							bufExame.append(" select exa_codigo ");
							bufExame.append("       ,mco_codigo ");
							bufExame.append("   from examematcoleta ");
							bufExame.append("  where fil_codigo = ").append(filialPadrao);
							// The mapping matches either <codExame> together with this
							// integration's <protocolo>, or a <Codigo> tag regardless of protocol.
							// Rows with emc_default true sort first, and only the first row is
							// used.
							bufExame.append("    and ((emc_xmlintegrahospital ilike ").append(getTextoSql("%<codExame>" + rsRequisicoes.getString("codigoExame") + "</" + "codExame" + ">%"));
							bufExame.append("    and emc_xmlintegrahospital ilike ").append(getTextoSql("%<protocolo>" + getNomeIntegracaoHospital() + "</" + "protocolo" + ">%") + ") ");
							bufExame.append("        or emc_xmlintegrahospital ilike ").append(getTextoSql("%<Codigo>" + rsRequisicoes.getString("codigoExame") + "</" + "Codigo" + ">%") + ") ");
							bufExame.append("  order by emc_default desc ");
							rsExame = ConexaoTemporaria.executeQuery(stExame, bufExame.toString());
							// With no mapping the row fails and nothing is inserted for it.
							if (!rsExame.next()) {
								throw new Exception("Exame \"" + rsRequisicoes.getString("codigoExame") + "\" não foi associado ao Evtevex.");
							}

							if (debug) {
								System.out.println("Inserindo exame do sigh " + rsRequisicoes.getString("codigoExame"));
							}

							String codigoExame = rsExame.getString("exa_codigo");
							if (codigoExame != null) {
								codigoExame = substring(codigoExame, 5);
							}
							Integer codigoMaterialColeta = rsExame.getInt("mco_codigo");

							// *** Inserindo o exame
							PreparedStatement prst = ConexaoTemporaria.getPreparedStatement(bufInsereExame.toString());
							try {
								String situacaoEvtevex = getSituacaoExameEvtevex(rsRequisicoes.getInt("status"));
								if (situacaoEvtevex != null) {
									situacaoEvtevex = substring(situacaoEvtevex, 1);
								}

								String observacao = rsRequisicoes.getString("observacaoExame");
								if (observacao != null) {
									observacao = substring(observacao, 500);
								}
								// The collection timestamp is built only when both date and time
								// are present. It is the date at midnight plus the hour and minute
								// of horaColetado; seconds are dropped. For example, horaColetado
								// 14:35:20 gives the collection day at 14:35.
								Calendar auxDataColeta = null;
								if (rsRequisicoes.getDate("dataColetado") != null && rsRequisicoes.getTime("horaColetado") != null) {
									auxDataColeta = GregorianCalendar.getInstance();
									auxDataColeta.setTime(rsRequisicoes.getDate("dataColetado"));

									Calendar auxHoraColeta = GregorianCalendar.getInstance();
									auxHoraColeta.setTime(rsRequisicoes.getTime("horaColetado"));

									auxDataColeta.add(Calendar.HOUR_OF_DAY, auxHoraColeta.get(Calendar.HOUR_OF_DAY));
									auxDataColeta.add(Calendar.MINUTE, auxHoraColeta.get(Calendar.MINUTE));
								}

								int i = 1;
								DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(filialPadrao, codigoMaterialColeta.intValue());
								DadosExames dadosExame = ExameUtil.getDadosExame(filialPadrao, codigoExame, dadosMaterial);
								DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(filialPadrao, codigoConvenioEvtevex.intValue());
								// The price calculation runs before the dadosExame value getters
								// are read into the insert below.
								ExameUtil.calculaPrecoExame(filialPadrao, dadosExame, dadosMaterial, dadosConvenio, false, true, false, null, null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())));

								// <codigoExame> is the tag the duplicate check above searches for
								// in exr_integracaohospital.
								XMLStringBuilder xml = new XMLStringBuilder();
								xml.abrir("xmlexareqhosp");
								xml.escrever("protocolo", ProtocoloIntegracaoHospital.SIGH.getNome());
								xml.escrever("codigoExame", rsRequisicoes.getString("codigoExame"));
								xml.escrever("codigo", rsRequisicoes.getString("codigoPacienteRequisicaoExame"));
								xml.escrever("idRequisicao", rsRequisicoes.getString("idRequisicao"));
								xml.fechar("xmlexareqhosp");

								prst.setInt(i++, Integer.parseInt(filialPadrao));
								prst.setInt(i++, codigoRequisicao);
								prst.setString(i++, codigoExame);
								prst.setInt(i++, codigoMaterialColeta);
								prst.setDate(i++, auxDataColeta == null ? null : new Date(auxDataColeta.getTimeInMillis()));

								// Status "X" is stored as a null situation with exr_excluido true.
								// Any other status is stored as is, with exr_excluido false.
								if (situacaoEvtevex != null) {
									prst.setString(i++, situacaoEvtevex.equalsIgnoreCase("X") ? null : situacaoEvtevex);
									prst.setBoolean(i++, situacaoEvtevex.equalsIgnoreCase("X") ? true : false);
								}
								prst.setString(i++, observacao);
								prst.setString(i++, xml.getXML());
								prst.setString(i++, codigoUsuarioEvtevex);
								prst.setDate(i++, new Date(new java.util.Date().getTime()));
								prst.setDouble(i++, dadosExame.getValorCH().doubleValue()); // valor ch exame
								prst.setDouble(i++, dadosExame.getValorExame().doubleValue()); // valor exame
								prst.setDouble(i++, dadosExame.getValorMaterial().doubleValue()); // total material
								prst.setDouble(i++, dadosExame.getValorPorte().doubleValue()); // valor total porte
								prst.setDouble(i++, dadosExame.getCusto().doubleValue()); // custo
								prst.setString(i++, dadosExame.getPorte()); // porte
								prst.setDouble(i++, 0.0D); // uco
								prst.setDouble(i++, 0.0D); // ch exame repasse
								prst.setDouble(i++, 0.0D); // ch repasse
								prst.setDouble(i++, 0.0D); // porte repasse
								prst.setDouble(i++, 0.0D); // custo repasse
								prst.setString(i++, null); // porte repasse
								prst.setDouble(i++, 0.0D); // uco repasse
								prst.setDouble(i++, requisicaoService.valorExameCustoSimples(codigoExame, codigoMaterialColeta.intValue(), filialPadrao).doubleValue());
								prst.setDate(i++, new Date(new java.util.Date().getTime()));
								prst.setString(i++, codigoUsuarioEvtevex);

								qtde = prst.executeUpdate();

								// The situation log is written before the row count is checked. An
								// insert of zero rows still throws afterwards, and the catch
								// discards the row's work.
								DBUtil.gravaLogSituacaoExameRequisicaoConexaoTemporaria(
										filialPadrao,
										codigoRequisicao.toString(),
										codigoExame,
										codigoMaterialColeta.toString(),
										situacaoEvtevex);

								if (qtde == 0) {
									throw new Exception("O exame não foi inserido.");
								}
							} finally {
								prst.close();
							}
						}

						// Atualizando o status no sigh
						ConexaoIntegracaoHospitalServidor.abrirTransacao();
						try {
							qtde = atualizaExameRequisicaoSigh(rsRequisicoes.getInt("idRequisicao"), rsRequisicoes.getInt("codigoPacienteRequisicaoExame"), SITUACAO_SIGH_EM_ANDAMENTO);
						} catch (Exception e) {
							throw new Exception(e.getMessage() + "\nNão foi possível atualizar o status da requisição \"" + rsRequisicoes.getInt("idRequisicao") + "\" no Sigh.");
						}
						// Zero rows updated in SIGH counts as a failure, so the Evtevex inserts for
						// this row are discarded too.
						if (qtde == 0) {
							throw new Exception("Não foi possível atualizar o status da requisição \"" + rsRequisicoes.getInt("idRequisicao") + "\" no Sigh.");
						}
						ConexaoIntegracaoHospitalServidor.arquivaSQL();
						ConexaoTemporaria.arquivaSQL();
					} catch (Exception e) {
						if (debug) {
							System.out.println(e.getMessage());
							e.printStackTrace();
						}
						erros.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
						try {
							ConexaoIntegracaoHospitalServidor.anulaSQL();
							ConexaoTemporaria.anulaSQL();
						} catch (SQLException e1) {
							// não faz nada
						}
					}
				} while (rsRequisicoes.next());
			}
		} catch (SQLException sqle) {
			// An SQLException raised while moving through rsRequisicoes ends the whole loop and is
			// recorded as a single error.
			erros.add(new IntegracaoHospitalException(sqle, null, null, null, sqle.getMessage(), null, null));
		} finally {
			ConexaoIntegracaoHospitalServidor.fecharStatement(stPacienteSigh);
			ConexaoTemporaria.fecharStatement(stExame);
			ConexaoTemporaria.fecharStatement(stRequisicao);
			ConexaoTemporaria.fecharStatement(stExportaWeb1);
			ConexaoTemporaria.fecharStatement(stExportaWeb2);
		}

		ArrayList<IntegracaoHospitalException> aux = new ArrayList<IntegracaoHospitalException>();
		if (erros != null) {
			Iterator<IntegracaoHospitalException> it = erros.iterator();
			while (it.hasNext()) {
				aux.add(it.next());
			}
		}
		// Callers must test for null rather than for an empty list.
		return !aux.isEmpty() ? aux : null;
	}
}
