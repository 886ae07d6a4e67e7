/*
 * Queries that go from a company invoice to the requisitions behind it. One method follows the
 * invoice through its open receivables, non-cancelled settlements and cash entries to the first
 * linked requisition, and returns it with its patient and doctor filled in. The other reads the
 * requisition codes stored directly against the invoice and joins them into one text. Each call
 * takes a statement from Conexao, builds its SQL by concatenation, and releases the statement when
 * done.
 */
package evtevex.model.dao.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class EstornoCancelamentoNotaFiscalEmpresaDao {

	/**
	 * Returns null when no path from the invoice reaches a requisition, for example when its
	 * receivable or settlement has been cancelled.
	 */
	public RequisicaoVO pesquisarDadosRequisicao(NotaFiscalBean bean) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" SELECT req.req_codigo AS codigoRequisicao ");
		buf.append(" ,pac.pac_codigo as codPaciente ");
		buf.append(" ,pac.pac_nome AS nomePaciente ");
		buf.append(" ,req.req_data AS dataRequisicao ");
		buf.append(" ,req.med_conselho AS conselhoMedico ");
		buf.append(" ,req.med_crm AS crmMedico ");
		buf.append(" ,req.med_uf AS ufMedico ");
		buf.append(" ,med.med_nome AS nomeMedico ");


			buf.append(" FROM notafiscal      \t\t\t\tnfi ");
			// Inner joins throughout, so each link must exist and be active: a cancelled
			// receivable, settlement or cash entry removes the row entirely.
			buf.append(" JOIN receberpagar      \t\t\trpg ON nfi.fil_codigo = rpg.fil_codigo AND nfi.nfi_codigo = rpg.nfi_codigo AND (rpg.usr_codcancelado IS NULL AND rpg.rpg_datacancelado IS NULL) ");
			buf.append(" JOIN baixareceberpagar \t\t\tbrp ON rpg.fil_codigo = brp.fil_codigo AND rpg.rpg_codigo = brp.rpg_codigo ");
			buf.append(" JOIN baixa             \t\t\tbxa ON brp.fil_codigo = bxa.fil_codigo AND brp.bxa_codigo = bxa.bxa_codigo AND bxa.bxa_datacancelado IS NULL ");
			buf.append(" JOIN baixalanctocaixa  \t\t\tblc ON bxa.fil_codigo = blc.fil_codigo AND bxa.bxa_codigo = blc.bxa_codigo ");
			buf.append(" JOIN lanctocaixa            \tlcx ON blc.fil_codigo = lcx.fil_codigo AND blc.lcx_codigo = lcx.lcx_codigo AND blc.est_codigo = lcx.est_codigo ");
			buf.append(" JOIN requisicaolanctocaixa  \trlc ON lcx.fil_codigo = rlc.fil_codigo AND lcx.lcx_codigo = rlc.lcx_codigo AND lcx.est_codigo = rlc.est_codigo ");
			buf.append(" JOIN requisicao             \treq ON rlc.fil_codigo = req.fil_codigo AND rlc.req_codigo = req.req_codigo ");
			buf.append(" JOIN paciente        \t\t\t\tpac ON req.fil_codigo = pac.fil_codigo AND req.pac_codigo = pac.pac_codigo ");
			buf.append(" JOIN medico          \t\t\t\tmed ON req.fil_codigo = med.fil_codigo AND req.med_conselho = med.med_conselho AND req.med_crm = med.med_crm AND req.med_uf = med.med_uf ");
			buf.append(" WHERE nfi.fil_codigo = ").append(bean.getFilial().getCodigo());
			buf.append(" AND nfi.nfi_codigo = ").append(bean.getCodigo());
			buf.append(" AND NOT req.req_excluida ");
			buf.append(" AND (lcx.usr_codcancelado IS NULL and lcx.lcx_datacancelado IS NULL) ");
			// Only invoices of type F are matched; any other type returns null.
			buf.append(" AND nfi.nfi_tipo = '").append("F").append("' ");
			buf.append(" ORDER BY req.req_codigo ");
			
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		rs = st.executeQuery(buf.toString());
		RequisicaoVO requisicao = null;
		// Only the first row is used; with ORDER BY req_codigo that is the requisition with the
		// lowest code when the invoice covers several.
		if (rs.next()) {
			requisicao = new RequisicaoVO();

			// The patient of the requisition is stored here under the name empresa, carrying only
			// code and name.
			PacienteVO empresa = new PacienteVO();
			
				empresa.setCodigo(rs.getInt("codPaciente"));
				empresa.setNome(rs.getString("nomePaciente"));
				
			MedicoVO coletador = new MedicoVO();

			coletador.setConselho(rs.getString("conselhoMedico"));
			coletador.setCrm(rs.getString("crmMedico"));
			coletador.setUf(rs.getString("ufMedico"));
			coletador.setNome(rs.getString("nomeMedico"));
		
			
			requisicao.setCodigo(rs.getInt("codigoRequisicao"));
			requisicao.setData(rs.getDate("dataRequisicao"));
			requisicao.setPaciente(empresa);
			requisicao.setMedico(coletador);
			
		}
		Conexao.fecharStatement(st);
		rs.close();
		return requisicao;
	}
	/**
	 * Returns the invoice's requisition codes as text in ascending order; example: rows 12 and 15
	 * give "12, 15", and no rows give an empty string.
	 */
	public String getMultiguiasRequisicao(int filial, int nfiCodigo) throws SQLException {
		String requisicoes = "";
		StringBuilder bui = new StringBuilder();
		bui.append("select req_codigo ");
		bui.append(" from requisicaonotafiscal ");
		bui.append(" where fil_codigo = ");
		bui.append(filial);
		bui.append(" and nfi_codigo = ");
		bui.append(nfiCodigo);
		bui.append(" order by req_codigo");
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		rs = st.executeQuery(bui.toString());
		while (rs.next()) {
			// The first code is appended bare and each later one after a comma and space, so no
			// separator leads or trails.
			if (requisicoes.length() == 0){
				requisicoes = requisicoes.concat(rs.getString("req_codigo"));
			}else {
				requisicoes = requisicoes.concat(", ").concat(rs.getString("req_codigo"));
			}
		}
		Conexao.fecharStatement(st);
		rs.close();
		return requisicoes;
	}
}
