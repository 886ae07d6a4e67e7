/*
 * Sends a batch of lab requisitions to a remote support lab over RMI and records the codes that
 * lab assigns. exportarExames parses the configuration XML into registro and checks that the host
 * is reachable and the credentials are accepted. It then calls arquivar and, for each requisition,
 * sends the patient and builds exam and requisition XML. It wraps everything in a lote element,
 * submits it with criarLote and, on success, stores requisition code mappings and label text and
 * stamps the lote as sent. imprimeRelatorio reads servidor, registro and etq as left by
 * exportarExames, so it needs a prior call on the same instance.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.apoio.servidor.IServidor;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.evtevex.ConexaoRMI;
import evtevex.laboratorio.util.parsers.evtevex.ConfiguradorProtocoloEvtevex;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLUtil;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class ExportacaoParaEvtevex extends IntegracaoLabExterno implements Exportador {

	/**
	 * RMI stub obtained in exportarExames and reused by imprimeRelatorio; it stays null until
	 * exportarExames gets past the reachability check.
	 */
	private IServidor servidor;
	/**
	 * Configuration parsed from configuracaoLabExterno; the keys read are servidorRMI,
	 * filialSelecionada, codigoCliente and codigoConvenio.
	 */
	private Registro registro;
	/**
	 * Label text from the server's etiquetas element, set only after a lote is accepted with
	 * status 1, and printed by imprimeRelatorio when not empty.
	 */
	private String etq;

	/**
	 * Names the configuration key that holds the client code, the same key passed as codigoCliente
	 * to testarServidor.
	 */
	@Override
	public String getTagCodigo() {
		return "codigoCliente";
	}

	/**
	 * Reports imprimiu false when the host is unreachable, when the server test fails or when any
	 * exception occurs. Otherwise it reports true, including when there are no requisitions or the
	 * server rejects the lote.
	 */
	@Override
	public RetornoImpressaoEtiquetas exportarExames(String codigoLabExterno,
					String numeroLote, String configuracaoLabExterno,
					boolean reenvio, List<Registro> requisicoes, int colunaOrdenacao,
					boolean isColetaWeb, int agruparInterface, Statement st, Statement st2, Statement st3,
					String variaveisLogin, boolean agruparGuiasInterface,
					String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
					boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
					boolean agruparEtqPorQtde, String tipoExportacaoInterface,
					int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario,
					boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora,
					String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca,
					Callable<Boolean> arquivar, Callable<Boolean> anular, LaboratorioExterno labExterno, boolean agruparMultiguia, 
					String filialPadrao, Statement stEstorno) {


		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();

		try {

			// **** PEGA OS DADOS DE CONFIGURAÇÃO DO LABORATÓRIO ****
			registro = ConfiguradorProtocoloEvtevex.xmlToRegistro(configuracaoLabExterno);

			// Probes port 4445 on the configured host before the RMI lookup, so an offline host
			// ends the export with a message instead of a remote exception.
			if (!Funcoes.testaConexaoWeb(registro.getString("servidorRMI"), 4445)) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Conexão com a web não encontrada", Funcoes.MENSAGEM_ERRO);
				retorno.setImprimiu(false);
				return retorno;
			}

			// **** CONECTA COM O SERVIDOR E VALIDA A CONEXÃO ****

			servidor = ConexaoRMI.getServidor(registro.getString("servidorRMI"));
			// A result of 0 means the branch, client and insurer codes were accepted; any other
			// code is turned into user text by getTextoMensagem.
			int conectado = ConexaoRMI.testarServidor(servidor, registro.getString("filialSelecionada"), registro.getString("codigoCliente"), registro.getString("codigoConvenio"));

			if (conectado != 0) {
				Funcoes.mensagem(Laboratorio.getInstancia(), ConexaoRMI.getTextoMensagem(conectado), Funcoes.MENSAGEM_ERRO);
				retorno.setImprimiu(false);
				return retorno;
			}

			// **** ARQUIVA ANTES DE EXPORTAR ****

			arquivar.call();

			// **** INICIA A EXPORTAÇÃO ****

			StringBuilder buf = new StringBuilder();
			// Holds the exams of one requisition at a time and is emptied at the top of each
			// iteration.
			StringBuilder xmlExames = new StringBuilder();
			// The opening lote tag and its header are written here, but the closing tag is
			// appended only when at least one requisition produced content.
			StringBuilder xmlLote = new StringBuilder("<lote>");
			xmlLote.append("<lot_codigo>");
				xmlLote.append(numeroLote);
			xmlLote.append("</lot_codigo><lot_data>");
				// The lot timestamp is the local clock at export time, not a database value.
				xmlLote.append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date()));
			xmlLote.append("</lot_data>");

			for (Registro requisicao: requisicoes) {
				// Without this reset, the exams of earlier requisitions would be repeated inside
				// every later requisition element.
				xmlExames.delete(0, xmlExames.length());
				// exporta o paciente primeiro
				enviarPaciente(st, servidor, registro.getString("filialSelecionada"), registro.getString("codigoConvenio"), requisicao.getString("req_codigo"), codigoLabExterno, reenvio);

				// listaexames must hold a List of Registro; any other type raises
				// ClassCastException, which the outer catch turns into a failed export.
				@SuppressWarnings("unchecked")
				List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
				for (Registro exame: exames) {
					// Each exam carries its own XML mapping to the remote lab, from which the
					// remote exam and material codes are read.
					String xml = exame.getString("ele_xmllabexterno");

					String codigoExameApoio = StringUtil.getValor(xml, "codigoExame");
					String codigoMaterialApoio = StringUtil.getValor(xml, "codigoMaterial");

					// The local exa_codigo and mco_codigo select the row, while the remote codes
					// replace them in the generated XML.
					xmlExames.append(criaXMLExame(st, requisicao.getString("req_codigo"),
                                                          exame.getString("exa_codigo"),
                                                          exame.getString("mco_codigo"), codigoExameApoio, codigoMaterialApoio));
				}

				// Appends one requisicao element per requisition, so buf stays empty only when the
				// list is empty or every generated string is empty.
				buf.append(criaXMLRequisicao(st, requisicao.getString("req_codigo"), xmlExames.toString(), codigoLabExterno));
			}

			// With nothing to send, the server is not called and the lote is not marked as sent.
			if (buf.length() > 0) {
				xmlLote.append(StringUtil.getTag("requisicoes", buf.toString()));
				xmlLote.append("</lote>");
				// The reply is XML carrying status, requisicoes, etiquetas and, on failure,
				// mensagemerro.
				String etiquetas = servidor.criarLote(registro.getString("filialSelecionada"), registro.getString("codigoConvenio"), xmlLote.toString());

				// Only a status of 1 is treated as acceptance; the comparison ignores case.
				if (StringUtil.getValor(etiquetas, "status").equalsIgnoreCase("1")) {
					String[] requisicoesApoio = StringUtil.getValores(StringUtil.getValor(etiquetas, "requisicoes"), "requisicao");

					// Each entry pairs the local requisition number (codigo) with the code
					// assigned remotely (novocodigo).
					for (String s: requisicoesApoio) {
						// On a resend, the mappings recorded during the first send are left
						// untouched.
						if (!reenvio) {
							// A non-numeric codigo throws NumberFormatException; the export is
							// then reported as failed even though the remote lote was already
							// created.
							long codigo = Long.parseLong(StringUtil.getValor(s, "codigo").trim());
							String novoCodigo = StringUtil.getValor(s, "novocodigo");

							buf.setLength(0);
							buf.append("select req_codigo from requisicaolabexterno where ");
							buf.append("fil_codigo = ").append(Variaveis.filialPadrao);
							buf.append(" and req_codigo = ").append(codigo);
							buf.append(" and lae_codigo = ").append(codigoLabExterno);
							// Inserts only when no mapping exists for this branch, requisition and
							// lab, so repeated entries in the reply do not create duplicate rows.
							if (!st.executeQuery(buf.toString()).next()) {
								buf.setLength(0);
								buf.append("insert into requisicaolabexterno (fil_codigo, req_codigo, rle_codigo, lae_codigo) values (");
									buf.append(Variaveis.filialPadrao).append(", ");
									buf.append(codigo);
									buf.append(", '").append(StringUtil.textoDB(novoCodigo)).append("', ");
									buf.append(codigoLabExterno).append(")");
								st.execute(buf.toString());
							}
						}
					}

					// Kept in a field so that a later imprimeRelatorio call can print the labels.
					etq = StringUtil.xmlToTexto(StringUtil.getValor(etiquetas, "etiquetas"));
					buf.delete(0, buf.length());
					// Stamps the lote with the database's current time and the logged-in user,
					// scoped to branch, lot number and lab.
					buf.append("update loteexterno set lex_dataenvio = current_timestamp, usr_codenvio = '");
					buf.append(Variaveis.login).append("' ");
					buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
					buf.append(" and lex_codigo = ").append(numeroLote);
					buf.append(" and lae_codigo = ").append(codigoLabExterno);
					Conexao.execute(Variaveis.filialPadrao, st, buf);
				} else {
					// On rejection, a dialog appears only if the server sent an error text; the
					// method still returns imprimiu true.
					String msg = StringUtil.getValor(etiquetas, "mensagemerro");

					if (!Funcoes.textoVazio(msg)) {
						Funcoes.mensagem(Laboratorio.getInstancia(), msg, Funcoes.MENSAGEM_ERRO);
					}
				}
			}
		} catch(Exception ex) {
			// Every failure above ends here: it is logged with its stack trace and the method
			// returns imprimiu false.
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ExportacaoParaEvtevex (118)");
			retorno.setImprimiu(false);
			return retorno;
		}

		retorno.setImprimiu(true);

		return retorno;
	}

	/**
	 * Fetches the report template from the server kept in servidor, prints it through UtilEvtevex,
	 * then sends any stored labels to the local label printer. It returns null instead of report
	 * bytes, and throws NullPointerException if exportarExames never reached the connection step.
	 */
	@Override
	public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal, int colunaOrdenacao,
			Statement st, int filialPadrao, int digitosTuboRequisicao, int digitosTuboFilial, String impressoraRelatorio) throws Exception {
			
			String relatorio = servidor.getModeloRelatorio();

			UtilEvtevex.imprimirRelatorio(st, StringUtil.xmlToTexto(relatorio), numeroLote, registro.getString("filialSelecionada"),
										registro.getString("codigoConvenio"), codLabExterno);

			// Labels go to the printer named by the local parameter impressoraEtqColeta, as raw
			// text sent directly.
			if (!Funcoes.textoVazio(etq)) {
				ImpressaoTermica termica = new ImpressaoTermica(ParametrosLocais.getParametro("impressoraEtqColeta"), false);
				termica.imprimirDireto(etq);
			}
			
		return null;
	}

	/**
	 * Sends the requisition's patient unless this lab already has it marked as exported. On status
	 * 1 it records the remote patient code with an insert, or sets the exported flag on the
	 * existing mapping.
	 */
	private void enviarPaciente(Statement st, IServidor servidor, String filial, String convenio, String requisicao, String codigoLabExterno, boolean reenvio) throws RemoteException, SQLException {
		StringBuilder buf = new StringBuilder("select c.pac_codigo, c.pac_nome, c.pac_sexo, ");
		buf.append("c.pac_datanasc, c.pac_vip, c.pac_grpsangue, c.pac_fatorrh, c.pac_fatordu, ");
		buf.append("c.pac_cor, c.pac_observ, c.pac_dadoclinico, c.pac_peso, c.pac_altura, ");
		buf.append("c.pac_matricconv, c.pac_titularconv, c.pac_profissao, c.pac_fumante, ");
		buf.append("c.pac_diabetico, c.pac_rg, c.pac_cpf, c.pac_estcivil, c.pac_numfilho, ");
		buf.append("c.pac_datahora, c.pac_dum, c.pac_fax, c.pac_celular, ");
		buf.append("c.pac_fonecomercial, c.pac_fone, c.pac_cep, c.pac_complemento, ");
		buf.append("c.pac_endereco, c.pac_numeroendereco, c.pac_tipologradouroendereco, c.pac_email, c.pac_anomes, c.pac_idade, ");
		buf.append("c.pac_fonecontato, c.pac_nomecontato, ");
		buf.append("c.pac_mae, c.pac_pai, c.pac_maladireta, d.ple_codigo ");
		buf.append("from requisicao b ");
		buf.append("left join paciente c on b.fil_codigo = c.fil_codigo and b.pac_codigo = c.pac_codigo ");
		buf.append("left join pacientelabexterno d on b.fil_codigo = d.fil_codigo and b.pac_codigo = d.pac_codigo and d.lae_codigo = ");
		buf.append(codigoLabExterno).append(" ");
		buf.append("where b.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append(" and b.req_codigo = ").append(requisicao);
		// With the left join, this matches patients that have no mapping for this lab or a mapping
		// not yet flagged, so already exported patients yield no row and are skipped.
		buf.append(" and (d.ple_exportado is null or d.ple_exportado = false) ");

		ResultSet rs = Conexao.executeQuery(st, buf);
		if (rs.next()) {
			String codPaciente = rs.getString("pac_codigo");
			String paciente = XMLUtil.criaXML("paciente", new Registro(rs), new String[] {"pac_codigo" });
			// Everything used afterwards is read from the resultado element of the reply.
			String r = StringUtil.getValor(servidor.enviarPaciente(filial, convenio, paciente), "resultado");
			// An empty resultado records nothing, so the patient stays unexported and is sent
			// again on the next export.
			if (r.length() > 0) {
				String novoCodigo = StringUtil.getValor(r, "codigoapoio");
				String status = StringUtil.getValor(r, "status");

				// Unlike the lote status, this comparison is case-sensitive and exact.
				if (status.equals("1")) {
					// A new remote code on a first send creates the mapping; otherwise an existing
					// mapping is only flagged, and the update touches zero rows if none exists.
					if (!Funcoes.textoVazio(novoCodigo) && !reenvio) {
						buf.setLength(0);

						buf.append("insert into pacientelabexterno (fil_codigo, pac_codigo, lae_codigo, ple_codigo, ple_exportado) values (");
							buf.append(Variaveis.filialPadrao).append(", ");
							buf.append(codPaciente);
							// The remote code is stored as a number; a non-numeric value throws
							// NumberFormatException, which propagates out to exportarExames.
							buf.append(", ").append(codigoLabExterno).append(", ").append(Long.parseLong(novoCodigo.trim()));
							buf.append(", true)");

						Conexao.execute(Variaveis.filialPadrao, st, buf.toString());
					} else {
						buf.setLength(0);
						buf.append("update pacientelabexterno set ple_exportado = true where");
						buf.append(" fil_codigo = ").append(Variaveis.filialPadrao);
						buf.append(" and pac_codigo = ").append(codPaciente);
						buf.append(" and lae_codigo = ").append(codigoLabExterno);

						Conexao.execute(Variaveis.filialPadrao, st, buf.toString());
					}
				}
			}
		}
	}

	/**
	 * Builds one requisicao element from the local requisition row, followed by the exams XML
	 * built by the caller. If the row is missing, the wrapper is returned with empty content.
	 */
	private String criaXMLRequisicao(Statement st, String codigoRequisicao, String exames, String codigoLabExterno) throws Exception {

		StringBuilder buf = new StringBuilder("select a.req_codigo,  ");
		// Exposes the remote patient code under pac_codigo, so the remote lab receives its own
		// identifier; it is null until enviarPaciente has recorded a mapping.
		buf.append("d.ple_codigo as pac_codigo, a.req_data, ");
		buf.append("a.req_dtfatura, a.req_urgente, a.req_dataentregaprev, a.req_dclinicos, a.req_obs, ");
		buf.append("a.req_totpago, a.req_total, a.req_horaentregaprev, a.req_horafatura, a.req_hora, ");
		buf.append("a.req_gestante, a.req_dum, a.req_anomes, a.req_idade, a.req_avisarpaciente, ");
		buf.append("a.req_titular, a.req_altura, a.req_peso, ");
		buf.append("a.req_datarequisicao, a.req_neonato, c.rle_codigo ");
		buf.append("from requisicao a ");
		buf.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
		// rle_codigo is the remote requisition code, empty on a first send and filled once
		// criarLote has answered with novocodigo.
		buf.append("left join requisicaolabexterno c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and c.lae_codigo = ");
		buf.append(codigoLabExterno).append(" ");
		buf.append("left join pacientelabexterno d on a.fil_codigo = d.fil_codigo and a.pac_codigo = d.pac_codigo and d.lae_codigo = ");
		buf.append(codigoLabExterno).append(" ");
		buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append(" and a.req_codigo = ").append(codigoRequisicao);
		buf.append(" order by a.req_codigo");

		ResultSet rs = Conexao.executeQuery(st, buf.toString());

		StringBuilder requisicao = new StringBuilder();

		if (rs.next()) {
		requisicao.append(XMLUtil.criaXML(new Registro(rs), new String[] {"req_codigo" }));
		requisicao.append(StringUtil.getTag("exames", exames));
		}

		return StringUtil.getTag("requisicao", requisicao.toString());
	}

	/**
	 * Builds the examerequisicao element for one local exam row, with the remote exam and material
	 * codes placed in exa_codigo and mco_codigo. The local codes are kept as exr_codexameorigem
	 * and exr_codmatorigem.
	 */
	private String criaXMLExame(Statement st, String requisicao, String exame, String material, String exameReal, String materialReal) throws SQLException {
		StringBuilder buf = new StringBuilder();

		buf.append("select req_codigo, exr_situacao,  ");
		buf.append("exr_dataentregaprev, ");
		// The result value is computed in the database by pegaResultadoExame for this exam and
		// material.
		buf.append("pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado, exr_resposta, ");
		buf.append("exa_codigo as exr_codexameorigem, mco_codigo as exr_codmatorigem, ");
		buf.append("'").append(StringUtil.textoDB(exameReal)).append("' as exa_codigo, ");
		// The remote material code is written without quotes, so it must be numeric; an empty code
		// becomes 0.
		buf.append(!Funcoes.textoVazio(materialReal) ? StringUtil.textoDB(materialReal) : " 0 ").append(" as mco_codigo, ");
		buf.append("exr_descricaomaterial, exr_volumediurese, ");
		buf.append("exr_obs,  ");
		buf.append("exr_data, exr_intervalojejum, exr_tempodiurese ");
		buf.append("from examerequisicao ");
		buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append(" and req_codigo = ").append(requisicao);
		buf.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
		buf.append(" and mco_codigo = ").append(material);

		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		// The builder is reused for the output after the query is sent.
		buf.delete(0, buf.length());

		// espera q retorna so um, pois sempre é uma chamada para cada exame.

		if (rs.next()) {
		// When the row is missing, the method returns an empty string and the requisition carries
		// no element for this exam.
		buf.append(XMLUtil.criaXML("examerequisicao", new Registro(rs), new String[] { "req_codigo", "exa_codigo", "mco_codigo" }));
		}

		return buf.toString();
	}

	/**
	 * Returns the next lot number for this lab and branch as max plus one: with lots up to 41, the
	 * result is 42. With no lots, max is NULL and getInt yields 0, and an SQLException also yields
	 * 0.
	 */
	@Override
	public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno configuracaoLabExterno, Statement st, String filial) {
		try {
			ResultSet rs = st.executeQuery("select max(lex_codigo) + 1 as codigo from loteexterno where lae_codigo = " + configuracaoLabExterno.codigoLab + " and fil_codigo = " + filial);
		
			if (!rs.next()) {
			return 0;
			}

			return rs.getInt("codigo");
		} catch (SQLException e) {
			return 0;
		}
	}

}
