/*
 * Loads stored term versions (lat_termo) of external labs together with their acceptance data. The
 * map-based getters and getVO(filial, codigo) go through the inherited load and loadVO and return
 * an object only for a single matching row, so a lab with several versions yields null there.
 * getTermoAceiteMaisNovo instead opens its own statement from Conexao, reads only the most
 * recently updated version, and closes the statement whatever happens.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.LabExternoVersaoTermoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.LabExternoVersaoTermoVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LabExternoVersaoTermoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadBean getBean(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = load(LabExternoVersaoTermoBean.class, where);
		if(aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		else {
			return (LabExternoVersaoTermoBean) aux.toArray()[0];
		}
	}

	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = loadVO(LabExternoVersaoTermoVO.class, where);
		if(aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		else {
			return (LabExternoVersaoTermoVO) aux.toArray()[0];
		}
	}

	private static String codigoNumerico(String valor) {
		// Normalizes a code before concatenation: " 10" yields "10", null yields the literal null,
		// and non-numeric input throws NumberFormatException.
		return valor == null ? "null" : String.valueOf(Long.parseLong(valor.trim()));
	}

	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + codigoNumerico(filial) + " and lae_codigo = " + codigoNumerico(codigo);
		Set labExternos = loadVO(LabExternoVersaoTermoVO.class, where); 
		if(labExternos == null || labExternos.size() == 0 || labExternos.size() > 1){
			return null;
		}
		else {
			return (AbstractThreadVO)labExternos.toArray()[0];
		}
	}
	
	/**
	 * Returns null when the lab has no term row; SQL and connection errors propagate to the
	 * caller.
	 */
	public LabExternoVersaoTermoVO getTermoAceiteMaisNovo(int filial, int labExterno) throws Exception {
		LabExternoVersaoTermoVO retorno = null;
		
		Statement st = Conexao.getStatement();
		
		// Sorting by lat_datahoraatualizacao descending with limit 1 picks the newest update. When
		// rows tie on that timestamp, the database decides which one is returned.
		String sql = "select fil_codigo, lae_codigo, lat_versao, lat_datahoraatualizacao, lat_termo, lat_datahoraaceite, usr_codaceite " +
								 "from labexternoversaotermo" +
								" where fil_codigo = " + filial + 
								"  and lae_codigo = " + labExterno + 
								" order by lat_datahoraatualizacao desc" +
								" limit 1";
		
		try {
			ResultSet rs = Conexao.executeQuery(st, sql);
			
			if(rs.next()) {
				// The same FilialVO is shared by the result and by its LabExternoVO. Both carry
				// only the codes passed in, not loaded records.
				FilialVO f = new FilialVO();
				f.setCodigo(filial);
				
				LabExternoVO l = new LabExternoVO();
				l.setFilial(f);
				l.setCodigo(labExterno);
				
				retorno = new LabExternoVersaoTermoVO();
				retorno.setFilial(f);
				retorno.setLabExterno(l);
				retorno.setDataHoraAceite(rs.getTimestamp("lat_datahoraaceite"));
				retorno.setDataHoraAtualizacao(rs.getTimestamp("lat_datahoraatualizacao"));
				retorno.setTermo(rs.getString("lat_termo"));
				retorno.setVersao(rs.getString("lat_versao"));
				// The acceptance user is attached only when Funcoes.textoVazio says usr_codaceite
				// is not empty. A version that was never accepted gets no UsuarioVO, and
				// getTimestamp returns null for a NULL lat_datahoraaceite.
				if(!Funcoes.textoVazio(rs.getString("usr_codaceite"))) {
					UsuarioVO u = new UsuarioVO();
					u.setCodigo(rs.getString("usr_codaceite"));
					retorno.setUsuarioAceite(u);
				}
			}
			
			rs.close();
		}
		finally {
			// The statement is closed in finally, so it is released even when the query or the
			// mapping throws.
			Conexao.fecharStatement(st);
		}
		
		return retorno;
	}
}
