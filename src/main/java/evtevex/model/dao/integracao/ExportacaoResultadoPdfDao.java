/*
 * Fetches the exam rows of a branch's requisitions for a date range, with optional filters, and
 * groups them by requisition and patient name. The query selects from examerequisicao left-joined
 * to the requisition, doctor, insurer, patient, city, material and exam tables. Each filter array
 * is turned into an SQL IN list by a helper: codes for patient, insurer and city go in raw, while
 * exam, collection and destination codes are quoted and escaped. A second query returns the exam
 * and material codes of one requisition as two arrays.
 */
package evtevex.model.dao.integracao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.util.RetornoExamesMateriais;
import evtevex.service.integracao.SituacaoExame;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExportacaoResultadoPdfDao {
	
	/**
	 * Pattern given to Funcoes.formataData for both date bounds of the filter.
	 */
	private static final String FORMATO_DATA = "yyyy-MM-dd";

	/**
	 * Returns a map from "req_codigo,pac_nome" to that requisition's rows. A null filter array
	 * leaves its filter out. filtroNomePadrao must not be null, because equalsIgnoreCase is called
	 * on it.
	 */
	public Map<String,ArrayList<Registro>> getRequisicoes(String filial, String[] filtroPaciente, String[] filtroConvenio, String[] filtroExame,
			String[] filtroCidade, String[] filtroMedico, String[] filtroMedicoConselho, String[] filtroMedicoUF,
			String[] filtroSituacaoExame, String filtroDateIni, String filtroDateFim, String filtroNomePadrao, String[] filtroColeta, String[] filtroDestino)
			throws SQLException 
	{
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatement();
		//adiciona valores na lista de cada registro
		HashMap<String, ArrayList<Registro>> map = new HashMap<String, ArrayList<Registro>>();
		
		// Patient, insurer and city lists are joined without quotes. Exam, collection and
		// destination lists are quoted and escaped, and situations are mapped through
		// SituacaoExame.
		String codigoPaciente = getCodigo(filtroPaciente);
		String codigoConvenio = getCodigo(filtroConvenio);
		String codigoExame = getExaCodigo(filtroExame);
		String codigoCidade = getCodigo(filtroCidade);
		String situacaoExame = getSituacaoExame(filtroSituacaoExame);
		String codigoColeta = getExaCodigo(filtroColeta);
		String codigoDestino = getExaCodigo(filtroDestino);	
		
		buf.append(" SELECT req.req_codigo,  req.req_prontuario, req.req_data,  pac.pac_codigo,  pac.pac_nome,   pac.pac_datanasc, req.req_idade, req.req_anomes, con.con_codigo, ");
		buf.append("        con.con_fantasia, cid.cid_codigo,  cid.cid_nome,  med.med_nome, med.med_crm, med.med_conselho, med.med_uf, exr.exa_codigo,");
		buf.append("        exa.exa_descricao, exr.mco_codigo,  mat.mco_abreviatura, exr.exr_situacao, exr.exr_dataassina, req.req_guia ");
		buf.append(" FROM   examerequisicao exr ");
		buf.append("        LEFT JOIN requisicao req ");
		buf.append("               ON exr.fil_codigo = req.fil_codigo ");
		buf.append("                  AND exr.req_codigo = req.req_codigo ");
		buf.append("        LEFT JOIN medico med ");
		buf.append("               ON req.fil_codigo = med.fil_codigo ");
		buf.append("                  AND req.med_crm = med.med_crm ");
		buf.append("                  AND req.med_conselho = med.med_conselho ");
		buf.append("                  AND req.med_uf = med.med_uf ");	
		buf.append("        LEFT JOIN convenios con ");
		buf.append("               ON req.fil_codigo = con.fil_codigo ");										
		buf.append("                  AND req.con_codigo = con.con_codigo ");
		buf.append("        LEFT JOIN paciente pac ");
		buf.append("               ON req.fil_codigo = pac.fil_codigo ");	
		buf.append("                  AND req.pac_codigo = pac.pac_codigo ");	
		buf.append("        LEFT JOIN cidades cid ");
		buf.append("               ON pac.fil_codigo = cid.fil_codigo ");
		buf.append("                  AND pac.cid_codigo = cid.cid_codigo ");
		buf.append("        LEFT JOIN materialcoleta mat");
		buf.append("               ON exr.fil_codigo = mat.fil_codigo");
		buf.append("                  AND exr.mco_codigo = mat.mco_codigo");
		buf.append("        LEFT JOIN exames exa");
		buf.append("               ON exr.fil_codigo = exa.fil_codigo");
		buf.append("                  AND exr.exa_codigo = exa.exa_codigo         ");
		// Because this condition tests req.fil_codigo, rows with no matching requisicao are
		// dropped, so that LEFT JOIN acts as an inner join.
		buf.append(" WHERE  req.fil_codigo =  ").append(filial);
		
		if(contemDados(codigoPaciente))
			buf.append("        AND req.pac_codigo in ( ").append( codigoPaciente ).append(")");
		if(contemDados(codigoConvenio))
			buf.append("        AND req.con_codigo in ( ").append( codigoConvenio ).append(")");
		
		if(contemDados(codigoColeta))
			buf.append("        AND req.col_codigo in ( ").append( codigoColeta ).append(")");
		if(contemDados(codigoDestino))
			buf.append("        AND req.des_codigo in ( ").append( codigoDestino ).append(")");
		
		// The "Padrão Clinic" layout keeps only requisitions with a non-empty prontuario.
		if(filtroNomePadrao.equalsIgnoreCase("Padr\u00e3o Clinic")) //padrão Clinic considera apenas requisições com prontuário
			buf.append("        AND req.req_prontuario != '' ");
		if(contemDados(codigoExame))
			buf.append("        AND exa.exa_codigo in ( ").append( codigoExame ).append(")");
		if(contemDados(codigoCidade))
			buf.append("        AND pac.cid_codigo in ( ").append( codigoCidade ).append(")");
		if(contemDados(situacaoExame))
			buf.append("        AND exr.exr_situacao in ( ").append( situacaoExame ).append(")");
		
		// The doctor filter applies only when all three arrays are non-null. Entries at the same
		// index form one (conselho, crm, uf) triple; CRM and UF are compared case-insensitively.
		// Two doctors produce " AND ( (...) OR (...) ) ".
		if(isNotNull(filtroMedico) && isNotNull(filtroMedicoConselho) && isNotNull(filtroMedicoUF))
		{
			buf.append(" AND (");
			for(int i = 0; i < filtroMedico.length && i < filtroMedicoUF.length; i++)
			{
				if( i > 0){
					buf.append(" OR ");
				}
				buf.append(" (req.med_conselho = '").append(escapaTexto(filtroMedicoConselho[i].trim())).append("' and upper(req.med_crm) = upper('");
				buf.append(escapaTexto(filtroMedico[i].trim()));
				buf.append("') and upper(req.med_uf) = upper('");
				buf.append(escapaTexto(filtroMedicoUF[i].trim()));
				buf.append("'))");
				
			}
			buf.append(" ) ");
		}
		
		// Both date bounds are inclusive.
		buf.append(" AND req.req_data >= '").append(Funcoes.formataData(FORMATO_DATA, filtroDateIni)).append("'");
		buf.append(" AND req.req_data <= '").append(Funcoes.formataData(FORMATO_DATA, filtroDateFim)).append("'");
		// Excluded requisitions and excluded exam rows are always filtered out.
		buf.append(" AND not req.req_excluida ");
		buf.append(" AND not exr.exr_excluido "); 

		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		ArrayList<Registro> listReg = null;
		
		while (rs.next())
		{
			// All rows with the same requisition code and patient name gather in one list, in
			// result-set order. HashMap does not keep the order of its keys.
			String chave = rs.getString("req_codigo")+","+rs.getString("pac_nome");
			listReg = map.get(chave);
			// The first row for a key creates the list. Putting the same list again for later rows
			// has no effect.
			if(!carregouLista(listReg)){
				listReg = new ArrayList<Registro>();
			}
			listReg.add(new Registro(rs));
			map.put(chave, listReg);
		}
		
		return map;
	}

	/**
	 * Each entry is converted with SituacaoExame.getEnum and getSituacaoExame, then quoted and
	 * joined with ", ". A null array gives "", so no situation filter is added.
	 */
	private String getSituacaoExame(String[] filtroSituacaoExame) {
		StringBuilder situacao = new StringBuilder();
		if(filtroSituacaoExame != null){
			for (int i = 0; i < filtroSituacaoExame.length; i++) {
				if(i > 0){
					situacao.append(", ");
				}
				situacao.append("'");
				situacao.append(SituacaoExame.getSituacaoExame(SituacaoExame.getEnum(filtroSituacaoExame[i])));
				situacao.append("'");
			}
		}
		return situacao.toString();
	}

	private boolean carregouLista(ArrayList<Registro> listReg) {
		return listReg != null;
	}

	/**
	 * Null or blank text means the matching filter is skipped.
	 */
	private boolean contemDados(String dado) {
		return dado != null && !Funcoes.textoVazio(dado);
	}

	/**
	 * Values are joined raw, so {"5","7"} becomes "5, 7". Callers must pass numeric codes.
	 */
	private String getCodigo(String[] filtro) {
		StringBuilder codigos = new StringBuilder();
		
		if(isNotNull(filtro))
		{
			for(int i = 0; i < filtro.length; i++)
			{
				if(i > 0){
					codigos.append(", ");
				}
				codigos.append(filtro[i]);
			}
		}
		
		return codigos.toString();
	}
	
	/**
	 * Each value is escaped and quoted, so {"A'B","C"} becomes "'A''B', 'C'".
	 */
	private String getExaCodigo(String[] filtro) {
		StringBuilder codigos = new StringBuilder();
		
		if(isNotNull(filtro))
		{
			for(int i = 0; i < filtro.length; i++)
			{
				if(i > 0){
					codigos.append(", ");
				}
				codigos.append("'").append(escapaTexto(filtro[i])).append("'");
			}
		}
		
		return codigos.toString();
	}

	private boolean isNotNull(String[] filtro) {
		return filtro != null;
	}

	/**
	 * Backslashes and single quotes are doubled for use inside a quoted SQL literal; null stays
	 * null.
	 */
	private String escapaTexto(String texto) {
		return texto == null ? null : texto.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Returns parallel arrays, one entry per non-excluded exam row of the requisition. Index i of
	 * the exams array pairs with index i of the materials array.
	 */
	public RetornoExamesMateriais pegaExamesMateriaisRequisicao(String fil, String codReq) throws SQLException {
		Statement st = Conexao.getStatement();
		
		StringBuilder sql = new StringBuilder();
		sql.append(" select exa_codigo, mco_codigo ");
		sql.append("   from examerequisicao ");
		sql.append("  where fil_codigo = ").append(fil);
		sql.append(" and  req_codigo = ").append(codReq);
		sql.append(" and exr_excluido = false");
		ResultSet rs = Conexao.executeQuery(st, sql);
		ArrayList<String>  exames = new ArrayList<String>();
		ArrayList<String>  materiais = new ArrayList<String>();
		while (rs.next()) {
			exames.add(rs.getString("exa_codigo"));
			materiais.add(rs.getString("mco_codigo"));
		}
		RetornoExamesMateriais ret = new RetornoExamesMateriais();
		ret.setExames(exames.toArray(new String[exames.size()]));
		ret.setMateriais(materiais.toArray(new String[materiais.size()]));
		return ret ;
	}
}
