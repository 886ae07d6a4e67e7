/*
 * Records status changes for an exam on a lab request and, when the exam is marked as checked,
 * signs its result, rebuilds its examecontrole row and queues outbound integration and
 * notification logs. marcarExameConferido writes examerequisicao through updateExameRequisicao,
 * which first passes any exr_situacao change to gravaSituacao for the history table and then calls
 * the DAO. It then calls salvaExamesControle, which removes and re-inserts the control row.
 * notificarIntegracoesResultadoConferido, notificarIntegracoesResultadoPDFImportado and
 * enviarNotificacoesResultadoPronto branch on the configured hospital protocol and the agreement's
 * operator protocol, and hand the request keys to helper classes that insert log rows. No method
 * here calls commit; every method works on Statements supplied by the caller, so the caller's
 * connection decides what is kept.
 */
package evtevex.service.resultados;

import evtevex.apoio.util.Util;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.sistemas.ghosp.IntegracaoHospitalGHosp;
import evtevex.integracaohospitais.sistemas.sigh.IntegracaoHospitalSigh;
import evtevex.integracaohospitais.sistemas.sinconecta.SinconectaLogUtil;
import evtevex.integracaohospitais.sistemas.warelineBD.WarelineBDService;
import evtevex.integracaohospitais.util.FabricaIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.integracaohospitais.util.salux.service.SaluxService;
import evtevex.integracaohospitais.util.sinconecta.service.SinconectaService;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.ipmsaude.IntegracaoOperadoraIPMSaude;
import evtevex.integracaooperadoras.sistemas.mksaude.IntegracaoOperadoraMKSaude;
import evtevex.integracaooperadoras.sistemas.sdh.IntegracaoOperadoraSDH;
import evtevex.integracaooperadoras.sistemas.simus.IntegracaoOperadoraSimus;
import evtevex.integracaooperadoras.sistemas.sline.model.SLineService;
import evtevex.integracaooperadoras.sistemas.sline.model.SLineVO;
import evtevex.integracaooperadoras.sistemas.unimed.baixamogiana.IntegracaoOperadoraBaixaMogiana;
import evtevex.integracaooperadoras.sistemas.unimed.guaxupe.IntegracaoOperadoraGuaxupe;
import evtevex.integracaooperadoras.sistemas.unimed.pr.IntegracaoOperadoraPR;
import evtevex.integracaooperadoras.sistemas.unimed.sinos.IntegracaoOperadoraUnimedValeSinos;
import evtevex.integracaooperadoras.sistemas.unimed.sinos.ValeDosSinosDTO;
import evtevex.integracaooperadoras.sistemas.unimed.uberaba.IntegracaoOperadoraUnimedUberaba;
import evtevex.integracaooperadoras.sistemas.unimed.vtrp.IntegracaoOperadoraUnimedVTRP;
import evtevex.integracaooperadoras.sistemas.unimed.vtrppdf.IntegracaoOperadoraUnimedVTRPPdf;
import evtevex.integracaooperadoras.sistemas.upy.IntegracaoOperadoraUpy;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.resultados.CertificadoHabilitadoAssinar;
import evtevex.laboratorio.resultados.IntegracaoIDSSaude;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.model.dao.resultados.DigitacaoConferenciaDAO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.StringUtil;
import evtevex.util.exception.DigitacaoConferenciaException;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DigitacaoConferenciaService {
	
	/**
	 * One DAO per service instance; gravaSituacao, updateExameRequisicao and the examecontrole
	 * helpers make all their writes through it.
	 */
	DigitacaoConferenciaDAO conferenciaDAO = new DigitacaoConferenciaDAO();

	/**
	 * 
	 * <p>Insere na tabela logsituacaoexamerequisicaoperformance caso gravarHistorico=true.</p>
	 * @param st
	 * @param filial
	 * @param requisicao
	 * @param exame
	 * @param material
	 * @param usuario
	 * @param gravarHistorico
	 * @param situacao
	 * @param motivoRecoleta
	 * @param justificativaRecoleta
	 * @throws SQLException
	 */
	public void gravaSituacao(Statement st, String filial, String requisicao, String exame, 
			String material, String usuario, boolean gravarHistorico, String situacao, String motivoRecoleta, 
			String justificativaRecoleta) throws SQLException {
		
		//insere no histórico
		if(gravarHistorico) {
			//o motivo e a justificativa de recoleta só são gravados para a situação 'R'
			if(situacao.equalsIgnoreCase("R")) {
				// The recollection reason and justification are passed on only when situacao
				// equals "R", ignoring case. situacao must not be null here, or equalsIgnoreCase
				// throws NullPointerException.
				conferenciaDAO.gravaLogSituacaoExameRequisicaoPerformance(st, filial, requisicao, exame, material, usuario, situacao, false, motivoRecoleta, justificativaRecoleta);
			} else {
				// Every other situation logs empty strings for both fields, so recollection values
				// left in the caller's lists are not recorded against, for example, a "C" change.
				conferenciaDAO.gravaLogSituacaoExameRequisicaoPerformance(st, filial, requisicao, exame, material, usuario, situacao, false, "", "");
			}
			
		}
		
	}

	/**
	 * <p>Atualiza a examerequisicao com os campos e valores passados por parâmetro.</p>
	 * <p>Insere na tabela logsituacaoexamerequisicaoperformance caso o campo exr_situacao exista.</p>
	 * @param st
	 * @param filial
	 * @param requisicao
	 * @param exame
	 * @param material
	 * @param usuario
	 * @param campos
	 * @param valores
	 * @throws SQLException
	 */
	public void updateExameRequisicao(Statement st, String filial, String requisicao, String exame,
			String material, String usuario, List<String> campos, List<String> valores) throws SQLException {
		
		// Defaults for when the matching field is absent from campos. gravaSituacao then gets
		// empty strings rather than nulls, and with gravarHistorico still false it writes nothing.
		String situacao = "";
		String motivoRecoleta = "";
		String justificativaRecoleta = "";
		// The history row is written before the DAO update runs, and both run on the same
		// Statement.
		boolean gravarHistorico=false;
		int pos = -1;
		// campos and valores must be parallel lists in the same order. indexOf takes only the
		// first occurrence of a field name, so a duplicated name uses its first value. Values
		// arrive as SQL literals, so replace strips every quote: "'C'" becomes "C" before
		// gravaSituacao compares it with "R".
		if((pos = campos.indexOf("exr_situacao"))>-1) {
			// Only a change to exr_situacao triggers history. Updating mrc_codigo or
			// exr_motivorecoleta alone leaves gravarHistorico false.
			gravarHistorico = true;
			situacao = valores.get(pos).replace("'", "");
		}
		// Read only to go into the history row; the DAO update still receives the quoted value
		// from valores unchanged.
		if((pos = campos.indexOf("mrc_codigo"))>-1) {
			motivoRecoleta = valores.get(pos).replace("'", "");
		}
		// Same unquoting as above, for the free-text justification. Any quote inside the text is
		// removed too, so "it's" is logged as "its".
		if((pos = campos.indexOf("exr_motivorecoleta"))>-1) {
			justificativaRecoleta = valores.get(pos).replace("'", "");
		}
		
		//grava o histórico
		gravaSituacao(st, filial, requisicao, exame, material, usuario, gravarHistorico, situacao, motivoRecoleta, justificativaRecoleta);
	
		//atualiza a exameRequisicao
		conferenciaDAO.updateExameRequisicao(st,  filial,  requisicao,  exame,
				 material,  campos,  valores);
		
	}	
	
	/**
	 * Gera os logs de notificação de resultado pronto (SMS, e-mail, push e WhatsApp).
	 * @throws Exception 
	 */
	public void enviarNotificacoesResultadoPronto(Statement st, Statement st2, String filial, String requisicao,
			String tipoIntegracao, int digitosFilial, int digitosRequisicao, boolean ocultarApenasFaturamento, boolean exigirConferencia
			, String baseWeb, String usuario, String tipoFilial) throws Exception {
		
		//SMS
		SMSUtil.criaLogSmsComDadosRequisicao(filial, requisicao, ExportaSMS.TipoSMS.RESULTADO, 
				st, st2, tipoIntegracao, digitosFilial, digitosRequisicao,
				ocultarApenasFaturamento, false, exigirConferencia);
		
		//EMAIL
		EmailUtil.criaLogEmail(filial, requisicao, null, EmailUtil.TipoEmail.RESULTADO, st, tipoIntegracao, digitosFilial, digitosRequisicao, baseWeb, usuario, tipoFilial);
		
		//PUSH
		PushUtil.criaLogPushComDadosRequisicao(filial, requisicao, TipoPush.RESULTADO, 
				st, st2, digitosFilial, digitosRequisicao, tipoIntegracao, exigirConferencia);
		
		//WhatsApp
		WhatsAppUtil.criaLogWhatsappComDadosRequisicao(filial, requisicao, TipoWhatsapp.RESULTADO, st, st2, 
				exigirConferencia, digitosFilial, digitosRequisicao, tipoIntegracao, baseWeb);
		
	}
	
	/**
	 * Remover da tabela examecontrole o dados de um determinado exame.
	 * @param st
	 * @param filial
	 * @param paciente
	 * @param exame
	 * @param material
	 * @throws Exception
	 */
	private boolean removerExamesControle(Statement st, String filial, String paciente, String requisicao,
			String exame, String material) throws Exception {
		
		 // Deletes only when a Statement exists and filial is numeric. Otherwise nothing is sent
		 // to the database and false is returned, with no exception. Note that the DAO takes the
		 // Statement as its last argument.
		 if ( (st != null ) && (Funcoes.isNumeric(filial)) ){
			 conferenciaDAO.removerExamesControle(filial, paciente, exame, material, requisicao, st);
			 return true;
		 }
		 return false;
	}
	
	/**
	 * Inserir na tabela examecontrole os registros do exame recebidos por parâmetro.
	 * @param st
	 * @param filial
	 * @param paciente
	 * @param exame
	 * @param material
	 * @param requisicao
	 * @param metodo
	 * @param data
	 * @param hora
	 * @throws SQLException
	 */
	private boolean inserirExamesControle(Statement st, String filial, String paciente, String exame,
			String material, String requisicao, String metodo, String data, String hora, String resultados) 
			throws SQLException {
		
		// Same guard as the removal. If filial is "ABC" or st is null, both halves of
		// salvaExamesControle skip quietly, so the removal and insert stay consistent with each
		// other.
		if ( (st != null ) && (Funcoes.isNumeric(filial)) ){
			 conferenciaDAO.inserirExamesControle(st, filial, paciente, exame, material, requisicao, 
					 metodo, data, hora, resultados);
			 return true;
		 }
		 return false;
	}
	

	/**
	 * Does nothing unless isConferencia is true. The IDS log row is inserted with validation by
	 * IntegracaoIDSSaude, using numeric keys that the caller has already parsed.
	 */
	public void enviaResultadoIdsSaude(boolean isConferencia, Statement st, int filial, int requisicao, String exame, int material, 
			int idade, String tipoIdade, String codLayout, String codMetodologia, String usuario) 
			throws SQLException {
		
		if(isConferencia) {
			IntegracaoIDSSaude.inserirLogComValidacao(st, filial, requisicao, idade, tipoIdade, 
					exame, material, codLayout, codMetodologia, usuario);
		}
		
	}
	
	/**
	 * Gera o log de integração WARELINEBD
	 * @param st
	 * @param filial
	 * @param requisicao
	 * @param exame
	 * @param material
	 * @throws Exception
	 */
	public void gerarLogExportacaoWarelineBD(Statement st, String filial, String requisicao,
			String exame, String material, String convenio, ProtocoloIntegracaoHospital protocoloIntegracaoHospital) throws Exception {
		// A new service object is built on each call. The agreement code is passed before
		// requisicao, matching the service's own argument order.
		WarelineBDService service = new WarelineBDService();
		service.gerarLogExportacaoWarelineBDWeb(st, filial, convenio, requisicao, exame, material, protocoloIntegracaoHospital);
	}
	
	/**
	 * Gera o log de integração SALUX
	 * @param st
	 * @param filial
	 * @param requisicao
	 * @param exame
	 * @param material
	 * @throws Exception
	 */
	private void gerarLogExportacaoSalux(Statement st, String filial, String requisicao, String exame, String material,
			String convenio, String situacaoExame, String requisicaoIdSolicitacaoSalux, String exameRequisicaoSequencialSalux) throws Exception {
		
		// All five conditions must hold, and && evaluates them left to right, so the agreement
		// lookup always runs first. situacaoExame must be exactly "C", case-sensitive. The
		// sequential must be numeric and above zero, so "0" is rejected and "12" is accepted.
		SaluxService service = new SaluxService();
		if (service.convenioIntegradoSalux(st, filial, convenio)
				&& !Funcoes.textoVazio(requisicaoIdSolicitacaoSalux)
				&& situacaoExame.equals("C") 
				&& Funcoes.isNumeric(exameRequisicaoSequencialSalux) 
				&& Integer.parseInt(exameRequisicaoSequencialSalux) > 0) {
			//faz verificação se o resultado foi retificado
			String tipoOperacao = service.resultadoRetificado(st, filial, requisicao, exame, material) ? "A" : "L";
			// "A" is sent when the service reports that the result was rectified, and "L"
			// otherwise. The row is inserted on the caller's Statement.
			service.insereIntegracaoHospitalResultadoSemCommit(st, filial, tipoOperacao, requisicao, exame, material, requisicaoIdSolicitacaoSalux, exameRequisicaoSequencialSalux);
			
		}
	}
	
	/**
	 * Verifica no SIGH se a conta do paciente é cobrada para o convênio informado.
	 * @param st
	 * @param codigoFilial
	 * @return
	 */
	public boolean isCobrancaPacienteSigh(Statement st, String codigoFilial, String codigoConvenio, ProtocoloIntegracaoHospital parametroGeralProtocoloIntegracaoHospital, String parametroGeralFiliaisParaIntegrarHospital, String parametroLocalXMLHospital) throws Exception{
		
		// The factory result is cast to IntegracaoHospitalSigh, so this is only valid when the
		// protocol argument selects that integration. The only caller here invokes it inside the
		// SIGH branch.
		IntegracaoHospitalSigh integracaoSig = (IntegracaoHospitalSigh) FabricaIntegracaoHospital.novaIntegracaoHospital(parametroGeralProtocoloIntegracaoHospital, parametroLocalXMLHospital, parametroGeralFiliaisParaIntegrarHospital);
		return integracaoSig.getCobrancaContaPaciente(st, codigoFilial, codigoConvenio);
		
	}
	
	/**
	 * Método que busca as informações do exame e requisição em outras tabelas só para integração.
	 * @param st
	 * @param codigoFilial
	 * @param codigoRequisicao
	 * @param codigoExame
	 * @param codigoMaterial
	 * @return
	 * @throws Exception
	 */
	public static Registro getInformacaoRequisicao(Statement st, String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial) throws Exception{
		
		// Stays null when filial or requisicao is null or empty, or when no row matches. Callers
		// must handle a null return.
		Registro dadosRequisicao=null;
		
		StringBuilder buf=new StringBuilder("");
		// The null checks run before isEmpty, so null codes skip the query instead of throwing.
		if(!Funcoes.objectIsNull(codigoFilial) && !Funcoes.objectIsNull(codigoRequisicao) && !codigoFilial.isEmpty() && !codigoRequisicao.isEmpty()) {
			buf.append(" select ");
			buf.append(" req.req_codigoipm, exa.exr_codigoipm, ");
			buf.append(" req.req_idsolicitacaosalux, exa.exr_sequencialsalux, ");
			buf.append(" req.req_integracaohospital, exa.exr_integracaohospital, ");
			buf.append(" req.req_prescricao, exa.exr_guia, ");
			buf.append(" exa.exr_solicitadotiss, exa.exr_datasolicitadotiss, ");
			buf.append(" exa.exr_itemexamewareline, req.req_xmlagendamentoids, ");
			buf.append(" pac.pac_nome, pac.pac_datanasc, pac.pac_sexo, " );
			buf.append(" exa.exr_codautorizacao, exa.met_codigo, " );
			buf.append("  req.req_idade, req.req_anomes, req.req_guia "); 
			buf.append(" from examerequisicao exa ");
			buf.append(" left join requisicao req on req.fil_codigo = exa.fil_codigo and req.req_codigo = exa.req_codigo ");
			buf.append(" left join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
			// Every value is bound as a parameter rather than concatenated into the SQL text.
			buf.append(" where req.fil_codigo = ? and req.req_codigo = ? ");
			buf.append(" and exa.exa_codigo = ? and exa.mco_codigo = ? ");
			// Deleted requests and deleted exam entries are excluded, so a soft-deleted exam
			// yields null.
			buf.append(" and req.req_excluida = false and exa.exr_excluido = false ");
	
			PreparedStatement ps=null;
			ResultSet rs=null;
			try {
				// The PreparedStatement is prepared on the same connection as st, so it sees that
				// connection's uncommitted writes.
				ps = st.getConnection().prepareStatement(buf.toString());
				// The codes arrive as Strings, and setObject with Types.BIGINT asks the driver to
				// convert them. The exam code at index 3 is bound as text.
				ps.setObject(1, codigoFilial, Types.BIGINT);
				ps.setObject(2, codigoRequisicao, Types.BIGINT);
				ps.setString(3, codigoExame);
				ps.setObject(4, codigoMaterial, Types.BIGINT);
				rs = ps.executeQuery();
				// Only the first row is read; any further matching rows are ignored.
				if (rs.next()){
					dadosRequisicao=new Registro(rs);
				}
			} catch (SQLException e) {
				// The SQLException is wrapped in a message naming the request and branch, and the
				// original is kept as the cause.
				throw new Exception("Não foi possível buscar informações da requisição "+codigoRequisicao+" na filial "+codigoFilial+".\n" + e.getMessage(),e);
			}finally {
				// Closing happens whether or not the query succeeded. A failure to close ps is
				// swallowed, so it cannot replace an exception already thrown from the try block.
				DBUtil.fecharResultSet(rs);
				if (ps != null) {
					try {
						ps.close();
					} catch (SQLException e) {
						// ignora falha ao fechar
					}
				}
			}
		}
		
		return dadosRequisicao;
		
	}
	
	/**
	 * Enviar os PDFs importados para integração.
	 *
	 */
	public void notificarIntegracoesResultadoPDFImportado(Statement st, Registro dadosExame, String situacao, ProtocoloIntegracaoHospital protocoloIntegracaoHospital) throws DigitacaoConferenciaException, Exception{
		
		// Only situations "C" and "I" (either case) produce anything; every other situation
		// returns without any database access.
		if(situacao.equalsIgnoreCase("C") || situacao.equalsIgnoreCase("I")) {
			String filial = dadosExame.getString("fil_codigo");
			String requisicao = dadosExame.getString("req_codigo");
			String exame = dadosExame.getString("exa_codigo");
			String material = dadosExame.getString("mco_codigo");
			
			// TASY WEBSERVICE
			if (protocoloIntegracaoHospital == ProtocoloIntegracaoHospital.TASY_WEBSERVICE) {
				// The four keys are read again from dadosExame to load the request and exam
				// integration columns from the database, because dadosExame is only used here for
				// those keys.
				Registro regIntegracao = getInformacaoRequisicao(st, dadosExame.getString("fil_codigo"), dadosExame.getString("req_codigo"), dadosExame.getString("exa_codigo"), dadosExame.getString("mco_codigo"));
				// Key/value text stored on the exam row; StringUtil.getValor extracts single
				// entries such as NR_PRESCRICAO from it.
				String requisicaoIntegracaoHospital = regIntegracao.getString("req_integracaohospital");
				String integracao = regIntegracao.getString("exr_integracaohospital");

				// Two gates: the request must carry a hospital integration id, and the exam's
				// integration text must contain a non-empty NR_PRESCRICAO.
				if (!Funcoes.textoVazio(requisicaoIntegracaoHospital)) {
					if (!StringUtil.isEmpty(StringUtil.getValor(integracao, "NR_PRESCRICAO"))) {
						// The command is an alternating name/value array. NR_SEQUENCIA is passed
						// exactly as getValor returns it, even when it is empty.
						String[] comando = { "NR_PRESCRICAO", StringUtil.getValor(integracao, "NR_PRESCRICAO"),
								"NR_SEQUENCIA", StringUtil.getValor(integracao, "NR_SEQUENCIA") };
						// Queued with operation "E", the same code the TASY_WEBSERVICE branch of
						// notificarIntegracoesResultadoConferido uses.
						AbstractIntegracaoHospital.insereIntegracaoHospitalComExameRequisicaoSemCommit(st, protocoloIntegracaoHospital, filial, requisicao, exame, material, "E", comando);
					}
				}
			}

		}

	}
	
	/**
	 * Gera os logs de integração com hospitais e operadoras para o exame conferido.
	 */
	public void notificarIntegracoesResultadoConferido(Statement st, DadosParaConferenciaDTO dados, 
			ProtocoloIntegracaoHospital protocoloIntegracaoHospital, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocoloIntegracaoOperadora,
			boolean integrarIDS, String usuario, boolean isConferencia, String parametroGeralFiliaisParaIntegrarHospital,
			String parametroLocalXMLHospital, String operacaoExameEntreFiliais, String tipoIntegracao, boolean exportarDados,
			String eventoGeradorIntegracaoHospital) throws Exception {
		
		String filial = dados.getFilial();
		String requisicao = dados.getRequisicao();
		String exame = dados.getExame();
		String material = dados.getMaterial();
		String paciente = dados.getCodigoPaciente();
		String codigoConvenio = dados.getCodigoConvenio();
		String metodo = dados.getCodigoMetodo();
		
		// Parsed up front. A non-numeric filial, requisicao or material throws
		// NumberFormatException before any log row is written.
		int filialInteger = Integer.parseInt(filial);
		int requisicaoInteger = Integer.parseInt(requisicao);
		int materialInteger = Integer.parseInt(material);
		String requisicaoIntegracaoHospital = dados.getRequisicaoIntegracaoHospital();
		
		// IDS is sent only when the flag is on and the request carries a scheduling XML.
		// dados.getIdade() must parse as an int.
		if(integrarIDS && !Funcoes.textoVazio(dados.getXmlAgendamentoIDS())) {
			enviaResultadoIdsSaude(isConferencia, st, filialInteger, requisicaoInteger, exame, 
					materialInteger, Integer.parseInt(dados.getIdade()), dados.getAnoMes(), 
					dados.getCodigoLayout(), metodo, usuario);
		}
		
		// When exportarDados is set, the exam is queued for branch export with operation "U", and
		// its change is recorded for the support lab on the same Statement.
		if (exportarDados) {
			ExportaFiliais.gravaRequisicao(filialInteger, requisicaoInteger, exame, 
					materialInteger, "U", operacaoExameEntreFiliais, st);
			
			Util.gravaAlteracaoExameRequisicaoParaApoio(st, filial, requisicao, exame, material, tipoIntegracao);
		}
		
		// INTEGRAÇÂO SIGH
		if (protocoloIntegracaoHospital == ProtocoloIntegracaoHospital.SIGH) {
			//verifica o tipo de faturamento Particular
			boolean cobranca = isCobrancaPacienteSigh(st, filial, codigoConvenio, protocoloIntegracaoHospital, parametroGeralFiliaisParaIntegrarHospital, parametroLocalXMLHospital);
			
			//INSERE SITUAÇÂO I PARA USUÁRIO PARTICULAR PARA REQ INTEGRADA O-ENVIO RESULTADO. I - USUARIO PARTICULAR
			if(eventoGeradorIntegracaoHospital.equalsIgnoreCase("R") && !cobranca
					&& IntegracaoHospitalSigh.validaExportacaoRequisicaoSituacaoI(st, filial, requisicao, exame, material)){
				// Operation "I" is queued only for an "R" event, when the patient account is not
				// billed to the agreement, and when SIGH's validation accepts the exam. Trailing
				// arguments are name/value pairs identifying the exam.
				IntegracaoHospitalSigh.insereIntegracaoHospitalComExameRequisicaoSemCommit(st, protocoloIntegracaoHospital, filial, requisicao, exame, material, "I", "filial", filial, "codReq", requisicao, "codExa", exame, "codMat", material);
			}
			
			// An "O" row is queued independently of the "I" row, so one call can insert both. When
			// the request has no hospital integration id, the validation query runs again here.
			if(!Funcoes.textoVazio(requisicaoIntegracaoHospital) || IntegracaoHospitalSigh.validaExportacaoRequisicaoSituacaoI(st, filial, requisicao, exame, material)) {
				IntegracaoHospitalSigh.insereIntegracaoHospitalComExameRequisicaoSemCommit(st, protocoloIntegracaoHospital, filial, requisicao, exame, material, "O", "filial", filial, "codReq",  requisicao, "codExa", exame, "codMat", material); 
			}
		}
		
		// INTEGRAÇÂO MV
		if (protocoloIntegracaoHospital == ProtocoloIntegracaoHospital.MV && !Funcoes.textoVazio(requisicaoIntegracaoHospital)) {
			// The hospital branches compare against the single protocol value, so at most one
			// runs. MV, TASY, WARELINE and G_HOSP all queue an "R" row, and only when the request
			// has a hospital integration id.
			AbstractIntegracaoHospital.insereIntegracaoHospitalComExameRequisicaoSemCommit(st, protocoloIntegracaoHospital, filial, requisicao, exame, material, "R", "filial", filial, "codReq",  requisicao, "codExa", exame, "codMat", material);
		}

		// INTEGRAÇÂO TASY
		if (protocoloIntegracaoHospital == ProtocoloIntegracaoHospital.TASY && !Funcoes.textoVazio(requisicaoIntegracaoHospital)) {
			AbstractIntegracaoHospital.insereIntegracaoHospitalComExameRequisicaoSemCommit(st, protocoloIntegracaoHospital, filial, requisicao, exame, material, "R", "filial", filial, "codReq", requisicao, "codExa", exame, "codMat", material);
		}

		// TASY WEBSERVICE
		if (protocoloIntegracaoHospital == ProtocoloIntegracaoHospital.TASY_WEBSERVICE
				&& !Funcoes.textoVazio(requisicaoIntegracaoHospital)) {
			
			// Unlike the PDF path, the exam's integration text comes from the DTO rather than from
			// a new query.
			String integracao = dados.getExameRequisicaoIntegracaoHospital();
			if (!StringUtil.isEmpty(StringUtil.getValor(integracao, "NR_PRESCRICAO"))) {
				String[] comando = { "NR_PRESCRICAO", StringUtil.getValor(integracao, "NR_PRESCRICAO"), "NR_SEQUENCIA",
						StringUtil.getValor(integracao, "NR_SEQUENCIA") };
				
				AbstractIntegracaoHospital.insereIntegracaoHospitalComExameRequisicaoSemCommit(st,
						protocoloIntegracaoHospital, filial, requisicao, exame, material, "E", comando);
			}
		}
		
		// WARELINE
		if (protocoloIntegracaoHospital == ProtocoloIntegracaoHospital.WARELINE && !Funcoes.textoVazio(requisicaoIntegracaoHospital)) {
			// Same "R" row and key pairs as the MV and TASY branches.
			AbstractIntegracaoHospital.insereIntegracaoHospitalComExameRequisicaoSemCommit(st, protocoloIntegracaoHospital, filial, requisicao, exame, material, "R", "filial", filial, "codReq", requisicao, "codExa", exame, "codMat", material);
		}
		
		// WARELINEBD
		if (protocoloIntegracaoHospital == ProtocoloIntegracaoHospital.WARELINEBD && !Funcoes.textoVazio(requisicaoIntegracaoHospital)) {
			// Delegates to gerarLogExportacaoWarelineBD, passing the agreement so the service can
			// decide per agreement.
			gerarLogExportacaoWarelineBD(st, filial, requisicao, exame, material, codigoConvenio, protocoloIntegracaoHospital);
		}
		
		// G_HOSP
		if (protocoloIntegracaoHospital == ProtocoloIntegracaoHospital.G_HOSP && !Funcoes.textoVazio(requisicaoIntegracaoHospital)) {
			// Same "R" row and key pairs as the other hospital branches, this time through the
			// G_HOSP integration class.
			IntegracaoHospitalGHosp.insereIntegracaoHospitalComExameRequisicaoSemCommit(st, protocoloIntegracaoHospital, filial, requisicao, exame, material, "R", "filial", filial, "codReq", requisicao, "codExa", exame, "codMat", material);
		}
		
		// SALUX
		if(protocoloIntegracaoHospital == ProtocoloIntegracaoHospital.SALUX && !Funcoes.textoVazio(requisicaoIntegracaoHospital)){
			// The situation is fixed as "C", so the situation check in gerarLogExportacaoSalux
			// always passes on this path.
			gerarLogExportacaoSalux(st, filial, requisicao, exame, material, codigoConvenio, "C",
					dados.getRequisicaoIdSolicitacaoSalux(), dados.getExameRequisicaoSequencialSalux());
		}
		
		// SINCONECTA
		if(protocoloIntegracaoHospital == ProtocoloIntegracaoHospital.SINCONECTA && !Funcoes.textoVazio(requisicaoIntegracaoHospital)){	
			// A new service object is built for each call.
			SinconectaService serviceSinconecta = new SinconectaService();
			// Only agreements integrated with this service go further; other agreements are
			// skipped without an error.
			if(serviceSinconecta.convenioIntegradoSinconecta(st, filial, codigoConvenio)){
				// The log is saved only when the database reports a TISS solicitation and the
				// DTO's solicited flag is also true. getSolicitacaoTiss receives material as the
				// parsed int.
				if(serviceSinconecta.getSolicitacaoTiss(st, filial, requisicao, exame, materialInteger) && dados.getExameRequisicaoSolicitadoTISS()){
					SinconectaLogUtil.salvarLogSinconectaSemCommit(st, requisicao, exame, material, 
							filial, dados.getExameRequisicaoCodigoAutorizacao(), dados.getRequisicaoGuia());
				}
			}
		}
		
		//INTEGRAÇÂO OPERADORA 
		String tipoIntegracaoOperadoraConvenio = new ConvenioService().getTipoIntegracaoOperadoraSaude(st, filial, codigoConvenio);
		// The operator step is skipped when the agreement has no operator type, or when its
		// protocol code equals AGSI's. Every branch below looks the protocol up again from the
		// same string and compares its code with a literal or an enum constant.
		if (!Funcoes.textoVazio(tipoIntegracaoOperadoraConvenio) && !FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio).getCodigo().equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.AGSI.getCodigo()) ) {

			// UPY
			if (FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
					.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio).getCodigo().equals("U")) { //Filial,Convenio,Requisicao,Paciente,exame,material

				// Code "U" sends the ENVIO_RESULTADO operation with only the filial, request, exam
				// and material pairs; no guide is included.
				IntegracaoOperadoraUpy.insereIntegracaoOperadora(st,
						FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
								.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio),
						filial, codigoConvenio, requisicao, paciente, exame, material,
						AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO.toString(), "filial", filial, "codreq",
						requisicao, "codexa", exame, "codmat", material);

			} else if (FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
					.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio).getCodigo().equals("V")) {

				// Code "V" has the same shape as "U": the ENVIO_RESULTADO operation and the four
				// key pairs, without a guide.
				IntegracaoOperadoraUnimedVTRP.insereIntegracaoOperadora(st,
						FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
								.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio),
						filial, codigoConvenio, requisicao, paciente, exame, material,
						AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO.toString(), "filial", filial, "codreq",
						requisicao, "codexa", exame, "codmat", material);
			} else if (FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
					.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio).getCodigo().equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.VTRP_PDF.getCodigo())) {

				// VTRP_PDF sends the literal operation "I" instead of ENVIO_RESULTADO, with the
				// same key pairs.
				IntegracaoOperadoraUnimedVTRPPdf.insereIntegracaoOperadora(st,
						FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
								.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio),
						filial, codigoConvenio, requisicao, paciente, exame, material, "I", "filial", filial, "codreq", 
						requisicao, "codexa", exame, "codmat", material);
			} else if (FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
					.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio).getCodigo().equals("D")) {

				// Code "D" appends the request guide as a fifth pair, codGuia.
				IntegracaoOperadoraSDH.insereIntegracaoOperadora(st,
						FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
								.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio),
						filial, codigoConvenio, requisicao, paciente, exame, material,
						AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO.toString(), "filial", filial, "codreq",
						requisicao, "codexa", exame, "codmat", material, "codGuia", dados.getRequisicaoGuia());
			} else if (FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
					.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio).getCodigo().equals("M")) {

				// Code "M" builds the same argument list as "D", including codGuia.
				IntegracaoOperadoraMKSaude.insereIntegracaoOperadora(st,
						FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
								.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio),
						filial, codigoConvenio, requisicao, paciente, exame, material,
						AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO.toString(), "filial", filial, "codreq",
						requisicao, "codexa", exame, "codmat", material, "codGuia", dados.getRequisicaoGuia());
			} else if (FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
					.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio).getCodigo().equals("S")) {

				// For code "S", the identifying keys travel in a DTO, and the name/value pairs go
				// as an explicit array that includes codGuia.
				ValeDosSinosDTO valeDosSinosDTO = new ValeDosSinosDTO(filial, codigoConvenio, requisicao, paciente,
						exame, material);

				IntegracaoOperadoraUnimedValeSinos.insereIntegracaoOperadora(st,
						FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
								.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio),
						valeDosSinosDTO, AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO.toString(),
						new String[] { "filial", filial, "codreq", requisicao, "codexa", exame, "codmat", material,
								"codGuia", dados.getRequisicaoGuia() });

			} else if (FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
					.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio).getCodigo().equals("B")) {

				// Code "B" uses the same argument list as "D" and "M".
				IntegracaoOperadoraUnimedUberaba.insereIntegracaoOperadora(st,
						FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
								.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio),
						filial, codigoConvenio, requisicao, paciente, exame, material,
						AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO.toString(), "filial", filial, "codreq",
						requisicao, "codexa", exame, "codmat", material, "codGuia", dados.getRequisicaoGuia());
			} else if (FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
					.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio).getCodigo().equals("P")) {

				// Code "P" requires both the request and exam IPM codes. If either is empty,
				// nothing is queued and no error is raised.
				if (!Funcoes.textoVazio(dados.getRequisicaoCodigoIPM())
						&& !Funcoes.textoVazio(dados.getExameRequisicaoCodigoIPM())) {

					IntegracaoOperadoraIPMSaude.insereIntegracaoOperadora(st,
							FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
									.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio),
							filial, codigoConvenio, requisicao, paciente, exame, material,
							AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO.toString(), "filial", filial, "codreq",
							requisicao, "codexa", exame, "codmat", material, "codGuia", dados.getRequisicaoGuia());
				}

			} else if (FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
					.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio).getCodigo()
					.equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SIMUS.getCodigo())) {

				// The SIMUS, UNIMEDPR and UNIMEDGUAXUPE branches send ENVIO_RESULTADO with the
				// four key pairs and no guide.
				IntegracaoOperadoraSimus.insereIntegracaoOperadora(st,
						FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
								.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio),
						filial, codigoConvenio, requisicao, paciente, exame, material,
						AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO.toString(), "filial", filial, "codreq",
						requisicao, "codexa", exame, "codmat", material);
			} else if (FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
					.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio).getCodigo()
					.equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDPR.getCodigo())) {

				// Same arguments as the SIMUS branch.
				IntegracaoOperadoraPR.insereIntegracaoOperadora(st,
						FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
								.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio),
						filial, codigoConvenio, requisicao, paciente, exame, material,
						AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO.toString(), "filial", filial, "codreq",
						requisicao, "codexa", exame, "codmat", material);
			} else if (FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
					.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio).getCodigo()
					.equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDGUAXUPE.getCodigo())) {
				// Same arguments as the SIMUS branch.
				IntegracaoOperadoraGuaxupe.insereIntegracaoOperadora(st,
						FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
								.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio),
						filial, codigoConvenio, requisicao, paciente, exame, material,
						AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO.toString(), "filial",
						filial, "codreq", requisicao, "codexa", exame, "codmat", material);
			} else if (FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
					.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio).getCodigo().equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SLINE.getCodigo())) {
				
				// SLINE builds a value object with the builder and passes only that object to its
				// service, with no operation string.
				SLineVO vo = new SLineVO.SlineVoBuilder().filial(filial).requisicao(requisicao).convenio(codigoConvenio).
					paciente(paciente).exame(exame).material(material).build();
				new SLineService().inserirIntegracaoOperadora(st, vo);
			} else {
				if (FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
						.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio).getCodigo().equals("X")) {
					// Code "X" takes the protocol before the Statement, and sends the layout and
					// method codes where the other branches send an operation type.
					IntegracaoOperadoraBaixaMogiana.insereIntegracaoOperadora(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
							.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio), st, filial, codigoConvenio, requisicao, paciente, exame, 
							material, dados.getCodigoLayout(), metodo, "filial", 
							filial, "codreq", requisicao, "codexa", exame, "codmat", material);
				} else {
					// Any other code first gets a generic ENVIO_RESULTADO row on the Statement.
					AbstractIntegracaoOperadora.insereIntegracaoOperadora(st, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio), filial, codigoConvenio, requisicao, paciente, exame, material, AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO.toString(), 
							"filial", filial, "codreq", requisicao, "codexa", exame, "codmat" , material );
					// The method then throws with the protocol description, so the caller's error
					// handling decides whether that generic row is kept.
					throw new DigitacaoConferenciaException("Não foi possível gerar Log de integração\nNão foi encontrado configuração de integração para o protocolo:\n"+FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora
							.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio).getDescricao());
				}	
			}
		}
	}
	
	/**
	 * Substitui os dados do exame na tabela examecontrole.
	 * @param st
	 * @param filial
	 * @param paciente
	 * @param requisicao
	 * @param exame
	 * @param material
	 * @param dataAnterioresUsandoColeta
	 * @param dataColeta
	 * @param xmlResultadosAnteriores
	 * @param metodo
	 * @throws Exception
	 */
	private void salvaExamesControle(Statement st, String filial, String paciente, String requisicao, String exame,
			String material, boolean dataAnterioresUsandoColeta, Date dataColeta, String xmlResultadosAnteriores,
			String metodo) throws Exception {
		//remover dados da examecontrole
		removerExamesControle(st, filial, paciente, requisicao, exame, material);
		//inserir os novos dados na tabela examecontrole
		Date dataControle = ExameUtil.obterDataHoraExamesControle(dataAnterioresUsandoColeta, dataColeta);
		// Only the date part goes into the data column. The time part, with milliseconds, is
		// handed to ExameUtil on the next line.
		String data = Funcoes.formataData("yyyy-MM-dd", dataControle);
		// The stored time is not taken directly from dataControle. It is returned by
		// ExameUtil.getDataHoraExameControle, which receives the Statement, the exam keys, the
		// date and the formatted time.
		String hora = ExameUtil.getDataHoraExameControle(st, filial, paciente, exame, material,
				data, Funcoes.formataData("HH:mm:ss.SSS", dataControle));
		// The removal ran first, so the control row is replaced rather than duplicated. Both
		// helpers share the same guard, so neither runs when st is null or filial is not numeric.
		inserirExamesControle(st, filial, paciente, exame, material, requisicao, metodo,
				data, hora, xmlResultadosAnteriores);
		
	}
	
	/**
	 * A thin wrapper over ExportaFiliais.gravaRequisicao that always uses change type "U" with the
	 * given exam operation.
	 */
	public void editarRequisicaoExportaFiliais(Statement st, int filial, int requisicao, 
			String exame, int material, String operacaoExame) throws SQLException {
		
		ExportaFiliais.gravaRequisicao(filial, requisicao, exame, 
				material, "U", operacaoExame, st);
		
	}
	
	/**
	 * Método usado para serviço de botão assinar laudo digital do exame importado.
	 * Atualiza os dados do certificado, grava o hash e exporta os dados.
	 * @param st
	 * @param filial
	 * @param paciente
	 * @param requisicao
	 * @param exame
	 * @param material
	 * @param nomePaciente
	 * @param xmlLaudoAssinado
	 * @param dataAssinatura
	 * @param isCertificarLaudo
	 * @param usuario
	 * @param digitosFilial
	 * @param digitosRequisicao
	 * @param resultadoJaImpresso
	 * @param codigoEstacao
	 * @param tipoIntegracao
	 * @throws Exception
	 */
	public void assinarLaudoIntegrarExportarWeb(Statement st, String filial, String paciente, String requisicao, 
			String exame, String material, String nomePaciente, String xmlLaudoAssinado, Date dataAssinatura, 
			boolean isCertificarLaudo, String usuario, int digitosFilial, int digitosRequisicao, boolean resultadoJaImpresso,
			int codigoEstacao, String tipoIntegracao) throws Exception {
		
		// Certificate columns are updated only when isCertificarLaudo is set; the hash, export and
		// support steps below always run.
		if (isCertificarLaudo) {
			ResultadosUtil.atualizaDadosCertificadoDigitalExameRequisicao(filial, requisicao, exame, material, st, dataAssinatura);
		}
		
		// The hash is computed from the signed XML and patient name together with the request keys
		// and their digit widths.
		ResultadosUtil.gravarHashResultado(st, filial, requisicao, exame, material, nomePaciente, xmlLaudoAssinado, usuario, digitosFilial, digitosRequisicao);
	
		// filial, requisicao and material must be numeric strings, or parseInt throws after the
		// hash has already been written.
		editarRequisicaoExportaFiliais(st, Integer.parseInt(filial), Integer.parseInt(requisicao), exame,
				Integer.parseInt(material), "U");
		
		// Same support-lab change record that notificarIntegracoesResultadoConferido writes when
		// exportarDados is set.
		Util.gravaAlteracaoExameRequisicaoParaApoio(st, filial, requisicao, exame, material, tipoIntegracao);
		
	}
	
	/**
	 * Gera o log de exportação Web dos dados de RequisicaoExame.
	 * @param inserir
	 * @param st
	 * @param exportarWebFilial
	 * @param filial
	 * @param requisicao
	 * @param exame
	 * @param material
	 * @param codigoEstacao
	 * @param digitosTuboFilial
	 * @param digitosTuboRequisicao
	 * @param gerarResultadoPDF
	 * @param campos
	 * @throws Exception
	 */
	private void alterarRequisicaoExameWeb(boolean inserir, Statement st, boolean exportarWebFilial, int filial, int requisicao
			, String exame, int material, long codigoEstacao, int digitosTuboFilial, int digitosTuboRequisicao, boolean gerarResultadoPDF, String... campos) throws Exception { 
		
		//Se a filial não exporta dados Web não tem porque preencher
		if(!exportarWebFilial) {
			// If the branch does not export to the web, nothing is written: no exportapdf row and
			// no web log.
			return;
		}
		
		// Holds alternating column-name/value entries and is turned into an array at the end for
		// DBUtil.
		ArrayList<String> tmp = new ArrayList<String>();
		tmp.add("codigoRequisicao");
		// The request code is formatted from filial and requisicao using the tube digit widths.
		tmp.add(IntegracaoUtil.formataCodigoRequisicao(String.valueOf(filial), ""+requisicao, st,
				exportarWebFilial, digitosTuboFilial, digitosTuboRequisicao));
		
		tmp.add("codigoBase");
		tmp.add(ExportaWeb.getCodigoBaseWeb(st, String.valueOf(filial)));
		
		tmp.add("codigoExameRequisicao");
		if(!Funcoes.textoVazio(exame)) {
			// The exam code value is added only when exame is non-empty.
			tmp.add(exame);
		}
		
		tmp.add("materialExameRequisicao");
		if(!Funcoes.textoVazio(exame)) {
			tmp.add(String.valueOf(material));
		}
		
		tmp.add("dataEnvioExameRequisicao");
		tmp.add("current_timestamp");
		
		// Extra varargs are appended unchanged after the fixed pairs.
		for (String campo: campos) {
			tmp.add(campo);
		}
		
		// When an exam is given, one exportapdf row is inserted for the station and exam, with
		// bound parameters. The statement is closed in finally even if the insert fails.
		if(!Funcoes.textoVazio(exame)) {
			StringBuilder sqlLog = new StringBuilder();
			sqlLog.append("insert into exportapdf(est_codigo, fil_codigo, req_codigo, exa_codigo, mco_codigo) values ( ");
			sqlLog.append("?, ?, ?, ?, ?");
			sqlLog.append(" )");
		
			PreparedStatement psLog = st.getConnection().prepareStatement(sqlLog.toString());
			try {
				psLog.setLong(1, codigoEstacao);
				psLog.setInt(2, filial);
				psLog.setInt(3, requisicao);
				psLog.setString(4, exame);
				psLog.setInt(5, material);
				psLog.execute();
			} finally {
				psLog.close();
			}
		}
		
		//Verificar se a requisição possui destino envio web
		StringBuilder bui = new StringBuilder();
		bui.append("select des_enviarweb from destino a ");
		bui.append("left join requisicao b on a.fil_codigo = b.fil_codigo and a.des_codigo = b.des_codigo ");
		bui.append("where a.fil_codigo = "); 
		bui.append(filial);
		bui.append(" and b.req_codigo = ");
		bui.append(requisicao);
		
		// destinoEnviaWeb stays true when the request has no matching destino row. It becomes
		// false only for a row whose des_enviarweb is false; a SQL NULL also reads as false
		// through getBoolean.
		ResultSet rs = st.executeQuery(bui.toString());
		boolean destinoEnviaWeb = true;
		if (rs.next()) {
			destinoEnviaWeb = rs.getBoolean("des_enviarweb");
		}
		
		// "I" is used when the caller is inserting the requisicaoexame, and "A" otherwise.
		String operacao = inserir ? "I" : "A";
		
		if(destinoEnviaWeb) {
			//Step cria o log para exportação de dados ao sistema Web.
			DBUtil.insereExportaWebGerarResultadoPDF(String.valueOf(filial), st, "requisicaoexame", operacao, true, gerarResultadoPDF, tmp.toArray(new String[tmp.size()]));
		}
	}
	
	/**
	 * Verifica se existe um certificado digital configurado para o usuário na filial.
	 * @param st
	 * @param st2
	 * @param filial
	 * @param usuario
	 * @return
	 * @throws Exception
	 */
	public boolean temCertificadoConfigurado(Statement st, Statement st2, String filial, String usuario) throws Exception{
		// Uses the same lookup that marcarExameConferido uses before signing; a null result means
		// there is no certificate.
		return ResultadosUtil.tipoCertificacao(st, st2, filial, usuario) != null;
	}
	
	/**
	 * Marca o exame como conferido, assinando o resultado e atualizando a examecontrole.
	 * @param st
	 * @param st2
	 * @param dados
	 * @param usuario
	 * @param nomeUsuario
	 * @param resultadoOriginal
	 * @param tipoIntegracao
	 * @param digitosFilial
	 * @param digitosRequisicao
	 * @param ocultarApenasFaturamento
	 * @param exigirConferencia
	 * @param baseWeb
	 * @param tipoFilial
	 * @param acessoConferirImpresso
	 * @param xmlResultadosAnteriores
	 * @param dataAnterioresUsandoColeta
	 * @return
	 * @throws Exception
	 */
	public String marcarExameConferido(Statement st, Statement st2, DadosParaConferenciaDTO dados, String usuario, 
			String nomeUsuario, String resultadoOriginal, String tipoIntegracao, int digitosFilial, int digitosRequisicao,
			boolean ocultarApenasFaturamento, boolean exigirConferencia, String baseWeb, String tipoFilial, boolean acessoConferirImpresso,
			String xmlResultadosAnteriores, boolean dataAnterioresUsandoColeta) throws Exception {
	
		// All three arguments are required; otherwise the method throws at the end instead of
		// returning.
		if (st !=null && st2 !=null &&  dados != null) {
			
			//Resultado em PDF importado.
			if(dados.isResultadoEmPDF()) {

				// A PDF result is marked "C" with its signing time and user, and exr_resultado is
				// set to an empty literal. The values are SQL literals, so usuario is placed
				// between quotes as-is.
				List<String> valores = ListUtil.novaLista(new String[] {"'C'", "'"+Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date()) + "'", "'"+usuario+"'", "''"});
				List<String> campos = ListUtil.novaLista(new String[] {"exr_situacao", "exr_dataassina", "usr_codassina", "exr_resultado"});

				// The PDF path skips signing and examecontrole entirely and returns an empty
				// string. Any failure is rethrown with its message only, and the cause is dropped.
				try {
					updateExameRequisicao(st, dados.getFilial(), dados.getRequisicao(), dados.getExame(), 
							dados.getMaterial(), usuario, campos, valores);
				} catch (Exception e) {
					throw new DigitacaoConferenciaException(e.getMessage());
				}

				return "";
			}

			// The raw result is passed through StringUtil.textoDB before signing, and the signed
			// text is what gets stored.
			String resultado = StringUtil.textoDB(resultadoOriginal);
			// This timestamp goes into the signature. The exr_dataassina column below takes its
			// own new Date().
			Date dataAssinatura = new Date();
			String filial = dados.getFilial();
			String requisicao = dados.getRequisicao();
			String exame = dados.getExame();
			String material = dados.getMaterial();

			// May be null when the user has no certificate in this branch; assinarXML receives it
			// either way.
			CertificadoHabilitadoAssinar certificado = ResultadosUtil.tipoCertificacao(st, st2, filial, usuario);

			String xmlAssinado = ResultadosUtil.assinarXML(st, st2, filial, resultado, usuario, requisicao, exame, 
					material, dados.getNomePaciente(), dados.getSexo(), dados.getDataNascimento(), 
					dataAssinatura, certificado);

			// The exam counts as already printed only when it has a print date, the user may check
			// printed exams and checking is not required. For example, date set, access true and
			// exigir false gives true. getDataImpressao must not be null.
			boolean jaImpresso = !dados.getDataImpressao().isEmpty() && acessoConferirImpresso && !exigirConferencia;

			List<String> campos = ListUtil.novaLista(new String[] {"exr_situacao", "exr_dataassina", "usr_codassina", "exr_resultado"});
			// Parallel to campos: situation "C", signing time to the second, user and the signed
			// XML, each wrapped as an SQL literal.
			List<String> valores = ListUtil.novaLista(new String[] {"'C'", "'"+Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date()) + "'", "'"+usuario+"'", "'" +xmlAssinado+ "'"});
			
			if (jaImpresso) {
				// For a printed exam only the signing time (to the minute) and the user change.
				// exr_situacao is absent, so updateExameRequisicao writes no history row and the
				// stored result is kept.
				campos = ListUtil.novaLista(new String[] {"exr_dataassina", "usr_codassina"});
				valores = ListUtil.novaLista(new String[] {"'"+Funcoes.formataData("yyyy-MM-dd HH:mm", new Date()) + "'", "'"+usuario+"'"});
			}

			//Atualiza o exame requisicao com xml certificado
			updateExameRequisicao(st, filial, requisicao, exame, 
					material, usuario, campos, valores);

			// FIXME USAR BUILDER
			salvaExamesControle(st, filial, dados.getCodigoPaciente(), requisicao, 
					exame, material, dataAnterioresUsandoColeta, dados.getDataMaterial(), 
					xmlResultadosAnteriores, dados.getCodigoMetodo());

			// The signed XML is returned even when jaImpresso kept it out of the database.
			return xmlAssinado;
		}
		// Reached only when st, st2 or dados is null.
		throw new DigitacaoConferenciaException("Dados ou statement null");
	}

}
