package evtevex.model.dao.resultados;

import evtevex.comum.Conexao;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.sql.ResultSet;
import java.sql.Statement;

public class DialogoObservacaoDAO {
		
	/**
	 * Recupera a observação, os dados clínicos e as sanitárias do produto da requisição
	 * no banco de dados, com base nos códigos de acesso.
	 * @return null se a requisição não for encontrada ou estiver excluída
	 */
	public RequisicaoVO carregarObservacao(Statement st, String fil_codigo, String req_codigo) throws Exception {
		RequisicaoVO requisicaoVO = null;
		StringBuilder buff = new StringBuilder("select req_obs,req_dclinicos,req_sanitariasproduto from requisicao ");
		buff.append("where fil_codigo = ").append(fil_codigo);
		buff.append(" and req_codigo = ").append(req_codigo);
		buff.append(" and req_excluida = false;");
		ResultSet rs = Conexao.executeQuery(st, buff);
		if (rs.next()) {
			requisicaoVO = new RequisicaoVO();
			requisicaoVO.setObservacao(rs.getString("req_obs"));
			requisicaoVO.setDadosClinicos(rs.getString("req_dclinicos"));
			requisicaoVO.setSanitariasProduto(rs.getString("req_sanitariasproduto"));
		}
		return (requisicaoVO);
	}
}
