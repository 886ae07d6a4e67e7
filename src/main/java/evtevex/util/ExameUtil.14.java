package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.logger.ErrorLogger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

@SuppressWarnings("resource")
public class ExameUtil {
	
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
		buf.append(filial);
		buf.append(" and b.req_codigo = ");
		buf.append(codigoRequisicao);
	
		if ((codigoExame != null) && (codigoMaterial != null)) {
			if ((codigoExame.length() > 0) && (codigoMaterial.length() > 0)) {
				buf.append(" and b.exa_codigo = '");
				buf.append(codigoExame);
				buf.append("' and b.mco_codigo = ");
				buf.append(codigoMaterial);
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
				bui.append(filial);
				bui.append(" and a.exa_codigo = '");
				bui.append(exame.toUpperCase());
				bui.append("' and a.emc_default=");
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
