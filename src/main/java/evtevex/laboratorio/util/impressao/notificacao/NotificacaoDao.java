/*
 * Reads and writes the data used to print exam notifications by building SQL text and running it
 * through JDBC statements. getRequisicao fetches the joined requisition, patient, branch, city,
 * neighbourhood, agreement and exam data for one exam and material of a requisition.
 * getCabecalhoModelo and getLayoutExame then read the notification header of a layout and the
 * header, body and description stored for an exam. atualizarExameRequisicao writes the filled
 * notification back to the same exam-requisition row. Most methods use a Statement supplied by the
 * caller and close only their own ResultSet, while getPesquisaNotificacao and
 * atualizarExameRequisicao get their statement from Conexao.
 */
package evtevex.laboratorio.util.impressao.notificacao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Has no fields and keeps no state between calls, so any instance can serve any caller as long as
 * each call gets a usable Statement where one is asked for.
 */
public class NotificacaoDao {
	
	public NotificacaoDao() {
		
	}

	/**
	 * Returns null when no statement is given. Otherwise it returns a list with one Registro per
	 * matching row, and the list is empty when nothing matches. A row matches on branch,
	 * requisition code, exam code and material code, and only if the requisition is not flagged as
	 * deleted.
	 */
	public List<Registro> getRequisicao(String filial, String requisicao, String codigoExame, int material, Statement st) throws SQLException {
		
		if (st == null) return null;
		
		StringBuffer buf = new StringBuffer("");

		// The aliases name the result columns. codigoFilial, descricaoFilial, foneFilial,
		// enderecoFilial, complementoFilial, faxFilial and cepFilial are selected twice from the
		// same filial columns, so both copies always carry the same value.
		buf.append(	"select req.req_codigo as codigoRequisicao,");
		buf.append(	" req.req_data as dataRequisicao,");
		buf.append(	" req.req_dtfatura as dataFaturaRequisicao,");
	    buf.append(	" req.req_urgente as urgenteRequisicao,");
		buf.append(	" req.req_dataentregaprev as dataEntregaRequisicao,");
		buf.append(	" req.req_responsavel as responsavelPacienteRequisicao,");
		buf.append(	" req.req_cpfresponsavel as cpfResponsavelPacienteRequisicao,");
		// COALESCE turns a null incapacity flag into false, so this column is never null; the
		// patient flag below and the exam urgency flag work the same way.
		buf.append(	" COALESCE(req.req_incapacitado,false) as incapacitadoPacienteRequisicao,");
		buf.append(	" req.req_dclinicos as dadosClinicosRequisicao, \t");
		buf.append(	" req.req_obs as obsRequisicao,");
		buf.append(	" req.req_totpago as totalPagoRequisicao,");
		buf.append(	" req.req_horaentregaprev as horaEntregaRequisicao,");
		buf.append(	" req.req_total as totalRequisicao,");
		buf.append(	" req.req_horafatura as horaFaturaRequisicao,");
		buf.append(	" req.req_hora as horaRequisicao,");
		buf.append(	" req.req_gestante as gestanteRequisicao,");
		buf.append(	" req.req_dum as dumRequisicao,");
		buf.append(	" req.req_idade as idadeRequisicao,");
		buf.append(	" req.req_anomes as anoMesRequisicao,");
		buf.append(	" req.req_matricula as matriculaRequisicao,");
		buf.append(	" req.req_avisarpaciente as avisarPacienteRequisicao,");
		buf.append(	" req.req_senhaweb as senhaWebRequisicao,");
		buf.append(	" req.req_titular as titularRequisicao,");
		buf.append(	" req.req_peso as pesoRequisicao,");
		buf.append(	" req.req_altura as alturaRequisicao,");
		buf.append(	" req.req_desconto as descontoRequisicao,");
		buf.append(	" req.req_vlrdesconto as valorDescontoRequisicao,");
		buf.append(	" req.req_notacaixa as notaCaixaRequisicao,");
		buf.append(	" req.req_vlrexames as valorExamesRequisicao,");
		buf.append(	" req.req_vlrmateriais as valorMateriaisRequisicao,");
		buf.append(	" req.req_guia as guiaRequisicao,");
		buf.append(	" req.req_acrescimo as acrescimoRequisicao,");
		buf.append(	" req.req_vlracrescimo as valorAcrescimoRequisicao,");
		buf.append(	" req.req_tipoultpagamento as tipoUltimoPagamentoRequisicao,");
		buf.append(	" req.sit_codigo as codigoSituacao, ");
		buf.append(	" req.usr_codigo as codigoUsuario, ");
		buf.append(	" req.des_codigo as codigoDestino,\t");
		buf.append(	" req.col_codigo as codigoColeta,\t");
		buf.append(	" req.fil_codigo as codigoFilial,\t");
		buf.append(	" req.req_procedencia as procedenciaRequisicao, \t");
		// PostgreSQL age() gives the interval from the patient's birth date to the requisition
		// date, so it is the age at the time of the requisition, not at the time of printing.
		buf.append(	" age(req.req_data, pac.pac_datanasc) as idadeRequisicaoPaciente, \t");
		buf.append(	" req.req_periodogestacional as periodoGestacionalRequisicao, \t");
		buf.append(	" pac.pac_responsavel as responsavelPaciente,");
		buf.append(	" pac.pac_cpfresponsavel as cpfResponsavelPaciente,");
		buf.append(	" COALESCE(pac.pac_incapacitado,false) as incapacitadoPaciente,");
		buf.append(	" pac.pac_whatsapp as whatsAppPaciente,");
		buf.append(	" pac.pac_codigo as codigoPaciente,");
		buf.append(	" pac.pac_nome as nomepaciente,");
		buf.append(	" pac.pac_sexo as sexoPaciente,");
		buf.append(	" pac.pac_datanasc as dataNascimentoPaciente,");
		buf.append(	" pac.pac_grpsangue as grupoSanguineoPaciente,");
		buf.append(	" pac.pac_fatorrh as fatorRHPaciente,");
		buf.append(	" pac.pac_fatordu as fatorDUPaciente,");
		buf.append(	" pac.pac_cor as corPaciente,");
		buf.append(	" pac.pac_profissao as profissaoPaciente,");
		buf.append(	" pac.pac_rg as rgPaciente,");
		buf.append(	" pac.pac_cpf as cpfPaciente,");
		buf.append(	" pac.pac_estcivil as estadoCivilPaciente,");
		buf.append(	" pac.pac_dum as dumPaciente,");
		buf.append(	" pac.pac_fone as fonePaciente,");
		buf.append(	" pac.pac_celular as celularPaciente,");
		buf.append(	" pac.pac_fax as faxPaciente,");
		buf.append(	" pac.pac_fonecomercial as foneComercialPaciente,");
		buf.append(	" pac.pac_endereco as enderecoPaciente,");
		buf.append(	" pac.pac_numeroendereco as numeroEnderecoPaciente,");
		buf.append(	" pac.pac_tipologradouroendereco as tipoLogradouroPaciente,");
		buf.append(	" pac.pac_complemento as complementoPaciente,");
		buf.append(	" pac.pac_cep as cepPaciente,");
		buf.append(	" pac.pac_email as emailPaciente,");
		buf.append(	" pac.pac_fonecontato as foneContatoPaciente,");
		buf.append(	" pac.pac_nomecontato as contatoPaciente,");
		buf.append(	" pac.pac_senhaweb as senhaWebPaciente,");
		buf.append(	" pac.pac_nomesocial as nomeSocialPaciente,");
		buf.append(	" pac.pac_passaporte as passaportePaciente,");
		buf.append(	" pac.pac_mae as maePaciente,");
		buf.append(	" filial.fil_codigo as codigoFilial, ");
		buf.append(	" filial.fil_descricao as descricaoFilial, \t");
		buf.append(	" filial.fil_cnpj as cnpjFilial, \t");
		buf.append(	" filial.fil_endereco as enderecoFilial, \t");
		buf.append(	" filial.fil_complemento as complementoFilial, \t");
		buf.append(	" filial.fil_cep as cepFilial, \t");
		buf.append(	" filial.fil_fone as foneFilial, \t");
		buf.append(	" filial.fil_fax as faxFilial, \t");
		buf.append(	" filial.fil_razaosocial as razaoSocialFilial,\t");
		buf.append(	" filial.fil_cnes as CNESFilial,\t");
		
		
		buf.append("exr.exa_codigo as codigoExame, \t");
		buf.append("exr.mco_codigo as materialColetadoExame, \t");
		// ambExame and chExame both read exr_vlrchexame. Likewise the collection date and time
		// both come from exr_datamaterial, and the delivery date and time both come from
		// exr_dataentregaprev.
		buf.append(	" exr.exr_vlrchexame as ambExame, \t");
		buf.append(	" exr.exr_vlrchexame as chExame, \t");
		buf.append(	" exr.exr_vlrexame as valorExame,\t");
		buf.append(	" exr.exr_situacao as situacaoExame, \t");
		buf.append(	" exr.exr_datamaterial as dataColetaExameRequisicao, \t");
		buf.append(	" exr.exr_datamaterial as horaColetaExameRequisicao,\t");
		buf.append(	" exr.exr_dataassina as dataAssinaturaExameRequisicao,\t");
		buf.append(	" exr.exr_datadigita as dataDigitacaoExameRequisicao,\t");
		buf.append(	" COALESCE(exr.exr_urgente, false) as urgenteExame,\t");
		buf.append(	" exr.usr_codmaterial as usuarioColetaExame,\t");
		buf.append(	" exr.exr_tempodiurese as tempoDiureseExame, \t");
		buf.append(	" exr.exr_volumediurese as volumeDiureseExame,\t");
		buf.append(	" exr.exr_descricaomaterial as materialInformadoExame, \t");
		buf.append(	" exr.exr_dataentregaprev as dataEntregaExame, \t");
		buf.append(	" exr.exr_dataentregaprev as horaEntregaExame,\t");
		buf.append(	" exr.exr_resposta as respostaExameRequisicao,\t");
		// This is the column that atualizarExameRequisicao writes, so it returns any notification
		// text already saved for this exam and material.
		buf.append(	" exr.exr_notificacao as notificacaoPreenchida,\t");
		
		buf.append(	" ex.exa_descricao as descricaoExame,\t");
		buf.append(	" ex.exa_cabecalhonotificacao as cabecalhoNotificacao,\t");
		buf.append(	" ex.exa_corponotificacao as corpoNotificacao,\t");
		
		buf.append(	" filial.fil_codigo as codigoFilial, ");
		buf.append(	" filial.fil_descricao as descricaoFilial, ");
		buf.append(	" filial.fil_fone as foneFilial, ");
		buf.append(	" cidfilial.cid_nome as nomeCidadeFilial, ");
		buf.append(	" cidpaciente.cid_nome as descricaoCidadePaciente, ");
		buf.append(	" cidfilial.cid_uf as estadoCidadeFilial, ");
		buf.append(	" cidpaciente.cid_uf as estadoCidadePaciente, ");
		buf.append(	" filial.fil_endereco as enderecoFilial, ");
		buf.append(	" filial.fil_complemento as complementoFilial, ");
		buf.append(	" baifilial.bai_descricao as nomeBairro, ");
		buf.append(	" baipaciente.bai_descricao as descricaoBairroPaciente, ");
		buf.append(	" filial.fil_fax as faxFilial, ");
		buf.append(	" filial.fil_cep as cepFilial, ");
		// The layout code of the requisition's agreement; it is the value a caller can pass as
		// codigoLayout to getCabecalhoModelo.
		buf.append(	" con.lay_codigo as codigoLayout, ");
		buf.append(	" '' as dataImpressao ");
		
		// Inner joins drop the row when the exam-requisition, agreement, patient, branch, branch
		// city, branch neighbourhood or exam record is missing. The patient's city and
		// neighbourhood are left joins, so a patient without them still returns a row with null
		// names.
		buf.append(	"from requisicao req ");
	   	buf.append("inner join examerequisicao exr  on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
		buf.append("inner join convenios con  on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
		buf.append("inner join paciente pac  on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		buf.append("inner join filiais_postocoleta filial  on req.fil_codigo = filial.fil_codigo ");
		buf.append("inner join cidades cidfilial  on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
		buf.append("left join cidades cidpaciente  on pac.fil_codigo = cidpaciente.fil_codigo and pac.cid_codigo = cidpaciente.cid_codigo ");
		buf.append("inner join bairro baifilial  on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
		buf.append("left join bairro baipaciente  on pac.fil_codigo = baipaciente.fil_codigo and pac.bai_codigo = baipaciente.bai_codigo ");
		
		buf.append("inner join exames ex  on exr.fil_codigo = ex.fil_codigo and exr.exa_codigo = ex.exa_codigo ");
		// Branch, requisition and exam codes go through StringUtil.textoDBEscape and are appended
		// with no quotes added here. The material is an int and is appended as a number.
		buf.append("where req.fil_codigo = ").append(StringUtil.textoDBEscape(filial));
		buf.append(" and req.req_codigo = ").append(StringUtil.textoDBEscape(requisicao));
		buf.append(" and req.req_excluida = false ");
		buf.append(" and exr.exa_codigo =").append(StringUtil.textoDBEscape(codigoExame));
		buf.append(" and exr.mco_codigo = ").append(material);
		
		ResultSet rs = st.executeQuery(buf.toString());
		List<Registro> listaRegistros = new ArrayList<Registro>();
		Registro registro;
		// Each Registro is built from the row the cursor is on at that moment, so it must be
		// created before the next call to rs.next().
		while (rs.next()) {
			registro = new Registro(rs);
			listaRegistros.add(registro);
			
		}
		
		rs.close();
		
		return listaRegistros;
	}

	
	/**
	 * Uses the default branch in Variaveis.filialPadrao, because layouts are looked up by branch
	 * as well as by code.
	 */
	public String getCabecalhoModelo(String codigoLayout, Statement st) throws SQLException {
        return getCabecalhoModelo(codigoLayout, Variaveis.filialPadrao, st);
    }

    /**
     * Returns lay_notificacao from the first matching layout row. It returns null when no
     * statement is given, when no layout matches, or when the column itself is null. The query
     * text is built before the statement check, so a null statement costs only string work.
     */
    public String getCabecalhoModelo(String codigoLayout, String filialPadrao, Statement st) throws SQLException {
	    String notificacao = null;

        StringBuilder buf = new StringBuilder();
        buf.delete(0, buf.length());
        buf.append("select ");
        buf.append("lay_notificacao");
        buf.append(" from layout where fil_codigo = ");
        buf.append(StringUtil.textoDBEscape(filialPadrao));
        buf.append(" and lay_codigo = ");
        buf.append(StringUtil.textoDBEscape(codigoLayout));
		if (st == null) return null;
        
		ResultSet rsLayout = st.executeQuery(buf.toString());
        // Only the first row is read; any further rows for the same branch and code are ignored.
        if (rsLayout.next()) {
        	notificacao = rsLayout.getString("lay_notificacao");
        }
        
        rsLayout.close();
        return notificacao;
    }
    /**
     * Looks the exam up in the default branch. The branch value is appended as it is, while the
     * exam code goes through StringUtil.textoDB and is wrapped in single quotes here. Returns null
     * when no statement is given or no exam matches.
     */
    public Hashtable<String,String> getLayoutExame(String codigoExame,Statement st) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.delete(0, buf.length());
        buf.append("select ");
        buf.append("exa_cabecalhonotificacao, exa_corponotificacao, exa_descricao");
        buf.append(" from exames where fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        buf.append(" and exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("'");
		if (st == null) return null;
        
		ResultSet rsExame = st.executeQuery(buf.toString());
        if (rsExame.next()) {
            Hashtable<String,String> exames = new Hashtable<String,String>();

            // Hashtable does not accept null values, so a null header or body is stored as an
            // empty string. Callers can then read both keys without a null check.
            exames.put("cabecalhonotificacao", (rsExame.getString("exa_cabecalhonotificacao") == null) ? "" : rsExame.getString("exa_cabecalhonotificacao"));
            exames.put("corponotificacao", (rsExame.getString("exa_corponotificacao") == null) ? "" : rsExame.getString("exa_corponotificacao"));
            // The description is stored exactly as read, under the key descricaoexame.
            exames.put("descricaoexame", rsExame.getString("exa_descricao"));
            
            return exames;
        }
        
        return null;
    }
	/**
	 * Pesquisa a notifica\u00e7\u00e3o do exame
	 * @param codigo c\u00f3digo do exame
	 * @return Hashtable
	 */
	public Hashtable getPesquisaNotificacao(String codigo) throws Exception {
		// The statement comes from Conexao, not from the caller, and this method closes it itself
		// on both the match and the no-match path.
		Statement st = Conexao.getStatement();
		Hashtable<String, String> notificacao = new Hashtable<String, String>();
		if (st != null) {
			StringBuilder buf = new StringBuilder(
					"select exa_cabecalhonotificacao, exa_corponotificacao from exames where fil_codigo=");
			buf.append(Variaveis.filialPadrao);
			// Compares upper-cased codes after trimming the argument, so codes that differ only in
			// case or in surrounding blanks still match. A null codigo fails at trim() before any
			// query runs.
			buf.append(
					" and upper(exa_codigo)=upper(")
					.append(StringUtil.textoDBEscape(codigo.trim()))
					.append(") ");
			ResultSet rs = Conexao.executeQuery(st, buf.toString());	
			// A null ResultSet is treated the same as no rows.
			if (rs != null && rs.next()) {
				notificacao.put("exa_corponotificacao", "corpo");
				notificacao.put("exa_cabecalhonotificacao", "cabecalho");
				if (st != null)
					st.close();
				return notificacao;
			}
			if (st != null)
				st.close();
			// An unknown exam code ends in this exception, not in a null result. Null is returned
			// only when Conexao gives no statement.
			throw new Exception("Erro ao copiar a autoriza\u00e7\u00e3o");
		}
		return null;
	}
	
	/**
	 * Stores the filled notification text on the exam-requisition row that has the same four keys
	 * getRequisicao filters on. A later call to getRequisicao then returns the text as
	 * notificacaoPreenchida.
	 */
	public void atualizarExameRequisicao(String codigoFilial, String codigoRequisicao, String codigoExame, int codigoMaterial, String notificacaoPreenchida) throws SQLException {
		StringBuilder buf = new StringBuilder();
		// The notification text and the exam code go through StringUtil.textoDB inside explicit
		// single quotes. Branch and requisition use textoDBEscape with no quotes added.
		buf.append("update examerequisicao set exr_notificacao = '").append(StringUtil.textoDB(notificacaoPreenchida)).append("'");
		buf.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(codigoFilial));
		buf.append(" and req_codigo = ").append(StringUtil.textoDBEscape(codigoRequisicao));
		buf.append(" and exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("'");
		buf.append(" and mco_codigo = ").append(codigoMaterial);
		// The update runs on a fresh statement from Conexao, with the branch code passed as well.
		// Nothing is returned, so the number of rows updated is not checked here.
		Conexao.execute(codigoFilial, Conexao.getStatement(), buf.toString());
		
	}

	
	
}
