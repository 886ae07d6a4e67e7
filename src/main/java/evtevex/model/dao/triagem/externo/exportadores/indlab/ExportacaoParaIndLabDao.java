/*
 * Reads and writes the external-laboratory batch data used when exporting lab requests, by
 * building SQL text and running it on a Statement supplied by the caller. The caller owns that
 * Statement and passes two callbacks: anular, which the read methods call when their query fails,
 * and arquivar, which is called only after the batch file name has been recorded. The read methods
 * never throw; on failure they return whatever object they had built so far. Values are
 * concatenated straight into the SQL, so callers must pass plain numeric codes.
 */
package evtevex.model.dao.triagem.externo.exportadores.indlab;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.triagem.externo.exportadores.indlab.IndLabDto;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ExportacaoParaIndLabDao {

	/**
	 * Returns the next batch number for a lab and branch. When the lab has no batches yet,
	 * max(...) + 1 is SQL NULL, and getInt turns that into 0. So the first batch gets 0 and a lab
	 * whose highest batch is 7 gets 8.
	 */
	public int getMaiorCodigoLote(String codigoLabExterno, Statement st, String filial) throws SQLException {
		StringBuilder sql = new StringBuilder(" select max(lex_codigo) + 1 as codigo from loteexterno ");
		sql.append(" where lae_codigo = ").append(codigoLabExterno);
		sql.append(" and fil_codigo = ").append(filial);
		ResultSet rs = null;
		int codigo = 0;
		
		rs = st.executeQuery(sql.toString());

		// An aggregate query always returns exactly one row, so the 0 fallback here is only a
		// guard.
		codigo = rs.next() ? rs.getInt("codigo") : 0;

		return codigo;
	}
	
	/**
	 * Builds one export record for a patient across several requests. Each joined row overwrites
	 * the single-valued fields, so the last row read wins. Each row also adds one medication and
	 * one clinical-data entry, which can be null or repeated.
	 */
	public IndLabDto pesquisarDadosParaXml(Integer codFilial, List<Integer> codRequisicoes, Integer codPaciente, Statement st, Callable<Boolean> arquivar, Callable<Boolean> anular) {
		StringBuilder requisicoesIn = new StringBuilder(" (");
		codRequisicoes.forEach(r -> requisicoesIn.append(r+", "));
		// Replaces the trailing ", " with " )", so the list [5, 9] becomes " (5, 9 )".
		requisicoesIn.replace(requisicoesIn.length() - 2, requisicoesIn.length(), " )");
		
		StringBuilder sql = new StringBuilder(" select ");
		sql.append(" s.sit_descricao, p.pac_cpf, r.req_responsavel, p.pac_nomeplano, r.req_guia, r.req_urgente, r.req_dclinicos, ");
		sql.append(" r.req_matricula, p.pac_tipologradouroendereco, p.pac_endereco, p.pac_numeroendereco, ");
		sql.append(" b.bai_descricao, c.cid_nome, c.cid_uf, p.pac_cep, p.pac_fone, p.pac_celular, ");
		sql.append(" p.pac_fonecomercial, p.pac_email, m.mto_descricao, er.exr_intervalojejum ");
		sql.append(" from requisicao r "); 
		sql.append(" left join examerequisicao er on r.fil_codigo = er.fil_codigo  and r.req_codigo = er.req_codigo  ");
		sql.append(" left join paciente p on r.fil_codigo = p.fil_codigo and r.pac_codigo = p.pac_codigo ");
		sql.append(" left join situacao s on r.fil_codigo = s.fil_codigo and r.sit_codigo = s.sit_codigo ");
		sql.append(" left join bairro b on r.fil_codigo = b.fil_codigo and p.bai_codigo = b.bai_codigo ");
		sql.append(" left join cidades c on r.fil_codigo = c.fil_codigo and p.cid_codigo = c.cid_codigo ");
		sql.append(" left join requisicaomedicamento rm on r.fil_codigo = rm.fil_codigo and r.req_codigo = rm.req_codigo ");
		sql.append(" left join medicamentos m on r.fil_codigo = m.fil_codigo and m.mto_codigo = rm.mto_codigo ");
		sql.append(" where r.fil_codigo = ").append(codFilial);
		sql.append(" and r.req_codigo in ").append(requisicoesIn.toString());
		sql.append(" and r.pac_codigo = ").append(codPaciente);
		sql.append(" and r.req_excluida = false ");
		// Because this filter is on the left-joined exam table, requests with no active exam
		// produce no rows at all.
		sql.append(" and er.exr_excluido = false ");
		// Grouping on every selected column collapses rows that the joins would otherwise
		// duplicate.
		sql.append(" group by ");
		sql.append(" s.sit_descricao, p.pac_cpf, r.req_responsavel, p.pac_nomeplano, r.req_guia, r.req_urgente, r.req_dclinicos, ");
		sql.append(" r.req_matricula, p.pac_tipologradouroendereco, p.pac_endereco, p.pac_numeroendereco, ");
		sql.append(" b.bai_descricao, c.cid_nome, c.cid_uf, p.pac_cep, p.pac_fone, p.pac_celular, ");
		sql.append(" p.pac_fonecomercial, p.pac_email, m.mto_descricao, er.exr_intervalojejum ");

		IndLabDto dto = new IndLabDto();
		List<String> medicamentos = new ArrayList<>();
		List<String> dadosClinicos = new ArrayList<>();
		ResultSet rs = null;
		
		try {
			rs = st.executeQuery(sql.toString());

			while (rs.next()) {
				dto.setTipoAtendimento(rs.getString("sit_descricao"));
				dto.setCpf(rs.getString("pac_cpf"));
				dto.setResponsavel(rs.getString("req_responsavel"));
				dto.setPlano(rs.getString("pac_nomeplano"));
				dto.setGuia(rs.getString("req_guia"));
				dto.setMatricula(rs.getString("req_matricula"));
				dto.setTipoLogradouroEndereco(rs.getString("pac_tipologradouroendereco"));
				dto.setLogradouro(rs.getString("pac_endereco"));
				dto.setNumeroLogradouro(rs.getString("pac_numeroendereco"));
				dto.setBairro(rs.getString("bai_descricao"));
				dto.setCidade(rs.getString("cid_nome"));
				dto.setUf(rs.getString("cid_uf"));
				dto.setCep(rs.getString("pac_cep"));
				dto.setFone(rs.getString("pac_fone"));
				dto.setCelular(rs.getString("pac_celular"));
				dto.setFoneComercial(rs.getString("pac_fonecomercial"));
				dto.setEmail(rs.getString("pac_email"));
				medicamentos.add(rs.getString("mto_descricao"));
				dadosClinicos.add(rs.getString("req_dclinicos"));
				// The fasting interval is read as a timestamp, and only the last row's value is
				// kept.
				dto.setTempoJejum(rs.getTimestamp("exr_intervalojejum"));
				dto.setReqUrgente(rs.getBoolean("req_urgente"));
			}
			
			// The lists are attached only after all rows have been read. If the query fails, the
			// returned record has no medication or clinical-data lists set.
			dto.setMedicamentos(medicamentos);
			dto.setDadosClinicos(dadosClinicos);

		} catch(Exception e) {
			// The failure is handed to the caller's cancel callback instead of being thrown. Any
			// error raised by that callback is only printed.
			try {
				anular.call();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		return dto;
	}
	
	/**
	 * Looks up an active external lab and returns its description and multi-guide grouping flag.
	 * If no active lab matches, or the query fails, the returned object has none of its fields
	 * filled, not even the branch or the code.
	 */
	public LabExternoVO pesquisarLabExterno(Integer codFilial, Integer codLabExterno, Statement st, Callable<Boolean> arquivar, Callable<Boolean> anular) {
		StringBuilder sql = new StringBuilder( " select lae_descricao, lae_agruparmultiguias ");
		sql.append(" from labexterno ");
		sql.append(" where fil_codigo = ").append(codFilial);
		sql.append(" and lae_codigo = ").append(codLabExterno);
		sql.append(" and lae_inativo = false ");
		ResultSet rs = null;
		LabExternoVO vo = new LabExternoVO();
		
		try {
			rs = st.executeQuery(sql.toString());
			
			if(rs.next()) {
				FilialVO filial = new FilialVO();
				filial.setCodigo(codFilial);
				
				vo.setFilial(filial);
				vo.setDescricao(rs.getString("lae_descricao"));
				vo.setAgruparmultiguias(rs.getBoolean("lae_agruparmultiguias"));
				vo.setCodigo(codLabExterno);
			}
			
		} catch(Exception e) {
			try {
				anular.call();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		return vo;
	}
	
		/**
		 * Stores the generated file name on one request's batch link. The fil_codigo column is
		 * matched against the default branch, while the branch passed in is matched against
		 * fil_kodigo.
		 */
		public void gravaNomeArquivoLote(
				String filial,
				String requisicao, 
				String codigoLabExterno, 
				String numeroLote, 
				String nomeArquivo, 
				String tipoIntegracao,
				Statement st,
				boolean isColetaWeb, 
				Callable<Boolean> arquivar, 
				Callable<Boolean> anular) {
			// aspas simples duplicadas para o nome do arquivo nao quebrar o literal SQL
			String nomeArquivoSql = nomeArquivo == null ? null : nomeArquivo.replace("'", "''");
			StringBuilder sqlpdate = new StringBuilder();
			sqlpdate.append(" update  loteexternorequisicao set leq_retornows = '").append(nomeArquivoSql).append("'");		
			sqlpdate.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
			sqlpdate.append(" and lae_codigo = ").append(codigoLabExterno);
			sqlpdate.append(" and req_codigo = ").append(requisicao);
			sqlpdate.append(" and fil_kodigo = ").append(filial);
			sqlpdate.append(" and lex_codigo = ").append(numeroLote);
			
			try {
				st.executeUpdate(sqlpdate.toString());
				
				// The same update text is also written to the integration command log through a
				// separate statement. This happens only outside web collection, and only when the
				// branch is not the default one or the integration type is "F" or "W".
				if (!isColetaWeb && (!filial.equals(Variaveis.filialPadrao) || tipoIntegracao.equals("F") || tipoIntegracao.equals("W"))) {
					IntegracaoUtil.insereComandoLog(Conexao.getStatement(), Variaveis.filialPadrao, filial, sqlpdate.toString());
				}
				// The archive callback runs only after the update and any logging succeed. On an
				// exception the stack trace is printed and neither callback is called.
				arquivar.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
