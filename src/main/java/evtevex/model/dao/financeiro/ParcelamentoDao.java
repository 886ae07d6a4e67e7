package evtevex.model.dao.financeiro;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.financeiro.ParcelamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.financeiro.ReceberPagarService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

/**
 * Data Object Parcelamento.
 */
public class ParcelamentoDao extends AbstractThreadDao {

	/**
	 *Esse método foi não implementado propositalmente para este DAO.
	 */
	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	/**
	 * Retorna um bean de Parcelamento com seu título original e os títulos das respectivas parcelas
	 * @param filial Filial do título original
	 * @param codigo Código do título original
	 * @return Bean de Parcelamento caso exista ou null para título que não possua parcelas ou parcelamentos.
	 */
	public AbstractThreadBean getBean(String filial, String codigo) throws Exception {
		ParcelamentoBean parcelamento = null;
		ReceberPagarBean auxBean = null;

		StringBuilder buf = new StringBuilder();
		buf.append(" select rrp.fil_codigo, ");
		buf.append("        rrp.rpg_codigo, ");
		buf.append("        rrp.fil_kodigo, ");
		buf.append("        rrp.rpg_kodigo ");
		buf.append("   from receberpagarrp rrp ");
		buf.append("   join receberpagar rpg on (rpg.fil_codigo = rrp.fil_codigo and rpg.rpg_codigo = rrp.rpg_codigo and rpg.rpg_situacao = upper('L')) ");
		buf.append("  where rrp.fil_codigo = ").append(filial);
		buf.append("    and rrp.rpg_codigo = ").append(codigo);
		Statement st = Conexao.getStatement();
		ResultSet rs = st.executeQuery(buf.toString());
		if (rs.next()) {
			parcelamento = new ParcelamentoBean();
			//  Preenche o título original
			String codigoTituloOriginal = rs.getString("rpg_codigo");
			auxBean = (ReceberPagarBean) new ReceberPagarService().get(filial, codigoTituloOriginal);
			parcelamento.setTituloOriginal(auxBean);
			//  Preenche a lista de parcelas
			do {
				auxBean = (ReceberPagarBean) new ReceberPagarService().get(rs.getString("fil_kodigo"), rs.getString("rpg_kodigo"));
				if (auxBean.getSituacao() != null && (auxBean.getSituacao().equalsIgnoreCase("A") || auxBean.getSituacao().equalsIgnoreCase("Q") || auxBean.getSituacao().equalsIgnoreCase("T") || auxBean.getSituacao().equalsIgnoreCase("V") || auxBean.getSituacao().equalsIgnoreCase("S"))) {
					parcelamento.addParcela(auxBean);
				}
			} while (rs.next());
			Conexao.fecharStatement(st);
			return parcelamento;
		} else {
			//  Não é parcelamento caso não possua nenhum título parcela vinculado ao título informado
			Conexao.fecharStatement(st);
			return null;
		}
	}

	public Integer getCodigoTituloOriginal(String filialParcela, String codigoParcela) throws SQLException {

		StringBuilder buf = new StringBuilder();
		buf.append(" select rrp.rpg_codigo as codigo ");
		buf.append("   from receberpagarrp rrp ");
		buf.append("   join receberpagar rpg on (rpg.fil_codigo = rrp.fil_codigo and rpg.rpg_codigo = rrp.rpg_codigo and rpg.rpg_situacao = 'L') ");
		buf.append("  where fil_kodigo = ").append(filialParcela);
		buf.append("    and rpg_kodigo = ").append(codigoParcela);

		Statement st = Conexao.getStatement();
		try {
		ResultSet rs = Conexao.executeQuery(st, buf);
		
		if(rs != null) {
			if(rs.next()) {
				return rs.getInt("codigo");
			}else{
				return null;
			}
		}else{
			return null;
		}
		} finally {
			Conexao.fecharStatement(st);
		}


	}

	/**
	 * Retorna true caso o título informado seja uma parcela
	 * 
	 * @param filialParcela código da filial da parcela
	 * @param codigoParcela código da parcela
	 * @return True se o título informado possuir um título original alguma vez
	 */
	public boolean isParcela(String filialParcela, String codigoParcela) throws SQLException {

		StringBuilder buf = new StringBuilder();
		buf.append(" select 1 ");
		buf.append("   from receberpagarrp rrp ");
		buf.append("   join receberpagar rpg on (rpg.fil_codigo = rrp.fil_codigo and rpg.rpg_codigo = rrp.rpg_codigo and rpg.rpg_situacao = 'L') ");
		buf.append("  where fil_kodigo = ").append(filialParcela);
		buf.append("    and rpg_kodigo = ").append(codigoParcela);
		buf.append("  limit 1 ");

		Statement st = Conexao.getStatement();
		try {
		ResultSet rs = Conexao.executeQuery(st, buf);

		if(rs != null) {
			if(rs.next()) {
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Recupera um conjunto de parcelas de um título original
	 * 
	 * @param filialTituloOriginal código da filial do título
	 * @param codigoTituloOriginal código do título
	 */
	public Set getParcelas(String filialTituloOriginal, String codigoTituloOriginal) throws Exception {

		Set parcelasSet = new HashSet();

		StringBuilder buf = new StringBuilder();
		buf.append(" select rrp.fil_kodigo as filialParcela, ");
		buf.append("        rrp.rpg_kodigo as codigoParcela ");
		buf.append("   from receberpagarrp rrp ");
		buf.append("   join receberpagar rpg on (rpg.fil_codigo = rrp.fil_codigo and rpg.rpg_codigo = rrp.rpg_codigo and rpg.rpg_situacao = 'L') ");
		buf.append("  where rrp.fil_codigo = ").append(filialTituloOriginal);
		buf.append("    and rrp.rpg_codigo = ").append(codigoTituloOriginal);

		Statement st = Conexao.getStatement();
		try {
		ResultSet rs = Conexao.executeQuery(st, buf);

		//Preenche todas as parcelas no conjunto
		if (rs != null) {
			while (rs.next()) {
				ReceberPagarBean aux = (ReceberPagarBean) new ReceberPagarService().get(rs.getString("filialParcela"), rs.getString("codigoParcela"));

				if (aux.getSituacao() != null && (aux.getSituacao().equalsIgnoreCase("A") || aux.getSituacao().equalsIgnoreCase("Q") || aux.getSituacao().equalsIgnoreCase("V") || aux.getSituacao().equalsIgnoreCase("S") || aux.getSituacao().equalsIgnoreCase("T"))) {
					parcelasSet.add(aux);
				}
			}
			if(parcelasSet.size() == 0) {
				return null;
			}else{
				return parcelasSet;
			}
		}else{
			return null;
		}
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}
